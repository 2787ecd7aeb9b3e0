package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetprovider22_info.xml); it works as WidgetProvider.
 */
public class WidgetProvider22 extends WidgetProvider {
}
