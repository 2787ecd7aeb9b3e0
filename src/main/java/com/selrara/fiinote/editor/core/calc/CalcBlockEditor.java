/*
 * Maintains calculator blocks inside note text: a block is a run of lines led by an operator, a
 * line of dashes is a rule, and the row under a rule shows the running total. recalculate walks
 * the whole text and evaluates each operand with the one shared ExpressionParser. It rewrites rows
 * into a fixed 14-char layout with gray, red or cleared colors, shifts the caret through every
 * rewrite, and returns a CalcSheet of cells with their offsets, totals and attached tags. The
 * insert methods are editing commands that type tags, numbers, operators, results and newlines in
 * that same layout; all except insertTag edit through replaceWithSequence. getNumberFormat lazily
 * builds the shared formatter that both prints totals and parses them back, and fills digitChars,
 * which insertOperator reads.
 */
package com.selrara.fiinote.editor.core.calc;

import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.CalcCell;
import com.selrara.fiinote.storage.CalcSheet;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.FormatElement;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.util.CalcHistory;
import com.selrara.fiinote.wxapi.InputHost;

import java.text.NumberFormat;

public final class CalcBlockEditor {

	/**
	 * recalculate reads parser.pos right after parse to learn where the operand ended, so it
	 * relies on this single static instance not being used in between.
	 */
	private static final ExpressionParser parser = new ExpressionParser();

	// 返回分隔线下面结果行的行尾位置
	private static int findResultLine(FiiSpannableStringBuilder text, int startPos) {
		int i;
		for(i = startPos; i < text.length(); i++) {
			if(text.charAt(i) == '\n') {
				break;
			}
		}
		// Gives -1 when the line runs to the text end or its newline is the last char, since then
		// no result row can follow.
		if(i >= text.length() - 1) {
			return -1;
		}
		String line = TextUtils.substring(text, startPos, i);
		String trimmed = line.trim();
		// Any line whose trimmed text starts with three dashes counts as a rule here, while
		// isDashLine wants fourteen.
		if(trimmed.startsWith("---")) {
			int resultStart = i + 1;
			for(i = resultStart; i < text.length(); i++) {
				if(text.charAt(i) == '\n') {
					break;
				}
			}
			line = TextUtils.substring(text, resultStart, i);
			trimmed = line.trim();
			if(trimmed.length() == 0) {
				return -1;
			}
			// The row must start with a sign, and the word after it, up to the first space or tab,
			// must parse with the shared format. Example: from 0 in '-------------- \n+
			// 1,234.50\n' this returns the index of the second newline.
			char c = trimmed.charAt(0);
			if(c == '+' || c == '-') {
				trimmed = trimmed.substring(1);
				trimmed = trimmed.trim();
				int endx = 0;
				for(; endx < trimmed.length(); endx++) {
					char k = trimmed.charAt(endx);
					if(k == ' ' || k == '\t') {
						break;
					}
				}
				// parse throws ParseException when the word does not begin with a number in this
				// format; it is swallowed and the method falls through to -1.
				try {
					getNumberFormat().parse(trimmed.substring(0, endx).trim());
					return i;
				} catch(Exception ignore) {
				}
			}
		}
		return -1;
	}

	/**
	 * Recomputes every block in the text and returns the sheet; with allowModify it also rewrites
	 * rows and records undo, and lines gets the start offsets of lines that close a block. Cell
	 * row and column are text offsets, and each cell's value is its block total.
	 */
	public final static CalcSheet recalculate(FiiNote activity, FiiSpannableStringBuilder text, IntList lines) {
		// Transitions: an operand line moves to IN_SUM, a rule to AFTER_RULE, and plain, blank or
		// non-matching lines back to INITIAL.
		final int INITIAL = 0; // 初始状态
		final int AFTER_RULE = 1; // 分隔线之后
		final int IN_SUM = 2; // 计算中

		CalcSheet sheet = new CalcSheet();
		CalcCell cp = null;

		int limit = text.length();
		int lineStart = 0;
		int state = INITIAL;
		// group holds the sum of finished terms and last the term still open, so * / ^ apply to
		// the latest operand before it is added. Example: +2, *3, +4 gives last 2, then 6, then
		// group 6 with last 4, total 10.
		float group = 0, last = 0;
		// Start offset of the row that a result or a new cell belongs to; it differs from
		// lineStart once a rule has been inserted above.
		int rowStart = 0;
		CalcHistory ch = null;

		// Text is rewritten only with a live activity that is neither locked nor read-only, a
		// non-null lines list, and the edit mode check; otherwise the pass only reads and
		// computes.
		boolean allowModify = activity != null && !activity.locked && !activity.readOnly && lines != null
			&& (EditorBlockTypes.isMode1Or2Or7(activity.editMode) || (activity.editMode == 0 && AppSettings.instance != null && AppSettings.instance.prepare(false)));

		// The undo step is opened before any rewrite; it is only closed below when something
		// changed.
		if(allowModify) {
			activity.undo.begin();
			ch = activity.undo.calcHistory;
		}

		boolean update = false;
		// The caret is carried through every rewrite and shifted by each patch, then applied once
		// at the end.
		int selectionEnd = Selection.getSelectionEnd(text);

		int lineEnd;
		// A leading space or tab sets lineEnd to pos, so the loop steps one char forward while
		// lineStart keeps the real line start.
		for(int pos = 0; pos < limit; pos = lineEnd + 1) {
			char c = text.charAt(pos);
			if(c == ' ' || c == '\t') {
				lineEnd = pos;
				continue;
			}

			if(c != '\n') {
				for(lineEnd = pos + 1; lineEnd < limit && text.charAt(lineEnd) != '\n'; lineEnd++) {
				}

				if(c == '+' || c == '-' || c == '*' || c == '/' || c == '^' || c == '=') {
					int exprStart = pos + 1;
					// A minus followed by two more minus signs on the same line is a rule.
					if(c == '-' && lineEnd > exprStart + 1 && text.charAt(exprStart) == '-' && text.charAt(exprStart + 1) == '-') {
						// 分隔线
						if(state == AFTER_RULE) {
							if(allowModify) {
								lines.add(rowStart);
								lines.add(lineStart);
							}
							state = INITIAL;
							commitCalcLine(sheet, cp, last + group, lineStart - 1);
							cp = null;
							last = 0;
							group = 0;
						} else {
							// The rule folds the running total into last, which the result row
							// below will show.
							last = (state == IN_SUM) ? (last + group) : 0;
							group = 0;
							int ebp;
							for(ebp = exprStart + 2; ebp < lineEnd && text.charAt(ebp) == '-'; ebp++) {
							}

							// The rule is rewritten unless it is exactly 14 dashes at the line
							// start with no color span, followed by nothing or by one space and
							// text under a single gray span.
							if(allowModify && (ebp - pos != 14 || pos != lineStart
								|| (ebp != lineEnd && (text.charAt(ebp) != ' ' || !isGrayRange(text, ebp + 1, lineEnd)))
								|| !isPlainRange(text, pos, ebp))) {
								// patch is the length change. Example: two blanks then five dashes
								// give ebp - lineStart = 7 and patch 7.
								int patch = 14 - (ebp - lineStart);
								// Three layouts: dashes end the line; dashes then a space, which
								// is replaced too; dashes then text directly, where a space is
								// added, hence patch + 1 for positions after it.
								if(ebp == lineEnd) {
									replaceWithSequence(activity, text, "--------------", lineStart, ebp);
									// A caret at or after the dashes moves by patch, inside the
									// dashes snaps to the new end, and in the leading blanks goes
									// to the line start.
									if(selectionEnd >= ebp) {
										selectionEnd += patch;
									} else if(selectionEnd > pos) {
										selectionEnd = ebp + patch;
									} else if(selectionEnd > lineStart) {
										selectionEnd = lineStart;
									}

									lineEnd += patch;
									limit += patch;
								} else if(text.charAt(ebp) == ' ') {
									replaceWithSequence(activity, text, "-------------- ", lineStart, ebp + 1);
									if(selectionEnd >= ebp) {
										selectionEnd += patch;
									} else if(selectionEnd > pos) {
										selectionEnd = ebp + patch;
									} else if(selectionEnd > lineStart) {
										selectionEnd = lineStart;
									}

									lineEnd += patch;
									limit += patch;
								} else {
									replaceWithSequence(activity, text, "-------------- ", lineStart, ebp);
									if(selectionEnd == ebp) {
										selectionEnd += patch;
									} else if(selectionEnd > ebp) {
										selectionEnd += patch + 1;
									} else if(selectionEnd > pos) {
										selectionEnd = ebp + patch;
									} else if(selectionEnd > lineStart) {
										selectionEnd = lineStart;
									}

									lineEnd += patch + 1;
									limit += patch + 1;
								}

								// m is the end of the new dashes; text after the separating space
								// is colored gray.
								int m = ebp + patch;
								if(m < lineEnd) {
									if(text.charAt(m) == ' ') {
										m++;
									}
									colorRangeGray(activity, text, m, lineEnd); // 设置为灰色
								}
								update = true;
							}
							state = AFTER_RULE;
						}
						rowStart = lineStart;
						lineStart = lineEnd + 1;
						continue;
					}

					// The operand after the operator is evaluated and cast to float, and
					// parser.pos gives je, the end of what was parsed.
					float value = (float)parser.setInput(text, exprStart, lineEnd).parse(); // 计算表达式的值
					int je = parser.pos;
					if(je <= exprStart) {
						// 没有数值
						if((c != '+' && c != '-' && c != '=' || state != AFTER_RULE) && (c != '=' || state != IN_SUM)) {
							if(allowModify) {
								lines.add(lineStart);
							}
							state = INITIAL;
							commitCalcLine(sheet, cp, last + group, lineStart - 1);
							last = 0;
							group = 0;
							rowStart = lineStart;
							cp = null;
						} else {
							int numEnd;
							// A bare = directly under operand lines gets a 14-dash rule plus
							// newline, 15 chars, inserted above it, so every later offset moves by
							// 15.
							if(state == IN_SUM) {
								last += group;
								group = 0;
								if(allowModify) {
									replaceWithSequence(activity, text, "--------------\n", lineStart, lineStart);
									update = true;
									if(selectionEnd >= lineStart) {
										selectionEnd += 15;
									}
									rowStart = lineStart + 15;
									lineEnd += 15;
									limit += 15;
									numEnd = exprStart + 15;
									exprStart += 15;
								} else {
									numEnd = exprStart;
									rowStart = lineStart;
								}
							} else {
								numEnd = exprStart;
								rowStart = lineStart;
							}

							// The total is shown as a sign plus the magnitude right-aligned to 13
							// chars, 14 in all to match the rule. Example: last -1234.5 formats as
							// 1,234.50 in a US English locale, giving '-', five spaces, then that
							// text.
							if(allowModify) {
								// 显示结果
								if(Float.isNaN(last))
									last = 0;
								String ss;
								if(Float.isInfinite(last)) {
									ss = "\u221e";
								} else {
									ss = getNumberFormat().format(Math.abs(last));
								}
								String newNum;
								if(ss.length() >= 13) {
									newNum = ((last >= 0) ? "+" : "-") + ss;
								} else {
									newNum = ((last >= 0) ? "+" : "-") + spaces(13 - ss.length()) + ss;
								}

								// The new row replaces the text from rowStart to numEnd, which is
								// the bare operator itself.
								int patch = newNum.length() - (numEnd - rowStart);
								if(numEnd == lineEnd) {
									replaceWithSequence(activity, text, newNum, rowStart, numEnd);
									lineEnd += patch;
									limit += patch;
									if(selectionEnd >= numEnd) {
										selectionEnd += patch;
									} else if(selectionEnd > exprStart - 1) {
										selectionEnd = numEnd + patch;
									} else if(selectionEnd > rowStart) {
										selectionEnd = rowStart;
									}
								} else if(text.charAt(numEnd) == ' ') {
									replaceWithSequence(activity, text, newNum + " ", rowStart, numEnd + 1);
									if(selectionEnd >= numEnd) {
										selectionEnd += patch;
									} else if(selectionEnd > exprStart - 1) {
										selectionEnd = numEnd + patch;
									} else if(selectionEnd > rowStart) {
										selectionEnd = rowStart;
									}
									lineEnd += patch;
									limit += patch;
								} else {
									replaceWithSequence(activity, text, newNum + " ", rowStart, numEnd);
									if(selectionEnd == numEnd) {
										selectionEnd += patch;
									} else if(selectionEnd > numEnd) {
										selectionEnd += patch + 1;
									} else if(selectionEnd > exprStart - 1) {
										selectionEnd = numEnd + patch;
									} else if(selectionEnd > rowStart) {
										selectionEnd = rowStart;
									}
									lineEnd += patch + 1;
									limit += patch + 1;
								}

								// m is the end of the new number: text after it goes gray, a
								// negative row turns red as a whole, and a positive one has color
								// cleared from the digits.
								int m = numEnd + patch;
								if(m < lineEnd) {
									colorRangeGray(activity, text, text.charAt(m) == ' ' ? m + 1 : m, lineEnd); // 设置为灰色
								}

								if(last < 0) {
									colorRangeRed(activity, text, rowStart, m);
								} else {
									clearRange(activity, text, m - ss.length(), m);
								}
								update = true;
							}

							// The result row opens a cell if none is open, and state stays IN_SUM
							// with last holding the total, so lines below keep computing from it.
							if(cp == null) {
								cp = CalcCell.obtain();
								cp.row = rowStart;
							}
							state = IN_SUM;
						}
					} else if(state != AFTER_RULE && (c != '=' || state != IN_SUM)) {
						// Outside a block only + or - can start one; *, / or ^ there end the block
						// instead.
						if(state == IN_SUM || c == '+' || c == '-') {
							if(state == IN_SUM) {
								if(c == '+') {
									group += last;
									last = value;
								} else if(c == '-') {
									group += last;
									last = -value;
								} else if(c == '*') {
									last *= value;
								} else if(c == '/') {
									// Float division by zero gives infinity or NaN, which the end
									// of this method turns into a zero sheet.
									last /= value;
								} else {
									last = (float)Math.pow(last, value);
								}
							} else {
								// Starting a block drops any old group and takes the signed value
								// as the first term.
								group = 0;
								if(c == '+') {
									last = value;
								} else {
									last = -value;
								}
							}

							if(cp == null) {
								cp = CalcCell.obtain();
								cp.row = lineStart;
							}
							state = IN_SUM;

							// Operand rows become the operator plus the trimmed operand
							// right-aligned to 13 chars. Example: '+5' becomes '+', twelve spaces,
							// then '5'.
							if(allowModify) {
								// 数值右对齐
								String oldText = TextUtils.substring(text, exprStart, je).trim();
								String initNum;
								if(oldText.length() >= 13) {
									initNum = Character.toString(c) + oldText;
								} else {
									initNum = Character.toString(c) + spaces(13 - oldText.length()) + oldText;
								}

								// 判断数值和颜色是否一样
								boolean unchanged = TextUtils.substring(text, lineStart, je).equals(initNum)
									&& (je == lineEnd || (text.charAt(je) == ' ' && isGrayRange(text, je + 1, lineEnd)));

								// The rewrite is skipped only when the row already has that
								// layout, any trailing text sits under one gray span after a
								// space, and colors match: red over a minus row, none over any
								// other.
								if(unchanged) {
									if(c == '-') {
										unchanged = isRedRange(text, pos, je);
									} else {
										unchanged = isPlainRange(text, pos, je);
									}
								}
								if(!unchanged) {
									// Caret mapping: at or past the operand's digits it moves by
									// patch; in the old padding within 13 - length chars of the
									// operator it keeps its column minus the removed leading
									// blanks; beyond that it snaps to the new digit start, je -
									// oldText.length() + patch.
									int patch = initNum.length() - (je - lineStart);
									if(je == lineEnd) {
										replaceWithSequence(activity, text, initNum, lineStart, je);
										if(selectionEnd >= je) {
											selectionEnd += patch;
										} else if(selectionEnd >= je - oldText.length()) {
											selectionEnd += patch;
										} else if(selectionEnd > pos) {
											if(oldText.length() >= 13) {
												selectionEnd = exprStart + patch;
											} else if(selectionEnd - exprStart <= 13 - oldText.length()) {
												selectionEnd = selectionEnd - (pos - lineStart);
											} else {
												selectionEnd = je - oldText.length() + patch;
											}
										} else if(selectionEnd > lineStart) {
											selectionEnd = lineStart;
										}

										lineEnd += patch;
										limit += patch;
									} else if(text.charAt(je) == ' ') {
										replaceWithSequence(activity, text, initNum + " ", lineStart, je + 1);
										if(selectionEnd >= je) {
											selectionEnd += patch;
										} else if(selectionEnd >= je - oldText.length()) {
											selectionEnd += patch;
										} else if(selectionEnd > pos) {
											if(oldText.length() >= 13) {
												selectionEnd = exprStart + patch;
											} else if(selectionEnd - exprStart <= 13 - oldText.length()) {
												selectionEnd = selectionEnd - (pos - lineStart);
											} else {
												selectionEnd = je - oldText.length() + patch;
											}
										} else if(selectionEnd > lineStart) {
											selectionEnd = lineStart;
										}

										lineEnd += patch;
										limit += patch;
									} else {
										replaceWithSequence(activity, text, initNum + " ", lineStart, je);
										if(selectionEnd == je) {
											selectionEnd += patch;
										} else if(selectionEnd > je) {
											selectionEnd += patch + 1;
										} else if(selectionEnd >= je - oldText.length()) {
											selectionEnd += patch;
										} else if(selectionEnd > pos) {
											if(oldText.length() >= 13) {
												selectionEnd = exprStart + patch;
											} else if(selectionEnd - exprStart <= 13 - oldText.length()) {
												selectionEnd = selectionEnd - (pos - lineStart);
											} else {
												selectionEnd = je - oldText.length() + patch;
											}
										} else if(selectionEnd > lineStart) {
											selectionEnd = lineStart;
										}

										lineEnd += patch + 1;
										limit += patch + 1;
									}

									// m is the new end of the operand; only minus rows are colored
									// red here.
									int m = patch + je;
									if(m < lineEnd) {
										colorRangeGray(activity, text, text.charAt(m) == ' ' ? m + 1 : m, lineEnd); // 设置为灰色
									}

									if(c == '-') {
										colorRangeRed(activity, text, lineStart, m);
									}

									update = true;
								}
							}
							rowStart = lineStart;
						} else {
							// An operator with a number outside any block that is not + or - ends
							// it.
							if(allowModify) {
								lines.add(lineStart);
							}
							state = INITIAL;
							commitCalcLine(sheet, cp, last + group, lineStart - 1);
							last = 0;
							group = 0;
							rowStart = lineStart;
							cp = null;
						}
					} else {
						// A number after a rule, or = with a number under operands: this row is
						// overwritten with the total.
						if(state == IN_SUM) {
							last += group;
							group = 0;

							// Same 15-char rule insertion as above; je is shifted too because the
							// overwrite below reads it.
							if(allowModify) {
								replaceWithSequence(activity, text, "--------------\n", lineStart, lineStart);
								update = true;

								if(selectionEnd >= lineStart) {
									selectionEnd += 15;
								}

								rowStart = lineStart + 15;
								lineEnd += 15;
								limit += 15;
								exprStart += 15;
								je += 15;
							} else {
								rowStart = lineStart;
							}
						} else {
							rowStart = lineStart;
						}

						// *, / or ^ after a rule closes the block without a result row; rowStart -
						// 1 makes the cell end before this row.
						if(c != '+' && c != '-' && c != '=') {
							// 无结果计算
							if(allowModify) {
								lines.add(rowStart);
							}

							commitCalcLine(sheet, cp, last + group, rowStart - 1);
							last = 0;
							group = 0;

							state = INITIAL;
							cp = null;
						} else {
							if(allowModify) {
								// 需要显示结果
								if(Float.isNaN(last))
									last = 0;

								String ss;
								if(Float.isInfinite(last)) {
									ss = "\u221e";
								} else {
									ss = getNumberFormat().format(Math.abs(last));
								}
								String newNum;
								if(ss.length() >= 13) {
									newNum = ((last >= 0) ? "+" : "-") + ss;
								} else {
									newNum = ((last >= 0) ? "+" : "-") + spaces(13 - ss.length()) + ss;
								}

								// 判断数值是否一样
								boolean unchanged = TextUtils.substring(text, rowStart, je).equals(newNum)
									&& (je == lineEnd || (text.charAt(je) == ' ' && isGrayRange(text, je + 1, lineEnd)));

								// A negative total needs one red span over the whole row; a
								// positive one needs no color on sign and padding and a last bold
								// span covering exactly the digits. patchPos reaches je only when
								// the formatted text is empty.
								if(unchanged) {
									if(last < 0) {
										unchanged = isRedRange(text, exprStart - 1, je);
									} else if(isPlainRange(text, exprStart - 1, je - ss.length())) {
										int patchPos = je - ss.length();
										if(patchPos >= je) {
											unchanged = true;
										} else {
											FormatElement[] sps = text.getSpans(patchPos, je, BoldStyleSpan.class);
											unchanged = sps.length != 0
												&& text.getSpanStart(sps[sps.length - 1]) == patchPos
												&& text.getSpanEnd(sps[sps.length - 1]) == je;
										}
									} else {
										unchanged = false;
									}
								}
								if(!unchanged) {
									// 覆盖原来的结果
									int patch = newNum.length() - (je - rowStart);
									if(je == lineEnd) {
										replaceWithSequence(activity, text, newNum, rowStart, je);
										if(selectionEnd >= je) {
											selectionEnd += patch;
										} else if(selectionEnd > exprStart - 1) {
											selectionEnd = je + patch;
										} else if(selectionEnd > rowStart) {
											selectionEnd = rowStart;
										}

										lineEnd += patch;
										limit += patch;
									} else if(text.charAt(je) == ' ') {
										replaceWithSequence(activity, text, newNum + " ", rowStart, je + 1);
										if(selectionEnd >= je) {
											selectionEnd += patch;
										} else if(selectionEnd > exprStart - 1) {
											selectionEnd = je + patch;
										} else if(selectionEnd > rowStart) {
											selectionEnd = rowStart;
										}

										lineEnd += patch;
										limit += patch;
									} else {
										replaceWithSequence(activity, text, newNum + " ", rowStart, je);
										if(selectionEnd == je) {
											selectionEnd += patch;
										} else if(selectionEnd > je) {
											selectionEnd += patch + 1;
										} else if(selectionEnd > exprStart - 1) {
											selectionEnd = je + patch;
										} else if(selectionEnd > rowStart) {
											selectionEnd = rowStart;
										}

										lineEnd += patch + 1;
										limit += patch + 1;
									}

									int m = je + patch;
									if(m < lineEnd) {
										colorRangeGray(activity, text, text.charAt(m) == ' ' ? m + 1 : m, lineEnd); // 设置为灰色
									}

									if(last < 0) {
										colorRangeRed(activity, text, rowStart, m);
									} else {
										clearRange(activity, text, m - ss.length(), m);
									}
									update = true;
								}
							}
							if(cp == null) {
								cp = CalcCell.obtain();
								cp.row = rowStart;
							}

							state = IN_SUM;
						}
					}
					lineStart = lineEnd + 1;
					continue;
				}
			} else {
				// A newline as first char, possibly after blanks, is a blank line.
				lineEnd = pos;
			}

			// 普通文本行或空行, 结束当前计算
			state = INITIAL;
			// Plain text and blank lines close any open block; with no open cell and a zero total
			// commitCalcLine adds no cell.
			commitCalcLine(sheet, cp, last + group, lineStart - 1);
			cp = null;
			rowStart = lineStart;
			last = 0;
			group = 0;
			lineStart = lineEnd + 1;
		}

		// Closes the last block; lineStart - 1 then points at the final newline or the text end.
		commitCalcLine(sheet, cp, last + group, lineStart - 1);

		if(update && allowModify) {
			// 更新了选择位置后才通知redo/undo记录事件
			Selection.setSelection(text, selectionEnd);
			activity.undo.end((CalcHistory)ch);
		}

		boolean htmlReloaded = false;
		// Tags whose content starts with '0_', the form insertTag creates, join the first cell
		// that ends after the tag's start, with the prefix stripped. With allowModify a tag past
		// every cell is highlighted, and any flip of the flag triggers a redraw.
		if(sheet.rows.size > 0 && (allowModify || lines == null)) {
			for(AttachmentSpan2 asp : text.getSpans(0, limit, AttachmentSpan2.class)) {
				if(asp.type == 1) {
					String code = (String)asp.content;
					if(code != null && code.startsWith("0_")) {

						int aspst = text.getSpanStart(asp);

						CalcCell item = (CalcCell)sheet.rows.head;
						for(; item != null; item = (CalcCell)item.next) {
							if(item.column <= aspst)
								continue;

							if(asp.highlighted) {
								asp.highlighted = false;
								htmlReloaded = true;
							}

							item.position.add(code.substring(2));
							break;
						}

						if(item == null && allowModify && !asp.highlighted) {
							asp.highlighted = true;
							htmlReloaded = true;
						}
					}
				}
			}
		}

		if(htmlReloaded && allowModify) {
			activity.editor.invalidate();
		}

		// An infinite or NaN grand total, such as from dividing by zero, zeroes the sheet and
		// every cell.
		if(Float.isInfinite(sheet.value) || Float.isNaN(sheet.value)) {
			sheet.value = 0;

			CalcCell item = (CalcCell)sheet.rows.head;
			for(; item != null; item = (CalcCell)item.next) {
				item.value = 0;
			}
		}

		return sheet;
	}

	/**
	 * len must be zero or more; a negative len makes the array allocation throw
	 * NegativeArraySizeException.
	 */
	public static String spaces(int len) {
		char[] bt = new char[len];
		for(int i = 0; i < len; i++)
			bt[i] = ' ';

		return new String(bt);
	}

	/**
	 * Up to four non-digit chars the shared format prints, filled by getNumberFormat;
	 * insertOperator reads all four slots, so getNumberFormat must have run first.
	 */
	public static char[] digitChars;
	/**
	 * The first non-digit found scanning the sample from its end; it is set only once.
	 */
	public static char decimalSeparator;
	private static NumberFormat m_nf;
	private static boolean groupingUsed;
	private static int fractionDigits;

	/**
	 * Builds the shared format once for the default locale, with grouping and exactly two fraction
	 * digits, and learns its non-digit chars from a sample. If any further non-digit char shows up
	 * once four distinct ones are stored, it retries without grouping, then without fraction
	 * digits, then keeps the format as it is.
	 */
	public final static NumberFormat getNumberFormat() {
		// Each pass either returns or sets m_nf to null and loops with one feature fewer, so there
		// are at most three passes.
		while(true) {
			if(digitChars == null) {
				digitChars = new char[4]; // 4个即可
				groupingUsed = true;
				fractionDigits = 2;
			}

			if(m_nf != null) {
				return m_nf;
			}

			m_nf = NumberFormat.getNumberInstance();
			m_nf.setGroupingUsed(groupingUsed);
			m_nf.setMaximumFractionDigits(fractionDigits);
			m_nf.setMinimumFractionDigits(fractionDigits);

			// The sample is 1000000.111; a US English locale prints 1,000,000.11, and scanning
			// from the end collects '.' then ','.
			char[] temp = m_nf.format(1.000000111E06).toCharArray();

			int chIndex = 0;
			for(int i = temp.length - 1; i >= 0; i--) {
				char c = temp[i];
				if(c >= '0' && c <= '9') {
					continue;
				}

				if(decimalSeparator == 0) {
					decimalSeparator = c;
				}

				if(chIndex == digitChars.length) {
					if(groupingUsed) {
						groupingUsed = false;
						m_nf = null;
						break;
					}

					if(fractionDigits > 0) {
						fractionDigits = 0;
						m_nf = null;
						break;
					}
					return m_nf;
				}

				if(!containsChar(digitChars, chIndex, c)) {
					digitChars[chIndex++] = c;
				}
			}
			if(m_nf == null)
				continue;

			// Free slots get '.' and ',' when absent; in the US English example both are present,
			// so slots 2 and 3 stay as char 0.
			if(chIndex < digitChars.length) {
				if(!containsChar(digitChars, chIndex, '.')) {
					digitChars[chIndex++] = '.';
				}

				if(chIndex < digitChars.length) {
					if(!containsChar(digitChars, chIndex, ',')) {
						digitChars[chIndex] = ',';
					}
				}
			}
			return m_nf;
		}
	}

	/**
	 * Inserts a '#content' tag attachment with the '0_' prefix recalculate looks for. It goes near
	 * the block under the caret, or after the last non-blank text before the block end.
	 */
	public static void insertTag(FiiNote activity, FiiSpannableStringBuilder text, String content) {
		int selectionStart = Selection.getSelectionStart(text);

		if(selectionStart > 0) {
			CalcSheet cs = recalculate(activity, text, activity.editor.calcTouchHandler.samples);
			try {
				// The cell search runs only when the first cell already carries a tag; the finally
				// block calls getValue on every exit, returns included.
				if(cs.rows.size > 0 && ((CalcCell)cs.rows.head).position.count > 0) {
					CalcCell item = (CalcCell)cs.rows.head;
					for(; item != null; item = (CalcCell)item.next) {
						// Looks for the cell whose row..column range holds the caret; cells
						// starting after it or ending before it are skipped.
						if(selectionStart < item.row)
							continue;

						if(selectionStart > item.column)
							continue;

						// 在内部插入
						if(item != (CalcCell)cs.rows.head) {
							int p2 = SpanUtils.findFreeLine(text, ((CalcCell)item.prev).column + 1, item.row - 1);
							SpannableStringBuilder ssb1 = AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder("#" + content), "0_" + content, 1, 6);
							if(p2 == -1) {
								int pos = item.row;

								ssb1.append("\n");
								activity.editor.categoryController.insertAt(ssb1, pos, pos);

								pos += ssb1.length();
								Selection.setSelection(text, pos);
								return;
							}

							// The tag is kept one space from the text before it, reusing a space
							// already there.
							int tmpPos = p2;
							if(p2 == text.length()) {
								ssb1.insert(0, " ");
							} else if(text.charAt(tmpPos) == ' ') {
								tmpPos++;
							} else {
								ssb1.insert(0, " ");
							}

							activity.editor.categoryController.insertAt(ssb1, tmpPos, tmpPos);
							Selection.setSelection(text, tmpPos + ssb1.length());
							return;
						}
						break;
					}

					// No cell holds the caret: placement depends on the last non-blank char before
					// it.
					if(item == null) {
						// 向前查找一个非空格的字符
						int tmpPos = selectionStart - 1;
						char tmpChar = 0;
						for(; tmpPos >= 0; tmpPos--) {
							tmpChar = text.charAt(tmpPos);
							if(tmpChar == ' ' || tmpChar == '\t')
								continue;

							break;
						}

						SpannableStringBuilder ssb1 = AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder("#" + content), "0_" + content, 1, 6);
						if(tmpPos >= 0 && tmpChar != '\n') {
							if(tmpChar == '\ufffc' && text.getSpans(tmpPos, tmpPos, AttachmentSpan2.class).length > 0) {
								// 在图元后面
								tmpPos++;

								if(tmpPos == text.length()) {
									ssb1.insert(0, " ");
								} else if(text.charAt(tmpPos) == ' ') {
									tmpPos++;
								} else {
									ssb1.insert(0, " ");
								}
								activity.editor.categoryController.insertAt(ssb1, tmpPos, tmpPos);
								Selection.setSelection(text, tmpPos + ssb1.length());
								return;
							}

							// After other text, the tag starts a new paragraph two newlines below
							// the caret.
							ssb1.insert(0, "\n\n");
							activity.editor.categoryController.insertAt(ssb1, selectionStart, selectionStart);
							Selection.setSelection(text, selectionStart + ssb1.length());
							return;
						}

						// Only blanks back to a newline or the text start: the tag goes before
						// those blanks.
						tmpPos += 1;

						activity.editor.categoryController.insertAt(ssb1, tmpPos, tmpPos);
						Selection.setSelection(text, tmpPos + ssb1.length());
						return;
					}
				}
			} finally {
				cs.getValue();
			}
		}

		int blockEndPos = SpanUtils.findBlockEnd(text);
		int blockEndSplitPos = blockEndPos == -1 ? text.length() : blockEndPos;

		int tmpPos = blockEndSplitPos - 1;
		// Stays true only when no newline lies between the last non-blank char and the block end;
		// then a newline follows the tag.
		boolean lastAppendHeader = true;
		for(; tmpPos >= 0; tmpPos--) {
			char tmpChar = text.charAt(tmpPos);
			if(tmpChar == '\n') {
				lastAppendHeader = false;
			} else if(tmpChar != ' ' && tmpChar != '\t') {
				break;
			}
		}

		SpannableStringBuilder ssb1 = AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder("#" + content), "0_" + content, 1, 6);
		int insertPos = 0;
		// The tag goes right after the last non-blank char, reusing a space or adding one; with
		// nothing but blanks before the block end it goes at offset 0.
		if(tmpPos >= 0) {
			tmpPos += 1;

			if(tmpPos != text.length() && text.charAt(tmpPos) == ' ') {
				insertPos = tmpPos + 1;
			} else {
				ssb1.insert(0, " ");
				insertPos = tmpPos;
			}
		}

		if(lastAppendHeader) {
			ssb1.append("\n");
		}

		activity.editor.categoryController.insertAt(ssb1, insertPos, insertPos);
		Selection.setSelection(text, insertPos + ssb1.length());
	}

	/**
	 * Adds the block total to the sheet total and stores a cell when one is open or the total is
	 * non-zero. A cell made here starts one past the previous cell's column, or 0, and always ends
	 * at least one char after its row. Example: a block whose last row ends with a newline at 41
	 * gets column 41.
	 */
	private static void commitCalcLine(CalcSheet sheet, CalcCell cp, float expressionResult, int lineEnd) {
		sheet.value += expressionResult;

		if(cp != null || expressionResult != 0) {
			if(cp == null) {
				cp = CalcCell.obtain();
				if(sheet.rows.tail != null) {
					cp.row = ((CalcCell)sheet.rows.tail).column + 1;
				} else {
					cp.row = 0;
				}
			}
			cp.value += expressionResult;
			cp.column = lineEnd;

			if(cp.column <= cp.row) {
				cp.column = cp.row + 1;
			}
			sheet.rows.add(cp);
		}
	}

	/**
	 * Enter inside a calculation keeps the result row whole: on a 14-dash rule followed by a +/-
	 * row, or on a +/- row under such a rule, the newline goes at the end of that row and the
	 * caret follows it. Anywhere else the selection is replaced by a plain newline.
	 */
	public static void insertNewline(InputHost host, FiiSpannableStringBuilder text) {
		int start = Selection.getSelectionStart(text);
		if(start < 0)
			return;

		int end = Selection.getSelectionEnd(text);

		if(start > end) {
			int swap = start;
			start = end;
			end = swap;
		}

		for(int dl = start - 1; dl >= 0; dl--) {
			if(text.charAt(dl) != '\n') {
				continue;
			}
			// The caret's line must follow a newline past offset 0; on the first line, or after a
			// newline at 0, the plain path runs.
			if(dl > 0) {
				dl++;

				if(isDashLine(text, dl)) {
					for(dl += 14; dl < text.length(); dl++) {
						if(text.charAt(dl) != '\n')
							continue;
						break;
					}
					dl += 1;
					if(dl < text.length()) {
						if(text.charAt(dl) == '+' || text.charAt(dl) == '-') {
							for(dl += 1; dl < text.length(); dl++) {
								if(text.charAt(dl) != '\n')
									continue;
								break;
							}

							String dd = "\n";
							replaceWithSequence(host, text, dd, dl, dl);
							dl += dd.length();

							Selection.setSelection(text, dl);
							return;
						}
					}
				} else if(dl < text.length()) {
					// m2 starts at m - 2 to skip the newline ending the previous line; that
					// previous line must itself follow a newline for the rule check to run.
					int m = dl;
					if(text.charAt(m) == '+' || text.charAt(m) == '-') {
						for(int m2 = m - 2; m2 >= 0; m2--) {
							if(text.charAt(m2) != '\n')
								continue;
							if(m2 == 0)
								break;
							m2++;

							if(!isDashLine(text, m2)) {
								break;
							}

							for(m += 1; m < text.length(); m++) {
								if(text.charAt(m) != '\n')
									continue;
								break;
							}

							String dd = "\n";
							replaceWithSequence(host, text, dd, m, m);
							m += dd.length();

							Selection.setSelection(text, m);
							return;
						}
					}
				}
			}
			break;
		}

		replaceWithSequence(host, text, "\n", start, end);
		Selection.setSelection(text, start + 1);
	}

	/**
	 * Paints the range with the same ARGB constant isGrayRange checks and redraws; an empty range
	 * is ignored.
	 */
	private static void colorRangeGray(InputHost host, FiiSpannableStringBuilder text, int start, int end) {
		if(start < end) {
			SpanUtils.setColor(host.getEditorMode(), text, start, end, 0xFF619A13);
			host.getEditor().invalidate();
		}
	}

	/**
	 * Inserts content, a number, either as a new right-aligned + row or inline. A row under a rule
	 * is first closed with a blank line and the whole step retried.
	 */
	public static void insertExpression(InputHost host, FiiSpannableStringBuilder text, CharSequence content) {

		retry: while(true) {
			int start = Selection.getSelectionStart(text);
			if(start < 0)
				return;

			int end = Selection.getSelectionEnd(text);

			if(start > end) {
				int swap = start;
				start = end;
				end = swap;
			}

			// 向前查找一个非空格的字符
			int backEnd = start - 1;
			char tmpChar = 0;
			for(; backEnd >= 0; backEnd--) {
				tmpChar = text.charAt(backEnd);
				if(tmpChar != ' ' && tmpChar != '\t')
					break;

			}

			int blockEndPos = SpanUtils.findBlockEnd(text);

			// At a line start (only blanks back to a newline or the text start), or when
			// findBlockEnd gives -1 or a position after the previous char, the content becomes a
			// new row that replaces the blanks and the selection. Example: '42' gives '+', eleven
			// spaces, then '42'.
			if(backEnd < 0 || tmpChar == '\n' || blockEndPos > backEnd || blockEndPos == -1) {
				backEnd = backEnd + 1;

				String s = "+" + spaces(13 - content.length()) + content;

				// Mid-line a newline comes first. At a line start whose previous line holds
				// non-blank text, checked from backEnd - 2 past its newline, a newline is added
				// too, leaving a blank line above.
				if(backEnd != 0) {
					if(tmpChar != '\n') {
						s = "\n" + s;
					} else if(blockEndPos >= backEnd || blockEndPos == -1) {
						for(int m = backEnd - 2; m >= 0; m--) {
							if(text.charAt(m) != ' ' && text.charAt(m) != '\t') {
								if(text.charAt(m) != '\n') {
									s = "\n" + s;
								}
								break;
							}
						}
					}
				}

				replaceWithSequence(host, text, s, backEnd, end);
				backEnd += s.length();

				Selection.setSelection(text, backEnd);
				return;
			}

			// 查找处理连续的同类行
			for(int dl = backEnd - 1; dl >= 0; dl--) {
				if(text.charAt(dl) != '\n') {
					continue;
				}

				if(dl > 0) {
					dl++;

					if(dl < text.length()) {
						int m = dl;
						// A caret after text on a +/- row under a 14-dash rule: two newlines go at
						// the end of that row, the caret moves past them, and the retry then opens
						// a fresh row after the blank line.
						if(text.charAt(m) == '+' || text.charAt(m) == '-') {
							for(int m2 = m - 2; m2 >= 0; m2--) {
								if(text.charAt(m2) != '\n')
									continue;
								if(m2 == 0)
									break;
								m2++;

								if(!isDashLine(text, m2)) {
									break;
								}

								for(m += 1; m < text.length(); m++) {
									if(text.charAt(m) != '\n')
										continue;
									break;
								}

								String dd = "\n\n";
								replaceWithSequence(host, text, dd, m, m);
								m += dd.length();

								Selection.setSelection(text, m);
								continue retry;
							}
						}
					}
				}
				break;
			}

			// Otherwise the content is typed inline over the selection.
			replaceWithSequence(host, text, content, start, end);
			Selection.setSelection(text, start + content.length());
			return;
		}

	}

	/**
	 * Inserts an operator; '1/x' and 'x2' become ^ -1 and ^ 2. Those two are matched with ==,
	 * which compares references, so interned literals match but equal strings built at run time do
	 * not.
	 */
	public static void insertOperator(InputHost host, FiiSpannableStringBuilder text, CharSequence content) {
		int start = Selection.getSelectionStart(text);
		if(start < 0)
			return;

		int end = Selection.getSelectionEnd(text);

		if(start > end) {
			int swap = start;
			start = end;
			end = swap;
		}

		int lineEnd;
		boolean appendNewline = false;
		boolean restIsExpression = false;
		// With a caret, the text after it decides: another operator means the rest becomes its own
		// row; a digit, a digitChars char, a parenthesis or a known function name means the
		// operator stays inline.
		if(end == start) {
			for(lineEnd = end; lineEnd < text.length() && text.charAt(lineEnd) != '\n'; lineEnd++) {
			}

			// 光标后面第一个非空格的字符
			int p = end;
			while(p < lineEnd && (text.charAt(p) == ' ' || text.charAt(p) == '\t')) {
				p++;
			}
			if(p < lineEnd) {
				char ch = text.charAt(p);
				if(ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '^') {
					appendNewline = true;
					restIsExpression = true;
				} else if(ch == digitChars[0] || ch == digitChars[1] || ch == digitChars[2] || ch == digitChars[3] || ch == '('
					|| ch == ')' || (ch >= '0' && ch <= '9')) {
					restIsExpression = true;
				} else {
					int nameEnd;
					for(nameEnd = p + 1; nameEnd < lineEnd && text.charAt(nameEnd) != '('; nameEnd++) {
					}
					// The name runs from p to the first '(' or the line end, trimmed and
					// lowercased, and is looked up in ExpressionParser.functions.
					String name = TextUtils.substring(text, p, nameEnd).trim().toLowerCase();
					if(ExpressionParser.functions.containsKey(name)) {
						restIsExpression = true;
					}
				}
			}
		} else {
			lineEnd = end;
		}

		// 向前查找一个非空格的字符
		int backEnd = start - 1;
		char tmpChar = 0;
		for(; backEnd >= 0; backEnd--) {
			tmpChar = text.charAt(backEnd);
			if(tmpChar != ' ' && tmpChar != '\t')
				break;
		}

		int blockEndPos = SpanUtils.findBlockEnd(text);
		// After non-blank text on the same line with findBlockEnd at or before it, a scan back to
		// '(' or the line start tells whether the caret is inside parentheses.
		if(backEnd >= 0 && tmpChar != '\n' && blockEndPos <= backEnd && blockEndPos != -1) {
			char bracketChar = 0;
			for(; backEnd >= 0; backEnd--) {
				bracketChar = text.charAt(backEnd);
				if(bracketChar == '(' || bracketChar == '\n')
					break;
			}

			// 不在括号内, 另起一行
			if((backEnd < 0 || bracketChar == '\n') && end <= start && !restIsExpression) {
				// Outside parentheses, with a caret and nothing expression-like after it, a new
				// row opens after the current line, padded to 13 chars for the number typed next.
				// Example: '+' gives '+' and twelve spaces; '1/x' gives '^', eleven spaces and
				// '-1'.
				CharSequence s;
				if(content == "1/x") {
					s = "\n^" + spaces(11) + "-1";
				} else if(content == "x2") {
					s = "\n^" + spaces(12) + "2";
				} else {
					s = "\n" + content + spaces(14 - content.length() - 1);
				}
				replaceWithSequence(host, text, s, lineEnd, lineEnd);
				Selection.setSelection(text, lineEnd + s.length());
				if(host instanceof FiiNote) {
					((FiiNote)host).refresh();
				}
				return;
			}

			// Inside parentheses, over a range or before more expression, the operator is typed
			// inline in short form.
			if(content == "1/x") {
				content = "^ -1";
			} else if(content == "x2") {
				content = "^ 2";
			}
			replaceWithSequence(host, text, content, start, end);
			Selection.setSelection(text, start + content.length());
			return;
		}

		// At a line start or where findBlockEnd allows, the row replaces the blanks before the
		// caret and the selection, with the same newline prefix rules as insertExpression.
		int lineStart = backEnd + 1;
		CharSequence s;
		if(content == "1/x") {
			s = "^" + spaces(11) + "-1";
		} else if(content == "x2") {
			s = "^" + spaces(12) + "2";
		} else {
			s = content + spaces(14 - content.length() - 1);
		}

		if(lineStart != 0) {
			if(tmpChar != '\n') {
				s = "\n" + s;
			} else if(blockEndPos >= lineStart || blockEndPos == -1) {
				for(int m = lineStart - 2; m >= 0; m--) {
					char k = text.charAt(m);
					if(k != ' ' && k != '\t') {
						if(k != '\n') {
							s = "\n" + s;
						}
						break;
					}
				}
			}
		}

		// When another operator followed the caret, a newline keeps it on its own row and the
		// caret lands before that newline.
		if(appendNewline) {
			s = s + "\n";
		}

		replaceWithSequence(host, text, s, lineStart, end);
		Selection.setSelection(text, appendNewline ? lineStart + s.length() - 1 : lineStart + s.length());
	}

	/**
	 * The editor mode hears of the replaced range (start, removed length, inserted length) before
	 * the text changes, and the new range is marked after. AppSettings.instance must be non-null;
	 * the return value is always start.
	 */
	private static int replaceWithSequence(InputHost host, FiiSpannableStringBuilder text, CharSequence content, int start, int end)
	{
		host.getEditorMode().replaceRange(start, end - start, content.length(), text, false);
		SpanUtils.replaceText(host, text, start, end, content);
		SpanUtils.markRange(host.getEditorMode(), text, start, start + content.length(), true);

		AppSettings.instance.dirty = true;
		host.getSnackbar().onTextChanged();
		return start;
	}

	/**
	 * True for an empty range; otherwise the last TextColorSpan reported for the range must carry
	 * the gray constant and span exactly start to end.
	 */
	private static boolean isGrayRange(FiiSpannableStringBuilder text, int start, int end) {
		if(start >= end)
			return true;

		FormatElement[] sps = text.getSpans(start, end, TextColorSpan.class);
		if(sps.length == 0)
			return false;

		if(((TextColorSpan)sps[sps.length - 1]).color == 0xFF619A13) {
			if(text.getSpanStart(sps[sps.length - 1]) == start && text.getSpanEnd(sps[sps.length - 1]) == end)
				return true;
		}
		return false;
	}

	/**
	 * Same test as isGrayRange with the red constant.
	 */
	private static boolean isRedRange(FiiSpannableStringBuilder text, int start, int end) {
		if(start >= end)
			return true;

		FormatElement[] sps = text.getSpans(start, end, TextColorSpan.class);
		if(sps.length == 0)
			return false;

		if(((TextColorSpan)sps[sps.length - 1]).color == 0xFFFF0000) {
			if(text.getSpanStart(sps[sps.length - 1]) == start && text.getSpanEnd(sps[sps.length - 1]) == end)
				return true;
		}
		return false;
	}

	/**
	 * True when getSpans reports no TextColorSpan for the range; an empty range is plain.
	 */
	private static boolean isPlainRange(FiiSpannableStringBuilder text, int start, int end) {
		if(start >= end)
			return true;

		FormatElement[] sps = text.getSpans(start, end, TextColorSpan.class);
		if(sps.length > 0)
			return false;

		return true;
	}

	/**
	 * Looks only at the first count slots, so values left beyond count by an earlier pass are
	 * ignored.
	 */
	private static boolean containsChar(char[] chars, int count, char c) {
		for(int i = 0; i < count; i++) {
			if(chars[i] == c) {
				return true;
			}
		}
		return false;
	}

	private static void colorRangeRed(InputHost host, FiiSpannableStringBuilder text, int start, int end) {
		if(start < end) {
			SpanUtils.setColor(host.getEditorMode(), text, start, end, 0xFFFF0000);
			host.getEditor().invalidate();
		}
	}

	/**
	 * Unlike the color setters, this does not redraw the editor.
	 */
	private static void clearRange(InputHost host, FiiSpannableStringBuilder text, int start, int end) {
		if(start < end) {
			SpanUtils.clearColor(host.getEditorMode(), text, start, end);
		}
	}

	/**
	 * True when 14 chars remain from lineStart and all are '-'; what follows is not checked, so
	 * longer runs pass.
	 */
	private static boolean isDashLine(CharSequence text, int lineStart) {
		if(text.length() < lineStart + 14) {
			return false;
		}
		int nk = 0;
		for(; nk < 14; lineStart++) {
			if(text.charAt(lineStart) != '-') {
				return false;
			}
			nk++;
		}

		return true;
	}

	/**
	 * Places a computed result: a range is simply replaced. With a caret it looks for a rule plus
	 * result row from the caret's line, then the next line, then the previous one, and if one is
	 * found only moves the caret to its end. Otherwise the content is typed at the caret or on a
	 * new line.
	 */
	public static void insertResult(InputHost host, FiiSpannableStringBuilder text, CharSequence content) {
		int start = Selection.getSelectionStart(text);

		if(start < 0)
			return;

		int end = Selection.getSelectionEnd(text);

		if(start > end) {
			int swap = start;
			start = end;
			end = swap;
		}

		// 向前查找一个非空格的字符
		int backEnd = start - 1;
		// '\n' as initial value makes a caret at offset 0 count as a line start.
		char tmpChar = '\n';
		for(; backEnd >= 0; backEnd--) {
			tmpChar = text.charAt(backEnd);
			if(tmpChar != ' ' && tmpChar != '\t')
				break;
		}

		// For a caret, src_linestart ends at the newline before the caret's line, or -1, and
		// src_lineend at the one before that, so +1 gives the starts of the current and previous
		// lines.
		int src_linestart = end - 1;
		int src_lineend = end - 1;

		// 如果仅仅是点了一下，
		if(start == end) {
			// start moves to the end of the caret's line, its newline or the text end.
			for(start = end; start < text.length(); start++) {
				if(text.charAt(start) != '\n')
					continue;
				break;
			}

			for(; src_linestart >= 0; src_linestart--) {
				if(text.charAt(src_linestart) != '\n')
					continue;
				break;
			}

			for(src_lineend = src_linestart - 1; src_lineend >= 0; src_lineend--) {
				if(text.charAt(src_lineend) != '\n')
					continue;
				break;
			}
		}

		// Only a real range gets here, since for a caret start was moved to or past end.
		if(end > start) {
			replaceWithSequence(host, text, content, start, end);
			Selection.setSelection(text, start + content.length());
			return;
		}

		// 向下查找可能的计算式
		int dl2 = src_linestart + 1;
		int m = findResultLine(text, dl2);
		if(m == -1) {
			dl2 = start + 1;
			m = findResultLine(text, dl2);

			if(m == -1 && src_lineend >= 0) {
				dl2 = src_lineend + 1;
				m = findResultLine(text, dl2);
			}

			if(m == -1) {
				// Only blanks before the caret on its line: they are replaced by the content.
				if(backEnd < 0 || tmpChar == '\n') {
					backEnd = backEnd + 1;

					replaceWithSequence(host, text, content, backEnd, end);

					int spos = backEnd;
					spos += content.length();

					Selection.setSelection(text, spos);
					if(host instanceof FiiNote) {
						FiiNote activity = (FiiNote)host;
						activity.refresh();
					}
					return;
				}

				// Otherwise the content goes on a new line at the end of the caret's line.
				content = "\n" + content;

				replaceWithSequence(host, text, content, start, start);
				String s = content.toString();

				start += s.length();

				Selection.setSelection(text, start);
				if(host instanceof FiiNote) {
					((FiiNote)host).refresh();
				}
				return;
			}
		}

		// A result row was found: the caret moves to its end and nothing is inserted.
		Selection.setSelection(text, m);
	}
}
