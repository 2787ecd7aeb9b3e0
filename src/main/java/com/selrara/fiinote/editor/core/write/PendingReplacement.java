package com.selrara.fiinote.editor.core.write;

/**
 * One run of handwriting waiting for recognition: the ink request sent to the recognizer, the
 * text range of the glyphs it stands for, and the recognized text (null until one is found).
 */
public final class PendingReplacement {
	public final String requestJson;
	public final int start;
	public final int end;
	public String text;

	public PendingReplacement(String requestJson, int start, int end) {
		this.requestJson = requestJson;
		this.start = start;
		this.end = end;
	}
}
