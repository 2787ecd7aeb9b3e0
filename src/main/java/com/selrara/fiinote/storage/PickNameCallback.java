package com.selrara.fiinote.storage;

import com.selrara.fiinote.dialog.NameCallback;
import com.selrara.fiinote.util.FileUtils;

/**
 * Moves the notes of a PickListener into the folder (or group) named in the new-item dialog.
 */
final class PickNameCallback
  implements NameCallback
{
  final PickListener parent;

  PickNameCallback(PickListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final void onNameSelected(String root, String name)
  {
    String target = root + (parent.findFolderBatch ? "##" : "$$$$") + FileUtils.sanitizeName(name);
    NoteStorage.showNoteMoveDialog(parent.context, parent.category, parent.store, parent.currentFolder, target, parent.names);
  }
}
