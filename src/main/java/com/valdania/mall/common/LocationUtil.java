package com.valdania.mall.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/** The address at a place (Android's Geocoder), or null when none is known. */
public class LocationUtil {
    private static Geocoder geocoder;

    public static Address getAddress(Context context, double latitude, double longitude) {
        if (geocoder == null) {
            geocoder = new Geocoder(context);
        }
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    /** Lets go of the geocoder (and the context that it holds). */
    public static void release() {
        geocoder = null;
    }
}
