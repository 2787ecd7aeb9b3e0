/*
 * Runs the preview step of an image export as a progress-dialog task. execute asks the exporter to
 * render a preview with automatic sizing. onResult reports failure or opens the export dialog with
 * the preview file and its measured size.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Task;

final class PreviewExportTask implements Task {
        final PreviewExporter exporter;
        final boolean drawGrid;
        final boolean drawBackground;
        final boolean useJpeg;
        final boolean keepDensity;
        final Activity activity;
        final boolean saveToGallery;

        PreviewExportTask(PreviewExporter exporter, boolean drawGrid, boolean drawBackground, boolean useJpeg, boolean keepDensity, Activity activity, boolean saveToGallery) {
            this.exporter = exporter;
            this.drawGrid = drawGrid;
            this.drawBackground = drawBackground;
            this.useJpeg = useJpeg;
            this.keepDensity = keepDensity;
            this.activity = activity;
            this.saveToGallery = saveToGallery;
        }

        @Override
        public final Object execute() {
            // Width and height 0 make renderPage size the page itself. keepDensity true becomes
            // scaleMode 0, which prepare turns back into keepDensity true for renderPage.
            return exporter.prepare(this.drawGrid, this.drawBackground, this.useJpeg, 0, this.keepDensity ? 0 : 1, null, false, true, false, 0, 0);
        }

        @Override
        public final void onResult(Object result) {
            PreviewResult preview = (PreviewResult) result;
            // prepare returns null when rendering failed or nothing was rendered.
            if (preview == null) {
                Toast.makeText(this.activity, R.string.export_failed, Toast.LENGTH_LONG).show();
            } else {
                // exporter.w and exporter.h come from the rendered bitmap. prepare zeroes h when
                // more than one note is selected.
                PdfExportDialog dialog = new PdfExportDialog(this.activity, preview.path, exporter, saveToGallery ? 9 : 1, 3, exporter.w, exporter.h);
                dialog.show7();
            }
        }
    }
