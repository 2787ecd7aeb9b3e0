package com.selrara.fiinote.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The input view of the app's keyboard (wxapi.FiiKeyboard): the note being written over the
 * handwriting panel, stacked top to bottom. The activities have none.
 */
public class KeyboardView extends LinearLayout {

	public KeyboardView(Context context) {
		super(context);
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
