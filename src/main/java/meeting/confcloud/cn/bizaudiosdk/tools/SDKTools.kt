/*
 * Loads config.properties through PropertiesTools and returns its video_api entry as the video API
 * base URL.
 */
package meeting.confcloud.cn.bizaudiosdk.tools

import android.content.Context

import meeting.confcloud.cn.bizaudiosdk.PropertiesTools

object SDKTools {
    fun getBaseUrl(context: Context): String{
        var baseUrl = ""
        try {
            PropertiesTools.getPropertiesIns(context,"config.properties")
            baseUrl = PropertiesTools.getStringValue("video_api")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If either call throws, the stack trace is printed and the empty initial value is
        // returned.
        return baseUrl
    }
}
