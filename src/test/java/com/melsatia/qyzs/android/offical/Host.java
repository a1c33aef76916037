package com.melsatia.qyzs.android.offical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obronex.dxrnative.DxrJsInterface;

import gameserver.GameServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part under Robolectric, for the launcher and the tests: the game server's stand-in,
 * the activity as Android starts it, and the page that calls the bridge.
 */
public class Host {
    /** One server for the run: the app reads server.add once. */
    public static final TestServer server = TestServer.start();

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public WebView web;
    public DxrJsInterface bridge;
    private int seenCalls, seenToasts, seenDialogs;

    /** Starts MainActivity and waits until the game page is loading, or the manifest failed. */
    public Host() {
        // each test is a new start: nothing of an earlier one is tracked
        GameApplication.finishAllActivity();
        PageShadow.evaluated.clear();
        ToastShadow.texts.clear();
        // the device's part: shared storage, and all-files access not granted yet
        ShadowEnvironment.addExternalDir("emulated");
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        FrameLayout gameView = activity.gameController.nativeAndroid.getRootFrameLayout();
        // DxrNativeWebview's toasts when the manifest fails
        await(() -> gameView.getChildCount() > 0 || toasts().stream().anyMatch(
                t -> t.startsWith(" json error") || t.startsWith(" error") || t.startsWith(" connect manifest fail")));
        if (gameView.getChildCount() == 0) {
            return;
        }
        web = (WebView) gameView.getChildAt(0);
        bridge = (DxrJsInterface) shadowOf(web).getJavascriptInterface("dxrTrigger");
    }

    /** The page has loaded: what waited goes out. */
    public void finishPageLoad() {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    /** The page calls dxrTrigger.AndroidNativeMethod(method, data). */
    public void call(String method, String data) {
        bridge.AndroidNativeMethod(method, data);
        idle();
    }

    /** What the user sets on the device's all-files access page. */
    public static void allFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    public static List<String> evaluated() {
        return PageShadow.evaluated;
    }

    public static List<String> toasts() {
        return ToastShadow.texts;
    }

    /** The script that callExternalInterface(method, value) evaluates in the page. */
    public static String js(String method, String value) {
        return "callJsMethod(" + JSONObject.quote(method) + ", " + JSONObject.quote(value) + ")";
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most 8 s. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            sleep(20);
        }
    }

    /** Runs the main looper for a while, for what comes back from other threads. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            sleep(20);
        }
        idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What the app did since the last report: page calls, toasts, dialogs, activities started. */
    public List<String> report() {
        List<String> lines = new ArrayList<>();
        for (Intent started : startedActivities()) {
            lines.add("activity started: " + started);
        }
        idle();
        List<String> calls = PageShadow.evaluated;
        for (; seenCalls < calls.size(); seenCalls++) {
            lines.add("page: " + calls.get(seenCalls));
        }
        for (; seenToasts < ToastShadow.texts.size(); seenToasts++) {
            lines.add("toast: " + ToastShadow.texts.get(seenToasts));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; seenDialogs < dialogs.size(); seenDialogs++) {
            if (dialogs.get(seenDialogs) instanceof AlertDialog) {
                AlertDialog dialog = (AlertDialog) dialogs.get(seenDialogs);
                lines.add("dialog: " + shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + " / " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
            }
        }
        return lines;
    }

    /**
     * Every activity start the app asked for; those of the app's own activities are carried out,
     * as Android would.
     */
    public static List<Intent> startedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> all = new ArrayList<>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            all.add(started);
            ComponentName component = started.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                try {
                    Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), started).setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return all;
    }

    /** The device's part where WeChat is wanted: its package is installed. */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The game server's stand-in; only here is an order recorded as paid. */
    public static class TestServer extends GameServer {
        TestServer() throws IOException {
            super("taptap", "1.0.3", BuildConfig.VERSION_CODE);
        }

        static TestServer start() {
            try {
                TestServer server = new TestServer();
                System.setProperty("server.add", server.address());
                return server;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public void recordPaid(String userId, String orderId) {
            paidOrders.add(userId + "/" + orderId);
        }
    }

    /** Keeps every script the app evaluates in the page, not only the last. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        static final List<String> evaluated = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            evaluated.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** Keeps the text of every toast shown. */
    @Implements(Toast.class)
    public static class ToastShadow extends ShadowToast {
        static final List<String> texts = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        @Override
        protected void show() {
            super.show();
            texts.add(ShadowToast.getTextOfLatestToast());
        }
    }
}
