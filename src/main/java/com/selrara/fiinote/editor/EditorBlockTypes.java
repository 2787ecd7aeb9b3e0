/*
 * Static predicates that test an editor type code against fixed values. Type 2 is the handwriting
 * type; isMode2Style4 and isMode2NotStyle4 further split it by the input mode held in the shared
 * AppSettings instance, so their answers can change at run time while the other predicates depend
 * only on the code.
 */
package com.selrara.fiinote.editor;

import android.content.Context;

import com.selrara.fiinote.storage.AppSettings;

public final class EditorBlockTypes {
	public static final boolean isMode1(int type) {
		return type == 1;
	}

	public static final boolean isMode1Or7(int type) {
		return type == 1 || type == 7;
	}

	public static final boolean isMode1Or2Or7(int type) {
		return type == 1 || type == 2 || type == 7;
	}

	public static final boolean isMode2Style4(int type) {
		return type == 2 && AppSettings.getInstance((Context) null).inputMode == 4;
	}

	public static final boolean isMode2NotStyle4(int type) {
		return type == 2 && AppSettings.getInstance((Context) null).inputMode != 4;
	}

	public static final boolean isHandwriting(int type) {
		return type == 2;
	}

	/** The reading modes, 0 and the page view 6, where the text takes no input. */
	public static final boolean isViewOnly(int type) {
		return type == 0 || type == 6;
	}
}
