/*
 * Clickable highlight over one replacement in the preview. A tap closes the preview and opens an
 * edit dialog for that replacement, passing along the full list and range so the preview can be
 * rebuilt.
 */
package com.selrara.fiinote.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.selrara.fiinote.editor.core.write.PendingReplacement;

final class ReplaceSpan extends ClickableSpan
{
    final ReplacePreviewDialog owner;
    private PendingReplacement replacement;
    private int color;

    public ReplaceSpan(ReplacePreviewDialog o, PendingReplacement repl, int color2)
    {
        owner = o;
        replacement = repl;
        color = color2;
    }

    @Override
    public final void onClick(View v)
    {
        // The preview's cancel listener does nothing, so closing it here applies nothing before
        // the edit dialog opens.
        owner.dialog.cancel();
        new EditCaptionDialog(owner.note, owner.editor, owner.replacements, owner.startOffset, owner.endOffset, replacement).show();
    }

    @Override
    public final void updateDrawState(TextPaint dp)
    {
        // Sets the alternating highlight behind black text instead of the usual link colour.
        dp.bgColor = color;
        dp.setColor(0xFF000000);
    }
}
