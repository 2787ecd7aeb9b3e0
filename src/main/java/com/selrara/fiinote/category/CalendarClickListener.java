/*
 * Opens the calendar from the category panel. Outside HomeActivity it selects the calendar
 * category in place. From HomeActivity it resets the navigation stack, pushes a fresh entry,
 * starts CalendarActivity and finishes the home screen with a custom exit transition.
 */
package com.selrara.fiinote.category;

import android.content.Intent;
import android.view.View;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.storage.NavHelper;
import com.wallet.univer.R;

/*package*/ final class CalendarClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {

        if (!(this.owner.host instanceof HomeActivity)) {
            this.owner.selectCategory("##calendar/", false, true, 0);
        } else {
            // The stack is cleared before the push, so the calendar becomes the only recorded
            // navigation entry.
            NavHelper.clearStack();
            NavHelper.push(null, 4, 3);
            Intent it = new Intent(this.owner.host, CalendarActivity.class);
            this.owner.host.startActivity(it);
            this.owner.host.finish();
            // Must follow startActivity and finish so the transition applies to this switch.
            this.owner.host.overridePendingTransition(R.anim.abc_popup_exit, R.anim.abc_fade_out);
        }
    }

    /*package*/ CalendarClickListener(CategoryFragment fragment) {
        super();
        this.owner = fragment;
    }

    final CategoryFragment owner;
}
