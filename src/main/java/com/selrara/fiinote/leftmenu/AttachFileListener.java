/*
 * Handles the attach-file button: it starts the editor's file picker with request code 13, opening
 * in the image folder last saved in the settings.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;

final class AttachFileListener implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;
	AttachFileListener(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		String last = AppSettings.getSettings(this.activity).imagePath;
		// The saved path is passed as the start location only if it is non-null and still exists
		// on disk; otherwise null is passed.
		EditorIntentHandler.startPickerWithType(this.activity, 13, null, true, null, last == null || !FileUtils.toFile(last).exists() ? null : last);
	}
}
