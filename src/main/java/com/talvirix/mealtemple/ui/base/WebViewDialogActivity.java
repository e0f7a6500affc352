package com.talvirix.mealtemple.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.PaymentSuccess;
import com.talvirix.mealtemple.api.request.PaymentWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.payment.PaymentSuccessActivity;

/**
 * Shows a web page (extra "linkUrl": a URL, or the HTML of a page) under a title (extra
 * "toolBarTitle"); after a top-up's card page, its receipt once the payment is paid.
 */
public class WebViewDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_dialog);
        ((TextView) findViewById(R.id.toolBarTitle)).setText(getIntent().getStringExtra("toolBarTitle"));
        findViewById(R.id.close).setOnClickListener(v -> {
            // a top-up's 3-D Secure page is followed by its receipt (extras "action", "paymentSuccess")
            // once the payment is paid, as WaitingVerifyOrange checks it; else the page stays
            if ("top_up".equals(getIntent().getStringExtra("action")) && getIntent().hasExtra("paymentSuccess")) {
                // hasExtra above guarantees the extra is present, but the cast holds only if it is
                // a PaymentSuccess.
                PaymentSuccess payment = (PaymentSuccess) getIntent().getSerializableExtra("paymentSuccess");
                new PaymentWs().getPaymentStatus(this, payment.getTxnId(), new PaymentWs.OnPaymentWalletsCallBack() {
                    @Override
                    public void onSuccess(String status, String id) {
                        // Any other status, whatever its case, keeps the page open with a
                        // reminder.
                        if (!status.equalsIgnoreCase("SUCCESSFULL")) {
                            Util.popupMessage("", getString(R.string.you_not_verify_your_orange_pay_otp_yet), WebViewDialogActivity.this);
                            return;
                        }
                        Intent receipt = new Intent(WebViewDialogActivity.this, PaymentSuccessActivity.class);
                        receipt.putExtra("paymentSuccess", payment);
                        receipt.putExtra("action", "top_up");
                        startActivity(receipt);
                        // Closing this page means Back from the receipt doesn't return to the card
                        // page.
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        Util.popupMessage("", message, WebViewDialogActivity.this);
                    }
                });
                // Without this return the page would close before the status is known.
                return;
            }
            finish();
        });
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links in this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        String link = getIntent().getStringExtra("linkUrl");
        // Text starting with "<" after trimming is taken as HTML and anything else as a URL. A
        // null link loads nothing.
        if (link != null && link.trim().startsWith("<"))
            webView.loadDataWithBaseURL(null, link, "text/html", "utf-8", null);
        else if (link != null)
            webView.loadUrl(link);
    }
}
