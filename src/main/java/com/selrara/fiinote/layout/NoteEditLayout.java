/*
 * When given the note-editor layout id, sets the text container's padding, two text sizes, and the
 * edit field's size and margin from AppSettings.density; other ids do nothing.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class NoteEditLayout implements ViewConfigurer {
  @Override
  public final void applyLayout(View v, int id) {
    if(id == R.layout.fiinote_editorview) {
      LinearLayout l1 = (LinearLayout) v.findViewById(R.id.text_container);
      l1.setPadding((int)(AppSettings.density*10), (int)(AppSettings.density*10), (int)(AppSettings.density*10), (int)(AppSettings.density*10));
      // This lookup uses an id from the androidx loader R class, so the layout must hold a
      // TextView under that id.
      TextView tv = (TextView) v.findViewById(androidx.loader.R.id.tag_transition_group);
      tv.setTextSize((AppSettings.density*16)/AppSettings.scaledDensity);
      EditText et = (EditText) v.findViewById(R.id.contenttext);
      // The cast requires the edit field's parent to be a LinearLayout.
      LinearLayout.LayoutParams lp_orignal = (LinearLayout.LayoutParams)et.getLayoutParams();
      lp_orignal.width = LinearLayout.LayoutParams.MATCH_PARENT;
      lp_orignal.height = LinearLayout.LayoutParams.MATCH_PARENT;
      lp_orignal.topMargin = (int)(10*AppSettings.density);
      et.setLayoutParams(lp_orignal);
      // 14 dp of text, kept at density pixels whatever the font scale, because of the division by
      // scaledDensity.
      et.setTextSize((AppSettings.density*14)/AppSettings.scaledDensity);
    }
  }
}
