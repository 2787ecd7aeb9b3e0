/*
 * Drives the repeat loop of a held press. Each message runs the action and queues the next one, 10
 * ms apart for the instant variant and 80 ms otherwise.
 */
package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;

final class TouchRepeatHandler extends Handler
{
	
	final TouchRepeatListener owner;

	TouchRepeatHandler(TouchRepeatListener owner)
	{
		this.owner = owner;
	}

	public final void handleMessage(Message msg)
	{
		// Marking clicked stops ACTION_UP from running the action once more after a repeat has
		// run.
		if(!owner.clicked)
			owner.clicked = true;
		if(owner.target == null)
		{
			owner.action.perform();

			sendMessageDelayed(
				Message.obtain(this, 2, msg.obj),
				owner.instant ? 10 : 80);
		}
	}

}
