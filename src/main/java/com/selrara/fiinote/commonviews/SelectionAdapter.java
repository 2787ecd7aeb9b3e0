/*
 * Adapter for a PopupList that shows items as text rows. Only position 0 and up to six chosen
 * positions are clickable, and each chosen position has its own icon. Unused slots are filled with
 * index -1 and icon 0. enableActions switches to a layout whose first row holds three action
 * buttons, and it hides the default icon on row 0. The click listeners built here receive this
 * adapter and the position, and read the index fields and popupList through package access.
 */
package com.selrara.fiinote.commonviews;

import com.wallet.univer.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;

public final class SelectionAdapter extends BaseAdapter {
    public CharSequence[] items;
    /**
     * Positions that get their own icon and click handling; -1 marks an unused slot, because no
     * position matches it.
     */
    int indexA;
    int indexB;
    int indexC;
    int indexD;
    int indexE;
    int indexF;
    PopupList popupList;
    private int iconA;
    private int iconB;
    private int iconC;
    private int iconD;
    private int iconE;
    private int iconF;
    private boolean showIcons;
    private boolean withActions;
    private int firstIcon;
    private int secondIcon;
    private int thirdIcon;
    private LayoutInflater inflater;
    private Drawable selectorDrawable;

    public SelectionAdapter(Context context, CharSequence[] itemArray, int indexA2, int iconA2, PopupList popupList2, boolean showIcons2) {
        // The (byte) 0 argument selects the private overload, which sets slots B to F to -1.
        this(context, itemArray, indexA2, iconA2, popupList2, showIcons2, (byte) 0);
    }

    private SelectionAdapter(Context context, CharSequence[] itemArray, int indexA2, int iconA2, PopupList popupList2, boolean showIcons2, byte b) {
        this(context, itemArray, indexA2, iconA2, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, popupList2, showIcons2);
    }

    public SelectionAdapter(Context context, CharSequence[] itemArray, int indexA2, int iconA2, int indexB2, int iconB2, int indexC2, int iconC2, int indexD2, int iconD2, int indexE2, int iconE2, PopupList popupList2, boolean showIcons2) {
        // Five slots; slot F is left unused.
        this(context, itemArray, indexA2, iconA2, indexB2, iconB2, indexC2, iconC2, indexD2, iconD2, indexE2, iconE2, -1, 0, popupList2, showIcons2);
    }

    public SelectionAdapter(Context context, CharSequence[] itemArray, int indexA2, int iconA2, int indexB2, int iconB2, int indexC2, int iconC2, int indexD2, int iconD2, int indexE2, int iconE2, int indexF2, int iconF2, PopupList popupList2, boolean showIcons2) {
        this.items = itemArray;
        this.indexA = indexA2;
        this.iconA = iconA2;
        this.indexB = indexB2;
        this.iconB = iconB2;
        this.indexC = indexC2;
        this.iconC = iconC2;
        this.indexD = indexD2;
        this.iconD = iconD2;
        this.indexE = indexE2;
        this.iconE = iconE2;
        this.indexF = indexF2;
        this.iconF = iconF2;
        // The list's selector, cloned for each clickable view so every row keeps its own pressed
        // state.
        this.selectorDrawable = popupList2.listView.getSelector();
        this.popupList = popupList2;
        this.showIcons = showIcons2;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Turns on action mode with the given first and third icons and a fixed second icon, and
     * returns this for chaining. showIcons is cleared, so only slot positions keep visible icons.
     */
    public final SelectionAdapter enableActions(int firstIcon2, int thirdIcon2) {
        this.withActions = true;
        this.firstIcon = firstIcon2;
        this.secondIcon = R.drawable.ic_action_second;
        this.thirdIcon = thirdIcon2;
        this.showIcons = false;
        return this;
    }

    @Override
    public final int getCount() {
        return this.items.length;
    }

    private CharSequence itemAt(int position) {
        // Returns null past the end instead of throwing; a negative position still throws.
        return position >= this.items.length ? null : this.items[position];
    }

    @Override
    public final Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled views are reused, and the layout depends on withActions, so enableActions must
        // run before any rows are created.
        if (view == null) {
            view = ViewInflater.inflate3(this.inflater, this.withActions ? R.layout.selection_item_actions : R.layout.selection_item);
        }
        CharSequence charSequence = itemAt(position);
        View findViewById = view.findViewById(R.id.sel_row);
        ImageView imageView = (ImageView) view.findViewById(R.id.sel_icon);
        if (this.withActions) {
            View findViewById2 = view.findViewById(R.id.sel_actions);
            // In action mode, row 0 hides the text row, shows the three action buttons and returns
            // early, so its item text is never set.
            if (position == 0) {
                findViewById.setVisibility(View.INVISIBLE);
                findViewById2.setVisibility(View.VISIBLE);
                ImageView imageView2 = (ImageView) view.findViewById(R.id.sel_action1);
                ImageView imageView3 = (ImageView) view.findViewById(R.id.sel_action2);
                ImageView imageView4 = (ImageView) view.findViewById(R.id.sel_action3);
                imageView2.setBackgroundDrawable(this.selectorDrawable.getConstantState().newDrawable());
                imageView2.setOnClickListener(new FirstActionClickListener(this));
                imageView3.setBackgroundDrawable(this.selectorDrawable.getConstantState().newDrawable());
                imageView3.setOnClickListener(new SecondActionClickListener(this));
                imageView4.setBackgroundDrawable(this.selectorDrawable.getConstantState().newDrawable());
                imageView4.setOnClickListener(new ThirdActionClickListener(this));
                imageView2.setImageResource(this.firstIcon);
                FileUtils.styleIcon(imageView2);
                imageView3.setImageResource(this.secondIcon);
                FileUtils.styleIcon(imageView3);
                imageView4.setImageResource(this.thirdIcon);
                FileUtils.styleIcon(imageView4);
                return view;
            }
            findViewById.setVisibility(View.VISIBLE);
            findViewById2.setVisibility(View.INVISIBLE);
            // Later rows use the row and icon views inside the action layout, so the code below
            // styles those instead.
            findViewById = view.findViewById(R.id.sel_action_row);
            imageView = (ImageView) view.findViewById(R.id.sel_action_icon);
        }
        ((TextView) view.findViewById(R.id.item_text)).setText(charSequence);
        // Position 0 is always clickable. E.g. with indexA 2 and every other slot -1, rows 0 and 2
        // get handlers and row 1 stays inert.
        if (position == this.indexA || position == this.indexB || position == this.indexC || position == this.indexD || position == this.indexE || position == this.indexF || position == 0) {
            findViewById.setClickable(true);
            findViewById.setFocusable(true);
            findViewById.setBackgroundDrawable(this.selectorDrawable.getConstantState().newDrawable());
            findViewById.setOnClickListener(new ItemRowClickListener(this, position));
            // 0 is VISIBLE and 4 is INVISIBLE: slot rows always show their icon, while row 0 shows
            // the default icon only when showIcons is set.
            imageView.setVisibility((position == this.indexA || position == this.indexB || position == this.indexC || position == this.indexD || position == this.indexE || position == this.indexF || this.showIcons) ? 0 : 4);
            imageView.setFocusable(true);
            // The first matching slot wins, so a position listed twice gets the earlier slot's
            // icon.
            imageView.setImageResource(position == this.indexA ? this.iconA : position == this.indexB ? this.iconB : position == this.indexC ? this.iconC : position == this.indexD ? this.iconD : position == this.indexE ? this.iconE : position == this.indexF ? this.iconF : R.drawable.ic_item_default);
            imageView.setBackgroundResource(R.drawable.icon_button_background);
            FileUtils.styleIcon(imageView);
            imageView.setOnClickListener(new ItemIconClickListener(this, position));
        } else {
            // Resets clickability, background and icon so a recycled view from a clickable row
            // doesn't carry them over.
            findViewById.setClickable(false);
            findViewById.setFocusable(false);
            findViewById.setBackgroundDrawable(null);
            imageView.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
