/*
 * Checkbox list marker whose state lives in `kind`: 9 is unchecked and 10 is checked. It is stored
 * as an option bit word plus an optional extra int. The unchecked box is drawn here as a rounded
 * outline, and the checked kind is drawn by `ListMarkerSpan`. A click toggles the state, reapplies
 * the block style to the text after the marker through `SpanUtils.applyBlockStyle`, and may pass
 * the click on to the note.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.RectF;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.InputHost;

import java.io.IOException;

public class CheckBoxSpan extends ListMarkerSpan implements SpanSource, ActionSpan {
	
	/**
	 * Reused by every draw call so that drawing allocates no rectangle.
	 */
	private RectF rect = new RectF();
	/**
	 * Static, so all checkbox spans share it; the static block sets its style once, and each draw
	 * sets its width and color.
	 */
	private static Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private CheckBoxSpan(int kind, int flags,boolean italic,boolean underline,
			FontMetricsInt metrics,int leftMargin) {
		super(kind, flags, italic, underline, metrics,leftMargin);
	}

	public CheckBoxSpan(int leftMargin,
			FontMetricsInt m) {
		super(9, leftMargin,m);
	}

	private CheckBoxSpan createCopy() {
		return new CheckBoxSpan(kind, extraId, italic, underline, metrics, flags);
	}

	// option bits: 1 italic, 2 underline, 0x20 extra value follows, 0x100 checked
	@Override
	public final int readFrom(String key, String value, int version, boolean tag, DataReader in, DrawContext context, int[] spanConfigs) throws IOException {
		// One unit for the option word, plus three more when the extra value follows, so the
		// result is 1 or 4.
		int count = 1;
		int options = in.readInt();
		italic = (options & 1)==1;
		underline = (options & 2)==2;
		if((options & 0x20)==0x20) {
			extraId = FileUtils.readInt(in);
			count += 3;
		}
		// Only the checked bit decides the kind, so any kind other than 9 or 10 is never produced
		// by a read.
		kind = (options & 0x100)==0x100 ? 10 : 9;
		return count;
	}

	@Override
	public final void writeTo(DataWriter out) throws IOException {
		int c = 0;
		if(italic)
			c |= 1;
		if(underline)
			c |= 2;
		// The extra value is written only when it is nonzero; otherwise bit 0x20 stays clear and
		// nothing follows the option word.
		if(extraId != 0)
			c |= 0x20;
		if(kind==10)
			c|=0x100;
		out.writeInt(c);
		if(extraId != 0) 
			FileUtils.writeInt(out, extraId);
	}

	public final void applyToLine(InputHost host,FiiSpannableStringBuilder text, int	point) {
		// The state is toggled first, so the block style below receives the new checked value.
		boolean check = !isChecked();
		setChecked(check);
		int e = TextUtils.indexOf(text, '\n', point + 1);
		if (e == -1)
			e = text.length();
		
		// Restyling happens only when at least one char follows the marker, and the scan is capped
		// at 100 chars. With `point` 10 and a newline at 300, `e` becomes 111 and then 110 before
		// the line end is found.
		if (e > point + 1) {
			if (e > point + 1 + 100) 
				e = point + 1 + 100;
			e = e - 1;
			int be = SpanUtils.findLineEnd((SpannableStringBuilder) text, e) + 1;
			if (be > point + 1) {
				SpanUtils.applyBlockStyle(host==null?null:host.getEditorMode(), text, point + 1, be, check);
			}
		}
	}

	public final boolean selectSpan(View v) {

		FiiSpannableStringBuilder text;
		if (v instanceof TextBox) {
			FiiNote host = ((TextBox) v).note;
			text = (FiiSpannableStringBuilder) ((TextBox) v).getText();
		} else if (v instanceof Editor) {
			text = (FiiSpannableStringBuilder) ((Editor) v).getText();
		} else {
			return false;
		}
		int sel = text.getSpanStart(this);
		// Only a marker at the start of a line selects anything; the selection runs from the
		// marker to the next newline or to the end of the text.
		if (sel==0 || text.charAt(sel - 1) == '\n') {
			int e = TextUtils.indexOf(text, '\n', sel + 1);
			if (e == -1)
				e = text.length();
			try {
				// If setting the selection throws, the exception is swallowed and the method
				// returns false.
				Selection.setSelection(text, sel, e);
				return true;
			} catch (Exception ex) {

			}
		}
		return false;
	}

	@Override
	public final FormatElement copy() {
		return createCopy();
	}

	@Override
	public final FormatElement getSpan() {
		// Returns a fresh unchecked span (kind 9) built from this span's `flags` and `metrics`,
		// not a copy of its current state.
		return new CheckBoxSpan(flags, metrics);
	}

	@Override
	public final int getTag() {
		return 118;
	}

	@Override
	public final ListMarkerSpan duplicate() {
		return createCopy();
	}
	
	@Override
	public void draw(Canvas c, CharSequence text, int line, int start, float x,
			int top, int y, int bottom, Paint p) {
		
		// Every kind except 9 is drawn by `ListMarkerSpan`.
		if(kind != 9) {
			 super.draw(c, text, line, start, x, top, y, bottom, p);
			 return;
		}
		// The box is drawn when the clip is empty or wider than
		// `AppSettings.cursorInvalidateWidth`, so a narrow clip skips it.
		if(!c.getClipBounds(SpannedTextCodec.tempRect) || SpannedTextCodec.tempRect.width() > AppSettings.cursorInvalidateWidth) {
			 
			FontMetricsInt metrics = this.metrics == null ? EditorDefaults.getInstance().defaultMetrics
					: this.metrics;
			
			 
			final int b = iconWidth();
			float mw = 0;
			float my = 1;
			
			if(metrics != null) {
				// `my` scales the box: it is `textPercent`/100 with default metrics, or else `top`
				// / -23.24 / density. For example, `top` -46.48 at density 2 gives 1.
				my = this.metrics == null ? 
						EditorDefaults.getInstance().textPercent / 100f 		
					  : metrics.top / -23.24f / AppSettings.density;
				// The horizontal offset is a third of the line height scaled by the first spacing
				// percent; a 60 px line at 100 percent gives 20.
				mw = (metrics.bottom - metrics.top) * AppSettings.spacingPercents[0] / 100f / 3f;
			}
			
			 if(this.highlighted) {
				 ThemePaints.fillPaint.setColor(0xff808080);
				 c.drawRect(x,top, x + mw + b * my,bottom, ThemePaints.fillPaint);
			 }	
			 
			 // The box is `b*my` wide and tall and is centred `7.7*density*my` above the baseline
			 // `y`; note that `b / 2` is integer division.
			 rect.set(x + mw, y - ((b / 2) + 7.7f * AppSettings.density) * my, 
					 x + mw + b * my, 
					 y - ((-b / 2) + 7.7f * AppSettings.density)  * my);
			  
			 strokePaint.setStrokeWidth(1.5f * AppSettings.density);
			 // The outline takes the color of the text paint passed in.
			 strokePaint.setColor(p.getColor());
			 
			 c.drawRoundRect(rect, 3 * AppSettings.density * my, 3 * AppSettings.density * my,strokePaint);
		}
	}
	
	static {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public final CheckBoxSpan setChecked(boolean checked) {
		kind = checked ? 10 : 9;
		return this;
	}

	public final boolean isChecked() {
		return kind == 10;
	}

	@Override
	public void onClick(View v) {
		InputHost host;
		FiiSpannableStringBuilder text;
		
		if (v instanceof TextBox) {
			host = ((TextBox) v).note;
			// A click in a `TextBox` acts only while the note's mode is 5.
			if(host.getMode()!=5)
				return;
			text = (FiiSpannableStringBuilder) ((TextBox) v).getText();
		} else if (v instanceof Editor) {
			host = ((Editor) v).host;
			text = (FiiSpannableStringBuilder) ((Editor) v).getText();
		} else {
			return;
		}
		
		int pos = text.getSpanStart(this);
		// A span that is no longer attached to the text has start -1, and the click is then
		// ignored.
		if(pos == -1)
			return;
		// The editor mode is applied to the marker char before the toggle and the line restyle.
		host.getEditorMode().applyRange(pos, pos+1, text);
		applyToLine(host,text,pos);
		v.invalidate();
		
		// Only a `FiiNote` host in a mode that `isMode1Or2Or7` accepts, with the marker at the
		// start of a line, receives `handleSpanClick`.
		if(host instanceof FiiNote && EditorBlockTypes.isMode1Or2Or7(host.getMode())) {
			if(pos != 0 && text.charAt(pos - 1)!='\n') 
				return;
			((FiiNote)host).handleSpanClick(this,v);
		}
	}
}
