// Stand-in backend (see BackendStub): the endpoints of rides.
package com.talvirix.mealtemple.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Locale;


import static com.talvirix.mealtemple.backend.BackendStub.error;
import static com.talvirix.mealtemple.backend.BackendStub.ok;

/**
 * Rides and parcels: ride types priced from the country's stored rates ("ride_rates",
 * "parcel_rates") and the straight distance between the two points, ride coupons ("ride_coupons"),
 * and the orders kept in "rides". No driver takes part: an order waits, "FINDING_DRIVER", until a
 * test's own call to accept(...).
 */
public class RideRoutes {

    static void add(BackendStub s) {
        // the ride types of a trip with their prices (per km without a drop-off), maybe lowered by a coupon
        s.route("GET", "api/v1/getDriverServices", r -> {
            JsonObject coupon = null;
            if (!r.q("coupon_code").isEmpty()) {
                coupon = coupon(s, r.country, r.q("coupon_code"));
                if (coupon == null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("coupon_message", "invalid_coupon");
                    return ok(data);
                }
            }
            boolean withDrop = r.query.containsKey("dropoff_latitute");
            double metres = withDrop ? distance(r.q("pickup_latitute"), r.q("pickup_longitute"),
                    r.q("dropoff_latitute"), r.q("dropoff_longitute")) : 0;
            JsonArray services = new JsonArray();
            for (JsonElement e : s.data.getAsJsonObject("ride_rates").getAsJsonArray(r.country)) {
                JsonObject rate = e.getAsJsonObject();
                JsonObject service = new JsonObject();
                service.add("service_id", rate.get("service_id"));
                service.add("service_type", rate.get("service_type"));
                service.addProperty("total_price", withDrop ? price(rate, metres, coupon) : rate.get("price_per_km").getAsDouble());
                services.add(service);
            }
            JsonObject data = new JsonObject();
            data.add("services", services);
            if (withDrop) {
                JsonObject waypoint = new JsonObject();
                waypoint.addProperty("distance", Math.round(metres));
                waypoint.addProperty("duration", Math.round(metres / SPEED));
                JsonArray points = new JsonArray();
                points.add(point(r.q("pickup_latitute"), r.q("pickup_longitute")));
                points.add(point(r.q("dropoff_latitute"), r.q("dropoff_longitute")));
                waypoint.add("list_lat_lng", points);
                data.add("waypoint", waypoint);
            } else {
                data.add("waypoint", JsonNull.INSTANCE);
            }
            return ok(data);
        });
        // a ride booked (or, with order_id, the same ride asked for again), paid by cash, wallet and PIN or a payment method
        // (a saved method's provider named with a wallet_id: paid from that wallet, which it topped up, as for WALLET)
        s.route("POST", "api/v1/OrderDriverService", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            if (r.body.has("order_id")) return again(s, user, r.b("order_id"));
            JsonObject rate = find(s.data.getAsJsonObject("ride_rates").getAsJsonArray(r.country), "service_id", r.b("service_id"));
            if (rate == null) return error(404, "service_not_found");
            JsonObject coupon = coupon(s, r.country, r.b("coupon_code"));
            double total = r.body.has("dropoff_latitute") ? price(rate, distance(r.b("pickup_latitute"),
                    r.b("pickup_longitute"), r.b("dropoff_latitute"), r.b("dropoff_longitute")), coupon)
                    : rate.get("price_per_km").getAsDouble();
            JsonObject ride = r.body.deepCopy();
            ride.remove("pin_code");
            if (r.b("payment_type").equals("WALLET") || r.body.has("wallet_id") && WalletRoutes.saved(s, user, r.country, r.b("payment_type"))) {
                JsonObject wallet = find(s.walletsOf(user, r.country), "id", r.b("wallet_id"));
                if (wallet == null) return error(404, "wallet_not_found");
                if (!user.get("pin").getAsString().equals(WalletRoutes.decrypt(s, r.b("pin_code")))) return error(400, "wrong_pin");
                double balance = wallet.get("balance").getAsDouble();
                if (balance < total) return error(405, "insufficient_balance");
                wallet.addProperty("balance", String.format(Locale.ROOT, "%.2f", balance - total));
                WalletRoutes.record(s, user, wallet, "OUT", total, "SUCCESSFULL").add("ref_user_name", rate.get("service_type"));
            }
            ride.add("service_type", rate.get("service_type"));
            return ok(store(s, user, ride, "service", total));
        });
        // the cancel of a ride or parcel of the user; a wallet payment goes back to the wallet
        s.route("PUT", "api/v2/service-driver/{id}/cancel", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            JsonObject ride = ride(s, user, r.path.split("/")[3]);
            if (ride == null) return error(404, "order_not_found");
            if (ride.get("delivery_status").getAsString().equals("CANCELLED")) return error(400, "order_already_cancelled");
            ride.addProperty("delivery_status", "CANCELLED");
            String type = ride.get("payment_type").getAsString();
            if (ride.has("wallet_id") && ("WALLET".equals(type) || WalletRoutes.saved(s, user, r.country, type))) {
                JsonObject wallet = find(s.walletsOf(user, r.country), "id", ride.get("wallet_id").getAsString());
                wallet.addProperty("balance", String.format(Locale.ROOT, "%.2f",
                        wallet.get("balance").getAsDouble() + ride.get("total_price").getAsDouble()));
                WalletRoutes.record(s, user, wallet, "IN", ride.get("total_price").getAsDouble(), "SUCCESSFULL").add("ref_user_name", ride.get("service_type"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", "order_cancelled");
            return ok(data);
        });
        // the price of a parcel between two points
        s.route("GET", "api/v1/get-send-packages", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("total_price", price(s.data.getAsJsonObject("parcel_rates").getAsJsonObject(r.country),
                    distance(r.q("pickup_latitute"), r.q("pickup_longitute"), r.q("dropoff_latitute"), r.q("dropoff_longitute")), null));
            return ok(data);
        });
        // a parcel sent (or, with order_id, the same parcel asked for again)
        s.route("POST", "api/v1/send-packages", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            if (r.body.has("order_id")) return again(s, user, r.b("order_id"));
            if (r.b("receiver_phone").isEmpty()) return error(422, "receiver_phone_required");
            double total = price(s.data.getAsJsonObject("parcel_rates").getAsJsonObject(r.country), distance(r.b("pickup_latitute"),
                    r.b("pickup_longitute"), r.b("dropoff_latitute"), r.b("dropoff_longitute")), null);
            return ok(store(s, user, r.body.deepCopy(), "send", total));
        });
        // the status of a ride or parcel; other orders go to the route registered before this one
        BackendStub.Route orders = s.routes.get("GET api/v2/order/*");
        s.route("GET", "api/v2/order/*", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            JsonObject ride = ride(s, user, r.path.substring(r.path.lastIndexOf('/') + 1));
            if (ride != null) return ok(ride);
            return orders != null ? orders.handle(r) : error(404, "order_not_found");
        });
    }

    /** What a driver's app would do: the driver takes the order. */
    public static void accept(BackendStub s, int orderId) {
        for (JsonElement e : s.data.getAsJsonArray("rides"))
            if (e.getAsJsonObject().get("order_id").getAsInt() == orderId)
                e.getAsJsonObject().addProperty("delivery_status", "ACCEPTED");
    }

    /** Metres a second of a ride in town, for the duration of a trip. */
    private static final double SPEED = 25 / 3.6;

    private static JsonObject store(BackendStub s, JsonObject user, JsonObject ride, String type, double total) {
        JsonArray rides = s.data.getAsJsonArray("rides");
        int id = 501;
        for (JsonElement e : rides) id = Math.max(id, e.getAsJsonObject().get("order_id").getAsInt() + 1);
        ride.addProperty("order_id", id);
        ride.add("user_id", user.get("id"));
        ride.addProperty("type_order", type);
        ride.addProperty("delivery_status", "FINDING_DRIVER");
        ride.addProperty("total_price", total);
        rides.add(ride);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", id);
        return data;
    }

    private static BackendStub.Reply again(BackendStub s, JsonObject user, String orderId) {
        JsonObject ride = ride(s, user, orderId);
        if (ride == null || !ride.get("delivery_status").getAsString().equals("FINDING_DRIVER"))
            return error(404, "order_not_found");
        JsonObject data = new JsonObject();
        data.add("order_id", ride.get("order_id"));
        return ok(data);
    }

    private static JsonObject ride(BackendStub s, JsonObject user, String orderId) {
        JsonObject ride = find(s.data.getAsJsonArray("rides"), "order_id", orderId);
        return ride != null && ride.get("user_id").getAsInt() == user.get("id").getAsInt() ? ride : null;
    }

    /** A ride coupon of the country, or null. */
    private static JsonObject coupon(BackendStub s, String country, String code) {
        JsonObject coupon = find(s.data.getAsJsonArray("ride_coupons"), "code", code);
        return coupon != null && coupon.get("country").getAsString().equals(country) ? coupon : null;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items)
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** base_price + price_per_km a km, less the coupon's percent, to the cent. */
    private static double price(JsonObject rate, double metres, JsonObject coupon) {
        double total = rate.get("base_price").getAsDouble() + rate.get("price_per_km").getAsDouble() * metres / 1000;
        if (coupon != null) total = total * (100 - coupon.get("percent").getAsDouble()) / 100;
        return Math.round(total * 100) / 100.0;
    }

    /** The great-circle distance in metres. */
    private static double distance(String lat1, String lng1, String lat2, String lng2) {
        double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
        double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject point(String lat, String lng) {
        JsonObject point = new JsonObject();
        point.addProperty("latitute", Double.parseDouble(lat));
        point.addProperty("longitute", Double.parseDouble(lng));
        return point;
    }

}
