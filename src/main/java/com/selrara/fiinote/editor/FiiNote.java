package com.selrara.fiinote.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.GuideController;
import com.selrara.fiinote.commonviews.LockScreenController;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.TaskListener;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.PicView;
import com.selrara.fiinote.editor.core.SelectionHandler;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.topmenu.InlineSearchBar;
import com.selrara.fiinote.editor.topmenu.SplitActionBar;
import com.selrara.fiinote.editor.topmenu.TopMenuController;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.FileAssocDb;
import com.selrara.fiinote.storage.FixedFolders;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.PositionStore;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.loader.PageLoadDispatcher;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.text.NoteSpanHandler;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.net.URLDecoder;

/**
 * The main note editor and the app's launcher activity. It opens the storage, shows one note in
 * the page view and hands its lifecycle, keys, menus and results to the helpers it creates.
 * Notes load on the PageLoader thread and arrive in onPageLoaded.
 */
public class FiiNote extends FiiNoteBase implements OnLockDismissListener, TaskListener {

	/** Where the picture viewer returns to after opening a note: a picture, a text span or a drawn element. */
	public static final int MODE_PICTURE = 1;
	public static final int MODE_SPAN = 2;
	public static final int MODE_ELEMENT = 3;

	public TopMenuController topMenu;
	public SplitActionBar messageBar;
	public BgView dialogController;
	public CategoryFragment categoryController;
	public InlineSearchBar finder;
	public SelectionHandler selectionHandler;
	public PageLoadDispatcher pageLoader;
	public BillingDialog billingDialog;
	public VoiceRecorder voiceRecorder;
	public LockStore lockStore;
	public FixedFolders fixedFolders;
	/** Saved scroll positions of the notes, kept in rp.dat. */
	public PositionStore skipEnterAnimation;
	public LockScreenController lockController;

	public int touchSlop;
	public int minFlingDistance;
	public int minFlingVelocity;
	public int maxFlingVelocity;
	public VelocityTracker velocityTracker;

	public boolean locked;
	public boolean busy;
	public boolean closing;
	public boolean redrawRequested;
	public boolean calcEnabled = true;
	public boolean calcBusy;
	/** Started by another app for one note; closing returns there. */
	public boolean externalLaunch;
	public boolean penMode;
	public boolean hintVisible;
	public boolean showSwipeHint;
	public boolean showFullMenu;
	public boolean panelOpen;
	public boolean tagging;
	public boolean undoEnabled = true;
	public double calcResult;
	/** Works out the calc blocks of a page note again after its text changed. */
	private final CalcEditorCallback calcCallback = new CalcEditorCallback(this);
	public int statusMode = -1;
	public int noteKind;
	public int navigationMode;
	public int spanIndex;
	public int scrollTargetX;
	public int scrollTargetY;
	public float zoomTarget;
	public String lastFolderPath;
	public String lastNoteName;
	/** Name of the note last moved away, shown by the restore dialog. */
	public String notePath;
	public NoteSpanHandler detailText;
	public AttachmentSpan2 pendingSpan;
	public Runnable pendingRunnable;
	public CharSequence selectLabel;
	public CharSequence statusLabel;
	public TextView zoomText;
	public View overlayView;
	public View previewView;
	public View quickPanel;

	/** The notes drawer that a swipe from the left edge pulls out: categoryController itself. */
	public CategoryFragment sidePanel;
	public DrawerController drawerController;
	/** The pen colours show in the toolbar, so this is drawerController too. */
	public DrawerController penToolbar;
	/** The storage panel that the settings page's storage row opens. */
	public final com.selrara.fiinote.commonviews.DrawerController folderPanel = new com.selrara.fiinote.commonviews.DrawerController(this);
	public PenPanel penPanel;
	/** The selection actions and counts show in the message bar: messageBar itself. */
	public SplitActionBar selectionBar;
	public FiiNoteEditor player;
	/** Plays a video of the page over the page (openAttachment). */
	public VideoOverlay videoOverlay;
	public SaveTimer saveTimer;
	public SearchController searchController;
	public BottomBar bottomBar;
	public QuickBar quickBar;
	public SystemUi systemUi;
	public InlineDecorator inlineDecorator;
	public GestureState gestureState;
	public PenTools tools;
	public ToolbarHost toolbarHost;
	public GuideController guide;
	public AttachmentBar attachmentBar;
	public TextFormatter formatter;
	public PopupController popupController;

	/**
	 * The label of a note's calculation type 2 to 7 (type 1 is the bookmark list and has its own
	 * string).
	 */
	public static String getCalcTypeName(Context context, int type) {
		String[] names = context.getResources().getStringArray(R.array.calc_types);
		return type >= 2 && type - 2 < names.length ? names[type - 2] : "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("FreeNote", "FiiNote onCreate");

		FileUtils.init(this);
		StoragePaths.initDirs(this);
		AppSettings.load();
		AppSettings.get(this);
		mimeResolver = new FileAssocDb(this);
		handler = new EditorMessageHandler(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		fullscreen = AppSettings.get((Context) null).fullScreen;
		setupWindow(true);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AppSettings.screenWidth = AppSettings.displayWidth = metrics.widthPixels;
		AppSettings.screenHeight = AppSettings.displayHeight = metrics.heightPixels;
		landscape = AppSettings.screenWidth > AppSettings.screenHeight;
		hardKeyboard = getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;

		ViewConfiguration configuration = ViewConfiguration.get(this);
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		minFlingDistance = (int) (25.0F * AppSettings.scale);
		minFlingVelocity = (int) (400.0F * AppSettings.scale);
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		brushPrefs = new ColorPickerPrefs(this);
		ColorRegistry.ColorPickerBinder.bind(this, brushPrefs);
		lockStore = new LockStore(this);
		fixedFolders = new FixedFolders(this);
		skipEnterAnimation = new PositionStore(this);
		lockController = new LockScreenController(this);
		categoryController = new CategoryFragment(this);
		pageLoader = new PageLoadDispatcher(this);
		billingDialog = new BillingDialog(this);
		voiceRecorder = new VoiceRecorder(this);

		Intent intent = getIntent();
		externalLaunch = !intent.getBooleanExtra("RUN_SELF", false) && Intent.ACTION_VIEW.equals(intent.getAction());

		// A storage error leaves a blank window; onResume shows the error and finishes.
		status = NoteStorage.initStorage(this, true);
		if (status == -1)
			status = 0;
		if (status != 0) {
			setContentView(new View(this));
			return;
		}

		View contentView = ViewInflater.inflate(this, R.layout.layout_editor);
		// Layer types exist only from API 11, so older devices skip this call.
		if (Build.VERSION.SDK_INT >= 11)
			contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setContentView(contentView);
		// A restart of the editor itself comes in without the opening animation.
		if (intent.getBooleanExtra("NO_FLASH", false))
			overridePendingTransition(0, 0);

		editor = (Editor) findViewById(R.id.editor);
		editor.writeController.bind();
		editor.picView = (PicView) findViewById(R.id.pic_view);
		registerForContextMenu(editor.picView);
		dataCache = (ScrollFrameLayout) findViewById(R.id.editor_iwiso);
		dialogController = (BgView) findViewById(R.id.background);
		registerForContextMenu(dialogController);
		infoText = (TextView) findViewById(R.id.info);
		zoomText = (TextView) findViewById(R.id.zoom_text);
		overlayView = findViewById(R.id.action_mode_bar_stub);
		previewView = findViewById(R.id.preview);
		quickPanel = findViewById(R.id.quick_panel);
		selectionHandler = editor.selectionHandler;

		topMenu = new TopMenuController(this);
		topMenu.bindViews();
		topMenu.updateLayoutFlags();
		finder = topMenu.sideMenu;
		messageBar = new SplitActionBar(this);
		createHelpers();

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new RelayoutListener(this));
		editor.setOnDragListener(new DragListener(this));
		editor.setLinkTextColor(AppSettings.get((Context) null).linkColor);
		editor.getPaint().setTextSize(22.0F * AppSettings.density);
		editor.enableInput(false);

		handleIntent(intent, true);
	}

	/**
	 * The helpers FiiNote hands its panels, bars and tools to; each takes the activity.
	 */
	private void createHelpers() {
		sideMenu = sidePanel = categoryController;
		penToolbar = drawerController = new DrawerController(this);
		penPanel = new PenPanel(this);
		ui.toolbar = drawerController;
		ui.toolPanel = penPanel;
		selectionBar = messageBar;
		player = new FiiNoteEditor(this);
		videoOverlay = new VideoOverlay(this);
		saveTimer = new SaveTimer(this);
		searchController = new SearchController(this);
		bottomBar = new BottomBar(this);
		quickBar = new QuickBar(this);
		systemUi = new SystemUi(this);
		inlineDecorator = new InlineDecorator(this);
		gestureState = new GestureState(this);
		tools = new PenTools(this);
		toolbarHost = new ToolbarHost(this);
		guide = new GuideController(this);
		attachmentBar = new AttachmentBar(this);
		formatter = new TextFormatter(this);
		popupController = new PopupController(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (status == 0)
			handleIntent(intent, false);
	}

	/**
	 * Opens what the intent addresses: fiinote_open://0 the last note, //1 a new note, //2 and
	 * //11 the calendar, //name[+paragraph] a note; fiinote_browse:// a folder in the browser;
	 * fiinote_restore:// a restored note; fiinote_alarm:// an alarm's note; fiinote_widget:// a
	 * widget's note; fiinote_find:// a search in the browser. Anything else opens the last note.
	 */
	final void handleIntent(Intent intent, boolean starting) {
		Uri uri = intent.getData();
		String scheme = uri == null ? null : uri.getScheme();
		String address = uri == null ? null : uri.toString().substring(scheme.length() + 3);
		if ("fiinote_open".equals(scheme)) {
			if ("1".equals(address)) {
				newNote();
			} else if ("2".equals(address) || "11".equals(address)) {
				new OpenCalendarRunnable(this, true, -1, -1, -1).run();
			} else if (address.length() == 0 || "0".equals(address)) {
				openLastNote();
			} else {
				if (address.startsWith("14+")) {
					AppSettings.setCurrentFolder(decode(address.substring(4)));
					openLastNote();
				} else {
					openLastNote();
					new OpenNoteByPathRunnable(this, decode(address.replace("+", "%2B")), true, false, false).run();
				}
			}
		} else if ("fiinote_browse".equals(scheme)) {
			String path = decode(address);
			if (path.startsWith("b"))
				path = path.substring(1);
			AppSettings.setCurrentFolder(path);
			new OpenBrowserRunnable(this, true, false).run();
		} else if ("fiinote_restore".equals(scheme)) {
			openLastNote();
			new OpenNoteByPathRunnable(this, address, true, false, false).run();
		} else if ("fiinote_alarm".equals(scheme)) {
			openLastNote();
			AlarmData alarm = AlarmStore.getInstance().findByKey(address);
			if (alarm != null && alarm.filePath != null)
				new OpenNoteByPathRunnable(this, alarm.filePath, true, false, true).run();
		} else if ("fiinote_widget".equals(scheme)) {
			openLastNote();
			int slash = address.indexOf('/');
			new OpenNoteByPathRunnable(this, slash == -1 ? address : address.substring(0, slash), true, false, true).run();
		} else if ("fiinote_find".equals(scheme)) {
			Intent browse = new Intent(this, BrowserActivity.class);
			browse.setData(uri);
			startActivity(browse);
			finish();
		} else if (starting || AppSettings.currentNote == null) {
			openLastNote();
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Opens the note named in the settings in the current folder, or a new one when it is gone.
	 */
	final void openLastNote() {
		if (AppSettings.currentFolder == null)
			AppSettings.setCurrentFolder("##notes/" + (AppSettings.get((Context) null).getLastFolder() == null ? "##all" : AppSettings.get((Context) null).getLastFolder()));
		NoteFolder store = NoteStorage.storeForPath(AppSettings.currentFolder);
		NoteEntry entry = AppSettings.openNoteName == null ? null : NoteStorage.findNote(AppSettings.openNoteName, store);
		if (entry == null || entry.isMissing())
			entry = store.createNote(this, NoteStorage.stripFolder(AppSettings.currentFolder), null, 0);
		openNote(entry, 0L, -1, null, -1, false, true);
	}

	/**
	 * Loads a note on the loader thread; onPageLoaded shows it. The shown note is saved first.
	 * loadType is passed as the submit time, index as the loading mode (a page or list position),
	 * searchText and offset place the view, and highlight marks the search matches.
	 */
	public final void openNote(NoteEntry entry, long loadType, int index, String searchText, int offset, boolean highlight, boolean keepState) {
		if (entry == null)
			return;
		if (AppSettings.currentNote != null) {
			if (editor != null)
				skipEnterAnimation.savePosition(AppSettings.currentNote.pageName, AppSettings.currentNote.modifiedAt, editor.getScrollY());
			saveNote();
		}
		if (!keepState)
			pendingOpenMode = -1;
		AppSettings.setCurrentFolder(entry.folder);
		pageLoader.loadPageChecked(viewWidth, entry, loadType, index, searchText, offset, highlight);
	}

	public final void openNote(NoteEntry entry, boolean keepState) {
		if (entry == null)
			openLastNote();
		else
			openNote(entry, 0L, -1, null, -1, false, keepState);
	}

	public final void openPage(NoteEntry entry, int offset) {
		openNote(entry, 0L, -1, null, offset, false, true);
	}

	/**
	 * Opens a note by name (with an optional "+paragraph"): replace reopens the shown note,
	 * keep keeps the pending mode and remember records the note left.
	 */
	public final void loadPage(String name, boolean replace, boolean keep, boolean remember) {
		new OpenNoteByPathRunnable(this, name, replace, keep, remember).run();
	}

	public final NoteEntry getCurrentNote() {
		// the open note's name stays set while a dialog drops the note to have it read again
		String name = AppSettings.currentNote != null ? AppSettings.currentNote.pageName : AppSettings.openNoteName;
		if (name == null)
			return null;
		return NoteStorage.findNote(name, NoteStorage.storeForPath(AppSettings.currentFolder));
	}

	/**
	 * The loaded note arrives here on the main thread: it becomes the current note, fills the
	 * page view and takes the mode and position asked for when it was opened.
	 */
	public final void onPageLoaded(NoteDocument page, boolean error, int position, String path, int offset, boolean silent) {
		if (page == null || editor == null)
			return;
		// a note unlocked in NameInputDialog comes back read again with the key that opened it
		if (page.encrypted && AppSettings.pendingName != null) {
			try {
				page.loadEncrypted(AppSettings.pendingName);
				// the key the note is saved with again while it stays unlocked
				AppSettings.vaultKey = AppSettings.pendingName;
			} catch (Exception e) {
			}
			AppSettings.pendingName = null;
		}
		AppSettings.currentNote = page;
		pageIndex = Math.max(position, 0);
		internalEdit = true;
		try {
			if (page.fontSize == 0)
				dialogController.setBackgroundSource(0xFFF7F7F7, null, 4);
			else
				dialogController.setBackgroundSource(page.textColor, page.fontFamily, page.fontSize);
			editor.setRTL(page.rtl);
			editor.getPaint().setTextSize(page.scaleFactor(viewWidth) * 22.0F * AppSettings.density);
			editor.zoom = AppSettings.get(this).zoom / 100f;
			editor.setLineSpacing(0, AppSettings.lineSpacings[page.getSpacingTop()]);
			editor.setPadding((int) ((page.computePadding() * page.scaleFactor(viewWidth) + 14) * AppSettings.density), 0, (int) (14 * AppSettings.density), 0);
			if (page.text == null)
				page.text = new FiiSpannableStringBuilder();
			if (page.canEditInline()) {
				// a list note shows its list, which the line tools and the text input dialog edit
				// and restorePendingText writes back into the note's text
				editor.setText(listOf(page));
				page.pendingText = (FiiSpannableStringBuilder) editor.getText();
			} else {
				editor.setText(page.text);
				page.text = page.visibleText = (FiiSpannableStringBuilder) editor.getText();
			}
			page.setupSpans();
		} catch (Exception e) {
			showMessage(FileUtils.describe(e), Toast.LENGTH_LONG);
		}
		internalEdit = false;
		modified = false;
		readOnly = page.readOnly || error;

		// a page slid aside for the note's preview (showNext, showPrevious) comes back into view
		if (!dataCache.isPanelShown())
			dataCache.resetPanel();
		int y = skipEnterAnimation.getPosition(page.pageName, page.modifiedAt);
		editor.scrollTo(0, y == Integer.MAX_VALUE ? 0 : y);
		if (offset >= 0 && offset <= editor.length())
			editor.setSelection(offset);

		int mode = pendingOpenMode != -1 ? pendingOpenMode : (editMode == -1 || editMode == 4 || editMode == 5 ? (page.text.length() == 0 && !readOnly ? 1 : 0) : editMode);
		pendingOpenMode = -1;
		setMode(mode, true);
		applyNavigation();
		refreshTitle();
		editor.invalidate();
	}

	/**
	 * The list of a list note: its items, which the text joins with the note's newline text, one
	 * a line, and the newlines within an item as U+23CE (restorePendingText turns it back).
	 */
	private static FiiSpannableStringBuilder listOf(NoteDocument page) {
		FiiSpannableStringBuilder list = SpanUtils.extractRange(page.text, 0, page.text.length(), null, null, 0f, true, true);
		String newline = page.getNewlineText();
		for (int i = 0; i < list.length(); i++) {
			if (i + newline.length() <= list.length() && TextUtils.regionMatches(list, i, newline, 0, newline.length()))
				list.replace(i, i + newline.length(), "\n");
			else if (list.charAt(i) == '\n')
				list.replace(i, i + 1, "\u23ce");
		}
		return list;
	}

	/**
	 * Puts the view where the picture viewer left it, once the note it opened has loaded.
	 */
	private void applyNavigation() {
		if (navigationMode == MODE_PICTURE) {
			editor.zoom = zoomTarget;
			editor.move(scrollTargetX, scrollTargetY, true);
		} else if (navigationMode == MODE_SPAN && AppSettings.currentNote.text != null) {
			AttachmentSpan[] spans = AppSettings.currentNote.text.getSpans(0, AppSettings.currentNote.text.length(), AttachmentSpan.class);
			if (spanIndex < spans.length)
				editor.selectionHandler.highlightSpan(spans[spanIndex]);
		}
		navigationMode = 0;
	}

	@Override
	public boolean setMode(int mode, boolean force) {
		return setMode(mode, force, true, false);
	}

	/**
	 * Switches the mode; refresh updates the title bar, and select keeps a drawn selection when
	 * entering mode 4.
	 */
	public final boolean setMode(int mode, boolean force, boolean refresh, boolean select) {
		if (editor == null || AppSettings.currentNote == null)
			return false;
		if ((mode == 3 || mode == 4 || EditorBlockTypes.isMode1Or2Or7(mode)) && readOnly)
			return false;
		if (mode != 4 && editMode == 4 && !select)
			editor.selectionHandler.clearSelection();
		int prev = editMode;
		if (!super.setMode(mode, force))
			return false;
		// page mode fits the zoom and starts autoplay; leaving it stops autoplay and unzooms
		if (mode == 6 && prev != 6)
			editor.pageBar.reset();
		else if (prev == 6 && mode != 6)
			editor.pageBar.exit();
		if (refresh && topMenu != null) {
			topMenu.refreshState();
			// the toolbar holds the icons of the new mode
			topMenu.openMenu(false, AppSettings.currentNote.isItalic());
		}
		return true;
	}

	public final void updateViewMode(int mode) {
		setMode(mode, true);
	}

	/**
	 * Enters the mode queued in pendingOpenMode, or the mode 7 page tool once the note has pages.
	 */
	public final void enterPendingMode() {
		int mode = pendingOpenMode;
		pendingOpenMode = -1;
		if (mode != -1)
			setMode(mode, true);
	}

	/**
	 * Puts the cursor into the page view and shows the keyboard.
	 */
	public final void focusText() {
		if (editor == null)
			return;
		if (!EditorBlockTypes.isMode1Or2Or7(editMode))
			setMode(1, true);
		editor.requestFocus();
		inputMethodManager.showSoftInput(editor, 0);
		keyboardState = 1;
	}

	public final void startSelection() {
		setMode(4, true);
	}

	public final void exitSelectionMode() {
		if (editMode == 4)
			setMode(previousMode == -1 ? 0 : previousMode, true);
	}

	public final boolean isTypingMode() {
		return EditorBlockTypes.isMode1Or2Or7(editMode);
	}

	public final boolean isLocked() {
		return locked || (AppSettings.currentNote != null && AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null);
	}

	@Override
	public boolean isBusy() {
		return super.isBusy() || busy || closing || messageBar.getActiveId() != -1;
	}

	public final boolean isSingleNote() {
		return externalLaunch;
	}

	/** A task behind a progress dialog (a move, an export) works on the stored notes: what was typed is saved first. */
	@Override
	public void onTaskStart() {
		saveNote();
	}

	/** Each task's own onResult reopens what it changed. */
	@Override
	public void onTaskEnd() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.currentActivity = this;
		if (status != 0) {
			if (status == 3) {
				cleanup();
				finish();
			} else {
				DialogUtils.showConfirmDialog(this, status);
			}
			return;
		}
		if (AppSettings.get((Context) null).getOrientation() - 1 != getRequestedOrientation())
			setRequestedOrientation(AppSettings.get((Context) null).getOrientation() - 1);
		sectionStats.resume();
		if (topMenu != null)
			topMenu.refreshState();
		// A recording that runs on in RecordService shows its status again once bound.
		statusMode = 0;
		voiceRecorder.bindService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoOverlay != null)
			videoOverlay.pausePlayback();
		AppSettings.currentActivity = null;
		if (status != 0)
			return;
		hideSoftKeyboard(true);
		saveNote();
		if (AppSettings.currentNote != null && editor != null)
			skipEnterAnimation.savePosition(AppSettings.currentNote.pageName, AppSettings.currentNote.modifiedAt, editor.getScrollY());
		sectionStats.pause();
		statusMode = -1;
		voiceRecorder.releaseService();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AppSettings.screenWidth = metrics.widthPixels;
		AppSettings.screenHeight = metrics.heightPixels;
		landscape = AppSettings.screenWidth > AppSettings.screenHeight;
		if (topMenu != null) {
			topMenu.updateLayoutFlags();
			topMenu.refreshState();
		}
		relayout();
	}

	/** The title bar's width flags follow the window, which RelayoutListener finds resized. */
	@Override
	public void relayout() {
		if (topMenu != null)
			topMenu.updateLayoutFlags();
		super.relayout();
	}

	@Override
	public void onBackPressed() {
		// Each press closes only the first open layer: a message, a panel, the notes drawer, a
		// selection. Leaving saves the note.
		if (status != 0) {
			super.onBackPressed();
		} else if (editor.picView.getVisibility() == View.VISIBLE) {
			editor.picView.hide();
		} else if (messageBar.getActiveId() != -1) {
			messageBar.collapse(messageBar.getActiveId());
		} else if (dataCache != null && dataCache.isPanelShown()) {
			dataCache.closePanel();
		} else if (isSidePanelShown()) {
			sidePanel.hide(true);
		} else if (folderPanel.isOpen()) {
			folderPanel.close();
		} else if (videoOverlay.isVideoVisible()) {
			videoOverlay.pausePlayback();
		} else if (editMode == 4 || editMode == 5) {
			setMode(previousMode == -1 ? 0 : previousMode, true);
		} else if (!NavHelper.navigateBackOrHome(this, false)) {
			onDismissed();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (status == 0 && AppSettings.currentNote != null) {
			if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
				NoteEntry next = nextEntry(true);
				if (next != null)
					showNext(next, 0);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
				NoteEntry prev = nextEntry(false);
				if (prev != null)
					showPrevious(prev, 0);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				toggleMenu(null);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				showSearch();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_MEDIA_RECORD) {
				voiceRecorder.startRecording();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The note after (or before) the shown one in the current folder, without wrapping.
	 */
	final NoteEntry nextEntry(boolean forward) {
		NoteFolder store = NoteStorage.storeForPath(AppSettings.currentFolder);
		String path = NoteStorage.stripFolder(AppSettings.currentFolder);
		return forward ? store.findNext(path, AppSettings.currentNote.pageName, false) : store.findPrevious(path, AppSettings.currentNote.pageName, false);
	}

	/** The page slides aside with the next note's preview, which then opens. */
	public final void showNext(NoteEntry entry, int velocity) {
		if (entry == null || isLocked())
			return;
		new ScrollForwardRunnable(this, entry, velocity).run();
	}

	public final void showPrevious(NoteEntry entry, int velocity) {
		if (entry == null || isLocked())
			return;
		new ScrollBackRunnable(this, entry, velocity).run();
	}

	/**
	 * Scrolls the panel host by distance toward direction; the note opens once the scroll ends.
	 */
	public final void startPageScroll(int scrollX, int distance, int direction) {
		dataCache.animateScrollBy(scrollX, distance);
	}

	public final void setPage(int page, boolean reload) {
		pageIndex = page;
		if (reload && AppSettings.currentNote != null)
			openNote(getCurrentNote(), 0L, page, null, -1, false, true);
	}

	/**
	 * Reopens the shown note from storage.
	 */
	public final void reload() {
		reload(false, true);
	}

	/**
	 * Reopens the note named in the settings for the current folder; keep keeps the mode.
	 */
	public final void reload(boolean save, boolean keep) {
		if (save)
			saveNote();
		NoteFolder store = NoteStorage.storeForPath(AppSettings.currentFolder);
		store.refresh();
		NoteEntry entry = AppSettings.currentNote == null ? null : NoteStorage.findNote(AppSettings.currentNote.pageName, store);
		if (entry == null) {
			AppSettings.currentNote = null;
			openLastNote();
		} else {
			String folder = AppSettings.currentFolder;
			openNote(entry, 0L, -1, null, -1, false, keep);
			AppSettings.setCurrentFolder(folder);
		}
	}

	/**
	 * Reloads after the storage was switched; status is the storage check result.
	 */
	public final void load(int status) {
		this.status = status;
		if (status == 0) {
			AppSettings.currentNote = null;
			openLastNote();
		} else {
			DialogUtils.showConfirmDialog(this, status);
		}
	}

	public final void restartEditor() {
		handler.sendEmptyMessage(7);
	}

	/**
	 * ask asks before saving a note that cannot be saved as it is.
	 */
	public final void saveNote(boolean ask) {
		if (ask && AppSettings.currentNote != null && !AppSettings.currentNote.needsSave(true))
			showMessage(R.string.saved, Toast.LENGTH_SHORT);
		else
			saveNote();
	}

	public final void finishEdit(boolean save) {
		hideSoftKeyboard(true);
		if (save)
			saveNote();
		setMode(0, true);
	}

	public final void setModified(boolean modified) {
		this.modified = modified;
		if (modified && AppSettings.currentNote != null)
			AppSettings.currentNote.dirtyText = true;
	}

	public final void setUndoEnabled(boolean enabled) {
		undoEnabled = enabled;
	}

	/**
	 * Leaving the editor: the note is saved and the editing panels close.
	 */
	@Override
	public final void onDismissed() {
		hideSoftKeyboard(true);
		saveNote();
	}

	public final void newNote() {
		if (isLocked())
			return;
		NoteFolder store = NoteStorage.storeForPath(AppSettings.currentFolder);
		NoteEntry entry = store.createNote(this, NoteStorage.stripFolder(AppSettings.currentFolder), null, 0);
		pendingOpenMode = 1;
		openNote(entry, 0L, -1, null, -1, false, true);
	}

	public final void openNewNote() {
		newNote();
	}

	public final void addNote() {
		newNote();
	}

	/**
	 * The add button: a new note, unless the tap belongs to an open panel.
	 */
	public final boolean tryHandleAdd() {
		if (dataCache.isPanelShown()) {
			dataCache.closePanel();
			return true;
		}
		return false;
	}

	public final void duplicateNote() {
		NoteDocument doc = AppSettings.currentNote;
		if (doc == null)
			return;
		saveNote();
		NoteFolder store = NoteStorage.storeForPath(AppSettings.currentFolder);
		NoteEntry entry = store.createNote(this, NoteStorage.stripFolder(AppSettings.currentFolder), null, 0);
		NoteDocument copy = new NoteDocument(entry.folder, entry.fileName, null, null);
		copy.text = new FiiSpannableStringBuilder(editor.getText());
		copy.dirtyText = true;
		if (copy.saveNote(this, true, false, false))
			openNote(entry, 0L, -1, null, -1, false, true);
	}

	/**
	 * Removes the shown note, for good when permanently is set or it is already in the trash,
	 * and opens the next one.
	 */
	public final void moveToTrash(boolean permanently) {
		NoteDocument doc = AppSettings.currentNote;
		if (doc == null)
			return;
		NoteEntry next = nextEntry(true);
		if (next == null)
			next = nextEntry(false);
		NoteStorage.openNote(this, AppSettings.currentFolder, doc.pageName, permanently);
		AppSettings.currentNote = null;
		if (next != null)
			openNote(next, 0L, -1, null, -1, false, true);
		else
			openLastNote();
	}

	/** The title editor over the title bar (the "more" menu's rename). */
	public final void editTitle() {
		showSearch();
	}

	public final void applyTitle(String title, boolean save, boolean quiet) {
		if (AppSettings.currentNote == null)
			return;
		AppSettings.currentNote.setTitle(title);
		if (save)
			saveNote();
		refreshTitle();
		if (!quiet)
			showMessage(title, Toast.LENGTH_SHORT);
	}

	public final void refreshTitle() {
		if (topMenu != null && topMenu.titleView != null)
			topMenu.titleView.invalidate();
		// the date entry of the title bar's menu shows the note's date, where it opens the calendar
		if (topMenu != null && AppSettings.currentNote != null) {
			java.util.Calendar date = java.util.Calendar.getInstance();
			long time = AppSettings.currentNote.getEntryDate();
			if (time > 0)
				date.setTimeInMillis(time);
			topMenu.year = date.get(java.util.Calendar.YEAR);
			topMenu.month = date.get(java.util.Calendar.MONTH);
			topMenu.day = date.get(java.util.Calendar.DAY_OF_MONTH);
		}
	}

	public final void showNoteInfo() {
		NoteDocument doc = AppSettings.currentNote;
		if (doc == null)
			return;
		new AlertDialog.Builder(this).setTitle(doc.getTitle())
				.setMessage(AppSettings.dateTimeFormat.format(new java.util.Date(doc.createdAt)) + "\n" + AppSettings.dateTimeFormat.format(new java.util.Date(doc.modifiedAt)) + "\n" + editor.length())
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** The history entry of the title bar's menus: the note's saved versions, to open or delete. */
	public final void insertPage() {
		if (AppSettings.currentNote != null)
			new com.selrara.fiinote.dialog.FileDeleteDialog(this).show();
	}

	public final void searchNotes() {
		new OpenBrowserRunnable(this, false, true).run();
	}

	public final void showSearch() {
		if (finder != null)
			finder.show();
	}

	public final void scrollToParagraph(NoteDocument doc, int paragraph) {
		if (doc == null || editor == null || doc.text == null)
			return;
		int pos = 0;
		for (int i = 0; i < paragraph && pos != -1; i++) {
			pos = doc.text.toString().indexOf('\n', pos);
			if (pos != -1)
				pos++;
		}
		if (pos >= 0) {
			editor.setSelection(pos);
			editor.bringPointIntoView(pos);
		}
	}

	public final void openCalendar(int year, int month, int day, boolean finishAll) {
		new OpenCalendarRunnable(this, finishAll, year, month, day).run();
	}

	public final void openCategory(String category, int position) {
		AppSettings.setCurrentCategory(category);
		AppSettings.setCurrentFolder(category);
		reload(true, true);
	}

	/**
	 * The browser for the current folder; clear empties the back stack first.
	 */
	public final void switchToList(boolean clear, boolean showCurrent) {
		new OpenBrowserRunnable(this, clear, showCurrent).run();
	}

	public final void navigate(boolean clear, boolean showCurrent) {
		switchToList(clear, showCurrent);
	}

	/**
	 * The navigation button leads to the notebook home screen.
	 */
	public final void onNavButton() {
		onDismissed();
		NavHelper.clearStack();
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("NOTEBOOK", true);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_popup_enter);
	}

	/** The more menu's red Delete and the folder menu's Trash row: the shown note goes to the trash. */
	public final void showFolderChooser(boolean permanently) {
		moveToTrash(permanently);
	}

	public final void toggleFullScreen(boolean fullScreen, boolean save) {
		setFullscreen(!fullscreen && fullScreen);
		if (save)
			AppSettings.setFullScreen(fullscreen);
	}

	public final boolean hasOpenPanel() {
		return dataCache.isPanelShown() || categoryController.isVisible();
	}

	public final void closePanel() {
		if (dataCache.isPanelShown())
			dataCache.closePanel();
		if (categoryController.isVisible())
			categoryController.hide(true);
	}

	public final boolean isSidePanelShown() {
		return sidePanel.isVisible();
	}

	public final void toggleSidePanel() {
		if (sidePanel.isVisible())
			sidePanel.hide(true);
		else
			sidePanel.showWithFlag(AppSettings.currentFolder, true, true);
	}

	public final void onCategoryPanelShown() {
		hideSoftKeyboard(true);
		// the long-press menu of a tag offers to tag this note (CategoryContextMenu item 15)
		NoteEntry open = getCurrentNote();
		AppSettings.pendingTarget = open == null ? null : new ListEntry(open, false);
		panelOpen = true;
	}

	public final void setPanelOpen(boolean open) {
		panelOpen = open;
		if (!open)
			editor.invalidate();
	}

	public final void setInputActive(boolean active) {
		if (active)
			focusText();
		else
			hideSoftKeyboard(false);
	}

	public final void setPanelVisible(boolean visible) {
		setToolbarVisible(visible);
		AppSettings.setPanelPinned(visible);
	}

	@Override
	public final void setToolbarVisible(boolean visible) {
		super.setToolbarVisible(visible);
		if (editor != null)
			editor.invalidate();
	}

	public final void setTagging(boolean tagging) {
		this.tagging = tagging;
		if (tagging)
			setDrawingMode(false);
	}

	/**
	 * Called before the left menu changes the text, so the change goes into the text mode.
	 */
	public final void prepareEdit(boolean keepSelection) {
		setDrawingMode(false);
		if (!keepSelection && editor.getSelectionEnd() >= 0)
			editor.setSelection(editor.getSelectionEnd());
		setModified(true);
	}

	public final void dismissPopups(boolean all) {
		messageBar.collapseIfExpanded();
		if (all)
			messageBar.collapse(messageBar.getActiveId());
		if (dataCache.isPanelShown())
			dataCache.closePanel();
	}

	public final void toggleMenu() {
		toggleMenu(null);
	}

	public final void toggleMenu(View anchor) {
		if (topMenu != null)
			topMenu.showPopupMenu(anchor == null ? topMenu.menuIcon : anchor);
	}

	/**
	 * The page bar of a paged note, under the title.
	 */
	public final void showPageMenu(View anchor) {
		topMenu.actionBar.show();
	}

	public final void showContextMenu() {
		openContextMenu(dialogController);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		if (view == categoryController.searchFrame)
			categoryController.menuHandler.createContextMenu(menu);
		else if (view == editor.picView)
			editor.picView.showMenu(menu);
		else if (view == dialogController && view.getTag() instanceof MediaElement)
			attachmentBar.createMenu(menu);
		else if (view == dialogController && view.getTag() instanceof NoteSpanHandler)
			attachmentBar.createSpanMenu(menu, (NoteSpanHandler) view.getTag());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return categoryController.menuHandler.onItemSelected(item.getItemId())
				|| editor.picView.getVisibility() == View.VISIBLE && editor.picView.onMenuItem(item.getItemId())
				|| attachmentBar.onItemSelected(item.getItemId())
				|| super.onContextItemSelected(item);
	}

	/**
	 * The lock screen's device check (65 to 67) and, while the category panel is open, the file
	 * picker of its menu's folder exports answer the panel; the rest answer the editor.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!((requestCode >= 65 && requestCode <= 67 || categoryController.isVisible())
				&& categoryController.menuHandler.onActivityResult(requestCode, resultCode, data)))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		editor.picView.dismissMenu();
		dialogController.setTag(null);
	}

	public final void showImageMenu(MediaElement element) {
		dialogController.setTag(element);
		attachmentBar.selectedItem = element;
		attachmentBar.anchorView = dialogController;
		openContextMenu(dialogController);
	}

	public final void showStyleDialog(View anchor) {
		openContextMenu(anchor == null ? dialogController : anchor);
	}

	public final void openCheckBoxMenu(CheckBoxSpan span, View anchor) {
		popupController.showAt(0);
		new SpanClickListener(this, span, anchor).onClick(anchor);
	}

	public final void handleSpanClick(CheckBoxSpan span, View view) {
		new ToggleClickListener(this, span, view).onClick(view);
	}

	public final void handleAttachmentView(View view) {
		openContextMenu(view);
	}

	public final void openAttachment(View anchor, File file, MediaElement attachment, String name, int page) {
		if (attachment != null && attachment.isVideoThumb(this))
			videoOverlay.showVideo(attachment, true);
		else if (file != null && file.exists())
			new OpenFileChooserRunnable(file, this).run();
		else
			showMessage(R.string.file_not_found_for_attachment, Toast.LENGTH_SHORT);
	}

	/**
	 * A note link: an "http" target opens in the browser, anything else is a note name, opened
	 * here or, with newWindow, in a new editor task.
	 */
	public final void openTarget(String target, boolean newWindow) {
		if (target.startsWith("http://") || target.startsWith("https://")) {
			EditorIntentHandler.openLink(this, target);
		} else if (newWindow) {
			Intent intent = new Intent(this, FiiNote.class);
			intent.putExtra("RUN_SELF", true);
			intent.setData(Uri.parse("fiinote_open://" + target));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(intent);
		} else {
			loadPage(target, true, false, true);
		}
	}

	public final void performPendingAction() {
		Runnable r = pendingRunnable;
		pendingRunnable = null;
		if (r != null)
			r.run();
	}

	/**
	 * Runs a change the text watcher deferred: arg1 is its start and arg2 its length.
	 */
	public final void handleDelayedAction(int start, int count) {
		if (editor == null || internalEdit)
			return;
		setModified(true);
		if (calcCallback.canCalc())
			calcCallback.onCalcChanged();
		saveTimer.schedule();
	}

	public final void applyTextScale(int scale) {
		if (AppSettings.currentNote == null)
			return;
		AppSettings.currentNote.setTextScale(scale);
		editor.getPaint().setTextSize(AppSettings.currentNote.scaleFactor(viewWidth) * 22.0F * AppSettings.density);
		relayout();
	}

	/**
	 * The pages of the shown note changed (pages came back from the archive).
	 */
	public final void refreshPageList() {
		relayout();
	}

	public final void onZoomReset() {
		if (zoomText != null)
			zoomText.setVisibility(View.GONE);
	}

	public final void setZoomText(int percent) {
		if (zoomText != null) {
			zoomText.setText(percent + "%");
			zoomText.setVisibility(View.VISIBLE);
		}
	}

	public final void relayoutText(boolean keepScroll) {
		int y = editor.getScrollY();
		FiiSpannableStringBuilder shown = (FiiSpannableStringBuilder) editor.getText();
		// laid out again, the text is not changed: the text watcher stands aside
		internalEdit = true;
		editor.setText(shown);
		internalEdit = false;
		// setText copies the buffer: the note's text (or a list note's list) goes on being the one
		// the editor shows
		NoteDocument doc = AppSettings.currentNote;
		if (doc != null && doc.text == shown)
			doc.text = (FiiSpannableStringBuilder) editor.getText();
		if (doc != null && doc.visibleText == shown)
			doc.visibleText = (FiiSpannableStringBuilder) editor.getText();
		if (doc != null && doc.pendingText == shown)
			doc.pendingText = (FiiSpannableStringBuilder) editor.getText();
		if (keepScroll)
			editor.scrollTo(0, y);
		relayout();
	}

	public final void applyInputMode(View view, boolean keyboard) {
		if (keyboard)
			focusText();
		else
			setDrawingMode(true);
	}

	public final void applyTool() {
		if (editMode != 3)
			setMode(3, true);
		editor.invalidate();
	}

	public final void setActiveTool(Object tool) {
		if (tool == null)
			setMode(previousMode == -1 ? 0 : previousMode, true);
		else
			setMode(3, true);
	}

	public final void insertImage(boolean camera) {
		if (camera)
			sectionValues.startCapture();
		else
			sectionValues.startImagePicker(12);
	}

	public final void onLongPressed() {
		editor.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
	}

	public final void onCanvasHandleClick() {
		showStyleDialog(null);
	}

	public final void onPageHandleClick() {
		if (pageIndex >= 0)
			showPageMenu(editor);
	}

	public final void onFloatButtonHidden() {
		editor.invalidate();
	}

	public final void onGuideClosed() {
		hintVisible = false;
		editor.invalidate();
	}

	public final void showMigrationDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.backup_restore).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * After a restore: closes the shown note unless it was reopened; index -1 means any.
	 */
	public final void tryCloseCurrent(int index) {
		if (index == -1 || index == pageIndex) {
			dataCache.closePanel();
			hideSoftKeyboard(true);
		}
	}

	/**
	 * Shown to licensed and unlicensed users alike; only the menus read the state.
	 */
	public final void updateLicenseState() {
		if (topMenu != null)
			topMenu.refreshState();
		refreshTitle();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
