/*
 * Click handler that flips the quick-action bar's action image selection and saves the new state
 * to AppSettings.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class ActionImageClickListener implements View.OnClickListener{

	
	final QuickActionBar owner;
	final Activity activity;
	
	
	ActionImageClickListener(QuickActionBar o, Activity a) {
		owner = o;
		activity = a;
	}

	
	@Override
	public final void onClick(View v)
	{
		owner.actionImage.setSelected(!owner.actionImage.isSelected());
		AppSettings.setActionImageEnabled(owner.actionImage.isSelected());
		// Only the editor activity redraws its editor view; any other host just stores the
		// setting.
		if(activity instanceof FiiNote)
		{
			((FiiNote)activity).editor.invalidate();
		}
	}

}
