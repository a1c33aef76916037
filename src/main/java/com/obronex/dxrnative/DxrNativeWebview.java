/*
 * Loads a web game into a FrameLayout for an Activity. initialize fetches a JSON manifest on a
 * worker thread, picks the URL stored under the channel key and reports the outcome to netHandler.
 * On success, openweb builds and configures a WebView, registers the JS bridge, loads the URL and
 * reports through InitCallback. Native-to-page calls go through callExternalInterface, which
 * queues them until the page has finished loading. Page-to-native calls arrive through the bridge
 * and reach players registered with setExternalInterface, while pause, resume and exitGame forward
 * lifecycle events to the WebView.
 */
package com.obronex.dxrnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DxrNativeWebview {
    private String gameUrl;
    private String excepDesc = "";
    private String channelKey;
    private Activity activity;
    private FrameLayout frameLayout;
    private DxrJsInterface jsInterface;
    /**
     * Bound to the looper of the thread that constructs this object, so openweb, which is posted
     * here, creates the WebView on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Message codes sent from the manifest thread to netHandler. Only SUCCESS leads on to openweb.
     */
    private static final int SUCCESS = 0x10000;
    private static final int EXCEPTION = 0x10001;
    private static final int CONN_SERVER_FAIL = 0x10002;

    private InitCallback initCallback;

    private WebView web;
    /**
     * Set by onPageFinished and never cleared. Until it is true, callExternalInterface queues
     * calls instead of evaluating them.
     */
    private boolean isPageFinished;
    /**
     * Pending native-to-page calls, each stored as "method&val". The list is created in
     * initialize, so initialize must run before anything can be queued.
     */
    private ArrayList<String> waitMethod;
    /**
     * Brings the fetch result back from the worker thread. Only SUCCESS continues to the WebView;
     * failures show a toast and go to initCallback.onInitFailure.
     */
    private Handler netHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    handler.post(openweb);
                    break;
                case EXCEPTION:
                case CONN_SERVER_FAIL:
                    Toast.makeText(activity, excepDesc, Toast.LENGTH_LONG).show();
                    // excepDesc is written by the worker before it sends the message, so the text
                    // shown matches the failure code.
                    initCallback.onInitFailure(new Exception(excepDesc));
                    break;
            }
        }
    };

    /**
     * The order matters. The layout exists before this returns, so getRootFrameLayout is usable at
     * once. The queue exists, so early callExternalInterface calls are kept. initCallback is set
     * before the fetch thread can report.
     */
    public void initialize(Activity activity, String channelKey, String gameUrl, InitCallback initCallback) {
        this.activity = activity;
        this.channelKey = channelKey;
        waitMethod = new ArrayList<>();

        createFrameLayout();

        this.initCallback = initCallback;
        getGameUrl(gameUrl);
    }


    /**
     * Runs the request on a new thread so the caller is not blocked. Every path ends in the
     * finally block, which sends exactly one message.
     */
    private void getGameUrl(final String manifest) {
        new Thread(new Runnable() {
            public void run() {
                Message msg = Message.obtain();
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(manifest);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    if (conn.getResponseCode() == 200) {
                        InputStream inputStream = conn.getInputStream();
                        BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        String response = "";
                        String line;
                        // readLine strips line breaks, so the lines are joined without them, which
                        // is harmless for JSON.
                        while ((line = streamReader.readLine()) != null)
                            response += line;
                        streamReader.close();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString returns an empty string for a missing key, so a missing or
                            // empty MX_VERSION falls back to the default.
                            String version = jsonObject.optString("MX_VERSION");
                            if (version.length() == 0) {
                                version = "1.0.0.111";
                            }
                            // Example: a channel value of "game/index.html" with MX_VERSION "2.3"
                            // gives "game/index.html?2.3". getString throws JSONException if the
                            // channel key is absent, which reports EXCEPTION.
                            gameUrl = jsonObject.getString(channelKey) + "?" + version;
                            msg.what = SUCCESS;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            excepDesc = " json error : " + e.toString();
                            msg.what = EXCEPTION;
                        }
                        Log.d("WSNBB", response);
                    } else {
                        // Any status other than 200 reports CONN_SERVER_FAIL without reading the
                        // body.
                        msg.what = CONN_SERVER_FAIL;
                        excepDesc = " connect manifest fail ";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = EXCEPTION;
                    excepDesc = " error : " + e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Sent after disconnect on every path, so netHandler always hears back once
                    // per fetch.
                    netHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * Created eagerly and left empty. The WebView is added only after the manifest succeeds, so on
     * failure the container stays blank.
     */
    private void createFrameLayout() {
        frameLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(lp);
    }

    /**
     * Runs on the looper behind handler after a SUCCESS message, when gameUrl has already been
     * set. Any exception while building the WebView is reported to onInitFailure instead of
     * onInitSuccess.
     */
    Runnable openweb = new Runnable() {
        @Override
        public void run() {
            try {
                web = new WebView(activity);
                Map<String, String> extraHeaders = new HashMap<>();

                web.setVisibility(View.VISIBLE);
                WebSettings webSettings = web.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setDomStorageEnabled(true);
                // 1024 * 1024 * 8 = 8,388,608 bytes of app cache, stored under the application's
                // cache directory.
                webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
                String appCachePath = activity.getApplicationContext().getCacheDir().getAbsolutePath();
                webSettings.setAppCachePath(appCachePath);
                webSettings.setAllowFileAccess(true);
                webSettings.setAppCacheEnabled(true);

                web.setWebChromeClient(new WebChromeClient() {
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        // Shows the page's alert as a non-cancelable native dialog with an empty
                        // title.
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
                        builder.setTitle("").setMessage(message).setPositiveButton("Ok", null);
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // swallow all keys so the dialog can only be closed via its button
                                return true;
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // getButton returns the button only after show(), so it is stretched to
                        // full width and centred after the dialog is displayed.
                        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        btnPositive.setLayoutParams(layoutParams);
                        // Confirms at once, so the page's alert() returns without waiting for the
                        // user to press Ok.
                        result.confirm();
                        return true;
                    }

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        Log.d("WSNBB", " onConsoleMessage " + consoleMessage.message());
                        return super.onConsoleMessage(consoleMessage);
                    }
                });

                web.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Any certificate error cancels the load instead of proceeding.
                        handler.cancel();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Fires on every page load. After the first, the flag stays true and the
                        // queue drains.
                        isPageFinished = true;
                        handleWaitMethod();
                        Log.d("WSNBB", " web onPageFinished  ");
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true keeps every link navigation out of this WebView, and
                        // nothing else loads that URL.
                        return true;
                    }
                });

                // The bridge is registered before loadUrl so the first page load can already see
                // dxrTrigger.
                addJsInterface();
                web.loadUrl(gameUrl, extraHeaders);
                frameLayout.addView(web);
                // Posted to the main looper, so success means the WebView is built and in the
                // layout, not that the page has finished loading.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initCallback.onInitSuccess();
                        Log.d("WSNBB", " web onInitSuccess  ");
                    }
                });
            } catch (final Exception e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initCallback.onInitFailure(e);
                    }
                });
            }


        }
    };

    /**
     * A fresh manager per WebView. The page reaches it as dxrTrigger.AndroidNativeMethod(method,
     * data).
     */
    private void addJsInterface() {
        DxrCallbackManager manager = new DxrCallbackManager();
        jsInterface = new DxrJsInterface(manager);
        web.addJavascriptInterface(jsInterface, "dxrTrigger");
    }

    /**
     * Until the page has finished loading, calls are queued and replayed on page finish.
     */
    public void callExternalInterface(String method, String val) {
        // Both checks matter. Before openweb there is no WebView, and after exitGame web is null
        // again, so calls queue in either case.
        if (web != null && isPageFinished) {
            // quote as JS string literals so quotes or backslashes in the arguments cannot break out
            String code = String.format("callJsMethod(%s, %s)",
                    JSONObject.quote(String.valueOf(method)), JSONObject.quote(String.valueOf(val)));
            // Calls a global callJsMethod that the page defines. The evaluation result is ignored.
            web.evaluateJavascript(code, null);
        } else {
            // Example: ("score", "42") is stored as "score&42".
            waitMethod.add(method + "&" + val);
        }
    }

    private void handleWaitMethod() {
        for (int i = 0; i < waitMethod.size(); i++) {
            // With a limit of 2 the split happens at the first "&" only, so "score&a&b" gives
            // method "score" and value "a&b".
            String[] parts = waitMethod.get(i).split("&", 2);
            // The page has finished by the time this runs, so these calls are evaluated directly
            // rather than queued again.
            callExternalInterface(parts[0], parts[1]);
        }
        // Cleared after the loop so each queued call is replayed once.
        waitMethod.clear();
    }

    /**
     * jsInterface is created in openweb, so this works only after the WebView has been built.
     * Registering the same method again replaces the earlier player.
     */
    public void setExternalInterface(String method, IDxrNativePlayer player) {
        jsInterface.addAndroidCallback(method, player);
    }

    public void resume() {
        if (web != null) {
            web.onResume();
        }
    }

    public void pause() {
        if (web != null) {
            web.onPause();
        }
    }

    /**
     * Setting web to null makes later resume and pause do nothing and makes callExternalInterface
     * queue.
     */
    public void exitGame() {
        if (web != null) {
            web.destroy();
            web = null;
        }
    }

    public FrameLayout getRootFrameLayout() {
        return frameLayout;
    }

    /**
     * Success is reported from openweb on the main looper. Failure comes either from openweb or
     * from netHandler after a toast.
     */
    public interface InitCallback {
        void onInitSuccess();
        void onInitFailure(final Exception e);
    }
}
