/*
 * Handles the macro dialog's positive button, which works as both delete and add. With rows
 * checked, it removes them from ShortcutStore and the adapter and refills the list from the store
 * if it ends up empty. It then refreshes the left menu's type names and resets the title and
 * button labels. With nothing checked, it opens an input dialog whose result MacroAddCallback
 * adds.
 */
package com.selrara.fiinote.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ShortcutStore;
import com.selrara.fiinote.leftmenu.LeftMenu;
import com.wallet.univer.R;

final class MacroActionListener implements View.OnClickListener {

	final MacroDialog owner;

	MacroActionListener(MacroDialog macroDialog) {
		owner = macroDialog;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public final void onClick(View v) {
		int ic=MacroDialog.getCheckedCount(owner.dialog);
		if(ic>0)
		{
			ListView lv = owner.dialog.getListView();
			SparseBooleanArray items=lv.getCheckedItemPositions();
			@SuppressWarnings("unchecked")
			ArrayAdapter<FiiSpannableStringBuilder> adapter=(ArrayAdapter<FiiSpannableStringBuilder>)lv.getAdapter();
			// Notifications are paused while several rows are removed, then sent once with
			// notifyDataSetChanged below.
			adapter.setNotifyOnChange(false);
			int count=lv.getCount();
			// The store removes entries by the same checked positions, before the adapter rows
			// shift.
			ShortcutStore.getInstance().removeItems(owner.context, items);
			// Walks backward so each removal leaves lower positions unchanged; for example, with
			// rows 1 and 3 checked it removes 3, then 1.
			for(int i=count-1;i>=0;i--)
				if(items.get(i))
				{
					lv.setItemChecked(i, false);
					adapter.remove(adapter.getItem(i));
				}
			items.clear();
			// If every row was deleted, the list is refilled from ShortcutStore's current lines.
			if(adapter.getCount()==0)
			{
				String[] macros = ShortcutStore.getInstance().getLines();
				FiiSpannableStringBuilder[] macros2 = new FiiSpannableStringBuilder[macros.length];
				for (int i = 0; i < macros2.length; i++) {
					macros2[i] = ShortcutStore.toSpannableNoEmphasis(macros[i]);
				}
				for (FiiSpannableStringBuilder cc : macros2)
					adapter.add(cc);
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			owner.g.updateItems(LeftMenu.getTypeNamesWithAdd());
			
			// The count is read again after the removals, and the same label rules as
			// MacroItemClickListener are applied.
			ic=MacroDialog.getCheckedCount(owner.dialog);
			owner.dialog.setTitle(ic>0?(ic+" / "+owner.dialog.getListView().getCount()):owner.context.getString(R.string.common_macro));
			final Button del = owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			del.setText(ic>0?R.string.common_delete:R.string.common_add);
			final Button cancel=owner.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			cancel.setText(ic>0?"↑":owner.context.getString(android.R.string.cancel));
			final Button neutral=owner.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			neutral.setText(ic>0?"↓":"Macro");
		}
		else
		{
			String hexStr=null;
			// If the second macro entry contains ##, the text after it pre-fills the input;
			// otherwise hexStr stays null.
			String m = AppSettings.macros[1];
			int i=m.indexOf("##");
			if(i!=-1)
				hexStr=AppSettings.macros[1].substring(2+i);
			new InputDialog2(owner.context,owner.context.getString(R.string.common_add),0,1,hexStr,owner.context.getString(android.R.string.ok),new MacroAddCallback(this)).show();
		}
	}
}
