/*
 * Saves and applies the chosen text color when the text popup closes. For FiiNote hosts it first
 * returns early for the special slots. In text mode it then writes the color to the palette prefs
 * (and, in mode 3, the pen opacity) and reapplies the pen item. After that, ExtendedInputHost
 * hosts and spaceMode popups recolor the current editor selection, while other FiiNote popups
 * refresh the title, selection color or drawer depending on the mode.
 */
package com.selrara.fiinote.colorpicker;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.topmenu.ColorCubeView;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.InputHost;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
	final ColorPickerPopup owner;
	final boolean spaceMode;
	final View anchorView;
	
	PopupDismissListener(ColorPickerPopup owner, boolean spaceMode, View anchorView) {
		this.owner = owner;
		this.spaceMode = spaceMode;
		this.anchorView = anchorView;
	}
	
	@Override
	public final void onDismiss() {
		// && binds tighter than ||, so for a FiiNote host slot 16 always returns here, while slot
		// 15 in mode 3 returns only outside spaceMode; nothing is saved or applied for either.
		if (owner.context instanceof FiiNote && (owner.selectedSlot == 16 || (owner.selectedSlot == 15 && ((InputHost)owner.context).getMode() == 3) && !spaceMode)) return;
		if (owner.textMode) {
			SharedPreferences.Editor edit = ((InputHost)owner.context).getColorPalette().prefs.edit();
			int wheelInitSlot = ((InputHost)owner.context).getColorPalette().getColorIndex();
			// Palette indexes below 100 are not written to: the index moves to 100, so picking
			// slot 3 saves the color under the key "100".
			if (wheelInitSlot < 100) {
				wheelInitSlot = 100;
				ColorPickerPrefs.putColorIndex(edit, 100);
			}
			ColorPickerPrefs.putColor(edit, String.valueOf(wheelInitSlot), owner.colorValue);
			if (((InputHost)owner.context).getMode() == 3) {
				// In mode 3 the host's pen number is read again, and alphaValue is saved as that
				// pen's opacity unless the pen is PEN_NONE.
				owner.selectedIndex = owner.context instanceof ExtendedInputHost ? ((ExtendedInputHost)owner.context).getTextSize() : ((InputHost)owner.context).getColorPalette().getPenStyle();
				if (owner.selectedIndex != ColorConstants.PEN_NONE) ColorPickerPrefs.putOpacity(edit, owner.selectedIndex, owner.alphaValue);
			}
			// commit writes synchronously, so the prefs already hold the new values when
			// applyColors runs below.
			edit.commit();
			if (((InputHost)owner.context).getMode() == 3) {
				((ColorItem)ColorRegistry.ColorPickerBinder.get(owner.selectedIndex)).applyColors(owner.context, ((InputHost)owner.context).getColorPalette()); // 套用色筆
				// Pen 1 also reapplies pen item 2.
				if (owner.selectedIndex == 1) {
					((ColorItem)ColorRegistry.ColorPickerBinder.get(2)).applyColors(owner.context, ((InputHost)owner.context).getColorPalette());
				}
			}
		}
		if (owner.context instanceof ExtendedInputHost) {
			((ExtendedInputHost)owner.context).clearSelection();
			// Mode 5 edits the gesture handler's text box rather than the main editor.
			final FiiEditText editor = ((InputHost)owner.context).getMode() == 5 ? ((InputHost)owner.context).getEditor().gestureHandler.textBox : ((InputHost)owner.context).getEditor();
			int fromIndex = editor.getSelectionStart();
			int toIndex = editor.getSelectionEnd();
			// The selection ends can be reversed; a start of 10 and an end of 4 become the range
			// 4..10.
			final int startIndex = fromIndex > toIndex ? toIndex : fromIndex;
			final int endIndex = fromIndex > toIndex ? fromIndex : toIndex;
			// Skips the case with no selection (a negative start) and the case of an empty
			// selection.
			if (startIndex >= 0 && startIndex != endIndex) { // 立即套用顏色
				if (owner.textMode) {
					// Text mode uses the raw palette value, without the theme resolution the other
					// branches apply to slots 1–8.
					int currentColor = ((InputHost)owner.context).getColorPalette().getColorAt(owner.selectedSlot);
					SpanUtils.setColor(((InputHost)owner.context).getEditorMode(), (FiiSpannableStringBuilder)editor.getText(), startIndex, endIndex, currentColor);
					((InputHost)owner.context).getEditor().invalidate();
				}	else {
					// Slot 16 applies the settings' selectionColor passed through withAlpha with
					// 0, instead of a palette color.
					if (owner.selectedSlot == 16) {
						int newColor1 = FileUtils.withAlpha(0, AppSettings.get(owner.context).selectionColor);
						((InputHost)owner.context).getEditor().categoryController.applyStyle((FiiSpannableStringBuilder)editor.getText(), startIndex, endIndex, newColor1, false);
					} else {
						int newColor1 = owner.selectedSlot <= 8 ? ThemePaints.resolveColor(((InputHost)owner.context).getColorPalette().getColorAt(owner.selectedSlot)) : ((InputHost)owner.context).getColorPalette().getColorAt(owner.selectedSlot);
						((InputHost)owner.context).getEditor().categoryController.applyStyle((FiiSpannableStringBuilder)editor.getText(), startIndex, endIndex, newColor1, false);
					}
				}
			}
			((InputHost)owner.context).getEditor().invalidate();
		} else {
    	// Hosts that are not ExtendedInputHost recolor the selection only in spaceMode, where the
    	// special slot is 15 rather than 16.
    	if (spaceMode) {
			final FiiEditText editor = ((InputHost)owner.context).getMode() == 5 ? ((InputHost)owner.context).getEditor().gestureHandler.textBox : ((InputHost)owner.context).getEditor();
			int fromIndex = editor.getSelectionStart();
			int toIndex = editor.getSelectionEnd();
			final int startIndex = fromIndex > toIndex ? toIndex : fromIndex;
			final int endIndex = fromIndex > toIndex ? fromIndex : toIndex;
			if (startIndex >= 0 && startIndex != endIndex) { // 立即套用顏色
				if (owner.textMode) {
					int currentColor = ((InputHost)owner.context).getColorPalette().getColorAt(owner.selectedSlot);
					SpanUtils.setColor(((InputHost)owner.context).getEditorMode(), (FiiSpannableStringBuilder)editor.getText(), startIndex, endIndex, currentColor);
					((InputHost)owner.context).getEditor().invalidate();
				} else {
					if (owner.selectedSlot == 15) {
						int newColor1 = FileUtils.withAlpha(0, AppSettings.get(owner.context).selectionColor);
						((InputHost)owner.context).getEditor().categoryController.applyStyle((FiiSpannableStringBuilder)editor.getText(), startIndex, endIndex, newColor1, false);
					} else {
						int newColor1 = owner.selectedSlot <= 8 ? ThemePaints.resolveColor(((InputHost)owner.context).getColorPalette().getColorAt(owner.selectedSlot)) : ((InputHost)owner.context).getColorPalette().getColorAt(owner.selectedSlot);
						// The applied color is also recorded through AppSettings.setLastColor.
						AppSettings.setLastColor(newColor1);
						((InputHost)owner.context).getEditor().categoryController.applyStyle((FiiSpannableStringBuilder)editor.getText(), startIndex, endIndex, newColor1, false);
					}
				}
				((InputHost)owner.context).getEditor().invalidate();
			}
    	} else {
        	if (owner.context instanceof FiiNote) {
        		// Mode 4 refreshes the title and sends the resolved slot color to the selection
        		// handler and, if the anchor is a ColorCubeView, to that view.
        		if (((InputHost)owner.context).getMode() == 4) {
                	((FiiNote)owner.context).refreshTitle();
                	int wheelColor = owner.selectedSlot<=8 ? ThemePaints.resolveColor(((InputHost)owner.context).getColorPalette().getColorAt(owner.selectedSlot)) : ((InputHost)owner.context).getColorPalette().getColorAt(owner.selectedSlot);
                	((InputHost)owner.context).getEditor().selectionHandler.setSelectionColor(wheelColor);
                	if (anchorView instanceof ColorCubeView) ((ColorCubeView)anchorView).setHueAndColor(8, wheelColor);
        		} else {
        			// Other modes send key 3 unless the mode is 1, 2, 7 or 5, then refresh the
        			// drawer and hide the write toolbar.
        			if (!EditorBlockTypes.isMode1Or2Or7(((InputHost)owner.context).getMode()) && ((InputHost)owner.context).getMode() != 5) {
        				((InputHost)owner.context).handleKey(3, true);
        			}
					((FiiNote)owner.context).drawerController.refresh(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
		    		((InputHost)owner.context).getEditor().writeController.toolbar.setVisibility(android.view.View.GONE);
        		}
				((InputHost)owner.context).getEditor().invalidate();
        	}
    	}
		}
	}
}
