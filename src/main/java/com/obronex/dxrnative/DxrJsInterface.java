/*
 * Bridges page JavaScript to native code. The page calls AndroidNativeMethod with a method name
 * and data, and the DxrCallbackManager routes them to the player registered under that name.
 */
package com.obronex.dxrnative;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class DxrJsInterface  {
    private DxrCallbackManager manager;
    public DxrJsInterface(DxrCallbackManager manager) {
        this.manager = manager;
    }

    @JavascriptInterface
    public void AndroidNativeMethod(String method, String data) {
        Log.d("WSNBB", " AndroidNativeMethod   " + method);
        manager.invokeCallback(method, data);
    }

    public void addAndroidCallback(String method, IDxrNativePlayer cb) {
        manager.addCallback(method, cb);
    }
}
