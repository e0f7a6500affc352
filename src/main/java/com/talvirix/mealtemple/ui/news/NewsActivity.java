/*
 * Shows a pull-to-refresh list of news items loaded through NewsWS for the inherited countryCode,
 * and opens a tapped item's URL in WebViewDialogActivity. The adapter is built over listModelNews
 * itself, so the response callback only appends to that list and notifies the adapter. A refresh
 * first empties the list through adapter.clear() so a reload does not stack on the old items. An
 * optional "category" extra only sets the screen title.
 */
package com.talvirix.mealtemple.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Category;
import com.talvirix.mealtemple.api.model.ModelNews;
import com.talvirix.mealtemple.api.request.NewsWS;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.base.WebViewDialogActivity;
import com.talvirix.mealtemple.ui.news.adapter.NewsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with NewsListAdapter by reference; the callback writes into it and the adapter reads
     * the same list.
     */
    private final List<ModelNews> listModelNews = new ArrayList<>();
    private NewsListAdapter adapterNews;
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        RecyclerView recycleNews = findViewById(R.id.recycleNews);
        swipeRefreshLayout = findViewById(R.id.refreshScreenNews);
        progressBar = findViewById(R.id.progress_loading);
        progressBar.setVisibility(View.VISIBLE);

        // When the "category" extra exists but deserializes to null, onCreate returns here, before
        // the back button, list, refresh listener and first request are set up.
        if (getIntent() != null && getIntent().hasExtra("category")) {
            TextView title = findViewById(R.id.title);
            Category mCategoryNew = (Category) getIntent().getSerializableExtra("category");
            if (mCategoryNew == null) {
                return;
            }
            title.setText(mCategoryNew.getName());
        }
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());

        recycleNews.setLayoutManager(new LinearLayoutManager(this));
        recycleNews.setAdapter(adapterNews = new NewsListAdapter(listModelNews, onClickNewsListener));
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressBar.setVisibility(View.VISIBLE);
                // Emptying first matters because onSuccess appends; without it a refresh would
                // show every item twice.
                adapterNews.clear();
                new NewsWS().getNews(countryCode, NewsActivity.this, newsResponseCallback);
            }
        });
        // First load; the progress bar made visible above is hidden again by either callback.
        new NewsWS().getNews(countryCode, this, newsResponseCallback);
    }

    private final NewsListAdapter.OnClickNewsListener onClickNewsListener = (view, model) -> {
        // navigate to news detail
        Intent mNewsDetail = new Intent(NewsActivity.this, WebViewDialogActivity.class);
        mNewsDetail.putExtra("linkUrl", model.getUrl());
        mNewsDetail.putExtra("toolBarTitle", getString(R.string.news_detail));
        startActivity(mNewsDetail);
    };

    private final NewsWS.NewsResponseCallback newsResponseCallback = new NewsWS.NewsResponseCallback() {
        @Override
        public void onSuccess(List<ModelNews> modelNews) {
            progressBar.setVisibility(View.GONE);
            // Items are added to the list rather than replacing it, so only the clear() in
            // onRefresh keeps reloads from duplicating.
            listModelNews.addAll(modelNews);
            adapterNews.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String error) {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            Util.popupMessage(null, error, NewsActivity.this);
        }
    };
}
