/*
 * Shows a list of saved delivery addresses and hands a chosen address back to the calling screen
 * as activity result extras. onCreate fills addressList from intent extras in "eshopping" mode, or
 * otherwise from MockupData, and saveAddress then shows it in a new DeliveryAdapter. Adding and
 * editing launch DeliveryAddressActivity through activityLauncher and rebuild the list when the
 * result is RESULT_OK. Picking an item either returns it at once ("eshopping") or first asks
 * OrderWs.preViewOrder about its coordinates and returns only when onViewOrder fires. The fields
 * phone, name, places, lat, lng and deliveryAddress are shared state that popupWhenBack packs into
 * the result on both back paths.
 */
package com.talvirix.mealtemple.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.DeliveryAddress;
import com.talvirix.mealtemple.api.model.PreView;
import com.talvirix.mealtemple.api.request.EShoppingWs;
import com.talvirix.mealtemple.api.request.OrderWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;
import com.talvirix.mealtemple.ui.home.adpater.DeliveryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryDeliveryAddressActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * The list the adapter shows. After an edit it is replaced by MockupData.LISTDELIVERYESHOPPING
     * itself, so later adds and removes change that shared static list.
     */
    private List<DeliveryAddress> addressList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private DeliveryAdapter deliveryAdapter;
    private DeliveryAddress deliveryAddress;
    /**
     * Request body for the preview call, taken from the "preview" extra; it stays an empty map
     * when that extra is absent. viewOrder adds the coordinate keys to it.
     */
    private HashMap<String, Object> hashMap = new HashMap<>();
    private View progressLoading;
    private String phone;
    private String name;
    private String places;
    private double lat;
    private double lng;
    /**
     * Starts as "" so the equals checks below have a value to compare when no "action" extra is
     * passed. "eshopping" switches the whole screen to returning DeliveryAddress models.
     */
    private String action = "";
    private String firstName;
    private String lastName;
    private String state;
    private String city;
    private String countryName;
    private int zipCode;
    private ImageView imageNoResult;
    /**
     * True only when the caller supplied its own list through "listDeliveryAddress". It is passed
     * into every adapter built here.
     */
    private boolean isKiwiGoCampus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_delivery_address);

        TextView titleView = findViewById(R.id.title);
        recyclerView = findViewById(R.id.list_address);
        MaterialButton btnAdd = findViewById(R.id.add_delivery);
        progressLoading = findViewById(R.id.progress);
        imageNoResult = findViewById(R.id.imageNoResult);

        // Default result values come from the logged-in user and current location
        phone = MockupData.LOGIN_PHONE;
        name = MockupData.USER_NAME;
        places = MockupData.DELIVERY_ADDRESS;
        // The defaults are the inherited latitude and longitude. They are returned as-is if the
        // user backs out without picking anything.
        lat = latitude;
        lng = longitude;
        if (getIntent().hasExtra("preview")){
            hashMap = (HashMap<String, Object>)getIntent().getSerializableExtra("preview");
        }
        if (getIntent().hasExtra("action")) {
            action = getIntent().getStringExtra("action");
        }

        // The local variable shadows the deliveryAddress field, so the field stays null here. Only
        // the name, region and coordinate fields are seeded, for popupWhenBack to return.
        if (getIntent().hasExtra("deliveryAddress")){
            DeliveryAddress deliveryAddress = (DeliveryAddress)getIntent().getSerializableExtra("deliveryAddress");
            firstName = deliveryAddress.getFirstName();
            lastName = deliveryAddress.getLastName();
            state = deliveryAddress.getState();
            city = deliveryAddress.getCity();
            zipCode = deliveryAddress.getZip_code();
            countryName = deliveryAddress.getCountryName();
            lat = deliveryAddress.getLat();
            lng = deliveryAddress.getLng();
        }

        titleView.setText(getString(com.talvirix.mealtemple.R.string.delivery_address));
        // In "eshopping" mode a caller-supplied list hides the add button. Without one, the list
        // is read through DeliveryAddressActivity under the key "amazon_address".
        if (action.equals("eshopping")) {
            if (getIntent().hasExtra("listDeliveryAddress")){
                btnAdd.setVisibility(View.GONE);
                isKiwiGoCampus = true;
                List<DeliveryAddress> list = (List<DeliveryAddress>) getIntent().getSerializableExtra("listDeliveryAddress");
                addressList.addAll(list);
            } else {
                List<DeliveryAddress> addresses = DeliveryAddressActivity.getArrayListDeliveryAddress(this,"amazon_address");
                addressList.addAll(addresses);
            }
        } else if (MockupData.getListAddress(this) != null) {
            // Copying into a new ArrayList keeps addressList a separate object from MockupData's
            // list, which is why popupRemove removes the entry from both.
            ArrayList<DeliveryAddress> lists = new ArrayList<DeliveryAddress>((MockupData.getListAddress(this)));
            addressList.addAll(lists);
        }
        // Runs even for an empty list, so the no-result image is shown on first display.
        saveAddress(addressList);

        btnAdd.setOnClickListener(v -> {
            Intent intent = new Intent(HistoryDeliveryAddressActivity.this, DeliveryAddressActivity.class);
            intent.putExtra("action", action);
            // The new address arrives as separate extras, or in "eshopping" mode as a full model
            // under "deliveryAddressModel".
            activityLauncher.launch(intent, result -> {
                // Any code other than RESULT_OK, including a cancel, adds nothing.
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent1 = result.getData();
                    String deliveryShortName = intent1.getStringExtra("deliveryHouseNumber");
                    String deliveryFullName = intent1.getStringExtra("template");
                    String deliveryPhoneNumber = intent1.getStringExtra("deliveryPhoneNumber");
                    String deliveryName = intent1.getStringExtra("deliveryName");
                    String deliveryAddress = intent1.getStringExtra("deliveryAddress");
                    // Missing coordinates default to 0, so an address saved without them sits at
                    // 0,0.
                    double lat = intent1.getDoubleExtra("lat", 0);
                    double lng = intent1.getDoubleExtra("lng", 0);
                    if (action.equals("eshopping")) {
                        DeliveryAddress address = (DeliveryAddress) intent1.getSerializableExtra("deliveryAddressModel");
                        addressList.add(address);
                    } else {
                        // "template" is used as the full name and "deliveryHouseNumber" as the
                        // short name in the constructor.
                        addressList.add(new DeliveryAddress(deliveryFullName, deliveryName, deliveryPhoneNumber, deliveryAddress, deliveryShortName, lat, lng));
                    }
                    saveAddress(addressList);
                }
            });
        });
        findViewById(R.id.backButton).setOnClickListener(v -> popupWhenBack());
    }

    /**
     * Builds a new adapter and a new layout manager on every call rather than updating the old
     * ones. Nothing is written to storage here.
     */
    private void saveAddress(List<DeliveryAddress> addressList) {
        // positionNoted is static on DeliveryAdapter. It is set to 0 only when exactly one entry
        // exists; every other size keeps its earlier value.
        if(addressList.size() == 1) DeliveryAdapter.positionNoted = 0;
        deliveryAdapter = new DeliveryAdapter(addressList,action,isKiwiGoCampus, itemClick);
        checkSoNoResultImage(addressList);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(deliveryAdapter);
        deliveryAdapter.notifyDataSetChanged();
    }

    /**
     * A field initializer runs when the activity object is constructed, before onCreate, so
     * saveAddress already has this listener on its first call.
     */
    private final DeliveryAdapter.ItemClickOnDeliveryAddress itemClick = new DeliveryAdapter.ItemClickOnDeliveryAddress() {
        @Override
        public void selectItem(DeliveryAddress address) {
            // "eshopping" returns the model immediately. Other modes must first pass the preview
            // request before the screen closes.
            if (action.equals("eshopping")) {
                Intent intent = new Intent();
                intent.putExtra("deliveryAddressModel", address);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                viewOrder(address.getLat(), address.getLng(), address);
            }
        }

        @Override
        public void deleteItem(DeliveryAddress address, int position) {
            popupRemove(address);
        }

        @Override
        public void onEditItem(DeliveryAddress address) {
            Intent intent = new Intent(HistoryDeliveryAddressActivity.this,DeliveryAddressActivity.class);
            intent.putExtra("deliveryAddress",address);
            intent.putExtra("action", "update");
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == RESULT_OK) {
                    // The edited entry is the one the edit screen returns.
                    deliveryAddress = (DeliveryAddress) result.getData().getSerializableExtra("deliveryAddressModel");
                    // The edited entry is assumed to be already in the shared eshopping list, so
                    // that list is displayed instead of the earlier addressList.
                    addressList = MockupData.LISTDELIVERYESHOPPING;
                    deliveryAdapter = new DeliveryAdapter(MockupData.LISTDELIVERYESHOPPING,action,isKiwiGoCampus, itemClick);
                    checkSoNoResultImage(addressList);
                    recyclerView.setAdapter(deliveryAdapter);
                }
            });
        }
    };

    private void viewOrder(final double lat, final double lng, DeliveryAddress address){
        progressLoading.setVisibility(View.VISIBLE);
        // The preview request is sent only when Constant.getBaseUrl() returns non-null.
        if (Constant.getBaseUrl() != null) {
            // Each call puts the coordinate keys into the same map, so a later selection
            // overwrites the previous coordinates.
            hashMap.put("latitute", lat);
            hashMap.put("longitute", lng);
            new OrderWs().preViewOrder(hashMap, this, new OrderWs.CreateOrderListener() {
                @Override
                public void onCreateSuccess(String s) {
                    progressLoading.setVisibility(View.GONE);
                    // On this outcome the screen stays open. Setting positionNoted to -1 and
                    // notifying the adapter redraws the list with that value.
                    DeliveryAdapter.positionNoted = -1;
                    Util.popupMessage(null,s,HistoryDeliveryAddressActivity.this);
                    deliveryAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCreateSuccessWithKess(String s, String s1) {
                    progressLoading.setVisibility(View.GONE);
                }

                @Override
                public void onCreateError(String s, int code) {
                    progressLoading.setVisibility(View.GONE);
                }

                @Override
                public void onViewOrder(PreView preView) {
                    progressLoading.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    // Copying the address into the shared fields keeps them in line with what this
                    // result returns.
                    deliveryAddress = address;
                    phone = address.getPhoneUser();
                    name = address.getNameUser();
                    places = address.getAddress();
                    HistoryDeliveryAddressActivity.this.lat = address.getLat();
                    HistoryDeliveryAddressActivity.this.lng = address.getLng();
                    intent.putExtra("deliveryName", address.getNameUser());
                    intent.putExtra("deliveryPhoneNumber", address.getPhoneUser());
                    intent.putExtra("deliveryAddress", address.getAddress());
                    intent.putExtra("lat", address.getLat());
                    intent.putExtra("lng", address.getLng());
                    // The result carries separate extras only, not the model, unlike the
                    // "eshopping" path in selectItem.
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }
    }
    /**
     * On success, the first entry with a matching id is removed from
     * MockupData.LISTDELIVERYESHOPPING. The screen's own list was already changed in popupRemove.
     */
    private void deleteEShoppingAddress(final int addressID) {
        progressLoading.setVisibility(View.VISIBLE);
        new EShoppingWs().deleteEShoppingAddress(this,addressID, new EShoppingWs.SaveEShoppingAddressCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        for (DeliveryAddress address : MockupData.LISTDELIVERYESHOPPING) {
                            if (address.getId() == addressID) {
                                MockupData.LISTDELIVERYESHOPPING.remove(address);
                                // Leaving the loop right after the removal avoids the next
                                // iteration, where a for-each over a modified ArrayList throws
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                        progressLoading.setVisibility(View.GONE);
                        Toast.makeText(HistoryDeliveryAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(String message) {
                        progressLoading.setVisibility(View.GONE);
                        Util.popupMessage(HistoryDeliveryAddressActivity.this.getString(R.string.error), message, HistoryDeliveryAddressActivity.this);
                    }
        });
    }

    /**
     * After confirmation, the entry leaves addressList before the server call in "eshopping" mode.
     * A failed delete therefore still hides it on screen.
     */
    private void popupRemove(final DeliveryAddress deliveryAddress) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DialogTheme);
        builder.setMessage(com.talvirix.mealtemple.R.string.are_you_sure_to_remove);
        builder.setNegativeButton(getString(com.talvirix.mealtemple.R.string.cancel), null);
        builder.setPositiveButton(getString(com.talvirix.mealtemple.R.string.ok), (dialog, which) -> {
            addressList.remove(deliveryAddress);
            // This is a reference comparison: it clears the field only when this exact object was
            // the one last previewed or edited.
            if (HistoryDeliveryAddressActivity.this.deliveryAddress == deliveryAddress) {
                HistoryDeliveryAddressActivity.this.deliveryAddress = null;
            }

            if (action.equals("eshopping")) {
                deleteEShoppingAddress(deliveryAddress.getId());
            } else {
                // In other modes the deletion is local. The entry leaves MockupData's list, and
                // the remaining addressList is saved under the key "address".
                MockupData.getListAddress(getBaseContext()).remove(deliveryAddress);
                DeliveryAddressActivity.saveArrayListDeliveryAddress(getBaseContext(), addressList, "address");
            }
            // A fresh adapter is built here too, rather than calling notifyItemRemoved on the old
            // one.
            deliveryAdapter = new DeliveryAdapter(addressList, action, isKiwiGoCampus, itemClick);
            checkSoNoResultImage(addressList);
            recyclerView.setAdapter(deliveryAdapter);
            deliveryAdapter.notifyDataSetChanged();
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        popupWhenBack();
    }

    /**
     * Shows the no-result image when the given list is empty and hides it otherwise.
     */
    private void checkSoNoResultImage(List<DeliveryAddress> addressList) {
       if (addressList.isEmpty()) imageNoResult.setVisibility(View.VISIBLE);
       else imageNoResult.setVisibility(View.GONE);
    }

    /**
     * Always returns RESULT_OK. The extras hold the defaults set in onCreate unless a later
     * selection overwrote them.
     */
    private void popupWhenBack() {
        Intent intent = new Intent();
        intent.putExtra("deliveryName",name);
        intent.putExtra("deliveryPhoneNumber",phone);
        intent.putExtra("deliveryAddress",places);
        intent.putExtra("lat",lat);
        intent.putExtra("lng",lng);
        // These values come only from the "deliveryAddress" extra. Without it the strings are null
        // and zipCode is 0.
        if (action.equals("eshopping")) {
            intent.putExtra("firstName",firstName);
            intent.putExtra("lastName",lastName);
            intent.putExtra("city",city);
            intent.putExtra("state",state);
            intent.putExtra("zipCode",zipCode);
            intent.putExtra("countryName",countryName);
        }
        // deliveryAddress is set by a confirmed preview or an edit, and cleared when that address
        // is deleted.
        if (deliveryAddress != null) intent.putExtra("deliveryAddressModel", deliveryAddress);
        setResult(RESULT_OK,intent);
        finish();
    }

}
