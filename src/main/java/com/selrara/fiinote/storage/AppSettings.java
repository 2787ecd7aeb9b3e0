/*
 * Keeps the app's shared runtime state in static fields, and its user settings in one lazily
 * created instance backed by the "settings" SharedPreferences. get(context) builds that instance
 * once. The constructor reads every public, non-static, non-transient field from the preference of
 * the same name, with the field's initializer as the default. It then derives the display metrics
 * from the density and textSizePercent. Static setters change one field and save only its key,
 * while flush and saveState write all settings together. Most setters reach the settings through
 * instance, so get(context) must have run first. A few static values, such as the open folder and
 * the server addresses, are stored under their own keys.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture2.VelocityEstimator;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.wxapi.InputHost;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's global state and its settings object. The static fields hold the display metrics,
 * the open note and folder, the server hosts, version, locale and licence state. The instance
 * fields are the settings: each is kept in the "settings" preferences under its field name, read
 * when the instance is created and written by the setters one preference at a time.
 */
public final class AppSettings {
	/**
	 * Null until get() receives a context, and again after reset or setTextSizePercent; the static
	 * setters dereference it directly, so calling them before get(context) throws
	 * NullPointerException.
	 */
	public static AppSettings instance;

	// ---- display metrics ----
	/** dp to px for the app's views: the display density times the textSizePercent the guide picks. */
	public static float density = 1.0f;
	/** The same as density, under the name that other files read it by. */
	public static float scale = 1.0f;
	/** The display's own density, unaffected by textSizePercent. */
	public static float screenDensity = 1.0f;
	/**
	 * Taken unchanged from DisplayMetrics.scaledDensity, so unlike density it ignores
	 * textSizePercent.
	 */
	public static float scaledDensity = 1.0f;
	/**
	 * Set to density by initMetrics, so a 2.0 display at 100% gives 2 px.
	 */
	public static float strokeWidth = 1.0f;
	/**
	 * initMetrics sets this, displayWidth, windowWidth, realScreenWidth, surfaceWidth and
	 * contentWidth all to metrics.widthPixels, and the matching heights the same way.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int displayWidth;
	public static int displayHeight;
	/**
	 * Copies of screenWidth and screenHeight taken when the instance is built.
	 */
	public static int screenWidthCopy;
	public static int screenHeightCopy;
	public static int windowWidth;
	public static int windowHeight;
	public static int realScreenWidth;
	public static int realScreenHeight;
	public static int surfaceWidth;
	public static int surfaceHeight;
	public static int contentWidth;
	public static int lastWidth;
	public static int lastHeight;
	public static int statusBarHeight;
	public static int navBarHeight;
	public static int baseLineHeight;
	public static int cursorInvalidateWidth;
	public static int maxFlingVelocity;
	public static int minFlingVelocity;
	public static int minFlingDistance;
	public static int flingMinVelocity;
	public static int flingThreshold;
	public static int scrollThreshold;
	public static int swipeDistance;
	public static int pageMargin;
	public static int pagePadding;
	public static float borderInset;
	public static float minSplitRatio = 0.2f;
	public static float maxSize;
	/** Font multiplier by content width, for spans without their own font scale; unset by default. */
	public static ScaleTable scaleTable;
	/**
	 * Applies to this run only: it is static, so it is never stored in preferences.
	 */
	private static int maxBitmapWidth = 2048;
	/** The editor's drawing: enabled until it finds its canvas is not hardware accelerated. */
	public static final DrawConfig config = new DrawConfig();

	public static final class DrawConfig {
		/**
		 * Starts true; setHardwareAccelerated is the only writer in this class.
		 */
		public boolean enabled = true;
	}
	public static final VelocityEstimator flingTracker = new VelocityEstimator();

	// ---- the open note, folder and navigation ----
	public static NoteDocument currentNote;
	public static NoteDocument pendingNote;
	public static NoteDocument preloadedPage;
	public static NoteDocument previewNote;
	public static NoteDocument previewSource;
	public static NoteDocument listNote;
	public static NoteDocument backgroundNote;
	public static NoteDocument drawingPage;
	public static NoteDocument selectedItem;
	public static NoteEntry currentEntry;
	public static NoteEntry drawingEntry;
	public static NoteEntry nextEntry;
	public static NoteEntry previousEntry;
	public static ListEntry pendingTarget;
	public static NoteEntry pendingPage;
	/** Store path of the open folder; saved as a preference by setCurrentFolder. */
	public static String currentFolder;
	/** Name of the open note; saved as a preference by setCurrentNote. */
	public static String openNoteName;
	/**
	 * read replaces it with the "currentCategory" preference when one exists.
	 */
	public static String lastCategory = "##notes/##all";
	public static String secondaryPage;
	public static String pendingPath;
	public static String pendingFolder;
	public static String pendingName;
	/** The key of the note unlocked last, which NoteDocument.saveNote encrypts it with again. */
	public static String vaultKey;
	public static String loadedFileName;
	public static String lastFile;
	public static String lastLink;
	public static String currentModeName;
	public static InputHost editorHost;
	public static Activity currentActivity;
	public static ArrayList<NoteEntry> noteCache;
	public static Bitmap previewBitmap;
	public static Bitmap nextPageCache;
	public static Bitmap previousPageCache;
	public static HashMap<String, Integer> sizeCache;
	public static int lastSortMode;
	public static String lastBookmarkPage;
	public static int lastIndex;

	// ---- editor and menu state of this run ----
	/** Text size factor of the app's own text (caption editor, picture captions, recorder). */
	public static float textScale = 1.0f;
	/** The size step in percent that the toolbar's size cube and popups apply to typed text. */
	public static int zoomLevel = 100;
	/**
	 * applyFolderColor sets it to a folder's template colour, or back to this same starting value
	 * when the folder has no template.
	 */
	public static int titleBarColor = -14114353;
	public static int defaultBgColor = -14114353;
	public static int backgroundColor = -14114353;
	public static int accentColor = -14114353;
	public static int menuIconColor = 0xFF717171;
	public static int listContrastColor = 0xFFFFFFFF;
	public static int styleMode;
	public static int spacingMode;
	public static int sizeOption;
	public static int optionLevel;
	public static int syncStatus;
	public static int thumbnailSize;
	public static int layoutMode;
	public static Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
	public static Layout.Alignment lastAlignment;
	public static boolean bold;
	public static boolean italic;
	public static boolean underline;
	public static boolean strikethrough;
	public static boolean showGroups;
	public static boolean showItalic;
	public static boolean showUnderline;
	public static boolean showStrike;
	public static boolean option1;
	public static boolean option2;
	public static boolean option3;
	public static boolean option4;
	public static boolean fillBackground;
	public static boolean groupMode;
	public static boolean layerMode;
	public static boolean stampMode;
	public static boolean fixedSpacing;
	public static boolean numberStyle;
	public static boolean autoMode;
	public static boolean lightMode;
	public static boolean liteMode;
	public static boolean fastPath;
	public static boolean suppressCursor;
	public static boolean backgroundDrawn;
	public static boolean progressiveDrawing;
	public static boolean exportingPdf;
	public static boolean pendingFlag;
	public static boolean pinned;
	public static boolean exiting;
	public static boolean keyLaunched;
	public static boolean dataChanged;
	public static boolean storesChanged;
	public static boolean needsRefresh;
	public static boolean needsReload;
	public static boolean newNotePending;
	public static boolean creatingNote;
	public static boolean createdNewNote;
	public static int[] displayDate;
	public static String[] splitLabels;
	public static CharSequence infoText;
	private static GestureLibrary gestureLibrary;

	// ---- servers ----
	public static String[] serverHosts = {"www.app-one.example", "www.app-two.example"};
	/**
	 * Initialised from the first host; read replaces it when a "serverHost" preference exists, and
	 * setServerIndex picks another entry.
	 */
	public static String serverHost = serverHosts[0];
	/**
	 * Built from serverHost only at class load, in read and in setServerIndex; assigning
	 * serverHost alone does not update it.
	 */
	public static String serverUrl = "https://" + serverHost;
	public static String baseUrl = serverUrl;
	/** Handwriting recognition service that ink is posted to; a setting so runs can point it elsewhere. */
	public static String handwritingUrl = "https://www.google.com/inputtools/request?ime=handwriting";
	public static String serviceName = "FiiNote Cloud";

	// ---- version and locale ----
	public static int versionCode;
	public static String versionName = "";
	public static int latestVersion;
	public static int updateVersion;
	public static String buildChannel = "main";
	public static String language = "en";
	public static String country = "";
	public static String localeLang = "en";
	public static String localeUser = "en";
	public static String wikiLanguage = "en";
	/**
	 * reloadLocale replaces it with a MEDIUM-style format for Locale.getDefault().
	 */
	public static DateFormat dateFormat = DateFormat.getDateInstance();
	public static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();

	// ---- licence: no key ships, so every check answers unlicensed ----
	public static boolean unlicensed = true;
	public static boolean restrictedBuild;
	public static String license;
	public static String licenseKey;
	public static byte[] signature;
	public static String watermark = "FiiNote";
	public static String watermarkText = "FiiNote";

	// ---- tables ----
	public static final float[] lineSpacings = {1.0f, 1.15f, 1.3f, 1.5f, 1.75f, 2.0f};
	public static final String[] spacingLabels = {"1.0", "1.15", "1.3", "1.5", "1.75", "2.0"};
	/** Character gap in percent of the writing line; the last two entries are the small ones. */
	public static final int[] spacingPercents = {30, 35, 40, 50, 60, 75, 15, 25};
	/**
	 * Zoom percentages; index 2 is 100, the zoom setting's default.
	 */
	public static final int[] zoomLevels = {50, 75, 100, 125, 150, 200, 300};
	public static final float[] pageWidths = {595.0f, 842.0f, 612.0f, 612.0f};
	/**
	 * Each ratio is the page height over the width at the same index of pageWidths, e.g. 842 / 595
	 * ≈ 1.415 for index 0.
	 */
	public static final float[] pageRatios = {842.0f / 595.0f, 1191.0f / 842.0f, 792.0f / 612.0f, 1008.0f / 612.0f};
	/**
	 * The same array object as pageRatios, not a copy, so writing an element through either name
	 * changes both. labelColors and choiceLabels share their arrays the same way.
	 */
	public static final float[] pageHeightRatios = pageRatios;
	public static final int[] autoPlayDelays = {0, 3000, 5000, 10000, 30000};
	public static final int[] tagColors = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFF757575};
	public static final int[] labelColors = tagColors;
	public static final String[] priorityLevels = {"1", "2", "3", "4", "5", "6"};
	public static final String[] weekDays = {"S", "M", "T", "W", "T", "F", "S"};
	/**
	 * AppFormats.reapply picks from these by index 0, 1 or 2; any other index means the locale's
	 * own pattern.
	 */
	public static final String[] dateFormats = {"yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy"};
	public static final String[] styleNames = {"Normal", "Title", "Subtitle", "Quote", "Code"};
	public static final String[] choiceLabels = styleNames;
	public static final String[] modeNames = {"Text", "Audio", "Drawing"};
	public static final String[] filterItems = {"Text", "Drawing", "Image", "Audio", "Link"};
	public static final String[] macros = {"", "0x"};
	public static final String[] DEFAULT_SHORTCUTS = {"TODO: ", "DONE: ", "Note: "};
	public static final char[] DEFAULT_SYMBOLS = "\u2192\u2190\u2191\u2193\u2713\u2717\u2605\u2606\u2022\u2026\u00a9\u00ae\u00b0\u00b1\u00d7\u00f7\u2248\u2260\u2264\u2265\u221e".toCharArray();
	// Glyph ink as StrokeData holds it: 32768 (short -32768) starts a stroke, then x, y, pen width.
	public static final short[] sampleStrokePoints = {-32768, 75, -150, 10, 55, -170, 10, 35, -140, 10, 35, 0, 10, 30, 70, 10, -32768, 5, -80, 10, 85, -80, 10};
	// The writing panel's two sample glyphs, of the lengths and stroke counts ReadingSettingsPanel passes.
	public static final short[] previewStrokeFirst = waveInk(new int[]{29, 10, 5, 2, 6, 2, 38, 7, 12, 19}, 410, 378, -172, 74);
	public static final short[] previewStrokeSecond = waveInk(new int[]{23, 26, 14, 6, 3, 44}, 366, 351, -120, 4);

	/** Strokes of the given point counts side by side as waves in the glyph box, padded with stroke starts to length. */
	private static short[] waveInk(int[] counts, int length, int width, int top, int bottom) {
		// Every slot starts as -32768, the stroke-start marker, so the slot skipped before each
		// stroke and any unused tail need no further writes.
		short[] ink = new short[length];
		java.util.Arrays.fill(ink, (short) -32768);
		int i = 0;
		for (int s = 0; s < counts.length; s++) {
			// Skips one slot, left as the marker, to open stroke s; each point then takes three
			// shorts: x, y and pen width.
			i++;
			for (int k = 0; k < counts[s]; k++) {
				// Stroke s fills the s-th of counts.length equal slices of width, with points at
				// half steps: in the first glyph, s = 0 and k = 0 give 378 × (0.5 / 29) / 10 ≈
				// 0.65, stored as 0.
				ink[i++] = (short) (width * (s + (k + 0.5f) / counts[s]) / counts.length);
				// y swings on a sine between 10% and 90% of the way from top to bottom: for top
				// -172 and bottom 74 that is about -147 to 49.
				ink[i++] = (short) (top + (bottom - top) * (0.5f + 0.4f * Math.sin(k * 0.6f + s)));
				ink[i++] = 10;
			}
		}
		// length must cover counts.length + 3 × sum(counts) slots: the first glyph needs 10 + 3 ×
		// 130 = 400 of its 410, the second 6 + 3 × 116 = 354 of its 366; a larger total throws
		// ArrayIndexOutOfBoundsException.
		return ink;
	}
	public static final String defaultTemplate = "default";

	/**
	 * Font cache for getTypeface, keyed by the requested name; entries are never removed.
	 */
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();
	/**
	 * The recent-notes list built by getEntryList; set to null wherever recentNotes changes, so
	 * the next call rebuilds it.
	 */
	private static ArrayList<ListEntry> entryList;

	// ---- settings, one preference each ----
	public int viewMode;
	public int writeMode;
	public int inputMode;
	public int inputStyle;
	public int handleMode;
	public int backMode;
	public int defaultMode;
	public int mode;
	public boolean useSecondMode;
	public boolean extendPage;
	public boolean disableCopy;
	public boolean disableSelect;
	public int toolbarStyle;
	public boolean alternateStyle;
	public boolean customTheme;
	public boolean altTheme;
	public boolean customFont;
	public int fontIndex;
	public int fontPercent = 100;
	public int textSizePercent = 100;
	public boolean compactMode;
	public boolean listMode;
	public int layoutIndex;
	public int homeIndex;
	/**
	 * Also holds the requested screen orientation plus one: getOrientation returns it, and
	 * applyToEditor subtracts one.
	 */
	public int tabIndex;
	public boolean tabMode;
	public int spinnerIndex;
	public boolean fullScreen;
	/**
	 * A setting separate from fullScreen, since preference keys are case-sensitive;
	 * setButtonEnabled is the setter that writes this one.
	 */
	public boolean fullscreen;
	public boolean modeEnabled;
	public boolean autoEnabled;
	public int timeoutMillis;
	public int intervalMillis;
	public int autoRefreshMillis;
	public boolean shortcutFlag;
	public int shortcutMode;
	public boolean rtl;
	public boolean leftHanded;
	public boolean alignRight;
	public boolean toolbarOnLeft;
	public boolean panelOnRight;
	public boolean showHandle = true;
	public boolean showHidden;
	public boolean showTopBar = true;
	public boolean showBottomBar = true;
	public boolean showTitle = true;
	public boolean showTabs = true;
	public boolean showScroll = true;
	public boolean showStatus = true;
	public boolean showModeHint = true;
	public boolean showLongPressHint = true;
	public boolean showSwipeTip = true;
	public boolean showTypingToggle = true;
	public boolean showTypingToggleInDraw;
	public boolean showRegion;
	public boolean showAllItems;
	public boolean deviceInfoHidden;
	public boolean menuExpanded;
	public boolean panelPinned;
	public boolean categoryPanelOpen;
	public boolean penDetected;
	public boolean drawMode;
	public boolean handwritingInput = true;
	public boolean enabledFlag;
	public boolean idle;
	public boolean navigationPending;
	public boolean pagerFlag = true;
	public boolean imageVisible = true;
	public String pendingShare;
	public String pendingAction;
	public int writeStyle;
	public float writeLinePosition = 0.5f;
	public boolean showPageBreaks = true;
	public boolean fixedPageWidth;
	public boolean systemCursor;
	public boolean disableKeyPaging;
	public boolean lockSwipeOnSelect;
	public boolean textBoxNoIme;
	public boolean hintEnabled = true;
	public boolean hintShown;
	public boolean selectionHint = true;
	public boolean hideSplitLine;
	public boolean menuButtonAlways;
	public boolean menuButtonInTextMode;
	public boolean timeVisible = true;
	public boolean imageToggleOn = true;
	public boolean refreshToggleOn;
	public boolean optionToggleOn;
	public boolean optionChecked;
	public boolean actionImageEnabled = true;
	public boolean firstToggleDisabled;
	public boolean secondToggleEnabled;
	public boolean thirdToggleEnabled;
	public boolean fourthToggleEnabled;
	public boolean fifthToggleEnabled;
	public boolean sixthToggleEnabled;
	public boolean seventhToggleEnabled;
	public boolean eighthToggleEnabled;
	public boolean firstOption;
	public boolean autoSave = true;
	public boolean autoStart;
	public boolean keepOpen;
	public boolean wrapText = true;
	public boolean richPaste = true;
	public boolean uriClip;
	public boolean chains;
	public boolean confirmOnExit;
	public boolean autoRelayout = true;
	public boolean allowKeyAction;
	public boolean allowWideContent;
	public boolean tapToZoom = true;
	public boolean longPressRestricted;
	public boolean disableCursorFollow;
	public boolean skipKeyboardDelay;
	public boolean lockZoomedSwipe;
	public boolean lockEnabled;
	public boolean defaultEncrypt;
	public boolean keepCameraPhoto;
	public boolean wifiOnly;
	public boolean syncOnWifiOnly;
	public boolean networkOnly;
	public boolean cloudEnabled;
	public boolean pdfEnabled;
	public boolean extendedEnabled;
	public boolean quietUpgradeNotice;
	public boolean hideCompressOptions;
	public boolean autoPlayPaused;
	public int autoPlayIndex;
	public int lineSeparator;
	public float lineSpacing = 1.0f;
	public int margin = 10;
	public int zoom = 100;

	// handwriting and pen
	public boolean stylusOnly;
	public int stylusMode;
	public boolean fingerDrawing = true;
	public int fingerMode;
	public int buttonMode;
	public boolean preferHandwriting;
	public boolean preferDrawing;
	public boolean useHandwritingPanel = true;
	public boolean tableHandwriting;
	public boolean pickUnderFinger;
	public boolean rightHalfShortcut;
	public float penWidth = 3.0f;
	public float baseWidth = 3.0f;
	/**
	 * Index into spacingPercents; the default 2 gives 40. setFontSpan writes it.
	 */
	public int spacingIndex = 2;
	public boolean allowWideSpacing;
	public boolean showGuideLines = true;
	public boolean usePageColor;
	/**
	 * Has no initializer: the constructor sets it to 200 × the display density before read, so
	 * that product is its default; at density 2.0 it is 400 px.
	 */
	public int writePadHeight;
	public float topMarginRatio = 0.3f;
	public float splitRatio = 0.5f;
	public int landscapeLineHeight = 18;
	public int portraitLineHeight = 18;
	public float baselineRatio = 1.0f;
	public int ringSize;
	public float ringInset = 0.2f;
	public int defaultPenStyle;
	public int defaultLineStyle;
	public int defaultTextScale = 100;

	// colours
	public int linkColor = 0xFF1E88E5;
	public int textColor = 0xFFE0E0E0;
	public int darkColor = 0xFFE0E0E0;
	public int darkTextColor = 0xFFE0E0E0;
	public int altTextColor = 0xFFE0E0E0;
	public int themeTextColor = 0xFFE0E0E0;
	public int nightTextColor = 0xFFE0E0E0;
	public int titleColor = 0xFFE0E0E0;
	public int hintColor = 0xFFB0B0B0;
	public int darkLineColor = 0xFF909090;
	public int darkDefaultColor = 0xFFFFFFFF;
	public int defaultTextColor = 0xFF000000;
	public int highlightTextColor = 0xFF33B5E5;
	public int selectionColor = 0x6633B5E5;
	public int outlineColor = 0xFF33B5E5;
	public int limitLineColor = 0xFFE53935;
	public int todayColor = 0xFFE53935;
	public int dateColor = 0xFF757575;

	// notifications and alarms
	public boolean defaultNotificationStyle = true;
	public int notificationTitleColor = 0xFFFFFFFF;
	public int notificationDateColor = 0xFFB0B0B0;
	public float notificationTitleSize = 16.0f;
	public float notificationDateSize = 12.0f;
	public String defaultRingtone;
	public int defaultVolume = 1;
	public boolean defaultVibrate = true;
	public boolean defaultSnooze = true;
	public boolean defaultUnlock;
	public int recordFormat;

	// import and export
	public String charset = "UTF-8";
	public boolean exportFitPage = true;
	public boolean exportWidth = true;
	public boolean exportHeight = true;
	public int exportColumns = 1080;
	public int exportRows = 1920;
	public boolean exportTransparent;
	public boolean exportResources = true;
	public boolean exportWithPassword;
	public String exportName;
	public String lastDirectory;
	public String importDir;
	public String importedPath;
	public int pageSize;
	public int pageSizeIndex;
	public int pageOrientation;
	public int imageSizeMode;
	public int pdfCompressLevel = 5;
	public boolean pdfTransparent;
	public boolean pdfFitPage = true;
	public boolean legacyPdfExport;
	public boolean useExternalPdfConverter;
	public int vectorPdfExport = 1;
	public String pdfDir;
	public String imagePath;

	// folders, paths and notes
	public String rootPath;
	public String externalPath;
	public String defaultFolder;
	public String lastFolder;
	/**
	 * Each entry is a folder, a tab, then a note name; newest first, at most 20, stored as one
	 * string joined with newlines.
	 */
	public String[] recentNotes;
	public String lastViewedPage;
	public String selectedFolder;
	public String selectedPath;
	public String expandedFolder;
	public String expandedCategory;
	public String privateFileName = ".private";
	public String pendingNoteKey;
	public String pendingNoteName;
	public String pendingText;
	public String pendingUrl;
	public String pendingImport;
	public String pickedPath;
	public String lastBackupPath;
	public String clipboardText;
	public String clipboardLink;
	public String lastClip;
	public String lastPastedText;
	public long lastShotTime;
	public String translateLanguage;
	public String languageTag;
	public String[] searchHistory;
	public String[] recentFolders;
	public int lastColor;
	/**
	 * At most 12 colours, newest first, stored as a comma-joined string.
	 */
	public int[] recentColors;

	// account, billing and licence
	public String savedEmail;
	public String keyHash;
	public String keyEmail;
	public int licenseState;
	public int licenseServerIndex;
	public long lastLicenseCheckTime;
	public boolean licenseCheckAllowed;
	public String licensedAccountId;
	public int planType;
	public int priceTier;
	public int paymentMode;
	public int billingMode;
	public int adType;
	public int productVariant;
	public int storageMode;
	public long bannerDismissTime;
	public int currentVersion;
	public int lastSeenVersion;
	public boolean upgradePrompted;
	/**
	 * Created by getDeviceId only when the system has no ANDROID_ID; getInstallId returns null
	 * until then.
	 */
	public String installId;

	// runtime, not kept
	public transient boolean dirty;
	/**
	 * The context the instance was built with, usually the application context; resetDefaults
	 * rebuilds from it.
	 */
	public final transient Context context;
	/**
	 * Private, so getFields never lists it, and transient as well.
	 */
	private final transient SharedPreferences prefs;

	private AppSettings(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// scale briefly holds the raw display density, so the writePadHeight default below is
		// computed in unscaled dp.
		scale = screenDensity = metrics.density;
		scaledDensity = metrics.scaledDensity;
		writePadHeight = (int) (200 * scale);
		// read runs after the defaults are in place, because it uses each field's current value as
		// the fallback for a missing preference.
		read();
		// Only now is textSizePercent known: a density of 2.0 with 125% gives density = scale =
		// 2.5.
		density = scale = screenDensity * textSizePercent / 100.0f;
		// initMetrics must come next, since every px size it computes multiplies the adjusted
		// density: at 2.5, baseLineHeight is 45 × 2.5 = 112.
		initMetrics(context, metrics);
		// initVersion comes after read, so a stored "updateVersion" is kept rather than replaced
		// by the installed versionCode.
		initVersion(context);
		reloadLocale();
	}

	/** Creates the settings on the first call that brings a context; later calls may pass null. */
	public static AppSettings get(Context context) {
		// A null context before the first creation returns null instead of throwing.
		if (instance == null && context != null) {
			// The application context is held when available, since the instance lives in a static
			// field beyond any one activity.
			instance = new AppSettings(context.getApplicationContext() != null ? context.getApplicationContext() : context);
			// Runs on each creation, so an instance rebuilt after setTextSizePercent applies its
			// scale again.
			ThemePaints.applyScale(instance);
		}
		return instance;
	}

	/**
	 * Same as get; so are the six accessors after it.
	 */
	public static AppSettings getInstance(Context context) {
		return get(context);
	}

	public static AppSettings getSettings(Context context) {
		return get(context);
	}

	public static AppSettings from(Context context) {
		return get(context);
	}

	public static AppSettings forContext(Context context) {
		return get(context);
	}

	public static AppSettings getPrefs(Context context) {
		return get(context);
	}

	public static AppSettings forActivity(Context context) {
		return get(context);
	}

	public static AppSettings of(Context context) {
		return get(context);
	}

	/** Reads every setting again from the preferences, if the settings exist. */
	public static void load() {
		if (instance != null)
			instance.read();
	}

	public static AppSettings load(Context context) {
		// get may create the instance, whose constructor has already read the preferences, so a
		// new instance is read twice.
		if (get(context) != null)
			instance.read();
		return instance;
	}

	/** Drops the settings, so the next get() reads them from the preferences again. */
	public static void reset() {
		instance = null;
	}

	/** Clears every stored setting and starts again from the defaults. */
	public static void resetDefaults() {
		// Needs an existing instance; its context is kept because instance is cleared below.
		Context context = instance.context;
		SharedPreferences.Editor editor = instance.prefs.edit();
		for (Field field : AppSettings.class.getFields()) {
			// Only setting keys are removed: keys stored for static values, such as
			// "currentFolder", "serverHost" and "updateVersion", survive a reset.
			if (isSetting(field))
				editor.remove(field.getName());
		}
		// commit writes synchronously, so the cleared store is on disk before the replacement
		// instance reads it.
		editor.commit();
		// Clearing instance first makes get build a fresh object whose fields start from their
		// initializers.
		instance = null;
		get(context);
	}

	/** Writes every setting when something changed them without a setter. */
	public static void flush() {
		// Nothing is written unless dirty is set, and in this class only saveState sets it.
		if (instance != null && instance.dirty) {
			SharedPreferences.Editor editor = instance.prefs.edit();
			for (Field field : AppSettings.class.getFields()) {
				if (isSetting(field))
					put(editor, field.getName(), fieldValue(field));
			}
			// apply updates the in-memory store at once and writes to disk in the background.
			editor.apply();
			instance.dirty = false;
		}
	}

	/**
	 * Marks the settings dirty, so flush writes all of them at once.
	 */
	public static void saveState() {
		if (instance != null)
			instance.dirty = true;
		flush();
	}

	/** True once the settings are read; with reload, reads them again first. */
	public final boolean prepare(boolean reload) {
		// With reload, every field is overwritten from the store, so values assigned directly and
		// never flushed are replaced.
		if (reload)
			read();
		// prefs is assigned in the constructor, so the answer is the same for every instance.
		return prefs != null;
	}

	private void read() {
		// getFields lists only public fields, so a private field never counts as a setting,
		// whatever its other modifiers.
		for (Field field : AppSettings.class.getFields()) {
			if (!isSetting(field))
				continue;
			String key = field.getName();
			try {
				// Only int, boolean, long, float, String, String[] and int[] fields are read; a
				// field of any other type keeps its initializer.
				Class<?> type = field.getType();
				// Each getter gets the field's current value as its default, so a missing key
				// leaves the field untouched; the two array types are replaced only when their key
				// exists.
				if (type == int.class)
					field.setInt(this, prefs.getInt(key, field.getInt(this)));
				else if (type == boolean.class)
					field.setBoolean(this, prefs.getBoolean(key, field.getBoolean(this)));
				else if (type == long.class)
					field.setLong(this, prefs.getLong(key, field.getLong(this)));
				else if (type == float.class)
					field.setFloat(this, prefs.getFloat(key, field.getFloat(this)));
				else if (type == String.class)
					field.set(this, prefs.getString(key, (String) field.get(this)));
				else if (type == String[].class && prefs.contains(key))
					field.set(this, split(prefs.getString(key, null)));
				else if (type == int[].class && prefs.contains(key))
					field.set(this, splitInts(prefs.getString(key, null)));
			} catch (IllegalAccessException e) {
			}
		}
		// These static values are stored under their own keys, named apart from the fields:
		// openNoteName under "currentNote", lastCategory under "currentCategory".
		currentFolder = prefs.getString("currentFolder", currentFolder);
		openNoteName = prefs.getString("currentNote", openNoteName);
		lastCategory = prefs.getString("currentCategory", lastCategory);
		// A stored host rebuilds both URLs, and then any stored "serverUrl" and "baseUrl" override
		// them; setServerIndex writes all three, so they agree.
		if (prefs.contains("serverHost")) {
			serverHost = prefs.getString("serverHost", serverHost);
			serverUrl = baseUrl = "https://" + serverHost;
		}
		serverUrl = prefs.getString("serverUrl", serverUrl);
		baseUrl = prefs.getString("baseUrl", baseUrl);
		handwritingUrl = prefs.getString("handwritingUrl", handwritingUrl);
		// The built-in host list is replaced only when a stored one exists.
		if (prefs.contains("serverHosts"))
			serverHosts = split(prefs.getString("serverHosts", null));
		updateVersion = prefs.getInt("updateVersion", updateVersion);
	}

	private static boolean isSetting(Field field) {
		int modifiers = field.getModifiers();
		// dirty, context and prefs are transient, which is what keeps them out of the settings.
		return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
	}

	/**
	 * Reads from instance, so flush must have checked that it is non-null.
	 */
	private static Object fieldValue(Field field) {
		try {
			return field.get(instance);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	private static void put(SharedPreferences.Editor editor, String key, Object value) {
		// Primitive fields arrive boxed from Field.get, so these instanceof tests pick the typed
		// putter; null removes the key, and a String falls through to the final toString branch.
		if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Long)
			editor.putLong(key, (Long) value);
		else if (value instanceof Float)
			editor.putFloat(key, (Float) value);
		else if (value instanceof String[])
			editor.putString(key, join((String[]) value));
		else if (value instanceof int[])
			editor.putString(key, joinInts((int[]) value));
		else if (value == null)
			editor.remove(key);
		else
			editor.putString(key, value.toString());
	}

	/** Saves one preference. */
	private static void save(String key, Object value) {
		// Each call opens its own editor and applies it, so setters that save two or three keys
		// issue separate writes. The key must equal the field name, or read will not find the
		// value again.
		SharedPreferences.Editor editor = instance.prefs.edit();
		put(editor, key, value);
		editor.apply();
	}

	/**
	 * Elements must not contain a newline, since split would turn one element into two; an array
	 * holding just one empty string also reads back as empty.
	 */
	private static String join(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append('\n');
			sb.append(values[i]);
		}
		return sb.toString();
	}

	private static String[] split(String value) {
		// null or empty gives an empty array, which is also what join writes for one.
		return value == null || value.length() == 0 ? new String[0] : value.split("\n");
	}

	private static String joinInts(int[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Parses the comma list that joinInts writes: "3,-5,7" gives {3, -5, 7}, and an empty string
	 * gives an empty array.
	 */
	private static int[] splitInts(String value) {
		if (value == null || value.length() == 0)
			return new int[0];
		String[] parts = value.split(",");
		int[] out = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			out[i] = Integer.parseInt(parts[i]);
		return out;
	}

	/** Puts value first in list, drops an older copy and keeps at most max entries. */
	private static String[] pushFront(String[] list, String value, int max) {
		// Example: list {a, b, c}, value b, max 2: out starts as {b}, adds a, skips the older b,
		// then stops, giving {b, a}.
		ArrayList<String> out = new ArrayList<String>();
		out.add(value);
		if (list != null) {
			for (String s : list) {
				// The size test counts value itself, so with max at least 1 the result holds at
				// most max entries.
				if (!s.equals(value) && out.size() < max)
					out.add(s);
			}
		}
		return out.toArray(new String[0]);
	}

	private static void initMetrics(Context context, DisplayMetrics metrics) {
		strokeWidth = density;
		// Set only here in this class, once for each instance created.
		screenWidth = displayWidth = windowWidth = realScreenWidth = surfaceWidth = contentWidth = metrics.widthPixels;
		screenHeight = displayHeight = windowHeight = realScreenHeight = surfaceHeight = metrics.heightPixels;
		screenWidthCopy = screenWidth;
		screenHeightCopy = screenHeight;
		baseLineHeight = (int) (45.0f * density);
		cursorInvalidateWidth = (int) (6.0f * density);
		// Margin and padding share 10 dp: 25 px at density 2.5.
		pageMargin = pagePadding = (int) (10.0f * density);
		borderInset = density / 2.0f;
		// 120 dp: 300 px at density 2.5.
		thumbnailSize = (int) (120.0f * density);
		maxSize = metrics.widthPixels;
		// getIdentifier looks the dimen up in the framework package and returns 0 when the
		// platform has none.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Without that dimen the bar is taken as 24 dp: 48 px at scale 2.0.
		statusBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : (int) (24.0f * scale);
		id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		// No navigation bar dimen means a height of 0.
		navBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		minFlingVelocity = flingMinVelocity = configuration.getScaledMinimumFlingVelocity();
		// Both are 400 dp in px rather than a system value: 800 px at density 2.0.
		minFlingDistance = flingThreshold = (int) (400.0f * density);
		// The system touch slop, already scaled by the framework.
		scrollThreshold = configuration.getScaledTouchSlop();
		// 25 dp: 50 px at density 2.0.
		swipeDistance = (int) (25.0f * density);
	}

	private static void initVersion(Context context) {
		try {
			// Any failure, including a missing package, leaves versionCode at 0 and versionName
			// empty.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName != null ? info.versionName : "";
			// The about panel shows the version; update checks start from the installed one.
			infoText = versionName;
			// Only an unset value, 0, is replaced; a version read from "updateVersion" stays.
			if (updateVersion == 0)
				updateVersion = versionCode;
		} catch (Exception e) {
		}
	}

	/** Reads language, country and the date formats from the default locale. */
	public static void reloadLocale() {
		Locale locale = Locale.getDefault();
		// Reads Locale.getDefault() only; a languageTag setting changes localeUser but not
		// language, country or the formats.
		language = locale.getLanguage();
		country = locale.getCountry();
		localeLang = locale.toString();
		// While the constructor runs, instance is not yet assigned, so localeUser then takes the
		// default locale's name, such as "en_US".
		localeUser = instance != null && instance.languageTag != null ? instance.languageTag : localeLang;
		wikiLanguage = language.length() > 0 ? language : "en";
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
	}

	/** Applies the chosen language to the context's resources. */
	public static void updateLocale(Context context) {
		AppSettings settings = get(context);
		// Does nothing without a languageTag setting, so the system language stays in force.
		if (settings == null || settings.languageTag == null)
			return;
		Locale locale = Locale.forLanguageTag(settings.languageTag);
		// Copies the current configuration so that only the locale changes; updateConfiguration
		// then updates this context's resources.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		reloadLocale();
	}

	/** Asks the region again on the next registration. */
	public static void resetRegion() {
		instance.showRegion = true;
		save("showRegion", true);
	}

	// ---- licence: nothing here grants a licence ----
	public static boolean isPremium(Context context) {
		return !unlicensed && licenseKey != null;
	}

	public static String getLicenseKey() {
		return licenseKey;
	}

	/** The key app's licence, which locking a folder needs; not the key of an unlocked note. */
	public static boolean hasEncryptionKey(Context context) {
		return isPremium(context);
	}

	public static String getInstallId() {
		return instance.installId;
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID may be null; then a random UUID is created once and stored, so later calls
		// return the same value.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			if (instance.installId == null) {
				instance.installId = UUID.randomUUID().toString();
				save("installId", instance.installId);
			}
			id = instance.installId;
		}
		return id;
	}

	public static boolean isDeviceInfoHidden(Context context) {
		// Creates the settings first when needed, so it works before any other get(context) as
		// long as it is given a context.
		return get(context).deviceInfoHidden;
	}

	public static void promptUpgrade() {
		instance.upgradePrompted = true;
		save("upgradePrompted", true);
	}

	public static void resetUpgradePrompt() {
		instance.upgradePrompted = false;
		save("upgradePrompted", false);
	}

	public static void setLicenseState(int value) {
		instance.licenseState = value;
		save("licenseState", value);
	}

	public static void setLicenseServerIndex(int value) {
		instance.licenseServerIndex = value;
		save("licenseServerIndex", value);
	}

	public static void setLastLicenseCheckTime(long value) {
		instance.lastLicenseCheckTime = value;
		save("lastLicenseCheckTime", value);
	}

	public static void setKeyHash(String value) {
		instance.keyHash = value;
		save("keyHash", value);
	}

	public static void setKeyEmail(String value) {
		instance.keyEmail = value;
		// The key email and the saved email take the same value, under two keys.
		instance.savedEmail = value;
		save("keyEmail", value);
		save("savedEmail", value);
	}

	/** Points serverHost and serverUrl at serverHosts[index] and keeps the choice. */
	public static void setServerIndex(int index) {
		// index must be valid for serverHosts; the host, URL and base URL all come from that entry
		// and are all stored.
		serverHost = serverHosts[index];
		serverUrl = "https://" + serverHost;
		baseUrl = serverUrl;
		save("serverHost", serverHost);
		save("serverUrl", serverUrl);
		save("baseUrl", baseUrl);
	}

	public static void setUpdateVersion(int value) {
		updateVersion = value;
		save("updateVersion", value);
	}

	public static void setBannerDismissTime(long value) {
		instance.bannerDismissTime = value;
		save("bannerDismissTime", value);
	}

	// ---- current folder and note ----
	public static void setCurrentFolder(String folder) {
		// currentFolder is static, so it is saved here under its own key; flush does not write it.
		currentFolder = folder;
		save("currentFolder", folder);
	}

	public static void setCurrentNote(String name) {
		openNoteName = name;
		save("currentNote", name);
		// A null name removes the stored key and leaves the recent list alone; the list changes
		// only when both a note and a folder are set.
		if (name != null && currentFolder != null) {
			// Example: folder "##notes/work" and note "plan" give the folder, a tab, then "plan",
			// which getEntryList splits at the tab.
			String item = currentFolder + "\t" + name;
			// pushFront moves an item already listed to the front instead of repeating it, and
			// keeps at most 20.
			instance.recentNotes = pushFront(instance.recentNotes, item, 20);
			save("recentNotes", instance.recentNotes);
			// Dropped so the next getEntryList rebuilds from the new list.
			entryList = null;
		}
	}

	/**
	 * Stored under "currentCategory", the key from which read restores lastCategory.
	 */
	public static void setCurrentCategory(String category) {
		lastCategory = category;
		save("currentCategory", category);
	}

	/** Remembers a folder the user worked in; with current, it also becomes the open folder. */
	public static void setLastFolder(String folder, boolean current) {
		instance.lastFolder = folder;
		save("lastFolder", folder);
		// Unlike lastFolder, recentFolders keeps up to 5 folders, newest first, without
		// duplicates.
		instance.recentFolders = pushFront(instance.recentFolders, folder, 5);
		save("recentFolders", instance.recentFolders);
		if (current)
			setCurrentFolder(folder);
	}

	public static void setLastFolder(String folder) {
		setLastFolder(folder, false);
	}

	public final String getLastFolder() {
		return lastFolder;
	}

	public final String getCurrentFolder() {
		return currentFolder;
	}

	public final String getDefaultFolder() {
		// defaultFolder wins when set; otherwise the folder used last, which may also be null.
		return defaultFolder != null ? defaultFolder : lastFolder;
	}

	/** The recently opened notes, newest first, for the side menu list. */
	public final ArrayList<ListEntry> getEntryList(boolean autoload) {
		// autoload forces a rebuild even when a cached list exists.
		if (entryList == null || autoload) {
			entryList = new ArrayList<ListEntry>();
			if (recentNotes != null) {
				for (String item : recentNotes) {
					// Each item must contain a tab, as setCurrentNote writes them; the name
					// follows the first tab and the folder comes before it.
					int tab = item.indexOf('\t');
					entryList.add(new ListEntry(item.substring(tab + 1), item.substring(0, tab), 0, 0, 0, 0));
				}
			}
		}
		return entryList;
	}

	public static void clearEntryList() {
		instance.recentNotes = null;
		save("recentNotes", null);
		// Saving null removes the "recentNotes" key, so the next read leaves the field null.
		entryList = null;
	}

	/** Forgets the cached notes and neighbours of a folder that is reloaded. */
	public static void clear(String folder) {
		noteCache = null;
		// The neighbour entries are dropped for any folder; currentEntry is dropped only when the
		// reloaded folder is the open one.
		nextEntry = previousEntry = null;
		if (folder != null && folder.equals(currentFolder))
			currentEntry = null;
	}

	public static String getFolderLabel(String folder) {
		if (folder == null)
			return null;
		// Examples: "##notes/##work" gives "work"; "a/b" gives "b"; a path ending in '/' gives an
		// empty label.
		int slash = folder.lastIndexOf('/');
		String name = slash >= 0 ? folder.substring(slash + 1) : folder;
		return name.startsWith("##") ? name.substring(2) : name;
	}

	public static String normalizePath(String path) {
		if (path == null)
			return null;
		// Strips trailing slashes but keeps a lone root: "/a/b//" gives "/a/b", and "/" stays "/".
		while (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	public static void applyFolderColor(String folderPath) {
		// storeForPath picks the store from the full path, and getTemplate looks up the stripped
		// path; a folder without a template puts the bar colour back to its starting value.
		NoteFileHeader style = NoteStorage.storeForPath(folderPath).getTemplate(NoteStorage.stripFolder(folderPath));
		titleBarColor = style != null ? style.color : -14114353;
	}

	/** Applies settings read back from a restored backup to the open editor. */
	public static void applyToEditor(FiiNote note) {
		get(note).read();
		// ThemePaints gets the scale from the settings just read again.
		ThemePaints.applyScale(instance);
		// tabIndex holds the orientation plus one, so 0 gives -1,
		// ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; setRequestedOrientation runs only when the
		// value differs.
		if (note.getRequestedOrientation() != instance.getOrientation() - 1)
			note.setRequestedOrientation(instance.getOrientation() - 1);
	}

	public static void addSearchHistory(String query) {
		// Up to 20 queries, newest first; repeating a query moves it to the front.
		instance.searchHistory = pushFront(instance.searchHistory, query, 20);
		save("searchHistory", instance.searchHistory);
	}

	public static void rememberUrl(String url) {
		instance.pendingUrl = url;
		save("pendingUrl", url);
	}

	public static void addRecentColor(int color) {
		// Example: old {R, G, B} and color G: the new array has room for 4, gets G, R, B, and is
		// trimmed to length 3, since G is not copied twice.
		int[] old = instance.recentColors;
		int count = old == null ? 0 : old.length;
		// Capped at 12 entries, so the oldest colour drops off once the list is full.
		int[] colors = new int[Math.min(count + 1, 12)];
		colors[0] = color;
		int j = 1;
		for (int i = 0; old != null && i < old.length && j < colors.length; i++) {
			if (old[i] != color)
				colors[j++] = old[i];
		}
		if (j < colors.length)
			colors = java.util.Arrays.copyOf(colors, j);
		instance.recentColors = colors;
		// Stored as a comma list, which read parses back with splitInts.
		save("recentColors", colors);
	}

	// ---- display helpers ----
	public final int getOrientation() {
		return tabIndex;
	}

	public static boolean isTablet(Context context) {
		// smallestScreenWidthDp does not depend on rotation, so a device counts as a tablet in
		// both orientations from 600 dp on.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** The full-version check the pen popup makes for pens 75 and 9 (ScrollFrameLayout's isPremium). */
	public static boolean isStylusMode(Context context) {
		return isPremium(context);
	}

	public static boolean stayInHandwriting(Context context) {
		return get(context).preferHandwriting;
	}

	/** Saves the zoom; returns whether it changed. */
	public static boolean isZoomAllowed(int value) {
		// Returns false without writing when the zoom is unchanged; saveZoom writes regardless.
		if (instance.zoom == value)
			return false;
		instance.zoom = value;
		save("zoom", value);
		return true;
	}

	public static int getNotificationStyleLevel(Context context) {
		// 1 from API 16 (JELLY_BEAN) on, otherwise 0; the context is not used.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 1 : 0;
	}

	/** Location of the host's editor in its window. */
	public static int[] getWindowOffset(InputHost host) {
		int[] location = new int[2];
		// getLocationInWindow fills x, then y; the host must already have an editor.
		host.getEditor().getLocationInWindow(location);
		return location;
	}

	/** Pixel count a decoded bitmap may take: a quarter of the heap at four bytes a pixel. */
	public static int memoryLimit(int limit) {
		// Example: a 256 MiB heap gives 16,777,216, so a limit of 8,000,000 pixels is kept and one
		// of 20,000,000 is cut down.
		return (int) Math.min(limit, Runtime.getRuntime().maxMemory() / 16);
	}

	public static int getMaxBitmapWidth() {
		return maxBitmapWidth;
	}

	public static void setMaxBitmapWidth(int width) {
		maxBitmapWidth = width;
	}

	public static void setHardwareAccelerated(boolean value) {
		config.enabled = value;
	}

	/** Typeface of a font name: the system families by name, anything else from the fonts dir. */
	public static Typeface getTypeface(String name) {
		// null or empty names give the default typeface without touching the cache.
		if (name == null || name.length() == 0)
			return Typeface.DEFAULT;
		Typeface typeface = typefaces.get(name);
		if (typeface == null) {
			if (name.equals("serif"))
				typeface = Typeface.SERIF;
			else if (name.equals("monospace"))
				typeface = Typeface.MONOSPACE;
			else if (name.equals("sans") || name.equals("sans-serif"))
				typeface = Typeface.SANS_SERIF;
			else {
				File file = new File(StoragePaths.getFontsDir(), name);
				try {
					// A file with that name in the fonts directory wins; otherwise the name is
					// tried as a system family, and any RuntimeException while loading falls back
					// to DEFAULT.
					typeface = file.exists() ? Typeface.createFromFile(file) : Typeface.create(name, Typeface.NORMAL);
				} catch (RuntimeException e) {
					typeface = Typeface.DEFAULT;
				}
			}
			// The result, fallback included, is cached, so each name is resolved once per process.
			typefaces.put(name, typeface);
		}
		return typeface;
	}

	/** Editor mode of a note's font: 1 for the monospace font, otherwise 0. */
	public static int modeFor(String fontName) {
		return "monospace".equals(fontName) ? 1 : 0;
	}

	public static GestureLibrary getGestureLibrary() {
		if (gestureLibrary == null) {
			// Loads on first use from the "gestures" file in the root directory.
			gestureLibrary = GestureLibraries.fromFile(new File(StoragePaths.getRootDir(), "gestures"));
			gestureLibrary.load();
		}
		return gestureLibrary;
	}

	public static void reloadGestureLibrary() {
		// The getGestureLibrary call that follows loads the file anew.
		gestureLibrary = null;
		getGestureLibrary();
	}

	/** Text zoom of the input window in percent: 0 selects the default 100. */
	public static void applyStyle(int percent) {
		// Example: 150 gives 1.5; 0 and 100 both give 1.0.
		textScale = percent == 0 ? 1.0f : percent / 100f;
	}

	// ---- setters: each saves its preference ----
	public static void setViewMode(int value) {
		// Like every setter below, writes the field and saves only its own key, through instance,
		// which must exist.
		instance.viewMode = value;
		save("viewMode", value);
	}

	public static void setHandleMode(int value) {
		instance.handleMode = value;
		save("handleMode", value);
	}

	public static void setShortcutMode(int value) {
		instance.shortcutMode = value;
		save("shortcutMode", value);
	}

	public static void setShortcutFlag(boolean value) {
		instance.shortcutFlag = value;
		save("shortcutFlag", value);
	}

	public static void setOrientation(int value) {
		instance.tabIndex = value;
		save("tabIndex", value);
	}

	public static boolean isHomeOption(int index) {
		// Returns false and saves nothing when index is already the home option.
		if (instance.homeIndex == index)
			return false;
		instance.homeIndex = index;
		save("homeIndex", index);
		return true;
	}

	public static void setTimeoutMillis(int value) {
		instance.timeoutMillis = value;
		save("timeoutMillis", value);
	}

	public static void setIntervalMillis(int value) {
		instance.intervalMillis = value;
		save("intervalMillis", value);
	}

	public static void setAdType(int value) {
		instance.adType = value;
		save("adType", value);
	}

	/** Returns whether the value changed. */
	public static boolean setAutoRefreshMillis(int value) {
		if (instance.autoRefreshMillis == value)
			return false;
		instance.autoRefreshMillis = value;
		save("autoRefreshMillis", value);
		return true;
	}

	public static void setAutoEnabled(boolean value) {
		instance.autoEnabled = value;
		save("autoEnabled", value);
	}

	public static void setModeEnabled(boolean value) {
		instance.modeEnabled = value;
		save("modeEnabled", value);
	}

	public static void setFullScreen(boolean value) {
		instance.fullScreen = value;
		save("fullScreen", value);
	}

	public static void setButtonEnabled(boolean value) {
		instance.fullscreen = value;
		save("fullscreen", value);
	}

	public static void setRtl(boolean value) {
		instance.rtl = value;
		save("rtl", value);
	}

	public static void setCustomTheme(boolean value) {
		instance.customTheme = value;
		save("customTheme", value);
	}

	public static void setAltTheme(boolean value) {
		instance.altTheme = value;
		save("altTheme", value);
	}

	public static void setAlternateStyle(boolean value) {
		instance.alternateStyle = value;
		save("alternateStyle", value);
	}

	public static void setCompactMode(boolean value) {
		instance.compactMode = value;
		save("compactMode", value);
	}

	public static void setListMode(boolean value) {
		instance.listMode = value;
		save("listMode", value);
	}

	/** The page bar's autoplay dialog (ModeSelectDialog) pauses or resumes its autoplay. */
	public static void setOutlineMode(boolean value) {
		instance.autoPlayPaused = value;
		save("autoPlayPaused", value);
	}

	/** The same dialog picks the autoplay delay, an index into autoPlayDelays (0 is off). */
	public static void setLevelIndex(int value) {
		instance.autoPlayIndex = value;
		save("autoPlayIndex", value);
	}

	public static void setLayoutIndex(int value) {
		instance.layoutIndex = value;
		save("layoutIndex", value);
	}

	public static void setLayoutMode(int value) {
		// Static only and not stored, so it starts at 0 in each new process.
		layoutMode = value;
	}

	public static void setFontPercent(int value) {
		instance.fontPercent = value;
		save("fontPercent", value);
	}

	public static void setTextSizePercent(int value) {
		// Once this returns, instance is null, so setters that write through it need a
		// get(context) first.
		instance.textSizePercent = value;
		// saveState writes every field, the new textSizePercent included, before the instance is
		// dropped.
		saveState();
		// density follows it: the next get(context) reads the settings and the metrics anew
		instance = null;
	}

	public static void setActionImageEnabled(boolean value) {
		instance.actionImageEnabled = value;
		save("actionImageEnabled", value);
	}

	public static void setFirstToggleDisabled(boolean value) {
		instance.firstToggleDisabled = value;
		save("firstToggleDisabled", value);
	}

	public static void setSecondToggleEnabled(boolean value) {
		instance.secondToggleEnabled = value;
		save("secondToggleEnabled", value);
	}

	public static void setThirdToggleEnabled(boolean value) {
		instance.thirdToggleEnabled = value;
		save("thirdToggleEnabled", value);
	}

	public static void setFourthToggleEnabled(boolean value) {
		instance.fourthToggleEnabled = value;
		save("fourthToggleEnabled", value);
	}

	public static void setFifthToggleEnabled(boolean value) {
		instance.fifthToggleEnabled = value;
		save("fifthToggleEnabled", value);
	}

	public static void setSixthToggleEnabled(boolean value) {
		instance.sixthToggleEnabled = value;
		save("sixthToggleEnabled", value);
	}

	public static void setSeventhToggleEnabled(boolean value) {
		instance.seventhToggleEnabled = value;
		save("seventhToggleEnabled", value);
	}

	public static void setEighthToggleEnabled(boolean value) {
		instance.eighthToggleEnabled = value;
		save("eighthToggleEnabled", value);
	}

	public static void setShowImages(boolean value) {
		instance.imageToggleOn = value;
		save("imageToggleOn", value);
	}

	public static void setRefreshEnabled(boolean value) {
		instance.refreshToggleOn = value;
		save("refreshToggleOn", value);
	}

	public static void setOptionEnabled(boolean value) {
		instance.optionChecked = value;
		save("optionChecked", value);
	}

	public static void setShowOptions(boolean value) {
		instance.optionToggleOn = value;
		save("optionToggleOn", value);
	}

	public static void setNetworkEnabled(boolean value) {
		instance.pdfEnabled = value;
		save("pdfEnabled", value);
	}

	public static void setShowHidden(boolean value) {
		instance.showHidden = value;
		save("showHidden", value);
	}

	public static void setShowSwipeTip(boolean value) {
		instance.showSwipeTip = value;
		save("showSwipeTip", value);
	}

	public static void setSelectionHint(boolean value) {
		instance.selectionHint = value;
		save("selectionHint", value);
	}

	public static void setMenuExpanded(boolean value) {
		instance.menuExpanded = value;
		save("menuExpanded", value);
	}

	public static void setPanelPinned(boolean value) {
		instance.panelPinned = value;
		save("panelPinned", value);
	}

	public static void setCategoryPanelOpen(boolean value) {
		instance.categoryPanelOpen = value;
		save("categoryPanelOpen", value);
	}

	public static void setAutoSave(boolean value) {
		instance.autoSave = value;
		save("autoSave", value);
	}

	public static void setAutoStart(boolean value) {
		instance.autoStart = value;
		save("autoStart", value);
	}

	public static void setKeepOpen(boolean value) {
		instance.keepOpen = value;
		save("keepOpen", value);
	}

	public static void setFirstOption(boolean value) {
		instance.firstOption = value;
		save("firstOption", value);
	}

	public static void setCustomFont(boolean value) {
		instance.customFont = value;
		save("customFont", value);
	}

	public static void setFontIndex(int value) {
		instance.fontIndex = value;
		save("fontIndex", value);
	}

	public static void setSpinnerIndex(int value) {
		instance.spinnerIndex = value;
		save("spinnerIndex", value);
	}

	public static void setWrapText(boolean value) {
		instance.wrapText = value;
		save("wrapText", value);
	}

	/** The chains box of ChainsDialog, which reads it back as chains. */
	public static void setRememberChoice(boolean value) {
		instance.chains = value;
		save("chains", value);
	}

	public static void setTranslateLanguage(String value) {
		instance.translateLanguage = value;
		save("translateLanguage", value);
	}

	public static void setMarginSize(int value) {
		instance.margin = value;
		save("margin", value);
	}

	public static void setLineSpacing(float value) {
		instance.lineSpacing = value;
		save("lineSpacing", value);
	}

	public static void setFontSpan(int value) {
		instance.spacingIndex = value;
		// Stores an index into spacingPercents under spacingIndex.
		save("spacingIndex", value);
	}

	public static void saveZoom(int value) {
		// Unlike isZoomAllowed, writes even when the value is unchanged.
		instance.zoom = value;
		save("zoom", value);
	}

	// handwriting
	public static void setWritePadHeight(int value) {
		instance.writePadHeight = value;
		save("writePadHeight", value);
	}

	public static void saveTopMarginRatio(float value) {
		instance.topMarginRatio = value;
		save("topMarginRatio", value);
	}

	public static void setSplitRatio(float value) {
		instance.splitRatio = value;
		save("splitRatio", value);
	}

	public static void setLandscapeLineHeight(int value) {
		instance.landscapeLineHeight = value;
		save("landscapeLineHeight", value);
	}

	public static void setPortraitLineHeight(int value) {
		instance.portraitLineHeight = value;
		save("portraitLineHeight", value);
	}

	public static void setBaselineRatio(float value) {
		instance.baselineRatio = value;
		save("baselineRatio", value);
	}

	public static void setDefaultGrid(int value) {
		instance.defaultLineStyle = value;
		save("defaultLineStyle", value);
	}

	public static void setHandwritingInput(boolean value) {
		instance.handwritingInput = value;
		save("handwritingInput", value);
	}

	public static void setDrawMode(boolean value) {
		instance.drawMode = value;
		save("drawMode", value);
	}

	public static void setPenDetected(boolean value) {
		instance.penDetected = value;
		save("penDetected", value);
	}

	// alarms
	public static void setSound(String value) {
		instance.defaultRingtone = value;
		save("defaultRingtone", value);
	}

	public static void setVolume(int value) {
		instance.defaultVolume = value;
		save("defaultVolume", value);
	}

	public static void setRinging(boolean value) {
		instance.defaultVibrate = value;
		save("defaultVibrate", value);
	}

	public static void setSnooze(boolean value) {
		instance.defaultSnooze = value;
		save("defaultSnooze", value);
	}

	public static void setUnlock(boolean value) {
		instance.defaultUnlock = value;
		save("defaultUnlock", value);
	}

	// import and export
	public static void setCharset(String value) {
		instance.charset = value;
		save("charset", value);
	}

	public static void setLineSeparator(int value) {
		instance.lineSeparator = value;
		save("lineSeparator", value);
	}

	public static void setExportWrap(boolean value) {
		instance.exportHeight = value;
		save("exportHeight", value);
	}

	public static void setExportFit(boolean value) {
		instance.exportWidth = value;
		save("exportWidth", value);
	}

	public static void setExportFitPage(boolean value) {
		instance.exportFitPage = value;
		save("exportFitPage", value);
	}

	public static void setExportAsImage(boolean value) {
		instance.exportTransparent = value;
		save("exportTransparent", value);
	}

	public static void setExportFolderIndex(int value) {
		instance.pageSize = value;
		save("pageSize", value);
	}

	public static void setExportThemeEnabled(boolean value) {
		instance.pdfTransparent = value;
		save("pdfTransparent", value);
	}

	public static void setExportThemeDark(boolean value) {
		instance.pdfFitPage = value;
		save("pdfFitPage", value);
	}

	public static void setExportOrientation(int value) {
		instance.pageOrientation = value;
		save("pageOrientation", value);
	}

	public static void setPdfCompressLevel(int value) {
		instance.pdfCompressLevel = value;
		save("pdfCompressLevel", value);
	}

	/**
	 * Writes the same pageOrientation preference as setExportOrientation.
	 */
	public static void setPdfMode(int value) {
		instance.pageOrientation = value;
		save("pageOrientation", value);
	}

	public static void setPaperSize(int value) {
		instance.imageSizeMode = value;
		save("imageSizeMode", value);
	}

	public static void setExportSize(int width, int height) {
		instance.exportColumns = width;
		instance.exportRows = height;
		// Two keys and two separate applies: the width goes to exportColumns, the height to
		// exportRows.
		save("exportColumns", width);
		save("exportRows", height);
	}

	public static void setExportWithPassword(boolean value) {
		instance.exportWithPassword = value;
		save("exportWithPassword", value);
	}

	public static void setExportName(String value) {
		instance.exportName = value;
		save("exportName", value);
	}

	public static void setExportPath(String value) {
		instance.lastDirectory = value;
		save("lastDirectory", value);
	}

	public static void setLastPath(String value) {
		// Same preference as setExportPath: lastDirectory.
		setExportPath(value);
	}

	public static void setImportDir(String value) {
		instance.importDir = value;
		save("importDir", value);
	}

	public static void setImportedPath(String value) {
		instance.importedPath = value;
		save("importedPath", value);
	}

	public static void setLastBackupPath(String value) {
		instance.lastBackupPath = value;
		save("lastBackupPath", value);
	}

	public static void setPickedPath(String value) {
		instance.pickedPath = value;
		save("pickedPath", value);
	}

	public static void setSelectedPath(String value) {
		instance.selectedPath = value;
		save("selectedPath", value);
	}

	public static void setSelectedFolder(String value) {
		instance.selectedFolder = value;
		save("selectedFolder", value);
	}

	public static void setExpandedFolder(String value) {
		instance.expandedFolder = value;
		save("expandedFolder", value);
	}

	public static void setExternalPath(String value) {
		instance.externalPath = value;
		save("externalPath", value);
	}

	public static void setStoragePath(String value) {
		// Same externalPath preference as setExternalPath.
		instance.externalPath = value;
		save("externalPath", value);
	}

	public static void setStorageRoot(String value) {
		instance.rootPath = value;
		save("rootPath", value);
	}

	// pending work handed from one screen to the next
	public static void setPendingNoteKey(String value) {
		// These pending values are settings, so they persist across restarts until overwritten or
		// set to null, which removes the key.
		instance.pendingNoteKey = value;
		save("pendingNoteKey", value);
	}

	public static void setPendingNoteName(String value) {
		instance.pendingNoteName = value;
		save("pendingNoteName", value);
	}

	public static void setPendingText(String value) {
		instance.pendingText = value;
		save("pendingText", value);
	}

	public static void setPendingUrl(String value) {
		instance.pendingUrl = value;
		// Same as rememberUrl.
		save("pendingUrl", value);
	}

	public static void setPendingImport(String value) {
		instance.pendingImport = value;
		save("pendingImport", value);
	}

	public static void setPendingPath(String value) {
		// Static only and never stored, unlike the pending settings above.
		pendingPath = value;
	}

	public static void setClipboardText(String value) {
		instance.clipboardText = value;
		save("clipboardText", value);
	}

	public static void setClipboardLink(String value) {
		instance.clipboardLink = value;
		save("clipboardLink", value);
	}

	public static void setLastClip(String value) {
		instance.lastClip = value;
		save("lastClip", value);
	}

	public static void setLastShotTime(long value) {
		instance.lastShotTime = value;
		save("lastShotTime", value);
	}

	public static void setLastPastedText(String value) {
		instance.lastPastedText = value;
		save("lastPastedText", value);
	}

	public static void setLastColor(int value) {
		instance.lastColor = value;
		save("lastColor", value);
	}

	public static void setEnabledFlag(boolean value) {
		instance.enabledFlag = value;
		save("enabledFlag", value);
	}

	public static void setIdle(boolean value) {
		instance.idle = value;
		save("idle", value);
	}

	public static void setNavigationPending(boolean value) {
		instance.navigationPending = value;
		save("navigationPending", value);
	}

	public static void setPagerFlag(boolean value) {
		instance.pagerFlag = value;
		save("pagerFlag", value);
	}

	/** The account panel's tab mode list: its first row, Tabs. */
	public static void setFirstItemSelected(boolean value) {
		instance.tabMode = value;
		save("tabMode", value);
	}

	public static void setImageVisible(boolean value) {
		instance.imageVisible = value;
		save("imageVisible", value);
	}

	public static void setPendingShare(String value) {
		instance.pendingShare = value;
		save("pendingShare", value);
	}

	public static void setPendingAction(String value) {
		instance.pendingAction = value;
		save("pendingAction", value);
	}

	/** Content widths in px, ascending, and the font multiplier for each; lookup interpolates. */
	public static final class ScaleTable {
		/**
		 * Must be non-empty and ascending, with one scale for each width.
		 */
		final int[] widths;
		final float[] scales;

		public ScaleTable(int[] widths, float[] scales) {
			this.widths = widths;
			this.scales = scales;
		}

		/**
		 * Example: widths {400, 800}, scales {1.0, 1.5}: 600 gives 1.0 + 0.5 × 200 / 400 = 1.25;
		 * 300 gives 1.0 and 900 gives 1.5.
		 */
		public final float lookup(int width) {
			if (width <= widths[0])
				return scales[0];
			for (int i = 1; i < widths.length; i++) {
				// Because width is above widths[i - 1] here, equal neighbouring widths fail this
				// test as well and never divide by zero.
				if (width <= widths[i])
					return scales[i - 1] + (scales[i] - scales[i - 1]) * (width - widths[i - 1]) / (widths[i] - widths[i - 1]);
			}
			return scales[scales.length - 1];
		}
	}
}
