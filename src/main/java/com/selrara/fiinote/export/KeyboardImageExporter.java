/*
 * Renders the current note to a single image and delivers it from either of two input hosts.
 * shareToKeyboard and shareFromIme first size the page from the note's text layout and drawing
 * bounds, storing layout, bitmapWidth, layoutWidth, bitmapHeight, scale and padding in fields.
 * They then call renderPage, which leaves its output in bitmap and possibly scratchBitmap. The
 * image is committed as a file path, saved and media-scanned, written to a capture output uri or
 * returned inline, and each share method recycles both bitmaps in its finally block.
 */
package com.selrara.fiinote.export;

import com.wallet.univer.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.android.TextConstants;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.editor.gesture2.NoteRenderer;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.FiiKeyboard;
import com.selrara.fiinote.wxapi.FiiNoteIME;

import java.io.File;
import java.io.OutputStream;

public final class KeyboardImageExporter {
    /**
     * Cached number of the numbered DCIM file: -2 means the directory has not been listed yet, -1
     * means no numbered file was found.
     */
    private static int lastIndex = -2;

    private Bitmap bitmap;
    private Bitmap scratchBitmap;
    /**
     * Margin around the drawn content, 5 dp; for example 10 px at a density of 2.
     */
    private final float inset = 5.0F * AppSettings.density;
    ExtendedInputHost keyboard;
    int bitmapWidth;
    int layoutWidth;
    int bitmapHeight;
    /**
     * Text layout built by a share method and drawn by renderPage; it is assigned only when the
     * note has text.
     */
    StaticLayout layout = null;
    MediaScannerConnection scanner;
    float scale;
    float padding;
    final Handler handler = new ResultHandler(this);

    private static int findLastInvokeIndex() {
        // The directory is listed only while the cache holds -2; later calls return the cached
        // value.
        if (lastIndex == -2) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!dir.exists()) {
                dir = StoragePaths.getTempFile();
            }

            String[] names = dir.list();
            // The first matching name that list() returns sets the index; a null listing counts as
            // empty.
            for (String name : names != null ? names : new String[0]) {
                if (name.startsWith("fiinote_keyboard__invoke")) {
                    int dot = name.lastIndexOf('.');
                    if (dot == -1) {
                        lastIndex = -1;
                        return -1;
                    }

                    // The prefix is 24 characters long, so the number sits between it and the last
                    // dot: fiinote_keyboard__invoke7.png gives 7, and an unparsable suffix gives
                    // -1.
                    int parsed = FileUtils.parseInt(name.substring(24, dot), -1);
                    lastIndex = parsed;
                    return parsed;
                }
            }

            lastIndex = -1;
            return -1;
        } else {
            return lastIndex;
        }
    }

    /**
     * Draws the note into a bitmap from BitmapCache, stores it in bitmap and returns the string
     * from NoteRenderer, or null. A note with a background is drawn at the background's size;
     * otherwise the page is bitmapWidth by bitmapHeight. When acquisition fails nothing is stored,
     * so callers test bitmap for null. A nonzero boolMode restyles the note first, calling
     * updateItalic with 2 when that colour is not dark and 1 when it is.
     */
    private String renderPage(ExtendedInputHost host, NoteDocument note, boolean allowFast, int boolMode, float scale, boolean reuse) {
        // Recycled only when rendering fails before the bitmap is handed over
        CachedBitmap holder = null;

        try {
            if (note.body.background != null) {
                holder = BitmapCache.acquire(note.body.background.width, note.body.background.height, 0, allowFast ? 230400 : 0);
                if (holder == null) {
                    return null;
                }

                if (boolMode != 0) {
                    note.updateFontSettings(null, boolMode, 0, 4);
                    note.updateItalic(!FileUtils.isDarkColor(boolMode) ? 2 : 1);
                }

                // Pages with a background are drawn directly onto the bitmap
                Context context = (Context) host;
                Bitmap target = holder.bitmap;
                StaticLayout textLayout = this.layout;
                // Drawing is scaled by the inverse of holder.scale, so a holder scale of 2 draws
                // the page at half size.
                float pageScale = 1.0F / holder.scale;
                Path path = new Path();
                // With a colour mode the page is filled with the note's text colour made opaque by
                // setting the alpha byte; otherwise it is cleared to transparent.
                int backgroundColor = boolMode != 0 ? note.getTextColor() | 0xff000000 : 0;
                target.eraseColor(backgroundColor);
                // The shared primary render paint is given the same background colour before the
                // layer contents are drawn.
                ColorRegistry.primary.renderPaints.backgroundPaint.setColor(backgroundColor);
                Canvas canvas = new Canvas(target);
                canvas.save();
                canvas.scale(pageScale, pageScale);
                Layer.drawContents(context, ColorRegistry.primary, canvas, path, scale, note, null,
                        note.body.background != null, true);
                if (textLayout != null) {
                    textLayout.draw(canvas);
                }
                // Restoring before the watermark puts the watermark in bitmap pixels rather than
                // at page scale.
                canvas.restore();
                if (!reuse && !AppSettings.isPremium(context)) {
                    TextPaint watermarkPaint = new TextPaint(1);
                    watermarkPaint.setTextAlign(Paint.Align.RIGHT);
                    watermarkPaint.setColor(-65536);
                    String watermark = AppSettings.watermark;
                    watermarkPaint.setTextSize(8.0F * AppSettings.scaledDensity);
                    Paint.FontMetrics fontMetrics = watermarkPaint.getFontMetrics();
                    // The watermark is right-aligned 3 sp in from the bottom-right corner and
                    // raised by the font's descent so descenders stay inside the bitmap.
                    canvas.drawText(watermark, target.getWidth() - 3.0F * AppSettings.scaledDensity,
                            target.getHeight() - 3.0F * AppSettings.scaledDensity - fontMetrics.descent, watermarkPaint);
                }

                // Nulling holder after handing its bitmap over keeps the finally block from
                // recycling it.
                this.scratchBitmap = null;
                this.bitmap = holder.bitmap;
                holder = null;
                return null;
            }

            holder = BitmapCache.acquire(this.bitmapWidth, this.bitmapHeight, 0, allowFast ? 230400 : 0);
            if (holder == null) {
                return null;
            }

            if (boolMode != 0) {
                note.updateFontSettings(null, boolMode, 0, 4);
                note.updateItalic(!FileUtils.isDarkColor(boolMode) ? 2 : 1);
            }

            String result = NoteRenderer.renderPageImage((Context) host, note, null, holder.bitmap, this.inset, this.layout, 1.0F / holder.scale, this.padding / 2.0F, false, false, boolMode != 0, this.layoutWidth, !reuse);
            this.scratchBitmap = null;
            this.bitmap = holder.bitmap;
            holder = null;
            // A reused render whose bitmap is wider than its layout is rendered again if it is
            // more than 4.1 times as wide as tall: with bitmapHeight 200 the cap is 820, so
            // bitmapWidth 1000 gets a second bitmap max(layoutWidth, 820) wide, kept in
            // scratchBitmap, and that render's string is returned.
            if (reuse && this.bitmapWidth > this.layoutWidth) {
                int maxWidth = (int)((float)this.bitmapHeight * 4.1F);
                if (this.bitmapWidth <= maxWidth) {
                    return result;
                }

                holder = BitmapCache.acquire(Math.max(this.layoutWidth, maxWidth), this.bitmapHeight, 0, 102400);
                if (holder == null) {
                    return null;
                }

                if (boolMode != 0) {
                    note.updateFontSettings(null, boolMode, 0, 4);
                    note.updateItalic(!FileUtils.isDarkColor(boolMode) ? 2 : 1);
                }

                String secondResult = NoteRenderer.renderPageImage((Context) host, note, null, holder.bitmap, this.inset, this.layout, 1.0F / holder.scale, this.padding / 2.0F, false, false, boolMode != 0, this.layoutWidth, false);
                this.scratchBitmap = holder.bitmap;
                holder = null;
                return secondResult;
            }

            return result;
        } finally {
            if (holder != null) {
                holder.bitmap.recycle();
            }

        }
    }

    /**
     * Renders the current note for FiiKeyboard. Outside input modes 2 and 3 it saves the image as
     * a temp file and commits that file's path as text. In those modes it saves a numbered DCIM
     * file, deletes the previous one and hands both to MediaScanClient. A nonzero option selects
     * JPEG and is also passed to renderPage as its colour mode.
     */
    public final void shareToKeyboard(FiiKeyboard keyboard, int option) {
        this.keyboard = keyboard;
        DisplayMetrics displayMetrics = keyboard.getResources().getDisplayMetrics();
        // Text width is the screen width less twice (14 dp truncated minus inset): at density 2
        // that is 28 - 10 = 18 px per side, so 1080 px gives 1044.
        int textWidth = (int)((float)displayMetrics.widthPixels - 2.0F * ((float)((int)(14.0F * AppSettings.density)) - this.inset));
        this.scale = AppSettings.currentNote.scaleFactor(0);
        // Padding is 29.2 dp at the note's scale; it is added to the measured height, and half of
        // it to the measured text width.
        this.padding = 29.2F * this.scale * AppSettings.density;
        TextPaint paint = new TextPaint(1);
        paint.linkColor = AppSettings.get((Context) null).linkColor;
        // Text uses the settings colour only when isItalic is true, and black otherwise.
        paint.setColor(AppSettings.currentNote.isItalic() ? AppSettings.get((Context) null).textColor : Color.BLACK);
        paint.setTextSize(22.0F * this.scale * AppSettings.density);
        paint.setTypeface(AppSettings.currentNote.getTypeface());
        // The shorter screen side less 28 dp serves as the minimum bitmap width: 1080 by 1920 at
        // density 2 gives 1024.
        int tinyHeight = (int)((float)Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - 14.0F * AppSettings.density * 2.0F);
        // After this forced save, if the note's file exists, currentNote is replaced by a new note
        // loaded from the default template, and all the measuring below reads that replacement.
        AppSettings.currentNote.dirty = true;
        AppSettings.currentNote.saveNote(keyboard, false, false, false);
        if ((new File(AppSettings.currentNote.getNoteFilePath())).exists()) {
            AppSettings.currentNote = new NoteDocument(null, null, null, null);
            AppSettings.currentNote.pageName = null;
            AppSettings.currentNote.reloadFrom(-1, TemplateStore.defaultTemplate);
        }

        // With a background, text wraps to the background width less insets and padding, and
        // renderPage uses the background size, so the bitmap size fields are not set here.
        if (AppSettings.currentNote.body.background != null) {
            if (AppSettings.currentNote.text != null) {
                AppSettings.currentNote.text.setLineHeight(TextConstants.lineHeight);
                this.layout = MyStaticLayout.newStaticLayout(AppSettings.currentNote.text, paint, (int)(AppSettings.currentNote.body.background.width - 2.0F * this.inset - AppSettings.currentNote.computePadding() * this.scale * AppSettings.density), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()], 0.0F, true, AppSettings.currentNote.rtl);
                this.layout.getHeight();
            }
        } else {
            int layoutHeight = 0;
            if (AppSettings.currentNote.text != null) {
                AppSettings.currentNote.text.setLineHeight(TextConstants.lineHeight);
                this.layout = MyStaticLayout.newStaticLayout(AppSettings.currentNote.text, paint, (int)((float)textWidth - 2.0F * this.inset - AppSettings.currentNote.computePadding() * this.scale * AppSettings.density), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()], 0.0F, true, AppSettings.currentNote.rtl);
                layoutHeight = this.layout.getHeight();
            }

            // Without a background there are three cases: text only, text with a drawing, and
            // drawing only; a note with neither hides the panel and sends nothing.
            if (AppSettings.currentNote.body.isEmpty()) {
                if (AppSettings.currentNote.text != null && AppSettings.currentNote.text.length() != 0) {
                    // The width is the text's natural width plus half the padding, capped at
                    // textWidth; only bitmapWidth is then raised to at least tinyHeight, while
                    // layoutWidth keeps the text width.
                    this.layoutWidth = this.bitmapWidth = Math.min(textWidth, (int)(StaticLayout.getDesiredWidth(AppSettings.currentNote.text, keyboard.editText.getPaint()) + this.padding / 2.0F));
                    if (this.bitmapWidth < tinyHeight) {
                        this.bitmapWidth = tinyHeight;
                    }

                    this.bitmapHeight = (int)((float)layoutHeight + this.padding);
                } else {
                    keyboard.hidePanel();
                    return;
                }
            } else if (AppSettings.currentNote.text != null && AppSettings.currentNote.text.length() != 0) {
                this.layoutWidth = this.bitmapWidth = Math.min(textWidth, (int)(StaticLayout.getDesiredWidth(AppSettings.currentNote.text, keyboard.editText.getPaint()) + this.padding / 2.0F));
                if (this.bitmapWidth < tinyHeight) {
                    this.bitmapWidth = tinyHeight;
                }

                // The drawing's right edge plus note padding, scaled and inset on both sides, is a
                // floor for both widths.
                float minWidth = (AppSettings.currentNote.body.maxX + AppSettings.currentNote.computePadding() * AppSettings.density) * this.scale + 2.0F * this.inset;
                if ((float)this.bitmapWidth < minWidth) {
                    this.bitmapWidth = (int)minWidth;
                }

                if ((float)this.layoutWidth < minWidth) {
                    this.layoutWidth = (int)minWidth;
                }

                float noteHeight = AppSettings.currentNote.body.maxY * this.scale;
                // The negated comparison takes layoutHeight whenever the drawing is not taller,
                // including when the drawing height is NaN.
                if (!(noteHeight > (float)layoutHeight)) {
                    noteHeight = (float)layoutHeight;
                }

                this.bitmapHeight = (int)(noteHeight + this.padding);
            } else {
                // Drawing only: the bitmap spans the scaled bounding box plus an inset on each
                // side, and only its width is raised to tinyHeight.
                this.layoutWidth = this.bitmapWidth = (int)((AppSettings.currentNote.body.maxX - AppSettings.currentNote.body.minX) * this.scale + 2.0F * this.inset);
                this.bitmapHeight = (int)((AppSettings.currentNote.body.maxY - AppSettings.currentNote.body.minY) * this.scale + 2.0F * this.inset);
                if (this.bitmapWidth < tinyHeight) {
                    this.bitmapWidth = tinyHeight;
                }
            }
        }

        // reuse is true here, so no watermark is drawn and a very wide page may also produce
        // scratchBitmap.
        this.renderPage(keyboard, AppSettings.currentNote, true, option, this.scale, true);
        if (this.bitmap == null) {
            Toast.makeText(keyboard, R.string.image_render_failed, Toast.LENGTH_LONG).show();
            keyboard.hidePanel();
            return;
        }

        try {
            StoragePaths.getTempFile().mkdirs();
            // The temp directory is emptied before each share, which also removes the previous
            // invoke file.
            FileUtils.clearDir(StoragePaths.getTempFile());
            File target;
            if (keyboard.inputMode != 3 && keyboard.inputMode != 2) {
                target = new File(StoragePaths.getTempFile() + "/invoke" + (option != 0 ? ".jpg" : ".png"));
                if (!BitmapCache.saveBitmap(this.bitmap, target, option != 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG)) {
                    Toast.makeText(keyboard, R.string.image_render_failed, Toast.LENGTH_LONG).show();
                    keyboard.hidePanel();
                    return;
                }

                String absolute = target.getAbsolutePath();
                InputConnection connection = keyboard.getCurrentInputConnection();
                connection.commitText(absolute, 1);
                keyboard.hidePanel();
                return;
            } else {
                // DCIM falls back to the temp directory when absent, the same directory that
                // findLastInvokeIndex lists.
                File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (!dcim.exists()) {
                    dcim = StoragePaths.getTempFile();
                }

                File previous = null;
                // The previous numbered file is deleted and the next number used, so one such file
                // remains; with none before, the first is numbered 0.
                lastIndex = findLastInvokeIndex();
                if (lastIndex != -1) {
                    previous = new File(dcim, "fiinote_keyboard__invoke" + lastIndex + ((option != 0) ? ".jpg" : ".png"));
                    previous.delete();
                }

                lastIndex++;
                target = new File(dcim, "fiinote_keyboard__invoke" + lastIndex + ((option != 0) ? ".jpg" : ".png"));
                if (!BitmapCache.saveBitmap(this.bitmap, target, option != 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG)) {
                    Toast.makeText(keyboard, R.string.image_render_failed, Toast.LENGTH_LONG).show();
                    keyboard.hidePanel();
                    return;
                }

                // The scanner works from the saved file, so recycling the in-memory bitmaps in the
                // finally block below does not affect it.
                MediaScanClient client = new MediaScanClient(this, target, previous, keyboard);
                this.scanner = new MediaScannerConnection(keyboard, client);
                this.scanner.connect();
            }
        } finally {
            // Both bitmaps are recycled on every exit from the try, early returns included.
            if (this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }

            if (this.scratchBitmap != null) {
                this.scratchBitmap.recycle();
                this.scratchBitmap = null;
            }

        }
    }

    /**
     * Sizes the page exactly as shareToKeyboard does, measured with the IME editor's paint, and
     * then delivers the image to the activity that started FiiNoteIME. With fromWeixin set it only
     * hides the panel. Requests other than image capture get a scanned temp file whose uri becomes
     * the result. Image-capture requests get the caller's output uri written, or an inline bitmap.
     */
    public final void shareFromIme(FiiNoteIME keyboard, int option) {
        this.keyboard = keyboard;
        DisplayMetrics displayMetrics = keyboard.getResources().getDisplayMetrics();
        int textWidth = (int)((float)displayMetrics.widthPixels - 2.0F * ((float)((int)(14.0F * AppSettings.density)) - this.inset));
        this.scale = AppSettings.currentNote.scaleFactor(0);
        this.padding = 29.2F * this.scale * AppSettings.density;
        TextPaint paint = new TextPaint(1);
        paint.linkColor = AppSettings.get((Context) null).linkColor;
        paint.setColor(AppSettings.currentNote.isItalic() ? AppSettings.get((Context) null).textColor : Color.BLACK);
        paint.setTextSize(22.0F * this.scale * AppSettings.density);
        paint.setTypeface(AppSettings.currentNote.getTypeface());
        int tinyHeight = (int)((float)Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - 14.0F * AppSettings.density * 2.0F);
        AppSettings.currentNote.dirty = true;
        AppSettings.currentNote.saveNote(keyboard, false, false, false);
        if ((new File(AppSettings.currentNote.getNoteFilePath())).exists()) {
            AppSettings.currentNote = new NoteDocument(null, null, null, null);
            AppSettings.currentNote.pageName = null;
            AppSettings.currentNote.reloadFrom(-1, TemplateStore.defaultTemplate);
        }

        if (AppSettings.currentNote.body.background != null) {
            if (AppSettings.currentNote.text != null) {
                AppSettings.currentNote.text.setLineHeight(TextConstants.lineHeight);
                this.layout = MyStaticLayout.newStaticLayout(AppSettings.currentNote.text, paint, (int)(AppSettings.currentNote.body.background.width - 2.0F * this.inset - AppSettings.currentNote.computePadding() * this.scale * AppSettings.density), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()], 0.0F, true, AppSettings.currentNote.rtl);
                this.layout.getHeight();
            }
        } else {
            int layoutHeight = 0;
            if (AppSettings.currentNote.text != null) {
                AppSettings.currentNote.text.setLineHeight(TextConstants.lineHeight);
                this.layout = MyStaticLayout.newStaticLayout(AppSettings.currentNote.text, paint, (int)((float)textWidth - 2.0F * this.inset - AppSettings.currentNote.computePadding() * this.scale * AppSettings.density), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()], 0.0F, true, AppSettings.currentNote.rtl);
                layoutHeight = this.layout.getHeight();
            }

            if (AppSettings.currentNote.body.isEmpty()) {
                if (AppSettings.currentNote.text != null && AppSettings.currentNote.text.length() != 0) {
                    this.layoutWidth = this.bitmapWidth = Math.min(textWidth, (int)(StaticLayout.getDesiredWidth(AppSettings.currentNote.text, keyboard.editor.getPaint()) + this.padding / 2.0F));
                    if (this.bitmapWidth < tinyHeight) {
                        this.bitmapWidth = tinyHeight;
                    }

                    this.bitmapHeight = (int)((float)layoutHeight + this.padding);
                } else {
                    keyboard.hidePanel();
                    return;
                }
            } else if (AppSettings.currentNote.text != null && AppSettings.currentNote.text.length() != 0) {
                this.layoutWidth = this.bitmapWidth = Math.min(textWidth, (int)(StaticLayout.getDesiredWidth(AppSettings.currentNote.text, keyboard.editor.getPaint()) + this.padding / 2.0F));
                if (this.bitmapWidth < tinyHeight) {
                    this.bitmapWidth = tinyHeight;
                }

                float minWidth = (AppSettings.currentNote.body.maxX + AppSettings.currentNote.computePadding() * AppSettings.density) * this.scale + 2.0F * this.inset;
                if ((float)this.bitmapWidth < minWidth) {
                    this.bitmapWidth = (int)minWidth;
                }

                if ((float)this.layoutWidth < minWidth) {
                    this.layoutWidth = (int)minWidth;
                }

                float noteHeight = AppSettings.currentNote.body.maxY * this.scale;
                if (!(noteHeight > (float)layoutHeight)) {
                    noteHeight = (float)layoutHeight;
                }

                this.bitmapHeight = (int)(noteHeight + this.padding);
            } else {
                this.layoutWidth = this.bitmapWidth = (int)((AppSettings.currentNote.body.maxX - AppSettings.currentNote.body.minX) * this.scale + 2.0F * this.inset);
                this.bitmapHeight = (int)((AppSettings.currentNote.body.maxY - AppSettings.currentNote.body.minY) * this.scale + 2.0F * this.inset);
                if (this.bitmapWidth < tinyHeight) {
                    this.bitmapWidth = tinyHeight;
                }
            }
        }

        Uri uri = null;
        Intent intent = keyboard.getIntent();
        String action = intent.getAction();
        // An image-capture request may name its output uri under the output extra.
        if (action != null && action.equals("android.media.action.IMAGE_CAPTURE") && keyboard.getIntent().getExtras() != null) {
            uri = (Uri)keyboard.getIntent().getExtras().getParcelable("output");
        }

        // allowFast is set for fromWeixin or a capture without an output uri, and reuse is
        // fromWeixin, so a watermark can only be drawn when fromWeixin is false.
        this.renderPage(keyboard, AppSettings.currentNote, keyboard.fromWeixin || action != null && action.equals("android.media.action.IMAGE_CAPTURE") && uri == null, option, this.scale, keyboard.fromWeixin);
        if (this.bitmap == null) {
            Toast.makeText(keyboard, R.string.image_render_failed, Toast.LENGTH_LONG).show();
            keyboard.hidePanel();
        } else {
            try {
                StoragePaths.getTempFile().mkdirs();
                FileUtils.clearDir(StoragePaths.getTempFile());
                if (!keyboard.fromWeixin) {
                    File target;
                    if (!"android.media.action.IMAGE_CAPTURE".equals(action)) {
                        target = new File(StoragePaths.getTempFile() + "/invoke" + (option != 0 ? ".jpg" : ".png"));
                        if (!BitmapCache.saveBitmap(this.bitmap, target, option != 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG)) {
                            Toast.makeText(keyboard, R.string.image_render_failed, Toast.LENGTH_LONG).show();
                            keyboard.hidePanel();
                            return;
                        }

                        // ScanClient reports the scanned uri through handler, which sets it as the
                        // activity result.
                        ScanClient client = new ScanClient(this, target, keyboard);
                        this.scanner = new MediaScannerConnection(keyboard, client);
                        this.scanner.connect();
                        return;
                    }

                    if (uri != null) {
                        OutputStream outputStream = null;

                        try {
                            outputStream = keyboard.getContentResolver().openOutputStream(uri);
                            // Written at quality 100; option 0 gives PNG and any other value JPEG.
                            this.bitmap.compress(option == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.close();
                            outputStream = null;
                            // -1 is the value of RESULT_OK.
                            keyboard.setResult(-1);
                            keyboard.hidePanel();
                            return;
                        } catch (Exception ignored) {
                        } finally {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Exception ignored) {
                                }
                            }

                        }
                    }

                    // Fall back to returning the bitmap inline when no output uri could be written
                    keyboard.setResult(-1, (new Intent("inline-data")).putExtra("data", this.bitmap));
                    // Clearing the field leaves the bitmap with the result intent so the finally
                    // block does not recycle it.
                    this.bitmap = null;
                    keyboard.hidePanel();
                } else {
                    // With fromWeixin the panel is only hidden; the rendered bitmap is recycled in
                    // the finally block.
                    keyboard.hidePanel();
                }
            } finally {
                if (this.bitmap != null) {
                    this.bitmap.recycle();
                    this.bitmap = null;
                }

                if (this.scratchBitmap != null) {
                    this.scratchBitmap.recycle();
                    this.scratchBitmap = null;
                }

            }

        }
    }
}
