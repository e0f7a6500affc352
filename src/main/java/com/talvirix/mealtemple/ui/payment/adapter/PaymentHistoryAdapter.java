/*
 * Lists saved payment methods in a RecyclerView, each row showing the provider logo and "pspName :
 * paymentToken". The paymentScreen string picks the row mode: "payment" hides the radio and shows
 * a delete button, "deposit" hides both, and any other value keeps the radio, tints the row grey
 * and hides delete. The selected row index lives in the static noteHistoryPostion, so it is shared
 * by every instance and outlives any one adapter. Taps write that index and report the item to
 * OnClickOnPaymentHistory; the adapter never notifies itself, so redrawing is up to the host.
 */
package com.talvirix.mealtemple.ui.payment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.PaymentHistory;

import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolder> {

    private final List<PaymentHistory> paymentHistories;
    private final String paymentScreen;
    private final OnClickOnPaymentHistory onClickOnPaymentHistory;
    /**
     * -1 means no row is selected; within this class it is only changed by row or radio taps, so a
     * host wanting a fresh selection must reset it itself.
     */
    public static int noteHistoryPostion = -1;
    public PaymentHistoryAdapter(List<PaymentHistory> paymentHistories, String paymentScreen, OnClickOnPaymentHistory onClickOnPaymentHistory) {
        this.paymentHistories = paymentHistories;
        this.onClickOnPaymentHistory = onClickOnPaymentHistory;
        this.paymentScreen = paymentScreen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_list_payment_history, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final PaymentHistory paymentHistory = paymentHistories.get(position);
        if (paymentHistory != null){

            Glide.with(holder.pspLogo.getContext()).load(paymentHistory.getLogo()).into(holder.pspLogo);

            holder.paymentToken.setText(paymentHistory.getPspName()+" : "+paymentHistory.getPaymentToken());
            // Radio state is recomputed from the shared index on every bind, so after a tap the
            // old and new rows only change once the host rebinds them.
            holder.radioButton.setChecked(position == noteHistoryPostion);

            if ("payment".equals(paymentScreen)){
                holder.radioButton.setVisibility(View.GONE);
                holder.btnDeletePayment.setVisibility(View.VISIBLE);
            }else if ("deposit".equals(paymentScreen)){
                holder.radioButton.setVisibility(View.GONE);
                holder.btnDeletePayment.setVisibility(View.GONE);
            }else {
                // selection screen: grey background tint on the list item
                holder.view.setBackgroundTintList(holder.view.getContext().getResources().getColorStateList(R.color.colorLightGrey));
                holder.btnDeletePayment.setVisibility(View.GONE);
            }

            holder.aba_bank_payment_method.setOnClickListener(v -> {
                noteHistoryPostion = position;
                onClickOnPaymentHistory.onClickOnPayment(paymentHistory, holder.aba_bank_payment_method);
            });
            holder.radioButton.setOnClickListener(v -> {
                noteHistoryPostion = position;
                onClickOnPaymentHistory.onClickOnPayment(paymentHistory, holder.radioButton);
            });

            holder.btnDeletePayment.setOnClickListener(v -> {
                onClickOnPaymentHistory.onClickOnRemove(paymentHistory.getId(), position);
            });

            // Hides the divider under the final row only; with a single item that row is the last
            // one, so no divider shows.
            if(paymentHistories.size() - 1 == position){
                holder.viewLine.setVisibility(View.GONE);
            } else {
                holder.viewLine.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public int getItemCount() {
        return paymentHistories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout aba_bank_payment_method;
        private final ImageView  pspLogo;
        private final TextView paymentToken;
        private final RadioButton radioButton;
        private final ImageButton btnDeletePayment;
        private final View viewLine;
        private final View view;

        public ViewHolder(View view) {
            super(view);
            this.view=view;
            aba_bank_payment_method = view.findViewById(R.id.aba_bank_payment_method);
            pspLogo = view.findViewById(R.id.pspLogo);
            paymentToken = view.findViewById(R.id.text);
            radioButton = view.findViewById(R.id.radioBtn);
            btnDeletePayment = view.findViewById(R.id.deletePaymentBtn);
            viewLine = view.findViewById(R.id.viewLine);
        }
    }

    /**
     * onClickOnPayment receives the item and the view that was tapped, either the row layout or
     * the radio; onClickOnRemove receives the item id and the position captured when the row was
     * bound.
     */
    public interface OnClickOnPaymentHistory{
        void onClickOnPayment(PaymentHistory paymentHistory, View view);
        void onClickOnRemove(int paymentHistoryId, int position);
    }
}
