/*
 * Supplies the chip labels and click wiring for the tag rows of an ArticleTypeViewGroup. getLabel
 * shortens stored tag text for display outside plain mode. bindItem gives the last chip a fixed
 * frame color and a 40 dp width when the group writes into the note, and gives every chip a
 * TagItemClickListener for its index.
 */
package com.selrara.fiinote.leftmenu;

import android.view.ViewGroup;

import com.selrara.fiinote.commonviews.RectItemBinder;
import com.selrara.fiinote.commonviews.RectangleTextView;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

final class TagTextAdapter extends RectItemBinder {
    final ArticleTypeViewGroup group;

    TagTextAdapter(ArticleTypeViewGroup articleTypeViewGroup) {
        this.group = articleTypeViewGroup;
    }

    @Override
    public final String getLabel(String articleText) {
        String tagText = articleText;
        if (!this.group.plainMode) {
            // Show only the part after the last "##", prefixed with '#' for tags
            int i = tagText.lastIndexOf("##");
            // A string with no "##", or one that ends with "##", is returned unchanged. For
            // example, "a##b" becomes "b", and "x$TAG:y##foo" becomes "#foo", because "$TAG:" is
            // searched for anywhere in the whole string.
            if (!(i == -1 || i == tagText.length() - 2)) {
                boolean tag = tagText.indexOf("$TAG:") != -1;
                tagText = tagText.substring(i + 2);
                if (tag) {
                    tagText = "#" + tagText;
                }
            }
        }
        return tagText;
    }

    @Override
    public final void bindItem(RectangleTextView rectangeView, int tagIdx, ViewGroup.LayoutParams layoutParams) {
        // These conditions are the same ones under which TagItemClickListener makes the last chip
        // open a dialog, so the styled chip is the dialog chip.
        if (this.group.inlineTarget == null && this.group.editTarget == null && (this.group.background instanceof FiiNote) && this.group.tagCount - 1 == tagIdx) {
            rectangeView.setFrameColor(-13388830);
            layoutParams.width = (int) (AppSettings.density * 40.0f);
        }
        rectangeView.setOnClickListener(new TagItemClickListener(this, tagIdx));
    }
}
