/*
 * Custom view that draws the text-alignment buttons in the top menu and maps touch X positions to
 * a selected button. What it shows depends on the activity's edit mode, its landscape flag and
 * whether the top menu fits horizontally. In mode 0, when the menu fits, it shows three equal
 * buttons; in other modes it places three 83 dp buttons at a computed start in landscape, or a
 * single label for the current alignment in portrait. accept() sets selectedButton, which onDraw
 * uses once setPressed(true) marks the view pressed; text size and font metrics live in static
 * fields shared by every instance.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.wallet.univer.R;

public class ScrollButtons extends View implements PressFilter {
	private final FiiNote activity;
	private Drawable hintIcon;
	private boolean pressed;
	private int selectedButton;
	private Typeface typeface;

	/**
	 * Edit mode captured at draw time; -1 means nothing has been captured yet, and accept()
	 * refuses touches until onDraw has filled it.
	 */
	private int buttonState;

	/**
	 * Static paint shared by every instance: the first constructor creates it and updateTextSize
	 * sizes it.
	 */
	public static Paint textPaint;
	public static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	private Paint labelPaint;
	private Paint.FontMetrics labelFontMetrics;
	/**
	 * Mode before the current one, used in portrait to choose the label while the state is 4 or 5.
	 */
	private int cachedState;

	public ScrollButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		buttonState = cachedState = -1;
		activity = (FiiNote) context;
		hintIcon = activity.getResources().getDrawable(R.drawable.ic_warning_white_24dp).getConstantState().newDrawable().mutate();
		if (textPaint == null) {
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
		setDrawingCacheEnabled(false);
		setClickable(true);
	}

	/**
	 * Offset left of the buttons, clamped to 0. For example, with screenWidth 1080, density 3,
	 * leftAligned false, a scroll width of 600 and no fitsHorizontally: w2 = 189, (1080 - 72 - 189
	 * - 600) / 2 - 54 = 55.5, which truncates to 55.
	 */
	private int computeStartX(boolean leftAligned) {
		final int w = MenuScrollView.computeScrollWidth(leftAligned, activity.topMenu.fitsHorizontally);
		final int w2 = (int) (leftAligned ? AppSettings.density * 249 : AppSettings.density * (6 + 48 + 9));
		int wextra = 0;
		if (activity.topMenu.fitsHorizontally)
			wextra += (int) (45 * AppSettings.density);
		final int startX = (int) ((AppSettings.screenWidth - 24 * AppSettings.density - w2 - (w + wextra)) / 2 - 18 * AppSettings.density);
		return startX < 0 ? 0 : startX;
	}


	public final int getSelectedButton() {
		return selectedButton;
	}

	/**
	 * Must run after a constructor has created textPaint. fitsTextSize sets the size before
	 * measuring against a 62 dp box, so the first size that fits stays on the paint. The metrics
	 * are read last so that onDraw's baseline matches the chosen size.
	 */
	public static void updateTextSize(Context activity) {
		final float boxW = 62 * AppSettings.density;
		final String centerLabel = activity.getString(R.string.align_center);
		final String rightLabel = activity.getString(R.string.align_right);
		final String leftLabel = activity.getString(R.string.align_left);
		// Largest text size from 19 down to 14 at which all three labels fit, else 13
		if (!fitsTextSize(boxW, 19, centerLabel, rightLabel, leftLabel)) {
			if (!fitsTextSize(boxW, 18, centerLabel, rightLabel, leftLabel)) {
				if (!fitsTextSize(boxW, 17, centerLabel, rightLabel, leftLabel)) {
					if (!fitsTextSize(boxW, 16, centerLabel, rightLabel, leftLabel)) {
						if (!fitsTextSize(boxW, 15, centerLabel, rightLabel, leftLabel)) {
							if (!fitsTextSize(boxW, 14, centerLabel, rightLabel, leftLabel))
								textPaint.setTextSize(13 * AppSettings.density);
						}
					}
				}
			}
		}
		textPaint.getFontMetrics(fontMetrics);
	}

	private static boolean fitsTextSize(final float boxW, final int size, final String centerLabel, final String rightLabel, final String leftLabel) {
		textPaint.setTextSize(size * AppSettings.density);
		AppSettings.getInstance((Context) null);
		return !(textPaint.measureText(rightLabel) > boxW) && !(textPaint.measureText(centerLabel) > boxW) && !(textPaint.measureText(leftLabel) > boxW);
	}

	/**
	 * Typefaces are compared by reference, and null stands for sans-serif-light. The else branch
	 * covers a null passed while the paint has no typeface yet, e.g. a first call with null when
	 * this.typeface is already null. The text size is recomputed because label widths change with
	 * the font.
	 */
	public final void setTypeface(Typeface typeface) {
		if (typeface != this.typeface) {
			this.typeface = typeface;
			if (typeface == null)
				typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
			textPaint.setTypeface(typeface);
			updateTextSize(activity);
			invalidate();
		} else if (typeface == null && textPaint.getTypeface() == null) {
			textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			updateTextSize(activity);
			invalidate();
		}
	}

	@Override
	public final boolean accept(MotionEvent event) {
		// Touches are refused until onDraw has captured a state, and while the activity has no
		// edit mode.
		if (activity.editMode == -1 || buttonState == -1)
			return false;
		final float x = event.getX();
		if (buttonState == 0) {
			// Selection 0 means the whole view, yet the touch is still refused here.
			if (!activity.topMenu.fitsHorizontally) {
				selectedButton = 0;
				return false;
			} else {
				// Three equal 83 dp bands starting at x = 0: at density 2 each band is 166 px, so
				// x = 200 selects button 2 and x = 500 is rejected.
				final float buttonWidth = AppSettings.density * 83f;
				if (x >= 0 && x < buttonWidth)
					selectedButton = 1;
				else if (x >= buttonWidth && x < buttonWidth + buttonWidth)
					selectedButton = 2;
				else if (x >= buttonWidth + buttonWidth && x < buttonWidth + buttonWidth + buttonWidth)
					selectedButton = 3;
				else
					return false;
			}
		} else {
			// Portrait shows a single label, so selection 0 covers a hit width of 2 * startX + 63
			// dp, the same width as the pressed rectangle onDraw draws.
			if (!activity.landscape) {
				selectedButton = 0;
				final int startX = computeStartX(activity.landscape);
				return x >= 0 && x < startX + startX + 63 * AppSettings.density;
			}

			final int buttonWidth = (int) (AppSettings.getInstance((Context) null).density * 83f);
			// Landscape bands start at startX rather than at 0.
			final float startX = computeStartX(activity.landscape);
			if (x >= startX && x < startX + buttonWidth)
				selectedButton = 1;
			else if (x >= startX + buttonWidth && x < startX + buttonWidth + buttonWidth)
				selectedButton = 2;
			else if (x >= startX + buttonWidth + buttonWidth && x < startX + buttonWidth + buttonWidth + buttonWidth)
				selectedButton = 3;
			else
				return false;
		}
		return true;
	}

	@Override
	public boolean isPressed() {
		return pressed;
	}

	@Override
	public void onDraw(Canvas canvas) {
		final int top = getPaddingTop();
		final int bottom = getPaddingBottom();
		// ascent is negative, so this centers the text vertically between the paddings.
		final float baseline = (float) (getHeight() + top - bottom - fontMetrics.descent - fontMetrics.ascent) / 2f;
		final float centerY = (getHeight() + top - bottom) / 2;
		// Parsed as (!stateLocked && editMode != -1) || buttonState == -1. The state follows the
		// activity unless stateLocked is set or the activity has no edit mode, but it is always
		// taken while nothing has been captured.
		if (!stateLocked && activity.editMode != -1 || buttonState == -1) {
			buttonState = activity.editMode;
			cachedState = activity.previousMode;
		}
		if (buttonState != 0 && buttonState != -1) {
			final int startX = computeStartX(activity.landscape);
			if (activity.landscape) {
				final int buttonWidth = (int) (AppSettings.getInstance((Context) null).density * 83f);

				final float buttonLeft = startX;

				// States 4 and 5 dim every button
				final boolean matchSecondButton = (EditorBlockTypes.isMode1(buttonState) || buttonState == 4 || buttonState == 5);
				// Button 1 (center) is dimmed when isMode1 holds, button 2 (right) in state 2 and
				// button 3 (left) in state 3, so the active alignment is drawn grey.
				final boolean matchSecondButton2 = (buttonState == 2 || buttonState == 4 || buttonState == 5);
				final boolean matchSecondButton3 = (buttonState == 3 || buttonState == 4 || buttonState == 5);

				textPaint.setColor(matchSecondButton ? (int) 0x80808080 : ThemePaints.defaultColor);

				drawButton(canvas, 1, baseline, buttonLeft, buttonLeft + buttonWidth, buttonLeft + buttonWidth / 2, centerY, matchSecondButton);

				textPaint.setColor(matchSecondButton2 ? (int) 0x80808080 : ThemePaints.defaultColor);
				drawButton(canvas, 2, baseline, buttonLeft + buttonWidth, buttonWidth + buttonLeft + buttonWidth, buttonWidth + buttonLeft + buttonWidth / 2, centerY, matchSecondButton2);

				textPaint.setColor(matchSecondButton3 ? (int) 0x80808080 : ThemePaints.defaultColor);
				drawButton(canvas, 3, baseline, buttonWidth + buttonLeft + buttonWidth, buttonWidth + buttonLeft + buttonWidth + buttonWidth, buttonWidth + buttonLeft + buttonWidth + buttonWidth / 2, centerY, matchSecondButton3);
			} else {
				// The label paint is created once, at a fixed 14 dp, and does not follow
				// updateTextSize.
				if (labelPaint == null) {
					labelFontMetrics = new Paint.FontMetrics();
					labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					labelPaint.setTextSize(14 * AppSettings.density);
					labelPaint.getFontMetrics(labelFontMetrics);
					labelPaint.setTextAlign(Paint.Align.CENTER);
				}
				labelPaint.setColor(buttonState == 4 ||
						buttonState == 5 ? (int) 0x80808080 : ThemePaints.defaultColor);

				final float labelBaseline = (float) (getHeight() + top - bottom - labelFontMetrics.descent - labelFontMetrics.ascent) / 2f;

				// States 4 and 5 show the label for cachedState. The mapping gives 1 center, 2
				// right, 5 justify for state 7 and 3 left otherwise, so state 7 draws the justify
				// label.
				final int anyState = buttonState == 4 || buttonState == 5 ? cachedState : buttonState;
				final int type = EditorBlockTypes.isMode1(anyState) ? 1 : anyState == 2 ? 2 : anyState == 7 ? 5 : 3;

				// The highlight spans the same width that accept() treats as the hit area.
				if (pressed && (selectedButton == 0 || type == selectedButton)) {
					ThemePaints.fillPaint.setColor(activity.getResources().getColor(R.color.abc_background_cache_hint_selector_material_light));
					canvas.drawRect(0, 0, startX + startX + 63 * AppSettings.density, getHeight(), ThemePaints.fillPaint);
				}

				canvas.drawText(activity.getString(type == 1 ? R.string.align_center : type == 5 ? R.string.align_justify : type == 2 ? R.string.align_right : R.string.align_left), startX + 63 * AppSettings.density / 2f, labelBaseline, labelPaint);
			}
		} else if (activity.topMenu.fitsHorizontally) {
			textPaint.setColor(ThemePaints.defaultColor);

			final float buttonWidth = getWidth() / 3;
			drawButton(canvas, 1, baseline, 0, buttonWidth, buttonWidth / 2f, centerY, false);
			drawButton(canvas, 2, baseline, buttonWidth, buttonWidth + buttonWidth, buttonWidth + buttonWidth / 2f, centerY, false);
			drawButton(canvas, 3, baseline, buttonWidth + buttonWidth, buttonWidth + buttonWidth + buttonWidth, buttonWidth + buttonWidth + buttonWidth / 2f, centerY, false);

		}
	}

	private void drawButton(Canvas canvas, final int id, float baseline, float startX, float endX, float centerX, final float centerY, final boolean dim) {
		if (pressed && (selectedButton == 0 || id == selectedButton)) {
			ThemePaints.fillPaint.setColor(activity.getResources().getColor(R.color.abc_background_cache_hint_selector_material_light));
			canvas.drawRect(startX, 0, endX, getHeight(), ThemePaints.fillPaint);
		}
		final String text = activity.getString(id == 1 ? R.string.align_center : id == 5 ? R.string.align_justify : id == 2 ? R.string.align_right : R.string.align_left);
		// When dimmed and the activity is locked, a red-tinted warning icon sits left of the text
		// and the pair is centered together. For example, centerX 100, text 60 px and icon 26 px
		// (density 2) put the icon at x 57 and center the text at 113. The icon is clamped at the
		// left edge and lowered by 1 dp.
		if (dim && activity.isLocked()) {
			final float textWidth = textPaint.measureText(text);
			hintIcon.setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
			final float iconSize = 13 * AppSettings.density;
			float startIconX = centerX - (textWidth + iconSize) / 2f;
			if (startIconX < 0)
				startIconX = 0;
			hintIcon.setBounds((int) startIconX, (int) (centerY - iconSize / 2f + AppSettings.density), (int) (startIconX + iconSize + 0.5f), (int) (centerY + iconSize / 2f + AppSettings.density));
			hintIcon.draw(canvas);
			centerX += iconSize / 2f;
		}
		canvas.drawText(text, centerX, baseline, textPaint);
	}

	@Override
	public void setPressed(boolean pressed) {
		// isPressed() reads this field; the redraw makes the highlight follow the change.
		this.pressed = pressed;
		invalidate();
	}

	/**
	 * When true, onDraw keeps its captured state instead of following the activity's edit mode.
	 */
	public boolean stateLocked;
}
