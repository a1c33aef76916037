/*
 * Robolectric tests of payment through the mx_pay bridge call. The Alipay and WeChat SDK classes
 * on the test classpath answer with the values held in their private static fields, which the
 * tests set by reflection. Because those fields outlive a test, the @After method sets them back
 * to the unpaid answers. The tests record paid orders on Host.server, then check the toasts and
 * the payCallBack scripts sent to the page.
 */
package com.melsatia.qyzs.android.offical;

import static com.melsatia.qyzs.android.offical.Host.evaluated;
import static com.melsatia.qyzs.android.offical.Host.js;
import static com.melsatia.qyzs.android.offical.Host.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static String aliOrder(String orderId, String userId) {
        // Alipay orders carry payType 3002; weChatOrder below uses 3001 and adds the WeChat
        // fields.
        return "{\"order_id\":\"" + orderId + "\",\"user_id\":\"" + userId + "\",\"desc\":\"gems\",\"payType\":3002,\"sign\":\"s\"}";
    }

    /** Only tests switch Alipay's stand-in to paid. */
    private static void alipayAnswers(String status) throws Exception {
        // getDeclaredField with setAccessible reaches the private field, and set(null, …) writes
        // it because the field is static.
        Field answered = PayTask.class.getDeclaredField("answeredStatus");
        answered.setAccessible(true);
        answered.set(null, status);
    }

    /** Only tests switch WeChat's stand-in to paid. */
    private static void weChatAnswers(int errCode) throws Exception {
        Field answered = WXAPIFactory.class.getDeclaredField("answeredCode");
        answered.setAccessible(true);
        answered.set(null, errCode);
    }

    private static String weChatOrder(String orderId, String userId) {
        return "{\"order_id\":\"" + orderId + "\",\"user_id\":\"" + userId + "\",\"desc\":\"gems\",\"payType\":3001,\"appid\":\"wx1\","
                + "\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";
    }

    @After
    public void unpaid() throws Exception {
        // These are the answers the tests treat as unpaid, so each test starts from a canceled
        // payment.
        alipayAnswers("6001");
        weChatAnswers(-2);
    }

    @Test
    public void alipayResultChecksTheOrderOrShowsTheMemo() throws Exception {
        Host host = new Host();
        host.finishPageLoad();
        host.call("mx_pay", aliOrder("o1", "u1"));
        // A canceled Alipay answer shows the result's memo as a toast, with no call to the page.
        assertTrue(Host.await(() -> toasts().contains("用户取消")));

        alipayAnswers("9000");
        host.call("mx_pay", aliOrder("o2", "u2"));
        // Status 9000 makes the app ask the server, and o2 was never recorded paid, so payCallBack
        // carries the server's reply text.
        assertTrue(Host.await(() -> evaluated().contains(js("payCallBack", "订单不存在"))));
        host.call("mx_pay", aliOrder("o3", ""));
        // An empty user_id gets a different server reply through the same payCallBack.
        assertTrue(Host.await(() -> evaluated().contains(js("payCallBack", "参数错误"))));
    }

    @Test
    public void queryTimerConfirmsAPaidOrderOnce() {
        Host host = new Host();
        host.finishPageLoad();
        host.call("mx_pay", aliOrder("o4", "u4"));
        // The order is recorded paid only after mx_pay, so queryTimer is the call that finds it.
        Host.server.recordPaid("u4", "o4");
        host.activity.gameController.queryTimer("");
        String paid = js("payCallBack", "mxfs");
        assertTrue(Host.await(() -> evaluated().contains(paid)));
        // confirmed: a later timer asks no more
        host.activity.gameController.queryTimer("");
        // 2200 ms gives a later timer time to run; the count of one shows the confirmed order is
        // not asked about again.
        Host.settle(2200);
        assertEquals(1, evaluated().stream().filter(paid::equals).count());
    }

    @Test
    public void weChatResultComesBackThroughWXPayEntryActivity() throws Exception {
        // WeChat must be installed before Host starts, or mx_pay stops at the not-installed toast.
        Host.installWeChat();
        Host host = new Host();
        host.finishPageLoad();
        host.call("mx_pay", weChatOrder("o6", "u6"));
        // Running the started activities builds WXPayEntryActivity, whose onResp passes the
        // canceled code to wxPayBack, which shows a single toast.
        Host.startedActivities();
        assertEquals(List.of("订单已取消"), toasts());

        weChatAnswers(0);
        Host.server.recordPaid("u7", "o7");
        host.call("mx_pay", weChatOrder("o7", "u7"));
        Host.startedActivities();
        // With error code 0 and the order recorded paid, the server check ends in payCallBack
        // "mxfs".
        assertTrue(Host.await(() -> evaluated().contains(js("payCallBack", "mxfs"))));
    }

    @Test
    public void backFromWeChatWithoutResultChecksTheOrder() {
        Host.installWeChat();
        Host host = new Host();
        host.finishPageLoad();
        host.call("mx_pay", weChatOrder("o8", "u8"));
        // Pausing and resuming without WXPayEntryActivity ever running makes the app check the
        // order with the server; o8 was never recorded, so the server's reply text comes back.
        host.controller.pause().resume();
        assertTrue(Host.await(() -> evaluated().contains(js("payCallBack", "订单不存在"))));
    }

    @Test
    public void weChatOrderRules() {
        Host host = new Host();
        // WeChat is not installed in this test, and the orders below differ only in appid or in
        // their missing fields.
        String order = "{\"order_id\":\"o5\",\"user_id\":\"u5\",\"desc\":\"gems\",\"payType\":3001,\"appid\":\"";
        host.call("mx_pay", order + "123\"}");
        host.call("mx_pay", order + "wx1\"}");
        host.call("mx_pay", "{\"order_id\":\"o5\",\"payType\":3001}");
        Host.idle();
        // Appid 123 gives the first toast, appid wx1 without the WeChat package gives the second,
        // and an order without appid or user_id gives the third, in the order of the calls.
        assertEquals(List.of("微信支付尚未开放哦", "您还没有安装微信哦", "订单异常，请稍后再试"), toasts());
    }
}
