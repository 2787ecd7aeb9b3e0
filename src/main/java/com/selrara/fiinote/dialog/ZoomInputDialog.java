/*
 * Builds a dialog where the user types a zoom percentage for the FiiNote editor, with a
 * save-as-default toggle. The OK button is created with a no-op listener. Once the dialog is
 * shown, hookButtons attaches InputApplyListener to the button view, so invalid input can leave
 * the dialog open. The listeners reach the input, note, dialog and toggle through the
 * package-private fields.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

public final class ZoomInputDialog
{
	EditText input;
	FiiNote note;
    protected AlertDialog dialog;

	View saveDefault;
	View saveDefaultLabel;
	
	
	
	public ZoomInputDialog(FiiNote note)
	{
		this.note = note;
		View ll = ViewInflater.inflate4(note, R.layout.input_zoom_dialog);
        input = (EditText)ll.findViewById(R.id.input);
		input.setLines(1);
		input.setSingleLine();
		input.setGravity(Gravity.CENTER_VERTICAL);
		
		saveDefault = ll.findViewById(R.id.savedefault_checkbox);
		saveDefaultLabel = ll.findViewById(R.id.savedefault_text);
		SaveDefaultToggleListener lst = new  SaveDefaultToggleListener(this);
		saveDefault.setOnClickListener(lst);
		saveDefaultLabel.setOnClickListener(lst);
		
		
        // The dialog cannot be canceled by the back key or an outside touch, so it closes only
        // through its buttons.
        dialog = new AlertDialog.Builder(note).setView(ll).setCancelable(false)
        			.setTitle(R.string.toggle_zoom_dlg)
        			.setNegativeButton(android.R.string.cancel, new InputCancelButtonListener(this)).setPositiveButton(android.R.string.ok, new InputNoopListener(this))
        			.setOnCancelListener(new ZoomCancelListener(this)).create();
        dialog.setCanceledOnTouchOutside(false);
        // Asks for the soft keyboard to stay visible while the dialog is up.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}

    final void hookButtons()
    {
        DialogUtils.styleDialogButtons(dialog);
    	// Replaces the button's click handling, so the builder's dismiss-on-click no longer
    	// applies.
    	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new InputApplyListener(this));
    }

    public final void show()
    {
        if(Build.VERSION.SDK_INT >= 8) {
        	dialog.setOnShowListener(new ZoomShowListener(this));
        }
        dialog.show();
        if(Build.VERSION.SDK_INT < 8)
        	hookButtons();
    }
	
}
