package com.dorrito.dispatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.main.CheckInOutActivity;
import com.dorrito.dispatch.server.DispatchServer;
import com.dorrito.dispatch.util.RetrofitClient;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests that run the app's screens against the stand-in server, on a device prepared as a user's is
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
    protected DispatchServer objServer;
    protected SharedPreferences objPreferences;

    /**
     * Each test gets the server from Device.start() before it runs, and stopServer ends it after
     * the test, so changes made by check-ins stay within one test.
     */
    @Before
    public void startServer() throws Exception {
        objServer = Device.start();
        // logIn saves the token in this preference file, under api_token.
        objPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        objServer.stop();
    }

    /** What a login through the app leaves behind: a token the server knows, saved */
    protected void logIn() throws Exception {
        // The server matches this username and password against the users in its seed data.
        RequestBody objBody = RequestBody.create(MediaType.parse("application/json"),
                "{\"username\":\"dispatcher\",\"password\":\"dispatch@123\"}");
        // execute() runs the call on the test thread. A failed login still answers 200 but carries
        // no token, so getString below throws.
        JSONObject objAnswer = new JSONObject(RetrofitClient.getClient().create(CallApi.class)
                .loginUser("", objBody).execute().body().string());
        // commit() writes at once, unlike apply(), so the token is saved before the screen opened
        // next reads it.
        objPreferences.edit().putString("api_token", objAnswer.getString("token")).commit();
    }

    /**
     * In the passenger hub, picks Ravi Kumar (trip 101, four bookings) and, once his manifest is
     * in the local database, taps a button and opens the screen it starts
     */
    protected <T extends Activity> T startFromHub(Class<T> objClass, int intButton) throws Exception {
        CheckInOutActivity objHub = openLoggedIn(CheckInOutActivity.class);
        choose(objHub, R.id.txt_conductor_selector, "Ravi Kumar");
        DatabaseHelper objDatabaseHelper = new DatabaseHelper(objHub);
        // Waits until all four of trip 101's bookings are saved locally, so the screen opened by
        // the tap sees the whole manifest.
        Device.waitFor(() -> objDatabaseHelper.getTotalCount(1) == 4);
        objHub.findViewById(intButton).performClick();
        // Robolectric records the Intent the click started but does not launch it, so the activity
        // is built here from that Intent.
        return Robolectric.buildActivity(objClass, shadowOf(objHub).getNextStartedActivity()).setup().get();
    }

    /** A booking of trip 101 as the server holds it */
    protected JSONObject booking(int intIndex) {
        try {
            // The server's own object, not a copy, so it reflects check-ins made through the app.
            return objServer.getData().getJSONArray("trips").getJSONObject(0).getJSONArray("bookings").getJSONObject(intIndex);
        } catch (JSONException e) {
            // A missing key or index fails the test without a checked exception for callers.
            throw new AssertionError(e);
        }
    }

    /** Logs in, opens a screen and waits for the server's first answers */
    protected <T extends Activity> T openLoggedIn(Class<T> objClass) throws Exception {
        logIn();
        T objActivity = Robolectric.buildActivity(objClass).setup().get();
        waitForAnswer(objActivity);
        return objActivity;
    }

    /** Taps a screen's selector, picks an item from the SpinnerDialog it opens, and waits for the answer */
    protected static void choose(Activity objActivity, int intSelector, String strItem) throws InterruptedException {
        objActivity.findViewById(intSelector).performClick();
        // SpinnerDialog builds an android.app.AlertDialog, which ShadowAlertDialog tracks.
        // Support-library dialogs go through dialogMessage instead.
        AlertDialog objDialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView listView = find(objDialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (listView.getAdapter().getItem(i).equals(strItem)) {
                // A null view is enough because the pick listener reads only the position.
                listView.performItemClick(null, i, i);
                waitForAnswer(objActivity);
                return;
            }
        }
        throw new AssertionError(strItem + " is not in the list");
    }

    /** Waits until the screen's progress bar is gone, with the server's answer in */
    protected static void waitForAnswer(Activity objActivity) throws InterruptedException {
        // Only GONE ends the wait. A screen without progress_bar_center fails here with a
        // NullPointerException.
        Device.waitFor(() -> objActivity.findViewById(R.id.progress_bar_center).getVisibility() == View.GONE);
    }

    protected static String text(Activity objActivity, int intId) {
        return ((TextView) objActivity.findViewById(intId)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the latest dialog of the app's own (support library) AlertDialogs */
    protected static String dialogMessage() {
        Dialog objDialog = ShadowDialog.getLatestDialog();
        // Checks isShowing so that the text of a dialog already dismissed is not read.
        assertTrue("a dialog is showing", objDialog != null && objDialog.isShowing());
        return ((TextView) objDialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first search that checks the view itself first and then its children in order. It
     * returns the first match, or null.
     */
    protected static <T extends View> T find(View objView, Class<T> objClass) {
        if (objClass.isInstance(objView)) {
            return objClass.cast(objView);
        }
        if (objView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) objView).getChildCount(); i++) {
                T objFound = find(((ViewGroup) objView).getChildAt(i), objClass);
                if (objFound != null) {
                    return objFound;
                }
            }
        }
        return null;
    }
}
