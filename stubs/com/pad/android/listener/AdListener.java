/*
 * Stand-in for the ad service's listener interface: the callbacks the game overrides.
 */
package com.pad.android.listener;

public interface AdListener {
	void onAdLoaded();

	void onAdAlreadyCompleted();

	void onAdClicked();

	void onAdClosed();

	void onAdCompleted();

	void onAdFailed();

	void onAdHidden();

	void onAdPaused();

	void onAdProgress();

	void onAdResumed();
}
