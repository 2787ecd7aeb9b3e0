package com.selrara.fiinote.editor;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The quick panel of buttons over the page (FiiNote.quickPanel). The page toolbar opens it; the
 * hint panel and the page bar close it, since they take the same place. show places it at a
 * button, which actionButton keeps, so that a relayout can show it there again.
 */
public final class QuickBar {
	private final FiiNote note;
	public View actionButton;

	public QuickBar(FiiNote note) {
		this.note = note;
		// each button turns the note to the mode of its tag; Text also puts the cursor in it
		ViewGroup bar = (ViewGroup) note.quickPanel;
		for (int i = 0; i < bar.getChildCount(); i++)
			bar.getChildAt(i).setOnClickListener(v -> {
				setVisible(false);
				if ("1".equals(v.getTag()))
					note.focusText();
				else
					note.setMode(Integer.parseInt((String) v.getTag()), true);
			});
	}

	public final boolean isShowing() {
		return note.quickPanel.getVisibility() == View.VISIBLE;
	}

	public final void setVisible(boolean visible) {
		note.quickPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the panel under the button, or over it with above; animate fades it in.
	 */
	public final void show(View button, boolean animate, boolean above) {
		actionButton = button;
		View panel = note.quickPanel;
		if (button != null) {
			int[] at = new int[2];
			int[] own = new int[2];
			button.getLocationInWindow(at);
			panel.setTranslationX(0);
			panel.setTranslationY(0);
			panel.getLocationInWindow(own);
			panel.setTranslationX(at[0] - own[0]);
			panel.setTranslationY(above ? at[1] - own[1] - panel.getHeight() : at[1] - own[1] + button.getHeight());
		}
		panel.setVisibility(View.VISIBLE);
		if (animate) {
			Animation fade = new AlphaAnimation(0.0F, 1.0F);
			fade.setDuration(150);
			panel.startAnimation(fade);
		}
	}
}
