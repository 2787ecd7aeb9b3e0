package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetprovider66_info.xml); it works as WidgetProvider.
 */
public class WidgetProvider66 extends WidgetProvider {
}
