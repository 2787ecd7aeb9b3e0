package com.selrara.fiinote.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps the steps of an edit history in order. current is the latest step, or null.
 */
public abstract class HistoryManager {
	protected final Context host;
	public CalcHistory current;
	protected final Steps history = new Steps();

	public HistoryManager(Context host) {
		this.host = host;
	}

	public boolean canUndo() {
		return current != null;
	}

	public boolean canRedo() {
		return current == null ? !history.isEmpty() : current.index + 1 < history.size();
	}

	/** Takes the current step back; the one before it becomes current. */
	public void undo() {
		if (current == null) return;
		CalcHistory step = current;
		current = step.index > 0 ? history.get(step.index - 1) : null;
		step.revert(host, null);
	}

	/**
	 * Does the step after the current one again. A step's revert swaps the state it keeps with the
	 * live one, so reverting an undone step redoes it.
	 */
	public void redo() {
		int next = current == null ? 0 : current.index + 1;
		if (next >= history.size()) return;
		CalcHistory step = history.get(next);
		current = step;
		step.revert(host, next + 1 < history.size() ? history.get(next + 1) : null);
	}

	/** Forgets every step. */
	public void clear() {
		history.clear();
		current = null;
	}

	protected abstract void flush(boolean onStop);

	/** Reverts step, which is followed by next or null, for subclasses outside this package. */
	protected final boolean revert(CalcHistory step, CalcHistory next) {
		return step.revert(host, next);
	}

	/** The steps in order; each step's index is its position. */
	protected static final class Steps extends ArrayList<CalcHistory> {
		@Override
		public boolean add(CalcHistory step) {
			step.index = size();
			return super.add(step);
		}

		/** Drops every step after index. */
		public void trimTo(int index) {
			removeRange(index + 1, size());
		}
	}
}
