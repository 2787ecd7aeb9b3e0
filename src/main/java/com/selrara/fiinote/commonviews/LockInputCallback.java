/*
 * Turns finished and in-progress input from the lock view into state changes on the shared
 * LockScreenController. Numbers get the "lock_number:" prefix so they compare with stored values
 * the same way PatternUtils-encoded patterns do. In set modes 2 and 5 the first entry becomes
 * expectedInput, and the mode moves to 4 or 6 for confirmation; a confirmation mismatch sends it
 * back. In verify modes 1 and 8 a match stores reservedKeyA and records the note in LockStore.
 * Modes 3 and 9 instead shift the old key into reservedKeyB, and a fifth failure finishes the
 * activity.
 */
package com.selrara.fiinote.commonviews;

import com.wallet.univer.R;
import com.selrara.fiinote.android.LockInputListener;
import com.selrara.fiinote.android.LockPoint;
import com.selrara.fiinote.android.PatternUtils;
import com.selrara.fiinote.storage.LockStore;

import android.widget.Toast;

import java.util.List;

final class LockInputCallback implements LockInputListener {
    final LockScreenController controller;

    LockInputCallback(LockScreenController lockScreenController) {
        this.controller = lockScreenController;
    }

    @Override
    public final void onNumberEntered(String str) {
        // Ignored while the overlay is hidden, so input after a successful unlock does nothing; an
        // empty number is skipped too.
        if (this.controller.isVisible() && str.length() > 0) {
            // The prefix keeps a number distinct from any pattern string and matches the form
            // checkInput saves.
            str = "lock_number:" + str;
            if (this.controller.mode == 2 || this.controller.mode == 5) {
                this.controller.expectedInput = str;
                this.controller.statusText.setText(R.string.lock_confirm_pattern);
                // Mode 2 confirms as 4 and mode 5 as 6; a mismatch maps them back.
                if (this.controller.mode == 2) {
                    this.controller.mode = 4;
                } else {
                    this.controller.mode = 6;
                }
                this.controller.lockPatternView.reset();
            } else if (this.controller.mode == 4 || this.controller.mode == 6) {
                this.controller.lockPatternView.reset();
                // On a match checkInput saves the lock and hides the overlay. On a mismatch only
                // the mode returns to first entry, so the next entry replaces expectedInput.
                if (!this.controller.checkInput(str)) {
                    this.controller.statusText.setText(R.string.lock_wrong_pattern);
                    if (this.controller.mode == 4) {
                        this.controller.mode = 2;
                    } else {
                        this.controller.mode = 5;
                    }
                }
            } else if (this.controller.mode == 1 || this.controller.mode == 8) {
                this.controller.lockPatternView.reset();
                // Modes 1 and 8 come from start(); a match clears reservedKeyB and hands the note
                // to LockStore.putValueIfAbsent.
                if (this.controller.expectedInput.equals(str)) {
                    LockStore.reservedKeyB = null;
                    LockStore.reservedKeyA = str;
                    LockStore.putValueIfAbsent(this.controller.activity, this.controller.noteName, this.controller.noteKey);
                    this.controller.hideWithAnimation();
                    return;
                }
                // failCount counts misses since the last start. On the fourth miss the status
                // already reads too-many while the toast still says wrong password; the fifth miss
                // also finishes the activity.
                this.controller.failCount++;
                Toast.makeText(this.controller.activity, this.controller.failCount > 4 ? R.string.lock_too_many_attempts : R.string.wrong_password, Toast.LENGTH_SHORT).show();
                this.controller.statusText.setText(this.controller.failCount > 3 ? R.string.lock_too_many_attempts : R.string.lock_wrong_pattern);
                if (this.controller.failCount > 4) {
                    // Lets the host react before finish(); a host that doesn't implement the
                    // interface is only finished.
                    if (this.controller.activity instanceof OnLockDismissListener) {
                        ((OnLockDismissListener) this.controller.activity).onDismissed();
                    }
                    this.controller.activity.finish();
                }
            } else if (this.controller.mode == 3 || this.controller.mode == 9) {
                this.controller.lockPatternView.reset();
                // Modes 3 and 9 come from startWithDevice(); the previous reservedKeyA moves to
                // reservedKeyB, and nothing is written to LockStore.
                if (this.controller.expectedInput.equals(str)) {
                    LockStore.reservedKeyB = LockStore.reservedKeyA;
                    LockStore.reservedKeyA = str;
                    this.controller.hideWithAnimation();
                    return;
                }
                this.controller.failCount++;
                Toast.makeText(this.controller.activity, this.controller.failCount > 4 ? R.string.lock_too_many_attempts : R.string.wrong_password, Toast.LENGTH_SHORT).show();
                this.controller.statusText.setText(this.controller.failCount > 3 ? R.string.lock_too_many_attempts : R.string.lock_wrong_pattern);
                if (this.controller.failCount > 4) {
                    if (this.controller.activity instanceof OnLockDismissListener) {
                        ((OnLockDismissListener) this.controller.activity).onDismissed();
                    }
                    this.controller.activity.finish();
                }
            }
        }
    }

    @Override
    public final void onPatternEntered(List<LockPoint> list) {
        if (this.controller.isVisible()) {
            // Patterns go through the same mode steps as numbers, with the encoded string as the
            // compared value.
            String pattern = PatternUtils.encode(list);
            if (this.controller.mode == 2 || this.controller.mode == 5) {
                this.controller.expectedInput = pattern;
                this.controller.statusText.setText(R.string.lock_confirm_pattern);
                if (this.controller.mode == 2) {
                    this.controller.mode = 4;
                } else {
                    this.controller.mode = 6;
                }
                this.controller.lockPatternView.reset();
            } else if (this.controller.mode == 4 || this.controller.mode == 6) {
                this.controller.lockPatternView.reset();
                if (!this.controller.checkInput(pattern)) {
                    this.controller.statusText.setText(R.string.lock_wrong_pattern);
                    if (this.controller.mode == 4) {
                        this.controller.mode = 2;
                    } else {
                        this.controller.mode = 5;
                    }
                }
            } else if (this.controller.mode == 1 || this.controller.mode == 8) {
                this.controller.lockPatternView.reset();
                // Same unlock rule as the number path: an exact match with the stored encoding.
                if (this.controller.expectedInput.equals(pattern)) {
                    LockStore.reservedKeyB = null;
                    LockStore.reservedKeyA = pattern;
                    LockStore.putValueIfAbsent(this.controller.activity, this.controller.noteName, this.controller.noteKey);
                    this.controller.hideWithAnimation();
                    return;
                }
                this.controller.failCount++;
                Toast.makeText(this.controller.activity, this.controller.failCount > 4 ? R.string.lock_too_many_attempts : R.string.wrong_password, Toast.LENGTH_SHORT).show();
                this.controller.statusText.setText(this.controller.failCount > 3 ? R.string.lock_too_many_attempts : R.string.lock_wrong_pattern);
                if (this.controller.failCount > 4) {
                    if (this.controller.activity instanceof OnLockDismissListener) {
                        ((OnLockDismissListener) this.controller.activity).onDismissed();
                    }
                    this.controller.activity.finish();
                }
            } else if (this.controller.mode == 3 || this.controller.mode == 9) {
                this.controller.lockPatternView.reset();
                if (this.controller.expectedInput.equals(pattern)) {
                    LockStore.reservedKeyB = LockStore.reservedKeyA;
                    LockStore.reservedKeyA = pattern;
                    this.controller.hideWithAnimation();
                    return;
                }
                this.controller.failCount++;
                Toast.makeText(this.controller.activity, this.controller.failCount > 4 ? R.string.lock_too_many_attempts : R.string.wrong_password, Toast.LENGTH_SHORT).show();
                this.controller.statusText.setText(this.controller.failCount > 3 ? R.string.lock_too_many_attempts : R.string.lock_wrong_pattern);
                if (this.controller.failCount > 4) {
                    if (this.controller.activity instanceof OnLockDismissListener) {
                        ((OnLockDismissListener) this.controller.activity).onDismissed();
                    }
                    this.controller.activity.finish();
                }
            }
        }
    }

    @Override
    public final void onNumberChanged(String str) {
        // Runs on each change to the typed number, so the number verify and confirm modes can
        // succeed without a submit.
        if (str.length() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                // One asterisk per digit, so "123" shows as "***" and the digits never reach
                // statusText.
                stringBuilder.append("*");
            }
            this.controller.statusText.setText(this.controller.activity.getString(R.string.password_label) + ": " + stringBuilder.toString());
            // Mode 8 unlocks as soon as the typed digits equal the stored number, with the same
            // LockStore steps as a submitted match.
            if (this.controller.mode == 8) {
                if (this.controller.expectedInput.equals("lock_number:" + str)) {
                    LockStore.reservedKeyB = null;
                    LockStore.reservedKeyA = "lock_number:" + str;
                    LockStore.putValueIfAbsent(this.controller.activity, this.controller.noteName, this.controller.noteKey);
                    this.controller.hideWithAnimation();
                }
            } else if (this.controller.mode == 9) {
                if (this.controller.expectedInput.equals("lock_number:" + str)) {
                    LockStore.reservedKeyB = LockStore.reservedKeyA;
                    LockStore.reservedKeyA = "lock_number:" + str;
                    this.controller.hideWithAnimation();
                }
            } else if (this.controller.mode == 6) {
                // The result is ignored because partial input is expected not to match; the mode
                // stays 6 until the digits match.
                this.controller.checkInput("lock_number:" + str);
            }
        } else if (this.controller.mode == 6 || this.controller.mode == 5) {
            this.controller.statusText.setText(R.string.lock_draw_new_pattern);
            this.controller.mode = 5;
            this.controller.lockPatternView.reset();
        } else if (this.controller.mode == 8 || this.controller.mode == 9) {
            this.controller.statusText.setText(R.string.lock_draw_pattern);
            this.controller.mode = 8;
            this.controller.lockPatternView.reset();
        }
    }
}
