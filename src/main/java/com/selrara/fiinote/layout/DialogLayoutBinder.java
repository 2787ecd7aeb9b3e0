/*
 * Resizes the views of one dialog layout in proportion to the app-wide factor AppSettings.scale,
 * reading it and AppSettings.scaledDensity as shared static state at call time. The single entry
 * point, applyLayout, does nothing unless the given layout id is the dialog layout; otherwise it
 * finds each view by id in the inflated container and rewrites its layout params, padding and text
 * size. Both scale values must be set before the call, since every scaled size is computed from
 * them then. Each looked-up id must exist in the container, or findViewById yields null and the
 * call fails.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * Applies scaled sizes, paddings and text sizes to the views of the dialog layout.
 */
public final class DialogLayoutBinder implements ViewConfigurer {

    /**
     * Called with an already inflated view tree and the layout resource id it came from; the id
     * selects which adjustments run.
     */
    @Override
    public void applyLayout(View container, int theme) {
        // Any other layout id falls through untouched, so callers may pass any inflated layout
        // here.
        if (theme == R.layout.dialog) {
            ScrollView scroller = (ScrollView) container.findViewById(R.id.dialog_scroll);
            ViewGroup.LayoutParams params = scroller.getLayoutParams();
            // Pixel sizes are base values times the scale, truncated by the int cast; with scale
            // 1.5 the scroller is 186 * 1.5 = 279 px wide, and a 5 * 1.5 = 7.5 px padding becomes
            // 7 px.
            params.width = (int) (186 * AppSettings.scale);
            // A height of -1 is MATCH_PARENT, so the scroller fills its parent vertically while
            // its width stays fixed.
            params.height = -1;
            // Passing the params back through setLayoutParams makes the view request a new layout;
            // only mutating the returned object may go unnoticed.
            scroller.setLayoutParams(params);
            LinearLayout linearLayout = (LinearLayout) container.findViewById(R.id.dialog_inner_container);
            linearLayout.setPadding((int) (10.0f * AppSettings.scale), (int) (10.0f * AppSettings.scale), (int) (5.0f * AppSettings.scale), (int) (10.0f * AppSettings.scale));

            TextView textView = (TextView) container.findViewById(R.id.menu_title);
            // setTextSize(float) takes scaled pixels, so the scaled pixel size is divided by
            // scaledDensity to cancel the platform's conversion; with scale 1.5 and scaledDensity
            // 3.0, 19.5 px becomes 6.5 sp and renders as 19.5 px.
            textView.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);
            TextView textView2 = (TextView) container.findViewById(R.id.pref_title);
            // The cast to LinearLayout.LayoutParams below assumes pref_title sits directly in a
            // LinearLayout; another parent type gives a different params class and the cast throws
            // ClassCastException.
            ViewGroup.LayoutParams params2 = textView2.getLayoutParams();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans the row and is as
            // tall as its text.
            params2.width = -1;
            params2.height = -2;
            ((LinearLayout.LayoutParams) params2).topMargin = (int) (20.0f * AppSettings.scale);
            textView2.setLayoutParams(params2);
            textView2.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);
            TextView textView3 = (TextView) container.findViewById(R.id.showCustom);
            textView3.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);
            TextView textView4 = (TextView) container.findViewById(R.id.showSysDialog);
            textView4.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);
            TextView textView5 = (TextView) container.findViewById(R.id.showSysSettings);
            textView5.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);
            TextView textView6 = (TextView) container.findViewById(R.id.hideFileSys);
            textView6.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);


            // Each of the next five blocks sizes an icon and its label in one row: the icon wraps
            // its width and gets a right padding to space it from the label, and both share a
            // height of 38 * scale px so they line up.
            ImageView imageView = (ImageView) container.findViewById(R.id.pref_icon);
            FileUtils.styleImage(imageView);
            imageView.setPadding(0, 0, (int) (5.0f * AppSettings.scale), 0);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // WRAP_CONTENT lets the icon's width follow its drawable at the fixed height.
            params3.width = -2;
            params3.height = (int) (38.0f * AppSettings.scale);
            imageView.setLayoutParams(params3);
            TextView textView7 = (TextView) container.findViewById(R.id.pref_temp);
            LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) textView7.getLayoutParams();
            // A zero width in a LinearLayout leaves the label's width to its layout weight; with
            // no weight it would get no width.
            params4.width = 0;
            params4.height = (int) (38.0f * AppSettings.scale);
            textView7.setLayoutParams(params4);
            textView7.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);
            ImageView imageView2 = (ImageView) container.findViewById(R.id.remove_icon);
            FileUtils.styleImage(imageView2);
            imageView2.setPadding(0, 0, (int) (5.0f * AppSettings.scale), 0);
            LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) imageView2.getLayoutParams();
            params5.width = -2;
            params5.height = (int) (38.0f * AppSettings.scale);
            imageView2.setLayoutParams(params5);
            TextView textView8 = (TextView) container.findViewById(R.id.remove_temp);
            LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) textView8.getLayoutParams();
            params6.width = 0;
            params6.height = (int) (38.0f * AppSettings.scale);
            textView8.setLayoutParams(params6);
            textView8.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);
            ImageView imageView3 = (ImageView) container.findViewById(R.id.delete_template_icon);
            FileUtils.styleImage(imageView3);
            imageView3.setPadding(0, 0, (int) (5.0f * AppSettings.scale), 0);
            LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) imageView3.getLayoutParams();
            params7.width = -2;
            params7.height = (int) (38.0f * AppSettings.scale);
            imageView3.setLayoutParams(params7);
            TextView textView9 = (TextView) container.findViewById(R.id.delete_template_label);
            LinearLayout.LayoutParams params8 = (LinearLayout.LayoutParams) textView9.getLayoutParams();
            params8.width = 0;
            params8.height = (int) (38.0f * AppSettings.scale);
            textView9.setLayoutParams(params8);
            textView9.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);
            ImageView imageView4 = (ImageView) container.findViewById(R.id.delete_all_icon);
            FileUtils.styleImage(imageView4);
            imageView4.setPadding(0, 0, (int) (5.0f * AppSettings.scale), 0);
            LinearLayout.LayoutParams params9 = (LinearLayout.LayoutParams) imageView4.getLayoutParams();
            params9.width = -2;
            params9.height = (int) (38.0f * AppSettings.scale);
            imageView4.setLayoutParams(params9);
            TextView textView10 = (TextView) container.findViewById(R.id.delete_all_label);
            LinearLayout.LayoutParams params10 = (LinearLayout.LayoutParams) textView10.getLayoutParams();
            params10.width = 0;
            params10.height = (int) (38.0f * AppSettings.scale);
            textView10.setLayoutParams(params10);
            textView10.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);
            // This row is sized the same as the icon and label rows above.
            ImageView imageView5 = (ImageView) container.findViewById(R.id.dialog_extra_icon);
            FileUtils.styleImage(imageView5);
            imageView5.setPadding(0, 0, (int) (5.0f * AppSettings.scale), 0);
            LinearLayout.LayoutParams params11 = (LinearLayout.LayoutParams) imageView5.getLayoutParams();
            params11.width = -2;
            params11.height = (int) (38.0f * AppSettings.scale);
            imageView5.setLayoutParams(params11);
            // This is the last view adjusted, so any view added to the dialog needs its own block
            // here to be scaled.
            TextView textView11 = (TextView) container.findViewById(R.id.dialog_extra_text);
            LinearLayout.LayoutParams params12 = (LinearLayout.LayoutParams) textView11.getLayoutParams();
            params12.width = 0;
            params12.height = (int) (38.0f * AppSettings.scale);
            textView11.setLayoutParams(params12);
            textView11.setTextSize((13.0f * AppSettings.scale) / AppSettings.scaledDensity);
        }
    }
}
