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

import java.time.Duration;
import org.json.JSONObject;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.StandInServer;

/** Starts the stand-in and helps tests follow the app's screens. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in, with its data as data.json gives it. */
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Runs the main looper until the condition holds, for up to 10 seconds, moving its clock on
     * as real time passes so that delayed posts run too.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
        JSONObject account = StandInServer.data().getJSONObject("accounts").getJSONObject(username);
        SessionPrefs session = new SessionPrefs(context);
        session.setUsername(username);
        session.setPassword(account.getString("password"));
        session.setServerUrl(AppConfigRenbeLio.getActiveDns());
        session.setExpDate(account.optString("exp_date"));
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

    /** The first view of the type under the root, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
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
