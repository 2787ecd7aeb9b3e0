package com.selrara.fiinote.category;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The rows under a folder row; the folder row shows or hides it when it opens or closes.
 */
public final class FolderChildList extends LinearLayout implements RowElement {

    public FolderChildList(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Hands every row back to the visitor, then lets them go.
     */
    @Override
    public void accept(RowVisitor visitor) {
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row instanceof RowElement) {
                ((RowElement) row).accept(visitor);
            }
        }
        removeAllViews();
        visitor.visit(this);
    }
}
