package com.selrara.fiinote.editor.mode;

import android.content.Context;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.Marker;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.FormatElement;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.CalcHistory;
import com.selrara.fiinote.util.HistoryManager;
import com.selrara.fiinote.util.ItemNode;
import com.selrara.fiinote.wxapi.InputHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

/**
 * The undo history of a note page. Text edits are recorded by the editor's text watcher before
 * they happen; span changes, marker titles and drawing changes are recorded by the code that makes
 * them, also before. Each step keeps the state it replaced, and undo swaps it back in, so undoing
 * an undone step redoes it. Steps recorded under another (parent) go back together with it.
 *
 * Step types: 1 text edit, 2 text replaced by a drawing operation, 3 marker title, 4 elements
 * added, 5 group of steps, 6 selection, 7 element change, 8 element order, 9 spans of a range.
 */
public final class EditorMode extends HistoryManager {

	/** The steps in order; each step's index is its place here. */
	public final Stack<CalcHistory> stack = new Stack<>();

	/** The newest recorded step. */
	public CalcHistory last;

	/** The step that was current when begin was called. */
	public CalcHistory calcHistory;

	/** The text that the last recorded edit removed, or null when it removed nothing. */
	public FiiSpannableStringBuilder lastChange;

	/** While set, every recorded edit joins the current step. */
	public boolean grouping;

	// True while a step is swapped back in, so its own edits are not recorded.
	private boolean reverting;
	// Set by replaceRange, which records the edit the text watcher reports next.
	private boolean skipNext;
	// Set by recordTextChange: the text edits of the drawing operation are in its step.
	private boolean skipText;
	// Cleared by beginChange, so the next edit starts a step of its own.
	private boolean mergeable;
	private long lastTime;

	public EditorMode() {
		super(null);
	}

	public EditorMode(Context host) {
		super(host);
	}

	private void push(CalcHistory step) {
		while (!stack.isEmpty() && stack.peek() != current) stack.pop();
		step.prev = current;
		step.next = null;
		if (current != null) current.next = step;
		step.index = stack.size();
		stack.push(step);
		current = last = step;
		lastTime = System.currentTimeMillis();
	}

	@Override
	public final void clear() {
		stack.clear();
		current = last = calcHistory = null;
		lastChange = null;
		mergeable = skipNext = skipText = false;
	}

	@Override
	public final boolean canUndo() {
		return current != null;
	}

	@Override
	public final boolean canRedo() {
		return current == null ? !stack.isEmpty() : current.index + 1 < stack.size();
	}

	/** Takes the current step back, with the steps recorded under the same parent. */
	@Override
	public final void undo() {
		if (current == null) return;
		CalcHistory step = current;
		CalcHistory parent = step.parent;
		do {
			current = step.prev;
			revertStep(step);
			step = current;
		} while (parent != null && step != null && (step.parent == parent || step == parent));
		mergeable = false;
		refresh();
	}

	/** Does the step after the current one again, with the steps recorded under it. */
	@Override
	public final void redo() {
		int next = current == null ? 0 : current.index + 1;
		if (next >= stack.size()) return;
		CalcHistory step = stack.get(next);
		current = step;
		revertStep(step);
		while (current.index + 1 < stack.size()) {
			CalcHistory after = stack.get(current.index + 1);
			if (after.parent == null || (after.parent != step && after.parent != step.parent)) break;
			current = after;
			revertStep(after);
		}
		mergeable = false;
		refresh();
	}

	private void revertStep(CalcHistory step) {
		reverting = true;
		try {
			revert(step, step.next);
		} finally {
			reverting = false;
		}
	}

	private void refresh() {
		if (!(host instanceof InputHost)) return;
		// the selection marks come back with a step, so the counts are taken from them again
		if (((InputHost) host).getEditor().selectionHandler != null && AppSettings.currentNote != null)
			((InputHost) host).getEditor().selectionHandler.recountSelection();
		((InputHost) host).getEditor().invalidate();
	}

	/** Ends the step being typed into; the next edit starts a new one. */
	public final void beginChange() {
		mergeable = false;
		skipText = false;
	}

	/** Starts a change whose steps end groups together; calcHistory is the step before it. */
	public final void begin() {
		beginChange();
		calcHistory = current;
	}

	/** Groups the steps recorded after from, as begin started them. */
	public final void end(CalcHistory from) {
		merge(from);
		calcHistory = null;
	}

	/** The steps after from go back as one. */
	public final void merge(CalcHistory from) {
		int first = from == null ? 0 : from.index + 1;
		if (current == null || first > current.index) return;
		CalcHistory head = stack.get(first);
		for (int i = first + 1; i <= current.index; i++) stack.get(i).parent = head;
		mergeable = false;
	}

	/** Forgets the steps after step, leaving their changes in place. */
	public final void popTo(CalcHistory step) {
		while (!stack.isEmpty() && stack.peek() != step) stack.pop();
		if (step != null) step.next = null;
		current = last = step;
		mergeable = false;
	}

	/** Takes the current step back and forgets it. */
	public final void cancel() {
		if (current == null) return;
		CalcHistory before = current.prev;
		undo();
		popTo(current == before ? before : current);
	}

	@Override
	protected final void flush(boolean onStop) {
		beginChange();
	}

	// ---- text --------------------------------------------------------------------------------

	/**
	 * Records that count characters of text at start are about to be replaced by after new ones.
	 * Typing on at the end of the last edit within a second joins its step.
	 */
	public final void recordEdit(int start, int count, int after, FiiSpannableStringBuilder text) {
		if (reverting || skipText) return;
		if (skipNext) {
			skipNext = false;
			return;
		}
		lastChange = count > 0 ? SpanUtils.extractRange(text, start, start + count, null, null, 0.0F, true, true) : null;
		if (current instanceof TextRangeHistory && (grouping || mergeable)) {
			TextRangeHistory step = (TextRangeHistory) current;
			if (step.text == text && count == 0 && start == step.start + step.length
					&& (grouping || System.currentTimeMillis() - lastTime < 1000L)) {
				step.length += after;
				lastTime = System.currentTimeMillis();
				return;
			}
		}
		TextRangeHistory step = new TextRangeHistory(text, start, lastChange == null ? new FiiSpannableStringBuilder() : lastChange, after);
		if (grouping && current != null) step.parent = current.parent != null ? current.parent : current;
		push(step);
		mergeable = count == 0 && after > 0;
	}

	/**
	 * Records the replacement of length characters at start by newLength ones, ahead of the change
	 * the caller makes; join adds it to the current step.
	 */
	public final void replaceRange(int start, int length, int newLength, FiiSpannableStringBuilder text, boolean join) {
		boolean keep = grouping;
		grouping = join;
		recordEdit(start, length, newLength, text);
		grouping = keep;
		skipNext = true;
	}

	/** Records the spans of start..end of text, ahead of a style change there. */
	public final void applyRange(int start, int end, FiiSpannableStringBuilder text) {
		if (reverting || start >= end) return;
		push(new SpanStep(text, start, end));
		mergeable = false;
	}

	/** Records the title of marker, ahead of a change to it. */
	public final void record(Marker marker) {
		if (reverting) return;
		push(new MarkerStep(marker));
		mergeable = false;
	}

	/** Records the whole note text ahead of a drawing operation that edits it. */
	public final void recordTextChange() {
		if (reverting || AppSettings.currentNote == null || AppSettings.currentNote.text == null) return;
		push(new SpanStep(AppSettings.currentNote.text, 0, AppSettings.currentNote.text.length(), 2));
		mergeable = false;
		skipText = true;
	}

	// ---- drawing -----------------------------------------------------------------------------

	private static Layer layer() {
		return AppSettings.currentNote.layer;
	}

	private static ArrayList<DrawElement> selected() {
		ArrayList<DrawElement> list = new ArrayList<>();
		for (DrawElement item = (DrawElement) layer().head; item != null; item = (DrawElement) item.next) {
			if (item.visible) list.add(item);
		}
		return list;
	}

	private void pushDrawing(int type, Layer layer, Collection<? extends DrawElement> changed, boolean order) {
		if (reverting || AppSettings.currentNote == null) return;
		push(new DrawingStep(type, layer, changed, order));
		mergeable = false;
		skipText = false;
	}

	/** Records which elements are selected. */
	public final void recordSelection() {
		pushDrawing(6, layer(), null, false);
	}

	/** Records element, or the group holding it, ahead of a change to it. */
	public final void recordChange(DrawElement element, GroupElement parent) {
		ArrayList<DrawElement> list = new ArrayList<>();
		list.add(parent != null ? parent : element);
		pushDrawing(7, layer(), list, false);
	}

	/** Records the elements of list, or their group, ahead of shifting them by dx, dy. */
	public final void recordShift(GroupElement parent, Collection<DrawElement> list, float dx, float dy) {
		if (parent != null) recordChange(parent, null);
		else pushDrawing(7, layer(), list, false);
	}

	/** Records the selected elements ahead of moving them by dx, dy. */
	public final void recordMove(float dx, float dy) {
		pushDrawing(7, layer(), selected(), false);
	}

	/**
	 * Records that element was just transformed as transformBy does it: by scale, angle (taken as
	 * 0 when five values are given), then the move x, y, about the pivot cx, cy.
	 */
	public final void recordTransform(DrawElement element, float... values) {
		if (reverting || AppSettings.currentNote == null) return;
		ArrayList<DrawElement> list = new ArrayList<>();
		list.add(element);
		push(new TransformStep(list, values));
		mergeable = false;
	}

	/** Records that the selected elements were just transformed by the six values. */
	public final void recordTransform(float... values) {
		if (reverting || AppSettings.currentNote == null) return;
		push(new TransformStep(selected(), values));
		mergeable = false;
	}

	/** Records the element order ahead of new elements being added. */
	public final void recordInsert() {
		pushDrawing(4, layer(), null, true);
	}

	/** Records the element order ahead of count pasted elements being added. */
	public final void recordPaste(int count) {
		pushDrawing(4, layer(), null, true);
	}

	/** Records the element order ahead of the selection being grouped. */
	public final void recordGroup() {
		pushDrawing(8, layer(), selected(), true);
	}

	/** Records the element order ahead of group, at index, being split up. */
	public final void recordUngroup(GroupElement group, int index) {
		ArrayList<DrawElement> list = new ArrayList<>();
		list.add(group);
		pushDrawing(8, layer(), list, true);
	}

	/** Records the order of layer ahead of the selection moving to the front or back. */
	public final void recordReorder(Layer layer, boolean front) {
		pushDrawing(8, layer, null, true);
	}

	/**
	 * Records the element order ahead of element, at index, being deleted. The deletes of one
	 * operation come one after the other and share the first one's step.
	 */
	public final void recordDelete(DrawElement element, int index) {
		if (current instanceof DrawingStep && current.type == 8 && mergeableDelete
				&& System.currentTimeMillis() - lastTime < 500L) return;
		pushDrawing(8, layer(), null, true);
		mergeableDelete = true;
	}

	private boolean mergeableDelete;

	// ---- steps -------------------------------------------------------------------------------

	/** Replaced text: length characters at start took the place of removed. */
	public static final class TextRangeHistory extends CalcHistory {
		final FiiSpannableStringBuilder text;
		public final int start;
		public int length;
		FiiSpannableStringBuilder removed;

		TextRangeHistory(FiiSpannableStringBuilder text, int start, FiiSpannableStringBuilder removed, int length) {
			super(1);
			this.text = text;
			this.start = start;
			this.removed = removed;
			this.length = length;
		}

		@Override
		protected final void revert(Context host) {
			revert(host, null);
		}

		@Override
		protected final boolean revert(Context host, CalcHistory next) {
			int end = Math.min(text.length(), start + length);
			FiiSpannableStringBuilder now = SpanUtils.extractRange(text, start, end, null, null, 0.0F, true, true);
			text.replace(start, end, removed);
			length = removed.length();
			removed = now;
			return true;
		}
	}

	/** The text and spans that start..end had. */
	private static final class SpanStep extends CalcHistory {
		final FiiSpannableStringBuilder text;
		final int start;
		int end;
		FiiSpannableStringBuilder saved;

		SpanStep(FiiSpannableStringBuilder text, int start, int end) {
			this(text, start, end, 9);
		}

		SpanStep(FiiSpannableStringBuilder text, int start, int end, int type) {
			super(type);
			this.text = text;
			this.start = start;
			this.end = end;
			this.saved = SpanUtils.extractRange(text, start, end, null, null, 0.0F, true, false);
		}

		@Override
		protected final void revert(Context host) {
			revert(host, null);
		}

		@Override
		protected final boolean revert(Context host, CalcHistory next) {
			int to = type == 2 && start == 0 ? text.length() : Math.min(end, text.length());
			FiiSpannableStringBuilder now = SpanUtils.extractRange(text, start, to, null, null, 0.0F, true, false);
			// replace keeps spans that cover the range, so those inside it go first.
			for (FormatElement span : text.getSpans(start, to, FormatElement.class))
				if (text.getSpanStart(span) >= start && text.getSpanEnd(span) <= to) text.removeSpan(span);
			text.replace(start, to, saved);
			end = start + saved.length();
			saved = now;
			return true;
		}
	}

	/** The title a marker had. */
	private static final class MarkerStep extends CalcHistory {
		final Marker marker;
		String text;

		MarkerStep(Marker marker) {
			super(3);
			this.marker = marker;
			this.text = marker.text;
		}

		@Override
		protected final void revert(Context host) {
			revert(host, null);
		}

		@Override
		protected final boolean revert(Context host, CalcHistory next) {
			String now = marker.text;
			marker.text = text;
			text = now;
			return true;
		}
	}

	/** A transform applied to elements; reverting applies its inverse, or it again. */
	private static final class TransformStep extends CalcHistory {
		final ArrayList<DrawElement> elements;
		final float scale, angle, x, y, cx, cy;
		boolean applied = true;
		private final android.graphics.Matrix tmp = new android.graphics.Matrix();

		TransformStep(ArrayList<DrawElement> elements, float[] v) {
			super(7);
			this.elements = elements;
			boolean five = v.length == 5;
			scale = v[0];
			angle = five ? 0.0F : v[1];
			x = v[five ? 1 : 2];
			y = v[five ? 2 : 3];
			cx = v[five ? 3 : 4];
			cy = v[five ? 4 : 5];
		}

		@Override
		protected final void revert(Context host) {
			revert(host, null);
		}

		@Override
		protected final boolean revert(Context host, CalcHistory next) {
			for (DrawElement e : elements) {
				if (applied) {
					e.transformBy(1.0F, 0.0F, -x, -y, cx, cy, tmp);
					e.transformBy(1.0F, -angle, 0.0F, 0.0F, cx, cy, tmp);
					e.transformBy(1.0F / scale, 0.0F, 0.0F, 0.0F, cx, cy, tmp);
				} else {
					e.transformBy(scale, angle, x, y, cx, cy, tmp);
				}
			}
			applied = !applied;
			if (AppSettings.currentNote != null) {
				AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
				AppSettings.currentNote.dirty = true;
			}
			return true;
		}
	}

	/**
	 * The selection of a layer's elements, copies of the changed elements, and with order the
	 * element order.
	 */
	private static final class DrawingStep extends CalcHistory {
		final Layer layer;
		ArrayList<DrawElement> order;
		final ArrayList<DrawElement> elements = new ArrayList<>();
		boolean[] selection;
		final ArrayList<DrawElement> live = new ArrayList<>();
		final ArrayList<DrawElement> copies = new ArrayList<>();

		DrawingStep(int type, Layer layer, Collection<? extends DrawElement> changed, boolean order) {
			super(type);
			this.layer = layer;
			for (DrawElement item = (DrawElement) layer.head; item != null; item = (DrawElement) item.next) elements.add(item);
			selection = new boolean[elements.size()];
			for (int i = 0; i < selection.length; i++) selection[i] = elements.get(i).visible;
			if (order) this.order = new ArrayList<>(elements);
			if (changed != null) {
				for (DrawElement item : changed) {
					live.add(item);
					copies.add(item.copyElement(null, null, null));
				}
			}
		}

		@Override
		protected final void revert(Context host) {
			revert(host, null);
		}

		@Override
		protected final boolean revert(Context host, CalcHistory next) {
			// Element content: copyFrom swaps, so the copies then hold the state undone.
			for (int i = 0; i < live.size(); i++) live.get(i).copyFrom(copies.get(i));
			if (order != null) {
				ArrayList<DrawElement> now = new ArrayList<>();
				for (DrawElement item = (DrawElement) layer.head; item != null; item = (DrawElement) item.next) now.add(item);
				relink(layer, order);
				order = now;
			}
			boolean[] now = new boolean[elements.size()];
			for (int i = 0; i < now.length; i++) {
				now[i] = elements.get(i).visible;
				elements.get(i).visible = selection[i];
			}
			selection = now;
			if (AppSettings.currentNote != null) {
				layer.markDirty(AppSettings.currentNote);
				AppSettings.currentNote.dirty = true;
			}
			return true;
		}

		private static void relink(Layer layer, ArrayList<DrawElement> order) {
			ItemNode prev = null;
			for (DrawElement item : order) {
				item.prev = prev;
				if (prev != null) prev.next = item;
				prev = item;
			}
			if (prev != null) prev.next = null;
			layer.head = order.isEmpty() ? null : order.get(0);
			layer.tail = prev;
			layer.size = order.size();
		}
	}
}
