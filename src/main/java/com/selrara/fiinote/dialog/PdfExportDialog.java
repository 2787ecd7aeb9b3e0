/*
 * Builds the dialog that asks which pages of a PDF to turn into images, then runs the conversion
 * behind a cancellable progress dialog. The constructor empties a temporary "pdf/" output
 * directory and wires up the page-range listeners. The OK listener calls startConversion, which
 * sizes the render from the screen metrics and hands the work to a task. That task reads the
 * shared cancelled flag and adds each written image path to pdfPaths.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.LinkedList;

public final class PdfExportDialog
{
    private AlertDialog dialog;
    /**
     * Set by the progress dialog's cancel button and checked by the conversion task before each
     * page.
     */
    boolean cancelled;
    Activity activity;
    /**
     * Absolute paths of the images written so far, filled in page order by the conversion task.
     */
    LinkedList<String> pdfPaths = new LinkedList<String>();
    TaskProgressDialog<Boolean> progress;

    public PdfExportDialog(Activity a, String pdfPath)
    {
        activity = a;
        // Any images left by an earlier export are deleted so that only this run's output is in
        // the directory.
        String outputDir = StoragePaths.getTempDir()+"pdf/";
        File pdfDir = new File(outputDir);
        FileUtils.deleteRecursive(pdfDir);
        pdfDir.mkdirs();
        FileUtils.deleteRecursive(StoragePaths.getTempFile());
        View vl = LayoutInflater.from(activity).inflate(R.layout.pdf_export, null);
        EditText textFirst = (EditText)vl.findViewById(R.id.page_first);
        EditText textSecond = (EditText)vl.findViewById(R.id.page_second);
        RadioGroup group = (RadioGroup)vl.findViewById(R.id.pdf_page_extent);
        group.setOnCheckedChangeListener(new PageRangeRadioListener(this, textFirst, textSecond));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.setView(vl).setPositiveButton(android.R.string.ok, new PageRangeConfirmListener(this, textFirst, textSecond, group, pdfPath, outputDir))
                .setNegativeButton(android.R.string.cancel, new PdfCancelListener(this))
                .setCancelable(true).setOnCancelListener(new ShareInCancelListener(this)).setTitle(new File(pdfPath).getName()).create();
        // Value 2 is the window's soft-input "state hidden" mode, so the keyboard does not open
        // when the dialog appears.
        dialog.getWindow().setSoftInputMode(2);
    }

    public final void show()
    {
        dialog.show();
    }

    public final void startConversion(String pdfPath, String outputDir, int startPage, int endPage)
    {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Screen pixels in one inch; the task divides this by 72 to map PDF points to pixels.
        float pixelsPerInch = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1, dm);
        // The longer screen side, used by the task as the minimum size for each page's shorter
        // side.
        int l = Math.max(dm.widthPixels, dm.heightPixels);
        // The max of 100 is a placeholder; the task resets it to the real page count once the PDF
        // is open.
        progress = new TaskProgressDialog<Boolean>(activity, R.string.exporting_images, 100, new PdfToJpegTask(this, pdfPath, startPage, endPage, pixelsPerInch, l, outputDir));
        DialogUtils.addCancelButton(activity, progress, new PdfExportShowListener(this));
        progress.show();
    }
}
