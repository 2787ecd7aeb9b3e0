/*
 * Handles picking a target folder from paths, then asks for confirmation before moving notes there
 * through ConfirmDeleteListener.
 */
package com.selrara.fiinote.storage;

import com.wallet.univer.R;
import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.dialog.DialogUtils;

final class OptionClickListener
  implements DialogInterface.OnClickListener
{
  final CategoryFragment category;
  final Context context;
  final String path;
  final String[] paths;
  final NoteFolder store;

  OptionClickListener(NoteFolder store, String[] paths, Context context, String path, CategoryFragment category)
  {
    this.store = store;
    this.paths = paths;
    this.context = context;
    this.path = path;
    this.category = category;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // A special folder in this same store is ignored and the list stays open. A folder in another
    // store, or any non-special folder, goes on to the confirm dialog.
    if ((store != NoteStorage.storeForPath(paths[which])) || (!NoteStorage.isSpecialFolder(paths[which])))
    {
      DialogUtils.showChoiceDialog(context, R.string.move_to, NoteStorage.folderLabel(context, paths[which]), R.string.button_yes, new ConfirmDeleteListener(this, which));
      dialog.dismiss();
    }
  }
}
