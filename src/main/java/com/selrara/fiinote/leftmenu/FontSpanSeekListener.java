/*
 * Drives a one-character preview of a styled span from a seek bar. Each move sets the span's level
 * and redraws the preview. Releasing the thumb also stores the level through
 * AppSettings.setFontSpan and updates the panel's fullscreen toggle.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.ImageSpan;

final class FontSpanSeekListener implements SeekBar.OnSeekBarChangeListener {
  final ReadingSettingsPanel leftMenu;
  final ImageSpan span;
  final FiiSpannableStringBuilder builder;
  final TextView textView;

  FontSpanSeekListener(ReadingSettingsPanel panel, ImageSpan imageSpan, FiiSpannableStringBuilder spannableBuilder, TextView spanPreview) {
    leftMenu = panel;
    span = imageSpan;
    builder = spannableBuilder;
    textView = spanPreview;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
    // ReadingSettingsPanel.textSizeIndexFromProgress maps the progress to a level, and updateSpan
    // over the range 0 to 1 reapplies the changed span to the preview text.
    span.style.level = ReadingSettingsPanel.textSizeIndexFromProgress(value);
    builder.updateSpan(span, 0, 1);
    textView.invalidate();
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    int value = seekBar.getProgress();
    // Only the release stores the value, so dragging alone changes no setting.
    AppSettings.setFontSpan(ReadingSettingsPanel.textSizeIndexFromProgress(value));
    span.style.level = ReadingSettingsPanel.textSizeIndexFromProgress(value);
    builder.updateSpan(span, 0, 1);
    textView.invalidate();
    leftMenu.updateFullscreenToggle();
  }
}
