/*
 * Evaluator returning the tangent of x in radians, registered as tan.
 */
package com.selrara.fiinote.editor.core.calc;

final class TanFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.tan(x);
	}
}
