package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;

/**
 * A row of text chips built from a list of strings through a RectItemBinder.
 */
public class RectTextViewGroup extends LinearLayout {
	private RectItemBinder binder;

	public RectTextViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemBinder(RectItemBinder binder) {
		this.binder = binder;
	}

	public void clearItems() {
		removeAllViews();
	}

	public void resetSelection() {
		for (int i = 0; i < getChildCount(); ++i) {
			getChildAt(i).setSelected(false);
		}
	}

	/**
	 * One chip per item, sharing the row evenly; the binder may change each chip's params.
	 */
	public void setItems(String[] items) {
		int margin = (int)(2 * AppSettings.density);
		for (int i = 0; i < items.length; ++i) {
			RectangleTextView view = new RectangleTextView(getContext());
			view.setText(binder == null ? items[i] : binder.getLabel(items[i]));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(margin, margin, margin, margin);
			if (binder != null) {
				binder.bindItem(view, i, params);
			}
			addView(view, params);
		}
	}
}
