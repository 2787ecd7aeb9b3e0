/*
 * Saves the alarm being edited and then calls togglePanel(true) on whichever host activity owns
 * the panel. Any message from the commit goes through the editor's showMessage.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;

final class SaveAndCloseListener implements View.OnClickListener {
    final AlarmEditor editor;
    final Activity activity;

    SaveAndCloseListener(AlarmEditor alarmEditor, Activity activity) {
        this.editor = alarmEditor;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The picker's time is copied into the alarm before the commit so that the saved alarm
        // matches what the user set.
        this.editor.applyPickedTime();
        String s = this.editor.commitAlarm();
        if (s != null) {
            this.editor.showMessage(s);
        }
        // Setting timeChanged makes ValidateEditorListener skip its unsaved-changes check and its
        // second commit when the panel is later left.
        this.editor.timeChanged = true;
        // The host type selects the field that holds the panel container; other activity types are
        // left as they are.
        if (this.activity instanceof FiiNote) {
            FiiNote fiiNote = (FiiNote) this.activity;
            fiiNote.dataCache.togglePanel(true);
        } else if (this.activity instanceof CalendarActivity) {
            CalendarActivity calendarActivity = (CalendarActivity) this.activity;
            calendarActivity.pageView.togglePanel(true);
        } else if (this.activity instanceof BrowserActivity) {
            BrowserActivity browserActivity = (BrowserActivity) this.activity;
            browserActivity.scrollLayout.togglePanel(true);
        }
    }
}
