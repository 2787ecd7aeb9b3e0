package com.selrara.fiinote.util;

import android.text.Html;
import android.text.Spanned;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * HTML helpers for export and rich paste.
 */
public final class StringUtils {
	/** The HTML of a pasted clip as styled text; the plain text when the HTML shows nothing. */
	public static CharSequence combine(String html, CharSequence plain) {
		Spanned styled = Html.fromHtml(html);
		return styled.toString().trim().length() == 0 ? plain : styled;
	}

	public static String spannedToHtml(Spanned text) {
		return Html.toHtml(text);
	}

	/**
	 * Wraps an HTML fragment in a page that names charset, and writes chars the charset cannot
	 * encode as numeric character references.
	 */
	public static String encodeText(String html, String charset) {
		CharsetEncoder encoder = Charset.forName(charset).newEncoder();
		StringBuilder sb = new StringBuilder(html.length() + 160);
		sb.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=")
				.append(charset).append("\"></head><body>");
		for (int i = 0; i < html.length(); ) {
			int cp = html.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			if (encoder.canEncode(ch)) {
				sb.append(ch);
			} else {
				sb.append("&#").append(cp).append(';');
			}
			i += ch.length();
		}
		return sb.append("</body></html>").toString();
	}
}
