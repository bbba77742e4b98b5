/*
 * Stand-in for the ad service's controller: no ad service is reached here, so loading logs (tag
 * "AdController") the request and reports to the listener that no ad came.
 */
package com.pad.android.iappad;

import android.app.Activity;
import android.util.Log;

import com.pad.android.listener.AdListener;

public class AdController {
	private String sectionId;
	private AdListener listener;

	public AdController(Activity activity, String sectionId, AdListener listener) {
		this.sectionId = sectionId;
		this.listener = listener;
	}

	public void loadAd() {
		Log.i("AdController", "loadAd " + sectionId + " on " + Thread.currentThread().getName());
		listener.onAdFailed();
	}

	public void destroyAd() {
		Log.i("AdController", "destroyAd " + sectionId);
	}
}
