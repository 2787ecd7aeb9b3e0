/*
 * Handles selections in the editor's more menu, where item positions shift with two flags: a
 * header entry that edits the title and an optional group entry that inserts the note background.
 * The hasExtraItem flag shifts nothing; it only makes the insert-page slot reset the controller's
 * pending flag first. The raw position is turned into an offset and compared against fixed slots
 * counted from that offset. Each slot either acts on the FiiNote editor directly or defers a
 * dialog or page insert through FileUtils.runDeferred. Dismissing the menu clears the anchor
 * view's selected state.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.selrara.fiinote.commonviews.ItemMenuAdapter;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.Calendar;

final class MoreMenuCallback implements MenuItemListener {
	final TopMenuController owner;
	final boolean hasHeaderItem;
	final View anchorView;
	final boolean hasExtraItem;
	final boolean hasOptionalGroup;

	MoreMenuCallback(TopMenuController controller, boolean hasHeader, View anchor, boolean hasExtra, boolean hasOptional) {
		owner = controller;
		hasHeaderItem = hasHeader;
		anchorView = anchor;
		hasExtraItem = hasExtra;
		hasOptionalGroup = hasOptional;
	}

	@Override
	public final void onDismiss() {
		anchorView.setSelected(false);
	}

	@Override
	public final boolean onItemSelected(int itemIndex) {
		boolean consumed = false;
		FiiNote editor = owner.editor;
		// With no page (pageIndex -1) or no current note every selection is swallowed: the method
		// returns true without acting.
		if (editor.pageIndex != -1 && AppSettings.currentNote != null) {
			// Position 0 becomes -1, which matches no slot and falls to the final catch-all, so it
			// is reported handled with no action.
			int adjusted = itemIndex - 1;
			int next;
			// Item positions shift depending on which optional entries are present
			if (hasHeaderItem) {
				if (adjusted == 0) {
					editor.editTitle();
					return true;
				}

				// Example: with a header, position 1 edits the title and position 2 (adjusted 1)
				// opens the login dialog; without a header, position 1 opens it.
				next = 1;
			} else {
				next = 0;
			}

			if (adjusted == next) {
				FileUtils.runDeferred(editor, new NoteActionRunnable(this), true);
				consumed = true;
			} else if (adjusted == next + 1) {
				editor.duplicateNote();
				consumed = true;
			} else if (adjusted == next + 2) {
				editor.showFolderChooser(false);
				consumed = true;
			} else if (adjusted == next + 3) {
				TopMenuController.showFolderMenu(owner, anchorView, false);
				consumed = true;
			} else if (adjusted == next + 4) {
				if (hasExtraItem) {
					owner.resetPendingFlag();
				}

				FileUtils.runDeferred(editor, new ToggleRunnable(this), true);
				consumed = true;
			} else {
				// Example: header and optional group both present give next 1, so adjusted 6
				// inserts the background and share moves to 7; without the optional group, share
				// sits at 6.
				int index = next + 5;
				if (hasOptionalGroup) {
					if (adjusted == index) {
						// The path is the note's attach directory plus the background suffix; a
						// note with no background inserts nothing, but the selection still counts
						// as handled.
						if (AppSettings.currentNote != null && AppSettings.currentNote.body.background != null) {
							String path = AppSettings.currentNote.getAttachDir() + AppSettings.currentNote.body.background.suffix;
							editor.sectionValues.insertFileWithOptions(FileUtils.toFile(path), -1, 0, 64, null, null, false, false);
						}

						return true;
					}

					++index;
				}

				if (adjusted == index) {
					ItemMenuAdapter.showShareMenu(editor, anchorView);
					consumed = true;
				} else if (adjusted == index + 1) {
					(new ItemMenuAdapter(editor)).show(anchorView);
					consumed = true;
				} else if (adjusted == index + 2) {
					// This branch never sets consumed, so the calendar item returns false after
					// opening the calendar.
					if (editor instanceof FiiNote) {
						int year = -1;
						int month = -1;
						int day = -1;
						long timestamp = AppSettings.currentNote != null ? AppSettings.currentNote.getEntryDate() : 0;
						if (timestamp > 0L) {
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(timestamp);
							// MONTH is zero-based. All three stay -1 when the note has no positive date.
							year = cal.get(Calendar.YEAR);
							month = cal.get(Calendar.MONTH);
							day = cal.get(Calendar.DAY_OF_MONTH);
						}

						editor.openCalendar(year, month, day, false);
					}
				} else {
					// Re-bases the count: offsets 0, 1, 2, 7, 8 and 9 past the new index have
					// actions, while offsets 3 to 6 and any beyond 9 fall to the last branch and
					// are still reported handled.
					index += 3;
					if (adjusted == index) {
						if (editor instanceof FiiNote) {
							// Shows the account_panel layout through the editor's data cache, then
							// creates a LeftMenuPanel3 that is not kept in any field.
							editor.dataCache.showPanel(R.layout.account_panel, true, true, null);
							new LeftMenuPanel3(editor, false);
						}

						consumed = true;
					} else if (adjusted == index + 1) {
						if (editor instanceof FiiNote) {
							editor.showNoteInfo();
						}

						consumed = true;
					} else if (adjusted == index + 2) {
						TopMenuController.showFolderMenu(owner, anchorView, false);
						consumed = true;
					} else if (adjusted == index + 7) {
						if (editor instanceof FiiNote) {
							FileUtils.runDeferred(editor, new SyncRunnable(this), true);
						}

						consumed = true;
					} else if (adjusted == index + 9) {
						if (editor instanceof FiiNote) {
							TopMenuController.showColorMenu(owner, anchorView);
						}

						consumed = true;
					} else if (adjusted == index + 8) {
						if (editor instanceof FiiNote) {
							// Passes the note's page name and title to ShortcutHelper; the
							// branches for offsets 8 and 9 are tested in reverse order, which
							// changes nothing since they cannot both match.
							ShortcutHelper.addNoteShortcut(editor, AppSettings.currentNote.pageName, AppSettings.currentNote.getTitle());
						}

						consumed = true;
					} else {
						consumed = true;
					}
				}
			}
		} else {
			consumed = true;
		}

		return consumed;
	}
}
