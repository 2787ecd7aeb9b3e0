/*
 * Adjusts CreateGestureActivity's value input whenever the type spinner changes, where the type is
 * the position plus one.
 */
package com.selrara.fiinote.editor.gesture;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.util.FileUtils;

final class GestureTypeSelectedListener implements AdapterView.OnItemSelectedListener{
	final CreateGestureActivity activity;
	
	@Override
	public final void onItemSelected(AdapterView<?> arg0, View activeView,
			int pos, long arg3) {
		final int actionType = pos+1;
		// type 18 launches an app chosen from the spinner
		if(actionType == 18){
			activity.valueEdit.setVisibility(View.GONE);
			activity.valueSpinner.setVisibility(View.VISIBLE);
			
			
			// The flag is set before populating, so the app list is queried at most once, even
			// when the query returns null.
			if(!activity.spinnerPopulated ){
				activity.spinnerPopulated = true;
				activity.spinnerValues = CreateGestureActivity.populateAppSpinner(activity.valueSpinner.getContext(), activity.valueSpinner,null);
			}
			
			return;
		}
		
		activity.valueSpinner.setVisibility(View.GONE);
		// Types 1 to 7 show the field preset to 1, types 8 and 9 show it empty, and every other
		// type hides it along with the keyboard.
		if(actionType <= 7){
			activity.valueEdit.setText("1");
			activity.valueEdit.setVisibility(View.VISIBLE);
		}else if(actionType ==  8 || actionType == 9 ){
			activity.valueEdit.setText("");
			activity.valueEdit.setVisibility(View.VISIBLE);
		}else {
			FileUtils.hideKeyboard(activity.valueEdit);
			activity.valueEdit.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
		
	}

	GestureTypeSelectedListener(CreateGestureActivity activity){
		this.activity = activity;
	}
}
