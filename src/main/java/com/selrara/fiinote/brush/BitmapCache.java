/*
 * Keeps up to four decoded texture bitmaps in one shared instance, keyed by resource id and tint
 * color. load decodes an untinted texture into a slot. get returns an exact match, or derives the
 * requested tint from another entry with the same resource id through CacheEntry.withTint and
 * stores the result with put. Both get and put synchronize on the instance, and put recycles the
 * bitmaps it replaces or evicts, so callers hold the instance lock while they draw with a returned
 * bitmap.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.selrara.fiinote.util.FileUtils;

public final class BitmapCache {
   public static BitmapCache instance = new BitmapCache();
   /**
    * Slots 0 to count-1 are in use; a put into a full cache evicts one and appends at the end, so
    * later slots hold newer entries.
    */
   private CacheEntry[] entries = new CacheEntry[4];
   private int count;

   private BitmapCache() {
   }

   /**
    * Context is read only when the entry has no bitmap to decode, which is why get can pass null.
    */
   private void put(Context context, CacheEntry entry) {
      synchronized(this) {
         int i = 0;
         // an entry holding the same bitmap is moved to the end or reset to untinted
         while(i < count) {
            // The same bitmap object here means withTint tinted a cached entry in place and
            // returned it, so no new slot is taken.
            if(entry.bitmap != entries[i].bitmap) {
               i++;
               continue;
            }

            if(entry.tint != 0 && entries[i].tint != 0) {
               CacheEntry found = entries[i];
               if(i < count - 1) {
                  System.arraycopy(entries, i + 1, entries, i, count - 1 - i);
               }
               entries[count - 1] = found;
            } else {
               entries[i].tint = 0;
            }
            return;
         }

         // A matching id and tint reuses that slot: an empty entry takes the cached bitmap, or a
         // new bitmap replaces and recycles the old one. evictIndex ends as the first slot after
         // slot 0 with the same id and another tint, else 0.
         int evictIndex = 0;
         for(int j = 0; j < count; ++j) {
            if(entries[j].resId == entry.resId) {
               if(entries[j].tint == entry.tint) {
                  entries[j].tint = entry.tint;
                  if(entry.bitmap == null) {
                     entry.bitmap = entries[j].bitmap;
                  } else {
                     entries[j].bitmap.recycle();
                     entries[j].bitmap = entry.bitmap;
                  }
                  return;
               }

               if(evictIndex == 0) {
                  evictIndex = j;
               }
            }
         }

         if(entry.bitmap == null) {
            // API 11 and later decode straight into a mutable bitmap, while older versions copy
            // the decode to a mutable ARGB_8888 bitmap and recycle the original, so either way
            // tinting can change its pixels.
            if(Build.VERSION.SDK_INT >= 11) {
               BitmapFactory.Options options = new BitmapFactory.Options();
               options.inMutable = true;
               entry.bitmap = BitmapFactory.decodeResource(context.getResources(), entry.resId, options);
            } else {
               Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), entry.resId);
               entry.bitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
               decoded.recycle();
            }

            if(entry.tint != 0) {
               FileUtils.applyTint(entry.bitmap, entry.tint);
            }
         }

         // When the cache is full, the chosen slot's bitmap is recycled, the later slots shift
         // down one, and the new entry goes last.
         if(count < entries.length) {
            entries[count++] = entry;
         } else {
            entries[evictIndex].bitmap.recycle();
            if(evictIndex < count - 1) {
               System.arraycopy(entries, evictIndex + 1, entries, evictIndex, count - 1 - evictIndex);
            }
            entries[count - 1] = entry;
         }
      }
   }

   /**
    * Returns null when the id was never loaded, so callers draw nothing until load has run.
    */
   public final Bitmap get(int resId, int tint) {
      synchronized(this) {
         CacheEntry partial = null;

         for(int i = 0; i < count; ++i) {
            if(entries[i].resId == resId) {
               if(entries[i].tint == tint) {
                  return entries[i].bitmap;
               }
               if(partial == null) {
                  partial = entries[i];
               }
            }
         }

         if(partial != null) {
            CacheEntry result = partial.withTint(tint);
            put(null, result);
            return result.bitmap;
         }
      }
      return null;
   }

   public final void load(Context ctx, int resId) {
      put(ctx, new CacheEntry(resId, null, 0));
   }
}
