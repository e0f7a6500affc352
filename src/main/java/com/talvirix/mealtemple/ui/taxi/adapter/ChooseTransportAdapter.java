/*
 * Binds one row per Services entry, by position. Each row shows the service type, a price prefixed
 * with the global config's currency sign when there is one, and a coupon label. The drop-off and
 * coupon flags are fixed at construction, so showing a different state takes a new adapter. A row
 * tap hands the row's view and its Services object to the listener. clear() empties the list and
 * tells the RecyclerView the removed range.
 */
package com.talvirix.mealtemple.ui.taxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.model.Services;
import com.talvirix.mealtemple.helper.Util;

import java.util.List;

/**
 * The ride types offered for a trip, each with its price: the whole trip's price, or the price per
 * km when no drop-off was chosen. withCoupon 1 marks prices the coupon has lowered.
 */
public class ChooseTransportAdapter extends RecyclerView.Adapter<ChooseTransportAdapter.TransportViewHolder> {

    private final OnTransportClickListener onTransportClickListener;
    private final List<Services> servicesList;
    private final boolean withoutDropLatLng;
    /**
     * An int rather than a boolean: only the value 1 shows the coupon label, and any other value
     * hides it.
     */
    private final int withCoupon;

    public ChooseTransportAdapter(OnTransportClickListener onTransportClickListener, List<Services> servicesList,
                                  boolean withoutDropLatLng, int withCoupon) {
        this.onTransportClickListener = onTransportClickListener;
        this.servicesList = servicesList;
        this.withoutDropLatLng = withoutDropLatLng;
        this.withCoupon = withCoupon;
    }

    @Override
    public TransportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_transport, parent, false);
        return new TransportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransportViewHolder holder, int position) {
        Services services = servicesList.get(position);
        holder.serviceType.setText(services.getServiceType());
        // With a config sign of "$", the price reads "$ " followed by Util.formatPrice's text.
        // Without a config or a sign, the number stands alone.
        String price = Util.formatPrice(services.getTotalPrice());
        if (Constant.getConfig() != null && Constant.getConfig().getCurrencySign() != null)
            price = Constant.getConfig().getCurrencySign() + " " + price;
        // The per_km string takes the whole priced text, currency sign included, as its format
        // argument.
        holder.price.setText(withoutDropLatLng ? holder.itemView.getContext().getString(R.string.per_km, price) : price);
        holder.coupon.setVisibility(withCoupon == 1 ? View.VISIBLE : View.GONE);
        // The lambda captures this position's Services object, so the tap reports the item the row
        // was bound to.
        holder.itemView.setOnClickListener(v -> onTransportClickListener.onTransportClick(v, services));
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
    }

    /**
     * Empties the list in place; the caller's list is the same object.
     */
    public void clear() {
        // The size is read before clearing because the removal notice needs the count; after
        // clear() it would be 0. An empty list notifies a range of 0.
        int size = servicesList.size();
        servicesList.clear();
        notifyItemRangeRemoved(0, size);
    }

    static class TransportViewHolder extends RecyclerView.ViewHolder {
        TextView serviceType;
        TextView price;
        TextView coupon;

        /**
         * Looks up the three text views once per inflated row, rather than on every bind.
         */
        TransportViewHolder(View itemView) {
            super(itemView);
            serviceType = itemView.findViewById(R.id.txtServiceType);
            price = itemView.findViewById(R.id.txtPrice);
            coupon = itemView.findViewById(R.id.txtCoupon);
        }
    }

    public interface OnTransportClickListener {
        void onTransportClick(View view, Services services);
    }
}
