#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory.
# In:  target/aar/*.aar  (copied there by maven-dependency-plugin copy-dependencies, includeTypes=aar)
# Out: target/classes/**                     classes of every AAR (classes.jar + libs/*.jar): javac, kotlinc, surefire see them
#      target/generated-sources/r/**/R.java  R of the app package and of every AAR package (--extra-packages)
#      target/resources.ap_                  compiled resources + manifest, Robolectric's android_resource_apk
set -euo pipefail
T=target; X=$T/aar-unpacked
rm -rf "$X" "$T/generated-sources/r"; mkdir -p "$X" "$T/generated-sources/r" "$T/classes"
res=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Debian's aapt is aapt 1 from Android 10 (API 29); AARs are built with aapt2. Make their res/ acceptable:
# 1. drop folders for API 30+ (values-v31 etc. use framework resources that API 29's framework-res.apk lacks)
find "$X"/*/res -mindepth 1 -maxdepth 1 -type d | grep -E -- '-v(3[0-9]|[4-9][0-9])(-|$)' | xargs -r rm -rf
# 2. aapt2-only value syntax: <id name/>; format= on android: attrs in styleables; fraction <dimen>;
#    android:lStar (API 31) in core>=1.7's ColorStateListItem styleable (R gets an alias field below)
sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
  -e 's#<attr name="android:lStar"\s*/>##g' \
  "$X"/*/res/values*/*.xml
# 3. <macro> (aapt2 only; material>=1.9): inline every @macro/NAME, then drop the definitions
grep -ho '<macro name="[^"]*">[^<]*</macro>' "$X"/*/res/values/*.xml \
  | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1([<"])|\2\\1|g#' > "$T/macros.sed" || true
for pass in 1 2 3; do
  { grep -rlZ '@macro/' "$X"/*/res || true; } | xargs -0 -r sed -i -E -f "$T/macros.sed"
done
sed -i -E 's#<macro name="[^"]*">[^<]*</macro>##g' "$X"/*/res/values/*.xml
# 4. forward references @id/x (aapt2 accepts them, aapt 1 wants @+id/x)
find "$X"/*/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# 5. core>=1.7 reads R.styleable.ColorStateListItem_android_lStar: alias it to the index of app:lStar
find "$T/generated-sources/r" -name R.java -exec sed -i -E \
  's#^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' {} +
