/*
 * A WebView that, once fitToContent is called, stops loading and sizes itself to its whole
 * scrollable content so the page can be drawn in one pass. Until that call it measures like a
 * normal WebView.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.webkit.WebView;

import com.selrara.fiinote.storage.AppSettings;

public final class FullPageWebView extends WebView
{

    private boolean sized;
    private int measuredWidth;
    private int measuredHeight;

    public FullPageWebView(Context context1)
    {
        super(context1);
        setInitialScale(100);
    }

    public final boolean fitToContent()
    {
    	stopLoading();
    	scrollTo(0, 0);
    	setDrawingCacheEnabled(true);
        // Both sizes are capped, at 4096 and 32768 pixels times the density. At density 2, a page
        // 10000 pixels wide measures 8192.
        measuredWidth = Math.min((int)(4096 * AppSettings.density), computeHorizontalScrollRange());
        measuredHeight = Math.min((int)(32768 * AppSettings.density), computeVerticalScrollRange());
        sized = true;
        requestLayout();
        return true;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // After fitToContent, both dimensions are forced to exactly the stored sizes and the
        // parent's constraints are ignored.
        if(sized) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        } else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
    }

}
