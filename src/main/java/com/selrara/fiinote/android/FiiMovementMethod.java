package com.selrara.fiinote.android;

import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;

/**
 * Cursor keys and selection for the note editor. Touches reach it already mapped to unzoomed
 * coordinates by FiiEditText.superOnTouchEvent.
 */
public class FiiMovementMethod extends ArrowKeyMovementMethod {
    private static FiiMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) instance = new FiiMovementMethod();
        return instance;
    }
}
