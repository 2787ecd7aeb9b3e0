package com.selrara.fiinote.editor.core.write;

/**
 * One stroke of ink in whole pixels, as sent to the recognition service: the x and y of count
 * points, taken 10 ms apart.
 */
public final class InkStroke {
	public final int[] xs;
	public final int[] ys;
	public final int count;

	public InkStroke(int[] xs, int[] ys, int count) {
		this.xs = xs;
		this.ys = ys;
		this.count = count;
	}

	/** Appends the stroke as three arrays: x, y and time. */
	public final StringBuilder appendTo(StringBuilder sb) {
		sb.append('[');
		for (int i = 0; i < count; i++) sb.append(i == 0 ? "" : ",").append(xs[i]);
		sb.append("],[");
		for (int i = 0; i < count; i++) sb.append(i == 0 ? "" : ",").append(ys[i]);
		sb.append("],[");
		for (int i = 0; i < count; i++) sb.append(i == 0 ? "" : ",").append(i * 10);
		return sb.append(']');
	}
}
