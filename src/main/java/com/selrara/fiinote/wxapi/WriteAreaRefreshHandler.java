/*
 * Handler that, on any message, resizes the write area's divider and redraws the area. It does
 * nothing if the host is finishing or the area is at the screen edge, suppressed or showing the
 * handle.
 */
package com.selrara.fiinote.wxapi;

import android.os.Handler;
import android.os.Message;

final class WriteAreaRefreshHandler extends Handler {
    final WriteArea area;

    WriteAreaRefreshHandler(WriteArea area) {
        this.area = area;
    }

    @Override
    public final void handleMessage(Message msg) {
        if(!area.host.isFinishing()) {
            if(!area.atScreenEdge && !area.suppressed && !area.handleShown) {
                area.resizeDivider();
                area.invalidate();
            }
        }
    }
}
