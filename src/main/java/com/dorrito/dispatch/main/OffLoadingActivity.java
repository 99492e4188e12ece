/*
 * Shows the loading sheet for one bus or van. onCreate reads a location once and, when online,
 * loads the bus and van list into a searchable SpinnerDialog. Picking an entry posts its id and
 * type and lists the returned consignments through LoadingSheetAdapter. Each request carries the
 * "api_token" saved at login. getCurrentLocation(true) reads the public intItemNumber and
 * intPosition and calls the adapter to send an "accepted" status once a location is known.
 */
package com.dorrito.dispatch.main;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.dispatch.R;
import com.dorrito.dispatch.adapter.LoadingSheetAdapter;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.model.Conductor;
import com.dorrito.dispatch.model.LoadingSheet;
import com.dorrito.dispatch.util.Constant;
import com.dorrito.dispatch.util.GPSTracker;
import com.dorrito.dispatch.util.GetCurrentLocation;
import com.dorrito.dispatch.util.RetrofitClient;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loading sheet: the consignments handed over to a bus or van, to accept or reject
 */
public class OffLoadingActivity extends AppCompatActivity {
    /**
     * These stay 0 until a location is found, and getCurrentLocation itself treats a 0 coordinate
     * as no fix.
     */
    public double dblLat = 0, dblLng = 0;
    public boolean boolBtnClicked = false;
    /**
     * These are read only when getCurrentLocation runs with flag true, so they must hold the item
     * number and list position before that call.
     */
    public int intItemNumber, intPosition;
    private TextView txtBusVanSelector, txtNoData;
    private ListView listViewLoadingSheet;
    private RelativeLayout progressBarCenter;
    private SharedPreferences objSharedPreferences;
    /**
     * The three lists are filled in step. Index i of the dialog labels matches the id in
     * arrobjBusVan and the type in arrstrBusVanType.
     */
    private ArrayList<Conductor> arrobjBusVan;
    private ArrayList<String> arrstrBusVan, arrstrBusVanType;
    /**
     * This is null until the bus and van list has loaded, which is why openBusVanDialog checks it.
     */
    private SpinnerDialog objSpinnerDialog;
    /**
     * The adapter is replaced on each successful loading sheet fetch. With flag true,
     * getCurrentLocation relies on it existing.
     */
    private LoadingSheetAdapter objLoadingSheetAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_loading);
        // This is the same preferences file that LoginActivity writes the token into.
        objSharedPreferences = getSharedPreferences("dispatch_preference", MODE_PRIVATE);
        ((TextView) findViewById(R.id.toolbar_top).findViewById(R.id.toolbar_title)).setText("Loading Sheet");
        txtBusVanSelector = findViewById(R.id.txt_bus_van_selector);
        txtNoData = findViewById(R.id.txt_no_data);
        listViewLoadingSheet = findViewById(R.id.listview_loading_sheet);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        // With flag false only dblLat and dblLng are set and no status is sent, which matters
        // because no adapter exists yet.
        getCurrentLocation(false);
        // If the screen starts offline, the list is never fetched, and the selector does nothing
        // until the screen is opened again.
        if (Constant.isNetworkAvailable(this)) {
            fetchBusAndVanList();
        } else {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    public void openBusVanDialog(View view) {
        // Taps before the list arrives, or after the fetch failed, do nothing.
        if (objSpinnerDialog != null) {
            objSpinnerDialog.showSpinerDialog();
        }
    }

    /**
     * This method is used for fetching all buses and vans using API Service
     */
    private void fetchBusAndVanList() {
        showProgressBar();
        // Fresh lists on each fetch keep a repeated load from appending duplicates to the parallel
        // lists.
        arrobjBusVan = new ArrayList<>();
        arrstrBusVan = new ArrayList<>();
        arrstrBusVanType = new ArrayList<>();
        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> objResponseBodyCall = objCallApi.getAllBusAndVan(objSharedPreferences.getString("api_token", ""));
        objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                hideProgressBar();
                try {
                    // The body must be an object with a "busVanList" array whose entries hold a
                    // numeric string "value", a "label" and a "type". For example,
                    // {"value":"7","label":"Bus A","type":"bus"} becomes id 7 with that label and
                    // type.
                    JSONArray objJsonArray = new JSONObject(Constant.getParseResponse(OffLoadingActivity.this, response)).getJSONArray("busVanList");
                    for (int i = 0; i < objJsonArray.length(); i++) {
                        Conductor objBusVan = new Conductor();
                        objBusVan.setIntId(Integer.parseInt(objJsonArray.getJSONObject(i).getString("value")));
                        objBusVan.setStrConductorName(objJsonArray.getJSONObject(i).getString("label"));
                        arrobjBusVan.add(objBusVan);
                        arrstrBusVan.add(objJsonArray.getJSONObject(i).getString("label"));
                        arrstrBusVanType.add(objJsonArray.getJSONObject(i).getString("type"));
                    }
                    // The dialog is built only after every entry has parsed, so its labels line up
                    // with the other two lists.
                    objSpinnerDialog = new SpinnerDialog(OffLoadingActivity.this, arrstrBusVan, "Select or Search Bus or Van", R.style.DialogAnimations_SmileWindow, "Close");
                    objSpinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String selectedItem, int intPosition) {
                            Constant.hideSoftKeyboard(OffLoadingActivity.this);
                            txtBusVanSelector.setText(selectedItem);
                            // The reported position indexes the parallel lists to pick the
                            // matching id and type for the request.
                            fetchLoadingSheet(arrobjBusVan.get(intPosition).getIntId(), arrstrBusVanType.get(intPosition));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OffLoadingActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A failed request only hides the spinner. No message is shown, and the previous
                // dialog, if any, stays.
                hideProgressBar();
            }
        });
    }

    /**
     * This method is used for fetching the consignments handed over to a bus or van
     */
    private void fetchLoadingSheet(int intId, String strType) {
        try {
            showProgressBar();
            // For example, id 7 with type "bus" is sent as {"id":7,"type":"bus"}.
            JSONObject objJsonObject = new JSONObject().put("id", intId).put("type", strType);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> objResponseBodyCall = objCallApi.getLoadingSheet(objSharedPreferences.getString("api_token", ""), objRequestBody);
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    hideProgressBar();
                    try {
                        JSONObject objJsonObject = new JSONObject(Constant.getParseResponse(OffLoadingActivity.this, response));
                        // Only a success answer replaces the list. A refusal shows the server
                        // message and leaves the previous sheet on screen.
                        if (objJsonObject.getBoolean("isSuccess")) {
                            ArrayList<LoadingSheet> arrobjLoadingSheets = new ArrayList<>();
                            JSONArray objJsonArray = objJsonObject.getJSONArray("data");
                            for (int i = 0; i < objJsonArray.length(); i++) {
                                arrobjLoadingSheets.add(new LoadingSheet(objJsonArray.getJSONObject(i)));
                            }
                            // A new adapter per fetch discards the previous bus or van's items.
                            objLoadingSheetAdapter = new LoadingSheetAdapter(OffLoadingActivity.this, R.layout.loading_sheet_item, arrobjLoadingSheets);
                            listViewLoadingSheet.setAdapter(objLoadingSheetAdapter);
                            // An empty "data" array shows the no-data view instead of an empty
                            // list.
                            txtNoData.setVisibility(arrobjLoadingSheets.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            Toast.makeText(OffLoadingActivity.this, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(OffLoadingActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            // JSONObject.put declares JSONException, and in that case no request is enqueued.
            e.printStackTrace();
        }
    }

    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Gets the location from GPSTracker, or GetCurrentLocation when it has none; with the flag
     * set, the accepted consignment is then sent
     */
    public void getCurrentLocation(final boolean flag) {
        GPSTracker gpsTracker = new GPSTracker(this);
        // With no usable provider, only the settings prompt is shown, so no coordinates are stored
        // and, with flag true, no status is sent.
        if (!gpsTracker.canGetLocation()) {
            gpsTracker.showSettingsAlert();
        } else if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
            dblLat = gpsTracker.getLatitude();
            dblLng = gpsTracker.getLongitude();
            if (flag) {
                // The status uses the intItemNumber and intPosition stored before this call.
                objLoadingSheetAdapter.makeApiCall(intItemNumber, "accepted", intPosition);
            }
        } else {
            GetCurrentLocation.LocationResult objLocationResult = new GetCurrentLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // A null location leaves the previous coordinates in place and sends nothing.
                    if (location != null) {
                        dblLat = location.getLatitude();
                        dblLng = location.getLongitude();
                        if (flag) {
                            objLoadingSheetAdapter.makeApiCall(intItemNumber, "accepted", intPosition);
                        }
                    }
                }
            };
            GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();
            // When getLocation returns false, the user is offered the location settings instead.
            if (!objGetCurrentLocation.getLocation(this, objLocationResult)) {
                objGetCurrentLocation.showSettingsAlert();
            }
        }
    }

    public void backToPreviousPage(View view) {
        // This is wired from a layout control and behaves like the system Back.
        onBackPressed();
    }
}
