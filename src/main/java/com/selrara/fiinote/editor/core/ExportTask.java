/*
 * Produces a JPEG path for a layer, either saved to the public Pictures folder or handed off for
 * sharing. execute resolves the path and onResult consumes it, so the string from the first is the
 * input of the second. When the layer is a single media element whose file can be found, that file
 * is copied or shared as is; otherwise the whole layer is rendered to a new image. A null path, as
 * returned when there is no current note, makes onResult do nothing.
 */
package com.selrara.fiinote.editor.core;

import com.wallet.univer.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.gesture2.NoteRenderer;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class ExportTask implements Task {
    final SelectionHandler owner;
    final Layer item;
    final boolean toGallery;

    ExportTask(SelectionHandler owner, Layer item, boolean toGallery) {
        this.owner = owner;
        this.item = item;
        this.toGallery = toGallery;
    }

    private String resolveImagePath() {
        File srcFile = null;
        NoteDocument doc = AppSettings.currentNote;

        // An existing source file is used only when the layer holds exactly one element, that
        // element is a MediaElement with nonzero path width and height and a non-null path2, and
        // the extracted path exists.
        if (doc != null && this.item.size == 1 && this.item.head instanceof MediaElement) {
            MediaElement mediaElement = (MediaElement) this.item.head;
            if (mediaElement.pathWidth == 0 || mediaElement.pathHeight == 0 ||
                    mediaElement.path2 == null) {
                srcFile = null;
            } else {
                String pathPart = MediaElement.extractPath(mediaElement.path2);
                srcFile = new File(pathPart);
                if (!srcFile.exists()) {
                    // Falls back to treating the extracted path as relative to the note's
                    // attachment directory, joined by plain string concatenation.
                    srcFile = new File(doc.getAttachDir() + pathPart);
                    if (!srcFile.exists()) {
                        srcFile = null;
                    }
                }
            }
        } else {
            srcFile = null;
        }

        String resultPath;
        if (srcFile == null) {
            if (doc == null) {
                resultPath = null;
            } else {
                if (this.toGallery) {
                    // Gallery renders take a name from NoteEntry.randomKey rather than a fixed
                    // one; mkdirs first makes sure the Pictures folder exists.
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
                    resultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + "/" + NoteEntry.randomKey() + ".jpg";
                } else {
                    StoragePaths.getTempFile().mkdirs();
                    // Shares always render to the fixed name share.jpg, and the temp directory is
                    // emptied first so older temp files are removed.
                    FileUtils.clearDir(StoragePaths.getTempFile());
                    resultPath = StoragePaths.getTempFile() + "/share.jpg";
                }
                // Renders the whole layer to resultPath with the primary color registry, using the
                // note's contrast color.
                NoteRenderer.saveShapeImage(this.owner.note, ColorRegistry.primary, this.item, resultPath, doc.getContrastColor());
            }
        } else if (this.toGallery) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
            // A found source file keeps its own name in Pictures, so exporting the same attachment
            // twice targets the same destination file.
            resultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + "/" + srcFile.getName();
            try {
                FileUtils.copyFile(srcFile, new File(resultPath), true);
            } catch (Exception e) {
                // If the copy fails, the source file's own path is reported, so onResult still
                // scans and toasts for that file.
                resultPath = srcFile.getAbsolutePath();
            }
        } else {
            // Sharing an existing file makes no copy; the path only goes through
            // EditorIntentHandler.toShareablePath.
            resultPath = EditorIntentHandler.toShareablePath(srcFile.getAbsolutePath());
        }

        return resultPath;
    }

    @Override
    public final Object execute() {
        return resolveImagePath();
    }

    @Override
    public final void onResult(Object result) {
        String resultPath = (String) result;
        if (resultPath != null) {
            if (this.toGallery) {
                // Gallery saves send the MEDIA_SCANNER_SCAN_FILE broadcast so the new image gets
                // indexed, then confirm with a short toast; shares pass the file to
                // sectionValues.shareJpeg instead.
                this.owner.note.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.fromFile(new File(resultPath))));
                Toast.makeText(this.owner.note, R.string.toast_saved, Toast.LENGTH_SHORT).show();
            } else {
                this.owner.note.sectionValues.shareJpeg(FileUtils.toFile(resultPath));
            }
        }

    }
}
