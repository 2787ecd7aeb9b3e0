/*
 * Scales the activity_browser screen to the display and does nothing for any other layout id. Each
 * view is found by id, then gets width and height, margins, paddings or text size from dp values
 * multiplied by AppSettings.density. First SearchCloseLayout.apply runs on the same root view and
 * the content panel is scrolled. The toolbar, header and date views then follow in a fixed
 * sequence. Sizes of -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Each cast of layout params names
 * the parent type the view must sit in; a different parent throws ClassCastException.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.browser.CalcDateTextView;
import com.selrara.fiinote.browser.TopBarLayout;
import com.selrara.fiinote.editor.topmenu.BackEditText;
import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class ToolbarLayouter implements ViewConfigurer {
    // Sizes the toolbar views, paddings and text sizes by the display density.
    @Override
    public final void applyLayout(View view, int layoutId) {
        if (layoutId == R.layout.activity_browser) {
            new SearchCloseLayout();
            SearchCloseLayout.apply(view);
            SimpleScrollFrameLayout l = view.findViewById(R.id.contentPanel);
            // Sets the content panel's horizontal scroll offset to 5dp (10px at density 2) and its
            // vertical offset to 0.
            l.scrollTo((int)(5.0F * AppSettings.density), 0);
            ImageView iv = view.findViewById(R.id.push);
            ViewGroup.LayoutParams p = iv.getLayoutParams();
            p.width = (int)(15.0F * AppSettings.density);
            p.height = (int)(-10.0F * AppSettings.density);
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.pull);
            p = iv.getLayoutParams();
            p.width = (int)(15.0F * AppSettings.density);
            // pull keeps the same 15dp width as push but gets a height of zero.
            p.height = 0;
            iv.setLayoutParams(p);
            RelativeLayout r = view.findViewById(R.id.wholeTXTEdit);
            // Plain ViewGroup.LayoutParams need no cast and work under any parent type, but expose
            // no margins.
            p = r.getLayoutParams();
            p.width = -1;
            p.height = (int)(62.0F * AppSettings.density);
            r.setLayoutParams(p);
            // This id comes from an androidx R class. findViewById takes any int, so the layout
            // must hold a view with this id; otherwise it returns null and the next line throws.
            SimpleTextView tv = view.findViewById(androidx.core.R.id.italic);
            RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams)tv.getLayoutParams();
            p2.width = -1;
            p2.height = (int)(20.0F * AppSettings.density);
            tv.setLayoutParams(p2);
            LinearLayout r2 = view.findViewById(androidx.loader.R.id.info);
            p2 = (RelativeLayout.LayoutParams)r2.getLayoutParams();
            p2.width = -1;
            p2.height = -1;
            // Fills the parent but keeps 15dp clear at the bottom; the views invisible, image and
            // listMode get the same rule.
            p2.bottomMargin = (int)(15.0F * AppSettings.density);
            r2.setLayoutParams(p2);
            AddBtn addBtn = view.findViewById(R.id.ifRoom);
            LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams)addBtn.getLayoutParams();
            // The add button gets a fixed 42dp width and the full height of its LinearLayout row.
            p3.width = (int)(42.0F * AppSettings.density);
            p3.height = -1;
            addBtn.setLayoutParams(p3);
            TextView tv2 = view.findViewById(R.id.status);
            tv2.setPadding((int)(5.0F * AppSettings.density), 0, 0, 0);
            // setTextSize takes sp, which it multiplies by scaledDensity, so this draws at
            // 16*density px, i.e. 16dp whatever the user's font scale. Example: density 2 and
            // scaledDensity 2.6 give 12.3sp, drawn at 32px.
            tv2.setTextSize(16.0F * AppSettings.density / AppSettings.scaledDensity);
            iv = view.findViewById(R.id.undo);
            p3 = (LinearLayout.LayoutParams)iv.getLayoutParams();
            // undo, redo, redo2 and undo2 each get a 49dp wide, full-height slot in their
            // LinearLayout.
            p3.width = (int)(49.0F * AppSettings.density);
            p3.height = -1;
            iv.setLayoutParams(p3);
            iv = view.findViewById(R.id.redo);
            p3 = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p3.width = (int)(49.0F * AppSettings.density);
            p3.height = -1;
            iv.setLayoutParams(p3);
            iv = view.findViewById(R.id.redo2);
            p3 = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p3.width = (int)(49.0F * AppSettings.density);
            p3.height = -1;
            iv.setLayoutParams(p3);
            iv = view.findViewById(R.id.undo2);
            p3 = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p3.width = (int)(49.0F * AppSettings.density);
            p3.height = -1;
            iv.setLayoutParams(p3);
            TopBarLayout tb = view.findViewById(R.id.invisible);
            p2 = (RelativeLayout.LayoutParams)tb.getLayoutParams();
            p2.width = -1;
            p2.height = -1;
            p2.bottomMargin = (int)(15.0F * AppSettings.density);
            tb.setLayoutParams(p2);
            TextView v = view.findViewById(R.id.text1);
            // 13dp of right padding inside the text, plus a 15dp right margin outside it set
            // below.
            v.setPadding(0, 0, (int)(13.0F * AppSettings.density), 0);
            FrameLayout.LayoutParams p4 = (FrameLayout.LayoutParams)v.getLayoutParams();
            // With WRAP_CONTENT, text1's width follows its text; its parent must be a FrameLayout.
            p4.width = -2;
            p4.height = -1;
            p4.rightMargin = (int)(15.0F * AppSettings.density);
            v.setLayoutParams(p4);
            v.setTextSize(17.0F * AppSettings.density / AppSettings.scaledDensity);
            // Sets the gap between text1's compound drawable and its text.
            v.setCompoundDrawablePadding((int)(5.0F * AppSettings.density));
            v = view.findViewById(R.id.text2);
            v.setPadding((int)(10.0F * AppSettings.density), 0, 0, 0);
            v.setTextSize(16.0F * AppSettings.density / AppSettings.scaledDensity);
            // The three template images use plain LayoutParams, so only width and height are set,
            // under any parent.
            iv = view.findViewById(R.id.template);
            p = iv.getLayoutParams();
            p.width = (int)(49.0F * AppSettings.density);
            p.height = -1;
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.title_template);
            p = iv.getLayoutParams();
            p.width = (int)(49.0F * AppSettings.density);
            p.height = -1;
            iv.setLayoutParams(p);
            iv = view.findViewById(R.id.scene_template);
            p = iv.getLayoutParams();
            p.width = (int)(49.0F * AppSettings.density);
            p.height = -1;
            iv.setLayoutParams(p);
            r2 = view.findViewById(R.id.image);
            p2 = (RelativeLayout.LayoutParams)r2.getLayoutParams();
            p2.width = -1;
            p2.height = -1;
            p2.bottomMargin = (int)(15.0F * AppSettings.density);
            r2.setLayoutParams(p2);
            iv = view.findViewById(R.id.move);
            FileUtils.setupImageView(iv);
            // Padding order is left, top, right, bottom: move gets only 13dp on the right.
            iv.setPadding(0, 0, (int)(13.0F * AppSettings.density), 0);
            v = view.findViewById(R.id.heightText);
            v.setTextSize(16.0F * AppSettings.density / AppSettings.scaledDensity);
            iv = view.findViewById(androidx.core.R.id.icon_group);
            FileUtils.setupImageView(iv);
            p3 = (LinearLayout.LayoutParams)iv.getLayoutParams();
            p3.width = (int)(49.0F * AppSettings.density);
            p3.height = -1;
            iv.setLayoutParams(p3);
            tb = view.findViewById(R.id.listMode);
            p2 = (RelativeLayout.LayoutParams)tb.getLayoutParams();
            p2.width = -1;
            p2.height = -1;
            p2.bottomMargin = (int)(15.0F * AppSettings.density);
            tb.setLayoutParams(p2);
            iv = view.findViewById(androidx.loader.R.id.line1);
            // 5dp left and 13dp right padding, with no vertical padding.
            iv.setPadding((int)(5.0F * AppSettings.density), 0, (int)(13.0F * AppSettings.density), 0);
            v = view.findViewById(R.id.text3);
            v.setTextSize(14.0F * AppSettings.density / AppSettings.scaledDensity);
            BackEditText line3 = view.findViewById(androidx.loader.R.id.line3);
            // 8dp left and 36dp right padding; the right padding equals the 36dp height set below.
            line3.setPadding((int)(8.0F * AppSettings.density), 0, (int)(36.0F * AppSettings.density), 0);
            FrameLayout.LayoutParams p5 = (FrameLayout.LayoutParams)line3.getLayoutParams();
            p5.width = -1;
            p5.height = (int)(36.0F * AppSettings.density);
            line3.setLayoutParams(p5);
            // Like the other text views, the size works out to 15dp regardless of font scale.
            line3.setTextSize(15.0F * AppSettings.density / AppSettings.scaledDensity);
            iv = view.findViewById(androidx.fragment.R.id.left);
            iv.setPadding(0, 0, (int)(8.0F * AppSettings.density), 0);
            LinearLayout fl;
            // left must sit in a FrameLayout. Its 8dp right padding falls inside a 32dp width,
            // leaving 24dp for the image.
            p5 = (FrameLayout.LayoutParams)iv.getLayoutParams();
            p5.width = (int)(32.0F * AppSettings.density);
            p5.height = -1;
            iv.setLayoutParams(p5);
            iv = view.findViewById(R.id.heightDot);
            p = iv.getLayoutParams();
            p.width = (int)(49.0F * AppSettings.density);
            p.height = -1;
            iv.setLayoutParams(p);
            // groupDate is held as a LinearLayout, but its params are FrameLayout ones, so its
            // parent must be a FrameLayout. It wraps its content with a 25dp right margin.
            fl = view.findViewById(R.id.groupDate);
            p5 = (FrameLayout.LayoutParams)fl.getLayoutParams();
            p5.width = -2;
            p5.height = -2;
            p5.rightMargin = (int)(25.0F * AppSettings.density);
            fl.setLayoutParams(p5);
            CalcDateTextView tv1 = view.findViewById(R.id.date0);
            // 10dp padding on all sides inside a 42dp tall row: at density 3 that is 30px each
            // side of a 126px height, leaving 66px for the text.
            tv1.setPadding((int)(10.0F * AppSettings.density), (int)(10.0F * AppSettings.density), (int)(10.0F * AppSettings.density), (int)(10.0F * AppSettings.density));
            LinearLayout.LayoutParams p6 = (LinearLayout.LayoutParams)tv1.getLayoutParams();
            p6.width = -2;
            p6.height = (int)(42.0F * AppSettings.density);
            tv1.setLayoutParams(p6);
            tv1.setTextSize(14.0F * AppSettings.density / AppSettings.scaledDensity);
            // date1 gets the same padding, 42dp height and 14dp text as date0.
            tv1 = view.findViewById(R.id.date1);
            tv1.setPadding((int)(10.0F * AppSettings.density), (int)(10.0F * AppSettings.density), (int)(10.0F * AppSettings.density), (int)(10.0F * AppSettings.density));
            p6 = (LinearLayout.LayoutParams)tv1.getLayoutParams();
            p6.width = -2;
            p6.height = (int)(42.0F * AppSettings.density);
            tv1.setLayoutParams(p6);
            tv1.setTextSize(14.0F * AppSettings.density / AppSettings.scaledDensity);
        }
    }
}
