/*
 * Lazily builds the title area of the FiiNote editor, with a title view, a menu icon, a text label
 * and an add button, from a ViewStub on the first show. All four views send their touches to the
 * top menu's shared touch handler. Until the area exists, setCount, setTypeface and setDark only
 * store their values, and show applies them after inflating; afterwards each setter updates the
 * views at once.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class TitleSection {
	public ImageView icon;
	protected TextView label;
	public TitleTextView title;
	protected AddBtn addButton;
	private View container;
	private boolean dark;
	private int count;
	private Typeface typeface;
	private final FiiNote host;

	public TitleSection(FiiNote host) {
		this.host = host;
	}

	/**
	 * Needs the views created by show, so callers check container first.
	 */
	private void applyTheme() {
		icon.setImageResource(dark ? R.drawable.ic_more_dark : R.drawable.ic_more_light);
		FileUtils.tint(icon);
		label.setTextColor(ThemePaints.defaultColor);
	}

	private void applyTypeface() {
		title.setTypeface(typeface);
		label.setTypeface(typeface);
	}

	public final void show() {
		if (container == null) {
			ViewInflater.inflate2((ViewStub) host.findViewById(R.id.title_stub), R.layout.title_section);
			container = host.findViewById(R.id.title);
			addButton = (AddBtn) host.findViewById(R.id.addButton);
			label = (TextView) host.findViewById(R.id.textVoice);

			// On API 26 and later the label auto-sizes between 12 and 16 in steps of 1; older
			// versions get a fixed size of 16 times the screen density in pixels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				label.setAutoSizeTextTypeUniformWithConfiguration(12, 16, 1, 1);
			} else {
				label.getPaint().setTextSize(16 * AppSettings.density);
			}

			title = (TitleTextView) host.findViewById(R.id.title_view);
			title.refreshFontMetrics();
			icon = (ImageView) host.findViewById(R.id.menu_document);
			title.setOnTouchListener(host.topMenu.touchHandler);
			icon.setOnTouchListener(host.topMenu.touchHandler);
			label.setOnTouchListener(host.topMenu.touchHandler);
			addButton.setOnTouchListener(host.topMenu.touchHandler);
			title.resetTitleWidth();
			addButton.setState(5);
			applyTheme();
			applyTypeface();
			// The stored count is applied here because setCount may have run before the button
			// existed.
			addButton.setIconColor(count);
		}
		container.setVisibility(View.VISIBLE);
	}

	public final void setCount(int count) {
		this.count = count;
		if (container != null) addButton.setIconColor(count);
	}

	public final void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		if (container != null) applyTypeface();
	}

	public final void setDark(boolean dark) {
		this.dark = dark;
		if (container != null) applyTheme();
	}

	public final void hide() {
		if (container != null) container.setVisibility(View.INVISIBLE);
	}
}
