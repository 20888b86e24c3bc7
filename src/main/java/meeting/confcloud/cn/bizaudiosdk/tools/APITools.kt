/*
 * Builds an APIService client on every call. The base URL comes from SDKTools for the given
 * context, responses are parsed with Gson, and calls return RxJava 2 types. Nothing is cached, so
 * each call creates a new Retrofit instance.
 */
package meeting.confcloud.cn.bizaudiosdk.tools

import android.content.Context

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import meeting.confcloud.cn.bizaudiosdk.webservice.APIService

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APITools {
    fun getApiService(context: Context): APIService {
        val retrofit = Retrofit.Builder()
                .baseUrl(SDKTools.getBaseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        return retrofit.create(APIService::class.java)
    }
}
