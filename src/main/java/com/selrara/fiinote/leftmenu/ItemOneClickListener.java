/*
 * Resets app settings to their defaults and, in an editor that is in a valid mode, reloads the
 * note view from storage.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ItemOneClickListener implements android.view.View.OnClickListener {
	final FirstGroupItemBinder binder;
	ItemOneClickListener(final FirstGroupItemBinder itemBinder)
	{
		binder = itemBinder;
	}
	@Override
	public void onClick(View v) {
			// Defaults are reset before the activity check, so they are also reset when the else
			// branch only reports an error.
			AppSettings.resetDefaults();
			
			// Only a FiiNote whose editMode is not -1 is refreshed: its panel is toggled, its mode
			// is set to 0, the storage content is loaded and the editor is redrawn.
			if(binder.activity instanceof FiiNote && ((FiiNote)binder.activity).editMode != -1){
				((FiiNote)binder.activity).dataCache.togglePanel(true);
				((FiiNote)binder.activity).setMode(0, true);
				((FiiNote)binder.activity).load(StoragePaths.checkStorage(true));
				((FiiNote)binder.activity).editor.invalidate();
			}else{
				Toast.makeText(binder.activity, R.string.deselect_first, Toast.LENGTH_LONG).show();
				// After the toast, the clicked item is disabled.
				FileUtils.setViewEnabled(v, false);
			}
	}
}
