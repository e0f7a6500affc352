// Stand-in backend (see BackendStub): the endpoints of profile.
package com.talvirix.mealtemple.backend;

import com.google.gson.JsonObject;

import static com.talvirix.mealtemple.backend.BackendStub.error;
import static com.talvirix.mealtemple.backend.BackendStub.ok;

class ProfileRoutes {

    static void add(BackendStub s) {
        // a new profile photo: Base64 JPEG in the form field "image", kept under a new URL
        s.route("PUT", "api/v1/change-profile", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            if (r.b("image").isEmpty()) return error(422, "image_required");
            JsonObject images = s.data.getAsJsonObject("profile_images");
            String path = "images/user_" + user.get("id").getAsInt() + "_" + (images.size() + 1) + ".jpg";
            images.addProperty(path, r.b("image"));
            user.addProperty("url_image", s.url() + path);
            return ok(shown(user));
        });
        // the device signs out: its access token ends and its push token gets no more notifications
        s.route("POST", "api/v2/logout", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            s.accessTokens.remove(r.token);
            if (user.has("device_token") && user.get("device_token").getAsString().equals(r.q("device_token")))
                user.remove("device_token");
            return ok(null);
        });
        // the driver form (multipart: text fields, the photos as files or the current photo's URL)
        s.route("POST", "api/v1/become-driver", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            for (String key : new String[]{"firstname", "lastname", "phone", "phone_code", "service_ids", "date_of_birth",
                    "plate_number", "driver_photo", "licence_photo_front", "licence_photo_back", "vehicle_photo"})
                if (r.b(key).isEmpty()) return error(422, key + "_required");
            return ok(apply(s, user, r, "driver_applications", "Driver", r.b("phone_code") + r.b("phone")));
        });
        // the seller form (JSON; logo and cover as Base64)
        s.route("POST", "api/v1/become-seller", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            for (String key : new String[]{"firstname", "lastname", "account_phone", "account_email", "admin_email", "admin_phone"})
                if (r.b(key).isEmpty()) return error(422, key + "_required");
            return ok(apply(s, user, r, "seller_applications", "Admin", r.b("phone_code") + r.b("account_phone")));
        });
    }

    /** The user as the app gets it: without password and PIN. */
    private static JsonObject shown(JsonObject user) {
        JsonObject shown = user.deepCopy();
        shown.remove("password");
        shown.remove("pin");
        return shown;
    }

    /**
     * Records an application. On the account's own phone, already confirmed, the role is given at
     * once: {status: 1}. On another phone it waits for the code sent there by SMS: {status: 0}.
     */
    private static JsonObject apply(BackendStub s, JsonObject user, BackendStub.Request r, String list, String role, String phone) {
        boolean ownPhone = digits(phone).equals(digits(user.get("phone_number").getAsString()));
        JsonObject application = r.body.deepCopy();
        application.addProperty("user_id", user.get("id").getAsInt());
        application.addProperty("state", ownPhone ? "active" : "waiting_sms");
        if (ownPhone) {
            JsonObject userRole = new JsonObject();
            userRole.addProperty("name", role);
            user.getAsJsonArray("user_roles").add(userRole);
        } else {
            application.addProperty("sms_code", SignInRoutes.send(s, "+" + digits(phone), "application", user.get("id").getAsInt(), null));
        }
        s.data.getAsJsonArray(list).add(application);
        JsonObject data = new JsonObject();
        data.addProperty("status", ownPhone ? 1 : 0);
        return data;
    }

    private static String digits(String phone) {
        return phone.replaceAll("\\D", "");
    }
}
