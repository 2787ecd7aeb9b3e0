package com.selrara.fiinote.leftmenu;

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
        // Button ids map to modes 1, 2 and 3, and any other id, reflow included, stores 5. Only
        // modes 2 and 3 show the extra row, matching the constructor and applyViewMode.
        if (id == 2131166173) {
            AppSettings.setViewMode(1);
            this.activity.findViewById(2131165438).setVisibility(View.GONE);
        } else if (id == 2131166171) {
            AppSettings.setViewMode(2);
            this.activity.findViewById(2131165438).setVisibility(View.VISIBLE);
        } else if (id == 2131166174) {
            AppSettings.setViewMode(3);
            this.activity.findViewById(2131165438).setVisibility(View.VISIBLE);
        } else {
            AppSettings.setViewMode(5);
            this.activity.findViewById(2131165438).setVisibility(View.GONE);
        }
    }
}
