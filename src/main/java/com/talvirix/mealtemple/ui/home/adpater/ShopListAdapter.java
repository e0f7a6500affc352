/*
 * Shows shops as cards from layout_shop_item with cover and profile images loaded by Glide, plus
 * name, distance, rating, minimum order, delivery fee or a free-delivery label, delivery time,
 * promotion and a closed label. Tapping a card passes the shop to OnShopClickListener. The closed
 * label depends on static state in ShopDetailActivity. Each bind replaces shopOpenHours, calls
 * checkShopClose, and compares the current minute of the day with four entries from that list.
 * Util.checkShopCloseServer() can then force the label on. clear() empties the caller's list in
 * place and notifies the removal.
 */
package com.talvirix.mealtemple.ui.home.adpater;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.model.Shop;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.home.ShopDetailActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ShopViewHolder> {

    private final List<Shop> shopList;
    private final OnShopClickListener mListener;

    public ShopListAdapter(List<Shop> shopList, OnShopClickListener listener) {
        this.shopList = shopList;
        mListener = listener;
    }

    public interface OnShopClickListener {
        void onShopClick(View view, Shop shop);
    }

    @NonNull
    @Override
    public ShopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_shop_item, parent, false);
        return new ShopViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ShopViewHolder holder, final int position) {
        final Shop shop = shopList.get(position);
        if (shop != null) {
            Util.logDebug("shopImage",shop.getImage());
            // The cover is center-cropped first and then given 20-pixel rounded corners, so the
            // corners fall on the cropped frame.
            Glide.with(holder.imageView.getContext())
                    .load(shop.getImage())
                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20)))
                    .into(holder.imageView);
            holder.shopNameTv.setText(shop.getName());
            Glide.with(holder.shopProfile.getContext()).load(shop.getShopProfileImage())
                    .into(holder.shopProfile);
            holder.distanceTv.setText(String.format("%s km", Util.formatDistance(shop.getDistance())));
            holder.ratingBar.setRating(shop.getShopRate());
            // A missing config leaves the sign empty for both the minimum-order and delivery-fee
            // texts.
            String currencySign = "";
            if (Constant.getConfig() != null) {
                currencySign = Constant.getConfig().getCurrencySign();
            }
            // A minimum of 0 is shown as a formatted zero, the same layout as any other value.
            if (shop.getMin() != 0) {
                holder.minOrderTV.setText(String.format(" %s %s", currencySign, Util.formatPrice(shop.getMin())));
            } else {
                holder.minOrderTV.setText(String.format(" %s %s", currencySign, Util.formatPrice(0.0)));
            }
            // Free delivery is shown when the flag is set or the fee is exactly 0. In that case
            // deliveryFeeTV holds the free_delivery text and the fee caption is hidden.
            if (shop.getFree_delivery() || shop.getDelivery_fee() == 0) {
                holder.deliveryfeeTxt.setVisibility(View.GONE);
                holder.deliveryFreeTV.setVisibility(View.VISIBLE);
                holder.deliveryFeeTV.setText(holder.itemView.getContext().getString(R.string.free_delivery));
            } else {
                holder.deliveryfeeTxt.setVisibility(View.VISIBLE);
                holder.deliveryFreeTV.setVisibility(View.GONE);
                holder.deliveryFeeTV.setText(String.format(" %s %s", currencySign, Util.formatPrice(shop.getDelivery_fee())));
            }
            // isMinDelivery turns a null time into 30. Times of 60 or more are split into hours
            // and minutes: 135 gives "2 hour(s) : 15 mins", 120 gives "2 hour(s)", and 45 stays
            // "45 mins".
            if (isMinDelivery(shop.getMinDelivery()) >= 60) {
                int hours = isMinDelivery(shop.getMinDelivery()) / 60;
                int minute = (isMinDelivery(shop.getMinDelivery()) % 60);
                if (minute == 0) {
                    holder.shopDeliveryMinTv.setText(String.format(Locale.US, " %s hour(s)", hours));
                } else {
                    holder.shopDeliveryMinTv.setText(String.format(Locale.US, " %s hour(s) : %s mins", hours, minute));
                }
            } else {
                holder.shopDeliveryMinTv.setText(String.format(Locale.US, " %s mins", isMinDelivery(shop.getMinDelivery())));
            }
            holder.itemView.setOnClickListener(view -> mListener.onShopClick(holder.itemView, shop));
            // This list is shared static state. It is replaced before checkShopClose runs, and the
            // reads below need it to hold at least four entries for this shop, otherwise get
            // throws.
            ShopDetailActivity.shopOpenHours = new ArrayList<>();
            // getOpenHours() must be non-null. If it is empty, the closed label stays hidden
            // unless the server-close check below sets it.
            holder.shopCloseTv.setVisibility(View.GONE);
            if (!shop.getOpenHours().isEmpty()){
                ShopDetailActivity.checkShopClose(shop,false);
                Calendar now = Calendar.getInstance();
                int nowHour = now.get(Calendar.HOUR_OF_DAY);
                int nowMin = now.get(Calendar.MINUTE);
                // The current time as minutes since midnight; for example, 14:30 gives 870. This
                // value is compared against the four shopOpenHours entries.
                int minusHour = (nowHour * 60) + nowMin;
                // Any vacation entry shows the closed label, whatever the hours say.
                if(shop.getVacation().size() == 0){
                    // The shop is open when now is at least entry 0, at most entry 3, and either
                    // at most entry 1 or at least entry 2. With entries 480, 720, 840 and 1320,
                    // the time 780 fails the middle test, so the row shows closed.
                    if(!(minusHour >= ShopDetailActivity.shopOpenHours.get(0) && (minusHour <= ShopDetailActivity.shopOpenHours.get(1) || minusHour >= ShopDetailActivity.shopOpenHours.get(2)) && minusHour <= ShopDetailActivity.shopOpenHours.get(3))){
                        holder.shopCloseTv.setVisibility(View.VISIBLE);
                        holder.shopCloseTv.setText(String.format(Locale.US, "%s", holder.shopCloseTv.getContext().getString(R.string.close)));
                    }else{
                        holder.shopCloseTv.setVisibility(View.GONE);
                    }
                }else{
                    holder.shopCloseTv.setVisibility(View.VISIBLE);
                    holder.shopCloseTv.setText(String.format(Locale.US, "%s", holder.shopCloseTv.getContext().getString(R.string.close)));
                }
            }
            // This check runs after the hours check, so a server-side close overrides an open
            // result, including for shops with no open hours.
            if (Util.checkShopCloseServer()){
                holder.shopCloseTv.setVisibility(View.VISIBLE);
                holder.shopCloseTv.setText(String.format(Locale.US, "%s", holder.shopCloseTv.getContext().getString(R.string.close)));
            }
            // A flag of 0 hides the promotion. Any other value shows the promotion label followed
            // by the amount and its type sign.
            if(shop.getIs_promotion() == 0){
                holder.shopPromotionTV.setVisibility(View.GONE);
            }else{
                holder.shopPromotionTV.setVisibility(View.VISIBLE);
                holder.shopPromotionTV.setText(String.format(Locale.US, "%s %s %s", holder.shopPromotionTV.getContext().getString(R.string.promotion),
                        shop.getPromotion(), shop.getPromotion_type_sign()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return shopList.size();
    }

    /**
     * Same in-place emptying as the other list adapters: index 0 is removed size times, then one
     * range notification is sent, and nothing is sent when the list is already empty.
     */
    public void clear() {
        int size = shopList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                shopList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    class ShopViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView imageView;
        TextView shopNameTv, distanceTv, minOrderTV, deliveryFeeTV, deliveryFreeTV, shopDeliveryMinTv,deliveryfeeTxt,shopCloseTv,shopPromotionTV;
        RatingBar ratingBar;
        CircleImageView shopProfile;

        ShopViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            imageView = itemView.findViewById(R.id.shop_image);
            shopNameTv = itemView.findViewById(R.id.shop_name);
            distanceTv = itemView.findViewById(R.id.shop_distance);
            ratingBar = itemView.findViewById(R.id.shop_rated);
            shopProfile = itemView.findViewById(R.id.shop_profileImage_homescreen);
            minOrderTV = itemView.findViewById(R.id.shop_minorder);
            deliveryFeeTV = itemView.findViewById(R.id.shop_deliveryfee);
            deliveryfeeTxt = itemView.findViewById(R.id.shop_deliveryfeeTxt);
            deliveryFreeTV = itemView.findViewById(R.id.shop_deliveryFree);
            shopDeliveryMinTv = itemView.findViewById(R.id.shop_deliverymin);
            shopCloseTv = itemView.findViewById(R.id.shop_closeTv);
            shopPromotionTV = itemView.findViewById(R.id.shop_promotion);
        }
    }

    // Falls back to 30 minutes when the shop has no delivery time
    public static int isMinDelivery(Integer minDelivery) {
        if (minDelivery != null) {
            return minDelivery;
        }
        return 30;
    }

}
