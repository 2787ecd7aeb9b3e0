/*
 * Carries one finished load, tagged with its request sequence, from the loader thread to the UI
 * handler.
 */
package com.selrara.fiinote.storage.loader;

import com.selrara.fiinote.storage.NoteDocument;

final class LoadResult
{
  NoteDocument page;
  int requestId;
  int position;
  String path;
  int offset;
  boolean silent;
}
