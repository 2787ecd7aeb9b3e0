package com.selrara.fiinote.editor.history;

import android.content.Context;

import com.selrara.fiinote.util.CalcHistory;

import java.util.ArrayList;

/**
 * Type 5 step: steps that go back and are done again as one. It takes the place of the first of
 * them in the history.
 */
public final class CommandGroup extends CalcHistory {
	private final ArrayList<CalcHistory> steps = new ArrayList<>();
	// True while the steps are taken back; the next revert does them again.
	private boolean undone;

	public CommandGroup(CalcHistory first) {
		super(5);
		index = first.index;
		prev = first.prev;
		parent = first.parent;
		if (prev != null) prev.next = this;
		add(first);
	}

	public final void add(CalcHistory step) {
		steps.add(step);
	}

	@Override
	protected final void revert(Context host) {
		revert(host, null);
	}

	/** Takes the steps back newest first, or does them again oldest first. */
	@Override
	protected final boolean revert(Context host, CalcHistory next) {
		int n = steps.size();
		for (int i = 0; i < n; i++) {
			revert(steps.get(undone ? i : n - 1 - i), host, null);
		}
		undone = !undone;
		return true;
	}
}
