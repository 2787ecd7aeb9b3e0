/*
 * Receives the text from the HEX input dialog opened by the symbols dialog. It parses the text as
 * a hexadecimal code unit and inserts that character into the symbols edit field at the cursor.
 */
package com.selrara.fiinote.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wallet.univer.R;

final class HexInputCallback implements InputCallbacks {

	final HexInputClickListener owner;

	HexInputCallback(HexInputClickListener hexInputClickListener) {
		this.owner = hexInputClickListener;
	}

	@Override
	public final void onViewCreated(View titleView, View contentView) {
	}

	@Override
	public final void onConfirm(View contentView) {
		String s = ((EditText) contentView.findViewById(R.id.input_field))
				.getText().toString().trim();
		// More than four hex digits cannot fit in one char, so longer input is rejected with a
		// toast.
		if (s.length() > 4) {
			Toast.makeText(owner.owner.ctx, R.string.common_invalid_hex,
					Toast.LENGTH_LONG).show();
			return;
		}
		int i = 0;
		// Empty or non-hex input throws here and is reported with the same toast.
		try {
			i = Integer.parseInt(s, 16);
		} catch (Exception ex) {
			Toast.makeText(owner.owner.ctx, R.string.common_invalid_hex, Toast.LENGTH_LONG).show();
			return;
		}
		int scy = owner.owner.editText.getSelectionEnd();
		// A selection end of -1 means no cursor, so the character goes at the start; for example,
		// input 41 inserts A.
		if (scy == -1)
			scy = 0;
		owner.owner.editText.getText().insert(scy, String.valueOf((char) i));
	}

	@Override
	public final void onNeutral(View contentView) {

	}

	@Override
	public final void onCancel(View contentView) {

	}
}
