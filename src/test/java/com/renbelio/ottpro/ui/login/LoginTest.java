package com.renbelio.ottpro.ui.login;

import static com.renbelio.ottpro.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renbelio.ottpro.AppTestSupport;
import com.renbelio.ottpro.R;
import com.renbelio.ottpro.TonnyStudioSlcMainActivity;
import com.renbelio.ottpro.data.SessionPrefs;
import com.renbelio.ottpro.ui.home.HomeActivityTonnySlc;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    private static Activity loginScreen() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // submit looks them up.
        return Robolectric.buildActivity(RenbeLioLoginActivity.class).setup().get();
    }

    private static void submit(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edt_auth_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.edt_auth_password)).setText(password);
        // The click only starts the login and the answer arrives later, so callers wait with
        // waitUntil or waitForHome before they check the result.
        login.findViewById(R.id.btn_active).performClick();
    }

    private static String state(Activity login) {
        return ((TextView) login.findViewById(R.id.tv_state)).getText().toString();
    }

    private static void waitForHome(Activity login) {
        // peekNextStartedActivity leaves the intent queued, so the wait does not use it up;
        // getNextStartedActivity below then takes it.
        waitUntil("the home", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivityTonnySlc.class.getName(), next.getComponent().getClassName());
        // The login screen must finish as it opens the home screen, so Back does not return to it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void launcherOpensLoginThenHomeOnceLoggedIn() throws Exception {
        // With no session stored, the launcher forwards to the login screen and finishes itself.
        Activity first = Robolectric.buildActivity(TonnyStudioSlcMainActivity.class).setup().get();
        assertEquals(RenbeLioLoginActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Once a session exists for this user, a second launch goes straight to the home screen.
        AppTestSupport.loggedIn(first, "cliente");
        Activity second = Robolectric.buildActivity(TonnyStudioSlcMainActivity.class).setup().get();
        assertEquals(HomeActivityTonnySlc.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodCredentialsStoreTheSessionAndOpenTheHome() {
        Activity login = loginScreen();
        submit(login, "cliente", "senha123");
        waitForHome(login);
        SessionPrefs session = new SessionPrefs(login);
        assertTrue(session.isLoggedIn());
        assertEquals("cliente", session.getUsername());
        assertEquals("http://127.0.0.1:18765", session.getServerUrl());
        // The expiry is stored as the same string that the server returned in user_info.
        assertEquals("4102444800", session.getExpDate());
    }

    @Test
    public void refusedLoginsSayWhyAndLeaveTheScreenUsable() throws Exception {
        Activity login = loginScreen();
        Button active = login.findViewById(R.id.btn_active);
        submit(login, "cliente", "");
        // This is checked with no wait, so the empty-password check must set the message during
        // the click itself.
        assertEquals("Informe usuário e senha.", state(login));

        submit(login, "cliente", "errada");
        // Each wait also needs the button enabled again, which shows a refusal leaves the screen
        // usable for another try.
        waitUntil("the refusal", () -> active.isEnabled() && state(login).contains("inválidos"));

        StandInServer.data().put("maintenance", true);
        submit(login, "cliente", "senha123");
        waitUntil("the server's failure", () -> active.isEnabled() && state(login).startsWith("Falha na conexão"));
        assertFalse(new SessionPrefs(login).isLoggedIn());
        StandInServer.data().put("maintenance", false);

        submit(login, "bloqueado", "senha123");
        // The blocked account logs in with the right password, and the refusal still shows its
        // status text.
        waitUntil("the block", () -> active.isEnabled() && state(login).contains("Banned"));
        assertFalse(new SessionPrefs(login).isLoggedIn());
        // No refusal in this test opened another screen.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void expiredButActiveAccountLogsIn() {
        Activity login = loginScreen();
        submit(login, "vencido", "senha123");
        waitForHome(login);
        // An account whose expiry has passed still reaches the home screen, and the stored session
        // then reports itself as expired.
        assertTrue(new SessionPrefs(login).isExpired());
    }

    @Test
    public void trialLogsInWithTheNewAccountAndASecondOneIsRefused() throws Exception {
        // Clearing the trial registry ensures this device has no earlier trial, whatever earlier
        // tests or the data file recorded.
        StandInServer.data().getJSONObject("panel").put("trials", new JSONObject());
        Activity login = loginScreen();
        login.findViewById(R.id.btn_trial).performClick();
        waitForHome(login);
        String user = new SessionPrefs(login).getUsername();
        assertTrue(user, user.startsWith("teste"));
        // The generated user name is also written into the login form.
        assertEquals(user, ((EditText) login.findViewById(R.id.edt_auth_user_name)).getText().toString());

        Activity again = loginScreen();
        Button trial = again.findViewById(R.id.btn_trial);
        trial.performClick();
        // Only the button re-enabling is awaited, because the panel now finds this device's
        // identity in its trial registry and refuses.
        waitUntil("the panel's refusal", () -> trial.isEnabled());
        assertTrue(state(again), state(again).startsWith("Este dispositivo já gerou um teste"));
    }

    @Test
    public void refreshStoresThePanelsDeviceSettings() throws Exception {
        Activity login = loginScreen();
        // The panel's device settings are kept in this SharedPreferences file.
        SharedPreferences device = login.getSharedPreferences("maxrebrands_device", 0);
        // Opening the login screen is enough to fetch the settings, and support_checked becomes
        // nonzero once an answer has been stored.
        waitUntil("the device settings", () -> device.getLong("support_checked", 0) > 0);
        assertEquals("+55 (11) 98765-4321", device.getString("support_phone", ""));
        assertTrue(RemoteActivation.retroEnabled(login));
        assertEquals("OTT Pro", new SessionPrefs(login).getBrandName());

        JSONObject own = new JSONObject().put("retro", false).put("support_phone", "+351 912 345 678");
        StandInServer.data().getJSONObject("panel").getJSONObject("devices")
                .put(TrialGenerator.deviceIdentity(login), own);
        long before = device.getLong("support_checked", 0);
        RemoteActivation.refresh(login);
        // Waiting for a value larger than the previous one tells the second answer apart from the
        // first.
        waitUntil("the second answer", () -> device.getLong("support_checked", 0) > before);
        assertFalse(RemoteActivation.retroEnabled(login));
        assertEquals("+351 912 345 678", device.getString("support_phone", ""));
    }
}
