/*
 * Shows the stored macros in a multi-select list and manages them through the dialog's three
 * buttons. The constructor loads ShortcutStore lines into an adapter and builds the AlertDialog
 * with empty button handlers. setupListeners then switches the list to multiple choice and sets
 * View click listeners on the buttons, so taps no longer dismiss the dialog. It needs the shown
 * dialog's buttons, so show calls it from an OnShowListener on API 8 and later, and right after
 * show on older versions.
 */
package com.selrara.fiinote.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.ShortcutStore;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.wallet.univer.R;

public final class MacroDialog {
	/**
	 * Package-visible so the listener classes can reach the list, buttons, menu view group and
	 * context.
	 */
	AlertDialog dialog;
	ArticleTypeViewGroup g;
	Context context;

	public MacroDialog(final Context context, ArticleTypeViewGroup c) {
		this.context = context;
		g = c;
		String[] macros = ShortcutStore.getInstance().getLines();
		FiiSpannableStringBuilder[] macros2 = new FiiSpannableStringBuilder[macros.length];
		for (int i = 0; i < macros2.length; i++) {
			macros2[i] = ShortcutStore.toSpannableNoEmphasis(macros[i]);
		}
		ArrayAdapter<FiiSpannableStringBuilder> adapter = new ArrayAdapter<FiiSpannableStringBuilder>(
				context, android.R.layout.select_dialog_multichoice);
		for (FiiSpannableStringBuilder cc : macros2)
			adapter.add(cc);
		dialog = new AlertDialog.Builder(context).setTitle(R.string.common_macro).setAdapter(adapter, new MacroChoiceClickListener(this))
				.setPositiveButton(R.string.common_add, new MacroPositiveClickListener(this))
				.setNeutralButton("Macro", new MacroNeutralClickListener(this))
				.setNegativeButton(android.R.string.cancel, new MacroCancelClickListener(this))
				.setCancelable(true)
				.create();
	}
	
	/**
	 * Counts checked rows with the list API each platform level offers; below API 11 it counts
	 * checked item ids.
	 */
	static int getCheckedCount(DialogInterface di)
	{
		AlertDialog ad=(AlertDialog)di;
		ListView lv=ad.getListView();			
		return Build.VERSION.SDK_INT>=11?lv.getCheckedItemCount():Build.VERSION.SDK_INT>=8?lv.getCheckedItemIds().length:lv.getCheckItemIds().length;
	}

	@SuppressLint("NewApi")
	final void setupListeners() {
		final ListView lv = dialog.getListView();
		// Set here on the list the shown dialog created, so rows toggle instead of closing the
		// dialog.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setOnItemClickListener(new MacroItemClickListener(this));
		Button del = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		del.setOnClickListener(new MacroActionListener(this));

		Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		neutral.setOnClickListener(new MoveDownListener(this));
		Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		cancel.setOnClickListener(new MoveUpListener(this));
	}

	public final void show() {
		if (Build.VERSION.SDK_INT >= 8)
			dialog.setOnShowListener(new MacroShowListener(this));

		dialog.show();
		if (Build.VERSION.SDK_INT < 8) {
			setupListeners();
		}
	}

}
