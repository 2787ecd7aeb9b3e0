/*
 * Applies a line style, an arrow style or stroke-width scaling to the selection depending on the
 * tapped button, after closing the panel. If the chosen selectionHandler call returns false, a
 * scale_failed message is shown.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

import com.wallet.univer.R;

final class SpacingClickListener implements View.OnClickListener {
    final MenuClickListener host;

    SpacingClickListener(MenuClickListener listener) {
        this.host = listener;
    }

    @Override
    public final void onClick(View v) {
        this.host.menuView.activity.closePanel();
        // Holds the selectionHandler result of whichever branch runs.
        boolean handled;
        if (v.getId() == R.id.tabs_keyboard) {
            // This button also sets arrow style 0, but only the setLineStyle(0) result decides
            // whether the message appears.
            this.host.menuView.activity.editor.selectionHandler.setArrowStyle(0);
            handled = this.host.menuView.activity.editor.selectionHandler.setLineStyle(0);
        } else if (v.getId() == R.id.duplicate) {
            handled = this.host.menuView.activity.editor.selectionHandler.setLineStyle(1);
        } else if (v.getId() == R.id.duplicate_restore) {
            handled = this.host.menuView.activity.editor.selectionHandler.setLineStyle(2);
        } else if (v.getId() == R.id.bring_to_front) {
            handled = this.host.menuView.activity.editor.selectionHandler.setLineStyle(4);
        } else if (v.getId() == R.id.move_back) {
            handled = this.host.menuView.activity.editor.selectionHandler.setArrowStyle(8);
        } else if (v.getId() == R.id.tags) {
            handled = this.host.menuView.activity.editor.selectionHandler.setArrowStyle(16);
        } else if (v.getId() == R.id.up) {
            handled = this.host.menuView.activity.editor.selectionHandler.setArrowStyle(32);
        } else if (v.getId() == R.id.export) {
            // Stroke scaling factors: 0.5 halves the width, 1/1.5 undoes a 1.5 step (width 6
            // becomes 9 and back to 6), and 1.5 and 2.0 enlarge it.
            handled = this.host.menuView.activity.editor.selectionHandler.scaleStrokeWidth(0.5f);
        } else if (v.getId() == R.id.exception) {
            handled = this.host.menuView.activity.editor.selectionHandler.scaleStrokeWidth(1.0f / 1.5f);
        } else if (v.getId() == R.id.save_finish) {
            handled = this.host.menuView.activity.editor.selectionHandler.scaleStrokeWidth(1.5f);
        } else {
            handled = this.host.menuView.activity.editor.selectionHandler.scaleStrokeWidth(2.0f);
        }
        if (!handled) {
            this.host.menuView.activity.showMessage(R.string.scale_failed, 1);
        }
    }
}
