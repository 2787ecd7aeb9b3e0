package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetprovider36_info.xml); it works as WidgetProvider.
 */
public class WidgetProvider36 extends WidgetProvider {
}
