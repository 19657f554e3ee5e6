/*
 * Stand-in for the JsBridge library's BridgeHandler (no JsBridge here): a Java handler the page can call by name.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
