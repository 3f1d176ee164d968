/*
 * Builds a new Gson-backed Retrofit service on each call; the base URL gets exactly one trailing
 * slash, as Retrofit requires, so "host//" becomes "host/".
 */
package com.renbelio.ottpro.data.remote

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object StudioTonnyRetrofitClientLiveCode {
    @JvmStatic
    fun <T> createService(service: Class<T>, baseUrl: String): T =
        Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
}
