/*
 * Expandable folder row in the category tree: a folder icon, a label and an optional trailing
 * arrow button. The owning fragment builds and binds rows and assigns childView, the container of
 * sub-rows whose visibility is the expanded state. setExpanded keeps that state in step with the
 * folder icon, the arrow and the fragment's rowBuilder.expandedKeys. It also keeps the app-wide
 * saved expanded folder in AppSettings up to date.
 */
package com.selrara.fiinote.category;

import android.graphics.Color;
import com.wallet.univer.R;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.FixedFolders;
import com.selrara.fiinote.storage.NoteStorage;

import java.util.Iterator;

public final class FolderRowView extends LinearLayout implements RowElement {
    public FolderRowView parentRow;
    public ImageView iconView;
    public TextView labelView;
    public ImageView arrowView;
    public View childView;
    private String path;
    private int level;
    private int indent;
    /**
     * The fragment hosting the row. Its host activity decides the indent and the arrow behaviour,
     * and its rowBuilder holds the expanded keys.
     */
    CategoryFragment owner;
    public FolderRowView(CategoryFragment fragment) {
        super(fragment.host);

        // Same 32dp HomeActivity indent as FolderItemView, so both row kinds line up.
        indent=(fragment.host instanceof HomeActivity)?(int) (32* AppSettings.density): 0;
        this.owner=fragment;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.setBackgroundResource(R.drawable.link_background);
        this.setClickable(true);
        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(params);
        // The whole row is one click target. The arrow is a separate view with its own listener,
        // set in bind.
        this.setOnClickListener(new RowClickListener(this));



        this.iconView = new ImageView(fragment.host);
        params = new LinearLayout.LayoutParams(-2, -2);
        params.topMargin = params.bottomMargin = (int)(12.0F* AppSettings.density);
        params.gravity=Gravity.CENTER;
        this.iconView.setLayoutParams(params);
        this.iconView.setScaleType(ImageView.ScaleType.CENTER);


        this.labelView = new TextView(fragment.host);
        params = new LinearLayout.LayoutParams(0, -2);
        params.topMargin = params.bottomMargin = (int)(12.0F* AppSettings.density);
        params.weight =1;
        params.gravity=Gravity.CENTER_VERTICAL;
        this.labelView.setLayoutParams(params);
        this.labelView.getPaint().setTextSize(14.0F*AppSettings.density);
        this.labelView.setPadding((int)(11.0F*AppSettings.density), 0, 0, 0);

        this.arrowView = new ImageView(fragment.host);
        this.arrowView.setBackgroundResource(R.drawable.link_background);
        params = new LinearLayout.LayoutParams((int)(45.0F*AppSettings.density), -1);
        this.arrowView.setPadding((int)(6.0F*AppSettings.density), 0, 0, 0);
        this.arrowView.setLayoutParams(params);
        this.arrowView.setScaleType(ImageView.ScaleType.CENTER);




        this.addView(this.iconView);

        this.addView(this.labelView);

        this.addView(this.arrowView);
    }

    @Override
    public void accept(RowVisitor visitor) {
        visitor.visit(this);
    }

    public FolderRowView bind(FolderRowView parent, CharSequence label, int level, String path) {
        this.parentRow = parent;
        this.path = path;
        // childView is cleared on every bind. isExpanded and setExpanded dereference it, so it
        // must be assigned after bind and before either is called.
        this.childView = null;
        this.level = level;


        this.setPadding(indent+(int)(16.0F*AppSettings.density)*level, 0, 0, 0);
        this.labelView.setText(label);
        this.labelView.setTextColor(Color.BLACK);
        this.iconView.setImageResource(R.drawable.ic_folder_closed);

        // Outside HomeActivity, the "##notes/" root gets the layout popup button. Deeper rows
        // under "##notes/" get the fixed-folder link button. Every other row hides the arrow with
        // GONE, so the label takes the width.
        if(!(owner.host instanceof HomeActivity) && "##notes/".equals(path)) {
            arrowView.setVisibility(VISIBLE);
            this.arrowView.setImageResource(R.drawable.ic_folder_expand);
            this.arrowView.setOnClickListener(new ExpandButtonClickListener(this));
        } else if(!(owner.host instanceof HomeActivity) && level > 0 && path.startsWith("##notes/")) {
            arrowView.setVisibility(VISIBLE);
            arrowView.setImageResource(R.drawable.ic_folder_link);
            arrowView.setOnClickListener(new RowLinkClickListener(this, path));
        } else {
            arrowView.setVisibility(GONE);
        }

        return this;
    }

    public boolean isExpanded() {
        return this.childView.getVisibility() == View.VISIBLE;
    }

    public void setExpanded(boolean expanded) {
        // Expanding opens every ancestor first, recursively, so an opened folder is never inside a
        // collapsed one. Collapsing does not touch ancestors or children.
        if(expanded && this.parentRow != null) {
            this.parentRow.setExpanded(true);
        }

        this.childView.setVisibility(expanded?View.VISIBLE: View.GONE);
        iconView.setImageResource(expanded?R.drawable.ic_folder_open:R.drawable.ic_folder_closed);

        // For sub-notes rows the arrow stays visible while expanded or while the path is in the
        // fixed-folder list. Otherwise it is hidden with the row collapsed.
        if(!(owner.host instanceof HomeActivity) && this.level > 0 && this.path.startsWith("##notes/")) {
            if(!expanded && !FixedFolders.getFolders(this.owner.host).contains(this.path)) {
                this.arrowView.setVisibility(View.GONE);
            } else {
                this.arrowView.setVisibility(View.VISIBLE);
            }
        }

        if(expanded) {
            // Fixed folders are not recorded as expanded. Other folders are added to
            // expandedKeys. They are saved as the expanded folder only when they belong to the
            // notes store and are not special.
            if(!FixedFolders.getFolders(this.owner.host).contains(this.path)) {
                if(NoteStorage.getNotesStore() == NoteStorage.storeForPath(this.path) && !NoteStorage.isSpecialFolder(this.path)) {
                    AppSettings.setExpandedFolder(this.path);
                }

                this.owner.rowBuilder.expandedKeys.add(this.path);
            }
        } else {
            final RowVisitor rows=this.owner.rowBuilder;
            final String path=this.path;
            // A collapse always drops the row's own key, even for fixed folders, which were never
            // added.
            rows.expandedKeys.remove(path);
            // For special folders, keys starting with the path are removed too, so e.g. collapsing
            // "X/" also forgets an expanded "X/a/".
            if(NoteStorage.isSpecialFolder(path)) {
                final Iterator it = rows.expandedKeys.iterator();
                while(it.hasNext()) {
                    final String item = (String) it.next();
                    if(item.startsWith(path)) {
                        it.remove();
                    }
                }
            }

            // The saved expanded folder is cleared only when it is exactly this path. Collapsing
            // an ancestor leaves a saved descendant in place.
            if(this.path.equals(AppSettings.get((Context) null).expandedFolder)) {
                AppSettings.setExpandedFolder(null);
            }
        }

    }
}
