/*
 * Downloads the passenger manifest for one conductor and trip, merges it into the local database,
 * and reports through TaskCallback whether anything changed. doInBackground posts conductorId and
 * tripId, runs the call synchronously on the background thread, and passes the "booking_arr" array
 * and "bus_arr" object to compareLocalDataWithNewResponse. That method matches server bookings to
 * stored ones by ticketId. It inserts unknown bookings and sends check-in or check-out increases
 * as status updates. The callback runs on the background thread, not the UI thread.
 */
package com.dorrito.dispatch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.model.PassengerManifest;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateManifest extends AsyncTask<Void, Void, Void>{

    private Context objContext;
    private SharedPreferences objSharedPreferences;
    private int intConductorId;
    private int intTripId;
    private DatabaseHelper objDatabaseHelper;
    private ArrayList<PassengerManifest> arrobjPassengerManifests;
    /**
     * Called exactly once per run: with false on a JSON or I/O error, otherwise with the merge
     * result.
     */
    private TaskCallback objTaskCallback;

    public UpdateManifest(Context objContext, int intConductorId, int intTripId, final TaskCallback callback){
        this.objContext = objContext;
        this.intConductorId = intConductorId;
        this.intTripId = intTripId;
        this.objTaskCallback = callback;
        objSharedPreferences = objContext.getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
        objDatabaseHelper = new DatabaseHelper(objContext);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);

            JSONObject objJsonObject = new JSONObject().put("conductorId", intConductorId)
                    .put("tripId", intTripId);
            System.out.println("Final Params=>"+objJsonObject.toString());
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            Call<ResponseBody> objResponseBodyCall = objCallApi.getPassengerManifest(objSharedPreferences.getString("api_token", ""), objRequestBody);
            // execute() blocks until the reply arrives, which is allowed here because
            // doInBackground runs off the main thread.
            Response<ResponseBody> response = objResponseBodyCall.execute();

            String strResult = Constant.getParseResponse(objContext, response);
            System.out.println("Final Result=>"+strResult);
            JSONObject objResponseObject = new JSONObject(strResult);
            // Both keys are required; if either is missing, JSONException is thrown and the
            // callback receives false.
            JSONArray objJsonArray = objResponseObject.getJSONArray("booking_arr");
            JSONObject objBusObject = objResponseObject.getJSONObject("bus_arr");
            compareLocalDataWithNewResponse(objJsonArray, objBusObject);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure reports false, the same value as a successful run with no changes.
            objTaskCallback.taskComplete(false);
        } catch (IOException e) {
            e.printStackTrace();
            objTaskCallback.taskComplete(false);
        }
        return null;
    }

    /**
     * Matches each server booking against the stored list and collects two batches. New bookings
     * are inserted with the bus data; status changes go to updateLocalStatusWithNew.
     */
    private void compareLocalDataWithNewResponse(JSONArray objJsonArray, JSONObject objBusObject) throws JSONException {
        boolean isChanged = false;
        JSONArray objNewArray = new JSONArray();
        JSONArray objStatusArray = new JSONArray();
        // Stored records are loaded by conductor id only, so bookings from this conductor's other
        // trips also take part in the matching.
        arrobjPassengerManifests = objDatabaseHelper.getPassengerManifestOrBookingHistory(intConductorId);
        for (int i = 0; i < objJsonArray.length(); i++) {
            JSONObject object = objJsonArray.getJSONObject(i);
            boolean isDataFound = false;
            for (int j = 0; j < arrobjPassengerManifests.size(); j++) {
                PassengerManifest objPassengerManifest = arrobjPassengerManifests.get(j);
                // Ticket ids are compared ignoring case, so "ab12" on the server matches a stored
                // "AB12".
                if (object.getString("ticketId").equalsIgnoreCase(objPassengerManifest.getStrTicketId())) {
                    isDataFound = true;
                    System.out.println("Final Match  Ticket");
                    // Only increases count: server checkIn 1 over local 0 adds
                    // {"ticketId":...,"flag":true}, while an equal or lower server value is
                    // ignored, so local values are never lowered here.
                    if(object.getInt("checkIn") > objPassengerManifest.getIntCheckIn()){
                        isChanged = true;
                        objStatusArray.put(new JSONObject().put("ticketId", objPassengerManifest.getStrTicketId()).put("flag", true));
                        System.out.println("Final Check In changed");
                    }
                    // flag false marks a check-out; a ticket whose check-in and check-out both
                    // increased produces two entries.
                    if(object.getInt("checkOut") > objPassengerManifest.getIntCheckOut()) {
                        isChanged = true;
                        objStatusArray.put(new JSONObject().put("ticketId", objPassengerManifest.getStrTicketId()).put("flag", false));
                        System.out.println("Final Check Out Changed");
                    }
                    // Only the first stored record with a matching id is compared; later
                    // duplicates are not examined.
                    break;
                }
            }
            // The whole server object is kept so the insert receives every field the server sent.
            if(!isDataFound){
                isChanged = true;
                objNewArray.put(objJsonArray.getJSONObject(i));
                System.out.println("Final New Record");
            }
        }
        if(objNewArray.length() > 0) {
            System.out.println("Final New=>"+objNewArray.toString());
            // Every new booking is inserted in one call, together with the same bus object.
            objDatabaseHelper.insertPassengerManifestOrBookingHistory(intConductorId, intTripId, objNewArray, objBusObject);
        }

        if(objStatusArray.length() > 0){
            System.out.println("Final New Status=>"+objStatusArray.toString());
            objDatabaseHelper.updateLocalStatusWithNew(objStatusArray);
        }

        // isChanged is true exactly when at least one new booking or one status increase was
        // found.
        objTaskCallback.taskComplete(isChanged);
    }

    /*
    Callbacks
     */
    public interface TaskCallback {
        /**
         * isChanged is true only if the merge inserted or updated at least one local record.
         */
        void taskComplete(boolean isChanged);
    }
}
