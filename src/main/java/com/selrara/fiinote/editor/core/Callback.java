/*
 * Hook run when a menu closes, as FontPickerListener does in onDismiss.
 */
package com.selrara.fiinote.editor.core;

public interface Callback {
    void onComplete();
}
