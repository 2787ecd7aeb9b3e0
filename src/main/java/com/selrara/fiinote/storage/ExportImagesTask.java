/*
 * Copies the given note paths into a destination folder under a chosen name as a Task, passing
 * true as the final flag to NoteStorage.copyNotes. When the result arrives it shows a success or
 * failure toast and refreshes the screen that started the export.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;

final class ExportImagesTask
  implements Task
{
  final Context context;
  final String[] paths;
  final NoteFolder destination;
  final String name;

  ExportImagesTask(Context context, String[] paths, NoteFolder dest, String name)
  {
    this.context = context;
    this.paths = paths;
    this.destination = dest;
    this.name = name;
  }

  @Override
  public final Object execute()
  {
    return NoteStorage.copyNotes(this.context, this.paths, this.destination, this.name, true);
  }

  @Override
  public final void onResult(Object result)
  {
    // A null result and a false result are both treated as failure.
    if ((result != null) && (((Boolean)result).booleanValue()))
      FileUtils.showToast(this.context, R.string.toast_images_exported);
    else
      FileUtils.showToast(this.context, R.string.operation_failed);
    // Only a browser or editor context is refreshed; any other context gets just the toast.
    if ((this.context instanceof BrowserActivity))
      ((BrowserActivity)this.context).refresh(false, true);
    else if ((this.context instanceof FiiNote))
      ((FiiNote)this.context).editor.invalidate();
  }
}
