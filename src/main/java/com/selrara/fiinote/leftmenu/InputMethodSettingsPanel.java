/*
 * Sets up two toggles in the input-method settings area and decides which of them are visible.
 * imeToggle is selected when the component enabled setting of FiiNoteIMECamera equals 1, and
 * clicks on it are handled by ImeCameraToggleListener. extrasToggle and its two title containers
 * share one InputMethodToggleListener and are shown only under the conditions computed in the
 * constructor. isOwnImeEnabled is also public, for callers that need to know whether this app's
 * input method is enabled.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.accessibility.AccessibilityHelper;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.FiiNoteIMECamera;
import com.wallet.univer.R;

public final class InputMethodSettingsPanel {
    final ImageView imeToggle;
    final ImageView extrasToggle;

    public InputMethodSettingsPanel(Activity activity) {
        boolean showExtras;
        // The same camera listener is attached to both the toggle image and the switch view, so
        // either view reacts to a tap.
        this.imeToggle = (ImageView) activity.findViewById(R.id.autoFocusScrollView);
        ImeCameraToggleListener cameraListener = new ImeCameraToggleListener(this, activity);
        this.imeToggle.setOnClickListener(cameraListener);
        activity.findViewById(R.id.automaticallyShowSoftKeyboardSwitch).setOnClickListener(cameraListener);
        this.imeToggle.setSelected(activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, FiiNoteIMECamera.class)) == 1);
        this.extrasToggle = (ImageView) activity.findViewById(R.id.backSpace);
        boolean imeEnabled = isOwnImeEnabled(activity);
        // Extras are shown only outside lite mode and on SDK 9 or later. On top of that, this
        // app's input method must be enabled or one of three hard-coded packages must be
        // installed. For example, in lite mode they stay hidden even when the input method is
        // enabled.
        if (!AppSettings.liteMode && Build.VERSION.SDK_INT >= 9 && (imeEnabled || FileUtils.isPackageInstalled(activity, "com.tencent.mm") || FileUtils.isPackageInstalled(activity, "com.facebook.orca") || FileUtils.isPackageInstalled(activity, "com.whatsapp"))) {
            showExtras = true;
        } else {
            showExtras = false;
        }
        InputMethodToggleListener toggleListener = new InputMethodToggleListener(this, activity);
        this.extrasToggle.setOnClickListener(toggleListener);
        activity.findViewById(R.id.imeTitleContainer).setOnClickListener(toggleListener);
        activity.findViewById(R.id.titleContainer).setOnClickListener(toggleListener);
        // Selected only when all three hold: this app's input method is enabled, the accessibility
        // service is not enabled, and the input method is the selected one.
        this.extrasToggle.setSelected(imeEnabled && !AccessibilityHelper.isServiceEnabled(activity) && FileUtils.isImeSelected(activity));
        // One showExtras flag drives all three views, so the toggle and its titles are always
        // shown or hidden together.
        FileUtils.setVisible(this.extrasToggle, showExtras);
        FileUtils.setVisible(activity.findViewById(R.id.imeTitleContainer), showExtras);
        FileUtils.setVisible(activity.findViewById(R.id.titleContainer), showExtras);
        ((TextView) activity.findViewById(R.id.titleContainer)).getPaint().setTextSkewX(-0.25f);
    }

    /**
     * Returns true when any enabled input method belongs to this app's package, by comparing
     * package names. An empty enabled list gives false.
     */
    public static boolean isOwnImeEnabled(Context context) {
        for (InputMethodInfo inputMethodInfo : ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).getEnabledInputMethodList()) {
            if (inputMethodInfo.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
