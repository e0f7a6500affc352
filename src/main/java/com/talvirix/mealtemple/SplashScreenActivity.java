/*
 * Decides where the app starts. It applies the saved UI language, gets the device position from a
 * cached GPS fix or from fused location updates, and turns that position into a country code with
 * the geocoder. It then uses that code to pick the server base URL before opening the language
 * picker or the main screen. Permission and location-settings answers come back through
 * onRequestPermissionsResult and onActivityResult, and a refusal with no known country sends the
 * user to SelectSeverActivity. Several geocoding tasks may run, but the isGetConfig flag lets only
 * the first finished one drive the server and language steps.
 */
package com.talvirix.mealtemple;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.talvirix.mealtemple.api.Constant;
import com.talvirix.mealtemple.api.MockupData;
import com.talvirix.mealtemple.api.model.AvailableServer;
import com.talvirix.mealtemple.api.model.User;
import com.talvirix.mealtemple.api.model.response.Config;
import com.talvirix.mealtemple.api.request.ConfigWs;
import com.talvirix.mealtemple.api.request.LoginWs;
import com.talvirix.mealtemple.api.request.ServerUrlWs;
import com.talvirix.mealtemple.fcm.MyFirebaseMessagingService;
import com.talvirix.mealtemple.helper.GPSTracker;
import com.talvirix.mealtemple.helper.Util;
import com.talvirix.mealtemple.ui.base.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SplashScreenActivity extends BaseActivity {

  /**
   * Request codes tie the answers back to their requests: this one is checked in
   * onRequestPermissionsResult, the other in onActivityResult after the settings dialog.
   */
  private static final int REQUEST_LOCATION_PERMISSION = 546;
  private static final int REQUEST_CODE_ENABLE_LOCATION = 246;

  private ProgressBar progress;
  /**
   * lang falls back to "en" in onCreate when nothing is stored; start holds the stored "start"
   * preference and decides between the language picker and the main screen.
   */
  private String lang = "", start;

  // location updates interval - 30sec
  private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 30000;

  // fastest updates interval - 5 sec
  // location updates will be received if another app is requesting the locations
  // than your app can handle
  private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

  private LocationRequest locationRequest;
  private FusedLocationProviderClient mFusedLocationClient;
  private LocationCallback mLocationCallback;

  /**
   * Holds only the most recently started geocoding task; onPostExecute cancels whatever this field
   * points to.
   */
  private ExtractZipCodeTask extractZipCodeTask;
  /**
   * Set by the first finished geocoding task so that later tasks skip the server and language
   * steps.
   */
  private boolean isGetConfig = false;
  private GPSTracker gpsTracker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash_screen);

    progress = findViewById(R.id.progress);

    lang = Util.getString("language", SplashScreenActivity.this);
    start = Util.getString("start", SplashScreenActivity.this);
    if (lang.equals("")) {
      lang = "en";
    }
    Util.changeLanguage(SplashScreenActivity.this, lang);

    // An "isChange" extra skips location entirely and reloads the config for the current language,
    // so the location callback is never built on this path.
    if (getIntent().hasExtra("isChange")) {
      getLanguage(lang, "goToMain");
    } else {
      // buildAlertMessageNoGps, run inside the permission check, already creates the request and
      // callback when none exist, so the next call replaces them with fresh instances.
      checkBackgroundLocationPermission();
      initLocationRequest();
    }
  }

  private void checkBackgroundLocationPermission() {
    boolean hasFineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    // The location-settings check runs before the permission branch, so the enable-location dialog
    // can appear even while permission is still being asked for.
    buildAlertMessageNoGps();
    if (hasFineLocationPermission) {
      // permission Fine Location is already granted
      checkGps();
    } else {
      // intro request to user that will let to permission Fine Location
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_LOCATION_PERMISSION);
      } else {
        ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == REQUEST_LOCATION_PERMISSION) {
      // Only the first result, fine location, decides the branch; a denied background location on
      // API 29+ does not block the GPS check.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // permission was granted
        checkGps();
      } else {
        // With permission refused, the country can only come from elsewhere; if none is known yet,
        // the user picks a server by hand.
        if (countryCode == null || countryCode.equals("")) {
          startActivity(new Intent(SplashScreenActivity.this, SelectSeverActivity.class));
        }
      }
    }
  }

  private void checkGps() {
    LocationManager systemService = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    final boolean isGpsProviderEnabled = systemService.isProviderEnabled(LocationManager.GPS_PROVIDER);
    // A disabled GPS provider re-runs the settings check, which can show the system dialog whose
    // answer arrives in onActivityResult.
    if (!isGpsProviderEnabled) {
      buildAlertMessageNoGps();
    } else {
      getLastKnowLocation();
    }
  }

  /**
   * Stopping location updates
   */
  @SuppressLint("MissingPermission")
  private void stopLocationUpdates() {
    if (mLocationCallback == null) {
      return;
    }

    // Removal goes through a new client instance, passing the same callback object that was
    // registered.
    new FusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
  }

  /**
   * Starting the location updates
   */
  @SuppressLint("MissingPermission")
  private void startLocationUpdates() {
    // On the first onResume after onCreate the callback exists unless the "isChange" path was
    // taken, in which case no updates start.
    if (mLocationCallback == null) {
      return;
    }

    // Replaces the client made in initLocationRequest, so later removals through
    // mFusedLocationClient use this instance.
    mFusedLocationClient = new FusedLocationProviderClient(this);

    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    // Looper.myLooper() is the main looper here because onResume runs on the UI thread.
    mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());

  }

  private void initLocationRequest() {
    locationRequest = LocationRequest.create();
    // High accuracy with updates every 30000 ms, or as often as every 5000 ms when other apps
    // already receive fixes.
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
    locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(SplashScreenActivity.this);

    mLocationCallback = new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);

        if (locationResult == null) {
          return;
        }
        // Each location in a batch starts its own geocoding task; a batch of two fixes starts two
        // tasks, and removing updates after the first does not stop the loop.
        for (Location location : locationResult.getLocations()) {
          Util.logDebug("locationLoginUpdate", location.getLatitude() + " : " + location.getLongitude());
          findZipCode(location.getLatitude(), location.getLongitude());
          removeLocationUpdate();
        }
      }
    };
  }

  private void buildAlertMessageNoGps() {
    if (locationRequest == null) {
      initLocationRequest();
    }
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

    // The settings check compares the device location settings with this request and fails with a
    // resolvable exception when the user can change them from a dialog.
    Task task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
    task.addOnSuccessListener((OnSuccessListener<LocationSettingsResponse>) locationSettingsResponse -> Util.logDebug("locationLoginGPSRequest", "locationSettingsResponse"));
    task.addOnFailureListener(e -> {
                if (e instanceof ResolvableApiException) {
                  try {
                    // ask to turn on GPS automatically
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    // The user's answer comes back in onActivityResult with
                    // REQUEST_CODE_ENABLE_LOCATION; a failure to send the intent is dropped and
                    // nothing further happens.
                    resolvable.startResolutionForResult(SplashScreenActivity.this, REQUEST_CODE_ENABLE_LOCATION);
                  } catch (IntentSender.SendIntentException ignored) {
                  }
                }
              }
    );
  }

  @SuppressLint("MissingPermission")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other request code, or a refusal of the settings dialog, falls to the server picker.
    if (requestCode == REQUEST_CODE_ENABLE_LOCATION && resultCode == Activity.RESULT_OK) {
      progress.setVisibility(View.VISIBLE);
      requestLocationUpdate();
    } else {
      startActivity(new Intent(SplashScreenActivity.this, SelectSeverActivity.class));
    }
  }

  /**
   * Requesting location updates
   */
  private void requestLocationUpdate() {

    // Both objects come from initLocationRequest, so they are null only if it never ran.
    if (mFusedLocationClient == null || mLocationCallback == null) {
      Util.logDebug("requestLocationUpdate", "This block happens only when user clear Location while app already granted those permissions.");
      Util.logDebug("locationLoginRequest", "unexpected problem" + mFusedLocationClient + "," + locationRequest + ", " + mLocationCallback);
      return;
    }
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    // Fixes are delivered on the main looper, so the callback and the geocoding task it starts are
    // created on the UI thread.
    mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.getMainLooper());
  }

  private void getLastKnowLocation() {
    gpsTracker = new GPSTracker(SplashScreenActivity.this);

    if (gpsTracker.canGetLocation()) {

      // A coordinate of exactly 0.0 is treated as no fix: latitude 0.0 with longitude 10.5 still
      // asks for fresh updates rather than geocoding.
      if (gpsTracker.getLatitude() == 0.0 || gpsTracker.getLongitude() == 0.0) {
        requestLocationUpdate();
      } else {
        double latitude = gpsTracker.getLatitude();
        double longitude = gpsTracker.getLongitude();
        Util.logDebug("locationLoginLastKnown", latitude + " : " + longitude);
        findZipCode(latitude, longitude);
      }
    } else {
      requestLocationUpdate();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Paired with onResume so updates stop while the screen is hidden and restart when it returns.
    stopLocationUpdates();
  }

  @Override
  protected void onResume() {
    super.onResume();
    startLocationUpdates();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases both the fused callback and the GPSTracker listener so neither outlives the
    // activity.
    removeLocationUpdate();
    if (gpsTracker != null) {
      gpsTracker.stopUsingGPS();
    }
  }

  /**
   * Removes location updates from the fused location client.
   */
  protected void removeLocationUpdate() {
    if (mFusedLocationClient != null && mLocationCallback != null) {
      mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }
  }

  private void findZipCode(double latitude, double longitude) {
    // Stores the coordinates in BaseActivity's static fields for other screens before the country
    // lookup runs.
    BaseActivity.latitude = latitude;
    BaseActivity.longitude = longitude;
    extractZipCodeTask = (ExtractZipCodeTask) new ExtractZipCodeTask(this, latitude, longitude).execute();
  }

  private class ExtractZipCodeTask extends AsyncTask<Void, Void, String> {

    private final Activity context;
    private final double lat;
    private final double lng;

    public ExtractZipCodeTask(Activity context, double lat, double lng) {
      this.context = context;
      this.lat = lat;
      this.lng = lng;
    }

    @Override
    protected String doInBackground(Void... params) {
      // Locale.US fixes the language of the returned address text whatever the device language.
      Geocoder geocoder = new Geocoder(this.context, Locale.US);
      try {
        List<Address> addresses = geocoder.getFromLocation(this.lat, this.lng, 1);

        if (addresses != null && addresses.size() > 0) {
          // Only the first address is used; an empty or null list returns null and leaves
          // countryCode as it was.
          countryCode = addresses.get(0).getCountryCode();
          MockupData.DELIVERY_ADDRESS = addresses.get(0).getAddressLine(0);
          return countryCode;
        }
      } catch (IOException e) {
        // When the geocoder fails, the SIM country takes over, and the delivery address becomes
        // the country name instead of a street line.
        Log.e(e.getClass().getName(), "" + e.getMessage());
        countryCode = Util.getCountryCodeFromSimCard(this.context);
        if (countryCode == null || countryCode.equals("")) {
          startActivity(new Intent(SplashScreenActivity.this, SelectSeverActivity.class));
        }
        MockupData.DELIVERY_ADDRESS = Util.getCountryNameFromCode(countryCode, this.context);
        return countryCode;
      }
      return null;
    }

    @Override
    protected void onPostExecute(String reverseCodedLocation) {
      super.onPostExecute(reverseCodedLocation);

      // The return value is ignored; the decision below reads the countryCode field and the saved
      // "countryCode" and "baseUrl" preferences.
      String countryCodeTemp = Util.getString("countryCode", SplashScreenActivity.this);
      String baseUrlCodeTemp = Util.getString("baseUrl", SplashScreenActivity.this);

      extractZipCodeTask.cancel(true);


      if (!isGetConfig) {

        // A new base URL is fetched when no country was found, no base URL is saved, or the saved
        // country differs; "us" and "US" count as the same since equalsIgnoreCase is used.
        if (countryCode == null || countryCode.isEmpty() || baseUrlCodeTemp == null || baseUrlCodeTemp.isEmpty() || !countryCodeTemp.equalsIgnoreCase(countryCode)) {
          isGetConfig = true;
          requestBaseUrlCodeTask(countryCode);
        } else {
          // Reuses the saved base URL, so no server request is made when the country has not
          // changed.
          Constant.setBaseUrl(baseUrlCodeTemp);

          isGetConfig = true;
          removeLocationUpdate();
          // The picker opens when the stored start is "start", or when it is empty and
          // Constant.getStart() is "start"; a stored "stop" goes to main.
          if ((Constant.getStart().equals("start") && start.equals("")) || start.equals("start")) {
            getLanguage(lang, "selectLang");
          } else {
            getLanguage(lang, "goToMain");
          }
        }
      }

    }
  }

  private void requestBaseUrlCodeTask(String countryCode) {
    ServerUrlWs serverUrlWs = new ServerUrlWs();
    // The returned server list is not read here; on success the base URL is whatever Constant
    // holds at that moment.
    serverUrlWs.readServerUrl(countryCode, new ServerUrlWs.loadServerUrl() {
      @Override
      public void onLoadSuccess(boolean success, List<AvailableServer> servers) {
        // A call reporting success as false does nothing further, leaving the splash screen open.
        if (success) {
          removeLocationUpdate();
          Util.saveString("baseUrl", Constant.getBaseUrl(), SplashScreenActivity.this);
          Util.getString("token", SplashScreenActivity.this);

          if ((Constant.getStart().equals("start") && start.equals("")) || start.equals("start")) {
            getLanguage(lang, "selectLang");
          } else {
            getLanguage(lang, "goToMain");
          }
        }
      }

      @Override
      public void onLoadFailed(String message) {
        // On failure the server message is handed to Util.popupMessageAndFinish.
        Util.popupMessageAndFinish(null, message, SplashScreenActivity.this);
      }
    });
  }

  private void goToSelectCountry() {
    Intent intent = new Intent(SplashScreenActivity.this, SelectLanguageActivity.class);
    intent.putExtra("lang", lang);
    startActivity(intent);
  }

  private void goToMain() {
    String countryCodeTemp = Util.getString("countryCode", SplashScreenActivity.this);
    String token = Util.getString("token", SplashScreenActivity.this);

    // A token refresh is needed only when a country was saved before, it differs from the current
    // one and a token exists: saved "US", current "CA" and a token give loginBackground("CA").
    if (!countryCodeTemp.isEmpty() && !countryCodeTemp.equals(countryCode) && !token.isEmpty()) {
      loginBackground(countryCode);
    } else {
      Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
      intent.putExtra("lang", lang);
      startActivity(intent);
    }
  }

  private void getLanguage(String lang, String activity) {
    new ConfigWs().getConfigLanguage(lang, "notification", SplashScreenActivity.this, new ConfigWs.ReadConfigCallback() {
      @Override
      public void onSuccess(Config config) {
        // Any value other than "selectLang" goes to the main screen.
        if ("selectLang".equals(activity)) {
          goToSelectCountry();
        } else {
          goToMain();
        }
      }

      @Override
      public void onError(String message) {
        // On a config error the main screen is started before the message popup is shown.
        goToMain();
        Util.popupMessageAndFinish(null, message, SplashScreenActivity.this);
      }
    });
  }

  private void loginBackground(String countryCode) {
    // Saving the new country first makes the later goToMain see saved and current codes as equal,
    // so it opens MainActivity instead of refreshing again.
    Util.saveString("countryCode", countryCode, SplashScreenActivity.this);
    HashMap<String, String> map = new HashMap<>();
    // Form fields of an OAuth2 refresh-token grant, with the current country sent as
    // location_code.
    map.put("grant_type", "refresh_token");
    map.put("refresh_token", Util.getString("refresh_token", SplashScreenActivity.this));
    map.put("client_id", "2");
    map.put("client_secret", Constant.clientSecret());
    map.put("login_type", "customer");
    map.put("location_code", countryCode);
    map.put("scope", "*");

    LoginWs loginWs = new LoginWs();
    loginWs.refreshUserToken(SplashScreenActivity.this, map, new LoginWs.LoadLoginCallback() {
      @Override
      public void onLoadSuccess(String accessToken, int userId, User userModel) {
        Util.saveString("token", accessToken, SplashScreenActivity.this);
        Util.saveString("user_id", String.valueOf(userId), SplashScreenActivity.this);
        Util.saveString("global_id", userModel.getGlobalId(), SplashScreenActivity.this);

        // The new session re-sends the stored messaging token, then reloads the config on the way
        // to the main screen.
        MyFirebaseMessagingService.sendRegistrationToServer(Util.getString("fToken", SplashScreenActivity.this), SplashScreenActivity.this);
        getLanguage(lang, "goToMain");
      }

      @Override
      public void onLoadFailed(String message, int statusCode) {

        // These values are read before the wipe so they can be written back once all stored
        // strings are cleared.
        String topic = Util.getString("topic", SplashScreenActivity.this);
        String fToken = Util.getString("fToken", SplashScreenActivity.this);
        HashMap<String, String> languageFcm = Util.getStringBody(SplashScreenActivity.this, "list_language");
        String lang = Util.getString("language", SplashScreenActivity.this);

        // Token, refresh token and user ids are not restored, so the app continues without a
        // session after a failed refresh.
        Util.clearString(SplashScreenActivity.this);

        Util.saveString("language", lang, SplashScreenActivity.this);
        Util.saveString("topic", topic, SplashScreenActivity.this);
        // Marks start as "stop", so the next launch goes straight to the main screen rather than
        // the language picker.
        Util.start(SplashScreenActivity.this, "stop");
        Util.saveString("fToken", fToken, SplashScreenActivity.this);
        Util.saveStringBody(SplashScreenActivity.this, languageFcm, "list_language");

        goToMain();
      }
    });
  }
}
