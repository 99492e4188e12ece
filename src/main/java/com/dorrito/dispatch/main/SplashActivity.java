/*
 * Shows a full-screen splash layout, starts crash reporting and plays an entrance animation on the
 * root layout. When the animation ends, startMain reads a stored token from the private
 * "dispatch_preference" store and opens either the main screen or the login screen, then closes
 * the splash.
 */
package com.dorrito.dispatch.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.dorrito.dispatch.R;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {
    private SharedPreferences objSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /*
           * App in full screen mode
        */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Crash reporting starts before the layout is inflated, so failures in the later steps can
        // be reported.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash);

        objSharedPreferences = getSharedPreferences("dispatch_preference",
                Context.MODE_PRIVATE);

        try {
            RelativeLayout rlSplash = findViewById(R.id.activity_splash);
            Animation objAnimation = AnimationUtils.loadAnimation(this, R.anim.splash);
            rlSplash.startAnimation(objAnimation);

            // onAnimationEnd is the only route to startMain. If loading the animation or finding
            // the view throws, the exception is only printed and the splash stays on screen.
            objAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startMain();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startMain(){
        String strApiToken = getSharedPreferences("dispatch_preference",
                Context.MODE_PRIVATE).getString("api_token","");
        // A token of length 0 to 2, including the empty default when none was saved, counts as
        // logged out. For example, "ab" leads to login and "abc" to the main screen.
        if (strApiToken.length() > 2) {
            Intent objIntent = new Intent(this, MainActivity.class);
            objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(objIntent);
            // finish drops the splash, so Back from the next screen does not return to it.
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else {
            Intent objIntent = new Intent(this, LoginActivity.class);
            objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(objIntent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
