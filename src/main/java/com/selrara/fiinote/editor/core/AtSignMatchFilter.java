package com.selrara.fiinote.editor.core;

import android.text.util.Linkify;

final class AtSignMatchFilter implements Linkify.MatchFilter {
	@Override
	public final boolean acceptMatch(CharSequence source, int start, int end) {
        // Rejects a match directly preceded by '@'. A match at index 0 is always accepted.
        return start == 0 || source.charAt(start - 1) != '@';
    }
}
