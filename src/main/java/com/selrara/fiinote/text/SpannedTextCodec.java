/*
 * Converts a FiiSpannableStringBuilder to a stored record and back. A record is a header varint
 * and the plain string, followed by one entry per span: a tag, a start, an end for ordinary
 * ranges, and then the span's own payload. Alignment spans pass through SpanRangeList, so only
 * changes of alignment are stored and they are rebuilt as ranges on load. writeSpannedTextWithSize
 * prefixes the record with its size, which readSpannedTextFromStream reads back so readSpannedText
 * can stop exactly at the record's end. collectReferences scans the same span kinds for attachment
 * paths, URLs and image names.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.ItemList;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public final class SpannedTextCodec {
    /**
     * Running total shared by all calls: each written U+FFFC character adds one and each written
     * placeholder removes one; nothing here resets it.
     */
    public static int objectCount = 0;
    public static final Rect tempRect = new Rect();

    /**
     * Closes writer when done. Returns the number of characters written, which trimming can make
     * smaller than text.length(), or 0 for null, empty or all-blank text.
     */
    public static int writeSpannedText(DataWriter writer, FiiSpannableStringBuilder text, boolean trimEnd)
            throws IOException {
        if (text != null) {
            int length = text.length();
            if (length != 0) {
                if (trimEnd) {
                    // Trim trailing spaces and tabs, and newlines once a space or tab was seen.
                    int last = text.length() - 1;
                    if (text.length() > last) {
                        boolean sawBlank = false;
                        // Example: for a, b, space, newline, space, space, the scan passes both
                        // spaces, then the newline (a blank was already seen), then the space, and
                        // stops at b, so length becomes 2; a, b, newline keeps its newline because
                        // no blank came after it.
                        for (; last >= 0; last--) {
                            char ch = text.charAt(last);
                            if (ch != ' ' && ch != '\t') {
                                if (!sawBlank || ch != '\n') {
                                    break;
                                }
                            } else {
                                sawBlank = true;
                            }
                        }
                    } else {
                        last = -1;
                    }
                    length = last + 1;
                    if (length == 0) {
                        // Text that trims to nothing is stored the same way as null text: header 1
                        // and a null string.
                        writer.writeVarInt(1);
                        writer.writeString(null);
                        writer.close();
                        return 0;
                    }
                }

                boolean longFormat;
                // Above 50000 characters, positions are written as fixed-size ints instead of
                // varints, and the reader learns this from bit 0x4000 in the header.
                if (length > 50000) {
                    longFormat = true;
                } else {
                    longFormat = false;
                }

                String plain = TextUtils.substring(text, 0, length);
                // U+FFFC is the object replacement character; it is counted before placeholders
                // are known, and the count is balanced further down.
                for (int i = 0; i < length; i++) {
                    if ('\ufffc' == plain.charAt(i)) {
                        objectCount++;
                    }
                }

                if (longFormat) {
                    // 16385 is 0x4000 plus the value 1 that readSpannedText requires in the low
                    // byte.
                    writer.writeVarInt(16385);
                    writer.writeString(plain);
                } else {
                    writer.writeVarInt(1);
                    writer.writeString(plain);
                }

                FormatElement[] spans = text.getSpans(0, length, FormatElement.class);
                ItemList ranges = new ItemList();
                SpanRangeList alignments = new SpanRangeList();
                HashSet<Integer> placeholderStarts = new HashSet<>();
                ItemList placeholders = new ItemList();

                // Spans are visited from the last returned to the first, so among spans with the
                // same tag, those later in the array claim their range first.
                for (int i = spans.length - 1; i >= 0; i--) {
                    FormatElement span = spans[i];
                    int spanStart = text.getSpanStart(span);
                    if (spanStart != -1) {
                        if (span instanceof AlignmentSpan2) {
                            int spanEnd = text.getSpanEnd(span);
                            // Ends beyond a trimmed length are clipped, and ranges left empty are
                            // skipped.
                            if (spanEnd > length) {
                                spanEnd = length;
                            }
                            if (spanStart < spanEnd) {
                                alignments.addSpanRange((AlignmentSpan2) span, spanStart, spanEnd);
                            }
                        } else if (span instanceof PlaceholderSpan) {
                            // A placeholder always covers exactly one character, and only the
                            // first one found at a given start is kept, because the HashSet
                            // rejects later duplicates.
                            int spanEnd = spanStart + 1;
                            if (placeholderStarts.add(spanStart)) {
                                placeholders.add(new SpanNode(span, spanStart, spanEnd));
                            }
                        } else {
                            int spanEnd = text.getSpanEnd(span);
                            if (spanEnd > length) {
                                spanEnd = length;
                            }
                            if (spanStart < spanEnd) {
                                // Skip ranges already covered by a span with the same tag, clip partial overlaps.
                                boolean keep = true;
                                boolean covers = false;
                                boolean clipped = false;
                                // Example: with bold [0,10) already kept, a new bold [2,8) is
                                // dropped and [5,15) is stored as [10,15). A second pass runs only
                                // when the range both encloses one node and was clipped by
                                // another, so the clipped bounds are checked once more against the
                                // whole list.
                                for (int pass = 0; pass < 2; pass++) {
                                    for (SpanNode node = (SpanNode) ranges.head; node != null; node = (SpanNode) node.next) {
                                        if (node.span.getTag() == span.getTag()) {
                                            if (spanStart >= node.start && spanEnd <= node.end) {
                                                keep = false;
                                                break;
                                            }
                                            if (spanStart < node.start && spanEnd > node.end) {
                                                covers = true;
                                            } else if (spanStart < node.start && spanEnd > node.start) {
                                                spanEnd = node.start;
                                                clipped = true;
                                            } else if (spanStart < node.end && spanEnd > node.end) {
                                                spanStart = node.end;
                                                clipped = true;
                                            }
                                        }
                                    }
                                    if (!keep || !covers || !clipped) {
                                        break;
                                    }
                                }
                                if (keep) {
                                    ranges.add(new SpanNode(span, spanStart, spanEnd));
                                }
                            }
                        }
                    }
                }

                // Placeholders written here cancel the U+FFFC characters counted above, so only
                // replacement characters without a placeholder span remain in the total.
                objectCount -= placeholders.size;

                // Placeholder entries carry only a start, since the reader derives the end as
                // start + 1.
                for (SpanNode node = (SpanNode) placeholders.head; node != null; node = (SpanNode) node.next) {
                    writer.writeVarInt(node.span.getTag());
                    if (longFormat) {
                        writer.writeInt(node.start);
                    } else {
                        writer.writeVarInt(node.start);
                    }
                    node.span.writeTo(writer);
                }

                for (SpanNode node = (SpanNode) ranges.head; node != null; node = (SpanNode) node.next) {
                    writer.writeVarInt(node.span.getTag());
                    if (longFormat) {
                        writer.writeInt(node.start);
                        writer.writeInt(node.end);
                    } else {
                        writer.writeVarInt(node.start);
                        writer.writeVarInt(node.end);
                    }
                    node.span.writeTo(writer);
                }

                alignments.writeAlignmentSpans(writer, longFormat);
                // Closing here means callers must pass a writer they no longer need, as
                // writeSpannedTextWithSize does with its buffer-backed one.
                writer.close();
                return length;
            }
        }
        writer.writeVarInt(1);
        writer.writeString(null);
        writer.close();
        return 0;
    }

    /**
     * Reads one record of size units from the reader's current position; size includes the header
     * and string. The spans must end exactly at that boundary, or an IOException is thrown.
     * Returns null for null or empty text. When markers is given, it collects kind 6 list markers
     * that follow a matching link.
     */
    public static FiiSpannableStringBuilder readSpannedText(int size, String dir, String fileName, DataReader reader,
            int version, boolean loadAll, DrawContext context, int index, Paint.FontMetricsInt fontMetrics,
            LinkedList<ListMarkerSpan> markers) throws IOException {
        int startPosition = reader.position;
        int header = reader.readVarInt();
        // Bit 0x4000 marks the long format.
        boolean longFormat;
        if ((header & 0x4000) == 16384) {
            longFormat = true;
        } else {
            longFormat = false;
        }
        // The low byte must be 1; any other value is rejected as a record this method cannot
        // parse.
        if ((header & 0xff) != 1) {
            throw new IOException();
        }

        String plain;
        if (longFormat) {
            plain = reader.readString();
        } else {
            plain = reader.readString();
        }

        // remaining is what is left of size after the header and string, and it is reduced after
        // each span so that a record running past size fails at once.
        int remaining = size - (reader.position - startPosition);
        int lastPosition = reader.position;
        FiiSpannableStringBuilder text;
        if (plain == null) {
            // Null text must have no span entries after it.
            if (remaining != 0) {
                throw new IOException();
            }
            text = null;
        } else {
            text = new FiiSpannableStringBuilder(plain);
            if (remaining < 0) {
                throw new IOException();
            }
            if (remaining == 0) {
                // Empty text with no spans becomes null, matching how the writer stores empty
                // text.
                text = text.length() == 0 ? null : text;
            } else {
                SpanRangeList alignments = new SpanRangeList();
                // Scratch array shared by every span's readFrom within this record; this method
                // never reads it itself.
                int[] state = new int[32];
                do {
                    // Checked before each span, so loading stops with an IOException once the draw
                    // context is no longer active.
                    if (context != null && !context.active) {
                        throw new IOException();
                    }
                    int tag = reader.readVarInt();
                    FormatElement span;
                    // Each span class's getTag value selects it here, e.g. 12 for HighlightSpan,
                    // 110 for BoldStyleSpan and 119 for FlaggedSpan.
                    switch (tag) {
                        case 1:
                            span = new AlignmentSpan2();
                            break;
                        case 2:
                            span = new TextColorSpan();
                            break;
                        case 5:
                            span = new FiiStrikethroughSpan();
                            break;
                        case 6:
                            span = new FiiUnderlineSpan();
                            break;
                        case 12:
                            span = new HighlightSpan();
                            break;
                        case 90:
                            span = new AttachmentSpan(index, fontMetrics);
                            break;
                        case 107:
                            span = new ScriptPositionSpan();
                            break;
                        case 108:
                            span = new TextEffectSpan();
                            break;
                        case 109:
                            span = new HeadingSpan();
                            break;
                        case 110:
                            span = new BoldStyleSpan();
                            break;
                        case 111:
                            span = new CodeSpan();
                            break;
                        case 112:
                            span = new NumberingSpan(index, fontMetrics);
                            break;
                        case 113:
                            span = new BulletSpan(index, fontMetrics);
                            break;
                        case 115:
                            span = new FontScaleSpan(fontMetrics == null);
                            break;
                        case 116:
                            span = new ListMarkerSpan(index, fontMetrics);
                            break;
                        case 117:
                            span = new UrlSpan(index, fontMetrics);
                            break;
                        case 118:
                            span = new CheckBoxSpan(index, fontMetrics);
                            break;
                        case 119:
                            span = new FlaggedSpan(index, fontMetrics);
                            break;
                        case 120:
                            span = new ImageSpan(index, fontMetrics);
                            break;
                        case 126:
                            span = new AttachmentSpan2();
                            break;
                        default:
                            // Tags 91 to 99 become placeholders that keep their tag, and tags 80
                            // to 89 become CharDataSpan; 90 is handled above.
                            if (tag > 90 && tag < 100) {
                                span = new PlaceholderSpan2(tag);
                                break;
                            }
                            if (tag >= 80 && tag < 90) {
                                span = new CharDataSpan(tag);
                                break;
                            }
                            span = null;
                            break;
                    }

                    // An unknown tag ends the read, since its payload length is unknown and the
                    // rest of the record cannot be located.
                    if (span == null) {
                        throw new IOException();
                    }

                    // Alignment entries hold only a start; the payload is always read, but the
                    // point is kept only when it lies inside the text, and it becomes a range
                    // after the loop.
                    if (span instanceof AlignmentSpan2) {
                        int start;
                        if (longFormat) {
                            start = reader.readInt();
                        } else {
                            start = reader.readVarInt();
                        }
                        span.readFrom(dir, fileName, version, loadAll, reader, context, state);
                        if (start < text.length()) {
                            alignments.addSpanAt((AlignmentSpan2) span, start);
                        }
                    } else {
                        int start;
                        if (longFormat) {
                            start = reader.readInt();
                        } else {
                            start = reader.readVarInt();
                        }
                        int end;
                        // Placeholders have no stored end and are counted in text.arg.
                        if (span instanceof PlaceholderSpan) {
                            text.arg++;
                            end = start + 1;
                        } else {
                            if (longFormat) {
                                end = reader.readInt();
                            } else {
                                end = reader.readVarInt();
                            }
                            // A reversed range is treated as corrupt; an empty one (start equal to
                            // end) is accepted but not attached below.
                            if (start > end) {
                                throw new IOException();
                            }
                        }
                        // readFrom runs before the range check so the payload is consumed even for
                        // spans that are then dropped, keeping the reader aligned with the next
                        // tag.
                        span.readFrom(dir, fileName, version, loadAll, reader, context, state);
                        if (start < end && start < text.length()) {
                            // The start of each kind 6 marker is held in groupCount until the link
                            // check after the loop.
                            if (markers != null && span instanceof ListMarkerSpan && ((ListMarkerSpan) span).kind == 6) {
                                ((ListMarkerSpan) span).groupCount = start;
                                markers.add((ListMarkerSpan) span);
                            }
                            text.setSpan(span, start, end, span.getTypeId());
                        }
                    }

                    // Example: with size 40 and 12 units used by the header and text, remaining
                    // starts at 28; a span taking 10 units leaves 18, and the loop ends only when
                    // remaining reaches exactly 0.
                    remaining -= reader.position - lastPosition;
                    lastPosition = reader.position;
                    if (remaining < 0) {
                        throw new IOException();
                    }
                } while (remaining != 0);

                // Text that is empty after its spans are read is returned as null, and its spans
                // are discarded.
                if (text.length() == 0) {
                    text = null;
                } else {
                    alignments.applyAlignmentSpans(text);
                    if (markers != null) {
                        // Keep only markers that follow a link whose content starts with "0_".
                        Iterator<ListMarkerSpan> iterator = markers.iterator();
                        while (iterator.hasNext()) {
                            ListMarkerSpan marker = iterator.next();
                            // Entries whose groupCount is 0 are removed, including a marker at
                            // position 0, which has no character before it.
                            if (marker.groupCount == 0) {
                                iterator.remove();
                                continue;
                            }
                            // Looks at the link spans touching the character just before the
                            // marker and uses the last one returned.
                            AttachmentSpan2[] links = text.getSpans(marker.groupCount - 1, marker.groupCount,
                                    AttachmentSpan2.class);
                            if (links.length != 0 && links[links.length - 1].type == 1
                                    && links[links.length - 1].content != null
                                    && ((String) links[links.length - 1].content).startsWith("0_")) {
                                marker.groupCount = 0;
                                // For link content 0_abc, the marker's symbol becomes abc and its
                                // groupCount is reset to 0.
                                marker.symbol = ((String) links[links.length - 1].content).substring(2);
                                continue;
                            }
                            marker.groupCount = 0;
                            iterator.remove();
                        }
                    }
                }
            }
        }
        return text;
    }

    public static FiiSpannableStringBuilder readSpannedTextFromStream(String dir, String fileName, DataReader reader,
            int version, boolean loadAll, DrawContext context, int index, Paint.FontMetricsInt fontMetrics,
            LinkedList<ListMarkerSpan> markers) throws IOException {
        // Reads the int size that writeSpannedTextWithSize places in front of the record.
        int size = reader.readInt();
        return readSpannedText(size, dir, fileName, reader, version, loadAll, context, index, fontMetrics, markers);
    }

    /**
     * With refs null, it only answers whether any reference exists and returns at the first one
     * found. Otherwise, it adds to refs and returns whether refs is non-empty afterwards, which
     * also counts entries held before the call. forExport switches from attachments, URLs and
     * embedded images to file paths for export.
     */
    public static boolean collectReferences(FiiSpannableStringBuilder text, HashSet<String> refs, boolean forExport,
            String prefix) {
        boolean found;
        if (text == null) {
            found = false;
        } else {
            for (FormatElement span : text.getSpans(0, text.length(), FormatElement.class)) {
                if (span instanceof AttachmentSpan2) {
                    if (forExport) {
                        if (((AttachmentSpan2) span).type == 4) {
                            // Type 4 content is resolved against prefix through
                            // NoteExporter.toShareablePath and skipped when that returns null.
                            String path = NoteExporter.toShareablePath(prefix + ((AttachmentSpan2) span).content.toString());
                            if (path != null) {
                                refs.add(path);
                            }
                        } else if (((AttachmentSpan2) span).type == 3) {
                            String path = ((AttachmentSpan2) span).content.toString();
                            // Type 3 content counts only when it is an absolute path without a
                            // colon or a file: URI, and only if the file exists; its absolute path
                            // is added.
                            if (path.indexOf(":") == -1 && path.charAt(0) == '/' || path.startsWith("file:")) {
                                File file = FileUtils.toFile(path);
                                if (file.exists()) {
                                    refs.add(file.getAbsolutePath());
                                }
                            }
                        }
                    } else if (((AttachmentSpan2) span).type == 4) {
                        if (refs == null) {
                            return true;
                        }
                        refs.add(((AttachmentSpan2) span).content.toString());
                    }
                } else if (!forExport && span instanceof UrlSpan) {
                    String url = ((UrlSpan) span).getUrl();
                    if (url != null) {
                        if (refs == null) {
                            return true;
                        }
                        refs.add(url);
                    }
                } else if (!forExport && span instanceof AttachmentSpan) {
                    if (((AttachmentSpan) span).fileName != null) {
                        if (refs == null) {
                            return true;
                        }
                        refs.add(((AttachmentSpan) span).fileName);
                    }
                    DrawElement content = ((AttachmentSpan) span).content;
                    // Images inside the attachment's drawing are gathered into refs by
                    // Layer.collectImages as well.
                    if (content != null && Layer.collectImages(content, refs, false, null, true) && refs == null) {
                        return true;
                    }
                }
            }
            found = refs == null ? false : !refs.isEmpty();
        }
        return found;
    }

    public static int writeSpannedTextWithSize(DataWriter writer, FiiSpannableStringBuilder text, boolean trimEnd)
            throws IOException {
        // The record is built in memory first because its size must come before it and is known
        // only after writing.
        CharArrayWriter buffer = new CharArrayWriter();
        int length = writeSpannedText(new DataWriter(buffer), text, trimEnd);
        writer.writeInt(buffer.size());
        buffer.writeTo(writer);
        return length;
    }
}
