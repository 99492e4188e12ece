/*
 * Lets the user pick either a conductor or a van and then open the parcel check-in or check-out
 * screen for that choice. At start it loads both lists from the server in one call, and the radio
 * group switches which list the selector opens. Picking a conductor starts a second request for
 * that conductor's assigned trip. The result is written into shared preferences as trip and bus
 * values, or those values are cleared when there is no trip. checkIn and checkOut then use the
 * current selection, and for a conductor they also require a stored trip id above zero, before
 * passing the id, name and a direction flag to ParcelCheckInOutActivity.
 */
package com.dorrito.dispatch.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.dispatch.R;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.model.Conductor;
import com.dorrito.dispatch.util.Constant;
import com.dorrito.dispatch.util.RetrofitClient;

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

public class ParcelOperationActivity extends AppCompatActivity {
    /**
     * Conductor and van entries both use the Conductor type for id and name. Each object list is
     * filled in the same loop as its label list, so index i in arrobjConductors matches label i in
     * arrstrConductors, and the same holds for the van pair; the pick listeners rely on this to
     * turn a dialog position into an id.
     */
    private List<Conductor> arrobjConductors, arrobjVan;
    private ArrayList<String> arrstrConductors, arrstrVan;
    private SharedPreferences objSharedPreferences;
    private RadioGroup radioGroupOption;
    private TextView txtTitle, txtConductor, txtConductorSelector;
    /**
     * Zero id together with an empty name means nothing is selected; checkIn and checkOut test
     * both before going on.
     */
    private int intConductorId = 0, intVanId = 0;
    private SpinnerDialog objSpinnerDialog, objVanSpinnerDialog;
    private String strConductorName = "", strVanName = "";
    private RelativeLayout progressBarCenter;
    private LinearLayout linearLayoutLoading, linearLayoutOffLoading;
    /**
     * True for conductor mode and false for van mode; it decides which dialog the selector opens
     * and which branch checkIn and checkOut take. It is set true in the offline branch and after
     * the lists load; otherwise only the radio group changes it.
     */
    private boolean boolConductor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_operation);

        // Supplies the api_token sent with both requests and holds the trip and bus values written
        // by fetchAssignedTripDetail and read back by checkIn and checkOut.
        objSharedPreferences = getSharedPreferences("dispatch_preference", MODE_PRIVATE);
        txtTitle = findViewById(R.id.toolbar_top).findViewById(R.id.toolbar_title);
        txtConductor = findViewById(R.id.txt_conductor);
        txtConductorSelector = findViewById(R.id.txt_conductor_selector);
        radioGroupOption = findViewById(R.id.radio_group_option);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        linearLayoutLoading = findViewById(R.id.linear_layout_ticketing);
        linearLayoutOffLoading = findViewById(R.id.linear_layout_consignment);

        radioGroupOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_button_conductor:
                        // The listeners are bound again on each switch; both dialogs already exist
                        // by then because each branch below creates them during onCreate.
                        boolConductor = true;
                        setSpinnerListener();

                        // Clearing the van selection means that switching back to van mode later
                        // reports "Please select van" until a new van is chosen.
                        intVanId = 0;
                        strVanName = "";

                        txtConductorSelector.setText("Select Conductor");
                        txtConductor.setText("Please select conductor");
                        break;
                    case R.id.radio_button_van:
                        // Only the conductor name and id are cleared here; any trip values already
                        // in preferences stay until the next conductor pick overwrites or resets
                        // them.
                        intConductorId = 0;
                        strConductorName = "";

                        boolConductor = false;
                        setSpinnerListener();

                        txtConductorSelector.setText("Select Van");
                        txtConductor.setText("Please select van");
                        break;
                }
            }
        });

        txtConductor.setText("Please select conductor");

        // Without a network the dialogs are built over empty lists, so the selector still opens
        // without error but offers nothing to pick.
        if (Constant.isNetworkAvailable(this)) {
            fetchConductorList();
        } else {
            boolConductor = true;

            arrobjConductors = new ArrayList<>();
            arrobjVan = new ArrayList<>();
            arrstrConductors = new ArrayList<>();
            arrstrVan = new ArrayList<>();

            objSpinnerDialog = new SpinnerDialog(ParcelOperationActivity.this, arrstrConductors, "Select or Search Conductor", R.style.DialogAnimations_SmileWindow, "Close");
            objVanSpinnerDialog = new SpinnerDialog(ParcelOperationActivity.this, arrstrVan, "Select or Search Van", R.style.DialogAnimations_SmileWindow, "Close");
        }

        txtConductorSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the dialog for the current mode; each dialog shows whichever label list it
                // was last built with.
                if (boolConductor) {
                    objSpinnerDialog.showSpinerDialog();
                } else {
                    objVanSpinnerDialog.showSpinerDialog();
                }
            }
        });
    }

    /**
     * Binds to whatever dialog instances the fields hold at the moment, so it has to run again
     * after fetchConductorList replaces them.
     */
    private void setSpinnerListener() {
        objSpinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String selectedItem, int intPosition) {
                Constant.hideSoftKeyboard(ParcelOperationActivity.this);

                // The dialog position is used directly as an index into the object list, which is
                // valid only while that list and the label list shown keep the same order.
                Conductor objConductor = arrobjConductors.get(intPosition);
                strConductorName = objConductor.getStrConductorName();
                intConductorId = objConductor.getIntId();

                txtConductorSelector.setText(strConductorName);

                // Each conductor pick sends a new trip request; the stored trip values then follow
                // the latest answer that belongs to the current conductor.
                fetchAssignedTripDetail();
            }
        });

        objVanSpinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String selectedItem, int intPosition) {
                Constant.hideSoftKeyboard(ParcelOperationActivity.this);

                Conductor objConductor = arrobjVan.get(intPosition);
                strVanName = objConductor.getStrConductorName();
                intVanId = objConductor.getIntId();

                txtConductorSelector.setText(strVanName);
                // A van needs no trip lookup, so picking one only updates the text.
                txtConductor.setText(Constant.getTextForVan(strVanName));
            }
        });
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Fills the four lists from one response containing "conductorList" and "vanList" and then
     * rebuilds both dialogs over the filled lists.
     */
    private void fetchConductorList() {
        showProgressBar();

        // New list objects are created so that a repeated load cannot append to entries from an
        // earlier one.
        arrobjConductors = new ArrayList<>();
        arrobjVan = new ArrayList<>();
        arrstrConductors = new ArrayList<>();
        arrstrVan = new ArrayList<>();

        // Empty until the list comes, so that the selector and the radio buttons work before then
        objSpinnerDialog = new SpinnerDialog(ParcelOperationActivity.this, arrstrConductors, "Select or Search Conductor", R.style.DialogAnimations_SmileWindow, "Close");
        objVanSpinnerDialog = new SpinnerDialog(ParcelOperationActivity.this, arrstrVan, "Select or Search Van", R.style.DialogAnimations_SmileWindow, "Close");

        CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
        // An empty token is sent if none is stored.
        Call<ResponseBody> objResponseBodyCall = objCallApi.getConductorList(objSharedPreferences.getString("api_token", ""));

        objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String strResult = Constant.getParseResponse(ParcelOperationActivity.this, response);
                try {
                    JSONObject jsonObject = new JSONObject(strResult);

                    // Both arrays are read before either loop runs, so if either key is missing
                    // the catch below runs with both lists still empty.
                    JSONArray objJsonArray = jsonObject.getJSONArray("conductorList");
                    JSONArray objVanJsonArray = jsonObject.getJSONArray("vanList");

                    for (int i = 0; i < objJsonArray.length(); i++) {
                        Conductor objConductor = new Conductor();
                        // Each entry holds a string "value" and a display "label". For
                        // {"value":"12","label":"A"}, the code stores a Conductor with id 12 and
                        // name "A" and adds "A" at the same index in the label list.
                        objConductor.setIntId(Integer.parseInt(objJsonArray.getJSONObject(i).getString("value")));
                        objConductor.setStrConductorName(objJsonArray.getJSONObject(i).getString("label"));
                        arrobjConductors.add(objConductor);
                        arrstrConductors.add(objJsonArray.getJSONObject(i).getString("label"));
                    }

                    for (int i = 0; i < objVanJsonArray.length(); i++) {
                        Conductor objConductor = new Conductor();
                        objConductor.setIntId(Integer.parseInt(objVanJsonArray.getJSONObject(i).getString("value")));
                        objConductor.setStrConductorName(objVanJsonArray.getJSONObject(i).getString("label"));
                        arrobjVan.add(objConductor);
                        arrstrVan.add(objVanJsonArray.getJSONObject(i).getString("label"));
                    }

                    hideProgressBar();

                    // Conductor mode is chosen after loading to match the "Please select
                    // conductor" text set in onCreate.
                    boolConductor = true;

                    objSpinnerDialog = new SpinnerDialog(ParcelOperationActivity.this, arrstrConductors, "Select or Search Conductor", R.style.DialogAnimations_SmileWindow, "Close");
                    objVanSpinnerDialog = new SpinnerDialog(ParcelOperationActivity.this, arrstrVan, "Select or Search Van", R.style.DialogAnimations_SmileWindow, "Close");

                    // The dialogs built just above carry no listener until this call, so without
                    // it picks in them would not update the selection.
                    setSpinnerListener();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the dialogs built before the request stay in place, and
                    // they hold whatever the lists contain.
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the lists stay empty and the empty dialogs remain in use.
                hideProgressBar();
            }
        });
    }


    /**
     * Posts the selected conductor id as JSON and turns the answer into stored trip values or a
     * reset. Its result is only read later, by checkIn and checkOut.
     */
    private void fetchAssignedTripDetail() {
        try {
            showProgressBar();

            // With conductor id 12 the body sent is {"cId":12}.
            JSONObject jsonObject = new JSONObject().put("cId", intConductorId);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> objResponseBodyCall = objCallApi.getAssignedTrip(objSharedPreferences.getString("api_token", ""), requestBody);
            // Keeps the id this request was sent for, so the response can be compared with the
            // conductor selected when it arrives.
            final int intRequestedId = intConductorId;
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // An answer for a conductor picked before the current one is dropped
                    if (intRequestedId != intConductorId) {
                        hideProgressBar();
                        return;
                    }
                    String strResult = Constant.getParseResponse(ParcelOperationActivity.this, response);

                    try {
                        JSONObject objJsonObject = new JSONObject(strResult);

                        hideProgressBar();

                        // On success, tripinfo.tripid and tripinfo.bus_info.id arrive as strings
                        // and are stored as ints, while tripcode and reg_no are stored as strings.
                        if (objJsonObject.getBoolean("isSuccess")) {
                            SharedPreferences.Editor objEditor = objSharedPreferences.edit();
                            objEditor.putInt("trip_id", Integer.parseInt(objJsonObject.getJSONObject("tripinfo").getString("tripid")));
                            objEditor.putString("trip_code", objJsonObject.getJSONObject("tripinfo").getString("tripcode"));
                            objEditor.putInt("bus_id", Integer.parseInt(objJsonObject.getJSONObject("tripinfo").getJSONObject("bus_info").getString("id")));
                            objEditor.putString("bus_register_number", objJsonObject.getJSONObject("tripinfo").getJSONObject("bus_info").getString("reg_no"));
                            // commit writes synchronously, so the values are already in
                            // preferences when the text changes and any later checkIn reads them.
                            objEditor.commit();

                            txtConductor.setText(Constant.getAssignedTripText(ParcelOperationActivity.this, strConductorName));
                        } else {
                            // A negative answer clears the stored trip, so the previous
                            // conductor's trip cannot let this conductor pass the trip check.
                            resetPreference();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        hideProgressBar();
                        // An unreadable answer is treated the same as having no trip.
                        resetPreference();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    // A failed request also clears the trip, which blocks checkIn and checkOut for
                    // this conductor until a later request succeeds.
                    resetPreference();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero ids and empty strings are the "no trip" state; checkIn and checkOut treat a trip_id of
     * 0 as having no assigned trip.
     */
    private void resetPreference() {
        SharedPreferences.Editor objEditor = objSharedPreferences.edit();
        objEditor.putInt("trip_id", 0);
        objEditor.putString("trip_code", "");
        objEditor.putInt("bus_id", 0);
        objEditor.putString("bus_register_number", "");
        objEditor.commit();

        txtConductor.setText(Constant.getNoAssignedTripString(ParcelOperationActivity.this, strConductorName));
    }

    /**
     * Takes a View so it can serve as a click handler. It sends flag true to mark check-in,
     * together with "isVan" set to "conductor" or "van" and the selected id and name.
     */
    public void checkIn(View view) {
        if (boolConductor) {
            // A selection counts as missing only when the id is 0 and the name is empty at the
            // same time.
            if (intConductorId == 0 && strConductorName.length() <= 0) {
                Toast.makeText(ParcelOperationActivity.this, "Please select conductor", Toast.LENGTH_SHORT).show();
            } else {
                // A conductor can only proceed when a trip is assigned to them
                if (objSharedPreferences.getInt("trip_id", 0) > 0) {
                    Intent objIntent = new Intent(ParcelOperationActivity.this, ParcelCheckInOutActivity.class);
                    objIntent.putExtra("flag", true);
                    objIntent.putExtra("isVan", "conductor");
                    objIntent.putExtra("id", intConductorId);
                    objIntent.putExtra("name", strConductorName);
                    startActivity(objIntent);
                } else {
                    Toast.makeText(ParcelOperationActivity.this, strConductorName + " has not assigned any trip.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (intVanId == 0 && strVanName.length() <= 0) {
                Toast.makeText(ParcelOperationActivity.this, "Please select van", Toast.LENGTH_SHORT).show();
            } else {
                // Vans go straight to the check-in screen, with no trip check.
                Intent objIntent = new Intent(ParcelOperationActivity.this, ParcelCheckInOutActivity.class);
                objIntent.putExtra("flag", true);
                objIntent.putExtra("isVan", "van");
                objIntent.putExtra("id", intVanId);
                objIntent.putExtra("name", strVanName);
                startActivity(objIntent);
            }
        }
    }

    /**
     * Follows the same checks as checkIn, but passes flag false so the next screen runs check-out.
     */
    public void checkOut(View view) {
        if (boolConductor) {
            if (intConductorId == 0 && strConductorName.length() <= 0) {
                Toast.makeText(ParcelOperationActivity.this, "Please select conductor", Toast.LENGTH_SHORT).show();
            } else {
                // The same trip requirement as in checkIn applies, based on the value left by the
                // last trip request.
                if (objSharedPreferences.getInt("trip_id", 0) > 0) {
                    Intent objIntent = new Intent(ParcelOperationActivity.this, ParcelCheckInOutActivity.class);
                    objIntent.putExtra("flag", false);
                    objIntent.putExtra("isVan", "conductor");
                    objIntent.putExtra("id", intConductorId);
                    objIntent.putExtra("name", strConductorName);
                    startActivity(objIntent);
                } else {
                    Toast.makeText(ParcelOperationActivity.this, strConductorName + " has not assigned any trip.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (intVanId == 0 && strVanName.length() <= 0) {
                Toast.makeText(ParcelOperationActivity.this, "Please select van", Toast.LENGTH_SHORT).show();
            } else {
                Intent objIntent = new Intent(ParcelOperationActivity.this, ParcelCheckInOutActivity.class);
                objIntent.putExtra("flag", false);
                objIntent.putExtra("isVan", "van");
                objIntent.putExtra("id", intVanId);
                objIntent.putExtra("name", strVanName);
                startActivity(objIntent);
            }
        }
    }

    /**
     * Opens the off-loading screen with no extras; it does not depend on any conductor or van
     * selection.
     */
    public void openSheet(View view) {
        Intent objIntent = new Intent(ParcelOperationActivity.this, OffLoadingActivity.class);
        startActivity(objIntent);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * Finishes this screen without any confirmation; the stored trip values stay in preferences.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
