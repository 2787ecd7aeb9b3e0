/*
 * A function from one double input to a double result.
 */
package com.selrara.fiinote.editor.core.calc;

public interface Evaluator {
    double evaluate(double random);
}
