package com.selrara.fiinote.android;

import java.util.List;

/**
 * Receives what is entered on a LockPatternViewEx.
 */
public interface LockInputListener {

    /**
     * The OK key was pressed in number mode.
     */
    void onNumberEntered(String number);

    /**
     * A pattern was drawn and the finger lifted; the points are in the order they were joined.
     */
    void onPatternEntered(List<LockPoint> pattern);

    /**
     * A digit was added or removed in number mode; an empty string means nothing is entered.
     */
    void onNumberChanged(String number);
}
