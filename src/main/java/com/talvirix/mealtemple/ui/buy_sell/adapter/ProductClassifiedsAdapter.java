/*
 * Adapts a list of classified product ads to RecyclerView rows, each showing title, price,
 * location, description and first image. Rows whose ad has a URL treat prices under 1,000,000 as
 * negotiable and take the location from the address. Rows without a URL always show the price and
 * take the location from the first zone. Tapping a row hands its ad to the
 * ProductClassifiedsItemClick callback.
 */
package com.talvirix.mealtemple.ui.buy_sell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.ProductsAds;
import com.talvirix.mealtemple.helper.Util;

import java.util.List;
import java.util.Locale;

public class ProductClassifiedsAdapter extends RecyclerView.Adapter<ProductClassifiedsAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list itself rather than a copy, so later changes to it
     * show once the adapter is notified.
     */
    private final List<ProductsAds> productList;
    private final ProductClassifiedsItemClick itemClick;

    /**
     * Used only to read the fallback description text.
     */
    private final Context context;

    public ProductClassifiedsAdapter(List<ProductsAds> productList, ProductClassifiedsItemClick itemClick, Context context) {
        this.productList = productList;
        this.itemClick = itemClick;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_classifieds, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final ProductsAds products = productList.get(position);
        // A null entry is skipped, so its row keeps whatever the recycled holder showed before.
        if (products != null) {
            holder.titleTv.setText(String.format(Locale.US, "%s", products.getName()));

            if (products.getUrl() != null) {
                // Example: an ad with a URL and price 500 shows the negotiable label, while
                // 2,500,000 shows the currency sign followed by Util.formatPrice's output.
                if (products.getPrice() < 1000000) {
                    holder.priceTv.setText(holder.itemView.getContext().getString(R.string.negotiable));
                } else {
                    holder.priceTv.setText(String.format(Locale.US, "%s %s", products.getCurrency_sign(), Util.formatPrice(products.getPrice())));
                }
            } else {
                holder.priceTv.setText(String.format(Locale.US, "%s %s", products.getCurrency_sign(), Util.formatPrice(products.getPrice())));
            }

            if (products.getUrl() != null) {
                if (products.getAddress() != null) {
                    holder.locationTv.setText(String.format(Locale.US, "%s", products.getAddress()));
                } else {
                    // Sets empty text instead of skipping the call, so a recycled holder does not
                    // keep another ad's location.
                    holder.locationTv.setText("");
                }
            } else {
                // Ads without a URL must carry at least one zone, since get(0) on an empty list
                // throws; a null zone name gives empty text.
                if (products.getZones().get(0).getName() != null) {
                    holder.locationTv.setText(String.format(Locale.US, "%s", products.getZones().get(0).getName()));
                } else {
                    holder.locationTv.setText("");
                }
            }

            if (products.getDescription() != null) {
                holder.descriptionTv.setText(String.format(Locale.US, "%s", products.getDescription()));
            } else {
                holder.descriptionTv.setText(String.format(Locale.US, "%s", context.getString(R.string.no_description)));
            }

            // Loads the first image when there is one; otherwise clears the image left by an earlier use of this holder.
            if (products.getImages() != null && !products.getImages().isEmpty()) {
                Glide.with(holder.view.getContext()).load(products.getImages().get(0).getFullUrl()).into(holder.imageView);
            } else {
                Glide.with(holder.view.getContext()).clear(holder.imageView);
            }

            // The lambda captures this ad, so rebinding a recycled holder replaces the listener
            // with one for the new ad.
            holder.view.setOnClickListener(v -> itemClick.productClassifiedsItemClick(products));
        }

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Implemented by whoever builds the adapter, and called with the ad of the tapped row.
     */
    public interface ProductClassifiedsItemClick {
        void productClassifiedsItemClick(ProductsAds products);
    }

    /**
     * Looks up each row view once at creation, so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        private final ImageView imageView;
        private final TextView titleTv;
        private final TextView priceTv;
        private final TextView locationTv;
        private final TextView descriptionTv;

        public ViewHolder(View view) {
            super(view);
            this.view = view;

            this.imageView = view.findViewById(R.id.image_v);
            this.titleTv = view.findViewById(R.id.text_title_pro);
            this.priceTv = view.findViewById(R.id.text_price_pro);
            this.locationTv = view.findViewById(R.id.text_location);
            this.descriptionTv = view.findViewById(R.id.des_tion);
        }
    }
}
