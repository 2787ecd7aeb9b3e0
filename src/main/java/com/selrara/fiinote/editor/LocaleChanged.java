/*
 * On each broadcast, makes sure the storage directories exist, reloads and updates the locale in
 * AppSettings, rereads the split labels from the current resources, and reapplies formats.
 */
package com.selrara.fiinote.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.wallet.univer.R;

public class LocaleChanged extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		StoragePaths.initDirs(context);
				
		AppSettings.reloadLocale();
		AppSettings.updateLocale(context);
		AppSettings.splitLabels = context.getResources().getStringArray(R.array.split_labels);
		AppFormats formats = AppFormats.get();
		// Formats are reapplied only when AppFormats.get returns some.
		if (formats != null)
			AppFormats.reapply(context, formats.locale, formats.format);
	}
}
