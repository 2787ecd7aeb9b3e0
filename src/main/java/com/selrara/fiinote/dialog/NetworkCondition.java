/*
 * Cancellation check shared by the sync tasks, their progress dialog and AcceptListener.
 * isCancelled becomes true once the accepted flag is set, or in Wi-Fi-only mode when FileUtils
 * reports no suitable network.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selrara.fiinote.transfer.CancelCheck;
import com.selrara.fiinote.util.FileUtils;

final class NetworkCondition implements CancelCheck
{
	private ConnectivityManager connectivity;
	public boolean wifiOnly;
	public boolean accepted = false;
	
	public NetworkCondition(final Context context, final boolean wifiOnly) {
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.wifiOnly = wifiOnly;
	}
	
	@Override
	public final boolean isCancelled() {
		return accepted || (wifiOnly && !FileUtils.isNetworkAvailable(connectivity, wifiOnly));
	}
}
