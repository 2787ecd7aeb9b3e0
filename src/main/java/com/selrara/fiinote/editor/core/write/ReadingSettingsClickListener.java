/*
 * On click, shows the reading_settings_panel layout through the activity's data cache, then builds
 * a ReadingSettingsPanel on that activity, so the panel is shown before that object exists.
 */
package com.selrara.fiinote.editor.core.write;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.leftmenu.ReadingSettingsPanel;

final class ReadingSettingsClickListener implements View.OnClickListener{
	final WriteController editor;
	ReadingSettingsClickListener(WriteController editor){
		this.editor = editor;
	}
	@Override
	public final void onClick(View view) {
		editor.activity.dataCache.showPanel(R.layout.reading_settings_panel, true, true, null);
		new ReadingSettingsPanel(editor.activity);
	}
}
