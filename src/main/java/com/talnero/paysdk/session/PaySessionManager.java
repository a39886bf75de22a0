/*
 * Keeps the live payment sessions in a process-wide SparseArray keyed by the int manager key that
 * PayResultDispatcher uses, and copies them to SettingsStore so they can be rebuilt after the
 * process is recreated. saveSessions writes each session's JSON under its key as a string, and
 * restoreSession reads one back only when memory has none. init runs the one-time SDK start-up:
 * context, pay timer, a start stats event, lifecycle tracking, optional H5 preload, component
 * setup and the cached exception upload.
 */
package com.talnero.paysdk.session;

import android.app.Application;
import android.text.TextUtils;
import android.util.SparseArray;

import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.paysdk.base.activity.ActivityLifecycleManager;
import com.talnero.paysdk.core.init.ComponentInitializer;
import com.talnero.paysdk.core.stats.StatsCollector;
import com.talnero.paysdk.core.store.PayTimeRecorder;
import com.talnero.paysdk.core.store.SettingsStore;
import com.talnero.paysdk.service.SPPreLoadWebService;

/**
 * 支付会话管理类，支持会话的保存与恢复
 */
public class PaySessionManager {

    private SparseArray<PaySession> sessions;

    /**
     * Read and set only inside the synchronized init, so start-up runs once per process.
     */
    private boolean initialized = false;

    public PaySessionManager() {
        sessions = new SparseArray<>();
    }

    private static class InstanceHolder {
        public static PaySessionManager INSTANCE = new PaySessionManager();
    }

    public static PaySessionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void putSession(int sessionKey, PaySession session) {
        sessions.put(sessionKey, session);
    }

    public void removeSession(int sessionKey) {
        sessions.remove(sessionKey);
    }

    public void saveSessions() {
        // Overwrites any earlier stored entry for the same key, and null slots are skipped.
        // removeSession does not touch these stored entries.
        for (int i = 0; i < sessions.size(); i++) {
            int sessionKey = sessions.keyAt(i);
            PaySession session = sessions.get(sessionKey);
            if (session != null) {
                String json = session.toJson();
                Logger.debug("SPPayManager", "onSave: [" + sessionKey + "]=" + json);
                SettingsStore.put("" + sessionKey, json);
            }
        }
    }


    public PaySession getSession(int sessionKey) {
        return sessions.get(sessionKey);
    }

    public SparseArray<PaySession> getSessions() {
        return sessions;
    }

    public void restoreSession(int sessionKey) {
        // An in-memory session wins; the stored JSON is read only when the key is absent.
        if (sessions.get(sessionKey) == null) {
            String serialized = SettingsStore.get("" + sessionKey);
            if (!TextUtils.isEmpty(serialized)) {
                Logger.debug("SPPayManager", "onRestore: [" + sessionKey + "]=" + serialized);
                // fromJson returns null on unreadable JSON, and that null is put as it is, so
                // getSession still returns null for the key.
                PaySession session = PaySession.fromJson(serialized);
                sessions.put(sessionKey, session);
            }
        }
    }

    public String getSessionKeys() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sessions.size(); i++) {
            // Each key is followed by a semicolon, for example "3;17;"; an empty map gives "".
            sb.append(sessions.keyAt(i) + ";");
        }

        return sb.toString();
    }

    public synchronized void init(Application application) {
        init(application, true);
    }

    public synchronized void init(Application application, boolean withH5Opt) {
        if (!initialized) {
            // Set before the work below, so a failure part-way through is not retried by a later
            // call.
            initialized = true;
            // A context the host set earlier is kept.
            if (GlobalStore.getContext() == null) {
                GlobalStore.setContext(application);
            }
            PayTimeRecorder.init();
            StatsCollector.getInstance().collect("VE_Click", "/App/Start/0",  null);
            // With a null application, only the context check, the timer and the stats event run.
            if (application != null) {
                ActivityLifecycleManager.getInstance().register(application);
                if (withH5Opt) {
                    //开启H5预加载优化
                    SPPreLoadWebService.startPreload(application);
                }
                ComponentInitializer.initialize(application);
                //缓存异常上传
                ExceptionUploadHelper.uploadException(application);
            }
        }
    }

    public synchronized void initWithAdAppId(Application application, String adAppId) {
        init(application);
        // Runs on every call, even after init has already happened, so the latest id replaces the
        // stored one.
        SettingsStore.put("ad_app_id", adAppId);
    }
}
