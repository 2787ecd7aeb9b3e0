/*
 * Evaluator returning the base-10 logarithm of x, registered as log.
 */
package com.selrara.fiinote.editor.core.calc;

final class Log10Function implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.log10(x);
	}
}
