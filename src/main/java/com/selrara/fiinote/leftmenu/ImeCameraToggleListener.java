/*
 * Flips the panel's camera toggle on each tap and turns the input method's camera component on or
 * off to match.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;

import com.selrara.fiinote.wxapi.FiiNoteIMECamera;

/**
 * Switches the camera entry of the input method: its component is enabled or disabled with the
 * toggle.
 */
final class ImeCameraToggleListener implements View.OnClickListener {

	final Activity activity;
	final InputMethodSettingsPanel menu;

	ImeCameraToggleListener( InputMethodSettingsPanel panel, Activity activity ) {
		menu = panel;
		this.activity = activity;
	}

	@Override
	public final void onClick( View view ) {
		// The toggle is read before it flips, so enable holds the new state: a selected toggle
		// turns the component off.
		boolean enable = !menu.imeToggle.isSelected();
		menu.imeToggle.setSelected(enable);
		ComponentName componentName = new ComponentName(activity, FiiNoteIMECamera.class);
		// DONT_KILL_APP keeps the running app alive while the component's state changes.
		activity.getPackageManager().setComponentEnabledSetting(componentName,
				enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
