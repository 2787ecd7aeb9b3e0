/*
 * Handles the guide's OK button. It caps the previewed percent to what fits the screen, then
 * either saves a changed size and restarts the app, or closes the guide by sliding (full guide) or
 * fading (short guide).
 */
package com.selrara.fiinote.commonviews;

import android.util.DisplayMetrics;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.util.FileUtils;

final class GuideClickListener implements View.OnClickListener
{
	final GuideController controller;
	final boolean active;
	GuideClickListener(GuideController controller, boolean active)
	{
		this.controller = controller;
		this.active = active;
	}

	public final void onClick(View arg0)
	{
		DisplayMetrics dm = controller.activity.getResources().getDisplayMetrics();
		
		// fitPercent returns a percent, not an index. For example, if it returns 115, a preview of
		// 125 is lowered to 115 before the comparison below.
		int idx = GuideController.fitPercent(dm);
		if(controller.fontPercent > idx)
			controller.fontPercent = idx;
		
		if(controller.fontPercent != AppSettings.getInstance(controller.activity).textSizePercent)
		{
			AppSettings.setTextSizePercent(controller.fontPercent);
			// The size cache is cleared and settings are fetched again before the editor defaults
			// are reset, so the restart starts from the new percent.
			AppSettings.sizeCache = null;
			AppSettings.getInstance(controller.activity);
			EditorDefaults.reset();

			FileUtils.restartApp(controller.activity, false);
		}
		else if(active)
		{
			controller.dismiss();
		}
		else
			controller.hide();
	}
}
