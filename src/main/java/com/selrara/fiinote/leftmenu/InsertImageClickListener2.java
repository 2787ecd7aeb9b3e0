/*
 * Inserts an image placeholder into an EditText. The current selection is replaced with one object
 * replacement character carrying a DrawableSpan of the ic_insert_image drawable, which is loaded
 * through the host's activity resources.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.selrara.fiinote.category.DrawableSpan;

final class InsertImageClickListener2 implements OnClickListener {
    final EditText editor;

    final TextInputCallback host;

    InsertImageClickListener2(TextInputCallback textInputCallback, EditText editText) {
        this.host = textInputCallback;
        this.editor = editText;
    }

    @Override
    public final void onClick(View v) {
        Editable text = this.editor.getText();
        int st = this.editor.getSelectionStart();
        int en = this.editor.getSelectionEnd();
        // Without a selection the positions are -1, so they fall back to 0 and the image goes at
        // the start.
        if (st == -1) {
            st = 0;
        }
        if (en == -1) {
            en = 0;
        }
        // A selection made backwards has its start past its end. Swapping turns 8 and 3 into 3 and
        // 8, so replace never gets a reversed range.
        if (st > en) {
            int i = st;
            st = en;
            en = i;
        }
        // Object replacement character that carries the image span
        String item = "\ufffc";
        Drawable image = this.host.parent.activity.getResources().getDrawable(R.drawable.ic_insert_image);
        SpannableStringBuilder sb = new SpannableStringBuilder(item);
        sb.setSpan(new DrawableSpan(image, 0, LayoutParams.WRAP_CONTENT), 0, sb.length(), 33);
        text.replace(st, en, sb);
    }
}
