package com.selrara.fiinote.wxapi;

/**
 * Posted by the send key of an empty note in the keyboard: once the text keys are up, the
 * handwriting panel closes. It runs after the touch that posted it, whose toolbar sits inside that
 * panel.
 */
final class KeyboardSwitchRunnable implements Runnable {
    final HwToolbar toolbar;

    KeyboardSwitchRunnable(HwToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        toolbar.host.getCursorHandle().hide();
    }
}
