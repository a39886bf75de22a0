/*
 * Preloads a list of web pages one at a time in an off-screen web view held by a background
 * service, only below Android O. startPreload waits 20 seconds, takes the stored list or resolves
 * one from the production cashier URL, stores it, and starts the service with the list as an
 * intent extra. onStartCommand parses the list and loads index 0. Each load arms a timeout, and
 * the web view client either reports an error or marks the page loaded and schedules the next
 * index. The service releases the web view and stops itself once the index runs past the list.
 */
package com.talnero.paysdk.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnero.common.assertions.Logger;
import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.paysdk.config.server.ServerType;
import com.talnero.paysdk.core.stats.StatsCollector;
import com.talnero.paysdk.core.store.SettingsStore;
import com.talnero.paysdk.pay.entry.SPBuildType;
import com.talnero.paysdk.preload.UrlList;
import com.talnero.paysdk.web.SPWebView;

import java.util.HashMap;
import java.util.Map;

public class SPPreLoadWebService extends Service {
    /**
     * List for the current run, replaced on each start; the handler and web view client read the
     * item at urlIndex from it.
     */
    private UrlList urlList;
    private static String TAG = "SPPreLoadWebService";
    private WebView webView;
    /**
     * Set by either onReceivedError overload during a load, cleared before each load, and read by
     * onPageFinished to choose between the failure path and marking the page loaded.
     */
    private boolean pageError = false;
    private int urlIndex = 0;
    /**
     * Set in onDestroy so that a later closeService does not call stopSelf again.
     */
    private boolean destroyed = false;

    /**
     * Message codes: 1 is the load timeout posted by loadUrl, 2 is a page that finished with an
     * error, and 3 moves on to the next page.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                case 2:
                    // 超时或失败
                    UrlList.UrlItem item = urlList.getItem(urlIndex);
                    Logger.debug(TAG, "need reload code=" + message.what + " url=" + (item != null ? item.url : ""));
                    // The loaded flag is cleared before isAvailable is asked, and the same item is
                    // retried only while isAvailable returns true; loadUrl raises loadCount on
                    // each attempt.
                    if (item != null) {
                        item.loaded = false;
                    }

                    if (item != null && item.isAvailable()) {
                        loadUrl(urlIndex);
                    } else {
                        preloadNext();
                    }
                    break;
                case 3:
                    preloadNext();
                    break;
            }

            return false;
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped by releaseResources, so no timeout or next-page step runs
        // after the service is destroyed.
        destroyed = true;
        releaseResources();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);

        // On O and later the service does no work; startPreload also returns early there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return result;
        }

        // A start without an intent carries no list, so the service shuts down.
        if (intent == null) {
            closeService();
            return result;
        }

        try {
            String preloadValues = intent.getStringExtra(PREFERENCE_KEY);
            // An empty extra is reported to stats together with the currently stored list value
            // before the service stops.
            if (TextUtils.isEmpty(preloadValues)) {
                Map<String, String> extras = new HashMap<>();
                extras.put("preloadUrl", SettingsStore.get(PREF_PRELOAD_WEB_URLS));
                StatsCollector.getInstance().collect(this, "VE_Result", "/Cashier/Preload/0", extras);

                closeService();
                return result;
            }
            // 更新urlList
            urlList = new UrlList(preloadValues);
            Logger.debug(TAG, "onStartCommand mUrlList=" + urlList.items);

            // A second start can arrive while a run is in progress, so its pending messages and
            // page load are cleared before index 0 is loaded again.
            prepareUrls();
            if (urlList != null && urlList.isValid() && urlList.items != null && urlList.items.size() > 0) {
                urlIndex = 0;
                loadUrl(urlIndex);
            } else {
                closeService();
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * With two items, finishing index 1 makes the index 2, getItem returns null, and the service
     * closes.
     */
    private void preloadNext() {
        urlIndex++;
        if (urlList.getItem(urlIndex) != null) {
            loadUrl(urlIndex);
        } else {
            closeService();
        }
    }

    /**
     * Reached from the handler, from loadUrl failures and from onStartCommand, so it must tolerate
     * an already released web view.
     */
    private void closeService() {
        releaseResources();

        Logger.debug(TAG, "closeService isDestroy=" + destroyed);
        if (!destroyed) {
            try {
                stopSelf();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Intent extra key shared by startPreload, which writes it, and onStartCommand, which reads
     * it.
     */
    static final String PREFERENCE_KEY = "com.talnero.paysdk.urls";

    /**
     * Settings key under which the list string is kept between starts.
     */
    private static final String PREF_PRELOAD_WEB_URLS = "shareit_pay_preload_web_urls";

    /**
     * 开始预加载Url. 延迟 20s 启动service
     */
    public static void startPreload(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        if (context == null) {
            return;
        }
        // 20 * 1000 = 20000 ms on the main looper; the context is held by the runnable until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String preloadValues = SettingsStore.get(PREF_PRELOAD_WEB_URLS);
                    if (TextUtils.isEmpty(preloadValues)) {
                        // Only when nothing is stored is the list resolved from the production
                        // cashier URL; a non-empty result is stored straight away.
                        preloadValues = UrlList.resolveUrls(ApiUrlBuilder.build(ServerType.CashierUrl, SPBuildType.Prod));
                        if (!TextUtils.isEmpty(preloadValues)) {
                            SettingsStore.put(PREF_PRELOAD_WEB_URLS, preloadValues);
                        }
                    }

                    // Runs for stored values too, so a stored list that is no longer valid is
                    // cleared and resolved again on the next start.
                    saveUrls(context, preloadValues);

                    if (TextUtils.isEmpty(preloadValues) || !UrlList.isValidUrlList(preloadValues)) {
                        Logger.debug(TAG, "preloadValues is null or invalid");
                        return;
                    }

                    Intent i = new Intent(context, SPPreLoadWebService.class);
                    i.putExtra(PREFERENCE_KEY, preloadValues);
                    context.startService(i);
                } catch (Exception e) {
                }
            }
        }, 20 * 1000);
    }

    private void loadUrl(int which) {
        UrlList.UrlItem item = urlList.getItem(which);
        if (item == null) {
            closeService();
            return;
        }
        Logger.debug(TAG, "startLoadUrl url=" + item.url);
        // An item without a URL is skipped after one second through message 3, with no load
        // counted and no timeout armed.
        if (TextUtils.isEmpty(item.url)) {
            handler.sendEmptyMessageDelayed(3, 1000);
            return;
        }
        try {
            // Created once and reused for every item; releaseResources sets it to null, so the
            // next run builds a new one.
            if (webView == null) {
                webView = new SPWebView(this);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Logger.debug(TAG, "onPageFinished url=" + url);
                        // A finished page cancels the pending timeout whether or not an error was
                        // seen.
                        handler.removeMessages(1);
                        if (pageError) {
                            handler.sendEmptyMessage(2);
                        } else {
                            UrlList.UrlItem currentItem = urlList.getItem(urlIndex);
                            if (currentItem != null) {
                                currentItem.loaded = true;
                            }
                            handler.sendEmptyMessageDelayed(3, 1000);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                        super.onPageStarted(webView, url, favicon);
                        Logger.debug(TAG, "onPageStarted url=" + url);
                    }

                    // Both error callbacks, the request-based one from API 23 and the older
                    // code-based one, only set pageError; the outcome is decided in
                    // onPageFinished.
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(webView, request, error);
                        pageError = true;
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                        return super.shouldInterceptRequest(webView, request);
                    }

                    @Override
                    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(webView, errorCode, description, failingUrl);
                        pageError = true;
                    }
                });
            }
            // Counting happens before the load, so every retry is included; pageError is reset so
            // an error from the previous page does not carry over.
            item.loadCount++;
            pageError = false;
            webView.loadUrl(item.url);
            // 3 * 60 * 1000 = 180000 ms; if onPageFinished has not removed this message by then,
            // the item is retried or skipped.
            handler.sendEmptyMessageDelayed(1, 3 * 60 * 1000);
        } catch (Throwable e) {
            Logger.e(TAG, "preload webview error " + e);
            closeService();
        }
    }

    /**
     * Keeps a valid list for the next start. An invalid one is dropped, so that the next start
     * resolves the list from the cashier URL again.
     */
    private static void saveUrls(final Context context, final String urls) {
        SettingsStore.put(PREF_PRELOAD_WEB_URLS, UrlList.isValidUrlList(urls) ? urls : "");
    }

    /**
     * A new list starts a new run: the previous run's pending timeout and next-page messages are
     * dropped and its page is stopped.
     */
    private void prepareUrls() {
        // A null token removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Used by both onDestroy and closeService; after it runs, webView is null and no messages
     * remain queued.
     */
    private void releaseResources() {
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
