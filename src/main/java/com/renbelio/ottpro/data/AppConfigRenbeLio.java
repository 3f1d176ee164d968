package com.renbelio.ottpro.data;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while (read < bytes.length) read += in.read(bytes, read, bytes.length - read);
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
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
