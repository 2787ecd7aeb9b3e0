package com.selrara.fiinote.widget;

/**
 * The widget of another size (res/xml/widgetprovider31_info.xml); it works as WidgetProvider.
 */
public class WidgetProvider31 extends WidgetProvider {
}
