/*
 * Fetches and caches display metadata for one movie. resolve first returns a still-fresh JSON
 * entry from SharedPreferences; otherwise it queries the session's server VOD-info endpoint, then
 * fills a still-blank plot, poster or backdrop from TMDB, and stores the merged object with a
 * time-to-live. apply copies each non-blank value from that object onto the movie, and keeps the
 * movie's own value where the metadata is blank. The helpers text and first treat absent and
 * placeholder values as empty strings, so every merge step can test for "blank" the same way. The
 * network calls block, and an interrupt stops a download and skips the TMDB step.
 */
package com.renbelio.ottpro.ui.highlights;

import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class HighlightMetadata {
    private HighlightMetadata() {
    }

    /**
     * Returns "" for a null object, a missing key, the literal "null" or "N/A", or an all-zero
     * value such as "0" or "00:00:00", so these placeholders count as blank. Any other value is
     * returned trimmed.
     */
    private static String text(JSONObject object, String key) {
        String value = object == null ? "" : object.optString(key, "");
        return "null".equals(value) || "N/A".equals(value) || value.matches("0+(?::0+)*") ? "" : value.trim();
    }

    /**
     * Returns the first argument that is non-null and not whitespace-only, untrimmed, or "" if
     * there is none; for example first("", " ", "Drama") gives "Drama".
     */
    private static String first(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Performs a blocking GET that expects a JSON object body. A non-200 status, an interrupt, or
     * a body that has grown past 2 MiB throws IOException, and the connection is disconnected on
     * every path.
     */
    private static JSONObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(6500);
        connection.setReadTimeout(6500);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "OTTPlayer/1.0");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Metadata unavailable");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    if (Thread.currentThread().isInterrupted() || out.size() > 2 * 1024 * 1024) {
                        throw new IOException("Cancelled");
                    }
                    out.write(chunk, 0, read);
                }
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Folds a title for comparison: it decomposes accents, drops the combining marks, lowercases,
     * and keeps only a-z and 0-9, so "Amélie!" and "amelie" compare equal.
     */
    private static String normalized(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Removes bracketed tags, a parenthesised year from 1900 to 2099, and quality or audio words
     * before the search; for example "[BR] Dune (2021) 4K" becomes "Dune" after the trim.
     */
    private static String cleanTitle(String value) {
        return value.replaceAll("\\[[^]]*\\]", " ")
                .replaceAll("\\((?:19|20)\\d{2}\\)", " ")
                .replaceAll("(?i)\\b(4K|UHD|FHD|HD|DUBLADO|LEGENDADO|DUAL AUDIO)\\b", " ")
                .trim();
    }

    static JSONObject resolve(Object session, HighlightsIntegration.Movie movie, SharedPreferences prefs) {
        String cacheKey = "movie_" + movie.id;
        long now = System.currentTimeMillis();
        try {
            // An entry is reused while its age is below its stored ttl. A missing entry parses as
            // "{}" with at and ttl both 0, and an unparsable one throws; either way a fresh fetch
            // follows.
            JSONObject cached = new JSONObject(prefs.getString(cacheKey, "{}"));
            if (now - cached.optLong("at", 0) < cached.optLong("ttl", 0)) {
                return cached;
            }
        } catch (Exception ignored) {
        }

        JSONObject out = new JSONObject();
        // A complete answer from either source is cached for long, otherwise only briefly
        boolean definitive = false;
        try {
            // Builds the VOD-info URL from the session's server URL, with trailing slashes
            // removed, and URL-encodes the credentials and the movie id.
            String api = HighlightsIntegration.str(session, "getServerUrl").replaceAll("/+$", "")
                    + "/player_api.php?username=" + enc(HighlightsIntegration.str(session, "getUsername"))
                    + "&password=" + enc(HighlightsIntegration.str(session, "getPassword"))
                    + "&action=get_vod_info&vod_id=" + enc(movie.id);
            JSONObject xtreamData = get(api);
            JSONObject info = xtreamData.optJSONObject("info");
            JSONObject data = xtreamData.optJSONObject("movie_data");
            out.put("plot", first(text(info, "plot"), text(info, "description")));
            out.put("genre", first(text(info, "genre"), movie.genre));
            out.put("duration", text(info, "duration"));
            String released = first(text(info, "releasedate"), text(info, "release_date"), text(info, "year"));
            // Keeps the first four characters of the release date, so "2021-10-22" gives "2021"; a
            // value shorter than four characters falls back to the movie's own year.
            out.put("year", released.length() >= 4 ? released.substring(0, 4) : movie.year);
            out.put("poster", first(text(info, "cover_big"), text(info, "movie_image"), movie.poster));
            out.put("ext", first(text(data, "container_extension"), movie.ext));
            Object backdrop = info == null ? null : info.opt("backdrop_path");
            // backdrop_path may be an array, in which case its first element is used, or a string;
            // any other type becomes "".
            out.put("backdrop", backdrop instanceof JSONArray ? ((JSONArray) backdrop).optString(0, "") : (backdrop instanceof String ? backdrop : ""));
            out.put("tmdb", text(info, "tmdb_id"));
            // Any response that has an info object counts as complete, even if the fields inside
            // it are blank.
            definitive = info != null;
        } catch (Exception ignored) {
        }

        // A failure anywhere in this block keeps whatever the server already supplied.
        if (!Thread.currentThread().isInterrupted() && (text(out, "plot").isEmpty() || text(out, "poster").isEmpty() || text(out, "backdrop").isEmpty())) {
            try {
                // Reads the key by reflection from a static field, so a missing class or field
                // ends in the catch and skips TMDB.
                String token = (String) Class.forName("com.renbelio.ottpro.data.AppConfigRenbeLio")
                        .getField("TMDB_API_KEY").get(null);
                String query = "?api_key=" + enc(token) + "&language=pt-BR";
                String tmdbId = text(out, "tmdb");
                String title = cleanTitle(movie.title);
                // Without a positive numeric id from the server, the search takes the first
                // non-adult result whose title or original title normalises to the cleaned title.
                // Its release date must also start with the movie's year, and any year is accepted
                // when the movie's year is blank.
                if (!tmdbId.matches("[1-9][0-9]*")) {
                    JSONObject search = get("https://api.themoviedb.org/3/search/movie" + query
                            + "&query=" + enc(title) + "&include_adult=false");
                    JSONArray results = search.optJSONArray("results");
                    tmdbId = "";
                    if (results != null) for (int i = 0; i < results.length(); i++) {
                        JSONObject item = results.getJSONObject(i);
                        boolean yearOk = movie.year.isEmpty() || text(item, "release_date")
                                .startsWith(movie.year);
                        boolean titleOk = normalized(title).equals(normalized(text(item, "title")))
                                || normalized(title).equals(normalized(text(item, "original_title")));
                        if (yearOk && titleOk && !item.optBoolean("adult")) {
                            tmdbId = text(item, "id");
                            break;
                        }
                    }
                }
                if (!tmdbId.isEmpty()) {
                    JSONObject details = get("https://api.themoviedb.org/3/movie/" + tmdbId + query);
                    if (!details.optBoolean("adult")) {
                        out.put("plot", first(text(out, "plot"), text(details, "overview")));
                        out.put("duration", first(text(out, "duration"),
                                details.optInt("runtime") > 0 ? details.optInt("runtime") + " min" : ""));
                        String poster = text(details, "poster_path");
                        String backdrop = text(details, "backdrop_path");
                        // The TMDB poster is stored as "fallback" rather than "poster", so a
                        // server poster keeps priority. The TMDB backdrop only fills a blank
                        // backdrop.
                        if (!poster.isEmpty()) out.put("fallback", "https://image.tmdb.org/t/p/w500" + poster);
                        if (!backdrop.isEmpty()) out.put("backdrop", first(text(out, "backdrop"),
                                "https://image.tmdb.org/t/p/w780" + backdrop));
                        JSONArray genres = details.optJSONArray("genres");
                        if (text(out, "genre").isEmpty() && genres != null && genres.length() > 0) {
                            out.put("genre", genres.getJSONObject(0).optString("name"));
                        }
                        definitive = true;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        try {
            // The ttl is seven days (604,800,000 ms) for a definitive answer and five minutes
            // (300,000 ms) otherwise, so incomplete lookups are retried soon.
            out.put("at", now).put("ttl", definitive ? 7 * 24 * 3600000L : 5 * 60000L);
            SharedPreferences.Editor editor = prefs.edit();
            // When the cache is full, drop the oldest entry before adding a new one
            if (prefs.getAll().size() >= 250 && !prefs.contains(cacheKey)) {
                String oldest = null;
                long oldestAt = Long.MAX_VALUE;
                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    try {
                        // Each entry's age is read from its "at" field. Entries that are not JSON
                        // are skipped, and an entry without "at" reads as 0, so it is evicted
                        // first.
                        long at = new JSONObject(String.valueOf(entry.getValue())).optLong("at");
                        if (at < oldestAt) {
                            oldestAt = at;
                            oldest = entry.getKey();
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (oldest != null) editor.remove(oldest);
            }
            // The object returned below is the same one written to the cache.
            editor.putString(cacheKey, out.toString()).apply();
        } catch (Exception ignored) {
        }
        return out;
    }

    /**
     * Overwrites a field only with a non-blank metadata value. The movie's own value survives a
     * blank metadata field, so applying a partial result never erases data.
     */
    static void apply(HighlightsIntegration.Movie movie, JSONObject metadata) {
        movie.plot = first(text(metadata, "plot"), movie.plot);
        movie.genre = first(text(metadata, "genre"), movie.genre);
        movie.duration = first(text(metadata, "duration"), movie.duration);
        movie.year = first(text(metadata, "year"), movie.year);
        movie.poster = first(text(metadata, "poster"), movie.poster);
        movie.fallback = first(text(metadata, "fallback"), movie.fallback);
        movie.backdrop = first(text(metadata, "backdrop"), movie.backdrop);
        movie.ext = first(text(metadata, "ext"), movie.ext);
    }
}
