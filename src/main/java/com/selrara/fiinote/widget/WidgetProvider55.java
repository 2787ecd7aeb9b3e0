package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetprovider55_info.xml); it works as WidgetProvider.
 */
public class WidgetProvider55 extends WidgetProvider {
}
