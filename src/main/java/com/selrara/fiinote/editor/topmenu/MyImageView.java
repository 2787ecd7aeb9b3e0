/*
 * An ImageView that draws a state mark over its image. The static drawIcon holds all the drawing,
 * so ColorCubeView can reuse it with its own state. The state code, combined with isSelected and
 * checked, picks a border, a corner triangle or nothing, and a pressed view gets a translucent
 * cover on top. The static path and rect are reused by every call, so each branch resets them
 * before drawing.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.wallet.univer.R;

public class MyImageView extends ImageView{
	private static final float PADDING = 0f;
	private int state;
	private boolean checked;
	static Path path = new Path();
	static RectF rect = new RectF();
	/**
	 * Views built in code start in state 0, which draws no mark in either selection state.
	 */
	public MyImageView(Context context) {
		super(context);
		state = 0;
	}

	/**
	 * Views inflated from layout start in state 7, which shows a red border when selected.
	 */
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = 7;
	}

	/**
	 * This does not invalidate, so the new state shows on the next redraw, unlike setChecked.
	 */
	public final void setState(int state) {
		this.state = state;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
		this.invalidate();
	}

	// 按选中/按下状态绘制边框、角标三角和按下遮罩
	public static void drawIcon(Canvas canvas, View v, int w, int h, int state, boolean checked) {
		// Every mark is centred. With r = 13dp the box is 26dp across, for example 52 px at
		// density 2.
		float x = w / 2f;
		float y = h / 2f;
		float r = 13 * AppSettings.density;
		if(v.isSelected()) {
			// Selected state 3 acts as a toggle: checked gives a grey-filled box with a grey edge,
			// unchecked a red border.
			if(state == 3) {
				if(checked) {
					rect.set(x - r, y - r, x + r, y + r);
					ThemePaints.fillPaint.setColor(0x80808080);
					canvas.drawRoundRect(rect, 2 * AppSettings.density, 2 * AppSettings.density, ThemePaints.fillPaint);
					ThemePaints.edgePaint.setColor(0xFF808080);
					canvas.drawRoundRect(rect, 2 * AppSettings.density, 2 * AppSettings.density, ThemePaints.edgePaint);
				}else {
					rect.set(x - r, y - r, x + r, y + r);
					ThemePaints.edgePaint.setColor(0xFFFF0000);
					canvas.drawRoundRect(rect, 2 * AppSettings.density, 2 * AppSettings.density, ThemePaints.edgePaint);
				}
			}else if(state != 0) {
				if(state == 1) {
					rect.set(x - r, y - r, x + r, y + r);
					ThemePaints.edgePaint.setColor(0xFF808080);
					canvas.drawRoundRect(rect, 2 * AppSettings.density, 2 * AppSettings.density, ThemePaints.edgePaint);
				}else if(state == 6) {
					ThemePaints.fillPaint.setColor(0xFF808080);
					path.rewind();
					float rh = 4 * AppSettings.density;
					float rw = 7 * AppSettings.density;
					path.moveTo(x + r - PADDING, y + r - PADDING - rh);
					path.lineTo(x + r - PADDING - rw / 2, y + r - PADDING);
					path.lineTo(x + r - PADDING - rw, y + r - PADDING - rh);
					path.lineTo(x + r - PADDING, y + r - PADDING - rh);
					canvas.drawPath(path, ThemePaints.fillPaint);
				}else if(state == 2 || state == 7) {
					rect.set(x - r, y - r, x + r, y + r);
					ThemePaints.edgePaint.setColor(0xFFFF0000);
					canvas.drawRoundRect(rect, 2 * AppSettings.density, 2 * AppSettings.density, ThemePaints.edgePaint);
					if(state == 2){
						ThemePaints.fillPaint.setColor(state == 6 ? 0xFF808080 : 0xFFFF0000);
						path.rewind();
						float rh = 4 * AppSettings.density;
						float rw = 7 * AppSettings.density;
						path.moveTo(x + r - PADDING, y + r - PADDING - rh);
						path.lineTo(x + r - PADDING - rw / 2, y + r - PADDING);
						path.lineTo(x + r - PADDING - rw, y + r - PADDING - rh);
						path.lineTo(x + r - PADDING, y + r - PADDING - rh);
						canvas.drawPath(path, ThemePaints.fillPaint);
					}
				}
			}
		}else{
			// When not selected, state 3 draws a dashed grey box and state 4 the grey corner
			// triangle. All other states draw no mark.
			if(state == 3) {
				rect.set(x - r, y - r, x + r, y + r);
				ThemePaints.dashShortPaint.setColor(0xFF808080);
				canvas.drawRoundRect(rect, 2 * AppSettings.density, 2 * AppSettings.density, ThemePaints.dashShortPaint);
			}else if(state == 4) {
				ThemePaints.fillPaint.setColor(0xFF808080);
				path.rewind();
				float rh = 4 * AppSettings.density;
				float rw = 7 * AppSettings.density;
				path.moveTo(x + r - PADDING, y + r - PADDING - rh);
				path.lineTo(x + r - PADDING - rw / 2, y + r - PADDING);
				path.lineTo(x + r - PADDING - rw, y + r - PADDING - rh);
				path.lineTo(x + r - PADDING, y + r - PADDING - rh);
				canvas.drawPath(path, ThemePaints.fillPaint);
			}
		}
		// The press cover fills the whole view on top of any mark, whatever the state.
		if(v.isPressed()){
			ThemePaints.fillPaint.setColor(v.getContext().getResources().getColor(R.color.abc_background_cache_hint_selector_material_light));
			canvas.drawRect(0, 0, w, h, ThemePaints.fillPaint);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// super draws the image first, so the mark lands on top of it.
		drawIcon(canvas, this, getWidth(), getHeight(), this.state, checked);
	}

	@Override
	public void setPressed(boolean pressed) {
		// drawIcon reads isPressed and isSelected while drawing, so both setters force a redraw.
		super.setPressed(pressed);
		this.invalidate();
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		this.invalidate();
	}
}
