/*
 * Builds the view options dialog from the current AppFormats values: a theme spinner, a style
 * field, a reader font size field and a metadata check. Clicks on the style and size fields go to
 * ChoiceClickListener and FilterClickListener. The check toggles through CheckToggleListener2. OK
 * hands this dialog, the check and the spinner to SettingsSaveListener.
 */
package com.selrara.fiinote.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;

public final class ViewOptionsDialog
{	

	private final AlertDialog dialog;
	/**
	 * Working copies that start from AppFormats.get(). They are kept on the dialog, which is
	 * handed to the click listeners.
	 */
	int sizeIndex;
	int styleIndex;

	@SuppressLint("InflateParams")
	public ViewOptionsDialog(Context context)
	{
		View dlgMain = ViewInflater.inflate4(context, R.layout.dialog_viewopts);
		
		Spinner useLogo = (Spinner)dlgMain.findViewById(com.wallet.univer.R.id.useLogo);
		useLogo.setAdapter(new SelectableArrayAdapter(context, R.layout.item_view_option, android.R.id.text1, context.getResources().getStringArray(com.wallet.univer.R.array.view_themes)));
		// The spinner starts at the stored theme index.
		useLogo.setSelection(AppFormats.get().themeIndex);
		
		
		TextView tempSize = (TextView)dlgMain.findViewById(R.id.editorstyle);
		styleIndex = AppFormats.get().styleIndex;
		// styleIndex indexes AppSettings.styleNames directly, so it must lie within that array.
		tempSize.setText(AppSettings.styleNames[styleIndex]);		
		tempSize.setOnClickListener(new ChoiceClickListener(this,context, tempSize));

		TextView EditorFontSize = (TextView) dlgMain.findViewById(R.id.readerfontsize);
		sizeIndex = AppFormats.get().sizeIndex;
		EditorFontSize.setText(FileUtils.displayNameOf(sizeIndex));		
		EditorFontSize.setOnClickListener(new FilterClickListener(this,context, EditorFontSize));

		CheckedTextView time = (CheckedTextView)dlgMain.findViewById(com.wallet.univer.R.id.META);
		// The check is shown on when metadata is not disabled, the inverse of the stored flag.
		time.setChecked(!AppFormats.get().metaDisabled);		
		time.setOnClickListener(new CheckToggleListener2(this,time));
				
		View dlgTitle = ViewInflater.inflate4(context, R.layout.dialog_title);
		
		((TextView)dlgTitle.findViewById(R.id.title_text)).setText(R.string.view_options);
		dlgTitle.findViewById(R.id.title_button).setVisibility(View.GONE);
				
		// Only the positive listener receives the spinner and the check, so their final values are
		// read only on OK.
		this.dialog = new AlertDialog.Builder(context)
			.setCustomTitle(dlgTitle)
			.setView(dlgMain)
			.setCancelable(true)
			.setPositiveButton(android.R.string.ok, new SettingsSaveListener(this,context, time, useLogo))
			.setNegativeButton(android.R.string.cancel, new SettingsNoopListener(this))
			.create();
		
	}
	
	public void show()
	{			
		this.dialog.show();
	}
}
