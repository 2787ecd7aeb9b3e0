/*
 * Runs a lock overlay that guards a note identified by a name and a key, sharing package fields
 * with the input and button listeners. start() and startWithDevice() look up the stored lock in
 * LockStore. "lock_device" defers to the system credential screen, other values pick a verify mode
 * and show the overlay, and no value begins setting a new lock. Credential results come back
 * through onResult, and every success ends in hideWithAnimation, which makes isVisible false so
 * later input is ignored. Failed or cancelled checks notify an OnLockDismissListener host, then
 * finish the activity.
 */
package com.selrara.fiinote.commonviews;

import com.wallet.univer.R;
import android.content.Context;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.selrara.fiinote.android.LockPatternViewEx;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteStorage;

public final class LockScreenController {
    Activity activity;
    TextView statusText;
    String noteName;
    String noteKey;
    /**
     * The value the next entry must match: the stored lock when verifying, or the first entry when
     * confirming a new lock.
     */
    String expectedInput;
    // Lock state: 1, 3, 8, 9 verify; 2, 4, 5, 6 set a new lock; 5, 6, 8, 9 use a number
    int mode;
    /**
     * Reset by each start call; LockInputCallback finishes the activity once this exceeds 4.
     */
    int failCount = 0;
    LockPatternViewEx lockPatternView;
    private View rootView;
    private TextView titleText;
    private View cancelButton;
    private View forgetButton;
    private View patternButton;
    private View numberButton;
    private View patternPanel;

    public LockScreenController(Activity activity2) {
        this.activity = activity2;
    }

    /**
     * Dropping the root makes isVisible false and makes the next setupViews inflate and look up
     * its views again.
     */
    public final void detachView() {
        this.rootView = null;
    }

    /**
     * Verifies a note's stored lock before it opens, or begins setting a new lock when LockStore
     * has no value for this name and key.
     */
    public final void start(String str, String str2) {
        this.noteName = str;
        this.noteKey = str2;
        this.failCount = 0;
        String lookupValue = LockStore.lookupValue(this.activity, str, str2);
        if (lookupValue != null) {
            if (lookupValue.equals("lock_device")) {
                KeyguardManager keyguardManager = Build.VERSION.SDK_INT >= 21 ? (KeyguardManager) this.activity.getSystemService(Context.KEYGUARD_SERVICE) : null;
                // Without a secure keyguard, or below API 21, the device lock can't be checked.
                // The note is then recorded through putValueIfAbsent right away.
                if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
                    LockStore.reservedKeyB = null;
                    LockStore.reservedKeyA = "lock_device";
                    LockStore.putValueIfAbsent(this.activity, str, str2);
                    hideWithAnimation();
                    return;
                }
                try {
                    Intent createConfirmDeviceCredentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
                    // Name and key are saved in AppSettings because onResult reads them there for
                    // code 66. A null intent returns without showing the overlay.
                    if (createConfirmDeviceCredentialIntent != null) {
                        AppSettings.setPendingNoteName(str);
                        AppSettings.setPendingNoteKey(str2);
                        this.activity.startActivityForResult(createConfirmDeviceCredentialIntent, 66);
                    }
                    return;
                } catch (Exception e) {
                    LockStore.reservedKeyB = null;
                    LockStore.reservedKeyA = "lock_device";
                    LockStore.putValueIfAbsent(this.activity, str, str2);
                    hideWithAnimation();
                    return;
                }
            } else {
                // A stored number carries the "lock_number:" prefix, which selects number verify
                // mode 8 instead of pattern mode 1.
                boolean z = lookupValue.startsWith("lock_number:");
                this.mode = z ? 8 : 1;
                setupViews();
                this.statusText.setText(R.string.lock_draw_pattern);
                this.expectedInput = lookupValue;
            }
        } else {
            // No stored lock: mode 2 starts the two-step entry of a new lock, which checkInput
            // later confirms.
            this.mode = 2;
            setupViews();
            this.statusText.setText(R.string.lock_draw_new_pattern);
        }
        // Reached only on the overlay paths, since every device-lock path returns; e.g. the title
        // reads "label/name".
        this.titleText.setText(new StringBuilder().append(NoteStorage.specialFolderLabel(this.activity, str)).append("/").append(NoteStorage.displayName(this.activity, str2)).toString());
    }

    /**
     * Same lookup as start but using modes 3 and 9 and request code 67. Success moves reservedKeyA
     * into reservedKeyB and writes nothing to LockStore. With no stored lock it returns without
     * showing anything.
     */
    public final void startWithDevice(String str, String str2) {
        this.noteName = str;
        this.noteKey = str2;
        this.failCount = 0;
        String lookupValue = LockStore.lookupValue(this.activity, str, str2);
        if (lookupValue == null) {
            return;
        }
        if (lookupValue.equals("lock_device")) {
            KeyguardManager keyguardManager = Build.VERSION.SDK_INT >= 21 ? (KeyguardManager) this.activity.getSystemService(Context.KEYGUARD_SERVICE) : null;
            if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
                LockStore.reservedKeyB = LockStore.reservedKeyA;
                LockStore.reservedKeyA = "lock_device";
                hideWithAnimation();
                return;
            }
            try {
                Intent createConfirmDeviceCredentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
                if (createConfirmDeviceCredentialIntent != null) {
                    AppSettings.setPendingNoteName(str);
                    AppSettings.setPendingNoteKey(str2);
                    this.activity.startActivityForResult(createConfirmDeviceCredentialIntent, 67);
                }
            } catch (Exception e) {
                LockStore.reservedKeyB = LockStore.reservedKeyA;
                LockStore.reservedKeyA = "lock_device";
                hideWithAnimation();
            }
        } else {
            boolean z = lookupValue.startsWith("lock_number:");
            this.mode = z ? 9 : 3;
            setupViews();
            this.statusText.setText(R.string.lock_draw_pattern);
            this.titleText.setText(new StringBuilder().append(NoteStorage.specialFolderLabel(this.activity, str)).append("/").append(NoteStorage.displayName(this.activity, str2)).toString());
            this.expectedInput = lookupValue;
        }
    }

    /**
     * Handles credential results: 66 from start, 67 from startWithDevice. Any other code, such as
     * KeyguardClickListener's 65, makes the device lock the note's lock when it succeeds, and a
     * failed result for that code does nothing.
     */
    public final void onResult(int requestCode, boolean resultCode) {
        if (requestCode == 66) {
            if (resultCode) {
                // Reloaded from AppSettings, where start saved them before launching the
                // credential screen.
                this.noteName = AppSettings.get(this.activity).pendingNoteName;
                this.noteKey = AppSettings.get(this.activity).pendingNoteKey;
                LockStore.reservedKeyB = null;
                LockStore.reservedKeyA = "lock_device";
                LockStore.putValueIfAbsent(this.activity, this.noteName, this.noteKey);
                hideWithAnimation();
            } else {
                if (this.activity instanceof OnLockDismissListener) {
                    ((OnLockDismissListener) this.activity).onDismissed();
                }
                this.activity.finish();
            }
        } else if (requestCode == 67) {
            if (resultCode) {
                LockStore.reservedKeyB = LockStore.reservedKeyA;
                LockStore.reservedKeyA = "lock_device";
                hideWithAnimation();
            } else {
                if (this.activity instanceof OnLockDismissListener) {
                    ((OnLockDismissListener) this.activity).onDismissed();
                }
                this.activity.finish();
            }
        } else if (resultCode) {
            // Without an encryption key the key action is launched instead, and no lock is saved.
            if (!AppSettings.hasEncryptionKey(this.activity)) {
                EditorIntentHandler.launchKeyAction(this.activity, true);
                return;
            }
            this.noteName = AppSettings.get(this.activity).pendingNoteName;
            this.noteKey = AppSettings.get(this.activity).pendingNoteKey;
            // Replaces any stored lock with "lock_device", then clears both reserved keys after
            // hiding.
            LockStore.putValue(this.activity, this.noteName, this.noteKey, "lock_device");
            hideWithAnimation();
            LockStore.reservedKeyA = null;
            LockStore.reservedKeyB = null;
            DialogUtils.showInfoDialog(this.activity, R.string.lock_set, this.activity.getString(R.string.lock_device_set));
        }
    }

    /**
     * Backing out while setting a lock (modes 2, 4, 5, 6) only hides the overlay; backing out of
     * verification closes the activity.
     */
    public final void onBackPressed() {
        if (this.mode == 2 || this.mode == 4 || this.mode == 5 || this.mode == 6) {
            hideWithAnimation();
            return;
        }
        if (this.activity instanceof OnLockDismissListener) {
            ((OnLockDismissListener) this.activity).onDismissed();
        }
        this.activity.finish();
    }

    private void setupViews() {
        // The stub is inflated and views looked up only while rootView is null; later calls reuse
        // them.
        if (this.rootView == null && this.rootView == null) {
            ViewInflater.inflate2((ViewStub) this.activity.findViewById(R.id.lock_screen_stub), R.layout.lock_screen);
            this.rootView = this.activity.findViewById(R.id.lock_root);
            this.lockPatternView = (LockPatternViewEx) this.activity.findViewById(R.id.lock_pattern_view);
            this.patternPanel = this.activity.findViewById(R.id.pattern_panel);
            this.statusText = (TextView) this.activity.findViewById(R.id.lock_status_text);
            this.titleText = (TextView) this.activity.findViewById(R.id.lock_title_text);
            this.cancelButton = this.activity.findViewById(R.id.lock_cancel_button);
            this.forgetButton = this.activity.findViewById(R.id.forget_button);
            this.patternButton = this.activity.findViewById(R.id.pattern_button);
            this.numberButton = this.activity.findViewById(R.id.number_button);
        }
        // Set modes show the panel for switching input kind or using the device lock. Verify modes
        // hide it and fix input mode 1 for numbers (8, 9) or 0 for patterns.
        if (this.mode == 5 || this.mode == 2 || this.mode == 4 || this.mode == 6) {
            this.patternPanel.setVisibility(View.VISIBLE);
            this.forgetButton.setOnClickListener(new KeyguardClickListener(this));
            this.numberButton.setOnClickListener(new NumberModeClickListener(this));
            this.patternButton.setOnClickListener(new PatternModeClickListener(this));
        } else {
            this.patternPanel.setVisibility(View.GONE);
            if (this.mode == 8 || this.mode == 9) {
                this.lockPatternView.setInputMode(1);
            } else {
                this.lockPatternView.setInputMode(0);
            }
        }
        this.rootView.setVisibility(View.VISIBLE);
        // Listeners are replaced on every call, each holding this controller.
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
        this.lockPatternView.setInputListener(new LockInputCallback(this));
    }

    /**
     * Confirms a new lock. On a match it hides the overlay, then either launches the key action
     * when no encryption key exists, or saves str with putValue, clears the reserved keys and
     * shows the confirmation dialog. On a mismatch it returns false with no side effects.
     */
    final boolean checkInput(String str) {
        if (!this.expectedInput.equals(str)) {
            return false;
        }
        if (!AppSettings.hasEncryptionKey(this.activity)) {
            hideWithAnimation();
            EditorIntentHandler.launchKeyAction(this.activity, true);
        } else {
            LockStore.putValue(this.activity, this.noteName, this.noteKey, str);
            hideWithAnimation();
            LockStore.reservedKeyA = null;
            LockStore.reservedKeyB = null;
            DialogUtils.showInfoDialog(this.activity, R.string.lock_set, this.activity.getString(R.string.lock_device_set));
        }
        return true;
    }

    final void hideWithAnimation() {
        // Does nothing when already hidden, so a second success path can't replay the animation.
        if (isVisible()) {
            AnimationSet animationSet = new AnimationSet(false);
            Animation loadAnimation = AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out);
            loadAnimation.setDuration(800);
            animationSet.addAnimation(loadAnimation);
            // Grows from 1x to 2x around the view's centre while fading over the same 800 ms.
            Animation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, (float) (this.rootView.getWidth() / 2), (float) (this.rootView.getHeight() / 2));
            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnimation.setDuration(loadAnimation.getDuration());
            animationSet.addAnimation(scaleAnimation);
            animationSet.setDuration(loadAnimation.getDuration());
            this.rootView.startAnimation(animationSet);
            // Set at once after starting the animation, so isVisible turns false before the
            // animation ends.
            this.rootView.setVisibility(View.INVISIBLE);
        }
    }

    public final boolean isVisible() {
        // False before setupViews, after detachView and after hideWithAnimation.
        return this.rootView != null && this.rootView.getVisibility() == View.VISIBLE;
    }
}
