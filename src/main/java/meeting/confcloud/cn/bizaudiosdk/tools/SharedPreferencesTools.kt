/*
 * Wraps the private "setting" SharedPreferences file. One fixed boolean key and one fixed string
 * key get their own setters and getters, while putMyString and getMyString accept any key. Every
 * write opens a new editor. Every read falls back to false or an empty string when the key is
 * absent.
 */
package meeting.confcloud.cn.bizaudiosdk.tools

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesTools{
    //私有对象tag
    private val isDisablePormtTiem  ="isDisablePormtTiem"
    private val promptText  ="promptText"
    private val sharedPreferencesName="setting"
    fun getEditor(context: Context): SharedPreferences.Editor{
        return getSharedPreferences(context).edit()
    }
    fun getSharedPreferences(context: Context): SharedPreferences{
        return context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
    }
    /**
     * These getters expose the key names and file name, so callers can reach the same entries
     * directly through getSharedPreferences.
     */
    fun isDisablePormtTiem()  = isDisablePormtTiem
    fun getPromptText()  = promptText
    fun getSharedPreferencesName()  = sharedPreferencesName
    /**
     * commit writes synchronously, so the value is stored when the call returns; its success flag
     * is discarded.
     */
    fun putBoolean(context: Context,b:Boolean){
        getEditor(context).putBoolean(isDisablePormtTiem,b).commit()
    }
    fun putSeting(context: Context,text:String){
        getEditor(context).putString(promptText,text).commit()
    }
    fun getBoolean(context: Context):Boolean{
        return getSharedPreferences(context).getBoolean(isDisablePormtTiem,false)
    }
    fun getString(context: Context):String{
        return getSharedPreferences(context).getString(promptText,"")
    }
    fun putMyString(context: Context,spName: String,text:String){
        getEditor(context).putString(spName,text).commit()
    }
    fun getMyString(context: Context,spName: String):String{
        return getSharedPreferences(context).getString(spName,"")
    }
}
