/*
 * One movie from the VOD list as Gson reads it; the getters turn missing fields into empty
 * strings, while id defaults to 0.
 */
package com.renbelio.ottpro.data.model

import com.google.gson.annotations.SerializedName

class VodStream(
    @SerializedName("stream_id") val id: Int = 0,
    @SerializedName("name") private val rawTitle: String? = null,
    @SerializedName("category_id") private val rawCategoryId: String? = null,
    @SerializedName("stream_icon") private val rawImageUrl: String? = null,
    @SerializedName("rating") private val rawRating: String? = null,
    @SerializedName("year") private val rawYear: String? = null,
    @SerializedName("added") private val rawAdded: String? = null,
    @SerializedName("container_extension") private val rawExtension: String? = null
) {
    val title: String get() = rawTitle.orEmpty()
    val categoryId: String get() = rawCategoryId.orEmpty()
    val imageUrl: String get() = rawImageUrl.orEmpty()
    val rating: String get() = rawRating.orEmpty()
    /**
     * The year comes straight from the JSON year field, unlike SeriesItem, which cuts it from a
     * date.
     */
    val year: String get() = rawYear.orEmpty()
    val added: String get() = rawAdded.orEmpty()
    /**
     * Empty when the server sends none; HighlightsIntegration.open then plays the movie as mp4.
     */
    val containerExtension: String get() = rawExtension.orEmpty()
}
