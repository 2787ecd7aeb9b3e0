/*
 * When applyLayout receives that layout id, gives the top-menu edit bar a fixed 47 dp height and
 * sizes its title field and image button. If the bar is the field's parent, MATCH_PARENT less the
 * 12 dp top and bottom margins leaves the field 23 dp tall.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.editor.topmenu.BackEditText;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class TopMenuEditLayout implements ViewConfigurer {
  @Override
  public final void applyLayout(View v, int id) {
    if(id == R.layout.fiinote_topmenuedit) {
      LinearLayout l = (LinearLayout) v.findViewById(R.id.topmenuedit);
      // The cast requires the bar itself to sit in a LinearLayout.
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) l.getLayoutParams();
      lp.width = LayoutParams.MATCH_PARENT;
      lp.height = (int)(47*AppSettings.density);
      l.setLayoutParams(lp);

      BackEditText bt = (BackEditText) v.findViewById(R.id.topmenuedit_title);
      // The 6 dp left padding sits inside the 6 dp left margin set below, so the text starts 12 dp
      // in.
      bt.setPadding((int)(6*AppSettings.density), 0, (int)(5*AppSettings.density), 0);
      LinearLayout.LayoutParams lp_orignal = (LinearLayout.LayoutParams)bt.getLayoutParams();
      lp_orignal.width = 0;
      lp_orignal.height = LinearLayout.LayoutParams.MATCH_PARENT;
      lp_orignal.leftMargin = (int)(6*AppSettings.density);
      lp_orignal.topMargin = (int)(12*AppSettings.density);
      lp_orignal.bottomMargin = (int)(12*AppSettings.density);
      bt.setLayoutParams(lp_orignal);
      // 13 dp of text, since dividing by scaledDensity undoes the sp scaling that setTextSize
      // applies.
      bt.setTextSize((AppSettings.density*13)/AppSettings.scaledDensity);
      ImageView imgv = (ImageView) v.findViewById(R.id.buttonmore);
      lp_orignal = (LinearLayout.LayoutParams)imgv.getLayoutParams();
      // A fixed 45 dp width at full bar height; together with the field's width of 0, this leaves
      // the field the rest of the row.
      lp_orignal.width = (int)(45*AppSettings.density);
      lp_orignal.height = LinearLayout.LayoutParams.MATCH_PARENT;
      imgv.setLayoutParams(lp_orignal);
    }
  }
}
