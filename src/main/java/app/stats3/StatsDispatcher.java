/*
 * Implements StatsListener by forwarding each callback to the EventManager singleton, which the
 * constructor initialises with the context and app id. The static setters configure EventManager
 * globally rather than this instance. Page and event callbacks all funnel into
 * EventManager.sendEvent with differing label, count and parameter arguments, while onPageEnd and
 * logError do nothing.
 */
package app.stats3;

import android.content.Context;

import com.talnero.stats.EventManager;

import java.util.HashMap;
import java.util.List;

public final class StatsDispatcher extends StatsListener {
	public StatsDispatcher(Context context, String appId, boolean enable,
			boolean reportOnly) {
		// The enable and reportOnly flags are only stored by the base class; nothing in this class
		// reads them.
		super(enable, reportOnly);
		EventManager.getInstance().init(context, appId);
	}

	public static void setListener(StatsListener listener) {
		EventManager.setListener(listener);
	}

	public static void setUserId(String userId) {
		EventManager.setUserId(userId);
	}

	public static void setChannel(String channel) {
		EventManager.setChannel(channel);
	}

	@Override
	public void onStart(Context context) {
		EventManager.getInstance().startSession(context);
	}

	@Override
	public void onSessionEnd(Context context, String reason) {
		EventManager.getInstance().endSession(reason);
	}

	@Override
	public void onStop(Context context) {
		EventManager.getInstance().stopSession(context);
	}

	@Override
	public boolean shouldReport(Context context, String eventId) {
		return EventManager.getInstance().shouldReport(eventId);
	}

	public void recordEvent(String eventId) {
		EventManager.getInstance().recordEvent(eventId);
	}

	@Override
	public int getStatus(Context context) {
		// Status here is EventManager's pending event count, where the base class default is 0.
		return EventManager.getInstance().getPendingCount();
	}

	@Override
	public void flush() {
		EventManager.getInstance().flush();
	}

	@Override
	public void onPageStart(Context context, String pageName) {
		// The page name is sent as the event id, with no label, a count of 0 and no parameters.
		EventManager.getInstance().sendEvent(pageName, (String) null, 0L, (List) null);
	}

	@Override
	public void onPageEnd(Context context, String pageName) {
	}

	public void setPageName(String pageName) {
		EventManager.getInstance().setPageName(pageName);
	}

	@Override
	public void logEvent(Context context, String eventId, String label) {
		// The label is passed through; count stays 0 and parameters null.
		EventManager.getInstance().sendEvent(eventId, label, 0L, (List) null);
	}

	@Override
	public void onResume() {
		EventManager.getInstance().resume();
	}

	@Override
	public void logEventWithParams(Context context, String eventId,
			HashMap<String, String> params) {
		EventManager.getInstance().sendEvent(eventId, null, 0L, params);
	}

	@Override
	public void logError(Context context, Throwable throwable) {
	}

	@Override
	public void logEventWithParamsCount(Context context, String eventId,
			HashMap<String, String> params, int count) {
		// Unlike logEventWithParams, which always sends a count of 0, this passes the caller's
		// count.
		EventManager.getInstance().sendEvent(eventId, null, count, params);
	}

	@Override
	public void init(Context context, HashMap<String, String> params) {
		// Replaces the base init, which would call onStart, so no session starts here; only
		// EventManager is initialised with the params.
		EventManager.getInstance().init(context, params);
	}
}
