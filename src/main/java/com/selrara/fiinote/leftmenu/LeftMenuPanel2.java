/*
 * Fills the left-menu views already in the activity: the version text, two clickable item groups,
 * the option, PDF and RTL toggles, the layout and theme spinners, and two warning texts. Each
 * construction looks every view up by id again and attaches new listener objects that hold this
 * panel and the activity. MenuReopenListener builds a new panel this way whenever the shared
 * callback fires. Some listeners reach the toggles through this instance's fields. The static
 * helpers build the page-size labels and send text through the system share chooser.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.accessibility.AccessibilityHelper;
import com.selrara.fiinote.commonviews.RectTextViewGroup;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class LeftMenuPanel2 {

	/**
	 * Shared callback handed to launchers and panel switches; its onAction shows the category
	 * panel and builds a new LeftMenuPanel2 on it.
	 */
	public static final ViewCallback menuClickListener = new MenuReopenListener();
	
	
	/**
	 * Kept as fields so listeners holding this panel can reach them: ThemeSpinnerListener enables
	 * optionToggle, and RtlToggleListener flips rtlToggle.
	 */
	ImageView optionToggle, networkToggle, rtlToggle;
	
	@SuppressWarnings("deprecation")
	public LeftMenuPanel2(final Activity act, final boolean isFromTabHost) {
		View view = act.findViewById(R.id.version_text);
		StringBuilder builder = new StringBuilder();
		builder.append(act.getString(R.string.version_title));
		// A second line with the device name is added unless the settings hide device info.
		if(!AppSettings.isDeviceInfoHidden(act)){
			builder.append("\nDevice: ");
			builder.append(FileUtils.getDeviceName());
		}
		((TextView)view).setText(builder.toString());
		
		RectTextViewGroup v1 = (RectTextViewGroup)act.findViewById(R.id.fgroup);
		v1.clearItems();v1.resetSelection();
		v1.setItemBinder(new FirstGroupItemBinder(this, act));
		// Three labels, matching positions 0, 1 and 2 in FirstGroupItemBinder.
		String[] v1s = new String[]{act.getString(R.string.right_home), act.getString(R.string.right_import), act.getString(R.string.right_export)};
		v1.setItems(v1s);
		
		boolean aiMode = AccessibilityHelper.isServiceEnabled(act);
		
		RectTextViewGroup v2 = (RectTextViewGroup)act.findViewById(R.id.fgroup2);
		v2.clearItems();v2.resetSelection();
		// isFromTabHost becomes the binder's showColor, which frames the second item in color.
		v2.setItemBinder(new SecondGroupItemBinder(this, act, isFromTabHost));
		// A fifth label is added only when the accessibility service is enabled; that position 4
		// is what SecondGroupItemBinder wires to ItemFiveClickListener.
		String[] s2 = !aiMode ? new String[]{act.getString(R.string.share), act.getString(R.string.showview), act.getString(R.string.mnu_write), act.getString(R.string.settings)}
		: new String[]{act.getString(R.string.share), act.getString(R.string.showview), act.getString(R.string.mnu_write), act.getString(R.string.settings), act.getString(R.string.launch)};
		v2.setItems(s2);
		
		view = act.findViewById(R.id.bar_credit);
		view.setOnClickListener(new FolderOpenClickListener(this, act));
		
		act.findViewById(R.id.bar_pro).setOnClickListener(new ExportClickListener2(this, act));
		act.findViewById(R.id.webnote).setOnClickListener(new ImportClickListener(this, act));
		
		/////////////////////////////////////////////////////
		ToggleOptionClickListener2 l3 = new ToggleOptionClickListener2(this, act);
		optionToggle = (ImageView) act.findViewById(R.id.chk_option);
		optionToggle.setOnClickListener(l3);
		act.findViewById(R.id.chk_option_text).setOnClickListener(l3);
		optionToggle.setSelected(AppSettings.getInstance(act).optionChecked);
		
		//////////////////////////////////////////////////////////////
		PdfToggleClickListener clickListener = new PdfToggleClickListener(this, act);
		networkToggle = (ImageView)act.findViewById(R.id.chk_pdf);
		networkToggle.setOnClickListener(clickListener);
		act.findViewById(R.id.chk_pdf_text).setOnClickListener(clickListener);
		// Shown as selected only when PDF support is on in settings and
		// FileUtils.isFiiPdfInstalled also reports true.
		networkToggle.setSelected(AppSettings.getInstance(act).pdfEnabled && FileUtils.isFiiPdfInstalled((Context) act));
		
		view = act.findViewById(R.id.bar_pdfsupport);
		view.setVisibility(Build.VERSION.SDK_INT < 19 ? View.GONE : View.VISIBLE);
		
		
		
		PdfInstallClickListener l1 = new PdfInstallClickListener(this, act);
		view = act.findViewById(R.id.chk_pdf_install);
		view.setOnClickListener(l1);
		view = act.findViewById(R.id.chk_pdf_install_txt);
		view.setOnClickListener(l1);
		
		// Once that check is true, the install checkbox and its text show as checked and disabled.
		if(FileUtils.isFiiPdfInstalled((Context) act)){
			view = act.findViewById(R.id.chk_pdf_install);
			view.setSelected(true);
			FileUtils.setViewEnabled(view, false);
			FileUtils.setViewEnabled(act.findViewById(R.id.chk_pdf_install_txt), false);
		}
		
		Spinner spinner = (Spinner)act.findViewById(R.id.layout_spinner);
		
		SelectableArrayAdapter adapter = new SelectableArrayAdapter(
				act, R.layout.layout_spinner_item,android.R.id.text1, buildLabels(act));
		spinner.setAdapter(adapter);
		// The stored layoutIndex must be a valid position among the buildLabels entries; the
		// listener is attached only after this selection is set.
		spinner.setSelection(AppSettings.getInstance(act).layoutIndex);
		
		spinner.setOnItemSelectedListener(new LayoutSpinnerListener(this, act));
		
		
		AppSettings settings = AppSettings.getInstance(act);
		spinner = (Spinner)act.findViewById(R.id.theme_spinner);
		adapter = new SelectableArrayAdapter(act, R.layout.layout_spinner_item,android.R.id.text1, act.getResources().getStringArray(R.array.theme_options));
		spinner.setAdapter(adapter);
		// Maps the two theme flags to a position: customTheme false gives 0, customTheme with
		// altTheme gives 2, and customTheme alone gives 1. ThemeSpinnerListener applies the
		// reverse mapping.
		spinner.setSelection(!settings.customTheme ? 0 : (settings.altTheme ? 2 : 1));
		
		// The option toggle and its text are usable only with the default theme, the same rule
		// ThemeSpinnerListener applies on change.
		FileUtils.setViewEnabled(optionToggle, !AppSettings.getInstance(act).customTheme);
		FileUtils.setViewEnabled(act.findViewById(R.id.chk_option_text), !AppSettings.getInstance(act).customTheme);
		
		spinner.setOnItemSelectedListener(new ThemeSpinnerListener(this, act));
		
		
		SpannableStringBuilder link = SpanUtils.toLink(act.getString(R.string.home));
		
		SpannableStringBuilder path = SpanUtils.colored(StoragePaths.getFiinoteRootPath(act), Color.GREEN);
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(act.getString(R.string.lock_sdwarn));
		// lock_sdwarn must contain %1; otherwise indexOf returns -1 and the replace call fails.
		// The two placeholder characters are replaced by the green storage path.
		int start = TextUtils.indexOf(spanBuilder, "%1");
		spanBuilder.replace(start, start + 2, path);
		
		// With a storage state other than 0, a sharing note is appended: %3 is replaced as plain
		// text with the app name, and %2 with the home link span.
		if(StoragePaths.getStorageState() != 0){
			SpannableStringBuilder msg = new SpannableStringBuilder(act.getString(R.string.lock_sdshare).replace("%3", act.getString(R.string.app_name)));
			int start1 = TextUtils.indexOf(msg,"%2");
			msg.replace(start1, start1 + 2, link);
			spanBuilder.append(msg);
		}
		
		view = act.findViewById(R.id.warn_text);
		((TextView)view).setText(spanBuilder);
		view.setOnClickListener(new HelpClickListener(this, act));
		
		
		path = SpanUtils.colored(StoragePaths.getThirdPartyPath((Context) act), Color.GREEN);
		
		spanBuilder = new SpannableStringBuilder(act.getString(R.string.encrypt_note_help));
		start = TextUtils.indexOf(spanBuilder, "%1");
		spanBuilder.replace(start, start + 2, path);
		
		// %2 is located only after the first replace, because inserting the path shifts later
		// text; a 20-character path moves %2 right by 18.
		start = TextUtils.indexOf(spanBuilder, "%2");
		spanBuilder.replace(start, start + 2, link);
		
		view = act.findViewById(R.id.warn_text2);
		((TextView)view).setText(spanBuilder);
		view.setOnClickListener(new MessageClickListener(this, act));
		
		
		view = act.findViewById(R.id.bar_manual_import);
		// The manual-import bar gets ExportClickListener, which opens the new-note action.
		view.setOnClickListener(new ExportClickListener(this, act));
		
		/////////////////////////////////////////////////////////////
		
		RtlToggleListener l2 = new RtlToggleListener(this, act);
		rtlToggle = (ImageView)act.findViewById(R.id.chk_rtl);
		rtlToggle.setOnClickListener(l2);
		act.findViewById(R.id.chk_rtl_txt).setOnClickListener(l2);
		rtlToggle.setSelected(AppSettings.getInstance(act).rtl);
	}
	
	/**
	 * Builds one label per page_sizes entry, replacing two marker characters with entries 2 and 1
	 * of orientations, so that array needs at least three items.
	 */
	public static String[] buildLabels(final Context activity) {
		String[] styles = activity.getResources().getStringArray(R.array.page_sizes);
		String[] indicators = activity.getResources().getStringArray(R.array.orientations);
		
		String[] labels = new String[styles.length];
		for(int i = 0; i < styles.length; ++i){
			labels[i] = styles[i].replace("\u2193", indicators[2]).replace("\u2192", indicators[1]);
		}
		
		return labels;
	}
	
	/**
	 * Shares text/plain through the system chooser with a FiiNote boolean extra and an email
	 * extra. A failure to start the chooser shows a toast instead of throwing.
	 */
	public static void shareText(final Context activity, String text) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra("FiiNote", true);
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.setType("text/plain");
		// Keeps only the last 43194 characters; for example, a 50000-character text becomes
		// substring(6806), which drops its start.
		if(text.length() > 43194){
			text = text.substring(text.length() - 43194);
		}
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
		
		try{
			activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_title)));
		}catch(Exception ex){
			Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_LONG).show();
		}
	}
	
}
