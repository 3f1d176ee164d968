/*
 * Hosts the home screen: onCreate reloads the catalogue into RenbeLioCache, wires the tabs and
 * tiles, and opens the highlights tab. Only the highlights tab owns a live carousel, which
 * selectTab creates and destroys, and key events reach it before the activity. onResume shows the
 * expiry dialog once per activity instance. Every coroutine runs in a main-thread scope that
 * onDestroy cancels.
 */
package com.renbelio.ottpro.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.renbelio.ottpro.R
import com.renbelio.ottpro.data.RenbeLioCache
import com.renbelio.ottpro.data.SessionPrefs
import com.renbelio.ottpro.ui.common.RenbeLioDialogs
import com.renbelio.ottpro.ui.common.StandardViewport
import com.renbelio.ottpro.ui.highlights.HighlightsIntegration
import com.renbelio.ottpro.ui.login.RenbeLioLoginActivity
import com.renbelio.ottpro.ui.player.LivePlayerActivity
import com.renbelio.ottpro.ui.retro.RetroIntegration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The home: a highlights tab with the movie carousel and an explore tab with its panel of cards.
 */
class HomeActivityTonnySlc : Activity() {
    lateinit var session: SessionPrefs
    /**
     * Set when the expiry dialog first shows, so later resumes of this instance don't show another
     * one.
     */
    var isExpiredDialogShown = false
    /**
     * A main-thread scope for the catalogue reload and the expiry check; onDestroy cancels both.
     */
    private val scope = MainScope()
    private val tabViews = LinkedHashMap<String, View>()
    private var selectedTab = ""
    /**
     * Holds the carousel view while the highlights tab is shown, and null otherwise.
     */
    private var carousel: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session = SessionPrefs(this)
        setContentView(R.layout.activity_home)
        StandardViewport.install(this)
        RetroIntegration.install(this)
        WeatherHeader.install(this)
        // This only schedules the reload, which runs after onCreate returns, so the first carousel
        // can read the cache before it is refilled.
        loadCatalogue()

        tabViews[TAB_HIGHLIGHTS] = findViewById(R.id.tab_highlights)
        tabViews[TAB_EXPLORE] = findViewById(R.id.tab_explore)
        tabViews.forEach { (key, tab) -> tab.setOnClickListener { selectTab(key) } }
        findViewById<View>(R.id.btn_live).setOnClickListener {
            startActivity(Intent(this, LivePlayerActivity::class.java))
        }
        findViewById<View>(R.id.btn_account).setOnClickListener { RenbeLioDialogs.showAccount(this, session) }
        findViewById<View>(R.id.tile_settings).setOnClickListener {
            // Passes clearCache and logout as function references, so the settings dialog can call
            // them.
            RenbeLioDialogs.showSettings(this, ::clearCache, { RenbeLioDialogs.showAppVersion(this) }, ::logout)
        }
        findViewById<View>(R.id.tile_reload).setOnClickListener {
            Toast.makeText(this, "Atualizando listas...", Toast.LENGTH_SHORT).show()
            loadCatalogue()
        }
        findViewById<View>(R.id.tile_favoritos).setOnClickListener { openLive(LivePlayerActivity.LIST_FAVORITES) }
        findViewById<View>(R.id.tile_historico).setOnClickListener { openLive(LivePlayerActivity.LIST_RECENT) }
        // The first call goes through because selectedTab starts empty.
        selectTab(TAB_HIGHLIGHTS)
    }

    override fun onResume() {
        super.onResume()
        // isExpired is true only for a positive exp_date already in the past, so a blank or 0 date
        // never triggers the dialog.
        if (session.isExpired && !isExpiredDialogShown) {
            isExpiredDialogShown = true
            RenbeLioDialogs.showExpired(this, session) { dialog, view ->
                val progress = view.findViewById<View>(R.id.pb_expired)
                val reconnect = view.findViewById<View>(R.id.btn_expired_reconnect)
                // Shows the progress bar and hides the reconnect button while the check runs in
                // scope.
                progress.visibility = View.VISIBLE
                reconnect.visibility = View.GONE
                scope.launch {
                    checkExpirationStatus(dialog, progress, reconnect,
                        view.findViewById<TextView>(R.id.tv_expired_title),
                        view.findViewById<TextView>(R.id.tv_expired_msg))
                }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun selectTab(key: String) {
        // Reselecting the tab already shown keeps the running carousel.
        if (key == selectedTab) return
        selectedTab = key
        tabViews.forEach { (name, tab) -> tab.isSelected = name == key }
        val highlights = findViewById<FrameLayout>(R.id.fl_highlights)
        val explore = findViewById<View>(R.id.fl_explore)
        // Stops the old carousel before hiding its container, so no stopped view stays attached.
        carousel?.let { HighlightsIntegration.stop(it) }
        carousel = null
        highlights.visibility = if (key == TAB_HIGHLIGHTS) View.VISIBLE else View.GONE
        explore.visibility = if (key == TAB_EXPLORE) View.VISIBLE else View.GONE
        if (key == TAB_HIGHLIGHTS) carousel = HighlightsIntegration.start(this, highlights)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val shown = carousel
        // Gives the carousel first pick of every key; keys it doesn't use go to the normal
        // dispatch.
        if (shown != null && HighlightsIntegration.handleKey(shown, event)) return true
        return super.dispatchKeyEvent(event)
    }

    @Deprecated("Back asks before leaving the app")
    override fun onBackPressed() {
        RenbeLioDialogs.showExitConfirmation(this) { finishAffinity() }
    }

    private fun loadCatalogue() {
        scope.launch {
            try {
                // On failure the lists fetched before the error stay in the cache, and only a
                // toast reports it.
                RenbeLioCache.reload(session)
            } catch (e: Exception) {
                Toast.makeText(this@HomeActivityTonnySlc, "Não foi possível carregar o catálogo.", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun clearCache() {
        RenbeLioCache.clear()
        // Deletes everything under cacheDir as well as memory, then fetches the lists again.
        cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        loadCatalogue()
    }

    private fun logout() {
        // Only clears the login flag; the stored credentials stay in SessionPrefs.
        session.logout()
        RenbeLioCache.clear()
        startActivity(Intent(this, RenbeLioLoginActivity::class.java))
        finish()
    }

    private fun openLive(list: String) {
        startActivity(Intent(this, LivePlayerActivity::class.java).putExtra(LivePlayerActivity.EXTRA_LIST, list))
    }

    private companion object {
        const val TAB_HIGHLIGHTS = "highlights"
        const val TAB_EXPLORE = "explore"
    }
}
