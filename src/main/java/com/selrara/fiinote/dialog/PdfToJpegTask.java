/*
 * Renders a range of PDF pages to JPEG files in the background, then passes them to the image
 * importer. Each page is opened with the platform PDF renderer and drawn onto a white bitmap. The
 * bitmap is sized from the screen density and screen size, and shrunk if memory runs out. It is
 * written as "<name>_<page>.jpg" and its path is added to the owner's list. The owner's cancelled
 * flag is checked before each page. The result handler picks the target folder by the kind of
 * activity that opened the dialog.
 */
package com.selrara.fiinote.dialog;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.h.c.legacyimport.ImageImporter;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ShareIn;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class PdfToJpegTask implements Task
{
    final PdfExportDialog owner;
    final String path;
    final int startPage;
    final int endPage;
    final float scale;
    final int maxSize;
    final String outputDir;

    PdfToJpegTask(PdfExportDialog pdfExportDialog, String p, int a, int b, float c, int m, String outputDir2)
    {
        owner = pdfExportDialog;
        path = p;
        startPage = a;
        endPage = b;
        scale = c;
        maxSize = m;
        outputDir = outputDir2;
    }

    /**
     * Returns false only when the PDF cannot be opened; a page that fails to render or write is
     * skipped and the result stays true.
     */
    private Boolean convertPages()
    {
        Log.d("FreeNote", "convert begin");
        File file = new File(path);
        // The base file name has its last extension removed; for example "report.v2.pdf" becomes
        // "report.v2".
        String fn = file.getName();
        int idx = fn.lastIndexOf('.');
        if (idx != -1)
            fn = fn.substring(0, idx);
        ParcelFileDescriptor fd = null;
        android.graphics.pdf.PdfRenderer renderer = null;
        try
        {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new android.graphics.pdf.PdfRenderer(fd);
            float zoom = 1.0f;
            int n = renderer.getPageCount();
            // The progress max becomes the number of pages to render. For example, with 10 pages
            // and start 2, an end of -1 gives 8 and an end of 4 gives 3.
            if (startPage < n)
            {
                int pc = (endPage == -1 || endPage >= n) ? (n - startPage) : (endPage - startPage + 1);
                owner.progress.setMax(pc);
            }
            int p = startPage;
            // The loop stops at the last page, at the end index unless that is -1, or once the
            // user cancels.
            while (p < n && !owner.cancelled && ((p <= endPage) || (endPage == -1)))
            {
                android.graphics.pdf.PdfRenderer.Page page = null;
                try
                {
                    page = renderer.openPage(p);
                    Bitmap bitmap = null;
                    float min = Math.min(page.getWidth(), page.getHeight());
                    // A page with no area is thrown out here and caught below, so it is skipped
                    // but still counted in the progress.
                    if (min <= 0.0f)
                        throw new Exception();
                    // PDF sizes are in points (72 per inch), so scale/72 renders at screen
                    // density. maxSize/min makes the shorter side at least the longer screen side.
                    // For a 612x792 page with scale 320 and maxSize 1920, 4.44 beats 3.14, giving
                    // a 2720x3520 bitmap.
                    zoom = Math.max(scale / 72, maxSize / min);
                    // shrink until the bitmap fits into memory
                    while (true)
                    {
                        try
                        {
                            int bw = (int) (zoom * page.getWidth());
                            int bh = (int) (zoom * page.getHeight());
                            // Under 5 pixels on either side no bitmap is made, so the page is
                            // skipped without writing a file.
                            if (bw >= 5 && bh >= 5)
                                bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
                            break;
                        }
                        catch (java.lang.OutOfMemoryError e)
                        {
                            // Each failed allocation cuts both sides by 20% and tries again.
                            zoom *= 0.8f;
                        }
                    }
                    if (bitmap != null)
                    {
                        // The bitmap starts out transparent and JPEG has no alpha, so it is filled
                        // white before the page is drawn.
                        bitmap.eraseColor(0xFFFFFFFF);
                        page.render(bitmap, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        BufferedOutputStream dest = null;
                        try
                        {
                            // The page number in the file name is one-based, so index 0 becomes
                            // "name_1.jpg".
                            File output = new File(outputDir, fn + "_" + (p + 1) + ".jpg");
                            FileOutputStream os = new FileOutputStream(output);
                            dest = new BufferedOutputStream(os);
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, dest))
                                throw new IOException();
                            dest.flush();
                            // The data is forced to disk before the path is recorded for import.
                            os.getFD().sync();
                            // Only pages written in full are recorded, so failed pages never reach
                            // the importer.
                            owner.pdfPaths.add(output.getAbsolutePath());
                        }
                        catch (Throwable e)
                        {
                            // a page that cannot be written is skipped
                        }
                        finally
                        {
                            // The bitmap is released whether or not the write succeeded, which
                            // keeps only one page's pixels in memory at a time.
                            bitmap.recycle();
                            if (dest != null)
                            {
                                try
                                {
                                    dest.close();
                                }
                                catch (IOException exception2)
                                {
                                    exception2.printStackTrace();
                                }
                            }
                        }
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (page != null)
                    {
                        try
                        {
                            page.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                // Progress moves once per page tried, including skipped pages, so it matches the
                // max set above.
                owner.progress.incrementProgressBy(1);
                Log.d("FreeNote", "convert..." + p);
                ++p;
            }
            Log.d("FreeNote", "convert end");
            return true;
        }
        catch (Exception ex1)
        {
            return false;
        }
        finally
        {
            if (fd != null)
            {
                try
                {
                    fd.close();
                }
                catch (Exception ex)
                {
                }
            }

            if (renderer != null)
            {
                try
                {
                    renderer.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    @Override
    public final Object execute()
    {
        return convertPages();
    }

    /**
     * When cancelled, nothing is imported and the share activity is closed. On success, the images
     * go into a folder chosen by activity type. On failure, a toast is shown and the share
     * activity is closed.
     */
    @Override
    public final void onResult(Object result)
    {
        Boolean success = (Boolean) result;
        if (owner.cancelled)
        {
            if (owner.activity instanceof ShareIn)
                owner.activity.finish();
        }
        else if (success != null && success)
        {
            if (owner.activity instanceof BrowserActivity)
            {
                // From the file browser, the target is the store holding the folder being browsed.
                NoteFolder folder = NoteStorage.storeForPath(((BrowserActivity) owner.activity).folderPath);
                String dirRel = NoteStorage.buildNotePath(owner.activity, folder, path);
                String[] paths = owner.pdfPaths.toArray(new String[0]);
                if (paths.length > 0)
                    ImageImporter.importImages(owner.activity, paths, folder, dirRel);
            }
            else if (owner.activity instanceof FiiNote)
            {
                // From the editor, the target is the store of the current folder.
                NoteFolder folder = NoteStorage.storeForPath(AppSettings.currentFolder);
                String dirRel = NoteStorage.buildNotePath(owner.activity, folder, path);
                String[] paths = owner.pdfPaths.toArray(new String[0]);
                if (paths.length > 0)
                    ImageImporter.importImages(owner.activity, paths, folder, dirRel);
            }
            else if (owner.activity instanceof ShareIn)
            {
                // From the share activity, the target is the default notes store.
                NoteFolder folder = NoteStorage.getNotesStore();
                String dirRel = NoteStorage.buildNotePath(owner.activity, folder, path);
                String[] paths = owner.pdfPaths.toArray(new String[0]);
                if (paths.length > 0)
                    ImageImporter.importImages(owner.activity, paths, folder, dirRel);
                else
                    owner.activity.finish();
            }
        }
        else
        {
            Toast.makeText(owner.activity, R.string.failed_to_open_pdf, Toast.LENGTH_LONG).show();
            if (owner.activity instanceof ShareIn)
                owner.activity.finish();
        }
    }
}
