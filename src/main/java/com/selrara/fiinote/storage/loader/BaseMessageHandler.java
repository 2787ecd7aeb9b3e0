package com.selrara.fiinote.storage.loader;

/**
 * Hands a page result to the editor after the short wait that LoadMessageHandler adds to fast
 * loads, unless a newer request came in meanwhile or the editor is finishing.
 */
final class BaseMessageHandler
  implements Runnable
{
  final LoadMessageHandler owner;
  final LoadResult result;
  final int what;

  BaseMessageHandler(LoadMessageHandler owner, LoadResult result, int what)
  {
    this.owner = owner;
    this.result = result;
    this.what = what;
  }

  @Override
  public final void run()
  {
    if ((!this.owner.owner.editor.isFinishing()) && (PageLoader.getInstance().getRequestSeq() == this.result.requestId))
      this.owner.owner.editor.onPageLoaded(this.result.page, this.what == 1, this.result.position, this.result.path, this.result.offset, this.result.silent);
  }
}
