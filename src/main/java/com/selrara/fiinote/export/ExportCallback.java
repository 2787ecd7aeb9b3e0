/*
 * Runs the preview step of an export as a Task. execute asks the owning NoteExporter to prepare an
 * image of one note with no fixed output size. onResult then opens a PdfExportDialog on that
 * image, or falls back to the share flow through a fresh NoteExporter when nothing was produced.
 * The fields only carry what NoteExporter.shareNotesWithMode passed, in its argument order.
 */
package com.selrara.fiinote.export;

import android.app.Activity;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.NoteFolder;

final class ExportCallback implements Task {
  final NoteExporter owner;
  final Activity activity;
  final NoteFolder noteList;
  final boolean useImages;
  final boolean closeAfter;
  final boolean asHtml;
  final String[] paths;
  final boolean fromEditor;
  final int mode;

  ExportCallback(NoteExporter owner, boolean useImages, boolean closeAfter, boolean asHtml,
      Activity activity, NoteFolder noteList, String[] paths, boolean fromEditor, int mode) {
    this.owner = owner;
    this.useImages = useImages;
    this.closeAfter = closeAfter;
    this.asHtml = asHtml;
    this.activity = activity;
    this.noteList = noteList;
    this.paths = paths;
    this.fromEditor = fromEditor;
    this.mode = mode;
  }

  @Override
  public final Object execute() {
    // The two trailing zeros leave the size to appendNote. asHtml picks quality 0, which prepare
    // turns into appendNote's fromEditor flag, so the image keeps device pixels.
    return owner.prepare(useImages, closeAfter, true, 0, (asHtml ? 0 : 1), null, false, true, false, 0, 0);
  }

  @Override
  public final void onResult(Object result) {

    PreviewResult r = (PreviewResult) result;
    // A null result means no loadable note or no written file. The new exporter starts with empty
    // lists, and showShareDialog receives this task's flags in its own order.
    if (r == null) {
      NoteExporter noteExporter = new NoteExporter();
      noteExporter.showShareDialog(activity, noteList, paths, closeAfter, useImages, asHtml, fromEditor, mode, owner.outWidth, owner.outHeight);
    } else {
      // Page width is mode when positive, else 3. The output choice is 3 after an image was
      // rendered and 2 otherwise, read from the owner's state after execute.
      int defaultPageWidth = (mode > 0 ? mode : 3);
      int defaultOutputWidth = (!owner.hasAttachment ? 2 : 3);
      new PdfExportDialog(activity, r.path, owner,
          defaultPageWidth, 
          defaultOutputWidth,
          owner.outWidth, owner.outHeight).show7();
    }
  }
}
