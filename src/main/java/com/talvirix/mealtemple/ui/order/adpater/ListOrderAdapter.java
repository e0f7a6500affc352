/*
 * Binds a list of orders to rows of layout_order, showing each order's account name, a localised
 * status with an order-type suffix, the order number, the price and the date. The adapter keeps
 * the caller's list object rather than a copy, so clear() empties that same list and reports the
 * removal as one range. A tap on a row passes the bound Order to the OrderItemClickListener. Each
 * row's background depends on where it sits in the list, so the rows together look like one card.
 */
package com.talvirix.mealtemple.ui.order.adpater;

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
import com.talvirix.mealtemple.api.model.Order;
import com.talvirix.mealtemple.helper.DateUtil;
import com.talvirix.mealtemple.helper.Util;

import java.util.List;
import java.util.Locale;

public class ListOrderAdapter extends RecyclerView.Adapter<ListOrderAdapter.MyViewHolder> {

    /**
     * This is the same list object the caller passed in: onBindViewHolder and getItemCount read
     * from it and clear() removes from it. Changes made elsewhere only show after a matching
     * notify call.
     */
    private final List<Order> orderDetailArrayList;
    /**
     * Used to resolve the localised status strings in onBindViewHolder.
     */
    private final Context context;
    private final OrderItemClickListener itemClickListener;

    public ListOrderAdapter(List<Order> orderDetailArrayList, OrderItemClickListener itemClickListener, Context context) {
        this.orderDetailArrayList = orderDetailArrayList;
        this.itemClickListener = itemClickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_order, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Status and order type are compared with equalsIgnoreCase on the getter results, so both must
     * be non-null for every order. Status values not matched below are shown exactly as received.
     */
    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Order orderDetail = orderDetailArrayList.get(position);
        String priceStr;
        // The currency sign is used only once a config is loaded; without one the price reads
        // "N/A" followed by the formatted amount.
        if (Constant.getConfig() != null) {
            priceStr = orderDetail.getCurrencySign();
        } else {
            priceStr = "N/A";
        }
        holder.shopNameTv.setText(orderDetail.getAccountName());
        String status;
        if (orderDetail.getStatus().equalsIgnoreCase("NEW"))
            status = context.getString(R.string.new_sta);
        else if (orderDetail.getStatus().equalsIgnoreCase("PENDING"))
            status = context.getString(R.string.pending_s);
        else if (orderDetail.getStatus().equalsIgnoreCase("PREPARING"))
            status = context.getString(R.string.preparing_s);
        else if (orderDetail.getStatus().equalsIgnoreCase("DELIVERING"))
            status = context.getString(R.string.delvelop_s);
        else if (orderDetail.getStatus().equalsIgnoreCase("COMPLETE"))
            status = context.getString(R.string.completed_s);
        else if (orderDetail.getStatus().equalsIgnoreCase("REJECT"))
            status = context.getString(R.string.reject_s);
        else if (orderDetail.getStatus().equalsIgnoreCase("CANCELLED"))
            status = context.getString(R.string.cancelled_s);
        else if (orderDetail.getStatus().equalsIgnoreCase("FAILED"))
            status = context.getString(R.string.faild_s);
        else
            status = orderDetail.getStatus();
        // A completed order shows its status alone; the others get the type suffix. Both branches
        // set the same colour.
        if (!orderDetail.getStatus().equalsIgnoreCase("COMPLETE")) {
            holder.statusTv.setTextColor(Color.parseColor("#9C50FD"));
            // Any order type other than delivery, send or amazon_order gets the taxi suffix.
            // Example: status PENDING with type send shows the pending string, then " | ", then
            // the send string, with a trailing space.
            if (orderDetail.getType_order().equalsIgnoreCase("delivery"))
                holder.statusTv.setText(String.format(Locale.US, "%s | %s ", status, holder.statusTv.getContext().getString(R.string.food_st)));
            else if (orderDetail.getType_order().equalsIgnoreCase("send"))
                holder.statusTv.setText(String.format(Locale.US, "%s | %s ", status, holder.statusTv.getContext().getString(R.string.send_st)));
            else if (orderDetail.getType_order().equalsIgnoreCase("amazon_order"))
                holder.statusTv.setText(String.format(Locale.US, "%s | %s ", status, holder.statusTv.getContext().getString(R.string.e_shopping).toUpperCase()));
            else
                holder.statusTv.setText(String.format(Locale.US, "%s | %s ", status, holder.statusTv.getContext().getString(R.string.taxi_st)));
        } else {
            holder.statusTv.setTextColor(Color.parseColor("#9C50FD"));
            holder.statusTv.setText(status);
        }
        // %d needs an integral order number, and the label is read from the view's own context,
        // giving text such as "<label>: 42".
        holder.orderNumberTv.setText(String.format(Locale.US, "%s: %d", holder.orderNumberTv.getContext().getString(R.string.order_number), orderDetail.getOrder_number()));
        // amazon_order rows always show the amount. Other types show "---" until their waypoint
        // and its coordinate list are both present.
        if (orderDetail.getType_order().equalsIgnoreCase("amazon_order")) {

            holder.totalPriceTv.setText(String.format("%s %s", priceStr, Util.formatPrice(orderDetail.getAmount(), orderDetail.getDecimalPlaces())));
        } else {
            if (orderDetail.getWaypoint() == null || orderDetail.getWaypoint().getListLatLng() == null)
                holder.totalPriceTv.setText("---");
            else
                holder.totalPriceTv.setText(String.format("%s %s", priceStr, Util.formatPrice(orderDetail.getAmount(), orderDetail.getDecimalPlaces())));
        }
        holder.dateTv.setText(DateUtil.formatDateUptoCurrentRegion(orderDetail.getDateOrder()));
        // The lambda captures this row's Order, so a tap reports the order that was bound when the
        // listener was set.
        holder.row.setOnClickListener(view -> itemClickListener.onOrderItemClick(orderDetail));
        // With three orders, row 0 gets the top-border card, row 1 a white background with its
        // divider shown, and row 2 the bottom-border card with the divider hidden. A single order
        // gets the full card and no divider.
        if (orderDetailArrayList.size() == 1) {
            holder.itemView.setBackgroundResource(R.drawable.card_view);
            holder.viewLine.setVisibility(View.GONE);
        } else if (orderDetailArrayList.size() - 1 == position) {
            holder.itemView.setBackgroundResource(R.drawable.card_view_white_border_bottom);
            holder.viewLine.setVisibility(View.GONE);
        } else {
            if (position == 0)
                holder.itemView.setBackgroundResource(R.drawable.card_view_whtie_border_top);
            else {
                holder.itemView.setBackgroundResource(R.color.white);
                holder.viewLine.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return orderDetailArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView orderNumberTv;
        final TextView totalPriceTv;
        final TextView dateTv;
        final TextView shopNameTv;
        final View row;
        final TextView statusTv;
        final View viewLine;

        MyViewHolder(View view) {
            super(view);
            orderNumberTv = view.findViewById(R.id.order_number);
            totalPriceTv = view.findViewById(R.id.total_price);
            dateTv = view.findViewById(R.id.date);
            shopNameTv = view.findViewById(R.id.shop_name);
            row = view;
            statusTv = view.findViewById(R.id.status);
            viewLine = view.findViewById(R.id.viewLine);
        }
    }

    public interface OrderItemClickListener {
        void onOrderItemClick(Order orderDetail);
    }

    /**
     * Removes from the front once per original element. A list of 3 takes three remove(0) calls
     * and then one notifyItemRangeRemoved(0, 3). An empty list sends no notification.
     */
    public void clear() {
        int size = orderDetailArrayList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                orderDetailArrayList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }
}
