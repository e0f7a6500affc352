/*
 * Collects a delivery receiver's name, phone, place and label, then either stores it on the device
 * or sends it to the e-shopping web service, and returns the data to the caller in the result
 * intent. The "action" extra picks the mode. "eshopping" and "update" show first name, last name,
 * city and state fields and go through validateEShopping. Any other value keeps a single name
 * field and appends the address to a Gson list in the default shared preferences. Coordinates
 * start from the inherited latitude and longitude and are replaced when MapsActivity returns a
 * picked point; Geocoder turns them into an address line and, in e-shopping mode, into country,
 * city and state.
 */
package com.talvirix.mealtemple.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.DeliveryAddress;
import com.talvirix.mealtemple.api.request.EShoppingWs;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class DeliveryAddressActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set by sendEditProfile to the "+" code, space, number string. Being static, it stays
	 * readable by other classes after this screen finishes.
	 */
	public static String phoneNumber;
	private TextView templateTv, phoneTv;
	/**
	 * Holds the "taxi" extra; the value "wrongPhone" hides the house, location and template inputs
	 * and lets saving skip the template check. Being static, it keeps the last value until another
	 * intent carrying a "taxi" extra replaces it.
	 */
	public static String txtPhone = "";
	/**
	 * Coordinates saved with the address: seeded in onCreate, overwritten by a MapsActivity
	 * result.
	 */
	private double lat, lng;
	private TextView nameTv, houseTv;
	private Button addressButton;
	private CountryCodePicker ccp;
	private TextInputEditText firstNameEt, lastNameEt, stateEt, cityEt;
	private LinearLayout viewLocation;
	/**
	 * Starts empty so that, with no "action" extra, every equals check below falls through to the
	 * local-save path.
	 */
	private String action = "";
	/**
	 * countryName and selectCountryCode come from the geocoder in e-shopping mode or from
	 * updateDeliveryAddress in update mode, and are sent as "country" and "country_code".
	 */
	private String phoneText, selectCountryCode, countryName;
	/**
	 * Only set in update mode when a "deliveryAddress" extra is present; its id picks the server
	 * record to update.
	 */
	private DeliveryAddress updateDeliveryAddress;
	private View progress_bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_address);
		nameTv = findViewById(R.id.delivery_receiver_name);
		phoneTv = findViewById(R.id.delivery_receiver_phone);
		houseTv = findViewById(R.id.delivery_receiver_houseno);
		addressButton = findViewById(R.id.delivery_receiver_location);
		LinearLayout viewName = findViewById(R.id.viewName);
		viewLocation = findViewById(R.id.viewLocationDetail);
		templateTv = findViewById(R.id.template);
		ccp = findViewById(R.id.ccp);
		cityEt = findViewById(R.id.cityEt);
		stateEt = findViewById(R.id.stateEt);
		firstNameEt = findViewById(R.id.firstNameEt);
		lastNameEt = findViewById(R.id.lastNameEt);
		progress_bar = findViewById(R.id.progress_bar);

		// Default country from the base class, applied before any stored phone number below can
		// override it.
		ccp.setDefaultCountryUsingNameCodeAndApply(BaseActivity.countryCode);

		addressButton.setOnClickListener(this);

        TextInputLayout linearHouse = findViewById(R.id.linea_house);
        TextInputLayout linearTemplate = findViewById(R.id.linear_template);

		// With "wrongPhone", only name and phone stay editable: the location button is disabled
		// and hidden, so the geocoded address set later is the one saved.
		if (getIntent().hasExtra("taxi")) {
			txtPhone = getIntent().getStringExtra("taxi");
			if (txtPhone.equals("wrongPhone")) {
				houseTv.setEnabled(false);
				linearHouse.setVisibility(View.GONE);
				houseTv.setVisibility(View.GONE);
				addressButton.setEnabled(false);
				linearTemplate.setVisibility(View.GONE);
				addressButton.setVisibility(View.GONE);
				templateTv.setVisibility(View.GONE);
				// Marks the address as "no" through Constant; sendEditProfile sets it back to
				// "yes".
				Constant.setAddress("no");
			}

		}

        if (getIntent().hasExtra("action")) {
			action = getIntent().getStringExtra("action");
			// Swaps the single full-name field for first and last name and hides the house number;
			// the city/state block stays hidden until a map pick.
			if (action.equals("eshopping")) {
                findViewById(R.id.viewFullName).setVisibility(View.GONE);
                viewName.setVisibility(View.VISIBLE);
                findViewById(R.id.linea_house).setVisibility(View.GONE);
            } else if (action.equals("update")) {
				// Fills the form from the serialized address and shows the city/state block at
				// once, since those values already exist.
				if (getIntent().hasExtra("deliveryAddress")) {
					findViewById(R.id.viewFullName).setVisibility(View.GONE);
					viewName.setVisibility(View.VISIBLE);
					findViewById(R.id.linea_house).setVisibility(View.GONE);
					viewLocation.setVisibility(View.VISIBLE);

					updateDeliveryAddress = (DeliveryAddress) getIntent().getSerializableExtra("deliveryAddress");
					firstNameEt.setText(updateDeliveryAddress.getFirstName());
					lastNameEt.setText(updateDeliveryAddress.getLastName());
					phoneTv.setText(updateDeliveryAddress.getPhoneUser());
					addressButton.setText(updateDeliveryAddress.getAddress());
					cityEt.setText(updateDeliveryAddress.getCity());
					stateEt.setText(updateDeliveryAddress.getState());
					templateTv.setText(updateDeliveryAddress.getName_template());

					// The stored phone is split on whitespace, with the first token read as the
					// country code. For "+44 1234 5678", the token "+44" parses to 44 because
					// Integer.parseInt accepts a leading plus, and the rest becomes "12345678".
					if (updateDeliveryAddress.getPhoneUser() != null && !updateDeliveryAddress.getPhoneUser().isEmpty()) {
						phoneText = updateDeliveryAddress.getPhoneUser();
						StringTokenizer st = new StringTokenizer(phoneText);
						String firstWord = st.nextToken();
						int countryCode = Integer.parseInt(firstWord);
						ccp.setCountryForPhoneCode(countryCode);
						// Only the leading code token is removed, so the same digits inside the
						// local number stay.
						phoneText = phoneText.substring(phoneText.indexOf(firstWord) + firstWord.length());
						phoneText = phoneText.replaceAll("\\s+","");
						phoneTv.setText(phoneText);
					}
					((TextView) findViewById(R.id.save_delivery)).setText(getString(R.string.update));
				}
			}
		}
		// The inherited coordinates are the fallback if the user never opens the map.
		lat = latitude;
		lng = longitude;
		// Only the default mode reverse-geocodes the current point; update keeps the stored
		// address, and e-shopping shows the "select location" placeholder that validateEShopping
		// treats as no address.
		if (!action.equals("update")) {
			if (!action.equals("eshopping")) {
				// A zero on either coordinate is taken as no known location, so the button keeps
				// its layout text.
				if (latitude != 0.0 && longitude != 0.0) {
					Geocoder geocoder = new Geocoder(this, Locale.getDefault());
					try {
						// Geocoder runs synchronously here on the main thread; on IOException the
						// trace is printed and the form stays unfilled.
						List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
						if (addresses.size() > 0) {
							String address = addresses.get(0).getAddressLine(0);
							addressButton.setText(address);
							if (MockupData.USER_NAME != null) {
								nameTv.setText(MockupData.USER_NAME);
							}
							if (!(MockupData.getHouseNumber() == null)) {
								houseTv.setText(MockupData.getHouseNumber());
							}
							// The login phone is split the same way as a stored address phone: the
							// leading token sets the picker and the rest, without spaces, fills
							// the field.
							if (!MockupData.LOGIN_PHONE.equals("")) {
								String h = MockupData.LOGIN_PHONE;
								StringTokenizer st = new StringTokenizer(h);
								String firstWord = st.nextToken();
								int countryCode = Integer.parseInt(firstWord);
								ccp.setCountryForPhoneCode(countryCode);
								h = h.substring(h.indexOf(firstWord) + firstWord.length());
								h = h.replaceAll("\\s+","");
								phoneTv.setText(h);
							}
						}


					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				addressButton.setText(getString(R.string.select_location));
			}
		}
		findViewById(R.id.save_delivery).setOnClickListener(this);
		findViewById(R.id.delivery_back_btn).setOnClickListener(this);
	}

	/**
	 * Finishing without setResult leaves the caller with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.delivery_receiver_location) {
			// MapsActivity is asked to edit the address; the callback expects "delivery_address",
			// "lat" and "lng" extras on an OK result.
			Intent intent = new Intent(DeliveryAddressActivity.this,MapsActivity.class);
			intent.putExtra("action", "edit_address");
			activityLauncher.launch(intent, result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					Intent data = result.getData();
					if (data.hasExtra("delivery_address")) {
						String locationAddress = data.getStringExtra("delivery_address");
						// A missing coordinate becomes 0.
						lat = data.getDoubleExtra("lat", 0);
						lng = data.getDoubleExtra("lng", 0);
						addressButton.setText(locationAddress);
						// Only e-shopping mode geocodes the picked point again to get country,
						// city and state. In update mode the address text and coordinates change,
						// but country is taken from the stored address at save time.
						if (action.equals("eshopping")) {
							viewLocation.setVisibility(View.VISIBLE);
							Geocoder geocoder = new Geocoder(DeliveryAddressActivity.this, Locale.getDefault());
							try {
								List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
								if (addresses.size() > 0) {
									String address = addresses.get(0).getAddressLine(0);
									addressButton.setText(address);
									countryName = addresses.get(0).getCountryName();
									selectCountryCode = addresses.get(0).getCountryCode();
                                    // A known locality fills the city and locks the field;
                                    // otherwise the field is made editable for manual entry.
                                    if (addresses.get(0).getLocality() != null && !addresses.get(0).getLocality().equals("")) {
										cityEt.setText(addresses.get(0).getLocality());
										cityEt.setEnabled(false);
									} else {
										cityEt.setEnabled(true);
									}
                                    // The sub-locality is used as the state, with the same
                                    // lock-or-edit rule.
                                    if (addresses.get(0).getSubLocality() != null && !addresses.get(0).getSubLocality().equals("")) {
										stateEt.setText(addresses.get(0).getSubLocality());
										stateEt.setEnabled(false);
									} else {
										stateEt.setEnabled(true);
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		} else if (id == R.id.delivery_back_btn) {
			finish();
		} else if (id == R.id.save_delivery) {
			// Save runs its checks in order: phone not empty, then a template unless txtPhone is
			// "wrongPhone", then the mode-specific path.
			AlertDialog.Builder alert = new AlertDialog.Builder(DeliveryAddressActivity.this,R.style.DialogTheme);
			if (phoneTv.getText().toString().equals("")) {
				alert.setMessage(getString(R.string.Invalid_Phone_Number));
				alert.setNegativeButton(getString(R.string.close), null);
				alert.show();
			} else if (templateTv.getText().toString().isEmpty() && !txtPhone.equals("wrongPhone")) {
				Toast.makeText(this, getString(R.string.please_input_your_teamplate), Toast.LENGTH_LONG).show();
			} else {
				if (action.equals("eshopping")) {
					if (validateEShopping()) {
						sendEditProfile();
					}
				} else if (action.equals("update")) {
					if (validateEShopping()) {
						// Country values from the stored address replace anything the geocoder set
						// during this visit.
						countryName = updateDeliveryAddress.getCountryName();
						selectCountryCode = updateDeliveryAddress.getCountryCode();
						sendEditProfile();
					}
				} else {
					sendEditProfile();
				}
			}
		}
	}

	/**
	 * Checks run in form order; the first empty field gets an error and focus and stops the check.
	 * The address counts as missing while the button still shows the placeholder, compared
	 * ignoring case and surrounding spaces.
	 */
	private boolean validateEShopping() {
		if (firstNameEt.getText().toString().isEmpty()) {
			firstNameEt.setError(getString(R.string.please_input_all_requied_fields));
			firstNameEt.requestFocus();
			return false;
		} else if (lastNameEt.getText().toString().isEmpty()) {
			lastNameEt.setError(getString(R.string.please_input_all_requied_fields));
			lastNameEt.requestFocus();
			return false;
		} else if (getString(R.string.select_location).equalsIgnoreCase(addressButton.getText().toString().trim())) {
			Util.popupMessage("", getString(R.string.please_add_delivery_address), this);
			return false;
		} else if (stateEt.getText().toString().isEmpty()) {
			stateEt.setError(getString(R.string.please_input_all_requied_fields));
			stateEt.requestFocus();
			return false;
		} else if (cityEt.getText().toString().isEmpty()) {
			cityEt.setError(getString(R.string.please_input_all_requied_fields));
			cityEt.requestFocus();
			return false;
		}
		return true;
	}

    /**
     * Builds the result intent and a DeliveryAddress model. E-shopping and update hand both to the
     * server call, which finishes the screen only on success. The default mode appends to the
     * local list and finishes at once.
     */
    private void sendEditProfile() {
        Intent intent = new Intent();
        if (!houseTv.getText().toString().equals("")) {
            intent.putExtra("deliveryHouseNumber", houseTv.getText().toString());
        }
        // An empty name falls back to the guest string, both here and in the model below.
        intent.putExtra("deliveryName", !nameTv.getText().toString().equals("") ? nameTv.getText().toString() : getString(R.string.guest));
        // The same "+", picker number, space, formatted phone string is built three times: for the
        // intent, for the static phoneNumber (without trim) and for the model.
        intent.putExtra("deliveryPhoneNumber", "+" + ccp.getFullNumber() + " " + formatPhone(phoneTv.getText().toString().trim()));
        intent.putExtra("deliveryAddress", addressButton.getText().toString());
        intent.putExtra("editAddress", "update");
        intent.putExtra("template", templateTv.getText().toString());
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        phoneNumber = "+" + ccp.getFullNumber() + " " + formatPhone(phoneTv.getText().toString());

        MapsActivity.oldEditShippingDeliver = null;
        Constant.setAddress("yes");
        // Constructor values come from MockupData; the setters below then overwrite template,
        // name, phone, address and coordinates with the form's values.
        DeliveryAddress deliveryAddressModel = new DeliveryAddress(templateTv.getText().toString(), MockupData.USER_NAME,
                MockupData.LOGIN_PHONE, MockupData.DELIVERY_ADDRESS, houseTv.getText().toString(), lat, lng);
        deliveryAddressModel.setName_template(templateTv.getText().toString());
        deliveryAddressModel.setNameUser(!nameTv.getText().toString().equals("") ? nameTv.getText().toString() : getString(R.string.guest));
        deliveryAddressModel.setPhoneUser("+" + ccp.getFullNumber() + " " + formatPhone(phoneTv.getText().toString().trim()));
        deliveryAddressModel.setAddress(addressButton.getText().toString());
        deliveryAddressModel.setLat(lat);
        deliveryAddressModel.setLng(lng);
        if (action.equals("eshopping") || action.equals("update")) {
            // Set send address to backend eshopping
            deliveryAddressModel.setFirstName(firstNameEt.getText().toString());
            deliveryAddressModel.setLastName(lastNameEt.getText().toString());
            deliveryAddressModel.setCity(cityEt.getText().toString());
            deliveryAddressModel.setState(stateEt.getText().toString());
            deliveryAddressModel.setCountryName(countryName);
            deliveryAddressModel.setCountryCode(selectCountryCode);
            deliveryAddressModel.setCountry(countryName);
            intent.putExtra("deliveryAddressModel", deliveryAddressModel);
            if (action.equals("update")) {
                // Giving the new model the old id lets the success callback swap it into the
                // shared list under the same id.
                deliveryAddressModel.setId(updateDeliveryAddress.getId());
            }
            saveEShoppingDeliveryAddress(deliveryAddressModel, intent);
        } else {
            List<DeliveryAddress> listDeliveryAddress = new ArrayList<>();
            // Gson returns null when the key was never saved, so a fresh list is used then.
            if (getArrayListDeliveryAddress(this, "address") != null) {
                listDeliveryAddress = getArrayListDeliveryAddress(this, "address");
            }
            listDeliveryAddress.add(deliveryAddressModel);
            saveArrayListDeliveryAddress(getBaseContext(), listDeliveryAddress, "address");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

	/**
	 * Input shorter than 8 characters is returned unchanged. Otherwise, a leading copy of the
	 * picker's number is stripped; if fewer than 8 characters remain, the raw field text is
	 * returned instead. For "123456789" with a picker number of "12", the remainder "3456789" has
	 * 7 characters, so "123456789" comes back.
	 */
	private String formatPhone(String phone) {
		if (phone.length() >= 8) {
			// This test reads the phone field itself, not the phone argument.
			if (phoneTv.getText().toString().equals(" ") || phoneTv.getText().toString().isEmpty()) {
				return phone;
			} else {
				if (phone.substring(0, ccp.getFullNumber().length()).contentEquals(ccp.getFullNumber())) {
					phone = phone.substring(ccp.getFullNumber().length());
				}
				if (phone.length() < 8) {
					return phoneTv.getText().toString();
				} else {
					return phone;
				}

			}

		} else {
			return phone;
		}
	}

	/**
	 * Discard closes the screen with no result. Update repeats the phone and template checks and
	 * then calls sendEditProfile directly, without validateEShopping.
	 */
	private void popupMessage(String message, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
		builder.setTitle(null);
		builder.setMessage(message);
		builder.setNegativeButton(String.format(Locale.US, "%s", activity.getString(R.string.discard)),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setPositiveButton(String.format(Locale.US, "%s", activity.getString(R.string.update)),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (phoneTv.getText().toString().equals("")) {
							Util.popupMessage(null, getResources().getString(R.string.Invalid_Phone_Number),
									DeliveryAddressActivity.this);
						} else if (templateTv.getText().toString().isEmpty() && !txtPhone.equals("wrongPhone")) {
							Toast.makeText(DeliveryAddressActivity.this, getString(R.string.please_input_your_teamplate),
									Toast.LENGTH_LONG).show();
						} else {
							sendEditProfile();
						}
					}
				});
		builder.show();
	}




	/**
	 * Shows the progress view until the callback runs, then maps the model to the service's field
	 * names. An update goes to the stored id; otherwise a new record is created.
	 */
	private void saveEShoppingDeliveryAddress(final DeliveryAddress deliveryAddress, final Intent intent) {
		progress_bar.setVisibility(View.VISIBLE);
		HashMap<String, Object> map = new HashMap<>();
		map.put("label", deliveryAddress.getName_template());
		map.put("country", deliveryAddress.getCountryName());
		map.put("address_line1", deliveryAddress.getAddress());
		map.put("last_name", deliveryAddress.getLastName());
		map.put("phone_number", deliveryAddress.getPhoneUser());
		map.put("first_name", deliveryAddress.getFirstName());
		// zip_code and type are fixed values, not read from the form.
		map.put("zip_code", "123456");
		map.put("country_code", deliveryAddress.getCountryCode());
		map.put("latitude", deliveryAddress.getLat());
		map.put("longitude", deliveryAddress.getLng());
		map.put("state", deliveryAddress.getState());
		map.put("city", deliveryAddress.getCity());
		map.put("type", "AMAZON_SHIPPING");
		if (action.equals("update")) {
			new EShoppingWs().updateEShoppingAddress(this, updateDeliveryAddress.getId(), map,
					new EShoppingWs.SaveEShoppingAddressCallBack() {
						@Override
						public void onSuccess(String response) {
							progress_bar.setVisibility(View.GONE);
							// Replaces the entry with the matching id in the shared list; the
							// break right after the edit ends the for-each before the iterator can
							// advance over the changed list. The new entry goes to the end, so
							// list order changes.
							for (DeliveryAddress address: MockupData.LISTDELIVERYESHOPPING){
								if (address.getId() == updateDeliveryAddress.getId()){
									MockupData.LISTDELIVERYESHOPPING.remove(address);
									MockupData.LISTDELIVERYESHOPPING.add(deliveryAddress);
									break;
								}
							}
							Toast.makeText(DeliveryAddressActivity.this, getString(R.string.successfull), Toast.LENGTH_SHORT).show();
							// Tells the caller the result replaces an existing address rather than
							// adding one.
							intent.putExtra("isUpdate", true);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

						@Override
						public void onFailed(String error) {
							progress_bar.setVisibility(View.GONE);
							// On failure the screen stays open with the form intact, so the user
							// can retry.
							Util.popupMessage(getString(R.string.error), error, DeliveryAddressActivity.this);
						}
					});
		} else {
			new EShoppingWs().saveEShoppingAddress(this, map, new EShoppingWs.SaveEShoppingAddressCallBack() {
						@Override
						public void onSuccess(String response) {
							progress_bar.setVisibility(View.GONE);
							// The response body is expected to be the new record's numeric id;
							// Integer.parseInt throws on anything else.
							deliveryAddress.setId(Integer.parseInt(response));
							MockupData.LISTDELIVERYESHOPPING.add(deliveryAddress);
							Toast.makeText(DeliveryAddressActivity.this, getString(R.string.successfull), Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK, intent);
							finish();
						}

						@Override
						public void onFailed(String error) {
							progress_bar.setVisibility(View.GONE);
							Util.popupMessage(getString(R.string.error), error, DeliveryAddressActivity.this);
						}
					});
		}
	}

	/**
	 * Serializes the whole list to JSON under the key, replacing what was there; apply writes in
	 * the background.
	 */
	public static void saveArrayListDeliveryAddress(Context context, List<DeliveryAddress> list, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		try{
			Gson gson = new Gson();
			String json = gson.toJson(list);
			editor.putString(key, json);
			editor.apply();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * "amazon_address" returns the shared MockupData list itself, so changes to the result change
	 * that list. Other keys are read from preferences: a missing key gives null, and a parse error
	 * gives an empty list.
	 */
	public static List<DeliveryAddress> getArrayListDeliveryAddress(Context context, String key) {
		List<DeliveryAddress> lsDeliveryAddress = new ArrayList<>();
		if (key.equals("amazon_address")) {
			lsDeliveryAddress = MockupData.LISTDELIVERYESHOPPING;
		} else {
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				Gson gson = new Gson();
				String json = prefs.getString(key, null);
				Type type = new TypeToken<List<DeliveryAddress>>() {}.getType();
				lsDeliveryAddress = gson.fromJson(json, type);
			}catch (Exception e){
				return lsDeliveryAddress;
			}
		}
		return lsDeliveryAddress;
	}
}
