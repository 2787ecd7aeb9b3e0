/*
 * Wires up and refreshes the left settings panel for AppSettings.currentNote. The constructor
 * looks up the panel's views, attaches a listener object to each control, fills the summary hint
 * and then calls refreshControls. refreshControls copies the note's values into the spinners, seek
 * bars and toggles, and ends with updateStatus. updateStatus shows the template name and whether
 * the note differs from its template or from what is stored. Listeners keep a reference to this
 * panel and call back into updateStatus, refreshControls or toggleRecord after they change the
 * note. pendingChange, set in updateStatus, tells toggleRecord whether to ask before storing the
 * folder template.
 */
package com.selrara.fiinote.leftmenu;

import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.colorpicker.ColorPicker;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.dialog.ConfirmDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class LeftMenuPanel4
{
	final FiiNote activity;
	
	private final Spinner startSpinner;
	private final SeekBar fontSeek;
	private final TextView statusText;
	
	private final SeekBar lineSeek;
	private final TextView fontLabel;
	private final SeekBar alignSeek;
	final TextView zoomText;
	final TextView lineText;
	final TextView alignText;
	final Button assignButton;
	private final Button defaultActivityButton, directButton;
	private final Spinner modeSpinner;
	private final Button applyButton;
	final SeekBar zoomSeek;
	final CheckedTextView toggleCheck;
	final ImageView fontToggle, wrapToggle;
	final ImageView lockToggle, linkToggle;
	final ImageView syncToggle, hideToggle, recordToggle;
	/**
	 * Replaced on each showColorPicker call with a picker built on the newly shown panel.
	 */
	ColorPicker colorPicker;
	/**
	 * Set by updateStatus: true when the note had no changes from storage at that time, false when
	 * it had. toggleRecord reads it.
	 */
	boolean pendingChange;
	@SuppressWarnings("deprecation")
	public LeftMenuPanel4(final FiiNote activity)
	{
		this.activity = activity;
		
		// hint
		final TextView hintText = (TextView)activity.findViewById(R.id.row7_hint_text);
		if (AppSettings.currentNote != null) 
		{
			// A negative skew slants the hint text like italics.
			hintText.getPaint().setTextSkewX(-0.25f);
			// Each of the first five lines starts with a check mark or an empty box for one
			// setting. Then come the layout method, the wrap width in pixels and the line spacing
			// label. The layout method follows the same choice as the start spinner: lock screen
			// when displayMode > 0, else edit current page if inline editing is possible, else new
			// page. Read-only notes show new page. Wrap width is padding times density, so padding
			// 20 at density 2.0 shows 40.
			String hint = 
					(AppSettings.currentNote.body.background == null && AppSettings.currentNote.getScrollOffset() == 0 ? "√ " : "□ ") + activity.getString(R.string.hint_auto_memorize) + "\n" +
					((Build.VERSION.SDK_INT >= 14 && AppSettings.currentNote.rtl) ? "√ " : "□ ") + activity.getString(R.string.hint_rtl) + "\n" +
					(AppSettings.currentNote.isCentered() ? "√ " : "□ ") + activity.getString(R.string.hint_pin) + "\n" +
					(AppSettings.currentNote.getFontName() != null ? "√ " : "□ ") + activity.getString(R.string.hint_fiifont) + "\n" +
					((AppSettings.currentNote.body.background != null && AppSettings.currentNote.hasImages) ? "√ " : "□ ") + activity.getString(R.string.hint_hide_images) + "\n\n" +
					activity.getString(R.string.hint7_layout_method) + ": " + 
					(!AppSettings.currentNote.readOnly ? 
							(AppSettings.currentNote.displayMode > 0 
							? activity.getString(R.string.open_lock_screen) 
							: (AppSettings.currentNote.canEditInline() ? activity.getString(R.string.edit_current_page) 
									: activity.getString(R.string.new_page))) 
					: activity.getString(R.string.new_page)) + "\n"
					+ activity.getString(R.string.hint_auto_wrap).replace("%s", ""+(int)(AppSettings.currentNote.computePadding() * AppSettings.density)) + "\n"
					+ activity.getString(R.string.row6_line_spacing).replace("%s", AppSettings.spacingLabels[AppSettings.currentNote.getSpacingTop()]);
			// countStats is read with characters at index 0 and rows at index 1. The counts are
			// added only when the character count is above zero.
			if (AppSettings.currentNote != null && AppSettings.currentNote.text != null)
			{
				int[] stats = AppSettings.currentNote.countStats();
				if (stats[0] > 0)
					hint += "\n" + activity.getString(R.string.rows).replace("%s", ""+stats[1]) + "\n" + activity.getString(R.string.characters).replace("%s", ""+stats[0]);
			}
			// The tap prompt is appended last, so its span range is simply the final tap.length()
			// characters, which get the color and the underline.
			SpannableStringBuilder buffer = new SpannableStringBuilder(hint).append("\n");
			String tap = activity.getString(R.string.hint_tap);
			buffer.append(tap);
			buffer.setSpan(new TextColorSpan(0xFF28A1CF) , buffer.length() - tap.length() , buffer.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			buffer.setSpan(new FiiUnderlineSpan() , buffer.length() - tap.length() , buffer.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hintText.setText(buffer);
		}
		hintText.setOnClickListener(new HintDismissListener(this, hintText, activity));
		
		activity.findViewById(R.id.show_panel).setOnClickListener(new ShowPanelClickListener(this, activity));
		applyButton = (Button) activity.findViewById(R.id.save);
		applyButton.setOnClickListener(new SaveCheckClickListener(this, activity));
		
		/// ================= 基本  ================ 
		/** status **/
		statusText = (TextView) activity.findViewById(R.id.status_text);
		
		toggleCheck = (CheckedTextView) activity.findViewById(R.id.toggle_check);
		toggleCheck.setCheckMarkDrawable(R.drawable.button_border2_checkbox15);
		zoomSeek = (SeekBar) activity.findViewById(R.id.zoom_seek);
		// In refreshControls, zoomSeek holds the mapped zoom percent, while fontSeek and zoomText
		// hold the wrap padding and its pixel label.
		zoomSeek.setOnSeekBarChangeListener(new ZoomSeekListener(this, activity));
		zoomText = (TextView) activity.findViewById(R.id.zoom_text);
		
		fontSeek = (SeekBar) activity.findViewById(R.id.font_seek);
		fontSeek.setOnSeekBarChangeListener(new SpacingSeekListener(this, activity));
		
		toggleCheck.setOnClickListener(new ToggleSwitchClickListener(this));
		
		fontLabel = (TextView) activity.findViewById(R.id.font_label);
		// One listener instance serves both the toggle image and its label, so tapping either does
		// the same thing; the toggles below follow this pattern.
		PinToggleClickListener onClick = new PinToggleClickListener(this, activity);
		fontToggle = (ImageView) activity.findViewById(R.id.font_toggle);
		fontToggle.setOnClickListener(onClick);
		fontLabel.setOnClickListener(onClick);
		// When body.background is set, the font toggle is cleared, and it, its label, the wrap
		// text and the wrap seek bar are disabled.
		if (AppSettings.currentNote.body.background != null)
		{
			fontToggle.setSelected(false);
			FileUtils.setViewEnabled(fontToggle, false);
			FileUtils.setViewEnabled(fontLabel, false);
			FileUtils.setViewEnabled(zoomText, false);
			FileUtils.setViewEnabled(fontSeek, false);
		}
		/// ================= 其他  ================ 
		lineText = (TextView) activity.findViewById(R.id.line_text);
		lineSeek = (SeekBar) activity.findViewById(R.id.line_seek);
		// lineSeek and alignSeek progress values are indexes into AppSettings.spacingLabels (see
		// refreshControls).
		lineSeek.setOnSeekBarChangeListener(new FontFaceSeekListener(this, activity));
		alignText = (TextView) activity.findViewById(R.id.align_text);
		alignSeek = (SeekBar) activity.findViewById(R.id.align_seek);
		alignSeek.setOnSeekBarChangeListener(new FontSizeSeekListener(this, activity));
		
		String[] flyAlignments = activity.getResources().getStringArray(R.array.fly_alignments);
		modeSpinner = (Spinner) activity.findViewById(R.id.mode_spinner);
		// Spinner positions are 0-based; refreshControls selects getFontStyle() - 1 and
		// ModeSpinnerListener adds the 1 back.
		modeSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.spinner_layout_2, android.R.id.text1, flyAlignments));
		modeSpinner.setOnItemSelectedListener(new ModeSpinnerListener(this, activity));
		
		startSpinner = (Spinner) activity.findViewById(R.id.start_spinner);
		startSpinner.setOnItemSelectedListener(new ActionSpinnerListener(this, activity));
		assignButton = (Button) activity.findViewById(R.id.assign);
		assignButton.setOnClickListener(new FileSelectClickListener(this, activity));
		defaultActivityButton = (Button) activity.findViewById(R.id.default_activity_button);
		defaultActivityButton.setOnClickListener(new ExportClickListener3(this, activity));
		
		directButton = (Button) activity.findViewById(R.id.direct);
		directButton.setOnClickListener(new ClearDataClickListener(this, activity));
		
		StarToggleClickListener starToggleClickListener = new StarToggleClickListener(this, activity);
		wrapToggle = (ImageView) activity.findViewById(R.id.wrap_toggle);
		wrapToggle.setOnClickListener(starToggleClickListener);
		activity.findViewById(R.id.wrap_label).setOnClickListener(starToggleClickListener);
		
		FlagToggleClickListener flagToggleClickListener = new FlagToggleClickListener(this, activity);
		lockToggle = (ImageView) activity.findViewById(R.id.lock_toggle);
		lockToggle.setOnClickListener(flagToggleClickListener);
		activity.findViewById(R.id.lock_label).setOnClickListener(flagToggleClickListener);
		
		FontFileClickListener fontFileClickListener = new FontFileClickListener(this, activity);
		linkToggle = (ImageView) activity.findViewById(R.id.link_toggle);
		linkToggle.setOnClickListener(fontFileClickListener);
		activity.findViewById(R.id.link_label).setOnClickListener(fontFileClickListener);
		// Set only here, from whether the note has a font name; refreshControls does not update
		// it.
		linkToggle.setSelected(AppSettings.currentNote.getFontName() != null);
		
		HardwareAccelClickListener haClickListener = new HardwareAccelClickListener(this, activity);
		syncToggle = (ImageView) activity.findViewById(R.id.sync_toggle);
		syncToggle.setOnClickListener(haClickListener);
		activity.findViewById(R.id.sync_label).setOnClickListener(haClickListener);
		
		WordWrapToggleClickListener phraseWrapToggle = new WordWrapToggleClickListener(this, activity);
		hideToggle = (ImageView) activity.findViewById(R.id.phrase_wrap_toggle);
		hideToggle.setOnClickListener(phraseWrapToggle);
		activity.findViewById(R.id.phrase_wrap_label).setOnClickListener(phraseWrapToggle);
		
		// The phrase-wrap toggle and its label are usable only when the note has a background, the
		// opposite of the font controls above.
		FileUtils.setViewEnabled(hideToggle, AppSettings.currentNote.body.background != null);
		FileUtils.setViewEnabled(activity.findViewById(R.id.phrase_wrap_label), AppSettings.currentNote.body.background != null);
		// The start spinner is disabled when the note has a background, is encrypted, or has text
		// of at least 36000 characters or a text arg of at least 1500. refreshControls repeats
		// this test for notes that are not read-only.
		FileUtils.setViewEnabled(activity.findViewById(R.id.start_spinner), AppSettings.currentNote.body.background != null || AppSettings.currentNote.encrypted
				|| (AppSettings.currentNote.text != null && (AppSettings.currentNote.text.length() >= 36000 || AppSettings.currentNote.text.arg >= 1500)) ? false : true);
		
		/// ================= 记录  ================ 
		TextView whichLabel = (TextView) activity.findViewById(R.id.which_label);
		RefreshClickListener refreshClickListener = new RefreshClickListener(this);
		recordToggle = (ImageView) activity.findViewById(R.id.which_toggle);
		recordToggle.setOnClickListener(refreshClickListener);
		// The label shows the note's folder display name, taken from storageId with the folder
		// stripped and passed through FileUtils.sanitize.
		whichLabel.setText(activity.getString(R.string.title_which).replace("%s", FileUtils.sanitize(NoteStorage.displayName(activity, NoteStorage.stripFolder(AppSettings.currentNote.storageId)))));
		whichLabel.setOnClickListener(refreshClickListener);
		
		// Runs last because it reads and sets every control assigned above.
		refreshControls();
	}
	
	/**
	 * 100% zoom maps to progress 25, the midpoint of the 0..50 seek range.
	 */
	static int defaultZoomProgress()
	{
		return zoomToProgress(100);
	}
	
	// inverse of zoomToProgress: 0..25 maps to 20..100, 25..50 maps to 100..400
	static int progressToZoom(int progress)
	{
		// Adding 0.5 before the int cast rounds to nearest. Progress 10 gives 10*80/25 + 20 = 52,
		// and progress 40 gives 15*300/25 + 100 = 280.
		int zoom;
		if (progress == 25)
			zoom = 100;
		else if (progress < 25)
			zoom = (int)((progress * 80 / 25f) + 20f + 0.5f);
		else
			zoom = (int)(((progress - 25) * 300f / 25f) + 100f + 0.5f);
		return zoom;
	}
	
	static int zoomToProgress(int rawZoom)
	{
		// Clamps to 0..50. Zoom 60 gives 40*25/80 + 0.5 = 13.0, so 13. Zoom 200 gives 25 +
		// 100*25/300 + 0.5 ≈ 33.8, so 33. Because of rounding the round trip is not exact: 60 goes
		// to 13, and 13 goes back to 62.
		int progress;
		if (rawZoom <= 20)
			progress = 0;
		else if (rawZoom >= 400)
			progress = 50;
		else if (rawZoom < 100)
			progress = (int)(((rawZoom - 20) * 25 / 80f) + 0.5f);
		else
			progress = (int)(25 + ((rawZoom - 100) * 25 / 300f) + 0.5f);
		return progress;
	}
	
	/**
	 * Pushes the current note's values into every control and then redraws the status. It needs
	 * currentNote to be set.
	 */
	final void refreshControls()
	{
		// A read-only note gets a single new-page entry, and the spinner is disabled.
		if (AppSettings.currentNote.readOnly)
		{
			startSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.spinner_layout_2, android.R.id.text1, new String[]{activity.getString(R.string.new_page)}));
			startSpinner.setSelection(0);
			FileUtils.setViewEnabled(startSpinner, false);
		}
		else
		{
			// Entry order must match the positions ActionSpinnerListener tests. The third entry
			// shows the current newline text in parentheses.
			startSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.spinner_layout_2, android.R.id.text1, new CharSequence[]{
					activity.getString(R.string.new_page),
					activity.getString(R.string.open_lock_screen),
					new SpannableStringBuilder(activity.getString(R.string.edit_current_page)).append("(").append(NoteDocument.buildNoteText(activity, AppSettings.currentNote.getNewlineText())).append(")")
			}));
			// displayMode > 0 selects lock screen (1); otherwise inline-editable selects edit
			// current page (2), else new page (0).
			startSpinner.setSelection(AppSettings.currentNote.displayMode > 0 ? 1 : (AppSettings.currentNote.canEditInline() ? 2 : 0));
			FileUtils.setViewEnabled(startSpinner, !(AppSettings.currentNote.body.background != null || AppSettings.currentNote.encrypted
					|| (AppSettings.currentNote.text != null && (AppSettings.currentNote.text.length() >= 36000 || AppSettings.currentNote.text.arg >= 1500))));
		}
		FileUtils.setTint(assignButton, AppSettings.currentNote.getStoredTime(ThemePaints.lineColor));
		FileUtils.setTint(defaultActivityButton, AppSettings.currentNote.getTextColor());
		// getFontStyle is 1-based here; style 1 selects position 0.
		modeSpinner.setSelection(AppSettings.currentNote.getFontStyle() - 1);
		
		// The zoom percent comes from the activity's view width. A value of 100 puts the seek bar
		// at 25 and the label at "...: 100%".
		int zoom = AppSettings.currentNote.scaleToPixels(activity.viewWidth);
		zoomSeek.setProgress(zoomToProgress(zoom));
		toggleCheck.setText(activity.getString(R.string.row0_zoom) + ": " + zoom + "%");
		
		// Zoom is locked while the note is rotated; toggleCheck mirrors the same isRotated flag
		// further down.
		FileUtils.setViewEnabled(zoomSeek, !AppSettings.currentNote.isRotated());
		// The font toggle is selected only with no background and a zero scroll offset, the same
		// test as the hint's first check mark.
		if (AppSettings.currentNote.body.background == null)
			fontToggle.setSelected(AppSettings.currentNote.getScrollOffset() == 0);
		else
			fontToggle.setSelected(false);

		int wrap = AppSettings.currentNote.computePadding();
		// Integer division: padding 35 gives progress 3. The label shows 35 * density, so 70 at
		// density 2.
		fontSeek.setProgress(wrap / 10);
		zoomText.setText(activity.getString(R.string.hint_auto_wrap).replace("%s", ""+(int)(wrap * AppSettings.density)));

		int lineSpacing = AppSettings.currentNote.getSpacingTop();
		lineSeek.setProgress(lineSpacing);
		// The same index drives both the progress and the label, so it must stay inside
		// spacingLabels.
		lineText.setText(activity.getString(R.string.row6_line_spacing).replace("%s", AppSettings.spacingLabels[lineSpacing]));

		int verticalAlignment = AppSettings.currentNote.getSpacingBottom();
		alignSeek.setProgress(verticalAlignment);
		alignText.setText(activity.getString(R.string.row6_align).replace("%s", AppSettings.spacingLabels[verticalAlignment]));

		lockToggle.setSelected(AppSettings.currentNote.isCentered());
		wrapToggle.setSelected(AppSettings.currentNote.isItalic());
		toggleCheck.setChecked(AppSettings.currentNote.isRotated());
		// RTL is shown only on API 14 and up, matching the hint text.
		syncToggle.setSelected(Build.VERSION.SDK_INT >= 14 ? AppSettings.currentNote.rtl : false);
		hideToggle.setSelected(AppSettings.currentNote.hasImages);
		
		updateStatus();
	}
	
	final void updateStatus()
	{
		// Builds "status:" plus the template's display text. Save is enabled only when the note
		// differs from what is stored.
		SpannableStringBuilder statusBuilder = new SpannableStringBuilder(activity.getString(R.string.status) + ":  ");
		NoteDocument note = AppSettings.currentNote;
		NoteFileHeader template = note.getInfo();
		CharSequence displayText = template.getDisplayText(activity);
		// mark a template that the note has changed with "*"
		if (note.isChangedFrom(template))
		{
			// A String gets a new concatenated value. A SpannableStringBuilder is appended to in
			// place, keeping its spans. Any other CharSequence is wrapped first, so its spans are
			// kept too.
			if (displayText instanceof String)
				displayText = displayText + "*";
			else if (displayText instanceof SpannableStringBuilder)
				displayText = ((SpannableStringBuilder) displayText).append("*");
			else
				displayText = new SpannableStringBuilder(displayText).append("*");
		}
		statusText.setText(statusBuilder.append(displayText));
		
		boolean isModify = AppSettings.currentNote.isChangedFromStored();
		applyButton.setEnabled(isModify);
	
		// With unsaved changes the record toggle is enabled and cleared, and the folder label
		// turns red. The alert view grows vertically from 0 to full height around its center over
		// 250 ms.
		if (isModify)
		{
			FileUtils.setViewEnabled(recordToggle, true);
			FileUtils.setViewEnabled(activity.findViewById(R.id.which_label), true);
			pendingChange = false;
			recordToggle.setSelected(false);
			((TextView)activity.findViewById(R.id.which_label)).setTextColor(0xFFFF0000);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(250);
			activity.findViewById(R.id.button_alert).startAnimation(scaleAnimation);
		}
		else
		{
			// With no unsaved changes the toggle shows whether the note matches storage, and the
			// label is greyed when it does. Toggle and label are disabled only when the note
			// matches and uses the default template.
			pendingChange = true;
			boolean matchStored = AppSettings.currentNote.isSameAsStored();
			recordToggle.setSelected(matchStored);
			if (matchStored)
				((TextView)activity.findViewById(R.id.which_label)).setTextColor(0xFFBEBEBE);
			
			if (matchStored && AppSettings.currentNote.getInfo() == TemplateStore.defaultTemplate)
			{
				FileUtils.setViewEnabled(recordToggle, false);
				FileUtils.setViewEnabled(activity.findViewById(R.id.which_label), false);
			}
			else
			{
				FileUtils.setViewEnabled(recordToggle, true);
				FileUtils.setViewEnabled(activity.findViewById(R.id.which_label), true);
			}
		}
	}
	
	final void toggleRecord()
	{
		// Unselected toggle: attach the note's template to its folder. If updateStatus last saw
		// unsaved changes (pendingChange false), a ConfirmDialog showing the template text asks
		// first through SaveTemplateCallback and the method returns. Otherwise the template path
		// is stored right away.
		if (!recordToggle.isSelected())
		{
			if (!pendingChange)
			{
				NoteFileHeader template = AppSettings.currentNote.getInfo();
				new ConfirmDialog(activity, template.text, false, new SaveTemplateCallback(this), null).show();
				return;
			}
			NoteFileHeader template = AppSettings.currentNote.getInfo();
			NoteStorage.storeForPath(AppSettings.currentNote.storageId)
					.setFolderTemplate(activity, NoteStorage.stripFolder(AppSettings.currentNote.storageId), template.path);
		}
		else
		{
			// Selected toggle: clear the folder template, except for the default template, which
			// returns without doing anything.
			if (AppSettings.currentNote.getInfo() == TemplateStore.defaultTemplate)
				return;
			NoteStorage.storeForPath(AppSettings.currentNote.storageId)
					.setFolderTemplate(activity, NoteStorage.stripFolder(AppSettings.currentNote.storageId), null);
			// If the note matches storage and applyDocSettings(activity, null, true) returns true,
			// the method returns without refreshControls; otherwise the panel is redrawn below.
			if (AppSettings.currentNote.isSameAsStored() && !AppSettings.currentNote.isChangedFromStored()
					&& NoteDocument.applyDocSettings(activity, null, true))
				return;
		}
		refreshControls();
	}

	/** method for colorpicker **/
	public final void showColorPicker(int type, int color, int alpha, ViewCallback update)
	{
		// showPanel returns the shown content view, and the picker is built on it with the
		// requested type, color and alpha.
		View content = activity.dataCache.showPanel(R.layout.color_picker, false, true, update);
		colorPicker = new ColorPicker(content, activity, type, color, alpha);
	}
}
