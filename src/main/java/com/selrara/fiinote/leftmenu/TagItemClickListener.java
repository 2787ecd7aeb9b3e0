/*
 * Handles a tap on one tag chip. What the tap does depends on where the group sends its output.
 * With an editTarget, the tag is merged into a list of tags separated by ';'. With an
 * inlineTarget, the tag's text goes into the search input. With neither, and a FiiNote background
 * with a current note, the tag is inserted into the note itself, or the last chip opens a symbols
 * or macro dialog. The chip's index into group.tags is fixed when TagTextAdapter.bindItem creates
 * this listener.
 */
package com.selrara.fiinote.leftmenu;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.MacroDialog;
import com.selrara.fiinote.dialog.SymbolsDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ShortcutStore;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.ListMarkerSpan;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.LinkedHashSet;

final class TagItemClickListener implements View.OnClickListener {
    final TagTextAdapter adapter;
    final int position;

    TagItemClickListener(TagTextAdapter tagTextAdapter, int i) {
        this.adapter = tagTextAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        // Read before any branch, because every path except the dialog chip uses this tag's text.
        String stHashTag = (String) this.adapter.group.tags.get(this.position);
        // editTarget is checked first, so when both targets are set only the tag list is changed.
        if (this.adapter.group.inlineTarget != null || this.adapter.group.editTarget != null) {
            String label;
            if (this.adapter.group.editTarget != null) {
                Editable editableText = (Editable) this.adapter.group.editTarget.getText();
                // An empty field gets the single tag plus a trailing ';' and the caret at the end.
                // For example, tag "work" becomes "work;" when normalization leaves it unchanged.
                if (editableText.length() == 0) {
                    editableText.append(FileUtils.normalize(FileUtils.normalizeTag(stHashTag))).append(';');
                    Selection.setSelection(editableText, editableText.length());
                    return;
                }
                // Merge the tag into the existing ';'-separated list without duplicates
                String[] sp = FileUtils.split(editableText.toString().replace('\uff1b', ';'), ';');
                // The LinkedHashSet removes duplicates but keeps first-seen order. For example,
                // field "work；home" with tag "work" becomes "work;home;" if normalization leaves
                // those strings unchanged; the full-width separator was already turned into ';'.
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                for (String trim : sp) {
                    label = FileUtils.normalizeTag(trim.trim());
                    // Pieces that are empty after trimming and normalizing are dropped, such as
                    // the empty piece after a trailing ';'.
                    if (label.length() > 0) {
                        linkedHashSet.add(FileUtils.normalize(label));
                    }
                }
                linkedHashSet.add(FileUtils.normalize(FileUtils.normalizeTag(stHashTag)));
                // The trailing ';' keeps the field in the same shape as the empty-field case, and
                // the next line moves the caret to the end.
                this.adapter.group.editTarget.setText(FileUtils.join((String[]) linkedHashSet.toArray(new String[0]), ";") + ";");
                Selection.setSelection((Spannable) this.adapter.group.editTarget.getText(), this.adapter.group.editTarget.getText().length());
            } else if (this.adapter.group.inlineTarget.searchInput.isEnabled()) {
                CharSequence spannable;
                // In plain mode the label is the tag itself. Otherwise object-replacement characters from
                // the spannable become spaces, and the result is trimmed.
                if (this.adapter.group.plainMode) {
                    spannable = stHashTag;
                } else {
                    spannable = ShortcutStore.toSpannable(stHashTag, false);
                }
                label = (spannable == null ? "" : spannable).toString().replace('\ufffc', ' ').trim();
                // When search is not selected, the input's text is replaced. Then the menu opens
                // if there is a search bar; otherwise all text is selected.
                if (!this.adapter.group.inlineTarget.isSearchSelected()) {
                    this.adapter.group.inlineTarget.searchInput.setText(label);
                    if (this.adapter.group.inlineTarget.hasSearchBar()) {
                        this.adapter.group.inlineTarget.showMenu();
                    } else {
                        this.adapter.group.inlineTarget.searchInput.selectAll();
                    }
                } else if (this.adapter.group.inlineTarget.searchInput.getText().length() == 0) {
                    this.adapter.group.inlineTarget.searchInput.getText().append(label);
                    Selection.setSelection(this.adapter.group.inlineTarget.searchInput.getText(), this.adapter.group.inlineTarget.searchInput.getText().length());
                } else {
                    this.adapter.group.inlineTarget.searchInput.getText().append(" " + label);
                    Selection.setSelection(this.adapter.group.inlineTarget.searchInput.getText(), this.adapter.group.inlineTarget.searchInput.getText().length());
                }
            }
        } else if ((this.adapter.group.background instanceof FiiNote) && AppSettings.currentNote != null) {
            // The last chip (index tagCount - 1) is the one bindItem sets apart. It opens
            // SymbolsDialog in plain mode and MacroDialog otherwise, and inserts no text.
            if (this.adapter.group.tagCount - 1 == this.position) {
                if (this.adapter.group.plainMode) {
                    new SymbolsDialog(this.adapter.group.background, this.adapter.group).show();
                } else {
                    new MacroDialog(this.adapter.group.background, this.adapter.group).show();
                }
            } else if (this.adapter.group.plainMode) {
                ((FiiNote) this.adapter.group.background).hideSoftKeyboard(false);
                ((FiiNote) this.adapter.group.background).editor.categoryController.insertText(stHashTag, false, true);
                ((FiiNote) this.adapter.group.background).dataCache.togglePanel(true);
            } else {
                // Outside plain mode the tag is expanded to a spannable through ShortcutStore, and
                // its spans decide the checks below.
                FiiSpannableStringBuilder spannable = ShortcutStore.toSpannable(stHashTag, false);
                AttachmentSpan2[] spAtt = spannable.getSpans(0, spannable.length(), AttachmentSpan2.class);
                // The special case applies only when the last attachment span has type 1 and
                // content starting with "0_".
                if (spAtt.length > 0 && spAtt[spAtt.length - 1].type == 1 && spAtt[spAtt.length - 1].content != null && ((String) spAtt[spAtt.length - 1].content).startsWith("0_")) {
                    ListMarkerSpan[] spListMarker = spannable.getSpans(0, spannable.length(), ListMarkerSpan.class);
                    if (spListMarker.length > 0 && spListMarker[spListMarker.length - 1].kind == 6) {
                        // The marker's symbol is the attachment content after its two-character
                        // "0_" prefix.
                        spListMarker[spListMarker.length - 1].symbol = ((String) spAtt[spAtt.length - 1].content).substring(2);
                        // The index in the current folder's store plus one becomes groupCount, so
                        // a result of -1 gives 0.
                        spListMarker[spListMarker.length - 1].groupCount = NoteStorage.storeForPath(AppSettings.currentFolder).indexOf(spListMarker[spListMarker.length - 1].symbol, AppSettings.currentNote.pageName) + 1;
                        // When addMarker returns false, the copy_sucess message is shown and
                        // nothing is inserted.
                        if (!AppSettings.currentNote.addMarker(spListMarker[spListMarker.length - 1])) {
                            ((FiiNote) this.adapter.group.background).showMessage(R.string.copy_sucess, 0);
                            return;
                        }
                    }
                }
                ((FiiNote) this.adapter.group.background).hideSoftKeyboard(false);
                ((FiiNote) this.adapter.group.background).editor.categoryController.insertText((CharSequence) spannable, spannable.getSpans(0, spannable.length(), FontScaleSpan.class).length > 0, true);
                // Evicts the current page from PageLoader after the text has been inserted into
                // the editor.
                PageLoader.getInstance().evict(AppSettings.currentNote.pageName);
            }
        }
    }
}
