package com.renbelio.ottpro.data;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's settings from the config.json asset, read once when the app starts.
 */
public final class AppConfigRenbeLio {
    /** The project has no TMDB key: HighlightMetadata then keeps the Xtream server's data. */
    public static String TMDB_API_KEY = "";

    private static volatile String activeDns = "";

    private AppConfigRenbeLio() {
    }

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open("config.json")) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            activeDns = json.optString("dns", "").trim().replaceAll("/+$", "");
        } catch (Exception ignored) {
            activeDns = "";
        }
    }

    /** The Xtream server's base URL. */
    public static String getActiveDns() {
        return activeDns;
    }
}
