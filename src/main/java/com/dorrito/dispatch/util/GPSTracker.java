/*
 * Takes a single location reading when constructed, preferring the GPS provider's cached fix and
 * falling back to the network provider's. No updates are requested, so the coordinates never
 * change after construction. Without an enabled provider, fine location permission or any cached
 * fix, both coordinates stay at 0.0.
 */
package com.dorrito.dispatch.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known location of the GPS or network provider
 */
public class GPSTracker {
    private Context objContext;
    private boolean boolCanGetLocation;
    private double dblLatitude = 0.00, dblLongitude = 0.00;

    public GPSTracker(Context objContext) {
        this.objContext = objContext;
        LocationManager objLocationManager = (LocationManager) objContext.getSystemService(Context.LOCATION_SERVICE);
        boolean boolGpsEnabled = objLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean boolNetworkEnabled = objLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is enabled, regardless of whether permission was granted or a
        // fix exists.
        boolCanGetLocation = boolGpsEnabled || boolNetworkEnabled;
        // Only fine location permission is checked before touching getLastKnownLocation.
        if (boolCanGetLocation && Constant.selfPermissionGranted(objContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // GPS is tried first; the network fix is used only when GPS is off or has no cached
            // location.
            Location objLocation = boolGpsEnabled ? objLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (objLocation == null && boolNetworkEnabled) {
                objLocation = objLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // With no cached fix, the 0.0 defaults remain, so a caller sees 0.0, 0.0 even when
            // canGetLocation() is true.
            if (objLocation != null) {
                dblLatitude = objLocation.getLatitude();
                dblLongitude = objLocation.getLongitude();
            }
        }
    }

    public boolean canGetLocation() {
        return boolCanGetLocation;
    }

    public double getLatitude() {
        return dblLatitude;
    }

    public double getLongitude() {
        return dblLongitude;
    }

    /**
     * The same alert GetCurrentLocation shows when GPS is off
     */
    public void showSettingsAlert() {
        // Borrows GetCurrentLocation's alert by giving it this tracker's context through mContext
        // before calling it.
        GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();
        objGetCurrentLocation.mContext = objContext;
        objGetCurrentLocation.showSettingsAlert();
    }
}
