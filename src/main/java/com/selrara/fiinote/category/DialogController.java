package com.selrara.fiinote.category;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

/**
 * Texts of the category panel's storage lines, each led by its icon.
 */
final class DialogController {
    private DialogController() {
    }

    static CharSequence withIcon(Drawable icon, String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder("\uFFFC " + text);
        sb.setSpan(new DrawableSpan(icon, 0, 0), 0, 1, 33);
        return sb;
    }
}
