/*
 * Answers whether the device has a connected active network by asking the ConnectivityManager
 * system service; a missing manager or no active network both count as offline.
 */
package com.fenvetor.missouri;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection.
 */
final class NetworkState {
	private NetworkState() {
	}

	/** A network is connected. */
	static boolean isAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = (manager == null) ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
