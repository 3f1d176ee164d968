package com.renbelio.ottpro.ui.player

import android.app.AlertDialog
import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import com.renbelio.ottpro.AppTestSupport
import com.renbelio.ottpro.R
import com.renbelio.ottpro.data.RenbeLioCache
import com.renbelio.ottpro.data.SessionPrefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LivePlayerTest {
    private lateinit var session: SessionPrefs

    @Before
    fun setUp() {
        AppTestSupport.startServer()
        session = AppTestSupport.loggedIn(RuntimeEnvironment.getApplication(), "cliente")
        // runBlocking blocks until the suspending reload finishes, so the catalogue is cached
        // before any player activity is built.
        runBlocking { RenbeLioCache.reload(session) }
    }

    private fun player(channelId: Int = 0): LivePlayerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity::class.java)
        // An id of 0 adds no extra, and the activity then opens with the channel menu showing, as
        // the first test checks.
        if (channelId != 0) intent.putExtra("extra_channel_id", channelId)
        return Robolectric.buildActivity(LivePlayerActivity::class.java, intent).setup().get()
    }

    private fun LivePlayerActivity.menu() = findViewById<ListView>(R.id.lv_channels)
    private fun LivePlayerActivity.stream() =
        shadowOf(findViewById<VideoView>(R.id.vv_live)).videoURIString.substringAfterLast('/')
    private fun LivePlayerActivity.status() = findViewById<TextView>(R.id.tv_live_status).text.toString()
    private fun LivePlayerActivity.fail() =
        shadowOf(findViewById<VideoView>(R.id.vv_live)).onErrorListener.onError(null, 1, 0)

    /** Taps the video and returns the quality menu it opens. */
    private fun LivePlayerActivity.qualityMenu(): AlertDialog {
        val video = findViewById<VideoView>(R.id.vv_live)
        // Only an ACTION_UP at (5, 5) is sent, so the quality menu must open on the release alone.
        video.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5f, 5f, 0))
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun LivePlayerActivity.press(code: Int) {
        // Both halves of the key press are sent, so the activity can act on either one.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Test
    fun menuShowsOneEntryPerChannelAndPlaysItsBestVariant() {
        val player = player()
        val menu = player.menu()
        assertTrue(menu.isShown)
        // The catalogue holds more stream ids than names here, so several variants appear as a
        // single channel entry.
        assertEquals(listOf("Globo", "Record", "SporTV", "ESPN", "Canal Privê"),
            (0 until menu.adapter.count).map { menu.adapter.getItem(it) })
        menu.performItemClick(null, 0, 0)
        assertFalse(menu.isShown)
        // Picking Globo plays 102, its FHD variant, as the status line confirms.
        assertEquals("102.ts", player.stream())
        assertEquals("Globo  ·  FHD", player.status())
        // The session records the id that actually played, not the menu position.
        assertEquals(listOf(102), session.recentChannels())
    }

    @Test
    fun qualityChoicePlaysThatVariantAndTheLastOptionOpensTheMenu() {
        val player = player(103)
        val dialog = player.qualityMenu()
        assertEquals(listOf("AUTO", "FHD", "HD", "SD", "MENU DE CANAIS"),
            shadowOf(dialog).items.map { it.toString() })
        // Item 3 is SD, which plays 101; item 0, AUTO, then returns to 102, the same variant the
        // menu picks.
        shadowOf(dialog).clickOnItem(3)
        assertEquals("101.ts", player.stream())
        shadowOf(player.qualityMenu()).clickOnItem(0)
        assertEquals("102.ts", player.stream())

        shadowOf(player.qualityMenu()).clickOnItem(4)
        assertTrue(player.menu().isShown)
        // Channel 103 belongs to the first menu entry, so the menu opens with that entry selected.
        assertEquals(0, player.menu().selectedItemPosition)
    }

    @Test
    fun okTogglesTheFavouriteAndLeftOpensTheMenuOnTheChannel() {
        val player = player(201)
        player.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The centre key adds the current channel's id to the live favourites, and a second press
        // removes it.
        assertEquals(listOf(201), session.favorites("live"))
        player.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(emptyList<Int>(), session.favorites("live"))

        player.press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(player.menu().isShown)
        // Channel 201 is the third entry, SporTV, so the left key opens the menu at position 2.
        assertEquals(2, player.menu().selectedItemPosition)
    }

    @Test
    fun failedStreamMovesToTheNextVariant() {
        val player = player()
        player.menu().performItemClick(null, 0, 0)
        player.fail()
        // Failures go from 102 to 103, then to 101, and once all three have failed the status
        // shows the unavailable message.
        assertEquals("103.ts", player.stream())
        player.fail()
        assertEquals("101.ts", player.stream())
        player.fail()
        assertEquals("Canal indisponível no momento.", player.status())

        shadowOf(player.qualityMenu()).clickOnItem(2)
        assertEquals("103.ts", player.stream())
        player.fail()
        // After choosing HD by hand, its failure ends at the unavailable message instead of
        // playing another Globo variant.
        assertEquals("Canal indisponível no momento.", player.status())

        val sports = player(201)
        shadowOf(sports.qualityMenu()).clickOnItem(1)
        sports.fail()
        // On the sports channel a chosen variant that fails does move on, here to 202.
        assertEquals("202.ts", sports.stream())
    }
}
