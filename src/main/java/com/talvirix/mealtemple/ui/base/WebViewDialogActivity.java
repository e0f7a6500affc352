package com.talvirix.mealtemple.ui.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvirix.mealtemple.R;

/**
 * Shows a web page (extra "linkUrl": a URL, or the HTML of a page) under a title (extra
 * "toolBarTitle").
 */
public class WebViewDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_dialog);
        ((TextView) findViewById(R.id.toolBarTitle)).setText(getIntent().getStringExtra("toolBarTitle"));
        findViewById(R.id.close).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String link = getIntent().getStringExtra("linkUrl");
        if (link != null && link.trim().startsWith("<"))
            webView.loadDataWithBaseURL(null, link, "text/html", "utf-8", null);
        else if (link != null)
            webView.loadUrl(link);
    }
}
