/*
 * Binds the reading-settings panel of a FiiNote. The constructor finds each view, seeds it from
 * AppSettings and AppFormats, and attaches listener classes that receive this panel back.
 * applyViewMode, updateStatusText and updateScrollSpeed keep the stored view mode, the rows'
 * visibility and the labels in step after a change. The static tables translate between seek-bar
 * positions and stored values. View-mode codes in use are 0 through 5, with 4 driving the
 * auto-scroll layout and 5 the reflow layout.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.StrokeData;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.ImageSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.text.TextRun;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.wallet.univer.R;

public final class ReadingSettingsPanel {
    /**
     * Indexed by the line-spacing bar's progress, 0 to 7.
     */
    static final float[] lineSpacings;
    /**
     * Bar positions 0 to 4 when the view mode is not 4; each entry is compared with
     * AppFormats.scrollPageDelay.
     */
    static final int[] autoScrollDelays;
    /**
     * Bar positions 0 to 2 in view mode 4; each entry is compared with AppFormats.autoScrollSpeed.
     */
    static final int[] autoScrollSpeeds;
    /**
     * Indexed by the delay position directly and by speed position times two, so it needs at least
     * five entries.
     */
    final String[] sizeLabels;
    final TextView sizeValue;
    private final SeekBar scrollSpeedBar;
    final View pageOptions;
    final View lineSpacingRow;
    private final Spinner modeSpinner;
    final TextView fontPreview;
    private final View paragraphRow;
    /**
     * Shows the line-height percentage controlled by brightnessBar.
     */
    final TextView brightnessLabel;
    private final SeekBar brightnessBar;
    final ImageView fullscreenIcon;
    private final TextView fullscreenLabel;

    static {
        lineSpacings = new float[]{1.5f, 1.8f, 2.1f, 2.4f, 2.7f, 3.0f, 3.5f, 4.0f};
        autoScrollDelays = new int[]{1000, 560, 480, 400, 330};
        autoScrollSpeeds = new int[]{200, 100, 0};
    }

    public ReadingSettingsPanel(FiiNote note) {
        this.sizeLabels = note.getResources().getStringArray(R.array.level_labels);
        this.sizeValue = (TextView) note.findViewById(R.id.size_value);
        this.scrollSpeedBar = (SeekBar) note.findViewById(R.id.scroll_speed_bar);
        this.pageOptions = note.findViewById(R.id.page_options);
        this.lineSpacingRow = note.findViewById(R.id.line_spacing_row);
        this.modeSpinner = (Spinner) note.findViewById(R.id.reading_mode_spinner);
        String[] options = {note.getString(R.string.option_default), note.getString(R.string.background_label)};
        this.modeSpinner.setAdapter(new SelectableArrayAdapter(note, R.layout.spinner_row, android.R.id.text1, options));
        // Position 1 is selected when alternateStyle is true.
        this.modeSpinner.setSelection(AppSettings.get(note).alternateStyle ? 1 : 0);
        this.modeSpinner.setOnItemSelectedListener(new ModeSpinnerListener2(this, note));
        ImageView imageToggle = (ImageView) note.findViewById(R.id.image_toggle);
        ImageToggleClickListener imageToggleListener = new ImageToggleClickListener(this, imageToggle);
        imageToggle.setOnClickListener(imageToggleListener);
        // Icon and row share one listener, so tapping either toggles the same setting.
        note.findViewById(R.id.reading_image_row).setOnClickListener(imageToggleListener);
        imageToggle.setSelected(AppSettings.get((Context) null).imageToggleOn);
        ImageView optionToggle = (ImageView) note.findViewById(R.id.option_toggle);
        OptionToggleClickListener optionToggleListener = new OptionToggleClickListener(this, optionToggle);
        optionToggle.setOnClickListener(optionToggleListener);
        note.findViewById(R.id.reading_option_row).setOnClickListener(optionToggleListener);
        optionToggle.setSelected(AppSettings.get((Context) null).optionToggleOn);
        this.fontPreview = (TextView) note.findViewById(R.id.font_preview);
        // A negative skew of -0.25 draws the text slanted like italic.
        this.fontPreview.getPaint().setTextSkewX(-0.25F);
        this.fontPreview.setOnClickListener(new GestureBuilderClickListener(this, note));
        this.paragraphRow = note.findViewById(R.id.paragraph_row);
        this.brightnessLabel = (TextView) note.findViewById(R.id.brightness_label);
        this.brightnessBar = (SeekBar) note.findViewById(R.id.brightness_bar);
        // Progress is offset by 80, so 0 means 80%. For example, if baseLineHeight is 1.5 times 45
        // dp, the maximum is 150 - 80 = 70.
        this.brightnessBar.setMax((int) (AppSettings.baseLineHeight * 100 / (45.0F * AppSettings.density)) - 80);
        // The current percentage is baseLineHeight over the pad height left after the top margin.
        // For example, a usable height equal to baseLineHeight gives 100%, so progress is 20;
        // values below 80% clamp to 0.
        int progress = (int) (AppSettings.baseLineHeight * 100 / (AppSettings.get((Context) null).writePadHeight
                * (1.0F - AppSettings.get((Context) null).topMarginRatio))) - 80;
        this.brightnessBar.setProgress(progress < 0 ? 0 : progress);
        // The label shows the full percentage, not the bar's offset value.
        this.brightnessLabel.setText(note.getString(R.string.line_height) + ": " + (int) (AppSettings.baseLineHeight * 100
                / (AppSettings.get((Context) null).writePadHeight
                * (1.0F - AppSettings.get((Context) null).topMarginRatio))) + "%");
        this.brightnessBar.setOnSeekBarChangeListener(new PercentSeekListener(this, note));
        this.fullscreenIcon = (ImageView) note.findViewById(R.id.fullscreen_icon);
        this.fullscreenLabel = (TextView) note.findViewById(R.id.fullscreen_label);
        ButtonToggleClickListener fullscreenListener = new ButtonToggleClickListener(this);
        this.fullscreenIcon.setOnClickListener(fullscreenListener);
        this.fullscreenLabel.setOnClickListener(fullscreenListener);
        updateFullscreenToggle();
        ImageView refreshToggle = (ImageView) note.findViewById(R.id.refresh_toggle);
        RefreshToggleClickListener refreshListener = new RefreshToggleClickListener(this, refreshToggle, note);
        refreshToggle.setOnClickListener(refreshListener);
        note.findViewById(R.id.reading_refresh_row).setOnClickListener(refreshListener);
        refreshToggle.setSelected(AppSettings.get((Context) null).refreshToggleOn);
        note.findViewById(R.id.check_item3).setOnClickListener(new PanelSwitchClickListener(this, note));
        RadioButton modeNormal = (RadioButton) note.findViewById(R.id.mode_normal);
        RadioButton modeLine = (RadioButton) note.findViewById(R.id.mode_line);
        RadioButton modePage = (RadioButton) note.findViewById(R.id.mode_page);
        RadioButton modeReflow = (RadioButton) note.findViewById(R.id.mode_reflow);
        RadioGroup scrollGroup = (RadioGroup) note.findViewById(R.id.scroll_group);
        // Codes 0, 1 and 4 fall to the normal button. The mode options block is shown only for 2
        // and 3.
        if (AppSettings.get(note).viewMode == 2) {
            modeLine.setChecked(true);
            note.findViewById(R.id.reading_mode_options).setVisibility(View.VISIBLE);
        } else if (AppSettings.get(note).viewMode == 3) {
            modePage.setChecked(true);
            note.findViewById(R.id.reading_mode_options).setVisibility(View.VISIBLE);
        } else if (AppSettings.get(note).viewMode == 5) {
            modeReflow.setChecked(true);
        } else {
            modeNormal.setChecked(true);
        }
        ((TextView) note.findViewById(R.id.reading_italic_label)).getPaint().setTextSkewX(-0.25F);
        View targetView;
        int visibility;
        // Mode 0 unchecks both scroll-type radios and hides most rows; 8 is View.GONE and 0 is
        // View.VISIBLE.
        if (AppSettings.get(note).viewMode == 0) {
            note.findViewById(R.id.reading_mode_hint).setVisibility(View.VISIBLE);
            ((RadioButton) note.findViewById(R.id.OptionModeReadingColumns)).setChecked(false);
            ((RadioButton) note.findViewById(R.id.reading_scroll_type2)).setChecked(false);
            this.pageOptions.setVisibility(View.GONE);
            note.findViewById(R.id.reading_italic_label).setVisibility(View.GONE);
            note.findViewById(R.id.reading_auto_scroll_row).setVisibility(View.GONE);
            note.findViewById(R.id.reading_row_a).setVisibility(View.GONE);
            note.findViewById(R.id.reading_row_c).setVisibility(View.GONE);
            targetView = note.findViewById(R.id.reading_target_row);
            visibility = 8;
        } else {
            note.findViewById(R.id.reading_mode_hint).setVisibility(View.INVISIBLE);
            // Mode 4 checks the columns radio; every other mode checks the second scroll type.
            if (AppSettings.get(note).viewMode == 4) {
                ((RadioButton) note.findViewById(R.id.OptionModeReadingColumns)).setChecked(true);
            } else {
                ((RadioButton) note.findViewById(R.id.reading_scroll_type2)).setChecked(true);
            }
            // In mode 4 the page options and line spacing are hidden and the auto-scroll row is
            // shown. The instanceof test is always true here because note is typed FiiNote.
            this.pageOptions.setVisibility(AppSettings.get(note).viewMode == 4 ? 8 : 0);
            this.lineSpacingRow.setVisibility(AppSettings.get(note).viewMode == 4 ? 8 : 0);
            note.findViewById(R.id.reading_auto_scroll_row)
                    .setVisibility(note instanceof FiiNote && AppSettings.get(note).viewMode == 4 ? 0 : 8);
            // Outside mode 0, the italic label is shown only in mode 4. In mode 0 the target row
            // is the one hidden.
            targetView = note.findViewById(R.id.reading_italic_label);
            if (AppSettings.get(note).viewMode == 4) {
                visibility = 0;
            } else {
                visibility = 8;
            }
        }
        targetView.setVisibility(visibility);
        // Runs after pageOptions visibility is settled, because updateStatusText branches on it.
        updateStatusText(note);
        // Attached after the initial checks, so the setChecked calls above do not trigger
        // RadioModeListener.
        scrollGroup.setOnCheckedChangeListener(new RadioModeListener(this, note, modeNormal, modeLine, modePage));
        // Reflow overrides the earlier visibility choices: the preview is hidden and the paragraph
        // and line-spacing rows are forced visible.
        if (AppSettings.get(note).viewMode == 5) {
            this.fontPreview.setVisibility(View.GONE);
            note.findViewById(R.id.paragraph_row).setVisibility(View.VISIBLE);
            this.lineSpacingRow.setVisibility(View.VISIBLE);
        }
        ModeResetClickListener resetListener = new ModeResetClickListener(this, modeNormal, modeLine, modePage, modeReflow, note);
        note.findViewById(R.id.reading_reset1).setOnClickListener(resetListener);
        note.findViewById(R.id.reading_reset2).setOnClickListener(resetListener);
        ((RadioGroup) note.findViewById(R.id.reading_mode_group)).setOnCheckedChangeListener(new ModeRadioListener(this, note));
        note.findViewById(R.id.reading_open_dialog).setOnClickListener(new OpenDialogClickListener(this, note));
        ((TextView) note.findViewById(R.id.reading_info_text))
                .setText(new StringBuilder().append(note.getString(R.string.hardware_acceleration)).append(": ")
                .append(AppSettings.config.enabled ? note.getString(R.string.on_label) : note.getString(R.string.off_label))
                .toString());
        // The scroll bar is positioned before its listener is attached.
        updateScrollSpeed(note);
        this.scrollSpeedBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this, note));
        SeekBar marginBar = (SeekBar) note.findViewById(R.id.margin_bar);
        // Margin 10 gives progress 4; an odd margin truncates, so 11 also gives 4.
        marginBar.setProgress(AppSettings.get(note).margin / 2 - 1);
        marginBar.setOnSeekBarChangeListener(new MarginSeekListener(this));
        TextView preview = (TextView) note.findViewById(R.id.preview);
        Paint.FontMetricsInt fmi = new Paint.FontMetricsInt();
        Paint paint = new Paint();
        // Text size is 22 dp scaled by 0.9, and top and bottom are then overridden with fixed
        // scaled values rounded by +0.5.
        paint.setTextSize(22.0F * AppSettings.density * 0.9F);
        paint.getFontMetricsInt(fmi);
        fmi.top = (int) (-23.24F * AppSettings.density * 0.9F + 0.5F);
        // Bottom is stored relative to top. At density 2, top is (int)(-41.332), which is -41, and
        // bottom is 53 + (-41) = 12.
        fmi.bottom = (int) (29.2F * AppSettings.density * 0.9F + 0.5F) + fmi.top;
        // Two object placeholders, one for each handwritten sample glyph.
        FiiSpannableStringBuilder builder = new FiiSpannableStringBuilder("\ufffc\ufffc");
        // The segment count 10 passed below matches this array's length.
        int[] firstSegments = {29, 10, 5, 2, 6, 2, 38, 7, 12, 19};
        // The scale is 23.652 dp divided by the same 222 that is passed to StrokeData.
        float firstScale = 23.652F * AppSettings.density / 222.0F;
        StrokeData firstGlyph = new StrokeData(null,
                AppSettings.previewStrokeFirst, 410, firstSegments, 10, false, 222, firstScale, 1.0F, false, 378, -172, 74);
        ImageSpan firstSpan = new ImageSpan(new TextRun(-1, firstGlyph,
                0, 0, 0, -4276546, false, 0, AppSettings.get((Context) null).spacingIndex, false, false, false,
                false), fmi);
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the span covers the first placeholder only.
        // firstSpan is kept because FontSpanSeekListener updates it.
        builder.setSpan(firstSpan, 0, 1, 33);
        // The count 6 below matches this array's length.
        int[] secondSegments = {23, 26, 14, 6, 3, 44};
        float secondScale = 23.652F * AppSettings.density / 222.0F;
        StrokeData secondGlyph = new StrokeData(null,
                AppSettings.previewStrokeSecond, 366, secondSegments, 6, false, 222, secondScale, 1.0F, false, 351, -120, 4);
        // The second glyph covers the second placeholder with the same colour and spacing index as
        // the first.
        builder.setSpan(new ImageSpan(new TextRun(-1, secondGlyph, 0, 0, 0, -4276546,
                false, 0, AppSettings.get((Context) null).spacingIndex, false, false, false, false), fmi), 1, 2, 33);
        preview.setText(builder);
        SeekBar lineSpacingBar = (SeekBar) note.findViewById(R.id.line_spacing_bar);
        // A stored spacing missing from the table shows as position 4.
        lineSpacingBar.setProgress(indexOfLineSpacing(AppSettings.get(note).lineSpacing));
        lineSpacingBar.setOnSeekBarChangeListener(new ViewRefreshSeekListener(this, preview, note));
        SeekBar textSizeBar = (SeekBar) note.findViewById(R.id.text_size_bar);
        // Inverse of textSizeIndexFromProgress: with a table of 8, index 6 becomes 0, index 7
        // becomes 1, and index 3 becomes 5.
        int textSizeProgress = AppSettings.get(note).spacingIndex;
        if (textSizeProgress == AppSettings.spacingPercents.length - 2) {
            textSizeProgress = 0;
        } else if (textSizeProgress == AppSettings.spacingPercents.length - 1) {
            textSizeProgress = 1;
        } else {
            textSizeProgress += 2;
        }
        textSizeBar.setProgress(textSizeProgress);
        textSizeBar.setOnSeekBarChangeListener(new FontSpanSeekListener(this, firstSpan, builder, preview));
    }

    /**
     * The index must lie within 0 to 7; there is no range check.
     */
    static float lineSpacingAt(int index) {
        return lineSpacings[index];
    }

    // Falls back to the middle entry when the stored spacing is not in the table.
    private static int indexOfLineSpacing(float value) {
        int idx = 0;
        while (idx < lineSpacings.length) {
            // The comparison is done in hundredths so that float error cannot miss a match:
            // 2.0999999 rounds to 210, the same as 2.1.
            if (Math.round(value * 100.0f) == Math.round(lineSpacings[idx] * 100.0f)) {
                return idx;
            }
            idx++;
        }
        return 4;
    }

    /**
     * Writes a two-line status, then an appended change label coloured and underlined, into
     * fontPreview.
     */
    private void updateStatusText(Context context) {
        String status = context.getString(R.string.text_size) + ": "
                + AppSettings.spacingPercents[AppSettings.get((Context) null).spacingIndex] + "%\n";
        String text;
        // Branches on pageOptions visibility, so callers must set that before calling.
        if (this.pageOptions.getVisibility() == View.VISIBLE) {
            String prefix = status + context.getString(R.string.page_mode) + ": ";
            text = AppSettings.get(context).viewMode == 2 ? prefix + context.getString(R.string.view_single_page)
                    : AppSettings.get(context).viewMode == 3 ? prefix + context.getString(R.string.view_two_pages)
                    : AppSettings.get(context).viewMode == 5 ? prefix + context.getString(R.string.page_break)
                    : prefix + context.getString(R.string.view_scroll);
        } else {
            // An unknown speed falls back to 100, which is index 1, so the label used is
            // sizeLabels[2].
            int found = FileUtils.indexOf(autoScrollSpeeds, AppFormats.getInstance().autoScrollSpeed);
            int sel = found == -1 ? FileUtils.indexOf(autoScrollSpeeds, 100) : found;
            text = status + context.getString(R.string.speed_format).replace("%s", this.sizeLabels[sel * 2]);
        }
        SpannableStringBuilder s = new SpannableStringBuilder(text).append("\n");
        String change = context.getString(R.string.change_label);
        s.append(change);
        // Both spans cover exactly the last change.length() characters, which is the appended
        // label.
        s.setSpan(new TextColorSpan(-14114353), s.length() - change.length(), s.length(), 33);
        s.setSpan(new FiiUnderlineSpan(), s.length() - change.length(), s.length(), 33);
        this.fontPreview.setText(s);
    }

    /**
     * When autoScroll is true, mode 4 is stored. Otherwise the mode is read from the radio
     * buttons, checking normal, line and page in that order and defaulting to 5. The UI and editor
     * are then brought in step.
     */
    static void applyViewMode(ReadingSettingsPanel panel, Activity activity, boolean autoScroll, RadioButton modeNormal,
            RadioButton modeLine, RadioButton modePage) {
        panel.pageOptions.setVisibility(autoScroll ? 8 : 0);
        panel.updateStatusText(activity);
        activity.findViewById(R.id.reading_auto_scroll_row).setVisibility(activity instanceof FiiNote && autoScroll ? 0 : 8);
        activity.findViewById(R.id.reading_italic_label).setVisibility(autoScroll ? 0 : 8);
        activity.findViewById(R.id.reading_mode_hint).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.reading_row_a).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.reading_row_c).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.reading_target_row).setVisibility(View.VISIBLE);
        if (autoScroll) {
            AppSettings.setViewMode(4);
            activity.findViewById(R.id.reading_mode_options).setVisibility(View.GONE);
            // In mode 4 the line-spacing row follows the paragraph row's visibility.
            panel.lineSpacingRow.setVisibility(activity.findViewById(R.id.paragraph_row).getVisibility() != View.VISIBLE ? 8 : 0);
        } else {
            if (modeNormal.isChecked()) {
                AppSettings.setViewMode(1);
                activity.findViewById(R.id.reading_mode_options).setVisibility(View.GONE);
            } else if (modeLine.isChecked()) {
                AppSettings.setViewMode(2);
                activity.findViewById(R.id.reading_mode_options).setVisibility(View.VISIBLE);
            } else if (modePage.isChecked()) {
                AppSettings.setViewMode(3);
                activity.findViewById(R.id.reading_mode_options).setVisibility(View.VISIBLE);
            } else {
                AppSettings.setViewMode(5);
                activity.findViewById(R.id.reading_mode_options).setVisibility(View.GONE);
            }
            panel.lineSpacingRow.setVisibility(View.VISIBLE);
        }
        // Runs after the mode is stored, because updateScrollSpeed reads viewMode.
        panel.updateScrollSpeed(activity);
        if (activity instanceof FiiNote) {
            ((FiiNote) activity).editor.invalidate();
            // In edit mode 2, mode 4 opens the write controller if it is not already showing; any
            // other mode hides it.
            if (((FiiNote) activity).editMode == 2) {
                if (AppSettings.get(activity).viewMode == 4) {
                    if (((FiiNote) activity).editor.writeController != null
                            && !((FiiNote) activity).editor.writeController.isShowing()) {
                        ((FiiNote) activity).editor.writeController.open();
                    }
                } else if (((FiiNote) activity).editor.writeController != null) {
                    ((FiiNote) activity).editor.writeController.hide();
                }
            }
        }
    }

    // Progress 0 and 1 select the last two table entries; the rest are shifted by two.
    static int textSizeIndexFromProgress(int progress) {
        return progress == 0 ? AppSettings.spacingPercents.length - 2
                : progress == 1 ? AppSettings.spacingPercents.length - 1 : progress - 2;
    }

    /**
     * The bar's range follows the mode: 0 to 4 over the delays, or 0 to 2 over the speeds in mode
     * 4. Unknown stored values fall back to 330, which is index 4, or to 100, which is index 1.
     */
    final void updateScrollSpeed(Context context) {
        if (AppSettings.get(context).viewMode != 4) {
            this.scrollSpeedBar.setMax(4);
            int sel = FileUtils.indexOf(autoScrollDelays, AppFormats.getInstance().scrollPageDelay);
            if (sel == -1) {
                sel = FileUtils.indexOf(autoScrollDelays, 330);
            }
            this.scrollSpeedBar.setProgress(sel);
            this.sizeValue.setText(context.getString(R.string.speed_format).replace("%s", this.sizeLabels[sel]));
        } else {
            this.scrollSpeedBar.setMax(2);
            int sel2 = FileUtils.indexOf(autoScrollSpeeds, AppFormats.getInstance().autoScrollSpeed);
            if (sel2 == -1) {
                sel2 = FileUtils.indexOf(autoScrollSpeeds, 100);
            }
            this.scrollSpeedBar.setProgress(sel2);
            // Speed positions 0, 1 and 2 use labels 0, 2 and 4.
            this.sizeValue.setText(context.getString(R.string.speed_format).replace("%s", this.sizeLabels[sel2 * 2]));
        }
    }

    final void updateFullscreenToggle() {
        // For example, a spacing percent of 25 gives 25 × 0.8 / 100 = 0.2.
        float sizeRatio = AppSettings.spacingPercents[AppSettings.get((Context) null).spacingIndex] * 0.8F / 100.0F;
        // At a ratio of 0.2 or below, the icon shows selected and both it and its label are
        // disabled, whatever the fullscreen setting is.
        this.fullscreenIcon.setSelected(AppSettings.get((Context) null).fullscreen || sizeRatio <= 0.2F);
        FileUtils.setEnabledState(this.fullscreenIcon, sizeRatio > 0.2F);
        FileUtils.setEnabledState(this.fullscreenLabel, sizeRatio > 0.2F);
    }
}
