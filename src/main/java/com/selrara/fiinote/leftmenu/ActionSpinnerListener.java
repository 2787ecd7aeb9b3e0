/*
 * Reacts to picks in the start spinner that LeftMenuPanel4.refreshControls fills, where positions
 * 0, 1 and 2 are the new-page, lock-screen and edit-current-page entries. Each pick first calls
 * NoteDocument.applyDisplayMode. When the note's layout mode changes, the panel is toggled and a
 * ReloadTask runs through FileUtils.runWithPermission; otherwise only the panel status is redrawn.
 * Picking position 2 while inline editing is not yet possible opens an InputDialog2, and its
 * TextInputCallback collects the text.
 */
package com.selrara.fiinote.leftmenu;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.dialog.InputDialog2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ActionSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final LeftMenuPanel4 panel;
	final FiiNote activity;
	ActionSpinnerListener(LeftMenuPanel4 panel, FiiNote activity) {
		this.panel = panel;
		this.activity = activity;
	}
	@Override
	public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// With no open note or a read-only note the pick is ignored; refreshControls also disables
		// the spinner for read-only notes.
		if (AppSettings.currentNote == null || AppSettings.currentNote.readOnly)
			return;
		
		if (position == 2)
		{
			// 直接编辑页面
			NoteDocument.applyDisplayMode(activity, 0);
			// Inline editing is already set up, so there is nothing to ask and only the status
			// line is refreshed.
			if (AppSettings.currentNote.canEditInline())
			{
				panel.updateStatus();
				return;
			}
			
			// 插入换行设置
			String replaceChar = activity.getString(R.string.hint_replace_char);
			// A ';' in the hint string marks where a bordered placeholder glyph goes. The text
			// before it, the glyph and the text after it form the dialog message. Without a ';'
			// the plain string is shown.
			int colonIndex = replaceChar.indexOf(';');
			SpannableStringBuilder prefix = null;
			CharSequence text;
			if (colonIndex != -1)
			{
				// A ';' at index 0 gives an empty prefix, so the message starts with the glyph.
				prefix = new SpannableStringBuilder(colonIndex == 0 ? "" : replaceChar.substring(0, colonIndex));
				text = prefix;
				SpannableStringBuilder span = new SpannableStringBuilder("\ufffc");
				span.setSpan(new DrawableSpan(activity.getResources().getDrawable(R.drawable.button_border2_c8c8c8), 0, -2), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				prefix.append(span);
				prefix.append(replaceChar.substring(colonIndex + 1));
			}
			else
				text = replaceChar;
			new InputDialog2(activity, activity.getString(R.string.edit_current_page), 
				text, 1, null, 
				activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel), false,
				new TextInputCallback(this),
			true).show();
		}
		else
		{
			// Positions 1 and 0 differ only in the display mode passed to applyDisplayMode.
			if (position == 1)
			{
				NoteDocument.applyDisplayMode(activity, 1);
				boolean act = false;
				// updateLayoutMode(false, null) reports whether anything changed; only then is the
				// note reloaded instead of just redrawing the status.
				if (AppSettings.currentNote.updateLayoutMode(false, null))
				{
					act = true;
					panel.activity.dataCache.togglePanel(true);
					FileUtils.runWithPermission(panel.activity, new ReloadTask(panel), false);
				}
				if (!act)
					panel.updateStatus();
			}
			else
			{
				NoteDocument.applyDisplayMode(activity, 0);
				boolean act = false;
				if (AppSettings.currentNote.updateLayoutMode(false, null))
				{
					act = true;
					panel.activity.dataCache.togglePanel(true);
					FileUtils.runWithPermission(panel.activity, new ReloadTask(panel), false);
				}
				if (!act)
					panel.updateStatus();
			}
		}
	}
	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {
	}
}
