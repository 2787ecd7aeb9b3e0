package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetprovider24_info.xml); it works as WidgetProvider.
 */
public class WidgetProvider24 extends WidgetProvider {
}
