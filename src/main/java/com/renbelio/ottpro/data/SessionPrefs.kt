package com.renbelio.ottpro.data

import android.content.Context
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The logged-in account and the user's choices, kept in SharedPreferences "ottpro_session", the
 * file ExpiredActions and TrialGenerator also read directly.
 */
class SessionPrefs(private val context: Context) {
    private val prefs = context.getSharedPreferences("ottpro_session", Context.MODE_PRIVATE)

    var username: String
        get() = prefs.getString("username", "") ?: ""
        set(value) = prefs.edit().putString("username", value).apply()

    var password: String
        get() = prefs.getString("password", "") ?: ""
        set(value) = prefs.edit().putString("password", value).apply()

    var serverUrl: String
        get() = prefs.getString("server_url", "") ?: ""
        set(value) = prefs.edit().putString("server_url", value).apply()

    /** The server's exp_date in epoch seconds; blank or 0 means no expiry. */
    var expDate: String
        get() = prefs.getString("exp_date", "") ?: ""
        set(value) = prefs.edit().putString("exp_date", value).apply()

    var isLoggedIn: Boolean
        get() = prefs.getBoolean("logged_in", false)
        set(value) = prefs.edit().putBoolean("logged_in", value).apply()

    var isTvMode: Boolean
        get() = prefs.getBoolean("tv_mode", true)
        set(value) = prefs.edit().putBoolean("tv_mode", value).apply()

    var parentalPin: String
        get() = prefs.getString("parental_pin", "0000") ?: "0000"
        set(value) = prefs.edit().putString("parental_pin", value).apply()

    /** The brand the panel sends for this device, stored by RemoteActivation.refresh. */
    val brandName: String
        get() = context.getSharedPreferences("maxrebrands_device", Context.MODE_PRIVATE)
            .getString("brand_name", "") ?: ""

    val isExpired: Boolean
        get() = (expDate.trim().toLongOrNull() ?: 0L).let { it > 0 && it * 1000 < System.currentTimeMillis() }

    fun formattedExpDate(): String {
        val seconds = expDate.trim().toLongOrNull() ?: 0L
        if (seconds <= 0) return "Ilimitado"
        return SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(Date(seconds * 1000))
    }

    fun favorites(kind: String): List<Int> = ids("fav_$kind")

    /** Adds the id to the favourites of this kind, or removes it; true when it was added. */
    fun toggleFavorite(kind: String, id: Int): Boolean {
        val list = ids("fav_$kind").toMutableList()
        val added = !list.remove(id)
        if (added) list.add(id)
        prefs.edit().putString("fav_$kind", list.joinToString(",")).apply()
        return added
    }

    /** Recently watched channels, the latest first. */
    fun recentChannels(): List<Int> = ids("recent_live")

    fun addRecentChannel(id: Int) {
        val list = (listOf(id) + ids("recent_live").filter { it != id }).take(MAX_RECENT)
        prefs.edit().putString("recent_live", list.joinToString(",")).apply()
    }

    fun logout() {
        isLoggedIn = false
    }

    private fun ids(key: String): List<Int> =
        (prefs.getString(key, "") ?: "").split(",").mapNotNull { it.toIntOrNull() }

    companion object {
        private const val MAX_RECENT = 30
        private val ADULT = listOf("adult", "xxx", "+18", "18+", "porn", "erotic", "sexy")

        /** True for a category or title meant for adults, whatever its accents and case. */
        fun isAdult(name: String): Boolean {
            val folded = Normalizer.normalize(name, Normalizer.Form.NFD)
                .replace(Regex("\\p{M}"), "").lowercase(Locale.ROOT)
            return ADULT.any { folded.contains(it) }
        }
    }
}
