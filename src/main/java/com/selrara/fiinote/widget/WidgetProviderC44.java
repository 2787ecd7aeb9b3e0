package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetproviderc44_info.xml); it works as WidgetProvider.
 */
public class WidgetProviderC44 extends WidgetProvider {
}
