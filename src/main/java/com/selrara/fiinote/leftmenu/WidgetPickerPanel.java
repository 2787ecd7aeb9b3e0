/*
 * Builds the side menu's widget picker: each of thirteen widget provider classes gets an icon
 * whose selected state mirrors whether that component is enabled, and tapping the icon or its
 * option view enables or disables the provider. The same constructor wires six menu entries; help,
 * about and feedback close the host's panel and add shortcuts. The class stores no state; it lives
 * in the views and the package manager.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.selrara.fiinote.widget.WidgetProvider;
import com.selrara.fiinote.widget.WidgetProvider22;
import com.selrara.fiinote.widget.WidgetProvider24;
import com.selrara.fiinote.widget.WidgetProvider31;
import com.selrara.fiinote.widget.WidgetProvider33;
import com.selrara.fiinote.widget.WidgetProvider34;
import com.selrara.fiinote.widget.WidgetProvider36;
import com.selrara.fiinote.widget.WidgetProvider42;
import com.selrara.fiinote.widget.WidgetProvider46;
import com.selrara.fiinote.widget.WidgetProvider55;
import com.selrara.fiinote.widget.WidgetProvider66;
import com.selrara.fiinote.widget.WidgetProviderBig;
import com.selrara.fiinote.widget.WidgetProviderC44;
import com.wallet.univer.R;

public final class WidgetPickerPanel
{
	public WidgetPickerPanel(Activity activity)
	{
		// Each call pairs a provider class with an icon id and an option id; both ids must resolve
		// in the activity's layout, or setting the listener throws on a null view.
		bindWidgetItem(activity, WidgetProvider.class, R.id.note42, R.id.check42);
		bindWidgetItem(activity, WidgetProviderBig.class, R.id.note44, R.id.check44);
		bindWidgetItem(activity, WidgetProvider31.class, R.id.noteLock, R.id.checkLock);
		bindWidgetItem(activity, WidgetProvider42.class, R.id.note46, R.id.check46);
		bindWidgetItem(activity, WidgetProviderC44.class, R.id.note48, R.id.check48);
		bindWidgetItem(activity, WidgetProvider22.class, R.id.note24, R.id.check24);
		bindWidgetItem(activity, WidgetProvider33.class, R.id.note34, R.id.check34);
		bindWidgetItem(activity, WidgetProvider34.class, R.id.note35, R.id.check35);
		bindWidgetItem(activity, WidgetProvider24.class, R.id.note26, R.id.check26);
		bindWidgetItem(activity, WidgetProvider36.class, R.id.note37, R.id.check37);
		bindWidgetItem(activity, WidgetProvider46.class, R.id.note50, R.id.check50);
		bindWidgetItem(activity, WidgetProvider55.class, R.id.note52, R.id.check52);
		bindWidgetItem(activity, WidgetProvider66.class, R.id.note54, R.id.check54);
		// Help, about and feedback each close the host's side panel, then add a note, notification
		// or main shortcut respectively.
		activity.findViewById(R.id.help).setOnClickListener(new HelpClickListener3(this, activity));
		activity.findViewById(R.id.about).setOnClickListener(new AboutClickListener(this, activity));
		activity.findViewById(R.id.feedback).setOnClickListener(new FeedbackClickListener2(this, activity));
		activity.findViewById(R.id.moreApp).setOnClickListener(new MenuCodeZeroClickListener(this, activity));
		activity.findViewById(R.id.gold).setOnClickListener(new MenuCodeFourClickListener(this, activity));
		activity.findViewById(R.id.group).setOnClickListener(new MenuCodeThreeClickListener(this, activity));
	}

	/**
	 * One listener serves both the icon and the option view, so either tap flips the same icon and
	 * component.
	 */
	private void bindWidgetItem(Activity activity, Class<?> widgetClass, int toggleId, int optionId)
	{
		ImageView widgetIcon = (ImageView)activity.findViewById(toggleId);
		ComponentName componentName = new ComponentName(activity, widgetClass);
		WidgetToggleListener toggleListener = new WidgetToggleListener(this, widgetIcon, activity, componentName);
		widgetIcon.setOnClickListener(toggleListener);
		activity.findViewById(optionId).setOnClickListener(toggleListener);
		int componentStatus = activity.getPackageManager().getComponentEnabledSetting(componentName);
		// DEFAULT counts as on, since it means the manifest's own setting applies; any other
		// state, such as DISABLED, shows the icon unselected.
		widgetIcon.setSelected(componentStatus == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || componentStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}
}
