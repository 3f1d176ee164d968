/*
 * Checks the data layer against StandInServer and fixed values. RenbeLioCache loads and orders the
 * catalogue from a logged-in session, and SessionPrefs reads expiry from epoch seconds.
 * LiveChannel splits a trailing quality label off the name, and SessionPrefs.isAdult matches
 * category names regardless of accents and case.
 */
package com.renbelio.ottpro.data

import org.robolectric.RuntimeEnvironment
import com.renbelio.ottpro.AppTestSupport
import com.renbelio.ottpro.data.model.LiveChannel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun catalogueLoadsFromTheServerNewestFirst() {
        AppTestSupport.startServer()
        val session = AppTestSupport.loggedIn(context, "cliente")
        // reload is a suspend call; runBlocking makes the assertions wait for the whole load.
        runBlocking { RenbeLioCache.reload(session) }
        // Newest first means this order of VOD ids from the server's data, not ascending ids.
        assertEquals(listOf(304, 302, 301, 305, 303, 306, 307, 308, 309), RenbeLioCache.vodCatalog.map { it.id })
        assertEquals(listOf(402, 401), RenbeLioCache.seriesCatalog.map { it.seriesId })
        assertEquals(8, RenbeLioCache.liveAll.size)
        assertEquals("Esportes", RenbeLioCache.liveCategories[1].categoryName)
        // clear empties the shared cache, which other tests rely on before they build screens.
        RenbeLioCache.clear()
        assertTrue(RenbeLioCache.vodCatalog.isEmpty())
    }

    @Test
    fun expiryFollowsTheServersDate() {
        val session = SessionPrefs(context)
        // With no expiry stored, the session counts as unexpired and shows "Ilimitado".
        assertFalse(session.isExpired)
        assertEquals("Ilimitado", session.formattedExpDate())
        // Expiry is epoch seconds; this value formats as 01/01/2020 and lies in the past.
        session.expDate = "1577880000"
        assertTrue(session.isExpired)
        assertEquals("01/01/2020", session.formattedExpDate())
        // One minute ahead of now is still unexpired.
        session.expDate = (System.currentTimeMillis() / 1000 + 60).toString()
        assertFalse(session.isExpired)
    }

    @Test
    fun qualityTagIsTheNamesTrailingLabel() {
        val fhd = LiveChannel(1, "Globo FHD", "1")
        assertEquals("FHD", fhd.qualityLabel())
        assertEquals("Globo", fhd.displayName())
        // A bracketed lowercase tag gives the same upper-case label as a plain one.
        assertEquals("FHD", LiveChannel(2, "SporTV [fhd]", "2").qualityLabel())
        assertEquals("4K", LiveChannel(3, "Cine 4K", "2").qualityLabel())
        // "HD" at the start is not a trailing label, so the name keeps it and qualityLabel is
        // null.
        val plain = LiveChannel(4, "HD Brasil", "2")
        assertNull(plain.qualityLabel())
        assertEquals("HD Brasil", plain.displayName())
    }

    @Test
    fun adultRuleIgnoresAccentsAndCase() {
        assertTrue(SessionPrefs.isAdult("Adultos"))
        assertTrue(SessionPrefs.isAdult("Canais +18"))
        assertTrue(SessionPrefs.isAdult("ERÓTICOS"))
        assertFalse(SessionPrefs.isAdult("Séries Nacionais"))
    }
}
