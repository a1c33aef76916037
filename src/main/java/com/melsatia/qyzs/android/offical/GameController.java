/*
 * Bridges a DxrNativeWebview game view and native services. initEngine creates the view; only
 * after its init succeeds are named callbacks registered for the game script and the view added to
 * the startGameLayer layout. Script calls drive payment through WeChat or Alipay, crash reporting,
 * notification checks and login, and native code answers through callExternalInterface. Payment
 * runs getPaySign, then wxPay or aliPay, then a server check in checkOrder, and wxPayState, shared
 * by Resume, wxPayBack, queryTimer and checkOrder, decides whether that check is still needed.
 * Login waits on two flags, so androidLogin is sent only after both the hot-fix check and
 * enterGame have happened.
 */
package com.melsatia.qyzs.android.offical;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obronex.dxrnative.DxrNativeWebview;
import com.obronex.dxrnative.IDxrNativePlayer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameController {
    private MainActivity activity;
    private String ad_id;
    public DxrNativeWebview nativeAndroid;
    private String productAmount;
    private String productName;
    private String temp_order_id;
    private String temp_user_id;
    /**
     * Set by the checkHotFix script call; it is one of the two conditions checkAllLoaded waits
     * for.
     */
    private boolean isLoadFinish = false;
    /**
     * Member response stored by enterGame; the empty string means it has not arrived yet.
     */
    private String mid_res = "";
    private final boolean isInLoading = false;
    private final boolean isADInit = false;
    private final String LOG_TAG = "cynb";
    private String wxAppId = "";
    // 1 = request sent to WeChat, 2 = result received, 3 = resumed without result, 4 = order confirmed
    private int wxPayState = 0;
    private final int ALI_PAY = 65542;
    private RequestQueue requestQueue;
    /**
     * Created without a looper argument, so it delivers on the looper of the thread that
     * constructs the controller; aliPay posts the SDK result here from its worker thread.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what != ALI_PAY) {
                return;
            }
            PayResult payResult = new PayResult((Map) message.obj);
            String resultStatus = payResult.getResultStatus();
            String memo = payResult.getMemo();
            // Only status 9000 leads to a server order check; any other status shows the memo from
            // the result.
            if (TextUtils.equals(resultStatus, "9000")) {
                GameController.this.checkOrder();
            } else {
                GameController.this.activity.showTips(memo);
            }
        }
    };

    public void gameOperationCb(String data) {
    }

    public void initEngine(MainActivity mainActivity) {
        this.activity = mainActivity;
        // nativeAndroid stays null until launchEngine runs, and no script callbacks exist until
        // its init succeeds.
        launchEngine();
    }

    public void addWebView() {
        RelativeLayout layout = this.activity.findViewById(R.id.startGameLayer);
        layout.addView(this.nativeAndroid.getRootFrameLayout());
    }

    private void launchEngine() {
        this.nativeAndroid = new DxrNativeWebview();
        // Passes the channel "taptap" and a manifest URL under SERVER_ADD to the engine; on init
        // failure nothing is registered and no view is added.
        this.nativeAndroid.initialize(this.activity, "taptap", HotFixTools.SERVER_ADD + "manifest.php", new DxrNativeWebview.InitCallback() {
            @Override
            public void onInitSuccess() {
                GameController.this.addListener();
                GameController.this.addWebView();
            }

            @Override
            public void onInitFailure(Exception e) {
            }
        });
    }

    private void addListener() {
        // Each helper binds one name the script can call to a handler; the game can reach only the
        // names registered here.
        addCheckHotFixListener();
        addInitGameListener();
        addSignOutListener();
        addPayListener();
        addBugReportListener();
        addHideVirtualKeyboard();
        addVersionListener();
        addUploadDataListener();
        addUploadLvlListener();
        addBehaviourListener();
        addGameOperationListener();
        addGameStartListener();
        addAdvertisementListener();
        addNotificationListener();
        addGetCrashUUIDListener();
        addCrashExcepListener();
    }

    private void addInitGameListener() {
        this.nativeAndroid.setExternalInterface("initgame", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
            }
        });
    }

    private void addGameStartListener() {
        this.nativeAndroid.setExternalInterface("gameStart", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
            }
        });
    }

    private void addCheckHotFixListener() {
        this.nativeAndroid.setExternalInterface("checkHotFix", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
                // Hiding the background touches views, so it is posted to the UI thread, while the
                // flag and the login check run on the calling thread.
                GameController.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameController.this.activity.setBackgroundVisible(false);
                    }
                });
                GameController.this.isLoadFinish = true;
                Log.d("WSNBB", "checkHotFix");
                GameController.this.checkAllLoaded();
            }
        });
    }

    private void addSignOutListener() {
        this.nativeAndroid.setExternalInterface("signOut", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
                Log.d("WSNBB", "signOut");
            }
        });
    }

    private void addPayListener() {
        this.nativeAndroid.setExternalInterface("mx_pay", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
                GameController.this.getPaySign(data);
            }
        });
    }

    private void addBugReportListener() {
        this.nativeAndroid.setExternalInterface("bugReport", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
            }
        });
    }

    private void addVersionListener() {
        this.nativeAndroid.setExternalInterface("getDownloadVersion", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
                // Answers through a separate downloadVersion call carrying Tools' current version,
                // not through a return value.
                GameController.this.nativeAndroid.callExternalInterface("downloadVersion", Tools.getInstance().getCurVersion());
            }
        });
    }

    private void addHideVirtualKeyboard() {
        this.nativeAndroid.setExternalInterface("hideVirtualKeyboard", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
                Tools.getInstance().hideVirtualKeyboard(GameController.this.activity);
            }
        });
    }

    private void addUploadDataListener() {
        this.nativeAndroid.setExternalInterface("uploadUserData", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
                try {
                    // The parse result is thrown away and any parse error is swallowed, so the
                    // call only checks that data is JSON.
                    new JSONObject(data);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void addUploadLvlListener() {
        this.nativeAndroid.setExternalInterface("uploadUserLevel", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
            }
        });
    }

    private void addBehaviourListener() {
        this.nativeAndroid.setExternalInterface("uploadLaunchStep", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
            }
        });
    }

    private void addNotificationListener() {
        this.nativeAndroid.setExternalInterface("checkNotification", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
                // The permission dialog is shown only when notifications are disabled for the app.
                if (NotificationManagerCompat.from(GameController.this.activity).areNotificationsEnabled()) {
                    return;
                }
                Tools.getInstance().showNoticePermissionDialog(GameController.this.activity);
            }
        });
    }

    private void addGetCrashUUIDListener() {
        this.nativeAndroid.setExternalInterface("getCrashUUID", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
                // Routed through callJs, so the reply is sent on the UI thread.
                GameController.this.callJs("setCrashUUID", CrasheyeTools.getInstance().GetCrashUUID());
            }
        });
    }

    private void addCrashExcepListener() {
        this.nativeAndroid.setExternalInterface("crashExcep", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String errorTitle = json.optString("errorTitle");
                    String stacktrace = json.optString("stacktrace");
                    String language = json.optString("language");
                    // optString returns "" for a missing key, so a report lacking any of the three
                    // fields is dropped.
                    if (errorTitle.equals("") || stacktrace.equals("") || language.equals("")) {
                        return;
                    }
                    CrasheyeTools.getInstance().SendScriptException(errorTitle, stacktrace, language);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addGameOperationListener() {
        this.nativeAndroid.setExternalInterface("gameOperationCb", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
                GameController.this.gameOperationCb(data);
            }
        });
    }

    public void hotfixProcess(int state, int step, long current, long total, String info) {
        // Fields are joined with "|": state 1, step 2, current 300, total 1000 and info "ok" give
        // "1|2|300|1000|ok".
        this.nativeAndroid.callExternalInterface("hotFixProgress", state + "|" + step + "|" + current + "|" + total + "|" + info);
    }

    public void switchMemberID(String memberId) {
        this.nativeAndroid.callExternalInterface("switchMemberID", memberId);
    }

    /**
     * Posts to the UI thread, unlike the direct callExternalInterface calls elsewhere, which run
     * on the caller's thread.
     */
    private void callJs(final String method, final String param) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameController.this.nativeAndroid.callExternalInterface(method, param);
            }
        });
    }

    private void addAdvertisementListener() {
        this.nativeAndroid.setExternalInterface("buildAD", new IDxrNativePlayer() {
            @Override
            public void callback(String data) {
            }
        });
    }

    private void play_ad_over(String result) {
        Log.d("WSNBB", "advertisement over");
        // Appends the stored ad_id after a "|", so a result "ok" with id "7" becomes "ok|7".
        this.nativeAndroid.callExternalInterface("play_ad_over", result + "|" + this.ad_id);
    }

    /**
     * payType 3001 leads to WeChat, 3002 to Alipay, and any other value does nothing.
     */
    private void getPaySign(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // getString throws for a missing order_id, user_id, desc or payType, which ends in the
            // order-error tip; appid is optional and becomes "" when absent.
            this.temp_order_id = json.getString("order_id");
            this.temp_user_id = json.getString("user_id");
            this.productName = json.getString("desc");
            this.wxAppId = json.optString("appid");
            int payType = json.getInt("payType");
            if (payType == 3001) {
                // An appid of exactly "123" shows a tip instead of starting a WeChat payment.
                if (this.wxAppId.equals("123")) {
                    this.activity.showTips("微信支付尚未开放哦");
                } else {
                    wxPay(data);
                }
            } else if (payType == 3002) {
                aliPay(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.activity.showTips("订单异常，请稍后再试");
        }
    }

    private void wxPay(String data) {
        try {
            // Installation is checked first, so without WeChat a tip is shown and no request is
            // built.
            IWXAPI wxApi = WXAPIFactory.createWXAPI(this.activity, this.wxAppId);
            if (!wxApi.isWXAppInstalled()) {
                this.activity.showTips("您还没有安装微信哦");
                return;
            }
            JSONObject json = new JSONObject(data);
            PayReq payReq = new PayReq();
            payReq.appId = json.getString("appid");
            payReq.partnerId = json.getString("partnerid");
            payReq.prepayId = json.getString("prepayid");
            payReq.packageValue = json.getString("package");
            payReq.nonceStr = json.getString("noncestr");
            payReq.timeStamp = json.getString("timestamp");
            payReq.sign = json.getString("sign");
            // Read again from the same JSON, overwriting what getPaySign stored; checkOrder sends
            // these values.
            this.temp_user_id = json.getString("user_id");
            this.temp_order_id = json.getString("order_id");
            // Marked as sent before the hand-off, so Resume can tell that the app came back
            // without a result callback.
            this.wxPayState = 1;
            wxApi.sendReq(payReq);
        } catch (JSONException e) {
            e.printStackTrace();
            this.activity.showTips("订单异常，请稍后再试");
        }
    }

    public void wxPayBack(int errCode) {
        // State 2 tells the timer scheduled in Resume that a result arrived, so that timer skips
        // its own check.
        this.wxPayState = 2;
        // errCode -2 shows the cancelled tip, -1 a payment error tip, 0 starts checkOrder, and any
        // other code does nothing.
        if (errCode != -2) {
            if (errCode == -1) {
                this.activity.showTips("支付异常");
                return;
            } else if (errCode != 0) {
                return;
            } else {
                checkOrder();
                return;
            }
        }
        this.activity.showTips("订单已取消");
    }

    private void aliPay(String data) {
        String orderInfo;
        try {
            // A missing sign leaves an empty order string, which is still passed to the Alipay
            // SDK.
            orderInfo = new JSONObject(data).getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
            orderInfo = "";
        }
        final String finalOrderInfo = orderInfo;
        // payV2 runs on a new thread, and its result map goes to payHandler as an ALI_PAY message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(GameController.this.activity).payV2(finalOrderInfo, true);
                Message message = new Message();
                message.what = ALI_PAY;
                message.obj = result;
                GameController.this.payHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Can be called from timer threads, because Volley only queues the request here and delivers
     * the response on the main thread.
     */
    public void checkOrder() {
        // The reply is a bare integer: 5 confirms payment and sets
        // state 4, 2 means the order was not found, 1 means a parameter error, and anything else
        // is ignored. Network errors are ignored too.
        StringFormRequest request = new StringFormRequest(Request.Method.POST, HotFixTools.SERVER_ADD + "index.php/Pay/pb_log", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply of "5" sets state 4 and calls payCallBack with "mxfs", while "2" and "1"
                // send an error text through the same script name.
                int code = Integer.parseInt(response);
                if (code != 1) {
                    if (code != 2) {
                        if (code != 5) {
                            return;
                        }
                        GameController.this.wxPayState = 4;
                        GameController.this.payCallBack();
                        return;
                    }
                    GameController.this.msgCallBack("订单不存在");
                    return;
                }
                GameController.this.msgCallBack("参数错误");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // Sends the ids stored by getPaySign or wxPay, so an order must have been started first.
        request.setParams("order_id", this.temp_order_id);
        request.setParams("user_id", this.temp_user_id);
        request.setShouldCache(false);
        // The queue is created on first use and reused after that.
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this.activity.getApplicationContext());
        }
        this.requestQueue.add(request);
    }

    /**
     * data is not used; after 1600 ms one check runs unless state 4 shows the order already
     * confirmed.
     */
    public void queryTimer(String data) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling the one-shot timer ends its background thread.
                timer.cancel();
                if (GameController.this.wxPayState != 4) {
                    GameController.this.checkOrder();
                }
            }
        }, 1600L);
    }

    public void checkAllLoaded() {
        // Both conditions must hold, so whichever of checkHotFix and enterGame comes second sends
        // androidLogin with the member response.
        if (this.isLoadFinish && !"".equals(this.mid_res)) {
            callJs("androidLogin", this.mid_res);
        }
    }

    public void setUserInfo(String userInfo) {
        this.nativeAndroid.callExternalInterface("setUserInfo", userInfo);
    }

    public void enterGame(String midRes) {
        this.mid_res = midRes;
        // Crash reporting starts here, so the CrasheyeTools channel and mid setters must already
        // have run.
        CrasheyeTools.getInstance().InitCrasheye(this.activity);
        Log.d("WSNBB", "checkAllLoaded entergame");
        checkAllLoaded();
    }

    public void payCallBack() {
        // Success uses the fixed string "mxfs"; msgCallBack uses the same script name with an
        // error text.
        this.nativeAndroid.callExternalInterface("payCallBack", "mxfs");
    }

    public void msgCallBack(String msg) {
        this.nativeAndroid.callExternalInterface("payCallBack", msg);
    }

    public void Resume() {
        if (this.nativeAndroid != null) {
            Log.d(LOG_TAG, "nativeResume");
            this.nativeAndroid.callExternalInterface("musicCallBack", "open");
            this.nativeAndroid.resume();
        }
        // Coming back with state still 1 means no WeChat result has arrived. State 3 and a 1000 ms
        // delay give wxPayBack time to set state 2; if it doesn't, the server is asked directly.
        if (this.wxPayState == 1) {
            this.wxPayState = 3;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // Checked again when the timer fires, because wxPayBack or checkOrder may have
                    // changed the state during the delay.
                    if (GameController.this.wxPayState == 3) {
                        GameController.this.checkOrder();
                    }
                }
            }, 1000L);
        }
    }

    public void Pause() {
        if (this.nativeAndroid != null) {
            // The script is told to stop music before the view pauses; Resume sends "open" before
            // resuming.
            this.nativeAndroid.callExternalInterface("musicCallBack", "close");
            this.nativeAndroid.pause();
        }
    }

    public void exitGame() {
        if (this.nativeAndroid != null) {
            this.nativeAndroid.exitGame();
            // Cleared so that Resume and Pause, which test for null, do nothing afterwards.
            this.nativeAndroid = null;
        }
    }
}
