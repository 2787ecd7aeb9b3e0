package com.selrara.fiinote.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * In instant mode the suggestions show as soon as the field takes focus, even when it is empty.
 */
public class InstantAutoComplete extends AutoCompleteTextView {
    public boolean instantMode;

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        return instantMode || super.enoughToFilter();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The filter result opens the drop-down once it arrives.
        if (focused && instantMode && getAdapter() != null) {
            performFiltering(getText(), 0);
        }
    }
}
