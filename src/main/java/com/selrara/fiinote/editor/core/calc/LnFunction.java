/*
 * Evaluator returning the natural logarithm of x, registered as ln.
 */
package com.selrara.fiinote.editor.core.calc;

final class LnFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.log(x);
	}
}
