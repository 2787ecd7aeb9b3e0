package com.selrara.fiinote.wxapi;

import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.colorpicker.ColorPickerPopup;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.editor.ClipboardController;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.InputController;
import com.selrara.fiinote.editor.KeyboardView;
import com.selrara.fiinote.editor.LongPressTimer;
import com.selrara.fiinote.editor.ToolbarAutoHide;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.gesture.GestureDetector;
import com.selrara.fiinote.editor.mode.EditorMode;
import com.selrara.fiinote.editor.topmenu.TopMenu;
import com.selrara.fiinote.util.InputState;
import com.selrara.fiinote.storage.FileAssocDb;

/**
 * Gives shared code access to the editor and the input state of its host.
 */
public interface InputHost {
    /**
     * The cursor handle and both delayed handlers reach the editor through this method.
     */
    Editor getEditor();
    boolean isWriting();
    boolean isKeyboardShown();
    EditorIntentHandler getEditorSettings();
    boolean isEditable();
    boolean isHandwriting();
    boolean isLandscape();
    boolean isFullscreen();
    boolean isToolbarVisible();
    InputState getInputState();
    FileAssocDb getPreferences();
    /**
     * Mode 5 maps touches through the editor zoom and lets the handle leave the view edges; modes
     * 1, 2 and 7 add the editor scroll instead.
     */
    int getMode();
    int getCursorMode();
    void updateCursor(boolean consume, int downX, boolean selecting);
    void attachEditText(int cursorStart, FiiEditText editText);
    boolean handleKey(int keyCode, boolean panelMode);
    void setSelection(int start, int end);
    /** Shows the string resId as a toast; length is a Toast length. */
    void showMessage(int resId, int length);
    int getScreenWidth();
    int getScreenHeight();
    int getCursorX();
    int getCursorY();
    /**
     * CursorHandle caches the cursor position against this width and recomputes it when the width
     * changes.
     */
    int getViewWidth();
    void refreshLayout();
    ClipboardController getOverlay();
    TopMenu getTopMenu();
    /** The page's prompt bar, which Editor calls the snackbar. */
    default TopMenu getSnackbar() {
        return getTopMenu();
    }
    GestureDetector getGestureDetector();
    EditorMode getEditorMode();
    ColorPickerPopup getBrushMenu();
    KeyboardView getKeyboardView();
    int getInputMode();
    void hideSoftInput();
    /**
     * May return null; CursorHandle then treats the cursor as absent.
     */
    FiiEditText getEditText();
    void clearSelection();

    /**
     * Delayed handlers check this so that queued messages do nothing once the host is finishing.
     */
    boolean isFinishing();
    void onBackPressed();
    boolean isAttached();
    boolean isDirty();
    ColorPickerPrefs getColorPalette();
    <T extends View> T findViewById(int id);

    void dismiss();
    void setCursorStyle(int style);
    void showWindow();
    void setInputType(int type);
    void setFocusable(boolean focusable);
    void setHeight(int height);
    void setReadOnly(boolean readOnly);
    void setOffset(int offset);
    void setFullscreen(boolean fullscreen);
    int getOffsetFor(int y);
    void setAutoHide(boolean autoHide);
    void setTouchEnabled(boolean enabled);

    /**
     * The state of the host's life: 0 while it runs, nonzero once it is closing.
     */
    int getState();
    boolean setMode(int mode, boolean force);
    int getPreviousMode();
    int getSubMode();
    int getViewHeight();
    void setViewWidth(int width);
    void setViewHeight(int height);
    /**
     * The view size less the page gutters, which the page is laid out in.
     */
    int getContentWidth();
    int getContentHeight();
    void setContentWidth(int width);
    void setContentHeight(int height);
    /**
     * The y of the bottom edge of the area that the selection toolbar sits on.
     */
    int getToolbarBottom();
    boolean isDrawingSuspended();
    boolean isLocked();
    boolean isKeyboardShortcutsEnabled();
    boolean hasPendingSelection();
    void setInputMode(boolean keyboard);
    void setPromptVisible(boolean visible);
    void prepareInput();
    void showDeleteUndo();
    /** Puts the selection on the clipboard: true copies it, false cuts it. */
    void copySelection(boolean copy);
    void onZoomChanged();
    void onLicenseMissing();
    LongPressTimer getLongPressTimer();
    ToolbarAutoHide getToolbarAutoHide();
    InputController getInputController();
}
