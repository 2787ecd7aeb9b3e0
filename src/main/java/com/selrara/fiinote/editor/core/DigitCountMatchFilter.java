/*
 * Linkify match filter that keeps a match only if it contains at least five digits.
 */
package com.selrara.fiinote.editor.core;

import android.text.util.Linkify;

final class DigitCountMatchFilter implements Linkify.MatchFilter {
	@Override
	public final boolean acceptMatch(CharSequence source, int start, int end) {
        int count = 0;
		for(; start < end; ++start) {
            // Returns at the fifth digit, so "555-1234" is accepted while "12-34" (four digits)
            // falls through to false.
            if(Character.isDigit(source.charAt(start)) && ++count >= 5) {
                return true;
            }
        }
        return false;
    }
}
