/*
 * Applies the editor options dialog when OK is pressed. It copies the three checkbox states into
 * AppSettings, refreshes the FiiNote editor's view mode, and turns the font spinner position into
 * customFont and fontIndex. It then stores the second spinner's position and calls enableExtended
 * on the left menu listener. It reads the widgets created by EditorOptionsDialog at click time, so
 * their current on-screen state is what gets saved.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;

final class EditorOptionsSaveListener implements
		android.content.DialogInterface.OnClickListener {

	private final EditorOptionsDialog owner;
	private final CheckedTextView cbAutoSave;
	private final CheckedTextView check2;
	private final CheckedTextView cbWrap;
	private final Context context;
	private final Spinner spFonts;
	private final Spinner spLinkFormat;
	private final LeftMenuPanel3 listener;

	EditorOptionsSaveListener(EditorOptionsDialog editorOptionsDialog,
			CheckedTextView cbAutoSave, CheckedTextView check2,
			CheckedTextView cbWrap, Context context, Spinner spFonts,
			Spinner spLinkFormat, LeftMenuPanel3 listener) {
		owner = editorOptionsDialog;
		this.cbAutoSave = cbAutoSave;
		this.check2 = check2;
		this.cbWrap = cbWrap;
		this.context = context;
		this.spFonts = spFonts;
		this.spLinkFormat = spLinkFormat;
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppSettings.setFirstOption(cbAutoSave.isChecked());
		AppSettings.setAutoSave(check2.isChecked());
		AppSettings.setWrapText(cbWrap.isChecked());
		// The context may be any Context, so each editor refresh step runs only when it is the
		// FiiNote activity.
		if (context instanceof FiiNote)
			((FiiNote) context)
					.updateViewMode(((FiiNote) context).editMode);
		int index = spFonts.getSelectedItemPosition();
		// Row 0 turns the custom font off; any other row minus one becomes fontIndex, for example
		// row 3 stores 2.
		if (index == 0) {
			AppSettings.setCustomFont(false);
			if (context instanceof FiiNote)
				((FiiNote) context).popupController
						.showAt(2);
		} else {
			--index;
			AppSettings.setFontIndex(index);
			AppSettings.setCustomFont(true);	
			if (context instanceof FiiNote) {
				// 强制刷新
				((FiiNote) context).drawerController.update();
			}
		}
		AppSettings.setSpinnerIndex(spLinkFormat.getSelectedItemPosition());
		listener.enableExtended();
	}
}
