/*
 * Resizes the views of an inflated pen panel menu so that every size, margin, padding and text
 * size is a fixed number multiplied by AppSettings.density. The single applyLayout method acts
 * only when given the pen_panel_menu layout id. It looks each view up by id, reads its layout
 * params, overwrites them and writes them back. It works top to bottom: the scroll container,
 * content padding and heading, then thirteen icon-and-label rows 38 units tall, a divider, and six
 * 40-unit square icons. Nothing is stored between calls, so the AppSettings static fields must
 * already be set when it runs.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

/**
 * Stateless ViewConfigurer with no fields, so one instance can be reused for any number of
 * inflated views.
 */
public final class PenPanelConfigurer
  implements ViewConfigurer
{
  /**
   * Adjusts paramView in place and returns nothing. paramInt selects the layout recipe, and only
   * one recipe exists. Every value comes from multiplying a constant by AppSettings.density and
   * casting to int, which truncates toward zero.
   */
  @Override
  public final void applyLayout(View paramView, int paramInt)
  {
    // Any other layout id leaves the view untouched. When the id matches, paramView must really
    // contain every id used below. findViewById returns null for an id it cannot find, and the
    // next dereference would then throw a NullPointerException partway through, leaving some views
    // resized and others not.
    if (paramInt == R.layout.pen_panel_menu)
    {
      // The scroll container gets a fixed width and fills its parent's height. Its params are
      // whatever type its parent uses, so only the base ViewGroup.LayoutParams fields are touched
      // here.
      ScrollView localScrollView = (ScrollView)paramView.findViewById(R.id.panel_scroll);
      ViewGroup.LayoutParams localLayoutParams1 = localScrollView.getLayoutParams();
      // Example: with density 2.75, 186 × 2.75 = 511.5, which truncates to 511 px.
      localLayoutParams1.width = ((int)(186.0F * AppSettings.density));
      // -1 is ViewGroup.LayoutParams.MATCH_PARENT.
      localLayoutParams1.height = -1;
      // Mutating the params object alone does not schedule a new layout pass. Handing it back
      // through setLayoutParams makes the view request one. Each block below follows the same
      // read, change, write-back order.
      localScrollView.setLayoutParams(localLayoutParams1);
      ((LinearLayout)paramView.findViewById(R.id.panel_content)).setPadding((int)(10.0F * AppSettings.density), (int)(10.0F * AppSettings.density), (int)(5.0F * AppSettings.density), (int)(10.0F * AppSettings.density));
      ((TextView)paramView.findViewById(R.id.panel_heading)).setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      // The thirteen rows pair icons and labels by position in this sequence, not by matching
      // suffix: icon7 with label1, icon8 with label2, icon10 with label4, icon14 with label8, and
      // so on. Moving a row means moving its icon block and its label block together.
      ImageView localImageView1 = (ImageView)paramView.findViewById(R.id.pen_menu_icon7);
      // Every row icon goes through FileUtils.prepareIcon before its padding and params are set.
      // The six large icons at the end do not.
      FileUtils.prepareIcon(localImageView1);
      // Only the right edge is padded, which leaves a 5-unit gap before the label. At density 1.5,
      // 7.5 truncates to 7 px. Top, left and bottom padding are forced to zero.
      localImageView1.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      // The cast requires the icon's parent to be a LinearLayout. Any other parent type throws a
      // ClassCastException here.
      LinearLayout.LayoutParams localLayoutParams2 = (LinearLayout.LayoutParams)localImageView1.getLayoutParams();
      // -2 is WRAP_CONTENT, so the icon is as wide as its drawable plus the 5-unit right padding.
      localLayoutParams2.width = -2;
      // Icon and label get the same 38-unit expression, so both truncate to the same pixel height
      // and the row lines up. At density 1.5 both are 57 px.
      localLayoutParams2.height = ((int)(38.0F * AppSettings.density));
      localImageView1.setLayoutParams(localLayoutParams2);
      TextView localTextView1 = (TextView)paramView.findViewById(R.id.pen_menu_label1);
      LinearLayout.LayoutParams localLayoutParams3 = (LinearLayout.LayoutParams)localTextView1.getLayoutParams();
      // A zero width in a LinearLayout leaves the label's horizontal size to weight distribution.
      // If the label carries no weight, it gets no width at all.
      localLayoutParams3.width = 0;
      localLayoutParams3.height = ((int)(38.0F * AppSettings.density));
      localTextView1.setLayoutParams(localLayoutParams3);
      // setTextSize(float) reads its argument as sp, which it multiplies by the display's scaled
      // density. Dividing by AppSettings.scaledDensity cancels that multiplication when the two
      // match. The text is then 13 × density pixels whatever the font scale. Example: density 2,
      // scaledDensity 2.6 gives 10 sp, which is 26 px.
      localTextView1.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      // The second row uses exactly the same padding, heights and text size as the first, so a
      // change to one row's numbers must be repeated in every other row to keep them aligned.
      ImageView localImageView2 = (ImageView)paramView.findViewById(R.id.pen_menu_icon8);
      FileUtils.prepareIcon(localImageView2);
      localImageView2.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams4 = (LinearLayout.LayoutParams)localImageView2.getLayoutParams();
      localLayoutParams4.width = -2;
      localLayoutParams4.height = ((int)(38.0F * AppSettings.density));
      localImageView2.setLayoutParams(localLayoutParams4);
      TextView localTextView2 = (TextView)paramView.findViewById(R.id.pen_menu_label2);
      LinearLayout.LayoutParams localLayoutParams5 = (LinearLayout.LayoutParams)localTextView2.getLayoutParams();
      localLayoutParams5.width = 0;
      localLayoutParams5.height = ((int)(38.0F * AppSettings.density));
      localTextView2.setLayoutParams(localLayoutParams5);
      localTextView2.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      ImageView localImageView3 = (ImageView)paramView.findViewById(R.id.pen_menu_icon10);
      FileUtils.prepareIcon(localImageView3);
      localImageView3.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams6 = (LinearLayout.LayoutParams)localImageView3.getLayoutParams();
      localLayoutParams6.width = -2;
      localLayoutParams6.height = ((int)(38.0F * AppSettings.density));
      localImageView3.setLayoutParams(localLayoutParams6);
      TextView localTextView3 = (TextView)paramView.findViewById(R.id.pen_menu_label4);
      LinearLayout.LayoutParams localLayoutParams7 = (LinearLayout.LayoutParams)localTextView3.getLayoutParams();
      localLayoutParams7.width = 0;
      localLayoutParams7.height = ((int)(38.0F * AppSettings.density));
      localTextView3.setLayoutParams(localLayoutParams7);
      localTextView3.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      ImageView localImageView4 = (ImageView)paramView.findViewById(R.id.pen_menu_icon14);
      FileUtils.prepareIcon(localImageView4);
      localImageView4.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams8 = (LinearLayout.LayoutParams)localImageView4.getLayoutParams();
      localLayoutParams8.width = -2;
      localLayoutParams8.height = ((int)(38.0F * AppSettings.density));
      localImageView4.setLayoutParams(localLayoutParams8);
      TextView localTextView4 = (TextView)paramView.findViewById(R.id.pen_menu_label8);
      LinearLayout.LayoutParams localLayoutParams9 = (LinearLayout.LayoutParams)localTextView4.getLayoutParams();
      localLayoutParams9.width = 0;
      localLayoutParams9.height = ((int)(38.0F * AppSettings.density));
      localTextView4.setLayoutParams(localLayoutParams9);
      localTextView4.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      ImageView localImageView5 = (ImageView)paramView.findViewById(R.id.pen_menu_icon15);
      FileUtils.prepareIcon(localImageView5);
      localImageView5.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams10 = (LinearLayout.LayoutParams)localImageView5.getLayoutParams();
      localLayoutParams10.width = -2;
      localLayoutParams10.height = ((int)(38.0F * AppSettings.density));
      localImageView5.setLayoutParams(localLayoutParams10);
      TextView localTextView5 = (TextView)paramView.findViewById(R.id.pen_menu_label9);
      LinearLayout.LayoutParams localLayoutParams11 = (LinearLayout.LayoutParams)localTextView5.getLayoutParams();
      localLayoutParams11.width = 0;
      localLayoutParams11.height = ((int)(38.0F * AppSettings.density));
      localTextView5.setLayoutParams(localLayoutParams11);
      localTextView5.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      // icon9 and label3 sit between the icon15 row and the icon11 row, so suffix order says
      // nothing about where a row falls in this sequence.
      ImageView localImageView6 = (ImageView)paramView.findViewById(R.id.pen_menu_icon9);
      FileUtils.prepareIcon(localImageView6);
      localImageView6.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams12 = (LinearLayout.LayoutParams)localImageView6.getLayoutParams();
      localLayoutParams12.width = -2;
      localLayoutParams12.height = ((int)(38.0F * AppSettings.density));
      localImageView6.setLayoutParams(localLayoutParams12);
      TextView localTextView6 = (TextView)paramView.findViewById(R.id.pen_menu_label3);
      LinearLayout.LayoutParams localLayoutParams13 = (LinearLayout.LayoutParams)localTextView6.getLayoutParams();
      localLayoutParams13.width = 0;
      localLayoutParams13.height = ((int)(38.0F * AppSettings.density));
      localTextView6.setLayoutParams(localLayoutParams13);
      localTextView6.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      ImageView localImageView7 = (ImageView)paramView.findViewById(R.id.pen_menu_icon11);
      FileUtils.prepareIcon(localImageView7);
      localImageView7.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams14 = (LinearLayout.LayoutParams)localImageView7.getLayoutParams();
      localLayoutParams14.width = -2;
      localLayoutParams14.height = ((int)(38.0F * AppSettings.density));
      localImageView7.setLayoutParams(localLayoutParams14);
      TextView localTextView7 = (TextView)paramView.findViewById(R.id.pen_menu_label5);
      LinearLayout.LayoutParams localLayoutParams15 = (LinearLayout.LayoutParams)localTextView7.getLayoutParams();
      localLayoutParams15.width = 0;
      localLayoutParams15.height = ((int)(38.0F * AppSettings.density));
      localTextView7.setLayoutParams(localLayoutParams15);
      localTextView7.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      ImageView localImageView8 = (ImageView)paramView.findViewById(R.id.pen_menu_icon12);
      FileUtils.prepareIcon(localImageView8);
      localImageView8.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams16 = (LinearLayout.LayoutParams)localImageView8.getLayoutParams();
      localLayoutParams16.width = -2;
      localLayoutParams16.height = ((int)(38.0F * AppSettings.density));
      localImageView8.setLayoutParams(localLayoutParams16);
      TextView localTextView8 = (TextView)paramView.findViewById(R.id.pen_menu_label6);
      LinearLayout.LayoutParams localLayoutParams17 = (LinearLayout.LayoutParams)localTextView8.getLayoutParams();
      localLayoutParams17.width = 0;
      localLayoutParams17.height = ((int)(38.0F * AppSettings.density));
      localTextView8.setLayoutParams(localLayoutParams17);
      localTextView8.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      ImageView localImageView9 = (ImageView)paramView.findViewById(R.id.pen_menu_icon13);
      FileUtils.prepareIcon(localImageView9);
      localImageView9.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams18 = (LinearLayout.LayoutParams)localImageView9.getLayoutParams();
      localLayoutParams18.width = -2;
      localLayoutParams18.height = ((int)(38.0F * AppSettings.density));
      localImageView9.setLayoutParams(localLayoutParams18);
      TextView localTextView9 = (TextView)paramView.findViewById(R.id.pen_menu_label7);
      LinearLayout.LayoutParams localLayoutParams19 = (LinearLayout.LayoutParams)localTextView9.getLayoutParams();
      localLayoutParams19.width = 0;
      localLayoutParams19.height = ((int)(38.0F * AppSettings.density));
      localTextView9.setLayoutParams(localLayoutParams19);
      localTextView9.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      ImageView localImageView10 = (ImageView)paramView.findViewById(R.id.pen_menu_icon16);
      FileUtils.prepareIcon(localImageView10);
      localImageView10.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams20 = (LinearLayout.LayoutParams)localImageView10.getLayoutParams();
      localLayoutParams20.width = -2;
      localLayoutParams20.height = ((int)(38.0F * AppSettings.density));
      localImageView10.setLayoutParams(localLayoutParams20);
      TextView localTextView10 = (TextView)paramView.findViewById(R.id.pen_menu_label10);
      LinearLayout.LayoutParams localLayoutParams21 = (LinearLayout.LayoutParams)localTextView10.getLayoutParams();
      localLayoutParams21.width = 0;
      localLayoutParams21.height = ((int)(38.0F * AppSettings.density));
      localTextView10.setLayoutParams(localLayoutParams21);
      localTextView10.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      // The icon17 to icon19 rows keep the same pattern; only the ids differ from the rows above.
      ImageView localImageView11 = (ImageView)paramView.findViewById(R.id.pen_menu_icon17);
      FileUtils.prepareIcon(localImageView11);
      localImageView11.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams22 = (LinearLayout.LayoutParams)localImageView11.getLayoutParams();
      localLayoutParams22.width = -2;
      localLayoutParams22.height = ((int)(38.0F * AppSettings.density));
      localImageView11.setLayoutParams(localLayoutParams22);
      TextView localTextView11 = (TextView)paramView.findViewById(R.id.pen_menu_label11);
      LinearLayout.LayoutParams localLayoutParams23 = (LinearLayout.LayoutParams)localTextView11.getLayoutParams();
      localLayoutParams23.width = 0;
      localLayoutParams23.height = ((int)(38.0F * AppSettings.density));
      localTextView11.setLayoutParams(localLayoutParams23);
      localTextView11.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      ImageView localImageView12 = (ImageView)paramView.findViewById(R.id.pen_menu_icon18);
      FileUtils.prepareIcon(localImageView12);
      localImageView12.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams24 = (LinearLayout.LayoutParams)localImageView12.getLayoutParams();
      localLayoutParams24.width = -2;
      localLayoutParams24.height = ((int)(38.0F * AppSettings.density));
      localImageView12.setLayoutParams(localLayoutParams24);
      TextView localTextView12 = (TextView)paramView.findViewById(R.id.pen_menu_label12);
      LinearLayout.LayoutParams localLayoutParams25 = (LinearLayout.LayoutParams)localTextView12.getLayoutParams();
      localLayoutParams25.width = 0;
      localLayoutParams25.height = ((int)(38.0F * AppSettings.density));
      localTextView12.setLayoutParams(localLayoutParams25);
      localTextView12.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      ImageView localImageView13 = (ImageView)paramView.findViewById(R.id.pen_menu_icon19);
      FileUtils.prepareIcon(localImageView13);
      localImageView13.setPadding(0, 0, (int)(5.0F * AppSettings.density), 0);
      LinearLayout.LayoutParams localLayoutParams26 = (LinearLayout.LayoutParams)localImageView13.getLayoutParams();
      localLayoutParams26.width = -2;
      localLayoutParams26.height = ((int)(38.0F * AppSettings.density));
      localImageView13.setLayoutParams(localLayoutParams26);
      TextView localTextView13 = (TextView)paramView.findViewById(R.id.pen_menu_label13);
      LinearLayout.LayoutParams localLayoutParams27 = (LinearLayout.LayoutParams)localTextView13.getLayoutParams();
      localLayoutParams27.width = 0;
      localLayoutParams27.height = ((int)(38.0F * AppSettings.density));
      localTextView13.setLayoutParams(localLayoutParams27);
      // The thirteenth label is the last row that gets a 38-unit height and the density-corrected
      // 13-unit text size.
      localTextView13.setTextSize(13.0F * AppSettings.density / AppSettings.scaledDensity);
      // The divider is only looked up as a plain View, so any view type works, but its parent must
      // still be a LinearLayout for the params cast below.
      View localView = paramView.findViewById(R.id.pen_menu_divider1);
      LinearLayout.LayoutParams localLayoutParams30 = (LinearLayout.LayoutParams)localView.getLayoutParams();
      // MATCH_PARENT width spans the whole content column. With density 2 the divider is 16 px
      // tall, 20 px below the last row and 6 px above the icon grid.
      localLayoutParams30.width = -1;
      localLayoutParams30.height = ((int)(8.0F * AppSettings.density));
      localLayoutParams30.topMargin = ((int)(10.0F * AppSettings.density));
      localLayoutParams30.bottomMargin = ((int)(3.0F * AppSettings.density));
      localView.setLayoutParams(localLayoutParams30);
      // The six trailing icons are sized as fixed squares rather than wrapping their content.
      // Their padding is not touched, so the 5-unit right padding given to row icons does not
      // apply to them.
      ImageView localImageView15 = (ImageView)paramView.findViewById(R.id.pen_menu_icon1);
      LinearLayout.LayoutParams localLayoutParams31 = (LinearLayout.LayoutParams)localImageView15.getLayoutParams();
      // Width and height use one expression, so the icon stays square after truncation. Example:
      // density 3 gives 120 × 120 px.
      localLayoutParams31.width = ((int)(40.0F * AppSettings.density));
      localLayoutParams31.height = ((int)(40.0F * AppSettings.density));
      // With 6 units on all four sides, each icon occupies 52 × 52 units in its parent. At density
      // 3 that is 18 px per margin and a 156 px cell.
      localLayoutParams31.leftMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams31.topMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams31.rightMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams31.bottomMargin = ((int)(6.0F * AppSettings.density));
      localImageView15.setLayoutParams(localLayoutParams31);
      // These icons are fetched in the order 1, 3, 4, 2, 5, 6. Each block only writes its own
      // view's params, so the order does not change the outcome.
      ImageView localImageView16 = (ImageView)paramView.findViewById(R.id.pen_menu_icon3);
      LinearLayout.LayoutParams localLayoutParams32 = (LinearLayout.LayoutParams)localImageView16.getLayoutParams();
      localLayoutParams32.width = ((int)(40.0F * AppSettings.density));
      localLayoutParams32.height = ((int)(40.0F * AppSettings.density));
      localLayoutParams32.leftMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams32.topMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams32.rightMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams32.bottomMargin = ((int)(6.0F * AppSettings.density));
      localImageView16.setLayoutParams(localLayoutParams32);
      ImageView localImageView17 = (ImageView)paramView.findViewById(R.id.pen_menu_icon4);
      LinearLayout.LayoutParams localLayoutParams33 = (LinearLayout.LayoutParams)localImageView17.getLayoutParams();
      localLayoutParams33.width = ((int)(40.0F * AppSettings.density));
      localLayoutParams33.height = ((int)(40.0F * AppSettings.density));
      localLayoutParams33.leftMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams33.topMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams33.rightMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams33.bottomMargin = ((int)(6.0F * AppSettings.density));
      localImageView17.setLayoutParams(localLayoutParams33);
      // Same square size and margins as the other grid icons. Giving one icon different numbers
      // would make it stand out from the others.
      ImageView localImageView18 = (ImageView)paramView.findViewById(R.id.pen_menu_icon2);
      LinearLayout.LayoutParams localLayoutParams34 = (LinearLayout.LayoutParams)localImageView18.getLayoutParams();
      localLayoutParams34.width = ((int)(40.0F * AppSettings.density));
      localLayoutParams34.height = ((int)(40.0F * AppSettings.density));
      localLayoutParams34.leftMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams34.topMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams34.rightMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams34.bottomMargin = ((int)(6.0F * AppSettings.density));
      localImageView18.setLayoutParams(localLayoutParams34);
      ImageView localImageView19 = (ImageView)paramView.findViewById(R.id.pen_menu_icon5);
      LinearLayout.LayoutParams localLayoutParams35 = (LinearLayout.LayoutParams)localImageView19.getLayoutParams();
      localLayoutParams35.width = ((int)(40.0F * AppSettings.density));
      localLayoutParams35.height = ((int)(40.0F * AppSettings.density));
      localLayoutParams35.leftMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams35.topMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams35.rightMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams35.bottomMargin = ((int)(6.0F * AppSettings.density));
      localImageView19.setLayoutParams(localLayoutParams35);
      // The sixth grid icon is the last view resized. Views in the layout that are not looked up
      // here keep whatever sizes the layout resource gave them.
      ImageView localImageView20 = (ImageView)paramView.findViewById(R.id.pen_menu_icon6);
      LinearLayout.LayoutParams localLayoutParams36 = (LinearLayout.LayoutParams)localImageView20.getLayoutParams();
      localLayoutParams36.width = ((int)(40.0F * AppSettings.density));
      localLayoutParams36.height = ((int)(40.0F * AppSettings.density));
      localLayoutParams36.leftMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams36.topMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams36.rightMargin = ((int)(6.0F * AppSettings.density));
      localLayoutParams36.bottomMargin = ((int)(6.0F * AppSettings.density));
      // This is the final write-back. After it, the method returns, and the new sizes take effect
      // in the next layout pass that the setLayoutParams calls requested.
      localImageView20.setLayoutParams(localLayoutParams36);
    }
  }
}
