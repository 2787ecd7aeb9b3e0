package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetprovider33_info.xml); it works as WidgetProvider.
 */
public class WidgetProvider33 extends WidgetProvider {
}
