package com.talvirix.mealtemple.ui.home;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.TextView;

import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The location picker. It starts at "userLat"/"userLng" (with "gotoMap") or at the current
 * position, shows the address of the position under the map's centre, and gives back
 * "delivery_address", "lat" and "lng" with RESULT_OK. Opened with no extras (the delivery location
 * of the app) the pick becomes the current position; with "action"="edit_address" the address is
 * kept as oldEditShippingDeliver for the order screen.
 */
public class MapsActivity extends BaseActivity {

    /** The address last picked for a delivery address being edited; null when none. */
    public static String oldEditShippingDeliver;

    private TextView addressTv;
    private double lat, lng;
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        addressTv = findViewById(R.id.txtAddress);
        findViewById(R.id.btnConfirm).setOnClickListener(v -> confirm());
        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());
        // With "gotoMap", the screen starts at the passed coordinates, falling back to
        // latitude/longitude for a missing extra.
        if (getIntent().hasExtra("gotoMap"))
            onMapCentreChanged(getIntent().getDoubleExtra("userLat", latitude), getIntent().getDoubleExtra("userLng", longitude));
        else
            onMapCentreChanged(latitude, longitude);
    }

    /** The map (a device view, not built here) calls this when its centre settles on a position. */
    public void onMapCentreChanged(double latitude, double longitude) {
        lat = latitude;
        lng = longitude;
        // This coordinate text is the fallback address. Locale.US keeps a dot as the decimal mark,
        // so 1.5, 2.25 gives "1.50000, 2.25000" on every device.
        address = String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
        try {
            // Geocoder throws IOException when its service can't answer, and
            // IllegalArgumentException for coordinates out of range. Both keep the fallback.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null)
                address = addresses.get(0).getAddressLine(0);
        } catch (IOException | IllegalArgumentException e) {
            // no geocoder answer: the coordinates stand for the address
        }
        addressTv.setText(address);
    }

    private void confirm() {
        String action = getIntent().getStringExtra("action");
        // Editing an address stores it for the order screen and leaves the app's position
        // unchanged.
        if ("edit_address".equals(action)) {
            oldEditShippingDeliver = address;
        } else if (!getIntent().hasExtra("gotoMap") && action == null) {
            latitude = lat;
            longitude = lng;
            MockupData.DELIVERY_ADDRESS = address;
        }
        // Every confirm answers with the picked address and coordinates, whatever the mode.
        Intent data = new Intent();
        data.putExtra("delivery_address", address);
        data.putExtra("lat", lat);
        data.putExtra("lng", lng);
        setResult(RESULT_OK, data);
        finish();
    }
}
