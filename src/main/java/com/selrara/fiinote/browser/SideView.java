package com.selrara.fiinote.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;

/**
 * The side of the home screen: shows the selected folder and, under it, the selected note.
 */
public class SideView extends View {

	private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint notePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private String folderPath;
	private String notePath;

	public SideView(Context context) {
		this(context, null);
	}

	public SideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		titlePaint.setTextSize(20.0F * AppSettings.density);
		titlePaint.setFakeBoldText(true);
		titlePaint.setColor(0xFF333333);
		notePaint.setTextSize(15.0F * AppSettings.density);
		notePaint.setColor(0xFF777777);
	}

	/**
	 * Shows folderPath and notePath (either may be null).
	 */
	public final void updateSelection(String folderPath, String notePath) {
		this.folderPath = folderPath;
		this.notePath = notePath;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = 16.0F * AppSettings.density;
		float width = getWidth() - 2 * x;
		if (width <= 0)
			return;
		float y = 37.0F * AppSettings.density + titlePaint.getTextSize();
		if (folderPath != null) {
			String title = NoteStorage.displayName(getContext(), folderPath);
			canvas.drawText(TextUtils.ellipsize(title, titlePaint, width, TextUtils.TruncateAt.END).toString(), x, y, titlePaint);
			y += notePaint.getTextSize() * 1.8F;
		}
		if (notePath != null)
			canvas.drawText(TextUtils.ellipsize(notePath, notePaint, width, TextUtils.TruncateAt.END).toString(), x, y, notePaint);
	}
}
