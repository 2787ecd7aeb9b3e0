/*
 * Drives the editor's top bar. bindViews looks up the bar's views and attaches the shared touch
 * listener, handleTouchClick routes touches on those views to editor actions, and showPopupMenu,
 * showFolderMenu and showColorMenu build the popup lists and the color picker. openMenu and
 * closeMenu switch the bar between its toolbar state and its title state according to the editor's
 * editMode, using one reused slide animation and a posted deferred runnable. Most decisions read
 * shared static state in AppSettings (current note, current folder, density, screen width) and
 * NoteStorage. bindViews must run before the view methods, because the view fields it assigns stay
 * null until then.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.R;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.commonviews.SelectionAdapter;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.dialog.NameInputDialog;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.LeftMenuList;
import com.selrara.fiinote.storage.AccessGuard;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.HistoryFiles;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.ScriptPositionSpan;
import com.selrara.fiinote.util.DateFormatter;
import com.selrara.fiinote.util.FileUtils;

import java.util.ArrayList;

public final class TopMenuController {
    // Appends the count to the label in a smaller, shifted style.
    private static final SpannableStringBuilder buildCountLabel(String label, int count) {
        // Worked example: label "History" and count 3 give "History3". Both spans cover only the
        // digits, from index 7 to 8, and a count of 12 would span 7 to 9.
        final SpannableStringBuilder result = new SpannableStringBuilder(label + count);
        result.setSpan(new ScriptPositionSpan(1), label.length(), result.length(), 33);
        result.setSpan(new RelativeSizeSpan(0.65f), label.length(), result.length(), 33);
        return result;
    }

    /**
     * Dispatches a touch by comparing the view's identity with the owner's fields. A view that the
     * title and add branches do not match falls through to the note-dependent handling and, last,
     * to showPopupMenu.
     */
    static void handleTouchClick(final TopMenuController owner, final View view) {
        // Fallback mode for the fourth scroll button. It stays 2 only when isMode1Or2Or7 rejects
        // the default mode and preferDrawing is set.
        int mode = 2;
        if (owner.editor instanceof FiiNote) {
            if (view == owner.toolbarHelper.label) {
                owner.editor.onNavButton();
                return;
            }
            if (view == owner.addButton || view == owner.toolbarHelper.addButton) {
                // In mode 0, with no current folder or one that NoteStorage.isFolderFlag accepts,
                // the add button opens the list view instead of adding a note.
                if (owner.editor.editMode == 0 && (AppSettings.currentFolder == null
                        || NoteStorage.isFolderFlag(AppSettings.currentFolder))) {
                    owner.editor.switchToList(true, false);
                    return;
                }
                // A note is added only when tryHandleAdd and AccessGuard.block both return false.
                // The add itself runs through runWithPermission via MenuHideRunnable, which calls
                // addNote.
                if (!owner.editor.tryHandleAdd() && !AccessGuard.block(owner.editor, true)) {
                    FileUtils.runWithPermission(owner.editor, new MenuHideRunnable(owner), true);
                }
                return;
            }
            if (view == owner.titleView || view == owner.toolbarHelper.title) {
                // Touch zone 0 of the title opens the page menu for notes whose displayMode is
                // above 0 and otherwise returns to the list. Any other zone resets and finishes
                // the search and hides the side menu, but only while a note is open.
                if (((TitleTextView) view).getTouchZone() == 0) {
                    if (AppSettings.currentNote != null && AppSettings.currentNote.displayMode > 0) {
                        owner.editor.showPageMenu(view);
                        return;
                    }
                    owner.editor.switchToList(true, false);
                    return;
                }
                if (AppSettings.currentNote != null) {
                    owner.editor.searchController.reset();
                    owner.editor.searchController.finish(false, true);
                    owner.sideMenu.hideAndCommit(false);
                }
                return;
            }
        } else if (view == owner.addButton || view == owner.toolbarHelper.addButton) {
            owner.editor.tryHandleAdd();
            return;
        }
        // Everything past here needs an open note; without one, a touch on any remaining view does
        // nothing.
        if (AppSettings.currentNote != null) {
            if (view == owner.scrollButtons) {
                // A locked encrypted note, one with no unlockKey, prompts for input instead of
                // switching modes.
                if (AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null) {
                    new NameInputDialog(owner.editor, null, null, false).showDialog();
                    return;
                }
                // Buttons 1 to 4 each return; any other selected value drops through to the popup
                // menu below.
                final int button = owner.scrollButtons.getSelectedButton();
                if (button == 1) {
                    // In portrait, tapping button 1 while already in a non-zero mode opens the
                    // mode popup rather than re-selecting mode 1.
                    if (!owner.editor.landscape && owner.editor.editMode != 0) {
                        owner.showPopupMenu(view);
                        return;
                    }
                    owner.editor.setMode(1, true);
                    if (EditorBlockTypes.isMode1(owner.editor.editMode)) {
                        owner.editor.focusText();
                    }
                    return;
                }
                if (button == 2) {
                    owner.editor.setMode(2, true);
                    if (EditorBlockTypes.isMode2Style4(owner.editor.editMode)) {
                        owner.editor.editor.writeController.open();
                    }
                    return;
                }
                if (button == 3) {
                    owner.editor.setMode(3, true);
                    return;
                }
                if (button == 4) {
                    // Button 4 does nothing in read-only notes. Otherwise it switches to the
                    // fallback mode only when isMode1Or2Or7 rejects the current mode and the
                    // gesture text box is not visible in mode 5. Then, if isMode1Or2Or7 accepts
                    // the resulting mode, it scrolls the selection end into view.
                    if (!owner.editor.readOnly) {
                        if (!EditorBlockTypes.isMode1Or2Or7(owner.editor.editMode)
                                && (owner.editor.editMode != 5 || owner.editor.editor.gestureHandler == null
                                        || owner.editor.editor.gestureHandler.textBox.getVisibility() != View.VISIBLE)) {
                            final FiiNote editor = owner.editor;
                            if (EditorBlockTypes.isMode1Or2Or7(AppSettings.getInstance((Context) null).defaultMode)) {
                                mode = AppSettings.getInstance((Context) null).defaultMode;
                            } else if (!AppSettings.getInstance((Context) null).preferDrawing) {
                                mode = 1;
                            }
                            editor.setMode(mode, true);
                        }
                        if (EditorBlockTypes.isMode1Or2Or7(owner.editor.editMode)) {
                            // A failure while scrolling the selection end into view is ignored;
                            // both paths return.
                            try {
                                owner.editor.editor.bringPointIntoView(owner.editor.editor.getSelectionEnd());
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                    }
                    return;
                }
            }
            // Reached for the menu icons, for scroll-button values other than 1 to 4, and for any
            // other view. showPopupMenu itself reacts only to the scroll buttons and the two
            // icons.
            owner.showPopupMenu(view);
        }
    }

    /**
     * Lists recent folders first, so list position i below recentFolders.length maps to
     * recentFolders[i] in DynamicMenuCallback. Two fixed entries always follow. Compact mode drops
     * the last two.
     */
    static void showFolderMenu(final TopMenuController owner, final View view, final boolean compact) {
        final ArrayList<CharSequence> items = new ArrayList<>();
        final String[] recentFolders = AppSettings.getInstance((Context) null).recentFolders;
        // A null or empty recentFolders adds no rows, so the list starts with the fixed notes
        // entry. Example: two recent folders with compact false give six rows: the two folders,
        // notes, archive, trash and move-to-trash.
        if (recentFolders != null && recentFolders.length > 0) {
            for (String folder : recentFolders) {
                items.add(NoteStorage.folderDisplayName(owner.editor, folder));
            }
        }
        items.add(owner.editor.getString(R.string.folder_notes) + "/...");
        items.add(owner.editor.getString(R.string.folder_archive) + "/...");
        if (!compact) {
            items.add(owner.editor.getString(R.string.folder_trash) + "/");
            items.add(owner.editor.getString(R.string.move_to_trash));
        }
        final CharSequence[] sequences = items.toArray(new CharSequence[0]);
        // No adapter is passed here and the selection is -1; the list is 200 dp wide, scaled by
        // AppSettings.density.
        final PopupList popupList = new PopupList(owner.editor, null, -1, (int) (200.0f * AppSettings.density));
        // The callback receives the same recentFolders array used to build the rows, so its
        // positions line up with them.
        popupList.listContainer = new DynamicMenuCallback(owner, recentFolders);
        popupList.listView.setAdapter(new SelectionAdapter(owner.editor, sequences, -1, 0, popupList, false));
        popupList.popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    /**
     * Builds a row of up to six color slots for the current note's entry and shows it in a
     * ColorPopup anchored at view. With editMode -1, no open note or no matching entry, nothing is
     * shown.
     */
    static void showColorMenu(final TopMenuController owner, final View view) {
        if (owner.editor.editMode != -1 && AppSettings.currentNote != null) {
            final NoteEntry noteEntry = NoteStorage.getFolder(AppSettings.currentNote.storageId)
                    .findEntry(AppSettings.currentNote.pageName);
            if (noteEntry != null) {
                // The entry's priority acts as a 1-based color index, with 0 meaning no color; the
                // loop below skips labelColors[colorIndex - 1].
                final int colorIndex = noteEntry.priority;
                final ViewGroup group = (ViewGroup) ViewInflater.inflate(owner.editor, R.layout.note_color_popup);
                final int[] slotIds = {R.id.color_slot1, R.id.color_slot2, R.id.color_slot3, R.id.color_slot4, R.id.color_slot5, R.id.color_slot6};
                int slot;
                // The first slot clears the color when the note already has one.
                if (colorIndex != 0) {
                    final Drawable drawable = owner.editor.getResources().getDrawable(R.drawable.color_none).getConstantState()
                            .newDrawable();
                    // Density times 160 converts AppSettings.density into a dpi value for the
                    // bitmap's target density.
                    if (drawable instanceof BitmapDrawable) {
                        ((BitmapDrawable) drawable).setTargetDensity((int) (AppSettings.density * 160.0f));
                    }
                    ((ImageView) group.findViewById(slotIds[0])).setImageDrawable(drawable);
                    slot = 1;
                } else {
                    slot = 0;
                }
                // Slots fill in order. Example with seven label colors and colorIndex 3: slot 0
                // gets the clear icon, colors 0, 1, 3, 4 and 5 fill slots 1 to 5, and colors 2 and
                // 6 are skipped. With colorIndex 0, colors 0 to 5 fill all six slots.
                for (int color = 0; color < AppSettings.labelColors.length; color++) {
                    // Skip the note's current color and the seventh color.
                    if (color != colorIndex - 1 && color != 6) {
                        // mutate gives this drawable its own state, so the color filter below does
                        // not tint other drawables made from the same resource.
                        final Drawable drawable = owner.editor.getResources().getDrawable(R.drawable.color_dot)
                                .getConstantState().newDrawable().mutate();
                        drawable.setColorFilter(AppSettings.labelColors[color], PorterDuff.Mode.SRC_ATOP);
                        if (drawable instanceof BitmapDrawable) {
                            ((BitmapDrawable) drawable).setTargetDensity((int) (AppSettings.density * 160.0f));
                        }
                        ((ImageView) group.findViewById(slotIds[slot])).setImageDrawable(drawable);
                        slot++;
                    }
                }
                // The listener is given the slot ids and the current color index, which together
                // decided which color each slot shows.
                new ColorPopup(owner.editor, group, 60, 0, new ColorPickListener(owner, slotIds, colorIndex))
                        .show(view);
            }
        }
    }

    /**
     * Returns the bar to its title state: it unlocks and redraws the scroll buttons, shows the
     * title and menu icon, hides the scroller and menu list, and sets the add button to state 5.
     * The flag z is passed as the dark setting to the side menu, toolbar helper and action bar;
     * openMenu calls this in mode 0.
     */
    final void closeMenu(boolean z) {
        this.scrollButtons.stateLocked = false;
        this.scrollButtons.invalidate();
        this.menuLayout.requestLayout();
        this.sideMenu.setShifted(this.isWide);
        this.titleView.setVisibility(View.VISIBLE);
        this.menuIcon.setVisibility(View.VISIBLE);
        this.sideMenu.setDarkTheme(z);
        this.editor.refreshTitle();
        this.toolbarHelper.setDark(z);
        this.actionBar.setDark(z);
        // refreshState reapplies the sync status color to the add button and toolbar after the
        // theme change.
        refreshState();
        this.infoText.setTextColor(ThemePaints.gridColor);
        this.scrollView.setVisibility(View.GONE);
        this.menuList.setVisibility(View.GONE);
        this.addButton.setState(5);
    }

    /**
     * Requires an open note, since currentNote is read without a null check. Under
     * NoteStorage.lock, the archived flag is cleared and the folder saved only when the entry
     * exists and was archived, so repeated calls write nothing. The title refresh happens after
     * the lock is released.
     */
    final void resetPendingFlag() {
        synchronized (NoteStorage.lock) {
            final NoteFolder noteFolder = NoteStorage.getFolder(AppSettings.currentNote.storageId);
            final NoteEntry noteEntry = noteFolder.findEntry(AppSettings.currentNote.pageName);
            if (noteEntry != null && noteEntry.archived) {
                noteEntry.archived = false;
                noteFolder.save(this.editor);
            }
        }
        this.editor.refreshTitle();
    }

    public final void updateLayoutFlags() {
        // isWide holds in landscape or when the screen is wider than two 294 dp columns, that is
        // 588 dp.
        this.isWide = this.editor.landscape || AppSettings.screenWidth > 2.0f * (294.0f * AppSettings.density);
        final int scrollWidth = MenuScrollView.computeScrollWidth(this.editor.landscape, false);
        // Title width is 249 dp in landscape or 63 dp in portrait, plus 45 dp in both cases.
        final int titleWidth = (int) ((this.editor.landscape ? 249.0f * AppSettings.density : 63.0f * AppSettings.density) + 45.0f * AppSettings.density);
        // fitsHorizontally needs half the leftover width, less 18 dp, to be non-negative. Example
        // at density 2 in portrait, with a 1080 px screen and a 500 px scroll width: the title
        // takes 216 px, and (1080 - 48 - 216 - 500) / 2 - 36 = 122, so it is true.
        this.fitsHorizontally = (int) ((AppSettings.screenWidth - 24.0f * AppSettings.density - titleWidth - scrollWidth) / 2.0f - 18.0f * AppSettings.density) >= 0;
    }

    /**
     * Maps menu position n to a mode: 0 to 1, 1 to 2, 2 to 3 and 3 to 7; other values change
     * nothing. canShowMenu gates all of it, so currentNote is non-null inside, and a locked note
     * only gets the unlock prompt.
     */
    public final void onMenuAction(int n) {
        if (canShowMenu()) {
            if (n == 0) {
                // When switching from mode 0, the tap hint appears if showModeHint is set, the
                // note's displayMode is 0 and isMode1 accepts the default mode.
                if (this.editor.editMode == 0) {
                    final AppSettings settings = AppSettings.getInstance(this.editor);
                    if (settings.showModeHint && AppSettings.currentNote.displayMode == 0 && EditorBlockTypes.isMode1(AppSettings.getInstance((Context) null).defaultMode)) {
                        this.editor.showMessage(R.string.hint_tap_to_start, 1);
                    }
                }
                this.editor.setMode(1, true);
                if (EditorBlockTypes.isMode1(this.editor.editMode)) {
                    this.editor.focusText();
                }
            } else if (n == 1) {
                this.editor.setMode(2, true);
                if (EditorBlockTypes.isMode2Style4(this.editor.editMode)) {
                    this.editor.editor.writeController.open();
                }
            } else if (n == 2) {
                // Same hint rule as for text, but it requires the default mode to be exactly 3.
                if (this.editor.editMode == 0) {
                    final AppSettings settings = AppSettings.getInstance(this.editor);
                    if (settings.showModeHint && AppSettings.currentNote.displayMode == 0 && AppSettings.getInstance((Context) null).defaultMode == 3) {
                        this.editor.showMessage(R.string.hint_tap_to_start, 1);
                    }
                }
                this.editor.setMode(3, true);
            } else if (n == 3) {
                // Notes with displayMode above 0 switch straight to mode 7 and open the badge
                // controller; others record 7 as pendingOpenMode and let enterPendingMode act on
                // it.
                if (AppSettings.currentNote != null && AppSettings.currentNote.displayMode > 0) {
                    this.editor.setMode(7, true);
                    this.editor.editor.badgeController.open();
                }
                else {
                    this.editor.pendingOpenMode = 7;
                    this.editor.enterPendingMode();
                }
            } else {
                AppSettings.getInstance((Context) null);
            }
        }
    }

    public final void setTypeface(final Typeface typeface) {
        this.scrollButtons.setTypeface(typeface);
        this.titleView.setTypeface(typeface);
        this.infoText.setTypeface(typeface);
        this.actionBar.setTypeface(typeface);
        this.toolbarHelper.setTypeface(typeface);
    }

    /**
     * Shows the popup that belongs to the anchor: the mode list for the scroll buttons, or the
     * note menu for either menu icon. Any other anchor only hides the soft keyboard.
     */
    public final void showPopupMenu(final View anchor) {
        this.editor.hideSoftKeyboard(true);
        if (anchor == this.scrollButtons) {
            // A y offset of minus the anchor height lifts the drop-down so it starts at the
            // anchor's top edge instead of below it.
            final int popupYOffset = -anchor.getHeight();
            // Popup width is at least 150 dp. Example at density 2: a 200 px anchor gives width
            // 300 and x offset (200 - 300) / 2 = -50, centering the popup over the anchor; a 400
            // px anchor gives width 400 and offset 0.
            final int max = Math.max((int) (150.0f * AppSettings.density), anchor.getWidth());
            AppSettings.getInstance((Context) null);
            final String[] items2 = new String[]{this.editor.getString(R.string.mode_text), this.editor.getString(R.string.mode_handwriting), this.editor.getString(R.string.mode_drawing), this.editor.getString(R.string.mode_outline)};
            AppSettings.getInstance((Context) null);
            int itemLayout = R.layout.popup_item_selectable;
            int viewModeButton;
            // Modes 4 and 5 highlight the mode the editor came from, stored in previousMode.
            if (this.editor.editMode == 4 || this.editor.editMode == 5) {
                viewModeButton = this.editor.previousMode;
            } else {
                viewModeButton = this.editor.editMode;
            }
            int selectedIndex;
            // Mode 0 uses the non-selectable item layout with no highlight, and read-only notes
            // pass index 4. Otherwise the highlighted row follows the order of items2.
            if (viewModeButton == 0) {
                itemLayout = R.layout.popup_item;
                selectedIndex = -1;
            } else if (this.editor.readOnly) {
                selectedIndex = 4;
            } else if (EditorBlockTypes.isMode1(viewModeButton)) {
                selectedIndex = 0;
            } else if (viewModeButton == 7) {
                selectedIndex = 3;
            } else if (viewModeButton == 2) {
                selectedIndex = 1;
            } else {
                selectedIndex = 2;
            }
            int width = 0;
            // The offset stays 0 while the anchor has not been laid out and reports width 0.
            if (anchor.getWidth() > 0) {
                width = (anchor.getWidth() + -max) / 2;
            }
            final MenuItemListener listener = this.menuListener;
            final PopupList list = new PopupList(this.editor, new SelectableArrayAdapter<>(this.editor, itemLayout, R.id.item_text, items2), selectedIndex, max);
            list.listContainer = listener;
            list.popup.showAsDropDown(anchor, width, popupYOffset);
        }
        else if (anchor == this.menuIcon || anchor == this.toolbarHelper.icon) {
            // The menu icons close an open panel first; the note menu appears only when no panel
            // is open.
            if (this.editor.hasOpenPanel()) {
                this.editor.closePanel();
            }
            else {
                boolean pinned = false;
                int historyCount = 0;
                boolean archived = false;
                boolean hasRevision = false;
                // Without an open note all four flags keep their defaults, so the menu is built
                // with no history count, pinned row or revision row.
                if (AppSettings.currentNote != null) {
                    final NoteEntry noteEntry = NoteStorage.getFolder(AppSettings.currentNote.storageId).findEntry(AppSettings.currentNote.pageName);
                    archived = (noteEntry != null && noteEntry.archived);
                    historyCount = HistoryFiles.listHistory(AppSettings.currentNote.pageName).length;
                    // An archived note with no history files has its archived flag cleared now,
                    // but the local archived stays true for this menu and its callback.
                    if (historyCount == 0 && archived) {
                        this.resetPendingFlag();
                    }
                    hasRevision = AppSettings.currentNote.body.background != null;
                    pinned = (AppSettings.currentNote.body.overlay.count > 0);
                }
                MenuItemListener onItemClickListener;
                CharSequence[] items;
                int popupWidth;
                int dateIndex;
                int copyIndex;
                // The trash folder gets a fixed six-row menu with no date or copy position.
                if (NoteStorage.isTrashFolder(AppSettings.currentFolder)) {
                    onItemClickListener = new TopMenuCallback(this, anchor);
                    popupWidth = (int) (195.0f * AppSettings.density);
                    final CharSequence[] array2 = new CharSequence[6];
                    array2[0] = SpanUtils.colored(this.editor.getString(R.string.delete_label), -65536);
                    array2[1] = this.editor.getString(R.string.move_to);
                    // With history files, the history row shows the count as a smaller suffix, or
                    // a colored label with " !" when the entry is archived; without history it is
                    // the plain label.
                    array2[2] = ((historyCount > 0) ? (archived ? SpanUtils.colored(this.editor.getString(R.string.history_label) + " !", -65536) : buildCountLabel(this.editor.getString(R.string.history_label), historyCount)) : this.editor.getString(R.string.history_label));
                    array2[3] = this.editor.getString(R.string.note_info);
                    array2[4] = this.editor.getString(R.string.settings_full_screen);
                    array2[5] = this.editor.getString(R.string.more_entry);
                    items = array2;
                    copyIndex = -1;
                    dateIndex = -1;
                }
                else {
                    onItemClickListener = new MoreMenuCallback(this, pinned, anchor, archived, hasRevision);
                    popupWidth = (int) (205.0f * AppSettings.density);
                    // The array has ten slots, plus one each for the pinned and revision rows.
                    // Filling starts at position 1, so items[0] stays null. Example with neither
                    // extra: sync sits at 1 through more at 9, with copyIndex 4 and dateIndex 8.
                    items = new CharSequence[10 + (pinned ? 1 : 0) + (hasRevision ? 1 : 0)];
                    int index = 1;
                    if (pinned) {
                        items[1] = SpanUtils.colored(this.editor.getString(R.string.edit_title), -65536);
                        index = 2;
                    }
                    items[index++] = this.editor.getString(R.string.sync_entry);
                    items[index++] = this.editor.getString(R.string.options_label);
                    items[index++] = SpanUtils.colored(this.editor.getString(R.string.delete_label), -65536);
                    // copyIndex marks the move-to row and dateIndex the date row; both are handed
                    // to SelectionAdapter.
                    copyIndex = index;
                    items[index++] = this.editor.getString(R.string.move_to);
                    items[index++] = ((historyCount > 0) ? (archived ? SpanUtils.colored(this.editor.getString(R.string.history_label) + " !", -65536) : buildCountLabel(this.editor.getString(R.string.history_label), historyCount)) : this.editor.getString(R.string.history_label));
                    if (hasRevision) {
                        items[index++] = this.editor.getString(R.string.edit_image);
                    }
                    items[index++] = this.editor.getString(R.string.share_label) + "...";
                    items[index++] = this.editor.getString(R.string.export_label) + "...";
                    dateIndex = index;
                    String s = "";
                    String s2;
                    // Each part of the stored date is padded to two digits. month is 0-based, so
                    // month < 9 means month + 1 is a single digit. Example: day 5 and month 2 give
                    // "05" and "03".
                    if (this.day < 10) {
                        s2 = "0";
                    }
                    else {
                        s2 = "";
                    }
                    final String string = s2 + this.day;
                    if (this.month < 9) {
                        s = "0";
                    }
                    final String string2 = s + (this.month + 1);
                    final boolean isToday = DateFormatter.isToday(this.year, this.month, this.day);
                    SpannableStringBuilder spannableStringBuilder;
                    // Date order 1 gives "05-03" with the leading day part colored; any other
                    // order, or no AppFormats, gives "03-05" with the trailing day colored. The
                    // color is todayColor when isToday holds for the stored date, else dateColor.
                    if (AppFormats.get() != null && AppFormats.get().dateOrder == 1) {
                        spannableStringBuilder = new SpannableStringBuilder(string + "-" + string2);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(isToday ? AppSettings.getInstance((Context) null).todayColor : AppSettings.getInstance((Context) null).dateColor), 0, string.length(), 33);
                    }
                    else {
                        spannableStringBuilder = new SpannableStringBuilder(string2 + "-" + string);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(isToday ? AppSettings.getInstance((Context) null).todayColor : AppSettings.getInstance((Context) null).dateColor), spannableStringBuilder.length() - string.length(), spannableStringBuilder.length(), 33);
                    }
                    items[index++] = spannableStringBuilder;
                    items[index] = this.editor.getString(R.string.more_entry);
                }
                final PopupList list2 = new PopupList(this.editor, null, -1, popupWidth);
                list2.listContainer = onItemClickListener;
                final SelectionAdapter selectionAdapter = new SelectionAdapter(this.editor, items, dateIndex, com.wallet.univer.R.drawable.hw_dialog_prompt_bg, copyIndex, com.wallet.univer.R.drawable.abc_textfield_search_material, -1, 0, -1, 0, -1, 0, list2, true);
                // Outside the trash, the adapter gets two action icons, the first chosen by
                // whether the note is encrypted; in the trash, row 1 is preselected instead.
                if (!NoteStorage.isTrashFolder(AppSettings.currentFolder)) {
                    selectionAdapter.enableActions(AppSettings.currentNote != null && AppSettings.currentNote.encrypted ? R.drawable.ic_page_close_dark : R.drawable.ic_page_add, R.drawable.color_dot_dark);
                }
                else {
                    list2.selectItem(1);
                }
                list2.listView.setAdapter(selectionAdapter);
                list2.popup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, 0);
            }
        }
    }

    public final void setScrollable(final boolean scrollable) {
        this.scrollView.rebuildToolbar(scrollable);
    }

    /**
     * Switches the bar by editMode: modes -1 and 6 leave it untouched, mode 0 closes the toolbar,
     * and any other mode opens it. b requests the animated path. b2 is the dark flag for closeMenu
     * and, on the non-animated open, the scrollable flag.
     */
    public final void openMenu(final boolean b, final boolean b2) {
        if (this.editor.editMode == -1 || this.editor.editMode == 6) {
            return;
        }
        if (this.editor.editMode == 0) {
            this.scrollView.clearReferences();
            // An animated close after a real previous mode keeps the scroll buttons locked and
            // posts deferredToggle to the menu layout, with b2 as closeOnEnd, instead of closing
            // at once.
            if (this.editor.previousMode != -1 && b) {
                this.scrollButtons.stateLocked = true;
                this.deferredToggle.cancelled = false;
                this.deferredToggle.closeOnEnd = b2;
                this.menuLayout.post(this.deferredToggle);
            }
            else {
                this.closeMenu(b2);
            }
        }
        else {
            this.scrollButtons.stateLocked = false;
            this.scrollButtons.invalidate();
            this.menuLayout.requestLayout();
            this.titleView.setVisibility(View.GONE);
            // The add button is shown in every open mode except 4, 5 and 7.
            if (this.editor.editMode != 4 && this.editor.editMode != 5 && this.editor.editMode != 7) {
                this.showAddButton();
            }
            else {
                this.hideAddButton();
            }
            // The menu icon is visible only when updateLayoutFlags found room (fitsHorizontally);
            // otherwise it is gone.
            this.menuIcon.setVisibility(this.fitsHorizontally ? 0 : 8);
            this.infoText.setTextColor(ThemePaints.gridColor);
            // Any animation still running on the layout is cancelled, and a pending deferredToggle
            // is flagged cancelled and removed from the queue, so a close posted earlier is not
            // run after the bar opens.
            final Animation animation = this.menuLayout.getAnimation();
            if (animation != null && Build.VERSION.SDK_INT >= 8) {
                animation.cancel();
            }
            this.deferredToggle.cancelled = true;
            this.menuLayout.removeCallbacks(this.deferredToggle);
            if (b) {
                // The slide is cancelled and reset before reuse, because the same Animation
                // instance drives every open.
                this.slideAnimation.cancel();
                this.slideAnimation.reset();
                this.scrollView.scrollTo(0, 0);
                this.setScrollable(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
                // If the scroller is already visible, only the inner view slides; otherwise the
                // scroller is made visible and the whole layout slides. The menu list slides with
                // them when visible.
                if (this.scrollView.getVisibility() == View.VISIBLE) {
                    this.innerView.startAnimation(this.slideAnimation);
                    if (this.menuList.getVisibility() == View.VISIBLE) {
                        this.menuList.startAnimation(this.slideAnimation);
                    }
                }
                else {
                    this.scrollView.setVisibility(View.VISIBLE);
                    this.menuLayout.startAnimation(this.slideAnimation);
                    if (this.menuList.getVisibility() == View.VISIBLE) {
                        this.menuList.startAnimation(this.slideAnimation);
                    }
                }
                // When the scroller can add an item, its scroll bar is hidden during the slide,
                // and MenuAnimationListener restores it and pages the scroller at the end.
                // Otherwise the listener is cleared so an earlier one does not fire.
                if (this.scrollView.canAddItem()) {
                    this.scrollView.setHorizontalScrollBarEnabled(false);
                    this.slideAnimation.setAnimationListener(new MenuAnimationListener(this));
                }
                else {
                    this.slideAnimation.setAnimationListener(null);
                }
            }
            else {
                // Without animation, the scroller is shown at its start and b2 decides whether it
                // is scrollable.
                this.scrollView.setVisibility(View.VISIBLE);
                this.scrollView.scrollTo(0, 0);
                this.setScrollable(b2);
            }
        }
    }

    public final void refreshState() {
        // The sync status color is stored on BrowserActivity with alpha forced to 255, while the
        // add button icon and the toolbar count receive the value as read.
        BrowserActivity.syncStatus = FileUtils.withAlpha(255, AppSettings.syncStatus);
        this.addButton.setIconColor(AppSettings.syncStatus);
        this.toolbarHelper.setCount(AppSettings.syncStatus);
    }

    public final void setOverlay(final boolean b, final boolean b2) {
        // The overlay text is visible only when b is true. It gets one background color when b and
        // b2 both hold and another otherwise, including while hidden.
        this.overlayText.setVisibility(b ? 0 : 8);
        int backgroundColor;
        if (b && b2) {
            backgroundColor = -16776961;
        }
        else {
            backgroundColor = -6785;
        }
        this.overlayText.setBackgroundColor(backgroundColor);
    }

    public final void showAddButton() {
        // showAddButton requests state 3 and hideAddButton state 4; the middle argument is true
        // only when the button is currently in the other of these two states.
        this.addButton.setStateAnimated(3, this.addButton.state == 4, true);
    }

    public final void hideAddButton() {
        this.addButton.setStateAnimated(4, this.addButton.state == 3, false);
    }

    /**
     * Must run before openMenu, closeMenu or any other method that touches a view field, since the
     * constructor leaves them null. It also sets the slide duration to 200 ms and attaches
     * touchHandler to the add button, scroll buttons, title and menu icon, the views that
     * handleTouchClick compares against.
     */
    public final void bindViews() {
        this.slideAnimation.setDuration(200L);
        (this.infoText = (SimpleTextView) this.editor.findViewById(R.id.editor_status)).applyItalic();
        this.menuLayout = (LinearLayout) this.editor.findViewById(R.id.top_menu_layout);
        this.scrollView = (MenuScrollView) this.editor.findViewById(R.id.editor_menuScroller);
        (this.menuList = (Menu2) this.editor.findViewById(R.id.editor_menu)).bindScrollView();
        this.innerView = this.editor.findViewById(R.id.top_inner);
        this.scrollButtons = (ScrollButtons) this.editor.findViewById(R.id.scroll_buttons);
        ScrollButtons.updateTextSize(this.editor);
        this.rootView = this.editor.findViewById(R.id.top_root);
        this.addButton = (AddBtn) this.editor.findViewById(R.id.editor_addbtn);
        (this.titleView = (TitleTextView) this.editor.findViewById(R.id.editor_title)).refreshFontMetrics();
        this.menuIcon = (ImageView) this.editor.findViewById(R.id.menu_icon);
        this.container = (RelativeLayout) this.editor.findViewById(R.id.menuPanel);
        this.addButton.setOnTouchListener(this.touchHandler);
        this.scrollButtons.setOnTouchListener(this.touchHandler);
        this.titleView.setOnTouchListener(this.touchHandler);
        this.menuIcon.setOnTouchListener(this.touchHandler);
        this.overlayText = (TextView) this.editor.findViewById(R.id.top_overlay_text);
    }

    /**
     * Opens the left menu list panel through the data cache, then constructs a LeftMenuList for
     * the editor with its flag set.
     */
    public final void showTutorial() {
        this.editor.dataCache.showPanel(R.layout.left_menu_list, true, true, null);
        new LeftMenuList(this.editor, true);
    }

    /**
     * True only with an open note that is not encrypted or already has an unlockKey. A locked note
     * shows the unlock dialog as a side effect and returns false.
     */
    public final boolean canShowMenu() {
        boolean b = false;
        if (AppSettings.currentNote != null) {
            if (AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null) {
                new NameInputDialog(this.editor, null, null, false).showDialog();
            }
            else {
                b = true;
            }
        }
        return b;
    }

    public SimpleTextView infoText;
    LinearLayout menuLayout;
    public MenuScrollView scrollView;
    public Menu2 menuList;
    private View innerView;
    public ScrollButtons scrollButtons;
    public ImageView menuIcon;
    AddBtn addButton;
    public TitleTextView titleView;
    private TextView overlayText;
    /**
     * Posted by openMenu for the animated close in mode 0; reopening the bar flags it cancelled
     * and removes it from the queue.
     */
    private SlideAnimationRunnable deferredToggle;
    /**
     * Single slide-in animation reused for every open; its duration is set in bindViews.
     */
    private Animation slideAnimation;
    public RelativeLayout container;
    /**
     * Date shown in the note menu; month is 0-based, since the label adds 1 to it.
     */
    public int day;
    public int month;
    public int year;
    /**
     * Both flags are set by updateLayoutFlags; fitsHorizontally controls the menu icon in
     * openMenu, and isWide the side-menu shift in closeMenu.
     */
    public boolean fitsHorizontally;
    public boolean isWide;
    public final InlineSearchBar sideMenu;
    public final TitleSection toolbarHelper;
    public final PageNavigator actionBar;
    public View rootView;
    /**
     * Receives picks from the mode popup built in showPopupMenu.
     */
    private MenuItemListener menuListener;
    final FiiNote editor;
    protected final MenuTouchListener touchHandler;

    /**
     * Creates the helpers and the slide animation but binds no views; bindViews must follow before
     * the bar is used.
     */
    public TopMenuController(final FiiNote editor) {
        this.deferredToggle = new SlideAnimationRunnable(this, (byte) 0);
        // X moves from 1.0 to 0.0 of the view's own width (type 1 is Animation.RELATIVE_TO_SELF),
        // so the view slides in from one width to its right while Y stays fixed.
        this.slideAnimation = new TranslateAnimation(1, 1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f);
        this.menuListener = new MenuSelectionDelegate(this);
        this.editor = editor;
        this.actionBar = new PageNavigator(editor);
        this.sideMenu = new InlineSearchBar(editor);
        this.toolbarHelper = new TitleSection(editor);
        this.touchHandler = new MenuTouchListener(this);
    }

}
