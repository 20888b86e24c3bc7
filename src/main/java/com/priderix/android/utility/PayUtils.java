/*
 * Sends a WeChat payment request built from the parameters the server returned for an order. The
 * static entity field is a slot for the order being paid; WechatPay reads only its argument.
 */
package com.priderix.android.utility;

import android.content.Context;

import com.priderix.android.model.RechargeEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayUtils {

    /**
     * The order being paid, kept for the payment result.
     */
    public static RechargeEntity entity;

    /**
     * 微信支付：用下单返回的参数发起支付请求
     */
    public static void WechatPay(Context context, RechargeEntity entity) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, entity.appid);
        // The app is registered with the same appid before sendReq.
        api.registerApp(entity.appid);
        PayReq req = new PayReq();
        req.appId = entity.appid;
        req.partnerId = entity.partnerid;
        req.prepayId = entity.prepayid;
        req.packageValue = entity.packageValue;
        req.nonceStr = entity.noncestr;
        req.timeStamp = entity.timestamp;
        // Every field is copied unchanged, since the sign was made over these values.
        req.sign = entity.sign;
        api.sendReq(req);
    }
}
