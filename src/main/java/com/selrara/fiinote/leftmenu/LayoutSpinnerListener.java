/*
 * Reacts to the page-layout spinner: a new choice redraws the editor when the host is FiiNote and
 * stores the chosen position as the layout index.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class LayoutSpinnerListener implements AdapterView.OnItemSelectedListener {
	final LeftMenuPanel2 menu;
	final Activity activity;
	
	LayoutSpinnerListener(final LeftMenuPanel2 menu, final Activity activity){
		this.menu = menu;
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
		if(activity instanceof FiiNote){
			((FiiNote)activity).editor.invalidate();
		}
		// pos indexes the labels from LeftMenuPanel2.buildLabels, so it follows the order of the
		// page_sizes array.
		AppSettings.setLayoutIndex(pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}

}
