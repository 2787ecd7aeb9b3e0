/*
 * Turns notes into shareable files and gathers them in shared lists. appendNote renders a note to
 * JPEG when mode is non-zero or the note is not text only, and otherwise writes HTML and may
 * collect its text into richText. Previewing goes through shareNotesWithMode, then ExportCallback
 * calling prepare for the first loadable note. Sending goes through showShareDialog, then
 * SendCallback calling appendNote per note and building the intent from filePaths, fileUris,
 * titles, files and richText. Both entry points set contentWidth and contentHeight, which
 * appendNote needs.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Parcelable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.android.TextConstants;
import com.selrara.fiinote.dialog.TaskProgressDialog;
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
import com.selrara.fiinote.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Export notes as attachments.
 */
public final class NoteExporter implements ExportOptions {

  /**
   * Five density units in pixels, applied on each side of rendered content.
   */
  private final float padding = 5f * AppSettings.density;

  /**
   * Set once any note was rendered to an image. SendCallback uses it to choose the JPEG type, and
   * ExportCallback uses it for the default output choice.
   */
  boolean hasAttachment;
  /**
   * filePaths and fileUris grow in step, one entry per written file; SendCallback later appends
   * the paths from files to both.
   */
  ArrayList<String> filePaths = new ArrayList<String>();
  ArrayList<Parcelable> fileUris = new ArrayList<Parcelable>();
  /**
   * Titles joined by semicolons, sent as the share subject.
   */
  StringBuilder titles = new StringBuilder();
  /**
   * Plain share text: one note's whole text, or several notes' text each headed by its HTML file
   * name.
   */
  SpannableStringBuilder richText;
  /**
   * Attachment paths from every note; being a set, a path met twice is sent once.
   */
  HashSet<String> files = new HashSet<String>();
  
  /**
   * Screen-based page size in pixels, set by either entry point and read by appendNote.
   */
  private int contentWidth;
  private int contentHeight;
  
  /**
   * Saved by shareNotesWithMode so that prepare and done can reuse them.
   */
  private Activity activity;
  private NoteFolder noteList;
  private String[] notePaths;
  private boolean fromEditor;
  private boolean sortPaths;
  private int mode;

  /**
   * Restarts as a send on a fresh exporter with the saved inputs and the last image size. The two
   * settings values fill showShareDialog's sortNoteList and asNotelist positions.
   */
  @Override
  public final void done() {
    new NoteExporter().showShareDialog(activity, noteList, notePaths, AppSettings.get(activity).exportWidth, AppSettings.get(activity).exportHeight, fromEditor, sortPaths, mode, outWidth, outHeight);
  }
  
  /**
   * Clears all collected state, then hands the first note that loads and is not encrypted to
   * appendNote. It returns the first file path with the resulting size, or null when appendNote
   * fails or wrote nothing. Quality 0 becomes appendNote's fromEditor. activity and notePaths must
   * already be set by shareNotesWithMode.
   */
  @Override
  public final PreviewResult prepare(boolean asHtml, boolean includeText, boolean convertText, int contentHeightMode, int quality, String last, boolean convertFiles, boolean enableTextMode, boolean qrMode, int outWidth2, int outHeight2) {
    filePaths.clear();
    fileUris.clear();
    hasAttachment = false;
    richText = null;
    titles.setLength(0);
    files.clear();
    this.outWidth = outWidth2;
    this.outHeight = outHeight2;
    
    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
    // In a non-zero mode, images are at least the shorter screen side less 14 units per side. At
    // density 2 on a 1080 by 1920 screen that is 1080 - 56 = 1024 pixels.
    int miniumWidth = (mode > 0 ? (int) (Math.min(dm.widthPixels, dm.heightPixels) - 2 * 14 * AppSettings.density) : 0);
    

    for (String pathString : notePaths) {
      
      NoteEntry target;
      
      if (noteList == null)
        target = NoteStorage.findNote(pathString, null, false);
      else
        target = noteList.findEntry(pathString);
      
      if (target == null)
        continue;
      
      NoteDocument note = NoteDocument.loadFromInfo(target, -1, false, false);
      if (note == null || note.encrypted)
        continue;
      
      // Text that normalizes to nothing becomes null, so appendNote treats the note as having no
      // text.
      if (note != null && note.text != null) {
        SpanUtils.normalize((SpannableStringBuilder) note.text);
        if (note.text.length() == 0)
          note.text = null;
      }
      
      // With a single path, a text-only note in mode 0 only fills richText. filePaths then stays
      // empty and prepare returns null.
      if(!appendNote(activity, note, target, notePaths.length == 1, includeText, asHtml, quality == 0, outWidth, outHeight, miniumWidth))
        return null;
      
      // Only the first loadable note is prepared here
      break;
    }

    if(filePaths.size() == 0)
      return null;

    // Several notes get height 0 in the preview result.
    if (notePaths.length > 1) {
      this.outHeight = 0;
    }
    
    return new PreviewResult(filePaths.get(0), outWidth, outHeight);
  }
  
  public final void shareNotes(Activity mActivity, NoteFolder fForce, String[] forNoteList, 
      boolean sortNoteList, boolean asHtml, boolean fromEditor, boolean fromImmeiditeReminder) 
  {
    shareNotesWithMode(mActivity, fForce, forNoteList, sortNoteList, asHtml, fromEditor, fromImmeiditeReminder, 0);
  }

  /**
   * Preview entry point: saves the inputs, sizes the page from the screen and runs an
   * ExportCallback under a progress dialog. ExportCallback receives asHtml, sortNoteList,
   * fromEditor and fromImmeiditeReminder in its useImages, closeAfter, asHtml and fromEditor
   * slots.
   */
  public final void shareNotesWithMode(final Activity mActivity, final NoteFolder fForce, String[] forNoteList, 
      boolean sortNoteList, boolean asHtml, final boolean fromEditor, boolean fromImmeiditeReminder, int mode) 
  {
    this.activity = mActivity;
    this.noteList = fForce;
    this.notePaths = forNoteList;
    this.fromEditor = fromEditor;
    this.sortPaths = fromImmeiditeReminder;
    this.mode = mode;
    
    DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();

    // Screen width less 14 units of margin per side plus the padding, i.e. width less 18 units:
    // 1080 - 36 = 1044 at density 2.
    contentWidth = (int) (dm.widthPixels - (14 * AppSettings.density - padding) * 2);
    // Keeps the screen aspect ratio: 1044 * 1920 / 1080 = 1856. The long cast keeps the product
    // from overflowing int.
    contentHeight = (int) ((long) contentWidth * dm.heightPixels / dm.widthPixels);

    new TaskProgressDialog<>(mActivity, R.string.wait, -1, new ExportCallback(this, asHtml, sortNoteList,
        fromEditor, mActivity, fForce, forNoteList, fromImmeiditeReminder, mode)).show();
  }

  /**
   * Send entry point, running a SendCallback over every listed note. The flags reach appendNote
   * shifted: sortNoteList becomes its fromNotelist, asNotelist its asHtml and fromEditor its
   * fromEditor. fromNotelist decides sorting, and the minimum width travels as forceSend.
   */
  public final void showShareDialog(final Activity mActivity, final NoteFolder fForce, 
      String[] forNoteList, boolean sortNoteList, boolean asNotelist, boolean fromEditor, 
      boolean fromNotelist, int mode, final int outWidth, final int outHeight) {
    
    this.mode = mode;

    DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
    contentWidth = (int) (dm.widthPixels - (14 * AppSettings.density - padding) * 2);
    contentHeight = (int) ((long) contentWidth * dm.heightPixels / dm.widthPixels);
    
    int miniumWidth = 0;
    if (mode > 0) 
      miniumWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) - 2 * 14 * AppSettings.density);

    final String[] notePaths = forNoteList;
    final boolean sortPaths = sortNoteList;
    final boolean fromEditor2 = fromEditor;
    final boolean fromNotelist2 = fromNotelist;
    
    // A determinate count is given only for several notes; one note passes -1.
    final TaskProgressDialog<Boolean> progressDialog = 
        new TaskProgressDialog<Boolean>(mActivity, R.string.wait, 
            (forNoteList.length > 1 ? forNoteList.length : -1), null);

    // The task is attached after the dialog exists because SendCallback advances that dialog's
    // progress.
    progressDialog.setTask(new SendCallback(this, notePaths, fForce, 
        progressDialog, fromNotelist2, mActivity, sortPaths, asNotelist,
        fromEditor2, outWidth, outHeight, miniumWidth, mode));

    progressDialog.show();
  }

  /**
   * Returns null if the file is missing or the copy throws. Paths under /data are copied into the
   * temp mail directory under the same file name and the copy's path is returned; other paths come
   * back unchanged.
   */
  public static String toShareablePath(String source) {

    File f = new File(source);
    if (!f.exists())
      return null;

    if (source.startsWith("/data")) {
      File dir = new File(StoragePaths.getTempFile(), "mail");
      dir.mkdirs();
      
      FileUtils.prepareDir(StoragePaths.getTempFile());
      
      File dest = new File(dir, f.getName());

      try {

        FileUtils.copyFile(f, dest, true);
        source = dest.getAbsolutePath();

      } catch (Exception e) {
        source = null;
      }
    }

    return source;
  }

  /**
   * Writes one note's export file and records it in the shared lists. It returns false only when
   * no bitmap can be acquired, which stops both callers. Empty notes, zero sizes and failed writes
   * return true with nothing added. Output sizes of zero mean the size comes from content and
   * screen.
   */
  boolean appendNote(Context context, NoteDocument note, NoteEntry entry, boolean fromReminder, boolean fromNotelist, boolean asHtml, boolean fromEditor, int outWidth, int outHeight, int minimumWidth) {
    File dir = new File(StoragePaths.getTempFile(), "mail/");
    dir.mkdirs();
    
    FileUtils.prepareDir(StoragePaths.getTempFile());
    
    // Attachment names are gathered for every note, whichever branch follows.
    note.collectFileNames(files, true, note.getAttachDir(), false);
    
    if (mode != 0 || !note.isTextOnly()) {

      CachedBitmap result = null;
      
      StaticLayout layout = null;

      try {
        float scaleFactor = note.scaleFactor(0);

        // Top spacing in pixels; half of it is passed to renderPageImage.
        float spacingTop = 29.2f * scaleFactor * AppSettings.density;
        int fullHeight = 0;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.linkColor = AppSettings.get(null).linkColor;
        // Italic notes draw in the configured alternate color, others in black.
        textPaint.setColor(note.isItalic() ? AppSettings.get(null).altTextColor : Color.BLACK);

        textPaint.setTextSize(22.0f * scaleFactor * AppSettings.density);
        textPaint.setTypeface(note.getTypeface());

        // With no fixed size, text is measured at the content width less both paddings and the
        // note's scaled padding. fullHeight then feeds the height choice.
        if ((outWidth == 0 || outHeight == 0) && note.text != null)
        {
          note.text.setLineHeight(TextConstants.lineHeight);
          layout = MyStaticLayout.newStaticLayout(
              note.text, textPaint, (int) (contentWidth - padding * 2 - 
                  note.computePadding() * scaleFactor * AppSettings.density), 
              Layout.Alignment.ALIGN_NORMAL, 
              AppSettings.lineSpacings[note.getSpacingTop()], 0.0f, true, note.rtl);

          fullHeight = layout.getHeight();
        }

        int w, h;

        // Content-based sizing applies unless imageSizeMode is 2 or a fixed size was given.
        if (AppSettings.get(null).imageSizeMode != 2 && (outWidth == 0 || outHeight == 0)) {
          // Text only: with no text there is nothing to draw. Otherwise the text is laid out again
          // at the chosen width, and the height is its height plus top spacing.
          if (note.body.isEmpty()) {
            if (note.text == null || note.text.length() == 0) {
              return true;
            }

            w = contentWidth;

            if (w < minimumWidth)
              w = minimumWidth;

            layout = MyStaticLayout.newStaticLayout(
                note.text, textPaint, (int) (w - padding * 2), 
                Layout.Alignment.ALIGN_NORMAL, 
                AppSettings.lineSpacings[note.getSpacingTop()], 
                0.0f, true, note.rtl);

            fullHeight = layout.getHeight();
            h = (int) (fullHeight + spacingTop);
          } else {
            // Drawing only: the scaled body bounds plus padding on both sides, widened to the
            // minimum width.
            if (note.text == null || note.text.length() == 0) {
              w = (int) ((note.body.maxX - note.body.minX) * scaleFactor + padding * 2f);
              h = (int) ((note.body.maxY - note.body.minY) * scaleFactor + padding * 2f);
              if (w < minimumWidth)
                w = minimumWidth;
            } else {
              // Drawing and text: the content width, or wider if the drawing's right edge plus
              // note padding reaches further. Height covers whichever is taller, drawing or text,
              // plus top spacing.
              w = contentWidth;

              float sw = (note.body.maxX + note.computePadding() * AppSettings.density)
                  * scaleFactor + padding * 2f;

              if (w < sw)
                w = (int) sw;

              h = (int) ((note.body.maxY * scaleFactor > fullHeight ? note.body.maxY * scaleFactor : fullHeight) + spacingTop);
            }
          }

          // imageSizeMode 1 makes short images at least square, capped at contentHeight. With
          // contentHeight 1856, w 1044 and h 400 give h 1044, while w 2000 gives 2000, cut to
          // 1856.
          if (AppSettings.get(null).imageSizeMode == 1 && h < contentHeight) {
            
            if (h < w)
              h = w;

            if (h > contentHeight)
              h = contentHeight;
          }
        } else {
          // Fixed sizing uses the screen page or the given output size, with text laid out at that
          // width. Height still grows to fit drawing or text.
          if (outWidth == 0 || outHeight == 0) {

            w = contentWidth;
            h = contentHeight;

          } else {
            w = outWidth;
            h = outHeight;
          }

          if (note.text != null) {

            note.text.setLineHeight(TextConstants.lineHeight);
            layout = MyStaticLayout.newStaticLayout(
                note.text, 
                textPaint, 
                (int) (w - padding * 2 - note.computePadding() * scaleFactor * AppSettings.density), 
                Layout.Alignment.ALIGN_NORMAL,
                AppSettings.lineSpacings[note.getSpacingTop()],
                0.0f, 
                true,
                note.rtl);

            fullHeight = layout.getHeight();

          }
          h = Math.max((int) ((note.body.maxY * scaleFactor > fullHeight ? note.body.maxY * scaleFactor : fullHeight) + spacingTop), h);
        }

        // Without editor quality, sizes are divided by density: 1044 by 1856 at density 2 becomes
        // 522 by 928, and renderScale shrinks the drawing to match.
        if (!fromEditor) {

          w = (int) (w / AppSettings.density);
          h = (int) (h / AppSettings.density);
        }

        // Truncation can yield zero; such notes are skipped without failing.
        if (w <= 0 || h <= 0) {
          return true;
        }

        // A failed acquire aborts the whole export.
        if((result = BitmapCache.acquire(w, h, 0, 0)) == null)
        {
          return false;
        }

        // Drawing is scaled by the inverse of the bitmap's scale, and additionally by 1/density
        // when sizes were divided above.
        float renderScale = 1f / result.scale;
        if (!fromEditor) {
          renderScale /= AppSettings.density;
        }

        File imageOut = FileUtils.uniqueFile(
            dir.getAbsolutePath(), FileUtils.sanitizeName(entry.getLabel(true)), ".jpg");

        String file;

        // A null path leaves this note out while the export goes on.
        if ((file = NoteRenderer.renderPageImage(context, note, imageOut, 
            result.bitmap, padding, layout, renderScale, 
            spacingTop / 2f, fromNotelist, asHtml, true, 0, (mode != 4))
            ) != null) {
          // The bitmap size is multiplied back by its scale: 261 pixels wide at scale 2 records
          // 522.
          this.outWidth = (int) (result.bitmap.getWidth() * result.scale);
          this.outHeight = (int) (result.bitmap.getHeight() * result.scale);
          if (titles.length() != 0) {
            titles.append(";");
          }
          titles.append(note.getTitle());
          fileUris.add(FileUtils.getUriForFile(context, new File(file)));
          filePaths.add(file);

          hasAttachment = true;
        }
      }
      finally
      {
        // Recycled after every attempt, including exceptions and the early returns inside the try.
        if (result != null) result.bitmap.recycle();
      }
    } else {

      // Text-only branch, reached only in mode 0.
      if (note.text == null)
        return true;

      // A single note writes no file. Its whole text replaces richText, and its title is added
      // without a separator.
      if (fromReminder) {
        titles.append(note.getTitle());
        richText = SpanUtils.extractRange(note.text, 0, note.text.length(), null, null, 0.0F, true, true);
        SpanUtils.normalize(richText);
        SpanUtils.simplify(richText);
        return true;
      }

      File f = FileUtils.uniqueFile(dir.getAbsolutePath(), 
          FileUtils.sanitizeName(entry.getLabel(true)), ".html");

      // Text is added only while richText is under 3000 characters. The note that crosses the
      // limit still goes in whole; later notes get only their HTML file.
      if ((richText == null || richText.length() < 3000)) {
        SpannableStringBuilder ssb = SpanUtils.extractRange(note.text, 0, note.text.length(), null, null, 0.0F, true, true);
        SpanUtils.normalize(ssb);
        SpanUtils.simplify(ssb);

        if (ssb.length() > 0) {
          if (richText == null) {
            richText = new SpannableStringBuilder();
          } else {
            richText.append("\n\n");
          }

          richText.append(f.getName());
          richText.setSpan(new BackgroundColorSpan(0xff33b3e2), richText.length()
              - f.getName().length(), richText.length(), 
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          richText.setSpan(new ForegroundColorSpan(Color.WHITE), 
              richText.length() - f.getName().length(), 
              richText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

          richText.append("\n\n").append(ssb);
        }
      }

      // The HTML file always holds the full note text, whatever went into richText.
      String outputString = StringUtils.encodeText(
          StringUtils.spannedToHtml(note.text), "UTF-8");
      // Any exception while writing only drops this note from the lists.
      try {
        FileUtils.writeBytes(new FileOutputStream(f), 
            outputString.getBytes("UTF-8"));

        if (f.exists()) {
          // setReadable(true, false) makes the file readable by everyone; it needs API level 9.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            f.setReadable(true, false);
          }

          if (titles.length() != 0) {
            titles.append(";");
          }

          titles.append(note.getTitle());

          fileUris.add(FileUtils.getUriForFile(context, f));
          filePaths.add(f.getAbsolutePath());
        }
      } catch (Exception e) {
      } 
    }
    return true;
  }
  
  /**
   * Size of the last rendered image, reset by prepare. ExportCallback and done pass it on to the
   * next dialog.
   */
  int outWidth, outHeight;
}
