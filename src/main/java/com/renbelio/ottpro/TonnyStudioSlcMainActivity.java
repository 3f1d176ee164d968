/*
 * Routes each launch by the stored login flag: the home when it is set, the login screen
 * otherwise.
 */
package com.renbelio.ottpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renbelio.ottpro.data.SessionPrefs;
import com.renbelio.ottpro.ui.home.HomeActivityTonnySlc;
import com.renbelio.ottpro.ui.login.RenbeLioLoginActivity;

/**
 * The launcher: opens the home for a logged-in session, otherwise the login screen.
 */
public final class TonnyStudioSlcMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads only the logged_in flag, so saved credentials or a past expiry date don't change
        // the route.
        boolean loggedIn = new SessionPrefs(this).isLoggedIn();
        startActivity(new Intent(this, loggedIn ? HomeActivityTonnySlc.class : RenbeLioLoginActivity.class));
        // Finishes itself so Back from the next screen doesn't return here.
        finish();
    }
}
