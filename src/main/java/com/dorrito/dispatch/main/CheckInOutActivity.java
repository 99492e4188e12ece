/*
 * Start screen for passenger check-in, check-out and the manifest: it loads conductors into a
 * searchable dialog, and picking one fetches that conductor's assigned trip. A successful trip
 * answer is committed to the "dispatch_preference" file (trip id, code, bus id, registration) and
 * copied into the static seat data and counters. SyncPassengerList then rebuilds the local
 * manifest and any locally updated tickets are uploaded. A failed or unsuccessful answer clears
 * all of this through resetPreference. checkIn, checkOut and openManifest open their screens only
 * while the stored trip id is above 0, passing the conductor id and name as extras.
 */
package com.dorrito.dispatch.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.dispatch.R;
import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.model.Conductor;
import com.dorrito.dispatch.util.Constant;
import com.dorrito.dispatch.util.RetrofitClient;
import com.dorrito.dispatch.util.UploadCheckInOut;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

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

public class CheckInOutActivity extends AppCompatActivity {
    private TextView txtTitle,txtConductor,txtConductorSelector;
    private int intConductorId = 0;
    private String strConductorName = "";
    private RelativeLayout progressBarCenter;
    private List<Conductor> arrobjConductors;
    private ArrayList<String> arrstrConductorTitle;
    private SharedPreferences objSharedPreferences;
    /**
     * Static, so it outlives this activity instance; set from tripinfo.seatsResult on a loaded
     * trip and emptied whenever the trip is reset.
     */
    public static String  strSeatData ="";
    /**
     * Zeroed both when a new trip is loaded and when the trip is reset.
     */
    public static int intCheckedIn = 0;
    public static int intCheckedOut = 0;
    private SpinnerDialog objSpinnerDialog;
    private LinearLayout linearLayoutLoading,linearLayoutOffLoading;
    private boolean boolPassenger;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_out);
        boolPassenger = true;
        objSharedPreferences =  this.getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
        Toolbar toolbarTop = findViewById(R.id.toolbar_top);
        txtTitle = toolbarTop.findViewById(R.id.toolbar_title);
        txtConductor = findViewById(R.id.txt_conductor);
        txtConductorSelector = findViewById(R.id.txt_conductor_selector);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        linearLayoutLoading = findViewById(R.id.linear_layout_ticketing);
        linearLayoutOffLoading = findViewById(R.id.linear_layout_consignment);
        txtConductor.setText("Please select conductor");
        // Online, conductors come from the server and pending local check-ins are uploaded;
        // offline, the dialog is built over empty lists, so it opens with no conductors to pick.
        if(Constant.isNetworkAvailable(CheckInOutActivity.this)) {
            fetchConductorList();
            DatabaseHelper objDatabaseHelper = new DatabaseHelper(CheckInOutActivity.this);
            if(objDatabaseHelper.checkLocallyUpdatedTickets()){
                new UploadCheckInOut(CheckInOutActivity.this).execute();
            }
        }else{
            arrobjConductors = new ArrayList<>();
            arrstrConductorTitle = new ArrayList<>();
            objSpinnerDialog = new SpinnerDialog(CheckInOutActivity.this,arrstrConductorTitle,"Select or Search Conductor",R.style.DialogAnimations_SmileWindow,"Close");
            setSpinnerListener();
        }

    }

    private void setSpinnerListener(){
        objSpinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String selectedItem, int intPosition) {
                Constant.hideSoftKeyboard(CheckInOutActivity.this);
                // The position indexes arrobjConductors because both lists are filled in the same
                // order in fetchConductorList.
                Conductor objConductor = arrobjConductors.get(intPosition);
                strConductorName = objConductor.getStrConductorName();
                intConductorId = objConductor.getIntId();
                txtConductorSelector.setText(strConductorName);
                // Each pick starts a new trip fetch; the previously stored trip stays in
                // preferences until that answer is committed or reset.
                fetchAssignedTripDetail();
            }

        });
    }

    public void openConductorDialog(View view){
        // The dialog stays null until the conductor list loads, for example when that request
        // fails, and the tap is then ignored.
        if(objSpinnerDialog!=null) {
            objSpinnerDialog.showSpinerDialog();
        }
    }

    /**
     * This method is used for checkin
     */
    public void checkIn(View view){
        // Blocks only before any conductor is picked, while the id is still 0 and the name still
        // empty.
        if(intConductorId == 0 && strConductorName.length()<=0){
            Toast.makeText(CheckInOutActivity.this,"Please select conductor",Toast.LENGTH_SHORT).show();
            return;
        }
        // trip_id is 0 after resetPreference and positive after a successful trip fetch, e.g.
        // tripid "12" is stored as 12 and opens the screen.
        if(objSharedPreferences.getInt("trip_id", 0) > 0) {
            Intent objIntent = new Intent(this, PassengerCheckInOutActivity.class);
            // true here and false in checkOut, which otherwise sends the same extras to the same
            // screen.
            objIntent.putExtra("flag", true);
            objIntent.putExtra("id", intConductorId);
            objIntent.putExtra("name", strConductorName);
            startActivity(objIntent);
        }else{
            Toast.makeText(CheckInOutActivity.this, strConductorName + " has not assigned any trip.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is used for check out
     */
    public void checkOut(View view){
        if(intConductorId == 0 && strConductorName.length()<=0){
            Toast.makeText(CheckInOutActivity.this,"Please select conductor",Toast.LENGTH_SHORT).show();
            return;
        }
        if(objSharedPreferences.getInt("trip_id", 0) > 0) {
            Intent objIntent = new Intent(this, PassengerCheckInOutActivity.class);
            objIntent.putExtra("flag", false);
            objIntent.putExtra("id", intConductorId);
            objIntent.putExtra("name", strConductorName);
            startActivity(objIntent);
        }else{
            Toast.makeText(CheckInOutActivity.this, strConductorName + " has not assigned any trip.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method is used for show progress bar
     */
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    /**
     * This method is used for hide progress bar
     */
    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * This method is used for fetching conductor list using API Service
     */
    private void fetchConductorList() {
        showProgressBar();
        // New lists on each call, so a reload does not append to earlier entries.
        arrobjConductors = new ArrayList<>();
        arrstrConductorTitle = new ArrayList<>();
        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        Call<ResponseBody> objResponseBodyCall = objCallApi.getConductorList(objSharedPreferences.getString("api_token",""));
        objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // If the text has no "conductorList" array, getJSONArray throws and the catch
                // below hides the progress bar and shows a toast.
                String strResult = Constant.getParseResponse(CheckInOutActivity.this, response);
                try {
                    JSONObject objJsonObject = new JSONObject(strResult);
                    JSONArray objJsonArray = objJsonObject.getJSONArray("conductorList");
                    for(int i=0;i<objJsonArray.length();i++) {
                        Conductor objConductor = new Conductor();
                        // Each entry's "value" string is parsed as the conductor id and its
                        // "label" becomes the name shown in the dialog.
                        objConductor.setIntId(Integer.parseInt(objJsonArray.getJSONObject(i).getString("value")));
                        objConductor.setStrConductorName(objJsonArray.getJSONObject(i).getString("label"));
                        arrobjConductors.add(objConductor);
                        arrstrConductorTitle.add(objJsonArray.getJSONObject(i).getString("label"));
                    }
                    hideProgressBar();
                    // The dialog is built only after both lists are complete, keeping its items
                    // aligned with arrobjConductors.
                    objSpinnerDialog = new SpinnerDialog(CheckInOutActivity.this,arrstrConductorTitle,"Select or Search Conductor",R.style.DialogAnimations_SmileWindow,"Close");
                    setSpinnerListener();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                    Toast.makeText(CheckInOutActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // On failure the dialog stays null and no message is shown.
                hideProgressBar();

            }
        });
    }

    /**
     * This method is used for fetching assigned trip detail
     */
    private void fetchAssignedTripDetail(){
        try {
            showProgressBar();
            // Request body is the selected id, e.g. {"cId":7}.
            JSONObject jsonObject= new JSONObject().put("cId", intConductorId);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> objResponseBodyCall = objCallApi.getAssignedTrip(objSharedPreferences.getString("api_token",""),objRequestBody);
            // Captured as a final copy so the callback can compare the conductor this request was
            // for with the one selected when the answer arrives.
            final int intRequestedId = intConductorId;
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // An answer for a conductor picked before the current one is dropped
                    if (intRequestedId != intConductorId) {
                        hideProgressBar();
                        return;
                    }
                    String strResult = Constant.getParseResponse(CheckInOutActivity.this, response);
                    try {
                        JSONObject objJsonObject = new JSONObject(strResult);
                        hideProgressBar();
                        // An unsuccessful answer clears the stored trip, so a previous conductor's
                        // trip does not stay usable.
                        if (objJsonObject.getBoolean("isSuccess")) {
                            SharedPreferences.Editor objEditor = objSharedPreferences.edit();
                            // Ids arrive as strings and are parsed to int; commit writes
                            // synchronously, so trip_id is readable immediately, including by
                            // SyncPassengerList.
                            objEditor.putInt("trip_id", Integer.parseInt(objJsonObject.getJSONObject("tripinfo").getString("tripid")));
                            objEditor.putString("trip_code", objJsonObject.getJSONObject("tripinfo").getString("tripcode"));
                            objEditor.putInt("bus_id", Integer.parseInt(objJsonObject.getJSONObject("tripinfo").getJSONObject("bus_info").getString("id")));
                            objEditor.putString("bus_register_number", objJsonObject.getJSONObject("tripinfo").getJSONObject("bus_info").getString("reg_no"));
                            objEditor.commit();
                            txtConductor.setText(Constant.getAssignedTripText(CheckInOutActivity.this, strConductorName));
                            strSeatData = objJsonObject.getJSONObject("tripinfo").getString("seatsResult");
                            intCheckedIn = 0;
                            intCheckedOut = 0;
                            // Started after the commit because it reads trip_id from preferences.
                            new SyncPassengerList(intConductorId).execute();
                            DatabaseHelper objDatabaseHelper = new DatabaseHelper(CheckInOutActivity.this);
                            // Pending local updates are uploaded again each time a trip loads, not
                            // only at startup.
                            if(objDatabaseHelper.checkLocallyUpdatedTickets()){
                                new UploadCheckInOut(CheckInOutActivity.this).execute();
                            }
                        } else {
                            resetPreference();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        // A malformed answer is handled the same way as no assigned trip.
                        resetPreference();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    hideProgressBar();
                    resetPreference();
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Sets every trip key to 0 or empty so the trip_id > 0 checks in checkIn, checkOut and
     * openManifest fail, and resets the static seat data and counters.
     */
    private void resetPreference(){
        SharedPreferences.Editor objEditor = objSharedPreferences.edit();
        objEditor.putInt("trip_id", 0);
        objEditor.putString("trip_code", "");
        objEditor.putInt("bus_id", 0);
        objEditor.putString("bus_register_number", "");
        objEditor.commit();
        strSeatData = "";
        intCheckedIn = 0;
        intCheckedOut = 0;
        txtConductor.setText(Constant.getNoAssignedTripString(CheckInOutActivity.this, strConductorName));
    }
    public void backToPreviousPage(View view){
        onBackPressed();
    }

    /**
     * Uses the same selection and trip checks as checkIn, but sends no flag extra.
     */
    public void openManifest(View view){
        if(intConductorId == 0 && strConductorName.length()<=0){
            Toast.makeText(CheckInOutActivity.this,"Please select conductor",Toast.LENGTH_SHORT).show();
            return;
        }
        if(objSharedPreferences.getInt("trip_id", 0) > 0) {
            Intent objIntent = new Intent(this, PassengerManifestActivity.class);
            objIntent.putExtra("id", intConductorId);
            objIntent.putExtra("name", strConductorName);
            startActivity(objIntent);
        }else{
            Toast.makeText(CheckInOutActivity.this, strConductorName + " has not assigned any trip.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }


    /**
     * This class is used for sync passenger manifest in local storage
     */
    private class SyncPassengerList extends AsyncTask<Void,Void,Void>{
        /**
         * Shadows the activity field with the id given at construction, so the manifest is
         * requested for the conductor whose trip was just loaded even if another is picked
         * meanwhile.
         */
        private int intConductorId;
        public SyncPassengerList(int intConductorId){
            this.intConductorId = intConductorId;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try{
                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                // Body like {"conductorId":7,"tripId":12}, with the trip id read from the value
                // just committed.
                JSONObject jsonObject= new JSONObject().put("conductorId", intConductorId).put("tripId",objSharedPreferences.getInt("trip_id", 0));
                System.out.println("Final Params=>"+jsonObject.toString());
                RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                Call<ResponseBody> objResponseBodyCall = objCallApi.getPassengerManifest(objSharedPreferences.getString("api_token",""),objRequestBody);
                objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        try {
                            String strJSON = Constant.getParseResponse(CheckInOutActivity.this, response);
                            JSONObject objJsonObject = new JSONObject(strJSON);
                            JSONArray objJsonArray = objJsonObject.getJSONArray("booking_arr");
                            JSONObject objBusObject = objJsonObject.getJSONObject("bus_arr");
                            DatabaseHelper objDatabaseHelper = new DatabaseHelper(CheckInOutActivity.this);
                            // Runs only after both booking_arr and bus_arr were read without
                            // error, so a malformed answer throws before any local data is
                            // touched.
                            objDatabaseHelper.deleteConditional();
                            objDatabaseHelper.insertPassengerManifestOrBookingHistory(intConductorId,objSharedPreferences.getInt("trip_id", 0), objJsonArray,objBusObject);
                        }catch(JSONException e){
                            hideProgressBar();
                            e.printStackTrace();
                            Toast.makeText(CheckInOutActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        hideProgressBar();
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
