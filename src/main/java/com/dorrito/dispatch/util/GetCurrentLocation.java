/*
 * Fetches one device location fix through the Google Play Services fused location provider and
 * hands it to a caller-supplied LocationResult. getLocation stores the context and callback,
 * builds a fresh request and client, and returns false without connecting when the GPS provider is
 * off; otherwise it connects and returns true. The fix then arrives asynchronously: onConnected
 * starts updates, and the listener passes the first location to the callback before removing
 * updates and disconnecting. showSettingsAlert reads mContext, so getLocation must have run on
 * this instance first.
 */
package com.dorrito.dispatch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;

public class GetCurrentLocation {
    /**
     * Static, so it is shared by every instance; it is set to true when the user opens the
     * location settings screen, and nothing here resets it.
     */
    public static boolean isFromSetting = false;
    LocationManager lm;
    Timer timer1;
    boolean gps_enabled = false;
    private static final String TAG = "LocationActivity";
    Context mContext;
    Location mCurrentLocation;
    String mLastUpdateTime;
    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    /**
     * Callback supplied to getLocation; the listener calls it from onLocationChanged, so it must
     * be set before the client connects.
     */
    LocationResult locationResult;

    GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        }
    };
    /**
     * Interval Value for updating interval
     **/
    private static final long INTERVAL = 1000 * 10;

    /**
     * Interval Value for fastest Updating Interval
     **/
    private static final long FASTEST_INTERVAL = 1000 * 5;
    /**
     * Updates are requested only from onConnected, because requestLocationUpdates needs a
     * connected client and connect() is asynchronous.
     */
    GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            startLocationUpdates();
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    /**
     * Creating Location Request object
     **/
    protected void createLocationRequest(Context mContext) {
        // Asks for fixes every 10,000 ms, accepting them as often as every 5,000 ms, at high
        // accuracy. Because the listener stops updates on its first call, the 5 s and 10 s spacing
        // only matters if more than one fix is delivered before removal takes effect.
        mLocationRequest = new LocationRequest();
        /*** Setting Desired Interval for Active Location Updates ***/
        mLocationRequest.setInterval(INTERVAL);
        /*** Setting Fastest Interval for Passive Location Updates ***/
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        /*** Setting Location Request Priority ***/
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The client is only built here; getLocation calls connect() after confirming GPS is
        // enabled.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .build();
    }

    /**
     * Called only from onConnected, so the client is connected by the time the request is made.
     */
    protected void startLocationUpdates() {
        /** Request Location Service Updates **/
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListenerGps);
        Log.d(TAG, "Location update started ..............: ");
    }

    /**
     * Runs after the first fix; disconnecting means the next getLocation call builds and connects
     * a new client.
     */
    protected void stopLocationUpdates() {
        /** Remove Location Service Updates **/
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListenerGps);
        mGoogleApiClient.disconnect();
        Log.d(TAG, "Location update stopped .......................");
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other code shows the Play Services error
     * dialog, which casts the context to Activity and throws ClassCastException for any other
     * Context.
     */
    private boolean isGooglePlayServicesAvailable(Context mContext) {
        boolean isAvailable = false;
        //get Google Play Service
        int googlePlayService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (googlePlayService != ConnectionResult.SUCCESS) {
            //no Google Play Services (or device does not support it)
            //check for its error
            GooglePlayServicesUtil.getErrorDialog(googlePlayService, (Activity) mContext, 0).show();
        } else {
            isAvailable = true;
        }
        return isAvailable;
    }

    //GET LOCATION METHOD
    public boolean getLocation(Context context, LocationResult result) {
        // Kept for showSettingsAlert and the settings Intent, which run after this method returns.
        this.mContext = context;
        boolean isLocationFound = false;
        //LocationResult callback class passes the location value from GetCurrentLocation to user code.
        locationResult = result;

        // Runs on every call, so each call gets a new request and client that replace the previous
        // ones.
        createLocationRequest(mContext);

        // The LocationManager is looked up once and reused on later calls.
        if (lm == null)
            lm = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
        //exceptions will be thrown if provider is not permitted.
        try {
            // If this throws, gps_enabled keeps its value from the previous call, which is false
            // on the first call.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        //don't start listeners if no provider is enabled
        if (!gps_enabled)
            return isLocationFound;
        // A true result means the connection was started, not that a location exists yet; the fix
        // reaches LocationResult later.
        mGoogleApiClient.connect();
        isLocationFound = true;
        return isLocationFound;


    }

    /**
     * Each fix is printed, passed to the caller, then updates are removed, so the caller normally
     * receives one location per getLocation call.
     */
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            System.out.println("Final===========================" + location.getLatitude() + "==>" + location.getLongitude() + "==>" + location.getAccuracy());
            locationResult.gotLocation(location);
            stopLocationUpdates();
        }

    };

    /**
     * Abstract callback through which the fix leaves this class; the caller subclasses it and
     * passes it to getLocation.
     */
    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Function to show settings alert dialog
     */
    public void showSettingsAlert() {
        // Builds a two-button dialog on the context saved by getLocation.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Set before leaving for settings so code that reads the static flag can tell the
                // user went there from this dialog.
                isFromSetting = true;
                mContext.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Cancelling drops any connection started by getLocation, so no fix is
                    // requested after the user declines.
                    if (mGoogleApiClient.isConnected())
                        mGoogleApiClient.disconnect();
                } catch (Exception e) {
                }
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }


}
