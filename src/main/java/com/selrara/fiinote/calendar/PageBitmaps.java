package com.selrara.fiinote.calendar;

import android.graphics.Bitmap;

/**
 * Pictures of the previous (first) and next (second) month, drawn while a page is pulled aside.
 * count has bit 1 set while first is current and bit 2 while second is; 0 marks both stale.
 */
final class PageBitmaps {
	public Bitmap first;
	public Bitmap second;
	public int count;
}
