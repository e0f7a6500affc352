/*
 * Supplies one section of a sectioned RecyclerView: a header with a title and one row per Balance.
 * The library inflates the two layouts given to the super constructor and passes the views to the
 * holder factories. Each row shows a type label with a coloured stripe, the currency code, the
 * formatted balance, a blocked marker, and a background chosen by position, so the rows together
 * look like one card with rounded top and bottom. The isDefaultWallet flag picks how the balance
 * string is formatted.
 */
package com.talvirix.mealtemple.ui.profile.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Balance;
import com.talvirix.mealtemple.helper.Util;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;
import java.util.Locale;

public class UserWalletsAdapter extends Section {

    private final String title;
    private final List<Balance> list;
    private final Activity activity;
    /**
     * The constructor always overwrites this initial false.
     */
    private boolean isDefaultWallet = false;

    public UserWalletsAdapter(Activity activity, String title, List<Balance> list, boolean isDefaultWallet) {
        // The item and header layout ids must contain the view ids looked up in ItemTabHolder and
        // ItemHeaderHolder.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.list_user_wallet)
                .headerResourceId(R.layout.layout_payment_header)
                .build());

        this.title = title;
        this.list = list;
        this.activity = activity;
        this.isDefaultWallet = isDefaultWallet ;
    }

    @Override
    public int getContentItemsTotal() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemTabHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemTabHolder itemHolder = (ItemTabHolder) holder;
        final Balance balance = list.get(position);
        if (balance != null) {
            // The format has a single %s, so only the first argument is used, which gives the
            // generic wallet label. That text stays when the type is present but not one of the
            // three handled below.
            itemHolder.currencyTv.setText(String.format(Locale.US, "%s", itemHolder.itemView.getContext().getString(R.string.wallet) , balance.getUrlName()));

                // A null type hides the label completely.
                if (balance.getType() != null) {
                    itemHolder.currencyTv.setVisibility(View.VISIBLE);
                    // DEFAULT_WALLET is matched ignoring case, while the other two types must
                    // match exactly. An unmatched type keeps the generic label and does not set
                    // the stripe colour.
                    if (balance.getType().equalsIgnoreCase("DEFAULT_WALLET")) {
                        itemHolder.currencyTv.setText(activity.getString(R.string.main_wallet));
                        itemHolder.lineColor.setBackgroundColor(Color.parseColor("#9C50FD"));

                    } else if (balance.getType().equals("CREDIT_WALLET")) {
                        itemHolder.currencyTv.setText(activity.getString(R.string.credit_wallet));
                        itemHolder.lineColor.setBackgroundColor(Color.parseColor("#0F7464"));

                    } else if (balance.getType().equals("CASH_BACK_WALLET")) {
                        itemHolder.currencyTv.setText(activity.getString(R.string.allowance_wallet));
                        itemHolder.lineColor.setBackgroundColor(Color.parseColor("#F98F9B"));

                    }
                }
                else
                    itemHolder.currencyTv.setVisibility(View.GONE);

            itemHolder.imageMore.setVisibility(View.GONE);

            itemHolder.walletTv.setVisibility(View.VISIBLE);
            itemHolder.imageTv.setVisibility(View.VISIBLE);

            // The currency code is shown as text inside the round icon view, tinted light gray.
            itemHolder.imageTv.setText(String.format(Locale.US, "%s", balance.getCurrency()));
            itemHolder.imageTv.setBackgroundTintList(itemHolder.imageTv.getContext().getResources().getColorStateList(R.color.gray_light));

            if (isDefaultWallet) {
                // The default wallet parses the balance string to a double before formatting,
                // which throws NumberFormatException if the string is not numeric. Other wallets
                // format the string using the balance's own decimal places.
                itemHolder.walletTv.setText(String.format(Locale.US, "%s %s", balance.getCurrencySign(), Util.formatPrice(Double.parseDouble(balance.getBalance()))));
            } else {
                itemHolder.walletTv.setText(String.format(Locale.US, "%s %s", balance.getCurrencySign(), Util.stringFormatPrice(balance.getBalance(), balance.getDecimalPlaces())));
            }

            // A value of 0 means not blocked. Any other value appends a tab, a bullet and the
            // block label.
            if (balance.getIsWalletBlocked() == 0) {
                itemHolder.txtBlock.setText("");
            } else {
                itemHolder.txtBlock.setText("\t\u2022"+itemHolder.itemView.getContext().getString(R.string.block));
            }

            itemHolder.imgWallet.setVisibility(View.GONE);

            // The last row gets the bottom-rounded border and no divider, the first row gets the
            // top-rounded border, and the rest get white with a divider. For a list of 3, position
            // 0 is top, 1 is middle and 2 is bottom. A single-item list matches the last-row test
            // first, so it gets only the bottom style.
            if (list.size() - 1 == position) {
                itemHolder.itemView.setBackgroundResource(R.drawable.card_view_white_border_bottom);
                itemHolder.viewLine.setVisibility(View.GONE);
            } else if (position == 0)
                itemHolder.itemView.setBackgroundResource(R.drawable.card_view_whtie_border_top);
            else {
                itemHolder.itemView.setBackgroundResource(R.color.white);
                itemHolder.viewLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new ItemHeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ItemHeaderHolder headerHolder = (ItemHeaderHolder) holder;
        // The title must not be null. An empty title hides the whole header view along with its
        // text.
        if (title.equals("")) {
            headerHolder.itemView.setVisibility(View.GONE);
            headerHolder.tvTitle.setVisibility(View.GONE);
        } else {
            headerHolder.itemView.setVisibility(View.VISIBLE);
            headerHolder.tvTitle.setVisibility(View.VISIBLE);
        }
        headerHolder.tvTitle.setText(title);
    }

    static class ItemHeaderHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        ItemHeaderHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    static class ItemTabHolder extends RecyclerView.ViewHolder {
        /**
         * View references from the item layout, looked up once per holder so that binding does no
         * repeated searches.
         */
        private final TextView currencyTv;
        private final TextView walletTv;
        private final TextView imageTv;
        private final ImageView imageMore;
        private final View imgWallet;
        private final View lineColor;
        private final TextView txtBlock;
        private final View viewLine;

        ItemTabHolder(View itemView) {
            super(itemView);
            currencyTv = itemView.findViewById(R.id.list_currency);
            walletTv = itemView.findViewById(R.id.list_balance);
            imageTv = itemView.findViewById(R.id.icon);
            imageMore = itemView.findViewById(R.id.imageMore);
            imgWallet = itemView.findViewById(R.id.imgWallet);
            lineColor = itemView.findViewById(R.id.lineColor);
            txtBlock = itemView.findViewById(R.id.txtBlock);
            viewLine = itemView.findViewById(R.id.viewLine);
        }
    }

}
