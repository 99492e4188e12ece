/*
 * Signs the user in. login checks that both fields are filled and that the network is up, then
 * posts the username and password as JSON. On a success answer it stores the returned token under
 * "api_token" in the "dispatch_preference" preferences, opens MainActivity and closes this screen.
 * OffLoadingActivity reads that token for its own requests, so it has to be stored before those
 * screens run.
 */
package com.dorrito.dispatch.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrito.dispatch.R;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.util.Constant;
import com.dorrito.dispatch.util.RetrofitClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    private EditText edtUsername, edtPassword;
    private RelativeLayout progressBarCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtUsername = findViewById(R.id.edt_username);
        edtPassword = findViewById(R.id.edt_password);
        progressBarCenter = findViewById(R.id.progress_bar_center);
    }

    /**
     * This method is used for authenticate login id and password
     */
    public void login(View view) {
        // The keyboard is hidden before validation, so it is down on every path, including the
        // early returns below.
        Constant.hideSoftKeyboard(this);
        // Only the username is trimmed. "  bob " is sent as "bob", while spaces in the password
        // are sent exactly as typed.
        String strUsername = edtUsername.getText().toString().trim();
        String strPassword = edtPassword.getText().toString();
        // A blank or all-space username stops here with an inline error, and nothing is sent.
        if (strUsername.length() <= 0) {
            edtUsername.setError("Enter username");
            edtUsername.requestFocus();
            return;
        }
        if (strPassword.length() <= 0) {
            edtPassword.setError("Enter password");
            edtPassword.requestFocus();
            return;
        }
        // The network check comes after both field checks, so field errors still show while
        // offline.
        if (!Constant.isNetworkAvailable(this)) {
            Toast.makeText(this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The spinner is shown before the request, and both callbacks hide it.
            progressBarCenter.setVisibility(View.VISIBLE);
            JSONObject objJsonObject = new JSONObject().put("username", strUsername).put("password", strPassword);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            // There is no token before login, so an empty string fills the token argument.
            Call<ResponseBody> objResponseBodyCall = objCallApi.loginUser("", objRequestBody);
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    progressBarCenter.setVisibility(View.GONE);
                    try {
                        // The body read by Constant.getParseResponse must be a JSON object with a
                        // boolean "isSuccess". Anything else falls into the JSONException branch
                        // and shows the generic toast.
                        JSONObject objJsonObject = new JSONObject(Constant.getParseResponse(LoginActivity.this, response));
                        if (objJsonObject.getBoolean("isSuccess")) {
                            // commit() writes synchronously, so the token is stored before
                            // MainActivity starts.
                            getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE).edit()
                                    .putString("api_token", objJsonObject.getString("token")).commit();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // finish() removes the login screen from the back stack, so Back from
                            // MainActivity does not return here.
                            finish();
                        } else {
                            // On a refused login, the server's own "message" text is shown as is.
                            Toast.makeText(LoginActivity.this, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    progressBarCenter.setVisibility(View.GONE);
                    // Transport failures such as no connection or a timeout get the generic
                    // message, not the server's.
                    Toast.makeText(LoginActivity.this, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // JSONObject.put declares JSONException. If it is thrown, nothing is sent.
            e.printStackTrace();
        }
    }
}
