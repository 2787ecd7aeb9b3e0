/*
 * Converts one page of a legacy backup folder into a saved NoteDocument. importPageToPath calls
 * loadPage, which reads the page index file through readPageIndex, copies page and set settings
 * into the document, then calls parseLegacyBody to feed the body file to parseSpans. parseSpans
 * walks the body bytes tag by tag and attaches spans to d.text; handwritten glyph tags go through
 * parseGlyphRun, layoutGlyphs and createTextLine to become ImageSpans, and nested text blocks are
 * parsed in skip mode first and spliced in after the loop. The public static spanScale is shared
 * mutable state read only by tag 124, and the two dialog helpers pass the chosen source to click
 * listeners.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.editor.core.write.StrokeData;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.exchange.legacyimport.model.LegacyPageEntry;
import com.selrara.fiinote.storage.exchange.legacyimport.model.LegacyPageSet;
import com.selrara.fiinote.storage.exchange.legacyimport.model.glyph.GlyphBounds;
import com.selrara.fiinote.storage.exchange.legacyimport.model.glyph.GlyphLineBuilder;
import com.selrara.fiinote.storage.exchange.legacyimport.model.glyph.GlyphRun;
import com.selrara.fiinote.storage.exchange.legacyimport.model.glyph.LayoutContext;
import com.selrara.fiinote.storage.exchange.legacyimport.model.index.PageIndex;
import com.selrara.fiinote.storage.exchange.legacyimport.model.index.PageIndexEntry;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FlaggedSpan;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.HighlightSpan;
import com.selrara.fiinote.text.ImageSpan;
import com.selrara.fiinote.text.ListMarkerSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;

/** Reads pages of FreeNote 7.x backups. */
public final class LegacyNoteParser {

    // Multiplier for the glyph scale of tag 124 spans
    public static int spanScale = 253;

    /**
     * Maps the style byte of list tags 122 and 116 to a ListMarkerSpan style: 10 to 13 become 1 to
     * 4 and 15 to 18 become 5 to 8. Code 14 and any other value fall to 13, the same style the
     * bullet tags 123 and 117 use. For example, 12 gives 3 and 40 gives 13.
     */
    private static int mapStyleCode(int code) {
        switch (code) {
            case 10:
                return 1;
            case 11:
                return 2;
            case 12:
                return 3;
            case 13:
                return 4;
            case 15:
                return 5;
            case 16:
                return 6;
            case 17:
                return 7;
            case 18:
                return 8;
            default:
                return 13;
        }
    }

    /**
     * Returns the offset just past this block, or -1 when the header or text is truncated. A
     * truncated span returns s.length, tag 125 returns the offset after the marker, and an unknown
     * tag returns its own offset. With d null nothing is built; the call only measures a nested
     * block so the caller can skip past it.
     */
    private static int parseSpans(Context cx, byte[] s, int offset, NoteDocument d, HashMap<Long, NoteEntry> map, int textSize, float spanWidth, int ipadPage) throws UnsupportedEncodingException {
        // Text block: tag 1, 2-byte length, UTF-8 text, then its spans
        if(s.length < offset + 3 || s[offset] !=1) return -1;
        // The length is an unsigned 2-byte value, so the text holds up to 65535 bytes. A zero
        // length clears d.text and returns right after the header, with no spans read.
        int _len = FileUtils.readUShort(s, offset + 1);
        if(_len==0){
            if(d!=null) d.text = null;
            return offset+3;
        }
        // A text shorter than its length field yields -1, the only value parseLegacyBody treats as
        // a failed parse.
        if(s.length < offset+3 + _len) return -1;
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        LayoutContext layoutContext = new LayoutContext();
        layoutContext.ipadPage = ipadPage;
        // Nested blocks are measured with d null, so they use a scale of 1.
        if(d!=null) layoutContext.scale = d.scaleFactor(0);
        else layoutContext.scale = 1.0f;
        layoutContext.fontMetrics = new android.graphics.Paint.FontMetricsInt();
        layoutContext.fontSpacing = paint.getFontMetricsInt(layoutContext.fontMetrics);
        // The stored span width is converted into font-spacing units of a rounded pixel size. For
        // example, with density 2 and scale 1 the divisor is (int)(58.4+0.5)=58, so fontSpacing 58
        // and spanWidth 0.5 give 0.5.
        layoutContext.spanWidth = layoutContext.fontSpacing*spanWidth /(int) (AppSettings.density *29.2f* layoutContext.scale +0.5f);
        // This is 1.2 times the font spacing, rounded to whole pixels and divided by the same unit
        // as the line above. For example, fontSpacing 50, density 2 and scale 1 give
        // (int)(60.5)=60, and 60/58 is about 1.03.
        float line_space_mult = (float)((int) (layoutContext.fontSpacing * 1.2f + 0.5f)) /(int) (AppSettings.density *29.2f* layoutContext.scale +0.5f);
        if(d!=null){
            // These thresholds replace the gapA of 1 that loadPage set. The ratio 1.03 from the
            // example picks 0, 1.2 picks 1, and anything from 1.3 up picks 2.
            if(line_space_mult<1.1f) d.gapA = 0;
            else if(line_space_mult<1.3f) d.gapA = 1;
            else d.gapA = 2;
            // Span positions read below are char indices into this decoded text. Each setSpan sits
            // in its own try, so an out-of-range position drops only that one span.
            d.text = new FiiSpannableStringBuilder(new String(s, offset+3, _len, "UTF-8"));
        }

        // Nested text blocks are parsed after all spans of this block are read
        final LinkedList<PendingSpan> pendingSpans = new LinkedList<PendingSpan>();

        // The finally block runs on every return, including the early s.length returns for
        // truncated spans, so nested blocks queued before the truncation are still spliced in.
        try {
        // Skips the 3-byte header and the text so that offset points at the first span tag.
        offset +=3 + _len;
        // Each pass reads one tag byte and consumes that span's fixed header and any variable data
        // behind it.
        while (offset < s.length) {
            if(s[offset]==0){
                // Handwritten glyph span
                offset ++;
                // Tag 0 layout: a 4-byte float scale, a 4-byte int width, a 2-byte text position,
                // a 2-byte glyph byte count, then the glyph bytes. Fewer than 12 header bytes ends
                // the loop with offset set to s.length.
                if(offset > s.length -8-4){
                    offset = s.length;
                    break;
                }
                // The glyph count sits behind the 8 value bytes and the position; the check below
                // makes sure that many glyph bytes are present.
                int line__len = FileUtils.readUShort(s, offset+8+2);
                if(offset > s.length -8-4-line__len){
                    offset = s.length;
                    break;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset+8);
                    try {
                        // The float scale is truncated to an int and passed both as the max height
                        // and as the width offset. This tag carries no layout options or style
                        // flags, and the color is 1, which createTextLine turns into 0.
                        float scale = FileUtils.readFloat(s, offset);
                        GlyphRun gr = parseGlyphRun(s, offset+8+2+2, line__len);
                        d.text.setSpan(createTextLine(layoutContext, gr.glyphs, gr.length, FileUtils.readInt(s, offset+4), (int) scale, (short) ((int) (scale)), false, (byte) 0, (byte) 0, false, false, 1, false), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                // Moves past the 12 header bytes plus the glyph bytes, whether or not the span was
                // built.
                offset += line__len + 8 + 4;
            } else if(s[offset]==2){
                // Text color span
                offset ++;
                // Tag 2 holds a 4-byte color, a 2-byte start and a 2-byte end, 8 bytes in all.
                if(offset > s.length -2-6){
                    return s.length;
                }

                if (d!=null) {
                    try {
                        d.text.setSpan(new TextColorSpan(FileUtils.readInt(s, offset)), FileUtils.readUShort(s, offset+4), FileUtils.readUShort(s, offset+6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch(Exception e){}
                }

                offset += 2 + 6;
            } else if(s[offset]==12){
                // Highlight span
                offset ++;
                if(offset > s.length -2-6){
                    return s.length;
                }

                if (d!=null) {
                    int color = FileUtils.readInt(s, offset);
                    // A zero alpha byte marks a framed highlight, and its color is then made
                    // opaque. For example, 0x00FFFF00 becomes a framed 0xFFFFFF00, while
                    // 0x80FFFF00 is kept unframed and unchanged.
                    boolean hasFrame = (color & 0xFF000000) == 0;
                    if(hasFrame) color |= 0xFF000000;
                    try {
                        d.text.setSpan(new HighlightSpan(color, hasFrame), FileUtils.readUShort(s, offset+4), FileUtils.readUShort(s, offset+6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch(Exception e){}
                }

                offset += 2 + 6;
            } else if(s[offset]==7){
                // Bold span
                offset ++;
                if(offset > s.length -2-6){
                    return s.length;
                }

                if (d!=null) {
                    try {
                        // Tag 7 has the same 8-byte shape as the color tag, but its first 4 bytes
                        // are not read; only the start and end are used.
                        d.text.setSpan(new BoldStyleSpan(), FileUtils.readUShort(s, offset+4), FileUtils.readUShort(s, offset+6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch(Exception e){}
                }

                offset += 2 + 6;
            } else if(s[offset]==5){
                // Strikethrough span
                offset ++;
                // Tag 5 holds only a 2-byte start and a 2-byte end.
                if(offset > s.length -2-2){
                    return s.length;
                }

                if (d!=null) {
                    try {
                        d.text.setSpan(new FiiStrikethroughSpan(), FileUtils.readUShort(s, offset), FileUtils.readUShort(s, offset+2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch(Exception e){}
                }

                offset += 2 + 2;
            } else if(s[offset]==127){
                // Checkbox span
                offset ++;
                // Tag 127 holds a checked-flag byte and a 2-byte position. The checkbox covers the
                // single char at that position, and any non-zero flag means checked.
                if(offset > s.length -1-2){
                    return s.length;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset+1);
                    try {
                        d.text.setSpan(new CheckBoxSpan(0, layoutContext.fontMetrics).setChecked(s[offset]!=0), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                offset += 1 + 2;
            } else if(s[offset]==126){
                // Link span; type 0 holds a nested text block
                offset ++;
                // Tag 126 holds a 2-byte start, a 2-byte end and a type byte. Type 0 is followed
                // by a nested text block, and any other type by a 2-byte length and a UTF-8
                // reference.
                if(offset > s.length -6){
                    return s.length;
                }

                int startSp = FileUtils.readUShort(s, offset);
                int endSp = FileUtils.readUShort(s, offset+2);
                int pt = s[offset+4];
                offset = offset + 5;
                if(pt == 0){
                    // The nested block is first measured with d null to find where it ends, at its
                    // tag 125. Its saved offset points at the nested tag-1 header so the finally
                    // block can parse it again into a real document.
                    int newOffset = parseSpans(cx, s, offset, null, map, textSize, spanWidth, ipadPage);
                    // A malformed nested block ends the whole outer parse, because the outer span
                    // bytes can no longer be located.
                    if(newOffset==-1) return s.length;
                    if (d!=null) {
                        PendingSpan ps = new PendingSpan();
                        ps.data = s;
                        ps.offset = offset;
                        ps.start = startSp;
                        ps.end = endSp;
                        // addFirst makes the finally loop handle the last-read block first. When
                        // blocks appear in increasing text order, replacing a later range first
                        // keeps the start and end of earlier ranges valid even if a replacement
                        // changes the text length.
                        pendingSpans.addFirst(ps);
                    }
                    offset = newOffset;
                } else {
                    int _lenA = FileUtils.readUShort(s, offset);
                    // A reference shorter than its length field ends the parse.
                    if(offset > s.length -2-_lenA){
                        return s.length;
                    }

                    offset = offset + 2;

                    if (d!=null && _lenA>0) {
                        String ps = new String(s, offset, _lenA, "UTF-8");
                        try {
                            // The type byte is passed unchanged as the link type, so types 1, 2
                            // and 4 get special handling and any other type becomes a raw type-3
                            // reference.
                            d.text.setSpan(mapLinkSpan(ps, pt, map), startSp, endSp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch(Exception ex){}
                    }
                    offset = offset + _lenA;
                }
            } else if(s[offset]==125){
                // End of a nested text block
                offset ++;

                // This is how a skip-mode call reports the end of a nested block. At top level it
                // ends span parsing, and any later bytes are ignored.
                return offset;
            } else if(s[offset]==124){
                // Handwritten glyph span with layout options
                offset ++;
                // Tag 124 layout: a 4-byte float, a 4-byte int width, an options byte (low nibble
                // vertical, high nibble horizontal), a width-offset byte, a 2-byte position, a
                // 2-byte glyph count, then the glyphs, 14 header bytes in all.
                if(offset > s.length -14){
                    return s.length;
                }
                int line__len = FileUtils.readUShort(s, offset+10+2);
                if(offset > s.length -14-line__len){
                    return s.length;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset+10);
                    try {
                        GlyphRun gr = parseGlyphRun(s, offset+10+2+2, line__len);
                        // The max height is spanScale times the float, truncated. With the default
                        // 253, a float of 0.1 gives (int)25.3=25. The sign extension of
                        // s[offset+8] >> 4 does not matter, because the & 0x0F keeps only the high
                        // nibble.
                        d.text.setSpan(createTextLine(layoutContext, gr.glyphs, gr.length, FileUtils.readInt(s, offset+4), (int) (spanScale* FileUtils.readFloat(s, offset)), (short) ((int) (s[offset+9] & 0xFF)), false, (byte) (s[offset+8] & 0x0F), (byte) ((s[offset+8] >> 4) & 0x0F), false, false, 1, false), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                // Moves past the 14 header bytes plus the glyph bytes.
                offset += line__len + 10 + 4;
            } else if(s[offset]==123){
                // Bullet list span
                offset ++;
                // Tag 123 holds a 2-byte position and a 2-byte length, followed by that many bytes
                // that are skipped without being read.
                if(offset > s.length -4){
                    return s.length;
                }

                int _lenA = FileUtils.readUShort(s, offset+2);
                if(offset > s.length -4-_lenA){
                    return s.length;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset);
                    try {
                        d.text.setSpan(new ListMarkerSpan(13, 0, layoutContext.fontMetrics), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                offset += 4 + _lenA;
            } else if(s[offset]==122){
                // List span
                offset ++;
                // Tag 122 holds a 2-byte position and one style byte, which mapStyleCode
                // translates.
                if(offset > s.length -3){
                    return s.length;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset);
                    try {
                        int p = s[offset+2] & 0xFF;
                        d.text.setSpan(new ListMarkerSpan(mapStyleCode(p), 0, layoutContext.fontMetrics), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                offset += 3;
            } else if(s[offset]==121){
                // File link span, length with 1 byte
                offset ++;
                // Tag 121 holds a start, an end and a 1-byte length, so the reference is 0 to 255
                // bytes long. Its link type is fixed at 3.
                if(offset > s.length -5){
                    return s.length;
                }
                int start_link = (int)FileUtils.readUShort(s, offset);
                int end_link = (int)FileUtils.readUShort(s, offset+2);
                int _lenA = (int)(s[offset+4]) & 0x000000FF;
                offset = offset + 5;
                if (d!=null && _lenA>0) {
                    try {
                        String ps = new String(s, offset, _lenA, "UTF-8");
                        d.text.setSpan(mapLinkSpan(ps, 3, map), start_link, end_link, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch(Exception ex){}
                }
                offset = offset + _lenA;
            } else if(s[offset]==120){
                // Handwritten glyph span with style flags
                offset ++;
                // Tag 120 layout: a height byte, a 4-byte width at +1, an options byte at +5, a
                // width-offset byte at +6, a 2-byte position at +7, a 2-byte glyph count at +9, a
                // 4-byte color at +11, and glyphs from +15.
                if(offset > s.length -15){
                    return s.length;
                }
                int line__len = FileUtils.readUShort(s, offset+9);
                if(offset > s.length -15-line__len){
                    return s.length;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset+7);
                    boolean bold = false;
                    boolean italic = false;
                    boolean strikeline = false;
                    boolean frame = false;
                    int color = FileUtils.readInt(s, offset+8+3);
                    // A value of 1 carries no flags
                    if(color != 1){
                        bold = (color>>>24 & 0x02) == 0x02;
                        italic = (color>>>24 & 0x04) == 0x04;
                        strikeline = (color>>>24 & 0x20) == 0x20;
                        if((color>>>24 & 0x08) == 0x08)
                            color = 0;
                        else {
                            frame = (color>>>24 & 0x10) == 0x10;
                            color |= 0xFF000000;
                        }
                    }
                    try {
                        GlyphRun gr = parseGlyphRun(s, offset+10+3+2, line__len);
                        // The height byte is doubled, so 20 gives 40. The decoded flags are passed
                        // by position: strikeline, bold, italic, color and frame fill
                        // createTextLine's italic, strikeline, filled, fgColor and dashEffect
                        // parameters.
                        d.text.setSpan(createTextLine(layoutContext, gr.glyphs, gr.length, FileUtils.readInt(s, offset+1), (s[offset]&0x000000FF) <<1, (short) ((int) (s[offset+6] & 0xFF)), strikeline, (byte) (s[offset+5] & 0x0F), (byte) ((s[offset+5] >> 4) & 0x0F), bold, italic, color, frame), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                // Moves past the 15 header bytes plus the glyph bytes.
                offset += line__len + 12 + 3;
            } else if(s[offset]==119){
                // Flag span
                offset ++;
                // Tag 119 holds a 2-byte position and a 4-byte value, which is passed to
                // FlaggedSpan as is.
                if(offset > s.length -6){
                    return s.length;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset);
                    try {
                        d.text.setSpan(new FlaggedSpan(FileUtils.readInt(s, offset+2), false, false, layoutContext.fontMetrics, 0), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                offset += 4 + 2;
            } else if(s[offset]==118){
                // Checkbox span
                offset ++;
                // Tag 118 is tag 127 followed by 4 unread bytes, 7 bytes in all.
                if(offset > s.length -5-2){
                    return s.length;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset+1);
                    try {
                        d.text.setSpan(new CheckBoxSpan(0, layoutContext.fontMetrics).setChecked(s[offset]!=0), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                offset += 1 + 4 + 2;
            } else if(s[offset]==117){
                // Bullet list span
                offset ++;
                // Tag 117 holds a 2-byte position, a 2-byte length and 4 more unread bytes, then
                // the length bytes, which are skipped. It builds the same style-13 marker as tag
                // 123.
                if(offset > s.length -8){
                    return s.length;
                }

                int _lenA = FileUtils.readUShort(s, offset+2);
                if(offset > s.length -8-_lenA){
                    return s.length;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset);
                    try {
                        d.text.setSpan(new ListMarkerSpan(13, 0, layoutContext.fontMetrics), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                offset += 8 + _lenA;
            } else if(s[offset]==116){
                // List span
                offset ++;
                // Tag 116 is tag 122 followed by 4 unread bytes, 7 bytes in all.
                if(offset > s.length -7){
                    return s.length;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset);
                    try {
                        int p = s[offset+2] & 0xFF;
                        d.text.setSpan(new ListMarkerSpan(mapStyleCode(p), 0, layoutContext.fontMetrics), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                offset += 7;
            } else if(s[offset]==115){
                // Font size span
                offset ++;
                if(offset > s.length -5){
                    return s.length;
                }

                if (d!=null) {
                    try {
                        // Tag 115 holds a size byte, a start and an end. The size is divided by
                        // density times 22 times the page scale, so 44 at density 2 and scale 1
                        // gives 1.0. A zero size adds no span.
                        int ratio = s[offset] & 0xFF;
                        if(ratio > 0){
                            float scale = ratio / (AppSettings.density * 22.0f * layoutContext.scale);
                            d.text.setSpan(new FontScaleSpan(scale), FileUtils.readUShort(s, offset+1), FileUtils.readUShort(s, offset+3), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } catch(Exception e){}
                }

                offset += 5;
            } else if(s[offset]==114){
                // Handwritten glyph span with 16-bit glyph data
                offset ++;
                // Tag 114 layout: a 2-byte height, a 4-byte width at +2, an options byte at +6, a
                // 2-byte width offset at +7, a 2-byte position at +9, a 2-byte count at +11, a
                // 4-byte color at +13, and values from +17. The flags are decoded as for tag 120.
                if(offset > s.length -9-8){
                    return s.length;
                }
                int line__len = FileUtils.readUShort(s, offset+8+3);
                if(offset > s.length -9-8-line__len){
                    return s.length;
                }

                if (d!=null) {
                    int isp = FileUtils.readUShort(s, offset+8+1);
                    boolean bold = false;
                    boolean italic = false;
                    boolean strikeline = false;
                    boolean frame = false;
                    int color = FileUtils.readInt(s, offset+8+3+2);
                    // A value of 1 carries no flags
                    if(color != 1){
                        bold = (color>>>24 & 0x02) == 0x02;
                        italic = (color>>>24 & 0x04) == 0x04;
                        strikeline = (color>>>24 & 0x20) == 0x20;
                        if((color>>>24 & 0x08) == 0x08)
                            color = 0;
                        else {
                            frame = (color>>>24 & 0x10) == 0x10;
                            color |= 0xFF000000;
                        }
                    }
                    try {
                        // The values are read directly as 16-bit shorts rather than expanded from
                        // bytes by parseGlyphRun, and the length of the returned array is used as
                        // the glyph count.
                        short[] line = FileUtils.readShorts(s, offset+17, line__len);
                        d.text.setSpan(createTextLine(layoutContext, line, line.length, FileUtils.readInt(s, offset+2), FileUtils.readUShort(s, offset), FileUtils.readShort(s, offset+3+2+2), strikeline, (byte) (s[offset+6] & 0x0F), (byte) ((s[offset+6] >> 4) & 0x0F), bold, italic, color, frame), isp, isp+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {}
                }

                // Moves past the 17 header bytes plus the count field's length.
                offset += line__len + 8 + 9;
            } else if(s[offset]==11){
                // Url Span, length with 2 bytes
                offset ++;
                // Tag 11 holds a start, an end and a 2-byte length, followed by a UTF-8 string
                // that becomes a plain URLSpan.
                if(offset > s.length -6){
                    return s.length;
                }
                int ps = (int)FileUtils.readUShort(s, offset);
                int pe = (int)FileUtils.readUShort(s, offset+2);
                int _lenA = (int)FileUtils.readUShort(s, offset+4);
                offset = offset + 6;
                if (d!=null && _lenA>0) {
                    try {
                        String pss = new String(s, offset, _lenA, "UTF-8");
                        URLSpan sl = new URLSpan(pss);
                        d.text.setSpan(sl, ps, pe, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch(Exception ex){}
                }
                offset = offset + _lenA;
            }  else {
                // An unknown tag stops the parse at its own offset. Since only -1 signals failure,
                // the body still counts as read.
                return offset;
            }

        }

        // Reached when the span bytes run out exactly at the end of the buffer.
        return offset;
        } finally {
            // Replace the ranges of nested text blocks with their parsed text
            if(d!=null){
                // The copy receives each nested block's parsed text in turn. Its text is reset to
                // null before every parse so that no earlier block's result can carry over.
                NoteDocument subDoc = d.copyAs(d.pageName);
                for(PendingSpan ps : pendingSpans){
                    // Ranges that are empty, reversed, negative or past the current text length
                    // are skipped. The length is read again on each pass, because earlier
                    // replacements may have changed it.
                    if(ps.data==null || ps.data.length<=0 || ps.start<0 || ps.start>=ps.end || ps.end>d.text.length()) continue;
                    subDoc.text = null;
                    int ok;
                    try {
                        // A failing nested parse skips only that range, and the rest are still
                        // processed.
                        ok = parseSpans(cx, ps.data, ps.offset, subDoc, map, textSize, spanWidth, ipadPage);
                    } catch(Exception ex){ continue; }
                    if(ok!=-1 && subDoc.text!=null && subDoc.text.length()>0){
                        // The range is replaced only when the nested block produced non-empty
                        // text; otherwise the outer text keeps its original chars.
                        d.text.replace(ps.start, ps.end, subDoc.text);
                    }
                }
            }
        }
    }

    // ====================================================================
    // Page construction
    // ====================================================================

    private static NoteDocument loadPage(Context c, File fbackPath, LegacyPageEntry info, HashMap<Long, NoteEntry> map, LegacyPageSet set) {
        // Returns null when the page id has no NoteEntry in the map or when any Throwable occurs.
        // Otherwise it returns a document filled from the index file, the page settings and the
        // body.
        NoteDocument d = null;
        try {
            NoteEntry ne = map.get(info.id);
            if(ne==null) return null;

            PageIndex pi = null;
            // A missing or unreadable index file gives null here, and the document is then built
            // with a null layout.
            pi = readPageIndex(fbackPath, info);

            // A page font size of 0 falls back to the set's value.
            int fontSize = info.fontSize==0? set.fontSize : info.fontSize;
            // For example, font size 22 gives 100 at density 1 and 50 at density 2, with the
            // fraction dropped by the int cast.
            int _textSize = (int) (fontSize*100/(AppSettings.density * 22.0f));

            d = new NoteDocument(ne.folder, ne.fileName, null, pi==null? null : pi.createLayout(fbackPath, info.id, _textSize));
            d.modifiedAt = info.modified;
            d.editTime = info.accessed;
            d.createdAt = info.created;
            d.fontName = set.fontFace;
            d.textScale = _textSize;

            // A page paper style below 8 defers to the set: a set value of 8 or less gives 0, and
            // a larger one gives that value minus 8. For example, page 3 with set 10 gives 2, and
            // page 12 gives 4.
            if(info.paperStyle<8)
                d.fontStyle = set.paperStyle<=8? 0 : set.paperStyle-8;
            else
                d.fontStyle = info.paperStyle-8;
            // textOnly is checked first, so a page flagged both textOnly and sketchOnly gets 0.
            d.shareMode = info.textOnly? 0 : (info.sketchOnly? 2 : 1);
            // 1 only when a non-zero background color is dark; a background of 0 always gives 0.
            d.italic = (info.backgroundColor!=0 && FileUtils.isDarkColor(info.backgroundColor))? 1 : 0;
            d.textColor = info.backgroundColor;

            d.fontSize = d.textColor==0? 0 : 4;

            // This is the default kept when the body text is empty; parseSpans overwrites it when
            // there is text.
            d.gapA = 1;

            // The width percent becomes a fraction, so 50 gives 0.5. The result of parseLegacyBody
            // is ignored, so a missing body still yields a document without text.
            parseLegacyBody(c, d, info, fbackPath, map, info.textSize==0? set.textSize : info.textSize, set.spanWidthPercent/100f, set.ipadPage);

        } catch(Throwable e){
            e.printStackTrace();
            d = null;
        }
        return d;
    }

    // ====================================================================
    // Page index file reader
    // ====================================================================

    private static PageIndex readPageIndex(File path, LegacyPageEntry info){
        // The index file is named with the page id followed by "05". It starts with a byte and a
        // 2-byte entry count at position 1. Any exception makes the method return null.
        InputStream is = null;
        PageIndex pi = new PageIndex();
        try {
            is = new BufferedInputStream(new FileInputStream(new File(path, info.id +"05")), 512);
            byte[] temp = new byte[8];

            if(3!=is.read(temp,0,3)) throw new Exception();
            int count = (int)FileUtils.readShort(temp, 1);

            for(int n=0; n<count; n++){
                // Entries share the 8-byte scratch buffer, and entries that report themselves
                // empty are dropped.
                PageIndexEntry pie = PageIndexEntry.read(is, temp);
                if(!pie.isEmpty()) pi.add(pie);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if(is!=null) try {is.close();} catch(Exception e){}
        }
        return pi;
    }

    // ====================================================================
    // Glyph layout
    //
    // Values from 65531 to 65535 are control codes; 65533 starts a nested
    // block whose glyphs are laid out into the first line.
    // ====================================================================

    private static GlyphLineBuilder layoutGlyphs(LayoutContext c, boolean start, GlyphLineBuilder b, GlyphBounds bounds, short[] glyphs, int offset, int lenA, int maxWidth, short indent, boolean fitBounds, byte textStyle, int lineHeight, int startGid_or_startX, int startCid_or_startY, boolean strikeline, boolean bold, int color, boolean frame)
    {
        // There are two modes. With b null, a pass builds and fits a top-level line and returns
        // it. With b set, the pass scales a nested block by ascent over lineHeight and merges it
        // into b. The loop repeats only when a top-level pass stops at a 65533 header with glyphs
        // left: the built line then becomes b and the rest is laid out in nested mode.
        while (true) {
            GlyphLineBuilder line = new GlyphLineBuilder(c, textStyle);
            GlyphBounds lineBounds = new GlyphBounds();
            boolean br = false;
            // Glyphs are read from offset up to last_e, excluding last_e, as (x, y) pairs.
            int last_e = offset + lenA;
            // A non-zero lastX or lastY marks a stroke start that has no second point yet.
            // Flushing it adds a point shifted by 1, so a single-point stroke still gets a short
            // segment. A stroke that starts at (0, 0) is not held as pending.
            int lastX = 0;
            int lastY = 0;
            // Header of the nested block that ends this pass, if any
            int nextLineHeight = 0;
            int nextX = 0;
            int nextY = 0;

            while (offset < last_e) {
                int ch = glyphs[offset] & 0xFFFF;
                if (ch == 65535) {
                    // New stroke: flush the repeated point
                    if (lastX != 0 || lastY != 0) {
                        line.addPoint(lastX + 1, lastY + 1);
                        lastX = 0;
                        lastY = 0;
                    }
                    br = true;
                } else if (ch == 65533) {
                    // The nested header needs 4 values, and a truncated one ends the input.
                    if (offset + 4 > last_e) {
                        offset = last_e;
                        break;
                    }
                    // Nested block: line height and origin of the glyphs that follow
                    nextLineHeight = glyphs[offset + 1] & 0xFFFF;
                    nextX = glyphs[offset + 2] & 0xFFFF;
                    nextY = glyphs[offset + 3] & 0xFFFF;
                    offset += 4;
                    // The break leaves offset past the header, so the glyphs after it are laid out
                    // later with this line height and origin.
                    break;
                } else if (ch == 65532) {
                    // Needs 2 values, or 4 when the second value is 0, which marks a translation.
                    if (offset + 2 > last_e || (glyphs[offset + 1] == 0 && offset + 4 > last_e)) {
                        offset = last_e;
                        break;
                    }
                    if (lastX != 0 || lastY != 0) {
                        line.addPoint(lastX + 1, lastY + 1);
                        lastX = 0;
                        lastY = 0;
                    }
                    if (glyphs[offset + 1] == 0) {
                        // Translation
                        int dx = (int) (((glyphs[offset + 2] & 0xFFFF) - 32640.0f) * 2.0f);
                        int dy = (int) (((glyphs[offset + 3] & 0xFFFF) - 32640.0f) * 2.0f);
                        // Together with the 2 added at the end of the loop, this consumes all 4
                        // values.
                        offset += 2;
                        if (!line.strokes.isEmpty()) {
                            lineBounds.left += dx;
                            lineBounds.right += dx;
                            lineBounds.top += dy;
                            lineBounds.bottom += dy;
                            line.translate((float) dx, (float) dy);
                        }
                        if (b != null) {
                            // Converts nested units into b's pixel units by the ratio of the
                            // ascent to the nested line height.
                            float ratio = (float) -c.fontMetrics.top / lineHeight;
                            float tx = dx * ratio;
                            float ty = dy * ratio;
                            b.translate(tx, ty);
                            bounds.left = (int) (bounds.left + tx);
                            bounds.right = (int) (tx + bounds.right);
                            bounds.top = (int) (bounds.top + ty);
                            bounds.bottom = (int) (bounds.bottom + ty);
                        }
                    } else {
                        // Scale in steps of 1/16
                        float sc = (glyphs[offset + 1] & 0xFFFF) / 16.0f;
                        if (!line.strokes.isEmpty()) {
                            float cx;
                            float cy;
                            // Nested blocks scale around their origin, and top-level lines scale
                            // around the center of their bounds.
                            if (b != null) {
                                cx = startGid_or_startX;
                                cy = startCid_or_startY;
                            } else {
                                cx = (lineBounds.left + lineBounds.right) / 2;
                                cy = (lineBounds.top + lineBounds.bottom) / 2;
                            }
                            lineBounds.top = (int) ((lineBounds.top - cy) * sc + cy);
                            lineBounds.bottom = (int) ((lineBounds.bottom - cy) * sc + cy + 0.5f);
                            lineBounds.left = (int) ((lineBounds.left - cx) * sc + cx);
                            lineBounds.right = (int) ((lineBounds.right - cx) * sc + cx + 0.5f);
                            line.scaleAround(sc, sc, cx, cy);
                        }
                        if (b != null) {
                            b.scale(sc, sc);
                            bounds.left = (int) (bounds.left * sc);
                            bounds.right = (int) (bounds.right * sc + 0.5f);
                            bounds.top = (int) (bounds.top * sc);
                            bounds.bottom = (int) (bounds.bottom * sc + 0.5f);
                        }
                    }
                    br = true;
                } else {
                    if (offset + 2 > last_e) {
                        offset = last_e;
                        break;
                    }
                    int arg = glyphs[offset + 1] & 0xFFFF;
                    if (ch == 65534) {
                        // Shift left
                        if (lastX != 0 || lastY != 0) {
                            line.addPoint(lastX + 1, lastY + 1);
                            lastX = 0;
                            lastY = 0;
                        }
                        // Moves the line so far left by arg, both the strokes and their bounds.
                        lineBounds.left -= arg;
                        lineBounds.right -= arg;
                        line.translate(-arg, 0.0f);
                        br = true;
                    } else if (ch == 65531) {
                        // Shift right
                        if (arg == 0 && offset + 2 < last_e) {
                            int dx = 0xFFFF & glyphs[offset + 2];
                            if (lastX != 0 || lastY != 0) {
                                line.addPoint(lastX + 1, lastY + 1);
                                lastX = 0;
                                lastY = 0;
                            }
                            lineBounds.left += dx;
                            lineBounds.right += dx;
                            line.translate(dx, 0.0f);
                            offset += 2;
                            br = true;
                        }
                    } else if (br) {
                        lineBounds.include(ch, arg);
                        line.moveTo(ch, arg);
                        lastY = arg;
                        lastX = ch;
                        br = false;
                    } else if (ch != lastX || arg != lastY) {
                        lineBounds.include(ch, arg);
                        line.addPoint(ch, arg);
                        lastY = 0;
                        lastX = 0;
                    }
                }
                offset += 2;
            }

            // Flushes a stroke that is still pending when the pass ends.
            if (lastX != 0 || lastY != 0) {
                line.addPoint(lastX + 1, lastY + 1);
            }

            if (b == null) {
                // A maxWidth of 0 returns the line without fitting or scaling.
                if (maxWidth != 0) {
                    // lenA now counts the glyphs left after a 65533 header, or 0 if the input was
                    // used up.
                    lenA = last_e - offset;
                    float fit;
                    // Style 6 fits the line to maxWidth and places it from indent, without
                    // checking the line height.
                    if (textStyle == 6) {
                        fit = 1.0f / maxWidth;
                        float dy;
                        if (fitBounds) {
                            int limit = (int) (maxWidth / 0.7f);
                            if (limit < indent) dy = -(indent - limit + maxWidth);
                            else dy = -maxWidth;
                        } else {
                            dy = -(indent + maxWidth) / 2.0f;
                        }
                        line.translate(-lineBounds.left, dy);
                        lineBounds.top = (int) (lineBounds.top + dy);
                        lineBounds.bottom = (int) (dy + lineBounds.bottom);
                    } else {
                        int height = lineBounds.bottom - lineBounds.top;
                        // Fits against maxWidth when the line is shorter than 88% of it, and for
                        // styles other than 2 only when ipadPage times the height stays below
                        // maxWidth. Otherwise the line is scaled by its own height.
                        if (height < maxWidth * 0.88f && (textStyle == 2 || c.ipadPage * height < maxWidth)) {
                            float dy;
                            if (textStyle == 2) {
                                // The available top comes from indent minus maxWidth, taken whole
                                // with fitBounds set or halved without it. The cases below widen
                                // the fit when the line starts above that top or overflows below
                                // it.
                                int top = fitBounds ? indent - maxWidth : (indent - maxWidth) / 2;
                                if (top < 0) {
                                    fit = 1.0f / maxWidth;
                                    dy = -maxWidth;
                                } else if (lineBounds.top < top) {
                                    fit = 1.0f / (top + maxWidth - lineBounds.top);
                                    dy = -maxWidth - lineBounds.top;
                                } else {
                                    int overflow = lineBounds.bottom - (top + maxWidth);
                                    if (overflow > 0) {
                                        fit = 1.0f / (maxWidth + overflow);
                                        dy = -(overflow + maxWidth) - top;
                                    } else {
                                        fit = 1.0f / maxWidth;
                                        dy = -maxWidth - top;
                                    }
                                }
                            } else {
                                fit = 1.0f / maxWidth;
                                if (fitBounds) {
                                    int limit = (int) (maxWidth / 0.7f);
                                    if (limit < indent) {
                                        dy = -(indent - limit + maxWidth);
                                        if (lineBounds.top + dy < -maxWidth) {
                                            dy = -maxWidth - lineBounds.top;
                                        }
                                    } else {
                                        dy = -maxWidth;
                                    }
                                } else {
                                    dy = -maxWidth - (int) (lineBounds.top * (1.0f - (float) maxWidth / indent));
                                }
                            }
                            line.translate(-lineBounds.left, dy);
                            lineBounds.top = (int) (lineBounds.top + dy);
                            lineBounds.bottom = (int) (dy + lineBounds.bottom);
                        } else {
                            // Too tall to fit, so the line is scaled by its own height to 88% of
                            // the ascent; a height of 200 gives 0.0044.
                            fit = 0.88f / height;
                            float dy = -height - lineBounds.top;
                            line.translate(-lineBounds.left, dy);
                            lineBounds.top = (int) (lineBounds.top + dy);
                            lineBounds.bottom = (int) (dy + lineBounds.bottom);
                        }
                    }
                    float sc;
                    if (textStyle == 2) {
                        // Style 2 scales against the font spacing, and the others against the
                        // ascent. For example, an ascent of 40 with maxWidth 80 gives a scale of
                        // 0.5.
                        sc = c.fontSpacing * fit;
                    } else {
                        sc = -c.fontMetrics.top * fit;
                    }
                    line.scale(sc, sc);
                    // After scaling, the bounds start at left 0 and the width is rounded.
                    lineBounds.right = (int) ((lineBounds.right - lineBounds.left) * sc + 0.5f);
                    lineBounds.left = 0;
                    lineBounds.top = (int) (lineBounds.top * sc);
                    lineBounds.bottom = (int) (sc * lineBounds.bottom + 0.5f);
                    // After a 65533 header, the rest is laid out in nested mode, using this line
                    // as the target and the header's values.
                    if (lenA > 0) {
                        // Lay out the remaining glyphs into this line
                        maxWidth = 0;
                        indent = 0;
                        startCid_or_startY = nextY;
                        startGid_or_startX = nextX;
                        lineHeight = nextLineHeight;
                        bounds = lineBounds;
                        b = line;
                        continue;
                    }
                }
                return line;
            }

            // A non-positive line height is treated as 1, so the scale never divides by 0.
            int height = lineHeight <= 0 ? 1 : lineHeight;
            line.translate((float) -startGid_or_startX, (float) -startCid_or_startY);
            float sc = (float) -c.fontMetrics.top / height;
            line.scale(sc, sc);
            lineBounds.left = (int) ((lineBounds.left - startGid_or_startX) * sc);
            lineBounds.right = (int) ((lineBounds.right - startGid_or_startX) * sc + 0.5f);
            lineBounds.top = (int) ((lineBounds.top - startCid_or_startY) * sc);
            lineBounds.bottom = (int) (sc * (lineBounds.bottom - startCid_or_startY) + 0.5f);
            // Merges the nested strokes and widens both b's box and the shared bounds to cover
            // them.
            b.strokes.addAll(line.strokes);
            b.left = Math.min(b.left, line.left);
            b.top = Math.min(b.top, line.top);
            b.right = Math.max(b.right, line.right);
            b.bottom = Math.max(b.bottom, line.bottom);
            if (lineBounds.left < bounds.left) bounds.left = lineBounds.left;
            if (lineBounds.right > bounds.right) bounds.right = lineBounds.right;
            if (lineBounds.top < bounds.top) bounds.top = lineBounds.top;
            if (lineBounds.bottom > bounds.bottom) bounds.bottom = lineBounds.bottom;
            if (offset < last_e) {
                // Each further nested block is handled by one more recursive call that uses the
                // next header's values.
                layoutGlyphs(c, start, b, bounds, glyphs, offset, last_e - offset, 0, (short) 0, fitBounds, textStyle, nextLineHeight, nextX, nextY, strikeline, bold, color, frame);
            }
            // With start false, as both shown callers pass, the merged result is shifted so that
            // its left bound is 0.
            if (!start) {
                b.translate(-bounds.left, 0.0f);
                bounds.right -= bounds.left;
                bounds.left = 0;
            }
            return b;
        }
    }

    /**
     * Expands stored glyph bytes into 16-bit values. Bytes above 250 become
     * 0xFF00-based control codes; after a 0xFC, 0x00 pair the next two bytes
     * are stored biased by 32515.
     */
    private static GlyphRun parseGlyphRun(byte[] data, int offset, int len) {
        GlyphRun run = new GlyphRun();
        run.glyphs = new short[len];
        // The output has one value per input byte, so the length is the byte count.
        run.length = run.capacity = len;
        // Set when a byte at an even position is 0xFC. If the next byte is 0 and two more bytes
        // exist, those two are biased. For example, bytes FC 00 7D 7D give 65532, 0, 32640 and
        // 32640, which layoutGlyphs reads as a translation by (0, 0).
        boolean maybeFConFD = false;
        for (int i = offset, end = offset + len; i < end; i++) {
            if((i - offset) % 2 == 0){
                int ch = data[i] & 0xFF;
                if(ch == 0xFC) maybeFConFD = true;
            } else if(maybeFConFD){
                if(data[i] == 0x00 && i + 2 < end){
                    run.glyphs[i - offset] = 0;
                    run.glyphs[i + 1 - offset] = (short) (32515 + (data[i + 1] & 0xFF));
                    run.glyphs[i + 2- offset] = (short) (32515 + (data[i + 2]& 0xFF));
                    // Together with the i++ of the loop, three bytes are consumed here.
                    i += 2;
                    maybeFConFD = false;
                    continue;
                }
                maybeFConFD = false;
            }
            // Bytes 0xFB to 0xFF become 65531 to 65535, the control values layoutGlyphs reads;
            // 0xFA and below are kept as is.
            if ((data[i]&0xFF)>0xFA) {
                run.glyphs[i - offset] = (short) (0xFF00 + (data[i] & 0xFF));
            } else {
                run.glyphs[i - offset] = (short) (data[i] & 0xFF);
            }
        }
        return run;
    }

    /**
     * Lays out the glyphs and wraps the resulting strokes into a span.
     */
    private static ImageSpan createTextLine(LayoutContext c, short[] array, int arrayLength,
                                             int layout_max_width,
                                             int layout_max_height, short layout_width_offset,
                                             boolean italic,
                                             byte layout_options_vertical, byte layout_options_horizontal,
                                             boolean strikeline, boolean filled, int fgColor, boolean dashEffect){
        // Passes layout_max_height to layoutGlyphs as maxWidth, layout_width_offset as indent,
        // italic as fitBounds and layout_options_vertical as textStyle.
        GlyphLineBuilder line = layoutGlyphs(c, false, null, null, array, 0, arrayLength, layout_max_height, layout_width_offset, italic, layout_options_vertical, 0, 0, 0, strikeline, filled, fgColor, dashEffect);
        ImageSpan sp = new ImageSpan(-1, c.fontMetrics);

        sp.style.layoutMaxWidth = layout_max_width;
        sp.style.marked = strikeline;
        sp.style.moving = filled;
        sp.style.enabled = dashEffect;
        // A color of 1 means no color and is stored as 0.
        sp.style.color = fgColor == 1 ? 0 : fgColor;

        // A horizontal option of 0 defers to the vertical one: the span follows the text unless
        // vertical is 2. Otherwise it follows unless horizontal is 1.
        if(layout_options_horizontal == 0){
            sp.style.followText = layout_options_vertical != 2;
        } else {
            sp.style.followText = layout_options_horizontal != 1;
        }

        // Buckets the measured stroke width. For example, 0.3 gives level 0, 0.5 gives level 2,
        // and anything below 0.15 gives level 4.
        if(line.stats.strokeWidth < 0.15f)
            sp.style.level = 4;
        else if(line.stats.strokeWidth < 0.25f)
            sp.style.level = 5;
        else if(line.stats.strokeWidth < 0.35f)
            sp.style.level = 0;
        else if(line.stats.strokeWidth < 0.45f)
            sp.style.level = 1;
        else if(line.stats.strokeWidth < 0.60f)
            sp.style.level = 2;
        else
            sp.style.level = 3;

        int maxWidth = line.getMaxWidth();
        int lineHeight = line.getLineHeight();
        int width = line.getWidth();
        int height = line.getHeight();
        // Computed from the builder's max width; for example, density 2 and a max width of 100
        // give 0.5256.
        float fontHeight = 26.28f* AppSettings.density / maxWidth;
        int[] uints = line.getStrokeEnds();
        short[] lines = line.getPoints();
        sp.style.strokes = new StrokeData(null, lines, lines.length, uints, uints.length, false, maxWidth,
                        fontHeight, 1f, false, height, lineHeight, width);

        return sp;
    }

    /**
     * Builds the link span for a stored link reference.
     */
    private static AttachmentSpan2 mapLinkSpan(String ref, int linkTypeV2, HashMap<Long, NoteEntry> map){
        if(linkTypeV2 == 1) {
            int h = ref.indexOf("://");
            if(h == -1 || ref.length()<h+3+2 || ref.charAt(h+3+1)!='-') {
                return new AttachmentSpan2(3, ref);
            } else {
                if(ref.length()==h+3+2){
                    return new AttachmentSpan2(1, ref.substring(h+3, h+3+1));
                } else {
                    String _ref = ref.substring(h+3+2);
                    try {
                        _ref = URLDecoder.decode(_ref, "UTF-8");
                    } catch (Exception e) {
                    }

                    String name = FileUtils.toFileName(_ref);
                    return new AttachmentSpan2(1, ref.substring(h+3, h+3+1)+"_"+name);
                }
            }
        } else if(linkTypeV2 == 2) { // note
            // For type 2, the number before the first '_', or the whole reference, is looked up in
            // the map. A parse failure leaves 0 for the lookup, and a missing entry falls back to
            // a raw type-3 reference.
            int h = ref.indexOf('_');
            long nid = 0;
            try {
                if(h!=-1) nid = Long.parseLong(ref.substring(0, h));
                else nid = Long.parseLong(ref);
            }catch (Exception e){
            }
            NoteEntry ne = map.get(nid);
            if(ne!=null)
                return new AttachmentSpan2(2, ne.fileName);
            return new AttachmentSpan2(3, ref);
        } else if(linkTypeV2 == 4) {
            return new AttachmentSpan2(4, ref);
        } else {
            return new AttachmentSpan2(3, ref);
        }
    }

    /**
     * Values below 6 give the toc string for 4 and the header string for the others. Larger values
     * index the set's titles after subtracting 10, so 12 gives titles[2]. Values 6 to 9,
     * out-of-range values and a null set give the header string.
     */
    public static String buildPageName(LegacyPageSet set, int t, Context cx){
        if(t < 6){
            return t==4? cx.getString(R.string.toc) : cx.getString(R.string.hdr);
        } else {
            t = t-10;
            if(set==null || t<0 || t>= set.getTitles().length) return cx.getString(R.string.hdr);
            return set.getTitles()[t];
        }
    }

    /**
     * The first byte selects the layout: 3 skips 8 bytes before the 2-byte unsigned count, and 1
     * skips 8 bytes after it. Each entry is then read with its index n. A short count read throws.
     */
    static LinkedList readPages(InputStream is) throws Exception {
        byte[] temp = new byte[8];
        int header = is.read();
        if(header==3) is.read(temp);
        if(is.read(temp, 0, 2)!=2) throw new Exception();
        int count = FileUtils.readUShort(temp, 0);
        if(header==1) is.read(temp);
        LinkedList<LegacyPageEntry> list = new LinkedList<LegacyPageEntry>();
        for(int n=0; n<count; n++){
            list.add(LegacyPageEntry.read(is, temp, n));
        }
        return list;
    }

    public static void showImportFreeNote7Dialog(final Context c, final File path, NoteFolder nf){
        // In the message, %1 becomes a fixed quoted label and %2 the destination folder built from
        // the folder prefix. Confirming hands the folder path to FolderImportClickListener.
        DialogUtils.showChoiceDialog(c, R.string.menu_import, c.getString(R.string.import_v71_dial).replace("%1", "\"FreeNote 7.x\"").replace("%2", "fiinote/"+ NoteStorage.specialFolderLabel(c, nf.getPrefix()) + "/FreeNote/"), R.string.import_v71, new FolderImportClickListener(c, path, nf));
    }

    public static void showImportPathDialog(final Context c, String pathA, NoteFolder nf){
        final String path = pathA;
        // Same message as the folder variant, but %1 is the last segment of the given path, and
        // confirming hands that path to ZipImportClickListener.
        DialogUtils.showChoiceDialog(c, R.string.menu_import, c.getString(R.string.import_v71_dial).replace("%1",FileUtils.lastSegment(path)).replace("%2", "fiinote/"+ NoteStorage.specialFolderLabel(c, nf.getPrefix()) + "/FreeNote/"), R.string.import_v71, new ZipImportClickListener(c, path, nf));
    }

    /**
     * Reads the page body file, named with the page id followed by "00", into memory and parses it
     * into d. Returns false when the file is missing, cannot be opened or read, or parseSpans
     * returns -1 or throws.
     */
    private static boolean parseLegacyBody(Context cx, NoteDocument d, LegacyPageEntry info, File fbackPath, HashMap<Long, NoteEntry> map, int textSize, float spanWidth, int ipadPage){
        boolean ok = false;

        // check body file
        File f = new File(fbackPath, info.id+"00");
        if(!f.exists())
            return false;
        FileInputStream in;
        try {
            in = new FileInputStream(f);
        } catch (Exception e) {
            return ok;
        }
        byte[] temp = null;
        try {
            // A read error leaves temp null, and the method then reports false without parsing.
            temp = FileUtils.readAll(in, null);
        } catch (IOException e) {
        }

        try {
            ok = temp==null? false : parseSpans(cx, temp, 0, d, map, textSize, spanWidth, ipadPage)!=-1;
        } catch(Exception e){
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }

    static String importPageToPath(Context c, LegacyPageEntry info, HashMap<Long, NoteEntry> map, File fbackPath, LegacyPageSet set){
        String ret = null;

        // A null document means the page is skipped and the method returns null.
        NoteDocument d = loadPage(c, fbackPath, info, map, set);
        if(d!=null){
            try {
                // del doc file
                File d1 = new File(NoteDocument.buildNoteFilePath(d.storageId, d.pageName));
                // Any old note file at the target path is deleted before saving, and its parent
                // folders are created.
                FileUtils.delete(d1);
                d1.getParentFile().mkdirs();


                // attachments
                File att = new File(fbackPath.getAbsolutePath()+ "/" +info.id);
                // The attachment folder carries the page id as its name, and it is copied only
                // when it exists and lists at least one file.
                if (att.exists()){
                    File[] atts = att.listFiles();
                    if (null != atts && atts.length > 0) {
                        File d2 = new File(NoteDocument.buildAttachDir(d.storageId, d.pageName));
                        d2.mkdirs();
                        FileUtils.copyFile(att, d2, true);
                    }
                }

                d.dirty = true;
                // The page name is returned only when the save reports success; a failed save or
                // any exception gives null.
                if(d.saveNote(c, true, false, true))
                    ret = d.pageName;
            } catch (Exception e){
                e.printStackTrace();
            }
        }


        return ret;
    }
}
