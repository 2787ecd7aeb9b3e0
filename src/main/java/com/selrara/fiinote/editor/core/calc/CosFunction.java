/*
 * Evaluator returning the cosine of x in radians, registered as cos.
 */
package com.selrara.fiinote.editor.core.calc;

final class CosFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.cos(x);
	}
}
