package com.tencent.mm.opensdk.modelpay;

/**
 * Stand-in for WeChat's pay request (WeChat can't be had here): the fields the app fills in.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
