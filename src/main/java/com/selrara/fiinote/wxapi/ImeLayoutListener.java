/*
 * Global-layout listener that keeps AppSettings' screen size and the IME's landscape flag in step
 * with the decor view while the IME's status is 0.
 */
package com.selrara.fiinote.wxapi;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selrara.fiinote.storage.AppSettings;

final class ImeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FiiNoteIME ime;

    ImeLayoutListener(FiiNoteIME ime) {
        this.ime = ime;
    }

    @Override
    public final void onGlobalLayout() {
        if (ime.status == 0) {
            final View contentView=ime.getWindow().getDecorView();
            int newWidth=contentView.getMeasuredWidth(), newHeight=contentView.getMeasuredHeight();
            // A zero size means the view is not yet measured, so it is skipped. landscape is
            // recomputed only when a size changed; for example, 2340x1080 sets it true.
            if(newWidth!=0 && newHeight!=0 && (newWidth!=AppSettings.screenWidth || newHeight!=AppSettings.screenHeight)) {
                Log.d("FreeNote", "onConfigurationChanged relayout");
                AppSettings.screenWidth=newWidth;
                AppSettings.screenHeight=newHeight;
                ime.landscape=AppSettings.screenWidth>AppSettings.screenHeight;
            }
        }
    }
}
