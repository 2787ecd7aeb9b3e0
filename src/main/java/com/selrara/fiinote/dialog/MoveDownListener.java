/*
 * Handles a button of MacroDialog. With items checked, it moves them down as one block. It removes
 * them from the adapter, computes the insert position, has ShortcutStore apply the same move,
 * reinserts them and checks them again. With nothing checked, it opens a six-line InputDialog2 for
 * the macro text and dismisses the macro dialog.
 */
package com.selrara.fiinote.dialog;

import com.wallet.univer.R;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LeftMenu;
import com.selrara.fiinote.storage.ShortcutStore;

final class MoveDownListener implements View.OnClickListener {
    final MacroDialog owner;
    
    MoveDownListener(MacroDialog macroDialog) {
        this.owner = macroDialog;
    }
    
    @Override
    public final void onClick(View v) {
        int count = MacroDialog.getCheckedCount(this.owner.dialog);
        if (count > 0) {
            ListView listView = this.owner.dialog.getListView();
            ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
            // Notifications stay off while items are removed and reinserted, so the list refreshes
            // once at the end.
            adapter.setNotifyOnChange(false);
            SparseBooleanArray positions = listView.getCheckedItemPositions();
            int size = listView.getCount();
            Object[] items = new Object[count];
            // Ends up holding the highest checked position.
            int minPosition = 0;
            int itemIndex = count - 1;

            // Scanning from the end keeps lower positions valid while items are removed. Filling
            // items from its last slot keeps them in list order.
            for (int i = size - 1; i >= 0; i--) {
                if (positions.get(i)) {
                    if (minPosition < i) {
                        minPosition = i;
                    }
                    Object item = adapter.getItem(i);
                    items[itemIndex--] = item;
                    adapter.remove(item);
                }
            }

            // The block starts one slot below the last checked item, capped at the list end, minus
            // the removed count. Example: size 6 with 1 and 3 checked gives min(5, 6) - 2 = 3, so
            // the block sits at 3 and 4. A checked last item 5 gives 6 - 1 = 5 and stays put.
            int insertPos = (minPosition + 2) > size ? size : (minPosition + 2);
            insertPos -= count;
            // The store gets the checked positions before they are cleared.
            ShortcutStore.getInstance().moveItems(this.owner.context, positions, insertPos);
            positions.clear();

            // put the removed items back as one block and keep them checked
            int insertIndex = insertPos;
            Object[] moved = items;
            int movedCount = moved.length;
            for (int k = 0; k < movedCount; k++) {
                Object item = moved[k];
                adapter.insert(item, insertIndex);
                positions.append(insertIndex, true);
                insertIndex++;
            }

            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
            this.owner.g.updateItems(LeftMenu.getTypeNamesWithAdd());
        } else {
            FiiNote ctx = (FiiNote) this.owner.context;
            View.OnClickListener listener = new MacroRefreshListener(this);
            // The macro_title text becomes the dialog title, macro_name_hint the label, and the
            // neutral button clears the macro text.
            new InputDialog2(ctx, ctx.getString(R.string.macro_title),
                    R.string.macro_name_hint, 6, ctx.getString(R.string.macro_hint),
                    ctx.getString(android.R.string.ok),
                    new InputCallbacksImpl(ctx, listener)).show();
            this.owner.dialog.dismiss();
        }
    }
}
