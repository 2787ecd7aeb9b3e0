/*
 * Handles a button in the alarm editor that deletes an alarm or moves to another one. If the
 * editor holds an original alarm, the next alarm is looked up, the original is removed from
 * AlarmStore, and the next one is bound into the same editor with a short slide-in animation. If
 * the editor holds no original alarm, it binds the first stored alarm instead. When no alarm is
 * stored at all, it calls togglePanel(true) on whichever host activity owns the panel.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.notes.AlarmData;

final class ApplyFilterClickListener implements View.OnClickListener {
    final AlarmEditor editor;
    final Activity activity;
    final View slideView;

    ApplyFilterClickListener(AlarmEditor alarmEditor, Activity activity, View view) {
        this.editor = alarmEditor;
        this.activity = activity;
        this.slideView = view;
    }

    @Override
    public final void onClick(View v) {
        if (this.editor.originalAlarm != null) {
            // The next alarm is looked up by id before the removal, while the original is still
            // stored.
            AlarmData next = AlarmStore.getInstance().findNext(this.activity, this.editor.originalAlarm.id);
            AlarmStore.getInstance().removeAlarm(this.activity, this.editor.originalAlarm);
            // bindAlarm can receive null here if findNext finds nothing.
            this.editor.bindAlarm(next);
            if (this.slideView != null) {
                // Starts one view-width to the right and slides to its normal place. For a
                // 480-pixel-wide view it moves from x=480 to 0 over 150 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation((float) this.slideView.getWidth(), 0.0f, 0.0f, 0.0f);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation.setDuration(150);
                this.slideView.startAnimation(translateAnimation);
                return;
            }
            return;
        }
        // With no original alarm there is nothing to delete, so this branch only chooses what to
        // show next.
        AlarmData first = AlarmStore.getInstance().getFirstAlarm();
        if (first == null) {
            // Each host keeps its panel container in a different field, so the activity type
            // decides which togglePanel is called. Any other activity type does nothing.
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
        } else {
            this.editor.bindAlarm(first);
        }
    }
}
