/*
 * Stand-in for the two servers the app talks to, served on this machine's loopback:
 * - the Xtream server: player_api.php (login and the list actions, get_vod_info), the live and
 *   movie stream URLs and the poster images;
 * - the reseller panel: the free trial (POST /panel/gerar-teste/index.php) and the device
 *   settings (GET /panel/device/index.php).
 * Accounts, catalogue and panel settings come from data.json beside this file; each answer is
 * computed from the request, and a trial adds a real account that then logs in. While
 * "maintenance" is true in the data, player_api.php answers 503, as an overloaded server does.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int PORT = 18765;
    private static final Path DIR = Paths.get("stubs", "stub");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer server;
    private static JSONObject data;

    private StandInServer() {
    }

    /**
     * Loads data.json afresh and starts the server, once, on 127.0.0.1:PORT, the address that
     * config.json names.
     */
    public static synchronized void start() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8));
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The live data: accounts, catalogue and panel settings, which the server reads per request. */
    public static synchronized JSONObject data() {
        return data;
    }

    private static void handle(HttpExchange exchange) {
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) query.putAll(form(read(exchange.getRequestBody())));
            String path = exchange.getRequestURI().getPath();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            synchronized (StandInServer.class) {
                if (path.equals("/player_api.php") && data.optBoolean("maintenance")) {
                    send(exchange, 503, "text/plain", "maintenance".getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/player_api.php")) {
                    json(exchange, xtream(query, host));
                } else if (path.equals("/panel/gerar-teste/index.php")) {
                    json(exchange, trial(query));
                } else if (path.equals("/panel/device/index.php")) {
                    json(exchange, device(query));
                } else if (path.matches("/(live|movie)/[^/]+/[^/]+/\\d+\\.\\w+")) {
                    stream(exchange, path.split("/"));
                } else if (path.matches("/images/[\\w-]+\\.png")) {
                    send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("poster.png")));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** The account when the user exists and the password matches, else null. */
    private static JSONObject account(String username, String password) throws Exception {
        JSONObject account = data.getJSONObject("accounts").optJSONObject(username == null ? "" : username);
        return account != null && account.optString("password").equals(password) ? account : null;
    }

    private static Object xtream(Map<String, String> query, String host) throws Exception {
        String username = query.get("username");
        JSONObject account = account(username, query.get("password"));
        if (account == null) {
            return new JSONObject().put("user_info", new JSONObject().put("auth", 0));
        }
        String action = query.getOrDefault("action", "");
        switch (action) {
            case "":
                return new JSONObject()
                        .put("user_info", new JSONObject().put("username", username).put("auth", 1)
                                .put("status", account.getString("status"))
                                .put("exp_date", account.optString("exp_date", null)))
                        .put("server_info", new JSONObject().put("url", host));
            case "get_live_categories":
            case "get_vod_categories":
            case "get_series_categories":
            case "get_live_streams":
            case "get_series":
                return data.getJSONArray(action.replace("get_", ""));
            case "get_vod_streams":
                return withImages(data.getJSONArray("vod_streams"), "stream_icon", host);
            case "get_vod_info":
                return vodInfo(query.get("vod_id"), host);
            default:
                return new JSONArray();
        }
    }

    /** Turns the catalogue's image paths into URLs on the host the request came to. */
    private static JSONArray withImages(JSONArray rows, String key, String host) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            if (row.optString(key).startsWith("/")) row.put(key, host + row.getString(key));
            out.put(row);
        }
        return out;
    }

    private static JSONObject vodInfo(String id, String host) throws Exception {
        JSONArray movies = withImages(data.getJSONArray("vod_streams"), "stream_icon", host);
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = movies.getJSONObject(i);
            if (!String.valueOf(movie.get("stream_id")).equals(id)) continue;
            JSONObject info = new JSONObject(data.getJSONObject("vod_info").optJSONObject(id) == null
                    ? "{}" : data.getJSONObject("vod_info").getJSONObject(id).toString());
            info.put("name", movie.getString("name")).put("cover_big", movie.optString("stream_icon"));
            return new JSONObject().put("info", info).put("movie_data", new JSONObject()
                    .put("stream_id", movie.get("stream_id")).put("name", movie.getString("name"))
                    .put("container_extension", movie.optString("container_extension")));
        }
        return new JSONObject().put("info", new JSONArray()).put("movie_data", new JSONArray());
    }

    /** A trial account for a device that has none yet. */
    private static JSONObject trial(Map<String, String> query) throws Exception {
        String identity = query.getOrDefault("identity", "").trim();
        JSONObject panel = data.getJSONObject("panel");
        if (identity.isEmpty()) {
            return new JSONObject().put("result", false).put("error", "Dispositivo não identificado.");
        }
        JSONObject trials = panel.getJSONObject("trials");
        if (trials.has(identity)) {
            return new JSONObject().put("result", false)
                    .put("error", "Este dispositivo já gerou um teste (" + trials.getString(identity) + ").");
        }
        String username = "teste" + (10000 + RANDOM.nextInt(90000));
        String password = Long.toString(Math.abs(RANDOM.nextLong()), 36).substring(0, 8);
        long expires = System.currentTimeMillis() / 1000 + panel.getLong("trial_hours") * 3600;
        data.getJSONObject("accounts").put(username, new JSONObject().put("password", password)
                .put("status", "Active").put("exp_date", String.valueOf(expires)));
        trials.put(identity, username);
        return new JSONObject().put("result", true).put("username", username).put("password", password);
    }

    /** The panel's settings, with this device's own values over the defaults. */
    private static JSONObject device(Map<String, String> query) throws Exception {
        JSONObject panel = data.getJSONObject("panel");
        JSONObject settings = new JSONObject(panel.getJSONObject("defaults").toString());
        JSONObject own = panel.getJSONObject("devices").optJSONObject(query.getOrDefault("identity", ""));
        if (own != null) {
            for (java.util.Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, own.get(key));
            }
        }
        return settings;
    }

    /** A stream answers for a valid account and a listed id, else 401 or 404. */
    private static void stream(HttpExchange exchange, String[] parts) throws Exception {
        if (account(parts[2], parts[3]) == null) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        String id = parts[4].substring(0, parts[4].indexOf('.'));
        JSONArray rows = data.getJSONArray(parts[1].equals("live") ? "live_streams" : "vod_streams");
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get("stream_id")).equals(id)) {
                // Answers with 3008 zero bytes for every listed id, unlike a real Xtream server,
                // which streams the channel's actual video.
                send(exchange, 200, "video/mp2t", new byte[188 * 16]);
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private static Map<String, String> form(String raw) throws Exception {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private static void json(HttpExchange exchange, Object body) throws Exception {
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
