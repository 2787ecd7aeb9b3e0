/*
 * Dialog that edits an existing gesture's type and value, prefilled by splitting its current name
 * with GestureLoader. On OK it renames the gesture through the owning GestureBuilderActivity. The
 * context passed in must be that activity, because the constructor casts it.
 */
package com.selrara.fiinote.editor.gesture;

import android.app.AlertDialog;
import android.content.Context;
import android.gesture.Gesture;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.wallet.univer.R;

public final class GestureEditDialog{
    private Gesture gesture;
    private Spinner typeSpinner;
    Spinner valueSpinner;
    EditText valueEdit;
    AlertDialog dialog;
    
    final GestureBuilderActivity activity;
    
    boolean spinnerUsed;
    String[] spinnerValues;
    
    public GestureEditDialog(Context ctx,Gesture gesture,String origName) {
    	this.activity = (GestureBuilderActivity)ctx;
        this.gesture = gesture;
        View layout = LayoutInflater.from(ctx).inflate(R.layout.dialog_content, null);
        
        dialog = new AlertDialog.Builder(ctx).setView(layout).setTitle(R.string.gesture_edit)
        		.setNegativeButton(android.R.string.cancel,  new CancelDialogClickListener(this))
                .setPositiveButton(android.R.string.ok,  new OkDialogClickListener(this))
             .setCancelable(false).create();
        
        typeSpinner = (Spinner) layout.findViewById(R.id.SYM);
        valueSpinner = (Spinner) layout.findViewById(R.id.action_mode_close_button);
        valueEdit = (EditText) layout.findViewById(R.id.et__);
        
        SelectableArrayAdapter<String> typeSpinnerAdapter = new SelectableArrayAdapter<String>(activity, R.layout.simple_list_item_1m, android.R.id.text1, activity.loader.typeLabels);
        typeSpinner.setAdapter(typeSpinnerAdapter);
        typeSpinner.setOnItemSelectedListener(new EditTypeSelectedListener(this));
        
        // A name with no parsable type, where the parse gives 0, falls back to type 9; the spinner
        // position is the type minus one.
        int gt = GestureLoader.parseType(origName);
		if(gt==0){
			gt = 9;
		}
		typeSpinner.setSelection(gt-1);
		
		String name = GestureLoader.parseValue(origName);
		// For type 18 the value is an app entry, so the app spinner replaces the text field and is
		// populated with that value preselected.
		if(name != null){
			if(gt==18){
				valueEdit.setVisibility(View.GONE);
            	valueSpinner.setVisibility(View.VISIBLE);
            	this.spinnerUsed = true;
            	this.spinnerValues = CreateGestureActivity.populateAppSpinner(valueSpinner.getContext(), valueSpinner,name);
            }else{
            	valueEdit.setText(name);
            }
		}
    }
    /**
     * The buttons exist only once the dialog is shown. Listeners set directly on them replace the
     * builder's handlers, which would otherwise dismiss the dialog on every press.
     */
    final void bindDialogButtons(){
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OkButtonClickListener(this));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelButtonClickListener(this));
    }
    public final void show(){
    	// API 8 and later bind the buttons from the show listener; older versions bind them right
    	// after show returns.
    	if(Build.VERSION.SDK_INT>=8){
    		dialog.setOnShowListener(new DialogShowListener(this));
    	}
        dialog.show();
        if(Build.VERSION.SDK_INT<8){
        	bindDialogButtons();
        }
    }
    public final void confirm() {
    	final int gt = typeSpinner.getSelectedItemPosition()+1;
        
        String name = null;
        if(gt == 18){
        	final int spinnerPos =  valueSpinner.getSelectedItemPosition();
        	if(spinnerValues != null &&  spinnerPos >=0 && spinnerPos < spinnerValues.length ){
        		name = GestureLoader.buildName(gt, spinnerValues[spinnerPos]);
        	}
        }else{
        	name = GestureLoader.buildName(gt,valueEdit.getText().toString().trim());
        }
        
        // An invalid name keeps the dialog open with an error; only a valid name renames the
        // gesture and dismisses the dialog.
        if(name == null){
        	if(gt == 18){
        		Toast.makeText(activity, R.string.ci_wrong, Toast.LENGTH_SHORT).show();
        	}else{
        		valueEdit.setError(activity.getString(R.string.ci_wrong));
        	}
            return;
        }
        
        activity.renameGesture(gesture, name);
        dialog.dismiss();
    }
}
