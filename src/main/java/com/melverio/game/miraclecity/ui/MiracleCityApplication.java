/*
 * At process start, records the package name and sets ZH_CN when the locale equals Locale.CHINA.
 * It builds the provider authority as the package name plus ".MiracleCity" before initUriMatcher
 * runs, then logs one analytics event.
 */
package com.melverio.game.miraclecity.ui;

import android.app.Application;

import com.melverio.game.miraclecity.model.DatabaseHelper;
import com.melverio.game.miraclecity.provider.MiracleCity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Locale;

public class MiracleCityApplication extends Application {

	public static GoogleAnalyticsTracker tracker;
	public static boolean ZH_CN = false;
	public static String PACKAGE;

	@Override
	public void onCreate() {
		super.onCreate();

		PACKAGE = getPackageName();

		Locale locale = getResources().getConfiguration().locale;
		if (locale.equals(Locale.CHINA)) {
			ZH_CN = true;
		}

		MiracleCity.AUTHORITY = new StringBuilder(getPackageName()).append(".MiracleCity").toString(); 
		DatabaseHelper.initUriMatcher();

		tracker = GoogleAnalyticsTracker.getInstance();

		// Any analytics exception is swallowed so startup continues.
		try {
			tracker.startNewSession("UA-00000000-0", 60, this);
			tracker.trackEvent("application", "onCreate", "", 0);
			tracker.stopSession();
		} catch (Exception e) {
		}
	}

}
