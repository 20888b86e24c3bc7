/*
 * Declares the Retrofit endpoints used by the SDK. Both are form-encoded POSTs whose parsed
 * responses arrive as RxJava Observables.
 */
package meeting.confcloud.cn.bizaudiosdk.webservice

import io.reactivex.Observable

import meeting.confcloud.cn.bizaudiosdk.bean.CheckMuduBindingEntity
import meeting.confcloud.cn.bizaudiosdk.webservice.bean.ConfRemainedTimeEntity

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * getConfRemaindTime sends its Kotlin parameter isHost under the form field name isStart.
 */
interface APIService {

    /**
     * 查询webinar是否绑定设备
     */
    @FormUrlEncoded
    @POST("appapi/webinarApi/checkMudubinding")
    fun checkMudubinding(@Field("webinarNo") webinarNo: String, @Field("timeStamp") timeStamp: String, @Field("token") token: String): Observable<CheckMuduBindingEntity>

    /**
     * 获取会议剩余时间
     */
    @FormUrlEncoded
    @POST("appapi/getConfRemaindTime")
    fun getConfRemaindTime(@Field("meetingNumber") meetingNumber: String, @Field("isStart") isHost:String): Observable<ConfRemainedTimeEntity>
}
