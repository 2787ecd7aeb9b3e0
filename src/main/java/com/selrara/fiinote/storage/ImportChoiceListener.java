/*
 * Handles picking a folder title during import. A title whose folder part is "$$$$" opens a name
 * dialog under that title's root folder, and its callback builds the new target. Any other title
 * asks for confirmation before copying into that existing folder.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.NewItemDialog;

final class ImportChoiceListener
  implements DialogInterface.OnClickListener
{
  final Context context;
  final String path;
  final String[] paths;
  final boolean usePrefix;
  final String[] titles;

  ImportChoiceListener(String[] titles, Context context, String path, String[] paths)
  {
    this.titles = titles;
    usePrefix = true;
    this.context = context;
    this.path = path;
    this.paths = paths;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if ("$$$$".equals(NoteStorage.stripFolder(titles[which])))
    {
      if (usePrefix) {
        new NewItemDialog(context, NoteStorage.rootFolder(titles[which]), new PrefixedImportCallback(this), false, null).show();
      } else {
        new NewItemDialog(context, NoteStorage.rootFolder(titles[which]), new MergeImportCallback(this), true, null).show();
      }
      // On both branches, the list dialog is dismissed after the next dialog is shown.
      dialog.dismiss();
      return;
    }
    DialogUtils.showChoiceDialog(context, R.string.copy_to, NoteStorage.folderLabel(context, titles[which]), R.string.button_yes, new OverwriteConfirmListener(this, which));
    dialog.dismiss();
  }
}
