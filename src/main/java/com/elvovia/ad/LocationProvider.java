/*
 * Looks up the device's last known location across the enabled providers and returns the first one
 * found.
 */
package com.elvovia.ad;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.Nullable;

/**
 * 端末の位置情報を返します。
 */
final class LocationProvider {
    private final Context context;

    LocationProvider(Context context) {
        this.context = context;
    }

    /**
     * LocationManagerが最後に得た位置。位置がないか、読む権限がなければnull。
     */
    @Nullable
    Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, in the order LocationManager lists them. The first
            // non-null fix wins, even if another provider holds a newer one.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // 権限がない場合は位置なし。
        }
        return null;
    }
}
