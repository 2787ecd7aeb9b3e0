/*
 * Implemented by a host activity to hear that the lock overlay gave up, just before the activity
 * is finished.
 */
package com.selrara.fiinote.commonviews;

public interface OnLockDismissListener {
    void onDismissed();
}
