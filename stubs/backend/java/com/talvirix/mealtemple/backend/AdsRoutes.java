// Stand-in backend (see BackendStub): the endpoints of classifieds, and over https the ads' outside source
// (its XML feed, item pages and photos) with a key pair made for this stand-in (feed.p12).
package com.talvirix.mealtemple.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static com.talvirix.mealtemple.backend.BackendStub.error;
import static com.talvirix.mealtemple.backend.BackendStub.ok;

/**
 * State: "ads_categories" (with their tags and tag options), "ads_zones", "ads" (as stored:
 * seller, category, tag, zone, price, phones, images, tag_options {option id: value}),
 * "ads_reviews", "ads_favorites", "ads_reports", "ads_report_options", "ads_photos" (an uploaded
 * photo's JPEG in Base64 by its path), "ads_feed" (an outside source's ads). Lists show approved ads
 * only; my ads shows all of the user's. A second small server, https on 127.0.0.1 with the key pair
 * made for this stand-in (stubs/backend/feed.p12; not a real certificate), serves the XML feed of a
 * country's "ads_feed" items at https://127.0.0.1:PORT/<country>/ (the feed_url of categories
 * marked "feed"), each item's page at the feed's link (ads/<id>), and the photos (images/...): an
 * uploaded photo's own bytes, a small picture for the seed's, which hold none.
 */
class AdsRoutes {

    /** Ad paths carry the id in the middle; the routes table matches whole paths, so one per id. */
    private static final int MAX_ID = 300;
    /** Base URL of the second server (feed, its items' pages, photos) of the last backend started. */
    private static String files;

    static void add(BackendStub s) {
        String feedUrl = startFeed(s);
        files = feedUrl;
        s.route("GET", "api/v2/ads-categories", r -> {
            String country = country(r);
            JsonArray categories = new JsonArray();
            for (JsonElement c : s.data.getAsJsonArray("ads_categories"))
                if (country.equalsIgnoreCase(str(c, "country_code"))) {
                    JsonObject category = BackendStub.inLanguage(c, r.q("lang_code")).getAsJsonObject();   // with its tags and their options
                    category.addProperty("logo", files + str(category, "logo"));
                    if (category.has("feed") && category.get("feed").getAsBoolean())
                        category.addProperty("feed_url", feedUrl + country.toLowerCase() + "/");
                    categories.add(category);
                }
            JsonObject page = new JsonObject();
            page.add("data", categories);
            JsonObject data = new JsonObject();
            data.add("adsCategories", page);
            data.add("zon_in_countries", zones(s, country));
            return ok(data);
        });
        // one list endpoint for every shape the app sends: by category, tag, name, position, filter
        s.route("GET", "api/v1/ads-products", r -> {
            String country = country(r);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.get("is_approved").getAsInt() == 1 && country.equalsIgnoreCase(str(ad, "country_code"))
                        && matches(ad, r))
                    found.add(ad);
            }
            boolean near = !r.q("lat").isEmpty() && !r.q("lng").isEmpty();
            String sort = r.q("sort_by");
            if (sort.equals("price_asc")) found.sort(Comparator.comparingDouble(a -> a.get("price").getAsDouble()));
            else if (sort.equals("price_desc")) found.sort((a, b) -> Double.compare(b.get("price").getAsDouble(), a.get("price").getAsDouble()));
            else if (near && (sort.isEmpty() || sort.equals("nearest"))) found.sort(Comparator.comparingDouble(a -> distance(a, r)));
            else found.sort((a, b) -> str(b, "created_at").compareTo(str(a, "created_at")));
            JsonObject data = page(s, found, r);
            data.add("zon_in_countries", zones(s, country));
            return ok(data);
        });
        s.route("GET", "api/v1/ads_products/myads", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("ads"))
                if (e.getAsJsonObject().get("seller_id").getAsInt() == user.get("id").getAsInt()) found.add(e.getAsJsonObject());
            found.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            return ok(page(s, found, r));
        });
        s.route("GET", "api/v1/ads_products/myfavorite", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement f : s.data.getAsJsonArray("ads_favorites"))
                if (f.getAsJsonObject().get("user_id").getAsInt() == user.get("id").getAsInt()) {
                    JsonObject ad = ad(s, f.getAsJsonObject().get("ads_product_id").getAsInt());
                    if (ad != null) found.add(ad);
                }
            return ok(page(s, found, r));
        });
        s.route("POST", "api/v1/ads_products", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            if (r.b("name").trim().isEmpty() || !isNumber(r.b("price"))) return error(422, "name_and_price_required");
            JsonObject ad = new JsonObject();
            int id = 0;
            for (JsonElement e : s.data.getAsJsonArray("ads")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            ad.addProperty("id", id + 1);
            ad.addProperty("seller_id", user.get("id").getAsInt());
            ad.addProperty("is_approved", 0);
            ad.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            fill(s, ad, r);
            s.data.getAsJsonArray("ads").add(ad);
            return ok(shown(s, ad, null));
        });
        s.route("GET", "api/v1/report-ads-option", r -> ok(s.data.getAsJsonArray("ads_report_options")));
        s.route("POST", "api/v1/ads_products/reportAds", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            if (ad(s, (int) Double.parseDouble(r.b("ads_product_id"))) == null) return error(404, "ads_not_found");
            JsonObject report = new JsonObject();
            report.addProperty("ads_product_id", (int) Double.parseDouble(r.b("ads_product_id")));
            report.addProperty("user_id", user.get("id").getAsInt());
            report.addProperty("value", r.b("value"));
            s.data.getAsJsonArray("ads_reports").add(report);
            return ok(message("report_sent"));
        });
        // the reviews of an ad, newest first; anyone may read them
        s.route("GET", "api/v1/ads_products/rate-review", r -> {
            int adId = Integer.parseInt(r.q("ads_product_id"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("ads_reviews"))
                if (e.getAsJsonObject().get("ads_product_id").getAsInt() == adId) found.add(e.getAsJsonObject());
            found.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            JsonObject data = new JsonObject();
            data.add("data", slice(found, r));
            return ok(data);
        });
        // a review (type RATE) or a favourite on/off (type FAVORITE)
        s.route("POST", "api/v1/ads_products/rate-review", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            int adId = (int) Double.parseDouble(r.b("ads_product_id"));
            if (ad(s, adId) == null) return error(404, "ads_not_found");
            int userId = user.get("id").getAsInt();
            if (r.b("type").equals("FAVORITE")) {
                JsonArray favorites = s.data.getAsJsonArray("ads_favorites");
                for (int i = favorites.size() - 1; i >= 0; i--) {
                    JsonObject f = favorites.get(i).getAsJsonObject();
                    if (f.get("user_id").getAsInt() == userId && f.get("ads_product_id").getAsInt() == adId) favorites.remove(i);
                }
                if (Double.parseDouble(r.b("is_favorite")) == 1) {
                    JsonObject f = new JsonObject();
                    f.addProperty("user_id", userId);
                    f.addProperty("ads_product_id", adId);
                    favorites.add(f);
                    return ok(message("favorite_added"));
                }
                return ok(message("favorite_removed"));
            }
            if (!isNumber(r.b("rate")) || r.b("review").isEmpty()) return error(422, "rate_and_review_required");
            JsonArray reviews = s.data.getAsJsonArray("ads_reviews");
            JsonObject review = new JsonObject();
            review.addProperty("id", reviews.size() == 0 ? 1 : reviews.get(reviews.size() - 1).getAsJsonObject().get("id").getAsInt() + 1);
            review.addProperty("ads_product_id", adId);
            review.addProperty("rate", Float.parseFloat(r.b("rate")));
            review.addProperty("type", "RATE");
            review.addProperty("review", r.b("review"));
            review.addProperty("full_name", str(user, "first_name") + " " + str(user, "last_name"));
            review.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            review.addProperty("user_image", "");
            reviews.add(review);
            JsonObject data = message("review_saved");
            data.add("review", review);
            return ok(data);
        });
        for (int i = 1; i <= MAX_ID; i++) {
            final int id = i;
            s.route("GET", "api/v1/ads-products/" + id, r -> {
                JsonObject ad = ad(s, id);
                return ad == null ? error(404, "ads_not_found") : ok(detail(s, ad, r.q("user_id"), r.q("lang_code")));
            });
            s.route("POST", "api/v1/ads_products/myads/" + id + "/update", r -> {
                JsonObject ad = own(s, r, id);
                if (ad == null) return error(s.user(r) == null ? 401 : 404, "ads_not_found");
                if (r.b("name").trim().isEmpty() || !isNumber(r.b("price"))) return error(422, "name_and_price_required");
                fill(s, ad, r);
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                o.addProperty("message", "ads_updated");
                o.add("data", shown(s, ad, null));
                return new BackendStub.Reply(200, o);
            });
            s.route("DELETE", "api/v1/ads_products/myads/" + id + "/delete", r -> {
                JsonObject ad = own(s, r, id);
                if (ad == null) return error(s.user(r) == null ? 401 : 404, "ads_not_found");
                s.data.getAsJsonArray("ads").remove(ad);
                return ok(message("ads_deleted"));
            });
        }
    }

    // ---- state ---------------------------------------------------------------------------

    private static String country(BackendStub.Request r) {
        return r.q("country_code").isEmpty() ? String.valueOf(r.country) : r.q("country_code");
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ad(BackendStub s, int id) {
        for (JsonElement e : s.data.getAsJsonArray("ads"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** The ad if the signed-in user sells it. */
    private static JsonObject own(BackendStub s, BackendStub.Request r, int id) {
        JsonObject user = s.user(r), ad = ad(s, id);
        return user == null || ad == null || ad.get("seller_id").getAsInt() != user.get("id").getAsInt() ? null : ad;
    }

    private static JsonArray zones(BackendStub s, String country) {
        JsonArray zones = new JsonArray();
        for (JsonElement z : s.data.getAsJsonArray("ads_zones"))
            if (country.equalsIgnoreCase(str(z, "country_code"))) zones.add(z);
        return zones;
    }

    private static JsonObject find(JsonArray list, String key, int id) {
        for (JsonElement e : list)
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject category(BackendStub s, int id) {
        return find(s.data.getAsJsonArray("ads_categories"), "id", id);
    }

    private static JsonObject tag(BackendStub s, int cateId, int tagId) {
        JsonObject category = category(s, cateId);
        return category == null ? null : find(category.getAsJsonArray("buy_sell_tag"), "id", tagId);
    }

    /** The ad's fields from a post or update body; the category is the tag's. */
    private static void fill(BackendStub s, JsonObject ad, BackendStub.Request r) {
        int tagId = (int) Double.parseDouble(r.b("tag_id"));
        for (JsonElement c : s.data.getAsJsonArray("ads_categories"))
            if (find(c.getAsJsonObject().getAsJsonArray("buy_sell_tag"), "id", tagId) != null)
                ad.addProperty("cate_id", c.getAsJsonObject().get("id").getAsInt());
        ad.addProperty("tag_id", tagId);
        ad.addProperty("zone_id", (int) Double.parseDouble(r.b("zone_id")));
        ad.addProperty("name", r.b("name"));
        ad.addProperty("description", r.b("description"));
        ad.addProperty("country_code", r.b("country_code"));
        ad.addProperty("price", Double.parseDouble(r.b("price")));
        ad.addProperty("currency", r.b("currency"));
        ad.addProperty("location_detail", r.b("location_detail"));
        ad.addProperty("latitute", r.b("latitute"));
        ad.addProperty("longitute", r.b("longitute"));
        ad.add("tag_options", r.body.has("tag_options") ? r.body.get("tag_options") : new JsonObject());
        ad.add("phones", r.body.get("phones"));
        JsonArray images = new JsonArray();
        JsonArray sent = r.body.getAsJsonArray("images");
        for (int i = 0; i < sent.size(); i++) {
            images.add("images/ads/" + ad.get("id").getAsInt() + "-" + (i + 1) + ".jpg");
            s.data.getAsJsonObject("ads_photos").add(images.get(i).getAsString(), sent.get(i));   // the photo's JPEG in Base64
        }
        ad.add("images", images);
    }

    private static boolean matches(JsonObject ad, BackendStub.Request r) {
        if (!r.q("cate_id").isEmpty() && Integer.parseInt(r.q("cate_id")) != 0
                && ad.get("cate_id").getAsInt() != Integer.parseInt(r.q("cate_id"))) return false;
        if (!r.q("tag_id").isEmpty() && ad.get("tag_id").getAsInt() != Integer.parseInt(r.q("tag_id"))) return false;
        if (!r.q("zone_id").isEmpty() && ad.get("zone_id").getAsInt() != Integer.parseInt(r.q("zone_id"))) return false;
        if (!r.q("product_name").isEmpty()
                && !str(ad, "name").toLowerCase().contains(r.q("product_name").toLowerCase())) return false;
        double price = ad.get("price").getAsDouble();
        if (!r.q("price_range_from").isEmpty() && price < Double.parseDouble(r.q("price_range_from"))) return false;
        if (!r.q("price_range_to").isEmpty() && price > Double.parseDouble(r.q("price_range_to"))) return false;
        // tag_option_id "9,5," with sub_tag_option_text "Used,Red,": each option must hold its text
        String[] options = r.q("tag_option_id").split(","), texts = r.q("sub_tag_option_text").split(",");
        for (int i = 0; i < options.length; i++) {
            if (options[i].isEmpty()) continue;
            JsonElement value = ad.getAsJsonObject("tag_options").get(options[i]);
            if (value == null || i >= texts.length || !value.getAsString().equals(texts[i])) return false;
        }
        return true;
    }

    /** Kilometres from the request's lat/lng (0 without them). */
    private static double distance(JsonObject ad, BackendStub.Request r) {
        if (r.q("lat").isEmpty() || r.q("lng").isEmpty()) return 0;
        double lat1 = Math.toRadians(Double.parseDouble(r.q("lat"))), lat2 = Math.toRadians(Double.parseDouble(str(ad, "latitute")));
        double dLng = Math.toRadians(Double.parseDouble(str(ad, "longitute")) - Double.parseDouble(r.q("lng")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static <T extends JsonElement> JsonArray slice(List<T> items, BackendStub.Request r) {
        int page = r.q("page").isEmpty() ? 1 : Integer.parseInt(r.q("page"));
        int size = r.q("size").isEmpty() ? 10 : Integer.parseInt(r.q("size"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) out.add(items.get(i));
        return out;
    }

    /** { ads_product: { data: [page of ads], total } }. */
    private static JsonObject page(BackendStub s, List<JsonObject> ads, BackendStub.Request r) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject ad : ads) shown.add(shown(s, ad, r));
        JsonObject list = new JsonObject();
        list.add("data", slice(shown, r));
        list.addProperty("total", ads.size());
        JsonObject data = new JsonObject();
        data.add("ads_product", list);
        return data;
    }

    private static JsonObject seller(BackendStub s, JsonObject ad) {
        JsonObject user = s.userById(ad.get("seller_id").getAsInt());
        return user != null ? user : ad.getAsJsonObject("seller");
    }

    /** An ad as the lists show it (ProductsAds). */
    private static JsonObject shown(BackendStub s, JsonObject ad, BackendStub.Request r) {
        int id = ad.get("id").getAsInt();
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "description", "price", "currency", "latitute", "longitute",
                "location_detail", "is_approved", "created_at", "tag_id", "cate_id"})
            o.add(key, ad.get(key));
        o.addProperty("sku", "ADS-" + id);
        o.addProperty("seller_id", ad.get("seller_id").getAsInt());
        o.addProperty("qty", 1);
        o.addProperty("timezone", "UTC");
        o.addProperty("address", str(ad, "location_detail"));
        o.addProperty("email", str(seller(s, ad), "email"));
        o.addProperty("datatime", str(ad, "created_at"));
        o.addProperty("distance", r == null ? 0 : distance(ad, r));
        JsonObject config = s.data.getAsJsonObject("config").getAsJsonObject(str(ad, "country_code").toLowerCase());
        o.addProperty("currency_sign", config == null ? "" : str(config, "currency_sign"));
        JsonArray images = new JsonArray();
        for (JsonElement path : ad.getAsJsonArray("images")) {
            JsonObject image = new JsonObject();
            image.addProperty("fullUrl", files + path.getAsString());
            images.add(image);
        }
        o.add("images", images);
        o.add("thumbnails", images);
        JsonArray contacts = new JsonArray();
        for (JsonElement phone : ad.getAsJsonArray("phones")) {
            JsonObject contact = new JsonObject();
            contact.addProperty("id", contacts.size() + 1);
            contact.addProperty("ads_product_id", id);
            contact.add("value", phone);
            contacts.add(contact);
        }
        o.add("contact", contacts);
        JsonObject category = category(s, ad.get("cate_id").getAsInt());
        JsonObject tag = tag(s, ad.get("cate_id").getAsInt(), ad.get("tag_id").getAsInt());
        o.addProperty("cate_name", category == null ? "" : str(category, "name"));
        o.addProperty("tag_label", tag == null ? "" : str(tag, "label"));
        JsonArray tagOptions = new JsonArray();
        if (tag != null)
            for (JsonElement option : tag.getAsJsonArray("tag_has_tag_option")) {
                JsonElement value = ad.getAsJsonObject("tag_options").get(str(option, "id"));
                if (value == null) continue;
                JsonObject shownOption = option.getAsJsonObject().deepCopy();
                shownOption.remove("sub_tags");
                JsonObject pivot = new JsonObject();
                pivot.addProperty("ads_product_id", id);
                pivot.add("tag_option_id", option.getAsJsonObject().get("id"));
                pivot.add("value", value);
                shownOption.add("pivot", pivot);
                tagOptions.add(shownOption);
            }
        o.add("tag_options", tagOptions);
        JsonArray zones = new JsonArray();
        JsonObject zone = find(s.data.getAsJsonArray("ads_zones"), "id", ad.get("zone_id").getAsInt());
        if (zone != null) zones.add(zone);
        o.add("zones", zones);
        return o;
    }

    /** An ad's detail page (ProductsAdsDetail), seen by the user of userId ("" for a guest), its tag options named in the language asked. */
    private static JsonObject detail(BackendStub s, JsonObject ad, String userId, String lang) {
        int id = ad.get("id").getAsInt();
        JsonObject shown = BackendStub.inLanguage(shown(s, ad, null), lang).getAsJsonObject(), seller = seller(s, ad);
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "sku", "description", "price", "currency", "location_detail",
                "currency_sign", "created_at"})
            o.add(key, shown.get(key));
        JsonArray images = new JsonArray();
        for (JsonElement image : shown.getAsJsonArray("images")) images.add(str(image, "fullUrl"));
        o.add("images", images);
        o.addProperty("firstname", str(seller, "first_name"));
        o.addProperty("lastname", str(seller, "last_name"));
        o.addProperty("user_img", str(seller, "image"));
        o.add("approved", ad.get("is_approved"));
        JsonArray zones = shown.getAsJsonArray("zones");
        o.addProperty("zone", zones.size() == 0 ? "" : str(zones.get(0), "name"));
        o.add("phones", ad.get("phones"));
        JsonObject tagOption = new JsonObject();
        for (JsonElement option : shown.getAsJsonArray("tag_options"))
            tagOption.add(str(option, "text"), option.getAsJsonObject().getAsJsonObject("pivot").get("value"));
        o.add("tag_option", tagOption);
        double sum = 0;
        int count = 0;
        for (JsonElement review : s.data.getAsJsonArray("ads_reviews"))
            if (review.getAsJsonObject().get("ads_product_id").getAsInt() == id) {
                sum += review.getAsJsonObject().get("rate").getAsDouble();
                count++;
            }
        o.addProperty("average_rate", count == 0 ? 0 : Math.round(sum / count));
        boolean favorite = false;
        for (JsonElement f : s.data.getAsJsonArray("ads_favorites"))
            favorite |= str(f, "user_id").equals(userId) && f.getAsJsonObject().get("ads_product_id").getAsInt() == id;
        o.addProperty("is_favorite", favorite);
        o.addProperty("is_my_ad_product", ad.get("seller_id").getAsString().equals(userId));
        return o;
    }

    // ---- the XML feed --------------------------------------------------------------------

    /** Starts the feed and photo server; answers its base URL. */
    private static String startFeed(BackendStub s) {
        try {
            // https, as the app reads a feed only from an https:// URL: the key pair for 127.0.0.1 made
            // for this stand-in (feed.p12); the tests' JVM trusts it through trust.p12 (see pom.xml)
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = AdsRoutes.class.getResourceAsStream("/feed.p12")) {
                keys.load(in, "stand-in".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "stand-in".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer feed = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            feed.setHttpsConfigurator(new HttpsConfigurator(tls));
            // the ads' photos: an uploaded photo's own bytes; for the seed's, which hold none, a small picture
            feed.createContext("/images/", ex -> {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                JsonElement photo;
                synchronized (s) {
                    photo = s.data.getAsJsonObject("ads_photos").get(ex.getRequestURI().getPath().substring(1));
                }
                if (photo != null) bytes.write(Base64.getDecoder().decode(photo.getAsString()));
                else ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", bytes);
                send(ex, 200, photo != null ? "image/jpeg" : "image/png", bytes.toByteArray());
            });
            // the outside source's ads (seed "ads_feed"), each a page at the link the feed gives it
            feed.createContext("/ads/", ex -> {
                JsonObject item;
                synchronized (s) {
                    item = find(s.data.getAsJsonArray("ads_feed"), "id", Integer.parseInt(ex.getRequestURI().getPath().substring(5)));
                }
                String html = item == null ? "<html><body><h1>Not found</h1></body></html>"
                        : "<html><head><meta charset=\"utf-8\"><title>" + escape(str(item, "name")) + "</title></head><body><h1>"
                        + escape(str(item, "name")) + "</h1><img src=\"" + files + escape(str(item, "picture")) + "\"><p>"
                        + new JsonPrimitive(item.get("price").getAsDouble()) + " " + escape(str(item, "currency_sign")) + "</p><p>"
                        + escape(str(item, "location")) + "</p><p>" + escape(str(item, "content")) + "</p></body></html>";
                send(ex, item == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            });
            feed.createContext("/", ex -> {
                String country = ex.getRequestURI().getPath().replaceAll("/", "");
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<rss version=\"2.0\"><channel><title>Ads</title><mitula>");
                synchronized (s) {
                    for (JsonElement e : s.data.getAsJsonArray("ads_feed")) {
                        JsonObject item = e.getAsJsonObject();
                        if (!country.equalsIgnoreCase(str(item, "country_code"))) continue;
                        String[] date = str(item, "created_at").substring(0, 10).split("-");
                        xml.append("<ad><name_of_listing>").append(escape(str(item, "name")))
                                .append("</name_of_listing><content>").append(escape(str(item, "content")))
                                .append("</content><price>").append(new JsonPrimitive(item.get("price").getAsDouble()))
                                .append(' ').append(escape(str(item, "currency_sign")))
                                .append("</price><picture>").append(files).append(escape(str(item, "picture")))
                                .append("</picture><location>").append(escape(str(item, "location")))
                                .append("</location><date>").append(date[2]).append('/').append(date[1]).append('/').append(date[0])
                                .append("</date><url>").append(files).append("ads/").append(item.get("id").getAsInt())
                                .append("</url></ad>");
                    }
                }
                send(ex, 200, "application/xml; charset=utf-8", xml.append("</mitula></channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
            });
            feed.start();
            return "https://127.0.0.1:" + feed.getAddress().getPort() + "/";
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
