/*
 * Binds a list of ModelNews to news rows showing title, formatted date, source name and image, and
 * forwards row taps to an OnClickNewsListener. The caller's list is stored, not copied, so the
 * owner appends to it and calls notifyDataSetChanged, while clear() empties that same list in
 * place.
 */
package com.talvirix.mealtemple.ui.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.model.ModelNews;
import com.talvirix.mealtemple.helper.DateUtil;
import com.talvirix.mealtemple.helper.Util;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ItemsViewHolder> {
    private final List<ModelNews> lists;
    private final OnClickNewsListener mNewsListener;

    /**
     * Receives the tapped row's root view and the model bound to that row.
     */
    public interface OnClickNewsListener {
        void onClickItemNews(View view, ModelNews modelNews);
    }

    public NewsListAdapter(List<ModelNews> lists, OnClickNewsListener mNewsListener) {
        this.lists = lists;
        this.mNewsListener = mNewsListener;
    }

    @NonNull
    @Override
    public ItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_list, parent, false);
        return new ItemsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemsViewHolder holder, int position) {
        final ModelNews modelNews = lists.get(position);
        // A null entry skips binding, so the recycled holder keeps the previous row's contents and
        // click listener.
        if (modelNews != null) {
            holder.txtTitleNews.setText(modelNews.getTitle());
            holder.txtDate.setText(DateUtil.formatNewsDate(modelNews.getPublishedAt()));
            // getSource() must be non-null for every item that is bound.
            holder.txtSource.setText(modelNews.getSource().getName());
            // A null image URL loads Constant.URl_IMAGE_NO_AVAILABLE instead.
            Glide.with(holder.imageNews)
                    .load(modelNews.getUrlToImage() == null ? Constant.URl_IMAGE_NO_AVAILABLE : modelNews.getUrlToImage())
                    .into(holder.imageNews);
            Util.logDebug("Test", modelNews.getTitle() + ", " + modelNews.getUrlToImage());
            // The listener is replaced on each bind, so a recycled holder reports its current
            // model rather than the one it showed before.
            holder.view.setOnClickListener(view -> mNewsListener.onClickItemNews(holder.itemView, modelNews));
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ItemsViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageNews;
        private final TextView txtTitleNews, txtDate, txtSource;
        private final View view;

        public ItemsViewHolder(View itemView) {
            super(itemView);
            imageNews = itemView.findViewById(R.id.imgNews);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTitleNews = itemView.findViewById(R.id.txtTitleNews);
            txtSource = itemView.findViewById(R.id.txtSource);
            view = itemView;
        }
    }

    /**
     * Removes index 0 once per original element, so a list of 3 is emptied in three removals, then
     * sends one range-removed notice for positions 0 to 2. An empty list sends no notification.
     */
    public void clear() {
        int size = this.lists.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                lists.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }
}
