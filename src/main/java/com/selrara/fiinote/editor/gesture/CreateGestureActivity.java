/*
 * Screen for drawing a new gesture, naming it by an action type and a value, and adding it to the
 * shared gesture library. The type spinner's 1-based position picks the type, and
 * GestureTypeSelectedListener switches between a text field and an app spinner that
 * populateAppSpinner fills with launcher apps. addGesture builds the name with
 * GestureLoader.buildName, saves the library and finishes with a result. The drawn gesture
 * survives recreation through the instance-state methods under the key gesture.
 */
package com.selrara.fiinote.editor.gesture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.Arrays;
import java.util.List;

public class CreateGestureActivity extends Activity {
    Gesture gesture;
    View saveButton;
    Spinner valueSpinner;
    EditText valueEdit;
    private Spinner typeSpinner;
    
    /**
     * Set by GestureTypeSelectedListener so the app list is queried only once per activity.
     */
    boolean spinnerPopulated;
    /**
     * Values from populateAppSpinner, index-aligned with valueSpinner positions; null when no
     * launcher app was found.
     */
    String[] spinnerValues;
    private GestureLoader loader;
    
	/**
	 * Lists launcher activities as labels for the given Spinner or AlertDialog.Builder and returns
	 * the matching values, each package;activity;label, in the same sorted order so that a
	 * position selects a value. Returns null, and sets no adapter, when the query finds nothing.
	 */
	public static String[] populateAppSpinner(Context ctx,Object who,String initVal){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = ctx.getPackageManager();
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		if(pkgAppsList == null || pkgAppsList.size() == 0 ){
			return null;
		}
		final int count = pkgAppsList.size();
		String[] spinnerValues = new String[count];
		String[] spinnerTexts = new String[count];
		int validCount=0;
		for(ResolveInfo ri : pkgAppsList){
			CharSequence cs = ri.loadLabel(pm);
			// A missing label falls back to the activity class name. An entry is dropped only when
			// that name is null too, and the arrays are then cut to the kept count.
			String name = (cs==null)?ri.activityInfo.name:cs.toString();
			if(name != null){
				spinnerTexts[validCount] = name;
				spinnerValues[validCount] = ri.activityInfo.applicationInfo.packageName +";"+ri.activityInfo.name+";"+name;
				validCount++;
			}
		}
		if(validCount!=count){
			spinnerTexts = Arrays.copyOf(spinnerTexts, validCount);
			spinnerValues = Arrays.copyOf(spinnerValues, validCount);
		}else{
			validCount=count;
		}
		
		// Exchange sort by FileUtils.compare on the labels, swapping the values alongside so each
		// label keeps its value.
		for(int i=0;i<validCount;i++){
			for(int j=i+1;j<validCount;j++){
				if(FileUtils.compare(spinnerTexts[i], spinnerTexts[j]) > 0 ){
					String t =spinnerTexts[i];
					spinnerTexts[i]=spinnerTexts[j];
					spinnerTexts[j]=t;
					t =spinnerValues[i];
					spinnerValues[i]=spinnerValues[j];
					spinnerValues[j]=t;
				}
			}
		}
		int selected=0;
		// The initial selection is the position whose value equals initVal, or the first entry
		// when none does.
		if(initVal != null){
			for(int i=0;i<validCount;i++){
				if(initVal.equals(spinnerValues[i])){
					selected = i;
					break;
				}
			}
		}
		SelectableArrayAdapter adapter = new SelectableArrayAdapter(ctx,R.layout.simple_list_item_1m,android.R.id.text1, spinnerTexts);
		// Any who that is not a Spinner is cast to AlertDialog.Builder, which receives the adapter
		// with an AppSelectClickListener and a title.
		if(who instanceof Spinner){
			((Spinner)who).setAdapter(adapter );
			((Spinner)who).setSelection(selected);
		}else{
			((AlertDialog.Builder)who).setAdapter(adapter,new AppSelectClickListener()).setTitle(R.string.ci_select_app);
		}
		return spinnerValues;
	}
    public void addGesture(View v) {
        if (gesture != null) {
            // Types are 1-based positions; type 18 takes its value from the app spinner, all
            // others from the trimmed text field.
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
            // A null name leaves the screen open with an error: a toast for the app spinner, or a
            // field error otherwise.
            if(name == null){
            	if(gt == 18){
            		Toast.makeText(this, R.string.ci_wrong, Toast.LENGTH_SHORT).show();
            	}else{
            		valueEdit.setError(getString(R.string.ci_wrong));
            	}
            	return;
            }
            
            GestureLibrary store = AppSettings.getGestureLibrary();
            store.addGesture(name, gesture);
            Account account = Account.current();
            // The save and the dirty mark run under the account's sync lock, when there is one.
            if(account != null){
            	synchronized (account.syncLock) {
            		store.save();
            		account.lastModified = System.currentTimeMillis();
            		account.flush(true);
				}
            }else{
            	store.save();
            }
            setResult(RESULT_OK);
            Toast.makeText(this, getString(R.string.gc_toast), Toast.LENGTH_LONG).show();
        } else {
            // With nothing drawn, the result is canceled.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public void cancelGesture(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoragePaths.initDirs(this);
        setContentView(R.layout.advanced_gestures_creation);
        saveButton = findViewById(R.id.cancel);
        
        typeSpinner = (Spinner) findViewById(R.id.SYM);
        valueSpinner = (Spinner) findViewById(R.id.action_mode_close_button);
        valueEdit = (EditText) findViewById(R.id.et__);
        
        loader = new GestureLoader(this);
        SelectableArrayAdapter typeAdapter = new SelectableArrayAdapter<String>(this, R.layout.simple_list_item_1m, android.R.id.text1, loader.typeLabels);

        typeSpinner.setAdapter(typeAdapter);
        // Position 8 preselects type 9.
        typeSpinner.setSelection(8);
        typeSpinner.setOnItemSelectedListener(new GestureTypeSelectedListener(this));
        
        GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
        overlay.addOnGestureListener(new GestureDrawListener(this));
        overlay.addOnGesturePerformedListener(new GesturePerformedListener(this));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        gesture = savedInstanceState.getParcelable("gesture");
        if (gesture != null) {
            final GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
            // Posting defers RestoreGestureRunnable to the overlay's message queue, so it runs
            // after this call returns.
            overlay.post(new RestoreGestureRunnable(this, overlay));
            saveButton.setEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a drawn gesture is stored; the restore side checks for null under the same key.
        if (gesture != null) {
            outState.putParcelable("gesture", gesture);
        }
    }
    
}
