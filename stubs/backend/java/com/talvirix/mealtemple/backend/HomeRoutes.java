// Stand-in backend (see BackendStub): the endpoints of the home tab (suggested shops, rewards).
package com.talvirix.mealtemple.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.talvirix.mealtemple.backend.BackendStub.error;
import static com.talvirix.mealtemple.backend.BackendStub.ok;

class HomeRoutes {

    static void add(BackendStub s) {
        // suggested shops (the best rated) and popular ones (the nearest) of this server's country, a page at a time
        s.route("GET", "api/v1/accounts/suggestion-popular", r -> {
            double lat = Double.parseDouble(r.q("latitude")), lng = Double.parseDouble(r.q("longitude"));
            List<JsonObject> shops = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("shops"))
                if (FoodRoutes.inCountry(e.getAsJsonObject(), r)) shops.add(FoodRoutes.shown(e.getAsJsonObject(), lat, lng, false));
            int size = Integer.parseInt(r.q("size")), page = Math.max(1, Integer.parseInt(r.q("page")));
            List<JsonObject> suggested = new ArrayList<>(shops), popular = new ArrayList<>(shops);
            suggested.sort(Comparator.comparingDouble(o -> o.has("shop_rate") ? -o.get("shop_rate").getAsDouble() : 0));
            popular.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
            JsonObject data = new JsonObject();
            data.add("data", BackendStub.array(suggested.subList(Math.min(shops.size(), (page - 1) * size), Math.min(shops.size(), page * size))));
            data.add("popular_stores", BackendStub.array(popular.subList(0, Math.min(shops.size(), size))));
            return ok(data);
        });
        // the user's points and tier, with the tiers of the season
        s.route("GET", "api/v1/reward-customers", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            JsonObject rewards = s.data.getAsJsonObject("rewards"), data = new JsonObject();
            rank(s, user);
            data.add("total_reward", user.get("total_reward"));
            data.add("rank", user.get("rank"));
            data.addProperty("reward_type", "POINT");
            data.add("data", rewards.get("tiers"));
            data.add("season", rewards.get("season"));
            return ok(data);
        });
        // what points can be exchanged for
        s.route("GET", "api/v1/redeem-customers", r -> {
            if (s.user(r) == null) return error(401, "unauthenticated");
            JsonObject data = new JsonObject();
            data.add("data", s.data.getAsJsonObject("rewards").get("redeems"));
            return ok(data);
        });
        // exchange points: the option's points are taken from the user's, its amount goes to the main wallet
        s.route("POST", "api/v1/redeem-customers", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            for (JsonElement exchange : s.data.getAsJsonObject("rewards").getAsJsonArray("redeems"))
                for (JsonElement option : exchange.getAsJsonObject().getAsJsonArray("redeem_to")) {
                    JsonObject redeem = option.getAsJsonObject();
                    if (redeem.get("id").getAsInt() != (int) Double.parseDouble(r.b("redeem_to_id"))) continue;
                    int points = user.get("total_reward").getAsInt(), cost = redeem.get("point").getAsInt();
                    if (points < cost) return error(422, "not_enough_points");
                    if (redeem.get("redeem_type").getAsString().equals("WALLET"))
                        WalletRoutes.move(WalletRoutes.mainWallet(s, user, r.country), redeem.get("redeem_amount").getAsDouble());
                    user.addProperty("total_reward", points - cost);
                    rank(s, user);
                    JsonObject data = new JsonObject();
                    data.addProperty("message", "exchange_success");
                    return ok(data);
                }
            return error(404, "redeem_not_found");
        });
    }

    /** The user's tier ("rank"): the one whose start and end points hold the user's points. */
    private static void rank(BackendStub s, JsonObject user) {
        int points = user.get("total_reward").getAsInt();
        for (JsonElement e : s.data.getAsJsonObject("rewards").getAsJsonArray("tiers")) {
            JsonObject tier = e.getAsJsonObject();
            if (tier.get("start_point").getAsInt() <= points && points <= tier.get("end_point").getAsInt())
                user.add("rank", tier.get("title"));
        }
    }
}
