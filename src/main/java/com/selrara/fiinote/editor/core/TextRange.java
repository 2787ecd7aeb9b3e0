package com.selrara.fiinote.editor.core;

/**
 * A range of the editor text, start to end.
 */
public final class TextRange {
	public int start;
	public int end;

	public final void setRange(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
