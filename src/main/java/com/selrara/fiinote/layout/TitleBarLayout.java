/*
 * Sizes the title bar's children when applyLayout receives the title-bar layout id: first an outer
 * row placed in a RelativeLayout, then four children whose params are cast to
 * LinearLayout.LayoutParams. In each block the params are fetched, cast to the parent's params
 * type, changed in place, and passed back through setLayoutParams.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.editor.topmenu.TitleTextView;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class TitleBarLayout implements ViewConfigurer {
  @Override
  public final void applyLayout(View v, int id) {
    if(id == R.layout.fiinote_titlebar) {
      LinearLayout l = (LinearLayout) v.findViewById(R.id.st_title1);
      LayoutParams lp = l.getLayoutParams();
      // p and lp are the same object, so the bottom margin set through p is carried by
      // setLayoutParams(lp). The cast fails unless the parent is a RelativeLayout.
      RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) lp;
      p.width = LayoutParams.MATCH_PARENT;
      p.height = LayoutParams.MATCH_PARENT;
      p.bottomMargin = (int)(15*AppSettings.density);
      l.setLayoutParams(lp);
      AddBtn ab  = (AddBtn) v.findViewById(R.id.sb_title);
      lp = ab.getLayoutParams();
      LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) lp;
      // A fixed 42 dp width, which is 63 px at density 1.5.
      p2.width = (int) (42 * AppSettings.density);
      p2.height= LayoutParams.MATCH_PARENT;
      ab.setLayoutParams(lp);
      TitleTextView ttv  = (TitleTextView) v.findViewById(R.id.title);
      lp = ttv.getLayoutParams();
      p2 = (LinearLayout.LayoutParams) lp;
      // A width of 0 relies on a layout weight, so the title stretches across whatever width the
      // fixed 42, 63 and 45 dp siblings leave, minus its 15 dp right margin.
      p2.width = 0;
      p2.height= LayoutParams.MATCH_PARENT;
      p2.rightMargin = (int) (15 * AppSettings.density);
      ttv.setLayoutParams(lp);
      TextView btg  = (TextView) v.findViewById(R.id.buttonaddgroup);
      lp = btg.getLayoutParams();
      LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) lp;
      p3.width = (int) (63 * AppSettings.density);
      p3.height= LayoutParams.MATCH_PARENT;
      btg.setLayoutParams(lp);
      ImageView b = (ImageView) v.findViewById(R.id.buttoncool);
      lp  = b.getLayoutParams();
      p2 = (LinearLayout.LayoutParams) lp;
      p2.width = (int) (45 * AppSettings.density);
      p2.height = LayoutParams.MATCH_PARENT;
      b.setLayoutParams(lp);
    }
  }
}
