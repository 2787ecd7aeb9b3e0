package com.selrara.fiinote.text;

import android.view.View;

/**
 * A span that acts when its character is tapped in the editor.
 */
public interface ActionSpan {
	void onClick(View v);
}
