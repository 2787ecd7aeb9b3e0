package com.selrara.fiinote.storage;

import java.io.File;
import java.util.Comparator;

/**
 * Orders history snapshots, named "<millis>.note" or "<millis>.o.note", newest first. Names
 * without a time go last.
 */
final class HistoryFileComparator
  implements Comparator<File>
{
  private static long timeOf(File file)
  {
    String name = file.getName();
    int index = name.indexOf('.');
    try
    {
      return Long.parseLong(index == -1 ? name : name.substring(0, index));
    }
    catch (Exception e)
    {
      return Long.MIN_VALUE;
    }
  }

  @Override
  public final int compare(File a, File b)
  {
    return Long.compare(timeOf(b), timeOf(a));
  }
}
