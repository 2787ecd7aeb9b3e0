/*
 * Maps a clicked context menu index to an editor action on the host held by the SelectionToolbar.
 * Index 0 opens the alarm editor and index 1 calls the place picker when allowClear is set. The
 * next actions sit at fixed offsets above baseIndex, and the last four are counted back from twice
 * the length of items. Most actions first open a panel through the host's dataCache and then build
 * a panel object bound to the host. Photo insertion is deferred through FileUtils.runChecked with
 * a DelayedCommandTask. Every action needs an open note and a FiiNote host; otherwise the click is
 * consumed and nothing happens.
 */
package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.AlarmEditor;
import com.selrara.fiinote.leftmenu.LeftMenu;
import com.selrara.fiinote.leftmenu.LeftMenuPanel;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.Calendar;

/**
 * MenuItemListener for context menu items
 */
final class ContextMenuListener2 implements MenuItemListener {
    /**
     * When true, index 1 calls pickPlace(false) and index baseIndex + 6 calls pickPlace(true);
     * when false, neither index matches those branches.
     */
    final boolean allowClear;
    /**
     * Start of the offset block: the actions sit at baseIndex + 1 through baseIndex + 6.
     */
    final int baseIndex;
    /**
     * Only the length is read here: the last four actions sit at items.length * 2 - 4 through
     * items.length * 2 - 1. With 6 items these are indices 8, 9, 10 and 11.
     */
    final CharSequence[] items;
    final SelectionToolbar outer;

    ContextMenuListener2(SelectionToolbar selectionToolbar, boolean allowClear, int i, CharSequence[] charSequenceArr) {
        this.outer = selectionToolbar;
        this.allowClear = allowClear;
        this.baseIndex = i;
        this.items = charSequenceArr;
    }

    /**
     * Handles selection of an item in the context menu popup by
     * mapping the clicked index to its action.
     *
     * @param i the index of the clicked menu item
     * @return always true
     */
    @Override
    public final boolean onItemSelected(int i) {
        // Guard for every branch below: with no current note or a host other than FiiNote, the
        // click still returns true, so it counts as handled.
        if (AppSettings.currentNote == null || !(this.outer.host instanceof FiiNote))
            return true;
        // Tested before the baseIndex offsets. When allowClear is false, index 1 falls through and
        // can still match a later offset branch.
        if (i == 1 && this.allowClear)
            this.outer.host.getEditorSettings().pickPlace(false);
        else if (i == 0) {
            // The alarm panel is opened first so the AlarmEditor built below can bind to the
            // returned view.
            View view = ((FiiNote) this.outer.host).dataCache.showPanel(
                    R.layout.alarm_editor, true, true, ((FiiNote) this.outer.host).dataCache.scrollListener);
            boolean select = false;
            AlarmData alarmData;
            // A stored alarm is looked up only for a note with a storageId. An unsaved note always
            // gets a new alarm built from the current time and the default settings.
            if (this.outer.host instanceof FiiNote && AppSettings.currentNote != null && AppSettings.currentNote.storageId != null) {
                if (this.outer.host instanceof FiiNote && AppSettings.currentNote != null && AppSettings.currentNote.storageId != null) {
                    AlarmStore alarmStore = AlarmStore.getInstance();
                    alarmData = alarmStore.getCurrent();
                } else
                    alarmData = null;
                // No stored alarm, so one is built at the current time from the AppSettings
                // defaults and tied to the note's page name. For a stored alarm, select becomes
                // true when isAfter reports false for the current time.
                if (alarmData == null) {
                    alarmData = new AlarmData(Calendar.getInstance(), false, AppSettings.get((Context) this.outer.host).defaultVolume, AppSettings.get((Context) this.outer.host).defaultVibrate, AppSettings.get((Context) this.outer.host).defaultSnooze, AppSettings.get((Context) this.outer.host).defaultUnlock);
                    alarmData.filePath = AppSettings.currentNote.pageName;
                } else
                    select = !alarmData.isAfter(Calendar.getInstance());
            } else
                alarmData = new AlarmData(Calendar.getInstance(), false, AppSettings.get((Context) this.outer.host).defaultVolume, AppSettings.get((Context) this.outer.host).defaultVibrate, AppSettings.get((Context) this.outer.host).defaultSnooze, AppSettings.get((Context) this.outer.host).defaultUnlock);
            // The AlarmEditor receives the panel view, the alarm and the select flag.
            new AlarmEditor((Activity) this.outer.host, view, alarmData, select);
        } else if (i == this.baseIndex + 1) {
            if (this.outer.host instanceof FiiNote) {
                ((FiiNote) this.outer.host).dataCache.showPanel(R.layout.grid_item, true, true, new SettingsMenuCallback(this));
                new LeftMenuPanel(((FiiNote) this.outer.host));
            }
        } else if (i == this.baseIndex + 2) {
            // This branch does no instanceof check and relies on the guard at the top. The photo
            // insertion runs inside FileUtils.runChecked rather than directly.
            FileUtils.runChecked((Context) ((FiiNote) this.outer.host), (Runnable) new DelayedCommandTask(this), true);
        } else if (i == this.baseIndex + 3) {
            if (this.outer.host instanceof FiiNote)
                ((FiiNote) this.outer.host).searchNotes();
        } else if (i == this.baseIndex + 4) {
            if (this.outer.host instanceof FiiNote)
                this.outer.host.getOverlay().pasteClipboard();
        } else if (i == this.baseIndex + 5) {
            if (this.outer.host instanceof FiiNote) {
                ((FiiNote) this.outer.host).dataCache.showPanel(0, false, false, null);
                ((FiiNote) this.outer.host).openPage(((FiiNote) this.outer.host).getCurrentNote(), 0);
            }
        } else if (this.allowClear && i == this.baseIndex + 6) {
            this.outer.host.getEditorSettings().pickPlace(true);
        } else if (i == this.items.length * 2 - 4) {
            if (this.outer.host instanceof FiiNote)
                ((FiiNote) this.outer.host).sectionValues.showChoiceDialog();
        } else if (i == this.items.length * 2 - 3) {
            if (this.outer.host instanceof FiiNote)
                EditorIntentHandler.openGallery((FiiNote) this.outer.host);
        } else if (i == this.items.length * 2 - 2) {
            if (this.outer.host instanceof FiiNote) {
                ((FiiNote) this.outer.host).setDrawingMode(false);
                // Drawing mode is turned off first. A single object replacement character carrying
                // a CheckBoxSpan is then inserted, so the checkbox takes up one character of text.
                this.outer.view.categoryController.insertText(SpanUtils.createSpanned("\ufffc", new CheckBoxSpan(0, null)), false, true);
            }
        } else if (i == this.items.length * 2 - 1)
            if (this.outer.host instanceof FiiNote) {
                ((FiiNote) this.outer.host).dataCache.showPanel(R.layout.left_menu, true, true, null);
                new LeftMenu(((FiiNote) this.outer.host));
            }
        // Every path, including unmatched indices, reports the click as handled.
        return true;
    }

    @Override
    public final void onDismiss() {
    }
}
