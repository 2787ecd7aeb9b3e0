/*
 * Evaluates arithmetic over a range of a CharSequence by recursive descent. parseExpression
 * handles + and -, parseTerm handles * and /, and parseFactor handles signs, parentheses, numbers,
 * infinity, named functions and ^, each level calling the next for its operands. Callers call
 * setInput and then parse; the cursor pos and the current character advance through nextChar and
 * eat. Each level saves pos and restores it when a RuntimeException passes through, and parse
 * catches any failure, returning 0 with pos -1.
 */
package com.selrara.fiinote.editor.core.calc;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.HashMap;

/**
 * 双精度表达式解析器，支持跳过空格，可以检查错误位置
 */
public final class ExpressionParser
{
	
	/**
	 * Bounds of the range to evaluate, with end exclusive.
	 */
	private int start, end;
	private CharSequence text;
	private final NumberFormat numberFormat = CalcBlockEditor.getNumberFormat();

	/**
	 * 函数集合，可扩展
	 */
	public static HashMap<String, Evaluator> functions = new HashMap<String, Evaluator>();

	/**
	 * Character at pos, or -1 once pos reaches end.
	 */
	private int current;
	/**
	 * Cursor into text; after a successful parse it marks the end of the consumed expression
	 * without trailing blanks, and -1 means empty input or an error.
	 */
	public int pos;

	/**
	 * Skips blanks before comparing, so spaces and tabs are allowed around every token; a mismatch
	 * consumes only the blanks.
	 */
	private boolean eat(int c)
	{
		while(current == ' ' || current == '\t') // 跳过空格
		{
			nextChar();
		}
		if(current == c)
		{
			nextChar();
			return true;
		}
		return false;
	}

	private void nextChar()
	{
		// Pre-increments pos, so the start-1 set by setInput makes the first call land on start.
		current = (++pos < end) ? text.charAt(pos) : -1;
	}

	private double parseExpression() {
		double x = parseTerm();
		// If a later operand fails, pos is put back just after the last complete operand before
		// the exception is rethrown.
		int pos = this.pos;
		try
		{
			for(;;) {
				if (eat('+')) x += parseTerm(); // addition
				else if (eat('-')) x -= parseTerm(); // subtraction
				else return x;
				pos = this.pos;
			}
		}catch(RuntimeException e)
		{
			this.pos = pos;
			throw e;
		}
	}

	private double parseTerm() {
		double x = parseFactor();
		int pos = this.pos;
		try
		{
			for(;;) {
				if (eat('*')) x *= parseFactor(); // multiplication
				else if (eat('/')) x /= parseFactor(); // division
				else return x;
				pos = this.pos;
			}
		}catch(RuntimeException e)
		{
			this.pos = pos;
			throw e;
		}
	}

	private double parseFactor() {
		double x;
		int posSave = this.pos;
		try
		{
			// Signs bind looser than ^ here, so -2^2 parses as -(2^2) = -4.
			if (eat('+')) return parseFactor(); // unary plus
			if (eat('-')) return -parseFactor(); // unary minus
			posSave = this.pos;

			int startPos = this.pos;
			if (eat('('))
			{ // parentheses
				try
				{
					x = parseExpression();

					if (!eat(')'))
					{
						this.pos = startPos;
						throw new RuntimeException("No )");
					}
				}catch(RuntimeException e)
				{
					this.pos = startPos;
					throw e;
				}
			} else if ((current >= '0' && current <= '9') || (current)==CalcBlockEditor.digitChars[0] || current==CalcBlockEditor.digitChars[1] || current==CalcBlockEditor.digitChars[2] || current==CalcBlockEditor.digitChars[3]) { // numbers
				do
				{
					nextChar();
				} while ((current >= '0' && current <= '9') || (current)==CalcBlockEditor.digitChars[0] || current==CalcBlockEditor.digitChars[1] || current==CalcBlockEditor.digitChars[2] || current==CalcBlockEditor.digitChars[3]);

				try
				{
					x = numberFormat.parse(TextUtils.substring(text, startPos, pos)).doubleValue();
				} catch (Exception e)
				{
					this.pos = startPos;
					throw new NumberFormatException();
				}
			} else if(current == 0x221e) { // +INF
				nextChar();
				x = Double.POSITIVE_INFINITY;
			} else if ((current >= 'a' && current <= 'z') || (current >= 'A' && current <= 'Z')) { // functions
				while ((current >= 'a' && current <= 'z') || (current >= 'A' && current <= 'Z')) nextChar();
				String func = TextUtils.substring(this.text, startPos, this.pos);

				try
				{
					x = parseFactor();

					Evaluator f = functions.get(func.toLowerCase());
					if (f != null)
						x = f.evaluate(x);
					else
						throw new RuntimeException("Unknown function: " + func);
				}catch(RuntimeException e)
				{
					this.pos = startPos;
					throw e;
				}
			} else {
				this.pos = startPos;
				throw new RuntimeException("Unexpected: " + (char) current);
			}

			posSave = this.pos;
			// ^ is right-associative because its exponent is a full factor: 2^3^2 = 2^9 = 512.
			if (eat('^')) x = Math.pow(x, parseFactor()); // exponentiation
		}catch(RuntimeException e)
		{
			this.pos = posSave;
			throw e;
		}

		return x;
	}

	static {
		// Lookup lowercases the name, so any key added to this map must be lower case.
		functions.put("sqrt", new SqrtFunction());
		functions.put("rad", new ToRadiansFunction());
		functions.put("sin", new SinFunction());
		functions.put("cos", new CosFunction());
		functions.put("tan", new TanFunction());
		functions.put("abs", new AbsFunction());
		functions.put("deg", new ToDegreesFunction());
		functions.put("acos", new AcosFunction());
		functions.put("asin", new AsinFunction());
		functions.put("atan", new AtanFunction());
		functions.put("ln", new LnFunction());
		functions.put("log", new Log10Function());
	}

	/**
	 * 计算表达式，支持+-*\/()^，支持[start,end)子串的计算，支持函数，出错返回0
	 */
	public final double parse()
	{
		// An empty or reversed range gives 0 with pos -1.
		if(start == end)
		{
			pos = -1;
			return 0.0;
		} else {

			nextChar();
			if(current == -1)
			{
				pos = -1;
				return 0.0;
			} else {
				try 
				{
					// Text after the expression that no operator joins is not an error; the value
					// of the leading expression is returned.
					double d = parseExpression();
					
					// Steps pos back over the blanks that eat skipped; for example, in "1+2  x"
					// the parse stops at x (pos 5), and this loop leaves pos at 3, just after the
					// 2.
					if(pos>0)
					{
						char LC;
						do {
							LC = text.charAt(--pos);}
						while(pos>0 && (LC==' '||LC=='\t'));
						++pos;
					}
					return d;
				} catch(RuntimeException t)
				{
					// Any failure, such as an unknown function or an unclosed parenthesis, reports
					// 0 with pos -1.
					pos = -1;
					return 0.0;
				}
			}
		}
	}

	/**
	 * 设置解析内容及起止范围
	 * @param text 源文本
	 * @param start 起始
	 * @param end 结束
	 */
	public final ExpressionParser setInput(CharSequence text, int start, int end)
	{
		// Resets the cursor to just before start; this is needed before every parse because parse
		// moves pos forward.
		this.text = text;
		this.start = start;
		this.end = end;
		this.pos = start-1;
		return this;
	}

}
