package com.selrara.fiinote.editor.topmenu;

import com.wallet.univer.R;
import android.content.Intent;
import android.widget.EditText;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.editor.FiiNote;

/**
 * The copy menu of the find icon. In mode 4 it acts on the selected page items: copy, cut,
 * paste, delete, share and save as a picture. Otherwise on the selected text (of the input
 * overlay in mode 5): copy, cut, paste, delete and share.
 */
final class CopyMenuCallback implements MenuItemListener {
    final MenuScrollView scroll;

    CopyMenuCallback(MenuScrollView menuView) {
        scroll = menuView;
    }

    @Override
    public final boolean onItemSelected(int index) {
        final FiiNote activity = scroll.activity;
        if (activity.editMode == 4) {
            if (index == 0) {
                activity.editor.selectionHandler.copyToClipboard(true);
            } else if (index == 1) {
                activity.editor.selectionHandler.copyToClipboard(false);
            } else if (index == 2) {
                activity.sectionItems.pasteClipboard();
            } else if (index == 3) {
                activity.editor.selectionHandler.deleteSelection();
            } else {
                // 4 shares the items as a picture, 5 saves that picture to the gallery
                activity.editor.selectionHandler.exportSelection(index == 5);
            }
            return true;
        }
        final EditText text = activity.editMode == 5 ? activity.editor.gestureHandler.textBox : activity.editor;
        final int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
        final int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
        if (index == 0) {
            text.onTextContextMenuItem(android.R.id.copy);
        } else if (index == 1) {
            text.onTextContextMenuItem(android.R.id.cut);
        } else if (index == 2) {
            text.onTextContextMenuItem(android.R.id.paste);
        } else if (index == 3) {
            if (start >= 0 && start < end) {
                text.getText().delete(start, end);
            }
        } else if (start >= 0 && start < end) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text.getText().subSequence(start, end).toString());
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_label)));
        }
        return true;
    }

    @Override
    public final void onDismiss() {
    }
}
