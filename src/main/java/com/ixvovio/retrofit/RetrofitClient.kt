package com.ixvovio.retrofit

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("addpoint_bank_details")
    fun AddpointbankdetailsApi(@Body body: JsonObject): Call<JsonObject>

    @POST("addpoint_last_point_request")
    fun Addpoint_lastpointrequest_Api(@Body body: JsonObject): Call<JsonObject>

    @POST("addpoint_point_added_history")
    fun Addpoint_pointAdded_HistoryApi(@Body body: JsonObject): Call<JsonObject>

    @POST("withdraw_transaction_history")
    fun WithdrawTransactionHistory(@Body body: JsonObject): Call<JsonObject>
}

object RetrofitClient {

    private val mainThread = Handler(Looper.getMainLooper())

    /** The backend; by default the stand-in of stubs/ on this machine. Setting it rebuilds [service]. */
    var baseUrl = "http://localhost:8085/"
        set(value) {
            field = value
            service = create(value)
        }

    var service = create(baseUrl)
        private set

    // Callbacks are posted to the main thread, where the screen may touch its views.
    private fun create(url: String): ApiService = Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { mainThread.post(it) }
        .build()
        .create(ApiService::class.java)
}
