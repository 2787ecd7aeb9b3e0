package com.selrara.fiinote.widget;

/**
 * The page a widget last showed and when.
 */
final class WidgetUpdateState {
	String key;
	long time;
}
