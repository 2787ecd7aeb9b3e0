/*
 * Runs a handwriting input method as an InputMethodService that is also the host its editor
 * helpers call back into. onCreate sets up storage, settings, formats and the account, then builds
 * each helper around this service. onCreateInputView inflates the keyboard and its handwriting
 * panel, onStartInput picks the picture delivery from the target app's package, and
 * onStartInputView resets the shared AppSettings.currentNote and switches to writing. Most host
 * methods only read or write plain fields that the helpers query, and setMode is the only place
 * where editMode and previousMode change.
 */
package com.selrara.fiinote.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.colorpicker.ColorPickerPopup;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.editor.ClipboardController;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.InputController;
import com.selrara.fiinote.editor.KeyboardView;
import com.selrara.fiinote.editor.LongPressTimer;
import com.selrara.fiinote.editor.ToolbarAutoHide;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.gesture.GestureDetector;
import com.selrara.fiinote.editor.mode.EditorMode;
import com.selrara.fiinote.editor.topmenu.TopMenu;
import com.selrara.fiinote.export.KeyboardImageExporter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.FileAssocDb;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.InputState;
import com.wallet.univer.R;

import static com.selrara.fiinote.brush.ColorRegistry.ColorPickerBinder;

/**
 * The app's input method: a handwriting keyboard. Its input view is a fresh note over the
 * handwriting panel; the send key hands the note to the app being typed in as an image
 * (KeyboardImageExporter.shareToKeyboard), and on an empty note it goes back to the text keyboard.
 * The settings switch the component on and off (leftmenu.InputMethodToggleListener).
 */
public class FiiKeyboard extends InputMethodService implements ExtendedInputHost, InputState.Callback {

    /**
     * How the picture reaches the app being typed in: 2 and 3 save it in DCIM for the chat apps
     * that pick pictures from there, 0 commits the file path as text.
     */
    public int inputMode;
    /**
     * Set equal to inputMode each time onStartInput runs.
     */
    public int exportMode;

    public KeyboardView keyboardView;
    /**
     * Null until onCreateInputView runs, which is why many methods below check it first.
     */
    public Editor editText;
    public CursorHandle handwritingPanel;
    /**
     * A popup shown over the keyboard; the next edit closes it.
     */
    public PopupWindow panelWindow;
    boolean panelOpen;
    boolean softKeyActive;

    /**
     * 0 once an input view has started, 3 after onDestroy; getState returns it, and isFinishing
     * treats any nonzero value as finishing.
     */
    private int status;
    /**
     * Starts at -1, so the first setMode(2, true) in onStartInputView differs from it and is
     * applied rather than returned early.
     */
    private int editMode = -1;
    /**
     * The mode before the last real change; both getPreviousMode and getSubMode return it.
     */
    private int previousMode = 1;
    private int viewWidth;
    private int viewHeight;
    private int contentWidth;
    private int contentHeight;
    private int backgroundColor;
    private int penStyle;
    private int eraserSize;
    /**
     * 1 while the input view is up and 0 after it finishes; setState can overwrite it.
     */
    private int keyboardState;
    private int cursorStyle;
    private int inputType;
    /**
     * Set by setOffset and subtracted in getOffsetFor.
     */
    private int panelOffset;
    /**
     * Derived in updateScreenSize as width greater than height.
     */
    private boolean landscape;
    private boolean fullscreen;
    private boolean readOnly;
    /**
     * Cleared when a fresh note starts, set by showDeleteUndo, and reported by isDirty.
     */
    private boolean modified;
    /**
     * True only while onStartInputView replaces the editor's text with an empty buffer.
     */
    private boolean internalEdit;
    private boolean autoHide;
    private boolean touchEnabled = true;
    private boolean promptVisible;
    /**
     * When set, getEditText, setSelection, clearSelection and copySelection work on this field
     * instead of the keyboard's own editor.
     */
    private FiiEditText attachedEditText;

    private ColorPickerPrefs brushPrefs;
    private ColorPickerPopup brushMenu;
    private FileAssocDb mimeResolver;
    private ClipboardController clipboard;
    private InputState inputState;
    private GestureDetector gestureDetector;
    private EditorMode editorMode;
    private FiiKeyboardCallback callbacks;
    private TopMenu topMenu;
    private ToolbarAutoHide toolbarAutoHide;
    private LongPressTimer longPressTimer;
    private InputController inputController;

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtils.init(this);
        StoragePaths.initDirs(this);
        StoragePaths.checkStorage(true);
        AppSettings.load();
        AppSettings.getSettings(this);
        AppFormats.load(this, true);
        Account.load(this);

        // Fills AppSettings.screenWidth and screenHeight before any helper below is built.
        updateScreenSize();

        // Each helper gets this service as its host; inputState sends stop, clear and refresh back
        // to this class's own InputState.Callback methods.
        brushPrefs = new ColorPickerPrefs(this);
        ColorPickerBinder.bind(this, brushPrefs);
        brushMenu = new ColorPickerPopup(this);
        mimeResolver = new FileAssocDb(this);
        clipboard = new ClipboardController(this);
        inputState = new InputState(this);
        gestureDetector = new GestureDetector(this);
        editorMode = new EditorMode(this);
        callbacks = new FiiKeyboardCallback(this);
        topMenu = new TopMenu(this);
        toolbarAutoHide = new ToolbarAutoHide(this);
        longPressTimer = new LongPressTimer(this);
        inputController = new InputController(this);
    }

    private void updateScreenSize() {
        // Copies the display size into the shared AppSettings; for example, 2400 by 1080 pixels
        // gives landscape true.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AppSettings.screenWidth = dm.widthPixels;
        AppSettings.screenHeight = dm.heightPixels;
        landscape = dm.widthPixels > dm.heightPixels;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the metrics, so the stored size and the landscape flag are read
        // again.
        updateScreenSize();
    }

    @Override
    public View onCreateInputView() {
        // Each call builds a new view tree, and editText and handwritingPanel are reassigned to
        // it.
        keyboardView = (KeyboardView) ViewInflater.inflate(this, R.layout.fii_keyboard);
        editText = (Editor) keyboardView.findViewById(R.id.editText);
        editText.setOnClickListener(new KeyboardClickListener(this));
        handwritingPanel = new CursorHandle(this, editText);
        handwritingPanel.init();
        return keyboardView;
    }

    /**
     * The chat apps whose picture pickers read DCIM get the picture there; any other app gets the
     * path of the file.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // A null attribute gives a null package, which falls through to mode 0; for example,
        // "com.whatsapp" selects 3.
        String pkg = attribute == null ? null : attribute.packageName;
        if ("com.tencent.mm".equals(pkg))
            inputMode = 2;
        else if ("com.facebook.orca".equals(pkg) || "com.whatsapp".equals(pkg))
            inputMode = 3;
        else
            inputMode = 0;
        exportMode = inputMode;
    }

    /**
     * Each time the keyboard comes up for a new field it starts a fresh note, written by hand.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        status = 0;
        keyboardState = 1;
        // A restart on the same field keeps the existing note unless there is none; otherwise a
        // new empty note replaces the shared AppSettings.currentNote.
        if (!restarting || AppSettings.currentNote == null) {
            AppSettings.currentNote = new NoteDocument(null, null, null, null);
            AppSettings.currentNote.pageName = null;
            // The text scale comes from the default setting, and a stored 0 falls back to 130.
            AppSettings.currentNote.textScale = AppSettings.getSettings((Context) null).defaultTextScale;
            if (AppSettings.currentNote.textScale == 0)
                AppSettings.currentNote.textScale = 130;
            internalEdit = true;
            editText.setText(new FiiSpannableStringBuilder());
            // The note's text and visibleText both point at the editor's own buffer, so edits in
            // the editor change the note directly.
            AppSettings.currentNote.visibleText = AppSettings.currentNote.text = (FiiSpannableStringBuilder) editText.getText();
            internalEdit = false;
            // The cursor goes to 0 and modified is cleared, so a fresh note counts as unchanged.
            editText.setSelection(0);
            modified = false;
        }
        // setMode returns at once if the mode is already 2; the panel is then shown and its
        // visibility updated.
        setMode(2, true);
        handwritingPanel.show();
        handwritingPanel.updateVisibility();
    }

    /**
     * Ink still in the panel goes into the note, and a changed note is stored.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        keyboardState = 0;
        if (handwritingPanel != null)
            handwritingPanel.hide();
        // The note is stored only when one exists and checkLicense(false) passes.
        if (AppSettings.currentNote != null && callbacks.checkLicense(false))
            callbacks.checkAndUse(false, true);
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onDestroy() {
        // From here on isFinishing reports true.
        status = 3;
        super.onDestroy();
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return fullscreen;
    }

    // ---- What the editor and the exporter call on the keyboard ----

    public final void commitText(String text) {
        // With no connection bound, the text is dropped without error.
        InputConnection ic = getCurrentInputConnection();
        if (ic != null)
            ic.commitText(text, 1);
    }

    public final void finishComposing() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null)
            ic.finishComposingText();
    }

    /**
     * Closes the keyboard; save also stores the note first.
     */
    public final void exit(boolean save) {
        if (save && AppSettings.currentNote != null)
            callbacks.checkAndUse(false, true);
        requestHideSelf(0);
    }

    /**
     * Gives the field back to the text keyboard that was in use before this one.
     */
    public final void showTextKeyboard() {
        // API level 28 and above has switchToPreviousInputMethod on the service; older releases go
        // through InputMethodManager with this window's token.
        if (Build.VERSION.SDK_INT >= 28)
            switchToPreviousInputMethod();
        else
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).switchToLastInputMethod(getWindow().getWindow().getAttributes().token);
    }

    // ---- ExtendedInputHost ----

    @Override
    public final void sendNote() {
        // With no note the keyboard only hides; otherwise the note is shared as an image on the
        // current background color.
        if (AppSettings.currentNote == null)
            hidePanel();
        else
            new KeyboardImageExporter().shareToKeyboard(this, backgroundColor);
    }

    @Override
    public final void hidePanel() {
        requestHideSelf(0);
    }

    @Override
    public final void showPanel() {
        requestShowSelf(0);
    }

    /**
     * Opens the note in the app's own writing screen, where all its settings are at hand.
     */
    @Override
    public final void showSettings() {
        Intent intent = new Intent(this, FiiNoteIME.class);
        // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the keyboard hides
        // right after launching it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        requestHideSelf(0);
    }

    @Override
    public final CursorHandle getCursorHandle() {
        return handwritingPanel;
    }

    @Override
    public final void setState(int state) {
        keyboardState = state;
    }

    /**
     * The keyboard's note is a single page.
     */
    @Override
    public final int getCurrentPage() {
        return 0;
    }

    @Override
    public final void setBackgroundColor(int color) {
        // The editor is repainted with the new color when it exists; KeyboardImageExporter
        // receives the same value from sendNote.
        backgroundColor = color;
        if (editText != null)
            editText.invalidate();
    }

    @Override
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public final int getTextSize() {
        return penStyle;
    }

    @Override
    public final void setTextSize(int style) {
        penStyle = style;
    }

    @Override
    public final int getEraserMode() {
        return eraserSize;
    }

    @Override
    public final void setPanelHeight(int size) {
        eraserSize = size;
    }

    // ---- InputState.Callback ----

    @Override
    public void stop() {
        // Stopping input finishes any composing text in the target field.
        finishComposing();
    }

    @Override
    public void clear() {
        // Clearing cancels the gesture in progress.
        gestureDetector.cancelGesture();
    }

    @Override
    public void refresh(boolean full, boolean redraw) {
        // full re-lays out and repaints the editor; otherwise redraw repaints it only, and with
        // both flags false nothing happens.
        if (full)
            refreshLayout();
        else if (redraw && editText != null)
            editText.invalidate();
    }

    // ---- InputHost ----

    @Override
    public final Editor getEditor() {
        return editText;
    }

    @Override
    public final boolean isWriting() {
        // False while no panel exists yet.
        return getCursorHandle() != null && getCursorHandle().isWriting();
    }

    @Override
    public final boolean isKeyboardShown() {
        return isInputViewShown();
    }

    /**
     * The activity results of the editor belong to FiiNote's activities; the keyboard has none.
     */
    @Override
    public final EditorIntentHandler getEditorSettings() {
        return null;
    }

    @Override
    public final boolean isEditable() {
        return !readOnly;
    }

    @Override
    public final boolean isHandwriting() {
        return editMode == 3;
    }

    @Override
    public final boolean isLandscape() {
        return landscape;
    }

    @Override
    public final boolean isFullscreen() {
        return isFullscreenMode();
    }

    @Override
    public final boolean isToolbarVisible() {
        // Visible unless ToolbarAutoHide has marked the toolbar hidden.
        return !toolbarAutoHide.hidden;
    }

    @Override
    public final InputState getInputState() {
        return inputState;
    }

    @Override
    public final FileAssocDb getPreferences() {
        return mimeResolver;
    }

    @Override
    public final int getMode() {
        // getMode and getCursorMode both return editMode.
        return editMode;
    }

    @Override
    public final int getCursorMode() {
        return editMode;
    }

    @Override
    public final void updateCursor(boolean consume, int downX, boolean selecting) {
        if (editText == null)
            return;
        // While selecting, the cursor is hidden; otherwise it is shown only in modes that
        // isMode1Or2Or7 accepts, and other modes leave it as it was.
        if (selecting)
            editText.setCursorVisible(false);
        else if (EditorBlockTypes.isMode1Or2Or7(editMode))
            editText.setCursorVisible(true);
        if (consume)
            editText.invalidate();
    }

    @Override
    public final void attachEditText(int cursorStart, FiiEditText text) {
        // A null text detaches, and getEditText falls back to the keyboard's own editor.
        attachedEditText = text;
        if (text != null) {
            text.requestFocus();
            // cursorStart is applied only within 0 to length; for example, 5 on a 3-char text
            // leaves the selection unchanged.
            if (cursorStart >= 0 && cursorStart <= text.length())
                text.setSelection(cursorStart);
        }
    }

    /** The mode switch under the name InputHost gives it: the editor toolbar and calc pad pass a mode. */
    @Override
    public final boolean handleKey(int mode, boolean force) {
        return setMode(mode, force);
    }

    @Override
    public final void setSelection(int start, int end) {
        FiiEditText target = getEditText();
        if (target != null)
            target.setSelection(start, end);
    }

    @Override
    public final void showMessage(int resId, int length) {
        Toast.makeText(this, resId, length).show();
    }

    @Override
    public final int getScreenWidth() {
        return AppSettings.screenWidth;
    }

    @Override
    public final int getScreenHeight() {
        // Uses the editor's height once the editor exists, and the stored screen height before
        // that.
        return editText == null ? AppSettings.screenHeight : editText.getHeight();
    }

    @Override
    public final int getCursorX() {
        return editText == null ? 0 : editText.getHeight();
    }

    @Override
    public final int getCursorY() {
        return editText == null ? 0 : editText.getWidth();
    }

    @Override
    public final int getViewWidth() {
        return viewWidth;
    }

    @Override
    public final int getViewHeight() {
        return viewHeight;
    }

    @Override
    public final void setViewWidth(int width) {
        viewWidth = width;
    }

    @Override
    public final void setViewHeight(int height) {
        viewHeight = height;
    }

    @Override
    public final int getContentWidth() {
        return contentWidth;
    }

    @Override
    public final int getContentHeight() {
        return contentHeight;
    }

    @Override
    public final void setContentWidth(int width) {
        contentWidth = width;
    }

    @Override
    public final void setContentHeight(int height) {
        contentHeight = height;
    }

    @Override
    public final void refreshLayout() {
        // requestLayout picks up size changes, and invalidate repaints the editor.
        if (editText != null) {
            editText.requestLayout();
            editText.invalidate();
        }
    }

    @Override
    public final ClipboardController getOverlay() {
        return clipboard;
    }

    @Override
    public final TopMenu getTopMenu() {
        return topMenu;
    }

    @Override
    public final GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    @Override
    public final EditorMode getEditorMode() {
        return editorMode;
    }

    @Override
    public final ColorPickerPopup getBrushMenu() {
        return brushMenu;
    }

    @Override
    public final KeyboardView getKeyboardView() {
        return keyboardView;
    }

    @Override
    public final int getInputMode() {
        // Reads the settings instance, not the per-field inputMode chosen in onStartInput.
        return AppSettings.getInstance((Context) null).inputMode;
    }

    @Override
    public final void hideSoftInput() {
        requestHideSelf(0);
    }

    @Override
    public final FiiEditText getEditText() {
        return attachedEditText != null ? attachedEditText : editText;
    }

    @Override
    public final void clearSelection() {
        FiiEditText target = getEditText();
        // Collapses the selection onto its end; a negative end, meaning no selection, is left
        // alone.
        if (target != null && target.getSelectionEnd() >= 0)
            target.setSelection(target.getSelectionEnd());
    }

    @Override
    public final boolean isFinishing() {
        return status != 0;
    }

    @Override
    public final void onBackPressed() {
        requestHideSelf(0);
    }

    @Override
    public final boolean isAttached() {
        return attachedEditText != null;
    }

    @Override
    public final boolean isDirty() {
        return modified;
    }

    @Override
    public final ColorPickerPrefs getColorPalette() {
        return brushPrefs;
    }

    @Override
    public final <T extends View> T findViewById(int id) {
        // Searches only inside keyboardView, which onCreateInputView must have set.
        return keyboardView.findViewById(id);
    }

    @Override
    public final void dismiss() {
        // Any popup over the keyboard is dismissed before the keyboard hides.
        if (panelWindow != null)
            panelWindow.dismiss();
        requestHideSelf(0);
    }

    @Override
    public final void setCursorStyle(int style) {
        cursorStyle = style;
        if (editText != null)
            editText.invalidate();
    }

    @Override
    public final void showWindow() {
        requestShowSelf(0);
    }

    @Override
    public final void setInputType(int type) {
        inputType = type;
    }

    @Override
    public final void setFocusable(boolean focusable) {
        if (editText != null) {
            editText.setFocusable(focusable);
            editText.setFocusableInTouchMode(focusable);
        }
    }

    @Override
    public final void setHeight(int height) {
        viewHeight = height;
        refreshLayout();
    }

    @Override
    public final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        // Input stays on only when the editor is not read-only and the mode is one that
        // isMode1Or2Or7 accepts.
        if (editText != null)
            editText.enableInput(!readOnly && EditorBlockTypes.isMode1Or2Or7(editMode));
    }

    @Override
    public final void setOffset(int offset) {
        panelOffset = offset;
    }

    @Override
    public final void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // updateFullscreenMode makes the framework call onEvaluateFullscreenMode again, which
        // returns this flag.
        updateFullscreenMode();
    }

    /**
     * How far a point at y lies under the handwriting panel's top, 0 when above it.
     */
    @Override
    public final int getOffsetFor(int y) {
        // top is viewHeight minus panelOffset minus, when the panel is shown, its container's
        // height; for example, 1000 - 50 - 300 gives 650, so y 700 returns 50 and y 600 returns 0.
        int top = viewHeight - panelOffset - (handwritingPanel != null && handwritingPanel.isShown() ? handwritingPanel.container.getHeight() : 0);
        return y > top ? y - top : 0;
    }

    @Override
    public final void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        // The flag is kept here and also copied into ToolbarAutoHide.enabled.
        toolbarAutoHide.enabled = autoHide;
    }

    @Override
    public final void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        if (editText != null)
            editText.setEnabled(enabled);
    }

    @Override
    public final int getState() {
        return status;
    }

    /**
     * The keyboard writes (2), types (1) or draws (3); the select and zoom modes (4, 5) of the
     * full editor are refused.
     */
    @Override
    public final boolean setMode(int mode, boolean force) {
        // Refused modes return false and leave editMode unchanged; repeating the current mode
        // returns true without touching previousMode.
        if (mode == 4 || mode == 5)
            return false;
        if (mode == editMode)
            return true;
        // previousMode takes the old mode only on a real change; for example, going from 2 to 1
        // leaves previousMode at 2.
        previousMode = editMode;
        editMode = mode;
        if (editText != null) {
            // Text input on the editor is enabled only for modes that isMode1Or2Or7 accepts.
            editText.enableInput(EditorBlockTypes.isMode1Or2Or7(mode));
            editText.invalidate();
        }
        return true;
    }

    @Override
    public final int getPreviousMode() {
        return previousMode;
    }

    @Override
    public final int getSubMode() {
        return previousMode;
    }

    @Override
    public final int getToolbarBottom() {
        return editText == null ? 0 : editText.getHeight();
    }

    /**
     * Nothing is drawn while the input view is not on screen.
     */
    @Override
    public final boolean isDrawingSuspended() {
        return !isInputViewShown();
    }

    @Override
    public final boolean isLocked() {
        return readOnly;
    }

    /**
     * Hardware keys go to the app being typed in, not to the keyboard's own note.
     */
    @Override
    public final boolean isKeyboardShortcutsEnabled() {
        return false;
    }

    @Override
    public final boolean hasPendingSelection() {
        // Only an attached field's selection counts here; the keyboard's own editor is not
        // checked.
        return attachedEditText != null && attachedEditText.hasSelection();
    }

    /**
     * true types with the text keyboard, false writes by hand.
     */
    @Override
    public final void setInputMode(boolean keyboard) {
        if (keyboard)
            showTextKeyboard();
        else
            setMode(2, true);
    }

    @Override
    public final void setPromptVisible(boolean visible) {
        promptVisible = visible;
        if (editText != null)
            editText.invalidate();
    }

    /**
     * Ink still in the panel goes in before a typed key.
     */
    @Override
    public final void prepareInput() {
        if (handwritingPanel != null && handwritingPanel.isShown())
            handwritingPanel.writeArea.finishWriting();
    }

    @Override
    public final void showDeleteUndo() {
        // A deletion marks the note as changed and asks callbacks to save it.
        modified = true;
        callbacks.autoSave();
    }

    /**
     * true copies the selection, with its strokes and spans, false cuts it.
     */
    @Override
    public final void copySelection(boolean copy) {
        FiiEditText target = getEditText();
        if (target == null)
            return;
        // The selection ends are ordered first because the start can lie after the end; for
        // example, start 8 and end 3 give the range 3 to 8. A negative start or an empty range
        // copies nothing.
        int start = Math.min(target.getSelectionStart(), target.getSelectionEnd());
        int end = Math.max(target.getSelectionStart(), target.getSelectionEnd());
        if (start < 0 || start == end)
            return;
        // Without a current note, no attachment folder is passed to the clipboard.
        clipboard.copyNoteText(AppSettings.currentNote == null ? null : AppSettings.currentNote.getAttachDir(),
                SpanUtils.extractRange(target.getText(), start, end, null, null, 0, true, false), true);
        // A cut deletes the range only after the copy has been made.
        if (!copy)
            target.getText().delete(start, end);
    }

    @Override
    public final void onZoomChanged() {
        if (editText != null)
            editText.invalidate();
    }

    /**
     * Without a licence the keyboard does not stay up.
     */
    @Override
    public final void onLicenseMissing() {
        requestHideSelf(0);
    }

    @Override
    public final LongPressTimer getLongPressTimer() {
        return longPressTimer;
    }

    @Override
    public final ToolbarAutoHide getToolbarAutoHide() {
        return toolbarAutoHide;
    }

    @Override
    public final InputController getInputController() {
        return inputController;
    }
}
