/*
 * Counterpart of MoveDownListener in MacroDialog. Checked items move up as one block,
 * ShortcutStore applies the same move, and the items stay checked. With nothing checked, the
 * dialog is cancelled.
 */
package com.selrara.fiinote.dialog;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrara.fiinote.leftmenu.LeftMenu;
import com.selrara.fiinote.storage.ShortcutStore;

final class MoveUpListener implements View.OnClickListener {
    final MacroDialog owner;
    
    MoveUpListener(MacroDialog macroDialog) {
        this.owner = macroDialog;
    }
    
    @Override
    public final void onClick(View v) {
        int count = MacroDialog.getCheckedCount(this.owner.dialog);
        if (count > 0) {
            ListView listView = this.owner.dialog.getListView();
            ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
            // Notifications stay off until all removes and inserts are done.
            adapter.setNotifyOnChange(false);
            SparseBooleanArray positions = listView.getCheckedItemPositions();
            int size = listView.getCount();
            Object[] items = new Object[count];
            int itemIndex = count - 1;

            // take the checked items out; size ends up as the first checked position
            for (int i = size - 1; i >= 0; i--) {
                if (positions.get(i)) {
                    if (size > i) {
                        size = i;
                    }
                    Object item = adapter.getItem(i);
                    items[itemIndex--] = item;
                    adapter.remove(item);
                }
            }

            // The block goes one slot above the first checked item, floored at 0. Example: 2 and 4
            // checked gives 1, so they end at 1 and 2. An item checked at 0 gives -1, floored to
            // 0, so it stays on top.
            size--;
            if (0 > size) {
                size = 0;
            }
            // Moves the stored items using the original checked positions, before they are cleared
            // and re-set to the new block.
            ShortcutStore.getInstance().moveItems(this.owner.context, positions, size);
            positions.clear();

            Object[] moved = items;
            int movedCount = moved.length;
            for (int k = 0; k < movedCount; k++) {
                Object item = moved[k];
                adapter.insert(item, size);
                positions.append(size, true);
                size++;
            }

            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
            this.owner.g.updateItems(LeftMenu.getTypeNamesWithAdd());
        } else {
            this.owner.dialog.cancel();
        }
    }
}
