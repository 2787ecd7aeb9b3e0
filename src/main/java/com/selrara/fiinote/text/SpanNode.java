package com.selrara.fiinote.text;

import com.selrara.fiinote.util.ItemNode;

/**
 * A span with its start and end, kept in an ItemList while spans are sorted for writing.
 */
public final class SpanNode extends ItemNode {
	public final FormatElement span;
	public int start;
	public int end;

	public SpanNode(FormatElement span, int start, int end) {
		this.span = span;
		this.start = start;
		this.end = end;
	}
}
