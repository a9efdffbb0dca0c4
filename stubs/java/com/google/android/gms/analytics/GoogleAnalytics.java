// Stand-in for Google Analytics' GoogleAnalytics: hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instancia;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instancia == null)
			instancia = new GoogleAnalytics();
		return instancia;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
