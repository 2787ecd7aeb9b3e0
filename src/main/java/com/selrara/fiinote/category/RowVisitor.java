package com.selrara.fiinote.category;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.notes.NoteRecord;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.FixedFolders;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.wallet.univer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds the rows of the category list and keeps them by category key for findRow. Rows that a
 * rebuild drops come back through visit and are reused. A store's list holds a row for all its
 * notes, its folders, and a folder row per group with the group's folders under it; in compact
 * mode the folders of the groups are listed flat under their full path instead.
 */
public final class RowVisitor {
	final CategoryFragment fragment;
	/** The rows by category key. */
	public final HashMap<String, View> rows = new HashMap<String, View>();
	/** Keys of the folder rows that are open. */
	public final HashSet<String> expandedKeys = new HashSet<String>();
	private final ArrayList<FolderRowView> folderRows = new ArrayList<FolderRowView>();
	private final ArrayList<FolderItemView> itemRows = new ArrayList<FolderItemView>();
	private final ArrayList<TitleRowView> titleRows = new ArrayList<TitleRowView>();
	private final ArrayList<FolderChildList> lists = new ArrayList<FolderChildList>();
	private final ArrayList<FolderChildList> shownLists = new ArrayList<FolderChildList>();
	private boolean animated = true;

	public RowVisitor(CategoryFragment fragment) {
		this.fragment = fragment;
	}

	public final View findRow(String key) {
		return key == null ? null : rows.get(key);
	}

	private void release(View row) {
		rows.values().remove(row);
		if (row.getParent() instanceof ViewGroup)
			((ViewGroup) row.getParent()).removeView(row);
	}

	final void visit(FolderRowView row) {
		release(row);
		folderRows.add(row);
	}

	final void visit(FolderItemView row) {
		release(row);
		itemRows.add(row);
	}

	final void visit(TitleRowView row) {
		release(row);
		titleRows.add(row);
	}

	final void visit(FolderChildList list) {
		release(list);
		shownLists.remove(list);
		lists.add(list);
	}

	/**
	 * Child lists animate their rows like the main list, unless animation is off.
	 */
	public final void setAnimationEnabled(boolean enabled) {
		animated = enabled;
		for (FolderChildList list : shownLists)
			list.setLayoutTransition(enabled ? new LayoutTransition() : null);
	}

	public final FolderRowView createFolderRow(CategoryFragment owner, FolderRowView parent, CharSequence label, int level, String path) {
		FolderRowView row = folderRows.isEmpty() ? new FolderRowView(owner) : folderRows.remove(folderRows.size() - 1);
		row.bind(parent, label, level, path);
		rows.put(path, row);
		return row;
	}

	private FolderChildList newList() {
		FolderChildList list = lists.isEmpty() ? new FolderChildList(fragment.host) : lists.remove(lists.size() - 1);
		list.setLayoutTransition(animated ? new LayoutTransition() : null);
		shownLists.add(list);
		return list;
	}

	private FolderItemView folderItem(FolderRowView parent, NoteFolder store, String name, int level) {
		String key = store.getPrefix() + name;
		FolderItemView row = itemRows.isEmpty() ? new FolderItemView(fragment.host) : itemRows.remove(itemRows.size() - 1);
		if (AppSettings.get((Context) null).compactMode && NoteStorage.extractFolderName(name) != null)
			row.bindSelected(NoteStorage.displayName(fragment.host, name), parent);
		else
			row.bindFolder(NoteStorage.displayName(fragment.host, name), store.getLastModified(name), store.colorFor(name),
					store.getNoteCount(name), level, fragment.panelSize, parent);
		listen(row, key);
		rows.put(key, row);
		return row;
	}

	private void listen(View row, String key) {
		RowListener listener = new RowListener(fragment, key);
		row.setOnClickListener(listener);
		row.setOnLongClickListener(listener);
	}

	private TitleRowView category(CategoryFragment owner, int type, int level) {
		String key = type == 7 ? "##fav/" : type == 2 ? "##todo/" : type == 9 ? "##calc/" : "##secret/";
		TitleRowView row = titleRows.isEmpty() ? new TitleRowView(owner.host) : titleRows.remove(titleRows.size() - 1);
		row.bind(LinkResolver.getTitle(owner.host, null, type), -1, level);
		listen(row, key);
		rows.put(key, row);
		return row;
	}

	/**
	 * The list under a store's row (kind 1 notes, 2 archive, 3 trash). The store's folders come
	 * from its records; tags are left to the second page.
	 */
	public final FolderChildList createChildList(CategoryFragment owner, FolderRowView parentRow, NoteFolder store, NoteFolder root,
			NoteRecord[] records, int level, int kind) {
		FolderChildList list = newList();
		parentRow.childView = list;
		String prefix = root.getPrefix();

		TitleRowView all = titleRows.isEmpty() ? new TitleRowView(owner.host) : titleRows.remove(titleRows.size() - 1);
		all.bind(owner.host.getString(R.string.all_label), store.getNoteCount("##all"), level);
		listen(all, prefix + "##all");
		rows.put(prefix + "##all", all);
		list.addView(all);
		// the notes store lists the built-in categories under its all row (opened by openSelected;
		// the bookmark list opens from the browser, so it has no row)
		for (int type : kind == 1 ? new int[] { 7, 2, 9, 5 } : new int[0])
			list.addView(category(owner, type, level));

		if (store.getNoteCount("##unfiled") > 0)
			list.addView(folderItem(parentRow, store, "##unfiled", level));

		ArrayList<String> names = new ArrayList<String>();
		for (NoteRecord record : records)
			if (record.name.startsWith("##") && !"##unfiled".equals(record.name) && !"##all".equals(record.name))
				names.add(record.name);
		String[] sorted = names.toArray(new String[0]);
		Arrays.sort(sorted);

		boolean compact = AppSettings.get((Context) null).compactMode;
		String group = null;
		FolderRowView groupRow = null;
		FolderChildList groupList = null;
		for (String name : sorted) {
			String g = NoteStorage.extractFolderName(name);
			if (g == null || compact) {
				list.addView(folderItem(parentRow, store, name, level));
				continue;
			}
			if (!g.equals(group)) {
				group = g;
				String key = prefix + "$$$$" + g;
				groupRow = createFolderRow(owner, parentRow, g, level, key);
				groupRow.setOnLongClickListener(new RowListener(fragment, key));
				groupList = newList();
				groupRow.childView = groupList;
				list.addView(groupRow);
				list.addView(groupList);
				groupRow.setExpanded(expandedKeys.contains(key) || FixedFolders.getFolders(owner.host).contains(key));
			}
			groupList.addView(folderItem(groupRow, store, name, level + 1));
		}
		return list;
	}
}
