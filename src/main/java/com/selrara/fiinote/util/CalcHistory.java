package com.selrara.fiinote.util;

import android.content.Context;

/**
 * One step of an edit history; type tells the kinds of step apart, index is its place in the
 * history list.
 */
public abstract class CalcHistory {
	public final int type;
	public int index;
	/** The steps recorded before and after this one, and the step this one was recorded under. */
	public CalcHistory prev, next, parent;

	public CalcHistory(int type) {
		this.type = type;
	}

	/** Takes the step back. */
	protected abstract void revert(Context host);

	/** Takes the step back, with the step that follows it or null; true when done. */
	protected abstract boolean revert(Context host, CalcHistory next);

	/** Reverts step, which is followed by next or null, for subclasses outside this package. */
	protected static boolean revert(CalcHistory step, Context host, CalcHistory next) {
		return step.revert(host, next);
	}
}
