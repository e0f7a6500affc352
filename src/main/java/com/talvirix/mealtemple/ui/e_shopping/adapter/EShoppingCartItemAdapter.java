/*
 * Binds cart products into swipeable rows in one of two modes chosen by the action string. "show"
 * is read-only, with a plain price, an "x qty" label, a per-unit weight, and no plus, minus, swipe
 * or edit. Any other value is editable. Edits write straight into the ProductEShoppingDetail
 * objects of the list given to the constructor, which is held as given, and are reported through
 * onItemEditedListener: "qty" after a plus or minus tap, "edit" when the edit button is tapped,
 * and onLastItemRemove before any confirmed removal.
 */
package com.talvirix.mealtemple.ui.e_shopping.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.model.ProductEShoppingDetail;
import com.talvirix.mealtemple.helper.Util;

import java.util.List;

public class EShoppingCartItemAdapter extends RecyclerView.Adapter<EShoppingCartItemAdapter.ViewHolder> {

    final onItemEditedListener mOnItemEditedListener;
    final List<ProductEShoppingDetail> productEShoppingDetailList;
    /**
     * A scratch value shared by all rows and reloaded from the product's quantity at the start of
     * each plus or minus tap.
     */
    int count = 0;
    private String action;

    public EShoppingCartItemAdapter(onItemEditedListener listener, List<ProductEShoppingDetail> productDetails, String action) {
        mOnItemEditedListener = listener;
        productEShoppingDetailList = productDetails;
        this.action = action;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_order_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ProductEShoppingDetail p = productEShoppingDetailList.get(position);
        // A null entry returns before any text or click handler is set for that row.
        if (p == null) return;
        Glide.with(holder.itemImage.getContext()).load(p.getMain_image()).into(holder.itemImage);
        holder.itemNameTv.setText(p.getTitle());
        if (action.equals("show")) {
            holder.priceTv.setText(Constant.CURRENCYSIGNAMAZON + " " + Util.formatPriceAmazonNoExchange(p.getPrice()));
            holder.subView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.GONE);
            holder.swipe_layout.setSwipeEnabled(false);
            holder.numberTv.setText("x " + p.getQty());
            double w = p.getWeightKG();
            // The label shows weight per unit; for example, a weight of 3.0 with qty 2 shows
            // "(1.5Kg)", and a weight of 0 leaves the label unset.
            if (w > 0) {
                holder.txtWeight.setText("("+(w/p.getQty() + "Kg)"));
            }
        } else {
            holder.subView.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.VISIBLE);
            // Editable mode formats the price with formatPriceAmazon, while "show" mode uses
            // formatPriceAmazonNoExchange.
            holder.priceTv.setText(Constant.CURRENCYSIGNAMAZON + " " + Util.formatPriceAmazon(p.getPrice()));
            holder.numberTv.setText("" + p.getQty());
        }
        holder.linear_item.setBackgroundResource(R.color.white);
        holder.specialInstructionTv.setText(p.getProductOptionString());

        // Deletion asks first, and the dialog cannot be dismissed by tapping outside it, so the
        // user must choose OK or cancel.
        holder.buttonDeleteItem.setOnClickListener(v -> {
            Activity caller = (Activity) v.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(caller, R.style.DialogTheme);

            builder.setMessage(caller.getString(R.string.do_you_want_to_remove));
            builder.setNegativeButton(caller.getString(R.string.cancel), null);
            builder.setPositiveButton(caller.getString(R.string.ok), (dialog, which) -> {
                if (!productEShoppingDetailList.isEmpty()) {
                    // The owner is told before the local remove, so it can update its own list and
                    // totals first.
                    mOnItemEditedListener.onLastItemRemove(p);
                }
                productEShoppingDetailList.remove(p);
                // A full refresh is used because removal shifts the positions of every later row.
                notifyDataSetChanged();
            });
            builder.setCancelable(false);
            builder.show();
        });
        holder.subView.setOnClickListener(view -> {
            count = p.getQty();
            // Quantities above 1 drop by one and are reported as "qty"; at 1 the user is asked to
            // remove the item instead, so this button never takes a quantity below 1. For example,
            // 3 becomes 2.
            if (count != 1) {
                count--;
                holder.numberTv.setText(count + "");
                p.setQty(count);
                mOnItemEditedListener.onOrderItemEditQty("qty", p, position);
                notifyDataSetChanged();
            } else {
                // The removal prompt is shown only while the button reports itself as pressed.
                if (holder.subView.isPressed()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext(), R.style.DialogTheme);
                    builder.setMessage(R.string.are_you_sure_to_remove);
                    builder.setNegativeButton(holder.itemView.getContext().getString(R.string.cancel), null);
                    builder.setPositiveButton(holder.itemView.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            count--;
                            if (!productEShoppingDetailList.isEmpty()) {
                                mOnItemEditedListener.onLastItemRemove(p);
                            }
                            productEShoppingDetailList.remove(p);
                            notifyDataSetChanged();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        });
        // There is no upper limit; each tap adds one, so 2 becomes 3, and the change is reported
        // with this row's bind-time position.
        holder.addView.setOnClickListener(view -> {
            count = p.getQty();
            count += 1;
            holder.numberTv.setText(count + "");
            p.setQty(count);
            mOnItemEditedListener.onOrderItemEditQty("qty", p, position);
            notifyDataSetChanged();
        });
        holder.editItem_btn.setOnClickListener(view -> {
            mOnItemEditedListener.onOrderItemEditQty("edit", p, position);
            // Closes the swipe so the row is back in its rest state when the edit screen returns.
            holder.swipe_layout.close();
        });

        holder.swipe_layout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                // With the interval equal to the total time, the timer ticks at most once and
                // simply closes the row 2.5 seconds after the swipe is released.
                new CountDownTimer(2500, 2500) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        holder.swipe_layout.close();
                    }
                }.start();
            }

            @Override
            public void onClose(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }
        });
        // Editing is offered only outside the read-only "show" mode.
        if (action.equals("show")) holder.editItem_btn.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return productEShoppingDetailList.size();
    }

    /**
     * Empties the caller's list in place from the front and then sends one range notification for
     * all removed rows.
     */
    public void clear() {
        final int size = productEShoppingDetailList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++)
                productEShoppingDetailList.remove(0);
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * onLastItemRemove is called for every confirmed removal, from the delete button or from minus
     * at quantity 1, not only for the last item.
     */
    public interface onItemEditedListener {
        void onOrderItemEditQty(String action, ProductEShoppingDetail product, int position);

        void onLastItemRemove(ProductEShoppingDetail product);
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not have to look them up
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View subView, addView;
        TextView numberTv, priceTv, optionTv, addOnTv, itemNameTv, specialInstructionTv, afterPriceTv, txtWeight;
        ImageView itemImage;
        LinearLayout buttonDeleteItem, editItem_btn, linear_item;
        SwipeLayout swipe_layout;

        ViewHolder(View itemView) {
            super(itemView);
            subView = itemView.findViewById(R.id.sub);
            addView = itemView.findViewById(R.id.add);
            numberTv = itemView.findViewById(R.id.number);
            priceTv = itemView.findViewById(R.id.priceTv);
            optionTv = itemView.findViewById(R.id.options);
            addOnTv = itemView.findViewById(R.id.addons);
            itemNameTv = itemView.findViewById(R.id.name);
            buttonDeleteItem = itemView.findViewById(R.id.buttonDeleteItem);
            itemImage = itemView.findViewById(R.id.product_image);
            specialInstructionTv = itemView.findViewById(R.id.special_instruction);
            afterPriceTv = itemView.findViewById(R.id.afterPriceTv);
            editItem_btn = itemView.findViewById(R.id.editItem_btn);
            linear_item = itemView.findViewById(R.id.linear_item);
            swipe_layout = itemView.findViewById(R.id.swipe_layout);
            txtWeight = itemView.findViewById(R.id.txtWeight);
        }
    }
}
