/*
 * Holds process-wide objects in static fields so any screen can reach them without a context of
 * its own: the application context, the chosen language, the file cache, the settings and
 * web-history stores, a Volley request queue and an analytics tracker. onCreate fills these in a
 * fixed order. The context comes first because the lazy store getters and registerDownloadDirs
 * read it. The language is applied before anything else loads resources. The stores are created
 * before the download directories are written into the settings store.
 */
package com.mivevik.videodownloader;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivevik.vda.database.FileCache;
import com.mivevik.vda.database.SettingsStore;
import com.mivevik.vda.database.WebHistoryDao;
import com.mivevik.vda.download.entities.FileInfo;
import com.mivevik.vda.util.AppUtils;
import com.hw.avv.R;

import java.util.ArrayList;
import java.util.Locale;

public class MyApplication extends Application {

	/**
	 * Assigned at the start of onCreate; getContext, getIconImg and the lazy getters return null
	 * or fail if used before then.
	 */
	private static Context appContext;
	private static String localeCode;
	private static FileCache fileCache;
	private static SettingsStore settingsStore;
	private static WebHistoryDao dataStore;
	public static ArrayList<FileInfo> pendingVideos = new ArrayList<FileInfo>();
	private RequestQueue requestQueue;
	/**
	 * Either the stored language code or, when none is stored, the device default language.
	 */
	public static String language;
	private static GoogleAnalytics analytics;
	private static Tracker tracker;

	/**
	 * Returns null until initAnalytics has run in onCreate.
	 */
	public static Tracker getTracker() {
		return tracker;
	}

	/**
	 * The app's icon; its size is the size of the drawer's video thumbnails.
	 */
	public static Drawable getIconImg() {
		return appContext.getResources().getDrawable(R.mipmap.logo);
	}

	public static Context getContext() {
		return appContext;
	}

	/**
	 * Synchronized so two first callers cannot each build a store; onCreate normally replaces any
	 * lazily made instance with its own.
	 */
	public static synchronized SettingsStore getSettingsStore() {
		if (settingsStore == null)
			settingsStore = new SettingsStore(getContext());

		return settingsStore;
	}

	public static synchronized WebHistoryDao getDataStore() {
		if (dataStore == null)
			dataStore = new WebHistoryDao(getContext());

		return dataStore;
	}

	/**
	 * Registers the default directory, then the configured directory only when it differs, so the
	 * same path is not added twice here; e.g. if both resolve to the same folder, addDownloadDir
	 * is called once.
	 */
	private void registerDownloadDirs() {
		getSettingsStore().addDownloadDir(AppUtils.getDefaultDownloadDir(getContext()));

		if (!AppUtils.getDefaultDownloadDir(getContext()).equals(
				AppUtils.getDownloadDir(getContext()))) {
			getSettingsStore().addDownloadDir(AppUtils.getDownloadDir(getContext()));
		}
	}

	private void initAnalytics() {
		analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		// init language
		localeCode = AppUtils.getLanguage(appContext);
		// An empty code means no stored choice, so the device locale is kept and only recorded in
		// language.
		if (!localeCode.isEmpty()) {
			Locale locale = new Locale(localeCode);
			Configuration configuration = getResources().getConfiguration();
			configuration.locale = locale;
			// Rewrites the application resources' configuration so later string lookups use the
			// chosen locale.
			getResources().updateConfiguration(configuration,
					getResources().getDisplayMetrics());
			language = localeCode;
		} else {
			language = Locale.getDefault().getLanguage();
		}

		// init request queue
		requestQueue = Volley.newRequestQueue(this);
		fileCache = new FileCache(appContext);
		settingsStore = new SettingsStore(appContext);
		dataStore = new WebHistoryDao(appContext);
		// Must follow the store creation above because it writes through getSettingsStore.
		registerDownloadDirs();
		initAnalytics();
	}

}
