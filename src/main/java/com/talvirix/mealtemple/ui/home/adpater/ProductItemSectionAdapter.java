/*
 * Renders one titled section of products for a sectioned RecyclerView: a header with the title,
 * and one row per Product with image, name, description, price and cart quantity. For each row,
 * binding picks the effective promotion. A store promotion comes first, then a product-group
 * promotion, then the product's own. When that value is positive, the row shows the discounted
 * price beside a struck-through old price. The chosen value and type are passed to
 * onProductItemClickListener with the tapped row. Cart quantities are read from the shared
 * MockupData.getHighLightItemIds() map, keyed by product id as a string.
 */
package com.talvirix.mealtemple.ui.home.adpater;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.Product;
import com.talvirix.mealtemple.helper.Util;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ProductItemSectionAdapter extends Section {

    private final String title;
    private final List<Product> list;
    private final ProductItemSectionAdapter.onProductItemClickListener onProductItemClickListener;
    private final HashMap<String, Integer> highLightItemIds;

    public ProductItemSectionAdapter(String title, List<Product> list, ProductItemSectionAdapter.onProductItemClickListener onProductItemClickListener, HashMap<String, Integer> highLightItemIds) {
        // The section library inflates layout_product_item for rows and layout_product_header for
        // the header, then passes those views to getItemViewHolder and getHeaderViewHolder.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.layout_product_item)
                .headerResourceId(R.layout.layout_product_header)
                .build());
        this.title = title;
        this.list = list;
        this.onProductItemClickListener = onProductItemClickListener;
        this.highLightItemIds = highLightItemIds;
    }

    @Override
    public int getContentItemsTotal() {
        // The position given to onBindItemViewHolder indexes this list, so the section shows
        // exactly list.size() rows under its header.
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemTabHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemTabHolder itemHolder = (ItemTabHolder) holder;
        final Product item = list.get(position);
        if (item != null){
            String currencySign;
            // Without a loaded config the sign is an empty string, so prices print with only a
            // leading space, such as " 12.00".
            if (Constant.getConfig() != null){
                currencySign = Constant.getConfig().getCurrencySign();
            }else{
                currencySign = "";
            }
            float proValue = item.getPromotion();
            String typeSign = item.getPromotion_type();
            // A store flag of 1 wins even when the product-group flag is also 1. When neither flag
            // is 1, the product's own promotion and type are used.
            if(item.getIsStorePromo() == 1){
                proValue= item.getStorePromoValue();
                typeSign = item.getStorePromoType();
            }else if(item.getIsPromotionProductGroup() == 1){
                proValue= item.getProductGroupPromoValue();
                typeSign = item.getProductGroupPromoType();
            }
            // These copies are effectively final so the click listener below can capture the
            // promotion chosen for this row.
            float finalProValue = proValue;
            String finalTypeSign = typeSign;
            // A promotion of zero or less means no discount, so the old-price view is hidden and
            // priceTv shows the plain price.
            if (proValue <= 0f) {
                itemHolder.oldPriceTV.setVisibility(View.GONE);
                itemHolder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(item.getPrice())));
            }
            else {
                double proAmount = 0;
                // Any type other than "percentage", including null, is taken as a fixed amount.
                // For example, price 20 at 15 percent gives 3 off and a price of 17. A fixed 25
                // off a price of 20 gives -5, which is clamped to 0.
                if ("percentage".equals(typeSign)) {
                    proAmount = (item.getPrice() * proValue) / 100;
                } else {
                    proAmount = proValue;
                }
                double newPrice = item.getPrice() - proAmount;
                double finalPrice = 0;
                if (newPrice < 0) {
                    finalPrice = 0;
                } else {
                    finalPrice = newPrice;
                }
                itemHolder.oldPriceTV.setVisibility(View.VISIBLE);
                itemHolder.oldPriceTV.setText(String.format(Locale.US, "%s %s", currencySign, Util.formatPrice(item.getPrice())));
                // The strike-through flag is ORed into the existing paint flags, so other flags on
                // the view are kept.
                itemHolder.oldPriceTV.setPaintFlags(itemHolder.oldPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                itemHolder.priceTv.setText(String.format("%s %s", currencySign, Util.formatPrice(finalPrice)));
                itemHolder.priceTv.setTextColor(ContextCompat.getColor(itemHolder.priceTv.getContext(), R.color.colorAccent));
            }
            Glide.with(itemHolder.itemView.getContext())
                    .load(item.getProductImg())
                    .into(itemHolder.img);
            itemHolder.nameTv.setText(String.format("%s ", item.getName()));
            itemHolder.detailTv.setText(String.format("%s", item.getDescription() != null ? item.getDescription() : ""));
            itemHolder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductItemSectionAdapter.this.onProductItemClickListener.onProductItemClick(itemHolder.row, item, finalProValue, finalTypeSign);
                }
            });
            // A product id found in the shared map shows the vertical marker and "X n" with the
            // stored quantity; for example, a value of 3 shows "X 3". A missing id hides both
            // views.
            if (MockupData.getHighLightItemIds().containsKey(String.valueOf(item.getId()))) {
                itemHolder.verticalLine.setVisibility(View.VISIBLE);
                itemHolder.cartQtyTv.setVisibility(View.VISIBLE);
                itemHolder.cartQtyTv.setText(String.format(Locale.US, "X %d", MockupData.getHighLightItemIds().get(String.valueOf(item.getId()))));
            } else {
                itemHolder.verticalLine.setVisibility(View.GONE);
                itemHolder.cartQtyTv.setVisibility(View.GONE);
            }
            // The last row of the section drops its divider and gets the bottom-bordered card
            // background. Every other row gets the divider and a plain white background, which
            // also resets recycled rows.
            if (list.size() - 1 == position) {
                itemHolder.viewLine.setVisibility(View.GONE);
                itemHolder.itemView.setBackgroundResource(R.drawable.card_view_white_border_bottom);
            } else {
                itemHolder.viewLine.setVisibility(View.VISIBLE);
                itemHolder.itemView.setBackgroundResource(R.color.white);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new ItemHeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final ItemHeaderHolder headerHolder = (ItemHeaderHolder) holder;
        // The header shows only the title given to the constructor.
        headerHolder.tvTitle.setText(this.title);
    }

    class ItemHeaderHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        ItemHeaderHolder(View itemView){
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    class ItemTabHolder extends RecyclerView.ViewHolder {

        View row, viewLine;
        ImageView img, verticalLine,isPopular;
        TextView nameTv, priceTv, cartQtyTv, detailTv, oldPriceTV;

        ItemTabHolder(View row){
            super(row);
            this.row = row;
            img = row.findViewById(R.id.item_img);
            nameTv = row.findViewById(R.id.name);
            priceTv = row.findViewById(R.id.price);
            verticalLine = row.findViewById(R.id.vertical_line);
            cartQtyTv = row.findViewById(R.id.cart_qty);
            detailTv = row.findViewById(R.id.detail);
            oldPriceTV = row.findViewById(R.id.price_old);
            viewLine = row.findViewById(R.id.viewLine);
        }
    }

    /**
     * Receives the tapped row, the product, and the promotion value and type chosen during
     * binding, so the caller need not repeat the store, group and product priority.
     */
    public interface onProductItemClickListener{
        void onProductItemClick(View view, Product product, float promotionValue, String promotionType);
    }
}
