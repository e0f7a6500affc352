// Stand-in backend (see BackendStub): the endpoints of wallet.
package com.talvirix.mealtemple.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import static com.talvirix.mealtemple.backend.BackendStub.error;
import static com.talvirix.mealtemple.backend.BackendStub.ok;

/**
 * Wallets live per user per country server ("wallets"); top-ups, cash-outs, transfers, orders
 * paid from a wallet and their refunds are rows of "transactions". A top-up or cash-out goes to an
 * outside gateway and stays PENDING, its balance unmoved, until a test says the gateway was paid
 * (markPaid). Gateway requests (card 3-D Secure, Eco Bank forms) are recorded in "gateway_requests".
 */
public class WalletRoutes {

    static void add(BackendStub s) {
        // the user's wallets on this country server, the user named by an encoded global id
        s.route("POST", "api/v1/wallets", r -> {
            String globalId = decrypt(s, r.b("global_id"));
            for (JsonElement u : s.data.getAsJsonArray("users"))
                if (u.getAsJsonObject().get("global_id").getAsString().equals(globalId)) {
                    JsonObject country = s.country(r.country);
                    JsonArray list = wallets(s, u.getAsJsonObject().get("id").getAsInt(), r.country);
                    for (JsonElement w : list) {
                        w.getAsJsonObject().addProperty("country_name", country.get("name").getAsString());
                        w.getAsJsonObject().addProperty("emoji", country.get("emoji").getAsString());
                    }
                    return ok(list);
                }
            return error(404, "user_not_found");
        });
        s.route("POST", "api/v1/wallets/top_up", r -> payment(s, r, "TOP_UP"));
        s.route("POST", "api/v1/wallets/cash_out", r -> payment(s, r, "CASH_OUT"));
        // a payment's status
        s.route("GET", "api/v1/payment/*", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            JsonObject t = transaction(s, lastSegment(r), user);
            return t == null ? error(404, "payment_not_found") : ok(t);
        });
        // forget a saved payment method
        s.route("DELETE", "api/v1/payment/user/history/*", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            JsonArray histories = s.data.getAsJsonArray("payment_histories");
            for (int i = 0; i < histories.size(); i++) {
                JsonObject h = histories.get(i).getAsJsonObject();
                if (h.get("id").getAsString().equals(lastSegment(r)) && h.get("user_id").equals(user.get("id"))
                        && h.get("country_code").getAsString().equalsIgnoreCase(r.country)) {
                    histories.remove(i);
                    BackendStub.Reply reply = ok(null);
                    ((JsonObject) reply.body).addProperty("message", "payment_method_deleted");
                    return reply;
                }
            }
            return error(404, "payment_method_not_found");
        });
        // the user's transactions of a wallet, 10 a page, newest first; or, to export, those of a
        // date range as a PDF
        s.route("GET", "api/v1/payment/user/transaction", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            List<JsonObject> rows = new ArrayList<>();
            JsonArray all = s.data.getAsJsonArray("transactions");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject t = all.get(i).getAsJsonObject();
                if (t.get("user_id").equals(user.get("id")) && t.get("wallet_id").getAsString().equals(r.q("wallet_id")))
                    rows.add(t);
            }
            if (r.q("transaction_type").equals("EXPORT")) {
                StringBuilder text = new StringBuilder("Transactions " + r.q("start_date") + " - " + r.q("end_date"));
                for (JsonObject t : rows) {
                    String day = t.get("created_at").getAsString().substring(0, 10);
                    if (day.compareTo(r.q("start_date")) >= 0 && day.compareTo(r.q("end_date")) <= 0)
                        text.append("\n").append(day).append(" ").append(t.get("type").getAsString()).append(" ")
                                .append(t.get("amount").getAsString()).append(" ").append(t.get("currency_code").getAsString())
                                .append(" ").append(t.get("status").getAsString());
                }
                return BackendStub.file(pdf(text.toString()), "application/pdf");
            }
            int page = Integer.parseInt(r.q("page"));
            JsonObject data = new JsonObject();
            data.add("data", BackendStub.array(rows.subList(Math.min((page - 1) * 10, rows.size()), Math.min(page * 10, rows.size()))));
            return ok(data);
        });
        // the account behind a payee's code
        s.route("GET", "api/v1/payment/user/transfer/*", r -> {
            if (s.user(r) == null) return error(401, "unauthenticated");
            JsonObject payee = byAccount(s, lastSegment(r));
            return payee == null ? error(404, "account_not_found") : ok(code(payee));
        });
        // the user's own code
        s.route("GET", "api/v1/payment/user/scan_me", r -> {
            JsonObject user = s.user(r);
            return user == null ? error(401, "unauthenticated") : ok(code(user));
        });
        // pay another user from this server's main wallet
        s.route("POST", "api/v1/payment/user/pay", r -> {
            JsonObject user = s.user(r);
            if (user == null) return error(401, "unauthenticated");
            if (!user.get("pin").getAsString().equals(decrypt(s, r.b("pin_code")))) return error(400, "wrong_pin");
            JsonObject payee = byAccount(s, r.b("account_id"));
            if (payee == null || payee == user) return error(404, "account_not_found");
            double amount = Double.parseDouble(r.b("amount"));
            JsonObject from = mainWallet(s, user, r.country), to = mainWallet(s, payee, r.country);
            if (amount <= 0 || from == null || to == null) return error(400, "invalid_amount");
            if (from.get("balance").getAsDouble() < amount) return error(400, "insufficient_balance");
            move(from, -amount);
            move(to, amount);
            JsonObject out = record(s, user, from, "OUT", amount, "SUCCESSFULL");
            out.addProperty("ref_user_name", name(payee));
            record(s, payee, to, "IN", amount, "SUCCESSFULL").addProperty("ref_user_name", name(user));
            JsonObject data = receipt(out);
            data.addProperty("message", "transfer_successful");
            data.addProperty("from_account", user.get("account_id").getAsString());
            data.addProperty("to_account", payee.get("account_id").getAsString());
            BackendStub.Reply reply = ok(data);
            ((JsonObject) reply.body).addProperty("status", 200);
            return reply;
        });
    }

    /** A test's own call: the gateway has been paid, so the payment succeeds and its balance moves. */
    public static void markPaid(BackendStub s, int paymentId) {
        synchronized (s) {
            for (JsonElement e : s.data.getAsJsonArray("transactions")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("id").getAsInt() == paymentId && t.get("status").getAsString().equals("PENDING")) {
                    t.addProperty("status", "SUCCESSFULL");
                    for (JsonElement w : s.data.getAsJsonArray("wallets"))
                        if (w.getAsJsonObject().get("id").equals(t.get("wallet_id")))
                            move(w.getAsJsonObject(), (t.get("type").getAsString().equals("TOP_UP") ? 1 : -1) * t.get("amount").getAsDouble());
                }
            }
        }
    }

    /** Whether the user has saved a payment method of the provider so named in the country (what an order paid from a wallet it topped up names). */
    static boolean saved(BackendStub s, JsonObject user, String country, String pspName) {
        for (JsonElement h : s.data.getAsJsonArray("payment_histories"))
            if (h.getAsJsonObject().get("user_id").equals(user.get("id")) && h.getAsJsonObject().get("country_code").getAsString().equalsIgnoreCase(country)
                    && h.getAsJsonObject().get("psp_name").getAsString().equals(pspName))
                return true;
        return false;
    }

    /** The wallets of a user on a country server. */
    public static JsonArray wallets(BackendStub s, int userId, String country) {
        JsonArray list = new JsonArray();
        for (JsonElement w : s.data.getAsJsonArray("wallets"))
            if (w.getAsJsonObject().get("user_id").getAsInt() == userId && w.getAsJsonObject().get("country").getAsString().equals(country))
                list.add(w.deepCopy());
        return list;
    }

    // a top-up or cash-out through an outside gateway: recorded as PENDING
    private static BackendStub.Reply payment(BackendStub s, BackendStub.Request r, String type) {
        JsonObject user = s.user(r);
        if (user == null) return error(401, "unauthenticated");
        if (!user.get("pin").getAsString().equals(decrypt(s, r.b("pin_code")))) return error(400, "wrong_pin");
        JsonObject service = null;
        for (JsonElement p : s.data.getAsJsonObject("config").getAsJsonObject(r.country).getAsJsonArray("payment_service_list"))
            if (p.getAsJsonObject().get("id").getAsString().equals(r.b("psp_id"))) service = p.getAsJsonObject();
        JsonObject wallet = null;
        for (JsonElement w : wallets(s, user.get("id").getAsInt(), r.country))
            if (w.getAsJsonObject().get("id").getAsString().equals(r.b("wallet_id"))) wallet = w.getAsJsonObject();
        double amount = r.b("amount").isEmpty() ? 0 : Double.parseDouble(r.b("amount"));
        if (service == null || wallet == null || amount <= 0) return error(400, "invalid_payment");
        if (type.equals("CASH_OUT") && wallet.get("balance").getAsDouble() < amount) return error(400, "insufficient_balance");
        JsonObject t = record(s, user, wallet, type, amount, "PENDING");
        t.addProperty("psp_name", service.get("psp_name").getAsString());
        JsonObject gateway = r.body.deepCopy();
        gateway.remove("pin_code");
        gateway.addProperty("payment_id", t.get("id").getAsInt());
        s.data.getAsJsonArray("gateway_requests").add(gateway);
        if (r.b("is_save").equals("1")) {
            JsonObject h = new JsonObject();
            h.addProperty("id", nextId(s.data.getAsJsonArray("payment_histories")));
            h.add("user_id", user.get("id"));
            h.add("psp_name", service.get("psp_name"));
            h.add("psp_type", service.get("type"));
            h.add("logo", service.get("logo"));
            h.addProperty("payment_token", r.b("phone"));
            h.addProperty("country_code", r.b("code"));
            JsonObject pivot = new JsonObject();
            pivot.add("psp_id", service.get("id"));
            h.add("pivot", pivot);
            s.data.getAsJsonArray("payment_histories").add(h);
        }
        JsonObject data = receipt(t);
        data.addProperty("to_account", user.get("account_id").getAsString());
        if (type.equals("CASH_OUT")) {
            JsonObject transaction = new JsonObject();
            transaction.addProperty("payment_id", t.get("id").getAsString());
            transaction.addProperty("description", "cash_out_pending");
            data.add("transaction", transaction);
        } else if (service.get("type").getAsString().equals("CARD")) {
            JsonObject paymentData = new JsonObject();
            paymentData.addProperty("required_3ds", true);
            paymentData.addProperty("html_confirm_payment", "<html><body><form method=\"post\" action=\"" + s.url()
                    + "gateway/3ds/" + t.get("id").getAsInt() + "\"><p>Confirm the payment of " + r.b("amount") + " "
                    + wallet.get("currency").getAsString() + " with your bank</p><button>Confirm</button></form></body></html>");
            data.add("payment_data", paymentData);
            data.addProperty("description", "card_payment_pending");
        } else {
            data.addProperty("description", "Confirm the payment of " + r.b("amount") + " " + wallet.get("currency").getAsString()
                    + " on " + r.b("phone") + ", then tap Complete");
        }
        return ok(data);
    }

    static JsonObject record(BackendStub s, JsonObject user, JsonObject wallet, String type, double amount, String status) {
        JsonObject t = new JsonObject();
        JsonArray all = s.data.getAsJsonArray("transactions");
        t.addProperty("id", nextId(all));
        t.add("user_id", user.get("id"));
        t.add("wallet_id", wallet.get("id"));
        t.addProperty("type", type);
        t.addProperty("amount", String.valueOf(amount));
        t.add("currency_code", wallet.get("currency"));
        t.addProperty("status", status);
        t.addProperty("created_at", LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        all.add(t);
        return t;
    }

    private static JsonObject receipt(JsonObject t) {
        JsonObject data = new JsonObject();
        data.addProperty("amount", t.get("amount").getAsDouble());
        data.addProperty("fee", "0");
        data.addProperty("txn_id", t.get("id").getAsString());
        data.add("type", t.get("type"));
        data.add("transaction_date", t.get("created_at"));
        return data;
    }

    private static JsonObject transaction(BackendStub s, String id, JsonObject user) {
        for (JsonElement e : s.data.getAsJsonArray("transactions"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id) && e.getAsJsonObject().get("user_id").equals(user.get("id")))
                return e.getAsJsonObject();
        return null;
    }

    static JsonObject mainWallet(BackendStub s, JsonObject user, String country) {
        for (JsonElement w : s.data.getAsJsonArray("wallets")) {
            JsonObject o = w.getAsJsonObject();
            if (o.get("user_id").equals(user.get("id")) && o.get("country").getAsString().equals(country)
                    && o.get("type").getAsString().equals("MAIN_WALLET")) return o;
        }
        return null;
    }

    static void move(JsonObject wallet, double amount) {
        wallet.addProperty("balance", String.format(java.util.Locale.ROOT, "%.2f", wallet.get("balance").getAsDouble() + amount));
    }

    private static JsonObject byAccount(BackendStub s, String accountId) {
        for (JsonElement u : s.data.getAsJsonArray("users"))
            if (u.getAsJsonObject().get("account_id").getAsString().equals(accountId)) return u.getAsJsonObject();
        return null;
    }

    private static JsonObject code(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("full_name", name(user));
        o.add("account_id", user.get("account_id"));
        return o;
    }

    private static String name(JsonObject user) {
        return user.get("first_name").getAsString() + " " + user.get("last_name").getAsString();
    }

    private static String lastSegment(BackendStub.Request r) {
        return r.path.substring(r.path.lastIndexOf('/') + 1);
    }

    private static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    /** Text the app encoded with its public key (Util.encodeByPublicKey); null if it can't be read. */
    static String decrypt(BackendStub s, String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(s.data.get("rsa_private_key").getAsString()))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A one-page PDF showing the text's lines. */
    private static byte[] pdf(String text) {
        StringBuilder content = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL");
        for (String line : text.split("\n"))
            content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        content.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
