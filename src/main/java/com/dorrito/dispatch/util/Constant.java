/*
 * Static helpers shared by the screens: network and keyboard checks, reading a Retrofit answer as
 * text, status strings built from saved trip preferences, permission checks with a settings
 * prompt, and number and date formatting. No helper keeps state of its own. The trip text reads
 * the same preference file and keys that logout clears, so after logout it shows empty trip and
 * bus values.
 */
package com.dorrito.dispatch.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class Constant {

    /**
     * getActiveNetworkInfo gives null when there is no default network, which makes the result
     * false.
     */
    public static boolean isNetworkAvailable(Context objContext) {
        ConnectivityManager objConnectivityManager = (ConnectivityManager) objContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo objNetworkInfo = objConnectivityManager.getActiveNetworkInfo();
        return objNetworkInfo != null && objNetworkInfo.isConnected();
    }

    /**
     * With no focused view there is no window token to pass, so the keyboard is left as is.
     */
    public static void hideSoftKeyboard(Activity objActivity) {
        View objView = objActivity.getCurrentFocus();
        if (objView != null) {
            InputMethodManager objInputMethodManager = (InputMethodManager) objActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            objInputMethodManager.hideSoftInputFromWindow(objView.getWindowToken(), 0);
        }
    }

    /**
     * The text of the answer: the body, or the error body on a non-2xx answer
     */
    public static String getParseResponse(Context objContext, Response<ResponseBody> response) {
        try {
            // body() is filled only for 2xx answers and errorBody() only otherwise, so this picks
            // whichever carries the server's text.
            ResponseBody objResponseBody = response.isSuccessful() ? response.body() : response.errorBody();
            // string() reads and closes the stream, so each response can be turned into text only
            // once; a null body becomes "".
            return objResponseBody == null ? "" : objResponseBody.string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * For conductor name "Conductor A", trip code "T12" and bus "B7" this gives "Conductor A -
     * Trip : T12 - Bus : B7"; missing keys leave empty gaps.
     */
    public static String getAssignedTripText(Context objContext, String strConductorName) {
        SharedPreferences objSharedPreferences = objContext.getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
        return strConductorName + " - Trip : " + objSharedPreferences.getString("trip_code", "")
                + " - Bus : " + objSharedPreferences.getString("bus_register_number", "");
    }

    public static String getNoAssignedTripString(Context objContext, String strConductorName) {
        return strConductorName + " has not assigned any trip.";
    }

    public static String getTextForVan(String strVanName) {
        return "Van : " + strVanName;
    }

    public static boolean selfPermissionGranted(Context objContext, String strPermission) {
        return ContextCompat.checkSelfPermission(objContext, strPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Says why a permission is needed and offers the app's settings screen
     */
    public static void permissionRequestDialog(final Activity objActivity, String strMessage) {
        // Cancel just closes the dialog; Settings leaves the request to the user, who must come
        // back and retry.
        new AlertDialog.Builder(objActivity)
                .setTitle("Permission required")
                .setMessage(strMessage)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens this app's own details page, where its
                        // permissions can be switched on.
                        Intent objIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", objActivity.getPackageName(), null));
                        objActivity.startActivity(objIntent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static String getFormattedAmount(String strAmount) {
        // Locale.US keeps a dot as the decimal mark: "7" gives "7.00" and "3.456" gives "3.46".
        // Text that is not a number throws NumberFormatException, which is not caught here.
        return String.format(Locale.US, "%.2f", Double.parseDouble(strAmount));
    }

    /**
     * A readable date; the text unchanged when it does not parse
     */
    public static String getAppFormatDate(String strInputPattern, String strDate) {
        try {
            // The output is day, short month name and four-digit year. Only ParseException is
            // caught, so an invalid input pattern still throws IllegalArgumentException.
            return new SimpleDateFormat("dd MMM yyyy", Locale.US)
                    .format(new SimpleDateFormat(strInputPattern, Locale.US).parse(strDate));
        } catch (ParseException e) {
            return strDate;
        }
    }
}
