/*
 * Drives the template section of the side panel for the open note. populateSpinner loads every
 * stored template into noteTypes and into a spinner that carries one extra add-template item at
 * the end, so spinner positions 0 to noteTypes.length-1 match noteTypes indexes.
 * updateButtonStates enables each action button by comparing the selected template with the note's
 * folder template and category. The spinner, apply and clear-cache listeners read typeSpinner and
 * noteTypes directly and call back into these two methods.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.widget.Button;
import android.widget.Spinner;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.wallet.univer.R;

public final class NoteTypePanel
{
	final FiiNote activity;
	public NoteTypePanel(final FiiNote activity)
	{
		this.activity = activity;
		
		this.renameButton = (Button)activity.findViewById(R.id.rename);
		// The button label's "%s" is replaced with the sanitised display name of the open note's
		// folder.
		this.renameButton.setText(activity.getString(R.string.folder_template_button)
				.replace("%s", FileUtils.sanitize(NoteStorage.displayName(activity, NoteStorage.stripFolder(AppSettings.currentNote.storageId)))));
		this.shareButton = (Button)activity.findViewById(R.id.share);
		this.moveButton = (Button)activity.findViewById(R.id.move);
		this.copyButton = (Button)activity.findViewById(R.id.copy_text);
		this.fileButton = (Button)activity.findViewById(R.id.file_dir);
		this.linkButton = (Button)activity.findViewById(R.id.link);
		this.saveButton = (Button)activity.findViewById(R.id.save);
		this.removeButton = (Button)activity.findViewById(R.id.remove);
		
		this.typeSpinner = (Spinner)activity.findViewById(R.id.note_type);
		
		activity.findViewById(R.id.clear_cache).setOnClickListener(new ClearCacheListener(this, activity));
		
		// This fills noteTypes, which the listeners read, so it runs before they are attached.
		this.populateSpinner();
		this.typeSpinner.setOnItemSelectedListener(new NoteTypeSelectedListener(this, activity));
		this.renameButton.setOnClickListener(new ApplyNoteTypeListener(this, activity));
		
		this.fileButton.setOnClickListener(new ImagePickListener(this, activity));
		this.linkButton.setOnClickListener(new ItemClickListener2(this, activity));
		this.saveButton.setOnClickListener(new DeleteItemListener(this, activity));
		this.removeButton.setOnClickListener(new RefreshListener(this));
		this.shareButton.setOnClickListener(new ItemOpenListener(this, activity));
		this.moveButton.setOnClickListener(new ShowChoiceDialogListener(this, activity));
		this.copyButton.setOnClickListener(new PdfPickListener(this, activity));
	}
	
	/**
	 * Rebuilds noteTypes and the spinner from TemplateStore, then refreshes the buttons. The
	 * current template is matched by identity (==), not equals; if nothing matches, the selection
	 * stays at 0. For example, 3 templates give 4 entries, with index 3 being "(new template)".
	 */
	final void populateSpinner()
	{
		NoteFileHeader current = AppSettings.currentNote.getInfo();
		
		NoteFileHeader[] modes1 = TemplateStore.getInstance().getAllTemplates();
		this.noteTypes = modes1;
		
		int p = 0;
		CharSequence[] dirs = new CharSequence[modes1.length + 1];
		for (int i=0;i<modes1.length;i++)
		{
			if (current == modes1[i])
				p = i;
			dirs[i] = modes1[i].getDisplayText(this.activity);
		}
		
		// the last entry adds a new template
		dirs[dirs.length - 1] = '(' + activity.getString(R.string.new_template) + ')';
		
		SelectableArrayAdapter<CharSequence> ads5 = new SelectableArrayAdapter<CharSequence>(this.activity, R.layout.spinner_row, android.R.id.text1, dirs);
		
		this.typeSpinner.setAdapter(ads5);
		this.typeSpinner.setSelection(p);
		
		this.updateButtonStates();
	}
	
	final void updateButtonStates()
	{
		int selected = this.typeSpinner.getSelectedItemPosition();
		// On the add-template entry the method returns early, and the buttons keep their previous
		// states.
		if (selected == this.noteTypes.length)
			return;
		
		// The template name currently stored for the open note's folder, or null if none is set.
		String oldCategory = NoteStorage.storeForPath(AppSettings.currentNote.storageId).getTemplateName(NoteStorage.stripFolder(AppSettings.currentNote.storageId));
		// A null template path counts as no template: with path null and oldCategory null, the
		// button is disabled; with path "a" and oldCategory "b", it is enabled.
		this.renameButton.setEnabled(this.noteTypes[selected].path == null ? oldCategory != null : !this.noteTypes[selected].path.equals(oldCategory));
		this.shareButton.setEnabled(this.noteTypes[selected].text != null);
		this.fileButton.setEnabled(this.noteTypes[selected].text != null);
		// && binds tighter than ||, so any one of the four alternatives enables the button.
		this.saveButton.setEnabled(this.noteTypes[selected].path != null && AppSettings.currentNote.category == null
				|| AppSettings.currentNote.category != null && !AppSettings.currentNote.category.equals(this.noteTypes[selected].path)
				|| AppSettings.currentNote.isChangedFrom(this.noteTypes[selected]) || this.noteTypes[selected].enabled
				);
		
		this.removeButton.setEnabled(this.noteTypes[selected].path != null || oldCategory == null);
	}
	
	// creates a note from the selected template in the current notes folder and opens it
	static void createNoteFromTemplate(NoteTypePanel panel)
	{
		// The panel is toggled before the add-entry check, so it toggles even when no note is
		// created.
		panel.activity.dataCache.togglePanel(true);
		int selected = panel.typeSpinner.getSelectedItemPosition();
		if (selected == panel.noteTypes.length)
			return;
		
		String folder = NoteStorage.stripFolder(AppSettings.currentFolder);
		// Outside a notes folder, or in a flag folder, the note goes to the default folder
		// instead, or to "##all" if that is also a flag. currentFolder is rewritten to match so
		// that storeForPath below resolves the notes store.
		if (!NoteStorage.isNotesFolder(AppSettings.currentFolder) || NoteStorage.isFolderFlag(folder))
		{
			folder = AppSettings.getSettings((Context) null).getDefaultFolder();
			if (NoteStorage.isFolderFlag(folder))
				folder = "##all";
			AppSettings.currentFolder = "##notes/" + folder;
		}
		NoteEntry note = NoteStorage.storeForPath(AppSettings.currentFolder).createNote(panel.activity, folder, panel.noteTypes[selected].path, 0);
		// Set before openPage, so the flag is already in place when the page opens.
		AppSettings.createdNewNote = true;
		panel.activity.openPage(note, 0);
	}
	
	private Button moveButton;
	private Button renameButton;
	private Button shareButton;
	private Button copyButton;
	private Button fileButton;
	private Button linkButton;
	private Button saveButton;
	private Button removeButton;
	Spinner typeSpinner;
	/**
	 * Kept parallel with the spinner: index i here is spinner position i, and position length is
	 * the add-template entry.
	 */
	NoteFileHeader[] noteTypes;
}
