package com.selrara.fiinote.editor.gesture;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.util.FileUtils;

/**
 * Type spinner of the edit dialog; shows the value field that the chosen type takes, like
 * GestureTypeSelectedListener on the create screen. The stored value stays in the field.
 */
final class EditTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	final GestureEditDialog owner;

	EditTypeSelectedListener(GestureEditDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		final int actionType = pos + 1;
		if (actionType == 18) {
			owner.valueEdit.setVisibility(View.GONE);
			owner.valueSpinner.setVisibility(View.VISIBLE);
			if (!owner.spinnerUsed) {
				owner.spinnerUsed = true;
				owner.spinnerValues = CreateGestureActivity.populateAppSpinner(owner.valueSpinner.getContext(), owner.valueSpinner, null);
			}
			return;
		}
		owner.valueSpinner.setVisibility(View.GONE);
		if (actionType <= 9) {
			owner.valueEdit.setVisibility(View.VISIBLE);
		} else {
			FileUtils.hideKeyboard(owner.valueEdit);
			owner.valueEdit.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
