package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for WeChat's response (WeChat can't be had here): 0 paid, -1 error, -2 cancelled.
 */
public class BaseResp {
    public int errCode;
}
