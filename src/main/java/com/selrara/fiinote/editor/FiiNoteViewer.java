/*
 * Shows a note with editor input turned off. onCreate picks a note from the temp "show/" folder,
 * loads it into the editor with its display settings, and records the result in status: 3 when
 * there is nothing to show, and 2 when setup throws, with the Throwable kept in error. onResume
 * acts on a nonzero status by finishing, showing the error or showing a confirm dialog; otherwise
 * it restores the shared AppSettings.currentNote from savedDocument. The back key, the menu key
 * and the menu button act through the dialog manager, the page bar, the video overlay and a
 * one-item popup menu.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import static com.selrara.fiinote.brush.ColorRegistry.ColorPickerBinder;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.commonviews.SelectionAdapter;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.editor.topmenu.SplitActionBar;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.FileAssocDb;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;

public class FiiNoteViewer extends FiiNoteBase {

	/**
	 * Paths from the SOURCE_FILE and DEST_FILE intent extras; sourceFile is only checked for null,
	 * and a non-null destFile switches the menu label to restore_label.
	 */
	String sourceFile, destFile;
	
	public VideoOverlay gestureMenu;

	private NoteDocument savedDocument;

	public BgView background;

	public int touchSlop;
	public SplitActionBar topMenu;
	/**
	 * Number of .notz files found in the temp show folder during onCreate.
	 */
	public int notzCount;
	/**
	 * Menu button, used both as the click target and as the anchor whose window the popup menu is
	 * shown in.
	 */
	private View anchorView;

	public FiiNoteEditor dialogManager;
	
	/**
	 * Throwable caught in onCreate; onResume shows it when status is 2.
	 */
	public Throwable error;
	
	public ViewGroup actionModeBarStub;
	
	/**
	 * Only acts when the mode changes. Mode 0 resets the editor view and invalidates. Mode 6 stops
	 * the dialog manager, pauses playback and resets the page bar when a note is loaded, then
	 * returns without invalidating. Any other new mode just invalidates. It returns true in every
	 * case.
	 */
	private boolean setMode(int viewMode) {
		if (viewMode != editMode) {
			editMode = viewMode;

			if (viewMode == 0) {
				editor.resetView();
			} else if (viewMode == 6) {
				if (AppSettings.currentNote != null) {
					dialogManager.stop();
					gestureMenu.pausePlayback();
					editor.pageBar.reset();
				}
				return true;
			}

			editor.invalidate();
		}
		return true;
	} 

	/**
	 * Builds a popup holding a single entry and shows it at the top right of the window holding
	 * anchorView; RestoreDialogListener receives the list events.
	 */
	final void showMenu() {
		String[] items = new String[] {
				getString(destFile != null ? R.string.restore_label : R.string.open_note)
		};

		RestoreDialogListener listener = new RestoreDialogListener(this);

		PopupList popupList;
		{
			// Height is 200 scaled by density, e.g. 400 px at density 2.
			int width = -1, height = (int) (200 * AppSettings.density);
			popupList = new PopupList(this, null, width, height);
			popupList.listContainer = listener;
		}
		popupList.selectItem(1);
		popupList.listView.setAdapter(new SelectionAdapter(this, items, -1, 0, popupList, true));
		popupList.popup.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, 0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Until a note is ready, every key goes to the default handling.
		if (!isReady()) {
			return super.dispatchKeyEvent(event);
		}

		// Only the key-down of MENU opens the menu and is consumed, so the matching key-up falls
		// through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			showMenu();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public final boolean isBusy() {
		// Editor is tested first, so a null editor never reaches pageBar.
		return editor == null || status != 0 || 
				editor.pageBar.isShowing() || dialogManager.isShowing();
	}
	
	@Override
	public final void setReadOnly(boolean readOnly) {
	}
	
	@Override
	public final boolean canHandle(int status, boolean brief) {
		return false;
	}
	
	@Override
	public final boolean isReady() {
		return status == 0 && AppSettings.currentNote != null;
	}

	@Override
	public void onBackPressed() {

		// Each press handles only the first case that applies, in this order: hide a showing
		// dialog, stop a pending one, hide the page bar, pause a visible video. The default back
		// handling runs only when none applies.
		if (dialogManager.isShowing()) {
			dialogManager.hide(true);
		} else if (dialogManager.hasPending()) {
			dialogManager.stop();
		} else if (editor.pageBar.isShowing()) {
			editor.pageBar.hidePanel(true);
		} else
		if( gestureMenu.isVideoVisible() )
			gestureMenu.pausePlayback();
		else
		
		super.onBackPressed();
	}

	@Override
  	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Storage directories and settings are loaded before anything below reads AppSettings.
		StoragePaths.initDirs(this);
		AppSettings.load();
		AppSettings.get(this); 
		
		mimeResolver = new FileAssocDb(this);
		
		// The window resizes for the soft keyboard, which starts hidden; the no-title feature must
		// be requested before setContentView runs further down.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		setupWindow(true);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Both the screen and display sizes start from the current metrics; onConfigurationChanged
		// later refreshes only the screen pair.
		AppSettings.screenWidth = AppSettings.displayWidth = metrics.widthPixels;
		AppSettings.screenHeight = AppSettings.displayHeight = metrics.heightPixels;

		this.landscape = (AppSettings.displayWidth > AppSettings.displayHeight);
		
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(this));
		Log.d("FreeNote", "FiiNote onCreate");
		
		brushPrefs = new ColorPickerPrefs(this);
		ColorPickerBinder.bind(this, brushPrefs);
		
		// Any Throwable from here on sets status 2 and is kept in error for onResume to show.
		try {
			sectionStats.start();
			hardKeyboard = (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
			
			View contentView = ViewInflater.inflate(this, R.layout.viewer);
			// On API 11 and above, the content view is drawn in a software layer rather than with
			// hardware acceleration.
			if(Build.VERSION.SDK_INT >= 11)
				contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			setContentView(contentView);
			
			actionModeBarStub = (ViewGroup) findViewById(R.id.action_mode_bar_stub);
			editor = (Editor) findViewById(R.id.editor);
			
			findViewById(R.id.btnClose).setOnClickListener(new ViewerCloseClickListener(this));
			anchorView = findViewById(R.id.btnMenu);
			anchorView.setOnClickListener(new ViewerClickListener(this));

			actionModeBarStub.getViewTreeObserver().addOnGlobalLayoutListener( new ViewerRelayoutListener(this));
			topMenu = new SplitActionBar(this);
			gestureMenu = new VideoOverlay(this);
			dialogManager = new FiiNoteEditor(this);
			
			background = (BgView) findViewById(R.id.background);
			background.setBackgroundSource(0xFFF7F7F7, null, 4);

			editor.setLinkTextColor(AppSettings.get((Context) null).linkColor);
			editor.getPaint().setTextSize(22f * AppSettings.density);
			editor.enableInput(false);

			destFile = getIntent().getStringExtra("DEST_FILE");
			sourceFile = getIntent().getStringExtra("SOURCE_FILE");
			
			// Without SOURCE_FILE there is nothing to show, and status 3 makes onResume clean up
			// and finish.
			if (sourceFile == null) {
				status = 3;
				return;
			}
			
			File tempRoot = new File(StoragePaths.getTempDir() + "show/");

			String dirName = null;

			String[] list = tempRoot.list();
			if(list != null) {
				for (String file : list) {
					// The length test keeps the base name non-empty: ".notz" is 5 characters, so
					// "abc.notz" gives "abc". The first match becomes the default name, and every
					// match is counted.
					if(file.endsWith(".notz") && file.length() > 5) {
						if(dirName == null)
							dirName = file.substring(0, file.length() - 5);
						notzCount++;
					}
				}
				// a ".main" marker picks the note to show, if its ".notz" exists
				for (String file : list) {
					// Only the first .main file is considered: the loop breaks after it even when
					// its .notz is missing, which leaves the first .notz name in place.
					if(file.endsWith(".main") && file.length() > 5) {
						String fName = file.substring(0, file.length() - 5);
						File notzFile = new File(tempRoot, fName + ".notz");
						if(notzFile.exists())
							dirName = fName;
						break;
					}
				}
			}
			// currentNote is assigned inside the test, so it holds the new document even when its
			// note file is missing and status becomes 3.
			if(dirName == null || !new File( (AppSettings.currentNote = new NoteDocument(null, dirName, null, null)).getNoteFilePath()).exists() ) {
				status = 3;
				return;
			}

			AppSettings.currentNote.reloadFrom(0, TemplateStore.defaultTemplate);
			
			// Kept here because onResume puts it back into the shared static
			// AppSettings.currentNote.
			savedDocument = AppSettings.currentNote;	
			
			EditorDefaults.getInstance().apply(this, AppSettings.currentNote.scaleToPixels(viewWidth));
			
			if (AppSettings.currentNote != null) {
				// A fontSize of 0 falls back to the same default background set earlier; otherwise
				// the note's textColor, fontFamily and fontSize are passed.
				if (AppSettings.currentNote.fontSize == 0)
					background.setBackgroundSource(0xFFF7F7F7, null, 4);
				else
					background.setBackgroundSource(AppSettings.currentNote.textColor, AppSettings.currentNote.fontFamily, AppSettings.currentNote.fontSize);

				ThemePaints.applyTheme(AppSettings.currentNote.isItalic());

				TextView title = (TextView) findViewById(R.id.title);
				title.setText(AppSettings.currentNote.getTitle());
			}
			
			editor.resetContent();
			editor.setRTL(AppSettings.currentNote.rtl);
			// This may already set editMode to 0 or 6. If so, the later setMode call with the same
			// value does nothing, because setMode only acts on a change.
			setMode(AppSettings.modeFor(AppSettings.currentNote.getFontName()));
			
			editor.pageBar.rebuildThumbs();
					
			// Text size is the base 22 scaled by the note's width factor and by density, e.g.
			// factor 1.5 at density 2 gives 66 px.
			editor.getPaint().setTextSize(AppSettings.currentNote.scaleFactor(viewWidth) * 22f * AppSettings.density);
			editor.invalidateLayout();
			
			editor.zoom  = 1.0f;
			editor.scrollTo(0, 0);
			
			// internalEdit stays true across the spacing, padding and text loading; text loading
			// exceptions are caught inside, so they do not skip the reset below.
			internalEdit = true;
			// The note's top spacing value indexes the lineSpacings table, so it must lie within
			// that array.
			editor.setLineSpacing(0, AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()]);
			// Left padding adds 14 to the scaled note padding before applying density, e.g.
			// padding 10, factor 1 and density 2 give 48 px; right padding is 14 scaled by
			// density, and top and bottom are zero.
			editor.setPadding(
					(int) ((AppSettings.currentNote.computePadding() * AppSettings.currentNote.scaleFactor(viewWidth) + 14) * AppSettings.density),
					(int) (0 * AppSettings.density), (int) (14 * AppSettings.density), 0
			);

			AppSettings.currentNote.unlockKey = null;

			// Encrypted notes are not loaded: the layout and body are cleared and only a hint
			// string is shown.
			if (AppSettings.currentNote.encrypted) {
				AppSettings.currentNote.clearLayout();
				AppSettings.currentNote.body.clear();
				editor.setText(R.string.hint_empty_page); 
			} else
			try {
				AppSettings.currentNote.visibleText = AppSettings.currentNote.text;
				// With no chunk, the whole text (or an empty builder) is shown, and text and
				// visibleText both then refer to the editor's own Editable. With a chunk, only
				// visibleText follows the editor, and spans are set up afterwards.
				FiiSpannableStringBuilder chunk = AppSettings.currentNote.loadChunk(0, 0, 0f);
				if (chunk == null) {
					editor.setText(AppSettings.currentNote.text == null ? new FiiSpannableStringBuilder() : AppSettings.currentNote.text);
					AppSettings.currentNote.text = AppSettings.currentNote.visibleText = (FiiSpannableStringBuilder) editor.getText();
				} else {
					editor.setText(chunk);
					AppSettings.currentNote.visibleText = (FiiSpannableStringBuilder) editor.getText();
					AppSettings.currentNote.setupSpans();
				}
			} catch (final Exception e) {
				DialogUtils.showInfoDialog(this, R.string.error_label, FileUtils.describe(e));
			}
			
			internalEdit = false;

			// Notes with overlay items start zoomed to fit the page bar in mode 6; the rest use
			// mode 0 with a renderer refresh.
			if (AppSettings.currentNote.body.overlay.count > 0) {
				editor.zoom = editor.pageBar.getFitZoom();
				setMode(6);
			} else {
				setMode(0);
				editor.textRenderer.refresh();
			}
			
			editor.invalidate();
			
		} catch (Throwable t) {
			status = 2;
			error = t;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a viewer whose status is 0 pauses its dialog, playback and stats.
		if (status != 0)
			return;
		dialogManager.hide(false);
		gestureMenu.pausePlayback();
		if (!inDialog)
			sectionStats.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A nonzero status is handled on each resume: 3 cleans up and finishes, 2 shows the stored
		// error, and any other value goes to a confirm dialog.
		if( status != 0 ) {
			if( status == 3 )
			{
				cleanup();
				finish();
			}
			else if( status == 2 )
				DialogUtils.showMessageDialog(this, getString(R.string.error_label), FileUtils.describe(error));
			else
				DialogUtils.showConfirmDialog(this, status);
			return;
		}
		AppSettings.currentNote = savedDocument;	
		if (!inDialog) {
			if (AppSettings.currentNote != null) {	
				// Editor defaults are reapplied only when the note's pixel scale no longer matches
				// textPercent.
				int scale = AppSettings.currentNote.scaleToPixels(viewWidth);
				if( EditorDefaults.getInstance().textPercent != scale )
					EditorDefaults.getInstance().apply(this, scale);
			}
			
			try {
				sectionStats.resume();
				// The stored orientation setting minus one is used as the Android orientation
				// constant, e.g. setting 0 gives -1, which is unspecified; it is applied only when
				// it differs from the current request.
				if(AppSettings.get((Context) null).getOrientation() - 1 != getRequestedOrientation())
					setRequestedOrientation(AppSettings.get((Context) null).getOrientation() - 1);
				
				topMenu.collapseIfExpanded();
			}
			catch (Throwable e) {
				status = 2;
				DialogUtils.showMessageDialog(this, getString(R.string.error_label), FileUtils.describe(e));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the screen size is updated; displayWidth, displayHeight and landscape keep their
		// onCreate values.
		super.onConfigurationChanged(newConfig);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AppSettings.screenWidth = metrics.widthPixels;
		AppSettings.screenHeight = metrics.heightPixels;
	}
}
