/*
 * Sends the user to the device's own screen-lock confirmation. It first checks that a secure
 * keyguard exists. It then stores the pending note name and key in AppSettings and starts the
 * credential screen with request code 65. LockScreenController.onResult handles that code in its
 * final branch.
 */
package com.selrara.fiinote.commonviews;

import com.wallet.univer.R;
import android.content.Context;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.storage.AppSettings;

final class KeyguardClickListener implements View.OnClickListener {
    final LockScreenController controller;

    KeyguardClickListener(LockScreenController lockScreenController) {
        this.controller = lockScreenController;
    }

    @Override
    public final void onClick(View view) {
        KeyguardManager keyguardManager = null;
        // Below API 21 the manager stays null, so the no-screen-lock toast is shown.
        if (Build.VERSION.SDK_INT >= 21) {
            keyguardManager = (KeyguardManager) this.controller.activity.getSystemService(Context.KEYGUARD_SERVICE);
        }
        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            Toast.makeText(this.controller.activity, this.controller.activity.getString(R.string.no_screen_lock), Toast.LENGTH_LONG).show();
            return;
        }
        // Any failure while building or starting the intent is dropped, and the lock overlay stays
        // as it is.
        try {
            Intent createConfirmDeviceCredentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
            if (createConfirmDeviceCredentialIntent != null) {
                // Saved before launching because onResult reads the note name and key back from
                // AppSettings, not from the controller.
                AppSettings.setPendingNoteName(this.controller.noteName);
                AppSettings.setPendingNoteKey(this.controller.noteKey);
                this.controller.activity.startActivityForResult(createConfirmDeviceCredentialIntent, 65);
            }
        } catch (Exception e) {
        }
    }
}
