/*
 * Maps each method name to one IDxrNativePlayer. Adding a name again replaces its player, and
 * invoking an unregistered name does nothing.
 */
package com.obronex.dxrnative;

import java.util.HashMap;

public class DxrCallbackManager  {
    public DxrCallbackManager() {
    }

    private HashMap<String, IDxrNativePlayer> callbacks = new HashMap<>();

    public void addCallback(String method, IDxrNativePlayer player) {
        callbacks.put(method, player);
    }

    public void invokeCallback(String method, String data) {
        IDxrNativePlayer player = callbacks.get(method);
        if (player != null) {
            player.callback(data);
        }
    }

}
