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
    // The notes are copied into the chosen folder, which keeps its colour, template and sort
    // order.
    NoteStorage.showFolderPicker(parent.context, parent.path, parent.titles[position], parent.paths);
  }
}
