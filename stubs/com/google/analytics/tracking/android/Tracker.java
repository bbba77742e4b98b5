/*
 * Stand-in for the analytics service's event tracker: no analytics service is reached here, so it
 * logs (tag "Tracker") the event it would send.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", trackingId + " " + category + " " + action + " " + label + " " + value);
	}
}
