/*
 * Shows, hides and measures the search_badge view of the activity. findBadge must run before any
 * other method, since each of them reads badgeView, which stays null until then. Showing first
 * hides the pen panel, and hiding redraws the editor.
 */
package com.selrara.fiinote.editor.core.calc;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.wallet.univer.R;

public final class SearchBadgeController {

    private final FiiNote activity;
    private final Editor editor;
    private View badgeView;

    public SearchBadgeController(FiiNote activity, Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    public final boolean isVisible() {
        return badgeView.getVisibility() == View.VISIBLE;
    }

    public final void show() {
        // Acts only on a visibility change, so repeated calls cause no extra layout passes.
        if (badgeView.getVisibility() != View.VISIBLE) {
            activity.penPanel.hide();
            badgeView.setVisibility(View.VISIBLE);
            badgeView.requestLayout();
        }
    }

    public final void hide() {
        if (badgeView.getVisibility() == View.VISIBLE) {
            badgeView.setVisibility(View.GONE);
            activity.editor.invalidate();
        }
    }

    public final void findBadge() {
        this.badgeView = activity.findViewById(R.id.search_badge);
    }

    /**
     * The measured height is 0 until the badge has been laid out, and a GONE badge keeps its last
     * measurement.
     */
    public final int badgeHeight() {
        return this.badgeView.getMeasuredHeight();
    }

    public final void refresh() {
        // A hidden badge is not re-laid out.
        if (isVisible()) {
            this.badgeView.requestLayout();
        }
    }
}
