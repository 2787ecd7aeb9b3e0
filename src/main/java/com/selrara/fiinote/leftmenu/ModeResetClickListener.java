/*
 * Resets the reading panel to reflow mode, code 5. It stores the mode, checks only the reflow
 * button, hides the font preview, shows the paragraph and line-spacing rows, and selects the
 * second scroll type. It then hands off to ReadingSettingsPanel.applyViewMode, which reads the
 * radio buttons, so they must be set before that call.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;
import android.widget.RadioButton;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class ModeResetClickListener implements View.OnClickListener {
    final ReadingSettingsPanel panel;
    final RadioButton modeNormal;
    final RadioButton modeLine;
    final RadioButton modePage;
    final RadioButton modeReflow;
    final FiiNote activity;

    ModeResetClickListener(final ReadingSettingsPanel panel, final RadioButton radioButton, final RadioButton radioButton2, final RadioButton radioButton3, final RadioButton radioButton4, final FiiNote fiiNote) {
        this.panel = panel;
        this.modeNormal = radioButton;
        this.modeLine = radioButton2;
        this.modePage = radioButton3;
        this.modeReflow = radioButton4;
        this.activity = fiiNote;
    }

    @Override
    public final void onClick(View v) {
        AppSettings.setViewMode(5);
        // All four buttons are set by hand, so the normal, line and page buttons are left
        // unchecked for applyViewMode to read.
        this.modeNormal.setChecked(false);
        this.modeLine.setChecked(false);
        this.modePage.setChecked(false);
        this.modeReflow.setChecked(true);
        this.panel.fontPreview.setVisibility(View.GONE);
        this.activity.findViewById(R.id.paragraph_row).setVisibility(View.VISIBLE);
        this.panel.lineSpacingRow.setVisibility(View.VISIBLE);
        ((RadioButton) this.activity.findViewById(R.id.OptionModeReadingColumns)).setChecked(false);
        ((RadioButton) this.activity.findViewById(R.id.reading_scroll_type2)).setChecked(true);
        // With autoScroll false and none of the first three buttons checked, applyViewMode takes
        // its last branch. It stores 5 again, hides the mode options, shows the page options and
        // refreshes the status text and the scroll-speed bar.
        ReadingSettingsPanel.applyViewMode(this.panel, this.activity, false, this.modeNormal, this.modeLine, this.modePage);
    }
}
