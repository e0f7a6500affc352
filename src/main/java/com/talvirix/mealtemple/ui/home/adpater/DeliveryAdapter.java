/*
 * Binds a list of DeliveryAddress objects into rows inflated from layout_delivery_item and
 * forwards select, delete and edit taps to an ItemClickOnDeliveryAddress callback. The action
 * string picks the row variant: "eshopping" shows the edit icon, zip code and first plus last
 * name, while any other value shows a single user name. The campus flag hides editing and deletion
 * and leaves the radio unchecked. The checked row is kept in the static positionNoted, so every
 * DeliveryAdapter instance shares it; a radio tap writes it and each bind reads it.
 */
package com.talvirix.mealtemple.ui.home.adpater;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.DeliveryAddress;

import java.util.List;

public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.ViewHolder> {

    /**
     * Index of the selected address, -1 when none. Because it is static, a value set by one
     * adapter's radio tap is seen when any instance binds its rows.
     */
    public static int positionNoted =  -1;
    private  boolean isKiwiGoCampus =  false;

    private final List<DeliveryAddress> addressList;

    private final ItemClickOnDeliveryAddress itemClickOnDeliveryAddress;
    /**
     * Compared with "eshopping" on every bind by calling equals on this field, so it must not be
     * null.
     */
    private final String action;


    public DeliveryAdapter(List<DeliveryAddress> addressList, String action, boolean isKiwiGoCampus,ItemClickOnDeliveryAddress itemClickOnDeliveryAddress) {
        this.addressList = addressList;
        this.itemClickOnDeliveryAddress =  itemClickOnDeliveryAddress;
        this.action = action;
        this.isKiwiGoCampus = isKiwiGoCampus;
    }

    public interface ItemClickOnDeliveryAddress {

        void selectItem(DeliveryAddress deliveryAddress);

        void deleteItem(DeliveryAddress deliveryAddress, int position);

        void onEditItem(DeliveryAddress deliveryAddress);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_delivery_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DeliveryAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A null list entry skips all binding, so that row keeps whatever text, visibility and
        // listeners its recycled holder already had.
        final DeliveryAddress address = addressList.get(position);
        if (address != null) {
            holder.titleTv.setText(address.getName_template());
            // txtZipCode is only written in the eshopping branch, so in other modes it keeps its
            // layout or recycled text.
            if (action.equals("eshopping")) {
                holder.edit_text.setVisibility(View.VISIBLE);
                holder.txtZipCode.setText(holder.itemView.getContext().getString(R.string.zip_code) + ": " + address.getZip_code());
                holder.userNameTv.setText(holder.itemView.getContext().getString(R.string.user_name) + ": " + address.getFirstName()+" "+address.getLastName());
            } else {
                holder.edit_text.setVisibility(View.GONE);
                holder.userNameTv.setText(holder.itemView.getContext().getString(R.string.user_name) + ": " + address.getNameUser());
            }
            holder.phoneTv.setText(holder.itemView.getContext().getString(R.string.phone_number) + ": " + address.getPhoneUser());
            holder.addressTv.setText(holder.itemView.getContext().getString(R.string.address) + ": " + address.getAddress());
            // Campus mode overrides the edit visibility set above and never shows a checked radio.
            // Otherwise only the row equal to positionNoted is checked; for example, positionNoted
            // 2 checks just the third row.
            if(isKiwiGoCampus){
                holder.edit_text.setVisibility(View.GONE);
                holder.radioBtn.setChecked(false);
                holder.btnDelete.setVisibility(View.GONE);
            }else{
                holder.radioBtn.setChecked(false);
                holder.radioBtn.setChecked(position == positionNoted);
                holder.btnDelete.setVisibility(View.VISIBLE);
            }


            // The lambda captures the bind-time position. The tap stores it in positionNoted
            // before the callback runs, so the next bind of that row shows it checked.
            holder.radioBtn.setOnClickListener(view -> {
                positionNoted = position;
                itemClickOnDeliveryAddress.selectItem(address);
            });

            // deleteItem receives the bind-time index so the caller can remove that entry; this
            // adapter's list is not changed here.
            holder.btnDelete.setOnClickListener(view -> itemClickOnDeliveryAddress.deleteItem(address,position));

            holder.edit_text.setOnClickListener(view -> itemClickOnDeliveryAddress.onEditItem(address));


        }
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    /**
     * Removing index 0 size times empties the list while keeping the same List object the caller
     * passed in. One range notification then covers every removed row, and an empty list sends
     * none. positionNoted is left as it was.
     */
    public void clear() {
        int size = addressList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                addressList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv, userNameTv, phoneTv, addressTv, defaultTv, txtZipCode,txtNui;
        ImageView btnDelete,edit_text;
        RadioButton radioBtn;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.name_template);
            userNameTv = itemView.findViewById(R.id.name_user);
            phoneTv = itemView.findViewById(R.id.phone_user);
            addressTv = itemView.findViewById(R.id.add_user);
            btnDelete = itemView.findViewById(R.id.delete_text);
            radioBtn = itemView.findViewById(R.id.radioBtn);
            defaultTv = itemView.findViewById(R.id.default_text);
            txtZipCode = itemView.findViewById(R.id.txtZipCode);
            edit_text = itemView.findViewById(R.id.edit_text);
            txtNui = itemView.findViewById(R.id.txtNui);

        }
    }
}
