/*
 * Opens a dropdown under the volume dialog's title button listing the five volume steps, with the
 * current step selected. The chosen item goes to VolumeSelectListener.
 */
package com.selrara.fiinote.editor;

import android.view.View;
import android.widget.Button;

import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class VolumeMenuClickListener implements View.OnClickListener {
		final VoiceRecorder recorder;
		final Button button;
		VolumeMenuClickListener(VoiceRecorder recorderActivity, Button button2) {
			recorder = recorderActivity;
			button = button2;
		}

		@Override
		public final void onClick(View v) {
			// The popup is 130 dp wide in pixels, widened to the button's width if the button is
			// wider.
			int w = (int) (130*AppSettings.density);
			String[] select = new String[5];
			select[0] = recorder.activity.getString(R.string.option_default);

			// Entries 1 to 4 show the step minus 100; for example, 500 becomes +400%.
			for(int b=1;b<5;b++) select[b] = "+"+(recorder.volumeSteps[b]-100)+"%";

			// The position of the current volume in volumeSteps marks the selected row.
			int crv = FileUtils.indexOf(recorder.volumeSteps, recorder.volume);
			VolumeSelectListener callback =new VolumeSelectListener( this);			
			int bw = button.getWidth();
			if(w < bw) w = bw;
			SelectableArrayAdapter<String> adapter = new SelectableArrayAdapter<String>(recorder.activity, R.layout.simple_spinner_item, R.id.text, select);
			PopupList r = new PopupList(recorder.activity,adapter, crv, w);
			r.listContainer = callback;
			r.popup.setClippingEnabled(false);
			// Once the button is laid out, the x offset (bw - w)/2 centres the popup under it; for
			// example, w 260 and bw 200 give -30. The y offset lifts it 10 dp.
			r.popup.showAsDropDown(button, bw > 0 ? (-w+bw)/2:0, (int)(-10*AppSettings.density));			
		}
	}
