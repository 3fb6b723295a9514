package com.cynelin.businesscardscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the page's part: launches MainActivity as Android would, then sends plugin calls to the
 * bridge's androidBridge interface as the page's JavaScript does, and reads the answers that the
 * bridge sends back to the page.
 */
public class PageBridge {
    private static final String ANSWER_PREFIX = "window.Capacitor.fromNative(";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final MessageHandler messageHandler;
    private int nextCallbackId = 1;

    private PageBridge() {
        // Capacitor checks the version of the system's WebView, which Robolectric leaves unset.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "130.0.6723.102";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        RecordingShadowWebView.evaluatedScripts.clear();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        messageHandler = (MessageHandler) ((ShadowWebView) shadowOf(activity.getBridge().getWebView()))
                .getJavascriptInterface("androidBridge");
    }

    public static PageBridge launch() {
        return new PageBridge();
    }

    /** Sends a call as the page does and returns its callback id. */
    public String send(String pluginId, String methodName, JSONObject options) throws JSONException {
        String callbackId = String.valueOf(nextCallbackId++);
        JSONObject message = new JSONObject()
                .put("type", "message")
                .put("callbackId", callbackId)
                .put("pluginId", pluginId)
                .put("methodName", methodName)
                .put("options", options);
        messageHandler.postMessage(message.toString());
        return callbackId;
    }

    /** Sends a call and waits for its answer. */
    public JSObject call(String pluginId, String methodName, JSONObject options) throws Exception {
        JSObject answer = answer(send(pluginId, methodName, options), 10_000);
        if (answer == null) {
            throw new AssertionError(pluginId + "." + methodName + " got no answer");
        }
        return answer;
    }

    /**
     * Hands the result of a finished activity, which a plugin started with the given intent, back
     * to MainActivity, as Android would.
     */
    public void returnResult(Intent startedIntent, Activity finished) {
        shadowOf(activity).receiveResult(startedIntent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The message of a rejected call's answer. */
    public static String errorMessage(JSObject answer) throws JSONException {
        if (answer.getBoolean("success")) {
            throw new AssertionError("expected a rejection: " + answer);
        }
        return answer.getJSObject("error").getString("message");
    }

    /**
     * Runs the main looper until the bridge has answered the call, and returns the answer
     * ({callbackId, success, data or error, ...}), or null when none came within the time.
     */
    public JSObject answer(String callbackId, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (RecordingShadowWebView.evaluatedScripts) {
                for (String script : RecordingShadowWebView.evaluatedScripts) {
                    if (script.startsWith(ANSWER_PREFIX)) {
                        JSObject answer = new JSObject(script.substring(ANSWER_PREFIX.length(), script.length() - 1));
                        if (callbackId.equals(answer.getString("callbackId"))) {
                            return answer;
                        }
                    }
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
