/*
 * Resizes the views of the list-item layout to density-scaled pixel sizes, but only when
 * applyLayout receives that layout's id; any other id leaves the view untouched. Each size is a dp
 * figure multiplied by AppSettings.density and truncated to int, and text sizes are divided by
 * scaledDensity.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class ListItemLayout implements ViewConfigurer {
  @Override
  public final void applyLayout(View v, int id) {
    if(id == R.layout.fiinote_listitem) {
      LinearLayout lik = (LinearLayout) v.findViewById(R.id.listitem2_content_holder);
      LayoutParams lp = lik.getLayoutParams();
      lp.width = LayoutParams.MATCH_PARENT;
      // The int cast truncates, so at density 2.625 the 38 dp height becomes 99.75 and then 99 px.
      lp.height = (int)(38*AppSettings.density);
      lik.setLayoutParams(lp);

      ImageView img = (ImageView) v.findViewById(R.id.listitem2_icon_holder);
      // The LinearLayout.LayoutParams cast only succeeds if the icon's parent is a LinearLayout.
      LinearLayout.LayoutParams lp_orignal = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp_orignal.width = (int)(38*AppSettings.density);
      lp_orignal.height = (int)(38*AppSettings.density);
      // Calling setLayoutParams after changing the params in place is what asks the view to lay
      // out again.
      img.setLayoutParams(lp_orignal);

      img = (ImageView) v.findViewById(R.id.listitem2_sicon_holder);
      lp_orignal = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp_orignal.width = (int)(38*AppSettings.density);
      lp_orignal.height = (int)(38*AppSettings.density);
      img.setLayoutParams(lp_orignal);

      TextView tv = (TextView) v.findViewById(android.R.id.text1);
      tv.setPadding((int)(5*AppSettings.density), 0, (int)(5*AppSettings.density), 0);
      lp_orignal = (LinearLayout.LayoutParams)tv.getLayoutParams();
      // A width of 0 hands the text view's width to the parent LinearLayout's weights.
      lp_orignal.width = 0;
      lp_orignal.height = (int)(38*AppSettings.density);
      tv.setLayoutParams(lp_orignal);
      // setTextSize reads its value as sp, which Android multiplies by scaledDensity, so dividing
      // cancels the font scale: density 2 and scaledDensity 2.6 give 30/2.6 ≈ 11.5 sp, drawn as 30
      // px.
      tv.setTextSize((AppSettings.density*15)/AppSettings.scaledDensity);
    }
  }
}
