/*
 * Drives the login screen and the device's panel settings. installLogin finds the views by name,
 * shows the device key, wires the sign-in button and starts refresh. login checks the credentials
 * against the configured server and, on success, stores the session and opens the home. refresh
 * fetches the device's settings on a background thread into the device prefs file, which
 * retroEnabled and SessionPrefs.brandName read.
 */
package com.renbelio.ottpro.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.renbelio.ottpro.data.AppConfigRenbeLio
import com.renbelio.ottpro.data.SessionPrefs
import com.renbelio.ottpro.data.remote.StudioTonnyRetrofitClientLiveCode
import com.renbelio.ottpro.data.remote.XtreamServiceTonnySlc
import com.renbelio.ottpro.ui.home.HomeActivityTonnySlc
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

/**
 * The login screen's sign-in and the device's settings from the reseller panel.
 */
object RemoteActivation {
    /**
     * Shared with SessionPrefs.brandName, which reads brand_name from the same file.
     */
    private const val DEVICE_PREFS = "maxrebrands_device"

    /** The short key shown for this device: 8 hex digits of its identity, as XXXX-XXXX. */
    @JvmStatic
    fun deviceCode(context: Context): String {
        // Formats the identity's string hash as exactly eight hex digits, negatives included: -1
        // prints FFFFFFFF, which gives FFFF-FFFF.
        val hex = String.format(Locale.ROOT, "%08X", TrialGenerator.deviceIdentity(context).hashCode())
        return hex.substring(0, 4) + "-" + hex.substring(4)
    }

    @JvmStatic
    fun installLogin(activity: Activity) {
        // Looks the ids up by name at run time; a missing id gives 0 and findViewById then returns
        // null, which is why each view is used through ?.
        val user = activity.findViewById<EditText>(id(activity, "edt_auth_user_name"))
        val pass = activity.findViewById<EditText>(id(activity, "edt_auth_password"))
        val button = activity.findViewById<Button>(id(activity, "btn_active"))
        activity.findViewById<TextView>(id(activity, "tv_mac_hash_id"))?.text = "Device Key: " + deviceCode(activity)
        button?.setOnClickListener {
            val username = user?.text?.toString()?.trim().orEmpty()
            val password = pass?.text?.toString().orEmpty()
            // The username is trimmed, but the password is used exactly as typed.
            if (username.isEmpty() || password.isEmpty()) {
                setState(activity, "Informe usuário e senha.")
                return@setOnClickListener
            }
            // The button stays disabled until the attempt ends, so repeated taps don't start
            // parallel logins.
            button.isEnabled = false
            setState(activity, "Conectando...")
            MainScope().launch {
                // Network and HTTP errors become one connection message, while a refused login
                // returns its own text.
                val error = try {
                    login(activity, username, password)
                } catch (e: Exception) {
                    "Falha na conexão com o servidor. Tente novamente."
                }
                // Null means the home was opened or the screen was already closing, so nothing is
                // reset.
                if (error != null) {
                    setState(activity, error)
                    button.isEnabled = true
                }
            }
        }
        refresh(activity)
    }

    /** Returns the message for a refused login, or null once the home is opened. */
    private suspend fun login(activity: Activity, username: String, password: String): String? {
        // Logs in against the config.json server, and the same address becomes the session's
        // serverUrl.
        val dns = AppConfigRenbeLio.getActiveDns()
        val response = StudioTonnyRetrofitClientLiveCode.createService(XtreamServiceTonnySlc::class.java, dns)
            .login(username, password)
        // A non-2xx reply is thrown and shown as the connection message, not as bad credentials.
        if (!response.isSuccessful) throw HttpException(response)
        val info = response.body()?.userInfo
        // Only auth 1 passes; a missing body, user_info or auth is treated as wrong credentials.
        if (info == null || info.auth != 1) return "Usuário ou senha inválidos."
        // A missing status passes; any status other than Active, in any case, blocks the login and
        // is shown in the message.
        if (info.status != null && !info.status.equals("Active", ignoreCase = true)) {
            return "Acesso bloqueado (${info.status})."
        }
        // Stores nothing if the screen closed during the request.
        if (activity.isFinishing || activity.isDestroyed) return null
        val session = SessionPrefs(activity)
        session.username = username
        session.password = password
        session.serverUrl = dns
        // A missing exp_date is stored blank, which SessionPrefs treats as no expiry.
        session.expDate = info.expDate.orEmpty()
        session.isLoggedIn = true
        activity.startActivity(Intent(activity, HomeActivityTonnySlc::class.java))
        activity.finish()
        return null
    }

    /**
     * Asks the panel for this device's settings in the background. Each answer received stores
     * them with its time in support_checked; a failure stores nothing.
     */
    @JvmStatic
    fun refresh(activity: Activity) {
        val context = activity.applicationContext
        Thread({
            try {
                val url = TrialGenerator.panelUrl(activity) + "/device/index.php?identity=" +
                    URLEncoder.encode(TrialGenerator.deviceIdentity(context), "UTF-8")
                val http = URL(url).openConnection() as HttpURLConnection
                // Connecting waits up to 10 seconds and reading up to 15.
                http.connectTimeout = 10000
                http.readTimeout = 15000
                val body = try {
                    http.inputStream.bufferedReader().use { it.readText() }
                } finally {
                    http.disconnect()
                }
                val json = JSONObject(body)
                context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).edit()
                    .putString("support_phone", json.optString("support_phone", ""))
                    .putBoolean("retro_enabled", json.optBoolean("retro", false))
                    .putString("brand_name", json.optString("brand_name", ""))
                    .putLong("support_checked", System.currentTimeMillis())
                    .apply()
            } catch (ignored: Exception) {
            }
        }, "ottpro-device").start()
    }

    /**
     * Returns false until a panel answer stores retro as true.
     */
    @JvmStatic
    fun retroEnabled(activity: Activity): Boolean =
        activity.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE).getBoolean("retro_enabled", false)

    private fun id(activity: Activity, name: String): Int =
        activity.resources.getIdentifier(name, "id", activity.packageName)

    private fun setState(activity: Activity, text: String) {
        activity.findViewById<TextView>(id(activity, "tv_state"))?.text = text
    }
}
