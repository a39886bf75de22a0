package com.talnero.common.httpInterface;

import com.talnero.common.assertions.Logger;

import java.lang.reflect.Proxy;

class HttpInterfaceByOkhttp extends AbsHttpInterface implements IHttpInteface{
    private final String TAG ="HttpInterfaceByOkhttp";

	HttpInterfaceByOkhttp() {
	}
	
	/**
	 * Returns a proxy whose calls all reach invoke, or null if creation fails, for example when
	 * interfaceClass is not an interface.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T requestData(Class<T> interfaceClass) {
		T proxyInstance = null;
		try {
			proxyInstance = (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(),
					new Class<?>[] { interfaceClass }, this);
		}catch (Exception e) {
			Logger.verboseError(TAG,e);
		}
		return proxyInstance;
	}

}
