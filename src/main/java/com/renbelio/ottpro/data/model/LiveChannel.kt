package com.renbelio.ottpro.data.model

import com.google.gson.annotations.SerializedName

class LiveChannel(
    @SerializedName("stream_id") val id: Int = 0,
    @SerializedName("name") private val rawName: String? = null,
    @SerializedName("category_id") private val rawCategoryId: String? = null
) {
    val name: String get() = rawName.orEmpty()
    val categoryId: String get() = rawCategoryId.orEmpty()

    /** The name without its trailing quality tag: "Globo FHD" gives "Globo". */
    fun displayName(): String = name.replace(QUALITY, "").trim()

    /** The trailing quality tag in upper case, or null when the name has none. */
    fun qualityLabel(): String? = QUALITY.find(name)?.groupValues?.get(1)?.uppercase()

    private companion object {
        val QUALITY = Regex("""[\s\[(|-]*\b(FHDR|FHD|H265|HD|SD|4K)\b[\])]*\s*$""", RegexOption.IGNORE_CASE)
    }
}
