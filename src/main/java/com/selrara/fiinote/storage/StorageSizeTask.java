/*
 * May delete two folders under external storage, then calls NoteStorage.deleteAll. It adds the
 * three stores' sizes to baseSize and shows the total divided by 1024.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.os.Environment;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class StorageSizeTask
  implements Task
{
  final boolean clearTemp;
  final Context context;
  final long baseSize;

  StorageSizeTask(boolean clearTemp, long baseSize, Context context)
  {
    this.clearTemp = clearTemp;
    this.baseSize = baseSize;
    this.context = context;
  }

  private Long computeSize()
  {
    // The folder cleanup runs only when clearTemp is false.
    if (!clearTemp)
    {
      FileUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/freenote_temp/"));
      String importPath = Environment.getExternalStorageDirectory() + "/freenote/";
      File importDir = new File(importPath);
      // Only remove the folder when it carries the import marker file.
      if (importDir.exists() && new File(importDir, ".fiinote_import").exists()) {
        FileUtils.deleteRecursively(importDir);
      }
    }
    // deleteAll runs before the sizes are read, so the total reflects storage after it.
    NoteStorage.deleteAll();
    synchronized (NoteStorage.lock)
    {
      // The sum of baseSize and the notes, archive and trash store sizes is read under
      // NoteStorage.lock.
      return baseSize + NoteStorage.getNotesStore().getSize() + NoteStorage.getArchiveStore().getSize() + NoteStorage.getTrashStore().getSize();
    }
  }

  @Override
  public final Object execute()
  {
    return computeSize();
  }

  @Override
  public final void onResult(Object result)
  {
    Long size = (Long)result;
    // Integer division by 1024 drops the remainder: 5,242,880 shows as 5120 and 1,000 as 0. A null
    // result shows 0.
    DialogUtils.showInfoDialog(context, R.string.notice_title, context.getString(R.string.storage_used).replace("%s", size == null ? "0" : "" + size.longValue() / 1024L));
  }
}
