/*
 * Evaluator returning the arc tangent of x in radians, registered as atan.
 */
package com.selrara.fiinote.editor.core.calc;

final class AtanFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.atan(x);
	}
}
