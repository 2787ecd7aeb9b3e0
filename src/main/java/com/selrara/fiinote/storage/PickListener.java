package com.selrara.fiinote.storage;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.dialog.NewItemDialog;

/**
 * Handles the choice of a target folder for moving notes. The "$$$$" slot of a root first asks
 * for the name of a new folder (or group, when not findFolderBatch).
 */
final class PickListener
  implements DialogInterface.OnClickListener
{
  final String[] folders;
  final boolean findFolderBatch;
  final Context context;
  final CategoryFragment category;
  final NoteFolder store;
  final String currentFolder;
  final String[] names;

  PickListener(String[] folders, boolean findFolderBatch, Context context, CategoryFragment category, NoteFolder store, String currentFolder, String[] names)
  {
    this.folders = folders;
    this.findFolderBatch = findFolderBatch;
    this.context = context;
    this.category = category;
    this.store = store;
    this.currentFolder = currentFolder;
    this.names = names;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if ("$$$$".equals(NoteStorage.stripFolder(folders[which])))
      new NewItemDialog(context, NoteStorage.rootFolder(folders[which]), new PickNameCallback(this), findFolderBatch, null).show();
    else
      NoteStorage.showNoteMoveDialog(context, category, store, currentFolder, folders[which], names);
    dialog.dismiss();
  }
}
