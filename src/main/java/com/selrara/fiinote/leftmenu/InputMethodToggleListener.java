/*
 * Drives the settings panel's extras switch for the app's own input method. Turning it on enables
 * the FiiKeyboard component, then checks three things in order: that the input method is enabled,
 * that usage access is not needed, and that overlay permission is held. The first check that fails
 * clears the switch again; the first two also open the matching system settings screen and show a
 * toast. Turning it off clears the switch and disables the component.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.accessibility.AccessibilityHelper;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.FiiKeyboard;

final class InputMethodToggleListener implements View.OnClickListener {
	
	final Activity activity;
	final InputMethodSettingsPanel menu;
	
	InputMethodToggleListener( InputMethodSettingsPanel panel, Activity activity ) {
		menu = panel;
		this.activity = activity;
	}
	
	@Override
	public final void onClick( View view ) {
		if( !menu.extrasToggle.isSelected() ) {
			// The switch is selected optimistically, and each failed check below resets it.
			menu.extrasToggle.setSelected(true);
			ComponentName componentName = new ComponentName(activity, FiiKeyboard.class);
			// DONT_KILL_APP keeps the app's process running while the component state changes.
			activity.getPackageManager().setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
			if( !InputMethodSettingsPanel.isOwnImeEnabled(activity) ) {
				menu.extrasToggle.setSelected(false);
				activity.startActivity( new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS) );
				// The %s placeholder is filled with a plain text replace, not with String.format.
				Toast.makeText(activity,activity.getString(R.string.enable_input_method).replace("%s",activity.getString(R.string.input_method_name)),Toast.LENGTH_LONG).show();
			}
			else if( AccessibilityHelper.needsUsageAccess(activity) ) {
				menu.extrasToggle.setSelected(false);
				Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
				activity.startActivity(intent);
				// LeftMenuPanel3's shared handler is also run with this view, before the toast is
				// shown.
				LeftMenuPanel3.firstHandler.onAction(view,true);
				Toast.makeText( activity,activity.getString(R.string.enable_input_method).replace("%s",activity.getString(R.string.brand_fiinote)),Toast.LENGTH_LONG ).show();
			}
			else {
				// On this path only the overlay check decides the final state; when it passes, the
				// switch stays selected.
				if( !FileUtils.checkOverlayPermission(activity) ) {
					menu.extrasToggle.setSelected(false);
				}
			}
		}
		else {
			menu.extrasToggle.setSelected(false);
			ComponentName componentName = new ComponentName(activity, FiiKeyboard.class);
			activity.getPackageManager().setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
		}
	}
}
