/*
 * The pick-up and drop-off coordinates are held in fields that onCreate seeds and that setDrop
 * alone changes afterwards. onCreate also fills the history list from the "waypointDrive" JSON,
 * and it wires the drop-off field to MapsActivity; a place picked there is prepended to that list
 * and saved back. Next calls TaxiWs with the current coordinates, and both of its success
 * callbacks lead to chooseTransport, which forwards the trip and the offered services to
 * ChooseTransportActivity.
 */
package com.talvirix.mealtemple.ui.taxi;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.model.Services;
import com.talvirix.mealtemple.api.model.WayPointLatLng;
import com.talvirix.mealtemple.api.model.Waypoint;
import com.talvirix.mealtemple.api.request.TaxiWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.MapsActivity;
import com.talvirix.mealtemple.ui.taxi.adapter.HistoryPlaceAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The start of a ride: the pick-up is the rider's position, the drop-off is chosen on the map, among
 * the recent places, or left out. The ride types for the trip are then read and offered on
 * ChooseTransportActivity. The places chosen are kept under the "waypointDrive" preference until a
 * ride is booked. After a cancel, FindDriverActivity reopens this screen with the ride's places in
 * "dropLatLng".
 */
public class TaxiMapActivity extends BaseActivity {
    private double pickLat;
    private double pickLng;
    /**
     * dropLat and dropLng stay 0.0 until setDrop runs. That zero pair is what goes out when no
     * drop-off has been chosen.
     */
    private double dropLat;
    private double dropLng;
    private TextView dropTv;
    private View progressBar;
    /**
     * This list is both what the history list shows and what is saved under "waypointDrive". New
     * picks are added to it in place.
     */
    private List<WayPointLatLng> places = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_map);
        TextView pickTv = findViewById(R.id.txtPickup);
        dropTv = findViewById(R.id.txtDropOff);
        progressBar = findViewById(R.id.progressBar);
        // The default pick-up is BaseActivity's current latitude and longitude.
        pickLat = latitude;
        pickLng = longitude;
        // Uses the same keys that chooseTransport writes. The values are strings, so they are
        // parsed back with parseDouble.
        if (getIntent().hasExtra("dropLatLng")) {
            HashMap<String, Object> ride = (HashMap<String, Object>) getIntent().getSerializableExtra("dropLatLng");
            pickLat = Double.parseDouble(ride.get("pickup_latitute").toString());
            pickLng = Double.parseDouble(ride.get("pickup_longitute").toString());
            // Only the drop-off latitude key is checked, so its longitude must come with it. A
            // null name makes setDrop geocode the label.
            if (ride.containsKey("dropoff_latitute"))
                setDrop(Double.parseDouble(ride.get("dropoff_latitute").toString()),
                        Double.parseDouble(ride.get("dropoff_longitute").toString()), null);
        }
        // Shows an empty label when the geocoder finds no address.
        pickTv.setText(placeName(pickLat, pickLng));

        // The value read here is the JSON array that the map-pick handler writes. It is loaded
        // before the adapter is built, because the adapter is handed whichever list object places
        // holds at that moment.
        String saved = Util.getString("waypointDrive", this);
        if (!saved.isEmpty())
            places = new Gson().fromJson(saved, new TypeToken<List<WayPointLatLng>>() {}.getType());
        RecyclerView history = findViewById(R.id.listHistory);
        history.setLayoutManager(new LinearLayoutManager(this));
        // A history tap reuses the row's shown text as the label instead of geocoding the point
        // again.
        history.setAdapter(new HistoryPlaceAdapter(places, (view, place) ->
                setDrop(place.getLatitute(), place.getLongitute(), ((TextView) view.findViewById(R.id.placeText)).getText().toString())));

        dropTv.setOnClickListener(v -> {
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("gotoMap", "gotoMap");
            intent.putExtra("userLat", pickLat);
            // MapsActivity gets the pick-up point, not the drop-off.
            intent.putExtra("userLng", pickLng);
            activityLauncher.launch(intent, result -> {
                Intent data = result.getData();
                // A cancelled pick, or one with no data, leaves the drop-off as it was. A missing
                // lat or lng extra reads as 0.
                if (result.getResultCode() == RESULT_OK && data != null) {
                    setDrop(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0), data.getStringExtra("delivery_address"));
                    // Only the coordinates are stored; the address text is not. Gson maps this
                    // object onto WayPointLatLng's fields. The newest pick goes first, at index 0,
                    // with no check for duplicates, so the same place picked twice is listed
                    // twice. The whole list is saved again after each pick.
                    JsonObject place = new JsonObject();
                    place.addProperty("latitute", dropLat);
                    place.addProperty("longitute", dropLng);
                    places.add(0, new Gson().fromJson(place, WayPointLatLng.class));
                    Util.saveString("waypointDrive", new Gson().toJson(places), this);
                    history.getAdapter().notifyDataSetChanged();
                }
            });
        });
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        findViewById(R.id.btnNext).setOnClickListener(v -> getDriverServices());
    }

    /**
     * The only place the drop-off coordinates change. A null name falls back to the geocoded
     * address.
     */
    private void setDrop(double lat, double lng, String name) {
        dropLat = lat;
        dropLng = lng;
        dropTv.setText(name != null ? name : placeName(lat, lng));
    }

    /**
     * The address of a point, or "" when the device finds none.
     */
    private String placeName(double lat, double lng) {
        // Asks for at most one result, synchronously, on the calling thread. Any exception, for
        // example when the device has no geocoding service, ends in "".
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null)
                return addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void getDriverServices() {
        progressBar.setVisibility(View.VISIBLE);
        // Sends 0.0 for the drop-off when none was chosen. TaxiWs then answers through
        // onLoadSuccessWithoutDrop, which carries no waypoint.
        new TaxiWs().getDriverServices(this, pickLat, pickLng, dropLat, dropLng, new TaxiWs.getDriverCallback() {
            @Override
            public void onLoadSuccess(List<Services> servicesList, Waypoint waypoint) {
                chooseTransport(servicesList, waypoint);
            }

            @Override
            public void onLoadSuccessWithoutDrop(List<Services> serviceList) {
                chooseTransport(serviceList, null);
            }

            @Override
            public void onLoadFailed(String err, int status) {
                progressBar.setVisibility(View.GONE);
                Util.popupMessage(null, err, TaxiMapActivity.this);
            }

            @Override
            public void onOrder(String orderId) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void chooseTransport(List<Services> servicesList, Waypoint waypoint) {
        progressBar.setVisibility(View.GONE);
        // No drop-off goes as "0.0"/"0.0", which ChooseTransportActivity reads as none.
        HashMap<String, Object> pickDropPlace = new HashMap<>();
        // The values are stored as strings, such as 11.56 becoming "11.56". onCreate parses them
        // back when this map returns as "dropLatLng".
        pickDropPlace.put("pickup_latitute", String.valueOf(pickLat));
        pickDropPlace.put("pickup_longitute", String.valueOf(pickLng));
        pickDropPlace.put("dropoff_latitute", String.valueOf(dropLat));
        pickDropPlace.put("dropoff_longitute", String.valueOf(dropLng));
        Intent intent = new Intent(this, ChooseTransportActivity.class);
        // The cast only works if TaxiWs hands over a list that is Serializable, such as an
        // ArrayList.
        intent.putExtra("servicesList", (Serializable) servicesList);
        // Set only on the path where a drop-off was given.
        if (waypoint != null)
            intent.putExtra("taxiWaypoint", waypoint);
        intent.putExtra("pickDropPlace", pickDropPlace);
        // The same coordinates are sent again as plain double extras, alongside the string map.
        intent.putExtra("pickup_lat", pickLat);
        intent.putExtra("pickup_long", pickLng);
        intent.putExtra("drop_lat", dropLat);
        intent.putExtra("drop_long", dropLng);
        // Uses startActivity, not the launcher, so this screen stays underneath and no result
        // comes back.
        startActivity(intent);
    }
}
