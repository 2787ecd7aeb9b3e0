/*
 * Callback that TouchRepeatListener runs on a tap, and again on each repeat while the view is
 * held.
 */
package com.selrara.fiinote.commonviews;

public interface TouchRepeatAction
{
	void perform();
}
