/*
 * Stand-in for the JsBridge library's DefaultHandler (no JsBridge here): answers a page call to a name
 * with no registered handler with a plain default reply.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    public static final String REPLY = "default handler: no handler for this call";

    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack(REPLY);
    }
}
