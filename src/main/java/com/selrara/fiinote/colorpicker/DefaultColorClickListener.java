/*
 * Resets the picker to a fixed color with alpha value 0, then asks the host activity to toggle its
 * panel. The note editor, the calendar and the browser each toggle their own container; any other
 * activity gets only the reset.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class DefaultColorClickListener implements View.OnClickListener {
    DefaultColorClickListener(ColorPicker picker, Activity activity) {
        panel = picker;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        panel.color = -13290187;
        panel.alphaValue = 0;
        if (activity instanceof FiiNote) {
            ((FiiNote) activity).dataCache.togglePanel(true);
        } else if (activity instanceof CalendarActivity) {
            ((CalendarActivity) activity).pageView.togglePanel(true);
        } else if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).scrollLayout.togglePanel(true);
        }
    }


    final ColorPicker panel;
    final Activity activity;
}
