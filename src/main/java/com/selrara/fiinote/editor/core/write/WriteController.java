package com.selrara.fiinote.editor.core.write;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.commonviews.TouchRepeatListener;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.ImageSpan;
import com.wallet.univer.R;

import java.util.LinkedList;

/**
 * The writing pad panel at the bottom of the editor (mode 2): the pad (WriteArea) where ink is
 * written, its toolbar and the handles that resize or close it. In mode 0 the ink goes to the
 * recognizer and a preview of it is drawn at the cursor; in mode 1 (one large glyph, entered by
 * selectRange) it is inserted as it is. The views are taken from the editor layout on first use.
 */
public final class WriteController {

	public final FiiNote activity;
	public final Editor editor;

	public ViewGroup panel;
	public WriteArea writePad;
	public HwToolbar toolbar;
	public View leftHandle, rightHandle, resizeHandle;
	public View previewView;
	public View handleView;

	/** 1: the panel fills the screen; 0: its height comes from the settings. */
	public int layoutMode;
	/** 0: ink goes to the recognizer; 1: a single glyph is written and inserted. */
	public int mode;

	/** Preview of the ink, drawn at the cursor, and its canvas. */
	public Bitmap bitmap;
	public Canvas canvas;
	/** Canvas of the pad's long page in scrolled writing, or null. */
	public Canvas pageLayout;

	/** Finger y while the panel is dragged, or below -1000. */
	public float dragY = -10000.0F;

	public final DragHandleTouchListener dragListener;
	public final ResizeTouchListener resizeListener;

	private boolean bound;
	private boolean idle = true;
	private float previewTop;
	private float textX, textY;

	public WriteController(FiiNote activity, Editor editor) {
		this.activity = activity;
		this.editor = editor;
		this.dragListener = new DragHandleTouchListener(activity, this);
		this.resizeListener = new ResizeTouchListener(activity, this);
	}

	public final void bind() {
		if (bound) return;
		writePad = (WriteArea) activity.findViewById(R.id.editor_hwarea);
		if (writePad == null) return;
		bound = true;
		panel = (ViewGroup) activity.findViewById(R.id.editor_topui);
		toolbar = (HwToolbar) activity.findViewById(R.id.editor_hwbar);
		leftHandle = activity.findViewById(R.id.editor_hwbar_arow_left);
		rightHandle = activity.findViewById(R.id.editor_hwbar_arow_right);
		resizeHandle = activity.findViewById(R.id.editor_scrollButton);
		previewView = activity.findViewById(R.id.editor_hwinfo);
		handleView = activity.findViewById(R.id.editor_togglehw);
		if (previewView == null) previewView = writePad;
		if (handleView == null) handleView = writePad;
		writePad.setController(this);
		if (resizeHandle != null) resizeHandle.setOnTouchListener(resizeListener);
		if (handleView != writePad) handleView.setOnTouchListener(dragListener);
		View v;
		if ((v = activity.findViewById(R.id.editor_arrow_btn)) != null) v.setOnClickListener(new ToolbarClickListener(this));
		if ((v = activity.findViewById(R.id.editor_mod_menu)) != null) v.setOnClickListener(new LeftMenuClickListener(this));
		if ((v = activity.findViewById(R.id.editor_hwinfo_txt)) != null) v.setOnClickListener(new ReadingSettingsClickListener(this));
		if ((v = activity.findViewById(R.id.editor_add_line)) != null) v.setOnTouchListener(new TouchRepeatListener(new NewlineListener(this)));
		if ((v = activity.findViewById(R.id.editor_helpArrow)) != null) v.setOnTouchListener(new TouchRepeatListener(new IndentAction(this)));
		if ((v = activity.findViewById(R.id.editor_helpArrow2)) != null) v.setOnTouchListener(new TouchRepeatListener(new InsertObjectAction(this)));
		if ((v = activity.findViewById(R.id.editor_mod_pen)) != null) v.setOnTouchListener(new TouchRepeatListener(new ShowKeyboardListener(this)));
		if ((v = activity.findViewById(R.id.editor_mod_redo)) != null) v.setOnTouchListener(new TouchRepeatListener(new SelectionWrapAction(this)));
		if ((v = activity.findViewById(R.id.editor_togglehw_full)) != null) v.setOnTouchListener(new TouchRepeatListener(new NoOpAction(this)));
	}

	public final boolean isShowing() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	/** The pad holds ink that its own undo works on. */
	public final boolean isEditing() {
		return isShowing() && !writePad.drawingState.isEmpty();
	}

	public final boolean canErase() {
		return writePad != null && !writePad.drawingState.isEmpty();
	}

	public final void open() {
		bind();
		if (panel == null || isShowing()) return;
		panel.setVisibility(View.VISIBLE);
		dragListener.applyLayout();
		editor.invalidate();
	}

	/** Inserts what is on the pad and closes the panel. */
	public final void hide() {
		if (!isShowing()) return;
		writePad.commit();
		panel.setVisibility(View.GONE);
		dragY = -10000.0F;
		editor.invalidate();
	}

	public final void toggle() {
		if (isShowing()) hide();
		else open();
	}

	public final int getPanelHeight() {
		return panel == null ? 0 : panel.getHeight();
	}

	/** Height that the panel covers at the bottom of the editor, its handles included. */
	public final int getClipHeight() {
		return getPanelHeight() + (int) (18.0F * AppSettings.density);
	}

	/** The tallest the pad may be: the window less room for the text above it. */
	public final int getMaxHeight() {
		return (int) (activity.viewHeight - 60.0F * AppSettings.density);
	}

	/** Width of the page content: the view less its two 14dp gutters. */
	public final int getContentWidth() {
		return activity.viewWidth - (int) (14.0F * AppSettings.density) * 2;
	}

	/** The editor flung: a panel drag in progress ends. */
	public final void onFling() {
		dragY = -10000.0F;
	}

	/** Panel drag forwarded by the editor while dragY is set: the panel follows the finger. */
	public final boolean onTouch(MotionEvent e) {
		if (panel == null) return false;
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			ViewGroup.LayoutParams lp = panel.getLayoutParams();
			lp.height = (int) Math.max(45.0F * AppSettings.density, Math.min(getMaxHeight(), lp.height - (e.getRawY() - dragY)));
			panel.setLayoutParams(lp);
			dragY = e.getRawY();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragY = -10000.0F;
		}
		return true;
	}

	/** True while no ink is being written on the pad. */
	public final boolean isIdle() {
		return idle;
	}

	public final void setIdle(boolean idle) {
		this.idle = idle;
		if (previewView != null) previewView.invalidate();
	}

	/** Writing of one large glyph, which commit inserts as it is. */
	public final void enterSingleMode() {
		mode = 1;
	}

	/** Makes the preview bitmap as wide as the editor and one pad band high. */
	public final void prepare() {
		bind();
		int w = editor.getWidth();
		int h = Math.max(1, (int) (AppSettings.get(activity).writePadHeight * (1.0F - AppSettings.get(activity).topMarginRatio)));
		if (w <= 0) return;
		if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
			if (bitmap != null) bitmap.recycle();
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
	}

	public final void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			canvas = null;
		}
	}

	/** The preview was drawn into the bitmap; top is its offset above the text line. */
	public final void update(float top) {
		previewTop = top;
		editor.invalidate();
	}

	/** Draws the preview at x, width wide. */
	public final void draw(Canvas c, float x, int width) {
		if (bitmap == null) return;
		c.save();
		c.clipRect(x, previewTop, x + width, previewTop + bitmap.getHeight());
		c.drawBitmap(bitmap, x, previewTop, null);
		c.restore();
	}

	public final void refresh() {
		if (previewView != null) previewView.invalidate();
		editor.invalidate();
	}

	/** The text is drawn next, its origin at x, y. */
	public final void beforeDraw(float x, float y) {
		textX = x;
		textY = y;
	}

	/** After the text: while ink is written (mode 0), its preview stands at the cursor. */
	public final void afterDraw(Canvas c, float x) {
		if (mode != 0 || idle || bitmap == null || !isShowing() || editor.getLayout() == null) return;
		int pos = Math.max(0, editor.getSelectionEnd());
		int line = editor.getLayout().getLineForOffset(pos);
		float cx = x + editor.getLayout().getPrimaryHorizontal(pos);
		float cy = textY + editor.getLayout().getLineTop(line);
		c.drawBitmap(bitmap, cx, cy, null);
	}

	/**
	 * The glyphs in a..b of text go back on the pad to be written again. False when there are
	 * none.
	 */
	public final boolean handleSelection(Editable text, int a, int b) {
		final Spanned spanned = (Spanned) text;
		ImageSpan[] spans = spanned.getSpans(a, b, ImageSpan.class);
		if (spans.length == 0 || writePad == null) return false;
		java.util.Arrays.sort(spans, (x, y) -> spanned.getSpanStart(x) - spanned.getSpanStart(y));
		writePad.selectRange(spans, 0, spans.length);
		return true;
	}

	/**
	 * Recognizes the handwriting in start..end of text, in language: each run of adjacent glyphs
	 * is one ink request (WriteArea.getInkRequest); the results replace the runs after a preview.
	 */
	public final void translate(FiiEditText text, int start, int end, String language) {
		final Spanned spanned = text.getText();
		ImageSpan[] spans = spanned.getSpans(start, end, ImageSpan.class);
		java.util.Arrays.sort(spans, (x, y) -> spanned.getSpanStart(x) - spanned.getSpanStart(y));
		LinkedList<PendingReplacement> items = new LinkedList<PendingReplacement>();
		for (int i = 0, j; i < spans.length; i = j) {
			for (j = i + 1; j < spans.length && spanned.getSpanStart(spans[j]) == spanned.getSpanEnd(spans[j - 1]); j++)
				;
			String request = writePad.getInkRequest(spans, i, j, language);
			if (request != null)
				items.add(new PendingReplacement(request, spanned.getSpanStart(spans[i]), spanned.getSpanEnd(spans[j - 1])));
		}
		if (!items.isEmpty())
			new TaskProgressDialog<Object>(activity, R.string.please_wait_label, -1, new HandwritingRecognizeTask(this, items, text, start, end)).show();
	}

	/** Without a selection the key types a space. */
	public final void handleNoSelection() {
		editor.categoryController.insertText(" ", false, true);
	}
}
