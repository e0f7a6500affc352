/*
 * Shows saved waypoint coordinates as list rows and turns each latitude and longitude into a
 * readable address with the platform Geocoder while a row is bound. The Context captured when a
 * row view is created is reused by onBindViewHolder to build the Geocoder, so views must be
 * created before any binding. Only rows that resolve to an address line forward clicks, with their
 * waypoint, to the supplied listener.
 */
package com.talvirix.mealtemple.ui.taxi.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.WayPointLatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class HistoryPlaceAdapter extends RecyclerView.Adapter<HistoryPlaceAdapter.HistoryPlaceViewHolder> {

    private final List<WayPointLatLng> wayPointLatLngs;
    private final OnPlaceClickListener onPlaceClickListener;
    /**
     * Set in onCreateViewHolder and null until the first row view is created.
     */
    private Context context;

    public HistoryPlaceAdapter(List<WayPointLatLng> wayPointLatLngs, OnPlaceClickListener onPlaceClickListener) {
        // The caller's list is kept by reference, not copied, so its size drives getItemCount.
        this.wayPointLatLngs = wayPointLatLngs;
        this.onPlaceClickListener = onPlaceClickListener;
    }

    @Override
    public HistoryPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_place_history,
                parent, false);
        context = parent.getContext();

        return new HistoryPlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryPlaceViewHolder holder, int position) {
        WayPointLatLng wayPointLatLng = wayPointLatLngs.get(position);
        // A null entry skips all updates, so a recycled row keeps the text and click listener of
        // whatever it showed before.
        if (wayPointLatLng != null) {

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Cleared before the lookup so a recycled row cannot keep the listener of a previously
            // bound waypoint.
            holder.view.setOnClickListener(null);

            try {
                // The last argument asks for at most one match, which is why only index 0 is read.
                List<Address> addresses = geocoder.getFromLocation(
                        wayPointLatLng.getLatitute(),
                        wayPointLatLng.getLongitute(),
                        1
                );

                // No usable address for these coordinates falls back to the "ocean" label
                try {
                    // An empty result list makes get(0) throw, which the surrounding catch turns
                    // into the ocean label; a null first line leaves the text unchanged and the row
                    // without a click listener.
                    if (addresses.get(0).getAddressLine(0) != null) {
                        String fullName = addresses.get(0).getAddressLine(0);
                        holder.placeText.setText(fullName);

                        // The click listener is set only when an address line was found, so rows
                        // falling back to the ocean label (or failing with IOException) have no
                        // click listener.
                        holder.view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The listener may throw IOException; it is printed and
                                    // swallowed so a failed click does not escape onClick.
                                    onPlaceClickListener.onPlaceClick(holder.view, wayPointLatLng);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    holder.placeText.setText(R.string.ocean);
                }

            } catch (IOException e) {
                // A failed lookup leaves the row blank rather than showing stale text.
                holder.placeText.setText("");
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return wayPointLatLngs.size();
    }

    class HistoryPlaceViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView placeText;

        HistoryPlaceViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            // The text view is looked up once per row view and reused on every rebind.
            placeText = itemView.findViewById(R.id.placeText);
        }
    }

    public interface OnPlaceClickListener {
        /**
         * Declares IOException, which forces the try/catch inside the row's onClick.
         */
        void onPlaceClick(View view, WayPointLatLng wayPointLatLng) throws IOException;
    }

}
