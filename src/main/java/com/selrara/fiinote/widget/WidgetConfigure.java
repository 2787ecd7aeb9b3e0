/*
 * Configures one home-screen widget: it finds which supported provider the widget belongs to,
 * loads that widget's saved options from shared preferences, and lets the user choose background,
 * size, scale and which note is shown. The provider's index, found in onCreate, is read from every
 * parallel size and layout table. Each slider release, picked image or chosen note calls
 * applySettings, which writes the options under the widget's key prefix and re-renders that widget
 * at once. Side panels such as the colour picker replace the main panel in panelContainer until
 * restoreMainPanel puts it back.
 */
package com.selrara.fiinote.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.colorpicker.ColorPicker;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.util.Set;

public class WidgetConfigure extends Activity
{
	/**
	 * A widget's position in this array is its type index, and every table below is read at that
	 * same index, so all of them must keep this order and their 13 entries.
	 */
	public static final ComponentName[] providerComponents = new ComponentName[] {
			new ComponentName("com.selrara.fiinote", WidgetProvider.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProviderBig.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProviderC44.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider22.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider24.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider36.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider46.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider55.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider34.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider33.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider31.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider42.class.getName()),
			new ComponentName("com.selrara.fiinote", WidgetProvider66.class.getName())
	};
	public static final int[] titleIds =
	{
			R.string.appwidget_1_2, 
			R.string.appwidget_2_3, 
			R.string.appwidget_c4_4,
			R.string.appwidget_2_1, 
			R.string.appwidget_2_2, 
			R.string.appwidget_3_3,
			R.string.appwidget_4_3, 
			R.string.appwidget_5_4, 
			R.string.appwidget_3_2, 
			R.string.appwidget_3_1, 
			R.string.appwidget_3_0, 
			R.string.appwidget_4_2, 
			R.string.appwidget_6_5 
	};
	/**
	 * Extra dp added to the default height; it is 74 exactly where sizeTypeIds is widget_detail
	 * and 0 where it is widget_preview.
	 */
	public static final int[] heightOffsets = 
	{
		0,
		0,
		74,
		0,
		0,
		74,
		74,
		74,
		74,
		0,
		0,
		0,
		74,
	};
	/**
	 * Default width in dp per type, multiplied by AppSettings.density when no size is saved; each
	 * renderWidths entry is twice the value here.
	 */
	public static final int[] baseWidths = {  145,   290,   290,   145,   145,   225,   290,   370,   225,   225,   225,   290,   450 };
	/**
	 * Default height in dp per type, before heightOffsets is added.
	 */
	public static final int[] baseHeights = { 72,    72,   216,   145,   290,   376,   376,   296,   216,   225,    72,   145,   376 };
	/** The width in pixels that a widget's page is drawn at before it is scaled to the widget. */
	public static final int[] renderWidths = { 290,  580,   580,   290,   290,   450,   580,   740,   450,   450,   450,   580,   900 };
	public static final int[] sizeTypeIds = {
			R.layout.widget_preview,
			R.layout.widget_preview,
			R.layout.widget_detail,
			R.layout.widget_preview,
			R.layout.widget_preview,
			R.layout.widget_detail,
			R.layout.widget_detail,
			R.layout.widget_detail,
			R.layout.widget_detail,
			R.layout.widget_preview,
			R.layout.widget_preview,
			R.layout.widget_preview,
			R.layout.widget_detail
	};
	
	public View mainPanel; 
	/**
	 * Stays invalid unless onCreate reads an id from the intent, in which case the activity
	 * finishes at once.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public LinearLayout panelContainer;
	private Button applyButton;
	private Button cancelButton;
	/**
	 * Callback of the side panel now shown; restoreMainPanel runs it once and clears it, and a
	 * newer inflatePanel replaces it without running it.
	 */
	private ViewCallback pendingPanel;
	ColorPicker colorPicker;
	/**
	 * Starts as the saved bgUrl and becomes the copied image's file name after a pick; when it is
	 * null and the default is off, onCreate selects the colour option.
	 */
	public String bgImageName;
	RadioButton defaultRadio;
	public RadioButton colorRadio;
	public RadioButton imageRadio;
	View transparentRow;
	View invertRow;
	ImageView transparentToggle;
	ImageView invertToggle;
	SeekBar widthSeek;
	SeekBar heightSeek;
	TextView widthLabel;
	TextView heightLabel;
	TextView scaleLabel;
	SeekBar scaleSeek;
	/**
	 * Display size in pixels; the width and height sliders map between 100 and these values.
	 */
	private int screenWidth;
	private int screenHeight;
	WidgetSettings settings;
	/**
	 * applySettings stores bgType only for an image background and bgColor only for a colour one.
	 */
	private int bgType;
	int bgColor;
	
	//读取widget配置
	static WidgetSettings loadSettings(Context context,int appWidgetId) 
	{
		// Keys are widget_<id>_<name>, e.g. widget_12_width; a missing key keeps the
		// WidgetSettings default, and a null note becomes empty so callers can compare it without
		// a null check. The multi-process mode makes the file reload from disk, so values written
		// by another process are seen.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.selrara.fiinote.widget.WidgetProvider", MODE_MULTI_PROCESS);
		WidgetSettings s = new WidgetSettings();
		String prefix = "widget_" + appWidgetId + "_";
		//读取保存的配置
		s.useDefault = prefs.getBoolean(prefix + "useDefault", s.useDefault);
		s.transparent = prefs.getBoolean(prefix + "transparent", s.transparent);
		s.invert = prefs.getBoolean(prefix + "invert", s.invert);
		s.bgColor = prefs.getInt(prefix + "bgColor", s.bgColor);
		s.bgUrl = prefs.getString(prefix + "bgUrl", s.bgUrl);
		s.width = prefs.getInt(prefix + "width", s.width);
		s.height = prefs.getInt(prefix + "height", s.height);
		s.type = prefs.getInt(prefix + "type", s.type);
		s.scale = prefs.getFloat(prefix + "scale", s.scale);	
		s.bgType = prefs.getInt(prefix + "bgType", s.bgType);
		s.note = prefs.getString(prefix + "note", s.note);
		if (s.note == null)
			s.note = "";
		return s;
	}
	public static Set<String> getSavedKeys(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(
				"com.selrara.fiinote.widget.WidgetProvider", MODE_MULTI_PROCESS);
		if (prefs == null)
			return null;
		// Returns the keys of every widget in the file, not only one widget's prefix.
		return prefs.getAll().keySet();
	}
	
	//保存widget配置
	static void saveSettings(Context context,int appWidgetId,WidgetSettings s) 
	{
		// Writes all eleven options under the widget's prefix; commit writes synchronously before
		// returning.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.selrara.fiinote.widget.WidgetProvider", MODE_MULTI_PROCESS);
		
		SharedPreferences.Editor e = prefs.edit();
		String prefix = "widget_" + appWidgetId + "_";
		//保存配置
		e.putBoolean(prefix + "useDefault", s.useDefault);
		e.putBoolean(prefix + "transparent", s.transparent);
		e.putBoolean(prefix + "invert", s.invert);
		e.putInt(prefix + "bgColor", s.bgColor);
		e.putString(prefix + "bgUrl", s.bgUrl);
		e.putInt(prefix + "width", s.width);
		e.putInt(prefix + "height", s.height);
		e.putInt(prefix + "type", s.type);
		e.putFloat(prefix + "scale", s.scale);
		e.putInt(prefix + "bgType", s.bgType);
		e.putString(prefix + "note", s.note);
		e.commit();
	}
	static void saveNote(Context context,int appWidgetId,String note) 
	{
		// Writes only the note key and leaves the other options as they are; the provider uses it
		// to pin or clear a widget's note.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.selrara.fiinote.widget.WidgetProvider", MODE_MULTI_PROCESS);
		
		SharedPreferences.Editor e = prefs.edit();
		String prefix = "widget_" + appWidgetId + "_";
		//保存配置
		e.putString(prefix + "note", note);
		e.commit();
	}

	//删除widget配置
	static void removeSettings(Context context,int appWidgetId) 
	{
		// Clears the keys saveSettings writes, plus grid and opacity, once a widget is deleted.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.selrara.fiinote.widget.WidgetProvider", MODE_MULTI_PROCESS);
		
		SharedPreferences.Editor e = prefs.edit();
		String prefix = "widget_" + appWidgetId + "_";
		e.remove(prefix + "useDefault");
		e.remove(prefix + "grid");
		e.remove(prefix + "transparent");
		e.remove(prefix + "invert");
		e.remove(prefix + "bgColor");
		e.remove(prefix + "opacity");
		e.remove(prefix + "bgUrl");
		e.remove(prefix + "width");
		e.remove(prefix + "height");
		e.remove(prefix + "type");
		e.remove(prefix + "scale");
		e.remove(prefix + "bgType");
		e.remove(prefix + "note");
		e.commit();
	}
	

	/** 根据进度值计算宽度（px） */
	final int widthFromProgress(int progress) 
	{
		// Maps progress p linearly to 100 + (screenWidth - 100) * p / 100, rounding half up;
		// screenWidth 1080 and progress 50 give 100 + (int)(490 + 0.5) = 590.
		int w = 100 + (int)((screenWidth - 100) * progress / 100.0f + 0.5f);
		return w;
	}

	/** 根据宽度（px）计算进度值 */
	final int widthProgressFromPx(int px)
	{
		// Inverse of widthFromProgress: 590 px on a 1080 px screen gives (int)(490 * 100 / 980 +
		// 0.5) = 50.
		int p = (int)((px - 100) * 100.0f / (screenWidth - 100) + 0.5f);
		return p;
	}

	/** 根据进度值计算高度（px） */
	final int heightFromProgress(int progress) 
	{
		// Same mapping as the width, but against screenHeight.
		int h = 100 + (int)((screenHeight - 100) * progress / 100.0f + 0.5f);
		return h;
	}
	
	/** 根据高度（px）计算进度值 */
	final int heightProgressFromPx(int px) 
	{
		// Inverse of heightFromProgress, against screenHeight.
		int p = (int)((px - 100) * 100.0f / (screenHeight - 100) + 0.5f);
		return p;
	}
	
	/**
	 * Piecewise linear scale in percent: progress 0 to 25 covers 20 to 100 and 25 to 50 covers 100
	 * to 400, so progress 10 gives 20 + 32 = 52 and progress 30 gives 100 + 60 = 160.
	 */
	static int scaleFromProgress(int progress)
	{
		int scale;
		if (progress == 25)
			scale = 100;
		else if (progress < 25)
			scale = 20 + (int)(80 * progress / 25.0f + 0.5f);
		else
			scale = 100 + (int)(300 * (progress - 25) / 25.0f + 0.5f);
		return scale;
	}
	
	/**
	 * Inverse of scaleFromProgress, clamped to 0 at 20 percent or less and to 50 at 400 or more;
	 * 160 gives 25 + (int)(5 + 0.5) = 30.
	 */
	static int progressFromScale(int scale)     //根据比例计算进度值
	{
		int progress;
		if (scale <= 20)
			progress = 0;
		else if (scale >= 400)
			progress = 50;
		else if (scale < 100)
			progress = (int)(25 * (scale - 20) / 80.0f + 0.5f);
		else
			progress = 25 + (int) (25 * (scale - 100) / 300.0f + 0.5f);
		return progress;
	}
	/**
	 * Saves first, then returns RESULT_OK with the widget id, which the widget host needs to keep
	 * the widget; this replaces the RESULT_CANCELED set in onCreate.
	 */
	final void confirmAndExit()
	{
		applySettings();
		final Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, result);
		finish();
	}
	
	
	private void readScreenSize() 
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Re-reads the display size, so the same slider progress maps to pixels of the new
		// orientation.
		readScreenSize();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		StoragePaths.initDirs(this);
		readScreenSize();
		// Cancel is the default result, so every early finish below tells the host configuration
		// did not complete.
		setResult(RESULT_CANCELED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appwidget_configure);
		getResources().getDisplayMetrics();

		AppSettings.load(this);
		mainPanel = (View) findViewById(R.id.mainPanel);
		panelContainer = (LinearLayout) findViewById(R.id.panelContainer);

		Intent intent = getIntent();
		// The id comes either from a custom-scheme URI whose host is the id, 0 if it does not
		// parse, or from the standard widget id extra.
		if ("fiinote_widget".equals(intent.getScheme())) 
		{
			Uri uri = intent.getData();
			if(uri != null)
			{
				appWidgetId = FileUtils.parseInt(uri.getHost(), 0);
			} 
		} 
		else 
		{
			Bundle intentExtras = intent.getExtras();
			if (intentExtras != null) 
			{
				appWidgetId = intentExtras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) 
		{
			finish();
		} 
		else {
			int sdkVersion = Build.VERSION.SDK_INT;
			if (sdkVersion < 8) 
			{
				Toast.makeText(this, getString(R.string.needsdk).replace("%d", "2.2"), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
			if (providerInfo == null)
			{
				finish();
				return;
			}
			int wid = -1;
			// Matches the widget's provider class by class name; the index found is the type
			// index.
			for (int i = 0; i < providerComponents.length; i++){
				if (providerInfo.provider.getClassName().equals(providerComponents[i].getClassName())) 
				{
					wid = i;
					break;
				}
			}
			if (wid == -1)//不支持的widget
			{
				finish();
				return;
			}
			// A nonzero storage result opens the main editor activity instead and closes this
			// screen.
			if (NoteStorage.initStorage(this,false) != 0)
			{
				Intent notea = new Intent(this, FiiNote.class);
				notea.putExtra("RUN_SELF", true);
				notea.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
		                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(notea);
				finish();
				return;
			}
			TextView title = (TextView) findViewById(R.id.widgetTitle);
			title.setText(titleIds[wid]);

			settings = loadSettings(this, appWidgetId);
			// A saved type that differs from this provider resets the background to a fixed value
			// and records the new type.
			if (settings.type != wid)
			{
				settings.bgUrl = "/8";
				settings.type = wid;
			}
			bgColor = settings.bgColor;
			bgType = settings.bgType;
			bgImageName = settings.bgUrl;	

			applyButton = (Button) findViewById(R.id.applyBtn);
			cancelButton = (Button) findViewById(R.id.cancelBtn);
			cancelButton.setText(R.string.button_cancel);

			defaultRadio = (RadioButton) findViewById(R.id.bgDefault);
			imageRadio = (RadioButton) findViewById(R.id.bgImage);
			colorRadio = (RadioButton) findViewById(R.id.bgColor);
			
			findViewById(R.id.bgDefaultRow).setOnClickListener(new ClearOptionsListener(this));
			findViewById(R.id.url).setOnClickListener(new ShowMenuListener(this));
			findViewById(R.id.bgColorRow).setOnClickListener(new SelectSourceListener(this));
			invertRow = findViewById(R.id.invertRow);
			invertToggle = (ImageView) findViewById(R.id.invertToggle);
			invertToggle.setSelected(settings.invert);
			InvertClickListener invertListener = new InvertClickListener(this);
			invertToggle.setOnClickListener(invertListener);
			invertRow.setOnClickListener(invertListener);

			transparentRow = findViewById(R.id.transparentRow);
			transparentToggle = (ImageView) findViewById(R.id.transparentToggle);
			transparentToggle.setSelected(settings.transparent);
			TransparentClickListener transparentListener = new TransparentClickListener(this);
			transparentToggle.setOnClickListener(transparentListener);
			transparentRow.setOnClickListener(transparentListener);

			// Exactly one background radio is checked: default when useDefault is set, otherwise
			// image when a background name exists, otherwise colour; invert and transparency are
			// usable only when the default is off.
			if (settings.useDefault)
			{
				defaultRadio.setChecked(true);
				FileUtils.setEnabled(invertToggle,false);
				FileUtils.setEnabled(invertRow,false);
				FileUtils.setEnabled(transparentToggle,false);
				FileUtils.setEnabled(transparentRow,false);
				imageRadio.setChecked(false);
				colorRadio.setChecked(false);
			} else if (bgImageName != null)
			{
				imageRadio.setChecked(true);
				FileUtils.setEnabled(invertToggle,true);
				FileUtils.setEnabled(invertRow,true);
				FileUtils.setEnabled(transparentToggle,true);
				FileUtils.setEnabled(transparentRow,true);
				defaultRadio.setChecked(false);
				colorRadio.setChecked(false);
			}else
			{
				colorRadio.setChecked(true);
				FileUtils.setEnabled(invertToggle,true);
				FileUtils.setEnabled(invertRow,true);
				FileUtils.setEnabled(transparentToggle,true);
				FileUtils.setEnabled(transparentRow,true);
				imageRadio.setChecked(false);
				defaultRadio.setChecked(false);
			}
			defaultRadio.setOnClickListener(new DisableOptionsListener(this));
			imageRadio.setOnClickListener(new EnableOptionsMenuListener(this));
			colorRadio.setOnClickListener(new EnableOptionsListener(this));
			FileUtils.setEnabled(invertToggle, !settings.useDefault);
			FileUtils.setEnabled(invertRow, !settings.useDefault);
			FileUtils.setEnabled(transparentToggle, !settings.useDefault);
			FileUtils.setEnabled(transparentRow, !settings.useDefault);
			
			widthLabel = (TextView) findViewById(R.id.widthLabel);
			heightLabel = (TextView) findViewById(R.id.heightLabel);
			scaleLabel = (TextView) findViewById(R.id.label_scale);
			widthSeek = (SeekBar) findViewById(R.id.widthSeek);
			heightSeek = (SeekBar) findViewById(R.id.heightSeek);
			// The width slider uses SizeSeekBarListener; the height slider uses WidthSeekListener,
			// which updates the height label.
			widthSeek.setOnSeekBarChangeListener(new SizeSeekBarListener(this));
			heightSeek.setOnSeekBarChangeListener(new WidthSeekListener(this));
			int startW = settings.width;
			int startH = settings.height;
			// A zero width or height means no size was saved, so the type's dp size times density
			// is used; type 2 at density 2 gives 290 * 2 = 580 wide and (216 + 74) * 2 = 580 high.
			if (startW == 0 || startH == 0) 
			{
				startW = (int) (baseWidths[wid] * AppSettings.density);
				startH = (int) ((baseHeights[wid] + heightOffsets[wid]) * AppSettings.density);
			}
			widthLabel.setText(getString(R.string.app_width)
					 + ": " + startW + "px");
			heightLabel.setText(getString(R.string.app_height)
					 + ": " + startH + "px");
			widthSeek.setProgress(widthProgressFromPx(startW));
			heightSeek.setProgress(heightProgressFromPx(startH));

			// 比例
			scaleSeek = (SeekBar) findViewById(R.id.scaleSeek);
			// The stored scale is a fraction, so 1.0 becomes 100 percent and progress 25.
			scaleSeek.setProgress(progressFromScale((int) (settings.scale * 100)));
			scaleLabel.setText(getString(R.string.app_scale)
 + ": " + (settings.scale * 100) + "%");
			scaleSeek.setOnSeekBarChangeListener(new OpacitySeekListener(this));
			
			findViewById(R.id.defaultBtn).setOnClickListener(new ApplyDefaultSizeListener(this));
			cancelButton.setOnClickListener(new CancelClickListener(this));
			applyButton.setOnClickListener(new ApplyClickListener(this));
			findViewById(R.id.widget_image_row).setOnClickListener(new OpenPickerListener(this));
		
			((RadioButton) findViewById(R.id.bookmarkpage)).setOnClickListener(new BookmarkPageClickListener(this));
			((RadioButton) findViewById(R.id.lockpage)).setOnClickListener(new LockPageClickListener(this));
			
			((RadioButton) findViewById(R.id.defaultpage)).setOnClickListener(new OpenPickerListener(this));
			
			
			// Empty note selects the bookmark radio, -1 the lock radio, and any other value the
			// default page radio.
			if (settings.note == null||settings.note.length() == 0)
				((RadioButton) findViewById(R.id.bookmarkpage)).setChecked(true);
			
			else if (settings.note.equals("-1"))
				((RadioButton) findViewById(R.id.lockpage)).setChecked(true);
			
			else
				((RadioButton) findViewById(R.id.defaultpage)).setChecked(true);
		}
	}

	/**
	 * Builds settings from the current controls, then saves and re-renders at once, which is why
	 * every slider release, picked image and chosen note calls it. The default branch also turns
	 * off invert and transparency and forces white; only the image branch keeps bgType and
	 * bgImageName.
	 */
	public final void applySettings() 
	{
		
		if (defaultRadio.isChecked())
		{
			settings.invert = false;
			settings.transparent = false;
			settings.useDefault = true;
			settings.bgColor = 0xFFFFFFFF;
			settings.bgType = 4;
			settings.bgUrl = null;
		}else if (colorRadio.isChecked())
		{
			settings.invert = invertToggle.isSelected();
			settings.transparent = transparentToggle.isSelected();
			settings.useDefault = false;
			settings.bgColor = bgColor;
			settings.bgType = 4;
			settings.bgUrl = null;
		}else
		{
			settings.invert = invertToggle.isSelected();
			settings.transparent = transparentToggle.isSelected();
			settings.useDefault = false;
			settings.bgColor = 0xFFFFFFFF;
			settings.bgType = bgType;
			settings.bgUrl = bgImageName;
		}
		try 
		{
			settings.width = widthFromProgress(widthSeek.getProgress());
		}catch (Exception e) 
		{
		}
		try 
		{
			settings.height = heightFromProgress(heightSeek.getProgress());
		}catch (Exception e) 
		{
		}
		// Sizes below 100 px are raised to 100, the slider's lower end.
		if (settings.width < 100) 
			settings.width = 100;
		if (settings.height < 100) 
			settings.height = 100;
		// Scale is stored as a fraction, e.g. progress 30 gives 160 / 100 = 1.6.
		settings.scale = (float) scaleFromProgress(scaleSeek.getProgress()) / 100.0f;
		WidgetConfigure.saveSettings(this, appWidgetId, settings);
		WidgetRenderer.updateWidgets(this, new int[] { appWidgetId }, false, null);
	}
	
	/**
	 * Shows the widget's background choices (layout grid_item) in place of the main panel.
	 */
	public static View createPanelView(WidgetConfigure configure, ViewCallback callback)
	{
		return configure.inflatePanel(R.layout.grid_item, callback);
	}

	/**
	 * The colour picker is done once its colour is taken.
	 */
	static void applyColorSelection(WidgetConfigure configure)
	{
		configure.colorPicker = null;
	}

	public final void showColorPicker(int color,ViewCallback callback)
	{
		// Replaces the main panel with the colour picker panel, started at the given colour; the
		// callback runs when restoreMainPanel brings the main panel back.
		View panel = inflatePanel(R.layout.color_picker_panel,callback);
		colorPicker = new ColorPicker(panel, this,12, color,0);
	}


	private View inflatePanel(int layoutId,ViewCallback callback) 
	{
		// Only one panel is shown at a time: the container is emptied, and the layout is inflated
		// with it as parent for layout params but not attached, then added and scaled.
		panelContainer.removeAllViews();
		View panel = LayoutInflater.from(this).inflate(layoutId, panelContainer, false);
		panel.getLayoutParams();
		panelContainer.addView(panel);
		ViewInflater.applyScaling(panel, layoutId);
		pendingPanel = callback;
		return panel;
	}
	
	
	public final void restoreMainPanel(View backView)
	{
		panelContainer.removeAllViews();
		panelContainer.addView(mainPanel);
		if(pendingPanel != null)
		{
			// The pending callback receives the closing panel and false, and is cleared so it runs
			// only once.
			pendingPanel.onAction(backView, false);
			pendingPanel = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 37 returns a note value in BOOKMARK_PAGE; it is saved with the other options and
		// selects a radio by the same rules as onCreate.
		if (requestCode == 37)
		{
			if (resultCode == RESULT_OK) {
				String note = data.getStringExtra("BOOKMARK_PAGE");
				if (note != null)
				{
					settings.note=note;
					applySettings();
					if (settings.note.length() == 0)
						((RadioButton) findViewById(R.id.bookmarkpage)).setChecked(true);
					else if (settings.note.equals("-1"))
						((RadioButton) findViewById(R.id.lockpage)).setChecked(true);
					else
						((RadioButton) findViewById(R.id.defaultpage)).setChecked(true);
				}
			}
		}
		else if (34 == requestCode)
		{
			if (resultCode == RESULT_OK)
			{
				// Request 34 returns a content URI, resolved to a file path; the file is copied
				// into the background directory with a .jpg extension and the copy's name becomes
				// the background image.
				String path = FileUtils.getPath(this, data.getData());	
				if (path != null)
				{
					File xs = new File(path);
					if (xs.exists())
					{
						File fu = FileUtils.copyToDir(xs, StoragePaths.getBackgroundDir(), ".jpg",false);
						if (fu != null)
						{
							bgImageName = fu.getName();
							applySettings();
						}
					}
				}
			}
		}
		else if (36 == requestCode)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				// Request 36 gives a file path in RESULT_PATH and follows the same copy-and-save
				// steps.
				String path = data.getStringExtra("RESULT_PATH");
				if (path != null)
				{
					File xs = new File(path);
					if (xs.exists())
					{
						File fu = FileUtils.copyToDir(xs, StoragePaths.getBackgroundDir(), ".jpg",false);
						if (fu != null)
						{
							bgImageName = fu.getName();
							applySettings();
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		View currentPanel = panelContainer.getChildAt(0);
		// Back on a side panel closes only that panel; back on the main panel saves and exits with
		// RESULT_OK.
		if (currentPanel != mainPanel) {
			restoreMainPanel(currentPanel);
		} else {
			confirmAndExit();
		}
	}
}
