/*
 * Holds one cache slot: a texture resource id, its bitmap and a tint, where 0 means untinted.
 * withTint tints a copy when the entry is already tinted, leaving the original untouched, and
 * otherwise, or if copying throws, tints the bitmap in place and returns this entry.
 */
package com.selrara.fiinote.brush;

import android.graphics.Bitmap;

import com.selrara.fiinote.util.FileUtils;

final class CacheEntry {
   public Bitmap bitmap;
   public int resId;
   public int tint;

   public CacheEntry(int resId, Bitmap bitmap, int tint) {
      this.resId = resId;
      this.bitmap = bitmap;
      this.tint = tint;
   }

   public final CacheEntry withTint(int color) {
      if(this.tint != 0) {
         try {
            Bitmap copy = this.bitmap.copy(this.bitmap.getConfig(), true);
            FileUtils.applyTint(copy, color);
            return new CacheEntry(this.resId, copy, color);
         } catch (Throwable ignored) {
         }
      }

      this.tint = color;
      FileUtils.applyTint(this.bitmap, color);
      return this;
   }
}
