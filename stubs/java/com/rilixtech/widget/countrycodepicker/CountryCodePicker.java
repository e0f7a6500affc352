// Stand-in for the unserved library CountryCodePicker (package com.rilixtech.widget.countrycodepicker): only the members this app calls.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds a selected country and a default country out of a small table, and shows the selected
 * country's dial code (for example "+855") as a text child. Name codes are matched ignoring case.
 */
public class CountryCodePicker extends RelativeLayout {

    /** ISO name code, dial code without "+", English name. The first row is the initial default. */
    private static final String[][] COUNTRIES = {
            {"KH", "855", "Cambodia"},
            {"US", "1", "United States"},
            {"FR", "33", "France"},
            {"GB", "44", "United Kingdom"},
            {"CM", "237", "Cameroon"},
            {"SN", "221", "Senegal"},
            {"CI", "225", "C\u00f4te d'Ivoire"},
            {"ML", "223", "Mali"},
            {"BF", "226", "Burkina Faso"},
            {"GN", "224", "Guinea"},
            {"NG", "234", "Nigeria"},
            {"GH", "233", "Ghana"},
            {"TH", "66", "Thailand"},
            {"VN", "84", "Vietnam"},
            {"LA", "856", "Laos"},
            {"SG", "65", "Singapore"},
            {"MY", "60", "Malaysia"},
            {"CN", "86", "China"},
            {"IN", "91", "India"},
    };

    private final TextView selectedTv;
    private String[] defaultCountry = COUNTRIES[0];
    private String[] selectedCountry = COUNTRIES[0];

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub shows only the dial code as text, with no flag and no click handling, unlike
        // the library, which shows a flag and opens a country list when tapped.
        selectedTv = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        addView(selectedTv, params);
        select(defaultCountry);
    }

    private static String[] findByNameCode(String nameCode) {
        if (nameCode == null) return null;
        // Only the nineteen countries in the table above are searched, unlike the library, which
        // knows nearly every country; any other name code gives null here.
        for (String[] country : COUNTRIES) {
            if (country[0].equalsIgnoreCase(nameCode.trim())) return country;
        }
        return null;
    }

    private static String[] findByPhoneCode(int phoneCode) {
        String code = String.valueOf(phoneCode);
        for (String[] country : COUNTRIES) {
            if (country[1].equals(code)) return country;
        }
        return null;
    }

    private void select(String[] country) {
        selectedCountry = country;
        selectedTv.setText("+" + country[1]);
    }

    /** Makes the country the default one and selects it; an unknown name code is ignored. */
    public void setDefaultCountryUsingNameCodeAndApply(String nameCode) {
        String[] country = findByNameCode(nameCode);
        if (country == null) return;
        defaultCountry = country;
        select(country);
    }

    /** Selects the country with this dial code, or the default country when none has it. */
    public void setCountryForPhoneCode(int phoneCode) {
        String[] country = findByPhoneCode(phoneCode);
        select(country != null ? country : defaultCountry);
    }

    /** Selects the country with this name code, or the default country when none has it. */
    public void setCountryForNameCode(String nameCode) {
        String[] country = findByNameCode(nameCode);
        select(country != null ? country : defaultCountry);
    }

    /** The selected country's ISO code in upper case, for example "KH". */
    public String getSelectedCountryNameCode() {
        return selectedCountry[0];
    }

    /** The selected country's dial code without "+", for example "855". */
    public String getFullNumber() {
        return selectedCountry[1];
    }

    /** The selected country's dial code with "+", for example "+855". */
    public String getFullNumberWithPlus() {
        return "+" + getFullNumber();
    }

    /** The selected country's dial code with "+", for example "+855". */
    public String getSelectedCountryCodeWithPlus() {
        return "+" + selectedCountry[1];
    }

    /** The default (not the selected) country's dial code with "+". */
    public String getDefaultCountryCodeWithPlus() {
        return "+" + defaultCountry[1];
    }
}
