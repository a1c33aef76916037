package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for WeChat's result handler (WeChat can't be had here).
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
