package com.dorrito.dispatch.main;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.dispatch.R;
import com.dorrito.dispatch.adapter.PassengerManifestAdapter;
import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.model.PassengerManifest;
import com.dorrito.dispatch.util.Constant;
import com.dorrito.dispatch.util.GetCurrentLocation;
import com.dorrito.dispatch.util.RetrofitClient;
import com.dorrito.dispatch.util.UpdateManifest;
import com.dorrito.dispatch.util.UploadCheckInOut;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PassengerManifestActivity extends AppCompatActivity {

    private ListView listViewPassengerManifest;
    private RelativeLayout progressBarCenter,objRelativeLayout;
    private PassengerManifestAdapter objPassengerManifestAdapter;
    private String strTripCode = "- - -",strConductorName="";
    public int intPosition;
    private TextView txtNoData,txtConductor;
    private  LinearLayout linearLayoutHeader;

    public double dblLat = 0,dblLng = 0;
    public boolean boolBtnClicked = false;

    private SharedPreferences objSharedPreferences;
    private List<PassengerManifest> arrobjPassengerManifests;

    private DatabaseHelper objDatabaseHelper;

    public int intConductorId = 0;

    private Handler objHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_manifest);

        // conductor id is 0 when the extra is absent; the name may be null.
        intConductorId = getIntent().getIntExtra("id", 0);
        strConductorName = getIntent().getStringExtra("name");

        listViewPassengerManifest = findViewById(R.id.listview_passenger_manifest);
        linearLayoutHeader = findViewById(R.id.linear_layout_passenger_manifest_header);
        txtNoData = findViewById(R.id.txt_no_data_passenger_manifest);
        txtConductor = findViewById(R.id.txt_conductor);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        objRelativeLayout = findViewById(R.id.relative_layout_passenger_manifest);

        // A false flag fetches coordinates without triggering an adapter API call.
        getCurrentLocation(false);

        objSharedPreferences = getSharedPreferences("dispatch_preference",MODE_PRIVATE);
        strTripCode = objSharedPreferences.getString("trip_code","");

        arrobjPassengerManifests = new ArrayList<>();

        objHandler = new Handler();

        // A stored trip_id above 0 means a trip is assigned. The default 0 selects the no-trip
        // text.
        if (objSharedPreferences.getInt("trip_id",0) > 0) {
                txtConductor.setText(Constant.getAssignedTripText(this,strConductorName));
        }
        else {
            txtConductor.setText(Constant.getNoAssignedTripString(this, strConductorName));

            init();
        }

        if (!Constant.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }

            objDatabaseHelper = new DatabaseHelper(this);

        // The manifest is read from the local database, so it shows without a network. The
        // 30-second poll keeps it current.
        arrobjPassengerManifests = objDatabaseHelper.getPassengerManifestOrBookingHistory(intConductorId);


        // Check-in/out totals live in static fields of CheckInOutActivity. onBackPressed copies
        // them into its seat data JSON.
        CheckInOutActivity.intCheckedIn = objDatabaseHelper.getCheckInCount(intConductorId);
        CheckInOutActivity.intCheckedOut = objDatabaseHelper.getCheckOutCount(intConductorId);
        init();

        // Check-ins and check-outs changed locally are uploaded now if any exist.
        if (new DatabaseHelper(this).checkLocallyUpdatedTickets()) {
                new UploadCheckInOut(PassengerManifestActivity.this).execute();
        }

        objHandler.postDelayed(objRunnable, 30000);

    }

    /**
     * Polling task: every 30 seconds, if a network is available, UpdateManifest refreshes this
     * conductor's manifest for the stored trip_id. The reschedule at the end runs whether or not
     * the network check passed, so polling continues until onDestroy removes the callback.
     */
    Runnable objRunnable = new Runnable() {
        @Override
        public void run() {
            if (Constant.isNetworkAvailable(PassengerManifestActivity.this))
                new UpdateManifest(PassengerManifestActivity.this,
                    intConductorId,
                    objSharedPreferences.getInt("trip_id",0),
                    new UpdateManifest.TaskCallback() {
                        @Override
                        public void taskComplete(final boolean dataUpdated) {
                            // The result is handled on the UI thread because init() changes views.
                            // Only a reported change reloads the list and the shared check-in/out
                            // counts from the local database.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dataUpdated) {
                                        arrobjPassengerManifests = objDatabaseHelper.getPassengerManifestOrBookingHistory(intConductorId);
                                        CheckInOutActivity.intCheckedIn = objDatabaseHelper.getCheckInCount(intConductorId);
                                        CheckInOutActivity.intCheckedOut = objDatabaseHelper.getCheckOutCount(intConductorId);
                                        init();
                                    }
                                }
                            });
                        }
                }).execute();
            objHandler.postDelayed(objRunnable,30000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // When the user returns from location settings, the lookup is retried, repeating the
        // pending adapter call if a button started it. The flag is cleared so later resumes do not
        // repeat this.
        if (GetCurrentLocation.isFromSetting) {
            getCurrentLocation(boolBtnClicked);
            GetCurrentLocation.isFromSetting = false;
        }
    }

    /*
     *
     * Function to fetch all passengers from server
     * */
    private void fetchPassengerManifest() {

        try {

            showProgressBar();

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);

            // Body is {"conductorId":..,"tripId":..}. tripId is 0 when no trip is stored.
            final JSONObject objParamsObject = new JSONObject()
                    .put("conductorId",intConductorId)
                    .put("tripId", objSharedPreferences.getInt("trip_id",0));

            System.out.println("Final Params=>"+objParamsObject.toString());

            RequestBody objRequestBody = RequestBody.create(
                    MediaType.parse("application/json"),objParamsObject.toString());

            // The api_token is sent as an empty string when none is stored.
            Call<ResponseBody> objResponseBodyCall = objCallApi.
                    getPassengerManifest(objSharedPreferences.getString("api_token","")
                            ,objRequestBody);
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Each response replaces the list rather than appending to it. A missing
                    // booking_arr or bus_arr throws JSONException; the progress bar is then hidden
                    // and the counts keep their old values.
                    arrobjPassengerManifests = new ArrayList<>();
                    try {
                        String strJSON = Constant.getParseResponse(PassengerManifestActivity.this,response);

                        JSONObject objJsonObject = new JSONObject(strJSON);

                        JSONArray objJsonArray = objJsonObject.getJSONArray("booking_arr");
                        JSONObject objBusObject = objJsonObject.getJSONObject("bus_arr");
                        strTripCode = objBusObject.getString("tripcode");

                        int intCheckInCount=0,intCheckOutCount=0;


                        for (int i = 0; i < objJsonArray.length(); i++) {

                            PassengerManifest objPassengerManifest = new PassengerManifest();
                            objPassengerManifest.setStrTicketId(objJsonArray.getJSONObject(i).getString("ticketId"));
                                objPassengerManifest.setStrPassengerName(objJsonArray.getJSONObject(i).getString("name"));
                            objPassengerManifest.setStrContactNumber(objJsonArray.getJSONObject(i).getString("mobile"));

                            // Trip code, pickup time and drop time come from the single bus
                            // object, so they are the same for every passenger.
                            objPassengerManifest.setStrTripCode(objBusObject.getString("tripcode"));
                            objPassengerManifest.setStrBusTitle("");
                            objPassengerManifest.setStrBoardingPoint(objJsonArray.getJSONObject(i).getString("boardingPoint"));
                            objPassengerManifest.setStrDroppingPoint(objJsonArray.getJSONObject(i).getString("to_location"));

                            objPassengerManifest.setStrPickUpTime(objBusObject.getString("departure_time"));
                            objPassengerManifest.setStrDropTime(objBusObject.getString("arrival_time"));

                            // seat_id arrives as a string and is parsed to an int. A value of 0 or
                            // less marks a booking without a seat, shown as "ST".
                            if (Integer.parseInt(objJsonArray.getJSONObject(i).getString("seat_id")) > 0) {
                                objPassengerManifest.setStrSeatNumber(objJsonArray.getJSONObject(i).getString("seat"));
                            }
                            else {
                                objPassengerManifest.setStrSeatNumber("ST");
                            }
                            objPassengerManifest.setIntCheckIn(objJsonArray.getJSONObject(i).getInt("checkIn"));
                            objPassengerManifest.setIntCheckOut(objJsonArray.getJSONObject(i).getInt("checkOut"));

                            objPassengerManifest.setStrSource(objJsonArray.getJSONObject(i).getString("from_location"));
                            // to_location fills both the dropping point and the destination.
                            objPassengerManifest.setStrDestination(objJsonArray.getJSONObject(i).getString("to_location"));
                            objPassengerManifest.setStrBookingReference(objJsonArray.getJSONObject(i).getString("booking_reference"));
                            objPassengerManifest.setStrBookingDateTime(objJsonArray.getJSONObject(i).getString("booking_datetime"));

                            objPassengerManifest.setStrSubTotal(objJsonArray.getJSONObject(i).getString("sub_total"));
                            objPassengerManifest.setStrTotal(objJsonArray.getJSONObject(i).getString("total"));
                            objPassengerManifest.setStrDiscount(objJsonArray.getJSONObject(i).getString("discount_amount"));
                            objPassengerManifest.setStrCurrencyTitle(objJsonArray.getJSONObject(i).getString("code"));
                            objPassengerManifest.setIntCurrencyId(objJsonArray.getJSONObject(i).getInt("currencyId"));
                            objPassengerManifest.setIntPrintCount(objJsonArray.getJSONObject(i).getInt("print_count"));

                            arrobjPassengerManifests.add(objPassengerManifest);

                            // A passenger counts as checked in once checkIn is 1, whether or not
                            // they have also checked out. They count as checked out only when both
                            // are 1. For example, rows (1,0), (1,1) and (0,0) give 2 in and 1 out.
                            if (objJsonArray.getJSONObject(i).getInt("checkIn") == 1 &&
                                    objJsonArray.getJSONObject(i).getInt("checkOut") == 0) {
                                intCheckInCount = intCheckInCount + 1;
                            }

                            if (objJsonArray.getJSONObject(i).getInt("checkIn") == 1 &&
                                    objJsonArray.getJSONObject(i).getInt("checkOut") == 1) {
                                intCheckInCount = intCheckInCount + 1;
                                intCheckOutCount = intCheckOutCount + 1;
                            }
                        }

                        CheckInOutActivity.intCheckedIn = intCheckInCount;
                        CheckInOutActivity.intCheckedOut = intCheckOutCount;

                        init();

                        hideProgressBar();
                    } catch (JSONException e) {
                        hideProgressBar();
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
    * Function to initialize the listview
    * */
    private void init() {
        // The adapter is rebuilt over the current list on every call. An empty list shows the
        // no-data text and hides the header and list.
        if (arrobjPassengerManifests.size() > 0) {
            txtNoData.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
            listViewPassengerManifest.setVisibility(View.VISIBLE);

            objPassengerManifestAdapter = new PassengerManifestAdapter(this,
                    R.layout.passenger_manifest_list_item, arrobjPassengerManifests,objRelativeLayout);
            listViewPassengerManifest.setAdapter(objPassengerManifestAdapter);
        }
        else {
            txtNoData.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.GONE);
            listViewPassengerManifest.setVisibility(View.GONE);
        }
    }

    public void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * A true flag means a list item is waiting for coordinates, so once a fix arrives the
     * adapter's API call for intPosition runs with dblLat/dblLng set. A null location leaves the
     * previous coordinates (0,0 at first) and makes no call.
     */
    public void getCurrentLocation(final boolean flag) {
        GetCurrentLocation.LocationResult objLocationResult = new GetCurrentLocation.LocationResult(){
            @Override
            public void gotLocation(Location location){
                if (location != null) {
                    System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                    dblLat = location.getLatitude();
                    dblLng = location.getLongitude();

                    if (flag) {
                        objPassengerManifestAdapter.makeApiCall(intPosition);
                    }
                }
            }
        };

        GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();

        // When getLocation returns false, the settings alert is shown instead. onResume retries
        // after the user comes back from settings.
        if (!objGetCurrentLocation.getLocation(this, objLocationResult)) {
            objGetCurrentLocation.showSettingsAlert();
        }
    }

    public void backToPreviousPage(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            System.out.println("Final Before=>"+CheckInOutActivity.strSeatData);
            // Writes the current totals into CheckInOutActivity's seat data under the exact keys
            // totalCheckedIn and totalcheckedOut. If strSeatData does not parse, the exception is
            // logged and strSeatData is left unchanged.
            JSONObject objJsonObject = new JSONObject(CheckInOutActivity.strSeatData);
            objJsonObject.put("totalCheckedIn",CheckInOutActivity.intCheckedIn);
            objJsonObject.put("totalcheckedOut",CheckInOutActivity.intCheckedOut);
            CheckInOutActivity.strSeatData = objJsonObject.toString();
            System.out.println("Final After=>"+CheckInOutActivity.strSeatData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops the 30-second loop, which otherwise keeps
        // rescheduling itself after the activity is gone.
        objHandler.removeCallbacks(objRunnable);
        super.onDestroy();
    }
}
