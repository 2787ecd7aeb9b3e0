/*
 * Sorts gesture entries by the description the loader builds from each stored name, compared with
 * FileUtils.compare, so the list follows the text its rows show.
 */
package com.selrara.fiinote.editor.gesture;

import com.selrara.fiinote.util.FileUtils;

import java.util.Comparator;

/**
 * Orders the gesture list by the text it shows.
 */
final class GestureComparator implements Comparator<GestureEntry> {
	final GestureBuilderActivity activity;

	GestureComparator(GestureBuilderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(GestureEntry a, GestureEntry b) {
		return FileUtils.compare(activity.loader.describe(a.name), activity.loader.describe(b.name));
	}
}
