/*
 * Opens the font-size popup under the guide's size button. It inflates the resize layout and sets
 * the seek bar and label to the step matching the previewed percent. Later changes go to
 * FontSizeSeekBarListener, which writes back into the controller.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.android.DropdownPopupWindow;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

final class GuideToggleListener implements View.OnClickListener
{
	final GuideController controller;

	GuideToggleListener(GuideController controller)
	{
		this.controller = controller;
	}

	public final void onClick(View arg0)
	{
		Context context = arg0.getContext();
				
		// Inflate the popup with the size being previewed, then restore the saved one
		int old = AppSettings.getInstance(context).textSizePercent;
		AppSettings.getInstance(context).textSizePercent = controller.fontPercent;
		View view = ViewInflater.inflate4(context, R.layout.menu_drop_resize);
		AppSettings.getInstance(context).textSizePercent = old;


		// This fills the shared null slot 0 with localized text. It must run before any lookup of
		// label 0, including the ones in FontSizeSeekBarListener.
		GuideController.SIZE_LABELS[0] = context.getString(R.string.default_label);
		TextView label = (TextView) view.findViewById(R.id.fontText);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.fontSeek);
		// A percent not in the table falls back to the last step through indexOfPercent.
		int pos = GuideController.indexOfPercent(controller.fontPercent);
		seekBar.setProgress(pos);
		label.setText(GuideController.SIZE_LABELS[pos]);
		label.setSelected(true);
		label.setTextColor(ThemePaints.defaultColor);
		seekBar.setOnSeekBarChangeListener(new FontSizeSeekBarListener(controller, label, context));

		// The popup is 158 by 80 dp. The x offset centres it under the button; for example, a 200
		// px button at density 1 gives (200 − 158) / 2 = 21.
		PopupWindow popup = new DropdownPopupWindow(view, (int) (158 * AppSettings.density), (int) (80 * AppSettings.density), true);
		popup.setOutsideTouchable(true);
		// An empty background drawable together with outside-touchable lets a tap outside the
		// popup dismiss it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popup.showAsDropDown(arg0, (int) ((arg0.getWidth() - 158 * AppSettings.density) / 2), 0);
	}
}
