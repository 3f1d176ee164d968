/*
 * Declares the server's player_api.php calls and the login reply model. Each call sends the
 * username and password as query parameters. The list calls add their action to the same path and
 * let Gson fill the model lists.
 */
package com.renbelio.ottpro.data.remote

import com.google.gson.annotations.SerializedName
import com.renbelio.ottpro.data.model.Category
import com.renbelio.ottpro.data.model.LiveChannel
import com.renbelio.ottpro.data.model.SeriesItem
import com.renbelio.ottpro.data.model.VodStream
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** The Xtream Codes player API. */
interface XtreamServiceTonnySlc {
    /**
     * Returns the Response itself, so the caller checks the HTTP status; the list calls instead
     * throw HttpException on a non-2xx reply.
     */
    @GET("player_api.php")
    suspend fun login(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<LoginResponse>

    @GET("player_api.php?action=get_live_categories")
    suspend fun liveCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    @GET("player_api.php?action=get_live_streams")
    suspend fun liveStreams(@Query("username") username: String, @Query("password") password: String): List<LiveChannel>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun vodCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun vodStreams(@Query("username") username: String, @Query("password") password: String): List<VodStream>

    @GET("player_api.php?action=get_series_categories")
    suspend fun seriesCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    @GET("player_api.php?action=get_series")
    suspend fun series(@Query("username") username: String, @Query("password") password: String): List<SeriesItem>
}

/**
 * user_info is null when the reply lacks it, and RemoteActivation.login treats that as a refused
 * login.
 */
class LoginResponse(@SerializedName("user_info") val userInfo: UserInfo? = null)

/**
 * The login check accepts only auth 1; exp_date stays a string of epoch seconds.
 */
class UserInfo(
    @SerializedName("status") val status: String? = null,
    @SerializedName("auth") val auth: Int? = null,
    @SerializedName("exp_date") val expDate: String? = null
)
