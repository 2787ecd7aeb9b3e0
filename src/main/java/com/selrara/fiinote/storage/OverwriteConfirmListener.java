package com.selrara.fiinote.storage;

import android.content.DialogInterface;

final class OverwriteConfirmListener
  implements DialogInterface.OnClickListener
{
  final ImportChoiceListener parent;
  final int position;

  OverwriteConfirmListener(ImportChoiceListener parent, int position)
  {
    this.parent = parent;
    this.position = position;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The existing folder is removed first, then the picker opens with that same title as the
    // target.
    NoteStorage.storeForPath(parent.titles[position]).deleteFolder(parent.context, NoteStorage.stripFolder(parent.titles[position]));
    NoteStorage.showFolderPicker(parent.context, parent.path, parent.titles[position], parent.paths);
  }
}
