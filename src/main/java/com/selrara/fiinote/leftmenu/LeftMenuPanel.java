/*
 * Wires up the left menu of the note editor. Eight items open fixed folders through
 * ItemClickListener, four buttons get listeners that read this panel's spinner, and the spinner
 * switches between the star-only and show-all lists. The spinner's selected position, 0 or 1, is
 * shared state: ApplyQueryClickListener, SearchClickListener and InsertImageClickListener read it
 * to choose request codes, and SortSpinnerListener uses scrollView to scroll the menu.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.ScrollView;
import android.widget.Spinner;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class LeftMenuPanel {
    ScrollView scrollView;
    Spinner spinner;
    final FiiNote note;

    /**
     * AppSettings.currentNote must be non-null here, because it is read to set the initial spinner
     * selection.
     */
    public LeftMenuPanel(FiiNote fiiNote) {
        this.note = fiiNote;
        this.scrollView = (ScrollView) fiiNote.findViewById(R.id.scrub_position);
        // Eight folder items: "/1", "/2", "/7" and "/a" pass false (mode 4), and "/3" through "/6"
        // pass true (mode 3).
        fiiNote.findViewById(R.id.edit_query).setOnClickListener(new ItemClickListener(this, "/1", false));
        fiiNote.findViewById(R.id.disableHome).setOnClickListener(new ItemClickListener(this, "/2", false));
        fiiNote.findViewById(R.id.expand_activities_button).setOnClickListener(new ItemClickListener(this, "/3", true));
        fiiNote.findViewById(R.id.expanded_menu).setOnClickListener(new ItemClickListener(this, "/4", true));
        fiiNote.findViewById(R.id.fill).setOnClickListener(new ItemClickListener(this, "/5", true));
        fiiNote.findViewById(R.id.fill_horizontal).setOnClickListener(new ItemClickListener(this, "/6", true));
        fiiNote.findViewById(R.id.decor_content_parent).setOnClickListener(new ItemClickListener(this, "/7", false));
        fiiNote.findViewById(R.id.dimensions).setOnClickListener(new ItemClickListener(this, "/a", false));
        fiiNote.findViewById(R.id.reverse_hybrid_menu_button).setOnClickListener(new ApplyQueryClickListener(this, fiiNote));
        fiiNote.findViewById(R.id.search_bar).setOnClickListener(new SearchClickListener(this, fiiNote));
        fiiNote.findViewById(R.id.navigation_bar_item_icon_container).setOnClickListener(new InsertImageClickListener(this, fiiNote));
        fiiNote.findViewById(R.id.up).setOnClickListener(new CloseAndSyncClickListener(this, fiiNote));
        // The order of this array sets the positions: 0 is star-only and 1 is show-all, and the
        // listeners rely on this mapping.
        String[] items = new String[]{fiiNote.getString(R.string.IDS_SHOW_STAR_ONLY), fiiNote.getString(R.string.IDS_SHOW_ALL)};
        this.spinner = (Spinner) fiiNote.findViewById(R.id.gone);
        this.spinner.setAdapter(new SelectableArrayAdapter(fiiNote, R.layout.nfc_picker_b, 16908308, items));
        // View mode 4 selects position 0 (star-only). Any other mode selects 1, for example mode 3
        // gives show-all.
        int i = AppSettings.currentNote.getViewMode() == 4 ? 0 : 1;
        this.spinner.setSelection(i);
        this.spinner.setOnItemSelectedListener(new SortSpinnerListener(this, fiiNote));
    }
}
