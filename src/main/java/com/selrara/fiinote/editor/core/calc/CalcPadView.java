/*
 * Draws a calculator keypad and turns taps into edits of the host editor's text. onMeasure picks
 * portrait (4 columns by 6 rows) or landscape (8 by 4) from the offered size and caps the height.
 * onDraw lays out the grid, recomputes keyBounds and paints each cell through drawKey;
 * dispatchTouchEvent hit-tests keyBounds, so keys respond only after the first draw. A grid index
 * selects a label from portraitKeys or landscapeKeys, and null labels are icon keys whose icons
 * and actions are chosen by fixed indices per orientation. Text keys go to CalcBlockEditor's
 * insert methods, and INV switches several labels and their actions to inverse forms.
 */
package com.selrara.fiinote.editor.core.calc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.wxapi.InputHost;
import com.wallet.univer.R;

/**
 * Calculator keypad drawn as a grid below a strip 20*AppSettings.density high. The context must be a
 * FiiNote, because it is cast to both InputHost and FiiNote.
 */
public class CalcPadView extends View
{
	/**
	 * Set by onMeasure on each pass; it chooses the key array, the grid shape and the fixed
	 * indices of the icon keys in both drawing and touch handling.
	 */
	private boolean landscape;
	
	/**
	 * The context cast in the constructor; the same object is also cast to FiiNote wherever the
	 * editor is needed.
	 */
	InputHost host;
	
	/**
	 * Cell size in pixels, recomputed at the top of every onDraw from the view size minus the top
	 * strip.
	 */
	private float cellWidth;
	private float cellHeight;
	
	/**
	 * Top-strip drawable, loaded on the first onDraw and kept afterwards.
	 */
	private Drawable background;
	
	/**
	 * These four paints are created together on the first onDraw and are null until then, so
	 * drawKey must only run from onDraw. textPaint draws AC, digits, the separator and
	 * parentheses; operatorPaint draws +, -, ×, ÷ and =; keyPaint draws the other labels; subPaint
	 * draws the small second part of paired labels.
	 */
	private TextPaint textPaint = null;
	private TextPaint keyPaint = null;
	private TextPaint subPaint = null;
	private TextPaint operatorPaint = null;
	/**
	 * Filled once from their paints on the first onDraw and used to centre labels vertically;
	 * subPaint has no metrics of its own.
	 */
	private Paint.FontMetrics textMetrics = new Paint.FontMetrics();
	private Paint.FontMetrics operatorMetrics = new Paint.FontMetrics();
	private Paint.FontMetrics keyMetrics = new Paint.FontMetrics();
	
	/**
	 * Hit rectangles indexed by grid position (row*columns+col); 32 fits the 8-by-4 landscape
	 * grid, and portrait uses the first 24. Entries stay null until onDraw first sets them, and
	 * the RectF objects are reused afterwards.
	 */
	RectF[] keyBounds = new RectF[32];
	/**
	 * Highlight flags per grid index, set on touch down and painted in onDraw; a release queues
	 * message 0 with the index rather than clearing the flag here.
	 */
	boolean[] pressed = new boolean[32];
	/**
	 * Grid index under the current touch, or -1 when there is none; reset to -1 once a release has
	 * been handled.
	 */
	private int pressedIndex = -1;
	
	/**
	 * Delayed messages: 2 is posted when delete is pressed and withdrawn on release, and 0 is
	 * posted 100 ms after every release with the key index as arg1.
	 */
	private Handler handler = new CalcPadHandler(this);
	
	/**
	 * Labels per grid index, with null marking an icon key. Landscape rows are 8 wide, so the
	 * groups of four as written pair up into one row; for example, index 8 is "x2" and index 15 is
	 * "+".
	 */
	private String[] landscapeKeys;
	private String[] portraitKeys;
	
	/**
	 * When true, drawKey shows the asin, acos, atan, e^x and 10^x labels and the matching keys
	 * insert inverse forms; only the INV key toggles it, and that key exists only in landscape.
	 */
	private boolean inverse;
	
	/**
	 * A context that is not an InputHost fails here with ClassCastException; key actions later
	 * also need it to be a FiiNote.
	 */
	public CalcPadView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		host = (InputHost) context;
		setClickable(true);
		setDrawingCacheEnabled(false);
		// Runs before CalcBlockEditor.decimalSeparator is read into the labels below; its result
		// is not kept.
		CalcBlockEditor.getNumberFormat();
		landscapeKeys =  new String[]{
				"AC", "(", ")", null,
				
				"7", "8", "9", null,
				
				"x2", "xy", "1/x", "-",
				
				"4", "5", "6", "+",
				
				"sin", "cos", "tan", "÷",

				"1", "2", "3", "=",

				"INV", "ln", "log", "×",
				
				"0", Character.toString(CalcBlockEditor.decimalSeparator), null, null
		};

		// Portrait is 4 columns by 6 rows, so only indices 0-23 are drawn; the final group of four
		// nulls is never reached.
		portraitKeys =  new String[]{
				"AC", null, "1/x", null,

				"(", ")", "÷", "×",
				
				"7", "8", "9", "-",

				"4", "5", "6", "+",

				"1", "2", "3", "=",

				"0", Character.toString(CalcBlockEditor.decimalSeparator), null, null,
		
				null, null, null, null
		};
		
	}
	
	/**
	 * Draws a two-part label such as x² centred as a pair: a is shifted left by half of b's width,
	 * and b is drawn right of cx by half of a's width, raised by half of keyPaint's negative
	 * ascent. For example, if a is 10 px wide and b is 6 px, a is centred at cx-3 (spanning
	 * cx-8..cx+2) and b at cx+5 (spanning cx+2..cx+8).
	 */
	private void drawPairText(Canvas canvas, float cx, float cy, String a, String b) {
		float wa = keyPaint.measureText(a);
		float wb = subPaint.measureText(b);
		canvas.drawText(a, cx-wb/2.0f, cy, keyPaint);
		canvas.drawText(b, cx+wa/2.0f, cy + keyPaint.ascent()/2.0f, subPaint);
	}

	/**
	 * Paints one cell: it picks the label from the current orientation's array, fills the cell by
	 * key kind, chooses a paint and draws the label centred on (cx, cy), or draws an icon for a
	 * null slot. It expects keyBounds[index] and the paints to be set already, as onDraw does
	 * before calling it.
	 */
	private void drawKey(Canvas canvas, int index, float cx, float cy){
		TextPaint paint = textPaint;
		String key;
		if(landscape)
		{
			key = landscapeKeys[index];
		} else {
			key = portraitKeys[index];
		}
		
		if(key != null)
		{
			// AC draws with textPaint in white on its own fill; because textPaint is shared
			// between cells, the digit branch below sets it back to black.
			if (key == "AC"){
				ThemePaints.fillPaint.setColor(0xFFFF6565);
				canvas.drawRect(keyBounds[index], ThemePaints.fillPaint);
				paint.setColor(0xFFFFFFFF);
			} else {
				char c = key.charAt(0);
		
				// Other keys are sorted by their first character: + and = get operatorPaint, their
				// own fills and white text.
				if(c == '+') {
					paint = operatorPaint;
					ThemePaints.fillPaint.setColor(0xFF557BC8);
					canvas.drawRect(keyBounds[index], ThemePaints.fillPaint);
					paint.setColor(0xFFFFFFFF);
				} else if(c == '=') {
					paint = operatorPaint;
					ThemePaints.fillPaint.setColor(0xFF50AF5F);
					canvas.drawRect(keyBounds[index], ThemePaints.fillPaint);
					paint.setColor(0xFFFFFFFF);
				} else if(key.length() == 1 && (c == CalcBlockEditor.decimalSeparator || (c >= '0' && c <= '9'))) {
					paint.setColor(0xFF000000);
				} else {
					// The remaining keys get the grey fill: -, ÷ and × use operatorPaint,
					// parentheses keep textPaint, and every other label uses keyPaint.
					if(c == '-' || c == '÷' || c == '×')
					{
						paint = operatorPaint;
					} else {
						if(c == '(' || c == ')')
						{
						} else {
							paint = keyPaint;
						}
					}
					
					// With INV on, five labels are swapped for display only; the key array is
					// unchanged, so dispatchTouchEvent still sees the original label and checks
					// inverse itself.
					if(key == "sin")
					{
						if(inverse){
							key = "asin";
						}
					} else if(key == "cos"){
						if(inverse){
							key = "acos";
						}
					} else if(key == "tan"){
						if(inverse) {
							key = "atan";
						}
					} else if(key == "ln"){
						if(inverse){
							key = "ex";
						}
					} else if(key == "log"){
						if(inverse){
							key = "10x";
						}
					}

					ThemePaints.fillPaint.setColor(0xFFDBDBDB);
					canvas.drawRect(keyBounds[index], ThemePaints.fillPaint);
					paint.setColor(0xFF000000);
				}
			}

			// Labels with a raised second part go through drawPairText; "ex" and "10x" arise only
			// from the INV swap above.
			if (key == "ex"){
				drawPairText(canvas, cx, cy-(keyMetrics.descent+keyMetrics.ascent)/2.0f, "e", "x");
			} else if (key == "10x"){
				drawPairText(canvas, cx, cy-(keyMetrics.descent+keyMetrics.ascent)/2.0f, "10", "x");
			} else if (key == "x2"){
				drawPairText(canvas, cx, cy-(keyMetrics.descent+keyMetrics.ascent)/2.0f, "x", "2");
			} else if (key == "xy"){
				drawPairText(canvas, cx, cy-(keyMetrics.descent+keyMetrics.ascent)/2.0f, "x", "y");
			} else {
				// The baseline is cy minus half of the chosen paint's (descent+ascent), which
				// centres the glyphs; for example, with an ascent of -20 and a descent of 5 the
				// baseline is cy+7.5.
				if(paint == keyPaint)
					canvas.drawText(key, cx, cy-(keyMetrics.descent+keyMetrics.ascent)/2.0f, paint);
				else if(paint == operatorPaint)
					canvas.drawText(key, cx, cy-(operatorMetrics.descent+operatorMetrics.ascent)/2.0f, paint);
				else
					canvas.drawText(key, cx, cy-(textMetrics.descent+textMetrics.ascent)/2.0f, paint);
			}
		} else {

			Drawable d = null;
			// Icon slots are chosen by fixed index per orientation and must stay aligned with the
			// null entries in the key arrays and with the same indices in dispatchTouchEvent. The
			// delete and newline icons draw without a cell fill, while the close and selection
			// icons sit on the grey fill.
			if((index == 22 && !landscape) || (index == 30 && landscape))
			{
				d = getContext().getResources().getDrawable(R.drawable.abc_ic_menu_cut_mtrl_alpha);
			} else if((index == 23 && !landscape) || (index == 31 && landscape)) {
				d = getContext().getResources().getDrawable(R.drawable.ic_ime_keyboard);
			} else {
				if((index == 1 && !landscape) || (index == 3 && landscape)) {
					d = getContext().getResources().getDrawable(R.drawable.ic_ime_close);
				} else if((index == 3 && !landscape) || (index == 7 && landscape)) {
					d = getContext().getResources().getDrawable(R.drawable.abc_text_select_handle_left_mtrl_light);
				}

				ThemePaints.fillPaint.setColor(0xFFDBDBDB);
				canvas.drawRect(keyBounds[index], ThemePaints.fillPaint);
			}
			
			// Half the intrinsic size, divided by AppSettings.scale and multiplied by density
			// below, gives icon bounds centred on (cx, cy).
			float hh = d.getIntrinsicHeight()/2/AppSettings.scale;
			float hw = d.getIntrinsicWidth()/2/AppSettings.scale;
			d.setBounds((int) (cx-hw*AppSettings.density), (int) (cy-hh*AppSettings.density),
					(int) (cx+hw*AppSettings.density), (int) (cy+hh*AppSettings.density));
			d.draw(canvas);
		}
	}
	
	/**
	 * Set through onRepeatTick while delete is held, so that the release skips the key action;
	 * cleared on each touch down on the pad.
	 */
	boolean consumed;
	
	/**
	 * Handles touches directly: a press records the key under the finger and highlights it, and
	 * the release performs that key's action unless consumed was set in between. A disabled pad
	 * swallows every event.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if(!isEnabled())
			return true;

		boolean result;
		
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// touches on the top strip are not handled by the pad
			if(ev.getY() < 20 * AppSettings.density)
			{
				// Returning false for the down means the pad does not receive the rest of this
				// gesture.
				result = false;
			} else {
				result = true;

				consumed = false;

				int index = -1;
				// The first rectangle containing the point wins; entries are null until the first
				// onDraw, so an early touch hits nothing.
				for(int i=0; i<keyBounds.length; i++)
				{
					if(keyBounds[i] != null && keyBounds[i].contains(ev.getX(), ev.getY()))
					{
						index = i;
						break;
					}
				}
				
				pressedIndex = index;

				if(pressedIndex != -1)
				{
					// Only the delete key arms message 2, after 400 ms; releasing sooner removes
					// it, so a short tap deletes once.
					if((pressedIndex == 22 && !landscape) || (pressedIndex == 30 && landscape))
					{
						handler.sendMessageDelayed(handler.obtainMessage(2), 400);
					}
					
					pressed[pressedIndex] = true;
					// Redraws only the pressed cell; the +1 covers pixels lost when right and
					// bottom are truncated to int.
					invalidate((int) keyBounds[pressedIndex].left, (int) keyBounds[pressedIndex].top, (int) keyBounds[pressedIndex].right+1, (int) keyBounds[pressedIndex].bottom+1);
				}
			}
		} else if(ev.getAction() == MotionEvent.ACTION_UP ||
			ev.getAction() == MotionEvent.ACTION_CANCEL)
		{
			result = true;
			// Cancels any pending long-press message from the delete key, whichever key was
			// pressed.
			handler.removeMessages(2);
			if(pressedIndex != -1)
			{
				// Queued for every release with the key index, whether or not the action runs.
				handler.sendMessageDelayed(handler.obtainMessage(0, pressedIndex, 0), 100);
				if(!consumed)
				{
					int index = pressedIndex;
					
					String key;
					if(landscape)
					{
						key = landscapeKeys[index];
					} else {
						key = portraitKeys[index];
					}
					
					if(key != null)
					{
						// AC clears the whole text by selecting everything and deleting once.
						if(key == "AC"){
							((FiiNote) host).editor.selectAll();
							((FiiNote) host).editor.categoryController.deleteBackward(1);
						} else if(key == "1/x"){
							CalcBlockEditor.insertOperator(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), "1/x");
						} else if(key == "x2"){
							CalcBlockEditor.insertOperator(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), "x2");
						} else if(key == "xy"){
							// The x^y key passes "^", which is the power operator in
							// ExpressionParser.
							CalcBlockEditor.insertOperator(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), "^");
						} else if(key == "INV"){
							// Toggling INV redraws the whole pad so that every swapped label
							// updates.
							inverse = !inverse;
							invalidate();
						} else if(key == "sin"){
							// Trigonometric keys work in degrees: sin(rad( converts the typed
							// degrees to radians first, and with INV, deg(asin( turns the radian
							// result into degrees; for example, sin(rad(30)) gives 0.5.
							CalcBlockEditor.insertExpression(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), inverse ? "deg(asin(" : "sin(rad(");
						} else if(key == "cos"){
							CalcBlockEditor.insertExpression(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), inverse ? "deg(acos(" : "cos(rad(");
						} else if(key == "tan"){
							CalcBlockEditor.insertExpression(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), inverse ? "deg(atan(" : "tan(rad(");
						} else if(key == "ln"){
							if(inverse)
							{
								// With INV, ln becomes e^x by inserting e to five decimals
								// followed by the power operator, so the next number typed becomes
								// the exponent.
								CalcBlockEditor.insertExpression(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), "2.71828");
								CalcBlockEditor.insertOperator(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), "^");
							} else {
								CalcBlockEditor.insertExpression(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), "ln(");
							}
						} else if(key == "log"){
							if(inverse)
							{
								// 10^x is built the same way, from the base 10 followed by the
								// power operator.
								CalcBlockEditor.insertExpression(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), "10");
								CalcBlockEditor.insertOperator(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), "^");
							} else {
								CalcBlockEditor.insertExpression(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), "log(");
							}
						} else if("+".equals(key) || "-".equals(key) || "×".equals(key) || "÷".equals(key)){
							// The display signs × and ÷ are mapped to * and /, the only
							// multiplication and division characters ExpressionParser accepts.
							if("×".equals(key)) {
								key = "*";
							} else if("÷".equals(key)) {
								key = "/";
							}
							CalcBlockEditor.insertOperator(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), key);
						} else if("=".equals(key)) {
							CalcBlockEditor.insertResult(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), key);
						} else {
							// Digits, parentheses and the decimal separator are inserted as
							// labelled.
							CalcBlockEditor.insertExpression(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText(), key);
						}

					} else { // icon keys
						// Icon actions use the same fixed indices as drawKey. The close key hands
						// key 1 to the host and, when EditorBlockTypes.isMode1Or2Or7 accepts the
						// edit mode, refocuses the editor and opens the soft keyboard.
						if((index == 1 && !landscape) || (index == 3 && landscape))
						{
							host.handleKey(1, true);
							if(EditorBlockTypes.isMode1Or2Or7(((FiiNote) host).editMode)) {
								((FiiNote) host).editor.requestFocus();
								((FiiNote) host).inputMethodManager.showSoftInput(((FiiNote) host).editor, 0);
							}
						} else if((index == 22 && !landscape) || (index == 30 && landscape)){
							// Delete clears lastChange first, so after the busy-guarded
							// deleteBackward it holds nothing older than this deletion when it is
							// passed to showDeleteUndo.
							host.getEditorMode().lastChange = null;
							host.getTopMenu().busy = true;
							((FiiNote) host).editor.categoryController.deleteBackward(1);
							host.getTopMenu().busy = false;
							host.getEditor().showDeleteUndo(host.getEditorMode().lastChange, !AppSettings.getSettings((Context) null).alignRight);
						} else if((index == 23 && !landscape) || (index == 31 && landscape)){
							CalcBlockEditor.insertNewline(host, (FiiSpannableStringBuilder) ((FiiNote) host).editor.getText());
						} else if((index == 3 && !landscape) || (index == 7 && landscape)){
								// The selection key collapses an existing selection to its end;
								// otherwise it calls selectParagraph.
								if (((FiiNote) host).editor.hasSelection()) ((FiiNote) host).editor.setSelection(((FiiNote) host).editor.getSelectionEnd()); else ((FiiNote) host).editor.categoryController.selectParagraph();
						}

					}
					
				}
				// Cleared after every release, so a later up without a matching down on a key does
				// nothing.
				pressedIndex = -1;
			}
		} else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Lays out and paints the whole pad each time, in this order: top strip, panel fill,
	 * highlights for pressed keys, grid lines, then each cell via drawKey, with keyBounds
	 * refreshed just before each cell. The grid shape follows landscape as set by the last
	 * onMeasure.
	 */
	protected void onDraw(Canvas canvas)
	{
		// Must equal the 20*AppSettings.density strip that dispatchTouchEvent ignores.
		int sherlockHeight = (int) (20 * AppSettings.density);
		
		int w = getWidth();
		float h = getHeight();
		if(background == null) {
			background = getContext().getResources().getDrawable(R.drawable.discontinuityv2);
		}
		background.setBounds(0, 0, w, sherlockHeight);
		background.draw(canvas);
		
		if(landscape)
		{
			// For example, a 1080 by 1176 portrait pad at density 3 has a 60 px strip, so cells
			// are 270 wide and (1176-60)/6 = 186 high.
			cellWidth = w / 8f;
			cellHeight = (h-sherlockHeight) / 4f;
		} else {
			cellWidth = w / 4f;
			cellHeight = (h-sherlockHeight) / 6f;
		}
		
		// Paints and font metrics are built once, on the first draw, using AppSettings.density at that
		// time.
		if(textPaint == null) {
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTypeface(Typeface.MONOSPACE);
			textPaint.setColor(0xFF000000);
			textPaint.setTextSize(20*AppSettings.density);
			textPaint.setFakeBoldText(true);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.getFontMetrics(textMetrics);

			operatorPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			operatorPaint.setTypeface(Typeface.MONOSPACE);
			operatorPaint.setColor(0xFF000000);
			operatorPaint.setTextSize(25*AppSettings.density);
			operatorPaint.setFakeBoldText(true);
			operatorPaint.setTextAlign(Paint.Align.CENTER);
			operatorPaint.getFontMetrics(operatorMetrics);

			keyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			keyPaint.setColor(0xFF000000);
			keyPaint.setTextSize(17*AppSettings.density);
			keyPaint.setTextAlign(Paint.Align.CENTER);
			keyPaint.getFontMetrics(keyMetrics);

			subPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			subPaint.setColor(0xFF000000);
			subPaint.setTextSize(14*AppSettings.density);
			subPaint.setTextAlign(Paint.Align.CENTER);

		}
		
		// Panel fill below the strip; digit keys have no fill of their own and show this colour.
		ThemePaints.fillPaint.setColor(0xFFF0F0F0);
		canvas.drawRect(0, sherlockHeight, w, h, ThemePaints.fillPaint);
		
		// Pressed cells are tinted here, before drawKey paints the cells.
		for(int i=0; i<pressed.length; i++)
		{
			if(pressed[i])
			{
				if(keyBounds[i] != null)
				{
					ThemePaints.fillPaint.setColor(0x9A33B5E5);
					canvas.drawRect(keyBounds[i], ThemePaints.fillPaint);
				}
			}
		}
		
		ThemePaints.edgePaint.setColor(0xFFCECECE);
		ThemePaints.edgePaint.setStrokeWidth(AppSettings.scale);

		// sx and sy start at the centre of the first cell, and sy moves down one cell per row.
		float sy = sherlockHeight + cellHeight/2.0f;
		float sx = cellWidth/2.0f;

		if(landscape)
		{
			// Grid lines are inset by AppSettings.scale at the panel edges, and that value also
			// sets their stroke width.
			for(int i=1; i<4; i++)
			{
				canvas.drawLine(AppSettings.scale, cellHeight*i+sherlockHeight, w-AppSettings.scale, cellHeight*i+sherlockHeight, ThemePaints.edgePaint);
			}
			for(int i=1; i<8; i++)
			{
				canvas.drawLine(cellWidth*i, AppSettings.scale+sherlockHeight, cellWidth*i, h-AppSettings.scale, ThemePaints.edgePaint);
			}
			
			for(int row=0; row<4; row++)
			{
				for(int col=0; col<8; col++)
				{
					if(keyBounds[row*8+col] != null)
					{
						// Rectangles are reused after the first draw, so a layout change only
						// moves them.
						keyBounds[row*8+col].set(cellWidth*col, cellHeight*row+sherlockHeight, cellWidth*(col+1), cellHeight*(row+1)+sherlockHeight);
					} else {
						keyBounds[row*8+col] = new RectF(cellWidth*col, cellHeight*row+sherlockHeight, cellWidth*(col+1), cellHeight*(row+1)+sherlockHeight);
					}
					// The landscape cell index is row*8+col, matching landscapeKeys and the
					// landscape icon indices.
					drawKey(canvas, row*8+col, col*cellWidth+sx, sy);
				}
				sy += cellHeight;
			}
		} else {
			for(int i=1; i<6; i++)
			{
				canvas.drawLine(AppSettings.scale, cellHeight*i+sherlockHeight, w-AppSettings.scale, cellHeight*i+sherlockHeight, ThemePaints.edgePaint);
			}
			for(int i=1; i<4; i++)
			{
				canvas.drawLine(cellWidth*i, AppSettings.scale+sherlockHeight, cellWidth*i, h-AppSettings.scale, ThemePaints.edgePaint);
			}
			
			for(int row=0; row<6; row++)
			{
				for(int col=0; col<4; col++)
				{
					if(keyBounds[row*4+col] != null)
					{
						keyBounds[row*4+col].set(cellWidth*col, cellHeight*row+sherlockHeight, cellWidth*(col+1), cellHeight*(row+1)+sherlockHeight);
					} else {
						keyBounds[row*4+col] = new RectF(cellWidth*col, cellHeight*row+sherlockHeight, cellWidth*(col+1), cellHeight*(row+1)+sherlockHeight);
					}
					// The portrait index is row*4+col, so the same icon key has different indices
					// in portrait and in landscape.
					drawKey(canvas, row*4+col, col*cellWidth+sx, sy);
				}
				sy += cellHeight;
			}
		}
	}
	
	/** A repeat of the held delete key: its release does not delete once more. */
	final void onRepeatTick() {
		// Read by the release branch of dispatchTouchEvent, which then skips the key action; reset
		// on the next press.
		consumed = true;
	}

	/**
	 * Chooses the orientation from the offered width and height, with equal sizes counting as
	 * landscape, and caps the pad's height while taking the width as offered. For example, a 1080
	 * by 1920 portrait size at density 3 gives min(1280, 1176) = 1176.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		if(width < height)
		{
			landscape = false;
			setMeasuredDimension(width, Math.min(height * 2 / 3,
					(int) (392 * AppSettings.density)));
		} else {
			// Landscape takes at most 5/9 of the height or 349*density; for example, 1920 by 1080
			// at density 3 gives min(600, 1047) = 600.
			landscape = true;
			setMeasuredDimension(width, Math.min(height * 5 / 9,
					(int) (349 * AppSettings.density)));
		}
	}

}
