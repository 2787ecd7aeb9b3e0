package com.selrara.fiinote.editor.core;

/**
 * 녹음 오버레이 영역을 다시 그리게 하는 태스크
 */
final class OverlayRefreshTask implements Runnable {
    final ShortRecordOverlay owner;

    OverlayRefreshTask(ShortRecordOverlay overlay) { this.owner = overlay; }

    /**
     * Posted from draw; each run invalidates the overlay, triggering the next frame.
     */
    @Override
    public final void run() { owner.invalidateOverlay(); }
}
