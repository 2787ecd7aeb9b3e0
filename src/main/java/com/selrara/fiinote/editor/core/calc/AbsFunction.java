/*
 * Evaluator that returns the absolute value of x, registered as abs.
 */
package com.selrara.fiinote.editor.core.calc;

final class AbsFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.abs(x);
	}
}
