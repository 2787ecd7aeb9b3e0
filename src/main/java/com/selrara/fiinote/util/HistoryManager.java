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

	/** Forgets every step. */
	public void clear() {
		history.clear();
		current = null;
	}

	protected abstract void flush(boolean onStop);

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
