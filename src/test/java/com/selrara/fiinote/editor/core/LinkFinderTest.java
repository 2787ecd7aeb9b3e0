package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.Editable;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LinkFinderTest {

	/** The link the editor's context menu offers for a caret at index caret of a one-line text. */
	private static String linkAt(String line, int caret) throws Exception {
		Method findLink = TextSelectionController.class.getDeclaredMethod("findLink", Editable.class, int.class, int.class, int.class, int.class);
		findLink.setAccessible(true);
		SearchMatch match = (SearchMatch) findLink.invoke(null, new FiiSpannableStringBuilder(line), 0, line.length(), caret, caret);
		return match == null ? null : match.replacement;
	}

	@Test
	public void urlMailAndPhoneUnderTheCaretAreFound() throws Exception {
		assertEquals("http://www.example.com", linkAt("see www.example.com today", 8));
		assertEquals("https://Example.com/x", linkAt("go HTTPS://Example.com/x", 10));
		// The host part of an address is no web link: the caret in it finds the address.
		assertEquals("mailto:ann@example.com", linkAt("mail ann@example.com now", 12));
		assertEquals("tel:5551234567", linkAt("call 555-123-4567 now", 8));
	}

	@Test
	public void shortNumbersAndPlainWordsAreNoLinks() throws Exception {
		assertNull(linkAt("room 1234 today", 6));
		assertNull(linkAt("see www.example.com today", 1));
	}
}
