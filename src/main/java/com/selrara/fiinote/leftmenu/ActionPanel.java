/*
 * Sets up a search-and-link panel on views that already exist in the activity's layout, and
 * encodes the user's choice as a query string. The constructor sets the title, hint and history
 * autocomplete, and restores selections from the link held in textModel. It then binds tag
 * shortcuts, wires the toggle and action listeners, prefills the input from shared text or the
 * editor selection, and attaches an ActionCallback to the target view. The home, tag, note and
 * search toggles disable conflicting controls through the select methods. buildQuery reads the
 * toggle states when an action runs, and the listeners share this class's mode, textModel, tag and
 * searchStarted fields.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.android.InstantAutoComplete;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ShortcutStore;
import com.selrara.fiinote.notes.NoteRecord;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ActionPanel
{
	final Activity activity;
	InstantAutoComplete searchInput;
	final View searchIcon, tagIcon, noteIcon, homeIcon, homeUpIcon;
	private final View searchLabel, tagLabel, noteLabel;
	private final TextView title;
	private ArticleTypeViewGroup actionGroup;
	final AttachmentSpan2 textModel;
	/**
	 * mode chooses the title, hint, buttons and listener behaviour; buildQuery also uses it to
	 * decide between normalizing and lowercasing plain text.
	 */
	private int mode;
	/**
	 * This flag is set by the action, dock and menu listeners and checked by ActionCallback, which
	 * acts only while it is still false.
	 */
	boolean searchStarted;
	/**
	 * tag holds the text of a restored plain-text or search link and is null otherwise.
	 * OpenNoteListener builds its folder name from it, and mode 3 shows the open button only when
	 * it is set.
	 */
	String tag;
	
	public ActionPanel(Activity activity, View target, final int mode, final AttachmentSpan2 textModel, final int start, final int end, CharSequence shared)
	{
		this.activity = activity;
		this.textModel = textModel;
		this.mode = mode;
		tag = null;
		
		title = (TextView) activity.findViewById(R.id.title);
		// Mode 0 hides the title, modes 3 and 4 ask for a link, and every other mode shows the
		// search-condition title.
		if(mode == 0)
			title.setVisibility(View.GONE);
		else if(mode == 3 || mode == 4)
			title.setText(R.string.ask_link);
		else
			title.setText(R.string.search_condition);
			
		searchInput = (InstantAutoComplete) activity.findViewById(R.id.searchInput);
		searchInput.instantMode=true;
		if(mode == 4)
			searchInput.setHint(R.string.ask_link_hint);
		else
			searchInput.setHint(null);
		
		String[] ss = AppSettings.get(activity).searchHistory;
		// Autocomplete is attached only when search history exists, and it suggests after one
		// typed character.
		if(ss!=null && ss.length>0)
		{
			SelectableArrayAdapter<String> adapter = new SelectableArrayAdapter<String>(activity, ss);
			searchInput.setAdapter(adapter);
			searchInput.setThreshold(1);
		}
		
		tagIcon = activity.findViewById(R.id.tag);
		tagLabel = activity.findViewById(R.id.tag_label);
		noteIcon = activity.findViewById(R.id.note);
		noteLabel = activity.findViewById(R.id.note_label);
		searchIcon = activity.findViewById(R.id.search);
		searchLabel = activity.findViewById(R.id.search_label);
		homeIcon = activity.findViewById(R.id.home);
		homeUpIcon = activity.findViewById(R.id.homeAsUp);
		
		// Restore the selection from the existing link: 0 and 8 carry text, 4 is home, bits 2 and 1 are tag and note
		if(textModel!=null && textModel.content != null)
		{
			String value = ((String) textModel.content).trim();
			int type = LinkResolver.getType(value);
			if(type==0 || type==8)
			{
				String text = LinkResolver.getText(type, value);
				if(text != null)
				{
					tag = text;
					searchInput.setText(text);					
					// A search-type link also turns the search toggle on, which disables the home,
					// tag and note controls.
					if(type==8)
						selectSearch(true);
				}
			}
			else if(type==4)
				selectHome(true);
			else
			{
				// Both bits can be set together; for example, type 3 selects tag and note, which
				// matches the "3" that buildQuery produces.
				if((type&2)==2)
					selectTag(true);
				if((type&1)==1)
					selectNote(true);	
			}
		}
		
		actionGroup = (ArticleTypeViewGroup) activity.findViewById(R.id.actions);
		actionGroup.bind(this, collectTags());
		
		TagToggleListener tagToggleListener = new TagToggleListener(this);
		tagIcon.setOnClickListener(tagToggleListener);
		tagLabel.setOnClickListener(tagToggleListener);
		
		NoteToggleListener noteToggleListener = new NoteToggleListener(this);
		noteIcon.setOnClickListener(noteToggleListener);
		noteLabel.setOnClickListener(noteToggleListener);
		
		HomeToggleListener homeToggleListener = new HomeToggleListener(this);
		homeIcon.setOnClickListener(homeToggleListener);
		homeUpIcon.setOnClickListener(homeToggleListener);
		
		SearchToggleListener searchToggleListener = new SearchToggleListener(this);
		searchIcon.setOnClickListener(searchToggleListener);
		searchLabel.setOnClickListener(searchToggleListener);
		
		
		// Shared text takes precedence over the editor selection. Every U+FFFC, '|' or whitespace
		// character becomes a space before trimming.
		if(shared != null)
		{
			searchInput.setText(shared.toString().replaceAll("[\ufffc|\\s]", " ").trim());
		}
		else if(mode == 0)
		{
			if(activity instanceof FiiNote)
			{
				EditText edit = ((FiiNote)activity).getEditText();
				if(edit!=null)
				{
					int select1 = edit.getSelectionStart();
					int select2 = edit.getSelectionEnd();
					// A start of -1 means there is no selection, and equal ends mean only a
					// cursor; neither prefills the input.
					if(select1 != -1 && select1 != select2)
					{
						// A selection dragged backwards has its start after its end, so the two
						// ends are swapped before the length check.
						if(select1 > select2)
						{
							int k=select1;
							select1=select2;
							select2=k;
						}

						// Only short selections are used as the initial query
						if((select2-select1)<20)
						{
							// For example, a selection from 5 to 24 (19 characters) prefills the
							// input, while one from 5 to 25 does not.
							searchInput.setText(TextUtils.substring(edit.getText(), select1, select2).replaceAll("[\ufffc|\\s]", " ").trim());
						}
					}
				}
			}
		}
					
		Button dock = (Button) activity.findViewById(R.id.dock);
		Button action = (Button) activity.findViewById(R.id.action);
		
		if(mode == 0)
		{
			action.setText(android.R.string.search_go);
			
			if(activity instanceof FiiNote)
			{
				dock.setVisibility(View.VISIBLE);
				dock.setText(R.string.dock);
				dock.setOnClickListener(new SearchGoListener(this, activity));				
			}
			
		}
		else if(mode == 1)
		{
			dock.setVisibility(View.VISIBLE);
			dock.setOnClickListener(new FilterApplyListener(this, activity, textModel));
		}
		else if(mode == 4)
		{
			activity.findViewById(R.id.action_separator).setVisibility(View.GONE);
			
			activity.findViewById(R.id.dock_panel).setVisibility(View.GONE);
		}
		else if(mode == 3)
		{
			activity.findViewById(R.id.action_separator).setVisibility(View.GONE);
			// The open button appears only when the restored tag is not already the current
			// folder. For example, tag "work" is hidden while the folder is "##notes/work".
			if(activity instanceof FiiNote && tag!=null && !("##notes/"+tag).equals(AppSettings.currentFolder))
			{
				dock.setVisibility(View.VISIBLE);
				dock.setText(activity.getString(R.string.open_tag).replace("%s", "#"+tag));
				dock.setOnClickListener(new OpenNoteListener(this, activity));
			}
			else
				activity.findViewById(R.id.dock_panel).setVisibility(View.GONE);
		}
		
		
		// Empty input receives focus, while prefilled input is selected in full so that typing
		// replaces it.
		if(searchInput.getText().length()==0)
			searchInput.requestFocus();
		else
			searchInput.selectAll();
		
		// shared, start and end are passed on for mode 2, which inserts an attachment into that
		// text range.
		action.setOnClickListener(new ActionClickListener(this, mode, activity, shared, start, end));
		
		activity.findViewById(R.id.search_button).setOnClickListener(new ShowMenuListener(this));
		
		// The target view carries the callback, so it can trigger the same action as the button.
		if(target != null)
			target.setTag(new ActionCallback(this, mode, activity));
	}

	/**
	 * Home excludes every other choice, so checking it disables the input and the search, tag and
	 * note controls, and unchecking re-enables them.
	 */
	final void selectHome(boolean check)
	{
		homeIcon.setSelected(check);
		
		searchInput.setEnabled(!check);
		FileUtils.setViewEnabled(searchIcon, !check);
		FileUtils.setViewEnabled(searchLabel, !check);
		FileUtils.setViewEnabled(tagIcon, !check);
		FileUtils.setViewEnabled(tagLabel, !check);
		FileUtils.setViewEnabled(noteIcon, !check);
		FileUtils.setViewEnabled(noteLabel, !check);		
	}
	
	/**
	 * Tag and note can be combined. The input, search and home controls stay disabled while either
	 * one is selected; for example, unchecking tag while note is still selected leaves them
	 * disabled.
	 */
	final void selectTag(boolean check)
	{
		tagIcon.setSelected(check);
		
		searchInput.setEnabled(!check && !noteIcon.isSelected());
		FileUtils.setViewEnabled(searchIcon, !check && !noteIcon.isSelected());
		FileUtils.setViewEnabled(searchLabel, !check && !noteIcon.isSelected());
		FileUtils.setViewEnabled(homeIcon, !check && !noteIcon.isSelected());
		FileUtils.setViewEnabled(homeUpIcon, !check && !noteIcon.isSelected());
	}
	
	final void selectNote(boolean check)
	{
		noteIcon.setSelected(check);
		
		searchInput.setEnabled(!check && !tagIcon.isSelected());
		FileUtils.setViewEnabled(searchIcon, !check && !tagIcon.isSelected());
		FileUtils.setViewEnabled(searchLabel, !check && !tagIcon.isSelected());
		FileUtils.setViewEnabled(homeIcon, !check && !tagIcon.isSelected());
		FileUtils.setViewEnabled(homeUpIcon, !check && !tagIcon.isSelected());
	}
	
	// Encodes the current selection: "4", "3", "2", "1", or the input text prefixed with "8_" or "0_"
	final String buildQuery()
	{
		String condition;
		if(homeIcon.isSelected())
			condition = "4";
		else if(tagIcon.isSelected() || noteIcon.isSelected())
		{
			if(tagIcon.isSelected() && noteIcon.isSelected())
				condition = "3";
			else if(tagIcon.isSelected())
				condition = "2";
			else
				condition = "1";
		}
		else
		{
			String sinput = searchInput.getText().toString().trim();
			String flag;
			// Search queries are always lowercased, and plain ones are normalized by FileUtils
			// outside mode 0. For example, "Work " in mode 0 becomes "0_work".
			if(searchIcon.isSelected())
			{
				flag = "8_";
				sinput = sinput.toLowerCase();
			}
			else
			{
				flag = "0_";
				if(mode!=0)
					sinput = FileUtils.normalize(sinput);
				else
					sinput = sinput.toLowerCase();
			}
			// Empty input yields null, which each caller here treats as nothing to do, and it is
			// not stored in history.
			if(sinput.length()>0)
			{
				// History is recorded whenever a query is built, so each call to buildQuery has
				// that side effect.
				AppSettings.addSearchHistory(sinput);
				condition = flag+sinput;
			}
			else
				condition = null;
		}
		
		return condition;
	}
	
	/**
	 * Search mode still allows typing but excludes home, tag and note; the input's enabled state
	 * is left as it is.
	 */
	final void selectSearch(boolean check)
	{
		searchIcon.setSelected(check);
		
		FileUtils.setViewEnabled(homeIcon, !check);
		FileUtils.setViewEnabled(homeUpIcon, !check);
		
		FileUtils.setViewEnabled(tagIcon, !check);
		FileUtils.setViewEnabled(tagLabel, !check);
		FileUtils.setViewEnabled(noteIcon, !check);
		FileUtils.setViewEnabled(noteLabel, !check);		
	}
	
	// Saved tag shortcuts first, then the tags of the note store, without duplicates
	private static String[] collectTags()
	{
		String[] texts = ShortcutStore.getInstance().getLines();
		// A LinkedHashSet keeps the insertion order, so shortcuts come before store tags, and
		// duplicate lines are dropped.
		Set<String> tags = new LinkedHashSet<String>();
		
		for(String text : texts)
			if(text.startsWith("$TAG:"))
			{
				tags.add(text);
			}
		
		NoteRecord[] files = NoteStorage.getNotesStore().getRecords();
		
		for(NoteRecord f : files)
		{
			if(f.isTag())
				tags.add("$TAG:"+f.name+"$##"+f.name);
		} 
		
		String[] result = tags.toArray(new String[0]);
		return result;
	}
	
	/**
	 * Returns true for modes 0, 1, 3 and 4; mode 2 and any other mode have no search bar.
	 */
	public final boolean hasSearchBar()
	{
		return mode == 1 || mode == 3 || mode == 4 || mode == 0;
	}

	public final boolean isSearchSelected()
	{
		return searchIcon.isSelected();
	}
	
	/**
	 * Opens the side panel of whichever of the three activity types hosts this panel; any other
	 * activity is left unchanged.
	 */
	public final void showMenu()
	{
		if(activity instanceof FiiNote)
			((FiiNote)activity).dataCache.togglePanel(true);
		else if(activity instanceof BrowserActivity)
			((BrowserActivity)activity).scrollLayout.togglePanel(true);
		else if(activity instanceof CalendarActivity)
			((CalendarActivity)activity).pageView.togglePanel(true);
	}
}
