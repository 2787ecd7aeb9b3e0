/*
 * Linkify transform filter that reduces the matched text to its digits and plus signs, so "+1
 * (555) 123" becomes "+1555123".
 */
package com.selrara.fiinote.editor.core;

import android.text.util.Linkify;
import android.util.Patterns;

import java.util.regex.Matcher;

final class DigitsTransformFilter implements Linkify.TransformFilter {
	@Override
	public final String transformUrl(Matcher match, String url) {
        return Patterns.digitsAndPlusOnly(match);
    }
}
