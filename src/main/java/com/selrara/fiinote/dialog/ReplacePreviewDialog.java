/*
 * Shows a read-only preview of a text range with every pending replacement applied and
 * highlighted, and applies them all on OK. The constructor copies the range from the editor and
 * replaces each pending span in the copy. It marks each one with a clickable span that opens an
 * edit dialog for that single replacement. OK hands the same list to the listener that performs
 * the edits and groups them for undo.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.TextConstants;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.write.PendingReplacement;
import com.selrara.fiinote.layout.ViewInflater;

import java.util.LinkedList;

public final class ReplacePreviewDialog
{
    /**
     * Offsets in each entry refer to the editor text before any replacement.
     */
    LinkedList<PendingReplacement> replacements;
    /**
     * Editor range shown in the preview; kept unchanged so the edit dialog can rebuild the preview
     * for the same range.
     */
    int startOffset, endOffset;
    FiiEditText editor;
    FiiNote note;
    Dialog dialog;

    private final TextView previewView;
    private final AlertDialog.Builder builder;

    public ReplacePreviewDialog(FiiNote note, FiiEditText editor, final LinkedList<PendingReplacement> reps, int soffs, int eoffs)
    {
        this.note = note;
        this.editor = editor;
        replacements = reps;
        startOffset = soffs;
        endOffset = eoffs;
        previewView = new TextView(note);
        previewView.setGravity(Gravity.TOP);
        previewView.setBackgroundColor(0xFF181818);
        previewView.setTextColor(0xFFBEBEBE);
        previewView.setLines(7);
        previewView.getPaint().setTextSize(15*AppSettings.scaledDensity);
        previewView.setLineSpacing(0, 1.2f);
        // Needed so taps on the highlighted replacements reach their click handlers.
        previewView.setMovementMethod(LinkMovementMethod.getInstance());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int p = (int)(10*AppSettings.density);
        ((android.view.ViewGroup.MarginLayoutParams) lp).bottomMargin = p;
        ((android.view.ViewGroup.MarginLayoutParams) lp).rightMargin = p;
        ((android.view.ViewGroup.MarginLayoutParams) lp).topMargin = p;
        ((android.view.ViewGroup.MarginLayoutParams) lp).leftMargin = p;
        previewView.setLayoutParams(lp);
        FrameLayout previewLayout = new FrameLayout(note);
        previewLayout.addView(previewView);
        // The preview is a styled copy of the editor range, so replacing text in it leaves the
        // note untouched.
        FiiSpannableStringBuilder sb = SpanUtils.extractRange(editor.getText(), soffs, eoffs, AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, 0.6818182f);
        sb.setLineHeight(TextConstants.lineHeight);
        // adjacent replacements get alternating highlight colours
        boolean t = false;
        for (PendingReplacement r : reps)
        {
            if (r.text != null)
            {
                // Each replacement deletes the old text, then inserts the new text at the same
                // position, shifted into preview coordinates.
                sb.replace(r.start - soffs, r.end - soffs, "");
                sb.replace(r.start - soffs, r.start - soffs, r.text);
                // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at the edges would not join
                // the highlight.
                sb.setSpan(new ReplaceSpan(this, r, t ? 0xFFFFFF00 : 0xFFBABABA), r.start - soffs, r.start - soffs + r.text.length(), 33);
                // soffs moves by each length change so later offsets still line up. With soffs
                // 100, replacing 110..114 by "xy" fills preview 10..12 and sets soffs to 102. The
                // next entry at 120..125 then lands at 18..23.
                soffs += r.end - r.start - r.text.length();
                t = t ? false : true;
            }
        }
        previewView.setText(sb);
        View titleView = ViewInflater.inflate4(note, R.layout.simple_title);
        ((TextView) titleView.findViewById(R.id.title)).setText(R.string.replace_results);
        ((Button) titleView.findViewById(R.id.ok)).setVisibility(View.GONE);
        builder = new AlertDialog.Builder(note)
        .setCustomTitle(titleView).setView(previewLayout)
        .setCancelable(false).setPositiveButton(android.R.string.ok, new ApplyReplaceListener(this, note, reps))
        .setOnCancelListener(new NoOpCancelListener2(this))
        .setNegativeButton(android.R.string.cancel, new ReplaceCancelListener(this));
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
    }

    public final void show()
    {
        dialog.show();
    }

}
