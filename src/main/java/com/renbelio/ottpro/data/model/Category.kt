/*
 * Gson fills the raw id and name; the getters give empty strings where the JSON had null.
 */
package com.renbelio.ottpro.data.model

import com.google.gson.annotations.SerializedName

class Category(
    @SerializedName("category_id") private val rawId: String? = null,
    @SerializedName("category_name") private val rawName: String? = null
) {
    val categoryId: String get() = rawId.orEmpty()
    val categoryName: String get() = rawName.orEmpty()
}
