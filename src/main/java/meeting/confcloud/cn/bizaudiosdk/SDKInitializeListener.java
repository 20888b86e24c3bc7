/*
 * Reports the outcome of SDK initialization as a public error code plus an internal detail code.
 */
package meeting.confcloud.cn.bizaudiosdk;

public interface SDKInitializeListener {
    void onSDKInitializeResult(int errorCode, int internalErrorCode);
}
