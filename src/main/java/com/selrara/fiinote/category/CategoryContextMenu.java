/*
 * Builds the long-press menu for a category row of the host fragment and carries out the chosen
 * item. createContextMenu picks a layout by the shape of the fragment's lastKey: a folder's
 * "##all" entry, a "$$$$" or "$$" prefixed path, a path NoteStorage reports as not internal,
 * "##unfiled", or any other path; built-in "##" keys get an empty menu. onItemSelected acts on
 * lastKey and clears it for most ids, while the export ids read the folder and path that
 * createContextMenu saved into AppSettings. onActivityResult finishes an export once a target path
 * comes back and forwards three request codes to the lock panel. applyColor stores a color for the
 * category under lastKey and refreshes whichever activity hosts the fragment.
 */
package com.selrara.fiinote.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.ContextMenu;
import android.view.SubMenu;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.colorpicker.ColorPicker;
import com.selrara.fiinote.commonviews.ScrollFrameLayout;
import com.selrara.fiinote.dialog.InputDialog2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.calc.CalcBlockEditor;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.export.HtmlExporter;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.export.NoteExporter2;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.export.PreviewExporter;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * Builds and handles the long-press menu of a category row. The item ids added in createContextMenu
 * are the cases of onItemSelected and must match them.
 */
public final class CategoryContextMenu {

	/**
	 * Fragment whose lastKey, searchFrame, rowBuilder and selectCategory drive every handler; its
	 * own host field is the activity used as Context and checked by type to reach
	 * activity-specific controllers.
	 */
	CategoryFragment host;

	/**
	 * Set each time item 3 opens the color panel; nothing in this class reads it back.
	 */
	protected ColorPicker colorPicker;

	public CategoryContextMenu(CategoryFragment host) {
		this.host = host;
	}

	/**
	 * Builds the text of item 17: the plain label when the key (folder path followed by category
	 * path) is not a favorite, or the same label struck through along its whole length when it is,
	 * so the item reads as the undo of the current state.
	 */
	private CharSequence makeLabel(String name, String path) {
		if (!FavNotifier.isFavorite(host.host, name + path))
			return host.host.getString(R.string.col_notif);
		else {
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					host.host.getString(R.string.col_notif));
			spannableStringBuilder.setSpan(new StrikethroughSpan(), 0,
					spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannableStringBuilder;
		}
	}

	// Stores the picked color for the category being edited and refreshes the views.
	static void applyColor(CategoryContextMenu menu, int color) {
		// No category is being edited, so nothing is stored and no view is refreshed.
		if (menu.host.lastKey == null)
			return;

		// Built-in categories keep their color in AppFormats; any other key is colored inside its
		// own folder, using the key with the folder part removed.
		if ("##secret/".equals(menu.host.lastKey)) {
			AppFormats.setSecretColor(menu.host.host, color);
		} else if ("##todo/".equals(menu.host.lastKey)) {
			AppFormats.setTodoColor(menu.host.host, color);
		} else if ("##bookmark/".equals(menu.host.lastKey)) {
			AppFormats.setBookmarkColor(menu.host.host, color);
		} else if ("##calendar/".equals(menu.host.lastKey)) {
			AppFormats.setCalendarColor(menu.host.host, color);
		} else {
			NoteStorage.storeForPath(menu.host.lastKey).setColor(menu.host.host,
					NoteStorage.stripFolder(menu.host.lastKey), color);
		}
		// Reselects the current category so the list redraws with the new color, then refreshes
		// the screen of the hosting activity; an activity of any other type gets only the list
		// refresh.
		menu.host.selectCategory(menu.host.currentCategory, false, false);
		if (menu.host.host instanceof FiiNote)
			((FiiNote) menu.host.host).openNote((NoteEntry) null, false);
		else if (menu.host.host instanceof CalendarActivity)
			((CalendarActivity) menu.host.host).controller.refresh();
		else if (menu.host.host instanceof BrowserActivity)
			((BrowserActivity) menu.host.host).refreshList();
	}

	public final void createContextMenu(ContextMenu menu) {
		// Clearing first keeps items from an earlier long-press out of this menu, and leaves it
		// empty when the guard below returns.
		menu.clear();

		// Built-in categories and a missing search frame or key get no items at all.
		if (host.searchFrame == null || host.lastKey == null || "##calendar/".equals(host.lastKey)
				|| "##secret/".equals(host.lastKey) || "##todo/".equals(host.lastKey)
				|| "##fav/".equals(host.lastKey) || "##calc/".equals(host.lastKey)
				|| "##bookmark/".equals(host.lastKey))
			return;

		String path = NoteStorage.stripFolder(host.lastKey);
		NoteFolder noteFolder = NoteStorage.storeForPath(host.lastKey);
		// The folder and path are saved here because the export items (5 to 9) and
		// onActivityResult read them from AppSettings, not from lastKey, which most handlers
		// set to null before or while acting.
		AppSettings.setSelectedFolder(noteFolder.getPath());
		AppSettings.setSelectedPath(path);

		// Each branch below returns, so their order decides the layout; a key matches only the
		// first branch it fits.
		if ("##all".equals(path)) {
			menu.setHeaderTitle(NoteStorage.folderTitle(host.host, noteFolder.getPath()));
			// Drops the first two characters and the last one of the folder path, so a
			// seven-character folder path yields a four-character name used for the export file
			// names.
			String name = noteFolder.getPath().substring(2, noteFolder.getPath().length() - 1);
			// A folder's "##all" entry offers only color edit, export, protection and, on API 11
			// and above, the favorite toggle; it has no rename, move or delete.
			menu.add(0, 3, 0, R.string.cat_edit_btn);

			SubMenu exportSubMenu = menu.addSubMenu(R.string.cat_export);
			exportSubMenu.add(0, 5, 0, name + ".txt");
			exportSubMenu.add(0, 6, 0, name + ".pdf");
			exportSubMenu.add(0, 7, 0, name + ".jpg");
			exportSubMenu.add(0, 8, 0, name + ".notz");
			exportSubMenu.add(0, 9, 0, R.string.cat_export_share);

			// The protection item reads as edit when LockStore already holds an entry for this
			// folder and path, and as protect otherwise.
			menu.add(0, 14, 0, LockStore.getStore(host.host).lookup(noteFolder.getPath(), path) != null
					? R.string.cat_protect_edit : R.string.cat_protect);
			if (Build.VERSION.SDK_INT >= 11)
				menu.add(0, 17, 0, makeLabel(noteFolder.getPath(), path));
			return;
		}

		// Tested before the "$$" branch because any "$$$$" path also starts with "$$"; the
		// four-character prefix is stripped for the title and the export name.
		if (path.startsWith("$$$$")) {
			menu.setHeaderTitle(path.substring(4));

			String name = FileUtils.baseName(path.substring(4));

			menu.add(0, 2, 0, R.string.cat_rename_btn);

			// Inside the trash folder the delete slot is replaced by a restore item (id 13).
			if (noteFolder == NoteStorage.getTrashStore()) {
				menu.add(0, 13, 0, R.string.trash_restore);
			} else {
				menu.add(0, 4, 0, R.string.cat_delete_btn);
			}

			SubMenu exportSubMenu = menu.addSubMenu(R.string.cat_export);
			exportSubMenu.add(0, 5, 0, name + ".txt");
			exportSubMenu.add(0, 6, 0, name + ".pdf");
			exportSubMenu.add(0, 7, 0, name + ".jpg");
			exportSubMenu.add(0, 8, 0, name + ".notz");
			exportSubMenu.add(0, 9, 0, R.string.cat_export_share);

			menu.add(0, 10, 0, R.string.cat_move_btn);
			menu.add(0, 11, 0, R.string.cat_erase_btn);

			menu.add(0, 14, 0, LockStore.getStore(host.host).lookup(noteFolder.getPath(), path) != null
					? R.string.cat_protect_edit : R.string.cat_protect);
			return;
		}

		// Paths with a two-character "$$" prefix get color edit, export and a delete item that
		// shares id 11 with erase.
		if (path.startsWith("$$")) {
			menu.setHeaderTitle(path.substring(2));

			String name = FileUtils.baseName(path.substring(2));

			menu.add(0, 3, 0, R.string.cat_edit_btn);

			SubMenu exportSubMenu = menu.addSubMenu(R.string.cat_export);
			exportSubMenu.add(0, 5, 0, name + ".txt");
			exportSubMenu.add(0, 6, 0, name + ".pdf");
			exportSubMenu.add(0, 7, 0, name + ".jpg");
			exportSubMenu.add(0, 8, 0, name + ".notz");
			exportSubMenu.add(0, 9, 0, R.string.cat_export_share);
			menu.add(0, 11, 0, R.string.cat_delete2_btn);
			return;
		}

		// For a category that is not internal, and only in the note editor with a pending target
		// note, item 15 offers to tag that note, shown only when the note exists and does not
		// already carry this tag.
		if (NoteStorage.isNotInternal(path)) {
			menu.setHeaderTitle(path);
			String name = FileUtils.baseName(path);

			if (host.host instanceof FiiNote) {
				if (AppSettings.pendingTarget != null) {
					NoteEntry noteEntry = NoteStorage.storeForPath(AppSettings.pendingTarget.folder)
							.find(AppSettings.pendingTarget.fileName);
					if (noteEntry != null && !noteEntry.tags.contains(path))
						menu.add(0, 15, 0, host.host.getString(R.string.add_item_format)
								.replace("%s", "#" + path));
				}
			}

			menu.add(0, 3, 0, R.string.cat_edit_btn);

			SubMenu exportSubMenu = menu.addSubMenu(R.string.cat_export);
			exportSubMenu.add(0, 5, 0, name + ".txt");
			exportSubMenu.add(0, 6, 0, name + ".pdf");
			exportSubMenu.add(0, 7, 0, name + ".jpg");
			exportSubMenu.add(0, 8, 0, name + ".notz");
			exportSubMenu.add(0, 9, 0, R.string.cat_export_share);
			return;
		}

		// Every remaining path is assumed to carry a two-character prefix, which is dropped before
		// taking the base name for export files.
		String name = FileUtils.baseName(path.substring(2));

		// The unfiled entry gets color edit, delete or restore, export, move, protection and the
		// favorite toggle, but no rename or erase.
		if ("##unfiled".equals(path)) {
			menu.setHeaderTitle(R.string.scan_all);

			menu.add(0, 3, 0, R.string.cat_edit_btn);

			if (noteFolder == NoteStorage.getTrashStore()) {
				menu.add(0, 13, 0, R.string.trash_restore);
			} else {
				menu.add(0, 4, 0, R.string.cat_delete_btn);
			}

			SubMenu exportSubMenu = menu.addSubMenu(R.string.cat_export);
			exportSubMenu.add(0, 5, 0, name + ".txt");
			exportSubMenu.add(0, 6, 0, name + ".pdf");
			exportSubMenu.add(0, 7, 0, name + ".jpg");
			exportSubMenu.add(0, 8, 0, name + ".notz");
			exportSubMenu.add(0, 9, 0, R.string.cat_export_share);
			menu.add(0, 10, 0, R.string.cat_move_btn);

			menu.add(0, 14, 0, LockStore.getStore(host.host).lookup(noteFolder.getPath(), path) != null
					? R.string.cat_protect_edit : R.string.cat_protect);
			if (Build.VERSION.SDK_INT >= 11)
				menu.add(0, 17, 0, makeLabel(noteFolder.getPath(), path));
			return;
		}

		// Any other folder category gets the full set: rename, color edit, delete or restore,
		// export, move, erase, protection and, on API 11 and above, the favorite toggle.
		menu.setHeaderTitle(NoteStorage.folderLabel(host.host, noteFolder.getPath() + path));

		menu.add(0, 2, 0, R.string.cat_rename_btn);

		menu.add(0, 3, 0, R.string.cat_edit_btn);

		if (noteFolder == NoteStorage.getTrashStore()) {
			menu.add(0, 13, 0, R.string.trash_restore);
		} else {
			menu.add(0, 4, 0, R.string.cat_delete_btn);
		}

		SubMenu exportSubMenu = menu.addSubMenu(R.string.cat_export);
		exportSubMenu.add(0, 5, 0, name + ".txt");
		exportSubMenu.add(0, 6, 0, name + ".pdf");
		exportSubMenu.add(0, 7, 0, name + ".jpg");
		exportSubMenu.add(0, 8, 0, name + ".notz");
		exportSubMenu.add(0, 9, 0, R.string.cat_export_share);

		menu.add(0, 10, 0, R.string.cat_move_btn);
		menu.add(0, 11, 0, R.string.cat_erase_btn);

		menu.add(0, 14, 0, LockStore.getStore(host.host).lookup(noteFolder.getPath(), path) != null
				? R.string.cat_protect_edit : R.string.cat_protect);
		if (Build.VERSION.SDK_INT >= 11)
			menu.add(0, 17, 0, makeLabel(noteFolder.getPath(), path));
	}

	/**
	 * Returns true when the id is handled here and false for unknown ids or when there is no
	 * search frame or key, so the caller can pass the selection on.
	 */
	public final boolean onItemSelected(int item) {
		if (host.searchFrame == null || host.lastKey == null)
			return false;

		switch (item) {
		case 17: {
			// Toggles the favorite keyed by folder path plus category path, the same key makeLabel
			// tests; adding returns a value passed straight to the alarm notification. lastKey is
			// kept.
			String path = NoteStorage.storeForPath(host.lastKey).getPath();
			String name = NoteStorage.stripFolder(host.lastKey);
			if (FavNotifier.isFavorite(host.host, path + name)) {
				FavNotifier.cancelFavorite(host.host, path + name);
			} else {
				FavNotifier.createAlarmNotification(host.host, path + name,
						FavNotifier.addFavorite(host.host, path + name, true), true);
			}
		}
			return true;
		case 15: {
			// Only acts in the note editor with a pending target; lastKey is cleared below either
			// way.
			if (host.host instanceof FiiNote && AppSettings.pendingTarget != null) {
				// Evicts the target note's cached page both before and after the insertion, so no
				// cached copy from either side of the edit remains in PageLoader.
				PageLoader.getInstance().evict(AppSettings.pendingTarget.fileName);
				String name = NoteStorage.stripFolder(host.lastKey);
				((FiiNote) host.host).setTagging(true);
				// A positive position goes through CalcBlockEditor.insertTag; otherwise the text
				// "#name" is inserted with an attachment keyed "0_" plus the name.
				if (AppSettings.pendingTarget.position > 0) {
					CalcBlockEditor.insertTag((FiiNote)host.host, 
						(FiiSpannableStringBuilder) ((FiiNote) host.host).editor.getText(), name);
				} else {
					FiiSpannableStringBuilder unsafeFormattedText = new FiiSpannableStringBuilder(
							"#" + name);
					((FiiNote) host.host).editor.categoryController.insertText(
							(CharSequence) AttachmentSpan2.appendAttachment(unsafeFormattedText, "0_" + name, 1, 6),
							true, true);
				}
				PageLoader.getInstance().evict(AppSettings.pendingTarget.fileName);
			}
		}
			host.lastKey = null;
			return true;
		case 14: {
			// The calendar key has no folder part, so it is passed as is with an empty note path;
			// every other key is split into folder path and category path.
			String path = null, notePath = null;
			if ("##calendar/".equals(host.lastKey)) {
				path = "##calendar/";
				notePath = "";
			} else {
				path = NoteStorage.storeForPath(host.lastKey).getPath();
				notePath = NoteStorage.stripFolder(host.lastKey);
			}
			// Collapses the row if it is a folder row before the lock screen starts.
			View cv = host.rowBuilder.findRow(host.lastKey);
			if (cv != null && cv instanceof FolderRowView)
				((FolderRowView) cv).setExpanded(false);
			host.lastKey = null;
			// Each supported activity keeps its lock controller in a different field; for any
			// other host type nothing starts, though lastKey is already cleared.
			if (host.host instanceof FiiNote)
				((FiiNote) host.host).lockController.start(path, notePath);
			else if (host.host instanceof BrowserActivity)
				((BrowserActivity) host.host).lockScreen.start(path, notePath);
			else if (host.host instanceof CalendarActivity)
				((CalendarActivity) host.host).menuController.start(path, notePath);
			else if (host.host instanceof HomeActivity)
				((HomeActivity) host.host).lockController.start(path, notePath);
		}
			return true;
		case 2:
			// The key is copied before lastKey is cleared because the rename callback needs it
			// after the dialog closes.
			String lastKey = host.lastKey;
			host.lastKey = null;
			new InputDialog2(host.host, host.host.getString(R.string.edit_mention_rename), 0, 1, null,
					host.host.getString(android.R.string.ok), new RenameCallback(
							CategoryContextMenu.this, lastKey)).show();
			return true;
		case 3: {
			if (host.searchFrame == null || host.lastKey == null) {
				host.lastKey = null;
				return true;
			}

			// Each activity type exposes its scroll layout under a different field; without one no
			// panel is shown but the item still counts as handled.
			ScrollFrameLayout scrollLayout = null;
			if (host.host instanceof FiiNote)
				scrollLayout = ((FiiNote) host.host).dataCache;
			else if (host.host instanceof BrowserActivity)
				scrollLayout = ((BrowserActivity) host.host).scrollLayout;
			else if (host.host instanceof CalendarActivity)
				scrollLayout = ((CalendarActivity) host.host).pageView;
			else if (host.host instanceof HomeActivity)
				scrollLayout = ((HomeActivity) host.host).scrollLayout;

			if (scrollLayout != null) {
				View panelView = scrollLayout.showPanel(R.layout.transp_panel, true, true,
						new ColorPanelCallback(this));
				// The third argument is 4 for internal categories and 15 otherwise; the initial
				// color comes from AppFormats for the built-in keys, a fixed value for calc and
				// fav, and from the folder's stored color for any other key.
				colorPicker = new ColorPicker(
						panelView,
						host.host,
						!NoteStorage.isNotInternal(NoteStorage.stripFolder(host.lastKey)) ? 4 : 15,
						"##calendar/".equals(host.lastKey) ? AppFormats.get().calendarColor
								: "##secret/".equals(host.lastKey) ? AppFormats.get().secretColor
										: "##todo/".equals(host.lastKey) ? AppFormats.get().todoColor
												: "##bookmark/".equals(host.lastKey) ? AppFormats
														.get().bookmarkColor
														: "##calc/".equals(host.lastKey) ? 0xFF28A1CF
																: "##fav/".equals(host.lastKey) ? 0xFF28A1CF
																		: NoteStorage.storeForPath(
																				host.lastKey).colorFor(
																				NoteStorage
																						.stripFolder(host.lastKey))
						, 0xFf);
			}
		}
			return true;
		case 4: {
			NoteFolder noteFolder = NoteStorage.storeForPath(host.lastKey);
			String path = NoteStorage.stripFolder(host.lastKey);
			// For a "$$$$" path the prefix is stripped and a folder chooser is shown; otherwise
			// the notes under the path are listed and offered in a selection dialog.
			if (path.startsWith("$$$$")) {
				NoteStorage.showFolderChooser(host.host, host, noteFolder, path.substring(4));
			} else {
				String[] noteList = noteFolder.listPaths(path);
				NoteStorage.showSelectionDialog(host.host, host, noteFolder.getPath() + path, noteList,
						false, null);
			}
			host.lastKey = null;
			return true;
		}
		case 5: {
			// Export items read the folder and path saved by createContextMenu rather than
			// lastKey, which is cleared just after.
			NoteFolder folder = NoteStorage.storeForPath(AppSettings.get((Context) null).selectedFolder);
			host.lastKey = null;
			// A "$$$$" path lists its notes through listSpecialPaths with the prefix stripped; any
			// other path goes to listPaths whole. Cases 6 to 9 repeat this split.
			if (AppSettings.get((Context) null).selectedPath.startsWith("$$$$")) {
				new HtmlExporter().start(host.host, folder,
						folder.listSpecialPaths(AppSettings.get((Context) null).selectedPath.substring(4)));
			} else {
				new HtmlExporter().start(host.host, folder,
						folder.listPaths(AppSettings.get((Context) null).selectedPath));
			}
			return true;
		}
		case 6: {
			NoteFolder folder = NoteStorage.storeForPath(AppSettings.get((Context) null).selectedFolder);
			host.lastKey = null;
			if (AppSettings.get((Context) null).selectedPath.startsWith("$$$$")) {
				// Exports straight away with the page, size, transparency and fit settings from
				// AppSettings; transparency is inverted before being passed.
				new PdfExporter().exportSelected(host.host, folder,
						folder.listSpecialPaths(AppSettings.get((Context) null).selectedPath.substring(4)),
						AppSettings.get((Context) null).pageSize,
						AppSettings.get((Context) null).pageOrientation,
						AppSettings.get((Context) null).exportWidth,
						AppSettings.get((Context) null).exportHeight, false, false,
						!AppSettings.get((Context) null).pdfTransparent,
						AppSettings.get((Context) null).pdfFitPage);
			} else {
				new PdfExporter().exportSelected(host.host, folder,
						folder.listPaths(AppSettings.get((Context) null).selectedPath),
						AppSettings.get((Context) null).pageSize,
						AppSettings.get((Context) null).pageOrientation,
						AppSettings.get((Context) null).exportWidth,
						AppSettings.get((Context) null).exportHeight, false, false,
						!AppSettings.get((Context) null).pdfTransparent,
						AppSettings.get((Context) null).pdfFitPage);
			}
			return true;
		}
		case 7: {
			NoteFolder folder = NoteStorage.storeForPath(AppSettings.get((Context) null).selectedFolder);
			host.lastKey = null;
			if (AppSettings.get((Context) null).selectedPath.startsWith("$$$$")) {
				// The orientation argument is true only when pageOrientation is 0.
				new PreviewExporter().showExportDialog(host.host, folder,
						folder.listSpecialPaths(AppSettings.get((Context) null).selectedPath.substring(4)),
						AppSettings.get((Context) null).exportWidth,
						AppSettings.get((Context) null).exportHeight,
						!AppSettings.get((Context) null).exportTransparent,
						AppSettings.get((Context) null).pageOrientation == 0, false);
			} else {
				new PreviewExporter().showExportDialog(host.host, folder,
						folder.listPaths(AppSettings.get((Context) null).selectedPath),
						AppSettings.get((Context) null).exportWidth,
						AppSettings.get((Context) null).exportHeight,
						!AppSettings.get((Context) null).exportTransparent,
						AppSettings.get((Context) null).pageOrientation == 0, false);
			}
			return true;
		}
		case 8: {
			NoteFolder folder = NoteStorage.storeForPath(AppSettings.get((Context) null).selectedFolder);
			host.lastKey = null;
			String[] notes;
			if (AppSettings.get((Context) null).selectedPath.startsWith("$$$$")) {
				notes = folder.listSpecialPaths(AppSettings.get((Context) null).selectedPath.substring(4));
			} else {
				notes = folder.listPaths(AppSettings.get((Context) null).selectedPath);
			}
			// With no notes nothing happens. One note takes its file name from the note's label,
			// more than one from the last segment of the saved path; if the single note cannot be
			// found the dialog is skipped.
			if (notes.length > 0) {
				String name;
				if (notes.length == 1) {
					NoteEntry entry = folder.findEntry(notes[0]);
					if (entry == null) {
						return true;
					}

					name = FileUtils.baseName(entry.getLabel(true));
				} else {
					name = FileUtils.baseName(FileUtils.lastSegment(AppSettings.get((Context) null).selectedPath));
				}
				NoteExporter2.showExportDialog(host.host, name, false);
			}
			return true;
		}
		case 9: {
			NoteFolder folder = NoteStorage.storeForPath(AppSettings.get((Context) null).selectedFolder);

			if (AppSettings.get((Context) null).selectedPath.startsWith("$$$$")) {
				new NoteExporter().shareNotes(host.host, folder,
						folder.listSpecialPaths(AppSettings.get((Context) null).selectedPath.substring(4)),
						AppSettings.get((Context) null).exportWidth, AppSettings.get((Context) null).exportHeight,
						AppSettings.get((Context) null).pageOrientation == 0, false);
			} else {
				new NoteExporter().shareNotes(host.host, folder,
						folder.listPaths(AppSettings.get((Context) null).selectedPath),
						AppSettings.get((Context) null).exportWidth, AppSettings.get((Context) null).exportHeight,
						AppSettings.get((Context) null).pageOrientation == 0, false);
			}
			// Unlike the other export items, lastKey is cleared only after sharing has started.
			host.lastKey = null;
			return true;
		}
		case 10: {
			NoteFolder noteFolder = NoteStorage.storeForPath(host.lastKey);
			String path = NoteStorage.stripFolder(host.lastKey);

			// For a "$$$$" path the target is a new "$$$$" name from newName; otherwise it is "##"
			// plus a unique name built from the path without its two-character prefix, both placed
			// under the folder path.
			if (path.startsWith("$$$$")) {
				String targetDirName = noteFolder.newName(path.substring(4));

				String[] notes = noteFolder.listSpecialPaths(path.substring(4));

				NoteStorage.showMoveDialog(host.host, host, noteFolder, notes,
						noteFolder.getPath() + "$$$$" + targetDirName);
			} else {
				String targetDirName = "##"
						+ noteFolder.uniqueName(host.host, path.substring(2));
				String[] notes = noteFolder.listPaths(path);

				NoteStorage.showMoveDialog(host.host, host, noteFolder, notes, noteFolder.getPath()
						+ targetDirName);
			}
			host.lastKey = null;
			return true;
		}
		case 11: {
			NoteFolder noteFolder = NoteStorage.storeForPath(host.lastKey);
			String path = NoteStorage.stripFolder(host.lastKey);

			// Three cases: a "$$$$" path asks for confirmation with its special names as labels; a
			// "$$" path deletes the folder at once and jumps to the folder's "##all" entry; any
			// other path asks for confirmation with the path itself as the only label.
			if (path.startsWith("$$$$")) {
				String targetDirName = path.substring(4);

				String[] labels = noteFolder.listSpecialNames(targetDirName);
				String[] notes = noteFolder.listSpecialPaths(targetDirName);

				NoteStorage.confirmRemove(host.host, host, noteFolder, labels, notes, R.string.e_rmv);
			} else if (path.startsWith("$$")) {
				noteFolder.deleteFolder(host.host, path);
				host.selectCategory(noteFolder.getPath() + "##all", false, true);
			} else {
				String[] notes = noteFolder.listPaths(path);

				NoteStorage.confirmRemove(host.host, host, noteFolder, new String[] { path }, notes, R.string.e_rmv);
			}
			host.lastKey = null;
			return true;
		}
		case 13: {
			String path = NoteStorage.stripFolder(host.lastKey);

			// Item 13, shown only in the trash folder, opens a rename dialog for a "$$$$" path and
			// an add dialog listing the category's notes for any other path.
			if (path.startsWith("$$$$")) {
				NoteStorage.showRenameDialog(host.host, host, path.substring(4));
			} else {
				NoteFolder folder = NoteStorage.storeForPath(host.lastKey);
				String[] notes = folder.listPaths(path);

				NoteStorage.showAddDialog(host.host, host, folder, host.lastKey, notes);
			}
			host.lastKey = null;
			return true;
		}
		default:
			return false;
		}
	}

	public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Lock request codes are handled before the selectedPath check, so they are served even
		// when no export is pending.
		if (requestCode == 65 || requestCode == 66 || requestCode == 67) {
			LockStore.getPanel(host.host).onResult(requestCode, resultCode == Activity.RESULT_OK);
			return true;
		}

		if (AppSettings.get((Context) null).selectedPath == null)
			return false;

		// Only codes 23 to 26 are export results; anything else is left to other handlers.
		if (requestCode != 23 && requestCode != 24 && requestCode != 25 && requestCode != 26)
			return false;

		// A cancelled or failed result, any code but Activity.RESULT_OK (-1), is still reported as
		// handled; so are a missing intent and a missing "RESULT_PATH" below.
		if (resultCode != -1)
			return true;

		String path;
		NoteFolder noteFolder;

		if (intent == null)
			return true;

		noteFolder = NoteStorage.storeForPath(AppSettings.get((Context) null).selectedFolder);
		path = intent.getStringExtra("RESULT_PATH");
		if (path == null)
			return true;

		// The chosen path is stored before exporting, so it is kept even if no notes are found.
		AppSettings.setExportPath(path);

		String[] notes;
		if (AppSettings.get((Context) null).selectedPath.startsWith("$$$$")) {
			notes = noteFolder.listSpecialPaths(AppSettings.get((Context) null).selectedPath.substring(4));
		} else {
			notes = noteFolder.listPaths(AppSettings.get((Context) null).selectedPath);
		}
		// The name follows the same rule as item 8: one note uses its label's base name, several
		// use the last segment of the saved path, and a missing single note ends the call.
		if (notes.length > 0) {
			String name;
			if (notes.length == 1) {
				NoteEntry entry = noteFolder.findEntry(notes[0]);
				if (entry == null) {
					return true;
				}
				name = FileUtils.baseName(entry.getLabel(true));
			} else {
				name = FileUtils.lastSegment(AppSettings.get((Context) null).selectedPath);
			}

			// Code 23 goes to NoteExporter2, 26 to the preview exporter, 24 to the HTML exporter,
			// and the remaining code 25 to the PDF exporter.
			if (requestCode == 23) {
				NoteExporter2.exportNotes(host.host, path, noteFolder, notes, name, null);
			} else if (requestCode == 26) {
				new PreviewExporter().exportToFile(host.host, path, name, noteFolder, notes,
						AppSettings.get(host.host).exportWidth,
						AppSettings.get(host.host).exportHeight,
						!AppSettings.get(host.host).exportTransparent,
						AppSettings.get(host.host).pageOrientation == 0, false,
						AppSettings.get(host.host).exportColumns, AppSettings.get(host.host).exportRows,
						false);
			} else if (requestCode == 24) {
				new HtmlExporter().exportToFiles(host.host, path, noteFolder, notes, name,
						AppSettings.get(host.host).exportFitPage, false);
			} else {
				new PdfExporter().exportPdfFile(
						host.host,
						path,
						name,
						noteFolder,
						notes,
						AppSettings.get(host.host).pageSize,
						AppSettings.get(host.host).pageOrientation,
						AppSettings.get(host.host).exportWidth,
						AppSettings.get(host.host).exportHeight, false,
						!AppSettings.get(host.host).pdfTransparent,
						AppSettings.get(host.host).pdfFitPage);
			}
		}
		return true;
	}

}
