package com.selrara.fiinote.editor.core.calc;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.storage.AppSettings;

/**
 * The calculator panel over the bottom of the editor: a strip with the last result above the
 * keypad. It is built on first use and added to the activity's content.
 */
public final class CalcPanel {

	private final FiiNote activity;
	private final Editor editor;
	private LinearLayout panel;
	private TextView resultView;
	private CalcPadView pad;

	/** The result that the next showResult shows. */
	public CharSequence pendingResult;

	public CalcPanel(FiiNote activity, Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	private void build() {
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		resultView = new TextView(activity);
		resultView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		resultView.setPadding((int) (8 * AppSettings.density), 0, (int) (8 * AppSettings.density), 0);
		resultView.setBackgroundColor(0xFFE8E8E8);
		resultView.setTextColor(0xFF202020);
		panel.addView(resultView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (20 * AppSettings.density)));
		pad = new CalcPadView(activity, null);
		panel.addView(pad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel, lp);
	}

	public final boolean isShowing() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	/** Height of the panel as laid out; 0 before its first layout. */
	public final int getPanelHeight() {
		return panel == null ? 0 : panel.getHeight();
	}

	/** Shows the panel with result in the strip; a null result leaves the strip empty. */
	public final void showResult(CharSequence result) {
		open();
		resultView.setText(result == null ? "" : result);
	}

	public final void open() {
		if (panel == null) build();
		if (panel.getVisibility() != View.VISIBLE) {
			panel.setVisibility(View.VISIBLE);
			editor.invalidate();
		}
	}

	public final void close() {
		if (!isShowing()) return;
		panel.setVisibility(View.GONE);
		editor.invalidate();
	}

	/** The page flung away from the line the result belongs to, so the strip is cleared. */
	public final void onFling() {
		if (resultView != null) resultView.setText("");
	}
}
