/*
 * Builds a simple dialog with a spinner of zoom steps taken from VoiceRecorder.volumeSteps. It
 * preselects the step matching the zoom stored in AppSettings, and OK hands the spinner to
 * ZoomDialogOkListener.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.editor.VoiceRecorder;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class ZoomDialog {
	private final AlertDialog dialog;

	public ZoomDialog(Context context) {
        View layout = ViewInflater.inflate4(context, R.layout.warn_dialog);
        
        Spinner spinner = (Spinner)layout.findViewById(R.id.warn_checkbox);
		// Five entries, matching the first five volumeSteps, with index 0 as the default option.
		String[] items = new String[5];
		
		items[0] = context.getString(R.string.option_default);
		for(int i=1;i<5;++i)
			items[i] = "+" + (VoiceRecorder.volumeSteps[i]-100) + "%";
		spinner.setAdapter(new SelectableArrayAdapter(context, R.layout.spinner_item, android.R.id.text1, items));
		// FileUtils.indexOf finds the stored zoom among the steps, and its result becomes the
		// initial selection.
		spinner.setSelection(FileUtils.indexOf(VoiceRecorder.volumeSteps, AppSettings.load(context).zoom));

        View title = ViewInflater.inflate4(context, R.layout.dialog_title);
        ((TextView)title.findViewById(R.id.title_text)).setText(R.string.app_zoom);
        // Hides the title bar button, which this dialog does not use.
        title.findViewById(R.id.title_button).setVisibility(View.GONE);
        
		dialog = new AlertDialog.Builder(context).setCustomTitle(title).setView(layout).setCancelable(true)
			.setPositiveButton(android.R.string.ok, new ZoomDialogOkListener(this, spinner, context))
			.setNegativeButton(android.R.string.cancel, new ZoomDialogCancelListener(this)).create();
	}

	public final void show() {
		dialog.show();
	}
}
