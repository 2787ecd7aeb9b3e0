/*
 * A sheet cell node holding a position collector and a float value, with a shared static pool.
 * obtain takes the pool's tail and resets its fields, or allocates a new cell when the pool is
 * empty. recycle moves a whole list into the pool and empties it.
 */
package com.selrara.fiinote.storage;

import com.selrara.fiinote.util.ItemList;
import com.selrara.fiinote.util.ItemNode;
import com.selrara.fiinote.util.LinkCollector;

public final class CalcCell
  extends ItemNode
{
  private static ItemList pool = new ItemList();
  public LinkCollector position = new LinkCollector();
  public transient int row;
  public transient int column;
  public float value;

  // Reuses a pooled cell when one is available.
  public static CalcCell obtain()
  {
    if (pool.size == 0) {
      return new CalcCell();
    }
    CalcCell cell = (CalcCell)pool.tail;
    cell.position.count = 0;
    cell.value = 0.0F;
    cell.row = 0;
    cell.column = 0;
    pool.remove(cell);
    return cell;
  }

  public static void recycle(ItemList list)
  {
    pool.addAll(list);
    list.clear();
  }
}
