package com.selrara.fiinote.editor.core.calc;

/**
 * Told when the calculation blocks of the shown note have changed; canCalc says whether the editor
 * recalculates at all right now.
 */
public interface CalcCallback {
    void onCalcChanged();

    boolean canCalc();
}
