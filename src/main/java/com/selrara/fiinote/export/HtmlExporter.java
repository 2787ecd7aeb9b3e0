/*
 * Exports notes as plain text or HTML files and builds the text preview for the export dialog.
 * start runs prepare through a PreviewTask, while exportToFiles gives the writing to an ExportTask
 * under a progress dialog. writeNote renders one note into a file and, once the file exists,
 * records it in four shared collections: parts holds content URIs, fileNames absolute paths, html
 * a semicolon-joined title list, and linkMap title to file name for writeIndex. prepare clears all
 * four first, so after a preview they describe only that preview.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.core.SpanUtils;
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
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class HtmlExporter implements ExportOptions {

    private NoteFolder notes;
    private String[] selectedPaths;
    ArrayList<String> fileNames = new ArrayList<String>();
    ArrayList<Parcelable> parts = new ArrayList<Parcelable>();
    StringBuilder html = new StringBuilder();
    HashMap<String, String> linkMap = new HashMap<String, String>();
    Activity activity;

    /**
     * Stores the folder and paths that prepare reads later, then shows a loading dialog whose
     * PreviewTask runs prepare and opens the settings dialog with the result.
     */
    public void start(Activity activity, NoteFolder notes, String[] paths) {
        this.activity = activity;
        this.notes = notes;
        selectedPaths = paths;
        new TaskProgressDialog<Object>(activity, R.string.loading, -1, new PreviewTask(this, activity)).show();
    }

    /**
     * Picks a unique .html or .txt file in dir from the sanitized name and uses the saved charset,
     * or the platform default when none is saved. The progress dialog gets the note count only
     * when there are several notes, otherwise -1.
     */
    public void exportToFiles(Activity activity, String dir, NoteFolder notes, String[] paths, String name, boolean asHtml, boolean includeName) {
        this.activity = activity;
        File outFile = FileUtils.uniqueFile(dir, FileUtils.sanitizeName(name), asHtml ? ".html" : ".txt");
        String charset = AppSettings.getSettings((Context) null).charset == null ?
                Charset.defaultCharset().name() : AppSettings.getSettings((Context) null).charset;
        TaskProgressDialog<Object> progressDialog =
                new TaskProgressDialog<Object>(activity, R.string.loading, paths.length > 1 ? paths.length : -1, null);
        progressDialog.setTask(new ExportTask(this, paths, outFile, notes, progressDialog, includeName, asHtml, charset, activity));
        progressDialog.show();
    }

    /**
     * Joins the note's text with the text of each drawn element, putting two line breaks (<br><br>
     * in HTML) between pieces but never before the first. numbered adds a back-link to index.htm
     * at the top of HTML output, so that file is written even when the note has no text. A note
     * with no text at all writes nothing, and any exception ends the note silently without
     * recording it.
     */
    final void writeNote(NoteDocument note, File out, String charset, boolean asHtml, boolean numbered) {
        int lineEnding = AppSettings.getSettings((Context) null).lineSeparator;
        note.fillSpanText(activity);
        try {
            StringBuilder text = new StringBuilder();
            if (asHtml && numbered) {
                text.append("<span style=\"font-size:").append(11).append("px\">")
                        .append("<a href=\"index.htm\">← INDEX</a></span><br><br>");
            }
            if (note.text != null) {
                text.append(formatText(note.text, lineEnding, asHtml));
            }
            // Elements whose getText is null add nothing, not even a separator.
            for (DrawElement elem = (DrawElement) note.body.head; elem != null; elem = (DrawElement) elem.next) {
                FiiSpannableStringBuilder built = ColorConstants.getText(elem);
                if (built != null) {
                    if (text.length() != 0) {
                        if (asHtml) {
                            text.append("<br><br>");
                        } else {
                            text.append(lineSeparator(lineEnding)).append(lineSeparator(lineEnding));
                        }
                    }
                    text.append(formatText(built, lineEnding, asHtml));
                }
            }
            if (text.length() != 0) {
                String output = text.toString();
                if (asHtml) {
                    output = StringUtils.encodeText(output, charset);
                }
                FileUtils.writeBytes(new FileOutputStream(out), output.getBytes(charset));
                // Only a file that exists is recorded; it is made world-readable on API 9 and
                // above, where File.setReadable is available.
                if (out.exists()) {
                    if (Build.VERSION.SDK_INT >= 9) {
                        out.setReadable(true, false);
                    }
                    // Titles are joined with ';' and none comes before the first, so notes A then
                    // B give "A;B".
                    if (html.length() != 0) {
                        html.append(";");
                    }
                    String title = note.getTitle();
                    String fileName = out.getName();
                    html.append(title);
                    parts.add(FileUtils.getUriForFile(activity, out));
                    fileNames.add(out.getAbsolutePath());
                    // A repeated title replaces the earlier linkMap entry, so the index lists it
                    // once.
                    linkMap.put(title, fileName);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    // Writes an index page linking to every exported note file.
    static void writeIndex(HtmlExporter exporter, File out) {
        try {
            StringBuilder text = new StringBuilder();
            text.append("<span style=\"font-size:").append(17).append("px\">")
                    .append("<b>INDEX</a></b><br><br>");
            // HashMap iteration order is unspecified, so index entries need not follow export
            // order.
            for (Map.Entry<String, String> link : exporter.linkMap.entrySet()) {
                text.append("<span style=\"font-size:").append(11).append("px\">")
                        .append("<a href=\"").append(link.getValue()).append("\">").append(link.getKey())
                        .append("</a></span><br><br>");
            }
            // The index is always UTF-8, whatever charset the notes use.
            String output = StringUtils.encodeText(text.toString(), "UTF-8");
            FileUtils.writeBytes(new FileOutputStream(out), output.getBytes("UTF-8"));
            if (out.exists()) {
                if (Build.VERSION.SDK_INT >= 9) {
                    out.setReadable(true, false);
                }
                // The index file goes into parts and fileNames but not into linkMap or html.
                exporter.parts.add(FileUtils.getUriForFile(exporter.activity, out));
                exporter.fileNames.add(out.getAbsolutePath());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Setting 1 gives LF, 0 gives CRLF and any other value CR, the same mapping formatText
     * applies.
     */
    private static String lineSeparator(int lineEnding) {
        return lineEnding == 1 ? "\n" : (lineEnding == 0 ? "\r\n" : "\r");
    }

    /**
     * \n breaks are converted to the chosen ending, e.g. "a\nb" with setting 0 becomes "a\r\nb";
     * HTML uses spannedToHtml instead. Object replacement characters (U+FFFC), which stand for
     * embedded objects in spanned text, become '*' in both modes.
     */
    private static String formatText(SpannableStringBuilder input, int lineEnding, boolean asHtml) {
        String text;
        if (asHtml) {
            text = StringUtils.spannedToHtml(input);
        } else if (lineEnding == 1) {
            text = input.toString();
        } else if (lineEnding == 0) {
            text = input.toString().replace("\n", "\r\n");
        } else {
            text = input.toString().replace('\n', '\r');
        }
        return text.replace('\uFFFC', '*');
    }

    /**
     * Resets the collected results, prepares the temp import folder and writes the first note that
     * loads and is not encrypted as preview.html or preview.txt, shaped by charset and asHtml.
     * Returns that file's path with zero width and height, or null when no note qualified.
     */
    @Override
    public PreviewResult prepare(
            boolean wrapText,
            boolean fitToPage,
            boolean scaleMode,
            int folderIndex,
            int orientation,
            String charset,
            boolean asHtml,
            boolean useColor,
            boolean grayscale,
            int pageWidth,
            int pageHeight) {
        parts.clear();
        fileNames.clear();
        html.setLength(0);
        linkMap.clear();

        File previewDir = new File(StoragePaths.getTempFile() + "/import/");
        previewDir.mkdirs();
        FileUtils.prepareDir(StoragePaths.getTempFile());

        // Only the first readable note is rendered for the preview.
        for (String path : selectedPaths) {
            NoteEntry entry;
            // Without a folder, the path is resolved through NoteStorage.
            if (notes == null) {
                entry = NoteStorage.findNote(path, null, false);
            } else {
                entry = notes.findEntry(path);
            }
            if (entry != null) {
                NoteDocument doc = NoteDocument.loadFromInfo(entry, -1, false, false);
                if (doc != null && !doc.encrypted) {
                    if (doc.text != null) {
                        // Text that is empty after normalizing becomes null, so writeNote skips it
                        // and no leading separator appears.
                        SpanUtils.normalize((SpannableStringBuilder) doc.text);
                        if (doc.text.length() == 0) {
                            doc.text = null;
                        }
                    }
                    // numbered is true whenever several paths were selected, so an HTML preview
                    // shows the index back-link as a multi-note export would.
                    writeNote(doc, new File(previewDir, asHtml ? "preview.html" : "preview.txt"), charset, asHtml, selectedPaths.length > 1);
                    break;
                }
            }
        }
        return fileNames.size() == 0 ? null : new PreviewResult(fileNames.get(0), 0, 0);
    }

    @Override
    public void done() {
        // Confirming opens the editor's picker with the storage paths and the last directory from
        // settings.
        EditorIntentHandler.startPickerWithType(activity, 24, null, false,
                NoteStorage.storagePaths(), AppSettings.getSettings(activity).lastDirectory);
    }
}
