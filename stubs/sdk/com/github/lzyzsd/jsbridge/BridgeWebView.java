/*
 * Stand-in for the JsBridge library's BridgeWebView: a small working JS bridge of our own (no JsBridge here).
 *
 * Wire format (a test plays the page with exactly this):
 * - Messages are JSON objects. A call: {"handlerName":"<name>","data":"<text>","callbackId":"<id>"}
 *   (callbackId only when an answer is wanted). A response: {"responseId":"<callbackId of the call>",
 *   "responseData":"<text>"}. data/responseData are text (a page-sent object or array is taken as its JSON text).
 * - Page -> Java: the page navigates to "yy://" + URL-encoded message JSON (URLEncoder.encode(json, "UTF-8")
 *   works); BridgeWebViewClient.shouldOverrideUrlLoading takes it and returns true.
 * - Java -> page: loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + json + ");"),
 *   always on the main thread; every '%' in json is written as the JSON escape backslash-u0025 (javascript:
 *   URLs are percent-decoded), so the text between the prefix and ");" parses as JSON to the message sent.
 *   Java's callbackIds are "java_<n>".
 * - On page finish the client loads "javascript:" + PAGE_SCRIPT (window.WebViewJavascriptBridge with
 *   registerHandler(name, fn(data, reply)), callHandler(name, data, fn(responseData)); it fires the document
 *   event WebViewJavascriptBridgeReady). A page call to a name with no handler goes to the default handler.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebView extends WebView {

    static final String SCHEME = "yy://";
    static final String TO_PAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
    static final String PAGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},seq=0;"
            + "function send(msg){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + SCHEME + "'+encodeURIComponent(JSON.stringify(msg));"
            + "document.documentElement.appendChild(f);"
            + "setTimeout(function(){f.parentNode.removeChild(f);},100);}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var msg={handlerName:name,data:data};"
            + "if(cb){msg.callbackId='js_'+(++seq);callbacks[msg.callbackId]=cb;}send(msg);},"
            + "_handleMessageFromNative:function(msg){"
            + "if(msg.responseId){var cb=callbacks[msg.responseId];delete callbacks[msg.responseId];"
            + "if(cb)cb(msg.responseData);return;}"
            + "var fn=handlers[msg.handlerName];"
            + "if(fn)fn(msg.data,function(d){if(msg.callbackId)send({responseId:msg.callbackId,responseData:d});});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;
    private int callbackSeq;

    public BridgeWebView(Context context) {
        super(context);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String name, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "java_" + (++callbackSeq);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        dispatch(message);
    }

    /** A bridge URL from the page: a call to a Java handler or the answer to a callHandler. */
    void handleMessage(String url) {
        JSONObject message;
        try {
            message = new JSONObject(URLDecoder.decode(url.substring(SCHEME.length()), "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            return;
        }
        String responseId = message.optString("responseId");
        if (!responseId.isEmpty()) {
            CallBackFunction callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(message.optString("responseData"));
            }
            return;
        }
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        final String callbackId = message.optString("callbackId");
        handler.handler(message.optString("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId.isEmpty()) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                dispatch(response);
            }
        });
    }

    private void dispatch(JSONObject message) {
        final String js = TO_PAGE + message.toString().replace("%", "\\u0025") + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(js);
                }
            });
        }
    }
}
