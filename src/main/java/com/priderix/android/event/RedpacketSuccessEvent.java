package com.priderix.android.event;

/**
 * 红包支付结果事件
 */
public class RedpacketSuccessEvent {

    /**
     * 微信充值成功
     */
    public static class RechargeSuccessEvent {
    }
}
