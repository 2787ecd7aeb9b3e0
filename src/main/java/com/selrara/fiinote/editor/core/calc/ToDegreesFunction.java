/*
 * Converts radians to degrees, registered as deg; the keypad wraps inverse trigonometric results
 * in it.
 */
package com.selrara.fiinote.editor.core.calc;

final class ToDegreesFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.toDegrees(x);
	}
}
