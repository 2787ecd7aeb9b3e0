/*
 * Handles the OK button of the zoom input dialog. It parses the typed percentage and applies it to
 * the note editor when the value lies between 10 and 2500. Otherwise it shows an error and keeps
 * the dialog open.
 */
package com.selrara.fiinote.dialog;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class InputApplyListener implements android.view.View.OnClickListener
{

    final ZoomInputDialog owner;

    InputApplyListener(ZoomInputDialog zoomInputDialog)
    {
        owner = zoomInputDialog;
    }

	@Override
	public final void onClick(View view) {
        String text = owner.input.getText().toString().trim();
        int zoom = 100;
        try {
        	zoom = Integer.parseInt(text);
        }
        catch(Exception ex)
        {
        	// Non-numeric input, including empty text, shows the range error and leaves the dialog
        	// open.
        	owner.input.setError(String.format(owner.note.getString(R.string.zoom_level_input_error), 10, 2500));
        	return;
        }
        
        if(zoom >= 10 && zoom <= 2500)
        {
        	owner.note.modified = true;
	        // The percentage becomes a scale factor: 250 gives 2.5f and 10 gives 0.1f.
	        owner.note.editor.zoom = zoom/100f;
	        owner.note.editor.requestLayout();
	        owner.note.editor.layerCache.setState(0);
	        owner.note.refresh();
	        // The raw percentage is stored as the default only when the save-default view is
	        // selected.
	        if(owner.saveDefault.isSelected())
	        	AppSettings.saveZoom(zoom);
        	FileUtils.hideKeyboard(owner.input);
	    	owner.dialog.dismiss();
        }
        else
        {
        	owner.input.setError(String.format(owner.note.getString(R.string.zoom_level_input_error), 10, 2500));
        	return;
        }
		
	}
	
}
