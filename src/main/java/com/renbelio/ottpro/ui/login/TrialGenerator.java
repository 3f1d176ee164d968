/*
 * Wires a free-trial button on a login screen. A click posts a device identity to the panel
 * address read from the bundled config.json. It expects a JSON reply carrying result, username and
 * password, then fills the login fields and clicks the activation button. The request runs on a
 * background thread and its outcome is posted back with runOnUiThread. The static busy flag is set
 * in start and cleared only by those posted callbacks, so a second request cannot start while one
 * is pending. Views are found by resource name at runtime and a view that isn't found is skipped.
 */
package com.renbelio.ottpro.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

public final class TrialGenerator {

    /**
     * Read and set inside the synchronized start and cleared on the UI thread by the success or
     * failure callback.
     */
    private static volatile boolean busy;

    private TrialGenerator() {
    }

    public static void install(final Activity activity) {
        // Without a btn_trial in the layout, only the login setup runs and no trial wiring
        // happens.
        Button button = (Button) activity.findViewById(id(activity, "btn_trial"));
        if (button == null) {
            RemoteActivation.installLogin(activity);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setFocusable(true);
        button.setEnabled(true);
        button.setText("GERAR TESTE GRATIS");

        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus scales the button to 108% and losing it returns to 100%, animated
                // over 140 ms.
                float s = hasFocus ? 1.08f : 1f;
                v.animate().scaleX(s).scaleY(s).setDuration(140).start();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(activity, (Button) v);
            }
        });
        // The login setup runs after the trial wiring here and also in the early-return path
        // above, so it happens whether or not the trial button exists.
        RemoteActivation.installLogin(activity);
    }

    private static synchronized void start(final Activity activity, final Button button) {
        // A click that arrives while a request is pending is dropped silently.
        if (busy) return;
        busy = true;
        final Button active = (Button) activity.findViewById(id(activity, "btn_active"));
        button.setEnabled(false);
        button.setText("GERANDO...");
        // Both buttons stay disabled until one of the posted callbacks below turns them back on.
        if (active != null) active.setEnabled(false);
        setState(activity, "Gerando seu teste, aguarde...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String panel = panelUrl(activity);
                    // An empty panel_url stops here before any connection, and its message reaches
                    // the user through the catch block.
                    if (panel.length() == 0) throw new Exception("URL do painel não configurada.");
                    // The form body has two fields, and only the identity is URL-encoded because
                    // the platform value is a fixed literal.
                    String post = "identity=" + URLEncoder.encode(deviceIdentity(activity), "UTF-8") + "&platform=android";
                    URL url = new URL(panel + "/gerar-teste/index.php");
                    HttpURLConnection http = (HttpURLConnection) url.openConnection();
                    http.setConnectTimeout(10000);
                    http.setReadTimeout(25000);
                    http.setInstanceFollowRedirects(true);
                    http.setRequestMethod("POST");
                    http.setDoOutput(true);
                    http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    http.setRequestProperty("Accept", "application/json");
                    byte[] body = post.getBytes("UTF-8");
                    // The body length is known in advance, so it is streamed with a fixed
                    // Content-Length.
                    http.setFixedLengthStreamingMode(body.length);
                    http.getOutputStream().write(body);
                    int code = http.getResponseCode();
                    // Codes 200 to 399 read the normal stream and anything else reads the error
                    // stream. An empty reply then fails JSON parsing and ends in the catch block.
                    String response = read(code >= 200 && code < 400 ? http.getInputStream() : http.getErrorStream());
                    http.disconnect();
                    JSONObject json = new JSONObject(response);
                    // A missing or false result turns the panel's error text, or a default
                    // message, into the exception shown to the user.
                    if (!json.optBoolean("result", false)) {
                        throw new Exception(json.optString("error", "Não foi possível gerar o teste."));
                    }
                    // The username is trimmed but the password is kept exactly as sent.
                    final String username = json.optString("username", "").trim();
                    final String password = json.optString("password", "");
                    if (username.length() == 0 || password.length() == 0) throw new Exception("O painel retornou credenciais vazias.");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the screen is closing or gone, nothing is touched.
                            if (activity.isFinishing() || activity.isDestroyed()) return;
                            EditText user = (EditText) activity.findViewById(id(activity, "edt_auth_user_name"));
                            EditText pass = (EditText) activity.findViewById(id(activity, "edt_auth_password"));
                            Button active = (Button) activity.findViewById(id(activity, "btn_active"));
                            if (user != null) { user.setEnabled(true); user.setText(username); }
                            if (pass != null) { pass.setEnabled(true); pass.setText(password); }
                            setState(activity, "Teste gerado. Entrando automaticamente...");
                            button.setText("TESTE GERADO");
                            // busy is cleared before the automatic click, so that click starts
                            // with the flag already reset.
                            busy = false;
                            // Clicking the activation button hands the freshly filled fields to
                            // whatever login handler that button has.
                            if (active != null) { active.setEnabled(true); active.performClick(); }
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = e.getMessage();
                            // Exceptions with a null or blank message, typical of network
                            // failures, get a generic retry message.
                            if (msg == null || msg.trim().length() == 0) msg = "Falha na conexão. Tente novamente.";
                            setState(activity, msg);
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            button.setText("GERAR TESTE GRATIS");
                            button.setEnabled(true);
                            button.requestFocus();
                            Button active = (Button) activity.findViewById(id(activity, "btn_active"));
                            if (active != null) active.setEnabled(true);
                            busy = false;
                        }
                    });
                }
            }
        }, "acmetv-trial").start();
    }

    /**
     * getIdentifier returns 0 when no id with this name exists in the app package.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void setState(Activity activity, String text) {
        TextView state = (TextView) activity.findViewById(id(activity, "tv_state"));
        if (state != null) state.setText(text);
    }

    static String panelUrl(Activity activity) throws Exception {
        // The config file is read from the APK assets on each request.
        String raw = read(activity.getAssets().open("config.json"));
        JSONObject json = new JSONObject(raw);
        // Trailing slashes are stripped so the path can be appended. For example, a value ending
        // in "panel//" becomes "panel" and then "panel/gerar-teste/index.php".
        return json.optString("panel_url", "").trim().replaceAll("/+$", "");
    }

    public static String deviceIdentity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("maxrebrands_trial", Context.MODE_PRIVATE);
        String cached = prefs.getString("trial_identity", "");
        // A stored value of 8 or more characters is reused. The fallback "indisponivel" is 12
        // characters long, so once stored it is also reused.
        if (cached != null && cached.length() >= 8) return cached;
        String result = "indisponivel";
        try {
            String android = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Without an ANDROID_ID, a fixed string is hashed instead, so such devices share one
            // identity.
            if (android == null || android.length() == 0) android = "ottpro-device";
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(android.getBytes("UTF-8"));
            StringBuilder out = new StringBuilder();
            // MD5 gives 16 bytes, which become 32 lowercase hex characters. The mask turns a
            // signed byte such as -1 into 255, which prints as "ff".
            for (int i = 0; i < hash.length; i++) out.append(String.format("%02x", hash[i] & 255));
            result = out.toString();
        } catch (Exception ignored) {
        }
        // The result is stored whether hashing succeeded or fell back.
        prefs.edit().putString("trial_identity", result).apply();
        return result;
    }

    public static String accessStatusMessage(Context context, String status) {
        SharedPreferences prefs = context.getSharedPreferences("ottpro_session", Context.MODE_PRIVATE);
        String username = prefs.getString("username", "");
        if (username == null || username.trim().length() == 0) username = "não identificado";
        // The result is a username line, a device ID line, a blank line, then the caller's status
        // text.
        return "Usuário: " + username + "\n"
                + "ID do dispositivo: " + RemoteActivation.deviceCode(context) + "\n\n"
                + status;
    }

    private static String read(InputStream input) throws Exception {
        if (input == null) return "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null && out.length() < 65536) out.append(line);
        reader.close();
        return out.toString();
    }
}
