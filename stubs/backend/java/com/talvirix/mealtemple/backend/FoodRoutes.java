// Stand-in backend (see BackendStub): the endpoints of food.
package com.talvirix.mealtemple.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;


import static com.talvirix.mealtemple.backend.BackendStub.error;
import static com.talvirix.mealtemple.backend.BackendStub.ok;

/** Shops with their store groups, menus and coupons; receipts computed from the stored prices; orders. */
public class FoodRoutes {

    static void add(BackendStub s) {
        // store groups of a category (with cate_id) of this server's country, or the main categories, in the language asked
        s.route("GET", "api/v2/category", r -> {
            if (r.q("cate_id").isEmpty())
                return ok(BackendStub.inLanguage(s.data.has("categories") ? s.data.get("categories") : new JsonArray(), r.q("lang_code")));
            List<JsonObject> groups = new ArrayList<>();
            for (JsonElement g : s.data.getAsJsonArray("store_groups"))
                if (g.getAsJsonObject().get("category_id").getAsString().equals(r.q("cate_id")) && inCountry(g.getAsJsonObject(), r))
                    groups.add(g.getAsJsonObject());
            return ok(BackendStub.inLanguage(BackendStub.array(groups), r.q("lang_code")));
        });
        // one shop with its menu (account_id), shops found by name (s), or a category's shops of a group, a page at a time;
        // the shops of this server's country only
        s.route("GET", "api/v1/account", r -> {
            double lat = Double.parseDouble(r.q("lat")), lng = Double.parseDouble(r.q("lng"));
            if (!r.q("account_id").isEmpty()) {
                JsonObject shop = shop(s, Integer.parseInt(r.q("account_id")));
                return shop == null || !inCountry(shop, r) ? error(404, "shop_not_found") : ok(shown(shop, lat, lng, true));
            }
            int cate = Integer.parseInt(r.q("cate_id").isEmpty() ? "0" : r.q("cate_id"));
            int tag = Integer.parseInt(r.q("tag_id").isEmpty() ? "0" : r.q("tag_id"));
            String name = r.q("s").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("shops")) {
                JsonObject shop = e.getAsJsonObject();
                if (inCountry(shop, r) && (cate == 0 || shop.get("category_id").getAsInt() == cate)
                        && (tag == 0 || shop.getAsJsonArray("tag_ids").contains(new JsonPrimitive(tag)))
                        && shop.get("name").getAsString().toLowerCase().contains(name))
                    found.add(shown(shop, lat, lng, false));
            }
            found.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
            int size = Integer.parseInt(r.q("size")), page = r.q("page").isEmpty() ? 1 : Integer.parseInt(r.q("page"));
            JsonObject paged = new JsonObject();
            paged.addProperty("current_page", page);
            paged.addProperty("total", found.size());
            paged.add("data", BackendStub.array(found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))));
            return ok(paged);
        });
        // a product of a shop with its options, add-ons and option promotions
        s.route("GET", "api/v1/product", r -> {
            JsonObject shop = shop(s, Integer.parseInt(r.q("account_id")));
            JsonObject product = shop == null ? null : product(shop, Integer.parseInt(r.q("product_id")));
            if (product == null) return error(404, "product_unavailable");
            product.remove("group");
            return ok(product);
        });
        // the receipt of a cart, from the stored prices
        s.route("POST", "api/v1/preview/receipt", r -> {
            if (s.user(r) == null) return error(401, "unauthenticated");
            JsonObject shop = shop(s, r.body.get("account_id").getAsInt());
            if (shop == null) return error(404, "shop_not_found");
            return receipt(shop, r.body, null, true);
        });
        // a coupon checked against the shop and the cart: the discount, the subtotal before it and the taxes after it
        s.route("POST", "api/v1/coupons/apply", r -> {
            if (s.user(r) == null) return error(401, "unauthenticated");
            JsonObject coupon = coupon(s, r.b("coupon_code"));
            if (coupon == null) return error(422, "invalid_coupon");
            if (coupon.get("account_id").getAsInt() != r.body.get("account_id").getAsInt())
                return error(422, "coupon_not_for_shop");
            BackendStub.Reply receipt = receipt(shop(s, coupon.get("account_id").getAsInt()), r.body, coupon, false);
            if (!receipt.body.getAsJsonObject().has("data")) return receipt;
            JsonObject rd = receipt.body.getAsJsonObject().getAsJsonObject("data");
            JsonObject dis = new JsonObject();
            dis.addProperty("option", coupon.get("option").getAsString());
            dis.addProperty("before_dis", rd.get("subtotal").getAsDouble());
            dis.addProperty("total_discount", rd.get("coupon_off").getAsDouble());
            dis.add("dis_items_list", rd.get("dis_items_list"));
            dis.add("taxs", rd.get("taxs"));
            JsonObject data = new JsonObject();
            data.add("coupon_discount", dis);
            data.addProperty("value", coupon.get("value").getAsFloat());
            data.addProperty("token", coupon.get("code").getAsString());
            JsonObject o = ok(data).body.getAsJsonObject();
            o.addProperty("message", "coupon_applied");
            return new BackendStub.Reply(200, o);
        });
        // an order of the user: its total from the stored prices, the coupon, the tip and the fee; paid by cash,
        // from a wallet with the PIN, or through an outside payment that stays unpaid until it is marked paid
        s.route("POST", "api/v2/order", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            JsonObject shop = shop(s, r.body.get("account_id").getAsInt());
            if (shop == null) return error(404, "shop_not_found");
            JsonObject coupon = r.b("coupon_token").isEmpty() ? null : coupon(s, r.b("coupon_token"));
            BackendStub.Reply receipt = receipt(shop, r.body, coupon, true);
            if (!receipt.body.getAsJsonObject().has("data")) return receipt;
            JsonObject rd = receipt.body.getAsJsonObject().getAsJsonObject("data");
            boolean pickup = "by_my_own".equals(r.b("shipping_method"));
            double tip = pickup || r.b("rider_tip").isEmpty() ? 0 : Double.parseDouble(r.b("rider_tip"));
            double total = round(rd.get("amount").getAsDouble() + tip - (pickup ? rd.get("delivery_fee").getAsDouble() : 0));
            String type = r.b("payment_type"), paid = "UNPAID";
            if (type.equals("WALLET") || r.body.has("wallet_id") && WalletRoutes.saved(s, user, r.country, type)) {   // a saved method's provider: the wallet it topped up
                JsonObject wallet = null;
                for (JsonElement w : s.walletsOf(user, r.country))
                    if (w.getAsJsonObject().get("id").getAsString().equals(r.b("wallet_id"))) wallet = w.getAsJsonObject();
                if (wallet == null) return error(422, "wallet_not_found");
                if (!user.get("pin").getAsString().equals(WalletRoutes.decrypt(s, r.b("pin_code")))) return error(422, "wrong_pin");
                if (wallet.get("balance").getAsDouble() < total) return error(405, "insufficient_balance");
                wallet.addProperty("balance", String.format(java.util.Locale.US, "%.2f", wallet.get("balance").getAsDouble() - total));
                WalletRoutes.record(s, user, wallet, "OUT", total, "SUCCESSFULL").add("ref_user_name", shop.get("name"));
                paid = "PAID";
            } else if (!type.equals("CASH") && !type.equals("CARD") && !type.equals("ORANGE_PAY")
                    && !type.equals("KESS_PAY") && !type.equals("KIWI_PAY")) {
                return error(422, "payment_type_not_supported");
            }
            if (!s.data.has("orders")) s.data.add("orders", new JsonArray());
            JsonArray orders = s.data.getAsJsonArray("orders");
            int id = 1;
            for (JsonElement o : orders) id = Math.max(id, o.getAsJsonObject().get("order_id").getAsInt() + 1);
            JsonObject order = new JsonObject();
            order.addProperty("order_id", id);
            order.addProperty("order_number", 1000 + id);
            order.addProperty("user_id", user.get("id").getAsInt());
            order.addProperty("type_order", "delivery");
            order.addProperty("status", "PENDING");
            order.addProperty("account_id", shop.get("id").getAsInt());
            order.addProperty("account_name", shop.get("name").getAsString());
            order.addProperty("amount", total);
            JsonObject config = s.data.getAsJsonObject("config").getAsJsonObject(r.country);
            order.add("currency_sign", config.get("currency_sign"));
            order.add("decimal_places", config.get("decimal_place"));
            order.addProperty("date_order", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            order.add("items", rd.get("lines"));
            for (String key : new String[]{"latitute", "longitute", "shipping_address", "receiver_phone", "shipping_method",
                    "delivery_time", "payment_type", "coupon_code"})
                order.add(key, r.body.get(key));
            order.addProperty("delivery_fee", pickup ? 0 : rd.get("delivery_fee").getAsDouble());
            order.addProperty("rider_tip", tip);
            order.addProperty("payment_status", paid);
            // the way: from the shop to the delivery position, the shop alone for a pick-up
            JsonObject waypoints = new JsonObject(), from = new JsonObject(), to = new JsonObject();
            JsonArray points = new JsonArray();
            from.add("latitute", shop.get("lat"));
            from.add("longitute", shop.get("lng"));
            points.add(from);
            to.add("latitute", r.body.get("latitute"));
            to.add("longitute", r.body.get("longitute"));
            if (!pickup) points.add(to);
            waypoints.addProperty("distance", pickup ? 0 : round(1000 * km(shop, to.get("latitute").getAsDouble(), to.get("longitute").getAsDouble())));
            waypoints.add("list_lat_lng", points);
            order.add("waypoints", waypoints);
            JsonObject data = new JsonObject();
            data.addProperty("order_id", id);
            if (paid.equals("UNPAID") && !type.equals("CASH")) {
                String reference = UUID.randomUUID().toString();
                order.addProperty("payment_reference", reference);
                JsonObject payment = new JsonObject();
                if (type.equals("CARD")) {
                    payment.addProperty("required_3ds", true);
                    payment.addProperty("html_confirm_payment", s.url() + "pay/" + reference);
                } else if (type.equals("ORANGE_PAY")) {
                    JsonObject info = new JsonObject();
                    info.addProperty("status", "WAITING");
                    payment.add("order_info", info);
                } else payment.addProperty("payment_link", s.url() + "pay/" + reference);
                data.add("payment_data", payment);
                data.addProperty("payment_reference", reference);
            }
            orders.add(order);
            return ok(data);
        });
    }

    /** The outside payment of an order is made (a test's own call). */
    public static void markPaid(BackendStub s, String reference) {
        for (JsonElement o : s.data.getAsJsonArray("orders"))
            if (reference.equals(o.getAsJsonObject().has("payment_reference") ? o.getAsJsonObject().get("payment_reference").getAsString() : null))
                o.getAsJsonObject().addProperty("payment_status", "PAID");
    }

    static JsonObject shop(BackendStub s, int id) {
        for (JsonElement e : s.data.getAsJsonArray("shops"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** Whether the shop (or store group) is of the country of the server asked. */
    static boolean inCountry(JsonObject shop, BackendStub.Request r) {
        return shop.get("country").getAsString().equals(r.country);
    }

    private static JsonObject coupon(BackendStub s, String code) {
        for (JsonElement e : s.data.getAsJsonArray("coupons"))
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        return null;
    }

    /** A shop as the app reads it: its distance in km from lat/lng; its menu only in the detail. */
    static JsonObject shown(JsonObject shop, double lat, double lng, boolean detail) {
        JsonObject o = shop.deepCopy();
        o.addProperty("distance", round(km(shop, lat, lng)));
        if (!detail) o.remove("product_group");
        else for (JsonElement g : o.getAsJsonArray("product_group"))
            for (JsonElement p : g.getAsJsonObject().getAsJsonArray("products")) {
                p.getAsJsonObject().addProperty("account_id", shop.get("id").getAsInt());
                p.getAsJsonObject().addProperty("product_group_id", g.getAsJsonObject().get("id").getAsInt());
            }
        return o;
    }

    private static JsonObject product(JsonObject shop, int id) {
        for (JsonElement g : shop.getAsJsonArray("product_group"))
            for (JsonElement p : g.getAsJsonObject().getAsJsonArray("products"))
                if (p.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject product = p.getAsJsonObject().deepCopy();
                    product.addProperty("account_id", shop.get("id").getAsInt());
                    product.add("group", g);
                    return product;
                }
        return null;
    }

    /**
     * The receipt of the cart in a request body: each line is (price + options - promotion, not below 0,
     * + add-ons) x qty, the promotion being the last chosen option's, else the shop's, the group's or the
     * product's; then the coupon's discount, taxes and surcharges on what is left, and the delivery fee
     * (a position outside the shop's delivery radius is refused, when zone is asked).
     */
    private static BackendStub.Reply receipt(JsonObject shop, JsonObject body, JsonObject coupon, boolean zone) {
        double subtotal = 0, discount = 0;
        JsonArray lines = new JsonArray(), disItems = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject product = product(shop, item.get("product_id").getAsInt());
            if (product == null) return error(422, "product_unavailable");
            double price = product.get("price").getAsDouble(), options = 0, addOns = 0, promo = 0;
            String promoType = null;
            for (JsonElement option : product.getAsJsonArray("option"))
                for (JsonElement v : option.getAsJsonObject().getAsJsonArray("value"))
                    if (item.getAsJsonArray("option_ids").contains(v.getAsJsonObject().get("id"))) {
                        options += v.getAsJsonObject().get("price").getAsDouble();
                        promo = num(v.getAsJsonObject(), "promotion");
                        promoType = str(v.getAsJsonObject(), "promotion_type_sign");
                    }
            for (JsonElement a : product.getAsJsonArray("add_on"))
                if (item.getAsJsonArray("add_on_ids").contains(a.getAsJsonObject().get("id")))
                    addOns += a.getAsJsonObject().get("price").getAsDouble();
            if (promo <= 0) {
                JsonObject by = num(shop, "is_promotion") == 1 ? shop : num(product.getAsJsonObject("group"), "is_promotion") == 1
                        ? product.getAsJsonObject("group") : num(product, "is_promotion") == 1 ? product : null;
                promo = by == null ? 0 : num(by, "promotion");
                promoType = by == null ? null : str(by, "promotion_type");
            }
            double off = "percentage".equals(promoType) ? (price + options) * promo / 100 : "amount".equals(promoType) ? promo : 0;
            int qty = item.get("qty").getAsInt();
            double line = (Math.max(0, price + options - off) + addOns) * qty;
            subtotal += line;
            double lineOff = 0;
            if (coupon != null && coupon.get("option").getAsString().equals("product")) {
                for (JsonElement id : coupon.getAsJsonArray("product_ids"))
                    if (id.getAsInt() == product.get("id").getAsInt())
                        lineOff = Math.min(line, couponOff(coupon, line) * ("amount".equals(coupon.get("type").getAsString()) ? qty : 1));
                if (lineOff > 0) {
                    JsonObject dis = new JsonObject();
                    dis.addProperty("product_id", product.get("id").getAsInt());
                    dis.addProperty("option_id", 0);
                    dis.addProperty("after_dis", round(line - lineOff));
                    disItems.add(dis);
                }
            }
            discount += lineOff;
            JsonObject stored = item.deepCopy();
            stored.addProperty("name", product.get("name").getAsString());
            stored.addProperty("price", round(line / qty));
            lines.add(stored);
        }
        if (coupon != null && coupon.get("option").getAsString().equals("subtotal"))
            discount = Math.min(subtotal, couponOff(coupon, subtotal));
        double taxed = subtotal - discount, total = taxed;
        JsonArray taxes = new JsonArray(), surcharges = new JsonArray();
        for (JsonElement t : shop.has("taxes") ? shop.getAsJsonArray("taxes") : new JsonArray()) {
            JsonObject tax = t.getAsJsonObject().deepCopy();
            double money = round(taxed * tax.get("amount").getAsDouble() / 100);
            tax.addProperty("money", money);
            tax.addProperty("rules", 0);
            taxes.add(tax);
            total += money;
        }
        for (JsonElement c : shop.has("surcharges") ? shop.getAsJsonArray("surcharges") : new JsonArray()) {
            JsonObject surcharge = c.getAsJsonObject().deepCopy();
            double money = round(taxed * surcharge.get("amount").getAsDouble() / 100);
            surcharge.addProperty("surcharge_amount", money);
            surcharges.add(surcharge);
            total += money;
        }
        if (zone && shop.has("delivery_radius")
                && km(shop, body.get("latitute").getAsDouble(), body.get("longitute").getAsDouble()) > shop.get("delivery_radius").getAsDouble())
            return error(200, "out_of_delivery_zone");   // a refusal, not a failure
        boolean free = shop.has("free_delivery_fee") && shop.get("free_delivery_fee").getAsBoolean();
        double fee = free ? 0 : shop.get("delivery_fee").getAsDouble();
        JsonObject data = new JsonObject();
        data.addProperty("subtotal", round(subtotal));
        data.addProperty("total_discount", 0);
        data.add("coupons_discount", new JsonArray());
        data.addProperty("coupon_off", round(discount));
        data.add("taxs", taxes);
        data.add("surcharge", surcharges);
        data.addProperty("delivery_fee", fee);
        data.addProperty("is_free_delivery", free ? 1 : 0);
        data.addProperty("amount", round(total + fee));
        data.add("dis_items_list", disItems);
        data.add("lines", lines);
        return ok(data);
    }

    private static double couponOff(JsonObject coupon, double amount) {
        double value = coupon.get("value").getAsDouble();
        return "percentage".equals(coupon.get("type").getAsString()) ? amount * value / 100 : value;
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double km(JsonObject shop, double lat, double lng) {
        double dLat = Math.toRadians(lat - shop.get("lat").getAsDouble()), dLng = Math.toRadians(lng - shop.get("lng").getAsDouble());
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(shop.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** To the cent, a half cent up, as the app rounds (on the decimal value, not its binary double). */
    private static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

}
