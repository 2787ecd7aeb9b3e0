/*
 * Scrolling frame for the calendar page: it forwards next and previous requests to
 * CalendarActivity's page scrolls, pushes a finished color pick into the title, and blocks panel
 * content while the calendar animates.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;

public class CalendarPageView extends SimpleScrollFrameLayout
{
	private final CalendarActivity activity2;
	
	public CalendarPageView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		activity2=(CalendarActivity)context;
	}

	/**
	 * Both directions always start the activity's scroll animation and report success.
	 */
	@Override
	protected final boolean canShowNext()
	{	
		activity2.scrollToNextPage();
		return true;
	}

	@Override
	protected final boolean canShowPrevious()
	{
		activity2.scrollToPreviousPage();
		return true;
	
	}


	@Override
	protected final void onPanelSwitched()
	{
		// Only when a color picker is open: its color becomes the activity's theme color and title
		// color, is saved, and the picker is released and cleared so this runs once per pick.
		if(colorPicker!=null)
		{
			activity2.themeColor=colorPicker.getColor();
			activity2.controller.views.titleText.setTextColor(activity2.themeColor);
			activity2.controller.views.titleText.invalidate();
			colorPicker.save(true);
			colorPicker.releaseHueView();
			colorPicker=null;
		}
		
	}	
	
	@Override
	protected final boolean hasPanelContent()
	{
		// Panel content is refused mid-animation; otherwise the calendar gesture and task list
		// scroll are stopped first so they don't fight the panel.
		if(activity2.controller.views.calendarView.animating)
		{
			return false;
		}
		else
		{
			activity2.controller.views.calendarView.cancelGesture();
			activity2.controller.views.taskList.stopScroll();
			return true;
		}
	}

	

}
