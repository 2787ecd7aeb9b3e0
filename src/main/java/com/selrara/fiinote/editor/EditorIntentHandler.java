/*
 * Routes results that come back to the editor activity, keyed by request code, into edits of the
 * current note (places, contacts, bookmarks, links, attachments, cropped images), exports of that
 * note (backup, PDF, HTML, preview images and other formats), imports and restores. It also holds
 * the static helpers that start the pickers, croppers and share or send intents that lead to those
 * results; most of them hand a launcher runnable to FileUtils.runWithPermission rather than
 * calling startActivity themselves. onActivityResult is the single dispatcher. It first clears any
 * pending result, then drops results while the host is a FiiNote and AppSettings.currentFolder is
 * the trash folder, or while an encrypted note is locked. When no note is open, it stashes an OK
 * result so resumePending can replay it later. The static shareCounter is shared by every instance
 * and names temporary share copies.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.CharsetDialog;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.transfer.AttachmentInfo;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.export.HtmlExporter;
import com.selrara.fiinote.export.NoteChain;
import com.selrara.fiinote.export.NoteExporter2;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.export.PreviewExporter;
import com.selrara.fiinote.h.c.legacyimport.ImageImport;
import com.selrara.fiinote.h.c.legacyimport.ImageImporter;
import com.selrara.fiinote.h.c.legacyimport.LegacyNoteParser;
import com.selrara.fiinote.h.c.legacyimport.NoteDialogs;
import com.selrara.fiinote.h.c.legacyimport.ShareFileImporter;
import com.selrara.fiinote.restore.BackupRestore;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.FiiNoteIMECamera;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.internal.PlaceEntity;
import com.google.android.gms.maps.model.LatLng;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wallet.univer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * 编辑器 Intent 处理 — 结果分发、导出、导入、分享、文件选择、权限处理。
 */
public final class EditorIntentHandler {

    /**
     * Static, so one counter serves every handler in the process; toShareablePath post-increments
     * it so successive copies are named share_tmp0, share_tmp1 and so on, and it is never reset.
     */
    private static int shareCounter = 0;
    /**
     * Zero means nothing is pending; onActivityResult stores a request code here only when an OK
     * result arrives while AppSettings.currentNote is null, and resumePending treats any non-zero
     * value as a result to replay.
     */
    private int pendingRequestCode;
    /**
     * Data intent stored together with pendingRequestCode; it may be null when the stashed result
     * carried no data, and it is replayed unchanged.
     */
    private Intent pendingIntent;
    /**
     * Host activity, used both as the Context for dialogs, toasts and intents and as the way into
     * the editor; several result branches also require it to be a FiiNote.
     */
    final FiiNoteBase noteBase;

    /**
     * No other setup is done, so the pending slot starts empty (code 0, intent null).
     */
    public EditorIntentHandler(final FiiNoteBase noteBase) {
        this.noteBase = noteBase;
    }

    // 静态工具方法

    public static void openGallery(Activity activity) {
        // Like the other static starters, this does not start an activity itself; it passes a
        // launcher runnable to FileUtils.runWithPermission, and the launcher does the actual work.
        FileUtils.runWithPermission(activity, new QrScanLauncher(activity), true);
    }

    /**
     * The request code is handed to the launcher unchanged; startPicker uses this with the
     * caller's code, and onActivityResult tells results apart only by that number.
     */
    public static void openGalleryForResult(Activity activity, int requestCode) {
        FileUtils.runWithPermission(activity, new PagePicker0Launcher(activity, requestCode), true);
    }

    /**
     * Convenience overload that forwards every argument and leaves extraFilter null.
     */
    public static void startPickerWithType(Activity activity, int requestCode, String fileMask, boolean excludeImages, String excludePaths, String currentPath) {
        startPickerWithExtras(activity, requestCode, fileMask, excludeImages, excludePaths, currentPath, null);
    }

    /**
     * All filter options go to FileDialogLauncher in its own argument order (activity,
     * excludeImages, excludePaths, currentPath, fileMask, extraFilter, requestCode), which differs
     * from this method's order, so the two must be kept in step when either changes. Many branches
     * of onActivityResult read the chosen file from a RESULT_PATH extra.
     */
    public static void startPickerWithExtras(Activity activity, int requestCode, String fileMask, boolean excludeImages, String excludePaths, String currentPath, String extraFilter) {
        FileUtils.runWithPermission(activity, new FileDialogLauncher(activity, excludeImages, excludePaths, currentPath, fileMask, extraFilter, requestCode), true);
    }

    /**
     * The flag and request code are passed straight to CameraCaptureLauncher.
     */
    public static void startPickerWithFlag(Activity activity, int requestCode, boolean useExternalStorage) {
        FileUtils.runWithPermission(activity, new CameraCaptureLauncher(activity, useExternalStorage, requestCode), true);
    }

    static void launchPicker(Activity activity, int requestCode, boolean useChooser, String type) {
        while (FileUtils.checkPermission(activity)) {
            Intent intent = new Intent("android.intent.action.PICK").setType(type);
            // The same "FiiNote" boolean extra is also put on share intents in sendFile.
            intent.putExtra("FiiNote", true);
            try {
                if (useChooser) {
                    // The chooser path and the direct path both use startActivityForResult with
                    // the same request code, so onActivityResult sees no difference between them.
                    activity.startActivityForResult(FileUtils.createChooser(activity, intent,
                            new String[]{FiiNoteIMECamera.class.getName()}), requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
                // Returning here is the only way out after a successful start; falling through
                // means startActivityForResult threw.
                return;
            } catch (Exception e) {
            }
            // 组合类型无法打开时退回仅图片类型
            if (!type.equals("image/*,video/*")) {
                Toast.makeText(activity, R.string.info_err_open, Toast.LENGTH_LONG).show();
                break;
            }
            type = "image/*";
        }
    }

    /**
     * The media options and request code are passed through to PickMediaLauncher; insertPhoto
     * reaches this with its type used as the request code.
     */
    public static void startPickerWithOptions(Activity activity, int requestCode, boolean includeImages, boolean multiSelect) {
        FileUtils.runWithPermission(activity, new PickMediaLauncher(includeImages, activity, requestCode, multiSelect), true);
    }

    /**
     * Forwards to ImageCropLauncher in a reordered argument list (path, seconds, fitToScreen,
     * activity, negative, mask, title, filter, type), so the order here must be kept when either
     * signature changes. The type values this class passes (44, 57, 62) are the same numbers that
     * onActivityResult handles as crop results.
     */
    public static void startFileTask(Activity activity, File path, int mask, int seconds, int type, String title, String filter, boolean fitToScreen, boolean negative) {
        FileUtils.runWithPermission(activity, new ImageCropLauncher(path, seconds, fitToScreen, activity, negative, mask, title, filter, type), true);
    }

    /**
     * The path goes to PdfConvertLauncher; the import branch of onActivityResult uses this for
     * files ending in .pdf and for request code 31.
     */
    public static void startActivityForPath(Activity activity, String path) {
        FileUtils.runWithPermission(activity, new PdfConvertLauncher(activity, path), true);
    }

    /**
     * The whole path array is handed to BackupLauncher under the same permission wrapper.
     */
    public static void startActivityForPaths(Activity activity, String[] path) {
        FileUtils.runWithPermission(activity, new BackupLauncher(path, activity), true);
    }

    /**
     * Fires an implicit intent with a custom action in a new task that stays out of recents. Any
     * exception from startActivity, such as ActivityNotFoundException when no installed app
     * handles the action, is swallowed. It returns true only when the start did not throw;
     * otherwise it optionally shows the price dialog and returns false.
     */
    public static boolean launchKeyAction(Activity activity, boolean showPrice) {
        try {
            Intent intent = new Intent("com.selrara.key.fiinote.Action");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
            // Set only after startActivity returned normally, so the flag never records a failed
            // launch.
            AppSettings.keyLaunched = true;
            return true;
        } catch (final Exception ignored) {
        }
        if (showPrice)
            DialogUtils.showPriceDialog(activity);
        return false;
    }

    /**
     * Two passes: the first counts non-null entries, and the second copies them in order into a
     * new array, which is built only when at least one null was found. Example: {"a", null, "b"}
     * gives count 2 and the new array {"a", "b"}; an array without nulls, including an empty one,
     * is returned as the same instance; a null array throws NullPointerException in the first
     * loop.
     */
    static String[] removeNulls(String[] items) {
        int count = 0;
        for (String item : items) {
            if (item != null) {
                count++;
            }
        }
        if (count != items.length) {
            String[] result = new String[count];
            int index = 0;
            for (String item : items) {
                if (item != null) {
                    result[index++] = item;
                }
            }
            items = result;
        }
        return items;
    }

    /**
     * Sends page size, zero margins, image paths, per-page paper colours and a fixed compression
     * level to whatever app handles the "com.selrara.action.File2PDF" action; jpgs and
     * intent_color are passed as given without checking their sizes.
     */
    public static void exportPdf(Context context, ArrayList<String> jpgs, ArrayList<Integer> intent_color, File path, int width, int height) {
        Intent intent = new Intent("com.selrara.action.File2PDF");
        Bundle bundle = new Bundle();
        // Scale factor shared by both dimensions, so the aspect ratio is kept: a width equal to
        // AppSettings.pageWidths[2] maps to 72 × 8.5 = 612, and half that width maps to 306.
        float pw = 72.0f / AppSettings.pageWidths[2] * 8.5f;

        bundle.putFloat("pageWidth", pw * width);
        bundle.putFloat("pageHeight", pw * height);

        // All four margins are zero, so the page size above is the full output size.
        bundle.putFloat("marginLeft", 0);
        bundle.putFloat("marginRight", 0);
        bundle.putFloat("marginTop", 0);
        bundle.putFloat("marginBottom", 0);

        // Without a destination, the PDF goes to a temporary file named from the current time in
        // milliseconds under StoragePaths.getTempFile(), and the bundle is marked with print=true;
        // a caller-supplied path leaves that flag unset.
        if (path == null) {
            path = new File(StoragePaths.getTempFile() + "/" + System.currentTimeMillis() + ".pdf");
            // The temp directory is created before the path is handed off, because the receiving
            // app writes to it.
            path.getParentFile().mkdirs();
            FileUtils.prepareDir(StoragePaths.getTempFile());
            bundle.putBoolean("print", true);
        }

        bundle.putString("pdfPath", path.getAbsolutePath());
        bundle.putStringArrayList("filePath", jpgs);
        bundle.putIntegerArrayList("paperColor", intent_color);
        // Fixed value; the bundle carries no setting to change it.
        bundle.putInt("compressLevel", 5);
        intent.putExtras(bundle);

        // Any failure to start the action, including no app handling it, opens
        // DialogUtils.showConfirmActionDialog with an app label and package name instead of a
        // toast.
        try {
            context.startActivity(intent);
        } catch (final Exception e) {
            DialogUtils.showConfirmActionDialog(context, "FiiPDF", "com.selrara.fiipdf");
        }
    }

    /**
     * Shares one file through an ACTION_SEND chooser titled with R.string.action_share, passing a
     * URI from FileUtils.getUriForFile as EXTRA_STREAM. A null type leaves the MIME type unset,
     * which happens in shareFileAuto when URLConnection.guessContentTypeFromName does not
     * recognise the extension. If the chooser cannot start, only a toast is shown.
     */
    private void sendFile(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("FiiNote", true);
        // Lets the receiving app read the content URI; without this flag, the target would not be
        // able to open the stream.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(noteBase, file));
        if (type != null) {
            intent.setType(type);
        }
        try {
            noteBase.startActivity(Intent.createChooser(intent, noteBase.getString(R.string.action_share)));
        } catch (final Exception e) {
            Toast.makeText(noteBase, R.string.info_err_open, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null path or a file that does not exist is ignored silently. An existing file goes to the
     * crop launcher with type 57, the code whose result branch later calls insertImage. The mask
     * is 0 when intent is true and -1 otherwise, and orientation fills the seconds slot of
     * insertFileWithOptions.
     */
    private void insertFile(String path, int orientation, boolean intent) {
        if (path == null) return;
        File f = FileUtils.toFile(path);
        if (f.exists()) {
            insertFileWithOptions(f, intent ? 0 : -1, orientation, 57, null, null, true, false);
        }
    }

    /**
     * Copies the file into StoragePaths.getBackgroundDir() with a ".jpg" suffix, passing del
     * through to FileUtils.copyToDir, and then applies it by file name through
     * NoteDocument.applyFontColor. When intent is true, alignment 1 is applied first and the mode
     * is 3; otherwise the mode is 4. A failed copy (null result) stops here without any message.
     */
    private void insertImage(String path, final int rotation, final boolean intent, boolean del) {
        if (path == null) return;
        File f = FileUtils.toFile(path);
        if (f.exists()) {
            f = FileUtils.copyToDir(f, StoragePaths.getBackgroundDir(), ".jpg", del);
            if (f != null) {
                if (intent) {
                    NoteDocument.applyAlignment(noteBase, 1);
                }
                // The cast to FiiNote assumes the host is a FiiNote; the 57 branch that calls this
                // does not check that.
                NoteDocument.applyFontColor((FiiNote) noteBase, f.getName(), rotation, intent ? 3 : 4);
            }
        }
    }

    public static void openLink(final Context context, final String url) {
        // The url is handed to WebSearchRunnable under the permission wrapper.
        FileUtils.runWithPermission(context, new WebSearchRunnable(url, context), true);
    }

    /**
     * For an Activity context, this runs only when FileUtils.checkPermission already returns true,
     * so a missing permission makes the call do nothing at all; for any other Context, the check
     * is skipped and runWithPermission is called directly.
     */
    public static void shareFile(final Context context, final File file) {
        if (!(context instanceof Activity) || FileUtils.checkPermission((Activity) context))
            FileUtils.runWithPermission(context, new OpenFileChooserRunnable(file, context), true);
    }

    /**
     * Same permission gate as shareFile, with ShareTextRunnable carrying the text.
     */
    public static void shareText(final Context context, final String text) {
        if (!(context instanceof Activity) || FileUtils.checkPermission((Activity) context))
            FileUtils.runWithPermission(context, new ShareTextRunnable(text, context), true);
    }

    /**
     * Paths inside Environment.getDataDirectory() are copied into the shared temp directory so
     * another app can read them; any other path is returned unchanged. Example: with shareCounter
     * at 3, a file under the data directory becomes temp dir + "/share_tmp3" followed by whatever
     * FileUtils.getExtension returns for its name. If the copy throws, the original file's
     * absolute path is returned instead. A null argument throws on startsWith.
     */
    public static String toShareablePath(final String str) {
        String path = str;
        if (path.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
            final File file = FileUtils.toFile(path);
            StoragePaths.getTempFile().mkdirs();
            FileUtils.prepareDir(StoragePaths.getTempFile());
            // The counter is read and incremented before the copy, so a failed copy still uses up
            // a number.
            path = StoragePaths.getTempFile() + "/share_tmp" + (shareCounter++) + FileUtils.getExtension(file.getName());
            try {
                FileUtils.copyFile(file, new File(path), true);
            } catch (Exception e) {
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

    public static void openText(final Context context, final String text) {
        // The text is passed to WikipediaLookupRunnable under the permission wrapper.
        FileUtils.runWithPermission(context, new WikipediaLookupRunnable(text, context), true);
    }

    public static void handleScannedText(final Context context, final String str) {
        if (str != null) {
            String text = str.trim();
            if (text.length() == 0) {
                return;
            }
            try {
                if (text.indexOf(' ') != -1 || text.indexOf('\t') != -1
                        || text.indexOf('\n') != -1 || text.indexOf(65532) != -1)
                    throw new Exception();
                new URL(text);
                // This call is inside the try, so an exception thrown by the input dialog also
                // falls through to the plain-text dialog.
                ImportDialog.showInputDialog(context, text, true, false, false);
            } catch (Exception e) {
                // Each button gets its own listener instance; the text dialog stays cancelable,
                // and NoopCancelListener handles the cancel case.
                FileUtils.newDialogBuilder(context).setPositiveButton(android.R.string.copy, new ShowTextClickListener(context, text)).setNeutralButton(android.R.string.search_go, new GoogleSearchClickListener(text, context)).setNegativeButton(android.R.string.cancel, new CancelClickListener()).setOnCancelListener(new NoopCancelListener()).setCancelable(true).setTitle(R.string.info_scanresult).setMessage(text).show();
            }
        }
    }

    /**
     * Shown only when FileUtils.checkPermission is true, with no message otherwise. It offers two
     * single-choice items with nothing preselected (-1), and EditorActionHost, built around this
     * handler, receives the tap; touching outside the dialog also dismisses it.
     */
    public final void showChoiceDialog() {
        if (FileUtils.checkPermission(noteBase)) {
            final String[] items = new String[2];
            items[0] = noteBase.getString(R.string.option_default);
            items[1] = noteBase.getString(R.string.export_image_all);
            final AlertDialog dialog = FileUtils.newDialogBuilder(noteBase)
                    .setTitle(R.string.action_gifexport).setSingleChoiceItems(items, -1, new EditorActionHost(this))
                    .setCancelable(true).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    // -- Instance methods --

    public final void startImagePicker(int requestCode) {
        // Unlike the static starters, this launcher is given the handler itself rather than the
        // activity.
        FileUtils.runWithPermission(noteBase, new PagePicker4Launcher(this, requestCode), true);
    }

    public final void pickMedia(int requestCode, String fileMask) {
        // Always excludes images and passes no exclude list or start path, so only fileMask
        // narrows the picker.
        startPickerWithType(noteBase, requestCode, fileMask, true, null, null);
    }

    public final void pickFileWithFlag(int requestCode, boolean useExternalStorage) {
        startPickerWithFlag(noteBase, requestCode, useExternalStorage);
    }

    public final void insertPhoto(int type, boolean includeImages, boolean multiSelect) {
        // The type argument doubles as the request code that onActivityResult will receive.
        startPickerWithOptions(noteBase, type, includeImages, multiSelect);
    }

    public final void shareFileAuto(File file) {
        // The MIME type is guessed from the file name alone; an unknown extension gives null, and
        // sendFile then sends without a type.
        sendFile(file, URLConnection.guessContentTypeFromName(file.getName()));
    }

    public final void insertFileWithOptions(File file, int mask, int seconds, int type, String title, String filter, boolean fitToScreen, boolean negative) {
        // Binds the static startFileTask to this handler's activity; the crop result branches of
        // onActivityResult receive the outcome under the type number passed here.
        startFileTask(noteBase, file, mask, seconds, type, title, filter, fitToScreen, negative);
    }

    public final void openPath(String path) {
        // The path is shared as plain text, not as a file stream.
        shareText(noteBase, path);
    }

    /**
     * Reads a small file whole and opens CharsetDialog on the raw bytes so the user can pick the
     * encoding; targetEncoding may be null, as the 11 branch passes. An empty file returns with no
     * message, a file over 1048576 bytes (1 MiB) shows info_import_too_large, and an unreadable
     * file shows a toast. Every Throwable, including a failed read, is swallowed without feedback.
     */
    public final void sendFileContent(final String filePath, final String targetEncoding) {
        try {
            File file = FileUtils.toFile(filePath);
            int size = (int) file.length();
            if (size == 0) return;
            if (size > 1048576) {
                noteBase.showMessage(R.string.info_import_too_large, 1);
            } else if (!file.canRead()) {
                Toast.makeText(noteBase, R.string.info_cannot_read_file, Toast.LENGTH_LONG).show();
            } else {
                FileInputStream fis = new FileInputStream(file);
                // A null buffer from FileUtils.readAll means no dialog is shown.
                byte[] buffer = FileUtils.readAll(fis, null);
                if (buffer != null) {
                    new CharsetDialog(noteBase, buffer, targetEncoding, null).show();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Starts the Google Play services place picker as an explicit intent to the
     * com.google.android.gms package. Request code 69 when jumpTo is true and 68 otherwise;
     * onActivityResult turns 68 into a geo: query link and 69 into a google.navigation: link. If
     * the activity cannot start, the exception is ignored.
     */
    public final void pickPlace(boolean jumpTo) {
        try {
            Intent intent = new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
            intent.setPackage("com.google.android.gms");
            intent.putExtra("gmscore_client_jar_version", 10298000);
            int requestCode = jumpTo ? 69 : 68;
            noteBase.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            return;
        }
    }

    public final void startCapture() {
        // Hands this handler to SystemContactsLauncher under the permission wrapper; the runnable
        // decides what it starts.
        FileUtils.runWithPermission(noteBase, new SystemContactsLauncher(this), true);
    }

    public final void startPicker(int requestCode) {
        openGalleryForResult(noteBase, requestCode);
    }

    public final void shareFileSimple(File file) {
        shareFile(noteBase, file);
    }

    public final void startRecording() {
        // Hands this handler to ContactPickerLauncher under the same wrapper.
        FileUtils.runWithPermission(noteBase, new ContactPickerLauncher(this), true);
    }

    public final void shareJpeg(File file) {
        // The MIME type is fixed to image/jpeg whatever the file's extension.
        sendFile(file, "image/jpeg");
    }

    /**
     * Replays a stashed result as RESULT_OK and returns true whenever one was pending, even if the
     * replay stashes it again because AppSettings.currentNote is still null. onActivityResult
     * clears the slot before it checks anything, so a replay cannot loop on its own.
     */
    public final boolean resumePending() {
        if (pendingRequestCode != 0) {
            onActivityResult(pendingRequestCode, Activity.RESULT_OK, pendingIntent);
            return true;
        }
        return false;
    }

    /**
     * Resets to the empty state that resumePending checks for (code 0); onActivityResult calls
     * this on every dispatch.
     */
    public final void clearPending() {
        pendingRequestCode = 0;
        pendingIntent = null;
    }

    // -----------------------------------------------------------------------
    //  onActivityResult — 主调度方法
    // -----------------------------------------------------------------------

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The log tag differs from the class and package names; filter on "FreeNote" to see this
        // line.
        Log.d("FreeNote", "onActivityResult");
        // Cleared before any check, so a new result always replaces or discards a stashed one;
        // there is only one pending slot, and the latest result wins.
        clearPending();
        // The whole dispatch is skipped only when the host is a FiiNote and the current folder is
        // non-null and is the trash folder; other FiiNoteBase hosts are never blocked by this
        // test. A result dropped here is lost, because the pending slot was already cleared.
        if (!((noteBase instanceof FiiNote) && AppSettings.currentFolder != null && NoteStorage.isTrashFolder(AppSettings.currentFolder))) {
            // With no note open, only an OK result is kept for resumePending; cancelled or failed
            // results are discarded.
            if (AppSettings.currentNote == null) {
                if (resultCode == Activity.RESULT_OK) {
                    pendingRequestCode = requestCode;
                    pendingIntent = data;
                }
                return;
            } else if (AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null) {
                return;
            } else {
                // Place picker results: 68 gives a geo: search link and 69 a navigation link, both
                // attached to the place name.
                if (requestCode == 68 || requestCode == 69) {
                    if (resultCode == Activity.RESULT_OK) {
                        FiiNoteBase appContext = noteBase;
                        // Preconditions.checkNotNull throws on a null intent, so an OK place
                        // result without data ends here with an exception.
                        Preconditions.checkNotNull(data, "intent must not be null");
                        Preconditions.checkNotNull(appContext, "context must not be null");
                        Parcelable.Creator creator = PlaceEntity.CREATOR;
                        // The place arrives as a byte array of a marshalled Parcel and not as a
                        // Parcelable extra, so it is rebuilt by hand with PlaceEntity.CREATOR.
                        byte[] byteArrayExtra = data.getByteArrayExtra("selected_place");
                        SafeParcelable safeParcelable;
                        if (byteArrayExtra == null) {
                            safeParcelable = null;
                        } else {
                            Preconditions.checkNotNull(creator);
                            Parcel parcel = Parcel.obtain();
                            parcel.unmarshall(byteArrayExtra, 0, byteArrayExtra.length);
                            // Reading starts at the parcel's current data position, so it is
                            // rewound to 0 after unmarshall before the creator reads it.
                            parcel.setDataPosition(0);
                            safeParcelable = (SafeParcelable) creator.createFromParcel(parcel);
                            // The parcel goes back to the pool once the entity has been built; it
                            // is not used after this.
                            parcel.recycle();
                        }
                        Place place = (Place) safeParcelable;
                        if (place != null) {
                            CharSequence placeName = place.getName();
                            LatLng latLng = place.getLatLng();
                            // Inserts nothing unless the place has a non-empty name and
                            // coordinates.
                            if (placeName != null && placeName.length() != 0 && latLng != null) {
                                // Uses the default locale's number format with no grouping and 1
                                // to 6 fraction digits: 48.8584 prints as "48.8584", 10 as "10.0",
                                // and 1.23456789 rounds to "1.234568".
                                NumberFormat instance = NumberFormat.getNumberInstance();
                                instance.setGroupingUsed(false);
                                instance.setMaximumFractionDigits(6);
                                instance.setMinimumFractionDigits(1);
                                // Drawing mode is switched off before the text is inserted.
                                noteBase.setDrawingMode(false);
                                // For 68 with latitude 31.2 and longitude 121.5, the link becomes
                                // "geo:0,0?q=31.2,121.5"; for 69 it becomes
                                // "google.navigation:q=31.2,121.5". The text insert receives the
                                // name with that link attached through
                                // AttachmentSpan2.appendAttachment.
                                noteBase.editor.categoryController.insertText((CharSequence) AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder(placeName), (requestCode == 68 ? "geo:0,0?q=" : "google.navigation:q=") + instance.format(latLng.latitude) + "," + instance.format(latLng.longitude), 3, 7), true, false);
                            }
                        }
                    }
                } else if (requestCode == 4) {
                    if (resultCode == Activity.RESULT_OK) {
                        // Index -1 is passed here, while the range branch below passes a computed
                        // index.
                        noteBase.editor.selectionHandler.importFromIntent(data, true, -1);
                    }
                } else if (requestCode >= FiiNote.ACTION_RESULT_EX && requestCode < FiiNote.ACTION_RESULT_EX_M) {
                    if (resultCode == Activity.RESULT_OK) {
                        noteBase.editor.selectionHandler.importFromIntent(data, true, requestCode - FiiNote.ACTION_RESULT_EX);
                    }
                } else if (41 == requestCode) {
                    // The chosen file is not inserted directly; it goes to the crop launcher as
                    // type 44 with its EXIF rotation, the same number that the 44 branch handles.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            insertFileWithOptions(FileUtils.toFile(path), -1, FileUtils.getExifRotation(path), 44, null, null, false, false);
                        }
                    }
                } else if (48 == requestCode) {
                    // Imports a picked image as a new note. When its EXIF rotation is non-zero, a
                    // rotated copy is first written to fiinote_temp.jpg in external storage. Any
                    // failure on the way resets rotation to 0 and keeps the original path, so a
                    // non-zero rotation at the saveImage call means the rotated copy was saved and
                    // path now points to it.
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            int rotation = FileUtils.getExifRotation(path);
                            if (rotation != 0) {
                                Bitmap bitmap = null;
                                Matrix matrix = null;
                                try {
                                    // BitmapFactory.decodeFile returns null instead of throwing
                                    // when decoding fails; the null bitmap then throws inside the
                                    // next try, which also zeroes rotation.
                                    bitmap = BitmapFactory.decodeFile(path);
                                    matrix = new Matrix();
                                    matrix.setRotate(rotation);
                                } catch (Throwable th) {
                                    rotation = 0;
                                }
                                if (rotation != 0) {
                                    try {
                                        // The final false turns off filtering during the rotation;
                                        // the copy has the same width and height before the matrix
                                        // is applied.
                                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                                        // The source is recycled and nulled as soon as the rotated
                                        // copy exists, so the cleanup block further down runs only
                                        // when createBitmap failed.
                                        bitmap.recycle();
                                        bitmap = null;
                                        File temp = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
                                        // A .png source is saved as PNG, even though the temp file
                                        // name ends in .jpg; every other source is saved as JPEG.
                                        if (BitmapCache.saveBitmap(rotated, temp, path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)) {
                                            path = temp.getAbsolutePath();
                                        } else {
                                            rotation = 0;
                                        }
                                        rotated.recycle();
                                    } catch (Throwable th) {
                                        rotation = 0;
                                    }
                                    if (bitmap != null) {
                                        try {
                                            bitmap.recycle();
                                        } catch (Throwable th) {
                                            rotation = 0;
                                        }
                                    }
                                }
                            }
                            // Target folder: the current folder when it is a notes folder;
                            // otherwise the default folder from AppSettings, under "##notes/".
                            String name = NoteStorage.stripFolder(AppSettings.currentFolder);
                            String folderPath = AppSettings.currentFolder;
                            if (!NoteStorage.isNotesFolder(folderPath)) {
                                name = AppSettings.getInstance((Context) null).getDefaultFolder();
                                folderPath = "##notes/" + name;
                            }
                            NoteFolder store = NoteStorage.storeForPath(folderPath);
                            // Falls back to "##unfiled" when the name is "##all", is a user
                            // folder, or does not exist in the store. Example: a current folder
                            // outside notes, with a default folder "Work" that the store has,
                            // gives target "Work".
                            String target = "##all".equals(name) || NoteStorage.isUserFolder(name) || !store.hasFolder(name)
                                    ? "##unfiled" : name;
                            try {
                                // A null preview means the image could not be imported and shows
                                // info_op_not_supported. Otherwise a non-cancelable dialog has a
                                // single OK button whose listener receives the preview, so the
                                // user must press OK to continue. An IOException shows a toast.
                                String preview = ImageImporter.saveImage(noteBase, FileUtils.toFile(path), store, target, System.currentTimeMillis(), rotation != 0);
                                if (preview == null) {
                                    Toast.makeText(noteBase, R.string.info_op_not_supported, Toast.LENGTH_LONG).show();
                                } else {
                                    FileUtils.newDialogBuilder(noteBase).setTitle(R.string.export_targetop).setMessage(R.string.export_targetop_summary).setCancelable(false).setNegativeButton(android.R.string.ok, new ConfirmSearchClickListener(this, preview)).show();
                                }
                            } catch (IOException e3) {
                                Toast.makeText(noteBase, R.string.info_err_open, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if (9 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            File file = FileUtils.toFile(path);
                            if (file.exists()) {
                                // The font package is processed in a TaskProgressDialog by
                                // FontInstallTask; a path to a file that does not exist is
                                // ignored.
                                new TaskProgressDialog<>(noteBase, R.string.decompress_progress, -1, new FontInstallTask(this, file)).show();
                            }
                        }
                    }
                } else if (15 == requestCode || 14 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK) {
                        // These codes read no extras: the image is expected in the fixed
                        // fiinote_temp.jpg file in external storage, and insertFile returns
                        // silently if it is missing.
                        String path = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg").getAbsolutePath();
                        insertFile(path, FileUtils.getExifRotation(path), 7 == requestCode);
                    }
                } else if (8 == requestCode || 7 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            // Code 7 sends mask 0 to the crop launcher and code 8 sends -1.
                            insertFile(path, FileUtils.getExifRotation(path), 7 == requestCode);
                        }
                    }
                } else if (11 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            // A null encoding leaves the charset choice to CharsetDialog.
                            sendFileContent(path, null);
                        }
                    }
                } else if (20 == requestCode || 22 == requestCode || 21 == requestCode) {
                    // Backup export: the mode is (requestCode - 20) + 1, so 20, 21 and 22 give 1,
                    // 2 and 3.
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            // The chosen path is saved as the export path before the export runs,
                            // so it is kept even if the export then fails; the other export
                            // branches follow the same order.
                            AppSettings.setExportPath(path);
                            BackupRestore.exportBackup(noteBase, path, (requestCode - 20) + 1);
                        }
                    }
                } else if (23 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            AppSettings.setExportPath(path);
                            // Exports only the current note's page, named after the note title
                            // through FileUtils.toFileName; the last argument is null here, while
                            // the 47 branch passes a page name.
                            NoteExporter2.exportNotes(noteBase, path, NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName}, FileUtils.toFileName(AppSettings.currentNote.getTitle()), null);
                        }
                    }
                } else if (47 == requestCode) {
                    // Exports a chain of pages. When pageBar.savedPageName is set, its entry must
                    // exist in the current store, or the whole handler returns; its label becomes
                    // the file name. Otherwise the current note's page name and title are used.
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            AppSettings.setExportPath(path);
                            NoteFolder storeForPath = NoteStorage.storeForPath(AppSettings.currentFolder);
                            String pageName;
                            String title;
                            if (noteBase.editor.pageBar.savedPageName != null) {
                                NoteEntry entry = storeForPath.findEntry(noteBase.editor.pageBar.savedPageName);
                                if (entry == null) {
                                    return;
                                }
                                pageName = noteBase.editor.pageBar.savedPageName;
                                title = entry.getLabel(true);
                            } else {
                                pageName = AppSettings.currentNote.pageName;
                                title = AppSettings.currentNote.getTitle();
                            }
                            // NoteChain.collectNames receives savedPageName as it is, including
                            // null when the current note was used above.
                            NoteExporter2.exportNotes(noteBase, path, storeForPath, NoteChain.collectNames(storeForPath, noteBase.editor.pageBar.savedPageName), FileUtils.toFileName(title), pageName);
                        }
                    }
                } else if (25 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            // Page size, orientation, export size and fit-to-page all come from
                            // the AppSettings instance and are read when the result arrives, not
                            // when the picker was opened.
                            AppSettings.setExportPath(path);
                            // The "no background" argument is the inverse of the pdfTransparent
                            // setting.
                            new PdfExporter().exportPdfFile(noteBase, path, FileUtils.toFileName(AppSettings.currentNote.getTitle()), NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName}, AppSettings.getInstance(noteBase).pageSize, AppSettings.getInstance(noteBase).pageOrientation, AppSettings.getInstance(noteBase).exportWidth, AppSettings.getInstance(noteBase).exportHeight, false, !AppSettings.getInstance(noteBase).pdfTransparent, AppSettings.getInstance(noteBase).pdfFitPage);
                        }
                    }
                } else if (63 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            AppSettings.setExportPath(path);
                            // The OBJECT extra may be missing; the possibly null value is passed
                            // to AudioConvertTask, which runs under a progress dialog.
                            String type = data.getStringExtra("OBJECT");
                            new TaskProgressDialog<>(noteBase, R.string.decompress_progress, -1, new AudioConvertTask(this, type, path)).show();
                        }
                    }
                } else if (24 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            AppSettings.setExportPath(path);
                            // Writes HTML for the current page only; fitting follows
                            // exportFitPage, and the last argument is always false here.
                            new HtmlExporter().exportToFiles(noteBase, path, NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName}, FileUtils.toFileName(AppSettings.currentNote.getTitle()), AppSettings.getInstance(noteBase).exportFitPage, false);
                        }
                    }
                } else if (26 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            AppSettings.setExportPath(path);
                            // Preview image export uses the export width and height, a background
                            // unless exportTransparent is set, a flag that is true only when
                            // pageOrientation is 0, and the configured column and row counts.
                            new PreviewExporter().exportToFile(noteBase, path, FileUtils.toFileName(AppSettings.currentNote.getTitle()), NoteStorage.storeForPath(AppSettings.currentFolder), new String[]{AppSettings.currentNote.pageName}, AppSettings.getInstance(noteBase).exportWidth, AppSettings.getInstance(noteBase).exportHeight, !AppSettings.getInstance(noteBase).exportTransparent, AppSettings.getInstance(noteBase).pageOrientation == 0, false, AppSettings.getInstance(noteBase).exportColumns, AppSettings.getInstance(noteBase).exportRows, false);
                        }
                    }
                } else if (70 == requestCode) {
                    // Acts only while FiiNote.detailText holds an AttachmentSpan2; the span writes
                    // a copy of its attachment to the chosen path using the editor text.
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null && ((FiiNote) noteBase).detailText != null && (((FiiNote) noteBase).detailText instanceof AttachmentSpan2)) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            AppSettings.setExportPath(path);
                            ((AttachmentSpan2) ((FiiNote) noteBase).detailText).saveCopyTo((FiiNote) noteBase, (FiiSpannableStringBuilder) noteBase.editor.getText(), path);
                            ((FiiNote) noteBase).detailText = null;
                        }
                    }
                } else if (19 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            // The restore receives the chosen path; unlike the export branches,
                            // this path is not saved as the export path.
                            BackupRestore.restoreFile(noteBase, path);
                        }
                    }
                } else if (52 == requestCode) {
                    // No FiiNote check here; the path is wrapped by AttachmentInfo.create and
                    // opened through ImportDialog, and any exception is ignored.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            AttachmentInfo link = AttachmentInfo.create(path);
                            try {
                                ImportDialog.openItem(noteBase, link, null);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (56 == requestCode) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String text = data.getStringExtra("result");
                        // Null or blank text is filtered out inside handleScannedText.
                        handleScannedText(noteBase, text);
                    }
                } else if (30 == requestCode || 49 == requestCode || 31 == requestCode || 33 == requestCode || 32 == requestCode) {
                    // Import group. An existing file is routed by its extension, whatever the
                    // request code: .pdf to PDF conversion, .txt to shared-file import, .notz/.fpt
                    // to the note chooser, .fne/.fnb to legacy import, and jpg/png/gif/bmp to
                    // cropping as type 62. Anything else, such as a directory, a missing file or
                    // another extension, falls to the request code: 32 shared import, 33 image
                    // folder import, 31 PDF, 30 note chooser, 49 legacy import.
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            if (FileUtils.toFile(path).isFile()) {
                                // Lower-casing makes the extension checks case-insensitive, so
                                // "A.PDF" matches ".pdf".
                                String lower = path.toLowerCase();
                                if (lower.endsWith(".pdf")) {
                                    startActivityForPath(noteBase, path);
                                    return;
                                }
                                if (lower.endsWith(".txt")) {
                                    ShareFileImporter.importSharedFile(noteBase, path, NoteStorage.storeForPath(AppSettings.currentFolder), null);
                                    return;
                                }
                                if (lower.endsWith(".notz") || lower.endsWith(".fpt")) {
                                    NoteDialogs.showNoteChooser(noteBase, path);
                                    return;
                                }
                                if (lower.endsWith(".fne") || lower.endsWith(".fnb")) {
                                    LegacyNoteParser.showImportPathDialog(noteBase, path, NoteStorage.storeForPath(AppSettings.currentFolder));
                                    return;
                                }
                                // The pattern string is split on ';' into four glob patterns for
                                // FileUtils.matchesAny.
                                if (FileUtils.matchesAny(lower, FileUtils.split("*.jpg;*.png;*.gif;*.bmp", ';'))) {
                                    // Images are cropped first with type 62, whose result branch
                                    // imports the result as a folder of images.
                                    insertFileWithOptions(FileUtils.toFile(path), -1, FileUtils.getExifRotation(path), 62, null, null, false, false);
                                    return;
                                }
                            }
                            if (32 == requestCode) {
                                ShareFileImporter.importSharedFile(noteBase, path, NoteStorage.storeForPath(AppSettings.currentFolder), null);
                            } else if (33 == requestCode) {
                                // Rotation -1 and no URL or title are passed, unlike the crop
                                // branches, which supply a rotation and URL.
                                ImageImport.importImageFolder(noteBase, path, NoteStorage.storeForPath(AppSettings.currentFolder), -1, false, null, null);
                            } else if (31 == requestCode) {
                                startActivityForPath(noteBase, path);
                            } else if (30 == requestCode) {
                                NoteDialogs.showNoteChooser(noteBase, path);
                            } else if (49 == requestCode) {
                                LegacyNoteParser.showImportPathDialog(noteBase, path, NoteStorage.storeForPath(AppSettings.currentFolder));
                            }
                        }
                    }
                } else if (3 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        // The PDF path and the page images come from separate extras; the note
                        // name is built from the PDF path within the current folder's store.
                        String path = data.getStringExtra("PDF_PATH");
                        NoteFolder folder = NoteStorage.storeForPath(AppSettings.currentFolder);
                        String name = NoteStorage.buildNotePath(noteBase, folder, path);
                        String[] stringArrayExtra = data.getStringArrayExtra("PDF2JPGS_PATH");
                        // An empty image list imports nothing, but the note name above has already
                        // been built.
                        if (stringArrayExtra.length > 0) {
                            ImageImporter.importImages(noteBase, stringArrayExtra, folder, name);
                        }
                    }
                } else if (13 == requestCode || 58 == requestCode) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            File file = FileUtils.toFile(path);
                            // The chosen file's parent directory is remembered as the next import
                            // directory before the attachment is inserted.
                            AppSettings.setImportDir(file.getParentFile().getAbsolutePath());
                            // Code 58 sets the third insertAttachment argument to true; code 13
                            // sets it to false.
                            noteBase.editor.categoryController.insertAttachment(file, file.getName(), 58 == requestCode, false);
                        }
                    }
                } else if (requestCode == 38) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK) {
                        // Like the place branch, the contact name becomes text that carries the
                        // contact URI as an attached link, and nothing is inserted unless both are
                        // present.
                        String contactName = data.getStringExtra("CONTACT_NAME");
                        if (contactName != null) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                noteBase.setDrawingMode(false);
                                noteBase.editor.categoryController.insertText((CharSequence) AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder(contactName), uri.toString(), 3, 7), true, false);
                            }
                        }
                    }
                } else if (requestCode == 39) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // The URI is inserted as a plain link through
                            // categoryController.insertLink.
                            noteBase.editor.categoryController.insertLink(uri.toString());
                        }
                    }
                } else if (requestCode == 40 || requestCode == 28) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK) {
                        // Bookmarks with an optional index: page "p3" with BOOKMARK_INDEX 5
                        // becomes "p3+5", and a missing index (-1) inserts "p3". Only code 28
                        // switches off drawing mode and passes true as the second argument.
                        String page = data.getStringExtra("BOOKMARK_PAGE");
                        if (page != null) {
                            if (requestCode == 28) {
                                noteBase.setDrawingMode(false);
                            }
                            int index = data.getIntExtra("BOOKMARK_INDEX", -1);
                            if (index == -1) {
                                noteBase.editor.categoryController.insertBookmark(page, requestCode == 28);
                            } else {
                                noteBase.editor.categoryController.insertBookmark(page + "+" + index, requestCode == 28);
                            }
                        }
                    }
                } else if (requestCode == 27 || requestCode == 29) {
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK) {
                        // Same as the previous branch without an index; here code 29 plays the
                        // role that 28 plays above.
                        String page = data.getStringExtra("BOOKMARK_PAGE");
                        if (page != null) {
                            if (requestCode == 29) {
                                noteBase.setDrawingMode(false);
                            }
                            noteBase.editor.categoryController.insertBookmark(page, requestCode == 29);
                        }
                    }
                } else if (requestCode >= 801 && requestCode < 1001) {
                    // Codes 801 to 1000 pick a badge file by slot: slot = requestCode - 801, so
                    // 801 fills slot 0 and 805 fills slot 4, up to slot 199.
                    if ((noteBase instanceof FiiNote) && resultCode == Activity.RESULT_OK) {
                        String stringExtra = data.getStringExtra("BOOKMARK_PAGE");
                        if (stringExtra != null) {
                            noteBase.editor.setBadgeFile(requestCode - 801, stringExtra);
                        }
                    }
                } else if (44 == requestCode) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // From API level 10 the cropped file comes from the CropImage result URI;
                        // below that it comes from the CROP_RESULT_PATH extra, and the two arms
                        // must be kept alike.
                        if (Build.VERSION.SDK_INT >= 10) {
                            String result = CropImage.getActivityResult(data).getUri().getPath();
                            int customInt = data.getIntExtra("CUSTOM_INT", -1);
                            String cropPath = data.getStringExtra("CROP_PATH");
                            String url = data.getStringExtra("CROP_URL");
                            String urlTitle = data.getStringExtra("CROP_URL_TITLE");
                            if (result != null) {
                                // In this arm, CROP_ROTATION is applied only when the cropper
                                // returned the original CROP_PATH file itself; a new output file
                                // gets 0. The older arm always applies the extra.
                                int rotation = result.equals(cropPath) ? data.getIntExtra("CROP_ROTATION", 0) : 0;
                                // A result with a URL and no custom slot (-1) is imported into the
                                // notes store as an image note with its URL and title; otherwise
                                // it is inserted into the editor.
                                if (url != null && customInt == -1) {
                                    ImageImport.importImageFolder(noteBase, result, NoteStorage.getNotesStore(), rotation, false, url, urlTitle);
                                } else {
                                    // The second argument is true when the result is a new file
                                    // and not the original CROP_PATH.
                                    noteBase.editor.selectionHandler.insertFile(FileUtils.toFile(result), !result.equals(cropPath), rotation, customInt, false, url);
                                }
                            }
                        } else {
                            String result = data.getStringExtra("CROP_RESULT_PATH");
                            int customInt = data.getIntExtra("CUSTOM_INT", -1);
                            String cropPath = data.getStringExtra("CROP_PATH");
                            String url = data.getStringExtra("CROP_URL");
                            String urlTitle = data.getStringExtra("CROP_URL_TITLE");
                            if (result != null) {
                                int rotation = data.getIntExtra("CROP_ROTATION", 0);
                                if (url != null && customInt == -1) {
                                    ImageImport.importImageFolder(noteBase, result, NoteStorage.getNotesStore(), rotation, false, url, urlTitle);
                                } else {
                                    noteBase.editor.selectionHandler.insertFile(FileUtils.toFile(result), !result.equals(cropPath), rotation, customInt, false, url);
                                }
                            }
                        }
                    }
                } else if (64 == requestCode) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        if (Build.VERSION.SDK_INT >= 10) {
                            String path = CropImage.getActivityResult(data).getUri().getPath();
                            String cropPath = data.getStringExtra("CROP_PATH");
                            // Imports the cropped file only when the current note already has a
                            // background and the cropper produced a new file; returning the
                            // original path does nothing.
                            if (path != null && AppSettings.currentNote.body.background != null && !path.equals(cropPath)) {
                                noteBase.editor.selectionHandler.importFile(FileUtils.toFile(path));
                            }
                        } else {
                            String path = data.getStringExtra("CROP_RESULT_PATH");
                            String cropPath = data.getStringExtra("CROP_PATH");
                            if (path != null && AppSettings.currentNote.body.background != null && !path.equals(cropPath)) {
                                noteBase.editor.selectionHandler.importFile(FileUtils.toFile(path));
                            }
                        }
                    }
                } else if (71 == requestCode) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        if (Build.VERSION.SDK_INT >= 10) {
                            CropImage.ActivityResult result = CropImage.getActivityResult(data);
                            // The cropped file's path is handed to sectionItems.copyFilePath.
                            noteBase.sectionItems.copyFilePath(result.getUri().getPath());
                        } else {
                            // In this arm, a missing CROP_RESULT_PATH passes null to copyFilePath.
                            noteBase.sectionItems.copyFilePath(data.getStringExtra("CROP_RESULT_PATH"));
                        }
                    }
                } else if (62 == requestCode) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        if (Build.VERSION.SDK_INT >= 10) {
                            String result = CropImage.getActivityResult(data).getUri().getPath();
                            String url = data.getStringExtra("CROP_URL");
                            String urlTitle = data.getStringExtra("CROP_URL_TITLE");
                            if (result != null) {
                                // The same rotation rule as the 44 branch; every 62 result is
                                // imported into the notes store as an image note, with URL and
                                // title possibly null.
                                int rotation = result.equals(data.getStringExtra("CROP_PATH"))
                                        ? data.getIntExtra("CROP_ROTATION", 0) : 0;
                                ImageImport.importImageFolder(noteBase, result, NoteStorage.getNotesStore(), rotation, false, url, urlTitle);
                            }
                        } else {
                            String result = data.getStringExtra("CROP_RESULT_PATH");
                            String url = data.getStringExtra("CROP_URL");
                            String urlTitle = data.getStringExtra("CROP_URL_TITLE");
                            if (result != null) {
                                int rotation = data.getIntExtra("CROP_ROTATION", 0);
                                ImageImport.importImageFolder(noteBase, result, NoteStorage.getNotesStore(), rotation, false, url, urlTitle);
                            }
                        }
                    }
                } else if (57 == requestCode) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        if (Build.VERSION.SDK_INT >= 10) {
                            String result = CropImage.getActivityResult(data).getUri().getPath();
                            // Any CUSTOM_INT other than -1 makes insertImage apply alignment 1 and
                            // mode 3.
                            boolean custom = data.getIntExtra("CUSTOM_INT", -1) != -1;
                            String cropPath = data.getStringExtra("CROP_PATH");
                            if (result != null) {
                                // The last argument to insertImage is true when the cropper
                                // produced a new file; it is passed on to FileUtils.copyToDir.
                                insertImage(result, result.equals(cropPath) ? data.getIntExtra("CROP_ROTATION", 0) : 0, custom, !result.equals(cropPath));
                            }
                        } else {
                            String result = data.getStringExtra("CROP_RESULT_PATH");
                            boolean custom = data.getIntExtra("CUSTOM_INT", -1) != -1;
                            String cropPath = data.getStringExtra("CROP_PATH");
                            if (result != null) {
                                insertImage(result, data.getIntExtra("CROP_ROTATION", 0), custom, !result.equals(cropPath));
                            }
                        }
                    }
                } else if (59 == requestCode) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            File file2 = FileUtils.toFile(path);
                            // The attachment is inserted under the file's own name, with both
                            // flags false.
                            noteBase.editor.categoryController.insertAttachment(file2, file2.getName(), false, false);
                        }
                    }
                } else if (60 == requestCode) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            File file3 = FileUtils.toFile(path);
                            // .mp3 files (any case) become attachments with the last flag set;
                            // every other file goes to selectionHandler.insertFile.
                            if (path.toLowerCase().endsWith(".mp3")) {
                                noteBase.editor.categoryController.insertAttachment(file3, file3.getName(), false, true);
                            } else {
                                noteBase.editor.selectionHandler.insertFile(file3, false, 0, -1, true, null);
                            }
                        }
                    }
                } else if ((6 == requestCode || 5 == requestCode || 12 == requestCode || 10 == requestCode
                        || requestCode >= FiiNote.ACTION_PIC_EX && requestCode < FiiNote.ACTION_PIC_EX_M)
                        && resultCode == Activity.RESULT_OK) {
                    // This branch, unlike the others, checks RESULT_OK in its own condition. A
                    // null data intent gives a null URI, so the branches below take their no-path
                    // routes.
                    Uri uri = data != null ? data.getData() : null;
                    String path = FileUtils.getPath(noteBase, uri);
                    // Code 12 is routed by MIME type: video is inserted directly, image is cropped
                    // as type 44 with its rotation, and any other or unknown type is ignored. With
                    // no file path, the intent itself is imported with index -1.
                    if (12 == requestCode) {
                        if (path != null) {
                            String type = noteBase.mimeResolver.getMimeType(FileUtils.getExtension(path));
                            if (type != null && type.startsWith("video")) {
                                noteBase.editor.selectionHandler.insertFile(FileUtils.toFile(path), false, 0, -1, true, null);
                            } else if (type != null && type.startsWith("image")) {
                                insertFileWithOptions(FileUtils.toFile(path), -1, FileUtils.getRotation(noteBase, path), 44, null, null, false, false);
                            }
                        } else {
                            noteBase.editor.selectionHandler.importFromIntent(data, false, -1);
                        }
                    } else if (6 != requestCode && 5 != requestCode) {
                        // The same MIME routing as code 12, but the offset from
                        // FiiNote.ACTION_PIC_EX is passed on as the slot: ACTION_PIC_EX + 3 gives
                        // 3.
                        if (requestCode >= FiiNote.ACTION_PIC_EX && requestCode < FiiNote.ACTION_PIC_EX_M) {
                            if (path != null) {
                                String type = noteBase.mimeResolver.getMimeType(FileUtils.getExtension(path));
                                if (type != null && type.startsWith("video")) {
                                    noteBase.editor.selectionHandler.insertFile(FileUtils.toFile(path), false, 0, requestCode - FiiNote.ACTION_PIC_EX, true, null);
                                } else if (type != null && type.startsWith("image")) {
                                    insertFileWithOptions(FileUtils.toFile(path), requestCode - FiiNote.ACTION_PIC_EX, FileUtils.getRotation(noteBase, path), 44, null, null, false, false);
                                }
                            } else {
                                noteBase.editor.selectionHandler.importFromIntent(data, false, requestCode - FiiNote.ACTION_PIC_EX);
                            }
                        } else if (path != null) {
                            // Only code 10 reaches here: a resolved path is inserted directly,
                            // with the second argument true.
                            noteBase.editor.selectionHandler.insertFile(FileUtils.toFile(path), true, 0, -1, true, null);
                        } else {
                            // Without a file path, OpenFileTask writes the content from the intent
                            // to fiinote_temp.mp4 in external storage under a progress dialog.
                            File file6 = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.mp4");
                            new TaskProgressDialog<>(noteBase, R.string.decompress_progress, -1, new OpenFileTask(this, file6, data)).show();
                        }
                    } else {
                        // Codes 5 and 6: when no file path resolves, the image is loaded from the
                        // intent into fiinote_temp.jpg through BitmapCache.loader, and a null
                        // result ends the handler.
                        if (path == null) {
                            File file = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
                            CachedBitmap cached = BitmapCache.loader.load(noteBase, data, file.getAbsolutePath(), null);
                            if (cached == null) {
                                return;
                            }
                            // Only the saved file is needed from here on, so the decoded bitmap is
                            // freed at once.
                            cached.bitmap.recycle();
                            path = file.getAbsolutePath();
                        }
                        // Code 5 sends mask 0 to the crop launcher and code 6 sends -1, with the
                        // rotation read from the path.
                        insertFile(path, FileUtils.getRotation(noteBase, path), 5 == requestCode);
                    }
                }
            }
        }
    }

}
