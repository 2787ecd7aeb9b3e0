/*
 * Hands out one shared factory whose every new editable is a FiiSpannableStringBuilder holding the
 * given text, so editors using it edit that class.
 */
package com.selrara.fiinote.android;

import android.text.Editable;

/**
 * Makes the editors' text buffers FiiSpannableStringBuilders.
 */
public class FiiEditableFactory extends Editable.Factory {
    private static final FiiEditableFactory instance = new FiiEditableFactory();

    public static FiiEditableFactory getInstance() {
        return instance;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        return new FiiSpannableStringBuilder(source);
    }
}
