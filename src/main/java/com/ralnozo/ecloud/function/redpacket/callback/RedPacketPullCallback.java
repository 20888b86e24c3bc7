/*
 * Receives loading state, then either the claim's result strings or an error code and message.
 */
package com.ralnozo.ecloud.function.redpacket.callback;

public interface RedPacketPullCallback {
    void showLoading();
    void hideLoading();
    void onSuccess(String money, String hostID, String hostName,String luckName);
    void onError(String code, String error);
}
