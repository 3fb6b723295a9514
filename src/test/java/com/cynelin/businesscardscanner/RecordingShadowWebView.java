package com.cynelin.businesscardscanner;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view, keeping every script that the bridge evaluates (its answers to the page)
 * rather than only the last one.
 */
@Implements(WebView.class)
public class RecordingShadowWebView extends ShadowWebView {
    public static final List<String> evaluatedScripts = new ArrayList<>();

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        synchronized (evaluatedScripts) {
            evaluatedScripts.add(script);
        }
    }
}
