/*
 * Lets a user look up a parcel by its scanned or typed number and then check it in or out. The
 * launching intent's extras fix the mode, the "id" and "type" request values and the name shown in
 * the label. A search posts the number to the consignment-details endpoint and fills a detail
 * panel. The action button sends the same number plus the current "lat,lng" to the check-in or
 * check-out endpoint, fetching a location first if none is held yet and then sending the request
 * itself. Each outcome plays one of two sounds and shows a dialog that closes itself or a toast.
 * After a check response is parsed, the field is cleared and the panel hidden, so the next parcel
 * has to be searched again.
 */
package com.dorrito.dispatch.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.dispatch.R;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.util.Constant;
import com.dorrito.dispatch.util.GPSTracker;
import com.dorrito.dispatch.util.GetCurrentLocation;
import com.dorrito.dispatch.util.RetrofitClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParcelCheckInOutActivity extends AppCompatActivity {
    /*Class Variables*/
    private Toolbar toolbarTop;
    private TextView txtTitle, txtParcelNumber, txtSenderName, txtSource, txtDestination,txtConductor;
    private Button btnScanQrCode, btnSearch, btnCheckInOut;
    private EditText edtQrCode;
    private TextInputLayout txtInputLayoutQrCode;
    private LinearLayout linearLayoutSearch;
    private RelativeLayout progressBarCenter;
    private SharedPreferences objSharedPreferences;
    /**
     * Request code passed to the scanner activity and matched in onActivityResult, so only that
     * activity's result fills the parcel field.
     */
    private int intRequestCode = 5555;
    /**
     * True for check-in mode, false for check-out; set once from the "flag" extra, which defaults
     * to check-in, and used to pick the title, button look and which endpoint is called.
     */
    private boolean boolCheckIn;
    /**
     * Last known coordinates, where 0.0 on either axis means no fix yet for both the button
     * handler and getCurrentLocation; they are sent as "lat,lng", e.g. 12.5 and 77.25 become
     * "12.5,77.25".
     */
    private double dblLat = 0.0, dblLng = 0.0;
    /**
     * Players for the success and failure sounds; when either finishes, both fields are released
     * and rebuilt, see objOnCompletionListener.
     */
    private MediaPlayer objWrongPlayer, objCorrectPlayer;
    /**
     * Sent as "id" in every request body; stays 0 when the "id" extra is absent.
     */
    private int intConductoId = 0;
    /**
     * strType is sent as "type" and compared with "van" to choose the label text; strConductorName
     * is used only inside that label.
     */
    private String strType,strConductorName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcel_check_in_out);
        /*Get the status of parcel Check-In/Check-Out status from previous activity*/
        boolCheckIn = getIntent().getBooleanExtra("flag", true);
        // These extras are read before init, which needs strType and strConductorName to build the
        // label.
        strType=getIntent().getStringExtra("isVan");
        intConductoId=getIntent().getIntExtra("id",0);
        strConductorName=getIntent().getStringExtra("name");
        objSharedPreferences = getSharedPreferences("dispatch_preference", MODE_PRIVATE);
        // Called before init so both players exist before any listener can start one; the
        // completion listener it attaches is already set, because field initializers run when the
        // activity object is constructed.
        setMediaPlayer();
        init();
        // Prefetches coordinates with flag false, so no check request is sent from here; it only
        // fills dblLat and dblLng for a later button press.
        getCurrentLocation(false, false);
    }
    /*Method used to initialize the xml views*/
    private void init() {
        toolbarTop = findViewById(R.id.toolbar_top);
        txtTitle = toolbarTop.findViewById(R.id.toolbar_title);
        txtParcelNumber = findViewById(R.id.txt_parcel_number);
        txtSenderName = findViewById(R.id.txt_sender_name);
        txtSource = findViewById(R.id.txt_pickup_location);
        txtDestination = findViewById(R.id.txt_drop_location);
        btnScanQrCode = findViewById(R.id.btn_scan_qr_code);
        btnSearch = findViewById(R.id.btn_search);
        btnCheckInOut = findViewById(R.id.btn_check_in_out);
        edtQrCode = findViewById(R.id.edt_qr_code);
        linearLayoutSearch = findViewById(R.id.linear_layout_parcel_details);
        txtInputLayoutQrCode = findViewById(R.id.input_layout_qr_code);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtConductor = findViewById(R.id.txt_conductor);
        objSharedPreferences = getSharedPreferences("dispatch_preference", MODE_PRIVATE);
        // Van mode shows the van text. Any other type picks the trip text by whether a positive
        // "trip_id" is stored in preferences, so a stored 0 or a missing value gives the no-trip
        // text.
        if(strType.equalsIgnoreCase("van"))//for van
        {
            txtConductor.setText(Constant.getTextForVan(strConductorName));
        }
        else//for conductor
        {
            if (objSharedPreferences.getInt("trip_id", 0) > 0) {
                txtConductor.setText(Constant.getAssignedTripText(this,strConductorName));
            }
            else
            {
                txtConductor.setText(Constant.getNoAssignedTripString(this,strConductorName));
            }
        }
        // Title, button color and button text all follow boolCheckIn, so one layout serves both
        // modes.
        if (boolCheckIn) {
            txtTitle.setText("Parcel Check In");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#009900"));
            btnCheckInOut.setText("Check In");
        } else {
            txtTitle.setText("Parcel Check Out");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#990000"));
            btnCheckInOut.setText("Check Out");
        }
        // Listeners are attached last, after every view field has been found, because the handlers
        // use those fields.
        setListener();
    }
    /*Method used to define all click events of xml views*/
    private void setListener() {
        // Handles a keyboard editor action such as Done or Enter. After a network check and a 500
        // ms pause of the calling thread, a non-blank field starts a search and a blank one shows
        // the error under the input. Returning false leaves the action to the default handling as
        // well.
        edtQrCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (Constant.isNetworkAvailable(ParcelCheckInOutActivity.this)) {
                    try {
                        Thread.sleep(500);
                        if (edtQrCode.getText().toString().trim().length() > 0) {
                            searchParcel();
                        } else {
                            txtInputLayoutQrCode.setError(getString(R.string.err_msg_qr_code));
                            requestFocus(edtQrCode);
                        }


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ParcelCheckInOutActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        /*Scan the Qr code*/
        btnScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner opens only when camera permission is already granted; otherwise a
                // dialog tells the user to enable it in settings, and no permission request is
                // made here.
                if(Constant.selfPermissionGranted(ParcelCheckInOutActivity.this, Manifest.permission.CAMERA))
                {
                    Intent objIntent=new Intent(ParcelCheckInOutActivity.this,ScannerActivity.class);
                    startActivityForResult(objIntent,intRequestCode);
                }
                else
                {
                    Constant.permissionRequestDialog(ParcelCheckInOutActivity.this,"Scanning QR code required Camera permission. Please turn on at [Setting] > [Permission]");
                }

            }
        });
        // Manual search hides the keyboard, then needs network and a non-blank field before it
        // calls searchParcel; a whitespace-only entry counts as blank because of trim.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.hideSoftKeyboard(ParcelCheckInOutActivity.this);
                if (Constant.isNetworkAvailable(ParcelCheckInOutActivity.this)) {
                    if (edtQrCode.getText().toString().trim().length() > 0) {
                        searchParcel();
                    } else {
                        txtInputLayoutQrCode.setError("Invalid parcel number");
                        requestFocus(edtQrCode);
                    }
                } else {
                    Toast.makeText(ParcelCheckInOutActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The check button needs network and a non-blank field. With no fix yet it hands off to
        // getCurrentLocation(true, true), which shows the progress bar and sends the request once
        // coordinates arrive; with a fix it sends the request at once.
        btnCheckInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.isNetworkAvailable(ParcelCheckInOutActivity.this)) {
                    if (edtQrCode.getText().toString().trim().length() > 0) {
                        if(dblLat==0 || dblLng==0)//current location
                        {
                            getCurrentLocation(true, true);
                        }
                        else//call Api
                        {
                            // The progress bar is shown here and not inside checkIn or checkOut;
                            // their callbacks hide it.
                            showProgressBar();
                            if (boolCheckIn) {
                                checkIn(true);
                            } else {
                                checkOut(true);
                            }

                        }

                    } else {
                        txtInputLayoutQrCode.setError("Invalid parcel number");
                        requestFocus(edtQrCode);
                    }
                } else {
                    Toast.makeText(ParcelCheckInOutActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Any edit to the field clears a shown error, so the message goes away once the user types
        // or a scan fills the field.
        edtQrCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                txtInputLayoutQrCode.setErrorEnabled(false);
            }
        });
    }
    /*Method used to set media player*/
    private void setMediaPlayer() {
        // Release the players these replace; releasing one that has already finished does nothing
        if (objCorrectPlayer != null) objCorrectPlayer.release();
        if (objWrongPlayer != null) objWrongPlayer.release();
        // MediaPlayer.create returns an already prepared player for the raw resource, so start can
        // be called on it directly.
        objCorrectPlayer = MediaPlayer.create(this, R.raw.correct_scan);
        objWrongPlayer = MediaPlayer.create(this, R.raw.wrong_scan);
        objCorrectPlayer.setOnCompletionListener(objOnCompletionListener);
        objWrongPlayer.setOnCompletionListener(objOnCompletionListener);
    }
    /*MediaPlayer listener*/
    private MediaPlayer.OnCompletionListener objOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.reset();
            mediaPlayer.release();
            setMediaPlayer();
        }
    };
    /*Method used to get the parcel details by calling Api according to parcel number*/
    private void searchParcel() {
        try {
            showProgressBar();
            // The body carries the id, the trimmed parcel number and the type; if building it
            // throws JSONException, the catch below runs and no request is sent.
            JSONObject objJsonObject = new JSONObject().put("id", intConductoId).put("parcelItemId", edtQrCode.getText().toString().trim()).put("type", strType);

            System.out.println("Final Params==>" + objJsonObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            // The stored "api_token", or an empty string if none is stored, is passed with the
            // body. The call is enqueued asynchronously, and Retrofit on Android runs its
            // callbacks on the main thread, so they can update views directly.
            Call<ResponseBody> objResponseBodyCall = objCallApi.getConsignmentDetails(objSharedPreferences.getString("api_token", ""), objRequestBody);
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Hidden first so the bar goes away for a 403, a parsed result and a parse
                    // failure alike.
                    hideProgressBar();
                    try {
                        String strResult = Constant.getParseResponse(ParcelCheckInOutActivity.this, response);
                        System.out.println("Final Response=>" + strResult);
                        // A 403 means the number was rejected: the field is cleared, the panel and
                        // action button are hidden, and an error dialog and the failure sound
                        // follow.
                        if (response.code() == 403)
                        {
                            edtQrCode.setText("");
                            requestFocus(edtQrCode);
                            linearLayoutSearch.setVisibility(View.GONE);
                            btnCheckInOut.setVisibility(View.GONE);
                            showDialog("Invalid parcel number","Error",true);
                            objWrongPlayer.start();
                        } else
                        {
                            // Any other status is handled as a found parcel, whose body must hold
                            // a "data" object with parcelNo, senderName, pickup_id and return_id.
                            // A missing key or a body that is not JSON throws JSONException, and
                            // the catch hides the panel it has just shown.
                            linearLayoutSearch.setVisibility(View.VISIBLE);
                            btnCheckInOut.setVisibility(View.VISIBLE);
                            JSONObject objJsonObject = new JSONObject(strResult);
                            txtParcelNumber.setText(objJsonObject.getJSONObject("data").getString("parcelNo"));
                            txtSenderName.setText(objJsonObject.getJSONObject("data").getString("senderName"));
                            txtSource.setText(objJsonObject.getJSONObject("data").getString("pickup_id"));
                            txtDestination.setText(objJsonObject.getJSONObject("data").getString("return_id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        linearLayoutSearch.setVisibility(View.GONE);
                        btnCheckInOut.setVisibility(View.GONE);
                        Toast.makeText(ParcelCheckInOutActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport or conversion failure shows only a toast; the panel keeps what it
                    // showed before.
                    hideProgressBar();
                    Toast.makeText(ParcelCheckInOutActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /*Method used to show a colored Alert Dialog that dismisses itself after two seconds*/
    private void showDialog(String strMessage, String strTitle,final boolean boolError) {
        // Spans from index 0 to the full length color the whole title and message white, so they
        // stay readable on the colored background set below.
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(ParcelCheckInOutActivity.this);
        SpannableString title = new SpannableString(strTitle);
        title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString message = new SpannableString(strMessage);
        message.setSpan(new ForegroundColorSpan(Color.WHITE), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        objBuilder.setTitle(title);
        objBuilder.setMessage(message);
        objBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        // The dialog is created before it is colored, because its window and decor view exist only
        // after create.
        final AlertDialog objDialog = objBuilder.create();
        if(boolError) {
            // LightingColorFilter multiplies each RGB channel by the mul color and then adds the
            // add color. The mul value 0xFF000000 has zero RGB channels, so every background pixel
            // becomes exactly the add color and keeps its alpha. boolError picks the error color,
            // otherwise the success color is used.
            objDialog.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(0xFF000000, Color.parseColor("#FE0000")));
        }
        else
        {
            objDialog.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(0xFF000000, Color.parseColor("#92D14F")));

        }

        // Shown before getButton is called, because an AlertDialog creates its buttons only when
        // it is shown.
        objDialog.show();
        objDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);

        // new Handler() binds to the looper of the calling thread, here the main thread, and posts
        // a task that closes the dialog after 2000 ms if it is still open.
        final Handler objHandler  = new Handler();
        final Runnable objRunnable = new Runnable() {
            @Override
            public void run() {
                if (objDialog.isShowing()) {
                    objDialog.dismiss();
                }
            }
        };

        objHandler.postDelayed(objRunnable, 2000);

        // Removing the pending task on any dismissal, whether by OK or by the timeout, leaves
        // nothing queued that holds the closed dialog.
        objDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                objHandler.removeCallbacks(objRunnable);
            }
        });
    }
    /*Method used to calling Api for  Parcel Check out*/
    private void checkOut(final boolean boolManual) {
        try {
            // Same body as the search plus "latitude_longitude" built from the current fields; the
            // caller has already shown the progress bar.
            JSONObject objJsonObject = new JSONObject().put("id", intConductoId).put("parcelItemId", edtQrCode.getText().toString().trim()).put("type", strType).put("latitude_longitude", dblLat + "," + dblLng);

            System.out.println("Final Params==>" + objJsonObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            Call<ResponseBody> objResponseBodyCall = objCallApi.checkOutConsignment(objSharedPreferences.getString("api_token", ""), objRequestBody);
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // The response text is read before the status check and outside the try. A 403
                    // plays the failure sound and reports the rejection in a dialog when
                    // boolManual is true, or otherwise in a long toast.
                    String strResult = Constant.getParseResponse(ParcelCheckInOutActivity.this, response);
                    System.out.println("Final Response==>" + strResult);
                    try {
                        if (response.code() == 403)
                        {
                            objWrongPlayer.start();
                            if(boolManual)
                            {
                                showDialog("Invalid parcel number","Error", true);
                            }
                            else
                            {
                                Toast.makeText(ParcelCheckInOutActivity.this, "Invalid parcel number", Toast.LENGTH_LONG).show();
                            }
                            edtQrCode.setText("");
                            requestFocus(edtQrCode);

                        } else {
                            JSONObject objJsonObject = new JSONObject(strResult);
                            // A check-out counts as successful only when the message equals
                            // "Parcel item checked out", ignoring case. Any other message plays
                            // the failure sound and, in manual mode, shows that message in an
                            // error dialog.
                            if (objJsonObject.getString("message").equalsIgnoreCase("Parcel item checked out")) {
                                objCorrectPlayer.start();
                                if(boolManual)
                                {
                                    showDialog(objJsonObject.getString("message"),"Success", false);
                                }

                            } else {
                                objWrongPlayer.start();
                                if(boolManual)
                                {
                                    showDialog(objJsonObject.getString("message"),"Error", true);
                                }
                            }
                            // When boolManual is false, the server message is shown as a toast
                            // whatever it says, in place of the dialogs above.
                            if(!boolManual)
                            {
                                Toast.makeText(ParcelCheckInOutActivity.this, objJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }

                            // After any parsed response the field is cleared and the panel and
                            // button are hidden, so the next parcel has to be searched before it
                            // can be checked out.
                            edtQrCode.setText("");
                            requestFocus(edtQrCode);
                            linearLayoutSearch.setVisibility(View.GONE);
                            btnCheckInOut.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Placed after the try/catch so the progress bar is hidden even when the body
                    // is not valid JSON.
                    hideProgressBar();
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    // A transport failure plays the failure sound and shows a toast but keeps the
                    // field and panel, so the user can press the button again.
                    objWrongPlayer.start();
                    Toast.makeText(ParcelCheckInOutActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*Method used to calling Api for Parcel Check In*/
    private void checkIn(final boolean boolManual) {
        try {
            // Same keys as in checkOut in a different order, which makes no difference to a JSON
            // object.
            JSONObject objJsonObject = new JSONObject().put("id", intConductoId).put("type", strType).put("parcelItemId", edtQrCode.getText().toString().trim()).put("latitude_longitude", dblLat + "," + dblLng);

            System.out.println("Final Params==>" + objJsonObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            Call<ResponseBody> objResponseBodyCall = objCallApi.checkInConsignment(objSharedPreferences.getString("api_token", ""), objRequestBody);
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Works like checkOut, except that in the 403 branch the message is shown
                    // before the failure sound plays.
                    String strResult = Constant.getParseResponse(ParcelCheckInOutActivity.this, response);
                    System.out.println("Final Response==>" + strResult);
                    try {
                        if (response.code() == 403)
                        {
                            if(boolManual)
                            {
                                showDialog("Invalid parcel number","Error", true);
                            }
                            else
                            {
                                Toast.makeText(ParcelCheckInOutActivity.this, "Invalid parcel number", Toast.LENGTH_LONG).show();
                            }

                            objWrongPlayer.start();
                            edtQrCode.setText("");
                            requestFocus(edtQrCode);

                        } else {
                            JSONObject objJsonObject = new JSONObject(strResult);
                            // A check-in counts as successful only when the message equals "Parcel
                            // item checked in", ignoring case.
                            if (objJsonObject.getString("message").equalsIgnoreCase("Parcel item checked in")) {
                                objCorrectPlayer.start();
                                if(boolManual)
                                {
                                    showDialog(objJsonObject.getString("message"),"Success", false);
                                }

                            } else {
                                objWrongPlayer.start();
                                if(boolManual)
                                {
                                    showDialog(objJsonObject.getString("message"),"Error", true);
                                }
                            }

                            if(!boolManual)
                            {
                                Toast.makeText(ParcelCheckInOutActivity.this, objJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }

                            // Reset after every parsed response, as in checkOut.
                            edtQrCode.setText("");
                            requestFocus(edtQrCode);
                            linearLayoutSearch.setVisibility(View.GONE);
                            btnCheckInOut.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Outside the try so a JSON parse error still hides the progress bar.
                    hideProgressBar();

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressBar();
                    // Same failure handling as checkOut: sound and toast, with field and panel
                    // kept.
                    objWrongPlayer.start();
                    Toast.makeText(ParcelCheckInOutActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*Method used to set focus on editText*/
    private void requestFocus(View view) {
        // The soft-keyboard mode is changed only when the view actually took focus; the mode asks
        // for the keyboard to be shown.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /*Method used to show progressBar*/
    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }
    /*Method used to hide progressBar*/
    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }
    /*Method used to set the scanned qr code on editText and search the parcel*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the scanner's request code together with RESULT_OK is handled; the scanned text
        // from the "data" extra replaces the field and a search starts at once.
        if (requestCode == intRequestCode && resultCode == RESULT_OK) {
            edtQrCode.setText(data.getStringExtra("data"));
            searchParcel();
        }
    }
    /*Method used to get current location*/
    private void getCurrentLocation(final boolean flag, final boolean boolManual) {
        // flag decides whether a check request is sent once coordinates exist, and boolManual is
        // passed on to that request; with flag false the method only stores coordinates.
        GPSTracker gpsTracker = new GPSTracker(ParcelCheckInOutActivity.this);
        if (gpsTracker.canGetLocation())
        {
            dblLat = gpsTracker.getLatitude();
            dblLng = gpsTracker.getLongitude();
            // Both coordinates must be non-zero to be used at once; otherwise the asynchronous
            // lookup below is tried, e.g. a tracker reading of 0.0, 0.0 falls through to it.
            if(dblLat!=0 && dblLng!=0)
            {
                System.out.println("Your Location is - \nLat: " + dblLat + "\nLong: " + dblLng);
                if (flag) {
                    showProgressBar();
                    if (boolCheckIn)
                    {
                        checkIn(boolManual);
                    }
                    else
                    {
                        checkOut(boolManual);
                    }
                }
            }
            else
            {
                // Callback for the asynchronous lookup. A null location is ignored, so nothing is
                // stored, no request is sent and the progress bar is not shown.
                GetCurrentLocation.LocationResult objLocationResult=new GetCurrentLocation.LocationResult() {
                    @Override
                    public void gotLocation(Location location) {
                        if(location!=null)
                        {
                            System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                            dblLat=location.getLatitude();
                            dblLng=location.getLongitude();
                            if (flag) {
                                showProgressBar();
                                if (boolCheckIn)
                                {
                                    checkIn(boolManual);
                                }
                                else
                                {
                                    checkOut(boolManual);
                                }
                            }
                        }

                    }
                };
                GetCurrentLocation objGetCurrentLocation=new GetCurrentLocation();
                // When getLocation returns false, that helper's settings alert is shown instead.
                if(!objGetCurrentLocation.getLocation(this,objLocationResult))
                {
                    objGetCurrentLocation.showSettingsAlert();
                }
            }

        }
        else
        {
            // When the tracker reports that it cannot get a location, its own settings alert is
            // shown and no request is sent.
            gpsTracker.showSettingsAlert();
        }
    }

    /*Method used to back to previous activity*/
    public void backToPreviousPage(View view) {
        // Hands off to onBackPressed, which finishes this activity.
        onBackPressed();
    }
    /*Method used to go to dashboard*/
    public void goToDashboard(View view) {
        // NEW_TASK together with CLEAR_TASK clears the current task before MainActivity starts, so
        // it becomes the only activity and back does not return here.
        Intent objIntent = new Intent(ParcelCheckInOutActivity.this, MainActivity.class);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    @Override
    public void onBackPressed() {
        // Finishes without the default back handling, which returns to the activity that launched
        // this one.
        finish();
    }

}
