/*
 * Shows payment providers in a RecyclerView, inflating the dialog row layout when clickType is
 * "order" and the list layout otherwise. A tap on a filled row is forwarded to SetPaymentClick
 * with the service and the row view. The row count is the size argument, not the list length, so
 * binding reads paymentServices up to index size - 1 and the caller must pass a size no larger
 * than the list.
 */
package com.talvirix.mealtemple.ui.payment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.PaymentService;

import java.util.List;

public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.PaymentViewHolder> {

    private final SetPaymentClick setPaymentClick;
    private final String clickType;
    /**
     * Drives both getItemCount and the last-row check; for example size 3 binds positions 0 to 2
     * and hides the divider only at position 2.
     */
    private final int size;
    private final List<PaymentService> paymentServices;

    public PaymentListAdapter(SetPaymentClick setOnClickButton, String clickType, int size, List<PaymentService> paymentServices) {
        this.setPaymentClick = setOnClickButton;
        this.clickType = clickType;
        this.size = size;
        this.paymentServices = paymentServices;
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // clickType must not be null, since equals is called on it here.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(!clickType.equals("order") ? R.layout.layout_payment_list : R.layout.layout_payment_list_dialog, parent, false);

        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        PaymentService paymentService = paymentServices.get(position);
        if (paymentService != null){
            // Only non-cash services with status 1 get text, logo and a click handler; other rows
            // are cleared so a recycled holder shows nothing from an earlier service.
            if (paymentService.getIsCash() == 0 && paymentService.getStatus() == 1){
                holder.namePayment.setText(paymentService.getPspName());
                Glide.with(holder.imgPayment.getContext()).load(paymentService.getLogo()).into(holder.imgPayment);
                holder.view.setOnClickListener(v -> setPaymentClick.onClickPaymentClick(paymentService, holder.view));
                if(size - 1 == position){
                    holder.viewLine.setVisibility(View.GONE);
                } else {
                    holder.viewLine.setVisibility(View.VISIBLE);
                }
            } else {
                // Blanked rows do not touch viewLine, so a recycled holder keeps whatever divider
                // visibility it last had.
                holder.namePayment.setText("");
                Glide.with(holder.imgPayment.getContext()).clear(holder.imgPayment);
                holder.view.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    static class PaymentViewHolder extends RecyclerView.ViewHolder{

        private final ImageView imgPayment;
        private final TextView namePayment;
        private final View viewLine;
        private final View view;
        public PaymentViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            imgPayment = itemView.findViewById(R.id.payment_image);
            namePayment = itemView.findViewById(R.id.payment_name);
            viewLine = itemView.findViewById(R.id.viewLine);
        }
    }

    /**
     * Single callback for a tap on a filled row; the view passed is the whole item view.
     */
    public interface SetPaymentClick{
        void onClickPaymentClick(PaymentService paymentService, View view);
    }
}
