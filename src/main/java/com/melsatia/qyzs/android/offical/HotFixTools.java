/*
 * Asks the server whether the installed app version is current and, when the server reports new
 * content, tells the activity to update. checkAllVersion is the entry point: it stores the
 * activity and preload path, resets state and sends the version request, and checkVersionResult
 * parses the reply. The class also holds SERVER_ADD, the base URL other classes put in front of
 * their endpoints.
 */
package com.melsatia.qyzs.android.offical;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HotFixTools {
    // Runs and tests point it at this machine with the system property server.add.
    public static final String SERVER_ADD = System.getProperty("server.add", "https://server.example/online/");
    private static HotFixTools instance;
    private MainActivity activity;
    private String preloadPath;
    private boolean querySuccess;
    private ArrayList<String> versionList;
    private ArrayList<String> zipDownloadList;
    private ArrayList<String> zipSizeList;
    private final String CHANNEL_NAME = "taptap";
    private RequestQueue requestQueue;

    public static HotFixTools getInstance() {
        if (instance == null) {
            instance = new HotFixTools();
        }
        return instance;
    }

    /**
     * Must run before any other step, because each later step reads the stored activity.
     */
    public void checkAllVersion(MainActivity mainActivity) {
        this.querySuccess = false;
        this.activity = mainActivity;
        this.preloadPath = Tools.getInstance().getPreloadPath(this.activity);
        initList();
        checkVersion();
    }

    private void initList() {
        this.versionList = new ArrayList<>();
        this.zipDownloadList = new ArrayList<>();
        this.zipSizeList = new ArrayList<>();
    }

    private void checkVersion() {
        String version;
        PackageManager packageManager = this.activity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.activity.getPackageName(), 0);
            // The integer versionCode is sent as text, so 102 becomes "102".
            version = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d("WSNBB", "checkVersion  PackageManager.NameNotFoundException ");
            this.activity.showTipError("NameNotFoundException");
            return;
        }
        // A POST carrying platform and version. The request is not cached.
        StringFormRequest request = new StringFormRequest(Request.Method.POST, SERVER_ADD + "/index.php/Login/judgeVersion", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any exception from parsing, including a non-numeric ret, is caught here and
                    // shown as a judgeVersion error.
                    HotFixTools.this.checkVersionResult(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    HotFixTools.this.activity.showTipError("judgeVersion json error");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure reaches the player as an error tip with the Volley error text.
                HotFixTools.this.activity.showTipError(" checkVersion Error: " + volleyError.toString());
            }
        });
        request.setParams("platform", CHANNEL_NAME);
        request.setParams("version", version);
        request.setShouldCache(false);
        // The queue is created on the first check and reused by later ones.
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this.activity.getApplicationContext());
        }
        this.requestQueue.add(request);
    }

    private void checkVersionResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing or null ret ends the check without any message.
            if (json.isNull("ret")) {
                return;
            }
            // {"ret":"2"} or {"ret":2} both read as 2, because getString turns a number into text;
            // that shows the new-content tip and starts apkUpdate, and any other number does
            // nothing.
            if (Integer.parseInt(json.getString("ret")) == 2) {
                this.activity.showTips("获取到新内容");
                this.activity.apkUpdate();
            }
        } catch (JSONException e) {
            this.activity.showTipError("JSONException");
            e.printStackTrace();
        }
    }
}
