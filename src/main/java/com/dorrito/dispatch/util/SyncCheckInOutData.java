/*
 * Sends a single passenger check-in or check-out for one ticket to the server and, when the reply
 * confirms it, updates that ticket's local record through updateOfflineStatusForATicket. The
 * constructor captures the trip, ticket, location and direction, and opens the database helper and
 * preferences. doInBackground builds the JSON body, picks the endpoint from boolCheckIn and
 * enqueues the call. Because the call is enqueued rather than executed, the background task
 * finishes before the reply arrives, and the local update happens in the Retrofit callback.
 */
package com.dorrito.dispatch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.interfaces.CallApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncCheckInOutData extends AsyncTask<Void, Void, Void> {

    private Context objContext;
    private SharedPreferences objSharedPreferences;
    private DatabaseHelper objDatabaseHelper;
    private String strTicketId;
    private String strLocation;
    private boolean boolCheckIn;
    private int intTripId;

    public SyncCheckInOutData(Context objContext, int intTripId, String strTicketId, String strLocation, boolean isCheckIn){
        this.objContext = objContext;
        this.intTripId = intTripId;
        this.strTicketId = strTicketId;
        this.strLocation = strLocation;
        this.boolCheckIn = isCheckIn;
        objDatabaseHelper = new DatabaseHelper(objContext);
        // This preference file holds the api_token sent with each request; a missing token is sent
        // as an empty string.
        objSharedPreferences = objContext.getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // For trip 12 and ticket "T1" the body is
            // {"tripId":12,"ticketId":"T1","latitude_longitude":<strLocation>}; the location
            // string is forwarded exactly as given.
            JSONObject objJsonObject = new JSONObject().put("tripId", intTripId)
                    .put("ticketId", strTicketId)
                    .put("latitude_longitude", strLocation);
            System.out.println("Final Param=>"+objJsonObject.toString());

            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());

            Call<ResponseBody> objResponseBodyCall;
            // true selects the check-in endpoint, false the check-out endpoint; both receive the
            // same token and body.
            if(boolCheckIn){
                objResponseBodyCall = objCallApi.checkInPassenger(objSharedPreferences.getString("api_token", ""), objRequestBody);
            } else {
                objResponseBodyCall = objCallApi.checkOutPassenger(objSharedPreferences.getString("api_token", ""), objRequestBody);
            }

            // enqueue returns at once, so doInBackground returns null without waiting, and no
            // result passes back through the AsyncTask.
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strResult = Constant.getParseResponse(objContext, response);
                    System.out.println("Final Response==>"+strResult);
                    try {
                        // A 403 reply is skipped without parsing, so the local record stays
                        // unchanged. A body that is not JSON or has no "message" key throws
                        // JSONException, which is caught below and likewise leaves the record as
                        // is.
                        if(response.code() != 403) {
                            JSONObject objJsonObject = new JSONObject(strResult);
                            // Matching is by substring, so any message containing either phrase
                            // counts as confirmed; both cases make the same database call.
                            if (objJsonObject.getString("message").contains("Passenger checked in")) {
                                objDatabaseHelper.updateOfflineStatusForATicket(strTicketId);
                            } else if (objJsonObject.getString("message").contains("Passenger checked out")) {
                                objDatabaseHelper.updateOfflineStatusForATicket(strTicketId);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On a network failure nothing is updated, so the ticket's local record keeps its
                // earlier state.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
