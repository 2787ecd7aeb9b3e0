/*
 * Flow layout: onMeasure and onLayout walk the visible children in the same order with the same
 * wrap rule, skipping GONE ones. With an UNSPECIFIED width onMeasure never wraps and reports the
 * widest row, which is then the sum of all child widths.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row where one does not fit, like the
 * buttons of the quick-launch row.
 */
public final class LuanchViewGroup extends ViewGroup {

	public LuanchViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, rowHeight = 0, height = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = child.getLayoutParams();
			// Height specs are never bounded for wrap_content or match_parent, so each child takes
			// its own height.
			child.measure(childSpec(lp.width, width, bounded), childSpec(lp.height, MeasureSpec.getSize(heightMeasureSpec), false));
			// x > 0 puts a too-wide child alone on its row rather than leaving an empty row before
			// it. Example: width 100, children 60, 50, 120 give rows [60], [50], [120].
			if (bounded && x > 0 && x + child.getMeasuredWidth() > width) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth();
			widest = Math.max(widest, x);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		height += rowHeight;
		// resolveSize keeps the summed row heights under an AT_MOST limit and replaces them with
		// an EXACTLY size.
		setMeasuredDimension(bounded ? width : widest, resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Fixed sizes are exact, match_parent takes the whole width only when bounded, and
	 * wrap_content is unconstrained, so a child can come out wider than the row.
	 */
	private static int childSpec(int size, int available, boolean bounded) {
		if (size >= 0)
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		if (size == LayoutParams.MATCH_PARENT && bounded)
			return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			if (x > 0 && x + w > width) {
				y += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}

	@Override
	protected final LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public final LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected final boolean checkLayoutParams(LayoutParams p) {
		return p != null;
	}
}
