/*
 * Lets a conductor check passengers in or out of a trip by ticket code, which can be typed,
 * scanned with the camera, or pushed by a hardware scanner broadcast. onCreate reads the mode,
 * conductor id and name from the intent, builds the views, primes a location fix and registers
 * three scanner receivers. Every ticket path leads to checkIn or checkOut once both coordinates
 * are non-zero. Those methods validate the ticket against the local database, update the counters
 * and the shared seat JSON held by CheckInOutActivity, and sync to the server when online. A
 * 30-second runnable that reschedules itself refreshes the counts from the server while the screen
 * is open.
 */
package com.dorrito.dispatch.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.dispatch.R;
import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.util.Constant;
import com.dorrito.dispatch.util.GPSTracker;
import com.dorrito.dispatch.util.GetCurrentLocation;
import com.dorrito.dispatch.util.SyncCheckInOutData;
import com.dorrito.dispatch.util.UpdateManifest;

import org.json.JSONException;
import org.json.JSONObject;

public class PassengerCheckInOutActivity extends AppCompatActivity {

    /**
     * boolCheckIn picks check-in or check-out mode for the whole screen and is passed through to
     * the database and sync calls. boolInitial stays false until the user opens the manifest, so
     * onResume skips its refresh on the first resume after onCreate, when init has already loaded
     * the counts.
     */
    private boolean boolCheckIn, boolInitial = false;
    /**
     * intRequestCode tags the ScannerActivity request so onActivityResult can recognise its reply.
     * The counters keep notPerformed = confirmed - performed; for example, 40 confirmed and 12
     * checked in leaves 28 yet to check in.
     */
    private int intRequestCode= 5555, intConductorId = 0, intConfirmSeats, intBusCapacity = 0,
            intActionPerformed, intActionNotPerformed;
    /**
     * A value of exactly 0.00 in either coordinate means no fix yet. Every scan path checks both
     * coordinates before validating a ticket, and fetches a location first if either is zero.
     */
    private double dblLat = 0.00, dblLng = 0.00;
    private String strConductorName = "";
    private MediaPlayer objCorrectPlayer, objWrongPlayer;
    private SharedPreferences objSharedPreferences;
    private RelativeLayout progressBarCenter;
    private DatabaseHelper objDatabaseHelper;
    private Button btnScanQrCode, btnCheckInOut;
    /**
     * Created with no arguments on the main thread in onCreate, so the runnables it posts run on
     * the main thread.
     */
    private Handler objHandler;
    private Toolbar toolbarTop;
    private TextView txtTitle, txtBusNumber, txtConductorName, txtActiveConductor, txtTripName,
            txtBusCapacity, txtAvailableSeats, txtConfirmSeats, txtActionPerformSeats, txtActionTitle,
            txtActionNotPerformedSeats, txtNonActionTitle;
    private EditText edtQrCode;
    /**
     * The three scanner receivers are registered in onCreate and unregistered in onDestroy; that
     * pairing must be kept when adding or removing one.
     */
    ScanBroadcastReceiver_ver scanBroadcastReceiver_ver;
    ScanBroadcastReceiver_stype scanBroadcastReceiver_stype;
    ScanBroadcastReceiver_battery scanBroadcastReceiver_battery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_check_in_out);
        // Missing extras default to check-in mode and conductor id 0, and the name is null when
        // its extra is absent.
        boolCheckIn = getIntent().getBooleanExtra("flag", true);
        intConductorId = getIntent().getIntExtra("id", 0);
        strConductorName = getIntent().getStringExtra("name");
        objSharedPreferences = getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
        objDatabaseHelper = new DatabaseHelper(PassengerCheckInOutActivity.this);
        // init must run after objSharedPreferences and objDatabaseHelper are set, since it reads
        // both to fill the counters.
        objHandler = new Handler(); init(); setMediaPlayer();
        // Called with flag false only to prime dblLat and dblLng, so that the first scan can
        // usually go ahead without waiting for a fix.
        getCurrentLocation(false, false);
        // These broadcast actions come from an external scanner device. The version and battery
        // receivers only display information, while the stype receiver carries a scanned code that
        // is processed like any other scan.
        scanBroadcastReceiver_ver=new ScanBroadcastReceiver_ver();
        IntentFilter intentFilter_ver=new IntentFilter();
        intentFilter_ver.addAction("com.qs.QS_SCANNER_VERSION");
        registerReceiver(scanBroadcastReceiver_ver, intentFilter_ver);

        scanBroadcastReceiver_stype=new ScanBroadcastReceiver_stype();
        IntentFilter intentFilter_stype=new IntentFilter();
        intentFilter_stype.addAction("com.qs.QS_SCANNER_STYPE");
        registerReceiver(scanBroadcastReceiver_stype, intentFilter_stype);


        scanBroadcastReceiver_battery=new ScanBroadcastReceiver_battery();
        IntentFilter intentFilter_battery=new IntentFilter();
        intentFilter_battery.addAction("com.qs.QS_SCANNER_BATTERY");
        registerReceiver(scanBroadcastReceiver_battery, intentFilter_battery);
    }

    private void init() {
        toolbarTop = findViewById(R.id.toolbar_top);
        txtTitle = toolbarTop.findViewById(R.id.toolbar_title);
        btnScanQrCode = findViewById(R.id.btn_scan_qr_code);
        btnCheckInOut = findViewById(R.id.btn_check_in_out);
        edtQrCode = findViewById(R.id.edt_qr_code);
        progressBarCenter = findViewById(R.id.progress_bar_center);
        txtTripName = findViewById(R.id.txt_conductor);
        txtActiveConductor = findViewById(R.id.txt_active_conductor);
        txtConductorName = findViewById(R.id.txt_conductor_name);
        txtBusNumber = findViewById(R.id.txt_bus_number);
        txtBusCapacity = findViewById(R.id.txt_bus_capacity);
        txtAvailableSeats = findViewById(R.id.txt_available_seats);
        txtConfirmSeats = findViewById(R.id.txt_total_confirm);
        txtActionPerformSeats = findViewById(R.id.txt_action_performed);
        txtActionNotPerformedSeats = findViewById(R.id.txt_action_not_performed);
        txtActionTitle = findViewById(R.id.txt_action_performed_title);
        txtNonActionTitle = findViewById(R.id.txt_action_not_performed_title);
        objSharedPreferences = getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
        txtActiveConductor.setText("Active Conductor");
        txtConductorName.setText(strConductorName);
        txtActiveConductor.setPaintFlags(txtActiveConductor.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        // A positive trip_id in preferences means a trip is assigned; otherwise a no-trip message
        // built from the conductor name is shown.
        if (objSharedPreferences.getInt("trip_id", 0) > 0)
            txtTripName.setText("Trip : " + objSharedPreferences.getString("trip_code", ""));
        else txtTripName.setText(Constant.getNoAssignedTripString(this, strConductorName));
        txtBusNumber.setText(objSharedPreferences.getString("bus_register_number", ""));
        // Only the labels and colours differ by mode; the button text is set to white explicitly
        // for check-out only.
        if (boolCheckIn) {
            txtTitle.setText("Passenger Check In");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#009900"));
            btnCheckInOut.setText("Check In");
            txtActionTitle.setText("Checked In");
            txtNonActionTitle.setText("Yet To Check In");
        } else {
            txtTitle.setText("Passenger Check Out");
            btnCheckInOut.setBackgroundColor(Color.parseColor("#990000"));
            btnCheckInOut.setText("Check Out");
            btnCheckInOut.setTextColor(Color.WHITE);
            txtActionTitle.setText("Checked Out");
            txtNonActionTitle.setText("Yet To Check Out");
        }
        setListener();
        try {
            // The shared seat JSON from CheckInOutActivity supplies the bus capacity. If it fails
            // to parse, the exception skips every counter line below, so this method sets none of
            // those views.
            JSONObject objJsonObject = new JSONObject(CheckInOutActivity.strSeatData);
            intConfirmSeats = objDatabaseHelper.getTotalCount(intConductorId);
            if (boolCheckIn) {
                // The count is also written to the static field on CheckInOutActivity so that
                // screen sees the latest value.
                intActionPerformed = CheckInOutActivity.intCheckedIn =
                        objDatabaseHelper.getCheckInCount(intConductorId);

            } else {
                intActionPerformed = CheckInOutActivity.intCheckedOut =
                        objDatabaseHelper.getCheckOutCount(intConductorId);
            }
            intActionNotPerformed = intConfirmSeats - intActionPerformed;
            // Bus capacity is read only here, and later refreshes reuse this cached value. For
            // example, a capacity of 50 with 40 confirmed shows 10 available.
            intBusCapacity = objJsonObject.getInt("busCapacity");
            txtBusCapacity.setText(String.valueOf(intBusCapacity));
            txtAvailableSeats.setText(String.valueOf(intBusCapacity - intConfirmSeats));
            txtConfirmSeats.setText(String.valueOf(intConfirmSeats));
            txtActionPerformSeats.setText(String.valueOf(intActionPerformed));
            txtActionNotPerformedSeats.setText(String.valueOf(intActionNotPerformed));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // objRunnable is an instance field set at construction, so it already exists here even
        // though it is declared below. This call schedules the first refresh 30 seconds later.
        objHandler.postDelayed(objRunnable, 30000);
    }

    // Refreshes the manifest and seat counters every 30 seconds
    Runnable objRunnable = new Runnable() {
        @Override
        public void run() {
            // When offline no update is attempted, but the runnable still reschedules itself
            // below, so refreshing resumes once the network is back.
            if (Constant.isNetworkAvailable(PassengerCheckInOutActivity.this)) {
                new UpdateManifest(PassengerCheckInOutActivity.this, intConductorId,
                        objSharedPreferences.getInt("trip_id", 0),
                        new UpdateManifest.TaskCallback() {
                            @Override
                            public void taskComplete(final boolean boolDataUpdated) {
                                // runOnUiThread makes the counter and view updates run on the main
                                // thread, whichever thread delivers the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When the update reports no new data, the counters and
                                        // views stay as they are.
                                        if (boolDataUpdated) {
                                            intConfirmSeats = objDatabaseHelper.getTotalCount(intConductorId);
                                            if (boolCheckIn) {
                                                intActionPerformed = CheckInOutActivity.intCheckedIn =
                                                        objDatabaseHelper.getCheckInCount(intConductorId);
                                            } else {
                                                intActionPerformed = CheckInOutActivity.intCheckedOut =
                                                        objDatabaseHelper.getCheckOutCount(intConductorId);
                                            }
                                            intActionNotPerformed = intConfirmSeats - intActionPerformed;
                                            txtBusCapacity.setText(String.valueOf(intBusCapacity));
                                            txtAvailableSeats.setText(String.valueOf(intBusCapacity - intConfirmSeats));
                                            txtConfirmSeats.setText(String.valueOf(intConfirmSeats));
                                            txtActionPerformSeats.setText(String.valueOf(intActionPerformed));
                                            txtActionNotPerformedSeats.setText(String.valueOf(intActionNotPerformed));
                                        }
                                    }
                                });
                            }
                        }).execute();
            }
            // Rescheduling keeps the refresh going until removeCallbacks in goToPassengerManifest
            // or onDestroy stops it.
            objHandler.postDelayed(objRunnable, 30000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs only when returning from the manifest screen, where check-ins may have
        // changed. The timer restarts here because goToPassengerManifest removed it.
        if (boolInitial) {
            Constant.hideSoftKeyboard(this);
            objHandler.postDelayed(objRunnable, 30000);
            setMediaPlayer(); intConfirmSeats = objDatabaseHelper.getTotalCount(intConductorId);
            if (boolCheckIn) {
                intActionPerformed = objDatabaseHelper.getCheckInCount(intConductorId);
            } else {
                intActionPerformed = objDatabaseHelper.getCheckOutCount(intConductorId);
            }
            intActionNotPerformed = intConfirmSeats - intActionPerformed;
            txtBusCapacity.setText(String.valueOf(intBusCapacity));
            txtAvailableSeats.setText(String.valueOf(intBusCapacity - intConfirmSeats));
            txtConfirmSeats.setText(String.valueOf(intConfirmSeats));
            txtActionPerformSeats.setText(String.valueOf(intActionPerformed));
            txtActionNotPerformedSeats.setText(String.valueOf(intActionNotPerformed));
        }
    }

    /**
     * Builds a fresh pair of players for the success and failure sounds, each reporting completion
     * to objOnCompletionListener.
     */
    private void setMediaPlayer() {
        // Release the players these replace; releasing one that has already finished does nothing
        if (objCorrectPlayer != null) objCorrectPlayer.release();
        if (objWrongPlayer != null) objWrongPlayer.release();
        objCorrectPlayer = MediaPlayer.create(this, R.raw.correct_scan);
        objWrongPlayer = MediaPlayer.create(this, R.raw.wrong_scan);
        objCorrectPlayer.setOnCompletionListener(objOnCompletionListener);
        objWrongPlayer.setOnCompletionListener(objOnCompletionListener);
    }

    /**
     * After a sound finishes, that player is reset and released and setMediaPlayer builds a new
     * pair, so the next scan always finds unplayed players ready for start().
     */
    private MediaPlayer.OnCompletionListener objOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.reset();
            mp.release();
            setMediaPlayer();
        }
    };

    private void setListener() {
        // This is the keyboard Enter path for typed tickets; it passes false, so results appear as
        // toasts rather than dialogs.
        edtQrCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty or whitespace-only input is rejected with an inline error on the field.
                if (edtQrCode.getText().toString().trim().length() > 0) {
                    if (dblLat != 0.00 && dblLng != 0.00) {
                        if (boolCheckIn) {
                            checkIn(false);
                        } else {
                            checkOut(false);
                        }
                    } else {
                        // Without a fix the spinner is shown, and getCurrentLocation with flag
                        // true resumes the check once coordinates arrive.
                        showProgressBar();
                        getCurrentLocation(true, false);
                    }
                } else {
                    edtQrCode.setError("Enter valid ticket number");
                    requestFocus(edtQrCode);
                }
                // Returning false lets the system also apply its default handling for the editor
                // action.
                return false;
            }
        });

        btnScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera scanning opens ScannerActivity only when camera permission is granted;
                // the scanned code comes back through onActivityResult.
                if (Constant.selfPermissionGranted(PassengerCheckInOutActivity.this,
                        Manifest.permission.CAMERA)) {
                    Intent objIntent = new Intent(PassengerCheckInOutActivity.this, ScannerActivity.class);
                    startActivityForResult(objIntent, intRequestCode);
                } else {
                    Constant.permissionRequestDialog(PassengerCheckInOutActivity.this,
                            "Scanning QR code required Camera permission. Please turn on at" +
                                    " [Setting] > [Permission]");
                }
            }
        });

        // The button path passes true, so results appear in coloured dialogs instead of toasts.
        btnCheckInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.hideSoftKeyboard(PassengerCheckInOutActivity.this);
                if (edtQrCode.getText().toString().trim().length() > 0) {
                    if (dblLat != 0.00 && dblLng != 0.00) {
                        if (boolCheckIn) {
                            checkIn(true);
                        } else {
                            checkOut(true);
                        }
                    } else {
                        showProgressBar();
                        getCurrentLocation(true, true);
                    }
                } else {
                    edtQrCode.setError("Enter valid ticket number");
                    requestFocus(edtQrCode);
                }
            }
        });
    }

    /**
     * Validates the ticket against the local database, which also receives the coordinates as a
     * "lat,lng" string. Success is recognised only by the exact returned text, compared ignoring
     * case; any other message is treated as an error.
     */
    private void checkOut(boolean boolManual) {
        // Hidden first because the location path may have shown the spinner before calling here.
        hideProgressBar();
        String strTicketNumber = edtQrCode.getText().toString().trim();
        String strMessage = objDatabaseHelper.validateTicket(strTicketNumber,
                intConductorId, boolCheckIn, (dblLat + "," + dblLng));
        if (strMessage.equalsIgnoreCase("Passenger checked out")) {
            if (boolManual) showDialog(strMessage, "Success", false); else {
                Toast.makeText(this, strMessage, Toast.LENGTH_LONG).show();
            }
            objCorrectPlayer.start();
            // The counters are bumped locally rather than re-queried. For example, 12 checked out
            // of 40 confirmed becomes 13, leaving 27 yet to check out.
            intActionPerformed += 1;
            intActionNotPerformed = intConfirmSeats - intActionPerformed;
            txtActionPerformSeats.setText(String.valueOf(intActionPerformed));
            txtActionNotPerformedSeats.setText(String.valueOf(intActionNotPerformed));
            updateSeatDetailString();
            // The sync task starts only when online; the local database change stands either way.
            if (Constant.isNetworkAvailable(PassengerCheckInOutActivity.this)) {
                new SyncCheckInOutData(PassengerCheckInOutActivity.this,
                        objSharedPreferences.getInt("trip_id", 0), strTicketNumber,
                        (dblLat + "," + dblLng), boolCheckIn).execute();
            }
        } else {
            if (boolManual) showDialog(strMessage, "Error", true); else {
                Toast.makeText(this, strMessage, Toast.LENGTH_LONG).show();
            }
            objWrongPlayer.start();
        }
        // Clearing and refocusing the field readies it for the next scan, after success and
        // failure alike.
        edtQrCode.setText("");
        requestFocus(edtQrCode);
    }

    /**
     * Writes the current performed count into the shared seat JSON string on CheckInOutActivity,
     * under a key chosen by mode. The string is parsed and re-serialised, so a parse failure
     * leaves it unchanged.
     */
    private void updateSeatDetailString() {
        try {
            System.out.println("Final Before=>" + CheckInOutActivity.strSeatData);
            JSONObject objJsonObject = new JSONObject(CheckInOutActivity.strSeatData);
            if (boolCheckIn) {
                objJsonObject.put("totalCheckedIn", intActionPerformed);
            } else {
                objJsonObject.put("totalcheckedOut", intActionPerformed);
            }
            CheckInOutActivity.strSeatData = objJsonObject.toString();
            System.out.println("Final After=>" + CheckInOutActivity.strSeatData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like checkOut, except that success is recognised by the text "Passenger checked in".
     */
    private void checkIn(boolean boolManual) {
        hideProgressBar();
        String strTicketNumber = edtQrCode.getText().toString().trim();
        String strMessage =  objDatabaseHelper.validateTicket(strTicketNumber, intConductorId,
                boolCheckIn, (dblLat + "," + dblLng));

        if (strMessage.equalsIgnoreCase("Passenger checked in")) {
            if (boolManual) showDialog(strMessage, "Success", false); else {
                Toast.makeText(this, strMessage, Toast.LENGTH_LONG).show();
            }
            objCorrectPlayer.start();
            intActionPerformed += 1;
            intActionNotPerformed = intConfirmSeats - intActionPerformed;
            txtActionPerformSeats.setText(String.valueOf(intActionPerformed));
            txtActionNotPerformedSeats.setText(String.valueOf(intActionNotPerformed));
            updateSeatDetailString();
            if (Constant.isNetworkAvailable(PassengerCheckInOutActivity.this)) {
                new SyncCheckInOutData(PassengerCheckInOutActivity.this,
                        objSharedPreferences.getInt("trip_id", 0), strTicketNumber,
                        (dblLat + "," + dblLng), boolCheckIn).execute();
            }
        } else {
            if (boolManual) showDialog(strMessage, "Error", true); else {
                Toast.makeText(this, strMessage, Toast.LENGTH_LONG).show();
            }
            objWrongPlayer.start();
        }
        edtQrCode.setText("");
        requestFocus(edtQrCode);
    }

    /**
     * Re-enables the field before focusing it, and asks for the soft keyboard only if focus was
     * actually gained.
     */
    private void requestFocus(View view) {
        edtQrCode.setEnabled(true);
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void showProgressBar() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBarCenter.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only replies to this screen's ScannerActivity request that return RESULT_OK are
        // processed; a cancelled scan does nothing.
        if (requestCode == intRequestCode && resultCode == RESULT_OK) {
            edtQrCode.setText(data.getStringExtra("data"));
            if (dblLat != 0.00 && dblLng != 0.00) {
                if (boolCheckIn) {
                    checkIn(false);
                } else {
                    checkOut(false);
                }
            } else {
                showProgressBar();
                getCurrentLocation(true, false);
            }
        }
    }

    /**
     * flag says whether to run the check once a fix is obtained, and boolManual is passed through
     * to choose dialog or toast output. GPSTracker is tried first. If it returns a zero
     * coordinate, GetCurrentLocation is asked asynchronously and its callback resumes the check.
     */
    private void getCurrentLocation(boolean flag, boolean boolManual) {
        GPSTracker gpsTracker = new GPSTracker(this);
        if (gpsTracker.canGetLocation()) {
            dblLat = gpsTracker.getLatitude();
            dblLng = gpsTracker.getLongitude();
            if (dblLat != 0.00 && dblLng != 0.00) {
                System.out.println("Your Location is - \nLat: " + dblLat + "\nLong: " + dblLng);
                if (flag){
                    showProgressBar();
                    if (boolCheckIn) {
                        checkIn(boolManual);
                    } else {
                        checkOut(boolManual);
                    }
                }
            } else {
                GetCurrentLocation.LocationResult objLocationResult = new GetCurrentLocation.LocationResult() {
                    @Override
                    public void gotLocation(Location location){
                        // A null location leaves the coordinates unchanged, so the next scan tries
                        // again for a fix.
                        if(location != null) {
                            System.out.println("Final LatLng=>" + location.getLatitude() + "==>" + location.getLongitude());
                            dblLat = location.getLatitude();
                            dblLng = location.getLongitude();
                            if (flag){
                                showProgressBar();
                                if (boolCheckIn) {
                                    checkIn(boolManual);
                                } else {
                                    checkOut(boolManual);
                                }
                            }
                        }
                    }
                };
                GetCurrentLocation objGetCurrentLocation = new GetCurrentLocation();
                // When the asynchronous request cannot be started, the user is sent to the
                // location settings prompt instead.
                if(!objGetCurrentLocation.getLocation(this, objLocationResult)) {
                    objGetCurrentLocation.showSettingsAlert();
                }
            }
        } else {
            // Location cannot be obtained at all, so the tracker's own settings prompt is shown
            // and no check runs.
            gpsTracker.showSettingsAlert();
        }
    }

    /**
     * Builds a dialog with white text on a tinted background: red when boolError is true, green
     * otherwise.
     */
    private void showDialog(String strMessage, String strTitle, boolean boolError) {
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(PassengerCheckInOutActivity. this);
        SpannableString title = new SpannableString(strTitle);
        // White title and message text stay readable on the red or green background applied below.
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
        AlertDialog objDialog = objBuilder.create();
        // LightingColorFilter multiplies each colour channel by that of 0xFF000000, which zeroes
        // red, green and blue, and then adds the given colour. The background therefore becomes
        // solid red for errors and solid green for success.
        if (boolError) {
            objDialog.getWindow().getDecorView().getBackground().setColorFilter(new
                    LightingColorFilter(0xFF000000, Color.parseColor("#FE0000")));
        } else {
            objDialog.getWindow().getDecorView().getBackground().setColorFilter(new
                    LightingColorFilter(0xFF000000, Color.parseColor("#92D14F")));
        }
        objDialog.show();
        // The positive button exists only once the dialog has been shown, so its colour must be
        // set after show().
        objDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    }

    /**
     * Setting boolInitial makes onResume refresh the counts when the user comes back. The refresh
     * timer is stopped while the manifest screen is in front.
     */
    public void goToPassengerManifest(View view) {
        boolInitial = true;
        objHandler.removeCallbacks(objRunnable);
        Intent objIntent = new Intent(this, PassengerManifestActivity.class);
        objIntent.putExtra("id", intConductorId);
        objIntent.putExtra("name", strConductorName);
        startActivity(objIntent);
    }

    public void backToPreviousPage(View view) {
        onBackPressed();
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the back stack, so MainActivity becomes the only
     * activity.
     */
    public void goToDashboard(View view) {
        Intent objIntent = new Intent(this, MainActivity.class);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
    }

    /**
     * Finishing directly returns to whatever activity started this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scanBroadcastReceiver_ver);
        unregisterReceiver(scanBroadcastReceiver_stype);
        unregisterReceiver(scanBroadcastReceiver_battery);
        // Removes the pending refresh so none runs after the activity is gone.
        objHandler.removeCallbacks(objRunnable);
        super.onDestroy();
    }

    /**
     * Shows the scanner version from the broadcast's version extra in a dialog.
     */
    class ScanBroadcastReceiver_ver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String version=intent.getExtras().getString("version");
            new AlertDialog.Builder(PassengerCheckInOutActivity.this)
                    .setTitle("Scan gun version")
                    .setMessage("Current Version number "+version)
                    .setNegativeButton("OK", null)
                    .show();
        }

    }
    /**
     * Receives a code from the hardware scanner, echoes it in a short toast and processes it
     * exactly like a camera scan, with results shown as toasts.
     */
    class ScanBroadcastReceiver_stype extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String scanresult=intent.getExtras().getString("stype");
            Toast .makeText(context, "Scan code=>" + scanresult, Toast.LENGTH_SHORT).show();
            edtQrCode.setText(scanresult);
            if (dblLat != 0.00 && dblLng != 0.00) {
                if (boolCheckIn) {
                    checkIn(false);
                } else {
                    checkOut(false);
                }
            } else {
                showProgressBar();
                getCurrentLocation(true, false);
            }

        }

    }

    /**
     * Shows the battery level from the broadcast's battery extra in a dialog.
     */
    class ScanBroadcastReceiver_battery extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String battery=intent.getExtras().getString("battery");
            new AlertDialog.Builder(PassengerCheckInOutActivity.this)
                    .setTitle("Scanner Battery")
                    .setMessage("Battery =>" + battery)
                    .setNegativeButton("OK", null)
                    .show();
        }

    }

}
