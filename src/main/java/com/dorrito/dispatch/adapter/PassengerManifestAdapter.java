/*
 * Shows a bus trip's passenger manifest as a list and lets the conductor check each passenger in
 * and then out. getView binds one row per PassengerManifest and colours it by staff flag and
 * check-in state; tapping a non-staff row opens a details dialog whose button sets boolCheckIn and
 * either calls makeApiCall at once or, with no location fix yet, hands the row to the hosting
 * PassengerManifestActivity to fetch one. makeApiCall validates the ticket against the local
 * DatabaseHelper, updates the row and the shared CheckInOutActivity counters, plays a sound and
 * syncs to the server when online. checkInOutPassenger does the same update from a server reply
 * instead.
 */
package com.dorrito.dispatch.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.dispatch.R;
import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.main.CheckInOutActivity;
import com.dorrito.dispatch.main.PassengerManifestActivity;
import com.dorrito.dispatch.model.PassengerManifest;
import com.dorrito.dispatch.util.Constant;
import com.dorrito.dispatch.util.RetrofitClient;
import com.dorrito.dispatch.util.SyncCheckInOutData;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every method that reads location, conductor id or progress state casts objContext to
 * PassengerManifestActivity, so the adapter must be built with that activity as its context or
 * those calls throw ClassCastException.
 */
public class PassengerManifestAdapter extends ArrayAdapter<PassengerManifest> {

    /**
     * The same list is handed to ArrayAdapter's constructor, so items replaced here are the ones
     * the adapter counts and draws.
     */
    private List<PassengerManifest> arrobjPassngerManifest;
    private Context objContext;
    /**
     * Direction of the next action: true means check in, false means check out. Only openDialog
     * sets it, from the tapped passenger's state, and makeApiCall and checkInOutPassenger read
     * whatever value the last dialog left.
     */
    private boolean boolCheckIn = true;
    /**
     * Success and failure sounds; each is released and recreated after it finishes playing,
     * through objOnCompletionListener.
     */
    private MediaPlayer objCorrectPlayer, objWrongPlayer;

    /**
     * Anchor view for the Snackbar shown when a staff seat is tapped.
     */
    private RelativeLayout objRelativeLayout;

    // Shared Preferences
    private SharedPreferences objSharedPreferences;

    /**
     * Local database used by makeApiCall to validate a ticket and record the check-in or check-out
     * offline.
     */
    private DatabaseHelper objDatabaseHelper;


    /**
     * Caches a row's views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView txtName, txtContact, txtSeatNumber, txtSource, txtDestination;
        LinearLayout linearLayout;
    }

    public PassengerManifestAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<PassengerManifest> arrobjPassngerManifest,
                                    RelativeLayout objRelativeLayout) {
        super(context, resource, arrobjPassngerManifest);

        objContext = context;
        this.arrobjPassngerManifest = arrobjPassngerManifest;
        this.objRelativeLayout = objRelativeLayout;
        // Holds trip_id, used when syncing check-ins; checkInOutPassenger opens the same
        // preference file again for trip_id and api_token.
        objSharedPreferences = context.getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);

        objDatabaseHelper = new DatabaseHelper(context);

        // Players are created up front so the first scan can play a sound without delay.
        setMediaPlayer();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder objHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is stored with setTag; otherwise the holder comes back from getTag.
        if (convertView == null) {
            objHolder = new ViewHolder();
            LayoutInflater objLayoutInflater = (LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = objLayoutInflater.inflate(R.layout.passenger_manifest_list_item, null);

            objHolder.linearLayout = convertView.findViewById(R.id.linear_layout_passenger_info);
            objHolder.txtName = convertView.findViewById(R.id.txt_name_passenger_manifest);
            objHolder.txtContact = convertView.findViewById(R.id.txt_contact_passenger_manifest);
            objHolder.txtSeatNumber = convertView.findViewById(R.id.txt_seat_number_passenger_manifest);
            objHolder.txtSource = convertView.findViewById(R.id.txt_source_passenger_manifest);
            objHolder.txtDestination = convertView.findViewById(R.id.txt_destination_passenger_manifest);

            convertView.setTag(objHolder);
        } else {
            objHolder = (ViewHolder) convertView.getTag();
        }

        PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(position);
        objHolder.txtName.setText(objPassengerManifest.getStrPassengerName());
        // The contact field of the row shows the ticket id; the phone number appears only in the
        // details dialog.
        objHolder.txtContact.setText(objPassengerManifest.getStrTicketId());
        objHolder.txtSeatNumber.setText(objPassengerManifest.getStrSeatNumber());
        objHolder.txtSource.setText(objPassengerManifest.getStrSource());
        objHolder.txtDestination.setText(objPassengerManifest.getStrDestination());

        // Staff seats are tested first, so their colouring wins whatever their check-in values
        // are. The other branches map (checkIn, checkOut) as (0,0) not boarded, (1,0) on board,
        // (1,1) left the bus. Any other pair sets no colours, so the row keeps those of the item
        // its recycled view showed last.
        if (objPassengerManifest.isBoolStaffSeat()) {
            objHolder.linearLayout.setBackgroundColor(Color.parseColor("#0071B2"));
            objHolder.txtName.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtContact.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtSource.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtDestination.setTextColor(Color.parseColor("#ffffff"));
        } else if (objPassengerManifest.getIntCheckIn() == 0 && objPassengerManifest.getIntCheckOut() == 0) {
            objHolder.linearLayout.setBackgroundColor(Color.parseColor("#fafafa"));
            objHolder.txtName.setTextColor(Color.parseColor("#111111"));
            objHolder.txtContact.setTextColor(Color.parseColor("#111111"));
            objHolder.txtSeatNumber.setTextColor(Color.parseColor("#111111"));
            objHolder.txtSource.setTextColor(Color.parseColor("#111111"));
            objHolder.txtDestination.setTextColor(Color.parseColor("#111111"));
        } else if (objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 0) {
            objHolder.linearLayout.setBackgroundColor(Color.parseColor("#1ab21a"));
            objHolder.txtName.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtContact.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtSource.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtDestination.setTextColor(Color.parseColor("#ffffff"));
        } else if (objPassengerManifest.getIntCheckIn() == 1 && objPassengerManifest.getIntCheckOut() == 1) {
            objHolder.linearLayout.setBackgroundColor(Color.parseColor("#DC291E"));
            objHolder.txtName.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtContact.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtSeatNumber.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtSource.setTextColor(Color.parseColor("#ffffff"));
            objHolder.txtDestination.setTextColor(Color.parseColor("#ffffff"));
        }

        // A new listener is attached on every bind, so a recycled row always opens the dialog for
        // the position it now shows, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The staff flag is read again at click time from the list, not from the value
                // captured during binding.
                if (arrobjPassngerManifest.get(position).isBoolStaffSeat()) {
                    Snackbar snackbar = Snackbar.make(objRelativeLayout, "This is staff seat.", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    openDialog(position);
                }
            }
        });

        return convertView;
    }


    /**
     * Builds a non-cancelable details dialog for the tapped passenger. Its action button is
     * labelled and tinted from the current state: (0,0) offers Check In, (1,0) offers Check Out,
     * and (1,1) hides the button, so a passenger who has checked out cannot be acted on again.
     */
    private void openDialog(final int intPosition) {
        final PassengerManifest passengerManifest = arrobjPassngerManifest.get(intPosition);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(objContext);
        LayoutInflater inflater = LayoutInflater.from(objContext);
        View dialogView = inflater.inflate(R.layout.passenger_information_dialog, null);

        TextView txtTripCode = dialogView.findViewById(R.id.txt_trip_code_dialog);
        TextView txtTicketId = dialogView.findViewById(R.id.txt_ticket_id_dialog);
        TextView txtPassengerName = dialogView.findViewById(R.id.txt_passenger_name_dialog);
        TextView txtContact = dialogView.findViewById(R.id.txt_contact_number_dialog);
        TextView txtBoardingPoint = dialogView.findViewById(R.id.txt_boarding_point_dialog);
        TextView txtPickUpTime = dialogView.findViewById(R.id.txt_pick_up_time_dialog);
        TextView txtDroppingPoint = dialogView.findViewById(R.id.txt_dropping_point_dialog);
        TextView txtDropTime = dialogView.findViewById(R.id.txt_drop_time_dialog);
        TextView txtSeatNumber = dialogView.findViewById(R.id.txt_seat_number_dialog);
        TextView txtPrice = dialogView.findViewById(R.id.txt_ticket_price_dialog);

        Button btnCheckIn = dialogView.findViewById(R.id.btn_call);
        Button btnCancel = dialogView.findViewById(R.id.btn_message);

        builder.setView(dialogView);
        // Touching outside the dialog does nothing; only the action button or the cancel button
        // closes it.
        builder.setCancelable(false);

        txtTripCode.setText(passengerManifest.getStrTripCode());
        txtTicketId.setText(passengerManifest.getStrTicketId());
        txtContact.setText(passengerManifest.getStrContactNumber());
        txtBoardingPoint.setText(passengerManifest.getStrBoardingPoint());
        txtPassengerName.setText(passengerManifest.getStrPassengerName());
        txtPickUpTime.setText(passengerManifest.getStrPickUpTime());
        txtDroppingPoint.setText(passengerManifest.getStrDroppingPoint());
        txtDropTime.setText(passengerManifest.getStrDropTime());

        System.out.println("Final Check In => Out : " + passengerManifest.getIntCheckIn() + "=>" + passengerManifest.getIntCheckOut());


        // This is the only place boolCheckIn is set. For a (1,1) passenger it is left at its
        // previous value, which does no harm here because the button that would use it is hidden.
        if (passengerManifest.getIntCheckIn() == 0 && passengerManifest.getIntCheckOut() == 0) {
            boolCheckIn = true;
            // MULTIPLY blends the tint with the button's existing background drawable rather than
            // replacing it.
            btnCheckIn.getBackground().setColorFilter(Color.parseColor("#009900"), PorterDuff.Mode.MULTIPLY);
            btnCheckIn.setText("Check In");
        } else if (passengerManifest.getIntCheckIn() == 1 && passengerManifest.getIntCheckOut() == 0) {
            boolCheckIn = false;
            btnCheckIn.getBackground().setColorFilter(Color.parseColor("#990000"), PorterDuff.Mode.MULTIPLY);
            btnCheckIn.setText("Check Out");
        } else if (passengerManifest.getIntCheckIn() == 1 && passengerManifest.getIntCheckOut() == 1) {
            btnCheckIn.setVisibility(View.GONE);
        }

        // A seat number of exactly "ST" is shown as a standing passenger; any other value is shown
        // as given. A null seat number would throw here.
        if (passengerManifest.getStrSeatNumber().equals("ST"))
            txtSeatNumber.setText("Standing Passenger");
        else
            txtSeatNumber.setText(passengerManifest.getStrSeatNumber());

        // Price text is the formatted total followed by the currency title, for example a total
        // formatted as 250.00 with title INR gives "250.00 INR".
        txtPrice.setText(Constant.getFormattedAmount(passengerManifest.getStrTotal()) + " " + passengerManifest.getStrCurrencyTitle());
        final android.support.v7.app.AlertDialog dialog = builder.create();


        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call, so no call permission is needed.
        txtContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + passengerManifest.getStrContactNumber()));
                objContext.startActivity(intent);
            }
        });

        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request so its state cannot be changed while
                // location is fetched or the ticket is validated.
                dialog.cancel();

                // A coordinate of exactly 0 counts as no fix yet. In that case the pending click
                // and the row position are stored on the activity and it is asked for the current
                // location; makeApiCall is public and takes that same position.
                if (((PassengerManifestActivity) objContext).dblLat != 0 && ((PassengerManifestActivity) objContext).dblLng != 0) {
                    makeApiCall(intPosition);
                } else {
                    ((PassengerManifestActivity) objContext).boolBtnClicked = true;
                    ((PassengerManifestActivity) objContext).intPosition = intPosition;
                    ((PassengerManifestActivity) objContext).showProgressBar();
                    Toast.makeText(objContext, "Fetching Location...", Toast.LENGTH_SHORT).show();
                    ((PassengerManifestActivity) objContext).getCurrentLocation(true);
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }


    /**
     * Asks for confirmation before marking a check-in. The message joins a plain question line and
     * a bold "Ticket : <id>" line; Yes follows the same location check as the details dialog.
     */
    private void openConfirmDialog(final int intPosition) {
        android.support.v7.app.AlertDialog.Builder objBuilder = new android.support.v7.app.AlertDialog.Builder(objContext);

        objBuilder.setTitle("Warning");

        TextView txtMessage = new TextView(objContext);
        txtMessage.setGravity(Gravity.CENTER);
        // Padding values are in pixels, not dp.
        txtMessage.setPadding(20, 10, 20, 0);
        txtMessage.setTextSize(16);
        txtMessage.setTextColor(Color.BLACK);

        SpannableString strValue = new SpannableString("Are you sure, you want to mark check in?");

        SpannableString strTicket = new SpannableString("Ticket : " + arrobjPassngerManifest.get(intPosition).getStrTicketId());
        // The bold span covers the whole ticket string, from index 0 to its length, label
        // included.
        strTicket.setSpan(new StyleSpan(Typeface.BOLD), 0, strTicket.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder objSpannableStringBuilder = new SpannableStringBuilder();
        objSpannableStringBuilder.append(strValue).append("\n").append(strTicket);

        txtMessage.setText(objSpannableStringBuilder);
        objBuilder.setView(txtMessage);

        objBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                if (((PassengerManifestActivity) objContext).dblLat != 0 && ((PassengerManifestActivity) objContext).dblLng != 0) {
                    makeApiCall(intPosition);
                } else {
                    ((PassengerManifestActivity) objContext).boolBtnClicked = true;
                    ((PassengerManifestActivity) objContext).intPosition = intPosition;
                    ((PassengerManifestActivity) objContext).showProgressBar();
                    Toast.makeText(objContext, "Fetching Location...", Toast.LENGTH_SHORT).show();
                    ((PassengerManifestActivity) objContext).getCurrentLocation(true);
                }
            }
        });

        // No closes the dialog without marking anything.
        objBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        objBuilder.create().show();
    }


    /**
     * Validates the ticket offline through DatabaseHelper.validateTicket, passing the conductor
     * id, the direction in boolCheckIn and the location. The returned message is shown as a toast,
     * then matched by substring: "Passenger checked in" gives (1,0), "Passenger checked out" gives
     * (1,1), and any other text only plays the failure sound.
     */
    public void makeApiCall(int intPosition) {
        ((PassengerManifestActivity) objContext).hideProgressBar();
        // Location is sent as "lat,lng" from Java's default double formatting, for example 12.97
        // and 77.59 give "12.97,77.59".
        String strLocation = ((PassengerManifestActivity) objContext).dblLat + "," + ((PassengerManifestActivity) objContext).dblLng;
        String strTicketNumber = arrobjPassngerManifest.get(intPosition).getStrTicketId();

        // The direction comes from the last openDialog, not from the stored state of this
        // passenger.
        String strMessage = objDatabaseHelper.validateTicket(strTicketNumber, ((PassengerManifestActivity) objContext).intConductorId, boolCheckIn, strLocation);
        Toast.makeText(objContext, strMessage, Toast.LENGTH_SHORT).show();

        if(strMessage.contains("Passenger checked in")){
            // A static counter on CheckInOutActivity, so the tally is shared across screens rather
            // than kept per adapter.
            CheckInOutActivity.intCheckedIn = CheckInOutActivity.intCheckedIn + 1;

            PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(intPosition);  // get the data model class using list item position
            objPassengerManifest.setIntCheckIn(1);
            objPassengerManifest.setIntCheckOut(0);
            arrobjPassngerManifest.set(intPosition, objPassengerManifest);   // adapter data model class refresh data at given position
            notifyDataSetChanged();  // set the refresh adapter
            objCorrectPlayer.start();

            // Syncing happens only when the network is reported available; otherwise the result
            // exists only in the local database through validateTicket. trip_id defaults to 0 when
            // it has never been saved.
            if (Constant.isNetworkAvailable(objContext)){
                new SyncCheckInOutData(objContext, objSharedPreferences.getInt("trip_id", 0), strTicketNumber, strLocation, boolCheckIn).execute();
            }
        }else if (strMessage.contains("Passenger checked out")){
            CheckInOutActivity.intCheckedOut = CheckInOutActivity.intCheckedOut + 1;

            PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(intPosition);  // get the data model class using list item position
            objPassengerManifest.setIntCheckIn(1);
            objPassengerManifest.setIntCheckOut(1);
            arrobjPassngerManifest.set(intPosition, objPassengerManifest);   // adapter data model class refresh data at given position
            notifyDataSetChanged();  // set the refresh adapter
            objCorrectPlayer.start();
            if (Constant.isNetworkAvailable(objContext)){
                new SyncCheckInOutData(objContext, objSharedPreferences.getInt("trip_id", 0), strTicketNumber, strLocation, boolCheckIn).execute();
            }
        }else{
            // Any message that matches neither phrase counts as a rejected scan and changes no row
            // or counter.
            objWrongPlayer.start();
        }


    }

    /**
     * Creates fresh success and failure players from raw resources and attaches the shared
     * completion listener to both. It runs once from the constructor and again after every
     * completed playback.
     */
    public void setMediaPlayer() {
        // Release the players these replace; releasing one that has already finished does nothing
        if (objCorrectPlayer != null) objCorrectPlayer.release();
        if (objWrongPlayer != null) objWrongPlayer.release();
        objCorrectPlayer = MediaPlayer.create(objContext, R.raw.correct_scan);
        objWrongPlayer = MediaPlayer.create(objContext, R.raw.wrong_scan);

        objCorrectPlayer.setOnCompletionListener(objOnCompletionListener);
        objWrongPlayer.setOnCompletionListener(objOnCompletionListener);
    }

    /**
     * After either sound finishes, the finished player is reset and released, then setMediaPlayer
     * replaces both players. The one that did not play is therefore also released and rebuilt, so
     * each playback starts from a newly created player.
     */
    public MediaPlayer.OnCompletionListener objOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.reset();
            mp.release();
            setMediaPlayer();
        }
    };


    // check the passenger in or out on the server
    public void checkInOutPassenger(final int intPosition) {
        ((PassengerManifestActivity) objContext).showProgressBar();
        // A local copy of the preferences, opened by the same name as the field, supplies trip_id
        // and the api_token request header.
        SharedPreferences objSharedPreferences = objContext.getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);

        try {
            // The request body holds the trip id, ticket id and location in the same "lat,lng"
            // form used by makeApiCall.
            JSONObject objJsonObject = new JSONObject()
                    .put("tripId", objSharedPreferences.getInt("trip_id", 0))
                    .put("ticketId", arrobjPassngerManifest.get(intPosition).getStrTicketId())
                    .put("latitude_longitude", ((PassengerManifestActivity) objContext).dblLat + "," + ((PassengerManifestActivity) objContext).dblLng);

            System.out.println("Final Param=>" + objJsonObject.toString());

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            Call<ResponseBody> objResponseBodyCall;

            // The JSON is sent as a raw application/json body, not as form fields.
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());

            // boolCheckIn picks the endpoint; both calls send the same body and token.
            if (boolCheckIn)      // check in process
                objResponseBodyCall = objCallApi.checkInPassenger(objSharedPreferences.getString("api_token", ""), objRequestBody);
            else        // check out process
                objResponseBodyCall = objCallApi.checkOutPassenger(objSharedPreferences.getString("api_token", ""), objRequestBody);


            // enqueue runs the request in the background, and on Android Retrofit delivers these
            // callbacks on the main thread, which allows the toasts, list updates and sound calls
            // inside them.
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strResult = Constant.getParseResponse(objContext, response);
                    System.out.println("Final Response==>" + strResult);

                    try {
                        // A 403 reply is treated as an unknown ticket and is not parsed as JSON.
                        if (response.code() == 403) {
                            Toast.makeText(objContext, "Invalid QR Code", Toast.LENGTH_SHORT).show();
                            objWrongPlayer.start();
                        } else {
                            // Any other status code, error replies included, is parsed as JSON
                            // with a "message" field. A body that is not JSON, or has no message,
                            // goes to the catch below.
                            JSONObject objJsonObject = new JSONObject(strResult);
                            Toast.makeText(objContext, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                            // check the status
                            if (objJsonObject.getString("message").contains("Passenger checked in")) {
                                CheckInOutActivity.intCheckedIn = CheckInOutActivity.intCheckedIn + 1;
                                PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(intPosition);  // get the data model class using list item position
                                objPassengerManifest.setIntCheckIn(1);
                                objPassengerManifest.setIntCheckOut(0);
                                arrobjPassngerManifest.set(intPosition, objPassengerManifest);   // adapter data model class refresh data at given position
                                notifyDataSetChanged();  // set the refresh adapter
                                objCorrectPlayer.start();
                            } else if (objJsonObject.getString("message").contains("Passenger checked out")) {
                                CheckInOutActivity.intCheckedOut = CheckInOutActivity.intCheckedOut + 1;
                                PassengerManifest objPassengerManifest = arrobjPassngerManifest.get(intPosition);  // get the data model class using list item position
                                objPassengerManifest.setIntCheckIn(1);
                                objPassengerManifest.setIntCheckOut(1);
                                arrobjPassngerManifest.set(intPosition, objPassengerManifest);   // adapter data model class refresh data at given position
                                notifyDataSetChanged();  // set the refresh adapter
                                objCorrectPlayer.start();
                            } else {
                                objWrongPlayer.start();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((PassengerManifestActivity) objContext).hideProgressBar();
                        Toast.makeText(objContext, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                    }
                    ((PassengerManifestActivity) objContext).hideProgressBar();
                }

                // Network or conversion failures leave the row unchanged and only ask the user to
                // retry.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ((PassengerManifestActivity) objContext).hideProgressBar();
                    Toast.makeText(objContext, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
