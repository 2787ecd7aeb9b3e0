/*
 * On a click, passes true to the togglePanel method of the hosting activity's panel container,
 * checking FiiNote, BrowserActivity and CalendarActivity in that order. It then asks
 * ShortcutHelper for a home shortcut under code "0" with the recycle bin label and trash icon.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.wallet.univer.R;

final class MenuCodeZeroClickListener implements View.OnClickListener {
    final WidgetPickerPanel menu;
    final Activity activity;

    MenuCodeZeroClickListener(final WidgetPickerPanel menu, final Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The first matching type wins; an unmatched activity skips straight to the shortcut
        // request.
        if (this.activity instanceof FiiNote) {
            ((FiiNote) this.activity).dataCache.togglePanel(true);
        } else if (this.activity instanceof BrowserActivity) {
            ((BrowserActivity) this.activity).scrollLayout.togglePanel(true);
        } else if (this.activity instanceof CalendarActivity) {
            ((CalendarActivity) this.activity).pageView.togglePanel(true);
        }
        // The label comes from the activity's resources, so it follows the current locale.
        ShortcutHelper.addNoteShortcut(this.activity, "0", this.activity.getString(R.string.recyclebin_path), R.drawable.trash_shortcut);
    }
}
