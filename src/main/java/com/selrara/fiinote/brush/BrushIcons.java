/*
 * Chooses a brush's toolbar icon; the dark flag picks the white or black pencil.
 */
package com.selrara.fiinote.brush;

import com.wallet.univer.R;

/**
 * Toolbar icons of the brushes.
 */
public final class BrushIcons {

	public static int getIcon(int brush, boolean dark) {
		// Type 20 is the eraser's type, and its icon is the same for both themes.
		if (brush == 20) {
			return R.drawable.tb_pencil_cutter;
		}
		return dark ? R.drawable.ic_pencil_white_24dp : R.drawable.ic_pencil_black_24dp;
	}
}
