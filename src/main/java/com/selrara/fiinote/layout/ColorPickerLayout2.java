/*
 * Resizes the color panel in code once its views exist, using dp constants multiplied by
 * AppSettings.density. For the color panel id it pads two transparency labels, sizes a seek bar
 * and four color containers, and sets the labels' text size. Any other id leaves the view
 * untouched. Each view is looked up, its params are edited in place and then reapplied with
 * setLayoutParams. The seek bar and the four containers must have LinearLayout parents, or the
 * casts throw ClassCastException.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.colorpicker.ColorViewContainer;
import com.selrara.fiinote.colorpicker.CustomSeekbar;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class ColorPickerLayout2 implements ViewConfigurer {

    @Override
    public void applyLayout(View panelView, int id) {
        switch (id) {
            // The caller must pass the id the view was inflated from. findViewById returns null
            // for a missing child, and the next call on that null throws NullPointerException.
            case R.layout.pannel_color:
                TextView pcolorTV = (TextView) panelView.findViewById(R.id.transparent);
                // Casting to int truncates, so at density 1.5 the 9 dp value gives 13.5, stored as
                // 13 px.
                pcolorTV.setPadding(
                        (int) (9 * AppSettings.density),
                        (int) (9 * AppSettings.density),
                        (int) (9 * AppSettings.density),
                        (int) (9 * AppSettings.density));
                // setTextSize(float) takes sp, which the platform multiplies by scaledDensity.
                // Dividing first cancels that, so the text is 12 × density px at any font scale.
                // At density 2 and scaledDensity 2.6 it passes about 9.23 sp, which is drawn as 24
                // px.
                pcolorTV.setTextSize(12 * AppSettings.density / AppSettings.scaledDensity);
                CustomSeekbar pcolorSB = (CustomSeekbar) panelView.findViewById(R.id.colorSeekbar2);
                pcolorSB.setPadding(
                        (int) (14 * AppSettings.density),
                        (int) 0,
                        (int) (14 * AppSettings.density),
                        (int) 0);
                // The params object is changed in place and then passed back through
                // setLayoutParams, which requests a new layout pass. Edits made without that call
                // may not show until something else triggers a layout.
                ViewGroup.LayoutParams pcolorSBParams = (ViewGroup.LayoutParams) pcolorSB.getLayoutParams();
                ((LinearLayout.LayoutParams) pcolorSBParams).width = (int) (162 * AppSettings.density);
                ((LinearLayout.LayoutParams) pcolorSBParams).height = (int) (40 * AppSettings.density);
                pcolorSB.setLayoutParams(pcolorSBParams);

                ColorViewContainer pcolor1 = (ColorViewContainer) panelView.findViewById(R.id.textForeColorContainerLinear);
                // Only the left side is padded. The right side is 0 × density, which is 0 at any
                // density.
                pcolor1.setPadding((int) (4 * AppSettings.density), (int) 0, (int) (0 * AppSettings.density), (int) 0);
                ViewGroup.LayoutParams pcolor1Params = (ViewGroup.LayoutParams) pcolor1.getLayoutParams();
                ((LinearLayout.LayoutParams) pcolor1Params).width = (int) (176 * AppSettings.density);
                ((LinearLayout.LayoutParams) pcolor1Params).height = (int) (40 * AppSettings.density);
                ((LinearLayout.LayoutParams) pcolor1Params).leftMargin = (int) (3 * AppSettings.density);
                pcolor1.setLayoutParams(pcolor1Params);

                ColorViewContainer pcolor2 = (ColorViewContainer) panelView.findViewById(R.id.textHighlightColorContainerLinear);
                pcolor2.setPadding((int) (4 * AppSettings.density), (int) 0, (int) (0 * AppSettings.density), (int) 0);
                ViewGroup.LayoutParams pcolor2Params = (ViewGroup.LayoutParams) pcolor2.getLayoutParams();
                ((LinearLayout.LayoutParams) pcolor2Params).width = (int) (176 * AppSettings.density);
                ((LinearLayout.LayoutParams) pcolor2Params).height = (int) (40 * AppSettings.density);
                ((LinearLayout.LayoutParams) pcolor2Params).leftMargin = (int) (3 * AppSettings.density);
                pcolor2.setLayoutParams(pcolor2Params);

                // The node set repeats the text-color setup above with the node ids and the same
                // numbers. Changing one set's sizes does not change the other.
                TextView pnodeTV = (TextView) panelView.findViewById(R.id.nodetransparent);
                pnodeTV.setPadding(
                        (int) (9 * AppSettings.density),
                        (int) (9 * AppSettings.density),
                        (int) (9 * AppSettings.density),
                        (int) (9 * AppSettings.density));
                pnodeTV.setTextSize(12 * AppSettings.density / AppSettings.scaledDensity);

                ColorViewContainer pnode1 = (ColorViewContainer) panelView.findViewById(R.id.nodeTextForeColorContainerLinear);
                pnode1.setPadding((int) (4 * AppSettings.density), (int) 0, (int) (0 * AppSettings.density), (int) 0);
                ViewGroup.LayoutParams pnode1Params = (ViewGroup.LayoutParams) pnode1.getLayoutParams();
                ((LinearLayout.LayoutParams) pnode1Params).width = (int) (176 * AppSettings.density);
                ((LinearLayout.LayoutParams) pnode1Params).height = (int) (40 * AppSettings.density);
                ((LinearLayout.LayoutParams) pnode1Params).leftMargin = (int) (3 * AppSettings.density);
                pnode1.setLayoutParams(pnode1Params);

                ColorViewContainer pnode2 = (ColorViewContainer) panelView.findViewById(R.id.nodeTextHighlightColorContainerLinear);
                pnode2.setPadding((int) (4 * AppSettings.density), (int) 0, (int) (0 * AppSettings.density), (int) 0);
                ViewGroup.LayoutParams pnode2Params = (ViewGroup.LayoutParams) pnode2.getLayoutParams();
                ((LinearLayout.LayoutParams) pnode2Params).width = (int) (176 * AppSettings.density);
                ((LinearLayout.LayoutParams) pnode2Params).height = (int) (40 * AppSettings.density);
                ((LinearLayout.LayoutParams) pnode2Params).leftMargin = (int) (3 * AppSettings.density);
                pnode2.setLayoutParams(pnode2Params);
                break;
        }
    }
}
