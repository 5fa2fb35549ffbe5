/*
 * Holds one process-wide instance, which init(context) creates and get() returns. get() throws
 * IllegalStateException until init has run. The instance owns a WeatherPreferences built from the
 * same context and a Boolean subject for callers to share. getCountryCode reads the country of the
 * configuration locale.
 */
package com.garvovan.weather;

import android.content.Context;
import android.text.TextUtils;

import com.garvovan.weather.c.SchedulerUtils;

import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class Registry {

	private static Registry instance;

	private final Context context;
	private final WeatherPreferences settings;
	private final Subject<Boolean, Boolean> subject;

	public static void init(Context context) {
		// Each call replaces the held instance, so settings and subject objects from an earlier
		// init are no longer returned by get().
		instance = new Registry(context);
	}

	public static Registry get() {
		if (instance == null) {
			throw new IllegalStateException("Can't call Registry.get() before Registry.init(context)!");
		}
		return instance;
	}

	public Registry(Context context) {
		this.context = context;
		this.settings = new WeatherPreferences(context);
		// The PublishSubject is passed through SchedulerUtils.observeOnMainSubject, and the
		// subject it returns is the one getSubject() hands out.
		subject = SchedulerUtils.observeOnMainSubject(PublishSubject.<Boolean>create());
	}

	public WeatherPreferences getSettings() {
		return settings;
	}

	public Subject<Boolean, Boolean> getSubject() {
		return subject;
	}

	/**
	 * Walks context, then resources, then configuration, then locale, and returns "" at the first
	 * null link or when the country is empty. A locale with country "US" gives "US".
	 */
	public String getCountryCode() {
		if (context == null) {
			return "";
		} else if (context.getResources() == null) {
			return "";
		} else if (context.getResources().getConfiguration() == null) {
			return "";
		} else if (context.getResources().getConfiguration().locale == null) {
			return "";
		} else if (!TextUtils.isEmpty(context.getResources().getConfiguration().locale.getCountry())) {
			return context.getResources().getConfiguration().locale.getCountry();
		} else {
			return "";
		}
	}

}
