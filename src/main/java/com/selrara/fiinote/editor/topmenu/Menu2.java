/*
 * A horizontal overflow row in the editor that paints a background strip, cell dividers and an
 * outline behind its children. bindScrollView links it to the top menu's scroll view and borrows
 * that view's linePaint, so it must run before any draw with two or more children.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.editor.FiiNote;

// 菜单2，摆放在editor
public class Menu2 extends LinearLayout {
	private FiiNote activity;
	private MenuScrollView scrollView;

	public Menu2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be the FiiNote activity; otherwise this cast throws.
		activity = (FiiNote) context;
		// A LinearLayout skips onDraw unless this flag is cleared.
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}
	
	public final void bindScrollView() {
		scrollView = activity.topMenu.scrollView;
		scrollView.overflowMenu = this;
	}
	
	// 绘制菜单背景和分隔线
	@Override
	public void onDraw(Canvas canvas) {
		int n = getChildCount();
		// With fewer than two children or no open note, only the children are drawn.
		if(n > 1 && AppSettings.currentNote != null) {
			int lineColor;
			if(AppSettings.currentNote.isStyleLevel1()) {
				lineColor = ThemePaints.lineColor;
			}else {
				lineColor = AppSettings.currentNote.getStoredTime(ThemePaints.lineColor);
			}
			// Each child is taken as a 38dp square cell. With three children at density 2,
			// dividers fall at x = 76 and 152.
			int size = (int) (38 * AppSettings.density);
			int y = (getHeight() - size) / 2;
			int x = 0;
			
			// The strip contrasts with the text colour: near-white when text is black, dark grey
			// otherwise, both slightly translucent.
			ThemePaints.fillPaint.setColor(ThemePaints.defaultColor == Color.BLACK ? 0xF0F1F1F1 : 0xF0333333);
			
			canvas.drawRect(x, y, x + getWidth() - AppSettings.density, y + size, ThemePaints.fillPaint);
			
			scrollView.linePaint.setColor(lineColor);
			
			for(int i = 1;i < n;i++) {
				canvas.drawLine(x + i * size, y, x + i * size, y + size, scrollView.linePaint);
			}

			// The outline uses a mix of the text and line colours, inset by half a dp so the edge
			// stroke stays inside.
			scrollView.linePaint.setColor(MenuScrollView.blendColors(ThemePaints.defaultColor, lineColor));
			canvas.drawRect(x + AppSettings.density / 2, y, x + getWidth() - AppSettings.density / 2, y + size, scrollView.linePaint);
		}
		super.onDraw(canvas);
	}
}
