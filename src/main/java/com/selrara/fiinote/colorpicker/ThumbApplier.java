/*
 * Single-method callback that receives an ImageView icon to act on.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.ImageView;

public interface ThumbApplier {

	void apply(ImageView icon);
	
}
