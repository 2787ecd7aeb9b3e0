/*
 * Evaluator returning the arc cosine of x in radians, registered as acos.
 */
package com.selrara.fiinote.editor.core.calc;

final class AcosFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.acos(x);
	}
}
