/*
 * OK handler of the tag dialog. It splits the input on semicolons, normalizes each tag, drops
 * blanks and repeats while keeping order, and writes the joined list back into the field. From two
 * or more tags it creates a "$$"-prefixed folder and reloads the category view on it.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.util.FileUtils;

import java.util.LinkedHashSet;

final class TagConfirmListener implements DialogInterface.OnClickListener
{
	final TagInputDialog owner;
	final TextView input;
	final Activity activity;
	final NoteFolder tags;
	final CategoryFragment category;

	TagConfirmListener(TagInputDialog owner, TextView input, Activity activity, NoteFolder tags, CategoryFragment category)
	{
		this.owner = owner;
		this.input = input;
		this.activity = activity;
		this.tags = tags;
		this.category = category;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		FileUtils.hideKeyboard(input);
		// U+FF1B, the fullwidth semicolon, is mapped to ';' so both separators split.
		String[] array = FileUtils.split(input.getText().toString().trim().replace('\uff1b', ';'), ';');
		// The LinkedHashSet keeps first-seen order and drops tags that match after normalization.
		// For example, three entries whose third equals the first leave two.
		LinkedHashSet<String> set = new LinkedHashSet<>();
		for (String cleanTag : array)
		{
			String tag = FileUtils.normalizeTag(cleanTag.trim());
			if (tag.length() > 0)
				set.add(FileUtils.normalize(tag));
		}
		String joined = FileUtils.join(set.toArray(new String[0]), ";");
		input.setText(joined);
		// With fewer than two distinct tags, only a toast is shown and nothing is created.
		if (set.size() < 2)
			Toast.makeText(activity, R.string.min_tags, Toast.LENGTH_LONG).show();
		else
		{
			// Without premium, an enabled allowKeyAction launches the key action and returns
			// without creating. Otherwise the upgrade prompt is shown and creation still proceeds.
			if (!AppSettings.isPremium(activity))
			{
				if (AppSettings.getSettings(activity).allowKeyAction)
				{
					EditorIntentHandler.launchKeyAction(activity, true);
					return;
				}
				AppSettings.promptUpgrade();
			}
			String newTag = "$$" + joined;
			// The view reloads only when create reports success, using the folder prefix plus the
			// new name.
			if (tags.create(activity, newTag, 0, null))
				category.reload(tags.getPrefix() + newTag, true, true, 600);
		}
	}
}
