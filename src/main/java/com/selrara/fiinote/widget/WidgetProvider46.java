package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetprovider46_info.xml); it works as WidgetProvider.
 */
public class WidgetProvider46 extends WidgetProvider {
}
