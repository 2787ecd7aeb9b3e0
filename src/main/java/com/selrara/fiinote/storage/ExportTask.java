/*
 * Runs the same copy-then-report flow as the image export, but passes false to
 * NoteStorage.copyNotes and shows long-duration toasts. After the result, only a browser screen is
 * refreshed.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.Task;

final class ExportTask
  implements Task
{
  final Context context;
  final String[] paths;
  final NoteFolder destination;
  final String name;

  ExportTask(Context context, String[] paths, NoteFolder dest, String name)
  {
    this.context = context;
    this.paths = paths;
    this.destination = dest;
    this.name = name;
  }

  @Override
  public final Object execute()
  {
    return NoteStorage.copyNotes(this.context, this.paths, this.destination, this.name, false);
  }

  @Override
  public final void onResult(Object result)
  {
    // A null result from copyNotes counts as failure, just as false does, so it still shows the
    // failure message.
    if ((result != null) && (((Boolean)result).booleanValue()))
      Toast.makeText(this.context, R.string.toast_export_done, Toast.LENGTH_LONG).show();
    else
      Toast.makeText(this.context, R.string.operation_failed, Toast.LENGTH_LONG).show();
    if ((this.context instanceof BrowserActivity))
      ((BrowserActivity)this.context).refresh(false, true);
  }
}
