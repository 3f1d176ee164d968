/*
 * Connects the highlights carousel to the home screen, the cached movie catalogue and playback.
 * The home calls start, forwards keys through handleKey and calls stop when it leaves the tab.
 * Movies come from RenbeLioCache as flat Movie records, and posters load on a background thread.
 * The session is read by reflection through its getter names to build account keys and stream
 * URLs.
 */
package com.renbelio.ottpro.ui.highlights;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.renbelio.ottpro.data.RenbeLioCache;
import com.renbelio.ottpro.data.model.VodStream;
import com.renbelio.ottpro.ui.vod.VodDetailActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the highlights carousel to the home, the catalogue and playback.
 */
public final class HighlightsIntegration {
    private HighlightsIntegration() {
    }

    /** A catalogue movie as the carousel shows it; every field is non-null. */
    static final class Movie {
        String id = "", title = "", genre = "", year = "", duration = "", rating = "", plot = "",
                poster = "", fallback = "", backdrop = "", ext = "";
    }

    /** Creates the carousel in the container and starts loading it. */
    public static View start(Activity activity, FrameLayout container) throws Exception {
        // The view is added with MATCH_PARENT in both directions and then started; the same view
        // is returned for handleKey and stop.
        CinematicHighlightsView view = new CinematicHighlightsView(activity, container);
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.start();
        return view;
    }

    public static boolean handleKey(View carousel, KeyEvent event) {
        // The cast throws if anything other than the view from start is passed; a true result
        // means the carousel used the key.
        return ((CinematicHighlightsView) carousel).handleKey(event);
    }

    /** Stops the carousel, puts back its container's height and removes it. */
    public static void stop(View carousel) {
        ((CinematicHighlightsView) carousel).restoreContainer();
        ((ViewGroup) carousel.getParent()).removeView(carousel);
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Calls a public no-argument getter by name, so a Kotlin property serverUrl is read as
     * getServerUrl; null becomes an empty string.
     */
    static String str(Object owner, String method) throws Exception {
        Object value = owner.getClass().getMethod(method).invoke(owner);
        return value == null ? "" : String.valueOf(value);
    }

    /** A file-name-safe key for the account: a hash of its server and user. */
    static String scope(Object session) throws Exception {
        // Hashes "server|user", so each account on each server gets its own key, while a password
        // change keeps the same key.
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(
                (str(session, "getServerUrl") + "|" + str(session, "getUsername")).getBytes("UTF-8"));
        StringBuilder out = new StringBuilder();
        // Keeps the first 8 digest bytes as 16 lowercase hex digits; & 255 stops negative bytes
        // from printing sign-extended.
        for (int i = 0; i < 8; i++) out.append(String.format("%02x", hash[i] & 255));
        return out.toString();
    }

    /** The cached VOD catalogue, which the cache keeps newest first. */
    static List<Movie> catalogue(String scope) {
        List<Movie> movies = new ArrayList<>();
        // Copies the cache's list in its order; an empty cache, as before the first reload ends,
        // gives an empty list.
        for (VodStream stream : RenbeLioCache.INSTANCE.getVodCatalog()) {
            Movie movie = new Movie();
            movie.id = String.valueOf(stream.getId());
            movie.title = stream.getTitle();
            movie.year = stream.getYear();
            movie.rating = stream.getRating();
            movie.poster = stream.getImageUrl();
            movie.ext = stream.getContainerExtension();
            movies.add(movie);
        }
        return movies;
    }

    /** Loads the poster, or the fallback when it fails, off the main thread. */
    public static void image(Activity activity, ImageView view, String url, String fallback) {
        // Decodes on a named background thread because network access can't run on the main
        // thread.
        new Thread(() -> {
            Bitmap bitmap = bitmap(url);
            // Tries the fallback only when the main URL is empty, fails or decodes to nothing.
            if (bitmap == null) bitmap = bitmap(fallback);
            if (bitmap == null) return;
            Bitmap loaded = bitmap;
            activity.runOnUiThread(() -> view.setImageBitmap(loaded));
        }, "ottpro-image").start();
    }

    private static Bitmap bitmap(String url) {
        if (url == null || url.isEmpty()) return null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 8 seconds before the catch returns null.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Plays the movie in a video player, or opens its detail screen. */
    static void open(Activity activity, Object session, Movie movie, boolean play) {
        if (!play) {
            Intent intent = new Intent(activity, VodDetailActivity.class);
            // parseInt throws NumberFormatException on a non-numeric id; ids built by catalogue
            // are numeric.
            intent.putExtra("extra_id", Integer.parseInt(movie.id));
            intent.putExtra("extra_kind", "vod");
            intent.putExtra("extra_title", movie.title);
            intent.putExtra("extra_image", movie.poster);
            intent.putExtra("extra_rating", movie.rating);
            intent.putExtra("extra_year", movie.year);
            activity.startActivity(intent);
            return;
        }
        try {
            // Builds server/movie/user/pass/id.ext after trimming trailing slashes from the
            // server: id 12 with no extension ends in "/12.mp4".
            String url = str(session, "getServerUrl").replaceAll("/+$", "") + "/movie/"
                    + str(session, "getUsername") + "/" + str(session, "getPassword") + "/"
                    + movie.id + "." + (movie.ext.isEmpty() ? "mp4" : movie.ext);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Nenhum player de vídeo encontrado.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(activity, "Não foi possível abrir este filme.", Toast.LENGTH_LONG).show();
        }
    }
}
