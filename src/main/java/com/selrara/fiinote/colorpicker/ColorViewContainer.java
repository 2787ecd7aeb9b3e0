package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of swatches sharing its width evenly. A tapped swatch goes to the selection listener.
 */
public final class ColorViewContainer extends LinearLayout implements View.OnClickListener {
	private ColorSelectionCallback listener;

	public ColorViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectionListener(ColorSelectionCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (child instanceof ColorView) {
			child.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			child.setOnClickListener(this);
		}
	}

	/** A tap on the chosen swatch again closes the popup with it (onPopupDismissed). */
	@Override
	public void onClick(View view) {
		if (listener != null) {
			if (view.isSelected())
				listener.onPopupDismissed();
			else
				listener.onColorSelected((ColorView)view);
		}
	}
}
