/*
 * Shows the in-app guide panel. On first use it inflates the panel from a view stub, then types
 * the text out a character at a time through GuideHandler, and lets the user preview a larger font
 * through a size button and popup. fontPercent is shared state, written by the size popup
 * listeners and read by the OK-button listener. showText must call showGuide first, because that
 * call finds the views and loads fontPercent. The panel closes either by sliding out (dismiss) or
 * by a fade-and-zoom (hide); in the note editor both paths report the close to the activity.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

public final class GuideController
{
	/**
	 * Parallel tables indexed by seek bar position. Label 0 stays null until GuideToggleListener
	 * fills in the localized default text.
	 */
	static final int[] SIZE_PERCENTS = {100, 110, 115, 120, 125};
	static final String[] SIZE_LABELS = {null, "+ 10%", "+ 15%", "+ 20%", "+ 25%"};
	
	private ScrollGuideLayout guideLayout;
	TextView textView;

	View sizeButton;
	private Button okButton;
	Activity activity;

	public GuideController(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Percent being previewed: loaded from settings in showGuide and changed by the size popup
	 * listeners.
	 */
	int fontPercent;

	// Largest size step that still fits the shorter screen side
	public final static int fitPercent(DisplayMetrics metrics)
	{
		// Shorter screen side in density-independent units, as a percent of 320. For example, 720
		// px at density 2 gives 720 × 100 / 2 / 320 = 112, so the loop returns 110.
		int percent = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 100 / AppSettings.screenDensity / 320);
		// The loop stops above index 0, so any value under 110 falls through to the 100 default.
		for(int i = SIZE_PERCENTS.length - 1;i > 0; i--)
		{
			if(SIZE_PERCENTS[i] <= percent)
				return SIZE_PERCENTS[i];
		}
		return 100;
	}
	
	final static int indexOfPercent(int percent)
	{
		for(int i = 0; i < SIZE_PERCENTS.length; i++)
		{
			if(percent == SIZE_PERCENTS[i])
				return i;
		}
		// A percent not in the table maps to the largest step rather than failing.
		return SIZE_PERCENTS.length - 1;
	}
	
	/**
	 * Typing state shared with GuideHandler: how many characters are shown so far, and the whole
	 * text.
	 */
	int charCount;
	Handler handler = new GuideHandler(this);
	CharSequence fullText;
	
	public final void showText(int resId, boolean showSize)
	{
		CharSequence text = activity.getString(resId);
		showGuide(showSize);

		// The string must be non-empty, since subSequence(0, 1) is taken at once.
		charCount = 1;
		fullText = text;
		textView.setText(text.subSequence(0, charCount));
		
		handler.sendEmptyMessageDelayed(1, 70);

		// Sized from fontPercent, which showGuide has just loaded from settings.
		textView.setTextSize(16 * AppSettings.screenDensity * fontPercent / 100 / AppSettings.scaledDensity);
		// showSize decides what OK does when the size is unchanged: slide out for the full guide,
		// fade out otherwise.
		GuideClickListener guideClickListener = new GuideClickListener(this, showSize);
		okButton.setOnClickListener(guideClickListener);
	}

	public final void showGuide(boolean fullGuide)
	{
		fontPercent = AppSettings.getInstance(activity).textSizePercent;
		// Views are looked up only on first use and stay cached until release() clears
		// guideLayout.
		if(guideLayout == null)
		{
			if(guideLayout == null)
			{
				ViewStub vs = (ViewStub)activity.findViewById(R.id.guide);
				ViewInflater.inflate2(vs, R.layout.root_guide);
				
				guideLayout = (ScrollGuideLayout) activity.findViewById(R.id.guideLayout);
				textView = (TextView) activity.findViewById(R.id.guideText);
				textView.setMovementMethod(new ScrollingMovementMethod());
				sizeButton = activity.findViewById(R.id.guideTool);
				sizeButton.setOnClickListener(new GuideToggleListener(this));
				okButton = (Button) activity.findViewById(R.id.guideButton);

			}
		}
		
		// A full guide shows the size button labelled with the current step. Otherwise the button
		// is made INVISIBLE, so it still keeps its layout space.
		if(fullGuide)
		{
			int index = indexOfPercent(fontPercent);
			((Button)sizeButton).setText(index == 0 ? activity.getString(R.string.font_size) : SIZE_LABELS[index]);
			sizeButton.setVisibility(View.VISIBLE);
			okButton.setText(android.R.string.ok);
		}
		else
		{
			sizeButton.setVisibility(View.INVISIBLE);
			okButton.setText(R.string.i_see);
		}

		// Only the note editor gets a completion callback; other activities pass null.
		guideLayout.showInstantly(activity instanceof FiiNote ? new GuideShowRunnable(this) : null);
		// Clears old text; showText sets the first character right after this call returns.
		textView.setText("");
	}

	public final boolean isShowing()
	{
		return guideLayout != null && guideLayout.getVisibility() == View.VISIBLE;
	}

	public final void hide()
	{
		if(isShowing())
		{
			// Stops the typing chain so no more text is written into the closing panel.
			handler.removeMessages(1);
			AnimationSet set = new AnimationSet(false);
			Animation fade = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
			fade.setDuration(800);
			set.addAnimation(fade);
			// Zooms to twice the size around the panel centre while the 800 ms fade runs.
			Animation scale = new ScaleAnimation(1, 2, 1, 2, guideLayout.getWidth() / 2, guideLayout.getHeight() / 2);
			scale.setInterpolator(new AccelerateDecelerateInterpolator());
			scale.setDuration(fade.getDuration());
			set.addAnimation(scale);
			set.setDuration(fade.getDuration());
			guideLayout.startAnimation(set);
			guideLayout.setVisibility(View.INVISIBLE);

			// The listener is attached to the fade part, so the end of the fade triggers
			// GuideAnimationEndListener.
			fade.setAnimationListener(new GuideAnimationEndListener(this));
		}
	}

	public final void dismiss()
	{
		if(isShowing())
		{
			handler.removeMessages(1);
			guideLayout.slideOut(activity instanceof FiiNote ? new GuideHideRunnable(this) : null);
		}
	}
	
	/**
	 * After this, isShowing reports false and the next showGuide looks the views up again.
	 */
	public final void release()
	{
		guideLayout = null;
	}

}
