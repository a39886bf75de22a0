package com.talnero.paysdk.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of the cashier pages: scripts and DOM storage on, as they need.
 */
public class SPWebView extends WebView {

    public SPWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
