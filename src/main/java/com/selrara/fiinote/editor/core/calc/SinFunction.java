/*
 * Evaluator returning the sine of x in radians, registered as sin.
 */
package com.selrara.fiinote.editor.core.calc;

final class SinFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.sin(x);
	}
}
