/*
 * Reports whether the user accepted or rejected the value entered in an input dialog.
 */
package com.selrara.fiinote.dialog;

public interface ConfirmCallback {

    void onAccept();

    void onReject();
}
