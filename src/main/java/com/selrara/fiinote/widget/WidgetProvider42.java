package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetprovider42_info.xml); it works as WidgetProvider.
 */
public class WidgetProvider42 extends WidgetProvider {
}
