/*
 * Runs the long-press action that EditorToolbar schedules as message 2, 520 ms after an item
 * flagged delayed is pressed. It acts only while the toolbar is shown, the host is a FiiNote and
 * that host is not finishing. Item 4 gets a richer tooltip, and suppressClick stays untouched, so
 * release still opens the tag panel. Any other item sets suppressClick, so the release does
 * nothing more.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.text.DotSpan;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.wxapi.InputHost;

import java.util.Date;

final class ToolbarHandler extends Handler {
	
	final EditorToolbar toolbar;

	ToolbarHandler(EditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void handleMessage(Message msg) {
		if (toolbar.toolbarShown && toolbar.host instanceof FiiNote && !toolbar.host.isFinishing()) {
			if (toolbar.selectedId==4) {
				final ToolbarItem selItem=toolbar.findItem(toolbar.selectedId);
				final float scrollX=toolbar.editor.getScrollX()*toolbar.editor.zoom,scrollY=toolbar.editor.getScrollY()*toolbar.editor.zoom;
				toolbar.editor.tooltip.setDarkStyle(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
				final Paint.FontMetricsInt fmi=toolbar.editor.tooltip.textView.getPaint().getFontMetricsInt();
				// Index 4 holds U+FFFC, which the DotSpan set over 4..5 draws in place of that
				// character.
				final FiiSpannableStringBuilder s=new FiiSpannableStringBuilder("# = \ufffc    #tag = ");
				s.setSpan(new DotSpan(Color.WHITE, fmi), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				FiiSpannableStringBuilder sb=new FiiSpannableStringBuilder("#tag");
				SpanUtils.applySpan(sb, 0, sb.length(),1, "0_tag");
				s.append(sb);
				s.append("\n#now = ");
				String now=AppFormats.dateTimeFormat.format(new Date());
				s.append(now);
				// The span covers only the appended date text, located as the last now.length()
				// characters.
				s.setSpan(new RelativeSizeSpan(0.8f), s.length()-now.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				toolbar.editor.tooltip.showAt(toolbar.editor,s,selItem.bounds.centerX(), selItem.bounds.top, scrollX, scrollY - AppSettings.getWindowOffset((InputHost)toolbar.host)[1]);
			}else {
				if (!toolbar.suppressClick) {
					// Makes the ACTION_UP that ends this press skip the tap action.
					toolbar.suppressClick=true;
				}
				if (toolbar.selectedId == 5) {
					if (toolbar.host instanceof FiiNote) {
						// Inserts a single U+FFFC character carrying a CheckBoxSpan.
						toolbar.host.getEditor().categoryController.insertText(SpanUtils.createSpanned("\ufffc", new CheckBoxSpan(0, null)), false, true);
					}
				}else if (toolbar.selectedId>=6 && toolbar.selectedId<=8){
					final int id=toolbar.selectedId+100-6;
					// The slot is selected if needed, and the picker opens either way.
					if (id!=toolbar.host.getColorPalette().getColorIndex()) {
						toolbar.host.getColorPalette().setColorIndex(id);
						if (toolbar.host instanceof FiiNote) {
							((FiiNote) toolbar.host).drawerController.refresh(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
						}
					}
					toolbar.editor.tooltip.dismiss();
					toolbar.editor.openColorPicker();
				}
			}
		}
	}
}
