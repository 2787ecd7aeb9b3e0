/*
 * Keeps three NoteFolder stores (notes, archive, trash) in static fields and runs every
 * cross-store operation on notes: find, move, copy, delete, re-encrypt and restamp. initStorage
 * must succeed first. It checks or creates the storage directory, loads the shared setting stores
 * in a fixed order, and then builds the three folders through initStores; many methods here
 * dereference those fields without a null check. Operations that change notes take
 * account.syncLock and then `lock`, move the note directory on disk, update the folder entries,
 * stamp the account's modified times and save. Folder paths are strings such as
 * "##notes/##Work/old", and helpers such as rootFolder, stripFolder and extractFolderName split
 * them into root, folder part and group for the listing and dialog code.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.commonviews.ItemAdapter;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.preview.PreviewManager;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteRecord;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.sync.SyncEntry;
import com.selrara.fiinote.text.BitmapIcons;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * General storage manager. Delegates note-level operations to
 * NoteFolder instances (notesStore, archiveStore, trashStore).
 * Contains global operations: init, display names, path utilities.
 */
public final class NoteStorage {
    /**
     * Monitor that guards the three store fields and their entry maps. Methods that also touch the
     * account take account.syncLock first and this lock second, so the nesting order stays the
     * same everywhere in this class.
     */
    public final static Object lock = new Object();

    // Folder instances
    private static NoteFolder notesStore = null;
    /**
     * Together with notesStore, these fields stay null until initStores loads them, and
     * resetStorage sets them back to null. Each field is replaced only when missing or not ready,
     * so a second initStorage call reuses loaded stores.
     */
    private static NoteFolder archiveStore = null;
    private static NoteFolder trashStore = null;

    /**
     * initStores sets this to false before loading the stores. If it reads true after all three
     * loads, initStores drops account sync entries whose notes are no longer in the notes or
     * archive store.
     */
    public static boolean storesDirty = false;

    /**
     * Returns 0 on success, -1 when the note directory had to be created, otherwise an error code.
     */
    public static int initStorage(Context context, boolean firstCheck) {
        // Starts at 1, and no branch overwrites it when TemplateStore loads but AppFormats.load
        // returns false, so 1 is that failure's code.
        int msgId = 1;
        // The results of these two calls are discarded; they only run for what they set up with
        // this context before any store loads.
        BitmapIcons.getInstance(context);
        AppSettings.get(context);
        File homeDir = StoragePaths.getHomeDirectory(context);
        File fiiDir = StoragePaths.getFiinoteFile();

        // The storage state records whether the home directory exists; the code below may change
        // it once it knows which directory it will use.
        boolean fsNotExist = !homeDir.exists();
        StoragePaths.setStorageState(!fsNotExist);

        // From here on the flag tracks the fallback directory from StoragePaths.getFiinoteFile
        // instead of the home directory.
        if (fsNotExist) {
            // from here on the flag tells whether the fallback directory is missing
            fsNotExist = !fiiDir.exists();
            // Polls only on the first check and only while external storage reports
            // MEDIA_CHECKING. With retryCount starting at 0, the test `retryCount++ == 2` fails at
            // 0 and at 1 and then breaks at 2. That gives at most three existence checks and two
            // one-second sleeps, and the loop ends early once the directory appears or the state
            // changes.
            if (firstCheck && fsNotExist) {
                int retryCount = 0;
                while (Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState())) {
                    fsNotExist = !fiiDir.exists();
                    if (!fsNotExist || retryCount++ == 2)
                        break;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                // If external storage is still unavailable after the wait and the fallback
                // directory is still missing, the method returns 4 before it tries to create
                // anything.
                if (!FileUtils.isStorageAvailable()) {
                    fsNotExist = !fiiDir.exists();
                    if (fsNotExist)
                        return 4;
                }
            }
        } else {
            // The home directory exists, so only its "fiinote" subfolder is created when absent.
            // fsNotExist stays false on this path, so the creation block below is skipped.
            if (!new File(homeDir, "fiinote").exists()) {
                new File(homeDir, "fiinote").mkdirs();
                FileUtils.prepareDir(new File(StoragePaths.getFiinoteDir()));
            }
        }

        // Reached only when both the home directory and the fallback directory are missing. A
        // later check (firstCheck false) gives up with 6. The first check creates one of the two
        // directories and returns 6 if mkdirs fails.
        if (fsNotExist) {
            if (!firstCheck)
                return 6;
            // When the sync file exists, the note directory is created at the fallback location
            // and the storage state is set to false. Otherwise it goes under the home directory
            // and the state is set to true.
            if (StoragePaths.getSyncFile().exists()) {
                if (!fiiDir.mkdirs())
                    return 6;
                StoragePaths.setStorageState(false);
            } else {
                if (!new File(homeDir, "fiinote").mkdirs())
                    return 6;
                StoragePaths.setStorageState(true);
                // Clears the saved external path when it names the device's primary external
                // storage directory.
                if (AppSettings.get((Context) null).externalPath != null && new File(AppSettings.get((Context) null).externalPath).equals(Environment.getExternalStorageDirectory()))
                    AppSettings.setExternalPath(null);
            }
            FileUtils.prepareDir(new File(StoragePaths.getFiinoteDir()));
        }

        // Each loader runs only if every earlier one succeeded, and the first failure fixes the
        // code: 5 templates, 1 formats, 11 shortcuts, 12 symbols, 10 alarms, 15 calendar index, 13
        // account, and 7, 9 or 8 from initStores.
        PreviewManager.init(context);
        if (!TemplateStore.ensureLoaded())
            msgId = 5;
        else if (AppFormats.load(context, false)) {
            if (!ShortcutStore.loadShortcuts(context))
                msgId = 11;
            else if (!SymbolStore.loadSymbols(context))
                msgId = 12;
            else if (!AlarmStore.load(context))
                msgId = 10;
            else if (!CalendarIndex.load(context))
                msgId = 15;
            else if (!Account.load(context))
                msgId = 13;
            else if ((msgId = initStores(context)) == 0) {
                // The activity's own per-screen stores load only after all three note stores are
                // ready. Contexts of other types skip this step.
                if (context instanceof FiiNote) {
                    ((FiiNote) context).sectionItems.load(context);
                    ((FiiNote) context).skipEnterAnimation.load(context);
                    ((FiiNote) context).lockStore.load(context);
                    ((FiiNote) context).fixedFolders.load(context);
                } else if (context instanceof CalendarActivity) {
                    ((CalendarActivity) context).dataRefresher.load(context);
                    ((CalendarActivity) context).loader.load(context);
                } else if (context instanceof BrowserActivity) {
                    ((BrowserActivity) context).lockStore.load(context);
                    ((BrowserActivity) context).fixedFolders.load(context);
                } else if (context instanceof HomeActivity) {
                    ((HomeActivity) context).lockStore.load(context);
                    ((HomeActivity) context).fixedFolders.load(context);
                }
                // Returns -1 instead of 0 when this call had to create the note directory, so the
                // caller can tell a fresh setup from a normal start.
                msgId = fsNotExist ? -1 : 0;
            }
        }
        return msgId;
    }

    // ---- Query methods ----

    public static final int colorForFolder(String folder) {
        // ARGB colours: blue by default, orange for archive, red for trash. The == checks compare
        // references, so only the same String instance as the literal (for example one returned by
        // rootFolder) gets a special colour.
        int color = 0xFF28A1CF;
        if (folder == "##archive/") color = 0xFFFF9E00;
        else if (folder == "##trashbox/") color = 0xFFD84B37;
        return color;
    }

    public static long getNotesSize() {
        // Counts the notes store only; archive and trash sizes are not included.
        return notesStore.getSize();
    }

    /**
     * Sums file lengths recursively. A missing directory counts as 0, and a directory whose
     * listFiles returns null adds nothing.
     */
    private static long folderSize(File directory) {
        long size = 0;
        if (directory.exists()) {
            File[] names = directory.listFiles();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if (names[i].isFile()) size += names[i].length();
                    else size += folderSize(names[i]);
                }
            }
        }
        return size;
    }

    /**
     * Shortcut that also searches the trash.
     */
    public static NoteEntry findNote(String title, NoteFolder preferredStore) {
        return findNote(title, preferredStore, true);
    }

    /**
     * Searches in this order: the preferred store, then notes, then archive, then trash (trash
     * only when searchAll is set). A store equal to the preferred one is skipped so it is not
     * searched twice. The first entry that is not missing wins. If every hit is missing, the first
     * missing entry found is returned, for example a missing entry in notes when archive has no
     * entry at all.
     */
    public static NoteEntry findNote(String title, NoteFolder preferredStore, boolean searchAll) {
        if (title == null) return null;
        NoteEntry firstNote = null;
        synchronized (lock) {
            if (preferredStore != null) {
                NoteEntry note = preferredStore.entries.get(title);
                if (note != null) {
                    if (note.isMissing()) firstNote = note;
                    else return note;
                }
            }
            if (notesStore != null && notesStore != preferredStore) {
                NoteEntry note = notesStore.entries.get(title);
                if (note != null) {
                    if (note.isMissing()) { if (firstNote == null) firstNote = note; }
                    else return note;
                }
            }
            if (archiveStore != null && archiveStore != preferredStore) {
                NoteEntry note = archiveStore.entries.get(title);
                if (note != null) {
                    if (note.isMissing()) { if (firstNote == null) firstNote = note; }
                    else return note;
                }
            }
            if (searchAll && trashStore != null && trashStore != preferredStore) {
                NoteEntry note = trashStore.entries.get(title);
                if (note != null) {
                    if (note.isMissing()) { if (firstNote == null) firstNote = note; }
                    else return note;
                }
            }
        }
        return firstNote;
    }

    /**
     * Drops the last extension, normalizes the name and lets the store pick a name it does not
     * already use, then adds "##". For "Plan.txt", the uniqueness check starts from the base
     * "Plan".
     */
    public static String buildNotePath(Context context, NoteFolder store, String title) {
        return "##" + store.uniqueName(context, FileUtils.normalize(fileBaseName(title)));
    }

    /**
     * Decrypts each encrypted note with the passphrase and saves it as plain text; unencrypted
     * notes that are locked only lose the in-memory lock flag. Returns null if at least one note
     * was decrypted. Otherwise it returns the salt of the first note whose decryption failed, or
     * "" when none failed. It also returns "" with no account, or as soon as a save fails, and
     * notes saved before that point stay decrypted.
     */
    public static String applyTextToNotes(Context context, NoteFolder store, String[] titles, String passphrase) {
        if (Account.current() == null) return "";
        String failedSalt = null;
        boolean succeeded = false;
        for (int i = 0; i < titles.length; i++) {
            NoteEntry note = store.find(titles[i]);
            if (note != null) {
                NoteDocument page = NoteDocument.loadFromFile(note.folder, note.fileName, new File(NoteDocument.buildNoteFilePath(note.folder, note.fileName)), -1, false, false);
                if (page != null && page.encrypted) {
                    try {
                        page.loadEncrypted(passphrase);
                    } catch (Exception e) {
                        // Only the first failing salt is kept; the loop moves on to the next
                        // title.
                        if (failedSalt == null) failedSalt = page.cipherSalt;
                        continue;
                    }
                    // Clearing the salt and the encrypted flag and raising all three dirty flags
                    // makes saveNote write the note as plain text with its layout and text marked
                    // changed.
                    page.cipherSalt = null;
                    page.encrypted = false;
                    page.body.layoutDirty = true;
                    page.dirtyText = true;
                    page.dirty = true;
                    if (!page.saveNote(context, false, false, true))
                        return "";
                    succeeded = true;
                } else if (note.locked) {
                    note.locked = false;
                }
            }
        }
        // succeeded is set only after a save, so an empty title list or a list without encrypted
        // notes yields the failed salt or "".
        if (!succeeded) return failedSalt != null ? failedSalt : "";
        return null;
    }

    /**
     * Maps a root or special folder constant to its localized label by reference comparison; any
     * other string gets the custom label.
     */
    public static final String specialFolderLabel(Context context, String folder) {
        return folder == "##notes/" ? context.getString(R.string.str_notes)
                : folder == "##archive/" ? context.getString(R.string.str_archive)
                : folder == "##trashbox/" ? context.getString(R.string.str_trash)
                : folder == "##calendar/" ? context.getString(R.string.str_calendar)
                : folder == "##secret/" ? context.getString(R.string.str_secret)
                : folder == "##bookmark/" ? context.getString(R.string.str_bookmark)
                : folder == "##todo/" ? context.getString(R.string.str_todo)
                : folder == "##calc/" ? context.getString(R.string.str_formula)
                : context.getString(R.string.str_custom);
    }

    /**
     * Shows a note under the current folder instead of its own when the current folder differs,
     * has the same root, and its folder part is "##all". For example, a note in "##notes/##Work/"
     * seen while "##notes/##all" is current reports "##notes/##all". rootFolder returns one of
     * three literals, so == between its results is an equality test.
     */
    public static final String folderOf(NoteEntry note) {
        return AppSettings.currentFolder != null && !AppSettings.currentFolder.equals(note.folder) && rootFolder(note.folder) == rootFolder(AppSettings.currentFolder) && "##all".equals(stripFolder(AppSettings.currentFolder)) ? AppSettings.currentFolder : note.folder;
    }

    // ---- Target path resolution (static helper for cross-store operations) ----

    private static String resolveTargetPath(Account account, NoteFolder store, String currentPath, String path) {
        // Looks up the source record in the store that owns currentPath, writes a new record for
        // the target under store, copies position, note, level and flag from the source (or 0,
        // null, -1, false when there is none), and returns the target path. A target whose folder
        // part starts with "$$$$" is a group header; the path becomes the store prefix, "##", the
        // group name, "/" and the sanitized source name without its first two characters. Source
        // "##notes/##old" with header "$$$$Work" gives prefix + "##Work/old".
        NoteFolder targetStore = storeForPath(currentPath);
        currentPath = stripFolder(currentPath);
        NoteRecord sourceRecord = targetStore.getRecord(currentPath);
        String targetName = stripFolder(path);
        NoteRecord record;
        if (targetName.startsWith("$$$$")) {
            String legacyName = currentPath.substring(2);
            legacyName = FileUtils.sanitize(legacyName);
            path = store.getPrefix() + "##" + targetName.substring(4) + "/" + legacyName;
            record = new NoteRecord(stripFolder(path), 0);
        } else {
            record = new NoteRecord(targetName, 0);
        }
        record.position = sourceRecord == null ? 0 : sourceRecord.position;
        record.note = sourceRecord == null ? null : sourceRecord.note;
        record.level = sourceRecord == null ? -1 : sourceRecord.level;
        record.flag = sourceRecord != null && sourceRecord.flag;
        // Only a record that addRecord accepts in a store other than trash stamps the account and
        // marks it dirty for sync.
        if (store.addRecord(record) && store != trashStore) {
            account.lastModified = System.currentTimeMillis();
            account.dirty = true;
        }
        return path;
    }

    // ---- Folder listing utilities ----

    private static ArrayList<String> listFolderPaths(NoteFolder store, NoteFolder currentStore, String currentPath, boolean isNote) {
        // Builds the choice list for one store. The list holds the store prefix, then every folder
        // key with no group, then each group as a "$$$$name" header followed by its members. User
        // tag folders are left out, and so is the current path when the store is the current
        // store. extractFolderName decides the grouping: "##Work/old" belongs to "Work", and
        // "##old" has no group.
        String currentFolder = (currentPath == null ? null : extractFolderName(currentPath));
        ArrayList<String> subFolders = new ArrayList<String>();
        for (String path : store.folders.keySet()) {
            if (NoteStorage.isUserFolder(path)) continue;
            if (currentStore != store || !path.equals(currentPath))
                subFolders.add(path);
        }
        // Sorting first puts each group's members next to each other, which lets the loop below
        // add one header per group by comparing with the previous name.
        String[] sorted = subFolders.toArray(new String[0]);
        Arrays.sort(sorted, FileUtils.comparator());
        subFolders.clear();
        subFolders.add(store.getPrefix());
        for (int i = 0; i < sorted.length; i++)
            if (extractFolderName(sorted[i]) == null)
                subFolders.add(store.getPrefix() + sorted[i]);
        String prev = null;
        for (int i = 0; i < sorted.length; i++) {
            String folder = extractFolderName(sorted[i]);
            if (folder != null) {
                if (prev == null || !prev.equals(folder))
                    subFolders.add(store.getPrefix() + "$$$$" + folder);
                prev = folder;
                // When isNote is false, every member is listed. When it is true: with no current
                // path, all members are listed; with an ungrouped current path, no grouped member
                // is listed; with a current path in group G, only G's members from the same store
                // are listed.
                if (!isNote || (currentFolder == null || currentStore == store && folder.equals(currentFolder)) && (currentFolder != null || currentPath == null))
                    subFolders.add(store.getPrefix() + sorted[i]);
            }
        }
        return subFolders;
    }

    /**
     * Lists only the store prefix and one "$$$$name" header per group, without members. The
     * excluded group is skipped only when the store prefix is the same String instance as
     * excludePrefix.
     */
    private static ArrayList<String> listFolderPathsFor(NoteFolder store, String excludePrefix, String excludePath) {
        String prev = null;
        ArrayList<String> subFolders = new ArrayList<String>();
        for (String path : store.folders.keySet())
            if (!isUserFolder(path))
                subFolders.add(path);
        String[] sorted = subFolders.toArray(new String[0]);
        Arrays.sort(sorted, FileUtils.comparator());
        subFolders.clear();
        subFolders.add(store.getPrefix());
        for (int i = 0; i < sorted.length; i++) {
            String folder = extractFolderName(sorted[i]);
            if (folder != null) {
                if ((prev == null || !prev.equals(folder)) && !(store.getPrefix() == excludePrefix && folder.equals(excludePath)))
                    subFolders.add(store.getPrefix() + "$$$$" + folder);
                prev = folder;
            }
        }
        return subFolders;
    }

    /* ----- Dialog Helpers (CategoryFragment / FiiNote context) ----- */

    public static void showMoveDialog(Activity context, CategoryFragment fragment, NoteFolder currentStore, String[] selectedPaths, String fromPath) {
        // Hands MoveTargetListener to a TaskProgressDialog shown with the please-wait text; the
        // other dialog helpers below follow the same pattern with their own task or listener.
        new TaskProgressDialog<>(context, R.string.str_please_wait, -1, new MoveTargetListener(context, selectedPaths, currentStore, fromPath, fragment)).show();
    }

    public static void showLockDialog(Context context) {
        new TaskProgressDialog<>(context, R.string.str_please_wait, -1, new ItemCountTask(context)).show();
    }

    /**
     * Sets hasPremium when a specific package is installed. getPackageInfo throws when the package
     * is absent, and the empty catch leaves the flag false in that case.
     */
    public static void showPremiumDialog(Context context, long sizeInBytes) {
        boolean hasPremium = false;
        PackageManager pm = context.getPackageManager();
        try {
            if (pm.getPackageInfo("com.suishouxie.freenote", 0) != null)
                hasPremium = true;
        } catch (Exception e) {
        }
        new TaskProgressDialog<>(context, R.string.str_please_wait, -1, new StorageSizeTask(hasPremium, sizeInBytes, context)).show();
    }

    public static void confirmDelete(final Context context, final CategoryFragment fragment) {
        DialogUtils.showChoiceDialog(context, R.string.str_warning, context.getString(R.string.str_empty_trash_bt), R.string.str_delete_bt,
            new ClearConfirmListener(context, fragment));
    }

    /**
     * The candidates leave out the group of fromPath in the current store, and trash is always the
     * last entry. Labels come from folderDisplayName, and the listener receives the raw candidate
     * paths.
     */
    public static void showFolderChooser(final Context context, final CategoryFragment fragment, final NoteFolder currentStore, final String fromPath) {
        String[] candidates = listCandidates(currentStore.getPrefix(), fromPath);
        String[] labels = new String[candidates.length];
        for (int i = 0; i < candidates.length; i++)
            labels[i] = folderDisplayName(context, candidates[i]);
        View titleView = ViewInflater.inflate4(context, R.layout.dialog_choice_title_view);
        ((TextView) titleView.findViewById(R.id.title_text)).setText(R.string.str_move);
        titleView.findViewById(R.id.title_divider).setVisibility(View.GONE);
        AlertDialog dialog = (new AlertDialog.Builder(context)).setCustomTitle(titleView)
            .setAdapter(new ItemAdapter(context, labels, candidates, false), new OptionClickListener(currentStore, candidates, context, fromPath, fragment)).setCancelable(true)
            .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showNoteMoveDialog(Context context, CategoryFragment fragment, NoteFolder store, String currentFolder, String targetFolder, String[] filenames) {
        // When the target is a root (matched by reference) of the same store and the current
        // folder lies in a group, the target gets "##" and the sanitized current folder part
        // appended, so the notes keep their sub-path under the root. Otherwise, when sameFolder
        // reports that the target already covers the current folder, the method returns without
        // showing a dialog.
        if (currentFolder != null) {
            if (isSpecialFolder(targetFolder) && storeForPath(currentFolder) == storeForPath(targetFolder)
                && extractFolderName(stripFolder(currentFolder)) != null)
                targetFolder = targetFolder + "##" + FileUtils.sanitize(stripFolder(currentFolder));
            else if (sameFolder(currentFolder, targetFolder)) return;
        }
        new TaskProgressDialog<>(context, R.string.str_please_wait, -1, new NoteMoveListener(context, filenames, store, targetFolder, fragment, currentFolder)).show();
    }

    public static void showAddDialog(Context context, CategoryFragment fragment, NoteFolder store, String destFolder, String[] filenames) {
        new TaskProgressDialog<>(context, R.string.str_please_wait, -1, new AddNoteListener(context, filenames, store, fragment, destFolder)).show();
    }

    public static void confirmRemove(Context context, CategoryFragment fragment, NoteFolder currentStore, String[] selectedPaths, String[] notenames, int count) {
        if (trashStore == currentStore) {
            FileUtils.dialogBuilder(context).setPositiveButton(R.string.str_restore, new RestoreConfirmListener(context, notenames, currentStore, fragment, selectedPaths))
                .setNegativeButton(android.R.string.cancel, new CancelListener()).setCancelable(true).setTitle(R.string.notice_title).setMessage(count).show();
        } else {
            new TaskProgressDialog<>(context, R.string.str_please_wait, -1, new TrashTask(context, notenames, currentStore, fragment, selectedPaths)).show();
        }
    }

    public static void showRenameDialog(Context context, CategoryFragment fragment, String filename) {
        new TaskProgressDialog<>(context, R.string.str_please_wait, -1, new MoveNotesTask(context, filename, fragment)).show();
    }

    /**
     * Entries whose folder part is just "$$$$" are the per-store "##notes/$$$$" and
     * "##archive/$$$$" items added by listPaths. They are labelled "New folder..." when
     * findFolderBatch is set and with the import text otherwise. The listing flag is true only
     * when a fragment is given.
     */
    public static void showSelectionDialog(Context context, CategoryFragment fragment, String currentFolder, String[] filenames, boolean findFolderBatch, String targetFolder) {
        String[] folders = listPaths(currentFolder, fragment != null, targetFolder);
        String[] labels = new String[folders.length];
        for (int i = 0; i < folders.length; i++)
            if (stripFolder(folders[i]).equals("$$$$"))
                labels[i] = (findFolderBatch ? context.getString(R.string.str_new_folder) + "..." : context.getString(R.string.str_import_bt));
            else
                labels[i] = folderDisplayName(context, folders[i]);

        View titleView = ViewInflater.inflate4(context, R.layout.dialog_choice_title_view);
        ((TextView) titleView.findViewById(R.id.title_text)).setText(R.string.str_move);

        // With no current folder there is no source store, and the listener receives null.
        NoteFolder store = currentFolder == null ? null : storeForPath(currentFolder);
        AlertDialog dialog = (new AlertDialog.Builder(context)).setCustomTitle(titleView).setAdapter(new ItemAdapter(context, labels, folders, findFolderBatch), new PickListener(folders, findFolderBatch, context, fragment, store, currentFolder, filenames))
            .setCancelable(true).create();
        titleView.findViewById(R.id.title_divider).setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showNoteMenu(Context context, String currentFolder, String[] filenames) {
        NoteFolder store = currentFolder == null ? null : storeForPath(currentFolder);
        new TaskProgressDialog<>(context, R.string.str_please_wait, -1, new ExportImagesTask(context, filenames, store, currentFolder)).show();
    }

    /**
     * Skips the export when the notes already sit in the target folder by sameFolder's rules; with
     * no current folder it always exports.
     */
    public static void showFolderPicker(Context context, String currentFolder, String targetFolder, String[] filenames) {
        NoteFolder store = currentFolder == null ? null : storeForPath(currentFolder);
        if (currentFolder == null || !sameFolder(currentFolder, targetFolder))
            new TaskProgressDialog<>(context, R.string.str_please_wait, -1, new ExportTask(context, filenames, store, targetFolder)).show();
    }

    /**
     * The counterpart of the move (showSelectionDialog): a root as target asks for the folder.
     */
    public static void copyNotes(Context context, String currentFolder, String[] filenames, String targetFolder) {
        // A root target opens the title picker so the user can choose a folder inside it; any
        // other target is exported directly.
        if (isSpecialFolder(targetFolder)) showTitlePicker(context, currentFolder, filenames, targetFolder);
        else showFolderPicker(context, currentFolder, targetFolder, filenames);
    }

    public static void showTitlePicker(Context context, String currentFolder, String[] filenames, String docPath) {
        // The false flag lists every group member, whatever the current folder is.
        String[] paths = listPaths(currentFolder, false, docPath);
        String[] labels = new String[paths.length];
        for (int i = 0; i < paths.length; i++)
            if (stripFolder(paths[i]).equals("$$$$"))
                labels[i] = context.getString(R.string.str_new_folder) + "...";
            else
                labels[i] = folderDisplayName(context, paths[i]);

        View titleView = ViewInflater.inflate4(context, R.layout.dialog_choice_title_view);
        ((TextView) titleView.findViewById(R.id.title_text)).setText(R.string.str_add_note);

        AlertDialog dialog = (new AlertDialog.Builder(context)).setCustomTitle(titleView).setAdapter(new ItemAdapter(context, labels, paths, true), new ImportChoiceListener(paths, context, currentFolder, filenames))
            .setCancelable(true).create();
        titleView.findViewById(R.id.title_divider).setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * For each title found, deletes the note directory and its history directory under the temp
     * path, then removes the entry. The store is not saved here, so callers such as deletePage
     * save it afterwards.
     */
    public static void deleteNotes(Context context, String[] titles, NoteFolder store) {
        synchronized (lock) {
            for (int i = 0; i < titles.length; i++) {
                NoteEntry note = store.find(titles[i]);
                if (note != null) {
                    File notesHome = new File(NoteDocument.buildDirPath(note.folder, note.fileName));
                    FileUtils.delete(notesHome);
                    String filenameStorage = note.fileName;
                    File historyDir = new File(StoragePaths.getTempDir() + "histories/" + filenameStorage);
                    FileUtils.deleteRecursive(historyDir);
                    store.takeEntry(context, note.fileName, false);
                }
            }
        }
    }

    /**
     * Deletes one note: into the trash, or for good when force is set or it is already there.
     */
    public static boolean deletePage(Context context, String folder, String name, boolean force) {
        // A note already in the trash, or a forced delete, is removed for good and the store is
        // saved; any other note is moved to the trash root.
        NoteFolder store = storeForPath(folder);
        if (force || store == trashStore) {
            deleteNotes(context, new String[]{name}, store);
            return store.save(context);
        }
        return moveNotesTo(context, new String[]{name}, store, "##trashbox/");
    }

    /**
     * Copies the date stored in the folder entry onto the open document, under the storage lock.
     */
    public static void refreshNoteState(NoteDocument page) {
        NoteFolder currentStore = storeForPath(page.storageId);
        synchronized (lock) {
            NoteEntry note = currentStore.find(page.pageName);
            if (note != null) page.createdAt = note.date;
        }
    }

    /**
     * Clears navigation, templates and loaded pages, nulls the three stores under the lock, then
     * resets the other shared stores and the account. initStorage has to run again before this
     * class is used.
     */
    public static void resetStorage(boolean cloudDisconnect) {
        NavHelper.clearStack();
        TemplateStore.reset();
        PageLoader.getInstance().clearPages();
        synchronized (lock) {
            trashStore = null;
            archiveStore = null;
            notesStore = null;
        }
        AppSettings.reset();
        AlarmStore.reset();
        AppFormats.reset();
        ShortcutStore.reset();
        SymbolStore.reset();
        CalendarIndex.clearInstance();
        Account.reset(cloudDisconnect);
    }

    /**
     * Finds the current note's entry for the given date, copies its date and index onto
     * AppSettings.currentNote and saves the store. If the entry counts as modified and its store
     * is not trash, the notes store stamps notesModified and any other store (archive) stamps
     * trashModified, and then the account is flushed. Returns false with no account or no matching
     * entry.
     */
    public static boolean selectNote(Context context, int fromYear, int fromMonth, int fromDay) {
        NoteFolder store = storeForPath(AppSettings.currentNote.storageId);
        Account account = Account.current();
        if (account == null) return false;
        synchronized (account.syncLock) {
            synchronized (lock) {
                NoteEntry note = store.findAt(AppSettings.currentNote.pageName, fromYear, fromMonth, fromDay);
                if (note == null) return false;
                AppSettings.currentNote.createdAt = note.date;
                AppSettings.currentNote.extraFlag = note.index;
                AppSettings.currentNote.dirty = true;
                store.save(context);
                if (NoteFolder.isModified(note) && store != trashStore) {
                    if (store == notesStore)
                        account.notesModified = System.currentTimeMillis();
                    else
                        account.trashModified = System.currentTimeMillis();
                    account.flush(true);
                }
            }
        }
        return true;
    }

    /**
     * Stamps created on every entry found for the date and saves the store once if any were found.
     * Returns true even when none matched; only a missing account gives false.
     */
    public static boolean selectNotes(Context context, NoteFolder store, String[] pageNames, int fromYear, int fromMonth, int fromDay) {
        boolean needsSync = false;
        boolean saveIndex = false;
        Account account = Account.current();
        if (account == null) return false;
        synchronized (account.syncLock) {
            synchronized (lock) {
                for (int i = 0; i < pageNames.length; i++) {
                    String pageName = pageNames[i];
                    NoteEntry note = store.findAt(pageName, fromYear, fromMonth, fromDay);
                    if (note != null) {
                        note.created = System.currentTimeMillis();
                        needsSync = true;
                        if (NoteFolder.isModified(note))
                            saveIndex = true;
                    }
                }
                if (needsSync) {
                    store.save(context);
                    if (saveIndex && store != trashStore) {
                        if (store == notesStore)
                            account.notesModified = System.currentTimeMillis();
                        else
                            account.trashModified = System.currentTimeMillis();
                        account.flush(true);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sets encryption on the listed notes with currentTag. An encrypted note is skipped when
     * currentCipher is empty, is first decrypted with currentCipher, and is skipped again when
     * currentTag equals currentCipher. A plain note is encrypted directly. Each changed note gets
     * newCipher as salt and is saved, and its thumbnail is deleted. A failed decryption or
     * encryption marks failure and continues, while a failed save returns false at once.
     */
    public static boolean renameNotes(Context context, NoteFolder store, String[] titles, String currentCipher, String currentTag, String newCipher) {
        if (Account.current() == null) return false;
        boolean failed = false;
        for (int i = 0; i < titles.length; i++) {
            NoteEntry note = store.find(titles[i]);
            if (note != null) {
                NoteDocument page = NoteDocument.loadFromFile(note.folder, note.fileName, new File(NoteDocument.buildNoteFilePath(note.folder, note.fileName)), -1, false, false);
                if (page != null) {
                    if (page.encrypted) {
                        if (currentCipher.length() == 0) continue;
                        try {
                            page.loadEncrypted(currentCipher);
                        } catch (Exception e) {
                            failed = true;
                            continue;
                        }
                        if (currentTag.equals(currentCipher)) continue;
                    }
                    try {
                        page.encryptWith(currentTag);
                    } catch (Exception e) {
                        failed = true;
                        continue;
                    }
                    // Without a font file the title is cleared.
                    if (!page.hasFontFile) page.title = null;
                    page.cipherSalt = newCipher;
                    page.encrypted = true;
                    page.body.layoutDirty = true;
                    page.dirtyText = true;
                    page.dirty = true;
                    if (!page.saveNote(context, false, false, true))
                        return false;
                    // Deleting the thumbnail removes the old rendering of the note's content;
                    // storesChanged is then raised.
                    new File(page.getNoteDir() + "thumbnail.jpg").delete();
                    AppSettings.storesChanged = true;
                }
            }
        }
        return !failed;
    }

    /**
     * Handles only pageNames[0], because the loop body runs exactly once. If both the source entry
     * and the named entry exist and are different objects, the named entry leaves the index and
     * replaceEntry links it with the source according to move. The store is saved and stamped only
     * when that happened. Returns true whenever an account exists.
     */
    public static boolean linkNotes(Context context, NoteFolder store, String[] pageNames, String sourceName, boolean move) {
        Account account = Account.current();
        if (account == null) return false;
        synchronized (account.syncLock) {
            synchronized (lock) {
                boolean needsSave = false;
                for (int i = 0; i <= 0; i++) {
                    String duplicateName = pageNames[0];
                    NoteEntry duplicateheader = store.find(sourceName);
                    NoteEntry duplicate = null;
                    if (duplicateheader != null) {
                        duplicate = store.find(duplicateName);
                        if (duplicate != null) {
                            if (duplicate == duplicateheader)
                                duplicate = null;
                            else {
                                store.index.remove(duplicate);
                                store.replaceEntry(duplicate, duplicateheader, move);
                            }
                        }
                    }
                    if (duplicate != null) {
                        String removedName = duplicate.fileName;
                        needsSave = true;
                    }
                }
                if (needsSave) {
                    store.save(context);
                    if (store != trashStore) {
                        if (store == notesStore)
                            account.notesModified = System.currentTimeMillis();
                        else
                            account.trashModified = System.currentTimeMillis();
                        account.flush(true);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Same store: only the entry moves. Different store: the note directory is renamed into
     * <fiinote dir><toFolder.dirName><name>.notz/ first, then the entry follows. A null
     * currentName means the document open in AppSettings.currentNote.
     */
    private static boolean moveFileToFolder(Context context, Account account, NoteFolder fromFolder, NoteFolder toFolder, String path, File notesHome, String currentName) {
        // Before the rename, a note of the same name may already sit in the target store. In that
        // case its directory and inner .note file are renamed to a random key and the entry is
        // re-keyed in the target map. The target path is then deleted if anything is left there,
        // its parent is created, and notesHome is renamed into place; a failed rename returns
        // false before any entry changes.
        if (fromFolder != toFolder) {
            String newFileNameStorage;
            if (currentName == null) {
                newFileNameStorage = AppSettings.currentNote.pageName;
            } else {
                newFileNameStorage = currentName;
            }
            File directory = new File(StoragePaths.getFiinoteDir() + toFolder.dirName + newFileNameStorage + ".notz/");
            File newNoteDir = new File(StoragePaths.getFiinoteDir() + toFolder.dirName + newFileNameStorage + ".notz/" + newFileNameStorage + ".note");
            if (newNoteDir.exists()) {
                // a note with the same name already lives in the target folder: give it a new name first
                NoteEntry duplicate = toFolder.find(newFileNameStorage);
                if (duplicate != null) {
                    String newName = NoteEntry.randomKey();
                    File newDirectory = new File(directory.getParent(), newName + ".notz/");
                    FileUtils.delete(newDirectory);
                    // If renaming the existing directory fails, the entry keeps its old name and
                    // the code continues with the delete below.
                    if (directory.renameTo(newDirectory)) {
                        File oldName = new File(newDirectory, duplicate.fileName + ".note");
                        oldName.renameTo(new File(newDirectory, newName + ".note"));
                        duplicate.fileName = newName;
                        toFolder.entries.remove(newFileNameStorage);
                        toFolder.entries.put(newName, duplicate);
                    }
                }
            }
            directory.getParentFile().mkdirs();
            FileUtils.delete(directory);
            if (!notesHome.renameTo(directory))
                return false;
        }
        // newDate is true only for a move between stores, so only those moves touch the entry's
        // date.
        return moveNoteEntry(context, account, fromFolder, toFolder, path, currentName, fromFolder != toFolder);
    }

    /**
     * Within one store, the entry gets a new folder path from resolveTargetPath unless sameFolder
     * says it is already there, and the store is saved. With a null path or a null entry, nothing
     * changes and the result stays true. Between stores, the entry is taken from the source,
     * re-pathed, added to the target, stamped and saved there.
     */
    private static boolean moveNoteEntry(Context context, Account account, NoteFolder fromFolder, NoteFolder toFolder, String path, String currentName, boolean newDate) {
        String cachedFilenameStorage;
        if (currentName == null) {
            cachedFilenameStorage = AppSettings.currentNote.pageName;
        } else {
            cachedFilenameStorage = currentName;
        }
        boolean result = true;
        if (fromFolder == toFolder) {
            NoteEntry note = fromFolder.find(cachedFilenameStorage);
            if (note != null && path != null) {
                if (sameFolder(note.folder, path))
                    result = true;
                else {
                    note.folder = resolveTargetPath(account, toFolder, note.folder, path);
                    note.created = System.currentTimeMillis();
                    if (context != null)
                        result = toFolder.save(context);
                    else
                        result = toFolder.save(null);
                }
            }
        } else {
            // When the source holds no entry, one is built instead. A null currentName builds it
            // from the open document with its own folder part. Otherwise a fresh entry is created
            // under the target store's "##unfiled" folder, unless a path is given.
            NoteEntry note = fromFolder.takeEntry(context, cachedFilenameStorage, false);
            if (note == null) {
                if (currentName == null) {
                    note = new NoteEntry(AppSettings.currentNote, true);
                    note.folder = resolveTargetPath(account, toFolder, AppSettings.currentNote.storageId, path == null ? toFolder.getPrefix() + stripFolder(AppSettings.currentNote.storageId) : path);
                    note.created = System.currentTimeMillis();
                } else {
                    String folderName = resolveTargetPath(account, toFolder, toFolder.getPrefix() + "##unfiled", path == null ? toFolder.getPrefix() + "##unfiled" : path);
                    note = new NoteEntry(folderName, cachedFilenameStorage, null);
                    note.touch();
                    note.created = System.currentTimeMillis();
                }
            } else {
                // A null path keeps the note's folder part under the target store's prefix; for
                // example "##notes/##Work" moved to archive becomes prefix + "##Work".
                note.folder = resolveTargetPath(account, toFolder, note.folder, path == null ? toFolder.getPrefix() + stripFolder(note.folder) : path);
                note.created = System.currentTimeMillis();
                if (newDate)
                    note.touch();
            }
            // As in the other methods, trash additions do not stamp the account; archive additions
            // stamp trashModified.
            if (toFolder.add((HashMap) null, note) && toFolder != trashStore) {
                if (toFolder == notesStore)
                    account.notesModified = System.currentTimeMillis();
                else
                    account.trashModified = System.currentTimeMillis();
                account.dirty = true;
            }
            if (context != null)
                result = toFolder.save(context);
            else
                result = toFolder.save(null);
        }
        return result;
    }

    /**
     * A root target (matched by reference) is turned into a null path, so each note keeps its
     * folder part under the new root, and a root in the same store is a no-op. Notes already in
     * the exact target folder are skipped. Notes with a .note file move on disk. A note without
     * one has its leftover directory deleted and is dropped when sent to trash from another store,
     * or moved as an entry only otherwise.
     */
    public static boolean moveNotesTo(Context context, String[] pageNames, NoteFolder fromFolder, String tofolder) {
        NoteFolder toFolder = storeForPath(tofolder);
        if (isSpecialFolder(tofolder)) tofolder = null;
        if (fromFolder == toFolder && tofolder == null) return true;
        Account account = Account.current();
        if (account == null) return false;
        synchronized (account.syncLock) {
            synchronized (lock) {
                try {
                    for (int i = 0; i < pageNames.length; i++) {
                        String pageName = pageNames[i];
                        NoteEntry page = null;
                        // A null fromFolder means each note is looked up across notes and archive,
                        // and its own store becomes the source.
                        if (fromFolder == null)
                            page = findNote(pageName, null, false);
                        else
                            page = fromFolder.find(pageName);
                        if (page == null) continue;
                        if (tofolder != null && tofolder.equals(page.folder)) continue;
                        NoteFolder currentFolder = null;
                        if (fromFolder == null)
                            currentFolder = storeForPath(page.folder);
                        else
                            currentFolder = fromFolder;
                        File notesHome = new File(NoteDocument.buildDirPath(page.folder, page.fileName));
                        File noteFile = new File(NoteDocument.buildNoteFilePath(page.folder, page.fileName));
                        if (noteFile.exists()) {
                            if (!moveFileToFolder(context, account, currentFolder, toFolder, tofolder, notesHome, page.fileName))
                                return false;
                        } else {
                            if (notesHome.exists())
                                FileUtils.delete(notesHome);
                            if (trashStore == toFolder && currentFolder != toFolder) {
                                currentFolder.takeEntry(context, page.fileName, true);
                            } else {
                                if (!moveNoteEntry(context, account, currentFolder, toFolder, tofolder, page.fileName, false))
                                    return false;
                            }
                        }
                    }
                } finally {
                    // The finally block flushes the account even when a failed move returns false
                    // partway through the list.
                    account.flush(false);
                }
            }
        }
        return true;
    }

    /**
     * Copies each note through moveAndStore. openPage is passed as its copyFile flag, and every
     * copy except the last gets the short pause. A null toFolder keeps each copy in its source's
     * folder and store. The first failure stops the loop with false, after the account flush.
     */
    public static boolean copyNotes(Context context, String[] pageNames, NoteFolder fromFolder, String toFolder, boolean openPage) {
        NoteFolder toStore = (toFolder == null ? null : storeForPath(toFolder));
        if (isSpecialFolder(toFolder)) toFolder = null;
        Account account = Account.current();
        if (account == null) return false;
        synchronized (account.syncLock) {
            synchronized (lock) {
                try {
                    for (int i = 0; i < pageNames.length; i++) {
                        if (!moveAndStore(context, account, fromFolder, toStore, toFolder, pageNames[i], openPage, i < pageNames.length - 1))
                            return false;
                    }
                } finally {
                    account.flush(false);
                }
            }
        }
        return true;
    }

    /**
     * Removes a note. If its .note file is missing, saveAs is set or it is already in trash, the
     * directory and entry are deleted outright. Otherwise the directory is moved into the trash
     * store. A FiiNote context records the moved name in notePath and other contexts get a toast.
     * Failures are only shown as a toast; the method returns true whenever an account exists.
     */
    public static boolean openNote(Context context, String currentStorageNameFolder, String notenameStorage, boolean saveAs) {
        NoteFolder store = storeForPath(currentStorageNameFolder);
        NoteFolder trashFolder = trashStore;
        Account account = Account.current();
        if (account == null) return false;
        synchronized (account.syncLock) {
            synchronized (lock) {
                File currentNotesHome = new File(NoteDocument.buildDirPath(currentStorageNameFolder, notenameStorage));
                File noteFile = new File(NoteDocument.buildNoteFilePath(currentStorageNameFolder, notenameStorage));
                if (!noteFile.exists() || saveAs || store == trashFolder) {
                    if (currentNotesHome.exists())
                        FileUtils.delete(currentNotesHome);
                    store.takeEntry(context, notenameStorage, true);
                    if (context != null)
                        FileUtils.showToast(context, R.string.str_remove_tip);
                } else {
                    if (moveFileToFolder(context, account, store, trashFolder, null, currentNotesHome, notenameStorage)) {
                        if (context != null) {
                            if (context instanceof FiiNote)
                                ((FiiNote) context).notePath = notenameStorage;
                            else
                                FileUtils.showToast(context, R.string.str_move_to_trash_bt);
                        }
                    } else {
                        if (context != null)
                            FileUtils.showToast(context, R.string.str_internal_error_tip);
                    }
                }
            }
        }
        return true;
    }

    // Static helper methods for cross-store operations

    private static boolean moveAndStore(Context context, Account account, NoteFolder fromFolder, NoteFolder toFolder, String path, String currentName, boolean copyFile, boolean damping) {
        NoteEntry page = null;
        if (fromFolder == null) page = findNote(currentName, null, false);
        else page = fromFolder.find(currentName);
        if (page == null) return true;
        if (toFolder == null) {
            path = page.folder;
            toFolder = storeForPath(path);
        }
        File currentNotesHome = new File(NoteDocument.buildDirPath(page.folder, page.fileName));
        File nextNoteFile = new File(NoteDocument.buildNoteFilePath(page.folder, page.fileName));
        String newFileNameStorage = NoteEntry.randomKey();
        if (nextNoteFile.exists()) {
            File newDirectory = new File(StoragePaths.getFiinoteDir() + toFolder.dirName + newFileNameStorage + ".notz/");
            FileUtils.delete(newDirectory);
            try {
                FileUtils.copyFile(currentNotesHome, newDirectory, true);
                // damping adds a 10 ms sleep after each copy but the last in a batch; an interrupt
                // only ends that sleep early.
                if (damping) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (Exception e) {
                FileUtils.delete(newDirectory);
                return false;
            }
            File oldName = new File(StoragePaths.getFiinoteDir() + toFolder.dirName + newFileNameStorage + ".notz/" + page.fileName + ".note");
            if (!oldName.renameTo(new File(StoragePaths.getFiinoteDir() + toFolder.dirName + newFileNameStorage + ".notz/" + newFileNameStorage + ".note"))) {
                FileUtils.delete(newDirectory);
                return false;
            }
        }
        NoteEntry newPage = null;
        // With copyFile set, the duplicate keeps the source's folder path, is put into the target
        // map directly and passed to replaceEntry with the source. Otherwise its path goes through
        // resolveTargetPath and it is added with add and addEntry.
        if (copyFile) {
            newPage = page.duplicate(page.folder, newFileNameStorage);
            toFolder.entries.put(newPage.fileName, newPage);
            toFolder.replaceEntry(newPage, page, true);
            if (toFolder != trashStore) {
                if (toFolder == notesStore)
                    account.notesModified = System.currentTimeMillis();
                else
                    account.trashModified = System.currentTimeMillis();
                account.dirty = true;
            }
        } else {
            newPage = page.duplicate(resolveTargetPath(account, toFolder, page.folder, path == null ? toFolder.getPrefix() + stripFolder(page.folder) : path), newFileNameStorage);
            if (toFolder.add((HashMap) null, newPage) && toFolder != trashStore) {
                if (toFolder == notesStore)
                    account.notesModified = System.currentTimeMillis();
                else
                    account.trashModified = System.currentTimeMillis();
                account.dirty = true;
            }
            toFolder.addEntry(newPage);
        }
        if (!toFolder.save(context)) return false;
        return true;
    }

    /**
     * Removes the document that is open in the editor, with the same rules as openNote.
     */
    public static boolean moveNoteToCurrent(FiiNote activity, boolean saveAs) {
        return openNote(activity, AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, saveAs);
    }

    // ---- Folder / filter matching ----

    public static boolean matchesFilter(NoteEntry note, String filter) {
        // "##all" matches every note, "##Work" matches notes whose folder part starts with
        // "##Work/", and any other filter is looked up as a tag.
        return "##all".equals(filter) ? true : filter.startsWith("##") ? inFolder(note, filter.substring(2)) : note.tags.contains(filter);
    }

    /**
     * Every filter must be among the note's tags; an empty array matches any note.
     */
    public static boolean matchesAllFilters(NoteEntry note, String[] filters) {
        for (String name : filters) if (!note.tags.contains(name)) return false;
        return true;
    }

    /**
     * Roots must match first. Then an "##all" filter covers everything, a "##" filter must equal
     * folderA's part after the first slash, and any other filter (such as a tag set) counts as the
     * same folder.
     */
    public static boolean sameFolder(String folderA, String folderB) {
        if (rootFolder(folderA) != rootFolder(folderB)) return false;
        String filterB = stripFolder(folderB);
        if ("##all".equals(filterB)) return true;
        if (filterB.startsWith("##"))
            return endsWithFolder(folderA, filterB);
        return true;
    }

    // ---- Folder listing ----

    public static String[] listPaths(String currentFolder, boolean includeCalcFolder, String filterPath) {
        // refreshStores runs first so the lists reflect current data. With no filter the order is
        // notes entries, "##notes/$$$$", archive entries, "##archive/$$$$", "##trashbox/". A
        // filter equal to "##archive/" lists archive only, and any other non-null filter lists
        // notes only.
        NoteFolder currentStore = currentFolder == null ? null : storeForPath(currentFolder);
        currentFolder = (currentFolder == null ? null : stripFolder(currentFolder));
        synchronized (lock) {
            refreshStores();
            String[] folders;
            if (filterPath == null) {
                ArrayList<String> subFolders = listFolderPaths(notesStore, currentStore, currentFolder, includeCalcFolder);
                subFolders.add("##notes/$$$$");
                subFolders.addAll(listFolderPaths(archiveStore, currentStore, currentFolder, includeCalcFolder));
                subFolders.add("##archive/$$$$");
                subFolders.add("##trashbox/");
                folders = subFolders.toArray(new String[0]);
            } else if (filterPath.equals("##archive/")) {
                ArrayList<String> subFolders = listFolderPaths(archiveStore, currentStore, currentFolder, includeCalcFolder);
                subFolders.add("##archive/$$$$");
                folders = subFolders.toArray(new String[0]);
            } else {
                ArrayList<String> subFolders = listFolderPaths(notesStore, currentStore, currentFolder, includeCalcFolder);
                subFolders.add("##notes/$$$$");
                folders = subFolders.toArray(new String[0]);
            }
            return folders;
        }
    }

    /**
     * countItems receives null, and the count covers the notes store only.
     */
    public static int getNoteCount() {
        return notesStore.countItems(null);
    }

    /**
     * Roots show their label alone; other paths show the root label, a slash and the folder's
     * display name, for example the notes label followed by "/Work".
     */
    public static final String folderLabel(Context context, String path) {
        return isSpecialFolder(path) ? specialFolderLabel(context, path) : specialFolderLabel(context, rootFolder(path)) + "/" + displayName(context, stripFolder(path));
    }

    /**
     * Saves all three stores under the lock; each must already be loaded.
     */
    public static void saveAll(Context context) {
        synchronized (lock) {
            notesStore.save(context);
            archiveStore.save(context);
            trashStore.save(context);
        }
    }

    // ---- Path helpers ----

    public static boolean inFolder(NoteEntry note, String name) {
        // "Work" matches a folder part of "##Work/old" but not "##Workshop/x", because the check
        // includes the trailing slash.
        return stripFolder(note.folder).startsWith("##" + name + "/");
    }

    public static final boolean isSpecialFolder(String path) {
        // Reference comparison: true only for the same String instances as these three root
        // literals.
        return path == "##trashbox/" || path == "##archive/" || path == "##notes/";
    }

    /**
     * True only when the text after folderA's first slash is exactly folderB. For "##notes/##Work"
     * and "##Work", the slash is at index 7, 14-7-1 is 6, which is the length of "##Work", and the
     * suffix matches.
     */
    private static boolean endsWithFolder(String folderA, String folderB) {
        String filterA = folderA;
        int startIdx = filterA.indexOf('/');
        if (startIdx == -1 || startIdx == filterA.length() - 1) return false;
        if (filterA.length() - startIdx - 1 != folderB.length()) return false;
        return filterA.endsWith(folderB);
    }

    // ---- Global queries ----

    public static long getLatestTimestamp() {
        // Trash is left out of the latest change time.
        return Math.max(notesStore.getLastModified("##all"), archiveStore.getLastModified("##all"));
    }

    public static final NoteFolder storeFor(String rootFolder) {
        // Reference comparison again; any string other than the two literals maps to the notes
        // store.
        return rootFolder == "##archive/" ? archiveStore : rootFolder == "##trashbox/" ? trashStore : notesStore;
    }

    /**
     * The bookmark label marks the icon with '?'. That character is replaced with the object
     * replacement character U+FFFC and covered by a DrawableSpan; 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. newDrawable().mutate() gives this span its own drawable
     * instance, separate from the shared resource.
     */
    public static final CharSequence folderTitle(Context context, String path) {
        if (isSpecialFolder(path))
            return specialFolderLabel(context, path) + "/";
        if (path == "##fav/") {
            SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(R.string.bookmarks_label) + "/");
            // the label marks the icon position with '?'
            int iconIdx = TextUtils.indexOf(builder, '?');
            if (iconIdx != -1) {
                builder.replace(iconIdx, iconIdx + 1, "\ufffc");
                Drawable drawable = context.getResources().getDrawable(R.drawable.bookmark_ic).getConstantState().newDrawable().mutate();
                builder.setSpan(new DrawableSpan(drawable), iconIdx, iconIdx + 1, 33);
            }
            return builder;
        }
        return specialFolderLabel(context, rootFolder(path)) + "/" + displayName(context, stripFolder(path)) + "/";
    }

    /**
     * Uses each store's cachedPaths when non-empty and builds a fresh listing otherwise. Roots,
     * "##all" and "##unfiled" are skipped. Collection stops at five names. Hitting five drops the
     * last and adds "...", so seven folders give four names joined by ", " and then "...", and
     * exactly five do the same.
     */
    public static String summaryTitles(Context context) {
        String[] folders = null;
        synchronized (lock) {
            ArrayList<String> subFolders = new ArrayList<String>();
            if (notesStore.cachedPaths.size() > 0)
                subFolders.addAll(notesStore.cachedPaths);
            else
                subFolders.addAll(listFolderPaths(notesStore, null, null, false));
            if (archiveStore.cachedPaths.size() > 0)
                subFolders.addAll(archiveStore.cachedPaths);
            else
                subFolders.addAll(listFolderPaths(archiveStore, null, null, false));
            folders = subFolders.toArray(new String[0]);
        }

        LinkedList<String> summaries = new LinkedList<String>();
        for (int i = 0; i < folders.length; i++) {
            String path = folders[i];
            if (isSpecialFolder(path)) continue;
            path = stripFolder(path);
            if ("##all".equals(path) || "##unfiled".equals(path)) continue;
            summaries.add(FileUtils.sanitize(displayName(context, path)));
            if (summaries.size() >= 5) break;
        }
        boolean hasMore = summaries.size() == 5;
        if (hasMore) summaries.removeLast();
        String ret = FileUtils.join(summaries.toArray(new String[0]), ", ");
        if (hasMore) ret += "...";
        return ret;
    }

    /**
     * The root must match. A "$$a;b" filter then needs every listed tag, and anything else goes to
     * matchesFilter.
     */
    public static boolean matchesTag(NoteEntry note, String tag) {
        if (rootFolder(note.folder) != rootFolder(tag)) return false;
        String strippedFilter = stripFolder(tag);
        return strippedFilter.startsWith("$$") ? matchesAllFilters(note, FileUtils.split(strippedFilter.substring(2), ';')) : matchesFilter(note, strippedFilter);
    }

    /**
     * Builds the move targets: group headers for notes and archive without the excluded group,
     * then trash.
     */
    private static String[] listCandidates(String storageId, String forFile) {
        synchronized (lock) {
            ArrayList<String> subFolders = listFolderPathsFor(notesStore, storageId, forFile);
            subFolders.addAll(listFolderPathsFor(archiveStore, storageId, forFile));
            subFolders.add("##trashbox/");
            return subFolders.toArray(new String[0]);
        }
    }

    public static NoteFolder getTrashStore() {
        return trashStore;
    }

    /**
     * Loads notes, then trash, then archive. A store that is already loaded and ready is reused
     * with its path cache cleared. When a load fails, that field is reset to null and 7, 9 or 8 is
     * returned, while stores loaded before it stay in place.
     */
    private static int initStores(Context context) {
        synchronized (lock) {
            storesDirty = false;
            if (notesStore == null || !notesStore.isReady()) {
                notesStore = new NoteFolder("##notes/", "notes/");
                if (!notesStore.load(context)) {
                    notesStore = null;
                    return 7;
                }
            } else {
                notesStore.pathCache.clear();
            }
            if (trashStore == null || !trashStore.isReady()) {
                trashStore = new NoteFolder("##trashbox/", "trash/");
                if (!trashStore.load(context)) {
                    trashStore = null;
                    return 9;
                }
            } else {
                trashStore.pathCache.clear();
            }
            if (archiveStore == null || !archiveStore.isReady()) {
                archiveStore = new NoteFolder("##archive/", "archive/");
                if (!archiveStore.load(context)) {
                    archiveStore = null;
                    return 8;
                }
            } else {
                archiveStore.pathCache.clear();
            }
        }
        if (storesDirty) {
            Account account = Account.current();
            if (account != null) {
                synchronized (account.syncLock) {
                    // drop sync entries whose notes no longer exist; flush after leaving the storage lock
                    boolean needFlush = false;
                    synchronized (lock) {
                        Iterator<Map.Entry<String, SyncEntry>> it =
                            account.entries.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, SyncEntry> entry = it.next();
                            String key = entry.getKey();
                            if (notesStore.find(key) != null || archiveStore.find(key) != null)
                                continue;
                            it.remove();
                            needFlush = true;
                        }
                    }
                    if (needFlush)
                        account.flush(true);
                }
            }
        }
        return 0;
    }

    /**
     * Roots get their label; other paths get the sanitized display name of their folder part,
     * without the root.
     */
    public static String folderDisplayName(Context context, String path) {
        return isSpecialFolder(path) ? specialFolderLabel(context, path) : FileUtils.sanitize(displayName(context, stripFolder(path)));
    }

    /**
     * True for the three roots and for "$$$$" group headers.
     */
    public static final boolean isFolderFlag(String path) {
        if (isSpecialFolder(path)) return true;
        return stripFolder(path).startsWith("$$$$");
    }

    public static NoteFolder getArchiveStore() {
        return archiveStore;
    }

    /**
     * Compares case-insensitively with the localized labels and with the literal names "all" and
     * "unfiled", which are the "##all" and "##unfiled" constants without their "##".
     */
    public static boolean isSpecialName(Context context, String path) {
        return path.equalsIgnoreCase(context.getString(R.string.str_notes)) || path.equalsIgnoreCase(context.getString(R.string.str_archive)) || path.equalsIgnoreCase(context.getString(R.string.str_trash)) || path.equalsIgnoreCase(context.getString(R.string.str_calendar)) || path.equalsIgnoreCase(context.getString(R.string.str_secret)) || path.equalsIgnoreCase(context.getString(R.string.all_label)) || path.equalsIgnoreCase(context.getString(R.string.str_unfiled)) || path.equalsIgnoreCase("##all".substring(2)) || path.equalsIgnoreCase("##unfiled".substring(2));
    }

    /**
     * Only user names (not starting with "##" or "$$$$") give a tag form. "Work" becomes "#Work".
     * A "$$" list such as "$$a; b" is split on ';' and each trimmed part gets '#', joined with
     * ';', giving "#a;#b". Empty parts after the first are dropped, but the first part is always
     * written.
     */
    public static String tagForName(String name) {
        if (!isUserFolder(name))
            return null;
        if (name.startsWith("$$")) {
            String[] list = FileUtils.split(name.substring(2), ';');
            StringBuilder temp = new StringBuilder(name.length() + list.length);
            temp.append('#').append(list[0].trim());
            for (int i = 1; i < list.length; i++) {
                String tag = list[i].trim();
                if (tag.length() > 0) {
                    temp.append(";#").append(tag);
                }
            }
            return temp.toString();
        } else {
            return "#" + name;
        }
    }

    public static NoteFolder getNotesStore() {
        return notesStore;
    }

    /**
     * "$$$$" alone shows the import label, and "$$$$Work" shows "Work". User names show their tag
     * form. Ungrouped "##" names show their localized all or unfiled label, or the name without
     * "##". Grouped names show the group, a slash and the rest of the sanitized name, with all and
     * unfiled forms localized.
     */
    public static final String displayName(Context context, String folderName) {
        if (folderName.startsWith("$$$$")) {
            if (folderName.length() == 4) return context.getString(R.string.str_import_bt);
            else return folderName.substring(4);
        }
        String folderName1 = tagForName(folderName);
        if (folderName1 != null) {
            return folderName1;
        }
        String folder = extractFolderName(folderName);
        if (folder == null) return folderName.equals("##all") ? context.getString(R.string.all_label) : folderName.equals("##unfiled") ? context.getString(R.string.str_unfiled) : folderName.substring(2);
        String rootFolderName = "##" + FileUtils.sanitize(folderName);
        if (rootFolderName.equals("##all")) return folder + "/" + context.getString(R.string.all_label);
        else if (rootFolderName.equals("##unfiled")) return folder + "/" + context.getString(R.string.str_unfiled);
        return folder + "/" + rootFolderName.substring(2);
    }

    /**
     * Anything not starting with "##" or "$$$$" is a user folder, so names starting with "$$" and
     * then other text still count.
     */
    public static boolean isUserFolder(String name) {
        return !name.startsWith("##") && !name.startsWith("$$$$");
    }

    public static final boolean hasPending() {
        return notesStore.pending || archiveStore.pending || trashStore.pending;
    }

    /**
     * Stricter than isUserFolder: any "$$" start is internal.
     */
    public static boolean isNotInternal(String target) {
        return !target.startsWith("##") && !target.startsWith("$$");
    }

    /**
     * Returns the text after the first slash, or the whole string when there is no slash or the
     * slash is last. "##notes/##Work" gives "##Work", while "##notes/" stays "##notes/".
     */
    public static String stripFolder(String folder) {
        String validCategoryStr = folder;
        int idx = validCategoryStr.indexOf('/');
        if (idx == -1 || idx == validCategoryStr.length() - 1) return folder;
        return validCategoryStr.substring(idx + 1);
    }

    /**
     * All three stores must be loaded.
     */
    public static void clearPending() {
        notesStore.pending = false;
        archiveStore.pending = false;
        trashStore.pending = false;
    }

    /**
     * Sums the index sizes of notes and archive; trash is not counted.
     */
    public static int pendingCount() {
        synchronized (lock) {
            return notesStore.index.size + archiveStore.index.size;
        }
    }

    /**
     * These prefix tests, unlike rootFolder, do not treat unknown paths as notes.
     */
    public static boolean isNotesFolder(String rootFolder) {
        return rootFolder.startsWith("##notes/");
    }

    /**
     * Adds up all three stores under the lock.
     */
    public static long totalSize() {
        synchronized (lock) {
            return notesStore.getSize() + archiveStore.getSize() + trashStore.getSize();
        }
    }

    public static boolean isArchiveFolder(String rootFolder) {
        return rootFolder.startsWith("##archive/");
    }

    /**
     * The substring calls yield "restore", "clip", "search" and "histories". These names are
     * passed to cleanDir for both temp locations, while the recorder directory is cleaned with the
     * "record." prefix.
     */
    public static void cleanTempFiles() {
        String[] cachedFiles = {"restore/".substring(0, 7), "clip/".substring(0, 4), "search/".substring(0, 6), "histories/".substring(0, 9)};
        FileUtils.cleanDir(StoragePaths.getTempFile(), null, cachedFiles);
        FileUtils.cleanDir(new File(StoragePaths.getTempDir()), null, cachedFiles);
        FileUtils.cleanDir(new File(StoragePaths.getRootDir() + "fiirecorder"), "record.", null);
    }

    // ---- Path utilities ----

    public static boolean isTrashFolder(String rootFolder) {
        return rootFolder.startsWith("##trashbox/");
    }

    /**
     * Joins the temp, note and third-party directories as absolute paths separated by ';'.
     */
    public static String storagePaths() {
        return new File(StoragePaths.getTempDir()).getAbsolutePath() + ";" + new File(StoragePaths.getFiinoteDir()).getAbsolutePath() + ";" + new File(StoragePaths.getThirdPartyDirectory()).getAbsolutePath();
    }

    /**
     * Returns one of three literals, with notes as the default for any other input. That is why
     * callers can compare its results with ==.
     */
    public static String rootFolder(String folder) {
        return folder.startsWith("##archive/") ? "##archive/" : folder.startsWith("##trashbox/") ? "##trashbox/" : "##notes/";
    }

    /**
     * When the public and private caches are the same directory, it is counted once. The size of
     * record.mp3 is subtracted, and File.length gives 0 when that file does not exist.
     */
    public static long totalStorageBytes() {
        File public_cache = StoragePaths.getTempFile();
        File private_cache = new File(StoragePaths.getTempDir());
        File record = new File(StoragePaths.getRootDir() + "fiirecorder");
        long ret = 0;
        if (public_cache.equals(private_cache))
            ret = (folderSize(public_cache) + folderSize(record) - (new File(record, "record.mp3")).length());
        else
            ret = (folderSize(public_cache) + folderSize(private_cache) + folderSize(record) - (new File(record, "record.mp3")).length());
        return ret;
    }

    /**
     * Maps a root to the directory names that initStores gives each NoteFolder.
     */
    public static String rootDir(String rootFolder) {
        return rootFolder.startsWith("##archive/") ? "archive/" : rootFolder.startsWith("##trashbox/") ? "trash/" : "notes/";
    }

    public static NoteFolder getFolder(String filePath) {
        return storeForPath(filePath);
    }

    /**
     * A null or unknown path falls back to the notes store.
     */
    public static NoteFolder storeForPath(String filePath) {
        if (filePath != null) {
            if (filePath.startsWith("##archive/")) return archiveStore;
            if (filePath.startsWith("##trashbox/")) return trashStore;
        }
        return notesStore;
    }

    /**
     * Deletes both temp locations and the "record." files in the recorder directory.
     */
    public static void deleteAll() {
        FileUtils.delete(StoragePaths.getTempFile());
        FileUtils.delete(new File(StoragePaths.getTempDir()));
        FileUtils.cleanDir(new File(StoragePaths.getRootDir() + "fiirecorder"), "record.", null);
    }

    // ---- Misc helpers ----

    public static void resetAll() {
        // Passes true as cloudDisconnect to resetStorage.
        resetStorage(true);
    }

    /**
     * Drops only the last extension, and only when the dot is not the first character:
     * "notes.v2.txt" gives "notes.v2", and ".hidden" stays as it is.
     */
    public static String fileBaseName(String title) {
        title = FileUtils.sanitize(title);
        int i = title.lastIndexOf('.');
        if (i > 0) title = title.substring(0, i);
        return title;
    }

    /**
     * Refreshes notes and archive, not trash, and only when AdHelper has no instance or requests a
     * refresh.
     */
    public static void refreshStores() {
        synchronized (lock) {
            if (AdHelper.instance == null || AdHelper.instance.needsRefresh) {
                notesStore.refresh();
                archiveStore.refresh();
            }
        }
    }

    /**
     * Returns the text between "##" and the first slash, trimmed: "##Work/old" gives "Work". It
     * returns null with no "##" start, with no slash after index 2 ("##/x"), with a blank name
     * ("## /x") or with no slash at all ("##old").
     */
    public static String extractFolderName(String subpath) {
        String folderName = null;
        if (subpath.startsWith("##")) {
            int idx = subpath.indexOf('/');
            if (idx > 2) {
                folderName = subpath.substring(2, idx);
                folderName = folderName.trim();
                if (folderName.length() == 0)
                    folderName = null;
            }
        }
        return folderName;
    }

    /**
     * Roots matched by reference are not stored as the last folder.
     */
    static void rememberFolder(String folder) {
        if (!isSpecialFolder(folder))
            AppSettings.setLastFolder(folder);
    }
}
