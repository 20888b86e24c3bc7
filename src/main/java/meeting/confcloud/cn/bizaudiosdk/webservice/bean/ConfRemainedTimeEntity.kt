/*
 * Holds the remaining-time response for a meeting: a status, the messages, and the times as
 * strings.
 */
package meeting.confcloud.cn.bizaudiosdk.webservice.bean

data class ConfRemainedTimeEntity(
        val status: Int,
        val message_en: String,//英文消息
        val excess_time: String,//附加时长
        val remaind_time: String,//会议结束剩余时间
        val message: String
)
