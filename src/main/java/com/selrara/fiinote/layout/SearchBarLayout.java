/*
 * Applies fixed density-scaled sizes to the many children of the edit-text alert layout when
 * applyLayout receives that layout id. The work runs as one straight sequence: look up each view,
 * take its layout params, overwrite width, height and margins, then write them back with
 * setLayoutParams so a relayout is requested. Three image-and-text pairs follow the same recipe.
 * Every text size is divided by scaledDensity, so the text scales with density rather than with
 * the user's font scale.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class SearchBarLayout implements ViewConfigurer {
  @Override
  public final void applyLayout(View v, int id) {
    if(id == R.layout.fiinote_alertview_edittext) {
      //scrollview
      ScrollView sv = (ScrollView)v.findViewById(R.id.scrollselection);
      // Only the base ViewGroup.LayoutParams type is used here, so any container type works; 220
      // dp at density 3 makes the view 660 px wide.
      LayoutParams lp = sv.getLayoutParams();
      lp.width = (int)(AppSettings.density*220);
      lp.height = LayoutParams.MATCH_PARENT;
      sv.setLayoutParams(lp);

      LinearLayout l1 = (LinearLayout)v.findViewById(R.id.etcontainer);
      // Padding is given as left, top, right, bottom: 10, 10, 5 and 0 dp.
      l1.setPadding((int)(AppSettings.density*10), (int)(AppSettings.density*10), (int)(AppSettings.density*5), 0);

      TextView dialogMessage = (TextView) v.findViewById(R.id.alertView);
      dialogMessage.setPadding(0, 0, 0, (int)(AppSettings.density*2));
      // Example: density 3 and scaledDensity 3.3 give 36/3.3 ≈ 10.9 sp, which renders at 36 px.
      dialogMessage.setTextSize((AppSettings.density*12)/AppSettings.scaledDensity);
      AutoCompleteTextView tv = (AutoCompleteTextView) v.findViewById(R.id.alertViewInput);
      // From here on each view's params are cast to LinearLayout.LayoutParams, so each view must
      // sit directly in a LinearLayout or a ClassCastException is thrown.
      LinearLayout.LayoutParams lp_orignal = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lp_orignal.width = LinearLayout.LayoutParams.MATCH_PARENT;
      lp_orignal.height = (int)(38*AppSettings.density);
      tv.setLayoutParams(lp_orignal);
      tv.setTextSize((AppSettings.density*13)/AppSettings.scaledDensity);

      ImageView img = (ImageView) v.findViewById(R.id.leftimage);
      // styleImageView runs before the padding and params are set, so the values below replace any
      // padding or size it applies.
      FileUtils.styleImageView(img);
      img.setPadding(0, 0, (int)(AppSettings.density*5), 0);
      lp_orignal = (LinearLayout.LayoutParams)img.getLayoutParams();
      // WRAP_CONTENT lets the drawable plus the 5 dp right padding set the width, while the height
      // is fixed at 38 dp, the same height the following text view gets.
      lp_orignal.width = LinearLayout.LayoutParams.WRAP_CONTENT;
      lp_orignal.height = (int)(38*AppSettings.density);
      img.setLayoutParams(lp_orignal);

      TextView iv = (TextView) v.findViewById(R.id.tv2);
      lp_orignal = (LinearLayout.LayoutParams)iv.getLayoutParams();
      // A width of 0 leaves this text view's width to its LinearLayout weight; without a weight it
      // would get no width.
      lp_orignal.width = 0;
      lp_orignal.height = (int)(38*AppSettings.density);
      iv.setLayoutParams(lp_orignal);
      iv.setTextSize((AppSettings.density*13)/AppSettings.scaledDensity);

      // The same image-then-text recipe repeats here and for the two numbered pairs below, so
      // change all of them together.
      img = (ImageView) v.findViewById(R.id.home);
      FileUtils.styleImageView(img);
      img.setPadding(0, 0, (int)(AppSettings.density*5), 0);
      lp_orignal = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp_orignal.width = LinearLayout.LayoutParams.WRAP_CONTENT;
      lp_orignal.height = (int)(38*AppSettings.density);
      img.setLayoutParams(lp_orignal);

      iv = (TextView) v.findViewById(R.id.homeAsUp);
      lp_orignal = (LinearLayout.LayoutParams)iv.getLayoutParams();
      lp_orignal.width = 0;
      lp_orignal.height = (int)(38*AppSettings.density);
      iv.setLayoutParams(lp_orignal);
      iv.setTextSize((AppSettings.density*13)/AppSettings.scaledDensity);

      img = (ImageView) v.findViewById(R.id.nimage_2);
      FileUtils.styleImageView(img);
      img.setPadding(0, 0, (int)(AppSettings.density*5), 0);
      lp_orignal = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp_orignal.width = LinearLayout.LayoutParams.WRAP_CONTENT;
      lp_orignal.height = (int)(38*AppSettings.density);
      img.setLayoutParams(lp_orignal);

      iv =  (TextView) v.findViewById(R.id.ntitle_2);
      lp_orignal = (LinearLayout.LayoutParams)iv.getLayoutParams();
      lp_orignal.width = 0;
      lp_orignal.height = (int)(38*AppSettings.density);
      iv.setLayoutParams(lp_orignal);
      iv.setTextSize((AppSettings.density*13)/AppSettings.scaledDensity);

      img = (ImageView) v.findViewById(R.id.nimage_3);
      FileUtils.styleImageView(img);
      img.setPadding(0, 0, (int)(AppSettings.density*5), 0);
      lp_orignal = (LinearLayout.LayoutParams)img.getLayoutParams();
      lp_orignal.width = LinearLayout.LayoutParams.WRAP_CONTENT;
      lp_orignal.height = (int)(38*AppSettings.density);
      img.setLayoutParams(lp_orignal);

      iv = (TextView) v.findViewById(R.id.ntitle_3);
      lp_orignal = (LinearLayout.LayoutParams)iv.getLayoutParams();
      lp_orignal.width = 0;
      lp_orignal.height = (int)(38*AppSettings.density);
      iv.setLayoutParams(lp_orignal);
      iv.setTextSize((AppSettings.density*13)/AppSettings.scaledDensity);

      View divider = v.findViewById(R.id.divider);
      lp_orignal = (LinearLayout.LayoutParams)divider.getLayoutParams();
      lp_orignal.width = LinearLayout.LayoutParams.MATCH_PARENT;
      // Each divider is 8 dp tall with 5 dp above and below, so it takes 18 dp of vertical space
      // in total.
      lp_orignal.height = (int)(8*AppSettings.density);
      lp_orignal.topMargin = (int)(5*AppSettings.density);
      lp_orignal.bottomMargin = (int)(5*AppSettings.density);
      divider.setLayoutParams(lp_orignal);

      divider = v.findViewById(R.id.divider2);
      lp_orignal = (LinearLayout.LayoutParams)divider.getLayoutParams();
      lp_orignal.width = LinearLayout.LayoutParams.MATCH_PARENT;
      lp_orignal.height = (int)(8*AppSettings.density);
      lp_orignal.topMargin = (int)(5*AppSettings.density);
      lp_orignal.bottomMargin = (int)(5*AppSettings.density);
      divider.setLayoutParams(lp_orignal);

      TextView term = (TextView) v.findViewById(R.id.imagesearchterm);
      // Only the text size changes here; this view's layout params stay as inflated.
      term.setTextSize((AppSettings.density*13)/AppSettings.scaledDensity);

      LinearLayout l = (LinearLayout) v.findViewById(R.id.imagesearchAltcon);
      lp_orignal = (LinearLayout.LayoutParams)l.getLayoutParams();
      lp_orignal.width = LayoutParams.MATCH_PARENT;
      lp_orignal.height = LayoutParams.WRAP_CONTENT;
      // The container fills the width, is as tall as its content, and has a 20 dp top margin.
      lp_orignal.topMargin = (int)(20*AppSettings.density);
      l.setLayoutParams(lp_orignal);

      Button b = (Button) v.findViewById(R.id.cancel);
      lp_orignal = (LinearLayout.LayoutParams)b.getLayoutParams();
      // The cancel and search buttons both use width 0, so the row's weights share the width
      // between them.
      lp_orignal.width = 0;
      lp_orignal.height = (int)(38*AppSettings.density);
      b.setLayoutParams(lp_orignal);
      b.setTextSize((AppSettings.density*13)/AppSettings.scaledDensity);

      b = (Button) v.findViewById(R.id.search_button);
      lp_orignal = (LinearLayout.LayoutParams)b.getLayoutParams();
      lp_orignal.width = 0;
      lp_orignal.height = (int)(38*AppSettings.density);
      b.setLayoutParams(lp_orignal);
      b.setTextSize((AppSettings.density*13)/AppSettings.scaledDensity);

      b = (Button) v.findViewById(R.id.alertViewPositive);
      lp_orignal = (LinearLayout.LayoutParams)b.getLayoutParams();
      // Unlike the two buttons above, this one fills its parent's width instead of depending on
      // weights.
      lp_orignal.width = LinearLayout.LayoutParams.MATCH_PARENT;
      lp_orignal.height = (int)(38*AppSettings.density);
      b.setLayoutParams(lp_orignal);
      b.setTextSize((AppSettings.density*13)/AppSettings.scaledDensity);
    }
  }
}
