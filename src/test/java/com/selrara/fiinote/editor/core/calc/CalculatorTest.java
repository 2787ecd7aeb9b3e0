/*
 * Exercises the calculator two ways: a column block of note text summed by
 * CalcBlockEditor.recalculate into a CalcSheet of rows, and single expressions run through one
 * shared ExpressionParser, whose pos field marks where parsing stopped.
 */
package com.selrara.fiinote.editor.core.calc;

import static org.junit.Assert.assertEquals;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.CalcCell;
import com.selrara.fiinote.storage.CalcSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	private final ExpressionParser parser = new ExpressionParser();

	private double eval(String expression) {
		return parser.setInput(expression, 0, expression.length()).parse();
	}

	@Test
	public void columnLinesAreSummedInTheNote() {
		// * acts on the last term only (-1.5*2); the result line under the rule is not added.
		FiiSpannableStringBuilder text = new FiiSpannableStringBuilder("shopping\n+12.5\n+2*3\n-1.5\n*2\n--------------\n+999\n\n+1\n+1\n");
		// Worked: 12.5 + 2*3 - 1.5*2 = 12.5 + 6 - 3 = 15.5; the blank line then opens a second
		// row, 1 + 1 = 2, and the sheet totals 17.5.
		CalcSheet sheet = CalcBlockEditor.recalculate(null, text, null);
		assertEquals(2, sheet.rows.size);
		assertEquals(15.5, ((CalcCell) sheet.rows.head).value, 1e-4);
		assertEquals(2, ((CalcCell) sheet.rows.tail).value, 1e-4);
		assertEquals(17.5, sheet.getValue(), 1e-4);
	}

	@Test
	public void operatorsFollowPrecedence() {
		assertEquals(14, eval("2+3*4"), 0);
		assertEquals(20, eval("(2 + 3) * 4"), 0);
		assertEquals(3, eval("10-4-3"), 0);
		assertEquals(2, eval("8/2/2"), 0);
		// Unary minus binds looser than ^, so this is -(2^2) = -4, and ^ groups right to left:
		// 2^(3^2) = 2^9 = 512.
		assertEquals(-4, eval("-2^2"), 0);
		assertEquals(512, eval("2^3^2"), 0);
		assertEquals(0.75, eval("1.5/2"), 0);
	}

	@Test
	public void functionsAreApplied() {
		assertEquals(4, eval("sqrt(16)"), 0);
		assertEquals(0.5, eval("sin(rad(30))"), 1e-12);
		assertEquals(1, eval("COS(0)"), 0);
		assertEquals(45, eval("deg(atan(1))"), 1e-12);
		assertEquals(3, eval("log(1000)"), 1e-12);
		assertEquals(2, eval("ln(1)+abs(-2)"), 0);
	}

	@Test
	public void badInputGivesZeroAndNoPosition() {
		for (String bad : new String[] {"2+", "(2+3", "foo(2)", "*3"}) {
			// Every malformed input gives 0 and sets pos to -1.
			assertEquals(bad, 0, eval(bad), 0);
			assertEquals(bad, -1, parser.pos);
		}
		// Parsing stops without error at the first token it cannot use.
		assertEquals(1, eval("1 2"), 0);
		assertEquals(1, parser.pos);
	}
}
