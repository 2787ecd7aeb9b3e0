/*
 * Task that builds a String from the builder's content using the current note's display settings,
 * then shares it. execute reads AppSettings.currentNote and passes its scale, contrast colour, top
 * spacing, typeface, right-to-left flag and italic flag, with the builder and position, to
 * SpanUtils.buildContent. It returns null when no note is open. onResult takes that String, runs
 * it through FileUtils.formatText and hands it to EditorIntentHandler.shareText.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.dialog.Task;

final class ContentBuildTask implements Task {
    final SpanUtils owner;
    final FiiSpannableStringBuilder builder;
    final int position;

    ContentBuildTask(SpanUtils owner, FiiSpannableStringBuilder sb, int pos) {
        this.owner = owner;
        builder = sb;
        position = pos;
    }

    @Override
    public final Object execute() {
        final NoteDocument page = AppSettings.currentNote;
        if(page != null) {
            return SpanUtils.buildContent(page.scaleFactor(0), page.getContrastColor(), page.getSpacingTop(), page.getTypeface(), page.rtl, page.isItalic(), builder, position);
        }
        return null;
    }

    @Override
    public final void onResult(Object result) {
        String text = (String)result;
        // A null result, from a missing note or from buildContent, shares nothing.
        if(text != null) {
            com.selrara.fiinote.editor.EditorIntentHandler.shareText(owner.activity, com.selrara.fiinote.util.FileUtils.formatText(text));
        }
    }
}
