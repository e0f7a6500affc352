/*
 * Lists shop search results from content_search, each row showing the shop name and a profile
 * image loaded with Glide. Only the name text is clickable; a tap passes that TextView and the
 * shop to OnShopClickListener. The adapter holds the caller's list directly and has no methods
 * that change it.
 */
package com.talvirix.mealtemple.ui.home.adpater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Shop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ShopSearchAdapter extends RecyclerView.Adapter<ShopSearchAdapter.SearchShopViewHolder> {

    private final List<Shop> shopList;
    private final OnShopClickListener mListener;


    public ShopSearchAdapter(List<Shop> shopList, OnShopClickListener listener) {
        this.shopList = shopList;
        mListener = listener;
    }

    public interface OnShopClickListener {
        void onShopClick(View view, Shop shop);
    }

    @NonNull
    @Override
    public SearchShopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_search, parent, false);
        return new SearchShopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchShopViewHolder holder, final int position) {
        final Shop shop = shopList.get(position);
        // A null entry skips binding, so the recycled row keeps its previous name, image and click
        // listener.
        if (shop != null) {

            holder.shopNameTv.setText(shop.getName());
            Glide.with(holder.circleImageView.getContext())
                    .load(shop.getShopProfileImage())
                    .into(holder.circleImageView);

            // The listener is set on the name view rather than the whole row, so a tap on the
            // profile image does not reach mListener.
            holder.shopNameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onShopClick(holder.shopNameTv, shop);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's current size, so any change to that list must be
        // followed by a matching notify call before the next layout.
        return shopList.size();
    }

    class SearchShopViewHolder extends RecyclerView.ViewHolder {

        View view;
        CircleImageView circleImageView;
        TextView shopNameTv;

        SearchShopViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            shopNameTv = itemView.findViewById(R.id.shop_name);
            circleImageView = itemView.findViewById(R.id.shop_profileImage_homescreen);

        }
    }
}
