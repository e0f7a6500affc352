// Stand-in backend (see BackendStub): the endpoints of e-shopping.
package com.talvirix.mealtemple.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;


import static com.talvirix.mealtemple.backend.BackendStub.error;
import static com.talvirix.mealtemple.backend.BackendStub.ok;

/**
 * The outside retailer is a plain stand-in: its products are the stand-in's own data
 * ("eshopping_products"). A card or mobile-wallet order stays unpaid until a test's own call to
 * markOrderPaid; a wallet order is paid from the user's wallet at once, after its PIN.
 */
public class ShopRoutes {

    static final int PAGE_SIZE = 6;

    static void add(BackendStub s) {
        // the e-shopping categories (with their tags) under a category of the home screen, in the language asked
        for (String cateId : s.data.getAsJsonObject("eshopping_categories").keySet())
            s.route("GET", "api/v1/category/e-shopping/" + cateId, r -> {
                JsonObject page = new JsonObject();
                page.add("data", BackendStub.inLanguage(s.data.getAsJsonObject("eshopping_categories").get(cateId), r.q("lang_code")));
                return ok(page);
            });
        // the retailer's search: every word of the query in the product's title, brand or categories
        s.route("GET", "api/v1/amazon/products", r -> {
            String[] words = r.q("query").toLowerCase(Locale.ROOT).trim().split("\\s+");
            JsonArray found = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("eshopping_products")) {
                JsonObject p = e.getAsJsonObject();
                String text = (p.get("title").getAsString() + " " + p.get("brand").getAsString() + " "
                        + p.get("categories")).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String w : words) all &= text.contains(w);
                if (all) found.add(p);
            }
            int page = Math.max(1, Integer.parseInt(r.q("page").isEmpty() ? "1" : r.q("page")));
            int start = Math.min((page - 1) * PAGE_SIZE, found.size()), end = Math.min(start + PAGE_SIZE, found.size());
            JsonArray results = new JsonArray();
            for (int i = start; i < end; i++) {
                JsonObject p = found.get(i).getAsJsonObject(), item = new JsonObject();
                for (String key : new String[]{"product_id", "title", "brand", "price", "stars", "fresh", "prime", "pantry", "addon"})
                    item.add(key, p.get(key));
                item.add("image", p.get("main_image"));
                item.add("num_reviews", p.get("review_count"));
                item.addProperty("num_offers_estimate", p.get("num_offers").getAsInt());
                results.add(item);
            }
            JsonObject showing = new JsonObject();
            showing.addProperty("start", start + 1);
            showing.addProperty("end", end);
            showing.addProperty("total", found.size());
            JsonObject o = new JsonObject();
            o.add("results", results);
            o.add("showing", showing);
            return new BackendStub.Reply(200, o);
        });
        // one product, in full
        for (JsonElement e : s.data.getAsJsonArray("eshopping_products")) {
            String id = e.getAsJsonObject().get("product_id").getAsString();
            s.route("GET", "api/v1/amazon/products/" + id, r -> {
                JsonObject p = product(s, id).deepCopy();
                p.addProperty("status", "completed");
                return new BackendStub.Reply(200, p);
            });
        }
        // the delivery terms, in the country's currency (the config's exchange rate from euros)
        s.route("GET", "api/v1/amazon/delivery-fee", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            String country = r.country;
            JsonObject config = s.data.getAsJsonObject("config").getAsJsonObject(country);
            JsonObject terms = s.data.getAsJsonObject("eshopping_delivery");
            double rate = config.get("exchange_rate_per_eur_to_xaf").getAsDouble();
            double fee = terms.get("delivery_fee_eur").getAsDouble();
            JsonObject o = new JsonObject();
            o.addProperty("amazon_delivery_fee", money(fee));
            o.addProperty("amazon_delivery_fee_formatted", "€ " + money(fee));
            o.addProperty("currency", config.get("currency_code").getAsString());
            o.addProperty("currency_sign", config.get("currency_sign").getAsString());
            o.addProperty("exchange_rate_per_eur_to_xaf", rate);
            o.addProperty("exchanged_delivery_fee", money(fee * rate));
            o.addProperty("shipping_fee", money(fee * rate));
            o.addProperty("price_per_kilogram", money(terms.get("price_per_kilogram_eur").getAsDouble() * rate));
            o.add("custom_fee", terms.get("custom_fee"));
            o.add("vat_as_percent", terms.get("vat_as_percent"));
            o.add("delivery_day", terms.get("delivery_day"));
            JsonArray agencies = new JsonArray(), own = new JsonArray();
            for (JsonElement a : s.data.getAsJsonArray("agency_addresses"))
                if (a.getAsJsonObject().get("country_code").getAsString().equalsIgnoreCase(country)) agencies.add(a);
            for (JsonElement a : s.data.getAsJsonArray("shipping_addresses"))
                if (a.getAsJsonObject().get("account_id").getAsInt() == user.get("id").getAsInt()
                        && a.getAsJsonObject().get("country_code").getAsString().equalsIgnoreCase(country)) own.add(a);
            o.add("agency_address", agencies);
            o.add("user_shipping_address", own);
            return ok(o);
        });
        // a new shipping address of the user
        s.route("POST", "api/v1/shipping-address", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            int id = 1;
            for (JsonElement a : s.data.getAsJsonArray("shipping_addresses"))
                id = Math.max(id, a.getAsJsonObject().get("id").getAsInt() + 1);
            JsonObject address = new JsonObject();
            address.addProperty("id", id);
            address.addProperty("account_id", user.get("id").getAsInt());
            fill(address, r.body);
            s.data.getAsJsonArray("shipping_addresses").add(address);
            addressRoutes(s, id);
            return ok(address);
        });
        for (JsonElement a : s.data.getAsJsonArray("shipping_addresses"))
            addressRoutes(s, a.getAsJsonObject().get("id").getAsInt());
        // an order: its lines, address and payment
        s.route("POST", "api/v2/amazon/orders", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            JsonArray products = r.body.getAsJsonArray("products");
            if (products == null || products.isEmpty()) return error(422, "cart_is_empty");
            JsonObject terms = s.data.getAsJsonObject("eshopping_delivery");
            JsonObject config = s.data.getAsJsonObject("config").getAsJsonObject(r.country);
            double rate = config.get("exchange_rate_per_eur_to_xaf").getAsDouble();
            int places = config.get("decimal_place").getAsInt();
            // as the confirmation shows it: the subtotal (whole where the currency has no decimals) and the weight charge
            // at the per-kilogram price answered, each fee on them to the currency's decimals, the delivery fee answered
            double subtotal = 0, weight = 0;
            for (JsonElement e : products) {
                JsonObject line = e.getAsJsonObject();
                subtotal += line.get("price").getAsDouble() * line.get("quantity").getAsInt();
                weight += line.get("wieght").getAsDouble();
            }
            double total = (places == 0 ? Math.round(subtotal) : subtotal)
                    + Double.parseDouble(money(terms.get("price_per_kilogram_eur").getAsDouble() * rate)) * Double.parseDouble(money(weight));
            double custom = fee(total, terms.get("custom_fee").getAsDouble(), places), vat = fee(total, terms.get("vat_as_percent").getAsDouble(), places);
            total = custom + total + ("by_my_own".equals(r.b("shipping_method")) ? 0
                    : Double.parseDouble(money(terms.get("delivery_fee_eur").getAsDouble() * rate))) + vat;
            total = new BigDecimal(total).setScale(places, RoundingMode.HALF_UP).doubleValue();   // the total as shown
            JsonObject order = new JsonObject();
            order.addProperty("id", s.data.getAsJsonArray("eshopping_orders").size() + 1);
            order.addProperty("user_id", user.get("id").getAsInt());
            order.addProperty("country_code", r.b("country_code"));
            order.add("products", products);
            order.add("shipping_address", r.body.get("shipping_address"));
            order.addProperty("shipping_method", r.b("shipping_method"));
            order.addProperty("payment_type", r.b("payment_type"));
            order.addProperty("total", Double.parseDouble(money(total)));
            JsonObject data = new JsonObject();
            data.addProperty("id", order.get("id").getAsInt());
            if ("WALLET".equals(r.b("payment_type"))) {
                if (!user.get("pin").getAsString().equals(WalletRoutes.decrypt(s, r.b("pin_code")))) return error(422, "wrong_pin");
                JsonObject wallet = null;
                for (JsonElement w : s.walletsOf(user, r.country))
                    if (w.getAsJsonObject().get("id").getAsInt() == r.body.get("wallet_id").getAsInt()) wallet = w.getAsJsonObject();
                if (wallet == null) return error(404, "wallet_not_found");
                double balance = Double.parseDouble(wallet.get("balance").getAsString());
                if (balance < total) return error(422, "insufficient_balance");
                wallet.addProperty("balance", money(balance - total));
                WalletRoutes.record(s, user, wallet, "OUT", order.get("total").getAsDouble(), "SUCCESSFULL").addProperty("ref_user_name", r.b("retailer"));
                order.addProperty("status", "paid");
            } else {
                // card, mobile wallet or payment link: recorded, unpaid until markOrderPaid
                order.addProperty("status", "pending");
                order.add("payment_info", r.body.get("payment_info"));
                JsonObject payment = new JsonObject();
                if ("CARD".equals(r.b("payment_type"))) {
                    payment.addProperty("required_3ds", true);
                    payment.addProperty("html_confirm_payment", "<html><body>Confirm the payment of order "
                            + order.get("id") + "</body></html>");
                } else if ("ORANGE_PAY".equals(r.b("payment_type"))) {
                    JsonObject info = new JsonObject();
                    info.addProperty("status", "WAITING");
                    payment.add("order_info", info);
                    data.addProperty("payment_reference", "ES-" + order.get("id"));
                } else {
                    payment.addProperty("payment_link", s.url() + "pay/eshopping/" + order.get("id"));
                }
                data.add("payment_data", payment);
            }
            s.data.getAsJsonArray("eshopping_orders").add(order);
            return ok(data);
        });
    }

    /** A test's own call: the card or mobile-wallet payment of this order went through. */
    public static void markOrderPaid(BackendStub s, int orderId) {
        for (JsonElement o : s.data.getAsJsonArray("eshopping_orders"))
            if (o.getAsJsonObject().get("id").getAsInt() == orderId) o.getAsJsonObject().addProperty("status", "paid");
    }

    /** Update and delete of one of the user's shipping addresses. */
    private static void addressRoutes(BackendStub s, int id) {
        s.route("PUT", "api/v1/shipping-address/" + id, r -> {
            JsonObject address = address(s, r, id);
            if (address == null) return error(404, "address_not_found");
            fill(address, r.body);
            return ok(address);
        });
        s.route("DELETE", "api/v1/shipping-address/" + id, r -> {
            JsonObject address = address(s, r, id);
            if (address == null) return error(404, "address_not_found");
            s.data.getAsJsonArray("shipping_addresses").remove(address);
            return ok(address);
        });
    }

    private static JsonObject address(BackendStub s, BackendStub.Request r, int id) {
        JsonObject user = s.user(r);
        for (JsonElement a : s.data.getAsJsonArray("shipping_addresses")) {
            JsonObject address = a.getAsJsonObject();
            if (user != null && address.get("id").getAsInt() == id
                    && address.get("account_id").getAsInt() == user.get("id").getAsInt()) return address;
        }
        return null;
    }

    /** The address fields of a request, as text (the shape AgencyAddress reads). */
    private static void fill(JsonObject address, JsonObject body) {
        for (String key : new String[]{"first_name", "last_name", "address_line1", "zip_code", "city", "state", "country",
                "phone_number", "country_code", "latitude", "longitude"})
            if (body.has(key)) address.addProperty(key, body.get(key).getAsString());
        if (body.has("label")) address.addProperty("name", body.get("label").getAsString());
    }

    private static JsonObject product(BackendStub s, String id) {
        for (JsonElement e : s.data.getAsJsonArray("eshopping_products"))
            if (e.getAsJsonObject().get("product_id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** A percentage of the amount: to the whole unit (half to even) where the currency has no decimals, else to the cent. */
    private static double fee(double amount, double percent, int places) {
        return places == 0 ? Math.rint(amount * percent / 100) : Double.parseDouble(money(amount * percent / 100));
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

}
