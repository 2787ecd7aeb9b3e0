/*
 * Lets the user edit the symbol set as text. The current SymbolStore symbols are joined into a
 * four-line edit field inside a non-cancelable AlertDialog. OK goes to SymbolsSaveListener and
 * cancel to SymbolsCancelListener. The HEX button is rebound after showing, so it opens a hex
 * input and the dialog stays open.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.storage.SymbolStore;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.selrara.fiinote.leftmenu.LeftMenu;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

public final class SymbolsDialog {
	/**
	 * Shared with the save, cancel and hex listeners, which read the field or insert into it.
	 */
	final EditText editText;
	Context ctx;
	ArticleTypeViewGroup g;
	AlertDialog d;

	/**
	 * 显示符号设置
	 */
	public SymbolsDialog(final Context context, ArticleTypeViewGroup c) {
		this.ctx = context;
		g = c;
		char[] symbols = SymbolStore.getInstance().getSymbols();
		View v = ViewInflater.inflate4(context, R.layout.symbols);
		((TextView) v.findViewById(androidx.loader.R.id.tag_transition_group))
				.setVisibility(View.GONE);
		editText = (EditText) v.findViewById(R.id.EditText01);
		editText.setLines(4);
		editText.setText(LeftMenu.spaceJoin(symbols));
		d = new AlertDialog.Builder(context).setView(v).setCancelable(false)
				.setTitle("Symbols")
				.setNegativeButton(android.R.string.cancel, new SymbolsCancelListener(this))
				.setPositiveButton(android.R.string.ok, new SymbolsSaveListener(this, context, c))
				.setNeutralButton("HEX", new HexNeutralClickListener(this)).create();
		// The keyboard is forced visible here, so both the save and cancel paths hide it again.
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	final void bindHexButton() {
		Button hex = d.getButton(AlertDialog.BUTTON_NEUTRAL);
		hex.setOnClickListener(new HexInputClickListener(this));
	}

	public final void show() {
		// On API 8 and later, binding waits for the show callback; on older levels it happens
		// right after show, when the buttons exist.
		if (Build.VERSION.SDK_INT >= 8)
			d.setOnShowListener(new SymbolsShowListener(this));

		d.show();
		if (Build.VERSION.SDK_INT < 8)
			bindHexButton();
	}
}
