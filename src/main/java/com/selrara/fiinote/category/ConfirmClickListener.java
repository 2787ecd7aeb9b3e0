/*
 * Asks the user to confirm before sharing a piece of text. The string resource's "%s" placeholder
 * is replaced by the text and styled as a link, and a yes/choice dialog is shown. A yes answer is
 * handled by ConfirmOkListener, which reads text and owner back from this listener.
 */
package com.selrara.fiinote.category;

import com.wallet.univer.R;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.text.AttachmentSpan2;

/*package*/ final class ConfirmClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {

        final SpannableStringBuilder sb=new SpannableStringBuilder(this.owner.host.getString(R.string.open_link_confirm));

        // Only the first "%s" is used. If the resource has none, lp is -1 and no dialog appears at
        // all.
        final int lp = TextUtils.indexOf(sb, "%s");

        if (lp != -1) {
            // Replaces the two placeholder characters; e.g. with lp 10 and text "abc", chars
            // 10..12 become "abc" and the link style then covers 10..13.
            sb.replace(lp, lp + 2, text);
            AttachmentSpan2.applyLinkStyle(sb, lp, lp + text.length());

            DialogUtils.showChoiceDialog(this.owner.host, R.string.more_info, sb, R.string.button_yes, new ConfirmOkListener(this));
        }
    }

    /*package*/ ConfirmClickListener(CategoryFragment fragment, String text) {
        super();
        this.owner = fragment;
        this.text=text;
    }

    final CategoryFragment owner;
    final String text;

}
