/*
 * Renders wallet transactions, each row showing a description, a coloured status, a signed amount
 * with currency and a localized date. The description starts from a template looked up in
 * Constant.serviceLanguage by the descriptionTranslate key; its placeholder tokens are filled from
 * whichever transaction fields are non-null, and the raw description is used when no template
 * exists. A non-null type then overrides that text with a deposit, "paid you" or "you paid" line
 * and picks the amount's sign and colour. clear() empties the list in place and sends one removal
 * notification.
 */
package com.talvirix.mealtemple.ui.payment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.model.PaymentTransaction;
import com.talvirix.mealtemple.helper.DateUtil;
import com.talvirix.mealtemple.helper.Util;

import java.util.List;

public class PaymentTransactionAdapter extends RecyclerView.Adapter<PaymentTransactionAdapter.ViewHolder> {

    /**
     * The list given to the constructor is stored and used directly, so clear() removes items from
     * that same list object.
     */
    private List<PaymentTransaction> paymentTransactions;
    private final Context context;
    private final OnClickPaymentTransaction onClickPaymentTransaction;


    public PaymentTransactionAdapter(List<PaymentTransaction> paymentTransactions, OnClickPaymentTransaction onClickPaymentTransaction, Context context) {
        this.paymentTransactions = paymentTransactions;
        this.onClickPaymentTransaction = onClickPaymentTransaction;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_transaction_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentTransaction paymentTransaction = paymentTransactions.get(position);
        if (paymentTransaction != null){

            String orderRefNumber = paymentTransaction.getOrderRefNumber();
            String refUserName = paymentTransaction.getRefUserName();
            String orderNumber = paymentTransaction.getOrderNumber();
            String amount = paymentTransaction.getAmount();
            String currencyCode = paymentTransaction.getCurrencyCode();
            String pspName = paymentTransaction.getPspName();
            String rewardAmount = paymentTransaction.getRewardAmount();

            // Templates carry literal tokens such as psp_name, order_ref_number, ref_user_name,
            // order_number, amount_, currency_code and reward_amount; replace swaps every
            // occurrence, and any token left unfilled stays in the shown text.
            if (Constant.serviceLanguage.containsKey(paymentTransaction.getDescriptionTranslate())){
                String des = Constant.serviceLanguage.get(paymentTransaction.getDescriptionTranslate());
                // The branch order sets priority: the first non-null of pspName, refUserName,
                // orderRefNumber and rewardAmount decides which group of tokens is filled.
                if (des != null){
                    if (pspName != null){
                        if ((orderRefNumber != null && refUserName != null) && amount != null && currencyCode != null){
                            // Example: template "Paid psp_name for order_ref_number" with pspName
                            // "Wallet" and order ref "A12" gives "Paid Wallet for #A12"; the order
                            // ref always gains a leading '#'.
                            des = des.replace("psp_name", pspName)
                                    .replace("order_ref_number", "#"+orderRefNumber)
                                    .replace("ref_user_name", refUserName)
                                    .replace("amount_", amount)
                                    .replace("currency_code", currencyCode);
                        }else {
                            // Unless the order ref, user name, amount and currency are all
                            // present, only psp_name is filled, even if some of those fields
                            // exist.
                            des = des.replace("psp_name", pspName);
                        }
                    }else if (refUserName != null){
                        if ((orderRefNumber != null && orderNumber != null) && amount != null && currencyCode != null){
                            des = des.replace("ref_user_name", refUserName)
                                    .replace("order_ref_number", "#"+orderRefNumber)
                                    .replace("order_number", orderNumber)
                                    .replace("amount_", amount)
                                    .replace("currency_code", currencyCode);
                        }else if (orderNumber != null && (amount != null && currencyCode != null)){
                            des = des.replace("ref_user_name", refUserName)
                                            .replace("order_number", orderNumber)
                                                    .replace("amount_", amount)
                                                    .replace("currency_code", currencyCode);
                        }else if (amount != null && currencyCode != null){
                            String replaced = des.replace("ref_user_name", refUserName)
                                    .replace("amount_", amount)
                                    .replace("currency_code", currencyCode);
                            // The reward check runs on the text after the other replacements; when
                            // it passes, des is rebuilt from the untouched template with
                            // reward_amount filled as well, otherwise the three-token version is
                            // kept.
                            if (rewardAmount != null && replaced.contains("reward_amount")){
                                des = des.replace("reward_amount", rewardAmount)
                                        .replace("ref_user_name", refUserName)
                                        .replace("amount_", amount)
                                        .replace("currency_code", currencyCode);
                            }else {
                                des = replaced;
                            }
                        }else{
                            des = des.replace("ref_user_name", refUserName);
                        }
                    }else if (orderRefNumber != null){
                        if (orderNumber != null && (amount != null && currencyCode != null)){
                            des = des.replace("order_ref_number", "#"+orderRefNumber)
                                    .replace("order_number", orderNumber)
                                    .replace("amount_", amount)
                                    .replace("currency_code", currencyCode);
                        }else if (amount != null && currencyCode != null){
                            des = des.replace("order_ref_number", "#"+orderRefNumber)
                                            .replace("amount_", amount)
                                                    .replace("currency_code", currencyCode);
                        }else{
                            des = des.replace("order_ref_number", "#"+orderRefNumber);
                        }
                    }else if (rewardAmount != null){
                        des = des.replace("reward_amount", rewardAmount);
                    }
                }
                holder.descriptionTv.setText(des);
            }else{
                holder.descriptionTv.setText(paymentTransaction.getDescription());
            }

            String status = "";
            // Known status codes map to localized labels; unknown codes are shown raw, and a null
            // status leaves the label empty while the text keeps the colour the recycled holder
            // last had.
            if (paymentTransaction.getStatus() != null){
                switch (paymentTransaction.getStatus()){
                    // Green for success, grey for pending, and the same red for failed, blocked
                    // and any unrecognized code.
                    case "SUCCESSFULL":
                        status = context.getString(R.string.successfull);
                        holder.status.setTextColor(Color.parseColor("#00c853"));
                        break;
                    case "FAILED":
                        status = context.getString(R.string.failed);
                        holder.status.setTextColor(Color.parseColor("#af1022"));
                        break;
                    case "PENDING":
                        status = context.getString(R.string.pending);
                        holder.status.setTextColor(Color.parseColor("#6d6d6d"));
                        break;
                    case "BLOCKED":
                        status = context.getString(R.string.blocked);
                        holder.status.setTextColor(Color.parseColor("#af1022"));
                        break;
                    default:
                        status = paymentTransaction.getStatus();
                        holder.status.setTextColor(Color.parseColor("#af1022"));
                }
            }

            holder.status.setText(status);

            String symbol;

            // A non-null type replaces the description set above: TOP_UP shows the deposit label,
            // IN shows the user name followed by "paid you", and every other type shows "you paid"
            // followed by the user name. Only a null type keeps the template text.
            if (paymentTransaction.getType() != null){
                if (paymentTransaction.getType().equals("TOP_UP")){
                    holder.descriptionTv.setText(context.getString(R.string.deposit));
                    holder.amountTv.setTextColor(Color.parseColor("#00c853"));
                    symbol = "+";
                }else if (paymentTransaction.getType().equals("IN")){
                    String paid_you = paymentTransaction.getRefUserName() + " " + context.getString(R.string.paid_you);
                    holder.descriptionTv.setText(paid_you);
                    holder.amountTv.setTextColor(Color.parseColor("#00c853"));
                    symbol = "+";
                }else{
                    String you_paid = context.getString(R.string.you_paid) + " " +paymentTransaction.getRefUserName();
                    holder.descriptionTv.setText(you_paid);
                    holder.amountTv.setTextColor(Color.parseColor("#af1022"));
                    symbol = "-";
                }
            }else{
                symbol = "";
                holder.amountTv.setTextColor(Color.parseColor("#9e9e9e"));
            }

            holder.dateTv.setText(DateUtil.formatDateUptoCurrentRegion(paymentTransaction.getCreatedAt()));

            if (paymentTransaction.getAmount() != null){
                // The text is the sign, the currency code and the string from
                // Util.stringFormatPrice, separated by single spaces, for example "- USD "
                // followed by the formatted amount.
                holder.amountTv.setText(String.format("%s %s %s", symbol , paymentTransaction.getCurrencyCode(), Util.stringFormatPrice(paymentTransaction.getAmount())));
            }else {
                holder.amountTv.setText("");
            }

            holder.itemView.setOnClickListener(view -> onClickPaymentTransaction.onClickTransaction(paymentTransaction));

            // The last row gets the bottom-rounded card and no divider, the first row the
            // top-rounded card, and middle rows plain white with a divider; a single-row list
            // takes only the last-row branch.
            if(paymentTransactions.size() - 1 == position){
                holder.itemView.setBackgroundResource(R.drawable.card_view_white_border_bottom);
                holder.viewLine.setVisibility(View.GONE);
            } else if(position == 0){
                holder.itemView.setBackgroundResource(R.drawable.card_view_whtie_border_top);
            } else {
                holder.itemView.setBackgroundResource(R.color.white);
                holder.viewLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return paymentTransactions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView order_number, amountTv, dateTv, descriptionTv, status;
        View viewLine;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            amountTv = itemView.findViewById(R.id.price);
            dateTv = itemView.findViewById(R.id.date);
            descriptionTv = itemView.findViewById(R.id.title);
            status = itemView.findViewById(R.id.status);
            viewLine = itemView.findViewById(R.id.viewLine);
        }
    }

    /**
     * Removes index 0 once for each original item, then sends one range notification; an empty
     * list sends none.
     */
    public void clear() {
        int size = paymentTransactions.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                paymentTransactions.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    public interface OnClickPaymentTransaction{
        void onClickTransaction(PaymentTransaction paymentTransaction);
    }
}
