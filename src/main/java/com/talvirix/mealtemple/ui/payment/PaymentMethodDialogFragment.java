/*
 * A bottom sheet that lists payment options and past payment methods, and reports the user's
 * choice to whichever host implements PaymentClickListener. newInstance packs both lists and the
 * shipping flag into the arguments, and onViewCreated unpacks them and builds one adapter per
 * list. Choosing an option, choosing a history entry or tapping add-payment calls the matching
 * listener method, then dismisses the sheet. The selection is kept across instances in the static
 * notePosition and PaymentHistoryAdapter.noteHistoryPostion, and a choice in either list clears
 * the other list's mark.
 */
package com.talvirix.mealtemple.ui.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.PaymentDialog;
import com.talvirix.mealtemple.api.model.PaymentHistory;
import com.talvirix.mealtemple.ui.payment.adapter.PaymentHistoryAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentMethodDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private List<PaymentDialog> paymentDialogs = new ArrayList<>();
    private List<PaymentHistory> paymentHistories;
    private PaymentItemAdapter paymentItemAdapter;
    private boolean checkShipping = false;
    private PaymentHistoryAdapter paymentHistoryAdapter;
    /**
     * Static, so the checked row survives dismissing and reopening the sheet. -1 means nothing is
     * chosen, and history clicks set -2, which also matches no row.
     */
    public static int notePosition = -1;
    private PaymentClickListener mPaymentClickListener;


    /**
     * Both lists are cast to Serializable to fit in the Bundle, so the passed lists must be
     * serializable or the cast throws ClassCastException.
     */
    public static PaymentMethodDialogFragment newInstance(List<PaymentDialog> dialog, List<PaymentHistory> paymentHistories, boolean hasShipping) {
        final PaymentMethodDialogFragment fragment = new PaymentMethodDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable("paymentDialog", (Serializable) dialog);
        args.putSerializable("paymentHistory", (Serializable) paymentHistories);
        args.putBoolean("checkShipping", hasShipping);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView paymentDialog = view.findViewById(R.id.list);
        RecyclerView paymentMethod = view.findViewById(R.id.listPaymentMethod);
        LinearLayout paymentHistoryLayout = view.findViewById(R.id.payment_history);
        // The history list in the arguments must not be null. An empty list hides the history
        // block, but its adapter is still created.
        if (getArguments() != null) {
            paymentDialogs = (List<PaymentDialog>) getArguments().getSerializable("paymentDialog");
            paymentHistories = (List<PaymentHistory>) getArguments().getSerializable("paymentHistory");
            checkShipping = getArguments().getBoolean("checkShipping");
            if (paymentHistories.isEmpty()) {
                paymentHistoryLayout.setVisibility(View.GONE);
            }
        }

        paymentDialog.setLayoutManager(new LinearLayoutManager(getContext()));
        paymentMethod.setLayoutManager(new LinearLayoutManager(getContext()));

        paymentItemAdapter = new PaymentItemAdapter(paymentDialogs, checkShipping);
        paymentDialog.setAdapter(paymentItemAdapter);
        paymentItemAdapter.notifyDataSetChanged();

        paymentHistoryAdapter = new PaymentHistoryAdapter(paymentHistories, "order", paymentHistory);
        paymentMethod.setAdapter(paymentHistoryAdapter);
        view.findViewById(R.id.closeButton).setOnClickListener(this);
        view.findViewById(R.id.btnTopUp).setOnClickListener(this);
        view.findViewById(R.id.btnAddPayment).setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null) {
            mPaymentClickListener = (PaymentClickListener) parent;
        } else {
            mPaymentClickListener = (PaymentClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the sheet keeps no reference to its host; onClickView checks for
        // null before using it.
        mPaymentClickListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Close only rebinds and dismisses. Add-payment calls onOpenPaymentMethod on the host,
        // then dismisses.
        if (v.getId() == R.id.closeButton) {
            paymentItemAdapter.notifyDataSetChanged();
            dismiss();
        } else if (v.getId() == R.id.btnAddPayment) {
            paymentHistoryAdapter.notifyDataSetChanged();
            mPaymentClickListener.onOpenPaymentMethod();
            dismiss();
        }
    }

    /**
     * onPayByWallet receives the chosen option's shown title, its type and its icon object, either
     * an Integer resource id or a String for Glide. onaPayByPaymentHistory receives a chosen past
     * method.
     */
    public interface PaymentClickListener {

        void onPayByWallet(String walletTitle, String type, Object image);

        void onaPayByPaymentHistory(PaymentHistory history);

        void onOpenPaymentMethod();
    }

    /**
     * Binds each PaymentDialog as a row with title, icon, optional description and a radio button
     * checked for the remembered position.
     */
    private class PaymentItemAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final List<PaymentDialog> paymentDialogs;
        private boolean checkShipping = false;

        PaymentItemAdapter(List<PaymentDialog> paymentDialogs, boolean checkShipping) {
            this.paymentDialogs = paymentDialogs;
            this.checkShipping = checkShipping;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final PaymentDialog dialog = paymentDialogs.get(position);
            if (dialog != null) {
                holder.text.setText(dialog.getTitle());
                // The icon may be an Integer drawable resource or a String loaded with Glide. Any
                // other type leaves whatever image the recycled view held before.
                if (dialog.getImageView() instanceof Integer) {
                    holder.imgIcon.setImageResource(Integer.parseInt(dialog.getImageView().toString()));
                } else if (dialog.getImageView() instanceof String) {
                    Glide.with(holder.imgIcon.getContext()).load(dialog.getImageView().toString()).into(holder.imgIcon);
                }

                if (dialog.getType().equals("wallet")) {
                    if (dialog.getType().equals("back_wallet")) {
                        holder.imgIcon.setImageTintList(holder.imgIcon.getContext().getResources().getColorStateList(R.color.colorPrimary));
                    }
                }
                // The description is hidden when null or empty and is set visible otherwise,
                // because recycled rows may arrive in either state.
                if (dialog.getDescription() != null && !dialog.getDescription().equals("")) {
                    holder.description_txt.setVisibility(View.VISIBLE);
                    holder.description_txt.setText(dialog.getDescription());
                } else holder.description_txt.setVisibility(View.GONE);
                // Rebinding after notifyDataSetChanged moves the check mark to the chosen row.
                holder.radioButton.setChecked(notePosition == position);

                // The row and its radio button share one handler, so a tap on either selects the
                // option. The title passed is the text shown in the row.
                holder.itemView.setOnClickListener(v -> onClickView(position, holder.text.getText().toString(), dialog.getType(), dialog.getImageView()));
                holder.radioButton.setOnClickListener(v -> onClickView(position, holder.text.getText().toString(), dialog.getType(), dialog.getImageView()));
            }
        }

        /**
         * Does nothing while the sheet is detached. Otherwise it clears the history selection,
         * records the position, notifies the host, rebinds and dismisses. For example, tapping row
         * 2 sets notePosition to 2 and noteHistoryPostion to -1, so on the next open only row 2 is
         * checked.
         */
        private void onClickView(int position, String title, String type, Object img) {
            if (mPaymentClickListener != null) {
                PaymentHistoryAdapter.noteHistoryPostion = -1;
                notePosition = position;
                mPaymentClickListener.onPayByWallet(title, type, img);
                paymentItemAdapter.notifyDataSetChanged();
                dismiss();
            }
        }

        @Override
        public int getItemCount() {
            return paymentDialogs.size();
        }
    }

    /**
     * Holds the views of one fragment_item_list_dialog_item row, looked up once when the row is
     * inflated.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView description_txt;
        final ImageView imgIcon;
        final ImageView imgCheck;
        final RadioButton radioButton;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_item_list_dialog_item, parent, false));
            text = itemView.findViewById(R.id.text);
            imgIcon = itemView.findViewById(R.id.icon);
            imgCheck = itemView.findViewById(R.id.check);
            radioButton = itemView.findViewById(R.id.radioBtn);
            description_txt = itemView.findViewById(R.id.description_txt);
        }
    }

    /**
     * Choosing a past method sets notePosition to -2, so no option row stays checked. It then
     * passes the entry to the host, rebinds the history list and dismisses.
     */
    private final PaymentHistoryAdapter.OnClickOnPaymentHistory paymentHistory = new PaymentHistoryAdapter.OnClickOnPaymentHistory() {
        @Override
        public void onClickOnPayment(@NonNull PaymentHistory v, View view) {
            notePosition = -2;
            mPaymentClickListener.onaPayByPaymentHistory(v);
            paymentHistoryAdapter.notifyDataSetChanged();
            dismiss();
        }

        @Override
        public void onClickOnRemove(int ref, int position) {

        }
    };
}
