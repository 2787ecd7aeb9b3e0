/*
 * Clickable span whose action code chooses what a tap does. 0 opens the folder "##notes/<id>" and
 * restarts the navigation stack; -1 shows the stats text and hides the chart; -2 does the reverse.
 * Any other value becomes filter type action + 9, so 1 gives 10. Negative codes are translucent
 * grey, 0 is solid green, and the grey shade depends on whether the paint is opaque black.
 */
package com.selrara.fiinote.browser;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.selrara.fiinote.storage.NavHelper;

final class NoteLinkSpan extends ClickableSpan {

    private String noteId;
    private int action;
    final BrowserActivity activity;

    public NoteLinkSpan(BrowserActivity activity, String noteId, int action) {
        this.activity = activity;
        this.noteId = noteId;
        this.action = action;
    }

    @Override
    public final void onClick(View widget) {
    	if (action == 0) {
        	activity.switchFolder("##notes/" + noteId, -1);
            Intent t = activity.getIntent();
            if (t != null) {
                NavHelper.clearStack();
    			// cloneFilter keeps only the intent's filter fields, not its extras, before the
    			// data is replaced.
    			t = t.cloneFilter();
    			t.setData(Uri.parse("fiinote_find://n9"));
    			NavHelper.push(t, 2, 2);
            }
    	} else if (action == -1) {
    		activity.statsText.setVisibility(View.VISIBLE);
    		activity.chartView.setVisibility(View.INVISIBLE);
    	} else if (action == -2) {
    		activity.statsText.setVisibility(View.INVISIBLE);
    		activity.chartView.setVisibility(View.VISIBLE);
    	} else
        	activity.setFilterType(action + 10 - 1);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
    	if (action < 0) {
    		ds.setColor((ds.getColor() == 0xff000000) ? 0x80333333 : 0x80cccccc);
    	} else {
    		ds.setColor((action == 0) ? 0xff619a13 : (ds.getColor() == 0xff000000) ? 0xa0333333 : 0xa0cccccc);
    	}
    }
}
