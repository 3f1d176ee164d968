/*
 * Holds the account's live, movie and series lists and their categories in memory for the whole
 * process. reload fetches all six lists from the session's server on the IO dispatcher and
 * publishes each one as soon as it arrives, while clear empties them all. The fields are volatile
 * with private setters, so screens on any thread read whole lists that only this object replaces.
 */
package com.renbelio.ottpro.data

import com.renbelio.ottpro.data.model.Category
import com.renbelio.ottpro.data.model.LiveChannel
import com.renbelio.ottpro.data.model.SeriesItem
import com.renbelio.ottpro.data.model.SeriesNewestComparator
import com.renbelio.ottpro.data.model.VodNewestComparator
import com.renbelio.ottpro.data.model.VodStream
import com.renbelio.ottpro.data.remote.StudioTonnyRetrofitClientLiveCode
import com.renbelio.ottpro.data.remote.XtreamServiceTonnySlc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The logged-in account's catalogue, loaded from its Xtream server. */
object RenbeLioCache {
    @Volatile var liveAll: List<LiveChannel> = emptyList(); private set
    @Volatile var liveCategories: List<Category> = emptyList(); private set
    @Volatile var vodCatalog: List<VodStream> = emptyList(); private set
    @Volatile var vodCategories: List<Category> = emptyList(); private set
    @Volatile var seriesCatalog: List<SeriesItem> = emptyList(); private set
    @Volatile var seriesCategories: List<Category> = emptyList(); private set

    /**
     * Only empties memory; nothing is fetched again until reload runs.
     */
    fun clear() {
        liveAll = emptyList(); liveCategories = emptyList()
        vodCatalog = emptyList(); vodCategories = emptyList()
        seriesCatalog = emptyList(); seriesCategories = emptyList()
    }

    /** Loads every list again; on a failure the lists loaded so far stay and the error is thrown. */
    suspend fun reload(session: SessionPrefs) = withContext(Dispatchers.IO) {
        // A blank or malformed serverUrl makes Retrofit throw here, before any list is replaced.
        val api = StudioTonnyRetrofitClientLiveCode.createService(XtreamServiceTonnySlc::class.java, session.serverUrl)
        val user = session.username
        val pass = session.password
        liveCategories = api.liveCategories(user, pass)
        liveAll = api.liveStreams(user, pass)
        vodCategories = api.vodCategories(user, pass)
        // The list is sorted before it is assigned, so readers never see the new movie list
        // unsorted.
        vodCatalog = api.vodStreams(user, pass).sortedWith(VodNewestComparator())
        seriesCategories = api.seriesCategories(user, pass)
        seriesCatalog = api.series(user, pass).sortedWith(SeriesNewestComparator())
    }
}
