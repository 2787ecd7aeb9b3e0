/*
 * Reveals guide text step by step: each message adds one character and reschedules itself 70 ms
 * later. For example, a 40-character text shows 2 through 20 characters, then the whole text at
 * count 21; the cap of 30 applies to longer texts.
 */
package com.selrara.fiinote.commonviews;

import android.os.Handler;
import android.os.Message;

final class GuideHandler extends Handler
{
	final GuideController controller;
	GuideHandler(GuideController controller)
	{
		this.controller = controller;
	}

	public final void handleMessage(Message msg)
	{
		if(!controller.activity.isFinishing())
		{
			controller.charCount ++;
			if(controller.charCount > controller.fullText.length() / 2 || controller.charCount > 30)
			{
				controller.textView.setText(controller.fullText);
				return;
			}
			controller.textView.setText(controller.fullText.subSequence(0, controller.charCount));
			
			controller.handler.sendEmptyMessageDelayed(1, 70);
		}
	}

}
