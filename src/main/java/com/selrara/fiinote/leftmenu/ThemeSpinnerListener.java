/*
 * Applies the theme spinner choice: position 0 is the default theme, 1 a custom theme, and 2 the
 * custom theme with its alternate variant. The editor is redrawn in FiiNote, and the option toggle
 * stays usable only with the default theme.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ThemeSpinnerListener implements AdapterView.OnItemSelectedListener {
	final LeftMenuPanel2 menu;
	final Activity activity;
	
	ThemeSpinnerListener(final LeftMenuPanel2 menu, final Activity activity){
		this.menu = menu;
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int pos,
			long id) {
		if(activity instanceof FiiNote){
			((FiiNote)activity).editor.invalidate();
		}
		// Both flags are written on every choice, so going back to 0 clears altTheme as well.
		// LeftMenuPanel2 reads them back the same way to set the initial position.
		AppSettings.setCustomTheme(pos != 0);
		AppSettings.setAltTheme(pos == 2);
		
		FileUtils.setViewEnabled(menu.optionToggle, pos == 0);
		FileUtils.setViewEnabled(activity.findViewById(R.id.chk_option_text), pos == 0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}

}
