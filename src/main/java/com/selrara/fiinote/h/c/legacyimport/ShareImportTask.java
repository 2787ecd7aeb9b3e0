/*
 * Background task for the share import: execute imports a directory's entries into a new note
 * folder, or a single file into ##unfiled, through ShareFileImporter.importChunks, and onResult
 * hands the first note title and the target folder path to ShareImportResult.
 */
package com.selrara.fiinote.h.c.legacyimport;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.account.Account;

import java.io.File;

final class ShareImportTask implements Task {
    final ShareImportCallback importer;
    final String charset;
    final TaskProgressDialog progressDialog;

    String noteTitle;
    String targetFolder;

    ShareImportTask(ShareImportCallback shareImportCallback, String str, TaskProgressDialog taskProgressDialog) {
        this.importer = shareImportCallback;
        this.charset = str;
        this.progressDialog = taskProgressDialog;
        this.noteTitle = null;
    }

    private Boolean importFiles() {
        try {
            // One 600003-byte buffer is reused for every file; importChunks starts each file with
            // no carried bytes.
            final byte[] bytes = new byte[600003];
            try {
                Thread.sleep(1000);
            } catch (final Exception ex) {
            }
            final Account account = Account.getCurrent();
            // Without a current account nothing is imported and the result is false.
            if (account == null)
                return false;
            // The account cache is locked before NoteStorage.lock.
            synchronized (account.dataCache) {
                synchronized (NoteStorage.lock) {
                    if (this.importer.file.isDirectory()) {
                        this.targetFolder = NoteStorage.buildNotePath(this.importer.context, this.importer.folder, this.importer.name);
                        for (final String name : this.importer.file.list()) {
                            // Entries are resolved against importer.name, the shared path string,
                            // and each one advances the progress bar by one.
                            final String title = ShareFileImporter.importChunks(this.importer.context, new File(this.importer.name, name), this.charset,
                                    this.importer.folder, this.targetFolder, bytes);
                            if (this.noteTitle == null && title != null)
                                this.noteTitle = title;
                            this.progressDialog.incrementProgressBy(1);
                        }
                        // The folder is only created when at least one entry yielded a note title;
                        // otherwise create is not called.
                        if (this.noteTitle != null) {
                            this.importer.folder.refresh();
                            this.importer.folder.refresh();
                            this.importer.folder.create(null, this.targetFolder, 0, null);
                            this.importer.folder.refresh();
                        }
                    } else {
                        this.targetFolder = "##unfiled";
                        this.noteTitle = ShareFileImporter.importChunks(this.importer.context, this.importer.file, this.charset, this.importer.folder,
                                this.targetFolder, bytes);
                    }
                }
            }
            return true;
        } catch (final Throwable ex2) {
            return false;
        }
    }

    @Override
    public Object execute() {
        return importFiles();
    }

    @Override
    public void onResult(final Object result) {
        ShareImportResult.showImportResult(this.importer.context, (Boolean) result, this.noteTitle, this.importer.folder.getPath() + this.targetFolder, false);
    }
}
