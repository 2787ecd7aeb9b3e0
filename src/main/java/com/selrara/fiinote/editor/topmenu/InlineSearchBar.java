/*
 * Shows an in-toolbar text field for editing the current note's title. The first show() inflates
 * the views from a stub and wires the back, done and OK handlers, each of which calls back into
 * this object. show() hides the toolbar title and animates the field in over 180 ms.
 * hideAndCommit() animates it out and, when committing and the activity isn't read-only, stores
 * the trimmed text as the note title, saves when setTitle returns true, and refreshes the
 * displayed title. setShifted and setDarkTheme record state that is applied at once if the views
 * exist, or at inflation otherwise.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class InlineSearchBar {
	private ImageView searchIcon;
	View searchButton;
	BackEditText editText;
	FiiNote activity;
	public View container;
	boolean shifted;
	private boolean darkTheme;

	public InlineSearchBar(FiiNote activity) {
		super();
		this.activity = activity;
	}

	/**
	 * When shifted, reserves a right margin of three 83 dp widths (249 dp, e.g. 498 px at density
	 * 2), the same width ScrollButtons gives its three landscape buttons; otherwise the margin is
	 * 0.
	 */
	private void applyLayoutMargin() {
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) editText.getLayoutParams();
		layoutparams.rightMargin = (int) (shifted ? AppSettings.density * 83 * 3 : 0);
		editText.setLayoutParams(layoutparams);
	}


	private void applyColors() {
		editText.setTextColor(ThemePaints.gridColor);
		editText.setBackgroundColor(ThemePaints.lineColor);
	}

	public final void show() {
		if (AppSettings.currentNote == null)
			return;
		// The views exist only after the first call inflates the stub; later calls skip this
		// block, so listeners are attached once.
		if (container == null) {
			ViewInflater.inflate2((ViewStub) activity.findViewById(R.id.inline_search_stub), R.layout.inline_search);
			container = activity.findViewById(R.id.inline_search_container);
			searchIcon = (ImageView) activity.findViewById(R.id.search_icon_2);
			searchIcon.setImageResource(R.drawable.ic_arrow_back_white_24dp);
			FileUtils.styleIcon(searchIcon);
			searchIcon.setOnClickListener(new InlineSearchBackClickListener(this));
			editText = (BackEditText) activity.findViewById(R.id.inline_search_editor);
			editText.getPaint().setTextSkewX(-0.25F);
			editText.setImeOptions(6);
			editText.setOnEditorActionListener(new InlineSearchEditorActionListener(this));
			editText.setBackKeyHandler(new InlineSearchBackKeyHandler(this));
			searchButton = activity.findViewById(R.id.inline_search_ok);
			searchButton.setOnClickListener(new InlineSearchOkClickListener(this));
			applyColors();
			applyLayoutMargin();
		}
		// Already on screen: return so the text and the animation aren't restarted.
		if (container.getVisibility() == View.VISIBLE)
			return;
		container.setVisibility(View.VISIBLE);
		activity.topMenu.titleView.setVisibility(View.INVISIBLE);
		// The title is prefilled only when the note has hasFontFile set; otherwise the field
		// starts empty and the hint below shows.
		editText.setText(AppSettings.currentNote.hasFontFile ? AppSettings.currentNote.title : "");
		if (AppSettings.currentNote.title == null || !AppSettings.currentNote.hasFontFile)
			editText.setHint(activity.getString(R.string.enter_title) + "...");
		Animation animation = new InlineSearchShowAnimation(this);
		animation.setAnimationListener(new InlineSearchShowListener(this));
		animation.setDuration(180L);
		editText.startAnimation(animation);
	}

	/**
	 * False before the first show(), since container is still null.
	 */
	public final boolean isShowing() {
		return container != null && container.getVisibility() == View.VISIBLE;
	}

	public final void setDarkTheme(boolean darkTheme) {
		this.darkTheme = darkTheme;
		if (container != null) {
			applyColors();
		}
	}

	public final void setShifted(boolean shifted) {
		this.shifted = shifted;
		if (container != null) {
			applyLayoutMargin();
		}
	}

	/**
	 * With commit false the field is only hidden and the typed text is dropped.
	 */
	public final void hideAndCommit(boolean commit) {
		if (container == null || container.getVisibility() != View.VISIBLE)
			return;
		// The text is read before the hide animation starts.
		String s = editText.getText().toString().trim();
		Animation animation = new InlineSearchHideAnimation(this);
		animation.setAnimationListener(new InlineSearchHideListener(this));
		animation.setDuration(180L);
		editText.startAnimation(animation);
		if (commit && (!(activity instanceof FiiNote) || !activity.readOnly) && AppSettings.currentNote != null) {
			// saved with its entry in the note list, as the list's own title editor does
			if (AppSettings.currentNote.setTitle(s))
				AppSettings.currentNote.saveNote(activity, false, true, true);
			// Runs on every commit, even when setTitle returned false and nothing was saved.
			activity.refreshTitle();
		}
	}
}
