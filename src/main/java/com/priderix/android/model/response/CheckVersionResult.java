/*
 * Extends the common response fields with a version status code, download URL, md5, version
 * string, timing strings and a memo.
 */
package com.priderix.android.model.response;

import java.io.Serializable;

public class CheckVersionResult extends RequestBaseResult implements Serializable {
    public int status;		//1 暂停，普通更新，强制更新
    public String download_url;
    public String md5;
    public String version;
    public String disable_time;
    public String recommend_time;
    public String memo;		//App更新时, 在提示框中显示
}
