package com.selrara.fiinote.widget;

/**
 * The stored configuration of one widget. type is the index of its provider in
 * WidgetConfigure.providerComponents, -1 for a widget never configured. note is the page it shows:
 * "" the bookmarked page, "-1" the current page, else a page's file name.
 */
final class WidgetSettings {
	boolean useDefault = true;
	boolean transparent;
	boolean invert;
	int bgColor = 0xFFFFFFFF;
	String bgUrl;
	int width;
	int height;
	int type = -1;
	float scale = 1.0f;
	int bgType = 4;
	String note;
}
