/*
 * onCreate picks the note text from the extras and wires the buttons; verify then builds and sends
 * the request. Parameters are layered in a fixed order: the shared sign-up map, then the
 * forgot-PIN map, then the typed code, so later sources override earlier keys. On success the
 * accepted code is also written back into the shared sign-up map, where a following screen reuses
 * it. A session is saved only if the reply carries both a token and a user.
 */
package com.talvirix.mealtemple.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.util.HashMap;

/**
 * Enter the code the server texted: it is sent with the pending form (MockupData's account
 * sign-up map, plus the new PIN of "forgotPINParam") to the verify request. Extras: "action"
 * ("update" for a changed profile phone, "no" otherwise), "forgotPINParam", "confirm_sms_driver"
 * or "confirm_sms_merchant" (which account the code finishes). A session in the answer (a new
 * account) is saved. RESULT_OK once the code is accepted.
 */
public class ConfirmSmsActivity extends BaseActivity {

    private EditText codeEt;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_sms);
        codeEt = findViewById(R.id.txtCode);
        progressBar = findViewById(R.id.progressBar);
        TextView note = findViewById(R.id.txtNote);
        // Extras are checked in priority order: the driver extra wins over the merchant extra,
        // which wins over action "update"; with none of them the layout's own note text stays.
        if (getIntent().hasExtra("confirm_sms_driver"))
            note.setText(R.string.confirm_to_finish_driver);
        else if (getIntent().hasExtra("confirm_sms_merchant"))
            note.setText(R.string.confirm_to_finish_merchant);
        else if ("update".equals(getIntent().getStringExtra("action")))
            note.setText(R.string.confirm_new_phone);
        findViewById(R.id.btnConfirm).setOnClickListener(v -> verify());
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
    }

    private void verify() {
        // The code is trimmed; an empty code shows a popup and sends nothing.
        String code = codeEt.getText().toString().trim();
        if (code.isEmpty()) {
            Util.popupMessage(null, getString(R.string.place_verify_code), this);
            return;
        }
        // The order of puts matters: forgot-PIN entries replace sign-up entries with the same key,
        // and verify_code goes in last so the typed code overrides any stale one.
        HashMap<String, Object> params = new HashMap<>();
        if (MockupData.getAccountSignUp() != null)
            params.putAll(MockupData.getAccountSignUp());
        if (getIntent().hasExtra("forgotPINParam"))
            params.putAll((HashMap<String, Object>) getIntent().getSerializableExtra("forgotPINParam"));
        params.put("verify_code", code);
        progressBar.setVisibility(View.VISIBLE);
        RetrofitGenerator.createServiceWithAuth(this).verifyAccount(params).enqueue(new CustomCallback(this, new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject response) {
                progressBar.setVisibility(View.GONE);
                // The accepted code goes with the new password of a reset (NewPasswordActivity).
                if (MockupData.getAccountSignUp() != null)
                    MockupData.getAccountSignUp().put("verify_code", code);
                // A missing or non-object "data" becomes an empty object, so the session check
                // below simply fails and no session is saved.
                JsonObject data = response.has("data") && response.get("data").isJsonObject()
                        ? response.getAsJsonObject("data") : new JsonObject();
                // The session is saved only when both access_token and user are present, which the
                // class comment ties to a newly created account; otherwise the screen just
                // finishes.
                if (data.has("access_token") && data.has("user")) {
                    Util.saveString("refresh_token", data.get("refresh_token").getAsString(), ConfirmSmsActivity.this);
                    JsonObject userObj = data.getAsJsonObject("user");
                    LoginActivity.saveSession(ConfirmSmsActivity.this, data.get("access_token").getAsString(),
                            userObj.get("id").getAsInt(), new Gson().fromJson(userObj, User.class));
                }
                // RESULT_OK is returned whether or not a session was saved.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message, int code) {
                // On error the typed code stays in place, so the user can correct it and confirm
                // again.
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, message, ConfirmSmsActivity.this);
            }
        }));
    }
}
