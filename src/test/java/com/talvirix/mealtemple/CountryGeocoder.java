/*
 * Robolectric shadow that replaces Geocoder.getFromLocation with a lookup in fixed
 * latitude/longitude boxes. Each box yields one Address with a country code and a single address
 * line. A point outside every box gets an empty list. maxResults is ignored.
 */
package com.talvirix.mealtemple;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder in the tests: the country of a position, from a small table. */
@Implements(Geocoder.class)
public class CountryGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        // The bounds are strict, so a point exactly on an edge, such as longitude 8.0, falls in
        // neither the Cameroon box nor the Nigeria box. For example, 11.56, 104.92 lands in the
        // first box and yields "KH" and "Phnom Penh, Cambodia".
        Address address = new Address(Locale.US);
        if (latitude > 9 && latitude < 15 && longitude > 102 && longitude < 108) {
            address.setCountryCode("KH");
            address.setAddressLine(0, "Phnom Penh, Cambodia");
        } else if (latitude > 2 && latitude < 13 && longitude > 8 && longitude < 16) {
            address.setCountryCode("CM");
            address.setAddressLine(0, "Yaounde, Cameroon");
        } else if (latitude > 4 && latitude < 14 && longitude > 2.5 && longitude < 8) {
            address.setCountryCode("NG");
            address.setAddressLine(0, "Abuja, Nigeria");
        } else if (latitude > 41 && latitude < 51.5 && longitude > -5 && longitude < 9.6) {
            address.setCountryCode("FR");
            address.setAddressLine(0, "Paris, France");
        } else {
            // An empty list, not null. TaxiMapActivity.placeName then returns "".
            return addresses;
        }
        addresses.add(address);
        return addresses;
    }
}
