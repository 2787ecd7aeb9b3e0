package com.selrara.fiinote.layout;

import android.view.View;

/**
 * A handler that ViewInflater runs on every inflated layout; it resizes the views of the layouts
 * it owns and ignores other layout ids.
 */
public interface ViewConfigurer {
	void applyLayout(View view, int layoutId);
}
