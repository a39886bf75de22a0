/*
 * Shows banner ads inside an activity's content frame. A show request reports to AdStatsReporter,
 * then either draws at once on the main thread or hands the drawing to TaskRunner from other
 * threads. Drawing finds or creates a single container tagged with the banner_view id and re-adds
 * it on top with the requested gravity. BannerAdHelper then loads the unit into that container.
 */
package com.talnero.ads.facade;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.talnero.ads.loader.helper.BannerAdHelper;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.TaskRunner;
import com.talnero.resource.ResourceIds;

import com.talnero.common.assertions.Logger;
import sdk.core.runtime.AppContext;
import app.stats2.AdStatsReporter;

public class BannerAd {

    public static void preloadBanner(String unitId) {
        BannerAdHelper.preloadBannerAd(unitId, false);
        AdStatsReporter.reportCpBannerAd(GlobalStore.getContext(), unitId, "preloadBannerAd");
    }

    /**
     * Uses whatever activity AppContext reports as current. If that activity is null, the draw
     * step returns without showing anything, but both stats events are still reported.
     */
    public static void showBanner(final String unitId, final int gravity) {
        Logger.debug("BannerAd", "#showBanner unitId = " + unitId + " , " + gravity);
        Activity activity = AppContext.getCurrentActivity();
        showBannerWithActivity(unitId, activity, gravity);
        AdStatsReporter.reportCpBannerAd(GlobalStore.getContext(), unitId, "showBanner_no_activity");
    }

    public static void showBannerWithActivity(final String unitId, final Activity activity, final int gravity) {
        Logger.debug("BannerAd", "#showBanner with activity , gravity = " + (gravity == Gravity.BOTTOM ? "BOTTOM" : "TOP"));
        AdStatsReporter.reportCpBannerAd(GlobalStore.getContext(), unitId, "showBanner_activity");
        // Android views may only be changed on the main thread, so off that thread the drawing is
        // deferred into a TaskRunner callback, whose Exception argument is ignored.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            TaskRunner.exec(new TaskRunner.Callback() {
                @Override
                public void callback(Exception e) {
                    showBannerOnActivity(activity, gravity, unitId);
                }
            });
        } else {
            showBannerInView(activity, gravity, unitId);
        }
    }

    public static void hideBanner() {
        Logger.debug("BannerAd", "#hiddenBannerAd");
        BannerAdHelper.hiddenBannerAd();
    }

    public static void showBannerOnActivity(Activity activity, final int gravity, String unitId) {
        showBannerInView(activity, gravity, unitId);
    }

    public static void showBannerInView(Activity activity, final int gravity, String unitId) {
        if (activity == null) {
            return;
        }
        FrameLayout parent = activity.findViewById(android.R.id.content);
        FrameLayout view = parent.findViewById(ResourceIds.ViewIds.banner_view);
        if (view == null) {
            view = new FrameLayout(activity);
            view.setId(ResourceIds.ViewIds.banner_view);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(BannerAdHelper.getBannerAdWidth(), BannerAdHelper.getBannerAdHeight());
        // CENTER_HORIZONTAL is always ORed in; for example, Gravity.BOTTOM becomes
        // CENTER_HORIZONTAL|BOTTOM, which centres the banner along the bottom edge.
        lp.gravity = Gravity.CENTER_HORIZONTAL | gravity;
        // Removing the container first lets an existing one be re-added as the last child, so it
        // draws above the other content; a new container has nothing to remove.
        parent.removeView(view);
        parent.addView(view, parent.getChildCount(), lp);
        BannerAdHelper.loadBannerAd(unitId, view);
    }
}
