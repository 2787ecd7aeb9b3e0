/*
 * Renders notes, which hold drawn strokes and styled text, into JPEG or PNG page images.
 * showExportDialog records the screen-based content width and height cap, then runs a task that
 * calls prepare. prepare renders one note into a temporary preview. done saves the chosen size and
 * then either exports to Pictures or opens a picker. exportToFile renders every selected note on a
 * progress dialog through PreviewShareTask. All paths meet in renderPage, which sizes the page,
 * draws it and appends the file, share URI and title to the shared lists that the dialogs read
 * afterwards.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.android.TextConstants;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.editor.gesture2.NoteRenderer;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public final class PreviewExporter implements ExportOptions {
    /**
     * Edge inset around content: 5 dp in pixels, fixed at construction.
     */
    private final float margin;
    private NoteFolder source;
    private String[] paths;
    private Activity activity;
    private int contentWidth;
    private int maxHeight;
    private boolean saveToGallery;
    /**
     * Size of the last rendered page, seeded by prepare and overwritten by each successful
     * renderPage.
     */
    int w;
    int h;
    /**
     * Filled in render order by renderPage. Only prepare clears them.
     */
    ArrayList<String> exportedPaths = new ArrayList<>();
    ArrayList<Parcelable> shareUris = new ArrayList<>();
    StringBuilder titles = new StringBuilder();

    public PreviewExporter() {
        this.margin = AppSettings.density * 5F;
    }

    public final void showExportDialog(Activity activity, NoteFolder source, String[] selectedPaths, boolean drawBackground, boolean drawGrid, boolean useJpeg, boolean keepDensity, boolean saveToGallery) {
        this.saveToGallery = saveToGallery;
        this.activity = activity;
        this.source = source;
        this.paths = selectedPaths;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int horizontalPadding = (int) (14F * AppSettings.density);
        // Example at density 2 on a 1080-pixel-wide screen: padding 28, margin 10, so 1080 - (28 -
        // 10) * 2 = 1044.
        this.contentWidth = (int) (metrics.widthPixels - (horizontalPadding - margin) * 2F);
        // Keeps the screen's aspect ratio: 1044 * 1920 / 1080 = 1856. The long multiply avoids int
        // overflow.
        this.maxHeight = (int) ((long) contentWidth * metrics.heightPixels / metrics.widthPixels);
        Task task = new PreviewExportTask(this, drawGrid, drawBackground, useJpeg, keepDensity, activity, saveToGallery);
        // -1 is passed where no per-note progress is counted, unlike exportToFile.
        new TaskProgressDialog<>(activity, R.string.loading_note, -1, task).show();
    }

    /**
     * Returns false only when no bitmap can be acquired. It returns true when there is nothing to
     * draw, when the size is not positive, and after drawing even if no file path came back.
     */
    final boolean renderPage(Context context, NoteDocument note, File outputFile, boolean drawBackground, boolean drawGrid, boolean useJpeg, boolean keepDensity, int targetWidth, int targetHeight) {
        CachedBitmap measurement = null;
        try {
            int textHeight = 0;
            StaticLayout textLayout = null;
            float scale = note.scaleFactor(0);
            // Example: scale 1 at density 2 gives 58.4 px. Half of it is passed to the renderer
            // below.
            float paddingBottom = 29.2F * scale * AppSettings.density;

            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.linkColor = AppSettings.getInstance((Context) null).linkColor;
            // The text color depends on note.isItalic(): the settings' darkTextColor when true,
            // black otherwise.
            paint.setColor(note.isItalic() ? AppSettings.getInstance((Context) null).darkTextColor : Color.BLACK);
            paint.setTextSize(22F * scale * AppSettings.density);
            paint.setTypeface(note.getTypeface());

            // With automatic sizing, text is measured first at content width minus margins and the
            // note's padding. The height feeds the mixed-content case below.
            if ((targetWidth == 0 || targetHeight == 0) && note.text != null) {
                note.text.setLineHeight(TextConstants.lineHeight);
                textLayout = MyStaticLayout.newStaticLayout(note.text, paint, (int) (this.contentWidth - margin * 2F - note.computePadding() * scale * AppSettings.density), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[note.getSpacingTop()], 0F, true, note.rtl);
                textHeight = textLayout.getHeight();
            }

            int height;
            if (AppSettings.getInstance((Context) null).imageSizeMode != 2 && (targetWidth == 0 || targetHeight == 0)) {
                // Text-only note: the page is content-width wide and as tall as the text plus
                // bottom padding.
                if (note.body.isEmpty()) {
                    if (note.text == null || note.text.length() == 0) {
                        // An empty note produces no file but still counts as success.
                        return true;
                    }
                    targetWidth = this.contentWidth;
                    // The text is laid out again without the note padding, so the earlier
                    // measurement is replaced.
                    textLayout = MyStaticLayout.newStaticLayout(note.text, paint, (int) (targetWidth - margin * 2F), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[note.getSpacingTop()], 0F, true, note.rtl);
                    textHeight = textLayout.getHeight();
                    float contentHeight = textHeight;
                    height = (int) (contentHeight + paddingBottom);
                } else if (note.text == null || note.text.length() == 0) {
                    // Drawing-only note: the page wraps the stroke bounds. Example: x from 100 to
                    // 700 at scale 1 with margin 10 gives 620 wide.
                    targetWidth = (int) ((note.body.maxX - note.body.minX) * scale + margin * 2F);
                    height = (int) ((note.body.maxY - note.body.minY) * scale + margin * 2F);
                } else {
                    targetWidth = this.contentWidth;
                    // Widen past content width only if strokes reach further. Example: maxX 500,
                    // padding 10, density 2, scale 1 gives 540, so 1044 stays.
                    float targetRight = (note.body.maxX + note.computePadding() * AppSettings.density) * scale + margin * 2F;
                    if (targetWidth < targetRight) {
                        targetWidth = (int) targetRight;
                    }
                    float contentHeight = note.body.maxY * scale;
                    // Height follows whichever is lower on the page, the strokes' bottom or the
                    // text.
                    if (!(contentHeight > textHeight)) {
                        contentHeight = textHeight;
                    }
                    height = (int) (contentHeight + paddingBottom);
                }
                // Grow short pages to at least the width, capped at the screen-proportional height
                if (AppSettings.getInstance((Context) null).imageSizeMode == 1 && height < maxHeight) {
                    // Example: width 1044, height 600, cap 1856 gives 1044. A width of 2000 would
                    // be cut back to 1856.
                    if (height < targetWidth) {
                        height = targetWidth;
                    }
                    if (height > maxHeight) {
                        height = maxHeight;
                    }
                }
            } else {
                // Size mode 2 or an explicit size: the width is fixed and the height is at least
                // targetHeight. Automatic sizing falls back to one screen's proportions.
                if (targetWidth == 0 || targetHeight == 0) {
                    targetWidth = this.contentWidth;
                    targetHeight = maxHeight;
                }
                if (note.text != null) {
                    note.text.setLineHeight(TextConstants.lineHeight);
                    textLayout = MyStaticLayout.newStaticLayout(note.text, paint, (int) (targetWidth - margin * 2F - note.computePadding() * scale * AppSettings.density), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[note.getSpacingTop()], 0F, true, note.rtl);
                    textHeight = textLayout.getHeight();
                }
                float contentHeight = note.body.maxY * scale;
                // Example: body bottom 400, text 900, padding 58 gives 958, which rises to a
                // targetHeight of 1856.
                height = Math.max((int) ((contentHeight > textHeight ? contentHeight : textHeight) + paddingBottom), targetHeight);
            }

            if (!keepDensity) {
                // Without density, sizes become dp-sized pixels. Example: 1044x1856 at density 2
                // becomes 522x928.
                targetWidth = (int) (targetWidth / AppSettings.density);
                height = (int) (height / AppSettings.density);
            }

            // Stroke bounds or divisions can leave zero or negative sizes. These are skipped as
            // success rather than allocating.
            if (targetWidth <= 0 || height <= 0) {
                return true;
            }
            measurement = BitmapCache.acquire(targetWidth, height, 0, 0);
            if (measurement == null) {
                // Failing to get a bitmap is the only failure case. Callers abort the remaining
                // notes.
                return false;
            }
            // Maps layout pixels onto the bitmap. With scale 1 and density 2 without keepDensity,
            // this gives 0.5.
            float scaleFactor = 1F / measurement.scale;
            if (!keepDensity) {
                scaleFactor /= AppSettings.density;
            }

            String exportedPath = NoteRenderer.renderPageImage(
                    context, note, outputFile, measurement.bitmap, margin,
                    textLayout, scaleFactor, paddingBottom / 2F, drawBackground, drawGrid, useJpeg, 0, true
            );
            // Nothing is recorded when the renderer returns no path. The method still returns true
            // below.
            if (exportedPath != null) {
                // Bitmap dimensions multiplied by measurement.scale. A later page overwrites an
                // earlier one.
                this.w = (int) (measurement.bitmap.getWidth() * measurement.scale);
                this.h = (int) (measurement.bitmap.getHeight() * measurement.scale);
                // Titles are joined with semicolons, for example "A;B", for the share dialog.
                if (titles.length() != 0) {
                    titles.append(";");
                }
                titles.append(note.getTitle());
                shareUris.add(FileUtils.getUriForFile(context, new File(exportedPath)));
                exportedPaths.add(exportedPath);
            }
            return true;
        } finally {
            // The bitmap is recycled even on early return or exception, so it must not outlive
            // this call.
            if (measurement != null) {
                measurement.bitmap.recycle();
            }
        }
    }

    @Override
    public final PreviewResult prepare(boolean drawGrid, boolean drawBackground, boolean useJpeg, int pageLimit, int scaleMode, String pathArg, boolean outw, boolean outh, boolean exportAll, int width, int height) {
        // Each preview starts with empty lists, so index 0 below is this call's file.
        this.exportedPaths.clear();
        this.shareUris.clear();
        this.titles.setLength(0);

        // Passing 0 for width or height makes renderPage choose the size.
        this.w = width;
        this.h = height;

        // The import folder under the temp directory is wiped and recreated. No previous preview
        // file survives there.
        File fii3File = new File(StoragePaths.getTempFile(), "import/");
        FileUtils.deleteRecursively(fii3File);
        fii3File.mkdirs();
        FileUtils.prepareDirectory(StoragePaths.getTempFile());
        for (String path : this.paths) {
            NoteEntry item;
            if (this.source == null) {
                item = NoteStorage.findNote(path, null, false);
            } else {
                item = this.source.findEntry(path);
            }

            if (item != null) {
                NoteDocument note = NoteDocument.loadFromInfo(item, -1, false, false);
                // Missing, unloadable and encrypted notes are skipped in favor of the next path.
                if (note != null && !note.encrypted) {
                    if (note.text != null) {
                        // Text trimmed to nothing is dropped, so renderPage treats the note as
                        // drawing-only.
                        SpanUtils.trim((SpannableStringBuilder) note.text);
                        if (note.text.length() == 0) {
                            note.text = null;
                        }
                    }

                    final File previewFile = new File(fii3File, useJpeg ? "preview.jpg" : "preview.png");
                    // scaleMode 0 means keep density.
                    if (!renderPage(this.activity, note, previewFile, drawBackground, drawGrid, useJpeg, scaleMode == 0, w, h))
                        return null;
                    // Stops after the first loadable unencrypted note, even if it rendered
                    // nothing. In that case the result is null.
                    break;
                }
            }
        }

        if (exportedPaths.size() != 0) {
            // With several notes selected, h is reported as 0, so only the width is fixed.
            if (this.paths.length > 1) {
                h = 0;
            }
            return new PreviewResult(exportedPaths.get(0), w, h);
        }

        return null;
    }

    @Override
    public final void done() {
        // The chosen size is stored in settings before exporting.
        AppSettings.setExportSize(w, h);
        if (this.saveToGallery) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
            // Exports to Pictures under a millisecond timestamp name. It uses JPEG and name
            // sorting, takes keepDensity from pageOrientation == 0, and fixes the page at w by h.
            exportToFile(this.activity, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), "" + System.currentTimeMillis(), this.source, this.paths, AppSettings.getInstance((Context) null).exportWidth, AppSettings.getInstance((Context) null).exportHeight, true, AppSettings.getInstance((Context) null).pageOrientation == 0, true, w, h, true);
        } else {
            EditorIntentHandler.startPickerWithType(this.activity, 26, null, false, NoteStorage.storagePaths(), AppSettings.getInstance(activity).lastDirectory);
        }
    }

    public final void exportToFile(Activity activity, String savePath, String exportName, NoteFolder source, String[] selectedPaths, boolean drawBackground, boolean drawGrid, boolean useJpeg, boolean keepDensity, boolean sortByName, int w, int h, boolean saveToGallery) {
        this.saveToGallery = saveToGallery;
        // Without savePath, the output is clip/clip.jpg under the temp directory whatever useJpeg
        // says. Otherwise it is a unique sanitized name with a matching extension.
        File file = savePath == null ? new File((new StringBuilder()).append(StoragePaths.getTempFile()).append("/clip/clip.jpg").toString()) : FileUtils.uniqueFile(savePath, FileUtils.sanitizeName(exportName), useJpeg ? ".jpg" : ".png");
        if (savePath == null) {
            file.getParentFile().mkdirs();
            FileUtils.prepareDirectory(StoragePaths.getTempFile());
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Recomputed here with the same formula as showExportDialog, so renderPage has valid
        // bounds even when no preview ran first.
        contentWidth = (int) (dm.widthPixels - ((int) (14F * AppSettings.density) - margin) * 2F);
        maxHeight = (int) ((long) contentWidth * dm.heightPixels / dm.widthPixels);
        // The progress maximum is the note count only for several notes, matching the one
        // increment per path that PreviewShareTask makes.
        TaskProgressDialog progress = new TaskProgressDialog<>(activity, R.string.loading_note, selectedPaths.length > 1 ? selectedPaths.length : -1, null);
        // The task is attached after construction because it needs the dialog to report progress.
        progress.setTask(new PreviewShareTask(this, selectedPaths, file, source, progress, sortByName, useJpeg, activity, drawBackground, drawGrid, keepDensity, w, h, savePath, saveToGallery));
        progress.show();
    }
}
