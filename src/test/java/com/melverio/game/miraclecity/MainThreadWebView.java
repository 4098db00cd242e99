package com.melverio.game.miraclecity;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A web view as a device has it: a page loaded from any thread but the main one throws and never loads. */
@Implements(WebView.class)
public class MainThreadWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("WebView.loadUrl called on thread " + Thread.currentThread().getName());
        }
        super.loadUrl(url);
    }
}
