/*
 * Uploads locally changed ticket check-in/out records to the server in the background, then
 * updates their offline status locally. It reads pending tickets from the database helper as a
 * JSON array, posts them with the saved API token, and passes the server's returned tickets back
 * to the helper only when the response reports success.
 */
package com.dorrito.dispatch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.interfaces.CallApi;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UploadCheckInOut extends AsyncTask<Void, Void, Void> {
    private Context objContext;
    private SharedPreferences objSharedPreferences;
    private DatabaseHelper objDatabaseHelper;

    public UploadCheckInOut(Context objContext){
        this.objContext = objContext;
        objSharedPreferences = objContext.getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
        objDatabaseHelper = new DatabaseHelper(objContext);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try{
            JSONArray objJsonArray = objDatabaseHelper.getLocallyUpdatedTicket();
            // An empty array skips the network call entirely.
            if(objJsonArray.length() > 0) {
                CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
                RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonArray.toString());
                Call<ResponseBody> objResponseBodyCall = objCallApi.offlineCheckInOutPassenger(objSharedPreferences.getString("api_token", ""), objRequestBody);
                // Runs synchronously, which is workable because this method runs off the main
                // thread.
                Response<ResponseBody> response = objResponseBodyCall.execute();
                String strResult = Constant.getParseResponse(objContext, response);
                JSONObject objJsonObject = new JSONObject(strResult);
                // When isSuccess is false, no local status is changed.
                if (objJsonObject.getBoolean("isSuccess")) {
                    JSONArray objTicketArray = objJsonObject.getJSONArray("tickets");
                    objDatabaseHelper.updateOfflineStatusForTicket(objTicketArray);
                }
            }
        } catch (IOException e) {
            // Network or parse failures are only logged, so the database is not updated.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
