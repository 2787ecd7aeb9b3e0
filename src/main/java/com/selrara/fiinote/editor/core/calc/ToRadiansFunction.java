/*
 * Converts degrees to radians, registered as rad; the keypad wraps trigonometric arguments in it.
 */
package com.selrara.fiinote.editor.core.calc;

final class ToRadiansFunction implements Evaluator
{
	@Override
	public final double evaluate(double x)
	{
		return Math.toRadians(x);
	}
}
