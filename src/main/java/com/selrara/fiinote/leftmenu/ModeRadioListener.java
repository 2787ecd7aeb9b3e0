/*
 * Turns a checked reading-mode radio button into a stored view-mode code: normal is 1, line is 2,
 * page is 3, and anything else is 5. The extra mode options block is shown only for codes 2 and 3
 * and hidden for the other two.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.view.View;
import android.widget.RadioGroup;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class ModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    final ReadingSettingsPanel panel;
    final FiiNote activity;

    ModeRadioListener(final ReadingSettingsPanel panel, FiiNote fiiNote) {
        this.panel = panel;
        this.activity = fiiNote;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {
        // Each branch writes the setting and fixes the options visibility together, so the two
        // never disagree.
        if (id == R.id.mode_normal) {
            AppSettings.setViewMode(1);
            this.activity.findViewById(R.id.reading_mode_options).setVisibility(View.GONE);
        } else if (id == R.id.mode_line) {
            AppSettings.setViewMode(2);
            this.activity.findViewById(R.id.reading_mode_options).setVisibility(View.VISIBLE);
        } else if (id == R.id.mode_page) {
            AppSettings.setViewMode(3);
            this.activity.findViewById(R.id.reading_mode_options).setVisibility(View.VISIBLE);
        } else {
            AppSettings.setViewMode(5);
            this.activity.findViewById(R.id.reading_mode_options).setVisibility(View.GONE);
        }
    }
}
