/*
 * Builds a non-cancelable dialog for entering several tags. Suggestions come from "$TAG:...$"
 * markers in the shortcut lines plus the folder's ordinary entries, and they are bound with the
 * input to the tag group view. OK hands the text to TagConfirmListener, which checks it and
 * creates the combined tag; Cancel only hides the keyboard.
 */
package com.selrara.fiinote.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ShortcutStore;
import com.selrara.fiinote.notes.NoteRecord;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public final class TagInputDialog
{
	private final AlertDialog alertDialog;
	
	private ArticleTypeViewGroup tagGroup;

	@SuppressLint("InflateParams")
	public TagInputDialog(final Activity activity, final CategoryFragment categoryFragment, final NoteFolder tags)
	{
		super();
		View	dlgMain	= ViewInflater.inflate4(activity,R.layout.dialog_addgrp),
				dlgTitle = ViewInflater.inflate4(activity,R.layout.dialog_title);
		final TextView input = (TextView)dlgMain.findViewById(R.id.input);
		input.setHint(R.string.input_tag_hint);
		
		// The id is taken from the androidx.loader R class, not from the app's own R.
		this.tagGroup = (ArticleTypeViewGroup)dlgMain.findViewById(androidx.loader.R.id.actions);
		this.tagGroup.bind(input, collectTagSuggestions(tags, ShortcutStore.getInstance().getLines()));
		
		((TextView)dlgTitle.findViewById(R.id.title_text)).setText(R.string.prompt_add_tag);	
		((Button)dlgTitle.findViewById(R.id.title_button)).setVisibility(View.INVISIBLE);
	
		
		this.alertDialog = new AlertDialog.Builder(activity)
			.setCustomTitle(dlgTitle)
			.setView(dlgMain)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new TagConfirmListener(this, input, activity, tags, categoryFragment))
			.setNegativeButton(android.R.string.cancel, new TagInputCancelListener(this, input))
			.create();
		// 5 equals WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard
		// opens with the dialog.
		this.alertDialog.getWindow().setSoftInputMode(5);
	}

	// Gathers "$TAG:...$" tags from the shortcut lines and the folder's own tags, one per case-insensitive name.
	@SuppressWarnings("null")
	private static String[] collectTagSuggestions(NoteFolder tags, String[] shortcutTags)
	{
		Map<String, String> unique = new HashMap<>();
		
		String tag;
		for (String line : shortcutTags)
		{
			// Only the first marker in a line counts, and its tag runs up to the next '$'. A
			// missing closing '$' or an empty body such as "$TAG:$" yields nothing. For example,
			// "x $TAG: Work $" yields "Work" after the trim.
			int start = line.indexOf("$TAG:"), end;
			
			if(start!=-1 && (end=line.indexOf('$', start+5))>start+5)
				tag = line.substring(start+5, end);
			else
				tag = null;
						
			if (tag != null)
			{
				tag = tag.trim();
				if (tag.length() > 0)
				{
					tag = FileUtils.normalize(tag);
					// Keys are lowercased so "Work" and "work" collapse; a later put wins, so
					// folder names override shortcut tags that differ only in case.
					unique.put(tag.toLowerCase(), tag);
				}
			}
		}
		// Folder records are read under NoteStorage.lock. Names starting with "##" or "$$" are
		// skipped, which leaves out the combined "$$" tags that TagConfirmListener creates.
		synchronized(NoteStorage.lock)
		{
			for (NoteRecord rf : tags.folders.values())
			{
				tag = rf.name;
				if (!tag.startsWith("##") && !tag.startsWith("$$"))
				{
					String normalized = FileUtils.normalize(tag);
					unique.put(normalized.toLowerCase(), normalized);
				}
			}
		}
		// The order comes from the HashMap, so suggestions arrive in no fixed order.
		return unique.values().toArray(new String[0]);
	}

	public void show()
	{	
		this.alertDialog.show();
		
	}	
}
