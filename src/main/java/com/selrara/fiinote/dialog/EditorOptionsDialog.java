/*
 * Builds the editor options dialog. It inflates the options layout, fills its checkboxes and two
 * spinners from AppSettings, and wraps the view in an AlertDialog with a custom title. While the
 * dialog is open, widgets change only on screen: the toggle listeners flip the checkboxes and
 * FontSelectListener updates the font row. Nothing is written to AppSettings until the OK button's
 * EditorOptionsSaveListener reads the widgets back, and cancel discards the edits. Callers
 * construct it and then call show.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class EditorOptionsDialog
{
	/**
	 * Built once in the constructor, so each instance shows the settings as they were read at
	 * construction.
	 */
	private final AlertDialog dialog;
	public EditorOptionsDialog(final Context context,final LeftMenuPanel3 listener)
	{
		View v=ViewInflater.inflate4(context,R.layout.article_editor_options);	
		final CheckedTextView cbAutoSave=(CheckedTextView)v.findViewById(R.id.checkBox1);
		cbAutoSave.setChecked(AppSettings.get(context).firstOption);
		cbAutoSave.setOnClickListener(new ToggleCheckOnClickListener(this, cbAutoSave));
		// The firstOption checkbox is enabled only while a custom font is in use;
		// FontSelectListener keeps this in step as the font spinner changes.
		FileUtils.setEnabled(cbAutoSave, AppSettings.get(context).customFont);
		final Spinner spFonts=(Spinner)v.findViewById(R.id.spinner1); 
		// Row 0 means no custom font, and rows 1 to 3 map to fontIndex 0 to 2; the save listener
		// relies on this offset of one.
		String[] FONTS=new String[4];
		FONTS[0]=context.getString(R.string.editor_theme);
		FONTS[1]=context.getString(R.string.font_serif);
		FONTS[2]=context.getString(R.string.font_sans);
		FONTS[3]=context.getString(R.string.editor_choice);
		spFonts.setAdapter(new SelectableArrayAdapter(context,R.layout.holo_spinner_item,android.R.id.text1,FONTS));
		// Example: customFont true with fontIndex 1 selects row 2, while customFont false selects
		// row 0 whatever fontIndex holds.
		spFonts.setSelection(AppSettings.get(context).customFont?(AppSettings.get(context).fontIndex+1):0);
		final TextView si3=(TextView)v.findViewById(R.id.textView1);
		if(AppSettings.get(context).customFont)
		{
			Drawable d=context.getResources().getDrawable(R.drawable.note_change_font).getConstantState().newDrawable();
			d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
			si3.setCompoundDrawables(d, null, null, null);
		}
		spFonts.setOnItemSelectedListener(new FontSelectListener(this, si3, cbAutoSave, context));
		Spinner spLinkFormat=(Spinner)v.findViewById(R.id.spinner2);
		// Some font labels are reused here; the selected position is saved as spinnerIndex
		// unchanged, so the order of these entries defines the stored values.
		final String[] LINK=new String[7];
		LINK[0]=context.getString(R.string.common_old);
		LINK[1]=FONTS[2];
		LINK[2]=context.getString(R.string.font_condensed);
		LINK[3]=FONTS[3];
		LINK[4]=context.getString(R.string.common_vice);
		LINK[5]=FONTS[1]+"("+context.getString(R.string.common_italic)+")";
		LINK[6]=FONTS[2]+"("+context.getString(R.string.common_italic)+")";
		spLinkFormat.setAdapter(new SelectableArrayAdapter(context,R.layout.holo_spinner_item,android.R.id.text1,LINK));
		spLinkFormat.setSelection(AppSettings.get(context).spinnerIndex);
		CheckedTextView cbWrap=(CheckedTextView)v.findViewById(R.id.checkBox3);
		// The wrap option is disabled below API 14, but its stored value is still shown and saved
		// on OK.
		FileUtils.setEnabled(cbWrap, Build.VERSION.SDK_INT>=14);
		cbWrap.setChecked(AppSettings.get(context).wrapText);
		cbWrap.setOnClickListener(new ToggleCheckOnClickListener2(this, cbWrap));
		CheckedTextView check2=(CheckedTextView)v.findViewById(R.id.textView2);
		check2.setChecked(AppSettings.get(context).autoSave);
		check2.setOnClickListener(new ToggleCheckOnClickListener3(this, check2));
		// A custom title view is used with its extra button hidden.
		View custom=(View)ViewInflater.inflate4(context,R.layout.dialog_title);
		((TextView)custom.findViewById(R.id.title_text)).setText(R.string.common_options);
		custom.findViewById(R.id.title_button).setVisibility(View.GONE);
		dialog = new AlertDialog.Builder(context) 	
		.setCustomTitle(custom)
		.setView(v) 
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok,new EditorOptionsSaveListener(this, cbAutoSave, check2, cbWrap, context, spFonts, spLinkFormat, listener))
		.setNegativeButton(android.R.string.cancel,new CancelClickListener4(this))
		.create();
	}

	public final void show() {
		dialog.show();
	}
}
