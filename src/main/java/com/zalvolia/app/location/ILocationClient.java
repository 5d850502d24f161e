/*
 * Declares a lifecycle contract: set up an engine manager with a Context, then create and
 * terminate hooks.
 */
package com.zalvolia.app.location;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

public interface ILocationClient {

	public void initEngineManager(Context context)
			throws InvocationTargetException;

	public void onCreate();

	public void onTerminate();

}
