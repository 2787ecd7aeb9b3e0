/*
 * Builds and shows two dropdown color popups over the host context, which it casts to InputHost.
 * showPopup offers pen colors, pen icons and a slider; showTextPopup offers text colors, an
 * optional second palette and an opacity bar. Both read the palette's current slot, resolve slots
 * 1–8 through ThemePaints, fill 16 ColorView swatches and pass this object to listeners that
 * change its package fields. Those listeners call back selectPen, deselectSlot and buildLabel, and
 * the dismiss listeners read the final fields to save and apply the choice. showPopup must run
 * before selectPen, because it fills slotViews and infoLabel.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.android.DropdownPopupWindow;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.InputHost;
import com.wallet.univer.R;

public final class ColorPickerPopup {

	/**
	 * Pen icons indexed by slot number minus one; showPopup fills indices 0–17 from the three pen
	 * containers, and getSlotView routes tag 75 to index 1.
	 */
	private ImageView[] slotViews = new ImageView[12 + 6 + 4];
	
    /**
     * Maps alpha from the lowerBound..upperBound range onto slider steps 0–50, rounding half up:
     * bounds 1 and 5 with alpha 3 give 2*50/4 + 0.5 = 25.5, which the cast turns into 25.
     */
    private int toProgress(float alpha) {
		return (int) ((alpha - lowerBound) * 50 / (upperBound - lowerBound) + 0.5f);
	}
	
	/**
	 * Value of the current pen item, read with getValue and shown on the slider through
	 * toProgress.
	 */
	public float alpha;
	/**
	 * Resolved ARGB of the selected color slot; slots 1–8 go through ThemePaints.resolveColor, and
	 * the others are the palette value as stored.
	 */
	public int colorValue;
	/**
	 * Pen item number from the host; it is a key into ColorRegistry.ColorPickerBinder and, through
	 * getSlotView, into slotViews.
	 */
	public int selectedIndex;
	/**
	 * Only showTextPopup sets this, and nothing here clears it, so after a text popup has been
	 * shown, buildLabel, deselectSlot and the dismiss listener take their text branches.
	 */
	boolean textMode;
	/**
	 * 1-based palette slot of the chosen color; slots 15 and 16 are handled specially in
	 * buildLabel and on dismiss.
	 */
	int selectedSlot;
	/**
	 * The pen item's minAlpha, set in showTextPopup and combined with the slider position by
	 * AlphaSeekListener.
	 */
	int savedAlpha;
	Context context;
	TextView infoLabel;
	
	public ColorPickerPopup(Context context) {
		this.context = context;
	}
	
	/**
	 * The pen item's minWidth and maxWidth; when they are equal, the slider is disabled.
	 */
	float lowerBound;
	float upperBound;
	int valueType;
	boolean hasAlphaFlag;
	/**
	 * Opacity from 0 to 255; infoLabel shows it as a percent, and in mode 3 a text-popup dismiss
	 * saves it for the current pen.
	 */
	int alphaValue;
	
	/**
	 * Label for a color slot at the given opacity. For a FiiNote host, slot 16 gives the link text
	 * (on a yellow background outside text mode), and slot 15 gives the default-color text outside
	 * text mode or the highlight text in mode 3. Other hosts special-case only slot 16 outside
	 * text mode. Every other case falls through to a hex label.
	 */
	CharSequence buildLabel(int alpha, int color) {
		if (context instanceof FiiNote) {
    		if (color == 16) {
    			if (textMode) {
    				return context.getString(R.string.more_link);
    			} else {
    				SpannableStringBuilder sb0 = new SpannableStringBuilder(context.getString(R.string.more_link));
    				sb0.setSpan(new BackgroundColorSpan(Color.YELLOW), 0, sb0.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
    				return sb0;
    			}
    		} else if(!textMode && color == 15) {
    			return context.getString(R.string.color_default);
    		} else if(((InputHost) context).getMode() == 3 && textMode && color == 15) {
    			return context.getString(R.string.color_highlight);
    		}
    	} else {
    		if (!textMode && color == 16) {
    			return context.getString(R.string.color_default);
    		}
    	}
		// Slots up to 8 go through the theme, matching how the swatches are colored.
		int colorInt = color<=8 ? ThemePaints.resolveColor(((InputHost) context).getColorPalette().getColorAt(color)) : ((InputHost) context).getColorPalette().getColorAt(color);
		// toHexString of an opaque color has eight digits, and substring(2) drops the alpha pair,
		// so 0xFF336699 becomes "# 336699".
		SpannableStringBuilder sb = new SpannableStringBuilder("# " + Integer.toHexString(colorInt).toUpperCase().substring(2));
		if (textMode) {
			// In text mode the hex is drawn in the color itself, with the given alpha applied
			// through withAlpha.
			sb.setSpan(new ForegroundColorSpan(FileUtils.withAlpha(alpha, colorInt)), 0, sb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			sb.setSpan(new BackgroundColorSpan(colorInt), 0, sb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			// On a dark background the text switches to the settings' highlightTextColor so the
			// hex stays readable.
			if (FileUtils.isDarkColor(colorInt)) {
				sb.setSpan(new ForegroundColorSpan(AppSettings.get(context).highlightTextColor), 0, sb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}
	
	/**
	 * The pen-container handlers call this with the tapped icon. Tapping the icon that is already
	 * selected does nothing. Otherwise the selection moves, the icon's numeric tag becomes
	 * selectedIndex (the "75" icon gives 75), ExtendedInputHost hosts are told through
	 * setTextSize, and the pen item's fields are reloaded the same way showPopup loads them.
	 */
	void selectPen(ImageView icon, ColorPreview preview, SeekBar sbAlpha) {
		if (getSlotView(selectedIndex) != icon) {
			getSlotView(selectedIndex).setSelected(false);
			icon.setSelected(true);
			selectedIndex = Integer.valueOf((String) icon.getTag());
			if (context instanceof ExtendedInputHost) {
				((ExtendedInputHost)context).setTextSize(selectedIndex);
			}
			ColorItem colorItem = (ColorItem) ColorRegistry.ColorPickerBinder.get(selectedIndex);
			alpha = colorItem.getValue();
			lowerBound = colorItem.minWidth;
			valueType = colorItem.getLineStyle();
			hasAlphaFlag = colorItem.isDotted();
			alphaValue = colorItem.getAlpha();
			upperBound = colorItem.maxWidth;
			// The slider is disabled when the bounds are equal and re-enabled otherwise, because a
			// previously selected pen may have disabled it.
			if (lowerBound == upperBound) {
				FileUtils.setEnabled(sbAlpha, false);
			} else {
				FileUtils.setEnabled(sbAlpha, true);
			}
			sbAlpha.setProgress(toProgress(alpha));
			preview.invalidate();
			// The percent uses integer division: an alphaValue of 128 gives 12800/255 = 50%.
			infoLabel.setText(new SpannableStringBuilder(context.getString(R.string.opacity) + ": " + (alphaValue*100/255) + "%   ").append(SpanUtils.toLink(context.getString(R.string.more_link))));
		}
	}
	
	/**
	 * Slot numbers are 1-based; a slot of 0, or one past the end of the table such as 100, is
	 * skipped rather than used as an index.
	 */
	void deselectSlot(ColorView[] textTable, ColorView[] plainTable) {
		if (textMode) {
			if (selectedSlot > 0 && selectedSlot - 1 < textTable.length) {
				textTable[selectedSlot - 1].setSelected(false);
			}
		} else if (selectedSlot > 0 && selectedSlot - 1 < plainTable.length) {
			plainTable[selectedSlot - 1].setSelected(false);
		}
	}
	
	/**
	 * Shows the pen popup under anchorView, or, for an ExtendedInputHost, at hOffset along the
	 * bottom of the editor's parent.
	 */
	public void showPopup(View anchorView, float hOffset) {
		// preferences
		selectedSlot = ((InputHost)context).getColorPalette().getColorIndex();
		colorValue = selectedSlot<=8 ? ThemePaints.resolveColor(((InputHost)context).getColorPalette().getColorAt(selectedSlot)) : ((InputHost)context).getColorPalette().getColorAt(selectedSlot);
		// ExtendedInputHost hosts keep the pen number as their text size; other hosts keep it as
		// the palette's pen style.
		selectedIndex = context instanceof ExtendedInputHost ? ((ExtendedInputHost)context).getTextSize() : ((InputHost)context).getColorPalette().getPenStyle();
		// opacity
		ColorItem colorItem = (ColorItem) ColorRegistry.ColorPickerBinder.get(selectedIndex);
		alpha = colorItem.getValue();
		lowerBound = colorItem.minWidth;
		valueType = colorItem.getLineStyle();
		hasAlphaFlag = colorItem.isDotted();
		alphaValue = colorItem.getAlpha();
		upperBound = colorItem.maxWidth;
		// view
		ViewGroup myDiv = (ViewGroup) ViewInflater.inflate(context, R.layout.commonview_colorpenpanel);
		// window
		final int width = (int) (182 * AppSettings.density);
		PopupWindow window = new DropdownPopupWindow(myDiv, width, LayoutParams.WRAP_CONTENT, true);
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_background));
		infoLabel = (TextView) myDiv.findViewById(R.id.textSpacerNoTitle);
		// ExtendedInputHost hosts get no opacity label; other hosts get one whose click goes
		// through ResetColorClickListener.
		if (context instanceof ExtendedInputHost) {
			infoLabel.setVisibility(View.GONE);
		} else {
			infoLabel.setText(new SpannableStringBuilder(context.getString(R.string.opacity) + ": " + (alphaValue*100/255) + "%   ").append(SpanUtils.toLink(context.getString(R.string.more_link))));
	    	infoLabel.setOnClickListener(new ResetColorClickListener(this, window));
		}
		// preview
		final ColorPreview preview = (ColorPreview) myDiv.findViewById(R.id.src_over);
		ColorViewContainer colors1 = (ColorViewContainer) myDiv.findViewById(androidx.fragment.R.id.start);
		// Swatch views are tagged "1" to "16", so a tag matches its palette slot number and its
		// index colorTable[slot - 1].
		final ColorView[] colorTable = new ColorView[16];
		for (int a = 1; a <= 8; a++) {
			String tag = String.valueOf(a);
			colorTable[a - 1] = new ColorView(context, tag);
			colors1.addView(colorTable[a - 1]);
			int colorInt = ThemePaints.resolveColor(((InputHost)context).getColorPalette().getColorAt(a));
			colorTable[a - 1].setColor(colorInt);
		}
		ColorViewContainer colors2 = (ColorViewContainer) myDiv.findViewById(R.id.submenuarrow);
		for (int a = 9; a <= 16; a++) {
			String tag = String.valueOf(a);
			colorTable[a - 1] = new ColorView(context, tag);
			colors2.addView(colorTable[a - 1]);
			int colorInt = ((InputHost)context).getColorPalette().getColorAt(a);
			colorTable[a - 1].setColor(colorInt);
		}
		// mark initial selected slot
		ColorSwatchSelector colorCallback = new ColorSwatchSelector(this, colorTable, preview);
		colors1.setSelectionListener(colorCallback);
		colors2.setSelectionListener(colorCallback);
		// Marks the current slot unless it is 0 or greater than 16.
		if (selectedSlot>0 && selectedSlot-1<colorTable.length) colorTable[selectedSlot-1].setSelected(true);
		// opacity
		final SeekBar sbAlpha = (SeekBar) myDiv.findViewById(R.id.alpha_seekbar);
		sbAlpha.setThumb(ColorPicker.loadThumb(context));
		sbAlpha.setProgress(toProgress(alpha));
		sbAlpha.setOnSeekBarChangeListener(new ColorSliderListener(this, preview));
		if (lowerBound == upperBound) {
			FileUtils.setEnabled(sbAlpha, false);
		}
		PenViewContainer colorsPen1 = (PenViewContainer) myDiv.findViewById(R.id.pen_container1);
		colorsPen1.setListener(new IconClickHandlerOne(this, preview, sbAlpha));
		PenViewContainer colorsPen2 = (PenViewContainer) myDiv.findViewById(R.id.pen_container2);
		colorsPen2.setListener(new IconClickHandlerTwo(this, preview, sbAlpha));
		PenViewContainer colorsUtility = (PenViewContainer) myDiv.findViewById(R.id.pen_container3);
		colorsUtility.setListener(new IconClickHandlerThree(this, preview, sbAlpha));
		// Slot numbers follow pen item numbers: slots 1, 3, 4, 9 and 11 come from the first
		// container, slot 2 is that container's icon tagged "75", and slots 5–8, 10 and 12 come
		// from the second container.
		for (int a = 1; a <= 12; a++) {
			// the second slot holds the icon tagged "75"
			if (a == 2) {
				slotViews[a - 1] = (ImageView) colorsPen1.findViewWithTag("75");
				continue;
			}
			String tag = String.valueOf(a);
			if (a <= 4 || a == 9 || a == 11) {
				slotViews[a - 1] = (ImageView) colorsPen1.findViewWithTag(tag);
			} else {
				slotViews[a - 1] = (ImageView) colorsPen2.findViewWithTag(tag);
			}
		}
		// Slots 13–18 come from the utility container; indices 18–21 are not filled here.
		for (int a = 13; a <= 18; a++) {
			String tag = String.valueOf(a);
			slotViews[a - 1] = (ImageView) colorsUtility.findViewWithTag(tag);
		}
		// The first container is hidden, but its icons stay in slotViews, so getSlotView still
		// finds them.
		if (context instanceof ExtendedInputHost) {
			colorsPen1.setVisibility(View.GONE);
		}
		// selectedIndex must name a filled slot, 1–18 or 75; any other pen number reaches a null
		// entry or an index outside the array.
		getSlotView(selectedIndex).setSelected(true);
		// DismissSaveListener receives the swatch table to work with when the popup closes.
		window.setOnDismissListener(new DismissSaveListener(this, colorTable));
		if (context instanceof ExtendedInputHost) {
			window.showAtLocation((View) ((InputHost)context).getEditor().getParent(), Gravity.BOTTOM|Gravity.LEFT, (int)hOffset, 0);
		} else {
			// Centers the window under the anchor: with a width of 364 px and a 100 px anchor,
			// xOffset is (−364 + 100) / 2 = −132.
			int xOffset = (-width + anchorView.getWidth()) / 2;
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			// If the centered window would run past the screen's right edge, it is aligned with
			// the anchor's right edge instead, giving xOffset −264 in the same example.
			if (location[0] + xOffset + width > AppSettings.screenWidth) {
				xOffset = -width + anchorView.getWidth();
			}
			window.showAsDropDown(anchorView, xOffset, 0);
		}

	}
	
	/**
	 * Maps a pen number to its icon: 75 is stored at index 1, and any other number n at index n −
	 * 1.
	 */
	private ImageView getSlotView(int a) {
		if (a == 75) return slotViews[2-1];
		return slotViews[a-1];
	}

	/**
	 * Shows the text-color popup; spaceMode adds a second 16-swatch palette and a label, and
	 * FiiNote hosts in mode 3 also get an opacity bar.
	 */
	public void showTextPopup(View anchorView, float hOffset, boolean spaceMode) {
		// This stays set after the popup closes, which switches the shared methods and the dismiss
		// listener to text handling.
		textMode = true;
		selectedSlot = ((InputHost)context).getColorPalette().getColorIndex();
		colorValue = selectedSlot<=8 ? ThemePaints.resolveColor(((InputHost)context).getColorPalette().getColorAt(selectedSlot)) : ((InputHost)context).getColorPalette().getColorAt(selectedSlot);
		ViewGroup myDiv = (ViewGroup) ViewInflater.inflate(context, R.layout.text_color_popup);
		final int width = (int) (182 * AppSettings.density);
		PopupWindow window = new DropdownPopupWindow(myDiv, width, LayoutParams.WRAP_CONTENT, true);
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_background));
		final CustomSeekbar alphabar = (CustomSeekbar) myDiv.findViewById(R.id.scrollView);
		// Starts at full opacity; only the mode-3 path below reads a stored value.
		alphaValue = 255;
		final TextView previewArea = (TextView) myDiv.findViewById(R.id.preview_area);
		final ColorViewContainer colors1 = (ColorViewContainer) myDiv.findViewById(R.id.colors1);
		final ColorView[] colorTable1 = new ColorView[16];
		for (int a = 1; a <= 8; a++) {
			String tag = String.valueOf(a);
			colorTable1[a - 1] = new ColorView(context, tag);
			colors1.addView(colorTable1[a - 1]);
			int colorInt = ThemePaints.resolveColor(((InputHost)context).getColorPalette().getColorAt(a));
			colorTable1[a - 1].setColor(colorInt);
		}
		ColorViewContainer colors2 = (ColorViewContainer) myDiv.findViewById(R.id.colors2);
		for (int a = 9; a <= 16; a++) {
			String tag = String.valueOf(a);
			colorTable1[a - 1] = new ColorView(context, tag);
			colors2.addView(colorTable1[a - 1]);
			int colorInt = ((InputHost)context).getColorPalette().getColorAt(a);
			colorTable1[a - 1].setColor(colorInt);
		}
		// The array is created before the callbacks so that both receive the same array; it is
		// filled only in spaceMode and otherwise holds only nulls.
		final ColorView[] colorTable2 = new ColorView[16];
		BrushColorCallback colorCallback = new BrushColorCallback(this, colorTable1, colorTable2, alphabar, previewArea, window, spaceMode);
		colors1.setSelectionListener(colorCallback);
		colors2.setSelectionListener(colorCallback);
		// This local variable shadows the infoLabel field, so showTextPopup leaves the field
		// unchanged.
		final TextView infoLabel = (TextView) myDiv.findViewById(R.id.info_label);
		{
			final ColorViewContainer colors3 = (ColorViewContainer) myDiv.findViewById(R.id.colors3);
			final ColorViewContainer colors4 = (ColorViewContainer) myDiv.findViewById(R.id.colors4);
			// In spaceMode the second palette (colors3 and colors4) is built with its own
			// ColorCallbackPlain and a yellow-backed label; otherwise those rows and the label are
			// hidden.
			if (spaceMode) {
				SpannableStringBuilder sb = new SpannableStringBuilder(context.getString(R.string.brand_fiinote));
				sb.setSpan(new BackgroundColorSpan(Color.YELLOW), 0, sb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				infoLabel.setText(sb);
				for (int a = 1; a <= 8; a++) {
					String tag = String.valueOf(a);
					colorTable2[a - 1] = new ColorView(context, tag);
					colors3.addView(colorTable2[a - 1]);
					int colorInt = ThemePaints.resolveColor(((InputHost)context).getColorPalette().getColorAt(a));
					colorTable2[a - 1].setColor(colorInt);
				}
				for (int a = 9; a <= 16; a++) {
					String tag = String.valueOf(a);
					colorTable2[a - 1] = new ColorView(context, tag);
					colors4.addView(colorTable2[a - 1]);
					int colorInt = ((InputHost)context).getColorPalette().getColorAt(a);
					colorTable2[a - 1].setColor(colorInt);
				}
				ColorCallbackPlain colorCallback1 = new ColorCallbackPlain(this, colorTable1, colorTable2, infoLabel, window);
				colors3.setSelectionListener(colorCallback1);
				colors4.setSelectionListener(colorCallback1);
			} else {
				colors3.setVisibility(View.GONE);
				colors4.setVisibility(View.GONE);
				infoLabel.setVisibility(View.GONE);
			}
		}
		// Badges go on the slots that buildLabel and the dismiss listener treat specially: slot 16
		// always, and slot 15 in the second palette or in mode 3.
		if (context instanceof FiiNote) {
    		colorTable1[16-1].setBadge(2);
    		if (spaceMode) {
    			colorTable2[16-1].setBadge(2);
            	colorTable2[15-1].setBadge(1);
    		} else {
    			if (((InputHost)context).getMode() == 3) {
    				colorTable1[15-1].setBadge(3);
    			}
    		}
	    	// Only mode 3 shows the opacity bar, seeded from the host's current pen item.
	    	if (((InputHost)context).getMode() == 3) {
	            alphabar.setThumb(ColorPicker.loadThumb(context));
	            ColorItem colorItem = (ColorItem) ColorRegistry.ColorPickerBinder.get(((InputHost)context).getColorPalette().getPenStyle());
	            // savedAlpha takes the pen item's minAlpha, and alphaFor derives the starting
	            // slider position from it and the stored alpha.
	            savedAlpha = colorItem.minAlpha;
				alphaValue = colorItem.getAlpha();
	            alphabar.setProgress(ColorPicker.alphaFor(savedAlpha, alphaValue));
	            // Both values are read again here even though the top of the method already set
	            // them; the bar is tinted with the resolved color.
	            selectedSlot = ((InputHost)context).getColorPalette().getColorIndex();
	            colorValue = selectedSlot<=8 ? ThemePaints.resolveColor(((InputHost)context).getColorPalette().getColorAt(selectedSlot)) : ((InputHost)context).getColorPalette().getColorAt(selectedSlot);
	            alphabar.setColor(colorValue);
	            // A savedAlpha of 255 disables the bar and pins it at 255.
	            if (savedAlpha == 255) {
	            	FileUtils.setEnabled(alphabar, false);
	            	alphabar.setProgress(255);
	            }

	            previewArea.setText(buildLabel(alphaValue, selectedSlot));
	            alphabar.setOnSeekBarChangeListener(new AlphaSeekListener(this, previewArea));
	    	} else {
	    		alphabar.setVisibility(View.GONE);
	    	}
		} else {
			// Non-FiiNote hosts never show the opacity bar; in spaceMode only slot 16 of their
			// second palette gets badge 1.
			alphabar.setVisibility(View.GONE);
			if (spaceMode) {
            	colorTable2[16-1].setBadge(1);
			}
		}
		// PopupDismissListener saves and applies the result when the popup closes, using spaceMode
		// to choose its branch and anchorView for a color cube.
		window.setOnDismissListener(new PopupDismissListener(this, spaceMode, anchorView));
		// Placement works the same way as in showPopup.
		if (context instanceof ExtendedInputHost) {
			window.showAtLocation((View) ((InputHost)context).getEditor().getParent(), Gravity.BOTTOM|Gravity.LEFT, (int)hOffset, 0);
		} else {
			int xOffset = (-width + anchorView.getWidth()) / 2;
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			if (location[0] + xOffset + width > AppSettings.screenWidth) {
				xOffset = -width + anchorView.getWidth();
			}
			window.showAsDropDown(anchorView, xOffset, 0);
		}
	}
	
}
