/*
 * Builds an AlertDialog of export settings around a WebView preview of the file at path, taking
 * the initial state of every control from AppSettings. The constructor only inflates and fills the
 * views and prepares the builder. show7 creates and shows the dialog; the preview load and the
 * listener wiring run after that. The control listeners share this object's package-private fields
 * and the dialogShown flag, so none of them starts a second SettingsApplyTask while that flag is
 * set. The ExportOptions listener is passed on to the OK, cancel and paper-size handlers.
 */
package com.selrara.fiinote.export;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.commonviews.ToastPopup;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.LeftMenuPanel2;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.wallet.univer.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

/**
 * Export options dialog with a WebView preview of the file at path. Which controls are visible
 * depends on type and titleType: type 1 shows charset and line ending, types above 2 show wrap and fit,
 * types 3 and 4 show orientation, and type 4 also adds folder, theme and install.
 */
public final class PdfExportDialog
{
	Context context;
	private final AlertDialog.Builder dialogBuilder;
	/**
	 * Passed on to the OK, cancel, paper-size and rebuild handlers, which report the chosen
	 * settings through it.
	 */
	ExportOptions listener;

	private ToastPopup loadingView;
	private final WebView webView;
	
	/**
	 * Starts at pdfCompressLevel, the same setting PdfExportTask checks before sending the
	 * finished PDF to the companion app with a compressLevel extra.
	 */
	final SeekBar zoomBar;

	final CheckedTextView installCheck,wrapCheck,fitCheck;
	final RadioGroup modeGroup;
	final Spinner themeSpinner,folderSpinner,orientationSpinner;
	private final View charsetRow;
	final Spinner charsetSpinner;
	final Spinner colorSpinner;
	final RadioButton fitRadio;
	final RadioGroup scaleGroup;
	/**
	 * Export kind. It decides which controls appear and the initial preview zoom in loadPreview.
	 */
	final int type;
	
	String path;
	/**
	 * Page size used to fit the preview. Zero means unknown: it hides the paper size button and
	 * makes loadPreview use a fixed zoom. PopupItemClickListener sets both back to zero.
	 */
	int pageWidth,pageHeight;

	/**
	 * Filled only for type 1. It is index-aligned with charsetSpinner's items, so loadPreview
	 * looks up the encoding by selected position.
	 */
	String charsetNames[];
	RadioButton defaultCharsetRadio;
	
	/**
	 * Set before a SettingsApplyTask progress dialog is started, so a second change made while one
	 * is pending starts nothing.
	 */
	boolean dialogShown;
	
	public PdfExportDialog(Context context,final String path,ExportOptions listener,final int titleType,final int type,int pageWidth,int pageHeight)
	{
		this.context=context;
		this.listener=listener;
		this.type=type;
		this.path=path;
		this.pageWidth=pageWidth;
		this.pageHeight=pageHeight;

		loadingView=new ToastPopup(context);

		View view=ViewInflater.inflate4(context, R.layout.pdf_export_settings);
		
		webView = (WebView)view.findViewById(R.id.abc_content_title);
		
		final WebSettings settings=webView.getSettings();
		
		// The preview only displays a local file, so JavaScript, saved forms and passwords,
		// plugins and network loads are turned off. File access stays on.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(false);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		// setDisplayZoomControls exists from API 11, hence the check for > 10. The checks below
		// guard the API 7 and API 8 methods the same way.
		if(Build.VERSION.SDK_INT>10)
			settings.setDisplayZoomControls(true);
		settings.setBuiltInZoomControls(true);
		if(Build.VERSION.SDK_INT>6)
			settings.setAppCacheEnabled(false);
		if(Build.VERSION.SDK_INT>7)
		{
			settings.setPluginState(WebSettings.PluginState.OFF);
			settings.setBlockNetworkLoads(true);
		}
		settings.setAllowFileAccess(true);
		
		webView.setBackgroundColor(Color.GRAY);
		
		zoomBar=(SeekBar)view.findViewById(R.id.submit_area);
		zoomBar.setProgress(AppSettings.getInstance(context).pdfCompressLevel);
		
		installCheck=(CheckedTextView)view.findViewById(R.id.app_token);
		// The install row and the message view are set only for type 4; for the other types they
		// keep the visibility given by the layout.
		if(type==4)
		{
			installCheck.setOnClickListener(new InstallClickListener(this, context, view));
			if(FileUtils.isFiiPdfInstalled(context))
			{
				installCheck.setVisibility(View.GONE);
				// With hideCompressOptions set, the message stays hidden even though the app is
				// installed.
				if(!AppSettings.getInstance(context).hideCompressOptions)
					view.findViewById(R.id.dialog_simple_msg).setVisibility(View.VISIBLE);
				else
					view.findViewById(R.id.dialog_simple_msg).setVisibility(View.GONE);
			}
			else
			{
				installCheck.setVisibility(View.VISIBLE);
				view.findViewById(R.id.dialog_simple_msg).setVisibility(View.GONE);
			}
		}
		
		wrapCheck=(CheckedTextView)view.findViewById(R.id.date_layout);
		wrapCheck.setChecked(AppSettings.getInstance(context).exportHeight);
		wrapCheck.setVisibility(type>2?View.VISIBLE:View.GONE);
		
		fitCheck=(CheckedTextView)view.findViewById(R.id.current_state);
		fitCheck.setChecked(AppSettings.getInstance(context).exportWidth);
		fitCheck.setVisibility(type>2?View.VISIBLE:View.GONE);
		
		modeGroup=(RadioGroup)view.findViewById(R.id.menu_scroll);
		// The mode group appears only for type 3 with titleType 1.
		modeGroup.setVisibility(type==3&&titleType==1?View.VISIBLE:View.GONE);
		
		// exportTransparent selects the left_bottom_drop_shadow button, and otherwise the info
		// button. These calls run before bindListeners, so they trigger no rebuild.
		if(AppSettings.getInstance(context).exportTransparent)
		{
			((RadioButton)view.findViewById(R.id.left_bottom_drop_shadow)).setChecked(true);
			((RadioButton)view.findViewById(R.id.info)).setChecked(false);
			// Follows the ModeChangeListener rule at start-up. Fit and wrap are usable only under
			// info, so they begin disabled when the group is visible.
			if(type==3&&titleType==1)
			{
				fitCheck.setEnabled(false);
				wrapCheck.setEnabled(false);
			}
		}
		else
		{
			((RadioButton)view.findViewById(R.id.info)).setChecked(true);
			((RadioButton)view.findViewById(R.id.left_bottom_drop_shadow)).setChecked(false);
		}

		view.findViewById(R.id.keyword2).setVisibility(type==4?View.VISIBLE:View.GONE);
		view.findViewById(R.id.ext_dir).setVisibility(type==4||type==3?View.VISIBLE:View.GONE);
		
		themeSpinner=(Spinner)view.findViewById(R.id.cancel_action);
		
		folderSpinner=(Spinner)view.findViewById(R.id.date_picker_container);
		orientationSpinner=(Spinner)view.findViewById(R.id.date);
		// Folder and theme get adapters only for type 4, but bindListeners attaches the spinner
		// listener to them for every type.
		if(type==4)
		{
			folderSpinner.setAdapter(new SelectableArrayAdapter(context,R.layout.spinner_row,android.R.id.text1,
					LeftMenuPanel2.buildLabels(context)));
			folderSpinner.setSelection(AppSettings.getInstance(context).pageSize);
			themeSpinner.setAdapter(new SelectableArrayAdapter(context,R.layout.spinner_row,android.R.id.text1,
					context.getResources().getStringArray(R.array.theme_options)));
			// The theme index comes from two flags. pdfTransparent false gives 0. When it is true,
			// pdfFitPage gives 2 and otherwise 1.
			themeSpinner.setSelection(!AppSettings.getInstance(context).pdfTransparent?0:(AppSettings.getInstance(context).pdfFitPage?2:1));
		}
		if(type==4||type==3)
		{
			String[] orientationSettings=new String[]{context.getString(R.string.option_default),
				context.getString(R.string.app_fiipdf),
			};
			orientationSpinner.setAdapter(new SelectableArrayAdapter(context,R.layout.spinner_row,android.R.id.text1,orientationSettings));
			// A pageOrientation of 1 selects the second item; any other value selects the first.
			orientationSpinner.setSelection(AppSettings.getInstance(context).pageOrientation==1?1:0);
		}
		
		charsetRow=view.findViewById(R.id.spinner_common_width);
		charsetRow.setVisibility(type==1?View.VISIBLE:View.GONE);
		
		charsetSpinner=(Spinner)view.findViewById(R.id.search_src_text);
		colorSpinner=(Spinner)view.findViewById(androidx.fragment.R.id.top);

		fitRadio=(RadioButton)view.findViewById(R.id.exit_app);
		// exportFitPage checks exit_app, which is fitRadio and is read by ScaleChangeListener;
		// otherwise text_container is checked.
		if(AppSettings.getInstance(context).exportFitPage)
		{
			((RadioButton)view.findViewById(R.id.exit_app)).setChecked(true);
			((RadioButton)view.findViewById(R.id.text_container)).setChecked(false);
		}
		else
		{
			((RadioButton)view.findViewById(R.id.text_container)).setChecked(true);
			((RadioButton)view.findViewById(R.id.exit_app)).setChecked(false);
		}
		scaleGroup=(RadioGroup)view.findViewById(R.id.browse_all);

		if(type==1)
		{
			// availableCharsets returns a sorted map, so the names come in canonical-name order
			// and the indices stay stable.
			Set<String> charsets=Charset.availableCharsets().keySet();
			charsetNames=new String[charsets.size()];

			// Falls back to the platform default charset when no charset has been saved.
			String defaultCharset=AppSettings.getInstance(context).charset;
			if(defaultCharset==null)
				defaultCharset=Charset.defaultCharset().name();
			String charset;
			int defaultIndex=0;
			int index=0;
			for(Iterator i=charsets.iterator();i.hasNext();)
			{
				charset=(String)i.next();
				// The match ignores case, so a saved "utf-8" selects "UTF-8". If no name matches,
				// defaultIndex stays 0 and the first charset is selected.
				if(charset.equalsIgnoreCase(defaultCharset))
					defaultIndex=index;
				charsetNames[index]=charset;

				index++;
			}

			charsetSpinner.setAdapter(new SelectableArrayAdapter(context,R.layout.spinner_row,android.R.id.text1,charsetNames));
			charsetSpinner.setSelection(defaultIndex);

			colorSpinner.setAdapter(new SelectableArrayAdapter(context,R.layout.spinner_row,android.R.id.text1,
					context.getResources().getStringArray(R.array.line_endings)));
			colorSpinner.setSelection(AppSettings.getInstance(context).lineSeparator);

			// For type 1, text_container ends up checked whatever exportFitPage selected above.
			defaultCharsetRadio=(RadioButton)view.findViewById(R.id.text_container);
			defaultCharsetRadio.setChecked(true);
		}

		View titleView = ViewInflater.inflate4(context, R.layout.dialog_title);
		TextView textView=(TextView)titleView.findViewById(R.id.title_text);
		textView.setText(R.string.options_title);
		Button previewButton=(Button)titleView.findViewById(R.id.title_button);
		previewButton.setText(R.string.paper_size);
		previewButton.setOnClickListener(new ShowPopupListener(this, context, listener, previewButton));
		// The paper size button is shown only for type 3 with a known, non-zero page size.
		if(type!=3||this.pageWidth==0||this.pageHeight==0)
			previewButton.setVisibility(View.GONE);

		dialogBuilder = new AlertDialog.Builder(context)
				.setView(view)
				.setCancelable(true)
				.setCustomTitle(titleView);

		CharSequence btnText;
		// The positive button label follows titleType. Values not listed fall back to the platform
		// OK text.
		if(titleType==9)
			btnText=context.getString(R.string.save_label);
		else if(titleType==1)
			btnText=context.getString(R.string.save_label)+"...";
		else if(titleType==4)
		{
			SpannableStringBuilder sb=new SpannableStringBuilder("\uFFFC"+this.context.getString(R.string.preview_label));
			Drawable d=this.context.getResources().getDrawable(R.drawable.ic_install);
			sb.setSpan(new DrawableSpan(d, (byte) 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			btnText=sb;
		}
		else if(titleType==5)
			btnText=context.getString(R.string.share_email);
		else if(titleType==6)
			btnText=context.getString(R.string.share_message);
		else if(titleType==7)
			btnText="QQ";
		else if(titleType==8)
			btnText=context.getString(R.string.share_wechat_moments);
		else if(titleType==3)
			btnText=context.getString(R.string.share_label)+"...";
		else
			btnText=context.getString(android.R.string.ok);

		// The dialog is cancelable and the negative button calls cancel(), so both back and Cancel
		// reach SettingsCancelListener.
		dialogBuilder.setPositiveButton(btnText,new SettingsOkListener(this, type, listener))
				.setOnCancelListener(new SettingsCancelListener(this,listener))
				.setNegativeButton(android.R.string.cancel,
						new CancelClickListener(this));
		
	}

	/**
	 * Attaches the control listeners only after the constructor has set the initial values, so
	 * that setup triggers no preview rebuild. One CheckedClickListener and one
	 * SpinnerSelectListener are shared by several views.
	 */
	final void bindListeners()
	{
		final CheckedClickListener ae=new CheckedClickListener(this);
		SpinnerSelectListener af=new SpinnerSelectListener(this);
		
		charsetSpinner.setOnItemSelectedListener(af);
		folderSpinner.setOnItemSelectedListener(af);
		orientationSpinner.setOnItemSelectedListener(af);
		themeSpinner.setOnItemSelectedListener(af);
		
		fitCheck.setOnClickListener(ae);
		wrapCheck.setOnClickListener(ae);
		
		scaleGroup.setOnCheckedChangeListener(new ScaleChangeListener(this));
		
		// modeGroup gets its listener for every type, even when the group is hidden.
		modeGroup.setOnCheckedChangeListener(new ModeChangeListener(this));

	}

	/**
	 * Rebuilds the preview with the dialog's current values, unless a rebuild is already running.
	 */
	static void refreshPreview(PdfExportDialog dialog, Context context, ExportOptions listener)
	{
		// A call made while dialogShown is true is dropped, not queued.
		if(!dialog.dialogShown)
		{
			dialog.dialogShown=true;
			new TaskProgressDialog<>(context,R.string.please_wait_label,-1,
					new SettingsApplyTask(dialog,listener,context)).show();
		}
	}

	/**
	 * Meant to run after the dialog is shown: it reads webView.getWidth(), which is 0 before
	 * layout, and the current charset selection.
	 */
	final void loadPreview()
	{
		if(type==1)
		{
			WebSettings settings=webView.getSettings();

			// Sets the encoding used to read the file. It is gated to type 1 because charsetNames
			// exists only then.
			settings.setDefaultTextEncodingName(charsetNames[charsetSpinner.getSelectedItemPosition()]);
		}
		// The initial scale is a percentage. Types 1 and 2 open at 200. Otherwise, with an unknown
		// page width or an unmeasured view, type 4 opens at 50 and the rest at 100. With both
		// widths known, the page fills 90% of the view, capped at 100; for example, a 540 view and
		// a 1080 page give 540*90/1080 = 45.
		if(type<=2)
			webView.setInitialScale(200);
		else if(pageWidth==0||webView.getWidth()==0)
			webView.setInitialScale(type==4?50:100);
		else webView.setInitialScale(Math.min(100,webView.getWidth()*90/pageWidth));
		webView.loadUrl(FileUtils.getUriForFile(context,new File(path)).toString());
	}

	public final void show7()
	{
		// A new dialog is created from the builder on each call.
		AlertDialog dialog=dialogBuilder.create();
		// setOnShowListener exists from API 8. Below that, loadPreview and bindListeners run
		// directly after show().
		if(Build.VERSION.SDK_INT>7)
			dialog.setOnShowListener(new SettingsShowListener(this));
		dialog.show();
		if(Build.VERSION.SDK_INT<8)
		{
			loadPreview();
			bindListeners();
		}
	}
}
