/*
 * Refreshes the macro dialog after each row tap. The title shows checked count over total, for
 * example 2 / 5. While any row is checked, the buttons read delete, ↑ and ↓; when none is, they
 * read add, cancel and Macro.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.wallet.univer.R;

final class MacroItemClickListener implements AdapterView.OnItemClickListener {

	private final MacroDialog owner;

	MacroItemClickListener(MacroDialog macroDialog) {
		owner = macroDialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int ic=MacroDialog.getCheckedCount(owner.dialog);
		owner.dialog.setTitle(ic>0?(ic+" / "+owner.dialog.getListView().getCount()):owner.context.getString(R.string.common_macro));
		final Button del = owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		del.setText(ic>0?R.string.common_delete:R.string.common_add);
		final Button cancel=owner.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		cancel.setText(ic>0?"↑":owner.context.getString(android.R.string.cancel));
		final Button neutral=owner.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		neutral.setText(ic>0?"↓":"Macro");
	}
}
