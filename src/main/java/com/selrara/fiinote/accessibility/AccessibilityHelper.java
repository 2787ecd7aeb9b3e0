package com.selrara.fiinote.accessibility;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * System settings that the input-method extras depend on.
 */
public final class AccessibilityHelper {
	private AccessibilityHelper() {
	}

	/**
	 * True when an accessibility service of this app is switched on in the system settings.
	 */
	public static boolean isServiceEnabled(Context context) {
		String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		return services != null && services.contains(context.getPackageName() + "/");
	}

	/**
	 * True while the app lacks usage access (Android 5 and later), which the extras need to know
	 * the app in front.
	 */
	public static boolean needsUsageAccess(Context context) {
		if (Build.VERSION.SDK_INT < 21)
			return false;
		AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED;
	}
}
