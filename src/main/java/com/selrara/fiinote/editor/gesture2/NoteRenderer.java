/*
 * Turns a note's drawing layer and its text, laid out through MyStaticLayout, into several
 * outputs: PDF pages, JPEG or PNG page files, a fixed-size thumbnail, a small search bitmap, a
 * cached shape image, and the live editor canvas. The PDF and JPEG exporters share one pagination
 * scheme. They derive a content-to-page ratio r1, slide a window of visibleContentHeight down the
 * content, snap each break to a text line, and draw the layer and the text clipped to that window.
 * When a background texture or ruled paper is wanted, the background goes on one bitmap and the
 * content on a second transparent one, and the two are composited for each page. Paint colors in
 * ColorRegistry, AppSettings.exportingPdf, bitmapScale and the text's line height are shared
 * mutable state, so the methods set them right before drawing.
 */
package com.selrara.fiinote.editor.gesture2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.android.TextConstants;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.brush.ImageItemPainter;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.commonviews.BackgroundRenderer;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.LinkedList;

/**
 * Static rendering helpers for note pages: PDF pages, page images,
 * thumbnails, search bitmaps, shape stamps and the editor layer.
 */
public final class NoteRenderer {

    // ========== PDF ==========

    /**
     * Write a note's pages to a PdfDocument.
     *
     * @param pdf         The PDF document to write to
     * @param pageIndex   Page number of the first page written
     * @param pageW       Page width (pixels)
     * @param pageH       Page height (pixels)
     * @param context     Android context
     * @param doc         The note document model
     * @param margin      Horizontal margin (pixels)
     * @param marginY     Vertical margin (pixels)
     * @param textW       Text area width (pixels)
     * @param renderBg    Whether to render the background texture
     * @param renderRuled Whether to render ruled lines
     * @param resize      Whether to fit the page content into the page width
     * @return The next free page number
     */
    public static int writePdfPages(PdfDocument pdf, int pageIndex, int pageW, int pageH,
                                    Context context, NoteDocument doc,
                                    float margin, float marginY, float textW,
                                    boolean renderBg, boolean renderRuled, boolean resize) {
        // PDF points per pixel, so that pageWidths[2] spans 8.5 inches
        float pdfScale = 72.0f / AppSettings.pageWidths[2] * 8.5f;

        // Scale of the note's content relative to its stored coordinates. Layer extents (maxX,
        // maxY) and the left margin are multiplied by it everywhere below.
        float contentScale = doc.scaleFactor(0);

        // r1 maps content pixels to page pixels. With a background image, the image width fills
        // pageW. Otherwise the chosen content width b must fit between the two horizontal margins.
        // Example: pageW 1000, margin 50, b 900 gives r1 = 900 / 900 = 1.0.
        float r1;
        if (doc.layer.background != null) {
            r1 = pageW / doc.layer.background.width;
            textW = doc.layer.background.width;
        } else {
            float b;
            // Without resize, b is the configured page width, so wide drawings are clipped rather
            // than shrunk. A non-zero getScrollOffset overrides textW only when a textW was passed
            // in.
            if (!resize) {
                b = AppSettings.pageWidths[AppSettings.get(context).pageSizeIndex];
                if (textW <= 0) {
                    textW = b;
                } else {
                    int fixedWidth = doc.getScrollOffset();
                    textW = fixedWidth != 0 ? fixedWidth * AppSettings.density : textW;
                }
            } else {
                int fixedWidth = doc.getScrollOffset();
                if (fixedWidth != 0) {
                    textW = fixedWidth * AppSettings.density;
                }
                // With resize, b grows to the rightmost drawn point plus the left margin, so the
                // whole drawing fits the page width. It never shrinks below textW.
                b = (doc.layer.maxX + doc.getLeftMargin() * AppSettings.density) * contentScale;
                if (b < textW) b = textW;
            }
            r1 = (pageW - 2 * margin) / b;
        }

        // Half of rulerY is reserved above the content and half below it. It is one 29.2-unit row
        // in page pixels, or zero for background-image pages, which are drawn edge to edge.
        float rulerY;
        if (doc.layer.background != null) {
            rulerY = 0;
        } else {
            rulerY = 29.2f * contentScale * AppSettings.density * r1;
        }
        // The int cast truncates the usable height to whole pixels. This keeps the page step
        // computed from it an integer.
        float visibleContentHeight = (int) (pageH - rulerY - 2 * marginY);

        // Both values round the same row step to whole pixels. lineHeightPx then applies the
        // note's line spacing so that page breaks match the laid-out text rows.
        int rulerIntervalPx = (int) (29.2f * AppSettings.density * contentScale + 0.5f);
        int lineHeightPx = (int) (29.2f * AppSettings.density * contentScale + 0.5f);
        lineHeightPx = (int) (lineHeightPx * AppSettings.lineSpacings[doc.getSpacingTop()] + 0.5f);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The cast selects the Context overload of AppSettings.get. The text color comes from the
        // theme when doc.isItalic() is true, and is black otherwise.
        paint.linkColor = AppSettings.get((Context) null).linkColor;
        paint.setColor(doc.isItalic() ?
                AppSettings.get((Context) null).themeTextColor : 0xFF000000);
        paint.setTextSize(22 * contentScale * AppSettings.density);
        paint.setTypeface(doc.getTypeface());
        StaticLayout contentLayout = null;
        int contentPixelHeight = 0;
        if (doc.text != null) {
            // The line height is set on the shared text object before layout. The same value must
            // be used here and in any later per-page layout, or line positions would not match the
            // break snapping.
            doc.text.setLineHeight(TextConstants.defaultLineHeight);
            contentLayout = MyStaticLayout.newStaticLayout(doc.text, paint,
                    (int) (textW - doc.getLeftMargin() * contentScale * AppSettings.density),
                    Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[doc.getSpacingTop()], 0.0f, true, doc.rtl);
            // contentPixelHeight is the full height of the text layout in content pixels. Together
            // with the layer's maxY, it decides how many pages are produced.
            contentPixelHeight = contentLayout.getHeight();
        }
        float layerContentHeight = doc.layer.maxY * contentScale;
        // The longer of the text and the drawing sets the page count. For an empty note this is 0,
        // the page loop never runs, and the method returns pageIndex unchanged.
        int totalContentHeight = (int) (layerContentHeight > contentPixelHeight ? layerContentHeight : contentPixelHeight);

        // The vector branch is used only when vectorPdfExport is enabled and doc.isTinyContent()
        // holds. Every other note is rasterized page by page in the else branch. The exportingPdf
        // flag is raised for the whole vector pass and always lowered in the finally block, even
        // on an exception.
        if (AppSettings.get(context).vectorPdfExport > 0 && doc.isTinyContent()) {
            // Vector output: draw straight onto the PDF page canvas
            AppSettings.exportingPdf = true;
            try {
                BackgroundRenderer bgRenderer = null;
                // A BackgroundRenderer is needed for a texture, or for ruled lines on a style 2, 3
                // or 4 note without a background image. These are the only cases in which
                // drawRuledLines draws anything.
                if (renderBg || (renderRuled && doc.layer.background == null && (doc.isStyleLevel3() || doc.isStyleLevel2() || doc.isStyleLevel4()))) {
                    bgRenderer = new BackgroundRenderer();
                    // A fontSize of 0 makes the renderer take its settings from the stored file
                    // header instead of the document fields. prepareBitmap uses the same rule.
                    if (doc.fontSize == 0) {
                        NoteFileHeader header = doc.getStoredInfo();
                        bgRenderer.prepare(context, header.fontName, header.color, header.density, Math.min(pageW, pageH));
                    } else {
                        bgRenderer.prepare(context, doc.fontFamily, doc.textColor, doc.fontSize, Math.min(pageW, pageH));
                    }
                }

                // The ORed high byte forces the page fill to be fully opaque, whatever alpha
                // getTextColor returns.
                int bgColor = doc.getTextColor() | 0xFF000000;
                Path path = new Path();
                Rect bgRect = new Rect();
                int renderY = 0;
                // Each pass writes one PDF page covering content rows renderY to nextY, both in
                // page pixels. The loop ends when renderY reaches the scaled total content height.
                while (renderY < totalContentHeight * r1) {
                    // The page size is given in PDF points: pageW times pdfScale. The canvas is
                    // then scaled by pdfScale so that all drawing below stays in page pixels.
                    // pageIndex is post-incremented, so the caller receives the next free number.
                    PdfDocument.Page pdfpage = pdf.startPage(
                            new PdfDocument.PageInfo.Builder((int) (pageW * pdfScale), (int) (pageH * pdfScale),
                                    pageIndex++).create());
                    Canvas cvs = pdfpage.getCanvas();
                    cvs.scale(pdfScale, pdfScale);
                    if (bgRenderer == null) {
                        cvs.drawColor(bgColor);
                    } else {
                        if (renderBg) {
                            bgRenderer.draw(cvs, pageW, pageH);
                        } else {
                            cvs.drawColor(bgColor);
                        }
                        if (renderRuled) {
                            drawRuledLines(doc, cvs, margin, marginY + rulerY / 2, pageW - margin,
                                    pageH - (rulerY / 2 + marginY), contentScale * r1, true);
                        }
                    }
                    if (doc.layer.background == null) {
                        // A new canvas comes with each page, so the left-margin and top offsets
                        // are reapplied here for every page.
                        cvs.translate(doc.getLeftMargin() * contentScale * AppSettings.density * r1 + margin, rulerY / 2 + marginY);
                    }

                    // Snapping to a text line works in content pixels. The window end is converted
                    // back, rounded down to the last full row below the ruler row, then rescaled
                    // by r1. Example with r1 1, rulerIntervalPx 29, lineHeightPx 29 and a
                    // 1000-pixel window: (1000 - 29) / 29 truncates to 33, 33 × 29 + 29 = 986, so
                    // the page breaks at 986 and no text row is cut in half.
                    int nextY = (int) (renderY + visibleContentHeight);
                    Rect clipRect = null;
                    if (doc.layer.background == null) {
                        // Snap the page break to a text line
                        nextY = (int) ((int) ((int) ((nextY / r1 - rulerIntervalPx) / lineHeightPx) * lineHeightPx
                                + rulerIntervalPx + 0.5f) * r1 + 0.5f);
                        if (contentLayout != null) {
                            // Once the window has passed the end of the text, the layout is
                            // dropped. Later pages then carry only drawings.
                            if (renderY >= contentPixelHeight * r1) {
                                contentLayout = null;
                            } else {
                                // The clip rectangle is in layout coordinates and excludes the
                                // ruler half-row at both ends.
                                clipRect = new Rect(0, (int) (renderY / r1 + rulerY / 2 / r1), (int) (textW), (int) (nextY / r1 - rulerY / 2 / r1));
                            }
                        }
                    }

                    // The layer is drawn only while the window still overlaps it. The canvas is
                    // shifted up by renderY and clipped to the window, so strokes crossing a break
                    // appear only on their own page.
                    if (renderY < layerContentHeight * r1) {
                        cvs.save();
                        cvs.translate(0, -renderY);
                        cvs.scale(r1, r1);
                        if (doc.layer.background == null) {
                            cvs.clipRect(-doc.getLeftMargin() * contentScale * AppSettings.density, renderY / r1, (pageW - 2 * margin) / r1, nextY / r1);
                        } else {
                            cvs.clipRect(0, renderY / r1, (pageW) / r1, nextY / r1);
                        }
                        Layer.drawContents(context, ColorRegistry.primary, cvs,
                                path, contentScale, doc, bgRect,
                                doc.layer.background != null,
                                renderBg);
                        cvs.restore();
                    }

                    if (contentLayout != null) {
                        cvs.save();
                        cvs.scale(r1, r1);
                        if (clipRect != null) {
                            // The vector page does not clip the full layout. It keeps only the
                            // lines whose tops fall inside the clip, from getLineForVertical(top)
                            // through the line at the bottom. getLineStart(l2 + 1) gives the end
                            // offset, which equals the text length when l2 is the last line.
                            int p1 = 0;
                            int p2 = contentLayout.getLineTop(contentLayout.getLineCount());
                            if (clipRect.top > 0) {
                                p1 = clipRect.top;
                            }
                            if (clipRect.bottom < p2) {
                                p2 = clipRect.bottom;
                            }
                            int l1 = contentLayout.getLineForVertical(p1);
                            int l2 = contentLayout.getLineForVertical(p2);
                            p1 = contentLayout.getLineStart(l1);
                            p2 = contentLayout.getLineStart(l2 + 1);
                            FiiSpannableStringBuilder text = doc.text;
                            doc.isItalic();
                            // The extracted range is laid out again at the same width and spacing
                            // and drawn from the top of the page. No renderY shift is applied, so
                            // every page starts with its own first line.
                            FiiSpannableStringBuilder sub = SpanUtils.extractRange(text,
                                    p1, p2, doc.storageId, doc.pageName, contentScale);
                            sub.setLineHeight(TextConstants.defaultLineHeight);
                            MyStaticLayout.newStaticLayout(sub, paint,
                                    (int) (textW - doc.getLeftMargin() * contentScale * AppSettings.density), Layout.Alignment.ALIGN_NORMAL,
                                    AppSettings.lineSpacings[doc.getSpacingTop()], 0, true, doc.rtl).draw(cvs);
                        } else {
                            contentLayout.draw(cvs);
                        }
                        cvs.restore();
                    }
                    pdf.finishPage(pdfpage);

                    // A background-image note always fits on a single page, so the loop stops
                    // after the first one.
                    if (doc.layer.background != null)
                        break;
                    renderY = nextY;
                }
                if (bgRenderer != null) {
                    bgRenderer.release();
                }
            } finally {
                AppSettings.exportingPdf = false;
            }
        } else {
            // The raster branch renders at no less than three bitmap pixels per page pixel.
            // Example: screenDensity 2 gives downscale 1.5, so a 1000-pixel page becomes a
            // 1500-pixel bitmap. The PDF canvas later scales back by pdfScale / downscale.
            float downscale = 1;
            if (AppSettings.screenDensity < 3) {
                downscale = 3.0f / AppSettings.screenDensity;
            }

            Bitmap bmp = PdfExporter.createBitmap((int) (pageW * downscale), (int) (pageH * downscale));
            // If the page bitmap cannot be created, no pages are written and pageIndex is returned
            // as it was.
            if (bmp != null) {
                try {
                    BackgroundRenderer bgRenderer = null;
                    Bitmap swbmp2;
                    if (renderBg || (renderRuled && doc.layer.background == null && (doc.isStyleLevel3() || doc.isStyleLevel2() || doc.isStyleLevel4()))) {
                        bgRenderer = new BackgroundRenderer();
                        // prepareBitmap returns null when the second bitmap cannot be created. The
                        // method then draws everything onto bmp with a plain fill, without texture
                        // or rules.
                        swbmp2 = prepareBitmap(context, bgRenderer, doc, bmp);
                        if (swbmp2 == null) {
                            bgRenderer = null;
                            swbmp2 = bmp;
                        }
                    } else {
                        swbmp2 = bmp;
                    }

                    int bgColor = doc.getTextColor() | 0xFF000000;
                    // The shared background paint uses the opaque page color when content is drawn
                    // straight onto the page. It becomes transparent when the content bitmap is
                    // composited over a separate background.
                    if (bgRenderer == null)
                        ColorRegistry.primary.renderPaints.backgroundPaint.setColor(bgColor);
                    else
                        ColorRegistry.primary.renderPaints.backgroundPaint.setColor(0);
                    // This single canvas is kept for all pages. Its downscale and margin offsets
                    // are applied once here, and each page is bracketed by save and restore.
                    ExtendedCanvas cvs = new ExtendedCanvas(swbmp2);
                    cvs.scale(downscale, downscale);
                    if (doc.layer.background == null) {
                        cvs.translate(doc.getLeftMargin() * contentScale * AppSettings.density * r1 + margin, rulerY / 2 + marginY);
                    }

                    Path path = new Path();
                    Rect bgRect = new Rect();
                    int renderY = 0;
                    while (renderY < totalContentHeight * r1) {
                        if (bgRenderer == null) {
                            swbmp2.eraseColor(bgColor);
                        } else {
                            // The background goes on bmp, the content on swbmp2
                            Canvas swcvs = new Canvas(bmp);
                            if (renderBg) {
                                bgRenderer.draw(swcvs, (int) (pageW * downscale), (int) (pageH * downscale));
                            } else {
                                bmp.eraseColor(bgColor);
                            }

                            if (renderRuled) {
                                swcvs.scale(downscale, downscale);
                                drawRuledLines(doc, swcvs, margin, marginY + rulerY / 2, pageW - margin,
                                        pageH - (rulerY / 2 + marginY), contentScale * r1, true);
                            }
                        }

                        cvs.save();
                        cvs.translate(0, -renderY);

                        int nextY = (int) (renderY + visibleContentHeight);
                        Rect clipRect = null;
                        if (doc.layer.background == null) {
                            // Snap the page break to a text line
                            nextY = (int) ((int) ((int) ((nextY / r1 - rulerIntervalPx) / lineHeightPx) * lineHeightPx
                                    + rulerIntervalPx + 0.5f) * r1 + 0.5f);
                            if (contentLayout != null) {
                                if (renderY >= contentPixelHeight * r1) {
                                    contentLayout = null;
                                } else {
                                    clipRect = new Rect(0, (int) (renderY / r1 + rulerY / 2 / r1), (int) (textW), (int) (nextY / r1 - rulerY / 2 / r1));
                                }
                            }
                        }

                        cvs.scale(r1, r1);

                        if (renderY < layerContentHeight * r1) {
                            cvs.save();
                            if (doc.layer.background == null) {
                                cvs.clipRect(-doc.getLeftMargin() * contentScale * AppSettings.density, renderY / r1, (pageW - 2 * margin) / r1, nextY / r1);
                            } else {
                                cvs.clipRect(0, renderY / r1, (pageW) / r1, nextY / r1);
                            }
                            Layer.drawContents(context, ColorRegistry.primary, cvs,
                                    path, contentScale, doc, bgRect,
                                    doc.layer.background != null,
                                    renderBg);
                            cvs.restore();
                        }

                        if (contentLayout != null) {
                            cvs.setTextClip(clipRect);
                            contentLayout.draw(cvs);
                        }

                        // The text clip is cleared before restore so the next page's pass does not
                        // inherit the clip from this window.
                        cvs.setTextClip(null);
                        cvs.restore();

                        if (bgRenderer != null) {
                            // The transparent content bitmap is laid over the background with
                            // maskPaint, which leaves the finished page in bmp.
                            Canvas mycvs = new Canvas(bmp);
                            mycvs.drawBitmap(swbmp2, 0, 0, ThemePaints.maskPaint);
                        }

                        PdfDocument.Page pdfpage = pdf.startPage(
                                new PdfDocument.PageInfo.Builder((int) (pageW * pdfScale), (int) (pageH * pdfScale),
                                        pageIndex++).create());
                        Canvas pagecvs = pdfpage.getCanvas();
                        // The bitmap is drawn at 1 / downscale, which returns it to page-pixel
                        // size before the pdfScale conversion to points.
                        pagecvs.scale(pdfScale / downscale, pdfScale / downscale);
                        pagecvs.drawBitmap(bmp, 0, 0, ThemePaints.maskPaint);
                        pdf.finishPage(pdfpage);

                        // Both bitmaps are cleared to transparent so the next page begins empty.
                        // Without this, the content would pile up across pages.
                        if (bgRenderer != null) {
                            swbmp2.eraseColor(0);
                            bmp.eraseColor(0);
                        }

                        if (doc.layer.background != null)
                            break;
                        renderY = nextY;
                    }
                    if (bgRenderer != null) {
                        bgRenderer.release();
                        swbmp2.recycle();
                    }
                } finally {
                    try {
                        // bmp is recycled on every exit path. Errors from recycle are ignored so
                        // that they cannot hide an exception thrown earlier.
                        bmp.recycle();
                    } catch (Throwable ee) {
                    }
                }
            }
        }
        return pageIndex;
    }

    /**
     * This is the scale used by the last createBitmapSafe call. saveShapeImage reads it right
     * after that call to size its drawing, so nothing else may call createBitmapSafe in between.
     */
    private static float bitmapScale;

    /**
     * Returns null for a zero or negative size. The padding is added on each side and is not
     * scaled.
     */
    private static Bitmap createBitmapSafe(int w, int h, int padding) {
        if (w <= 0 || h <= 0) return null;
        bitmapScale = 1;
        // Retry with progressively smaller scale on OOM
        for (int i = 0; i < 20; i++) {
            try {
                Bitmap b = Bitmap.createBitmap(
                        (int) (w * bitmapScale) + padding * 2,
                        (int) (h * bitmapScale) + padding * 2,
                        Bitmap.Config.ARGB_8888);
                return b;
            } catch (Throwable e) {
                bitmapScale /= 2;
            }
        }
        return null;
    }

    // ========== Helpers ==========

    private static Bitmap prepareBitmap(Context context, BackgroundRenderer bgRenderer, NoteDocument doc, Bitmap bmp) {
        // Prepares the renderer for the size of the shorter bitmap side and creates a transparent
        // content bitmap with the same dimensions. If that allocation fails, the renderer is
        // released and null is returned, and each caller then falls back to drawing on its
        // original bitmap.
        Bitmap swbmp2 = null;

        if (doc.fontSize == 0) {
            NoteFileHeader h = doc.getStoredInfo();
            bgRenderer.prepare(context, h.fontName, h.color, h.density, Math.min(bmp.getWidth(), bmp.getHeight()));
        } else
            bgRenderer.prepare(context, doc.fontFamily, doc.textColor, doc.fontSize, Math.min(bmp.getWidth(), bmp.getHeight()));

        try {
            swbmp2 = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            bgRenderer.release();
        }

        return swbmp2;
    }

    /**
     * Render a note thumbnail.
     * Uses the first image of the note (or its background image) when there is one.
     *
     * @param context     Android context
     * @param doc         The note document model
     * @param cropBmp     Reusable bitmap
     * @param bgColor     Background color
     * @param renderBg    Whether to reuse the editor's text layout
     * @param renderRuled Whether to draw the editor's page background
     * @return The rendered bitmap, or null if no bitmap could be created
     */
    public static Bitmap renderThumbnail(Context context, NoteDocument doc, Bitmap cropBmp, int bgColor, boolean renderBg, boolean renderRuled) {
        // An encrypted note is never drawn. The given bitmap is only cleared and returned, and it
        // may be null.
        if (doc.encrypted) {
            if (cropBmp != null) {
                cropBmp.eraseColor(bgColor);
            }
            return cropBmp;
        }
        float margin = 5 * AppSettings.density;
        FiiSpannableStringBuilder builder = doc.text;
        // Text longer than 1000 characters is cut to its first 500 before layout. The thumbnail
        // shows only the beginning.
        if (builder != null && builder.length() > 1000) {
            builder = (FiiSpannableStringBuilder) builder.subSequence(0, 500);
        }
        Layer layer = doc.layer;
        float contentScale = doc.scaleFactor(0);

        int textStartX = doc.getLeftMargin();

        File thumbImgFile = null;
        DrawElement item = (DrawElement) layer.head;

        // The search walks the layer's linked list from head. It also looks one level into groups
        // for a type-9 element with an image path and a non-zero size. The labelled break leaves
        // both loops at the first image file that resolves.
        search:
        while (item != null) {
            if (item.type == 9 && ((MediaElement) item).path2 != null && ((MediaElement) item).pathWidth != 0 && ((MediaElement) item).pathHeight != 0) {
                thumbImgFile = ImageItemPainter.resolveImageFile(doc.storageId, doc.pageName, MediaElement.extractPath(((MediaElement) item).path2));
                if (thumbImgFile != null) break;
            } else if (item instanceof GroupElement) {
                for (DrawElement item2 : ((GroupElement) item).children) {
                    if (item2.type == 9 && ((MediaElement) item2).path2 != null && ((MediaElement) item2).pathWidth != 0 && ((MediaElement) item2).pathHeight != 0) {
                        thumbImgFile = ImageItemPainter.resolveImageFile(doc.storageId, doc.pageName, MediaElement.extractPath(((MediaElement) item2).path2));
                        if (thumbImgFile != null) break search;
                    }
                }
            }
            item = (DrawElement) item.next;
        }

        // If no image element resolves, the background image file in the note's attachment folder
        // is used, but only if that file exists.
        if (thumbImgFile == null) {
            if (layer.background != null) {
                thumbImgFile = new File(NoteDocument.buildAttachDir(doc.storageId, doc.pageName) + layer.background.suffix);
                if (!thumbImgFile.exists()) thumbImgFile = null;
            }
        }

        if (thumbImgFile != null) {
            CachedBitmap ccb = BitmapCache.decodeFile(thumbImgFile, Integer.MAX_VALUE, (int) (AppSettings.thumbnailSize == 0 ? 120 * AppSettings.density * 3 : AppSettings.thumbnailSize / 3), 1);
            if (ccb != null) {
                try {
                    int cptrHeight, cptrWidth;
                    float cptrScale;

                    // The image is fitted into an area at most 120 by 80 density-scaled pixels.
                    // Short images keep their scale and are cropped in width. Taller ones are
                    // scaled to 80. Example at density 2: a 600×400 image gets scale 160 / 400 =
                    // 0.4 and a 240×160 thumbnail.
                    if (ccb.bitmap.getHeight() < (int) (80 * AppSettings.density)) {
                        cptrWidth = Math.min((int) (120 * AppSettings.density), ccb.bitmap.getWidth());
                        cptrScale = 1;
                        cptrHeight = ccb.bitmap.getHeight();
                    } else {
                        cptrScale = (80 * AppSettings.density) / ccb.bitmap.getHeight();
                        cptrWidth = Math.min((int) (120 * AppSettings.density), (int) (ccb.bitmap.getWidth() * cptrScale));
                        cptrHeight = (int) (80 * AppSettings.density);
                    }

                    // The caller's bitmap is reused only if it already has the target size.
                    // Otherwise it is recycled and replaced, so the caller must keep the returned
                    // bitmap instead of its own.
                    if (cropBmp == null || cropBmp.getWidth() != cptrWidth || cropBmp.getHeight() != cptrHeight) {
                        if (cropBmp != null) cropBmp.recycle();
                        try {
                            cropBmp = Bitmap.createBitmap(cptrWidth, cptrHeight, Bitmap.Config.ARGB_8888);
                        } catch (Throwable e) {
                            return null;
                        }
                    }

                    cropBmp.eraseColor(bgColor);
                    Canvas laycvs = new Canvas(cropBmp);
                    laycvs.save();
                    laycvs.scale(cptrScale, cptrScale);
                    laycvs.drawBitmap(ccb.bitmap, 0, 0, ThemePaints.maskPaint);
                    laycvs.restore();
                } finally {
                    // The decoded image is recycled once it has been copied into the thumbnail,
                    // even if drawing fails.
                    ccb.bitmap.recycle();
                }
            }
            return cropBmp;
        }

        if (cropBmp == null || cropBmp.getWidth() != (int) (120 * AppSettings.density) || cropBmp.getHeight() != (int) (80 * AppSettings.density)) {
            if (cropBmp != null) cropBmp.recycle();
            try {
                cropBmp = Bitmap.createBitmap((int) (120 * AppSettings.density), (int) (80 * AppSettings.density), Bitmap.Config.ARGB_8888);
            } catch (Throwable e) {
                return null;
            }
        }

        cropBmp.eraseColor(bgColor);

        Canvas cvs = new Canvas(cropBmp);

        // Ruled rendering takes the editor's own background, so the context must be a FiiNote when
        // renderRuled is true.
        if (renderRuled) {
            ((FiiNote) context).dialogController.background.draw(cvs, ((FiiNote) context).dialogController.getWidth(), ((FiiNote) context).dialogController.getHeight());
        }

        boolean contentRTL = doc.rtl;

        Typeface typeface = doc.getTypeface();
        // The text layout branch runs only when lastContentIndex reports a position at or after
        // zero. Otherwise the thumbnail shows the drawing alone, scaled to fit.
        if (builder != null && builder.length() > 0 && SpanUtils.lastContentIndex((SpannableStringBuilder) builder,
                (builder.length() - 1)) + 1 > 0) {
            if (!layer.isEmpty()) {
                cvs.save();
                cvs.translate(textStartX * AppSettings.density * contentScale + margin, margin);

                Layer.drawContents(context, ColorRegistry.primary, cvs, new Path(),
                        contentScale, doc, new Rect(), false,
                        true);
                cvs.restore();

                Layout layout = null;
                // When renderBg is set and the context is an editor, the editor's current layout
                // is reused. A new layout at screen width minus 28 density pixels is built only
                // when no such layout exists.
                if (renderBg && context instanceof FiiNoteBase) {
                    layout = ((FiiNoteBase) context).editor.getLayout();
                }

                if (layout == null) {
                    int textWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - 28 * AppSettings.density);
                    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(ThemePaints.defaultColor);
                    paint.linkColor = AppSettings.get((Context) null).linkColor;
                    paint.setTextSize(22 * contentScale * AppSettings.density);
                    paint.setTypeface(typeface);
                    if (builder.getLineHeight() == null)
                        builder.setLineHeight(TextConstants.defaultLineHeight);
                    layout = MyStaticLayout.newStaticLayout(builder, paint,
                            textWidth,
                            Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[doc.getSpacingTop()], 0, true, contentRTL);
                }
                cvs.translate(margin, margin);
                cvs.translate(textStartX * AppSettings.density * contentScale, 0);
                layout.draw(cvs);
            } else {
                // A text-only note is laid out at the thumbnail's inner width, so its lines wrap
                // inside the 120-pixel box.
                TextPaint paint = new TextPaint();
                paint.linkColor = AppSettings.get((Context) null).linkColor;
                paint.setColor(ThemePaints.defaultColor);
                paint.setTextSize(22 * contentScale * AppSettings.density);
                paint.setTypeface(typeface);
                if (builder.getLineHeight() == null)
                    builder.setLineHeight(TextConstants.defaultLineHeight);
                Layout layout = MyStaticLayout.newStaticLayout(builder, paint,
                        (int) (120 * AppSettings.density - margin * 2), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[doc.getSpacingTop()], 0, true, contentRTL);
                cvs.translate(margin, margin);
                layout.draw(cvs);
            }
        } else {
            cvs.save();

            float layerScale, dx, dy;
            // Scales the drawing's bounding box to fit the thumbnail's inner area, clamped to 0.1
            // through 1, then centers it using (min + max) × scale. Example at density 2 with
            // margin 10: a box 0..440 by 0..140 gives min(220/440, 140/140) = 0.5, dx = (220 -
            // 220) / 2 = 0 and dy = (140 - 70) / 2 = 35.
            if (layer.maxX > layer.minX && layer.maxY > layer.minY) {
                layerScale = Math.min((120 * AppSettings.density - margin * 2) / (layer.maxX - layer.minX), (80 * AppSettings.density - margin * 2) / (layer.maxY - layer.minY));
                if (layerScale > 1)
                    layerScale = 1;
                else if (layerScale < 0.1f)
                    layerScale = 0.1f;
                dx = (120 * AppSettings.density - 2 * margin - (layer.maxX + layer.minX) * layerScale) / 2;
                dy = (80 * AppSettings.density - 2 * margin - (layer.minY + layer.maxY) * layerScale) / 2;
            } else {
                // A flat or empty bounding box leaves the drawing unscaled at the top-left corner.
                layerScale = 1;
                dx = 0;
                dy = 0;
            }
            cvs.translate(margin + dx, margin + dy);
            cvs.scale(layerScale, layerScale);
            Layer.drawContents(context, ColorRegistry.primary, cvs, new Path(),
                    1, doc, new Rect(), false,
                    true);
            cvs.restore();
        }
        return cropBmp;
    }

    /**
     * Render a small bitmap of the note's text or drawings.
     * Backgrounds and ruled lines are not rendered.
     *
     * @param context    Android context
     * @param doc        The note document model
     * @param builder    Text content
     * @param w          Page width (pixels)
     * @param h          Page height (pixels)
     * @param margin     Margin (pixels)
     * @param zoom       Zoom level
     * @param searchMode Whether to use the theme text color
     * @return The rendered bitmap, or null if not renderable
     */
    public static Bitmap renderTextBitmap(Context context, NoteDocument doc, FiiSpannableStringBuilder builder, int w, int h, int margin, float zoom, boolean searchMode) {
        Bitmap cropBmp = null;
        // Returns null for an encrypted note, and for a note with neither text nor drawings.
        if (doc.encrypted) return null;
        if (builder == null || builder.length() == 0) {
            if (doc.layer.isEmpty()) return null;
        }

        // Keep the bitmap at roughly 960^2 / 2 pixels
        float reduce = (float) (960.0 * Math.sqrt(0.5f / ((w + margin) * (h + margin))));
        if (reduce > 1 / zoom) reduce = 1 / zoom;

        int scaledW = (int) (w * reduce);
        int scaledH = (int) (h * reduce);
        int scaledMargin = (int) (margin * reduce);
        float scale = zoom * reduce;

        try {
            // ARGB_4444 halves memory compared with ARGB_8888. An allocation failure returns null.
            cropBmp = Bitmap.createBitmap(scaledW + scaledMargin, scaledH + scaledMargin, Bitmap.Config.ARGB_4444);
        } catch (Throwable e) {
            return null;
        }

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        if (searchMode)
            paint.setColor(AppSettings.get((Context) null).themeTextColor);
        else
            paint.setColor(0xFF000000);
        // contentScale is capped at 1, so scaled-up notes are drawn at their base size. The text
        // size here uses screenDensity, not density.
        float contentScale = Math.min(1, doc.scaleFactor(0));
        paint.linkColor = AppSettings.get((Context) null).linkColor;
        paint.setTypeface(doc.getTypeface());
        paint.setTextSize(22 * contentScale * AppSettings.screenDensity);
        Canvas cvs = new Canvas(cropBmp);

        if (builder != null && builder.length() > 0) {
            if (doc.layer.isEmpty()) {
                cvs.translate(scaledMargin / 2, scaledMargin / 2);
                cvs.scale(scale, scale);
                builder.setLineHeight(TextConstants.defaultLineHeight);
                StaticLayout layout = MyStaticLayout.newStaticLayout(builder, paint,
                        (int) (scaledW / scale), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[doc.getSpacingTop()], 0, false, doc.rtl);
                layout.draw(cvs);
            } else {
                cvs.translate(scaledMargin / 2 + doc.getLeftMargin() * contentScale * AppSettings.screenDensity * scale, scaledMargin / 2);
                cvs.scale(scale, scale);
                builder.setLineHeight(TextConstants.defaultLineHeight);
                cvs.save();
                // The layer is drawn with an extra screenDensity / density factor so that its
                // strokes line up with text laid out in screen-density units.
                cvs.scale(AppSettings.screenDensity / AppSettings.density, AppSettings.screenDensity / AppSettings.density);
                Layer.drawContents(context, ColorRegistry.secondary, cvs, new Path(),
                        contentScale, doc, new Rect(), false,
                        true);
                cvs.restore();

                StaticLayout layout = MyStaticLayout.newStaticLayout(builder, paint,
                        (int) (scaledW / scale - doc.getLeftMargin() * contentScale * AppSettings.screenDensity), Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[doc.getSpacingTop()], 0, false, doc.rtl);
                layout.draw(cvs);
            }

        } else {
            float dx, dy;
            float layerScale;
            if (doc.layer.maxX > doc.layer.minX && doc.layer.maxY > doc.layer.minY) {
                // The scale is taken along the longer axis of the drawing only, clamped to 0.5
                // through 1, and then centered in the scaled bitmap.
                if ((doc.layer.maxX - doc.layer.minX) > (doc.layer.maxY - doc.layer.minY))
                    layerScale = scaledW / scale / (doc.layer.maxX - doc.layer.minX);
                else
                    layerScale = scaledH / scale / (doc.layer.maxY - doc.layer.minY);
                if (layerScale > 1)
                    layerScale = 1;
                else if (layerScale < 0.5f)
                    layerScale = 0.5f;
                dx = (scaledW - (doc.layer.maxX + doc.layer.minX) * layerScale * scale) / 2;
                dy = (scaledH - (doc.layer.maxY + doc.layer.minY) * layerScale * scale) / 2;
            } else {
                layerScale = 1;
                dy = 0;
                dx = 0;
            }

            cvs.translate(scaledMargin / 2 + dx, dy + scaledMargin / 2);
            cvs.scale(layerScale * scale, layerScale * scale);
            Layer.drawContents(context, ColorRegistry.secondary, cvs, new Path(),
                    1, doc, new Rect(), false,
                    true);
        }

        return cropBmp;
    }

    // ========== JPEG / PNG ==========

    /**
     * Render a single page to a JPEG or PNG file.
     *
     * @param context      Android context
     * @param doc          The note document model
     * @param file         File whose folder and name are used for the output, or null
     * @param bitmap       Target bitmap
     * @param margin       Margin (pixels)
     * @param headerLayout Optional text layout drawn with the page
     * @param scaleFactor  Page scale factor
     * @param marginTop    Top offset, scaled by scaleFactor
     * @param drawBg       Whether to render the background texture
     * @param drawRuled    Whether to render ruled lines
     * @param isJPG        true=JPG, false=PNG
     * @param dw           Content width to center horizontally, 0 for none
     * @param addWatermark Whether to draw the watermark for unlicensed use
     * @return File path on success, null on failure
     */
    public static String renderPageImage(Context context, NoteDocument doc, File file, Bitmap bitmap, float margin, StaticLayout headerLayout, float scaleFactor, float marginTop, boolean drawBg, boolean drawRuled, boolean isJPG, int dw, boolean addWatermark) {
        // contentScale converts stored layer coordinates to content pixels, and scaleFactor then
        // maps those to bitmap pixels.
        float contentScale = doc.scaleFactor(0);

        Path path = new Path();

        BackgroundRenderer bgRenderer = null;
        Bitmap swbmp2 = bitmap;
        // Background and ruled paper are composited only for JPEG output. A PNG is cleared to
        // transparent 0 so the page keeps an alpha background.
        if (isJPG && (drawBg || (drawRuled && doc.layer.background == null && (doc.isStyleLevel3() || doc.isStyleLevel2() || doc.isStyleLevel4())))) {
            bgRenderer = new BackgroundRenderer();
            swbmp2 = prepareBitmap(context, bgRenderer, doc, bitmap);
            if (swbmp2 == null) {
                bgRenderer = null;
                swbmp2 = bitmap;
            }
        }

        if (bgRenderer == null) {
            int bgColor = isJPG ? (doc.getTextColor() | 0xFF000000) : 0;
            swbmp2.eraseColor(bgColor);
            ColorRegistry.primary.renderPaints.backgroundPaint.setColor(bgColor);
        } else {
            // The background is drawn once onto the caller's bitmap, and the renderer is released
            // right away, because a single page needs no redraw.
            Canvas swcvs = new Canvas(bitmap);
            if (drawBg) {
                bgRenderer.draw(swcvs, swbmp2.getWidth(), swbmp2.getHeight());
            } else {
                bitmap.eraseColor(doc.getTextColor() | 0xFF000000);
            }
            bgRenderer.release();
            ColorRegistry.primary.renderPaints.backgroundPaint.setColor(0);
            if (drawRuled) {
                // The margin line is drawn only when the note has both text and drawings, which
                // matches the case where the content is shifted by the left margin below.
                drawRuledLines(doc, swcvs, margin, marginTop * scaleFactor, swbmp2.getWidth() - margin,
                        swbmp2.getHeight() - marginTop * scaleFactor, contentScale * scaleFactor,
                        doc.text != null && doc.text.length() > 0 && !doc.layer.isEmpty());
            }
        }

        Canvas cvs = new Canvas(swbmp2);
        cvs.save();
        float offsetX = margin * scaleFactor;
        // A non-zero dw centers content of that width horizontally. This does not apply to
        // background-image notes.
        if (doc.layer.background == null && dw != 0) {
            offsetX = (swbmp2.getWidth() - dw * scaleFactor) / 2;
        }
        // There are three placements. Text with drawings is shifted by the left margin. A
        // text-only note starts at the offset. A drawing-only note is moved so its bounding box
        // starts at the top-left margin.
        if (doc.text != null && doc.text.length() > 0 && !doc.layer.isEmpty())
            cvs.translate(offsetX + doc.getLeftMargin() * contentScale * AppSettings.density * scaleFactor, marginTop * scaleFactor);
        else if (doc.layer.isEmpty())
            cvs.translate(offsetX, marginTop * scaleFactor);
        else
            cvs.translate(offsetX - doc.layer.minX * contentScale * scaleFactor, margin * scaleFactor - doc.layer.minY * contentScale * scaleFactor);
        cvs.scale(scaleFactor, scaleFactor);

        // The layer is drawn only if something extends below y = 0. With a PNG, the last argument
        // is always true.
        if (0 < doc.layer.maxY) {
            Layer.drawContents(context, ColorRegistry.primary, cvs, path,
                    contentScale, doc, null, doc.layer.background != null,
                    drawBg || !isJPG);
        }

        if (headerLayout != null) {
            headerLayout.draw(cvs);
        }
        cvs.restore();

        // The watermark is drawn only when addWatermark is set and AppSettings.isPremium is false.
        // It is centered horizontally and sits with its descent 3 screen-density pixels above the
        // bottom edge.
        if (addWatermark && !AppSettings.isPremium(context)) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(0xFFFF0000);
            String info = AppSettings.watermarkText;
            paint.setTextSize(8 * AppSettings.screenDensity);
            Paint.FontMetrics fm = paint.getFontMetrics();
            cvs.drawText(info, swbmp2.getWidth() / 2, swbmp2.getHeight() - 3 * AppSettings.screenDensity - fm.descent, paint);
        }

        // With a separate content bitmap, the content is composited onto the caller's bitmap and
        // the temporary one is recycled. Either way, bitmap then holds the finished page that gets
        // saved.
        if (bgRenderer != null) {
            Canvas mycvs = new Canvas(bitmap);
            mycvs.drawBitmap(swbmp2, 0, 0, ThemePaints.maskPaint);
            swbmp2.recycle();
        } else {
            bitmap = swbmp2;
        }

        if (file != null) {
            // The last four characters of the name are dropped, so "page.png" becomes "page".
            // uniqueFile then picks a free name in the same folder with the new extension.
            String name = file.getName().substring(0, file.getName().length() - 4);
            File file2 = FileUtils.uniqueFile(file.getParentFile().getAbsolutePath(), name, isJPG ? ".jpg" : ".png");
            boolean b = BitmapCache.saveBitmap(bitmap, file2, isJPG ? null : Bitmap.CompressFormat.PNG);
            if (b) {
                // setReadable(true, false) makes the file readable by all users, not only the
                // owner.
                if (Build.VERSION.SDK_INT >= 9)
                    file2.setReadable(true, false);
                return file2.getAbsolutePath();
            }
        }
        // The method returns null when no file was given or saving failed. The rendered page still
        // remains in the bitmap.
        return null;
    }

    /**
     * Export a note's pages to JPEG files.
     *
     * @param context    Android context
     * @param doc        The note document model
     * @param backFile   File whose folder and name are used for the output
     * @param bitmap     Page bitmap
     * @param zoom       Bitmap pixels per page pixel
     * @param margin     Horizontal margin (pixels)
     * @param marginY    Vertical margin (pixels)
     * @param textW      Text area width (pixels)
     * @param drawBg     Whether to render the background texture
     * @param drawRuled  Whether to render ruled lines
     * @param singlePage Whether to stop after the first saved page
     * @param resize     Whether to fit the page content into the page width
     * @return List of generated file paths, or null if none was written
     */
    public static LinkedList<String> exportPageImages(Context context, NoteDocument doc, File backFile, Bitmap bitmap, float zoom, float margin, float marginY, float textW, boolean drawBg, boolean drawRuled, boolean singlePage, boolean resize) {
        // The output name is the backFile name without its last four characters. Every page is
        // written as a separate uniquely named JPEG in backFile's folder.
        String name = backFile.getName().substring(0, backFile.getName().length() - 4);
        File dir = backFile.getParentFile();
        LinkedList<String> nafiles = new LinkedList<String>();

        // Page size is measured in page pixels. The canvas scale by zoom maps these to bitmap
        // pixels, the way downscale does in the PDF export.
        float pageW = bitmap.getWidth() / zoom, pageH = bitmap.getHeight() / zoom;
        float contentScale = doc.scaleFactor(0);

        // r1, rulerY, visibleContentHeight, the row sizes and the text layout are computed exactly
        // as in writePdfPages. The two exporters therefore break pages at the same rows.
        float r1;
        if (doc.layer.background != null) {
            r1 = pageW / doc.layer.background.width;
            textW = doc.layer.background.width;
        } else {
            float b;
            if (!resize) {
                b = AppSettings.pageWidths[AppSettings.get(context).pageSizeIndex];
                if (textW <= 0) {
                    textW = b;
                } else {
                    int fixedWidth = doc.getScrollOffset();
                    textW = fixedWidth != 0 ? fixedWidth * AppSettings.density : textW;
                }
            } else {
                int fixedWidth = doc.getScrollOffset();
                if (fixedWidth != 0) {
                    textW = fixedWidth * AppSettings.density;
                }
                b = (doc.layer.maxX + doc.getLeftMargin() * AppSettings.density) * contentScale;
                if (b < textW) b = textW;
            }
            r1 = (pageW - 2 * margin) / b;
        }

        float rulerY;
        if (doc.layer.background != null) {
            rulerY = 0;
        } else {
            rulerY = 29.2f * contentScale * AppSettings.density * r1;
        }
        float visibleContentHeight = (int) (pageH - rulerY - 2 * marginY);

        int rulerIntervalPx = (int) (29.2f * AppSettings.density * contentScale + 0.5f);
        int lineHeightPx = (int) (29.2f * AppSettings.density * contentScale + 0.5f);
        lineHeightPx = (int) (lineHeightPx * AppSettings.lineSpacings[doc.getSpacingTop()] + 0.5f);

        StaticLayout contentLayout = null;
        int contentPixelHeight = 0;
        if (doc.text != null) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.linkColor = AppSettings.get((Context) null).linkColor;
            paint.setColor(doc.isItalic() ?
                    AppSettings.get((Context) null).themeTextColor : 0xFF000000);
            paint.setTextSize(22 * contentScale * AppSettings.density);
            paint.setTypeface(doc.getTypeface());
            doc.text.setLineHeight(TextConstants.defaultLineHeight);
            contentLayout = MyStaticLayout.newStaticLayout(doc.text, paint,
                    (int) (textW - doc.getLeftMargin() * contentScale * AppSettings.density),
                    Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[doc.getSpacingTop()], 0.0f, true, doc.rtl);
            contentPixelHeight = contentLayout.getHeight();
        }
        float layerContentHeight = doc.layer.maxY * contentScale;
        int totalContentHeight = (int) (layerContentHeight > contentPixelHeight ? layerContentHeight : contentPixelHeight);

        // The caller's bitmap receives the background, and swbmp2 receives the content. When the
        // second bitmap cannot be created, everything goes onto the caller's bitmap.
        BackgroundRenderer bgRenderer = null;
        Bitmap swbmp2;
        if (drawBg || (drawRuled && doc.layer.background == null && (doc.isStyleLevel3() || doc.isStyleLevel2() || doc.isStyleLevel4()))) {
            bgRenderer = new BackgroundRenderer();
            swbmp2 = prepareBitmap(context, bgRenderer, doc, bitmap);
            if (swbmp2 == null) {
                swbmp2 = bitmap;
                bgRenderer = null;
            }
        } else {
            swbmp2 = bitmap;
        }
        int bgColor = doc.getTextColor() | 0xFF000000;
        if (bgRenderer == null)
            ColorRegistry.primary.renderPaints.backgroundPaint.setColor(bgColor);
        else
            ColorRegistry.primary.renderPaints.backgroundPaint.setColor(0);
        // A single canvas is kept for all pages, with the zoom and margin offsets applied once.
        // Each page is wrapped in save and restore.
        ExtendedCanvas cvs = new ExtendedCanvas(swbmp2);
        cvs.scale(zoom, zoom);
        if (doc.layer.background == null) {
            cvs.translate(doc.getLeftMargin() * contentScale * AppSettings.density * r1 + margin, rulerY / 2 + marginY);
        }

        Path path = new Path();
        Rect bgRect = new Rect();
        int renderY = 0;
        // Each pass renders one page window, saves it, then moves to the snapped nextY, as in the
        // PDF loop.
        while (renderY < totalContentHeight * r1) {
            if (bgRenderer == null) {
                swbmp2.eraseColor(bgColor);
            } else {
                // The background goes on bitmap, the content on swbmp2
                Canvas swcvs = new Canvas(bitmap);
                if (drawBg) {
                    bgRenderer.draw(swcvs, swbmp2.getWidth(), swbmp2.getHeight());
                } else {
                    bitmap.eraseColor(bgColor);
                }

                if (drawRuled) {
                    swcvs.scale(zoom, zoom);
                    drawRuledLines(doc, swcvs, margin, marginY + rulerY / 2, pageW - margin,
                            pageH - (rulerY / 2 + marginY), contentScale * r1, true);
                }
            }

            cvs.save();
            cvs.translate(0, -renderY);

            int nextY = (int) (renderY + visibleContentHeight);
            Rect clipRect = null;
            if (doc.layer.background == null) {
                // Snap the page break to a text line
                nextY = (int) ((int) ((int) ((nextY / r1 - rulerIntervalPx) / lineHeightPx) * lineHeightPx
                        + rulerIntervalPx + 0.5f) * r1 + 0.5f);
                if (contentLayout != null) {
                    if (renderY >= contentPixelHeight * r1) {
                        contentLayout = null;
                    } else {
                        clipRect = new Rect(0, (int) (renderY / r1 + rulerY / 2 / r1), (int) (textW), (int) (nextY / r1 - rulerY / 2 / r1));
                    }
                }
            }
            cvs.scale(r1, r1);

            if (renderY < layerContentHeight * r1) {
                cvs.save();
                if (doc.layer.background == null) {
                    cvs.clipRect(-doc.getLeftMargin() * contentScale * AppSettings.density, renderY / r1, (pageW - 2 * margin) / r1, nextY / r1);
                } else {
                    cvs.clipRect(0, renderY / r1, pageW / r1, nextY / r1);
                }
                Layer.drawContents(context, ColorRegistry.primary, cvs,
                        path, contentScale, doc, bgRect,
                        doc.layer.background != null,
                        drawBg);
                cvs.restore();
            }

            if (contentLayout != null) {
                cvs.setTextClip(clipRect);
                contentLayout.draw(cvs);
            }

            cvs.setTextClip(null);
            cvs.restore();

            if (bgRenderer != null) {
                Canvas mycvs = new Canvas(bitmap);
                mycvs.drawBitmap(swbmp2, 0, 0, ThemePaints.maskPaint);
            }

            // The page is saved before the bitmaps are cleared, because the same bitmap is reused
            // for the next page. A failed save simply leaves that page out of the returned list.
            File newFile = FileUtils.uniqueFile(dir.getAbsolutePath(), name, ".jpg");

            boolean b = BitmapCache.saveBitmap(bitmap, newFile, null);
            if (b) {
                if (Build.VERSION.SDK_INT >= 9)
                    newFile.setReadable(true, false);
                nafiles.add(newFile.getAbsolutePath());
            }

            if (bgRenderer != null) {
                swbmp2.eraseColor(0);
                bitmap.eraseColor(0);
            }

            if (doc.layer.background != null)
                break;
            // With singlePage, the loop stops after the first page that saved successfully. A
            // failed first page allows the next one to be tried.
            if (singlePage && !nafiles.isEmpty())
                break;
            renderY = nextY;
        }
        if (bgRenderer != null) {
            bgRenderer.release();
            swbmp2.recycle();
        }

        // An empty list is returned as null, so callers test for null rather than for emptiness.
        return nafiles.size() > 0 ? nafiles : null;
    }

    // ========== Shape stamp image ==========

    /**
     * Render a layer's shapes to a bitmap and save it to the cache file for the given key.
     *
     * @param context  Android context
     * @param colorReg Color registry
     * @param layer    Layer containing the shapes
     * @param cacheKey Cache key name
     * @param bgColor  Background color
     */
    public static void saveShapeImage(Context context, ColorRegistry colorReg, Layer layer, String cacheKey, int bgColor) {
        // A layer with a flat or empty bounding box produces no file.
        if (layer.maxX <= layer.minX || layer.maxY <= layer.minY) return;

        float margin = 5 * AppSettings.density;
        // The bitmap covers the layer's bounding box with a margin on every side. It may come back
        // smaller via bitmapScale when memory is short.
        Bitmap cropBmp = createBitmapSafe((int) (layer.maxX - layer.minX), (int) (layer.maxY - layer.minY), (int) margin);
        if (cropBmp == null) return;

        // The background is forced opaque, and the registry's background paint is set to match, so
        // shapes that paint the background blend into the fill.
        int color = 0xFF000000 | bgColor;

        cropBmp.eraseColor(color);
        colorReg.renderPaints.backgroundPaint.setColor(color);
        try {
            Canvas laycvs = new Canvas(cropBmp);
            laycvs.save();
            // The translation puts the box's top-left corner at (margin, margin) after scaling.
            // Example: with minX 100, bitmapScale 0.5 and margin 10, x = 100 maps to 10 - 50 + 100
            // × 0.5 = 10.
            laycvs.translate(margin - layer.minX * bitmapScale, margin - layer.minY * bitmapScale);
            laycvs.scale(bitmapScale, bitmapScale);
            layer.drawVisible(context, colorReg, laycvs, new Path(), bitmapScale, false);
            laycvs.restore();
            File cacheFile = FileUtils.toFile(cacheKey);
            BitmapCache.saveBitmap(cropBmp, cacheFile, null);
        } catch (Throwable e) {
            // Any failure while drawing or saving is only printed. The bitmap is still recycled in
            // finally.
            e.printStackTrace();
        } finally {
            cropBmp.recycle();
        }
    }

    // ========== Canvas rendering ==========

    /**
     * Render a note's drawings and text to the given canvas (for editor display).
     *
     * @param note     The editor activity
     * @param colorReg Color registry
     * @param doc      The note document model
     * @param canvas   Output Canvas
     */
    public static void drawNoteLayer(FiiNote note, ColorRegistry colorReg, NoteDocument doc, Canvas canvas) {
        // The scale factor here depends on the editor's view width, unlike the exporters, which
        // pass 0.
        float availDeg = doc.scaleFactor(note.viewWidth);
        FiiSpannableStringBuilder builder = doc.text;
        if (builder != null && builder.length() > 1000) {
            builder = (FiiSpannableStringBuilder) builder.subSequence(0, 500);
        }

        StaticLayout layout;
        float layoutHeight;
        if (builder != null) {
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.linkColor = AppSettings.get((Context) null).linkColor;
            paint.setColor(doc.isItalic() ?
                    AppSettings.get((Context) null).themeTextColor
                    : 0xFF000000);
            paint.setTextSize(22 * availDeg * AppSettings.density);
            paint.setTypeface(doc.getTypeface());
            // The line height is set only for layout and drawing and is reset to null right
            // afterwards, so the shared text object is left as the editor expects.
            builder.setLineHeight(TextConstants.defaultLineHeight);
            layout = MyStaticLayout.newStaticLayout(builder, paint,
                    (int) (note.viewWidth - doc.getLeftMargin() * availDeg * AppSettings.density),
                    Layout.Alignment.ALIGN_NORMAL, AppSettings.lineSpacings[doc.getSpacingTop()], 0.0f, true, doc.rtl);

            layoutHeight = layout.getHeight();

            builder.setLineHeight(null);

        } else {
            // Without text, a fixed 10-density-pixel height is passed to computeFitZoom.
            layoutHeight = 10 * AppSettings.density;
            layout = null;
        }

        float cptrWidthRatio = 1;
        // A fit zoom from the page bar is used only when editMode is 6, or when it is -1 while
        // previousMode is 6. Otherwise the ratio stays 1.
        if (note.editMode == 6 || (note.editMode == -1 && note.previousMode == 6)) {
            cptrWidthRatio = note.editor.pageBar.computeFitZoom(doc, layoutHeight);
        }

        if (doc.layer.size > 0) {
            canvas.save();
            // The layer is scaled by availDeg before the left-margin shift, while the text below
            // shifts by the margin times availDeg. Both end up with the same offset on screen.
            canvas.scale(availDeg * cptrWidthRatio, availDeg * cptrWidthRatio);
            canvas.translate(doc.getLeftMargin() * AppSettings.density, 0);
            doc.layer.drawProgressive(note, colorReg, canvas, note.editor.path, availDeg, doc);
            canvas.restore();
        }

        if (layout != null) {
            canvas.save();
            canvas.scale(cptrWidthRatio, cptrWidthRatio);
            canvas.translate(doc.getLeftMargin() * availDeg * AppSettings.density, 0);
            // The drawing flag on the shared EditorDefaults is raised only while holding its
            // monitor and lowered afterwards. Exceptions from drawing the layout are swallowed so
            // that the flag is always lowered.
            synchronized (EditorDefaults.getInstance()) {
                EditorDefaults.getInstance().drawing = true;
                try {
                    builder.setLineHeight(TextConstants.defaultLineHeight);
                    layout.draw(canvas);
                    builder.setLineHeight(null);
                } catch (Exception e) {
                }
                EditorDefaults.getInstance().drawing = false;
            }
            canvas.restore();
        }
    }

    // ========== Background and ruled lines ==========

    /**
     * Draw the paper's grid or ruled lines.
     *
     * @param doc            The note document model
     * @param canvas         Output Canvas
     * @param left           Left edge of the lines
     * @param top            Top edge of the lines
     * @param right          Right edge of the lines
     * @param bottom         Bottom edge of the lines
     * @param lineScale      Scale applied to the line spacing
     * @param drawMarginLine Whether to draw the left margin line
     */
    private static void drawRuledLines(NoteDocument doc, Canvas canvas, float left, float top, float right, float bottom, float lineScale, boolean drawMarginLine) {
        // Background-image notes get no paper lines. Only styles 3, 2 and 4 draw anything here.
        if (doc.layer.background != null) {
            return;
        }
        if (doc.isStyleLevel3()) {
            ThemePaints.hairlinePaint.setColor(doc.getStoredTime(ThemePaints.lineColor));
            float m = doc.scaleFactor(0);
            // gap is half of a rounded 29.2-unit row, scaled by lineScale and divided back by m.
            // Example at density 2 and m 1: (int)(58.9) = 58, so gap = 29 × lineScale.
            float gap = (int) (29.2f * AppSettings.density * m + 0.5f) * lineScale / m / 2;
            for (float i = (int) (0.5f + top); i < bottom;
                 i += gap) {
                canvas.drawLine(left, i, right, i, ThemePaints.hairlinePaint);
            }

            // The vertical lines begin a quarter gap to the right of the left edge rather than on
            // it.
            for (float i = (int) (gap / 4 + left + 0.5f); i < right;
                 i += gap) {
                canvas.drawLine(i, top, i, bottom, ThemePaints.hairlinePaint);
            }

        } else if (doc.isStyleLevel2()) {
            float availDeg = doc.scaleFactor(0);

            // The first line sits one unrounded-spacing row below the top, and each later line
            // follows after a row that includes the note's line spacing. Example at density 2,
            // availDeg 1, spacing 1.5 and lineScale 1: the first line is at top + 58, then lines
            // follow every 87.
            float extraLineHeight = (int) (29.2f * AppSettings.density * availDeg + 0.5f) * lineScale / availDeg;
            float rowHeight = (int) ((int) (29.2f * AppSettings.density * availDeg + 0.5f)
                    * AppSettings.lineSpacings[doc.getSpacingTop()] + 0.5f) * lineScale / availDeg;

            float i = extraLineHeight + top;
            ThemePaints.hairlinePaint.setColor(doc.getStoredTime(ThemePaints.lineColor));
            while (i < bottom) {
                canvas.drawLine(left, i, right, i, ThemePaints.hairlinePaint);
                i += rowHeight;
            }

            if (drawMarginLine) {
                float marginX = doc.getLeftMargin() * AppSettings.density * lineScale + left;
                if (marginX > left) {
                    // The margin line sits 3 density pixels left of the margin position and runs
                    // from y 0 to the bottom of the canvas clip. It is drawn only when the left
                    // margin places it right of the left edge.
                    canvas.drawLine(marginX - 3 * AppSettings.density, 0, marginX - 3 * AppSettings.density,
                            canvas.getClipBounds().bottom, ThemePaints.marginPaint);
                }
            }

        } else if (doc.isStyleLevel4()) {
            float availDeg = doc.scaleFactor(0);

            float extraLineHeight = (int) (29.2f * AppSettings.density * availDeg + 0.5f) * lineScale / availDeg;
            float rowHeight = (int) ((int) (29.2f * AppSettings.density * availDeg + 0.5f)
                    * AppSettings.lineSpacings[doc.getSpacingTop()] + 0.5f) * lineScale / availDeg;
            // subtractGap rounds a negative product by truncating toward zero, so it is negative
            // or zero. Each row then gets two extra lines above its base line, spaced by that
            // amount.
            float subtractGap = (int) (-23.24f * AppSettings.density * availDeg + 0.5f) * lineScale / availDeg;

            float i = extraLineHeight + top;
            ThemePaints.hairlinePaint.setColor(doc.getStoredTime(ThemePaints.lineColor));
            while (i < bottom) {
                canvas.drawLine(left, i, right, i, ThemePaints.hairlinePaint);
                canvas.drawLine(left, i + subtractGap, right, i + subtractGap, ThemePaints.hairlinePaint);
                canvas.drawLine(left, i + subtractGap + subtractGap, right, i + subtractGap + subtractGap, ThemePaints.hairlinePaint);
                i += rowHeight;
            }

            if (drawMarginLine) {
                float marginX = doc.getLeftMargin() * AppSettings.density * lineScale + left;
                if (marginX > left) {
                    canvas.drawLine(marginX - 3 * AppSettings.density, 0, marginX - 3 * AppSettings.density,
                            canvas.getClipBounds().bottom, ThemePaints.marginPaint);
                }
            }

        }
    }

}
