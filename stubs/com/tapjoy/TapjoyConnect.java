/*
 * Stand-in for the offer-wall service: no offer wall is reached here, so showing the offers logs
 * (tag "TapjoyConnect") the request.
 */
package com.tapjoy;

import android.util.Log;

public class TapjoyConnect {
	private static TapjoyConnect instance;

	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		return instance;
	}

	public void showOffers() {
		Log.i("TapjoyConnect", "showOffers");
	}
}
