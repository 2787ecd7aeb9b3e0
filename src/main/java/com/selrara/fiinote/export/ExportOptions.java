/*
 * Exporter callbacks for the settings dialog: prepare builds a preview from the chosen options and
 * may return null, and done runs on confirm.
 */
package com.selrara.fiinote.export;

public interface ExportOptions {

    PreviewResult prepare(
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
        int pageHeight);

    void done();
}
