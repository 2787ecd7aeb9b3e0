package com.selrara.fiinote.commonviews;

import android.view.View;

/**
 * Callback of a slide-in panel: told of a click or of the panel closing. When the panel is about to
 * close, returning false keeps it open (the flag is set when the close is forced or quiet).
 */
public interface ViewCallback {
	boolean onAction(View view, boolean flag);
}
