/*
 * Sizes the spread panel from dp constants multiplied by AppSettings.density. For the
 * pannel_spread id it places the spacer 36 dp down in its FrameLayout parent. It also sets
 * margins, text size and minimum size on three labels whose parents are RelativeLayouts. Params
 * are edited in place and reapplied with setLayoutParams, and the casts require those parent
 * types. Other ids do nothing.
 */
package com.selrara.fiinote.layout;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class SpreadPanelLayout implements ViewConfigurer {

    @Override
    public void applyLayout(View panelView, int id) {
        switch (id) {
            case R.layout.pannel_spread:
                RelativeLayout pSpreadLinear = panelView.findViewById(R.id.spacer);
                ViewGroup.LayoutParams pSpreadLinearParams = (ViewGroup.LayoutParams) pSpreadLinear.getLayoutParams();
                ((FrameLayout.LayoutParams) pSpreadLinearParams).width = MATCH_PARENT;
                ((FrameLayout.LayoutParams) pSpreadLinearParams).height = WRAP_CONTENT;
                ((FrameLayout.LayoutParams) pSpreadLinearParams).topMargin = (int) (36 * AppSettings.density);
                pSpreadLinear.setLayoutParams(pSpreadLinearParams);

                TextView pSpreadSrc = panelView.findViewById(R.id.src_atop);
                ViewGroup.LayoutParams pSpreadSrcParams = (ViewGroup.LayoutParams) pSpreadSrc.getLayoutParams();
                ((RelativeLayout.LayoutParams) pSpreadSrcParams).width = WRAP_CONTENT;
                ((RelativeLayout.LayoutParams) pSpreadSrcParams).height = WRAP_CONTENT;
                ((RelativeLayout.LayoutParams) pSpreadSrcParams).leftMargin = (int) (13 * AppSettings.density);
                ((RelativeLayout.LayoutParams) pSpreadSrcParams).rightMargin = (int) (135 * AppSettings.density);
                pSpreadSrc.setLayoutParams(pSpreadSrcParams);
                pSpreadSrc.setTextSize(14 * AppSettings.density / AppSettings.scaledDensity);
                pSpreadSrc.setMinHeight((int) (38 * AppSettings.density));

                TextView pSpreadInside = panelView.findViewById(R.id.spread_inside);
                ViewGroup.LayoutParams pSpreadInsideParams = (ViewGroup.LayoutParams) pSpreadInside.getLayoutParams();
                ((RelativeLayout.LayoutParams) pSpreadInsideParams).width = WRAP_CONTENT;
                ((RelativeLayout.LayoutParams) pSpreadInsideParams).height = WRAP_CONTENT;
                ((RelativeLayout.LayoutParams) pSpreadInsideParams).leftMargin = (int) (-135 * AppSettings.density);
                pSpreadInside.setLayoutParams(pSpreadInsideParams);
                pSpreadInside.setTextSize(15 * AppSettings.density / AppSettings.scaledDensity);
                // Minimum height and width are px values, so they are scaled too. At density 2, 38
                // and 60 dp become 76 and 120 px.
                pSpreadInside.setMinHeight((int) (38 * AppSettings.density));
                pSpreadInside.setMinWidth((int) (60 * AppSettings.density));

                TextView pSpreadAttach = panelView.findViewById(R.id.spread);
                ViewGroup.LayoutParams pSpreadAttachParams = (ViewGroup.LayoutParams) pSpreadAttach.getLayoutParams();
                ((RelativeLayout.LayoutParams) pSpreadAttachParams).width = WRAP_CONTENT;
                ((RelativeLayout.LayoutParams) pSpreadAttachParams).height = WRAP_CONTENT;
                ((RelativeLayout.LayoutParams) pSpreadAttachParams).leftMargin = (int) (5 * AppSettings.density);
                ((RelativeLayout.LayoutParams) pSpreadAttachParams).rightMargin = (int) (10 * AppSettings.density);
                pSpreadAttach.setLayoutParams(pSpreadAttachParams);
                // This label and spread_inside use 15 dp text, while src_atop uses 14 dp. Each is
                // divided by scaledDensity so that setTextSize yields exactly size × density px.
                pSpreadAttach.setTextSize(15 * AppSettings.density / AppSettings.scaledDensity);
                pSpreadAttach.setMinHeight((int) (38 * AppSettings.density));
                pSpreadAttach.setMinWidth((int) (60 * AppSettings.density));
                break;
        }
    }
}
