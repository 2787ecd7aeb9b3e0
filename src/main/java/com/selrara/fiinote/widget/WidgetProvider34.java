package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetprovider34_info.xml); it works as WidgetProvider.
 */
public class WidgetProvider34 extends WidgetProvider {
}
