/*
 * Runs the note editor as a full-screen activity launched by another app and turns what the user
 * writes into an image to send back. onCreate loads the global settings, builds a fresh
 * NoteDocument in the static AppSettings.currentNote, binds it to the Editor and sets up the
 * CursorHandle. Picked or cropped images come back through onActivityResult and end up in
 * insertPhoto or in sectionValues. The static AppSettings fields and the inherited fields editor,
 * status and editMode are shared across all of these methods. A status of 0 means the screen is
 * running; any other value makes onResume clean up and finish, and makes exit do nothing.
 */
package com.selrara.fiinote.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import static com.selrara.fiinote.brush.ColorRegistry.ColorPickerBinder;
import com.selrara.fiinote.canvas.element.ImageBlock;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.stylus.EditorHelper;
import com.selrara.fiinote.editor.topmenu.TopMenu;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.FileAssocDb;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.export.KeyboardImageExporter;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.BitmapIcons;
import com.selrara.fiinote.util.FileUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wallet.univer.R;

import java.io.File;
import java.lang.reflect.Method;

public class FiiNoteIME extends FiiNoteBase implements ExtendedInputHost {

    /**
     * Read once in onCreate from the boolean extra "FII_WEIXIN", which defaults to false;
     * onNewIntent does not refresh it.
     */
    public boolean fromWeixin;

    /**
     * Starts at 5 and is read and written only through getToolbarMode and setToolbarMode.
     */
    public int toolbarMode = 5;
    /**
     * Stays -1 until setPendingAction is called; sendNote hands this value to the exporter.
     */
    public int pendingAction = -1;
    public int keyboardState;

    /**
     * Created in onCreate, so onBackPressed and hideSoftKeyboard depend on onCreate having got
     * that far.
     */
    public CursorHandle controller;

    /**
     * Puts an image file into the note's attachment directory and makes it the note body's
     * background. If rotation is non-zero, the image is first decoded, rotated and saved to a
     * temporary file, and any failure there is swallowed so the unrotated original is used
     * instead. After the file is placed, only its dimensions are read. The text scale is then
     * refitted to the screen width and the editor switches to mode 3.
     */
    private void insertPhoto(File f, boolean copy, int rotation) {
        if (rotation != 0) {
            try {
                Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                try {
                    // Rotating through the Matrix swaps the sides for quarter turns: a 400x300
                    // source rotated by 90 gives a 300x400 bitmap.
                    Bitmap b2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
                    bm.recycle();
                    bm = null;
                    File rotated = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
                    // A source ending in ".png" is saved as PNG and anything else as JPEG. A
                    // successful save sets copy to true, so the temporary file is moved below
                    // rather than duplicated.
                    if (BitmapCache.saveBitmap(b2, rotated, f.getAbsolutePath().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)) {
                        copy = true;
                        f = rotated;
                    }
                    b2.recycle();
                    b2 = null;
                } catch (Throwable t) {
                }

                // On the success path bm was already recycled and nulled, so this only frees the
                // decoded bitmap when createBitmap threw.
                if (bm != null)
                    bm.recycle();
            } catch (Throwable t) {
            }
        }

        String dir = NoteDocument.buildAttachDir(null, null);

        new File(dir).mkdirs();
        // The random name always ends in ".jpg", whatever format the bytes are in.
        File f2 = new File(dir, NoteEntry.randomKey() + ".jpg");
        // Temporary files are moved when possible, all others are copied
        if (copy ? FileUtils.rename(f, f2) == false : true) {
            try {
                FileUtils.copyFile(f, f2, true);
            } catch (Exception e) {
                // A failed copy abandons the insert with no block added and passes the error on.
                throw new RuntimeException(e);
            }
        }
        // inJustDecodeBounds fills in only outWidth and outHeight without allocating pixels. A
        // file that cannot be decoded leaves them non-positive, so no block is added and the mode
        // stays as it was.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f2.getAbsolutePath(), opts);
        if (opts.outHeight > 0 && opts.outWidth > 0) {
            ImageBlock bi = new ImageBlock();

            bi.suffix = f2.getName();
            bi.height = opts.outHeight;
            bi.width = opts.outWidth;
            AppSettings.currentNote.body.setBackground(bi);
            // The width passed to toRatio is the screen width minus 14 dp of padding on each side.
            // For example, a 1080 px screen at density 3 gives 1080 - 84 = 996 px.
            // scaleToPixels(0) is divided by that ratio to get the new scale.
            AppSettings.currentNote.setTextScale((int) (AppSettings.currentNote.scaleToPixels(0) / AppSettings.currentNote.toRatio((int) (AppSettings.screenWidth - 14 * AppSettings.density * 2))));
            AppSettings.currentNote.body.markDirty(AppSettings.currentNote);
            // The cached layers still show the old background, so they are cleared before the
            // redraw.
            editor.layerCache.clear();
            this.setMode(3, true);
        }
    }

    /**
     * Sets the global state up in a fixed order: storage and settings, then window flags, then
     * views, then the note. Any throwable in the main block sets status to 3, so the next onResume
     * finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileUtils.init(this);

        // Starts with a cancelled result, so leaving without an explicit result reports
        // cancellation to the caller.
        setResult(Activity.RESULT_CANCELED);

        StoragePaths.initDirs(this);
        StoragePaths.checkStorage(true);

        fromWeixin = this.getIntent().getBooleanExtra("FII_WEIXIN", false);

        AppSettings.load();
        BitmapIcons.getInstance(this);
        AppSettings.getSettings(this);
        AppFormats.load(this, true);
        Account.load(this);

        sectionItems.load(this);
        getApplicationContext();
        EditorHelper.getInstance();

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mimeResolver = new FileAssocDb(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Android requires window features to be requested before setContentView, which comes
        // later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        AppSettings.screenWidth = dm.widthPixels;
        AppSettings.screenHeight = dm.heightPixels;
        AppSettings.windowWidth = dm.widthPixels;
        AppSettings.windowHeight = dm.heightPixels;
        landscape = AppSettings.screenWidth > AppSettings.screenHeight;
        AppSettings.defaultBgColor = -14114353;

        Log.d("FreeNote", "FiiNoteTool onCreate");

        brushPrefs = new ColorPickerPrefs(this);
        ColorPickerBinder.bind(this, brushPrefs);

        WindowManager windowManager;
        try {

            sectionStats.start();

            // Any configuration reporting keys other than KEYBOARD_NOKEYS counts as a hardware
            // keyboard.
            hardKeyboard = getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;

            View contentView = ViewInflater.inflate(this, R.layout.main);

            if (Build.VERSION.SDK_INT >= 11)
                contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            this.setContentView(contentView);

            infoText = (TextView) this.findViewById(R.id.info);
            editor = (Editor) this.findViewById(R.id.editText);
            // Puts a "FiiNoteIME" flag into the editor's input extras, which the input method
            // receives with each connection.
            editor.getInputExtras(true).putBoolean("FiiNoteIME", true);

            controller = new CursorHandle(this, editor);
            controller.init();

            editor.getViewTreeObserver().addOnGlobalLayoutListener(new ImeLayoutListener(this));

            EditorHelper helper = EditorHelper.getInstance();
            EditorHelper.attachTo((ViewGroup) editor.getParent());
            helper.editor = editor;

            topMenu = new TopMenu(this);

            editor.setLinkTextColor(AppSettings.getSettings((Context) null).linkColor);
            editor.getPaint().setTextSize(22 * AppSettings.density);

            // Every launch begins from a new document built with null arguments, not from a named
            // page.
            AppSettings.currentNote = new NoteDocument(null, null, null, null);
            AppSettings.currentNote.pageName = null;

            AppSettings.currentNote.textScale = AppSettings.getSettings((Context) null).defaultTextScale;

            // A stored default scale of 0 means none was set, so 130 is used with gapA of 1. exit
            // treats 130 as the default when saving the style.
            if (AppSettings.currentNote.textScale == 0) {
                AppSettings.currentNote.textScale = 130;
                AppSettings.currentNote.gapA = 1;
            }

            // Template content is reloaded only when a file already exists at this note's path.
            if ((new File(AppSettings.currentNote.getNoteFilePath())).exists())
                AppSettings.currentNote.reloadFrom(0, TemplateStore.defaultTemplate);

            undo.clear();
            EditorDefaults.getInstance().apply(this, AppSettings.currentNote.scaleToPixels(viewWidth));
            ThemePaints.applyTheme(AppSettings.currentNote.isItalic());

            editor.resetContent();
            editor.setRTL(AppSettings.currentNote.rtl);
            setEditorTypeface(AppSettings.getTypeface(AppSettings.currentNote.getFontName()));

            editor.getPaint().setTextSize(AppSettings.currentNote.scaleFactor(viewWidth) * 22 * AppSettings.density);
            editor.layerCache.clear();

            editor.zoom = 1.0f;
            editor.scrollTo(0, 0);
            // internalEdit is true only while the editor's content is replaced programmatically.
            internalEdit = true;

            editor.setLineSpacing(0, AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()]);
            // Left padding is 14 dp plus the note's scaled padding. For example, computePadding()
            // = 0 at density 2 gives 28 px. Right padding is a fixed 14 dp and top and bottom are
            // zero.
            editor.setPadding((int) ((14 + AppSettings.currentNote.computePadding() * AppSettings.currentNote.scaleFactor(viewWidth)) * AppSettings.density), (int) (0 * AppSettings.density),
                              (int) (14 * AppSettings.density), 0);
            editor.setText(AppSettings.currentNote.text == null ? new FiiSpannableStringBuilder() : AppSettings.currentNote.text);
            // After this line the note and the editor share one text buffer, so edits in the
            // editor go straight into currentNote.text.
            AppSettings.currentNote.visibleText = AppSettings.currentNote.text = (FiiSpannableStringBuilder) editor.getText();
            internalEdit = false;

            editor.setSelection(0);

            setMode(1, true);

            controller.show();
            controller.updateVisibility();

            // The reflective query below runs only on API 14 through 17 and only when
            // skipAccelCheck is false.
            if (skipAccelCheck || Build.VERSION.SDK_INT < 14 || Build.VERSION.SDK_INT >= 18)
                return;

            windowManager = getWindowManager();
        } catch (Throwable t) {
            status = 3;
            t.printStackTrace();
            return;
        }

        // Queries the hardware acceleration state by reflection; the result is not used
        try {
            Method m = windowManager.getClass().getDeclaredMethod("isHardwareAccelerated");
            m.setAccessible(true);
            ((Boolean) m.invoke(windowManager)).booleanValue();
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest one.
        setIntent(intent);
    }

    /**
     * Request 51 returns a chosen file and request 50 returns a crop result; any other code goes
     * to sectionValues. Any throwable is shown in an error dialog, not propagated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        try {

            if (requestCode == 51) {
                if (resultCode == Activity.RESULT_OK) {
                    // When no file path can be resolved from the returned URI, the image is saved
                    // through ImageSaveTask behind a progress dialog instead.
                    String path = FileUtils.getPath(this, data != null ? data.getData() : null);
                    if (path != null) {
                        sectionValues.insertFileWithOptions(FileUtils.toFile(path), -1, FileUtils.getRotation(this, path), 50, null, null, false, false);
                    } else {
                        hideSoftKeyboard(true);
                        new TaskProgressDialog<>(this, R.string.ime_process_image, -1, new ImageSaveTask(this, data)).show();
                    }
                }
            } else if (50 == requestCode) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (Build.VERSION.SDK_INT >= 10) {
                        String path = CropImage.getActivityResult(data).getUri().getPath();
                        String path2 = data.getStringExtra("CROP_PATH");

                        if (path != null) {
                            // If the crop output path equals CROP_PATH, the original file came
                            // back: CROP_ROTATION is applied and copy is false, so the original is
                            // copied, not moved. A different path means a fresh crop file:
                            // rotation is 0 and the file is moved into place.
                            int rot = path.equals(path2) ? data.getIntExtra("CROP_ROTATION", 0) : 0;
                            insertPhoto(FileUtils.toFile(path), !path.equals(path2), rot);
                        }
                    } else {
                        String path = data.getStringExtra("CROP_RESULT_PATH");
                        String path2 = data.getStringExtra("CROP_PATH");

                        if (path != null) {
                            int rot = data.getIntExtra("CROP_ROTATION", 0);
                            insertPhoto(FileUtils.toFile(path), !path.equals(path2), rot);
                        }
                    }
                }
            } else
                sectionValues.onActivityResult(requestCode, resultCode, data);

        } catch (Throwable t) {
            DialogUtils.showInfoDialog(this, R.string.error, FileUtils.describe(t));
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Teardown runs only while the screen is running and no dialog is open; if there is no
        // note, only the stats section is paused.
        if (status == 0 && !inDialog) {
            sectionStats.pause();

            if (AppSettings.currentNote != null) {

                topMenu.hide();
                hideSoftKeyboard(true);
                inputHelper.stop();
                inputHelper.clear();
                inputHelper.refresh(true, false);
            }
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        if (inDialog)
            return;

        try {

            // A non-zero status, set by a failed onCreate or by exit, ends the activity as soon as
            // it resumes.
            if (status != 0) {
                cleanup();
                finish();
            } else {

                sectionStats.resume();
                // The stored orientation is offset by one before use, so a stored 0 requests -1,
                // which is SCREEN_ORIENTATION_UNSPECIFIED.
                if (AppSettings.getSettings((Context) null).getOrientation() - 1 != getRequestedOrientation())
                    setRequestedOrientation(AppSettings.getSettings((Context) null).getOrientation() - 1);

                topMenu.hide();
            }
        } catch (Throwable t) {
            status = 3;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides a visible cursor handle; the next one leaves.
        if (controller.isShown())
            controller.hide();
        else
            exit();
    }

    /**
     * Modes 2, 4 and 5 are refused outright with false. Any other mode hides the top menu, and
     * requesting the current mode returns true with nothing else changed. On a real switch, the
     * editor is enabled only for the mode group checked by isMode1Or2Or7.
     */
    @Override
    public final boolean setMode(int state, boolean force) {

        if (state == 4 || state == 5 || state == 2)
            return false;

        topMenu.hide();

        if (state == this.editMode)
            return true;

        int prev = this.editMode;

        if (state != this.editMode)
            hideSoftKeyboard(true);

        if (state == 4 && (AppSettings.currentNote == null || AppSettings.currentNote.body.size == 0))
            return false;

        // The previous mode is saved into all three fields only when it was 3, 2 or a mode-1
        // state, so leaving other modes keeps the earlier value.
        if (prev == 3 || EditorBlockTypes.isMode1(prev) || prev == 2) {
            previousMode = prev;
            restoreMode = prev;
            savedMode = prev;
        }

        this.editMode = state;

        if (!EditorBlockTypes.isMode1Or2Or7(state)) {

            findViewById(R.id.action_mode_bar_stub).setBackgroundColor(0xEBFFFFFF);
            // Leaving text input collapses a range selection to its end, so no selection stays
            // active while input is disabled.
            int selend = editor.getSelectionEnd();
            int selstart = editor.getSelectionStart();
            if (selend >= 0 && selend != selstart)
                try {
                    editor.setSelection(selend);
                } catch (Exception e) {
                }

            if (editor.isAttachedToWindow())
                editor.enableInput(false);
        } else {
            findViewById(R.id.action_mode_bar_stub).setBackgroundColor(0x40FFFFFF);
            editor.enableInput(true);

            // Text editing always runs at zoom 1; a zoomed view is reset and relaid out before the
            // caret is scrolled into view.
            if (editor.zoom != 1.0f) {
                editor.zoom = 1.0f;
                updateZoom();
            }

            editor.bringPointIntoView(editor.getSelectionEnd());
        }

        applyEditorMode(state, editor);

        // The category controller is reset from the current text and caret only when entering the
        // text-mode group from outside it.
        if (!EditorBlockTypes.isMode1Or2Or7(prev) && EditorBlockTypes.isMode1Or2Or7(state))
            editor.categoryController.reset((FiiSpannableStringBuilder) editor.getText(), editor.getSelectionStart(), false);

        editor.invalidate();

        return true;
    }

    /**
     * Runs at most once, because status becomes 3. A note without a background image saves its
     * scale as the style, with the default 130 stored as 0. The note file is then deleted and the
     * global note cleared before the activity finishes.
     */
    @Override
    public final void exit() {

        if (status != 0)
            return;

        if (AppSettings.currentNote != null) {
            if (AppSettings.currentNote.body.background == null) {
                if (AppSettings.currentNote.textScale == 130)
                    AppSettings.applyStyle(0);
                else
                    AppSettings.applyStyle(AppSettings.currentNote.textScale);
            }

            new File(AppSettings.currentNote.getNoteFilePath()).delete();
            AppSettings.currentNote = null;
        }

        status = 3;
        finish();
    }

    @Override
    public final void setKeyboardState(int state) {
        keyboardState = state;
    }

    @Override
    public final void hideSoftKeyboard(boolean closeCursor) {
        // Any pending message 2 on the inherited handler is dropped first.
        handler.removeMessages(2);

        // && binds tighter than ||, so this holds in any mode-1 state, or in mode 5 while the
        // gesture text box is visible. The window token comes from whichever of those two views
        // matched.
        if (EditorBlockTypes.isMode1(editMode) || editMode == 5 && editor.gestureHandler.textBox.getVisibility() == View.VISIBLE) {
            try {
                inputMethodManager.hideSoftInputFromWindow((EditorBlockTypes.isMode1(editMode) ? editor : editor.gestureHandler.textBox).getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (closeCursor && controller.isShown()) {
            controller.hide();
        }
    }

    @Override
    public final int getToolbarMode() {
        return toolbarMode;
    }

    @Override
    public final int getPendingAction() {
        return pendingAction;
    }

    @Override
    public final void setToolbarShown(boolean b) {
    }

    @Override
    public final void setToolbarMode(int mode) {
        toolbarMode = mode;
    }

    @Override
    public final int getKeyboardState() {
        return keyboardState;
    }

    @Override
    public final void setPendingAction(int mode) {
        pendingAction = mode;
    }

    @Override
    public final boolean isImeHost() {
        return true;
    }

    @Override
    public final CursorHandle getCursorHandle() {
        return controller;
    }

    /**
     * With no note this just exits. Otherwise spans are normalized before the export so the image
     * reflects the cleaned text.
     */
    @Override
    public final void sendNote() {
        if (AppSettings.currentNote == null) {
            exit();
        } else {
            if (AppSettings.currentNote.text != null)
                SpanUtils.normalize((SpannableStringBuilder) AppSettings.currentNote.text);

            new KeyboardImageExporter().shareFromIme(this, pendingAction);
        }
    }

    /**
     * Only the window size is refreshed; screenWidth and screenHeight keep their onCreate values,
     * which insertPhoto still reads.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        AppSettings.windowWidth = dm.widthPixels;
        AppSettings.windowHeight = dm.heightPixels;
    }

}
