package com.selrara.fiinote.editor.core;

/**
 * 드래그가 끝나지 않았으면 붙여넣기 메뉴를 띄우고 드래그를 취소하는 지연 작업
 */
final class RecordTimerTask implements Runnable {
    final SelectionToolbar owner;
    RecordTimerTask(SelectionToolbar owner) { this.owner = owner; }
    @Override
    public final void run() {
        if (!owner.view.shortRecordOverlay.isIdle()) {
            owner.showPasteMenu();
            owner.view.shortRecordOverlay.reset();
        }
    }
}
