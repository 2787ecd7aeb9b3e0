/*
 * Keeps spare point nodes in one static list so callers can reuse them: obtain takes the pool's
 * head or creates a new node, and recycle moves a whole list into the pool.
 */
package com.selrara.fiinote.canvas.element;

import com.selrara.fiinote.util.ItemList;
import com.selrara.fiinote.util.ItemNode;

public final class PointPoolItem extends ItemNode {
   private static ItemList pool = new ItemList();
   public float x;
   public float y;

   public static PointPoolItem obtain() {
      PointPoolItem pointpoolitem;
      if (pool.size == 0) {
         pointpoolitem = new PointPoolItem();
      } else {
         pointpoolitem = (PointPoolItem)pool.head;
         pool.remove(pointpoolitem);
      }

      return pointpoolitem;
   }

   public static void recycle(ItemList list) {
      pool.addAll(list);
      list.clear();
   }
}
