package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.selrara.fiinote.browser.RoundButton;
import com.selrara.fiinote.storage.AppSettings;

/**
 * The floating round button over the bottom right corner of a list, in a popup window; a tap goes
 * to the listener. hide takes the panel away; close only shuts the window, and the panel stays
 * visible, to show again on the next show.
 */
public final class PanelController {
	private final Activity activity;
	public PopupWindow popup;
	private RoundButton button;
	private View.OnClickListener listener;
	private int color;
	private boolean visible;

	public PanelController(Activity activity) {
		this.activity = activity;
	}

	public final void setListener(View.OnClickListener listener) {
		this.listener = listener;
		if (button != null)
			button.setOnClickListener(listener);
	}

	/** The colour of the plus sign. */
	public final void setColor(int color) {
		this.color = color;
		if (button != null)
			button.setColor(color);
	}

	public final void show() {
		visible = true;
		if (popup == null) {
			button = new RoundButton(activity);
			button.setColor(color);
			button.setOnClickListener(listener);
			int size = (int) (56 * AppSettings.density);
			popup = new PopupWindow(button, size, size, false);
		}
		if (!popup.isShowing()) {
			int margin = (int) (16 * AppSettings.density);
			popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT | Gravity.BOTTOM, margin, margin);
			button.restartAnimation();
		}
	}

	public final void hide() {
		visible = false;
		close();
	}

	public final void close() {
		if (popup != null)
			popup.dismiss();
	}

	public final boolean isVisible() {
		return visible;
	}
}
