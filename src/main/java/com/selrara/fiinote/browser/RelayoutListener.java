/*
 * On each layout pass while activity.state is 0, copies the decor view's measured size into
 * AppSettings.windowWidth and windowHeight, which ToolbarView reads. A zero width or height means
 * the view is not yet measured and is ignored.
 */
package com.selrara.fiinote.browser;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selrara.fiinote.storage.AppSettings;

final class RelayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HomeActivity activity;

    RelayoutListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        if (activity.state != 0) {
            return;
        }

        View v = activity.getWindow().getDecorView();
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        if (w == 0 || h == 0)
            return;

        // Only a change in size is logged and stored.
        if (w != AppSettings.windowWidth || h != AppSettings.windowHeight) {
            Log.d("FreeNote", "onConfigurationChanged relayout");
            AppSettings.windowWidth = w;
            AppSettings.windowHeight = h;
        }
    }
}
