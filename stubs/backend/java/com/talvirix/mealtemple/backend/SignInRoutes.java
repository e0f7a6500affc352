// Stand-in backend (see BackendStub): the endpoints of sign-in.
package com.talvirix.mealtemple.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

import static com.talvirix.mealtemple.backend.BackendStub.error;
import static com.talvirix.mealtemple.backend.BackendStub.ok;

/**
 * Accounts, sessions and the SMS stand-in. A user's phone is kept as "+<dial code> <number>", the
 * form the app splits. Every code "sent" is recorded in data's "sms" list as
 * { to, code, purpose (signup, reset, update, application), user_id, form, verified }, and checked from there.
 */
class SignInRoutes {

    private static final Random random = new Random();

    static void add(BackendStub s) {
        s.route("POST", "api/v1/login", r -> {
            JsonObject user = find(s, r);
            if (user == null) return error(401, "account_not_found");
            if (!user.get("password").getAsString().equals(r.b("password")))
                return error(401, "wrong_password");
            return ok(s.issueTokens(user));
        });
        // a new account waits for the code texted to its phone
        s.route("POST", "api/v1/singup", r -> {
            String to = phoneKey(r.b("phone_code"), r.b("phone"));
            if (to == null || r.b("firstname").isEmpty() || r.b("password").isEmpty())
                return error(422, "fields_required");
            if (byPhone(s, to) != null) return error(422, "phone_already_registered");
            send(s, to, "signup", 0, r.body);
            return ok(null);
        });
        s.route("POST", "api/v1/verify", r -> {
            String to = phoneKey(r.b("phone_code"), r.b("phone"));
            JsonObject sms = lastSms(s, to != null ? to : r.b("email"));
            if (sms == null || !sms.get("code").getAsString().equals(r.b("verify_code")))
                return error(422, "wrong_verify_code");
            String purpose = sms.get("purpose").getAsString();
            if (purpose.equals("signup")) {
                s.data.getAsJsonArray("sms").remove(sms);
                return ok(s.issueTokens(newUser(s, sms.getAsJsonObject("form"))));
            }
            JsonObject user = s.userById(sms.get("user_id").getAsInt());
            if (purpose.equals("update")) {
                s.data.getAsJsonArray("sms").remove(sms);
                user.addProperty("phone_number", sms.getAsJsonObject("form").get("phone_number").getAsString());
                return ok(shown(user));
            }
            // a reset: a new PIN comes with the code; a new password follows (forget-password)
            sms.addProperty("verified", true);
            if (!r.b("pin_password").isEmpty()) {
                if (!r.b("pin_password").matches("\\d{4}") || !r.b("pin_password").equals(r.b("pin_password_confirm")))
                    return error(422, "pin_not_match");
                user.addProperty("pin", r.b("pin_password"));
                user.addProperty("confirm_pin", true);
            }
            return ok(null);
        });
        // texts a reset code; with a confirmed code and a password, sets the new password
        s.route("POST", "api/v2/forget-password", r -> {
            JsonObject user = find(s, r);
            if (user == null) return error(404, "account_not_found");
            String to = r.b("phone").isEmpty() ? r.b("email") : phoneKey(r.b("phone_code"), r.b("phone"));
            if (r.b("password").isEmpty()) {
                send(s, to, "reset", user.get("id").getAsInt(), null);
                return ok(null);
            }
            JsonObject sms = lastSms(s, to);
            if (sms == null || !sms.has("verified") || !sms.get("code").getAsString().equals(r.b("verify_code")))
                return error(422, "wrong_verify_code");
            if (!r.b("password").equals(r.b("password_confirmation")))
                return error(422, "password_not_match");
            user.addProperty("password", r.b("password"));
            s.data.getAsJsonArray("sms").remove(sms);
            return ok(null);
        });
        s.route("PUT", "api/v1/verify/pin_password", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            if (user.get("confirm_pin").getAsBoolean() && !user.get("pin").getAsString().equals(r.b("old_pin_password")))
                return error(422, "wrong_old_pin");
            if (!r.b("pin_password").matches("\\d{4}") || !r.b("pin_password").equals(r.b("pin_password_confirm")))
                return error(422, "pin_not_match");
            user.addProperty("pin", r.b("pin_password"));
            user.addProperty("confirm_pin", true);
            return message("pin_saved");
        });
        s.route("GET", "api/v1/view-profile", r -> {
            JsonObject user = s.user(r);
            return user == null ? error(401, "unauthenticated") : ok(withWallets(s, user, r.country));
        });
        // a changed phone is only taken once the code texted to it is confirmed
        s.route("PUT", "api/v1/update-profile", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            if (!r.b("wallet_id").isEmpty()) {
                // the default payment: one wallet of the country made the default
                for (JsonElement w : s.data.getAsJsonArray("wallets")) {
                    JsonObject o = w.getAsJsonObject();
                    if (o.get("user_id").equals(user.get("id")) && o.get("country").getAsString().equals(r.country)) {
                        if (o.get("id").getAsString().equals(r.b("wallet_id"))) o.addProperty("default", Integer.parseInt(r.b("default")));
                        else if (r.b("default").equals("1")) o.addProperty("default", 0);
                    }
                }
                BackendStub.Reply reply = ok(withWallets(s, user, r.country));
                ((JsonObject) reply.body).addProperty("status", 200);
                return reply;
            }
            String to = phoneKey(r.b("phone_code"), r.b("phone"));
            if (to == null || r.b("firstname").isEmpty() || r.b("lastname").isEmpty())
                return error(422, "fields_required");
            JsonObject owner = byPhone(s, to);
            if (owner != null && owner != user) return error(422, "phone_already_registered");
            user.addProperty("first_name", r.b("firstname"));
            user.addProperty("last_name", r.b("lastname"));
            user.addProperty("email", r.b("email"));
            user.addProperty("gender", r.b("gender"));
            user.addProperty("nui_number", r.b("nui_number"));
            JsonObject data = withWallets(s, user, r.country);
            data.addProperty("is_send_sms", owner == null ? 1 : 0);
            if (owner == null) {
                JsonObject form = new JsonObject();
                form.addProperty("phone_number", "+" + digits(r.b("phone_code")) + " " + digits(r.b("phone")));
                send(s, to, "update", user.get("id").getAsInt(), form);
            }
            BackendStub.Reply reply = ok(data);
            ((JsonObject) reply.body).addProperty("status", 200);
            return reply;
        });
    }

    private static BackendStub.Reply message(String text) {
        BackendStub.Reply reply = ok(null);
        ((JsonObject) reply.body).addProperty("message", text);
        return reply;
    }

    private static String digits(String text) {
        return text.replaceAll("\\D", "");
    }

    /** "+<dial code><number>", or null without a number. */
    static String phoneKey(String code, String phone) {
        return digits(phone).isEmpty() ? null : "+" + digits(code) + digits(phone);
    }

    static JsonObject byPhone(BackendStub s, String key) {
        for (JsonElement u : s.data.getAsJsonArray("users")) {
            JsonElement phone = u.getAsJsonObject().get("phone_number");
            if (phone != null && !phone.isJsonNull() && ("+" + digits(phone.getAsString())).equals(key))
                return u.getAsJsonObject();
        }
        return null;
    }

    /** The user a request names by phone (with its dial code) or by e-mail. */
    private static JsonObject find(BackendStub s, BackendStub.Request r) {
        if (!r.b("phone").isEmpty()) return byPhone(s, phoneKey(r.b("phone_code"), r.b("phone")));
        for (JsonElement u : s.data.getAsJsonArray("users")) {
            JsonElement email = u.getAsJsonObject().get("email");
            if (email != null && !email.isJsonNull() && email.getAsString().equalsIgnoreCase(r.b("email")))
                return u.getAsJsonObject();
        }
        return null;
    }

    /** The SMS stand-in: records the code it would text, and gives it. */
    static String send(BackendStub s, String to, String purpose, int userId, JsonObject form) {
        JsonObject sms = new JsonObject();
        sms.addProperty("to", to);
        sms.addProperty("code", String.format("%04d", random.nextInt(10000)));
        sms.addProperty("purpose", purpose);
        sms.addProperty("user_id", userId);
        if (form != null) sms.add("form", form.deepCopy());
        s.data.getAsJsonArray("sms").add(sms);
        return sms.get("code").getAsString();
    }

    private static JsonObject lastSms(BackendStub s, String to) {
        JsonObject last = null;
        for (JsonElement e : s.data.getAsJsonArray("sms"))
            if (e.getAsJsonObject().get("to").getAsString().equalsIgnoreCase(to)) last = e.getAsJsonObject();
        return last;
    }

    private static JsonObject newUser(BackendStub s, JsonObject form) {
        JsonArray users = s.data.getAsJsonArray("users");
        int id = 0;
        for (JsonElement u : users) id = Math.max(id, u.getAsJsonObject().get("id").getAsInt());
        id++;
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("global_id", String.format("G-%04d", id));
        user.addProperty("first_name", form.get("firstname").getAsString());
        user.addProperty("last_name", form.has("lastname") ? form.get("lastname").getAsString() : "");
        user.addProperty("phone_number", "+" + digits(form.get("phone_code").getAsString()) + " " + digits(form.get("phone").getAsString()));
        user.addProperty("email", form.has("email") ? form.get("email").getAsString() : "");
        user.addProperty("country_code", form.get("code").getAsString().toLowerCase());
        user.addProperty("password", form.get("password").getAsString());
        user.addProperty("confirm_pin", false);
        user.addProperty("pin", "");
        user.addProperty("account_id", String.format("A-%04d", id));
        user.addProperty("total_reward", 0);
        user.addProperty("reward_type", "POINT");
        user.add("user_roles", new JsonArray());
        user.add("wallets_list", new JsonArray());
        user.add("payment_histories", new JsonArray());
        users.add(user);
        return user;
    }

    /** A user as the app sees it: no password, no PIN. */
    /** The user as the profile shows it: with the wallets and the saved payment methods of the country. */
    private static JsonObject withWallets(BackendStub s, JsonObject user, String country) {
        JsonObject o = shown(user);
        o.add("wallets_list", s.walletsOf(user, country).deepCopy());
        JsonArray h = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("payment_histories"))
            if (e.getAsJsonObject().get("user_id").equals(user.get("id")) && e.getAsJsonObject().get("country_code").getAsString().equalsIgnoreCase(country)) h.add(e);
        o.add("payment_histories", h);
        return o;
    }

    private static JsonObject shown(JsonObject user) {
        JsonObject shown = user.deepCopy();
        shown.remove("password");
        shown.remove("pin");
        return shown;
    }
}
