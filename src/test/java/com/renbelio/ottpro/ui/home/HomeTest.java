/*
 * Drives the home screen under Robolectric against StandInServer. setUp starts the server, empties
 * RenbeLioCache and stores a session for "cliente"; home() builds the activity and blocks until
 * the VOD catalogue has loaded. Tests reach panels through tab clicks and explore cards found by
 * tag, and read dialogs through ShadowDialog and ShadowAlertDialog. Navigation is checked by
 * reading the next started Intent instead of running its activity. Several tests edit
 * StandInServer.data() in place before building a new home.
 */
package com.renbelio.ottpro.ui.home;

import static com.renbelio.ottpro.AppTestSupport.find;
import static com.renbelio.ottpro.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbelio.ottpro.AppTestSupport;
import com.renbelio.ottpro.R;
import com.renbelio.ottpro.TonnyStudioSlcMainActivity;
import com.renbelio.ottpro.data.RenbeLioCache;
import com.renbelio.ottpro.data.SessionPrefs;
import com.renbelio.ottpro.ui.login.RemoteActivation;
import com.renbelio.ottpro.ui.login.RenbeLioLoginActivity;
import com.renbelio.ottpro.ui.login.TrialGenerator;
import com.renbelio.ottpro.ui.player.LivePlayerActivity;
import com.renbelio.ottpro.ui.retro.RetroCatalogActivity;
import com.renbelio.ottpro.ui.splash.DeviceTypeActivityRenbeLio;
import com.renbelio.ottpro.ui.vod.VodDetailActivity;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The same session object the app stores to, so the assertions see what the screens wrote.
     */
    private SessionPrefs session;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        RenbeLioCache.INSTANCE.clear();
        session = AppTestSupport.loggedIn(RuntimeEnvironment.getApplication(), "cliente");
    }

    private static HomeActivityTonnySlc home() {
        HomeActivityTonnySlc home = Robolectric.buildActivity(HomeActivityTonnySlc.class).setup().visible().get();
        // Waiting on the VOD catalogue means later clicks act on loaded data, not on an empty
        // home.
        waitUntil("the catalogue", () -> !RenbeLioCache.INSTANCE.getVodCatalog().isEmpty());
        return home;
    }

    private static void card(Activity home, int index) {
        // Explore cards carry the tag "explore_" plus their index; these tests use 4 for the PIN,
        // 5 for clearing the cache, 6 for support and 7 for logout.
        home.findViewById(R.id.fl_explore).findViewWithTag("explore_" + index).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Class<?> started(Activity from) throws Exception {
        // Throws a NullPointerException when nothing was started, which fails the calling test.
        return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        AppTestSupport.texts(root, out);
        return out;
    }

    @Test
    public void tabsSwitchBetweenCarouselAndExplorePanel() {
        Activity home = home();
        View highlights = home.findViewById(R.id.fl_highlights);
        View explore = home.findViewById(R.id.fl_explore);
        assertTrue(highlights.isShown());
        assertEquals(1, ((android.view.ViewGroup) highlights).getChildCount());
        assertFalse(explore.isShown());

        home.findViewById(R.id.tab_explore).performClick();
        assertTrue(explore.isShown());
        assertFalse(highlights.isShown());
        assertEquals(0, ((android.view.ViewGroup) highlights).getChildCount());
        assertNotNull(home.findViewById(R.id.tile_settings));

        home.findViewById(R.id.tab_highlights).performClick();
        assertTrue(highlights.isShown());
        assertEquals(1, ((android.view.ViewGroup) highlights).getChildCount());
    }

    @Test
    public void settingsOpenDeviceModeVersionAndThePinCard() throws Exception {
        Activity home = home();
        home.findViewById(R.id.tab_explore).performClick();
        home.findViewById(R.id.tile_settings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        // The label follows the session's TV mode; the PIN button is hidden in this dialog.
        assertEquals("Modo do aparelho: TV", text(settings.getWindow().getDecorView(), R.id.btn_settings_device_mode));
        assertEquals(View.GONE, settings.findViewById(R.id.btn_settings_pin).getVisibility());

        settings.findViewById(R.id.btn_settings_version).performClick();
        assertEquals("Versão do aplicativo: 5.8.53_tv",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_modal_message));

        // The settings dialog is opened again because the version button leaves another dialog on
        // top.
        home.findViewById(R.id.tile_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_settings_device_mode).performClick();
        assertEquals(DeviceTypeActivityRenbeLio.class, started(home));
        // The started Intent is not run by Robolectric, so the device-type screen is built
        // directly; its mobile button stores false and finishes.
        Activity mode = Robolectric.buildActivity(DeviceTypeActivityRenbeLio.class).setup().get();
        mode.findViewById(R.id.btn_device_mobile).performClick();
        assertFalse(session.isTvMode());
        assertTrue(mode.isFinishing());

        card(home, 4);
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pin.isShowing());
        EditText input = find(pin.getWindow().getDecorView(), EditText.class);
        // A two-digit PIN keeps the dialog open and stores nothing; the four-digit one closes it
        // and is saved.
        input.setText("12");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(pin.isShowing());
        input.setText("4321");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(pin.isShowing());
        assertEquals("4321", session.getParentalPin());
    }

    @Test
    public void clearCacheEmptiesAndReloadsAndReloadLoadsAgain() throws Exception {
        Activity home = home();
        home.findViewById(R.id.tab_explore).performClick();
        // A file in the cache folder shows the card clears disk as well as RenbeLioCache.
        File cached = new File(home.getCacheDir(), "poster.bin");
        assertTrue(cached.createNewFile());
        card(home, 5);
        assertFalse(cached.exists());
        // The catalogue is already empty right after the click, before the reload that follows
        // brings the 8 live channels back.
        assertTrue(RenbeLioCache.INSTANCE.getVodCatalog().isEmpty());
        waitUntil("the reloaded catalogue", () -> RenbeLioCache.INSTANCE.getLiveAll().size() == 8);

        // The cache is emptied by hand so the reload tile's own load is what fills the series
        // list.
        RenbeLioCache.INSTANCE.clear();
        home.findViewById(R.id.tile_reload).performClick();
        waitUntil("the reloaded catalogue", () -> RenbeLioCache.INSTANCE.getSeriesCatalog().size() == 2);
    }

    @Test
    public void logoutCardEndsTheSessionAndOpensLogin() throws Exception {
        Activity home = home();
        home.findViewById(R.id.tab_explore).performClick();
        // Logout ends the session, empties the cache, opens login and finishes the home.
        card(home, 7);
        assertFalse(session.isLoggedIn());
        assertTrue(RenbeLioCache.INSTANCE.getLiveAll().isEmpty());
        assertEquals(RenbeLioLoginActivity.class, started(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void supportCardShowsThePanelsNumberAsQr() {
        Activity home = home();
        home.findViewById(R.id.tab_explore).performClick();
        card(home, 6);
        Dialog support = ShadowDialog.getLatestDialog();
        ImageView qr = find(support.getWindow().getDecorView(), ImageView.class);
        // The QR image is produced asynchronously, so the wait lasts until it is shown.
        waitUntil("the QR code", qr::isShown);
        assertNotNull(qr.getDrawable());
        assertTrue(texts(support.getWindow().getDecorView()).contains("ENTRAR EM CONTATO"));
    }

    @Test
    public void favouritesAndHistoryOpenThePlayerWithThoseChannels() throws Exception {
        Activity home = home();
        // The favourite and the recent id are stored before the tiles open the player, which
        // filters the catalogue by those lists.
        session.toggleFavorite("live", 201);
        session.addRecentChannel(103);
        home.findViewById(R.id.tab_explore).performClick();

        home.findViewById(R.id.tile_favoritos).performClick();
        Activity favourites = AppTestSupport.follow(home).get();
        ListView list = favourites.findViewById(R.id.lv_channels);
        assertEquals(1, list.getAdapter().getCount());
        // One row per grouped channel, named without its quality label.
        assertEquals("SporTV", list.getAdapter().getItem(0));

        home.findViewById(R.id.tile_historico).performClick();
        Activity recent = AppTestSupport.follow(home).get();
        list = recent.findViewById(R.id.lv_channels);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Globo", list.getAdapter().getItem(0));
    }

    @Test
    public void accountDialogShowsTheSessionAndLiveOpensThePlayer() throws Exception {
        Activity home = home();
        home.findViewById(R.id.btn_account).performClick();
        View account = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Usuário: cliente", text(account, R.id.tv_account_user));
        assertEquals("Senha: senha123", text(account, R.id.tv_account_pass));
        // The date is the session's expiry formatted as day, month and year.
        assertEquals("Vencimento: 01/01/2100", text(account, R.id.tv_account_exp));

        home.findViewById(R.id.btn_live).performClick();
        assertEquals(LivePlayerActivity.class, started(home));
    }

    @Test
    public void backAsksAndYesLeaves() {
        HomeActivityTonnySlc home = home();
        // Back only opens the confirmation; the home finishes after the Yes button.
        home.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Deseja sair do OTT Pro?", text(confirm.getWindow().getDecorView(), R.id.tv_exit_msg));
        assertFalse(home.isFinishing());
        confirm.findViewById(R.id.btn_exit_yes).performClick();
        assertTrue(home.isFinishing());
    }

    /** Logs in as the expired account and waits for the expired dialog's check to end. */
    private Dialog expiredCheck() throws Exception {
        // Each call logs in "vencido" again and builds a new home; the reconnect button appears
        // only once the server check has ended.
        session = AppTestSupport.loggedIn(RuntimeEnvironment.getApplication(), "vencido");
        Robolectric.buildActivity(HomeActivityTonnySlc.class).setup().visible().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil("the check", () -> dialog.findViewById(R.id.btn_expired_reconnect).isShown());
        return dialog;
    }

    @Test
    public void expiredCheckSaysExpiredBlockedOrError() throws Exception {
        Dialog dialog = expiredCheck();
        assertEquals("Assinatura Vencida", text(dialog.getWindow().getDecorView(), R.id.tv_expired_title));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tv_expired_msg).endsWith("continua vencida (01/01/2020)."));

        // Edits to the server data persist for the rest of the test, so the third run is both
        // banned and in maintenance, and the error text wins.
        StandInServer.data().getJSONObject("accounts").getJSONObject("vencido").put("status", "Banned");
        dialog = expiredCheck();
        assertEquals("Acesso Bloqueado", text(dialog.getWindow().getDecorView(), R.id.tv_expired_title));

        StandInServer.data().put("maintenance", true);
        dialog = expiredCheck();
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tv_expired_msg).endsWith("Erro ao verificar status. Tente novamente mais tarde."));
    }

    @Test
    public void expiredCheckRestartsTheAppOnceRenewed() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        List<Integer> exits = new ArrayList<>();
        // System.exit would end the test run, so checkExit records the status and throws instead;
        // both checkPermission overrides allow every other action while this manager is set.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {
            }

            @Override public void checkPermission(Permission permission, Object context) {
            }

            @Override public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit stopped by the test");
            }
        });
        HomeActivityTonnySlc home;
        try {
            session = AppTestSupport.loggedIn(RuntimeEnvironment.getApplication(), "vencido");
            // The server now holds a later expiry than the one stored in the session, which is
            // what the home's check is expected to treat as renewed.
            StandInServer.data().getJSONObject("accounts").getJSONObject("vencido").put("exp_date", "4102444800");
            home = Robolectric.buildActivity(HomeActivityTonnySlc.class).setup().visible().get();
            // The SecurityException thrown from checkExit can surface through the looper into this
            // wait, so it is caught here.
            try {
                waitUntil("the exit", () -> !exits.isEmpty());
            } catch (SecurityException expected) {
            }
        } finally {
            // Restored in finally so a failed wait does not leave exits blocked for later tests.
            System.setSecurityManager(previous);
        }
        // Exactly one exit, with status 0. By then the session holds the new expiry and the main
        // activity was started with FLAG_ACTIVITY_CLEAR_TASK.
        assertEquals(List.of(0), exits);
        assertFalse(session.isExpired());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(TonnyStudioSlcMainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void expiredDialogButtonsReloadOrGoToLogin() throws Exception {
        Dialog dialog = expiredCheck();
        dialog.findViewById(R.id.btn_expired_reconnect).performClick();
        // These buttons start activities through the application, so the Intent is read from the
        // application's shadow, not the home's.
        Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TonnyStudioSlcMainActivity.class.getName(), reload.getComponent().getClassName());

        dialog.findViewById(R.id.btn_expired_close).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RenbeLioLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login Intent carries mr_expired_login, and the session is logged out.
        assertTrue(login.getBooleanExtra("mr_expired_login", false));
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void searchFindsChannelsAndMoviesButNoAdultRows() throws Exception {
        Activity home = home();
        home.findViewById(R.id.tv_search).performClick();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        View root = search.getWindow().getDecorView();
        EditText query = find(root, EditText.class);
        ListView results = find(root, ListView.class);

        query.setText("sportv");
        // Results are filtered asynchronously, so each query waits for the expected count or the
        // empty text. "sportv" lists two rows, variants kept apart, with "SporTV FHD" first.
        waitUntil("channel results", () -> results.getAdapter().getCount() == 2);
        assertEquals("CANAL  ·  SporTV FHD", results.getAdapter().getItem(0).toString());
        // "priv" and "noite" both end with "Nenhum resultado encontrado.", which the wait names as
        // adult rows left out.
        query.setText("priv");
        waitUntil("no adult channel", () -> texts(root).contains("Nenhum resultado encontrado."));
        query.setText("noite");
        waitUntil("no adult movie", () -> texts(root).contains("Nenhum resultado encontrado."));

        query.setText("vento");
        waitUntil("a movie", () -> results.getAdapter().getCount() == 1);
        // A movie result opens VodDetailActivity with id 301 and year 2021 as extras.
        results.performItemClick(null, 0, 0);
        Intent movie = shadowOf(home).getNextStartedActivity();
        assertEquals(VodDetailActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(301, movie.getIntExtra("extra_id", 0));
        assertEquals("2021", movie.getStringExtra("extra_year"));

        home.findViewById(R.id.tv_search).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ListView channels = find(again.getWindow().getDecorView(), ListView.class);
        find(again.getWindow().getDecorView(), EditText.class).setText("record");
        waitUntil("a channel", () -> channels.getAdapter().getCount() == 1);
        // A channel result starts the player with extra_channel_id 104.
        channels.performItemClick(null, 0, 0);
        assertEquals(104, shadowOf(home).getNextStartedActivity().getIntExtra("extra_channel_id", 0));
    }

    @Test
    public void retroButtonFollowsThePanelsFlag() throws Exception {
        Activity login = Robolectric.buildActivity(RenbeLioLoginActivity.class).setup().get();
        // Building the login activity starts RemoteActivation's fetch; the wait holds until retro
        // is reported enabled.
        waitUntil("the device settings", () -> RemoteActivation.retroEnabled(login));
        Activity home = home();
        View retro = home.findViewById(R.id.iv_retro_arcade);
        assertTrue(retro.isShown());
        retro.performClick();
        assertEquals(RetroCatalogActivity.class, started(home));

        StandInServer.data().getJSONObject("panel").getJSONObject("devices")
                .put(TrialGenerator.deviceIdentity(home), new JSONObject().put("retro", false));
        // The devices entry keyed by this device's identity now carries retro false; refresh
        // fetches it again and the wait lasts until the flag flips.
        RemoteActivation.refresh(home);
        waitUntil("the new flag", () -> !RemoteActivation.retroEnabled(home));
        // A new home hides the arcade button, and a click on the first home's button starts
        // nothing.
        assertFalse(home().findViewById(R.id.iv_retro_arcade).isShown());
        retro.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeShowsTheDeviceKeyAndTheWeatherFallsBackOffline() {
        Activity home = home();
        // The badge is found by its tag and shows RemoteActivation's code for this device.
        TextView badge = home.findViewById(android.R.id.content).findViewWithTag("ipear_device_key_badge");
        assertEquals("Device Key: " + RemoteActivation.deviceCode(home), badge.getText().toString());
        TextView weather = home.findViewById(R.id.tv_login);
        // The weather label ends on the fallback text "Clima indisponível".
        waitUntil("the weather label", () -> weather.getText().toString().equals("Clima indisponível"));
    }
}
