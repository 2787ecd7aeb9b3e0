package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.wxapi.InputHost;
import com.wallet.univer.R;

/**
 * The prompt bar at the bottom of the page (Editor reaches it as getSnackbar): it shows what was
 * just deleted, and a tap on it runs its action. type names the prompt shown (2200: deleted
 * strokes) and data holds what it shows. The next edit closes it, except while busy is set around
 * the delete that the prompt itself is about; silent closes it without the fade.
 */
public final class TopMenu {
	public int type;
	public CharSequence data;
	public boolean busy;
	public boolean silent;

	private final InputHost host;
	private PopupWindow popup;
	private TextView textView;

	public TopMenu(InputHost host) {
		this.host = host;
	}

	/**
	 * gravity places the bar in the page's window; abovePanel lifts it over the handwriting panel.
	 */
	public final void show(CharSequence data, View.OnClickListener action, int type, int gravity, boolean abovePanel) {
		View anchor = host.getEditor();
		if (anchor == null || anchor.getWindowToken() == null)
			return;
		if (popup == null) {
			textView = new TextView((Context) host);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setSingleLine(true);
			textView.setTextColor(0xFFFFFFFF);
			textView.setBackgroundColor(0xC0000000);
			int pad = (int) (10 * AppSettings.density);
			textView.setPadding(pad, pad / 2, pad, pad / 2);
			popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		}
		this.data = data;
		this.type = type;
		SpannableStringBuilder text = new SpannableStringBuilder(data);
		text.append("  ").append(((Context) host).getString(R.string.undo));
		textView.setText(text);
		textView.setOnClickListener(action);
		int x = (int) (14 * AppSettings.density);
		int y = (int) (60 * AppSettings.density) + (abovePanel ? host.getEditor().writeController.getPanelHeight() : 0);
		popup.setAnimationStyle(android.R.style.Animation_Toast);
		// A prompt already up takes the new text where it is, with a wrapping width.
		if (popup.isShowing())
			popup.update(x, y, -1, -1);
		else
			popup.showAtLocation(anchor, gravity, x, y);
	}

	public final boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	public final void dismiss() {
		if (isShowing()) {
			if (silent) {
				popup.setAnimationStyle(0);
				popup.update();
			}
			popup.dismiss();
		}
		data = null;
		type = 0;
	}

	public final void hide() {
		dismiss();
	}

	/** The text is about to change: a prompt about an earlier edit is out of date. */
	public final void onTextChanged() {
		if (!busy)
			dismiss();
	}
}
