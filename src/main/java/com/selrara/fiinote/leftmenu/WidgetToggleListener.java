/*
 * Flips a widget icon's selection and writes the matching enabled or disabled state for its
 * provider component, so the icon and the package manager stay in step.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

final class WidgetToggleListener implements View.OnClickListener
{
	final WidgetPickerPanel p;
	final ImageView widgetIcon;
	final Activity activity;
	final ComponentName componentName;

	WidgetToggleListener(WidgetPickerPanel p, ImageView widgetIcon, Activity activity, ComponentName componentName)
	{
		this.p = p;
		this.widgetIcon = widgetIcon;
		this.activity = activity;
		this.componentName = componentName;
	}

	public final void onClick(View v)
	{
		widgetIcon.setSelected(!widgetIcon.isSelected());
		// The state is read after the flip; DONT_KILL_APP keeps the app running while the change
		// is applied.
		activity.getPackageManager().setComponentEnabledSetting(componentName, widgetIcon.isSelected() ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
