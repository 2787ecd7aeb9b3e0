/*
 * Turns note entries into PageLoader requests. The static helpers submit either with no callback
 * or with the caller's listener, while loadPageChecked attaches a RequestListener so the result
 * comes back through this dispatcher's handler to its editor. Before submitting, loadPageChecked
 * may run a license and account check that can clear AppSettings.license or mark the account
 * expired.
 */
package com.selrara.fiinote.storage.loader;

import android.os.Handler;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

import java.util.Arrays;

public final class PageLoadDispatcher
{
  /**
   * Built during construction, so as a no-argument Handler it delivers on the looper of the thread
   * that creates the dispatcher.
   */
  public Handler handler = new LoadMessageHandler(this);
  FiiNote editor;
  public boolean fastMode;

  public PageLoadDispatcher(FiiNote editor)
  {
    this.editor = editor;
  }

  public static void loadPage(int requestType, NoteEntry entry)
  {
    // No listener is given, so the worker loads the page but reports nothing back; an entry with
    // accessTime 0 is passed as isNew.
    PageLoader.getInstance().submitRequest(requestType, entry.fileName, entry.folder, entry.index, entry.date, entry.layout, entry.accessTime == 0L, entry.excerpt, -1, null, -1, false, null, 0L, 0, null);
  }

  public static void loadPageWithListener(int requestType, NoteEntry entry, boolean onlyIfCached, PageLoadListener listener, String targetPath)
  {
    PageLoader.getInstance().submitRequest(requestType, entry.fileName, entry.folder, entry.index, entry.date, entry.layout, entry.accessTime == 0L, entry.excerpt, -1, null, -1, onlyIfCached, listener, 0L, 2, targetPath);
  }

  /**
   * A file load with no NoteEntry: the storage id and target path are handed straight to
   * submitRequest, and the target path becomes PageLoader.currentPath.
   */
  public static void loadFile(String fileName, String folder, String storageId, String targetPath)
  {
    PageLoader.getInstance().submitRequest(0, fileName, folder, 0, 0L, 0, false, null, -1, storageId, -1, false, null, 0L, 1, targetPath);
  }

  public final void loadPageChecked(int requestType, NoteEntry entry, long submitTime, int loadingMode, String path, int offset, boolean silent)
  {
    // Recorded before any check and before the asynchronous load starts.
    AppSettings.setCurrentNote(entry.fileName);
    // The check runs only for entries whose file is missing, whose date is past a fixed cutoff and
    // whose date is even; every other entry goes straight to submit.
    if ((entry.isFileMissing()) && (entry.date > 1385883485511L) && (entry.date % 2L == 0L))
    {
      try
      {
        // Flag 64 asks the package manager for signing certificates; a mismatch with
        // AppSettings.signature, or any exception while reading them, clears the license.
        byte[] signatureBytes = this.editor.getPackageManager().getPackageInfo(this.editor.getPackageName(), 64).signatures[0].toByteArray();
        if (!Arrays.equals(signatureBytes, AppSettings.signature))
          AppSettings.license = null;
      }
      catch (Exception e)
      {
        AppSettings.license = null;
      }
      // With a license still set, an account that is logged in and not yet expired is re-checked
      // under its lock.
      if (AppSettings.license != null)
      {
        Account account = Account.getInstance();
        if ((account != null) && (account.userName != null) && (account.token != null) && (account.serial != null) && (!account.expired))
          synchronized (account.lock)
          {
            // Tested again inside the lock, since another thread may have cleared these after the
            // outer test.
            if ((account.token != null) && (account.serial != null))
            {
              if ((account.signature != null) && (account.expiry != null))
              {
                long now = System.currentTimeMillis();
                // The account is marked expired once checkedAt is older than the fixed window, or
                // when verification of the signature over name, serial, expiry and the current
                // time fails.
                if ((now - account.checkedAt > 2592000000L) || (!FileUtils.verifySignature(account.userName + "," + account.serial + "," + account.expiry + "," + now, account.signature)))
                  account.expired = true;
              }
              else
              {
                // Without a stored signature or expiry, the token and serial are dropped and the
                // account is written out.
                account.token = null;
                account.serial = null;
                account.flush(true);
              }
            }
          }
      }
    }
    // The RequestListener routes this entry's outcome back through the handler to the editor.
    PageLoader.getInstance().submitRequest(requestType, entry.fileName, entry.folder, entry.index, entry.date, entry.layout, entry.accessTime == 0L, entry.excerpt, loadingMode, path, offset, silent, new RequestListener(this, entry), submitTime, 0, null);
  }
}
