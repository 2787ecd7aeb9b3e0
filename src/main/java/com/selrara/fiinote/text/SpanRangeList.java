/*
 * Ordered list of alignment span nodes, kept sorted by start, used by SpannedTextCodec in both
 * directions. On writing, addSpanRange collects ranges and writeAlignmentSpans stores only the
 * points where the alignment changes. On reading, addSpanAt rebuilds those points and
 * applyAlignmentSpans turns each run into one span that ends where the next change begins. Both
 * walks start from ALIGN_NORMAL, so leading normal nodes are neither written nor applied.
 */
package com.selrara.fiinote.text;

import android.text.Layout;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.ItemList;

import java.io.IOException;

public final class SpanRangeList {
    private ItemList spans = new ItemList();

    public final void applyAlignmentSpans(FiiSpannableStringBuilder text) {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        SpanNode current = null;

        // Example on text of length 30 with nodes CENTER at 0, CENTER at 10 and NORMAL at 20: the
        // first span covers 0 to 20, the node at 10 is absorbed, and the NORMAL span covers 20 to
        // 30.
        for (SpanNode node = (SpanNode) this.spans.head; node != null; node = (SpanNode) node.next) {
            if (((AlignmentSpan2) node.span).alignment != alignment) {
                // These guards keep each attached span inside the text.
                if (current != null && current.start < text.length()) {
                    text.setSpan(current.span, current.start, Math.min(node.start, text.length()), current.span.getTypeId());
                }

                alignment = ((AlignmentSpan2) node.span).alignment;
                current = node;
            }
        }

        if (current != null && current.start < text.length()) {
            text.setSpan(current.span, current.start, text.length(), current.span.getTypeId());
        }

    }

    public final void writeAlignmentSpans(DataWriter writer, boolean longFormat) throws IOException {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

        for (SpanNode node = (SpanNode) this.spans.head; node != null; node = (SpanNode) node.next) {
            if (((AlignmentSpan2) node.span).alignment != alignment) {
                alignment = ((AlignmentSpan2) node.span).alignment;
                // Only the start is stored; the reader infers each run's end from the next change.
                writer.writeVarInt(node.span.getTag());
                if (longFormat) {
                    writer.writeInt(node.start);
                } else {
                    writer.writeVarInt(node.start);
                }

                node.span.writeTo(writer);
            }
        }

    }

    public final void addSpanAt(AlignmentSpan2 span, int start) {
        SpanNode previous = null;

        for (SpanNode node = (SpanNode) this.spans.head; node != null; node = (SpanNode) node.next) {
            // An equal start updates the existing node's alignment in place, and the passed span
            // object is not kept.
            if (start == node.start) {
                ((AlignmentSpan2) node.span).alignment = span.alignment;
                return;
            }

            // Stops at the first later node, so the new node goes after previous and order by
            // start is kept; for starts 0 and 20, a new start of 10 lands after 0.
            if (start <= node.start) {
                break;
            }

            previous = node;
        }

        if (previous == null) {
            this.spans.addFirst(new SpanNode(span, start, 0));
        } else {
            this.spans.insertAfter(previous, new SpanNode(span, start, 0));
        }

    }

    /**
     * Nodes added earlier win: a range lying inside a node is dropped, a start inside a node moves
     * to that node's end, and an end inside a later node is cut back to that node's start.
     * Example: with [0,10) and [20,30) present, adding [5,25) stores [10,20) between them.
     */
    public final void addSpanRange(AlignmentSpan2 span, int start, int end) {
        SpanNode previous = null;

        for (SpanNode node = (SpanNode) this.spans.head; node != null; node = (SpanNode) node.next) {
            if (start >= node.start) {
                if (end <= node.end) {
                    return;
                }

                if (start < node.end) {
                    start = node.end;
                }

                previous = node;
            }

            if (end > node.start && end <= node.end) {
                end = node.start;
            }

            if (start >= end) {
                return;
            }

            if (start < node.start) {
                break;
            }
        }

        if (previous == null) {
            this.spans.addFirst(new SpanNode(span, start, end));
        } else {
            this.spans.insertAfter(previous, new SpanNode(span, start, end));
        }

    }
}
