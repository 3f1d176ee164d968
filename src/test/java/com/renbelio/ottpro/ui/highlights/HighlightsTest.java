/*
 * Tests the home carousel inside fl_highlights. setUp starts StandInServer and empties
 * RenbeLioCache so each home loads the catalogue again. carousel() logs in an account, builds the
 * home and waits for the content description to name a centred movie. centred() reads the title
 * back out, and press() and touch() move the carousel with keys and swipes. pause() runs before
 * each move so the carousel's move guard does not drop it.
 */
package com.renbelio.ottpro.ui.highlights;

import static com.renbelio.ottpro.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbelio.ottpro.AppTestSupport;
import com.renbelio.ottpro.R;
import com.renbelio.ottpro.data.RenbeLioCache;
import com.renbelio.ottpro.data.SessionPrefs;
import com.renbelio.ottpro.ui.home.HomeActivityTonnySlc;
import com.renbelio.ottpro.ui.vod.VodDetailActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HighlightsTest {
    /**
     * Set by each carousel() call, so press() always targets the newest home.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        RenbeLioCache.INSTANCE.clear();
    }

    /** Opens the home for the account and waits for its carousel to centre a movie. */
    private View carousel(String user) throws Exception {
        AppTestSupport.loggedIn(RuntimeEnvironment.getApplication(), user);
        home = Robolectric.buildActivity(HomeActivityTonnySlc.class).setup().visible().get();
        View view = ((ViewGroup) home.findViewById(R.id.fl_highlights)).getChildAt(0);
        // The description gains " de 9." once a movie is centred; 9 is the catalogue size
        // CatalogueTest loads.
        waitUntil("the carousel", () -> String.valueOf(view.getContentDescription()).contains(" de 9."));
        return view;
    }

    private static String centred(View carousel) {
        // The title is the text before ". Filme ": "Noite Quente. Filme ..." gives "Noite Quente".
        return carousel.getContentDescription().toString().split("\\. Filme ")[0];
    }

    /** Lets the carousel's 180 ms move guard pass. */
    private static void pause() {
        // 200 ms is more than the 180 ms guard, so the next move is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Presses a key on the home, which hands keys to the carousel first. */
    private void press(int code) {
        pause();
        // Robolectric's activity reports the focus the test sets, not the window's own
        shadowOf(home).setCurrentFocus(home.getWindow().getDecorView().findFocus());
        // Both halves are sent so handlers acting on down or on up each see a whole press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** A touch at x pixels from the carousel's centre, on the centred card. */
    private static MotionEvent touch(View carousel, int action, float x) {
        // Down time 0 and meta state 0; x is an offset from the centre and y is the centre, so
        // every point lies on the centred card.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                carousel.getWidth() / 2f + x, carousel.getHeight() / 2f, 0);
    }

    @Test
    public void carouselShowsNewestFirstAndMovesWithKeysAndSwipes() throws Exception {
        View carousel = carousel("cliente");
        // The newest movie is centred first. RIGHT then LEFT returns to it, and a second LEFT
        // reaches "Vento Norte".
        assertEquals("Noite Quente", centred(carousel));
        carousel.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Maré Alta", centred(carousel));
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Vento Norte", centred(carousel));

        pause();
        // The finger goes from +20 to −40 px, a leftward drag of 60 px; it moves one card forward,
        // the same way as RIGHT from "Vento Norte".
        carousel.dispatchTouchEvent(touch(carousel, MotionEvent.ACTION_DOWN, 20));
        carousel.dispatchTouchEvent(touch(carousel, MotionEvent.ACTION_MOVE, -30));
        carousel.dispatchTouchEvent(touch(carousel, MotionEvent.ACTION_UP, -40));
        assertEquals("Noite Quente", centred(carousel));
    }

    @Test
    public void nextVisitStartsWithUnseenMoviesPerAccount() throws Exception {
        carousel("cliente");
        // A second visit with the same account starts on another movie, while a different account
        // still starts on the newest, so what was seen is kept per account.
        assertEquals("A Última Estação", centred(carousel("cliente")));
        assertEquals("Noite Quente", centred(carousel("familia")));
    }

    @Test
    public void centredMovieGetsItsPlotFromTheServerAndKeepsIt() throws Exception {
        View carousel = carousel("cliente");
        carousel.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        String plot = "Um piloto atravessa o Atlântico Norte.";
        // The plot arrives asynchronously after the move, hence the wait.
        waitUntil("the plot", () -> texts(carousel).contains(plot));
        assertTrue(texts(carousel).contains("2021  ·  Aventura  ·  01:48:00"));

        // The cache file name carries the session's scope; the key movie_301 is the movie reached
        // by one LEFT, whose stream URL below also ends in 301.
        String scope = HighlightsIntegration.scope(new SessionPrefs(home));
        SharedPreferences cache = home.getSharedPreferences("highlights_metadata_" + scope, 0);
        JSONObject saved = new JSONObject(cache.getString("movie_301", "{}"));
        assertEquals(plot, saved.getString("plot"));
        // 7 × 24 × 3600000 ms = 604800000 ms, one week.
        assertEquals(7 * 24 * 3600000L, saved.getLong("ttl"));
    }

    @Test
    public void playStartsTheStreamAndInfoOpensTheDetails() throws Exception {
        View carousel = carousel("cliente");
        carousel.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // DOWN moves focus to the card's buttons, and CENTER presses the first, which plays.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("http://127.0.0.1:18765/movie/cliente/senha123/301.mp4", play.getDataString());
        // With activity checking on, an Intent no activity can take fails to start, so the second
        // play shows the no-player toast. The flag is reset before the next step.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Nenhum player de vídeo encontrado.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // RIGHT moves to the info button, which opens VodDetailActivity with the movie's extras.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Activity detail = AppTestSupport.follow(home).get();
        assertTrue(detail instanceof VodDetailActivity);
        assertEquals("Vento Norte", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals("Filme  ·  2021  ·  ★ 7.4", ((TextView) detail.findViewById(R.id.tv_detail_meta)).getText().toString());
    }

    @Test
    public void emptyCatalogueShowsItsRetryText() throws Exception {
        // With no movies on the server, the carousel must show its retry text.
        StandInServer.data().put("vod_streams", new JSONArray());
        AppTestSupport.loggedIn(RuntimeEnvironment.getApplication(), "cliente");
        home = Robolectric.buildActivity(HomeActivityTonnySlc.class).setup().visible().get();
        View carousel = ((ViewGroup) home.findViewById(R.id.fl_highlights)).getChildAt(0);
        String retry = "Catálogo de filmes ainda indisponível.\nPressione OK para tentar novamente.";
        // Each round sleeps briefly in real time for background work and advances the looper one
        // second, for at most 60 simulated seconds.
        for (int second = 0; second < 60 && !texts(carousel).contains(retry); second++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(texts(carousel).contains(retry));
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        AppTestSupport.texts(root, out);
        return out;
    }
}
