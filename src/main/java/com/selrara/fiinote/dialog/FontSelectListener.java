/*
 * Reacts to changes of the font spinner while the options dialog is open; nothing is saved here.
 * Row 0 clears the icon on the font label and disables the firstOption checkbox. Any other row
 * enables that checkbox and shows a fresh copy of the font icon.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class FontSelectListener implements AdapterView.OnItemSelectedListener {

	private final EditorOptionsDialog owner;
	private final TextView si3;
	private final CheckedTextView cbAutoSave;
	private final Context context;

	FontSelectListener(EditorOptionsDialog editorOptionsDialog,
			TextView si3, CheckedTextView cbAutoSave,
			Context context) {
		owner = editorOptionsDialog;
		this.si3 = si3;
		this.cbAutoSave = cbAutoSave;
		this.context = context;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		if(position==0)
		{
			si3.setCompoundDrawables(null, null, null, null);		
			FileUtils.setEnabled(cbAutoSave, false);
		}
		else
		{
			FileUtils.setEnabled(cbAutoSave, true);
			// newDrawable gives a separate instance. Bounds must be set explicitly because
			// setCompoundDrawables does not size the drawable itself.
			Drawable d=context.getResources().getDrawable(R.drawable.note_change_font).getConstantState().newDrawable();
			d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
			si3.setCompoundDrawables(d, null, null, null);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		
	}
}
