/*
 * One series as Gson reads it from the series list; each raw field may be null, and each getter
 * swaps null for 0 or an empty string.
 */
package com.renbelio.ottpro.data.model

import com.google.gson.annotations.SerializedName

class SeriesItem(
    @SerializedName("series_id") val seriesId: Int? = null,
    @SerializedName("name") private val rawTitle: String? = null,
    @SerializedName("category_id") private val rawCategoryId: String? = null,
    @SerializedName("cover") private val rawImageUrl: String? = null,
    @SerializedName("rating") private val rawRating: String? = null,
    @SerializedName("releaseDate") private val rawReleaseDate: String? = null,
    @SerializedName("last_modified") private val rawLastModified: String? = null
) {
    val id: Int get() = seriesId ?: 0
    val title: String get() = rawTitle.orEmpty()
    val categoryId: String get() = rawCategoryId.orEmpty()
    val imageUrl: String get() = rawImageUrl.orEmpty()
    val rating: String get() = rawRating.orEmpty()
    /**
     * The first four characters of releaseDate: "2019-05-01" gives "2019", and shorter text comes
     * back whole.
     */
    val year: String get() = rawReleaseDate.orEmpty().take(4)
    val lastModified: String get() = rawLastModified.orEmpty()
}
