/*
 * Builds and drives the page-navigation strip of the FiiNote editor, made of first, previous, next
 * and add buttons, a page counter and a more button. The strip is inflated from a ViewStub on the
 * first show; until then setPageInfo, setTypeface and setDark only store their values, and show
 * applies them once the views exist. PageTouchListener turns taps into onButtonClick, which
 * forwards each to the editor's page bar or opens the more popup handled by MorePopupListener.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.commonviews.SelectionAdapter;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.ArrayList;

public final class PageNavigator {
	final FiiNote editor;
	ImageView firstButton;
	ImageView secondButton;
	ImageView thirdButton;
	public ImageView moreButton;
	TextView pageText;
	private View container;
	private boolean dark;
	private Typeface typeface;
	/**
	 * Last page number and total, kept so that show can draw them after inflating.
	 */
	private int pageNumber;
	private int pageTotal;
	AddBtn addButton;
	private final PageTouchListener touchListener;

	public PageNavigator(FiiNote editor) {
		this.editor = editor;
		this.touchListener = new PageTouchListener(this);
	}

	/**
	 * The navigation buttons work with or without an open note; only the more popup requires
	 * AppSettings.currentNote, and the soft keyboard is hidden before it opens.
	 */
	void onButtonClick(View view) {
		if (view == pageText) {
			editor.editor.pageBar.showPageIndex();
		} else if (view == addButton) {
			editor.editor.pageBar.addPage();
		} else if (view == firstButton) {
			editor.editor.pageBar.firstPage();
		} else if (view == secondButton) {
			editor.editor.pageBar.previousPage();
		} else if (view == thirdButton) {
			editor.editor.pageBar.nextPage();
		} else if (AppSettings.currentNote != null) {
			editor.hideSoftKeyboard(true);
			if (view == moreButton) {
				// The label order must match the indices MorePopupListener handles: 0 options, 1
				// above, 2 below, anything else delete.
				ArrayList<CharSequence> labels = new ArrayList<>();
				labels.add(editor.getString(R.string.page_options));
				labels.add(editor.getString(R.string.place_above));
				labels.add(editor.getString(R.string.place_below));
				labels.add(editor.getString(R.string.delete_label));
				CharSequence[] items = labels.toArray(new CharSequence[0]);
				PopupList popupList = new PopupList(editor, null, -1, (int) (200 * AppSettings.density));
				popupList.listContainer = new MorePopupListener(this);
				popupList.listView.setAdapter(new SelectionAdapter(editor, items, -1, 0, popupList, false));
				popupList.popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 0);
			}
		}
	}

	/**
	 * Only the page number is coloured red; for page 3 of 10 the text reads 3 / 10 with the 3 in
	 * red.
	 */
	private void updatePageText(int number, int total) {
		SpannableStringBuilder styled = SpanUtils.colored(String.valueOf(number), Color.RED);
		styled.append(" / " + total);
		pageText.setText(styled);
	}

	/**
	 * Sets the dark or light icons and retints them; it reads the button fields, so it may run
	 * only after show has inflated the strip.
	 */
	private void applyTheme() {
		moreButton.setImageResource(dark ? R.drawable.ic_more_dark : R.drawable.ic_more_light);
		FileUtils.tint(moreButton);
		firstButton.setImageResource(dark ? R.drawable.abc_textfield_search_default_mtrl_alpha : R.drawable.abc_textfield_search_material);
		FileUtils.tint(firstButton);
		secondButton.setImageResource(dark ? R.drawable.ic_page_prev_dark : R.drawable.ic_page_prev_light);
		FileUtils.tint(secondButton);
		thirdButton.setImageResource(dark ? R.drawable.ic_page_next_dark : R.drawable.ic_page_next_light);
		FileUtils.tint(thirdButton);
		pageText.setTextColor(ThemePaints.defaultColor);
	}

	public final void show() {
		// Inflation and listener setup happen once; later calls only make the strip visible again.
		if (container == null) {
			ViewInflater.inflate2((ViewStub) editor.findViewById(R.id.pages_stub), R.layout.page_navigator);
			container = editor.findViewById(R.id.pages);
			addButton = (AddBtn) editor.findViewById(R.id.pageAddButton);
			addButton.setState(6);
			pageText = (TextView) editor.findViewById(R.id.pageText);

			// setCompoundDrawables draws only with bounds set, here the icon's intrinsic size,
			// with 5 dp of padding to the text.
			Drawable pageIcon = editor.getResources().getDrawable(R.drawable.ic_check);
			pageIcon.setBounds(0, 0, pageIcon.getIntrinsicWidth(), pageIcon.getIntrinsicHeight());
			pageText.setCompoundDrawables(pageIcon, null, null, null);
			pageText.setCompoundDrawablePadding((int) (5 * AppSettings.density));
			moreButton = (ImageView) editor.findViewById(R.id.pageMore);
			firstButton = (ImageView) editor.findViewById(R.id.pageFirst);
			secondButton = (ImageView) editor.findViewById(R.id.pagePrev);
			thirdButton = (ImageView) editor.findViewById(R.id.pageNext);
			addButton.setOnTouchListener(touchListener);
			firstButton.setOnTouchListener(touchListener);
			secondButton.setOnTouchListener(touchListener);
			thirdButton.setOnTouchListener(touchListener);
			moreButton.setOnTouchListener(touchListener);
			pageText.setOnTouchListener(touchListener);
			applyTheme();
			pageText.setTypeface(typeface);
			updatePageText(pageNumber, pageTotal);
		}
		container.setVisibility(View.VISIBLE);
	}

	public final void setPageInfo(int number, int total) {
		pageNumber = number;
		pageTotal = total;
		// Before the first show pageText is null, and the values wait for show.
		if (pageText != null) updatePageText(number, total);
	}

	public final void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		if (pageText != null) pageText.setTypeface(typeface);
	}

	public final void setDark(boolean dark) {
		this.dark = dark;
		if (container != null) applyTheme();
	}

	public final void hide() {
		// INVISIBLE keeps the strip's space in the layout, and the call does nothing if the strip
		// was never shown.
		if (container != null) container.setVisibility(View.INVISIBLE);
	}
}
