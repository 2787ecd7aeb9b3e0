/*
 * Evaluator returning the arc sine of x in radians, registered as asin.
 */
package com.selrara.fiinote.editor.core.calc;

final class AsinFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.asin(x);
	}
}
