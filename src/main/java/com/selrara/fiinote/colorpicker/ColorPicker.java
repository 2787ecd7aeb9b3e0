/*
 * Sets up and drives a color and pen picker view. The constructor reads the starting color and
 * alpha, and in pen mode also the width range, line style, flags and alpha floor of the pen's
 * ColorItem. It then finds and wires the hue bar, alpha bar, saturation/value plane and sixteen
 * palette swatches, plus the pen, dot, arrow and grid containers in pen mode only. The select and
 * color methods update the shared fields (color, hue, saturation, value, alphaValue, flags,
 * lineStyle, penType) and invalidate the preview. save writes them back through one
 * SharedPreferences editor. The mode number decides which panels show and how stored swatch colors
 * are adjusted.
 */
package com.selrara.fiinote.colorpicker;

import com.wallet.univer.R;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;

/**
 *
 * ColorPicker binds the color and pen property controls of a picker view.
 */
public final class ColorPicker implements ColorSelectionCallback
{
	/**
	 * In PEN_MODE and ALPHA_MODE the color comes from the stored swatch index. Otherwise the color
	 * argument's top byte becomes the alpha and its RGB is forced opaque: 0x80FF0000 gives
	 * alphaValue 0x80 and color 0xFFFF0000. Hue, saturation and value must come from this.color
	 * before any bar or cursor is placed.
	 */
	public ColorPicker(View view, Activity activity, int mode, int color, int opacity)
	{		
		// Created first because both the pen and alpha branches read the stored color index
		// through it.
		prefs = new ColorPickerPrefs(activity);
		
		this.activity = activity;
		this.mode = mode;
		this.view = view;		
		
		{
			TextView title = (TextView) view.findViewById(com.wallet.univer.R.id.shadow);
			
			// Modes 10 and 12 share one title text and mode 11 gets another; every other mode
			// leaves the title as the layout has it.
			if (mode == 10 || mode == 12)
			{
				title.setVisibility(View.VISIBLE);
				title.setText(com.wallet.univer.R.string.dialog_title_find_replace);
			}
			else if (mode == 11)
			{
				title.setVisibility(View.VISIBLE);
				title.setText(com.wallet.univer.R.string.dialog_title_brush);
			}
		}
		
		if (mode == PEN_MODE)
		{
			selectedSlot = prefs.getColorIndex();
			
			// Indexes up to 8, including 0 and below, go through adjustColor like the top palette
			// row; higher indexes, such as 100 written by save, are used as stored.
			if (selectedSlot<=8)
				initialColor = this.color = adjustColor(prefs.getColorAt(selectedSlot));
			else
				initialColor = this.color = prefs.getColorAt(selectedSlot);

			initialMode = prefs.getPenStyle();
			
			penType = initialMode;
			
			// Pen style 2 is shown and edited as pen 1, and save mirrors pen 1's grid setting and
			// colors onto pen 2.
			if (penType == 2)
				penType = 1;
			
			ColorItem colorItem = (ColorItem) ColorRegistry.ColorPickerBinder.get(penType);

			initialAlpha = alphaValue = colorItem.getAlpha();			
			penWidth=colorItem.getValue();
			penMax=colorItem.maxWidth;
			penMin=colorItem.minWidth;
			// A stored line style of 0 or below is kept, and -1 later disables the grid controls;
			// a positive style is replaced by the app-wide default line style.
			initialLine=lineStyle=colorItem.getLineStyle()<=0?colorItem.getLineStyle():AppSettings.get((Context) null).defaultLineStyle;
			dotted=colorItem.isDotted();
			flags=colorItem.getFlags();
			arrowFlag=colorItem.arrowFlag;
			// opacity holds the pen's minimum alpha, the floor that alphaFor maps to the bottom of
			// the alpha bar.
			this.opacity=colorItem.minAlpha;
		}
		else if (mode==ALPHA_MODE)
		{
			selectedSlot = prefs.getColorIndex();
			if (selectedSlot<=8)
				this.color=initialColor=adjustColor(prefs.getColorAt(selectedSlot));
			else
				this.color=initialColor=prefs.getColorAt(selectedSlot);
			// Full alpha with a floor of 255, which disables and pins the alpha bar further down.
			alphaValue = initialAlpha = 0xff;			
			
			this.opacity=255;
		}
		else
		{
			alphaValue=  initialAlpha = (color >> 24) & 0xff;
			this.color = initialColor = color&0x00ffffff|0xff000000;
			// -1 marks no swatch selected; hasChanges and save treat any other value as a picked
			// color.
			selectedSlot=-1;
			
			this.opacity=opacity;
		}
		
		// The shared scratch array is read right away, before any other HSV conversion overwrites
		// it; hue is cut to an int for the hue bar and hue view.
		Color.colorToHSV(this.color, mTmpHsv);
		hue = mTmpHsv[0];
		saturation = mTmpHsv[1];
		value = mTmpHsv[2];		
		
		int hueInt=(int) hue;		
		
		preview = (ColorPreview) view.findViewById(com.wallet.univer.R.id.src_over);
		// Modes 10 to 12 double the height of the preview's parent; the cast requires that parent
		// to sit in a LinearLayout.
		if (mode==10 || mode==11 || mode==12 )
		{
			final View viewParent = (View)preview.getParent();
		    final LinearLayout.LayoutParams previewParent = (LinearLayout.LayoutParams) viewParent.getLayoutParams();
		    previewParent.height *= 2;		    
		    viewParent.setLayoutParams(previewParent);
		}
		
		preview.setListener(this);
		preview.setOnClickListener(new HexInputClickListener(this, activity));
		
		hueBar = (SeekBar) view.findViewById(com.wallet.univer.R.id.tabcontent);
		// loadThumb builds a new drawable on every call, so each seek bar owns its own thumb.
		hueBar.setThumb(loadThumb(activity));
		setHueProgress(hueInt);				
		hueBar.setOnSeekBarChangeListener(hueListener);
		
		alphaBar = (CustomSeekbar) view.findViewById(com.wallet.univer.R.id.scrollView);
		alphaBar.setThumb(loadThumb(activity));
		// The bar shows alpha rescaled above the floor: floor 55 and alpha 155 give (100*255)/200
		// = 127.
		alphaBar.setProgress(alphaFor(this.opacity,alphaValue));
		updateAlphaBar();
		// A floor of 255 leaves nothing to choose, so the bar is disabled and held at full.
		if (this.opacity==255)
		{
			FileUtils.setViewEnabled(alphaBar, false);
			alphaBar.setProgress(255);
		}		
		alphaBar.setOnSeekBarChangeListener(alphaListener);
		
		hueView = (HueView) view.findViewById(com.wallet.univer.R.id.tmpImage);		
		// updateHueCursor scales saturation and value by these layout-param sizes to place the
		// cursor.
		hueWidth = hueView.getLayoutParams().width;
		hueHeight = hueView.getLayoutParams().height;
		setHueCursor(hueInt);
		
		hueView.setOnTouchListener(hueTouchListener);
		
		topPalette = (ColorViewContainer) view.findViewById(androidx.fragment.R.id.start);

		// Slot p sits in colorViews[p-1] with tag p, which onColorSelected parses back to the
		// slot; the top row's colors pass through adjustColor.
		for (int p = 1; p <= 8; ++p) 
		{
			final String tag = String.valueOf(p);
			colorViews[p - 1] = new ColorView(activity, tag);
			topPalette.addView(colorViews[p - 1]);
			int pixel=adjustColor(prefs.getColorAt(p));			
			colorViews[p-1].setColor(pixel);
		}

		bottomPalette = (ColorViewContainer) view.findViewById(com.wallet.univer.R.id.submenuarrow);

		// The bottom row, slots 9 to 16, uses stored colors unchanged, and save writes these eight
		// back.
		for (int q = 9; q <= 16; ++q) 
		{
			final String tag = String.valueOf(q);
			colorViews[q - 1] = new ColorView(activity, tag);
			bottomPalette.addView(colorViews[q - 1]);
			colorViews[q-1].setColor(prefs.getColorAt(q));
		}

		topPalette.setSelectionListener(this);
		bottomPalette.setSelectionListener(this);
				
		// selectedSlot is 1-based, so the check skips -1, 0 and stored indexes such as 100 that
		// match no swatch.
		if (selectedSlot>0 && selectedSlot-1<colorViews.length)
			colorViews[selectedSlot-1].setSelected(true);
		
		// Outside pen mode every pen control is hidden and flags is cleared, so getFlags returns 0
		// and the dot and arrow change checks stay false.
		if (mode != PEN_MODE)
		{
			view.findViewById(com.wallet.univer.R.id.layer1).setVisibility(View.GONE);
			view.findViewById(com.wallet.univer.R.id.layer2).setVisibility(View.GONE);
			view.findViewById(com.wallet.univer.R.id.layer3).setVisibility(View.GONE);
			view.findViewById(com.wallet.univer.R.id.tabcontentdiv).setVisibility(View.GONE);
			view.findViewById(com.wallet.univer.R.id.title).setVisibility(View.GONE);
			view.findViewById(com.wallet.univer.R.id.summaryTitle).setVisibility(View.GONE);
			view.findViewById(com.wallet.univer.R.id.divider_title).setVisibility(View.GONE);
			view.findViewById(com.wallet.univer.R.id.divider).setVisibility(View.GONE);			
			view.findViewById(androidx.loader.R.id.title).setVisibility(View.GONE);
			view.findViewById(R.id.default_title_layout4).setVisibility(View.GONE);
			
			flags=0;
			dotChanged=arrowChanged=false;
			
			view.findViewById(com.wallet.univer.R.id.topPanel).setVisibility(View.GONE);
			view.findViewById(androidx.loader.R.id.action_text).setVisibility(View.GONE);
			
			// ZOOM_MODE keeps the screen density in penWidth, which getStrokeWidth returns;
			// initialWidth is copied at the very end, so this counts as the starting width.
			if (mode == ZOOM_MODE)
				penWidth = AppSettings.density;
			
			if (mode==PAPERSIZE_MODE || mode==PAPER_MODE)
			{
				 View b=view.findViewById(com.wallet.univer.R.id.submenuicon);
				 b.setVisibility(View.VISIBLE);
				 b.setOnClickListener(new ResetClickListener(this));
			}
			// The extra view appears only in mode 10 when the host is a FiiNote whose dialog
			// controller's background has an image.
			if (mode==10 && activity instanceof FiiNote && ((FiiNote)activity).dialogController.background.hasImage())
				view.findViewById(androidx.fragment.R.id.end).setVisibility(View.VISIBLE);
			
			if (mode == INSET_MODE)
			{
				Button b=(Button)view.findViewById(com.wallet.univer.R.id.searchCancel);
				b.setText(com.wallet.univer.R.string.button_to_default);
				b.setVisibility(View.VISIBLE);
				
				b.setOnClickListener(new DefaultSizeClickListener(this, activity));
			}
			
			if (mode == 15)
			{
				Button b=(Button)view.findViewById(com.wallet.univer.R.id.searchCancel);
				b.setText(com.wallet.univer.R.string.button_default_color);
				b.setVisibility(View.VISIBLE);
				
				b.setOnClickListener(new DefaultColorClickListener(this, activity));
			}			
		}
		else
		{
			// In pen mode each container gets this picker as its listener and is made visible.
			dotLines = (DotLineContainer) view.findViewById(com.wallet.univer.R.id.topPanel);
			dotLines.setListener(this);
			
			arrowLines = (ArrowLineContainer) view.findViewById(androidx.loader.R.id.action_text);
			arrowLines.setListener(this);
			
			arrowPanel = view.findViewById(com.wallet.univer.R.id.summaryTitle);
			
			lineGrid = (GridContainer) view.findViewById(com.wallet.univer.R.id.title);
			lineGrid.setListener(this);
			
			penPanel = view.findViewById(com.wallet.univer.R.id.divider_title);
			
			penOptions = view.findViewById(com.wallet.univer.R.id.divider);
			
			// One listener serves both option views, and below one fill listener serves both
			// toggles.
			PreviewToggleClickListener optionListener = new PreviewToggleClickListener(this);
			
			penOptions.findViewById(com.wallet.univer.R.id.titleDivider).setOnClickListener(optionListener);
			penOptions.findViewById(com.wallet.univer.R.id.titleUrl).setOnClickListener(optionListener);
			
			lineToggle = view.findViewById(R.id.default_title_icon);
			
			arrowToggle = view.findViewById(com.wallet.univer.R.id.title_template);
			
			FillToggleClickListener fillListener = new FillToggleClickListener(this);
			view.findViewById(R.id.default_title_icon).setOnClickListener(fillListener);
			view.findViewById(com.wallet.univer.R.id.title_template).setOnClickListener(fillListener);			
			
			dotLines.setVisibility(View.VISIBLE);
			arrowLines.setVisibility(View.VISIBLE);
			lineGrid.setVisibility(View.VISIBLE);
			arrowPanel.setVisibility(View.VISIBLE);
			penPanel.setVisibility(View.VISIBLE);
			penOptions.setVisibility(View.VISIBLE);			
			view.findViewById(androidx.loader.R.id.title).setVisibility(View.VISIBLE);
			view.findViewById(R.id.default_title_layout4).setVisibility(View.VISIBLE);		

			penPanelTop=(PenViewContainer) view.findViewById(com.wallet.univer.R.id.layer1);
			penPanelTop.setListener(this);
			
			// Flags of -1 disable both the dot and arrow rows; otherwise the dot choice is shown,
			// and the arrow row is enabled only when the pen's arrowFlag is false.
			if (flags==-1)
			{
				FileUtils.setViewEnabled(dotLines, false);
				FileUtils.setViewEnabled(arrowLines, false);
			}
			else
			{
				FileUtils.setViewEnabled(dotLines, true);				
				updateDotSelection(true);					
				
				if (arrowFlag)
					FileUtils.setViewEnabled(arrowLines, false);
				else
				{
					FileUtils.setViewEnabled(arrowLines, true);
					updateArrowSelection(true);
				}
			}			
			
			penPanelMid=(PenViewContainer) view.findViewById(com.wallet.univer.R.id.layer2);
			penPanelMid.setListener(this);

			// Pen p maps to penIcons[p-1]. Pen 2's icon has tag "75", which getPenIcon maps back
			// to index 1. Pens 5 to 8, 10 and 12 are in the middle panel; 1, 3, 4, 9 and 11 are in
			// the top panel.
			for (int p = 1; p <= 12; ++p)
			{
				if (p==2)
				{
					penIcons[p-1] = (ImageView) penPanelTop.findViewWithTag("75");
				}
				else
				{
					final String tag = String.valueOf(p);
					if (p>4 && p!=9 && p!=11)
						penIcons[p - 1] = (ImageView) penPanelMid.findViewWithTag(tag);
					else
						penIcons[p - 1] = (ImageView) penPanelTop.findViewWithTag(tag);
				}
			}
			
			penPanelBottom=(PenViewContainer) view.findViewById(com.wallet.univer.R.id.layer3);
			penPanelBottom.setListener(this);
			
			for (int p = 13; p <= 18; ++p)
			{
				final String tag = String.valueOf(p);
				penIcons[p - 1] = (ImageView) penPanelBottom.findViewWithTag(tag);				
			}
			
			getPenIcon(penType).setSelected(true);
			
			// Both option views are enabled only for pens 3 and 4, and the first is selected when
			// the pen is not dotted.
			FileUtils.setViewEnabled(penOptions.findViewById(com.wallet.univer.R.id.titleDivider),penType==4 || penType==3);
			FileUtils.setViewEnabled(penOptions.findViewById(com.wallet.univer.R.id.titleUrl),penType==4 || penType==3);
			
			penOptions.findViewById(com.wallet.univer.R.id.titleDivider).setSelected(!dotted);			
			
			penSizeBar=(SeekBar) view.findViewById(com.wallet.univer.R.id.tabcontentdiv);
			penSizeBar.setThumb(loadThumb(activity));			
			// Width maps to progress 0..50: min 1, max 11, width 6 gives 25.
			penSizeBar.setProgress(valueToProgress(penWidth));
			penSizeBar.setOnSeekBarChangeListener(penSizeListener);
			
			// Equal min and max leave no range to pick from, so the size bar is disabled.
			if (penMin==penMax)
				FileUtils.setViewEnabled(penSizeBar, false);
			
			{
				// The message container is always disabled; only its selected state changes,
				// showing whether the pen has grid controls.
				FileUtils.setViewEnabled(penPanel.findViewById(com.wallet.univer.R.id.messageContainer), false);
				
				// A lineStyle of -1 greys out the grid and both toggles; any other value enables
				// the toggles, and updateGrid shows the current style.
				if (lineStyle==-1)
				{
					updateGrid(false);					
					FileUtils.setViewEnabled(lineToggle, false);
					FileUtils.setViewEnabled(arrowToggle, false);					
					penPanel.findViewById(com.wallet.univer.R.id.messageContainer).setSelected(false);
				}
				else
				{
					FileUtils.setViewEnabled(lineToggle, true);
					FileUtils.setViewEnabled(arrowToggle, true);
					updateGrid(true);					
					penPanel.findViewById(com.wallet.univer.R.id.messageContainer).setSelected(true);
				}
			}
		}
		
		// In PEN_MODE and BACK_MODE the image and text-input views share one listener, and the
		// starting selection comes from app settings.
		if (mode == PEN_MODE || mode==BACK_MODE)
		{
			ImageView messageList = (ImageView) view.findViewById(com.wallet.univer.R.id.message_list);
			ImageToggleClickListener toggleListener = new ImageToggleClickListener(this, messageList);
			messageList.setSelected(AppSettings.get((Context) null).imageToggleOn);
			messageList.setOnClickListener(toggleListener);
			view.findViewById(com.wallet.univer.R.id.textinput).setOnClickListener(toggleListener);
		}
		
		if (mode == PEN_MODE && activity instanceof FiiNote)
		{
			ImageView time = (ImageView) view.findViewById(androidx.loader.R.id.time);
			ImageRefreshClickListener refreshListener = new ImageRefreshClickListener(this, time,activity);
			time.setSelected(AppSettings.get((Context) null).timeVisible);
			time.setOnClickListener(refreshListener);
			view.findViewById(com.wallet.univer.R.id.titleDividerNoCustom).setOnClickListener(refreshListener);
		}

		// updateHueCursor re-derives hue, saturation and value from color and places the plane
		// cursor.
		preview.invalidate();
		updateHueCursor();
		// Captured last, so ZOOM_MODE's density value is the baseline for isWidthChanged.
		initialWidth=penWidth;
	}
	
	/**
	 * Inverse of progressToValue, rounded to nearest by the added 0.5: min 2, max 12, width 7.3
	 * gives 26.5 + 0.5 = 27.
	 */
	private int valueToProgress(float width)
	{	
		return (int)(50*(width-penMin)/(penMax-penMin)+0.5f);
	}
	
	/**
	 * 
	 * Calculates the alpha value based on the given minimum alpha value and current alpha value.
	 */
	public static int alphaFor(int min, int value)
	{
		// Values at or below the floor give 0 and 255 gives 255, linear between with integer
		// division. A floor of 255 always takes the first branch, so the divisor 255-min is never
		// zero.
		return value<=min?0:(value-min)*255/(255-min);
	}
	
	/**
	 * 
	 * Loads the thumb drawable for the seekbar.
	 */
	public static Drawable loadThumb(Context context)
	{
		// newDrawable on the constant state gives a separate instance, so changing its target
		// density does not touch other users of the resource.
		Drawable d=context.getResources().getDrawable(com.wallet.univer.R.drawable.scrollbar_handle_accelerated_anim2).getConstantState().newDrawable();
		// Target density changes only when text size is not 100 percent, to 160 times
		// AppSettings.density: density 1.5 gives 240.
		if (AppSettings.get((Context) null).textSizePercent!=100)
		{
			if (d instanceof BitmapDrawable)
				((BitmapDrawable)d).setTargetDensity((int)(160*AppSettings.density));
			else if (d instanceof NinePatchDrawable)
				((NinePatchDrawable)d).setTargetDensity((int)(160*AppSettings.density));
		}
		return d;
	}
	
	// Maps a pen size seekbar progress (0..50) back to a pen width.
	float progressToValue(int progress)
	{
		// Division by 50.0f keeps the fraction: min 1, max 11, progress 25 gives 6.0.
		return penMin+progress*(penMax-penMin)/50.0f;
	}

	/**
	 * 
	 * Blends the given alpha value with the specified value.
	 */
	public static int blend(final int alpha, final int value)
	{
		// Integer form of alpha over value: alpha 128 and value 100 give 128 + 127*100/255 = 128 +
		// 49 = 177; alpha 255 gives 255 and alpha 0 gives value.
		return alpha + ((0xff - alpha) * value) / 0xff;
	}
	
	/**
	 * Redraws only two squares, 6 density units out from each side of the old and new cursor
	 * points; the old square is skipped when cursorX is -1, which marks no cursor yet.
	 */
	final void moveHueCursor(int x, int y)
	{
		HueView view=hueView;
		int w = (int) (6*AppSettings.density);
		if (view.cursorX!=-1)
			view.invalidate(view.cursorX-w, view.cursorY-w, view.cursorX+w, view.cursorY+w);		
		view.cursorX=x;
		view.cursorY=y;
		
		view.invalidate(x-w, y-w, x+w, y+w);	
	}


	/**
	 * Dot bits 1, 2 and 4 select tags "2", "3" and "4", with the lowest set bit winning; no dot
	 * bit selects tag "1".
	 */
	private void updateDotSelection(boolean v)
	{
		if (1 == (flags&1))
			dotLines.findViewWithTag("2").setSelected(v);
		else if (2 == (flags&2))
			dotLines.findViewWithTag("3").setSelected(v);
		else if (4 == (flags&4))
			dotLines.findViewWithTag("4").setSelected(v);
		else
			dotLines.findViewWithTag("1").setSelected(v);
	}
	
	/**
	 * Modes 0, 1, 2, 3, 5, 9, 13 and 14 resolve the color through ThemePaints.resolveColor. Modes
	 * 4, 10, 11, 12 and 15 turn pure black into white only when the theme's default color is not
	 * black. Other modes get the color unchanged.
	 */
	private int adjustColor(int pixel) 
	{
		if (mode == PEN_MODE || mode == ALPHA_MODE || mode == BACK_MODE || mode == 1 || mode == INSET_MODE || mode == ZOOM_MODE || mode == PAPER_MODE || mode == PAPERSIZE_MODE)
			pixel=ThemePaints.resolveColor(pixel);
		else if ((mode == MARKER_MODE || mode == 15 || mode == 10 || mode == 11 || mode==12) && pixel==Color.BLACK && ThemePaints.defaultColor!=Color.BLACK)
			pixel=Color.WHITE;
		return pixel;

	}

	/**
	 * Arrow bits 8, 16 and 32 select tags "2", "3" and "4", lowest set bit first; none selects tag
	 * "1".
	 */
	private void updateArrowSelection(boolean v)
	{
		if (8 == (flags&8))
			arrowLines.findViewWithTag("2").setSelected(v);
		else if (16 == (flags&16))
			arrowLines.findViewWithTag("3").setSelected(v);
		else if (32 == (flags&32))
			arrowLines.findViewWithTag("4").setSelected(v);
		else
			arrowLines.findViewWithTag("1").setSelected(v);
	}

	// The edited color lives in the last swatch, slot 16.
	static void syncSlot(ColorPicker picker)
	{
		// Only the index changes, with no swatch highlight updated; afterwards hasChanges reports
		// true.
		picker.selectedSlot = 16;
	}

	// Color built from the current hue, saturation and value.
	int hsvToColor()
	{
		// Overwrites the shared scratch array, so any earlier conversion result held there is
		// lost.
		mTmpHsv[0]=hue;
		mTmpHsv[1]=saturation;
		mTmpHsv[2]=value;
		return Color.HSVToColor(mTmpHsv);
	}

	public final int getColor() 
	{
		// Marker mode and mode 15 always get alpha 255; every other mode applies alphaValue.
		return mode != MARKER_MODE && mode!=15 ? FileUtils.applyAlpha(alphaValue, color) : FileUtils.applyAlpha(255, color);
	}

	public final ImageView getPenIcon(int tag) 
	{
		if (tag == 75)
			return penIcons[1];
		return penIcons[tag-1];
	}

	/**
	 * Clears dot bits 1, 2 and 4, keeping the arrow bits, then sets the one for the tag; tag "1"
	 * leaves none. With flags 0x12 and tag 4 the result is 0x14. The old highlight is cleared only
	 * when flags change, so re-tapping keeps it, but dotChanged is set on any tap.
	 */
	protected final void selectDot(ImageView arg1)
	{
		dotChanged=true;
		int tag = Integer.parseInt((String) arg1.getTag());
		int newflags=flags&~1&~2&~4;
		
		if (tag == 2)
			newflags|=1;
		else if (tag == 3)
			newflags|=2;
		else if (tag == 4)
			newflags|=4;
		
		if (newflags!=flags)
		{
			updateDotSelection(false);
			flags=newflags;
		}
		
		arg1.setSelected(true);

		preview.invalidate();
	}

	/**
	 * Tapping the already highlighted swatch returns at once. Otherwise the highlight moves, the
	 * slot comes from the tag and the color from the swatch.
	 */
	@Override 
	public final void onColorSelected(ColorView colorView)
	{	
		if (selectedSlot>0 && selectedSlot-1<colorViews.length)
		{
			if (colorViews[selectedSlot-1]==colorView) return;
			colorViews[selectedSlot-1].setSelected(false);
		}
		
		colorView.setSelected(true);

		selectedSlot = Integer.valueOf((String) colorView.getTag());
		color = colorView.getColor();
				
		// In modes 13 and 14, an alpha below 12.75 (5 percent of 255) is raised to 128 and the bar
		// moves to match.
		if ((mode==14 || mode==13) && (alphaValue<12.75f)) 
		{
			alphaValue = 128; 
			alphaBar.setProgress(alphaFor(opacity,alphaValue));
		}
		
		Color.colorToHSV(color, mTmpHsv);		
		final int h = (int) mTmpHsv[0];
		// updateHueCursor recomputes hue from the new color; the bar and hue view then use h taken
		// from the same color.
		updateHueCursor();
		setHueProgress(h);
		setHueCursor(h);				
		updateAlphaBar();
		preview.invalidate();
	}
	
	@Override
	public final void onPopupDismissed() {}

	/**
	 * The grid is hidden when show is false or lineStyle is 0, with its toggle and both tags
	 * cleared. Otherwise style 1 selects tag "2" and style 2 selects tag "3", and other styles
	 * leave the tags as they were.
	 */
	protected final void updateGrid(boolean show)
	{
		if (!show || lineStyle==0)
		{
			lineToggle.setSelected(false);
			FileUtils.setViewEnabled(lineGrid, false);			
			lineGrid.findViewWithTag("2").setSelected(false);
			lineGrid.findViewWithTag("3").setSelected(false);
		}
		else
		{
			lineToggle.setSelected(true);
			FileUtils.setViewEnabled(lineGrid, true);
			if (lineStyle==1)
				lineGrid.findViewWithTag("2").setSelected(true);
			else if (lineStyle==2)
				lineGrid.findViewWithTag("3").setSelected(true);
		}
	}

	public final void setHueCursor(final int h)
	{
		hueView.setHue(h);
	}

	/**
	 * Same scheme as selectDot for arrow bits 8, 16 and 32, leaving dot bits untouched and setting
	 * arrowChanged on any tap.
	 */
	protected final void selectArrow(ImageView view)
	{
		arrowChanged=true;		
		int tag = Integer.parseInt((String) view.getTag());
		int newflags=flags&~8&~16&~32;
		
		if (tag==2)
			newflags|=8;
		else if (tag==3)
			newflags|=16;
		else if (tag==4)
			newflags|=32;
		
		if (newflags!=flags)
		{
			updateArrowSelection(false);
			flags=newflags;
		}
		
		view.setSelected(true);
		preview.invalidate();
	}

	
	/**
	 * In PEN_MODE, unless penType is PEN_NONE, it stores the pen's alpha, grid on/off as 1 or 0,
	 * fill, flags (skipped when -1) and width. Slots 9 to 16 are always stored, and the editor is
	 * committed before the ColorItem gets prefs. It returns true when the color or pen differs
	 * from the start.
	 */
	public final boolean save(boolean required)
	{
		boolean result = false;
		SharedPreferences.Editor editor = prefs.prefs.edit();

		if (mode==PEN_MODE)
		{
			if (penType!=ColorConstants.PEN_NONE)
			{
				ColorPickerPrefs.putOpacity(editor, penType, alphaValue);
				
				if (lineStyle!=-1)
				{
					ColorPickerPrefs.putGridSize(editor, penType, lineStyle>0?1:0);
					
					if (penType==1)
						ColorPickerPrefs.putGridSize(editor, 2, lineStyle>0?1:0);
					if (lineStyle>0)
						AppSettings.setDefaultGrid(lineStyle);
				}
				
				ColorPickerPrefs.putFill(editor,penType, dotted);
				if (flags!=-1)
					ColorPickerPrefs.putLineStyle(editor,penType, flags);
				
				ColorPickerPrefs.putPaintSize(editor,penType, penWidth);
			}
			
			// An index below 100 means a palette slot was active, so the working color goes under
			// key "100" and the index is switched there, leaving the swatch slots as they are.
			int index=prefs.getColorIndex();
			if (index<100)
			{
				index=100;
				ColorPickerPrefs.putColorIndex(editor, index);				
			}			
			ColorPickerPrefs.putColor(editor, String.valueOf(index), color);
			
			prefs.putPenStyle(editor, penType);
			
			// colorViews[8..15] carry tags "9" to "16"; only the bottom row is written back.
			for (int i = 8; i <= 15; ++i) 
				ColorPickerPrefs.putColor(editor, (String) colorViews[i].getTag(), colorViews[i].getColor());
				
			// Committed before applyColors is handed prefs, so the edits are already stored.
			editor.commit();
			((ColorItem) ColorRegistry.ColorPickerBinder.get(penType)).applyColors(activity, prefs);
			
			if(penType==1)
				((ColorItem) ColorRegistry.ColorPickerBinder.get(2)).applyColors(activity, prefs);
			if (color!=initialColor || penType!=initialMode)
				result=true;
		}
		else
		{
			// Outside pen mode the color is stored only when a swatch was picked and the caller
			// passes required as true.
			if (selectedSlot!=-1 && required)
			{
				int index=prefs.getColorIndex();
				if (index<100)
				{
					index=100;
					ColorPickerPrefs.putColorIndex(editor, index);				
				}
				ColorPickerPrefs.putColor(editor, String.valueOf(index), color);
			}
			
			for (int i = 8; i <= 15; ++i) 
				ColorPickerPrefs.putColor(editor, (String) colorViews[i].getTag(), colorViews[i].getColor());
				
			editor.commit();
			
			if (color!=initialColor)
				result=true;
		}
		return result;
	}

	public final float getAlpha() { return alpha; }

	public final void setHueProgress(final int progress)
	{
		hueBar.setProgress(progress);
	}

	
	/**
	 * Tag n stands for line style n-1, so tag "2" gives style 1. The old grid highlight is cleared
	 * only when the style changes; then both toggles and the grid are enabled.
	 */
	protected final void selectLine(ImageView view)
	{
		int tag = Integer.parseInt((String) view.getTag());
		
		if (tag!=lineStyle+1)
		{
			updateGrid(false);
			lineStyle=tag-1;
		}
		
		FileUtils.setViewEnabled(lineToggle, true);
		FileUtils.setViewEnabled(arrowToggle, true);
		lineToggle.setSelected(true);
		FileUtils.setViewEnabled(lineGrid, true);		
		
		view.setSelected(true);
		preview.invalidate();
	}

	/**
	 * A tap on the current pen does nothing. Otherwise save(false) first stores the outgoing pen's
	 * settings, then the new pen's ColorItem replaces the shared fields and every control is reset
	 * the way the constructor does it.
	 */
	public final void selectPen(ImageView pen) 
	{
		if (getPenIcon(penType)!=pen)
		{
			save(false);
			getPenIcon(penType).setSelected(false);
			pen.setSelected(true);

			penType = Integer.valueOf((String) pen.getTag());
			FileUtils.setViewEnabled(penOptions.findViewById(com.wallet.univer.R.id.titleDivider),penType==4 || penType==3);
			FileUtils.setViewEnabled(penOptions.findViewById(com.wallet.univer.R.id.titleUrl),penType==4 || penType==3);

			ColorItem colorItem = (ColorItem) ColorRegistry.ColorPickerBinder.get(penType);
			alphaValue=colorItem.getAlpha();
			penWidth=colorItem.getValue();
			penMin=colorItem.minWidth;
			penMax=colorItem.maxWidth;
			
			// Runs while lineStyle still holds the outgoing pen's style, so its highlight is
			// cleared.
			updateGrid(false);
			FileUtils.setViewEnabled(lineToggle, false);
			FileUtils.setViewEnabled(arrowToggle, false);
			
			// Called before flags is replaced, so the outgoing pen's dot and arrow highlights are
			// cleared.
			updateDotSelection(false);
			updateArrowSelection(false);
			
			lineStyle=colorItem.getLineStyle()<=0?colorItem.getLineStyle():AppSettings.get((Context) null).defaultLineStyle;
			dotted=colorItem.isDotted();
			penOptions.findViewById(com.wallet.univer.R.id.titleDivider).setSelected(!dotted);			
			flags=colorItem.getFlags();
			arrowFlag=colorItem.arrowFlag;
			opacity=colorItem.minAlpha;
			
			if (penMin==penMax)
				FileUtils.setViewEnabled(penSizeBar, false);
			else
				FileUtils.setViewEnabled(penSizeBar, true);

			if(opacity==255)
			{
				FileUtils.setViewEnabled(alphaBar, false);
				alphaBar.setProgress(255);
			}
			else
			{
				FileUtils.setViewEnabled(alphaBar, true);
				alphaBar.setProgress(alphaFor(opacity,alphaValue));				
			}
			
			if (lineStyle==-1)
			{
				updateGrid(false);				
				FileUtils.setViewEnabled(lineToggle, false);
				FileUtils.setViewEnabled(arrowToggle, false);
				penPanel.findViewById(com.wallet.univer.R.id.messageContainer).setSelected(false);
			}
			else
			{
				FileUtils.setViewEnabled(lineToggle, true);
				FileUtils.setViewEnabled(arrowToggle, true);
				updateGrid(true);
				penPanel.findViewById(com.wallet.univer.R.id.messageContainer).setSelected(true);
			}
			
			if (flags==-1)
			{
				FileUtils.setViewEnabled(dotLines, false);
				FileUtils.setViewEnabled(arrowLines, false);
			}
			else
			{
				FileUtils.setViewEnabled(dotLines, true);
				updateDotSelection(true);					
				
				if (arrowFlag)
					FileUtils.setViewEnabled(arrowLines, false);
				else
				{
					FileUtils.setViewEnabled(arrowLines, true);
					updateArrowSelection(true);
				}
			}			
			
			penSizeBar.setProgress(valueToProgress(penWidth));
			
			preview.invalidate();
		}
	}
	
	public final boolean isArrowChanged() { return arrowChanged; }
	/**
	 * Exact float comparison against the width captured when the constructor ended.
	 */
	public final boolean isWidthChanged() { return penWidth!=initialWidth; }
	public final boolean isPenChanged() { return penType!=initialMode; }
	public final float getStrokeWidth() { return penWidth; }

	// Color of a palette swatch, slots 1 to 16.
	public final int getPresetColor(int slot)
	{
		return adjustColor(prefs.getColorAt(slot));
	}

	// Makes color the working color, as when it is picked on the plane.
	public final void setColor(int color)
	{
		// updateHueCursor recomputes hue from the new color before the bar and hue view read it;
		// alpha and the selected slot are left alone.
		this.color = color;
		updateHueCursor();
		setHueProgress((int) hue);
		setHueCursor((int) hue);
		updateAlphaBar();
		preview.invalidate();
	}
	public final boolean isDotChanged() { return dotChanged; }	
	public final int getFlags() { return flags; }
	

	/**
	 * Any swatch pick counts, even one that reselects the starting color, as does any alpha move.
	 */
	public final boolean hasChanges() { return selectedSlot!=-1 || alphaValue!=initialAlpha; }
	/**
	 * Only pen mode tracks line style changes.
	 */
	public final boolean hasLineChange() { return mode==PEN_MODE && initialLine!=lineStyle; }

	public final void releaseHueView()
	{
		if (hueView!=null)
			hueView.release();
	}

	public final void updateAlphaBar()
	{
		alphaBar.setColor(color);
	}

	// Places the cursor on the saturation/value plane for the current color.
	public final void updateHueCursor()
	{
		// Saturation maps to x and inverted value to y, so full value is at the top: width 200,
		// height 100, saturation 0.5 and value 0.25 give (100, 75).
		int current=color;
		int[] pos=new int[2];
		Color.colorToHSV(current, mTmpHsv);
		hue=mTmpHsv[0];
		saturation=mTmpHsv[1];
		value=mTmpHsv[2];
		pos[0]=(int)(saturation*hueWidth);
		pos[1]=(int)((1.0f-value)*hueHeight);
		moveHueCursor(pos[0], pos[1]);
	}

	public final int mode;
	/**
	 * 1-based swatch number, -1 for none, or a stored index such as 100 that matches no swatch.
	 */
	int selectedSlot;
	protected final Activity activity;
	private final ColorPickerPrefs prefs;
	/**
	 * alphaValue runs 0..255; flags packs dot bits 1/2/4 and arrow bits 8/16/32, with -1 disabling
	 * both rows; opacity is the alpha floor.
	 */
	int color,alphaValue,flags,opacity;
	float alpha=1.0f,saturation,hue,value,penWidth,penMax,penMin;
	boolean dotted;
	public int penType;
	/**
	 * -1 disables the grid controls, 0 is off, 1 and 2 select grid tags "2" and "3"; positive
	 * stored values become the app default on load.
	 */
	int lineStyle;
	/**
	 * Snapshots taken in the constructor for the change checks and save's return value.
	 */
	private int initialColor,initialMode,initialAlpha,initialLine;
	private float initialWidth;
	private boolean arrowChanged,dotChanged,arrowFlag;
	
	View lineToggle;
	private View arrowToggle;
	View view,penOptions;
	private View arrowPanel;
	private PenViewContainer penPanelTop,penPanelMid,penPanelBottom;
	private DotLineContainer dotLines;
	private ArrowLineContainer arrowLines;
	private GridContainer lineGrid;
	private SeekBar penSizeBar,hueBar;
	private View penPanel;	

	/**
	 * Named modes; modes 1, 10, 11, 12 and 15 appear only as bare numbers.
	 */
	public static final int PEN_MODE = 3;
	public static final int MARKER_MODE = 4;
	public static final int ZOOM_MODE = 9;
	public static final int INSET_MODE = 5;
	public static final int BACK_MODE = 0;
	public static final int PAPER_MODE = 13;
	public static final int PAPERSIZE_MODE = 14;
	public static final int ALPHA_MODE = 2;

	private final SeekBar.OnSeekBarChangeListener alphaListener = new OpacitySeekListener(this);

	private final SeekBar.OnSeekBarChangeListener hueListener = new HueSeekListener(this);

	private final SeekBar.OnSeekBarChangeListener penSizeListener = new SizeSeekListener(this);

	CustomSeekbar alphaBar;
	private final View.OnTouchListener hueTouchListener = new ColorPlaneTouchListener(this);

	/**
	 * Scratch array reused by every HSV conversion here; each conversion overwrites the last
	 * result.
	 */
	final float[] mTmpHsv = new float[3];
	/**
	 * Swatch for slot n at index n-1; 0..7 form the top row, 8..15 the bottom.
	 */
	ColorView[] colorViews = new ColorView[16];
	private ImageView[] penIcons = new ImageView[22];
	
	private ColorViewContainer topPalette,bottomPalette;

	ColorPreview preview;

	private HueView hueView;
	/**
	 * Plane size from layout params, set in the constructor and used to map saturation and value
	 * to cursor pixels.
	 */
	int hueWidth;
	int hueHeight;
}
