/*
 * Flips the right-to-left setting from the left menu and, in the editor with a note open, applies
 * the note's direction to the editor and its gesture text box. Below API 14 it only shows a toast
 * naming 4.0 and changes nothing.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class RtlToggleListener implements android.view.View.OnClickListener {
	final LeftMenuPanel2 menu;
	final Activity activity;
	
	RtlToggleListener(final LeftMenuPanel2 menu, final Activity activity){
		this.menu = menu;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(Build.VERSION.SDK_INT < 14){
			Toast.makeText(activity,
					activity.getString(R.string.not_support_rtl).replace("%d", "4.0"),
					Toast.LENGTH_LONG).show();
			return;
		}
		// The new state comes from the toggle's own selection: it is flipped, then saved through
		// AppSettings.setRtl.
		menu.rtlToggle.setSelected(!menu.rtlToggle.isSelected());
		AppSettings.setRtl(menu.rtlToggle.isSelected());
		// Only a FiiNote with a current note is updated. The scroll offset is reset to 0, then the
		// editor's rtl field is set to the opposite of the note's value before setRTL is called
		// with the note's value.
		if(activity instanceof FiiNote && AppSettings.currentNote != null){
			
			((FiiNote)activity).editor.writeController.writePad.setScrollOffset(0);
			
			((FiiNote)activity).editor.rtl = !AppSettings.currentNote.rtl;
			((FiiNote)activity).editor.setRTL(AppSettings.currentNote.rtl);
		// The gesture text box exists only while gestureHandler is set, and it gets the same
		// opposite-then-set sequence.
		if(((FiiNote)activity).editor.gestureHandler != null){
			((FiiNote)activity).editor.gestureHandler.textBox.rtl = !AppSettings.currentNote.rtl;
			((FiiNote)activity).editor.gestureHandler.textBox.setRTL(AppSettings.currentNote.rtl);
		}
			// Only a note that can't be edited inline gets the forced relayout.
			if(!AppSettings.currentNote.canEditInline()){
				// toggling horizontal scrolling forces a new layout
				((FiiNote)activity).editor.setHorizontallyScrolling(true);
				((FiiNote)activity).editor.setHorizontallyScrolling(false);
			}
		}
	}
}
