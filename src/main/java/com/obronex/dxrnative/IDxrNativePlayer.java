/*
 * Receives the data the page sends under one registered method name.
 */
package com.obronex.dxrnative;

public interface IDxrNativePlayer {
    void callback(String msg);
}
