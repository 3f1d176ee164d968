package com.renbelio.ottpro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbelio.ottpro.data.AppConfigRenbeLio;
import com.renbelio.ottpro.data.SessionPrefs;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.StandInServer;

/** Starts the stand-in and helps tests follow the app's screens. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** Runs the main looper until the condition holds, for up to 10 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Stores a session as the login screen does after a successful sign-in. */
    public static SessionPrefs loggedIn(Context context, String username) throws Exception {
        SessionPrefs session = new SessionPrefs(context);
        session.setUsername(username);
        session.setPassword("senha123");
        session.setServerUrl(AppConfigRenbeLio.getActiveDns());
        session.setExpDate(StandInServer.data().getJSONObject("accounts").getJSONObject(username).optString("exp_date"));
        session.setLoggedIn(true);
        return session;
    }

    /** Opens the activity that the given one started last, or fails when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no activity started from " + from.getClass().getSimpleName());
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static void texts(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
