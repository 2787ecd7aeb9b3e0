/*
 * Builds a "##" target under root from the chosen name and opens the folder picker with it. For
 * example, root "##notes/" and a name that sanitizeName leaves as "Work" give "##notes/##Work".
 */
package com.selrara.fiinote.storage;

import com.selrara.fiinote.dialog.NameCallback;
import com.selrara.fiinote.util.FileUtils;

final class PrefixedImportCallback
  implements NameCallback
{
  final ImportChoiceListener parent;

  PrefixedImportCallback(ImportChoiceListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final void onNameSelected(String root, String name)
  {
    String suffix = "##" + FileUtils.sanitizeName(name);
    NoteStorage.showFolderPicker(parent.context, parent.path, root + suffix, parent.paths);
  }
}
