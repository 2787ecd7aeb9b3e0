package com.selrara.fiinote.editor;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.wallet.univer.R;

/**
 * The 45 dp pen button beside the toolbar, in the colour of the pen in use. While it shows
 * (expanded), the toolbar leaves room for it.
 */
public final class PenPanel {
	private final FiiNote note;
	private final ImageView view;
	public boolean expanded;

	public PenPanel(FiiNote note) {
		this.note = note;
		view = (ImageView) note.findViewById(R.id.editor_overflow);
		view.setVisibility(View.GONE);
	}

	public final void show() {
		if (expanded)
			return;
		expanded = true;
		view.setVisibility(View.VISIBLE);
		note.topMenu.scrollView.requestLayout();
	}

	public final void hide() {
		if (!expanded)
			return;
		expanded = false;
		view.setVisibility(View.GONE);
		note.topMenu.scrollView.requestLayout();
	}

	/** Hides the button; returns whether it was showing. */
	public final boolean hideIfShown() {
		boolean shown = expanded;
		hide();
		return shown;
	}

	/** Shows the colour of the current pen, on the dark or the light strip colour. */
	public final void update(boolean dark) {
		view.setBackgroundColor(dark ? 0xF0333333 : 0xF0F1F1F1);
		view.setImageDrawable(new ColorDrawable(note.brushPrefs.getColor()));
	}
}
