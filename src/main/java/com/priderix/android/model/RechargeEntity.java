package com.priderix.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 充值下单返回的微信支付参数（解密后的 data）
 */
public class RechargeEntity implements Serializable {
    public String appid;
    public String partnerid;
    public String prepayid;
    /** JSON key "package" is a Java keyword. */
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
