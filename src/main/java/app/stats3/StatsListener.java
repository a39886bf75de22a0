/*
 * Base class for stats back ends: it stores the enabled and reportOnly flags given to the
 * constructor, declares abstract session, page, event and error callbacks, and supplies defaults
 * for the rest. The default init just calls onStart, shouldReport returns false and getStatus
 * returns 0, so a subclass that keeps these defaults reports nothing and shows no pending work.
 */
package app.stats3;

import android.content.Context;

import java.util.HashMap;

public abstract class StatsListener {
	private boolean enabled;
	private boolean reportOnly;

	public StatsListener(boolean enabled, boolean reportOnly) {
		this.enabled = enabled;
		this.reportOnly = reportOnly;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public boolean getReportOnly() {
		return reportOnly;
	}

	public void init(Context context, HashMap<String, String> params) {
		// A subclass that overrides init without calling super skips this onStart call.
		onStart(context);
	}

	public abstract void onStart(Context context);

	public void onSessionEnd(Context context, String reason) {
	}

	public abstract void onStop(Context context);

	public void onResume() {

	}

	public boolean shouldReport(Context context, String eventId) {
		return false;
	}

	public abstract void flush();

	public abstract void onPageStart(Context context, String pageName);

	public abstract void onPageEnd(Context context, String pageName);

	public abstract void logEvent(Context context, String eventId, String label);

	public abstract void logEventWithParams(Context context, String eventId,
			HashMap<String, String> params);

	public abstract void logEventWithParamsCount(Context context,
			String eventId, HashMap<String, String> params, int count);

	public abstract void logError(Context context, Throwable throwable);

	public int getStatus(Context context) {
		return 0;
	}
}
