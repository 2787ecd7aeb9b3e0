/*
 * Saves the edited symbols. Every character in the field except spaces, tabs and line breaks is
 * kept once, in first-seen order, and stored through SymbolStore. The set read back from the store
 * is then pushed to the left menu view group. Example: a b a c saves as abc.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.storage.SymbolStore;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.selrara.fiinote.util.FileUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;

final class SymbolsSaveListener implements
		android.content.DialogInterface.OnClickListener {

	private final SymbolsDialog owner;
	private final Context context;
	private final ArticleTypeViewGroup c;

	SymbolsSaveListener(SymbolsDialog symbolsDialog,
			Context context, ArticleTypeViewGroup c) {
		owner = symbolsDialog;
		this.context = context;
		this.c = c;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String sy = owner.editText.getText().toString();
		char[] cys = sy.toCharArray();
		// LinkedHashSet drops duplicates while keeping insertion order.
		LinkedHashSet<Character> ss = new LinkedHashSet<Character>();
		for (char cy : cys)
			if (cy != ' ' && cy != '\t' && cy != '\n' && cy != '\r')
				ss.add(cy);
		// With no symbols left, null is passed to saveSymbols, and the view group receives
		// whatever getSymbols then returns.
		if (ss.size() == 0)
			cys = null;
		else {
			cys = new char[ss.size()];
			Iterator<Character> iterator = ss.iterator();
			int i = 0;
			while (iterator.hasNext())
				cys[i++] = iterator.next();
		}
		SymbolStore.getInstance().saveSymbols(context, cys == null ? null : new String(cys));
		c.setSymbols(SymbolStore.getInstance().getSymbols());
		FileUtils.hideKeyboard(owner.editText);
		dialog.dismiss();
	}
}
