/*
 * Evaluator returning the square root of x; NaN when x is negative.
 */
package com.selrara.fiinote.editor.core.calc;

final class SqrtFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.sqrt(x);
	}
}
