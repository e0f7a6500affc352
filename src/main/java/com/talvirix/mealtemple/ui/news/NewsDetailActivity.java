/*
 * Shows one news item passed as the serializable "newModel" extra: its image, title, formatted
 * publish date, a body text and a reference link line. The image falls back to
 * Constant.URl_IMAGE_NO_AVAILABLE when the item has no image URL. Tapping the link line opens the
 * item's URL in WebViewDialogActivity with the news-detail toolbar title.
 */
package com.talvirix.mealtemple.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.model.ModelNews;
import com.talvirix.mealtemple.helper.DateUtil;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity;

import java.util.Locale;

public class NewsDetailActivity extends BaseActivity {
    private ImageView imageNewsDe;
    private TextView linkUrl, titleNewsDe, dateNews, descriptionNewsDe;
    private ModelNews newModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_news_list_detail);
        findViewById(R.id.iconBackNews).setOnClickListener(view -> onBackPressed());
        imageNewsDe = findViewById(R.id.imgNewDetail);
        titleNewsDe = findViewById(R.id.txtTitleNewsDe);
        dateNews = findViewById(R.id.txtDateDe);
        descriptionNewsDe = findViewById(R.id.txtDescDe);
        linkUrl = findViewById(R.id.txtLinkUrl);
        if (getIntent().hasExtra("newModel") && getIntent() != null) {
            newModel = (ModelNews) getIntent().getSerializableExtra("newModel");
            // A null model stops onCreate before any view is filled, and the link click listener
            // below is then never attached.
            if (newModel == null) {
                return;
            }

            Glide.with(this).load(newModel.getUrlToImage() == null ? Constant.URl_IMAGE_NO_AVAILABLE : newModel.getUrlToImage()).into(imageNewsDe);
            titleNewsDe.setText(newModel.getTitle());
            dateNews.setText(DateUtil.formatNewsDate(newModel.getPublishedAt()));
            // Body text prefers the description, then the content, and shows the no_description
            // string when both are null.
            if (newModel.getDescription() != null) {
                descriptionNewsDe.setText(newModel.getDescription());
            } else if (newModel.getContent() != null) {
                descriptionNewsDe.setText(newModel.getContent());
            } else {
                descriptionNewsDe.setText(R.string.no_description);
            }
            // Renders as "<reference_link label> : <url>"; Locale.US keeps the format independent
            // of the device locale.
            linkUrl.setText(String.format(Locale.US, "%s : %s", getString(R.string.reference_link), newModel.getUrl()));
        }
        // The click reads newModel when it happens, so it opens the same URL the link line shows.
        linkUrl.setOnClickListener(view -> {
            Intent mNewsDetail = new Intent(NewsDetailActivity.this, WebViewDialogActivity.class);
            mNewsDetail.putExtra("linkUrl", newModel.getUrl());
            mNewsDetail.putExtra("toolBarTitle", getString(R.string.news_detail));
            startActivity(mNewsDetail);
        });
    }
}
