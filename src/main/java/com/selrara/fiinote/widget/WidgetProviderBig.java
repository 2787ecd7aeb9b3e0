package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetproviderbig_info.xml); it works as WidgetProvider.
 */
public class WidgetProviderBig extends WidgetProvider {
}
