/*
 * The WeChat SDK reads this activity's intent in onCreate and calls back onResp with the pay
 * result. onResp finds the running MainActivity through GameApplication, hands the error code to
 * its controller's wxPayBack, and then closes this activity.
 */
package com.melsatia.qyzs.android.offical.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.melsatia.qyzs.android.offical.GameApplication;
import com.melsatia.qyzs.android.offical.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its pay result to this activity; the result goes on to the running game.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // GameApplication's list of tracked activities gives null when no MainActivity is open;
        // the result is then dropped.
        MainActivity mainActivity = (MainActivity) GameApplication.findActivity(MainActivity.class);
        if (mainActivity != null) {
            mainActivity.gameController.wxPayBack(resp.errCode);
        }
        // The activity finishes whether or not a game received the result, so it never stays on
        // screen.
        finish();
    }
}
