/*
 * Turns calls on annotated interface methods into HTTP requests. invoke reads the parameter, host,
 * URL and verb annotations into a GameRequest. httpConnection merges in the default parameters and
 * runs the request through the shared GameClientManager. Gson then parses the response body into
 * the method's declared return type. A non-200 result or a parse failure surfaces as a
 * GameException. Each request that reaches the network step is timed and reported as a stats event
 * by collectConnectionResult.
 */
package com.talnero.common.httpInterface;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talnero.analytics.EventValues;
import com.talnero.analytics.Stats;
import com.talnero.common.assertions.Logger;
import com.talnero.common.cache.GlobalStore;
import com.talnero.common.utils.TaskRunner;
import com.talnero.common.ui.ErrorReporter;
import com.talnero.common.netcore.AHost;
import com.talnero.common.netcore.EMethod;
import com.talnero.common.netcore.GET;
import com.talnero.common.netcore.GameClientManager;
import com.talnero.common.netcore.GameException;
import com.talnero.common.netcore.GameRequest;
import com.talnero.common.netcore.GameResponse;
import com.talnero.common.netcore.IHost;
import com.talnero.common.netcore.POST;
import com.talnero.common.netcore.Param;
import com.talnero.common.netcore.Url;
import com.talnero.net.NetworkInfoUtils;

import app.stats3.StatsDispatcher;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbsHttpInterface implements InvocationHandler {

	/**
	 * Duration bucket boundaries in seconds, passed to EventValues.getDurationScope to group
	 * request times in the stats event.
	 */
	private static final float[] REQ_DURATIONS = new float[]{0.1f, 0.2f, 0.5f, 0.8f, 1, 1.5f, 2, 2.5f, 3, 3.5f, 4, 4.5f, 5, 6f, 7f, 8f, 9f, 10f, 12f, 15f};
    private final String TAG = "AbsHttpInterface";
	/**
	 * Client at index 0 from GameClientManager; httpConnection executes each request through it.
	 */
	private GameClientManager mClientManager;
	
    public AbsHttpInterface() {
		mClientManager = GameClientManager.getInstance(0);
	}

	/**
	 * Records one stats event per request. The event name is the last '/' segment of function with
	 * hyphens removed, so "user/get-level" becomes "gameconn_getlevel". ms is the elapsed wall
	 * time, reported both bucketed in seconds (1234 ms is passed as 1.234) and raw.
	 */
	private void collectConnectionResult(String function, Exception exception, long ms) {
		String conn = function;
		String[] parts = function.split("/");
		if (parts.length > 1) {
			conn = parts[parts.length - 1];
		}
		try {
			Pair<Boolean, Boolean> networkState = NetworkInfoUtils.getNetworkState(GlobalStore.getContext());
			HashMap<String, String> extras = new LinkedHashMap<>();
			String result = (exception == null) ? "success" : "failed";
			extras.put("result", result);

			extras.put("network", EventValues.getNetworkValue(networkState));
			extras.put("msg", (exception == null) ? null : exception.getMessage());
			extras.put("duration", EventValues.getDurationScope(ms / 1000f, REQ_DURATIONS));
			// Uses the cause's class when there is one, so a wrapped failure is reported by its
			// underlying type rather than the wrapper.
			final String exceptionName = exception == null ? null : ((exception.getCause() != null ? exception.getCause() : exception)).getClass().getSimpleName();
			extras.put("exception", exceptionName);
			extras.put("duration_ex", String.valueOf(ms));
			Stats.onSpecialEvent(GlobalStore.getContext(), "gameconn_" + conn.replaceAll("-", ""), extras, StatsDispatcher.class);
			Logger.debug(TAG, "collectConnectionResult:" + extras);
	  	} catch (Exception e) {
	  		Logger.debugError(TAG, "collectConnectionResult failed", e);
	  	}
	}
	
	/**
	 * Sends request with the default parameters plus params and returns the raw result data only
	 * for code 200. Any other code becomes a GameException carrying that code and the server's
	 * error message.
	 */
	protected Object httpConnection(final GameRequest request, Map<String, String> params) throws GameException {
		try {
			// attach the default request parameters
			request.setParams(ParamsHelper.getDefaultParams(params));
			GameResponse response = mClientManager.execute(request);
			int resultCode = response.getResultCode();
			
            if (Logger.isDebugVersion()) {
            	// Debug builds also show a server 500 as a long error report, scheduled through
            	// TaskRunner. Release builds go straight to the exception below.
            	if (resultCode == 500) {
            		Logger.verbose(TAG, " is " + request.getFunction() + ", err = " + 500);
            		TaskRunner.exec(new TaskRunner.CallbackTask() {
						@Override
						public void callback(Exception exception) {
							 ErrorReporter.report("SERVER ERR(500): " + request.getFunction(), Toast.LENGTH_LONG);
						}
					});
            	}
            }
 
			if (resultCode == 200) {
				return response.getResultData();
			} else {
				Logger.verbose(TAG, " is " + request.getFunction() + ", err = " + resultCode);
				GameException exception =  new GameException(response.getResultCode(), "resultCode is not 200! resultCode = " + resultCode + " errorMsg : " + response.getErrorMsg());
				exception.setErrorMsg(response.getErrorMsg());
				throw exception;
			}
			
		} catch (Exception error) {
			throw error;
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws GameException {

		GameRequest request = new GameRequest();
		
		// get params
		Map<String, String> params = null;
		Annotation[][] annotations = method.getParameterAnnotations();
		if (annotations != null) {
			int index = 0;
			params = new HashMap<String, String>();

			for (Annotation[] annotationArray : annotations) {
				for (Annotation annotation : annotationArray) {
					if (annotation instanceof Param) {
						String key = ((Param) annotation).value();
						if (!TextUtils.isEmpty(key)) {
							// Null arguments, missing arguments and empty keys are skipped, so an
							// optional parameter passed as null is left out of the request.
							if (args != null && index < args.length &&  args[index] != null) {
								params.put(key, args[index].toString());
							}
						}
					} else {
						if (Logger.isDebugVersion()) {
							Logger.verbose(TAG, "Param annotation is null");
							TaskRunner.exec(new TaskRunner.CallbackTask() {
								@Override
								public void callback(Exception exception) {
									ErrorReporter.report(" Param Annotation is  null", Toast.LENGTH_LONG);
								}
							});
						}
					}
					index++;
				}
			}
		}
		
		AHost hostAnnotation = method.getDeclaringClass().getAnnotation(AHost.class);
		if (Logger.isDebugVersion()) {
			if (hostAnnotation == null) {
				Logger.verbose(TAG, "iHosst annotation is null");
				TaskRunner.exec(new TaskRunner.CallbackTask() {
					@Override
					public void callback(Exception exception) {
						 ErrorReporter.report("iHosst annotation is null", Toast.LENGTH_LONG);
					}
				});
			}
		}
		Class<?> hostClass = hostAnnotation.host();
		
		if (null != hostClass) {
			IHost host = null;
			try {
				// The host class needs a public no-argument constructor. If instantiation fails,
				// host stays null and null is still set on the request.
				host = (IHost) hostClass.newInstance();
			} catch (Exception e) {
				if (Logger.isDebugVersion()) {
					Logger.verbose(TAG, "IHost newInstance is fail");
					TaskRunner.exec(new TaskRunner.CallbackTask() {
						@Override
						public void callback(Exception exception) {
							 ErrorReporter.report("IHost newInstance is fail", Toast.LENGTH_LONG);
						}
					});
				}
			}
			request.setHost(host);
		}

		Url url = method.getAnnotation(Url.class);
		if (Logger.isDebugVersion()) {
			if (url == null ||  TextUtils.isEmpty(url.method())) {
				Logger.verbose(TAG, "Url Annotation is null");
				TaskRunner.exec(new TaskRunner.CallbackTask() {
					@Override
					public void callback(Exception exception) {
						 ErrorReporter.report("Url Annotation is null", Toast.LENGTH_LONG);
					}
				});
			}
		}
		String function = url.method();
		request.setFunction(function);
		
		GET get = method.getAnnotation(GET.class);
		POST post = method.getAnnotation(POST.class);
		if (Logger.isDebugVersion()) {
			if (get == null && post == null) {
				Logger.verbose(TAG, "get and post Annotationis null");
				TaskRunner.exec(new TaskRunner.CallbackTask() {
					@Override
					public void callback(Exception exception) {
						 ErrorReporter.report("get and post Annotation  is null", Toast.LENGTH_LONG);
					}
				});
			}
		}
		// With neither annotation present, no verb is set on the request here.
		if (get != null) {
			request.setEMethod(EMethod.GET);
		} else if (post != null) {
			request.setEMethod(EMethod.POST);
		}
		
		// get return class type
		Type returnType = method.getGenericReturnType();
		Object returnObj = null;
		method.getParameterTypes();

		long startTime = System.currentTimeMillis();
		Exception httpEx = null;
		try {
			Object result = httpConnection(request, params);
			// Parsing is skipped for null or empty bodies and for void methods, whose generic
			// return type prints as "void"; in those cases the proxy returns null.
			if (result != null && !TextUtils.isEmpty(result.toString())
					&& returnType != null && !"void".equals(returnType.toString())) {
				try {
					returnObj = new Gson().fromJson(result.toString(),
							returnType);
				} catch (Exception e) {
					// Parse failures are rethrown as GameException with code -1007, so callers see
					// one exception type for both server and parsing errors.
					throw new GameException(-1007, "Gson Automatic parsing is error");
				}
			}
		} catch (Exception e) {
			// Keeping the exception lets the finally block report this call as failed, and that
			// includes Gson parse errors raised above.
			httpEx = e;
			throw e;
		} finally {
			// report the outcome of every request
			collectConnectionResult(function, httpEx, System.currentTimeMillis() - startTime);
		}
		
		return returnObj;
	}
	
}
