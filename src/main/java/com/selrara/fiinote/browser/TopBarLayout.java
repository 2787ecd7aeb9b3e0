/*
 * Linear layout that fills its canvas with the app's current background color on each draw, so the
 * bar follows theme changes once invalidated.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;

public class TopBarLayout extends LinearLayout
{
	public TopBarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setDrawingCacheEnabled(false);
		// Layouts skip onDraw by default, so this is needed for the fill to happen.
		setWillNotDraw(false);
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		canvas.drawColor(AppSettings.backgroundColor);
	}
}
