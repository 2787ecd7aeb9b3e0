/*
 * Holds a sheet's modified time, value and cells; getValue also hands every cell to CalcCell's
 * pool, leaving rows empty.
 */
package com.selrara.fiinote.storage;

import com.selrara.fiinote.util.ItemList;

public final class CalcSheet
{
  public long modified;
  public ItemList rows = new ItemList();
  public float value;

  public final float getValue()
  {
    CalcCell.recycle(rows);
    return value;
  }
}
