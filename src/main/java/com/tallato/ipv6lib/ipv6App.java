package com.tallato.ipv6lib;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the helpers that read it when their class loads, and the
 * target list that the monitor screens and the probing service share.
 */
public class ipv6App extends Application {

	private static Context context;
	public static String monitorJsonString;
	public static TargetList TL;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: storageUtils, timeUtils and networkUtilities read it when they load.
		context = getApplicationContext();
		monitorJsonString = storageUtils.retrieveString("monitorJsonPersistentString");
		TL = storageUtils.initializeTargetList();
	}

	public static Context getContext() {
		return context;
	}
}
