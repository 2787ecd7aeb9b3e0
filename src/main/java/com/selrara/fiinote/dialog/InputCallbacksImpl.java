/*
 * Binds an InputDialog2 to the ShortcutStore text. The field opens with the stored lines joined.
 * OK stores the trimmed field text, and the neutral button passes null to replaceText. Both then
 * notify the listener with the clicked view.
 */
package com.selrara.fiinote.dialog;

import com.wallet.univer.R;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.ShortcutStore;

final class InputCallbacksImpl implements InputCallbacks {
    final FiiNote note;
    final View.OnClickListener listener;
    /**
     * Set in onViewCreated, which InputDialog2 calls in its constructor before any button can fire
     * onConfirm.
     */
    private EditText input;

    InputCallbacksImpl(FiiNote fiiNote, View.OnClickListener receiver) {
        this.note = fiiNote;
        this.listener = receiver;
    }

	@Override
	public final void onConfirm(View view) {
        String inputText = this.input.getText().toString().trim();
        ShortcutStore.getInstance().replaceText(this.note, inputText);
        this.listener.onClick(view);
	}

	@Override
	public final void onViewCreated(View view, View mainMessage) {
        this.input = (EditText)view.findViewById(R.id.input_field);
        String joinedLines = ShortcutStore.joinLines(ShortcutStore.getInstance().getLines());
        this.input.setText(joinedLines);
	}

	@Override
	public final void onNeutral(View view) {
		ShortcutStore.getInstance().replaceText((Context) this.note, (String)null);
		this.listener.onClick(view);
	}

	@Override
	public final void onCancel(View view) {}
}
