package com.selrara.fiinote.preview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Links and filters of the note list. A condition is its type as one character ('0' to '9',
 * then 'a' for 10 up to 'f' for 15), followed for types 0 (a tag) and 8 (a text) by '_' and the
 * text: "0_work", "8_shopping list", "2", "n5" in a fiinote_find address. Types: 1 notes with done
 * items, 2 with open to-do items, 3 with either, 4 flagged (bookmarked) notes, 5 locked notes,
 * 6 notes with a reminder, 7 favourites, 9 statistics, 10 to 15 the notes of priority 1 to 6.
 */
public final class LinkResolver {
	private LinkResolver() {
	}

	/**
	 * The type of a condition, -1 when it is none.
	 */
	public static int getType(String condition) {
		if (condition == null || condition.length() == 0)
			return -1;
		char c = condition.charAt(0);
		int type;
		if (c >= '0' && c <= '9')
			type = c - '0';
		else if (c >= 'a' && c <= 'f')
			type = c - 'a' + 10;
		else
			return -1;
		if (type == 0 || type == 8)
			return condition.length() > 2 && condition.charAt(1) == '_' ? type : -1;
		return condition.length() == 1 ? type : -1;
	}

	/**
	 * The text of a tag or text condition, null for the other types.
	 */
	public static String getText(int type, String condition) {
		if (type != 0 && type != 8)
			return null;
		return condition.substring(2);
	}

	private static String condition(int type, String text) {
		char c = (char) (type <= 9 ? '0' + type : 'a' + type - 10);
		return text == null ? String.valueOf(c) : c + "_" + text;
	}

	/**
	 * Lists what the link or condition finds in the note list, after the open note is saved.
	 * fromHome starts a new way back, otherwise back returns here.
	 */
	public static void open(Activity activity, String link, boolean fromHome) {
		FileUtils.runChecked(activity, new FindInBrowserTask(activity, fromHome, link), false);
	}

	/**
	 * Lists the notes that match a condition from the note editor. start and end are not used: the
	 * list shows every match. post runs it after the current event.
	 */
	public static void showResults(FiiNote note, int start, int type, String text, int end, boolean post) {
		FileUtils.runChecked(note, new FindInBrowserTask(note, false, condition(type, text)), post);
	}

	/**
	 * The title of a filtered list.
	 */
	public static String getTitle(Context context, String text, int type) {
		switch (type) {
		case 0:
			return "#" + text;
		case 8:
			return text;
		case 1:
		case 2:
		case 3:
			return context.getString(R.string.str_todo);
		case 4:
			return context.getString(R.string.str_bookmark);
		case 5:
			return context.getString(R.string.str_secret);
		case 6:
			return context.getString(R.string.str_calendar);
		case 7:
			return context.getString(R.string.favorites);
		case 9:
			return context.getString(R.string.statistics);
		default:
			if (type >= 10 && type <= 15)
				return TextUtils.join("", java.util.Collections.nCopies(type - 9, "\u2605"));
			return null;
		}
	}

	/**
	 * The notes of the notes store and the archive, newest first.
	 */
	private static ArrayList<NoteEntry> allNotes() {
		ArrayList<NoteEntry> notes = new ArrayList<NoteEntry>();
		synchronized (NoteStorage.lock) {
			for (NoteFolder store : new NoteFolder[] {NoteStorage.getNotesStore(), NoteStorage.getArchiveStore()})
				if (store != null)
					notes.addAll(store.entries.values());
		}
		NoteEntry[] sorted = notes.toArray(new NoteEntry[0]);
		Arrays.sort(sorted);
		notes.clear();
		notes.addAll(Arrays.asList(sorted));
		return notes;
	}

	private static ListEntry[] rows(ArrayList<NoteEntry> notes, boolean highlighted) {
		ListEntry[] rows = new ListEntry[notes.size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new ListEntry(notes.get(i), highlighted);
		return rows;
	}

	private static boolean hasTag(NoteEntry e, String tag) {
		for (int i = 0; i < e.tags.count; i++)
			if (e.tags.items[i].equalsIgnoreCase(tag))
				return true;
		return false;
	}

	/**
	 * The notes that the browser's condition (types 0 to 4 and 8) finds; a text is looked for in
	 * the note text, ignoring case, so locked notes are not searched.
	 */
	public static ListEntry[] search(BrowserActivity activity, String text) {
		int type = activity.filterType;
		ArrayList<NoteEntry> found = new ArrayList<NoteEntry>();
		String lower = text == null ? null : text.toLowerCase();
		for (NoteEntry e : allNotes()) {
			boolean match;
			switch (type) {
			case 0:
				// a link made from a tag chip names its tag as "#tag"
				match = lower != null && hasTag(e, lower.startsWith("#") ? lower.substring(1) : lower);
				break;
			case 1:
				match = e.hasLock;
				break;
			case 2:
				match = e.hasReminder;
				break;
			case 3:
				match = e.hasLock || e.hasReminder;
				break;
			case 4:
				match = e.hasPicture;
				break;
			case 8:
				match = false;
				if (lower != null && !e.locked) {
					NoteDocument doc = NoteDocument.loadFromInfo(e, 0, true, false);
					match = doc != null && !doc.encrypted && doc.text != null && doc.text.toString().toLowerCase().contains(lower)
							|| e.getLabel(false) != null && e.getLabel(false).toLowerCase().contains(lower);
				}
				break;
			default:
				match = false;
			}
			if (match)
				found.add(e);
		}
		return rows(found, type == 8);
	}

	/**
	 * The notes of the lists that need no search (types 5, 6, 7 and 10 to 15), from one store or,
	 * with store null, the notes store and the archive. The previews kept for the list before are
	 * dropped.
	 */
	public static ListEntry[] loadEntries(BrowserActivity activity, PreviewCache cache, int type, String text, NoteFolder store) {
		cache.clear();
		HashSet<String> reminded = new HashSet<String>();
		if (type == 6 && AlarmStore.getInstance() != null) {
			AlarmData a = AlarmStore.getInstance().getFirstAlarm();
			for (int id = 1; a != null && reminded.add(a.key); id++) {
				if (a.filePath != null)
					reminded.add(a.filePath);
				a = AlarmStore.getInstance().findNext(activity, id);
			}
		}
		ArrayList<NoteEntry> notes;
		if (store == null) {
			notes = allNotes();
		} else {
			notes = new ArrayList<NoteEntry>();
			synchronized (NoteStorage.lock) {
				notes.addAll(store.entries.values());
			}
		}
		ArrayList<NoteEntry> found = new ArrayList<NoteEntry>();
		for (NoteEntry e : notes) {
			boolean match;
			if (type == 5)
				match = e.locked;
			else if (type == 6)
				match = reminded.contains(e.fileName);
			else if (type == 7)
				match = e.pinned;
			else
				match = type >= 10 && type <= 15 && e.priority == type - 9;
			if (match)
				found.add(e);
		}
		return rows(found, false);
	}

	/**
	 * The notes of a folder path. Sort 1 is by title, 2 by the last edit, 3 by creation; 0 keeps
	 * the store's date order. descending turns the order round.
	 */
	public static ListEntry[] loadFolder(BrowserActivity activity, String folderPath, final int sortIndex, boolean descending) {
		NoteFolder store = NoteStorage.getFolder(folderPath);
		ArrayList<NoteEntry> notes = new ArrayList<NoteEntry>();
		synchronized (NoteStorage.lock) {
			for (String name : store.listPaths(NoteStorage.stripFolder(folderPath))) {
				NoteEntry e = store.entries.get(name);
				if (e != null)
					notes.add(e);
			}
		}
		if (sortIndex > 0) {
			java.util.Collections.sort(notes, new Comparator<NoteEntry>() {
				@Override
				public int compare(NoteEntry a, NoteEntry b) {
					if (sortIndex == 1)
						return a.getLabel(true).compareToIgnoreCase(b.getLabel(true));
					long x = sortIndex == 2 ? a.getEditTime() : a.created;
					long y = sortIndex == 2 ? b.getEditTime() : b.created;
					return x < y ? -1 : (x > y ? 1 : 0);
				}
			});
		}
		if (descending)
			java.util.Collections.reverse(notes);
		return rows(notes, false);
	}
}
