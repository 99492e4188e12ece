/*
 * Drives the login screen through its username and password fields and its login button, against
 * the test server inherited from WithServer, then checks where the screen goes next and what it
 * stores. Each test calls login, which builds a fresh LoginActivity, fills both fields, clicks
 * login and waits before returning the activity. Results are read from the next started intent,
 * the finishing flag, toasts, field errors and the "api_token" preference.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorrito.dispatch.main.LoginActivity;
import com.dorrito.dispatch.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends WithServer {

    /**
     * Builds a new activity on every call, so two calls in one test share no field text or errors.
     */
    private LoginActivity login(String strUsername, String strPassword) throws Exception {
        LoginActivity objActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) objActivity.findViewById(R.id.edt_username)).setText(strUsername);
        ((EditText) objActivity.findViewById(R.id.edt_password)).setText(strPassword);
        objActivity.findViewById(R.id.btn_login).performClick();
        waitForAnswer(objActivity);
        return objActivity;
    }

    @Test
    public void seedUserReachesDashboardWithTokenSaved() throws Exception {
        LoginActivity objActivity = login("dispatcher", "dispatch@123");
        Intent objNext = shadowOf(objActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), objNext.getComponent().getClassName());
        assertTrue(objActivity.isFinishing());
        // A successful login stores a 36-character value under "api_token".
        assertEquals(36, objPreferences.getString("api_token", "").length());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity objActivity = login("dispatcher", "wrong");
        Device.waitFor(() -> toast() != null);
        assertEquals("Invalid username or password", toast());
        assertNull(shadowOf(objActivity).getNextStartedActivity());
        // The empty default shows that a refused login stored no token.
        assertEquals("", objPreferences.getString("api_token", ""));
    }

    @Test
    public void emptyFieldShowsErrorAndSendsNothing() throws Exception {
        LoginActivity objActivity = login("", "dispatch@123");
        assertEquals("Enter username", ((EditText) objActivity.findViewById(R.id.edt_username)).getError().toString());
        // This second call builds a new screen, so the username error from the first call is not
        // on it.
        objActivity = login("dispatcher", "");
        assertEquals("Enter password", ((EditText) objActivity.findViewById(R.id.edt_password)).getError().toString());
        // No toast and no next screen show that neither empty-field attempt produced a server
        // message or moved on.
        assertNull(toast());
        assertNull(shadowOf(objActivity).getNextStartedActivity());
    }
}
