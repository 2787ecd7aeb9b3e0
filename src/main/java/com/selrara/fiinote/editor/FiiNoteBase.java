package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.colorpicker.ColorPickerPopup;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.gesture.GestureDetector;
import com.selrara.fiinote.editor.mode.EditorMode;
import com.selrara.fiinote.dialog.ViewOptionsDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.topmenu.TopMenu;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.FileAssocDb;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.InputState;
import com.selrara.fiinote.util.PanelHost;
import com.selrara.fiinote.wxapi.CursorHandle;
import com.selrara.fiinote.wxapi.InputHost;

/**
 * The editor activity state shared by FiiNote, FiiNoteViewer and FiiNoteIME: the page view, the
 * panel host, the editor mode, the view size, and the helpers they all reach through InputHost.
 * editMode -1 means no note is shown yet; status 0 means ready, 3 that the activity must finish
 * and other values are storage errors.
 */
public class FiiNoteBase extends Activity implements InputHost, PanelHost, InputState.Callback {

	/**
	 * Request code ranges whose offset is the media slot: a capture result for slot n comes back
	 * as ACTION_RESULT_EX + n, a picked picture as ACTION_PIC_EX + n.
	 */
	public static final int ACTION_RESULT_EX = 1000;
	public static final int ACTION_RESULT_EX_M = 1100;
	public static final int ACTION_PIC_EX = 1100;
	public static final int ACTION_PIC_EX_M = 1200;

	public Editor editor;
	public ScrollFrameLayout dataCache;

	public int editMode = -1;
	/** The mode under a temporary one (-1, 4, 5), returned to when that ends. */
	public int previousMode = -1;
	/** The last content mode (1, 2 or 3) left, which text insertion returns to. */
	public int restoreMode = 1;
	public int savedMode = 1;
	/** A mode to enter once the note being opened has loaded; -1 for none. */
	public int pendingOpenMode = -1;
	public int status;

	public int viewWidth;
	public int viewHeight;
	/** Page shown of a paged note, -1 when the note has no pages. */
	public int pageIndex = -1;

	public boolean landscape;
	public boolean hardKeyboard;
	/** Set while the code itself changes the editor text, so the text watcher ignores it. */
	public boolean internalEdit;
	public boolean inDialog;
	public boolean hardwareAccelerated;
	public boolean skipAccelCheck;
	public boolean actionBarPinned;
	public boolean modified;
	public boolean readOnly;
	public boolean fullscreen;
	public boolean toolbarVisible = true;
	public boolean autoHide;
	public boolean touchEnabled = true;

	public int keyboardState;
	public int toolbarMode;
	public int pendingAction = -1;
	public int cursorStyle;
	public int inputType;
	public int panelHeight;
	public int panelOffset;
	public int textState;
	/** The page size less the gutters, which the page view sets as it is laid out. */
	public int contentWidth;
	public int contentHeight;
	/** The pen style of the keyboard flow's handwriting, and its eraser size (0: eraser off). */
	public int penStyle;
	public int eraserSize;
	/** Set once the page found no licence: it draws and takes touches no more. */
	public boolean drawingSuspended;
	public boolean promptVisible;

	public InputMethodManager inputMethodManager;
	public Handler handler;
	public ColorPickerPrefs brushPrefs;
	public FileAssocDb mimeResolver;
	public ColorPickerPopup popupMenu;
	public EditorIntentHandler sectionValues;
	public ClipboardController sectionItems;
	public EditorCallbacks changeTracker;
	/** The prompt bar at the bottom of the page. */
	public TopMenu topMenu;
	public TextView infoText;
	/** The edit history that undo and redo walk. */
	public EditorMode undo;
	public FiiEditText attachedEditText;

	public SessionTimer sectionStats;
	/** The state of the text input in progress, committed when the activity pauses. */
	public InputState inputHelper;
	/** Collects the strokes of a handwriting gesture. */
	public GestureDetector recognizer;
	/** The edit history again, which the span styling records into. */
	public EditorMode spanContext;
	/** FiiNote's notes drawer (the same object as its sidePanel); null in the other editors. */
	public CategoryFragment sideMenu;
	public EditorUi ui;
	public HintBar hintBar;
	public ToolbarAutoHide toolbarAutoHide;
	public LongPressTimer longPressTimer;
	private final Rect pageRect = new Rect();
	public InputController inputController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new BaseEditorHandler(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sectionValues = new EditorIntentHandler(this);
		sectionItems = new ClipboardController(this);
		changeTracker = new EditorCallbacks(this);
		sectionStats = new SessionTimer(this);
		ui = new EditorUi();
		hintBar = new HintBar(this);
		popupMenu = new ColorPickerPopup(this);
		topMenu = new TopMenu(this);
		toolbarAutoHide = new ToolbarAutoHide(this);
		longPressTimer = new LongPressTimer(this);
		inputController = new InputController(this);
		inputHelper = new InputState(this);
		recognizer = new GestureDetector(this);
		undo = new EditorMode(this);
		spanContext = undo;
		updateViewSize();
	}

	/**
	 * The view size follows the window: the whole screen when fullscreen, otherwise less the
	 * status bar.
	 */
	final void updateViewSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		viewWidth = dm.widthPixels;
		viewHeight = fullscreen ? dm.heightPixels : dm.heightPixels - AppSettings.statusBarHeight;
		landscape = dm.widthPixels > dm.heightPixels;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		hardKeyboard = newConfig.keyboard != Configuration.KEYBOARD_NOKEYS;
		updateViewSize();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		sectionValues.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// An open panel closes first; the activity closes only when none is open.
		if (dataCache != null && dataCache.isPanelShown())
			dataCache.closePanel();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Called after requestWindowFeature: applies the fullscreen flag and, with applyOrientation,
	 * the orientation setting (stored one above the Activity constant).
	 */
	public final void setupWindow(boolean applyOrientation) {
		Window window = getWindow();
		if (fullscreen)
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (applyOrientation && AppSettings.get((Context) null).getOrientation() - 1 != getRequestedOrientation())
			setRequestedOrientation(AppSettings.get((Context) null).getOrientation() - 1);
	}

	/**
	 * Releases what the shown note holds before the activity finishes without saving.
	 */
	public void cleanup() {
		handler.removeCallbacksAndMessages(null);
		if (editor != null)
			editor.releaseBitmaps();
		AppSettings.currentNote = null;
	}

	public boolean isBusy() {
		return editor == null || status != 0 || (dataCache != null && dataCache.isPanelShown());
	}

	/**
	 * Whether the activity can go on with this storage status; brief asks only for a short check
	 * without dialogs.
	 */
	public boolean canHandle(int status, boolean brief) {
		return status <= 0;
	}

	public boolean isReady() {
		return status == 0 && editor != null && AppSettings.currentNote != null;
	}

	/**
	 * Switches the editor mode. Leaving a content mode (1, 2, 3) records it; entering a
	 * temporary mode (-1, 4, 5) keeps the mode under it in previousMode. Text modes enable input.
	 */
	public boolean setMode(int mode, boolean force) {
		if (editor == null)
			return false;
		if (mode == editMode && !force)
			return true;
		int prev = editMode;
		if (prev != mode)
			hideSoftKeyboard(true);
		if (prev == 3 || EditorBlockTypes.isMode1(prev) || prev == 2) {
			restoreMode = prev;
			savedMode = prev;
		}
		if ((mode == -1 || mode == 4 || mode == 5) && prev != -1 && prev != 4 && prev != 5)
			previousMode = prev;
		editMode = mode;
		if (EditorBlockTypes.isMode1Or2Or7(mode)) {
			editor.enableInput(!readOnly);
		} else {
			editor.enableInput(false);
		}
		applyEditorMode(mode, editor);
		editor.invalidate();
		return true;
	}

	/**
	 * Mode settings the page view takes from the editor mode: the cursor shows only in text modes,
	 * and a list note's lines in mode 0 do not wrap, so each takes one of LineSelector's rows.
	 */
	public final void applyEditorMode(int mode, Editor editor) {
		editor.setCursorVisible(EditorBlockTypes.isMode1Or2Or7(mode));
		editor.setHorizontallyScrolling(mode == 3 || mode == 4 || mode == 0 && AppSettings.currentNote != null && AppSettings.currentNote.isChecklist());
	}

	/**
	 * False leaves the drawing modes for the last text mode, true enters the pen mode.
	 */
	public final void setDrawingMode(boolean drawing) {
		if (drawing) {
			if (editMode != 3)
				setMode(3, true);
		} else if (!EditorBlockTypes.isMode1Or2Or7(editMode)) {
			setMode(EditorBlockTypes.isMode1Or2Or7(restoreMode) ? restoreMode : 1, true);
		}
	}

	public void exit() {
		finish();
	}

	public void setKeyboardState(int state) {
		keyboardState = state;
	}

	public int getKeyboardState() {
		return keyboardState;
	}

	public int getToolbarMode() {
		return toolbarMode;
	}

	public void setToolbarMode(int mode) {
		toolbarMode = mode;
	}

	public int getPendingAction() {
		return pendingAction;
	}

	public void setPendingAction(int action) {
		pendingAction = action;
	}

	public void setToolbarShown(boolean shown) {
		toolbarVisible = shown;
	}

	public boolean isImeHost() {
		return false;
	}

	/**
	 * Only the input-method host has a cursor handle.
	 */
	public CursorHandle getCursorHandle() {
		return null;
	}

	/**
	 * Sends the shown note's text to another app.
	 */
	public void sendNote() {
		if (AppSettings.currentNote != null && editor != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra("FiiNote", true);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, editor.getText().toString());
			try {
				startActivity(Intent.createChooser(intent, getString(com.wallet.univer.R.string.action_share)));
			} catch (Exception e) {
				showMessage(com.wallet.univer.R.string.info_err_open, Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Hides the soft keyboard from the editor window; closeCursor also ends any attached edit.
	 */
	public void hideSoftKeyboard(boolean closeCursor) {
		handler.removeMessages(2);
		if (editor != null) {
			try {
				inputMethodManager.hideSoftInputFromWindow(editor.getWindowToken(), 0);
			} catch (Exception e) {
			}
		}
		keyboardState = 0;
		if (closeCursor)
			attachedEditText = null;
	}

	/**
	 * Shows the soft keyboard for the editor once the current message queue has run.
	 */
	public final void showSoftKeyboard() {
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2, 100);
		keyboardState = 1;
	}

	public void showMessage(int resId, int length) {
		Toast.makeText(this, resId, length).show();
	}

	public void showMessage(CharSequence text, int length) {
		Toast.makeText(this, text, length).show();
	}

	/**
	 * Redraws the page view; BaseEditorHandler calls it for every message other than 2.
	 */
	public void refresh() {
		if (editor != null)
			editor.invalidate();
	}

	// ---- InputState.Callback: the text input in progress ----

	/**
	 * Ends a composition the keyboard still holds.
	 */
	@Override
	public void stop() {
		if (editor != null)
			inputMethodManager.restartInput(editor);
	}

	/**
	 * Drops the strokes of a handwriting gesture not yet recognized.
	 */
	@Override
	public void clear() {
		recognizer.cancelGesture();
	}

	@Override
	public void refresh(boolean full, boolean redraw) {
		if (full)
			relayout();
		else if (redraw)
			refresh();
	}

	public void relayout() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// a background task (UpdateImageSizeTask) hands the layout to the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					relayout();
				}
			});
		} else if (editor != null) {
			editor.requestLayout();
			editor.invalidate();
		}
	}

	public final void updateZoom() {
		if (editor != null) {
			editor.scrollTo(editor.getScrollX(), editor.getScrollY());
			relayout();
		}
	}

	public void setEditorTypeface(Typeface typeface) {
		if (editor != null) {
			editor.setTypeface(typeface);
			relayout();
		}
	}

	/**
	 * Stores the shown note; the page view edits the note's own text, so a note whose text is
	 * the view's buffer is always written as changed. A list note's view holds its list
	 * (pendingText): what was typed into it goes back into the text through restorePendingText,
	 * which saves it (a dirty text would drop the list unsaved). Its entry in the note list then no
	 * longer counts as never opened (accessTime 0), which would load the note again as newly created.
	 */
	public void saveNote() {
		NoteDocument doc = AppSettings.currentNote;
		if (doc == null || readOnly)
			return;
		// a note with no storageId has no entry; its entry is refreshed from the note (tags, flags),
		// and a note moved out of its store meanwhile is not written back into it
		NoteEntry entry = doc.storageId == null ? null : NoteStorage.storeForPath(doc.storageId).find(doc.pageName);
		if (doc.storageId != null && entry == null)
			return;
		if (doc.pendingText != null && editor != null && doc.pendingText == editor.getText()) {
			if (modified || doc.dirtyText) {
				doc.dirtyText = false;
				doc.restorePendingText(this);
			}
		} else if (modified || doc.text != null && editor != null && doc.text == editor.getText())
			doc.dirtyText = true;
		if (doc.saveNote(this, true, false, entry != null)) {
			modified = false;
			if (entry != null)
				entry.touch();
		}
	}

	public void setToolbarVisible(boolean visible) {
		toolbarVisible = visible;
	}

	/**
	 * The panel host hides the controls while a panel covers the page.
	 */
	public void showControls(boolean show) {
		if (!show && topMenu != null)
			topMenu.hide();
	}

	// ---- InputHost ----

	@Override
	public Editor getEditor() {
		return editor;
	}

	@Override
	public boolean isWriting() {
		return getCursorHandle() != null && getCursorHandle().isWriting();
	}

	@Override
	public boolean isKeyboardShown() {
		return getKeyboardState() != 0;
	}

	@Override
	public EditorIntentHandler getEditorSettings() {
		return sectionValues;
	}

	@Override
	public boolean isEditable() {
		return !readOnly;
	}

	@Override
	public boolean isHandwriting() {
		return editMode == 3;
	}

	@Override
	public boolean isLandscape() {
		return landscape;
	}

	@Override
	public boolean isFullscreen() {
		return fullscreen;
	}

	/**
	 * Hidden also while auto-hide has put the toolbars away.
	 */
	@Override
	public boolean isToolbarVisible() {
		return toolbarVisible && !toolbarAutoHide.hidden;
	}

	@Override
	public InputState getInputState() {
		return inputHelper;
	}

	@Override
	public FileAssocDb getPreferences() {
		return mimeResolver;
	}

	@Override
	public int getMode() {
		return editMode;
	}

	/**
	 * The mode that decides the cursor: a temporary mode reports the mode under it.
	 */
	@Override
	public int getCursorMode() {
		return editMode == 4 || editMode == 5 ? previousMode : editMode;
	}

	@Override
	public void updateCursor(boolean consume, int downX, boolean selecting) {
		if (editor == null)
			return;
		if (selecting)
			editor.setCursorVisible(false);
		else if (EditorBlockTypes.isMode1Or2Or7(getCursorMode()))
			editor.setCursorVisible(true);
		if (consume)
			editor.invalidate();
	}

	/**
	 * Input goes to editText instead of the page view until the cursor closes; cursorStart places
	 * its cursor.
	 */
	@Override
	public void attachEditText(int cursorStart, FiiEditText editText) {
		attachedEditText = editText;
		if (editText != null) {
			editText.requestFocus();
			if (cursorStart >= 0 && cursorStart <= editText.length())
				editText.setSelection(cursorStart);
			inputMethodManager.showSoftInput(editText, 0);
		}
	}

	/**
	 * The mode switch under the name InputHost gives it: the editor toolbar's Draw item, the calc
	 * pad, the colour picker and the page menu pass the mode to enter.
	 */
	@Override
	public boolean handleKey(int mode, boolean force) {
		return setMode(mode, force);
	}

	@Override
	public void setSelection(int start, int end) {
		FiiEditText target = getEditText();
		if (target != null)
			target.setSelection(start, end);
	}

	@Override
	public int getScreenWidth() {
		return AppSettings.screenWidth;
	}

	/** The height the editor shows, which its toolbar and writing areas take as the screen's. */
	@Override
	public int getScreenHeight() {
		return editor == null ? AppSettings.screenHeight : editor.getHeight();
	}

	@Override
	public int getCursorX() {
		return editor == null ? 0 : editor.getHeight();
	}

	@Override
	public int getCursorY() {
		return editor == null ? 0 : editor.getWidth();
	}

	@Override
	public int getViewWidth() {
		return viewWidth;
	}

	@Override
	public void refreshLayout() {
		relayout();
	}

	@Override
	public ClipboardController getOverlay() {
		return sectionItems;
	}

	@Override
	public TopMenu getTopMenu() {
		return topMenu;
	}

	@Override
	public GestureDetector getGestureDetector() {
		return recognizer;
	}

	@Override
	public EditorMode getEditorMode() {
		return undo;
	}

	@Override
	public ColorPickerPopup getBrushMenu() {
		return popupMenu;
	}

	/**
	 * Only the keyboard service has an input view of its own.
	 */
	@Override
	public KeyboardView getKeyboardView() {
		return null;
	}

	@Override
	public int getInputMode() {
		return AppSettings.getInstance((Context) null).inputMode;
	}

	@Override
	public void hideSoftInput() {
		hideSoftKeyboard(false);
	}

	/**
	 * The text that takes input: an attached edit text, else the page view in text modes, else
	 * none.
	 */
	@Override
	public FiiEditText getEditText() {
		if (attachedEditText != null)
			return attachedEditText;
		return EditorBlockTypes.isMode1Or2Or7(editMode) ? editor : null;
	}

	@Override
	public void clearSelection() {
		FiiEditText target = getEditText();
		if (target != null && target.getSelectionEnd() >= 0)
			target.setSelection(target.getSelectionEnd());
	}

	/** The text watcher stands aside while input goes elsewhere or the app changes the text itself (internalEdit). */
	@Override
	public boolean isAttached() {
		return internalEdit || attachedEditText != null;
	}

	@Override
	public boolean isDirty() {
		return !readOnly;
	}

	@Override
	public ColorPickerPrefs getColorPalette() {
		return brushPrefs;
	}

	@Override
	public void dismiss() {
		hideSoftKeyboard(true);
		if (topMenu != null)
			topMenu.hide();
	}

	@Override
	public void setCursorStyle(int style) {
		cursorStyle = style;
		if (editor != null)
			editor.invalidate();
	}

	@Override
	public void showWindow() {
		if (editor != null) {
			editor.requestFocus();
			showSoftKeyboard();
		}
	}

	@Override
	public void setInputType(int type) {
		inputType = type;
	}

	@Override
	public void setFocusable(boolean focusable) {
		if (editor != null) {
			editor.setFocusable(focusable);
			editor.setFocusableInTouchMode(focusable);
		}
	}

	@Override
	public void setHeight(int height) {
		viewHeight = height;
		relayout();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (editor != null)
			editor.enableInput(!readOnly && EditorBlockTypes.isMode1Or2Or7(editMode));
	}

	@Override
	public void setOffset(int offset) {
		panelOffset = offset;
	}

	@Override
	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		setupWindow(false);
		updateViewSize();
	}

	/**
	 * How far a point at y lies under the panel top, 0 when above it.
	 */
	@Override
	public int getOffsetFor(int y) {
		int top = viewHeight - panelHeight - panelOffset;
		return y > top ? y - top : 0;
	}

	@Override
	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
		toolbarAutoHide.enabled = autoHide;
	}

	@Override
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
		if (editor != null)
			editor.setEnabled(enabled);
	}

	// ---- ExtendedInputHost, for FiiNoteIME ----

	public void setState(int state) {
		textState = state;
	}

	public int getTextSize() {
		return penStyle;
	}

	public void setTextSize(int penStyle) {
		this.penStyle = penStyle;
	}

	/**
	 * The keyboard flow keeps the note's background colour in its pending action, which sendNote
	 * exports with.
	 */
	public void setBackgroundColor(int color) {
		setPendingAction(color);
		if (editor != null)
			editor.invalidate();
	}

	public int getBackgroundColor() {
		return getPendingAction();
	}

	public int getEraserMode() {
		return eraserSize;
	}

	public void showSettings() {
		new ViewOptionsDialog(this).show();
	}

	public int getCurrentPage() {
		return pageIndex;
	}

	public void showPanel() {
		if (panelHeight == 0)
			panelHeight = viewHeight / 3;
		relayout();
	}

	public void hidePanel() {
		hideSoftKeyboard(true);
		panelHeight = 0;
		relayout();
	}

	/**
	 * Sets the eraser size (5, 20 or 40, 0 turns the eraser off).
	 */
	public void setPanelHeight(int size) {
		eraserSize = size;
		if (editor != null)
			editor.invalidate();
	}

	// ---- InputHost: the page view's state and actions ----

	@Override
	public int getState() {
		return status;
	}

	@Override
	public int getPreviousMode() {
		return previousMode;
	}

	/**
	 * In the box and selection modes (4, 5) the input goes on in the mode they were entered from.
	 */
	@Override
	public int getSubMode() {
		return getPreviousMode();
	}

	@Override
	public int getViewHeight() {
		return viewHeight;
	}

	@Override
	public void setViewWidth(int width) {
		viewWidth = width;
	}

	@Override
	public void setViewHeight(int height) {
		viewHeight = height;
	}

	@Override
	public int getContentWidth() {
		return contentWidth;
	}

	@Override
	public int getContentHeight() {
		return contentHeight;
	}

	@Override
	public void setContentWidth(int width) {
		contentWidth = width;
	}

	@Override
	public void setContentHeight(int height) {
		contentHeight = height;
	}

	/**
	 * The bottom of the page area that shows: above the handwriting panel while it is up.
	 */
	@Override
	public int getToolbarBottom() {
		CursorHandle handle = getCursorHandle();
		if (handle != null && handle.isShown())
			return viewHeight - handle.container.getLayoutParams().height;
		if (editor != null && editor.writeController != null && editor.writeController.isShowing())
			return viewHeight - editor.writeController.getClipHeight();
		return viewHeight;
	}

	@Override
	public boolean isDrawingSuspended() {
		return drawingSuspended;
	}

	/**
	 * An encrypted note stays locked until its key is given.
	 */
	@Override
	public boolean isLocked() {
		return AppSettings.currentNote != null && AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null;
	}

	/**
	 * The activity's window takes the keys, so the page view handles its own key commands.
	 */
	@Override
	public boolean isKeyboardShortcutsEnabled() {
		return true;
	}

	@Override
	public boolean hasPendingSelection() {
		return attachedEditText != null && attachedEditText.hasSelection();
	}

	/**
	 * true types with the soft keyboard, false writes by hand: on the handwriting panel where the
	 * host has one, else in the writing mode.
	 */
	@Override
	public void setInputMode(boolean keyboard) {
		CursorHandle handle = getCursorHandle();
		if (keyboard) {
			if (handle != null && handle.isShown())
				handle.hide();
			showSoftKeyboard();
		} else {
			hideSoftKeyboard(false);
			if (handle != null)
				handle.show();
			else
				setMode(2, false);
		}
	}

	@Override
	public void setPromptVisible(boolean visible) {
		promptVisible = visible;
		if (editor != null)
			editor.invalidate();
	}

	/**
	 * Ink still on the handwriting panel goes in before a typed key.
	 */
	@Override
	public void prepareInput() {
		CursorHandle handle = getCursorHandle();
		if (handle != null && handle.isShown())
			handle.writeArea.finishWriting();
	}

	/**
	 * A delete from the page's toolbar changed the note.
	 */
	@Override
	public void showDeleteUndo() {
		modified = true;
		refresh();
	}

	/**
	 * The selection of the text that takes input, or in the other modes of the page view (a span
	 * selected from its menu in reading mode), goes to the clipboard with its strokes and spans;
	 * a cut then deletes it, which the edit history records.
	 */
	@Override
	public void copySelection(boolean copy) {
		FiiEditText target = getEditText() != null ? getEditText() : editor;
		if (target == null)
			return;
		int start = Math.min(target.getSelectionStart(), target.getSelectionEnd());
		int end = Math.max(target.getSelectionStart(), target.getSelectionEnd());
		if (start < 0 || start == end)
			return;
		sectionItems.copyNoteText(AppSettings.currentNote == null ? null : AppSettings.currentNote.getAttachDir(),
				SpanUtils.extractRange(target.getText(), start, end, null, null, 0, true, false), true);
		if (!copy)
			target.getText().delete(start, end);
	}

	@Override
	public void onZoomChanged() {
		updateZoom();
	}

	/**
	 * The page shows the licence dialog once and then stops drawing.
	 */
	@Override
	public void onLicenseMissing() {
		drawingSuspended = true;
	}

	@Override
	public LongPressTimer getLongPressTimer() {
		return longPressTimer;
	}

	@Override
	public ToolbarAutoHide getToolbarAutoHide() {
		return toolbarAutoHide;
	}

	@Override
	public InputController getInputController() {
		return inputController;
	}

	/**
	 * A finger put on the page in the view and read modes (0, 6), where the page view takes no long
	 * press of its own, starts the long-press timer.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN || (editMode == 0 || editMode == 6) && editor != null
				&& editor.getGlobalVisibleRect(pageRect) && pageRect.contains((int) ev.getRawX(), (int) ev.getRawY()))
			longPressTimer.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
}
