package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's payment SDK, which can't be had here. It answers unpaid: an empty order
 * is refused (4000), any other order is cancelled by the user (6001). Only test code switches
 * answeredStatus to "9000" (paid).
 */
public class PayTask {
    private static String answeredStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (orderInfo == null || orderInfo.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单信息错误");
        } else {
            result.put("resultStatus", answeredStatus);
            result.put("memo", "9000".equals(answeredStatus) ? "支付成功" : "用户取消");
        }
        result.put("result", "");
        return result;
    }
}
