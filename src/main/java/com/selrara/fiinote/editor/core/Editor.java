package com.selrara.fiinote.editor.core;

import android.graphics.Color;
import com.wallet.univer.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.FiiMovementMethod;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.commonviews.ItemMenuAdapter;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.commonviews.ToastPopup;
import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.Marker;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.SideButtonActions;
import com.selrara.fiinote.editor.UpdateBanner;
import com.selrara.fiinote.editor.core.calc.CalcTouchHandler;
import com.selrara.fiinote.editor.core.calc.CalcPanel;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.editor.core.write.SelectionTouchHandler;
import com.selrara.fiinote.editor.core.write.WriteController;
import com.selrara.fiinote.editor.layer.LayerCache;
import com.selrara.fiinote.editor.layer.input.SideButtonListener;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.FormatElement;
import com.selrara.fiinote.text.ImageSpan;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.FiiKeyboard;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.InputHost;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * Also receives stylus side-button clicks and state changes through SideButtonListener. Overrides
 * that TextView may call from its own constructor, such as canShowCursor, the scroll extents,
 * isFocused and onSelectionChanged, check for a null host, because the final fields are only
 * assigned after super(context, attrs) returns.
 */
public class Editor extends FiiEditText implements SideButtonListener
{
	/**
	 * 宿主
	 */
	public final InputHost host;

	/**
	 * The host when it is the note editor, else null.
	 */
	public final FiiNote activity;

	/**
	 * Whether handwriting on the page is in progress.
	 */
	public boolean handwriting;

	/** Set while the touch on the writing pad comes from a stylus. */
	public boolean penInput;

	/**
	 * A 200dp-square ARGB_8888 bitmap handed to the PageRenderer, SelectionHandler and
	 * TextBoxHandler; null in a viewer, and recycled and nulled by releaseBitmaps.
	 */
	public Bitmap textBitmap;

	/**
	 * Resized in onSizeChanged to the view width by the content height, cleared when the content
	 * or view is reset, and prepared before the general draw path in onDraw.
	 */
	public final LayerCache layerCache;

	/**
	 * Registered as a text listener only outside a viewer; null in a viewer.
	 */
	private final TextWatcher textWatcher;

	/**
	 * 文本选择
	 */
	public final TextSelectionController textSelectionController;

	/**
	 * Created for every host kind, so unlike most collaborators it is never null; the viewer's
	 * copy gets no text bitmap.
	 */
	public final PageRenderer textRenderer;

	/**
	 * Taps and touches on a plain, non-checklist page in mode 0; FiiNote only.
	 */
	public final EditorTouchHandler touchHandler;

	/**
	 * Checklist row state for mode 0: touchLine, selectedLine, focusLine and multiSelect are read
	 * by drawBackgroundLines to highlight rows and draw check icons; FiiNote only.
	 */
	public final LineSelector lineSelector;

	/**
	 * Offered touches in modes 1 and 7, and in mode 2 when writing goes through a panel; null in a
	 * viewer.
	 */
	private final TouchScrollHandler touchScrollHandlerField;

	public final TouchScrollController touchScrollController;

	/**
	 * Handles touches while the host is in mode -1 or a swipe is already active in mode 0; FiiNote
	 * only.
	 */
	public final NoteSwipeHandler swipeHandler;

	/**
	 * Mode 2 handwriting and scroll touches, and taps while the cursor handle shows or in mode 2;
	 * null in a viewer.
	 */
	public final SelectionTouchHandler writeTouchHandler;

	/**
	 * Mode 7 touches and taps; its samples list of text offsets marks rows in drawBackgroundLines;
	 * FiiNote only.
	 */
	public final CalcTouchHandler calcTouchHandler;

	/**
	 * Mode 4 selection of drawn elements, including the Ctrl+B stroke scaling; FiiNote only.
	 */
	public final SelectionHandler selectionHandler;

	/**
	 * The one touch collaborator made for every host: scroll and zoom gestures, plain taps
	 * reported through isClick, and the scrollbars.
	 */
	public final ScrollGestureHandler inputHandler;

	/**
	 * Scrolling inside a viewer; null for every other host.
	 */
	public final ViewerScrollHandler viewerScrollHandler;

	/**
	 * Tiles that are offered touches ahead of the mode handler and drawn above the page; FiiNote
	 * only.
	 */
	public final TileRenderer tileRenderer;

	/**
	 * The page-mode (mode 6) bar with paging, autoplay and an available height used by
	 * limitScroll; null for hosts other than FiiNote and the viewer.
	 */
	public final PageBar pageBar;

	/**
	 * A panel with OK and Cancel buttons that F3 and F2 press while it shows; FiiNote only.
	 */
	public final HintPanel hintPanel;

	/**
	 * Present for every host except the viewer; when draw2 returns true, onDraw keeps 36dp clear
	 * at the bottom of the clip.
	 */
	public final EditorToolbar editorToolbar;

	public final SelectionToolbar selectionToolbar;

	/**
	 * Gets taps before the mode handler and draws above the page; viewer and FiiNote only.
	 */
	public final EditorToolbarOverlay toolbarOverlay;

	/**
	 * With a targetIndex other than -1 and visible set, onDraw lets it draw the page instead of
	 * the normal path; FiiNote only.
	 */
	public final ExtraLayerHandler extraHandler;

	/**
	 * Handle of a selection, whose drags also decide getMovingElements; FiiNote only.
	 */
	public final SelectionHandle selectionHandle;

	/**
	 * Pen touches on the page; while active, its pen's line style picks the background grid and
	 * onDraw uses the editing render; FiiNote only.
	 */
	public final PenTouchHandler pageTouchHandler;

	/**
	 * A loupe drawn instead of the page while active; FiiNote only.
	 */
	protected final SelectionMagnifier magnifier;

	/**
	 * The writing panel: its height feeds the bottom inset, and its beforeDraw and afterDraw hooks
	 * wrap the base text draw; FiiNote only.
	 */
	public final WriteController writeController;

	/**
	 * A second bottom panel, counted in the bottom inset and in onDraw's covered-area check;
	 * FiiNote only.
	 */
	public final CalcPanel badgeController;

	/**
	 * Mode 5 text boxes: maps touches into a box, owns the in-place textBox and takes taps on
	 * empty text areas; FiiNote only.
	 */
	public final TextBoxHandler gestureHandler;

	public final UpdateBanner updateBanner;

	/**
	 * Drawn over the page after the text in onDraw; viewer and FiiNote only.
	 */
	public final ToolbarDrawer toolbarDrawer;

	public final ShortRecordOverlay shortRecordOverlay;

	/**
	 * Sees every touch that reaches the mode routing and schedules a long press from each DOWN;
	 * null in a viewer.
	 */
	public final LongPressHandler longPressHandler;

	/**
	 * Created for every host kind and offered touches before scroll gestures.
	 */
	public final PageSwipeHandler pageSwipeHandler;

	/**
	 * One SpanUtils instance shared under both names; null in a viewer.
	 */
	public final SpanUtils categoryController;

	public final SpanUtils textStyle;

	public final ToastPopup tooltip;


	/** The range whose text changes are ignored; a deletion collapses it to the deletion point. */
	public final TextRange ignoreTextChange = new TextRange();

	/**
	 * Held as Object and cast when returned from onResolvePointerIcon; set only on API 24 and
	 * later, null before that.
	 */
	private Object pointerNone;
	private Object pointerCrosshair;
	private Object pointerHand;
	private Object pointerArrow;

	public Path path = new Path();

	public Matrix matrix = new Matrix();

	/**
	 * On the next UP or CANCEL without handwriting in a FiiNote it is cleared and the zoom message
	 * bar is shown.
	 */
	protected boolean pendingPrompt;

	/**
	 * Whether the host's save timer was pending at the last DOWN, before that DOWN cancelled it.
	 */
	public boolean savedFlag;

	/**
	 * Cleared for every event on the main touch path; set when a tap performs the message bar or
	 * top bar action and leaves no active action.
	 */
	public boolean pendingClick;

	/**
	 * In mode 3 and style-4 mode 2 hosts, blocks page swipes while set if the lockSwipeOnSelect
	 * preference is on.
	 */
	public boolean pendingSelect;

	/**
	 * Together with gestureActive, hides the cursor, counts as animating and makes onDraw skip the
	 * mode-specific renderers.
	 */
	public boolean scrolling;

	public boolean gestureActive;

	/**
	 * 手是否按着
	 */
	public boolean touchActive;

	/**
	 * While its swiping flag is set, onDraw draws nothing.
	 */
	public PicView picView;

	public Bitmap cachedBitmap;

	/**
	 * Anti-aliased paint (flag 1) kept right-aligned so labels end at their x; drawLineNumbers
	 * switches it to left and back. Its 10dp size is set only outside a viewer.
	 */
	public TextPaint textPaint = new TextPaint(1);

	/**
	 * What onCheckIsTextEditor reports; onFocusChanged clears it only for the length of the base
	 * call.
	 */
	public boolean textEditorEnabled = true;

	RectF highlightRect = new RectF();

	/**
	 * Receives message 1 or 2 from onDraw when partly loaded text is scrolled to its start or end,
	 * with a text offset in arg1 and a line in arg2.
	 */
	public Handler scrollHandler = new EditorHandler(this);

	RectF lineNumberRect = new RectF();

	/**
	 * Scratch rect for getClipBounds, overwritten by onDraw, drawWriteGuides and
	 * drawBackgroundLines; read it only right after the call that fills it.
	 */
	protected Rect clipRect = new Rect();

	/**
	 * Made on the first side-button click in a FiiNote and kept.
	 */
	private SideButtonActions navGesture;

	/**
	 * Builds one of three collaborator sets by host kind, assigning every final field in each
	 * branch with null where that host lacks the feature. The context must implement InputHost, or
	 * the cast below throws ClassCastException.
	 */
	public Editor(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		//不显示光标
		if (!AppSettings.getPrefs((Context) null).systemCursor)
		{
			try
			{
				Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
				f.setAccessible(true);
				f.set(this, 0);
			}
			catch (Throwable e)
			{
			}
		}
		// On API 21 and later focus alone does not bring up the soft keyboard; mode 1 taps show it
		// explicitly in dispatchTouchEvent.
		if (Build.VERSION.SDK_INT >= 21) setShowSoftInputOnFocus(false);

		this.host = (InputHost) context;
		this.activity = context instanceof FiiNote ? (FiiNote) context : null;

		// Pointer icons exist from API 24, so earlier versions leave the four fields null.
		if (Build.VERSION.SDK_INT >= 24)
		{
			pointerNone = PointerIcon.getSystemIcon((Context) host, PointerIcon.TYPE_NULL);
			pointerCrosshair = PointerIcon.getSystemIcon((Context) host, PointerIcon.TYPE_CROSSHAIR);
			pointerHand = PointerIcon.getSystemIcon((Context) host, PointerIcon.TYPE_HAND);
			pointerArrow = PointerIcon.getSystemIcon((Context) host, PointerIcon.TYPE_ARROW);
		}

		this.layerCache = new LayerCache();
		this.inputHandler = new ScrollGestureHandler(host, this);

		// Viewer: a read-only page with rendering, scrolling, the page bar, overlays and page
		// swipes; every editing collaborator is null and no text listener is added.
		if (host instanceof FiiNoteViewer)
		{
			textBitmap = null;
			textRenderer = new PageRenderer(host, this, null);

			writeTouchHandler = null;
			calcTouchHandler = null;
			textSelectionController = null;

			longPressHandler = null;
			touchScrollHandlerField = null;
			touchScrollController = null;
			swipeHandler = null;
			touchHandler = null;
			lineSelector = null;

			viewerScrollHandler = new ViewerScrollHandler((FiiNoteViewer) host, this);
			tileRenderer = null;

			selectionHandler = null;
			pageBar = new PageBar(host, this);
			hintPanel = null;

			toolbarOverlay = new EditorToolbarOverlay(host, this);

			extraHandler = null;
			pageTouchHandler = null;
			selectionHandle = null;
			magnifier = null;
			writeController = null;
			badgeController = null;
			gestureHandler = null;
			toolbarDrawer = new ToolbarDrawer(host, this);

			selectionToolbar = null;
			editorToolbar = null;

			categoryController = textStyle = null;
			tooltip = null;
			textWatcher = null;

			pageSwipeHandler = new PageSwipeHandler(host, this);
			shortRecordOverlay = null;
			updateBanner = null;
		}
		else
		{
			// Editing hosts share the text bitmap, text selection, long press and touch scrolling;
			// the FiiNote branch adds the drawing, panel and mode handlers.
			viewerScrollHandler = null;

			// For example, density 2 gives a 400 by 400 bitmap.
			textBitmap = Bitmap.createBitmap((int) (AppSettings.density * 200.0F), (int) (AppSettings.density * 200.0F), Bitmap.Config.ARGB_8888);
			textRenderer = new PageRenderer(host, this, textBitmap);

			writeTouchHandler = new SelectionTouchHandler(host, this);
			textSelectionController = new TextSelectionController(host);

			longPressHandler = new LongPressHandler(host, this);
			touchScrollHandlerField = new TouchScrollHandler(this);
			if (host instanceof FiiNote)
			{
				touchHandler = new EditorTouchHandler((FiiNote) host, this);
				lineSelector = new LineSelector((FiiNote) host, this);
				calcTouchHandler = new CalcTouchHandler((FiiNote) host, this);

				tileRenderer = new TileRenderer((FiiNote) host, this);
				touchScrollController = new TouchScrollController((FiiNote) host, this);
				swipeHandler = new NoteSwipeHandler((FiiNote) host, this);

				selectionHandler = new SelectionHandler((FiiNote) host, this, textBitmap);
				pageBar = new PageBar(host, this);
				hintPanel = new HintPanel((FiiNote) host, this);

				toolbarOverlay = new EditorToolbarOverlay(host, this);

				extraHandler = new ExtraLayerHandler((FiiNote) host, this);
				pageTouchHandler = new PenTouchHandler((FiiNote) host, this);
				selectionHandle = new SelectionHandle((FiiNote) host, this);
				magnifier = new SelectionMagnifier((FiiNote) host, this);
				writeController = new WriteController((FiiNote) host, this);
				badgeController = new CalcPanel((FiiNote) host, this);
				gestureHandler = new TextBoxHandler((FiiNote) host, this, textBitmap);
				toolbarDrawer = new ToolbarDrawer(host, this);

				shortRecordOverlay = new ShortRecordOverlay((FiiNote) host, this);
				updateBanner = new UpdateBanner((FiiNote) host);
			}
			else
			{
				// Other input hosts get null for every FiiNote-only handler; only the text,
				// selection, toolbar and style pieces below are shared with them.
				touchScrollController = null;
				swipeHandler = null;
				touchHandler = null;
				lineSelector = null;
				calcTouchHandler = null;
				tileRenderer = null;
				selectionHandler = null;
				pageBar = null;
				hintPanel = null;

				toolbarOverlay = null;

				extraHandler = null;
				pageTouchHandler = null;
				selectionHandle = null;
				magnifier = null;

				writeController = null;
				badgeController = null;
				gestureHandler = null;
				toolbarDrawer = null;

				shortRecordOverlay = null;
				updateBanner = null;
			}
			selectionToolbar = new SelectionToolbar(host, this);
			editorToolbar = new EditorToolbar(host, this);

			// Both names refer to the same instance.
			categoryController = textStyle = new SpanUtils(host);

			tooltip = new ToastPopup((Context) host);

			textWatcher = new EditorTextWatcher(host, this);
			addTextChangedListener(textWatcher);

			pageSwipeHandler = new PageSwipeHandler(host, this);

			// 10dp and right-aligned: the page-size labels and the page-break label are drawn so
			// that they end at the given x.
			textPaint.setTextSize(AppSettings.density * 10.0F);
			textPaint.setTextAlign(Paint.Align.RIGHT);
		}
	}

	/**
	 * 绘制行号
	 */
	private void drawLineNumbers(Canvas canvas, float top, float rowHeight, float marginX, int clipBottom, int clipTop, int lineColor, float curScale, float scale)
	{
		// Line-number column: a strip left of the margin tinted with lineColor at alpha 64, then
		// one number at each row baseline inside the clip.
		int background = FileUtils.withAlpha(64, lineColor);
		textPaint.setColor(ThemePaints.gridColor);
		textPaint.setTextAlign(Paint.Align.LEFT);

		ThemePaints.fillPaint.setColor(background);

		// The strip ends 6dp left of marginX, 3dp short of where the margin rule sits in other
		// styles, and covers one view height from clipTop.
		lineNumberRect.set(0.0F, clipTop, marginX - AppSettings.density * 3.0F - AppSettings.density * 3.0F, host.getViewHeight() + clipTop);
		canvas.drawRect(lineNumberRect, ThemePaints.fillPaint);

		canvas.save();
		canvas.clipRect(lineNumberRect);
		// First row baseline: 29.2dp at note scale, rounded to whole pixels, then converted to the
		// current scale. With density 2 and both scales 1 that is (int)(58.4 + 0.5) = 58, plus
		// top.
		float y = (int) (29.2F * AppSettings.density * scale + 0.5F) * curScale / scale + top;

		int skipped = 0;
		// Rows above the clip are skipped. With clipTop 200, y 58 and rowHeight 60: skipped =
		// (int)(141 / 60) + 1 = 3, and y becomes 238, the first baseline not above the clip.
		if (y < clipTop)
		{
			skipped = (int) ((clipTop - y - 1.0F) / rowHeight) + 1;
			y += skipped * rowHeight;
		}

		// Numbering continues after the note's loaded count, and the pre-increment makes the first
		// drawn number skipped + loadedCount + 1.
		int number = (int) (skipped + AppSettings.currentNote.getLoadedCount());
		for (; y < clipBottom; y += rowHeight)
		{
			number++;
			canvas.drawText("" + number, AppSettings.density, y, textPaint);
		}
		canvas.restore();
		// Restores the right alignment that the other labels rely on.
		textPaint.setTextAlign(Paint.Align.RIGHT);
	}

	private void drawContent(Canvas canvas, float x, float y, float left, float scale)
	{
		// Without a layout the base TextView draw is used after undoing the x, y offset, and
		// attachments get x + left as their horizontal offset; with one, the layout draws after
		// shifting by a positive left and attachments draw at the origin.
		Layout layout = getLayout();

		if (layout == null)
		{
			canvas.translate(-x, -y);
			superOnDraw(canvas);

			AttachmentSpan.drawSpans(canvas, getLayout(), (int) (x + left), (int) y, scale);
		}
		else
		{
			if (left > 0.0F) canvas.translate(left, 0.0F);
			// Exceptions from layout.draw are dropped so the attachments and the rest of the
			// render still happen.
			try
			{
				layout.draw(canvas);
			}
			catch (Exception e)
			{
			}

			AttachmentSpan.drawSpans(canvas, layout, 0, 0, scale);
		}
	}

	/**
	 * 底部被面板遮挡的高度
	 */
	@Override
	protected final float getBottomInset(int offset)
	{
		// Height hidden at the bottom, less offset and never below 0. The first match wins: the
		// cursor handle panel, the write panel, the badge panel, 55dp for style-4 mode 2 in a
		// FiiNoteBase, else 36dp. With density 3 and offset 50 the default gives 108 - 50 = 58.
		float max;
		if (host instanceof ExtendedInputHost && ((ExtendedInputHost) host).getCursorHandle().isShown())
		{
			max = ((ExtendedInputHost) host).getCursorHandle().container.getLayoutParams().height - offset;
		}
		else if (writeController != null && writeController.isShowing())
		{
			max = writeController.getPanelHeight() - offset;
		}
		else if (badgeController != null && badgeController.isShowing())
		{
			max = badgeController.getPanelHeight() - offset;
		}
		else if (host instanceof FiiNoteBase && EditorBlockTypes.isMode2Style4(host.getMode()))
		{
			max = 55.0F * AppSettings.density - offset;
		}
		else
		{
			max = 36.0F * AppSettings.density - offset;
		}
		return max < 0.0F ? 0.0F : max;
	}

	/**
	 * Draws the text of the page for a mode renderer: the view is scrolled to sx, sy (zoomed) and
	 * the text starts at baseLine, preLine.
	 */
	public final void drawContent(Canvas canvas, int sx, int sy, float baseLine, float preLine)
	{
		// scale maps note units to the current content width; the left margin is kept in dp, so it
		// is turned into pixels at that scale before drawScaledContent applies zoom.
		float scale = AppSettings.currentNote.scaleFactor(host.getContentWidth());
		canvas.save();
		canvas.translate(sx, sy);
		drawScaledContent(canvas, baseLine, preLine, AppSettings.currentNote.getLeftMargin() * AppSettings.density * scale, scale);
		canvas.restore();
	}

	/** The left margin rule at margin (view pixels, unzoomed) from x, over the visible height. */
	public final void drawMargin(Canvas canvas, float x, float y, float margin, float scale)
	{
		// The rule sits 3dp left of the zoomed margin, the same inset drawBackgroundLines uses for
		// its margin rule.
		if (margin <= 0.0F) return;
		float mx = x + margin * zoom - 3.0F * AppSettings.density;
		canvas.drawLine(mx, y, mx, y + host.getViewHeight(), ThemePaints.marginPaint);
	}

	/**
	 * 把当前页面绘制到给定的画布上
	 */
	public final Canvas renderToCanvas(Canvas canvas, int scrollX, int scrollY, boolean drawText)
	{
		// Draws, in order, the background lines, the strokes, the write guides and the text, all
		// shifted by the scroll so that point lands at the canvas origin; curScale is zoom times
		// the note scale, as in onDraw.
		canvas.save();
		canvas.translate(-scrollX, -scrollY);
		float scale = AppSettings.currentNote.scaleFactor(host.getContentWidth());
		drawBackgroundLines(canvas, scrollX, scrollY, 0.0F, 0.0F, zoom * scale, AppSettings.currentNote.getStoredTime(ThemePaints.defaultColor), true);
		textRenderer.drawStrokes(canvas, scrollX, scrollY, zoom * scale, false, 0.0F, 0.0F);
		drawWriteGuides(canvas, scrollX, scrollY, 0.0F, 0.0F);
		if (drawText)
		{
			// The text goes through the base TextView draw after zoom; the -14dp shift takes out
			// the left gutter onDraw keeps, and attachments get the gutter plus the scaled margin
			// as their offset.
			if (zoom != 1.0F) canvas.scale(zoom, zoom);
			canvas.translate(-14.0F * AppSettings.density, 0.0F * AppSettings.density);
			superOnDraw(canvas);
			AttachmentSpan.drawSpans(canvas, getLayout(),
					(int) (14.0F * AppSettings.density + AppSettings.currentNote.getLeftMargin() * AppSettings.density * scale),
					(int) (0.0F * AppSettings.density), scale);
		}
		else
		{
			// Otherwise the layout is drawn directly at the gutter and scaled margin.
			drawScaledContent(canvas, 14.0F * AppSettings.density, 0.0F * AppSettings.density,
					AppSettings.currentNote.getLeftMargin() * AppSettings.density * scale, scale);
		}
		canvas.restore();
		// Returns the canvas it was given, restored to its earlier state.
		return canvas;
	}

	/**
	 * Every Editable this view makes comes from the shared FiiEditableFactory.
	 */
	@Override
	protected final Editable.Factory getEditableFactory()
	{
		return FiiEditableFactory.getInstance();
	}

	/**
	 * 缩放时按焦点调整滚动位置
	 */
	public final void scrollForZoom(float newZoom, int toX, int toY)
	{
		// A fling or zoom animation in progress is stopped so it cannot overwrite the new
		// position.
		mScroller.abortAnimation();

		int max = getVerticalScrollRange();
		int horizontalScrollRange = getHorizontalScrollRange();

		float f = computeVerticalScrollExtent();

		// The focus point moves by its share of the zoom change. With scrollY 100, toY 300,
		// newZoom 1.5 and zoom 1: 100 + 300 * 0.5 / 1 = 250.
		int y = (int) (getScrollY() + toY * (newZoom - 1.0F) / zoom);
		// Clamped to the end first and to 0 last, so a range shorter than the extent ends at 0.
		if (y > (max - f)) y = (int) (max - f);
		if (y < 0) y = 0;

		f = computeHorizontalScrollExtent();
		int x = (int) (getScrollX() + toX * (newZoom - 1.0F) / zoom);
		if (x > (horizontalScrollRange - f)) x = (int) (horizontalScrollRange - f);
		if (x < 0) x = 0;

		scrollTo(x, y);
	}

	/**
	 * Invalidates a rect given in content coordinates: adds the 14dp gutter and the scroll, and
	 * calls super.invalidate so the zoom mapping of this class's override is skipped. Nothing
	 * happens while the host suspends drawing.
	 */
	public final void invalidateContent(int left, int top, int right, int bottom)
	{
		if (host.isDrawingSuspended()) return;

		super.invalidate((int) (left + AppSettings.density * 14.0F) + getScrollX(), (int) (top + AppSettings.density * 0.0F) + getScrollY(),
				(int) (right + AppSettings.density * 14.0F) + getScrollX(), (int) (bottom + AppSettings.density * 0.0F) + getScrollY());
	}

	/**
	 * Invalidates a rect in note units: each edge is scaled, put relative to the scroll, shifted
	 * by the scaled left margin (x) or back by the loaded ratio (y), multiplied by zoom and moved
	 * back by scroll and gutter. With scale 1, zoom 2, scrollX 100, margin 0 and density 1, left
	 * 150 gives (150 - 100) * 2 + 100 + 14 = 214.
	 */
	public final void invalidateScaled(int left, int top, int right, int bottom, float scale)
	{
		if (host.isDrawingSuspended()) return;

		super.invalidate((int) ((left * scale - getScrollX() + AppSettings.currentNote.getLeftMargin() * AppSettings.density * scale) * zoom + getScrollX() + AppSettings.density * 14.0F),
				(int) ((top * scale - getScrollY() - AppSettings.currentNote.getLoadedRatio() * scale) * zoom + getScrollY() + AppSettings.density * 0.0F),
				(int) ((right * scale - getScrollX() + AppSettings.currentNote.getLeftMargin() * AppSettings.density * scale) * zoom + getScrollX() + AppSettings.density * 14.0F),
				(int) ((bottom * scale - getScrollY() - AppSettings.currentNote.getLoadedRatio() * scale) * zoom + getScrollY() + AppSettings.density * 0.0F));
	}

	/**
	 * 给标记设置文件，并把它移到最后
	 */
	public final void setBadgeFile(int badgeIndex, String fileName)
	{
		// Gives the marker at badgeIndex a file name and moves it to the end of the overlay list,
		// leaving it the only marker with a file, which showBadgeMenu checks through the last
		// marker. The marker is read first because the move changes its index.
		Marker curBadge = AppSettings.currentNote.body.overlay.items[badgeIndex];

		// Each marker holding a file is recorded with the editor mode before its file is cleared;
		// this may include the chosen marker, which gets its new name below.
		for (int i = 0; i < AppSettings.currentNote.body.overlay.count; i++)
		{
			if (AppSettings.currentNote.body.overlay.items[i].text != null)
			{
				host.getEditorMode().record(AppSettings.currentNote.body.overlay.items[i]);
				AppSettings.currentNote.body.overlay.items[i].text = null;
			}
		}

		// A marker already last needs no move; otherwise a change is begun and the marker is
		// removed and appended.
		if (badgeIndex != AppSettings.currentNote.body.overlay.count - 1)
		{
			host.getEditorMode().beginChange();
			AppSettings.currentNote.body.overlay.removeAt(badgeIndex);
			AppSettings.currentNote.body.overlay.add(curBadge, true);
		}
		// Recorded before its text is set, like the cleared markers.
		host.getEditorMode().record(curBadge);
		curBadge.text = fileName;

		// Marks the note body dirty and refreshes the renderer so the change shows.
		AppSettings.currentNote.body.markDirty(AppSettings.currentNote);
		textRenderer.refresh();
	}

	/**
	 * 把滚动位置限制在给定范围内
	 */
	public final void limitScroll(int range, boolean withScrollAnimation)
	{
		// Keeps the scroll inside range (vertical, unzoomed) and the horizontal range, optionally
		// animating there. In mode 6 the extent is the page bar's available height over zoom. With
		// range 1000, extent 800 and scrollY 500, y becomes 200; a scrollY already inside the
		// range stays.
		int x = 0;
		mScroller.abortAnimation();

		int horizontalScrollRange = getHorizontalScrollRange();

		float f = host.getMode() == 6 ? pageBar.getAvailableHeight() / zoom : computeVerticalScrollExtent();

		int scrollY = getScrollY();
		int y = (int) (range - f);
		if (scrollY <= y) y = scrollY;
		if (y < 0) y = 0;

		f = computeHorizontalScrollExtent();
		int scrollX = getScrollX();
		int maxX = (int) (horizontalScrollRange - f);
		if (scrollX <= maxX) maxX = scrollX;
		// A negative horizontal limit leaves x at 0.
		if (maxX >= 0) x = maxX;

		if (withScrollAnimation && mScroller != null)
		{
			int oldX = getScrollX();
			int oldY = getScrollY();

			int dx = x - oldX;
			int dy = y - oldY;

			if (dx != 0 || dy != 0)
			{
				// Animated only when more than 250ms have passed since lastScrollTime; closer
				// calls jump with scrollBy and update lastScrollTime, which the animated path does
				// not.
				if (AnimationUtils.currentAnimationTimeMillis() - lastScrollTime > 250L)
				{
					// The scroller works in zoomed pixels (computeScroll divides by zoom), so
					// start and distance are multiplied by zoom.
					mScroller.startScroll((int) (oldX * zoom), (int) (oldY * zoom), (int) (dx * zoom), (int) (dy * zoom));
					invalidate();
				}
				else
				{
					if (!mScroller.isFinished()) mScroller.abortAnimation();
					scrollBy(dx, dy);
					lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
				}
			}
		}
		else
		{
			scrollTo(x, y);
		}
	}

	final void drawScaledContent(Canvas canvas, float x, float y, float left, float scale)
	{
		// Zoom is applied to the canvas first, so drawContent works in unzoomed coordinates.
		if (zoom != 1.0F) canvas.scale(zoom, zoom);
		if (zoom > 1.05F)
		{
			// highQuality is shared state on the EditorDefaults instance. It is set and cleared while
			// holding that instance's monitor, the same way onDraw does, so it is true only for
			// this draw.
			synchronized (EditorDefaults.getInstance())
			{
				EditorDefaults.getInstance().highQuality = true;
				drawContent(canvas, x, y, left, scale);
				EditorDefaults.getInstance().highQuality = false;
			}
		}
		else
		{
			drawContent(canvas, x, y, left, scale);
		}
	}

	/**
	 * 手写模式下的辅助线
	 */
	public final void drawWriteGuides(Canvas canvas, int clipL, int clipT, float baseLine, float preLine)
	{
		// Guides are drawn only for a loaded note on a sized view, in mode 2, while the write
		// panel is hidden.
		if (AppSettings.currentNote == null) return;
		if (host.getContentWidth() == 0) return;

		final float left = clipL + baseLine;
		// Only clipB is taken from the clip bounds, and only the style 2 split uses it.
		canvas.getClipBounds(clipRect);
		int clipB = clipRect.bottom;

		if (host.getMode() != 2 || (writeController != null && writeController.isShowing())) return;

		// Style 5 outside write mode 4: a dashed line at writeLinePosition of the content height
		// and two band lines one band height apart, centred on it. With writePadHeight 300 and
		// topMarginRatio 0.2 the band is 240, so the lines sit 120 above and below.
		if (AppSettings.getPrefs((Context) null).writeStyle == 5 && AppSettings.getPrefs((Context) null).writeMode != 4)
		{
			int bandHeight = (int) (AppSettings.getPrefs((Context) null).writePadHeight * (1.0F - AppSettings.getPrefs((Context) null).topMarginRatio));
			float y = host.getContentHeight() * AppSettings.getPrefs((Context) null).writeLinePosition + clipT + preLine;
			canvas.drawLine(clipL, y, host.getViewWidth() + clipL, y, ThemePaints.dashedLinePaint);
			// Band colour depends on whether the text colour is opaque black.
			ThemePaints.shadowPaint.setColor(ThemePaints.defaultColor == Color.BLACK ? 671235487 : 685702496);
			y -= bandHeight / 2.0F;
			canvas.drawLine(clipL, y, host.getViewWidth() + clipL, y, ThemePaints.shadowPaint);
			y += bandHeight;
			canvas.drawLine(clipL, y, host.getViewWidth() + clipL, y, ThemePaints.shadowPaint);

			textPaint.setColor(ThemePaints.defaultColor);
			// The page-break label ends 3dp inside the right edge and 6sp above the lower band
			// line, relying on textPaint's right alignment.
			canvas.drawText(((Context) host).getString(R.string.page_break), host.getViewWidth() + clipL - 3.0F * AppSettings.density, y - 6.0F * AppSettings.scaledDensity, textPaint);
		}
		else if (!AppSettings.getPrefs((Context) host).hideSplitLine &&
				(AppSettings.getPrefs((Context) null).writeStyle == 2 || AppSettings.getPrefs((Context) null).writeStyle == 3))
		{
			// Unless hideSplitLine is set, style 2 draws a vertical split and style 3 a horizontal
			// one at half the content height.
			if (AppSettings.getPrefs((Context) null).writeStyle == 2)
			{
				// On screens wider than 1000dp the vertical split stays at 270dp from the left;
				// narrower screens split at half the content width.
				if (AppSettings.screenWidth > 1000.0F * AppSettings.density)
				{
					canvas.drawLine(AppSettings.density * 270.0F + left, clipT, left + AppSettings.density * 270.0F, clipB, ThemePaints.dashedLinePaint);
				}
				else
				{
					canvas.drawLine((host.getContentWidth() >> 1) + left, clipT, left + (host.getContentWidth() >> 1), clipB, ThemePaints.dashedLinePaint);
				}
			}
			else
			{
				canvas.drawLine(clipL, (host.getContentHeight() >> 1) + clipT + preLine, host.getViewWidth() + clipL, (host.getContentHeight() >> 1) + clipT + preLine, ThemePaints.dashedLinePaint);
			}
		}
	}

	/**
	 * 绘制背景的格子、横线、复选框、行号和分页线
	 */
	public final void drawBackgroundLines(Canvas canvas, int clipL, int clipT, float baseLine, float preLine, final float curScale, int lineColor, boolean drawTopLine)
	{
		// Paints under the text the marked-row highlights, then one ruling (grid, checklist, lines
		// or three-line rows), then page edges and page breaks. clipL and clipT are the zoomed
		// scroll, baseLine and preLine the gutter, and curScale is zoom times the note scale;
		// positions in 29.2dp units are worked out at note scale, rounded, then converted to
		// curScale.
		if (AppSettings.currentNote == null) return;
		if (host.getContentWidth() == 0) return;

		final float left = clipL + baseLine;
		canvas.getClipBounds(clipRect);
		int clipB = clipRect.bottom;

		final float scale = AppSettings.currentNote.scaleFactor(host.getContentWidth());
		// Row height: the 29.2dp base rounded at note scale, times the note's line spacing,
		// rounded again, then converted to curScale. With density 2, scale 1, spacing 1.5 and
		// curScale 2: 58 * 1.5 = 87, then 87 * 2 = 174.
		final float rowHeight = (int) ((int) (29.2F * AppSettings.density * scale + 0.5F) * AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()] + 0.5F) * curScale / scale;

		// Hosts other than FiiNote draw no background.
		if (!(host instanceof FiiNote)) return;

		//标记的行
		if (!AppSettings.currentNote.markers.isEmpty() && calcTouchHandler.samples.size > 0)
		{
			for (int i = 0; i < calcTouchHandler.samples.size; i++)
			{
				int line = getLayout().getLineForOffset(calcTouchHandler.samples.values[i]);
				if (line >= 0)
				{
					float y = (int) (29.2F * AppSettings.density * scale + 0.5F) * curScale / scale + preLine;

					int firstRow = 0;
					if (y < clipT)
					{
						// The same skip as in drawLineNumbers: the first baseline not above clipT.
						firstRow = (int) ((clipT - y - 1.0F) / rowHeight) + 1;
						y += firstRow * rowHeight;
					}

					int firstLine = (int) (firstRow + AppSettings.currentNote.getLoadedCount());
					if (firstLine <= line)
					{
						float bottom = y + (line - firstLine) * rowHeight;
						if (bottom < clipB)
						{
							ThemePaints.fillPaint.setColor(1627324416);
							canvas.drawRect(left, bottom - rowHeight, host.getContentWidth() + left, bottom, ThemePaints.fillPaint);
						}
					}
				}
			}
		}

		// A page background replaces every ruling and the page-break lines.
		if (AppSettings.currentNote.body.background != null) return;

		boolean squareGrid = true;
		int gridSize = 0;

		// The grid comes from an active pen or, in mode 3 or a mode 4 entered from mode 3, from
		// the renderer's pen. A pen line style above 0 is replaced by the defaultLineStyle
		// preference; 0 or below is kept and leaves the grid off.
		if (pageTouchHandler != null && pageTouchHandler.active && pageTouchHandler.pen != null)
		{
			if (pageTouchHandler.pen.getLineStyle() <= 0) gridSize = pageTouchHandler.pen.getLineStyle();
			else gridSize = AppSettings.getPrefs((Context) null).defaultLineStyle;
			if (gridSize > 0) ThemePaints.hairlinePaint.setColor(lineColor);
		}
		else if ((host.getMode() == 4 && host.getPreviousMode() == 3) || host.getMode() == 3)
		{
			ColorItem pen = textRenderer.getPen();
			if (pen.getLineStyle() <= 0) gridSize = pen.getLineStyle();
			else gridSize = AppSettings.getPrefs((Context) null).defaultLineStyle;
			if (gridSize > 0) ThemePaints.hairlinePaint.setColor(lineColor);
		}

		// Style level 3 notes without a grid get ruled lines (squareGrid false) every half row,
		// since gridSize 1 makes the cell rowHeight / 2.
		if (gridSize <= 0 && AppSettings.currentNote.isStyleLevel3())
		{
			ThemePaints.hairlinePaint.setColor(lineColor);
			squareGrid = false;
			gridSize = 1;
		}

		if (gridSize > 0)
		{
			// Cell size: square grids use 29.2dp * curScale * gridSize / 2, ruled lines gridSize *
			// rowHeight / 2. With density 2, curScale 1 and gridSize 2 a square cell is 58.4.
			float cell = squareGrid ? 29.2F * AppSettings.density * curScale * gridSize / 2.0F : gridSize * rowHeight / 2.0F;
			float marginX = AppSettings.currentNote.getLeftMargin() * AppSettings.density * curScale + baseLine;
			// Centred notes with ruled lines start their lines at the margin and get line numbers;
			// square grids start at the left edge.
			boolean useLeft = !squareGrid && AppSettings.currentNote.isCentered();

			// Cells of 5dp or less are not drawn.
			if (cell > AppSettings.density * 5.0F)
			{
				float y = (int) (0.5F + preLine);
				// Moves y to the first cell line not above clipT, in whole cells.
				if (y < clipT) y += ((int) ((clipT - y - 1.0F) / cell) + 1) * cell;

				float startX = useLeft ? marginX : left;
				for (; y < clipB; y += cell)
				{
					canvas.drawLine(startX, y, host.getContentWidth() + left, y, ThemePaints.hairlinePaint);
				}

				int right = Math.min(host.getContentWidth() + (int) left, clipRect.right);
				// Vertical lines begin a quarter cell per grid unit from the gutter, jump in whole
				// cells past the margin or clip left, whichever is further right, and stop at the
				// content's right edge or the clip.
				float x = (int) (cell / 4.0F / gridSize + baseLine + 0.5F);
				float minX = Math.max(clipL, marginX);
				if (x < minX) x += ((int) ((minX - x - 1.0F) / cell) + 1) * cell;
				for (; x < right; x += cell)
				{
					canvas.drawLine(x, clipT + preLine, x, clipB, ThemePaints.hairlinePaint);
				}
			}

			// Centred ruled notes get the number column; otherwise a margin beyond the left edge
			// gets its rule 3dp before marginX.
			if (useLeft)
				drawLineNumbers(canvas, preLine, rowHeight, marginX, clipB, clipT, lineColor, curScale, scale);
			else if (marginX > left)
				canvas.drawLine(marginX - 3.0F * AppSettings.density, clipT, marginX - 3.0F * AppSettings.density, host.getViewHeight() + clipT, ThemePaints.marginPaint);
		}
		else
		{
			// Checklist ruling in mode 0. Rows start at top, 5.96dp below preLine, with the first
			// row line one 29.2dp baseline below that; this branch returns, so checklists get no
			// page-break lines.
			if (host.getMode() == 0 && AppSettings.currentNote.isChecklist())
			{
				//是否显示复选框
				boolean checkable = host.getEditor().lineSelector != null && host.getEditor().lineSelector.multiSelect;
				float marginX = AppSettings.currentNote.getLeftMargin() * AppSettings.density * curScale + baseLine;
				// While check icons show, line numbers are off and rows start at the left edge.
				boolean useLeft = !checkable && AppSettings.currentNote.isCentered();

				if (rowHeight > AppSettings.density * 5.0F)
				{
					float top = preLine + (int) (5.96F * AppSettings.density * scale + 0.5F) * curScale / scale;
					float y = (int) (29.2F * AppSettings.density * scale + 0.5F) * curScale / scale + top;
					float startX = useLeft ? marginX : left;

					// touchLine is filled with the default colour masked by 0x80ffffff, which
					// keeps its RGB and turns an opaque alpha into 0x80. Row 0 is the band from
					// top to the first row line; row n of 1 or more spans one rowHeight starting n
					// - 1 rows below that line.
					if (lineSelector.touchLine != -1)
					{
						ThemePaints.fillPaint.setColor(ThemePaints.defaultColor & 0x80ffffff);
						if (lineSelector.touchLine == 0)
						{
							canvas.drawRect(startX, top, host.getContentWidth() + left, y, ThemePaints.fillPaint);
						}
						else
						{
							float rowTop = y + (lineSelector.touchLine - 1) * rowHeight;
							canvas.drawRect(startX, rowTop, host.getContentWidth() + left, rowTop + rowHeight, ThemePaints.fillPaint);
						}
					}

					// selectedLine is filled solid, unless it is also the focusLine.
					if (lineSelector.selectedLine != -1 && lineSelector.selectedLine != lineSelector.focusLine)
					{
						ThemePaints.fillPaint.setColor(ThemePaints.defaultColor);
						if (lineSelector.selectedLine == 0)
						{
							canvas.drawRect(startX, top, host.getContentWidth() + left, y, ThemePaints.fillPaint);
						}
						else
						{
							float rowTop = y + (lineSelector.selectedLine - 1) * rowHeight;
							canvas.drawRect(startX, rowTop, host.getContentWidth() + left, rowTop + rowHeight, ThemePaints.fillPaint);
						}
					}

					// row becomes the index of the first row line not above clipT.
					int row;
					if (y < clipT)
					{
						row = (int) ((clipT - y - 1.0F) / rowHeight) + 1;
						y += row * rowHeight;
					}
					else row = 0;

					ThemePaints.hairlinePaint.setColor(lineColor);
					// The top border is drawn only when asked and unscrolled, with clipT 0.
					if (drawTopLine && clipT == 0)
						canvas.drawLine(startX, top, host.getContentWidth() + left, top, ThemePaints.hairlinePaint);

					Drawable checkIcon = ((FiiNote) host).getResources().getDrawable(R.drawable.ic_check);
					float iconX = 15.0F * AppSettings.density * curScale + baseLine;
					// The icon is 16dp, or the row height if smaller, centred at iconX and at the
					// middle of the row above each line.
					float iconSize = Math.min(16.0F * AppSettings.density, rowHeight);

					while (y < clipB)
					{
						canvas.drawLine(startX, y, host.getContentWidth() + left, y, ThemePaints.hairlinePaint);
						int nextRow;
						// row counts up only while check icons show, and isLineSelected is asked
						// about each row in turn.
						if (checkable)
						{
							LineSelector selector = host.getEditor().lineSelector;
							nextRow = row + 1;
							if (selector.isLineSelected(row))
							{
								float centerY = y - rowHeight / 2.0F;
								checkIcon.setBounds((int) (iconX - iconSize / 2.0F), (int) (centerY - iconSize / 2.0F),
										(int) (iconSize / 2.0F + iconX), (int) (centerY + iconSize / 2.0F));
								checkIcon.draw(canvas);
							}
						}
						else nextRow = row;

						y += rowHeight;
						row = nextRow;
					}

					// Left and right borders run from top down to where the row loop stopped.
					canvas.drawLine(startX, top, startX, y, ThemePaints.hairlinePaint);
					canvas.drawLine(host.getContentWidth() + left, top, host.getContentWidth() + left, y, ThemePaints.hairlinePaint);
				}

				if (useLeft)
					drawLineNumbers(canvas, preLine, rowHeight, marginX, clipB, clipT, lineColor, curScale, scale);
				return;
			}

			// Style level 2: one line at each row baseline, with a top line at y 0 only when asked
			// and unscrolled.
			if (AppSettings.currentNote.isStyleLevel2())
			{
				final boolean useLeft = AppSettings.currentNote.isCentered();
				float marginX = AppSettings.currentNote.getLeftMargin() * AppSettings.density * curScale + baseLine;
				if (rowHeight > AppSettings.density * 5.0F)
				{
					float y = (int) (29.2F * AppSettings.density * scale + 0.5F) * curScale / scale + preLine;
					if (y < clipT) y += ((int) ((clipT - y - 1.0F) / rowHeight) + 1) * rowHeight;

					float startX = useLeft ? marginX : left;
					ThemePaints.hairlinePaint.setColor(lineColor);
					if (drawTopLine && clipT == 0)
						canvas.drawLine(startX, 0.0F, host.getContentWidth() + left, 0.0F, ThemePaints.hairlinePaint);
					for (; y < clipB; y += rowHeight)
					{
						canvas.drawLine(startX, y, host.getContentWidth() + left, y, ThemePaints.hairlinePaint);
					}
				}

				if (useLeft)
					drawLineNumbers(canvas, preLine, rowHeight, marginX, clipB, clipT, lineColor, curScale, scale);
				else if (marginX > left)
					canvas.drawLine(marginX - 3.0F * AppSettings.density, clipT, marginX - 3.0F * AppSettings.density, host.getViewHeight() + clipT, ThemePaints.marginPaint);
			}
			else if (AppSettings.currentNote.isStyleLevel4())
			{
				final boolean useLeft = AppSettings.currentNote.isCentered();
				float marginX = AppSettings.currentNote.getLeftMargin() * AppSettings.density * curScale + baseLine;
				if (rowHeight > AppSettings.density * 5.0F)
				{
					// gap is negative, so each row gets two more lines above its baseline. With
					// density 2 and both scales 1: (int)(-46.48 + 0.5) = -45, since the cast
					// truncates toward zero, so gap is -22.5 and lines fall at y, y - 22.5 and y -
					// 45.
					float gap = (int) (-23.24F * AppSettings.density * scale + 0.5F) * curScale / scale / 2.0F;
					float y = (int) (29.2F * AppSettings.density * scale + 0.5F) * curScale / scale + preLine;
					if (y < clipT) y += ((int) ((clipT - y - 1.0F) / rowHeight) + 1) * rowHeight;

					float startX = useLeft ? marginX : left;
					ThemePaints.hairlinePaint.setColor(lineColor);
					for (; y < clipB; y += rowHeight)
					{
						canvas.drawLine(startX, y, host.getContentWidth() + left, y, ThemePaints.hairlinePaint);
						canvas.drawLine(startX, y + gap, host.getContentWidth() + left, y + gap, ThemePaints.hairlinePaint);
						canvas.drawLine(startX, y + gap + gap, host.getContentWidth() + left, y + gap + gap, ThemePaints.hairlinePaint);
					}
				}

				if (useLeft)
					drawLineNumbers(canvas, preLine, rowHeight, marginX, clipB, clipT, lineColor, curScale, scale);
				else if (marginX > left)
					canvas.drawLine(marginX - 3.0F * AppSettings.density, clipT, marginX - 3.0F * AppSettings.density, host.getViewHeight() + clipT, ThemePaints.marginPaint);
			}
		}

		//页面边界和分页线
		if (host.getMode() != 6)
		{
			float pageWidth;
			float pageRight;
			// Fixed width: the chosen page size's width, with its edge drawn at the converted
			// position when inside the clip; break lines still run to the content's right edge.
			if (AppSettings.getPrefs((Context) host).fixedPageWidth)
			{
				pageWidth = AppSettings.pageWidths[AppSettings.getPrefs((Context) host).pageSizeIndex];
				float borderX = baseLine + pageWidth * curScale / scale;
				if (borderX > clipRect.left && borderX < clipRect.right)
				{
					ThemePaints.roundStrokePaint.setColor(lineColor);
					canvas.drawLine(borderX, clipRect.top, borderX, clipRect.bottom, ThemePaints.roundStrokePaint);
				}
				pageRight = host.getContentWidth() + left;
			}
			else
			{
				// Free width: the note's rightmost extent plus margin at note scale, at least the
				// content width. Its edge is drawn only with showPageBreaks, below zoom 1 and
				// inside the clip.
				pageWidth = (AppSettings.currentNote.body.maxX + AppSettings.currentNote.getLeftMargin() * AppSettings.density) * scale;
				if (pageWidth < host.getContentWidth()) pageWidth = host.getContentWidth();
				pageRight = baseLine + pageWidth * curScale / scale;
				if (AppSettings.getPrefs((Context) host).showPageBreaks && zoom < 1.0F && pageRight > clipRect.left && pageRight < clipRect.right)
				{
					ThemePaints.roundStrokePaint.setColor(MenuScrollView.blendColors(ThemePaints.defaultColor, lineColor));
					canvas.drawLine(pageRight, clipRect.top, pageRight, clipRect.bottom, ThemePaints.roundStrokePaint);
				}
			}

			float contentWidth = host.getContentWidth();
			// Page height in note-scale pixels: the height ratio times the content width, times
			// the width ratio, less one 29.2dp row. With ratio 1.414, content and page width 1000,
			// density 2 and scale 1: 1414 - 58.4, cast to 1355.
			int pageHeight = (int) ((int) ((int) (AppSettings.pageHeightRatios[AppSettings.getPrefs((Context) host).pageSizeIndex] * contentWidth)
					* (pageWidth / host.getContentWidth())) - 29.2F * scale * AppSettings.density);
			// lineStep is the unconverted row height, used to put breaks on baselines; steps of
			// 5dp or less draw no breaks.
			float lineStep = (int) ((int) (29.2F * AppSettings.density * scale + 0.5F) * AppSettings.lineSpacings[AppSettings.currentNote.getSpacingTop()] + 0.5F);
			if (lineStep > AppSettings.density * 5.0F)
			{
				int firstBaseline = (int) (29.2F * AppSettings.density * scale + 0.5F);
				// Labels use the blended colour with showPageBreaks, else the line colour at alpha
				// 176.
				textPaint.setColor(AppSettings.getPrefs((Context) host).showPageBreaks
						? MenuScrollView.blendColors(ThemePaints.defaultColor, lineColor)
						: FileUtils.withAlpha(176, lineColor));
				if (AppSettings.getPrefs((Context) host).showPageBreaks)
					ThemePaints.roundStrokePaint.setColor(MenuScrollView.blendColors(ThemePaints.defaultColor, lineColor));

				//分页位置对齐到行
				int pageBottom = 0;
				float y;
				do
				{
					// Each break is the previous one plus a page height, snapped down to a row
					// baseline. With firstBaseline 58, lineStep 58 and pageHeight 1355: (int)(1297
					// / 58) = 22, so 22 * 58 + 58 = 1334; the next is (int)(2631 / 58) = 45,
					// giving 2668. Breaks are counted from 0 on every call, and the loop ends at
					// the first one past clipB.
					pageBottom = (int) ((int) ((pageBottom + pageHeight - firstBaseline) / lineStep) * lineStep + firstBaseline + 0.5F);
					y = pageBottom * curScale / scale;
					if (y < clipB && y > clipRect.top)
					{
						if (AppSettings.getPrefs((Context) host).showPageBreaks)
						{
							canvas.drawLine(left, y, pageRight, y, ThemePaints.roundStrokePaint);
						}
						// The page-size name is drawn right-aligned at pageRight, 5dp above the
						// break; the label is drawn even when the break line is not.
						canvas.drawText(((Context) host).getResources()
								.getStringArray(com.wallet.univer.R.array.page_sizes)[AppSettings.getPrefs((Context) host).pageSizeIndex],
								pageRight, y - 5.0F * AppSettings.density, textPaint);
					}
				}
				while (!(y > clipB));
			}
		}
	}

	/**
	 * 滚动使矩形可见
	 */
	public final void scrollToVisible(RectF field)
	{
		// Scrolls by the least amount that brings field, in unzoomed scroll coordinates, into
		// view. Horizontally the left edge wins when both sides overflow.
		int offsetX = 0;
		if (field.left < getScrollX())
			offsetX = (int) (field.left - getScrollX());
		else if (field.right > (getScrollX() + computeHorizontalScrollExtent()))
			offsetX = (int) (field.right - (getScrollX() + computeHorizontalScrollExtent()));

		// The bottom inset, in unzoomed pixels, shrinks the visible height. With scrollY 100,
		// extent 500 and an inset of 100 at zoom 1, content shows up to 500, so a field bottom of
		// 550 gives offsetY 50.
		float b = -getBottomInset(0) / zoom;
		int offsetY = 0;
		if (field.top < getScrollY())
			offsetY = (int) (field.top - getScrollY());
		// The bottom check runs after the top one and wins when the field is taller than the view;
		// it is skipped when the inset leaves no visible height.
		if (field.bottom > (getScrollY() + (computeVerticalScrollExtent() + b)) && (computeVerticalScrollExtent() + b) > 0)
			offsetY = (int) (field.bottom - (getScrollY() + (computeVerticalScrollExtent() + b)));

		if (offsetX != 0 || offsetY != 0)
			move(getScrollX() + offsetX, getScrollY() + offsetY, true);
	}

	/**
	 * 笔侧键点击
	 */
	@Override
	public final void onSideButtonClick(MotionEvent event)
	{
		// In a FiiNote nothing happens in modes -1 and 6, in the trash folder, without a note, or
		// on an encrypted note with no unlock key.
		if (host instanceof FiiNote)
		{
			if (host.getMode() == -1 ||
					host.getMode() == 6 ||
					(AppSettings.currentFolder != null && NoteStorage.isTrashFolder(AppSettings.currentFolder)) ||
					AppSettings.currentNote == null ||
					(AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null)) return;
		}

		// buttonMode 5 and 6 act through onSideButtonStateChanged, so clicks are ignored.
		if (AppSettings.getPrefs((Context) host).buttonMode == 5 || AppSettings.getPrefs((Context) host).buttonMode == 6) return;

		int x = (int) event.getX();
		int y = (int) event.getY();
		if (host instanceof FiiNote)
		{
			if (navGesture == null) navGesture = new SideButtonActions((FiiNote) host);

			// buttonMode 0 toggles the side-button menu at the pen, 2 goes back and 1 forward
			// after a reset, and 4 undoes on the write pad's recorder while it edits, else on the
			// note's undo. Other button modes do nothing here.
			if (AppSettings.getPrefs((Context) host).buttonMode == 0)
			{
				if (navGesture.isMenuShowing()) navGesture.dismissMenu();
				else navGesture.showMenu(((FiiNote) host).dataCache, x, y);
			}
			else if (AppSettings.getPrefs((Context) host).buttonMode == 2)
			{
				navGesture.reset();
				navGesture.previous();
			}
			else if (AppSettings.getPrefs((Context) host).buttonMode == 4)
			{
				(((FiiNote) host).editor.writeController.isEditing()
						? ((FiiNote) host).editor.writeController.writePad.inputRecorder
						: ((FiiNote) host).undo).undo();
			}
			else if (AppSettings.getPrefs((Context) host).buttonMode == 1)
			{
				navGesture.reset();
				navGesture.next();
			}
		}
	}

	/**
	 * 笔侧键状态改变：取消当前手势，必要时按按下重新派发
	 */
	@Override
	public final void onSideButtonStateChanged(MotionEvent event)
	{
		// Same guard as onSideButtonClick.
		if (host instanceof FiiNote)
		{
			if (host.getMode() == -1 ||
					host.getMode() == 6 ||
					(AppSettings.currentFolder != null && NoteStorage.isTrashFolder(AppSettings.currentFolder)) ||
					AppSettings.currentNote == null ||
					(AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null)) return;
		}

		// A gesture in progress is ended with a synthetic ACTION_CANCEL through this view's own
		// dispatch, so the handlers see it end.
		if (touchActive)
		{
			long now = SystemClock.uptimeMillis();
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
			dispatchTouchEvent(cancel);
			cancel.recycle();

			// In buttonMode 5 and 6 the incoming event is then re-dispatched as ACTION_DOWN,
			// starting a new gesture under the new button state; an UP or CANCEL is not. The event
			// object itself is changed.
			if (AppSettings.getPrefs((Context) host).buttonMode == 5 || AppSettings.getPrefs((Context) host).buttonMode == 6)
			{
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) return;

				event.setAction(MotionEvent.ACTION_DOWN);
				dispatchTouchEvent(event);
			}
		}
	}

	/** Opens the colour panel of the note editor: the text colour, or the pen in drawing mode. */
	public final void openColorPicker()
	{
		refreshStyle();
	}

	public final void checkPastedAttachment(FiiSpannableStringBuilder copied)
	{
		// Reacts only to a paste of exactly one object replacement character whose last span is an
		// AttachmentSpan2 of type 1, 2, 3, 5, 6, 7 or 8; hosts without a badge panel return at
		// once.
		if (copied == null) return;
		if (badgeController == null) return;
		if (copied.length() == 1 && copied.charAt(0) == '\ufffc')
		{
			FormatElement[] spans = copied.getSpans(0, 1, FormatElement.class);
			if (spans.length != 0 && spans[spans.length - 1] instanceof AttachmentSpan2)
			{
				AttachmentSpan2 span = (AttachmentSpan2) spans[spans.length - 1];
				if (span.type == 1 || span.type == 2 || span.type == 3 || span.type == 5 || span.type == 6 || span.type == 7 || span.type == 8)
				{
					categoryController.onAttachmentPasted();
				}
			}
		}
	}

	/**
	 * 弹出标记菜单
	 */
	public final void showBadgeMenu(Marker badge, int badgeIndex, float curScale)
	{
		if (host instanceof FiiNote)
		{
			// Popup anchor: the marker's right edge and 12dp above its top, mapped to view pixels
			// the same way as in invalidateScaled.
			float x = (badge.rect.right * curScale - getScrollX() + AppSettings.currentNote.getLeftMargin() * AppSettings.density * curScale) * zoom;
			float y = ((badge.rect.top - 12.0F * AppSettings.density) * curScale - getScrollY() - AppSettings.currentNote.getLoadedRatio() * curScale) * zoom;

			boolean hit = AppSettings.currentNote.body.overlay.items[badgeIndex].text != null;

			// Rows: delete, import/export, numbered entries, the file row and options. One extra
			// numbered row is added unless this marker has no file while the last marker has one.
			// With 3 markers and a file here: 7 rows, numbered 1 to 3 at 2 to 4, the file at 5 and
			// options at 6.
			int size = AppSettings.currentNote.body.overlay.count + 3;
			String[] items = new String[((!hit && AppSettings.currentNote.body.overlay.items[AppSettings.currentNote.body.overlay.count - 1].text != null) ? 0 : 1) + size];
			items[0] = ((Context) host).getString(R.string.delete_label);
			items[1] = ((Context) host).getString(R.string.badge_import) + "/" + ((Context) host).getString(R.string.badge_export);
			int i;
			for (i = 2; i < items.length - 2; i++)
			{
				items[i] = "FPT " + (i - 1);
			}
			items[i] = ((Context) host).getString(R.string.choose_file);
			if (hit)
			{
				NoteEntry entry = NoteStorage.findNote(AppSettings.currentNote.body.overlay.items[badgeIndex].text, NoteStorage.getNotesStore());
				// When this marker has a file and that note is found, its label replaces the
				// choose-file text.
				if (entry != null) items[i] = entry.getLabel(true);
			}
			items[i + 1] = ((Context) host).getString(R.string.options_title);

			int w = (int) (130.0F * AppSettings.density);
			SelectableArrayAdapter<String> adapter = new SelectableArrayAdapter<>((Context) host, R.layout.popup_item_selectable, R.id.item_text, items);
			// The file row is marked selected; the popup starts at the marker's own numbered row
			// when it has no file, else at the file row.
			adapter.setSelectedIndex(items.length - 2);
			PopupList spinnerPopup = new PopupList((Context) host, adapter,
					AppSettings.currentNote.body.overlay.items[badgeIndex].text == null ? badgeIndex + 2 : i, w);
			spinnerPopup.listContainer = new ItemMenuListener(this, badgeIndex, items);
			// Shown centred on x, 130dp wide, with y offset by the window's position.
			spinnerPopup.popup.showAtLocation((View) getParent(), 0, (int) (x - (w >> 1)), (int) (AppSettings.getWindowOffset(host)[1] + y));
		}
	}

	/**
	 * 删除的内容只有笔迹时，显示可撤销的提示
	 */
	public final boolean showDeleteUndo(FiiSpannableStringBuilder deleted, boolean alignRight)
	{
		// Offers an undo snackbar when a deletion removed only stroke objects, returning true only
		// when that snackbar is shown.
		if (deleted == null || writeController == null) return false;

		int end = 0;
		// Scans backward: end becomes one past the last object character. Any other character
		// dismisses the snackbar; spaces, newlines and tabs after the last object are allowed, but
		// a character before it, or any other trailing character, returns false. For two objects
		// followed by a newline, end is 2.
		for (int i = deleted.length() - 1; i >= 0; i--)
		{
			char ch = deleted.charAt(i);
			if (ch != '\ufffc')
			{
				host.getSnackbar().dismiss();
				if (end != 0 || ch != ' ' && ch != '\n' && ch != '\t') return false;
			}
			else if (end == 0)
			{
				end = i + 1;
			}
		}

		// No object character at all leaves nothing to offer.
		if (end != 0)
		{
			FormatElement[] spans = deleted.getSpans(0, end, FormatElement.class);
			if (spans.length == 0)
			{
				host.getSnackbar().dismiss();
			}
			else
			{
				// A single character whose last span is an AttachmentSpan2 is handled as an
				// attachment below instead.
				if (deleted.length() != 1 || !(spans[spans.length - 1] instanceof AttachmentSpan2))
				{
					// Every position below end must start a ImageSpan. Spans are walked from last
					// to first, and the first one seen at a position decides it. Any other span
					// type, or an uncovered position, ends without a prompt.
					ImageSpan[] strokes = new ImageSpan[end];
					for (int i = spans.length - 1; i >= 0; i--)
					{
						FormatElement span = spans[i];
						int spanStart = deleted.getSpanStart(span);
						if (spanStart >= 0 && spanStart < end && strokes[spanStart] == null)
						{
							if (!(span instanceof ImageSpan))
							{
								host.getSnackbar().dismiss();
								return false;
							}
							strokes[spanStart] = (ImageSpan) span;
						}
					}
					for (int i = 0; i < strokes.length; i++)
					{
						if (strokes[i] == null)
						{
							host.getSnackbar().dismiss();
							return false;
						}
					}
					// More than 15 objects get no prompt.
					if (end > 15)
					{
						host.getSnackbar().dismiss();
						return false;
					}

					//连续删除时合并到上一次的提示中
					FiiSpannableStringBuilder removed;
					// While a type 2200 snackbar shows, the new objects go in front of its data
					// when the total stays below 15; otherwise they replace it. When end is short
					// of the length, subSequence drops the trailing whitespace.
					if (host.getSnackbar().isShowing() && host.getSnackbar().type == 2200)
					{
						removed = (FiiSpannableStringBuilder) host.getSnackbar().data;
						if (removed != null)
						{
							if (removed.length() + end < 15)
							{
								removed.insert(0, end != deleted.length() ? deleted.subSequence(0, end) : deleted);
							}
							else
							{
								removed = (FiiSpannableStringBuilder) deleted.subSequence(0, end);
							}
						}
						else
						{
							removed = (FiiSpannableStringBuilder) deleted.subSequence(0, end);
						}
					}
					else
					{
						removed = (FiiSpannableStringBuilder) deleted.subSequence(0, end);
					}
					// Gravity follows alignRight; the last argument passes whether the write panel
					// shows.
					host.getSnackbar().show(removed, new EditorClearClickListener(this), 2200, (!alignRight ? Gravity.LEFT : Gravity.RIGHT) | Gravity.BOTTOM, writeController.isShowing());
					return true;
				}

				// Attachment types 1, 2, 3 and 5 to 8 notify the style helper as in
				// checkPastedAttachment; the snackbar is then dismissed and false returned.
				AttachmentSpan2 span = (AttachmentSpan2) spans[spans.length - 1];
				if (span.type == 1 || span.type == 2 || span.type == 3 || span.type == 5 || span.type == 6 || span.type == 7 || span.type == 8)
				{
					categoryController.onAttachmentPasted();
				}
				host.getSnackbar().dismiss();
			}
		}
		return false;
	}

	/**
	 * True in modes 1, 2 and 7, or mode 5 with the text box visible, when the editor (or the text
	 * box in mode 5) has a selection or, unless single, the host has a pending selection.
	 */
	public final boolean hasTextSelection(boolean single)
	{
		return (EditorBlockTypes.isMode1Or2Or7(host.getMode()) || (host.getMode() == 5 && host.getEditor().gestureHandler.textBox.getVisibility() == View.VISIBLE))
				&& (host.hasPendingSelection() && !single
				|| (host.getMode() == 5 ? host.getEditor().gestureHandler.textBox : host.getEditor()).hasSelection());
	}

	/**
	 * A null host means the base constructor is still running, and the cursor may show. Otherwise
	 * only text modes show it, and not while scrolling, in a gesture or while the scroller runs.
	 */
	@Override
	protected final boolean canShowCursor()
	{
		return host == null || EditorBlockTypes.isMode1Or2Or7(host.getMode()) && !scrolling && !gestureActive && mScroller.isFinished();
	}

	/**
	 * 软键盘是否显示
	 */
	public final boolean isKeyboardShown()
	{
		// Judged from height: the keyboard counts as shown when the FiiNote's dataCache view (the
		// editor for other hosts) is shorter than the screen less the status bar and a margin. On
		// API 29+ with a 2000px screen, status bar 60, nav bar 120 and density 3 the limit is
		// 1790. With no status bar height known it reports false.
		if ((EditorBlockTypes.isMode1Or2Or7(host.getMode()) || host.getMode() == 5) && AppSettings.statusBarHeight > 0)
		{
			int height;
			if (host instanceof FiiNote)
				height = ((FiiNote) host).dataCache.getHeight();
			else
				height = host.getEditor().getHeight();

			boolean shown;
			if (Build.VERSION.SDK_INT >= 29)
			{
				if (AppSettings.navBarHeight > 0)
					shown = height < AppSettings.screenHeight - AppSettings.statusBarHeight - AppSettings.navBarHeight - 10.0F * AppSettings.density;
				else
					shown = height < AppSettings.screenHeight - AppSettings.statusBarHeight - 55.0F * AppSettings.density;
			}
			else
			{
				shown = height < AppSettings.screenHeight - AppSettings.statusBarHeight - 15.0F * AppSettings.density;
			}
			if (shown) return true;
		}
		return false;
	}

	/**
	 * A confirmed tap. The cursor handle takes precedence over the mode, modes 2 and 7 select at
	 * the point, and non-FiiNote hosts pass only mode 1 taps to the base class.
	 */
	@Override
	public void click(MotionEvent event)
	{
		float x = event.getX();
		if (host instanceof ExtendedInputHost && ((ExtendedInputHost) host).getCursorHandle().isShown())
		{
			writeTouchHandler.selectAt((int) x, (int) event.getY());
		}
		else if (host.getMode() == 2)
		{
			writeTouchHandler.selectAt((int) x, (int) event.getY());
		}
		else if (host.getMode() == 7)
		{
			calcTouchHandler.selectAt((int) x, (int) event.getY());
		}
		else if (!(host instanceof FiiNote))
		{
			if (EditorBlockTypes.isMode1(host.getMode()))
			{
				super.click(event);
			}
		}
		else if (host.getMode() == 3)
		{
			// Mode 3 maps the tap to note coordinates: remove the 14dp gutter, divide by zoom,
			// remove the scaled margin and add the scroll. A span there is clicked; otherwise text
			// at the point opens its span, and empty space goes to the text box handler.
			final int docX = (int) ((x - 14.0F * AppSettings.density) / zoom - AppSettings.currentNote.getLeftMargin()
					* AppSettings.currentNote.scaleFactor(host.getContentWidth()) * AppSettings.density + getScrollX());
			final int docY = (int) ((event.getY() - 0.0F * AppSettings.density) / zoom + getScrollY());
			if (!(host instanceof FiiNote) || !SpanUtils.clickSpanAt(this, docX, docY, false))
			{
				int off = getAccurateOffset(getLayout(), docX, docY, false);
				if (off != -1)
				{
					SpanUtils.openSpan(this, off);
				}
				else
				{
					gestureHandler.tapAt(x, event.getY(), false, true, false);
				}
			}
		}
		else if (EditorBlockTypes.isMode1(host.getMode()))
		{
			// Mode 1: a span under the tap wins; empty space with no selection may be taken by the
			// text box handler; text under the tap runs its span action or shows the context menu
			// with a collapsed range. The base click then runs unless something returned.
			if (!SpanUtils.clickSpanAt(this, (int) x, (int) event.getY(), true))
			{
				int off = getAccurateOffset(getLayout(), (int) x, (int) event.getY(), true);
				if (off == -1)
				{
					if (!hasSelection() && gestureHandler.tapAt((int) x, (int) event.getY(), false, false, false))
					{
						return;
					}
				}
				else
				{
					event.getY();
					if (SpanUtils.handleSpanClick(this, off)) return;
					host.getEditor().textSelectionController.showContextMenu(this, this, false, off, off);
				}

				super.click(event);
			}
		}
		else if (host.getMode() == 5)
		{
			gestureHandler.onClick(event);
		}
		else if (host.getMode() == 0)
		{
			// Mode 0: checklists pick a row by y; other notes hand the tap to the touch handler.
			if (AppSettings.currentNote != null && AppSettings.currentNote.isChecklist())
				lineSelector.selectLine((int) event.getY(), false);
			else
				touchHandler.handleTapAt((int) x, (int) event.getY(), false);
		}
	}

	@Override
	protected int computeHorizontalScrollExtent()
	{
		// Visible width in unzoomed pixels, rounded: 1000 wide at zoom 2 is 500. During
		// construction the view width is used.
		return host == null ? getWidth() : (int) (host.getContentWidth() / zoom + 0.5F);
	}

	@Override
	protected int computeHorizontalScrollRange()
	{
		// The range grows by any overscroll so the scrollbar stays in bounds: range 1500, extent
		// 500 and scrollX 1100 give 1600.
		int sx = getScrollX();
		int range = getHorizontalScrollRange();
		if (sx < 0) range += -sx;
		else if (sx > range - computeHorizontalScrollExtent()) range += sx - (range - computeHorizontalScrollExtent());

		return range;
	}

	@Override
	public void computeScroll()
	{
		// Scroller values are zoomed pixels and are divided by zoom before use.
		if (mScroller != null && mScroller.computeScrollOffset())
		{
			if (!mScroller.isZooming())
			{
				int oldX = getScrollX();
				int oldY = getScrollY();

				int x = (int) (mScroller.getCurrX() / zoom);
				int y = (int) (mScroller.getCurrY() / zoom);

				if (oldX != x || oldY != y)
				{
					// Moves through overScrollBy with maxima of range minus extent, never below 0,
					// and a 10dp overscroll in unzoomed pixels.
					overScrollBy(x - oldX, y - oldY,
							oldX, oldY,
							Math.max(getHorizontalScrollRange() - computeHorizontalScrollExtent(), 0),
							Math.max(getVerticalScrollRange() - computeVerticalScrollExtent(), 0),
							(int) (AppSettings.density * 10.0F / zoom),
							(int) (AppSettings.density * 10.0F / zoom), false);
				}
			}
			else
			{
				// Zoom animations apply the scroller's zoom and position on every step and tell
				// the host.
				if (mScroller.isFinished())
				{
					zoom = mScroller.getCurrZoom();
					move(mScroller.getCurrX(), mScroller.getCurrY(), false);
					host.onZoomChanged();
				}
				else
				{
					zoom = mScroller.getCurrZoom();
					move(mScroller.getCurrX(), mScroller.getCurrY(), false);
					host.onZoomChanged();
				}
			}
			// Invalidating keeps the animation running until computeScrollOffset returns false.
			invalidate();
		}
	}

	@Override
	public int computeVerticalScrollExtent()
	{
		// Visible content height in unzoomed pixels, rounded; the view height during construction.
		return host == null ? getHeight() : (int) (host.getContentHeight() / zoom + 0.5F);
	}

	@Override
	public int computeVerticalScrollRange()
	{
		// Overscroll widens the range the same way as in computeHorizontalScrollRange.
		int sy = getScrollY();
		int range = getVerticalScrollRange();

		if (sy < 0) range += -sy;
		else if (sy > range - computeVerticalScrollExtent()) range += sy - (range - computeVerticalScrollExtent());

		return range;
	}

	public final void refreshColors()
	{
		// The default text colour goes on the view, the text box if there is one, and the paint.
		setTextColor(ThemePaints.defaultColor);
		if (gestureHandler != null) gestureHandler.textBox.setTextColor(ThemePaints.defaultColor);
		getPaint().setColor(ThemePaints.defaultColor);
	}

	/**
	 * Keyboard shortcuts. Escape and the mode 6 keys act on every key action, the others on
	 * ACTION_DOWN only; keys handled here return true either way.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (!host.isKeyboardShortcutsEnabled()) return super.dispatchKeyEvent(event);

		int keyCode = event.getKeyCode();
		if (host.getMode() != 0 && keyCode == KeyEvent.KEYCODE_ESCAPE)
		{
			host.onBackPressed();
		}
		else if (host.getMode() == 6)
		{
			// Page mode: up and down scroll; left and right, or space, call scrollDown(false) and
			// then turn the page. With disableKeyPaging, or any other key, the base class handles
			// it.
			if (!AppSettings.getPrefs((Context) host).disableKeyPaging)
			{
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
				{
					pageBar.scrollUp();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				{
					pageBar.scrollDown(true);
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				{
					pageBar.scrollDown(false);
					pageBar.previousPage();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_SPACE)
				{
					pageBar.scrollDown(false);
					pageBar.nextPage();
					return true;
				}
			}
			return super.dispatchKeyEvent(event);
		}
		else if (keyCode == KeyEvent.KEYCODE_TAB)
		{
			// Tab inserts a tab character, in a FiiNote only while typing mode is on.
			if (event.getAction() == KeyEvent.ACTION_DOWN && (!(host instanceof FiiNote) || ((FiiNote) host).isTypingMode()))
			{
				host.prepareInput();
				host.getEditor().categoryController.insertText("\t", false, true);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_F3)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && host instanceof FiiNote)
			{
				// F3 and F2 press the hint panel's OK and Cancel while it shows, else open search;
				// F5 refreshes.
				if (hintPanel != null && hintPanel.isShowing())
					hintPanel.okButton.performClick();
				else
					((FiiNote) host).showSearch();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_F2)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && host instanceof FiiNote)
			{
				if (hintPanel != null && hintPanel.isShowing())
					hintPanel.cancelButton.performClick();
				else
					((FiiNote) host).showSearch();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_F5)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && host instanceof FiiNote)
			{
				((FiiNote) host).refresh();
			}
		}
		else
		{
			// Without Ctrl, or on any action but down, the base class gets the key. The Shift
			// checks come first, so Ctrl+Shift+S is never read as Ctrl+S.
			int meta = event.getMetaState();
			if ((meta & KeyEvent.META_CTRL_ON) == 0) return super.dispatchKeyEvent(event);
			if (event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);

			if ((meta & KeyEvent.META_SHIFT_ON) != 0 && keyCode == KeyEvent.KEYCODE_PERIOD)
			{
				if (host instanceof FiiNote)
				{
					((FiiNote) host).topMenu.scrollView.increaseScale();
				}
			}
			else if ((meta & KeyEvent.META_SHIFT_ON) != 0 && keyCode == KeyEvent.KEYCODE_COMMA)
			{
				if (host instanceof FiiNote)
				{
					((FiiNote) host).topMenu.scrollView.decreaseScale();
				}
			}
			else if ((meta & KeyEvent.META_SHIFT_ON) != 0 && keyCode == KeyEvent.KEYCODE_S)
			{
				if (host instanceof FiiNote)
				{
					ItemMenuAdapter.showImportMenu((Activity) host);
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_A)
			{
				selectAllText();
			}
			else if (keyCode == KeyEvent.KEYCODE_C)
			{
				host.copySelection(true);
			}
			else if (keyCode == KeyEvent.KEYCODE_B)
			{
				// Ctrl+B outside text editing thickens the selection's strokes by 1.5 in mode 4
				// and does nothing elsewhere; in text it flips bold through the top menu in a
				// FiiNote or the static flag otherwise, then applies it.
				if (!EditorBlockTypes.isMode1Or2Or7(host.getMode()) && (host.getMode() != 5 || gestureHandler.textBox.getVisibility() != View.VISIBLE))
				{
					if (host.getMode() == 4)
					{
						host.getEditor().selectionHandler.scaleStrokeWidth(1.5F);
					}
				}
				else
				{
					if (host instanceof FiiNote)
					{
						((FiiNote) host).topMenu.scrollView.toggleOption1();
					}
					else AppSettings.bold = !AppSettings.bold;
					host.getEditor().categoryController.applyBold();
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_I)
			{
				if (EditorBlockTypes.isMode1Or2Or7(host.getMode()) ||
						host.getMode() == 5 && gestureHandler.textBox.getVisibility() == View.VISIBLE)
				{
					if (host instanceof FiiNote)
					{
						((FiiNote) host).topMenu.scrollView.toggleOption2();
					}
					else AppSettings.italic = !AppSettings.italic;
					host.getEditor().categoryController.applyItalic();
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_U)
			{
				if (EditorBlockTypes.isMode1Or2Or7(host.getMode()) ||
						host.getMode() == 5 && gestureHandler.textBox.getVisibility() == View.VISIBLE)
				{
					if (host instanceof FiiNote)
					{
						((FiiNote) host).topMenu.scrollView.toggleOption3();
					}
					else AppSettings.underline = !AppSettings.underline;
					host.getEditor().categoryController.applyUnderline();
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_T)
			{
				if (EditorBlockTypes.isMode1Or2Or7(host.getMode()) ||
						host.getMode() == 5 && gestureHandler.textBox.getVisibility() == View.VISIBLE)
				{
					if (host instanceof FiiNote)
					{
						((FiiNote) host).topMenu.scrollView.toggleOption4();
					}
					else AppSettings.strikethrough = !AppSettings.strikethrough;
					host.getEditor().categoryController.applyStrikethrough();
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_F)
			{
				if (host instanceof FiiNote)
				{
					((FiiNote) host).showSearch();
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_N)
			{
				if (host instanceof FiiNote)
				{
					((FiiNote) host).newNote();
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_P)
			{
				if (host instanceof FiiNote)
				{
					ItemMenuAdapter.showExportMenu((Activity) host);
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_S)
			{
				if (host instanceof FiiNote)
				{
					FileUtils.runWithPermission((Context) host, null, true);
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_X)
			{
				host.copySelection(false);
			}
			else if (keyCode == KeyEvent.KEYCODE_V)
			{
				host.getOverlay().pasteClipboard();
			}
			else if (keyCode == KeyEvent.KEYCODE_Z)
			{
				// Undo and redo go to the write area's history while the cursor handle writes, to
				// the write pad's recorder while it edits, else to the editor mode's history.
				if (host instanceof ExtendedInputHost)
					(((ExtendedInputHost) host).getCursorHandle().isWriting() ? ((ExtendedInputHost) host).getCursorHandle().writeArea.history : host.getEditorMode()).undo();
				else
					(writeController != null && writeController.isEditing() ? writeController.writePad.inputRecorder : host.getEditorMode()).undo();
			}
			else if (keyCode == KeyEvent.KEYCODE_Y)
			{
				if (host instanceof ExtendedInputHost)
					(((ExtendedInputHost) host).getCursorHandle().isWriting() ? ((ExtendedInputHost) host).getCursorHandle().writeArea.history : host.getEditorMode()).redo();
				else
					(writeController != null && writeController.isEditing() ? writeController.writePad.inputRecorder : host.getEditorMode()).redo();
			}
			else return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * 派发手势
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e)
	{
		// Every event is swallowed while the host is not in state 0, drawing is suspended, the
		// renderer is not ready, or no note is loaded outside mode -1.
		if (host == null || host.getState() != 0 || host.isDrawingSuspended() || !textRenderer.isReady()
				|| (AppSettings.currentNote == null && host.getMode() != -1)) return true;

		final int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			touchHandled = false;
			// A DOWN above the view's top is swallowed; touchHandled is reset for each new
			// gesture.
			if (e.getY() < 0.0F) return true;
		}

		if (host instanceof FiiNote)
		{
			// The velocity tracker is made lazily and fed the event shifted by the dataCache
			// scroll, then the shift is undone so later handlers see the original coordinates; it
			// is recycled in finally on UP or CANCEL.
			if (((FiiNote) host).velocityTracker == null) ((FiiNote) host).velocityTracker = VelocityTracker.obtain();

			e.offsetLocation(-((FiiNote) host).dataCache.getScrollX(), 0.0F);
			((FiiNote) host).velocityTracker.addMovement(e);
			e.offsetLocation(((FiiNote) host).dataCache.getScrollX(), 0.0F);
		}

		try
		{
			// Main path for every mode except -1 and a swipe already active in mode 0; those go to
			// the toolbar overlay or the swipe handler at the end.
			if (host.getMode() != -1 && (host.getMode() != 0 || swipeHandler == null || !swipeHandler.isActive()))
			{
				if (swipeHandler != null) swipeHandler.cancel();

				if (action == MotionEvent.ACTION_DOWN)
				{
					if (host instanceof FiiNote)
					{
						// A pending autosave is cancelled at DOWN, with savedFlag keeping whether
						// one was pending.
						savedFlag = ((FiiNote) host).saveTimer.isPending();
						((FiiNote) host).saveTimer.cancel();
					}
					touchActive = true;
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				{
					touchActive = false;
				}

				pendingClick = false;

				// A viewer handles only taps on its top bar, page swipes and its own scrolling,
				// and always consumes the event.
				if (host instanceof FiiNoteViewer)
				{
					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
					{
						host.getLongPressTimer().cancel();
						if (e.getY() >= 0.0F && ((FiiNoteViewer) host).topMenu.getActiveId() == 0)
						{
							((FiiNoteViewer) host).topMenu.performAction(0);
							if (((FiiNoteViewer) host).topMenu.getActiveId() == -1)
								pendingClick = true;
						}
					}

					if (!pageSwipeHandler.onTouch(e)) viewerScrollHandler.onTouch(e);
					return true;
				}

				// Outside modes 0 and 6 the toolbar auto-hide is held for the whole touch and
				// released on UP or CANCEL.
				if (host.getMode() != 0 && host.getMode() != 6 && action == MotionEvent.ACTION_DOWN)
				{
					host.getToolbarAutoHide().hold();
				}

				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				{
					if (host.getMode() != 0 && host.getMode() != 6)
						host.getToolbarAutoHide().release();

					host.getLongPressTimer().cancel();
					if (!handwriting && host instanceof FiiNote)
					{
						// A pending zoom prompt shows the note's zoom percent with reset and keep
						// actions; otherwise a tap performs the message bar's current action.
						if (pendingPrompt)
						{
							pendingPrompt = false;
							host.setPromptVisible(true);
							ZoomResetAction reset = new ZoomResetAction(this);
							((FiiNote) host).messageBar.show(AppSettings.currentNote.scaleToPixels(host.getContentWidth()) + "%",
									((Context) host).getString(R.string.zoom_reset), reset,
									((Context) host).getString(R.string.zoom_keep), new ZoomKeepAction(this), reset,
									true, true, true, 0, true, true);
						}
						else if (e.getY() >= 0.0F && ((FiiNote) host).messageBar.getActiveId() == 0)
						{
							((FiiNote) host).messageBar.performAction(0);
							if (((FiiNote) host).messageBar.getActiveId() == -1)
								pendingClick = true;
						}
					}
				}

				// Handlers are asked in priority order and the first that consumes the event ends
				// dispatch: cursor handle, write panel, editor toolbar, selection toolbar, pen
				// touches, selection handle.
				if (host instanceof ExtendedInputHost && ((ExtendedInputHost) host).getCursorHandle().cursorX > -1000.0F
						&& ((ExtendedInputHost) host).getCursorHandle().onTouchEvent(e)) return true;
				if (writeController != null && writeController.isShowing() && writeController.dragY > -1000.0F && writeController.onTouch(e)) return true;
				if (!handwriting)
				{
					if (editorToolbar.onTouch(e)) return true;
					if (!editorToolbar.toolbarShown && selectionToolbar.onTouchEvent(e)) return true;
				}
				if (pageTouchHandler != null && pageTouchHandler.onTouch(e)) return true;
				if (selectionHandle != null && selectionHandle.onTouchEvent(e))
				{
					host.getSnackbar().dismiss();
					return true;
				}

				final float ox = e.getX();
				float y = e.getY();
				boolean needCancel = EditorBlockTypes.isMode1Or2Or7(host.getMode());
				float x;
				//文本框内的坐标换算
				if (host.getMode() == 5 && gestureHandler.element != null)
				{
					float scale = AppSettings.currentNote.scaleFactor(host.getContentWidth());
					float[] point = new float[2];
					if (gestureHandler.mapToBox(ox, y, scale, point))
					{
						x = point[0] * scale;
						y = point[1] * scale;
						needCancel = true;
					}
					else x = ox;
				}
				else x = ox;

				// Text selection handles come next, skipped during handwriting.
				if (!handwriting && textSelectionController.onTouchEvent(action, x, y, needCancel)) return true;

				// The touch-scroll handler is asked only in modes 1 and 7, and in mode 2 when
				// writing goes through a panel (the keyboard's handwriting panel, write style 4 or
				// a shown write panel). If it consumes the event, dispatch ends below with a
				// silent snackbar dismissal.
				if (!EditorBlockTypes.isMode1Or7(host.getMode()) && (host.getMode() != 2
						|| (!(host instanceof FiiKeyboard) || !((FiiKeyboard) host).handwritingPanel.isShown())
						&& (writeController == null || AppSettings.getPrefs((Context) null).writeStyle != 4 && !writeController.isShowing()))
						|| !touchScrollHandlerField.onTouchEvent(e))
				{
					// Page swipes are tried unless a write gesture or renderer edit is on, a mode
					// 0 checklist shows, tiles are active, or a selection locks swipes in mode 3
					// and style-4 mode 2.
					if (!writeTouchHandler.gestureActive && !textRenderer.editing && pageSwipeHandler != null
							&& (host.getMode() != 0 || !AppSettings.currentNote.isChecklist())
							&& (tileRenderer == null || !tileRenderer.isActive())
							&& (host.getMode() != 3 && (!(host instanceof FiiNoteBase) || !EditorBlockTypes.isMode2Style4(host.getMode()))
							|| !pendingSelect || !AppSettings.getPrefs((Context) host).lockSwipeOnSelect)
							&& pageSwipeHandler.onTouch(e))
					{
						host.getSnackbar().silent = true;
						host.getSnackbar().dismiss();
						host.getSnackbar().silent = false;
						if (EditorBlockTypes.isMode1(host.getMode()) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
							cancelTouchEvent(e);
						return true;
					}

					// The long-press handler sees every event that reaches here, including during
					// handwriting.
					longPressHandler.onTouchUpOrMove(e);
					if (!handwriting)
					{
						// Scroll and zoom gestures: a consumed event ends dispatch unless it is an
						// UP the handler reports as a click. That UP is turned into a DOWN for the
						// toolbar overlay; if the overlay does not take it, it becomes a click,
						// otherwise the action goes back to UP and dispatch continues.
						if (inputHandler.onTouch(e, true))
						{
							host.getSnackbar().silent = true;
							host.getSnackbar().dismiss();
							host.getSnackbar().silent = false;
							if (action != MotionEvent.ACTION_UP || !inputHandler.isClick()) return true;

							//没有移动的抬起当作点击
							e.setAction(MotionEvent.ACTION_DOWN);
							if (toolbarOverlay == null || !toolbarOverlay.handleTouch(e))
							{
								click(e);
								return true;
							}
							e.setAction(MotionEvent.ACTION_UP);
						}

						// In the drawing modes a DOWN in the 14dp gutter on the hand's side, left
						// when leftHanded and right of the content otherwise, cancels every
						// gesture and is swallowed.
						if ((host.getMode() == 3 || host.getMode() == 4 || (host instanceof FiiNoteBase && EditorBlockTypes.isMode2Style4(host.getMode())))
								&& action == MotionEvent.ACTION_DOWN)
						{
							if (AppSettings.getPrefs((Context) null).leftHanded)
							{
								if (ox < 14.0F * AppSettings.density)
								{
									cancelGestures();
									return true;
								}
							}
							else if (ox > host.getContentWidth() + 14.0F * AppSettings.density)
							{
								cancelGestures();
								return true;
							}
						}

						if (toolbarOverlay != null && toolbarOverlay.handleTouch(e))
						{
							host.getSnackbar().dismiss();
							return true;
						}

						// Tiles that consume an UP without a long press also get a click.
						if (tileRenderer != null && tileRenderer.onTouch(e))
						{
							host.getSnackbar().dismiss();
							if (action == MotionEvent.ACTION_UP && !longPressHandler.isLongPressed())
							{
								click(e);
							}
							return true;
						}

						// A long press is scheduled from every DOWN that gets this far.
						if (e.getAction() == MotionEvent.ACTION_DOWN) longPressHandler.scheduleLongPress(e, false);
					}

					// Mode routing; the cursor handle wins over the mode.
					if (host instanceof ExtendedInputHost && ((ExtendedInputHost) host).getCursorHandle().isShown())
					{
						this.writeTouchHandler.handleScrollTouch(e);
					}
					else if (host.getMode() == 7)
					{
						this.calcTouchHandler.handleTouch(e);
					}
					else if (host.getMode() == 2)
					{
						// Mode 2 writes with the pen on the page only when no panel takes the
						// writing and nothing is selected; otherwise the touch scrolls.
						if (host instanceof FiiNoteBase && (writeController == null
								|| AppSettings.getPrefs((Context) null).writeStyle != 4 && !writeController.isShowing() && !hasSelection()))
							this.writeTouchHandler.handleTouchEvent(e);
						else if (host instanceof FiiKeyboard && !((FiiKeyboard) host).handwritingPanel.isShown() && !hasSelection())
							this.writeTouchHandler.handleTouchEvent(e);
						else this.writeTouchHandler.handleScrollTouch(e);
					}
					else if (host.getMode() == 3)
					{
						textRenderer.onTouch(e);
					}
					else if (host.getMode() == 5)
					{
						gestureHandler.onTouch(e);
					}
					else if (host.getMode() == 4)
					{
						selectionHandler.onTouchEvent(e);
					}
					else if (EditorBlockTypes.isMode1(host.getMode()))
					{
						// A mode 1 UP without a long press runs the same span, empty-space and
						// context-menu steps as click, then focuses the editor and shows the soft
						// keyboard. Every mode 1 event also goes to the base TextView.
						if (action == MotionEvent.ACTION_UP && !longPressHandler.isLongPressed())
						{
							if (host instanceof FiiNote)
							{
								if (SpanUtils.clickSpanAt(this, (int) ox, (int) e.getY(), true))
								{
									cancelTouchEvent(e);
									return true;
								}

								int off = getAccurateOffset(getLayout(), (int) ox, (int) e.getY(), true);

								if (off == -1)
								{
									if (!hasSelection() && gestureHandler.tapAt(ox, e.getY(), false, false, false))
									{
										cancelTouchEvent(e);
										return true;
									}
								}
								else
								{
									e.getY();
									if (SpanUtils.handleSpanClick(this, off))
									{
										cancelTouchEvent(e);
										return true;
									}

									host.getEditor().textSelectionController.showContextMenu(this, this, false, off, off);
								}
							}

							host.getEditor().requestFocus();
							((FiiNoteBase) host).inputMethodManager.showSoftInput(host.getEditor(), 0);
						}
						superOnTouchEvent(e);
					}
					else if (host.getMode() == 0 || host.getMode() == 6)
					{
						// Modes 0 and 6: a checklist in mode 0 goes to the line selector,
						// everything else to the touch handler.
						if (host.getMode() == 0 && AppSettings.currentNote != null && AppSettings.currentNote.isChecklist())
							lineSelector.onTouch(e);
						else
							touchHandler.handleTouch(e);
					}
					return true;
				}

				// Reached when the touch-scroll handler consumed the event.
				host.getSnackbar().silent = true;
				host.getSnackbar().dismiss();
				host.getSnackbar().silent = false;
			}
			else if (toolbarOverlay != null && toolbarOverlay.handleTouch(e))
			{
				host.getSnackbar().dismiss();
			}
			else if (swipeHandler != null)
			{
				swipeHandler.onTouch(e);
			}
		}
		finally
		{
			// Runs on every return path, so an early return still recycles the tracker at the end
			// of a gesture.
			if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
					&& host instanceof FiiNote && ((FiiNote) host).velocityTracker != null)
			{
				((FiiNote) host).velocityTracker.recycle();
				((FiiNote) host).velocityTracker = null;
			}
		}
		return true;
	}

	/**
	 * 取消
	 */
	public final void cancelGestures()
	{
		// Resets whichever collaborators exist for this host, then the current mode's handler,
		// then the base class's touch; the calc reset is a static call.
		if (lineSelector != null) lineSelector.reset();
		if (touchHandler != null) touchHandler.reset();
		if (tileRenderer != null) tileRenderer.cancel();
		if (longPressHandler != null) longPressHandler.reset();

		inputHandler.cancel();

		if (toolbarOverlay != null)
			toolbarOverlay.dismiss();

		if (pageTouchHandler != null)
			pageTouchHandler.cancel();

		if (host.getMode() == 2)
		{
			writeTouchHandler.reset();
		}
		else if (host.getMode() == 7)
		{
			CalcTouchHandler.reset();
		}
		else if (host.getMode() == 4)
		{
			selectionHandler.resetGesture();
		}
		else if (host.getMode() == 3)
		{
			textRenderer.cancel();
		}
		else if (host.getMode() == 5)
		{
			gestureHandler.cancel();
		}

		cancelTouchEvent(null);
	}

	/**
	 * Last known layout height, returned while the layout is null; getVerticalScrollRange
	 * refreshes it too.
	 */
	private int cachedLineHeight;//上次的高度

	public final int getLayoutHeight()
	{
		Layout layout = getLayout();
		if (layout == null) return cachedLineHeight;
		return (cachedLineHeight = layout.getHeight());
	}

	@Override
	public void fling(int velocityY, int velocityX)
	{
		// After the base fling, the panels that follow the scroll are told: the cursor handle
		// alone when shown, else the write and badge panels while showing.
		super.fling(velocityY, velocityX);
		if (host instanceof ExtendedInputHost && ((ExtendedInputHost) host).getCursorHandle().isShown())
		{
			((ExtendedInputHost) host).getCursorHandle().onFling();
		}
		else
		{
			if (writeController != null && writeController.isShowing())
			{
				writeController.onFling();
			}
			if (badgeController != null && badgeController.isShowing())
			{
				badgeController.onFling();
			}
		}
	}

	@Override
	public boolean flingBack()
	{
		// Same panel notifications as fling; the base result is returned unchanged.
		boolean flinged = super.flingBack();

		if (host instanceof ExtendedInputHost && ((ExtendedInputHost) host).getCursorHandle().isShown())
		{
			((ExtendedInputHost) host).getCursorHandle().onFling();
		}
		else
		{
			if (writeController != null && writeController.isShowing())
			{
				writeController.onFling();
			}
			if (badgeController != null && badgeController.isShowing())
			{
				badgeController.onFling();
			}
		}
		return flinged;
	}

	public final void scrollToBottom()
	{
		// Clamps the scroll into the full vertical range without animation; a position already
		// inside the range is kept.
		limitScroll(getVerticalScrollRange(), false);
	}

	@Override
	protected MovementMethod getDefaultMovementMethod()
	{
		return FiiMovementMethod.getInstance();
	}

	@Override
	public int getHorizontalScrollRange()
	{
		// Unzoomed width to scroll over, never below the extent. Text modes use the content width,
		// and a page background or a free-width note with a scroll offset allows only the extent.
		// Otherwise the renderer's width, at least the content width, gets half a screen over zoom
		// in mode 6, nothing in mode 0, the page width as a floor with fixedPageWidth, else 0.8 of
		// a screen over zoom. With content 1000, zoom 2 and a 1500-wide renderer in mode 6: 1500 +
		// 250 = 1750.
		if (host == null) return getWidth();

		if (EditorBlockTypes.isMode1Or2Or7(host.getMode())) return host.getContentWidth();

		if (AppSettings.currentNote != null && (AppSettings.currentNote.body.background != null
				|| (!AppSettings.getPrefs((Context) null).fixedPageWidth && AppSettings.currentNote.getScrollOffset() != 0)))
			return Math.max(host.getContentWidth(), computeHorizontalScrollExtent());

		if (host.getMode() == 6)
			return Math.max((int) (Math.max(textRenderer.getContentWidth(), host.getContentWidth()) + host.getContentWidth() / zoom / 2.0F), computeHorizontalScrollExtent());

		if (host.getMode() == 0)
			return Math.max((int) Math.max(textRenderer.getContentWidth(), host.getContentWidth()), computeHorizontalScrollExtent());

		if (AppSettings.getPrefs((Context) null).fixedPageWidth)
		{
			final int range = (int) Math.max(textRenderer.getContentWidth(), host.getContentWidth());
			final int extent = computeHorizontalScrollExtent();
			final int r = range < extent ? extent : range;
			final float max = AppSettings.pageWidths[AppSettings.getPrefs((Context) null).pageSizeIndex];
			return r < (int) max ? (int) max : r;
		}

		return Math.max((int) (Math.max(textRenderer.getContentWidth(), host.getContentWidth()) + 0.8F * host.getContentWidth() / zoom), computeHorizontalScrollExtent());
	}

	@Override
	public int getLineHeight()
	{
		// The default font height, bottom minus top, times the note's line spacing, rounded, using
		// spacing index 0 without a note: 40 * 1.5 gives 60.
		EditorDefaults item = EditorDefaults.getInstance();
		float f = item.defaultMetrics.bottom - item.defaultMetrics.top;

		return (int) (AppSettings.lineSpacings[AppSettings.currentNote == null ? 0 : AppSettings.currentNote.getSpacingTop()] * f + 0.5F);
	}

	@Override
	public int getTotalPaddingLeft()
	{
		// Left margin at note scale plus the 14dp gutter, in pixels: margin 20, scale 1 and
		// density 2 give 68. Without a note only the gutter counts.
		if (AppSettings.currentNote == null)
		{
			return (int) (AppSettings.density * 14.0F);
		}
		return (int) ((AppSettings.currentNote.getLeftMargin() * AppSettings.currentNote.scaleFactor(host.getContentWidth()) + 14.0F) * AppSettings.density);
	}

	@Override
	public int getTotalPaddingTop()
	{
		return (int) (0.0F * AppSettings.density);
	}

	@Override
	public int getVerticalScrollRange()
	{
		// Unzoomed height to scroll over. A page background allows the renderer's height, at least
		// the extent. Otherwise the taller of strokes and text gets blank space below: half a
		// screen in mode 6, 74dp in mode 0, else 0.8 of a screen, each over zoom.
		if (host == null) return getHeight();

		if (AppSettings.currentNote != null && AppSettings.currentNote.body.background != null)
			return Math.max(computeVerticalScrollExtent(), (int) textRenderer.getContentHeight());

		float paddingBlank;
		if (host.getMode() == 6) paddingBlank = host.getContentHeight() / zoom / 2.0F;
		else if (host.getMode() == 0) paddingBlank = 74.0F * AppSettings.density / zoom;
		else paddingBlank = 0.8F * host.getContentHeight() / zoom;

		Layout layout = getLayout();

		int height;
		if (layout == null)
			height = cachedLineHeight;
		else
			height = cachedLineHeight = layout.getHeight();

		//文本只加载了一部分
		if (AppSettings.currentNote != null && AppSettings.currentNote.visibleText != AppSettings.currentNote.text && !AppSettings.currentNote.atEnd)
		{
			// Partly loaded text that does not reach the note's end gets no blank space, so
			// scrolling stops at the loaded text.
			return Math.max(height, computeVerticalScrollExtent());
		}

		// Drawing modes in a FiiNote can always scroll a tenth of a screen past the extent. With
		// contentHeight 1000, zoom 1, strokes 300 and text 500 in mode 3: max(800 + 500, 1000 +
		// 100) = 1300.
		if (host instanceof FiiNote && (host.getMode() == 3 || host.getMode() == 4
				|| host instanceof FiiNoteBase && EditorBlockTypes.isMode2Style4(host.getMode())))
		{
			return Math.max((int) (paddingBlank + Math.max(textRenderer.getContentHeight(), height)),
					computeVerticalScrollExtent() + (int) (host.getContentHeight() / zoom / 10.0F));
		}

		return Math.max((int) (paddingBlank + Math.max(textRenderer.getContentHeight(), height)), computeVerticalScrollExtent());
	}

	public final void releaseBitmaps()
	{
		// Each bitmap is recycled and its reference nulled, so a second call recycles nothing
		// twice.
		if (cachedBitmap != null)
		{
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		if (textBitmap != null)
		{
			textBitmap.recycle();
			textBitmap = null;
		}
		layerCache.release();

		PageRenderer renderer = this.textRenderer;
		if (renderer.cacheBitmap != null)
		{
			renderer.cacheBitmap.recycle();
			renderer.cacheBitmap = null;
		}

		if (writeController != null) writeController.release();
	}

	public final void refreshStyle()
	{
		// Only a FiiNote opens the picker, with first argument 2 in text modes and mode 5 and 3
		// otherwise.
		if (host instanceof FiiNote)
		{
			if (EditorBlockTypes.isMode1Or2Or7(host.getMode()) || host.getMode() == 5)
			{
				((FiiNote) host).dataCache.showColorPicker(2, 0xff000000, 0xff);
			}
			else
			{
				((FiiNote) host).dataCache.showColorPicker(3, 0xff000000, 0xff);
			}
		}
	}

	/**
	 * Readies the view for another note: TextView's touch, the stroke being drawn and the cached
	 * layer are dropped.
	 */
	public final void resetContent()
	{
		cancelTouchEvent(null);
		textRenderer.reset();
		layerCache.clear();
	}

	/**
	 * Lays the text out again, as after a text size set on the paint directly, which TextView
	 * does not notice. Switching horizontal scrolling drops its layout; the setting is kept.
	 */
	public final void invalidateLayout()
	{
		boolean horizontal = isHorizontallyScrollable();
		setHorizontallyScrolling(!horizontal);
		setHorizontallyScrolling(horizontal);
	}

	/**
	 * Back from page mode in a viewer: autoplay stops, the page bar closes, the saved page is
	 * forgotten and a zoom below 1 returns to 1.
	 */
	public final void resetView()
	{
		pageBar.autoPlayHandler.removeMessages(1);
		pageBar.savedPageName = null;
		pageBar.hidePanel(false);
		if (zoom < 1.0F)
		{
			zoom = 1.0F;
			move(0, 0, true);
		}
		layerCache.clear();
		invalidate();
	}

	/**
	 * The text may be set again only while a note is shown with all of its text loaded.
	 */
	public final boolean canRelayout()
	{
		return AppSettings.currentNote != null && AppSettings.currentNote.visibleText == AppSettings.currentNote.text;
	}

	/**
	 * Ends the keyboard's composition: the composed text stays as it is and the keyboard starts
	 * afresh on the text.
	 */
	public final void finishComposing()
	{
		BaseInputConnection.removeComposingSpans(getText());
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).restartInput(this);
	}

	/**
	 * Maps a dirty rect from unzoomed to view pixels: relative to the scroll and the 14dp gutter,
	 * times zoom, rounded, then back. With zoom 2, no scroll and density 1, x 64 becomes (64 - 14)
	 * * 2 + 14 = 114. w and h2 are the right and bottom edges.
	 */
	@Override
	public void invalidate(int x, int y, int w, int h2)
	{
		if (host.isDrawingSuspended()) return;

		//动画中不刷新光标
		if (EditorBlockTypes.isMode1Or2Or7(host.getMode()) && (w - x) <= AppSettings.cursorInvalidateWidth)
		{
			if (isAnimating()) return;
		}

		super.invalidate((int) ((x - getScrollX() - AppSettings.density * 14.0F) * zoom + 0.5F + getScrollX() + AppSettings.density * 14.0F),
				(int) ((y - getScrollY() - AppSettings.density * 0.0F) * zoom + 0.5F + getScrollY() + AppSettings.density * 0.0F),
				(int) ((w - getScrollX() - AppSettings.density * 14.0F) * zoom + 0.5F + getScrollX() + AppSettings.density * 14.0F),
				(int) ((h2 - getScrollY() - AppSettings.density * 0.0F) * zoom + 0.5F + getScrollY() + AppSettings.density * 0.0F));
	}

	@Override
	public boolean isFocused()
	{
		// Reports focus in modes 1, 2 and 7 whatever the real focus is, and falls back to the base
		// answer while the host is not set.
		return (host != null && EditorBlockTypes.isMode1Or2Or7(host.getMode())) || super.isFocused();
	}

	public final boolean isAnimating()
	{
		// True while any scroll, gesture, handwriting or drag is under way and, in a FiiNote,
		// while panels move or show or the side panel is open; invalidate uses it to skip cursor
		// repaints.
		return scrolling ||
				gestureActive || !mScroller.isFinished() || handwriting ||
				(host instanceof ExtendedInputHost && ((ExtendedInputHost) host).getCursorHandle().writeArea.drawing) ||
				(host instanceof FiiNote && (writeController.writePad.selectingRange || magnifier.active || selectionHandle.isDragging()
						|| selectionHandler.isDragging() || gestureHandler.isDragging() || tileRenderer.isActive()
						|| ((FiiNote) host).dataCache.isScrolling() || ((FiiNote) host).gestureState.swiping
						|| host.getEditor().pageBar.isShowing() && host.getEditor().pageBar.animating
						|| host.getEditor().hintPanel.isShowing() || ((FiiNote) host).sidePanel.isOpen()));
	}

	public final void invalidateTextArea()
	{
		if (host.isDrawingSuspended()) return;

		// The text area: 14dp in from both sides, leaving out the bottom 55dp, offset by the
		// scroll but not zoomed.
		super.invalidate((int) (AppSettings.density * 14.0F) + getScrollX(), (int) (0.0F * AppSettings.density) + getScrollY(),
				(int) (getWidth() - AppSettings.density * 14.0F) + getScrollX(), (int) (getHeight() - 55.0F * AppSettings.density) + getScrollY());
	}

	public final int getLeftOffset()
	{
		// A left offset in the same units as the note margin; a multi-select checklist in mode 0
		// uses 30 instead, making room for the check icons centred at 15dp.
		if (host.getMode() == 0 && AppSettings.currentNote.isChecklist() && lineSelector != null && lineSelector.multiSelect)
			return 30;
		return AppSettings.currentNote.getLeftMargin();
	}

	/**
	 * 选择框是否被拖动
	 */
	public final boolean isSelectionDragging()
	{
		if (host.getMode() == 4)
			return selectionHandler.isDragging() || selectionHandle.isDragging();
		else if (host.getMode() == 5)
			return gestureHandler.isDragging() || selectionHandle.isDragging();
		return false;
	}

	/**
	 * The elements a drag of the selection handle moves; its preview draws them while the drag
	 * lasts. They are the open box in mode 5 and the selected elements otherwise, none without a
	 * drag.
	 */
	public final LinkedList<DrawElement> getMovingElements()
	{
		LinkedList<DrawElement> list = new LinkedList<>();
		if (selectionHandle == null || !selectionHandle.isDragging()) return list;
		if (host.getMode() == 5)
		{
			if (gestureHandler.element != null) list.add(gestureHandler.element);
		}
		else
		{
			for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
					item = (DrawElement) item.next)
			{
				if (item.visible) list.add(item);
			}
		}
		return list;
	}

	/**
	 * 全选
	 */
	public final void selectAllText()
	{
		// Text modes select all text; mode 5 selects the box's text while it shows, or first
		// returns to a previous text mode; otherwise a FiiNote switches to mode 4, selects every
		// element and makes layer 0 active.
		if (EditorBlockTypes.isMode1Or2Or7(host.getMode()))
		{
			selectAll();
			invalidate();
		}
		else if (host.getMode() == 5 && gestureHandler.textBox.getVisibility() == View.VISIBLE)
		{
			gestureHandler.textBox.selectAll();
			invalidate();
		}
		else if (host.getMode() == 5 && EditorBlockTypes.isMode1Or2Or7(host.getPreviousMode()))
		{
			host.setMode(host.getPreviousMode(), false);
			selectAll();
			invalidate();
		}
		else if (host instanceof FiiNote)
		{
			selectionHandler.clearSelection();
			host.setMode(4, true);
			selectionHandler.selectAll();
			layerCache.setActiveLayer(0);
			invalidate();
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (host != null)
		{
			// Outside the text modes, input is turned off when the view is attached.
			if (!EditorBlockTypes.isMode1Or2Or7(host.getMode())) enableInput(false);
		}
	}

	/**
	 * 是否是文本编辑
	 */
	@Override
	public boolean onCheckIsTextEditor()
	{
		return textEditorEnabled;
	}

	/**
	 * 绘制
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		// Nothing is drawn while the host is not ready, drawing is suspended, the renderer is not
		// ready or a picture view is swiping. Then come the license dialog, mode -1 and finally a
		// note page.
		if (host == null || host.getState() != 0) return;

		if (host.isDrawingSuspended()) return;

		if (!textRenderer.isReady()) return;

		if (picView != null && picView.swiping) return;

		// With no license loaded the page is not drawn; the host is told, and a dialog lists this
		// app and each related package that PackageManager reports as installed. getPackageInfo
		// throws for a missing package, and the empty catches read that as not installed.
		if (AppSettings.license == null)
		{
			host.onLicenseMissing();
			final PackageManager pm = ((Context) host).getPackageManager();
			final LinkedList<String> referrers = new LinkedList<>();
			referrers.add("com.selrara.fiinote");

			final StringBuilder apps = new StringBuilder(((Context) host).getString(2131296297) + "(com.selrara.fiinote)");

			boolean installedPdf2jpg = false;
			try
			{
				if (pm.getPackageInfo("com.selrara.pdf2jpg", 0) != null) installedPdf2jpg = true;
			}
			catch (Exception e)
			{
			}

			if (installedPdf2jpg)
			{
				referrers.add("com.selrara.pdf2jpg");
				apps.append("\n" + ((Context) host).getString(2131296298) + "(com.selrara.pdf2jpg)");
			}

			boolean installedContactNames = false;
			try
			{
				if (pm.getPackageInfo("com.selrara.fiicontactnames", 0) != null) installedContactNames = true;
			}
			catch (Exception e)
			{
			}

			if (installedContactNames)
			{
				referrers.add("com.selrara.fiicontactnames");
				apps.append("\n" + ((Context) host).getString(com.wallet.univer.R.string.app_fiicontactnames) + "(com.selrara.fiicontactnames)");
			}

			boolean installedRecorder = false;
			try
			{
				if (pm.getPackageInfo("com.selrara.fiirecorder", 0) != null) installedRecorder = true;
			}
			catch (Exception e)
			{
			}

			if (installedRecorder)
			{
				referrers.add("com.selrara.fiirecorder");
				apps.append("\n" + ((Context) host).getString(2131296299) + "(com.selrara.fiirecorder)");
			}

			boolean installedBackup = false;
			try
			{
				if (pm.getPackageInfo("com.selrara.fiibackup", 0) != null) installedBackup = true;
			}
			catch (Exception e)
			{
			}

			if (installedBackup)
			{
				referrers.add("com.selrara.fiibackup");
				apps.append("\n" + ((Context) host).getString(androidx.core.R.string.app_fiibackup) + "(com.selrara.fiibackup)");
			}

			boolean installedKey = false;
			try
			{
				if (pm.getPackageInfo("com.selrara.key.fiinote", 0) != null) installedKey = true;
			}
			catch (Exception e)
			{
			}

			if (installedKey)
			{
				referrers.add("com.selrara.key.fiinote");
				apps.append("\n" + ((Context) host).getString(2131296429) + "(com.selrara.key.fiinote)");
			}

			boolean installedEnterCode = false;
			try
			{
				if (pm.getPackageInfo("com.selrara.key.entercode", 0) != null) installedEnterCode = true;
			}
			catch (Exception e)
			{
			}

			if (installedEnterCode)
			{
				referrers.add("com.selrara.key.entercode");
				apps.append("\n" + ((Context) host).getString(2131296429) + "(com.selrara.key.entercode)");
			}

			// The message's %s is replaced with the list; the positive button gets the collected
			// package names, and cancel and dismissal have their own listeners.
			new AlertDialog.Builder((Context) host)
					.setTitle(android.R.string.dialog_alert_title)
					.setCancelable(true)
					.setMessage(((Context) host).getString(2131296492).replace("%s", apps.toString()))
					.setPositiveButton(2131296913, new UninstallOnClickListener(this, referrers))
					.setNegativeButton(android.R.string.cancel, new LicenseDismissListener(this))
					.setOnCancelListener(new ExitOnCancelListener(this))
					.show();
		}
		else if (host.getMode() == -1)
		{
			// Mode -1 draws only the swipe handler's content and the overlays.
			if (swipeHandler != null)
			{
				swipeHandler.draw(canvas);
				if (toolbarOverlay != null) toolbarOverlay.draw(canvas);
				selectionToolbar.drawToolbar(canvas);
			}
		}
		else if (AppSettings.currentNote != null)
		{
			if (host instanceof FiiNoteBase)
			{
				// Until an accelerated canvas is seen, each draw checks again; a software canvas
				// turns hardware acceleration off app-wide, and an accelerated one records its
				// maximum bitmap width.
				if (Build.VERSION.SDK_INT >= 11 && !((FiiNoteBase) host).hardwareAccelerated)
				{
					((FiiNoteBase) host).hardwareAccelerated = canvas.isHardwareAccelerated();
					if (!((FiiNoteBase) host).hardwareAccelerated) AppSettings.setHardwareAccelerated(false);
				}
				if (Build.VERSION.SDK_INT >= 14 && ((FiiNoteBase) host).hardwareAccelerated)
					AppSettings.setMaxBitmapWidth(canvas.getMaximumBitmapWidth());

				if (writeController != null) writeController.prepare();
			}

			//被底部面板或侧边栏完全遮挡时不绘制
			if (host instanceof ExtendedInputHost)
			{
				if (((ExtendedInputHost) host).getCursorHandle().isShown())
				{
					((ExtendedInputHost) host).getCursorHandle().prepare();
					// Covered means the clip's top is below the panel's top edge, measured in
					// scrolled view pixels.
					if (canvas.getClipBounds(clipRect) && clipRect.top >
							host.getViewHeight() - ((ExtendedInputHost) host).getCursorHandle().container.getLayoutParams().height + getScrollY()) return;
				}
			}
			else if ((host instanceof FiiNote && ((FiiNote) host).sidePanel.isOpen() || (writeController != null && writeController.isShowing()) || (badgeController != null && badgeController.isShowing()))
					&& canvas.getClipBounds(clipRect)
					&& ((writeController != null && writeController.isShowing() && clipRect.top > host.getViewHeight() - writeController.getClipHeight() + getScrollY())
					|| (badgeController != null && badgeController.isShowing() && clipRect.top > host.getViewHeight() - badgeController.getPanelHeight() + getScrollY())
					|| (host instanceof FiiNote && ((FiiNote) host).sidePanel.isOpen()
					&& clipRect.right < ((FiiNote) host).sidePanel.panel.getWidth() - ((FiiNote) host).sidePanel.panel.getScrollX() + getScrollX() + 1))) return;

			// The View has already translated by the negative scroll; adding scroll * (1 - zoom)
			// makes the total -scroll * zoom, so content drawn at sx, sy lands at the view origin.
			// With scrollY 100 and zoom 2 the total is -200, and sy is 200.
			if (zoom != 1.0F)
				canvas.translate(getScrollX() * (1.0F - zoom), getScrollY() * (1.0F - zoom));

			final int sx = (int) (getScrollX() * zoom);
			final int sy = (int) (getScrollY() * zoom);

			// The fixed left gutter; nothing is added at the top.
			final float baseLine = 14.0F * AppSettings.density;
			final float preLine = 0.0F * AppSettings.density;

			if (host instanceof ExtendedInputHost && AppSettings.currentNote.body.background == null)
			{
				// A rounded box behind an input host's text: as wide as the smaller screen side
				// less both gutters, widened to the text's desired width but not past the view,
				// and as tall as the text layout.
				int width = (int) (Math.min(AppSettings.screenWidth, AppSettings.screenHeight) - 2.0F * baseLine);
				ThemePaints.fillPaint.setColor(((ExtendedInputHost) host).getBackgroundColor());
				if (AppSettings.currentNote.body.background == null)
				{
					if (AppSettings.currentNote.text != null && AppSettings.currentNote.text.length() != 0)
					{
						int r = (int) StaticLayout.getDesiredWidth(AppSettings.currentNote.text, ((ExtendedInputHost) host).getEditor().getPaint()) + 1;
						if (r > getWidth() - 2.0F * baseLine)
							width = (int) (getWidth() - 2.0F * baseLine);
						else if (r >= width) width = r;

						int height = ((ExtendedInputHost) host).getEditor().getLayout().getHeight();

						highlightRect.set(baseLine, 0.0F, width * zoom + baseLine, height * zoom);

						canvas.drawRoundRect(highlightRect, 3.0F * AppSettings.density, 3.0F * AppSettings.density, ThemePaints.fillPaint);
						ThemePaints.roundStrokePaint.setColor(ThemePaints.defaultColor);
						canvas.drawRoundRect(highlightRect, 3.0F * AppSettings.density, 3.0F * AppSettings.density, ThemePaints.roundStrokePaint);
					}
				}
				else if (AppSettings.currentNote.text != null && AppSettings.currentNote.text.length() != 0)
				{
					int r = (int) StaticLayout.getDesiredWidth(AppSettings.currentNote.text, ((ExtendedInputHost) host).getEditor().getPaint()) + 1;
					if (r > getWidth() - 2.0F * baseLine)
						width = (int) (getWidth() - 2.0F * baseLine);
					else if (r >= width) width = r;

					float scale = AppSettings.currentNote.scaleFactor(0);
					float right = AppSettings.currentNote.body.maxX * scale;
					int boxWidth = width < right ? (int) right : width;
					float bottom = AppSettings.currentNote.body.maxY * scale;
					int height = ((ExtendedInputHost) host).getEditor().getLayout().getHeight();
					int boxHeight = (int) (bottom > height ? bottom : height);

					highlightRect.set(baseLine, 0.0F, boxWidth * zoom + baseLine, boxHeight * zoom);

					canvas.drawRoundRect(highlightRect, 3.0F * AppSettings.density, 3.0F * AppSettings.density, ThemePaints.fillPaint);
					ThemePaints.roundStrokePaint.setColor(ThemePaints.defaultColor);
					canvas.drawRoundRect(highlightRect, 3.0F * AppSettings.density, 3.0F * AppSettings.density, ThemePaints.roundStrokePaint);
				}
				else
				{
					float scale = AppSettings.currentNote.scaleFactor(0);

					highlightRect.set(AppSettings.currentNote.body.minX * scale * zoom + baseLine,
							AppSettings.currentNote.body.minY * scale * zoom,
							AppSettings.currentNote.body.maxX * scale * zoom + baseLine,
							scale * AppSettings.currentNote.body.maxY * zoom);

					canvas.drawRoundRect(highlightRect, 3.0F * AppSettings.density, 3.0F * AppSettings.density, ThemePaints.fillPaint);
					ThemePaints.roundStrokePaint.setColor(ThemePaints.defaultColor);
					canvas.drawRoundRect(highlightRect, 3.0F * AppSettings.density, 3.0F * AppSettings.density, ThemePaints.roundStrokePaint);
				}
			}

			// The editor toolbar counts as hidden whenever the keyboard is not shown.
			if (editorToolbar != null && !isKeyboardShown()) editorToolbar.toolbarShown = false;

			// Bottom of the visible content in zoomed pixels; handwriting on the page in mode 2
			// keeps 32dp more clear.
			float clipB = sy + preLine + host.getContentHeight();

			if (host.getMode() == 2 && (writeController == null
					|| !writeController.isShowing() && host instanceof FiiNoteBase && AppSettings.getPrefs((Context) null).writeStyle != 4))
			{
				clipB -= 32.0F * AppSettings.density;
			}

			// While anything moves, the mode-specific renderers are skipped and the plain path
			// below draws.
			boolean disableAllUpdate = scrolling || gestureActive || !mScroller.isFinished();

			// During handwriting, with writeMode other than 4, only the write selection is drawn,
			// clipped 55dp short of the bottom, then the overlays and selection toolbar.
			if (writeTouchHandler != null && handwriting && AppSettings.getPrefs((Context) null).writeMode != 4)
			{
				canvas.save();
				//写字窗口：裁剪
				canvas.clipRect(sx + baseLine, sy + preLine, sx + baseLine + host.getContentWidth(),
						sy + preLine + host.getContentHeight() - (int) (55.0F * AppSettings.density + 0.5F));
				writeTouchHandler.drawSelection(canvas, sx, sy, baseLine, preLine);

				canvas.restore();
				if (toolbarOverlay != null) toolbarOverlay.draw(canvas);
				selectionToolbar.drawToolbar(canvas);
			}
			else
			{
				// An active magnifier draws its loupe and returns, so nothing else is drawn this
				// frame.
				if (magnifier != null && magnifier.active)
				{
					FiiEditText editor = host.getEditText();
					if (editor != null)
					{
						canvas.save();
						canvas.clipRect(sx + baseLine, sy + preLine, sx + baseLine + host.getContentWidth(), clipB);
						magnifier.drawLoupe(editor, canvas, sx, sy, baseLine, preLine);
						return;
					}
				}

				// Otherwise one renderer may own the whole page: the extra layer, mode 3 editing
				// or an active pen, mode 4 selection, or mode 5 boxes, each clipped to the
				// content.
				if (extraHandler != null && extraHandler.targetIndex != -1 && extraHandler.visible)
				{
					canvas.save();
					canvas.clipRect(sx + baseLine, sy + preLine, sx + baseLine + host.getContentWidth(), clipB);
					extraHandler.draw(canvas, sx, sy, baseLine, preLine);
				}
				else if ((host.getMode() == 3 && !disableAllUpdate) ||
						(pageTouchHandler != null && pageTouchHandler.active))
				{
					canvas.save();
					canvas.clipRect(sx + baseLine, sy + preLine, sx + baseLine + host.getContentWidth(), clipB);
					textRenderer.drawEditing(canvas, sx, sy, baseLine, preLine);
				}
				else if (host.getMode() == 4 && !disableAllUpdate)
				{
					canvas.save();
					canvas.clipRect(host.getPreviousMode() == 3 ? sx + baseLine : sx, sy + preLine, sx + baseLine + host.getContentWidth(), clipB);
					selectionHandler.draw(canvas, sx, sy, baseLine, preLine);
				}
				else if (host.getMode() == 5 && !disableAllUpdate)
				{
					canvas.save();

					// While a box edits and the toolbar draws, the clip stops 36dp above the
					// bottom; after mode 3 the clip also starts at the gutter.
					if (gestureHandler.isEditing() && editorToolbar.draw2(canvas))
					{
						canvas.clipRect(host.getPreviousMode() == 3 ? sx + baseLine : sx, sy + preLine, sx + baseLine + host.getContentWidth(),
								sy + preLine + host.getContentHeight() - 36.0F * AppSettings.density);
					}
					else
					{
						canvas.clipRect(host.getPreviousMode() == 3 ? sx + baseLine : sx, sy + preLine, sx + baseLine + host.getContentWidth(), clipB);
					}

					gestureHandler.draw(canvas, sx, sy, baseLine, preLine);
				}
				else
				{
					// General path: background, strokes, text and overlays.
					layerCache.prepare();

					final float scale = AppSettings.currentNote.scaleFactor(host.getContentWidth());
					//只刷新光标区域
					final boolean isSmallScale = EditorBlockTypes.isMode1Or2Or7(host.getMode()) && canvas.getClipBounds(clipRect)
							&& clipRect.width() <= AppSettings.cursorInvalidateWidth;

					canvas.save();

					if (!isSmallScale)
					{
						if (editorToolbar != null && editorToolbar.draw2(canvas))
						{
							canvas.clipRect(sx, sy + preLine, sx + baseLine + host.getContentWidth(),
									sy + preLine + host.getContentHeight() - 36.0F * AppSettings.density);
						}

						drawBackgroundLines(canvas, sx, sy, baseLine, preLine, zoom * scale, AppSettings.currentNote.getStoredTime(ThemePaints.defaultColor), true);

						// Writing on the page in mode 2: strokes in the content clip, then the
						// guides over the full width and, for style 5, the handle, and only then
						// the clip for the text.
						if (host.getMode() == 2 && (writeController == null || !writeController.isShowing()))
						{
							canvas.save();
							canvas.clipRect(sx + baseLine, sy + preLine, sx + baseLine + host.getContentWidth(), clipB);
							textRenderer.drawStrokes(canvas, sx, sy, zoom * scale, true, baseLine, preLine);
							canvas.restore();

							drawWriteGuides(canvas, sx, sy, baseLine, preLine);

							if (AppSettings.getPrefs((Context) null).writeStyle == 5)
							{
								writeTouchHandler.drawHandle(canvas, sx, sy, preLine);
							}

							canvas.clipRect(sx + baseLine, sy + preLine, sx + baseLine + host.getContentWidth(), clipB);
						}
						else
						{
							canvas.clipRect(sx + baseLine, sy + preLine, sx + baseLine + host.getContentWidth(), clipB);
							textRenderer.drawStrokes(canvas, sx, sy, zoom * scale, true, baseLine, preLine);
						}
					}
					else if (editorToolbar != null && editorToolbar.toolbarShown)
					{
						canvas.clipRect(sx + baseLine, sy + preLine, sx + baseLine + host.getContentWidth(),
								sy + preLine + host.getContentHeight() - 36.0F * AppSettings.density);
					}
					else
					{
						canvas.clipRect(sx + baseLine, sy + preLine, sx + baseLine + host.getContentWidth(), clipB);
					}

					// Zoom scales around the gutter corner (baseLine, preLine), which stays in
					// place.
					canvas.save();
					if (zoom != 1.0F)
					{
						canvas.translate(baseLine, preLine);
						canvas.scale(zoom, zoom);
						canvas.translate(-baseLine, -preLine);
					}

					//文本只加载了一部分时，滚动到两端时继续加载
					if (AppSettings.currentNote.visibleText != null && AppSettings.currentNote.visibleText != AppSettings.currentNote.text)
					{
						Layout layout = getLayout();
						if (layout != null)
						{
							// Partly loaded text: lines half a row inside the top and bottom edges
							// decide whether to load more. Overscroll above a window that does not
							// start at 0 posts message 1 with the last visible offset and line +
							// 1; reaching the end of the loaded text before the note's end posts
							// message 2 with the first visible offset and line. Each removes the
							// other and is not queued twice.
							int offset = (int) (29.2F * AppSettings.density * AppSettings.currentNote.scaleFactor(host.getContentWidth()) + 0.5F) / 2;

							int firstLine = layout.getLineForVertical((int) (0.0F * AppSettings.density / zoom + getScrollY() + offset));
							int firstOffset = layout.getLineStart(firstLine);
							if (firstOffset == 0 && getScrollY() < 0)
							{
								if (AppSettings.currentNote.visibleStart != 0)
								{
									int lastLine = layout.getLineForVertical((int) ((host.getContentHeight() - 0.0F * AppSettings.density) / zoom + getScrollY() - offset));
									int lastOffset = layout.getLineEnd(lastLine);

									if (!scrollHandler.hasMessages(1))
									{
										scrollHandler.removeMessages(2);
										scrollHandler.sendMessage(scrollHandler.obtainMessage(1, lastOffset, lastLine + 1));
									}
								}
							}
							else if (layout.getLineEnd(layout.getLineForVertical((int) ((host.getContentHeight() - 0.0F * AppSettings.density) / zoom + getScrollY() - offset)))
									>= AppSettings.currentNote.text.length() && !AppSettings.currentNote.atEnd
									&& !scrollHandler.hasMessages(2))
							{
								scrollHandler.removeMessages(1);
								scrollHandler.sendMessage(scrollHandler.obtainMessage(2, firstOffset, firstLine));
							}
						}
					}

					Layout layout;
					if (!EditorBlockTypes.isMode1Or2Or7(host.getMode()) && (layout = getLayout()) != null)
					{
						// Outside text modes the layout draws directly at the left offset, in high
						// quality only when idle and zoomed past 1.05, under the same lock as
						// drawScaledContent; exceptions from the layout are dropped.
						canvas.translate(getLeftOffset() * AppSettings.density * scale + baseLine, preLine);
						if (!disableAllUpdate && zoom > 1.05F)
						{
							synchronized (EditorDefaults.getInstance())
							{
								EditorDefaults.getInstance().highQuality = true;

								try
								{
									layout.draw(canvas);
								}
								catch (Exception e)
								{
								}

								EditorDefaults.getInstance().highQuality = false;
							}
						}
						else
						{
							try
							{
								layout.draw(canvas);
							}
							catch (Exception e)
							{
							}
						}

						AttachmentSpan.drawSpans(canvas, getLayout(), 0, 0, scale);
					}
					else
					{
						// Text modes draw through the base TextView, wrapped by the before and
						// after hooks of the cursor handle or write controller and of the inline
						// decorator, with attachments drawn right after the text.
						if (host instanceof ExtendedInputHost)
						{
							((ExtendedInputHost) host).getCursorHandle().updatePosition(getLeftOffset() * AppSettings.density * scale + baseLine, preLine);
						}
						else if (writeController != null)
						{
							writeController.beforeDraw(getLeftOffset() * AppSettings.density * scale + baseLine, preLine);
						}

						if (host instanceof FiiNote)
							((FiiNote) host).inlineDecorator.beforeDraw(preLine);

						superOnDraw(canvas);

						AttachmentSpan.drawSpans(canvas, getLayout(), (int) (getLeftOffset() * AppSettings.density * scale + baseLine), (int) preLine, scale);

						if (host instanceof ExtendedInputHost)
						{
							((ExtendedInputHost) host).getCursorHandle().draw(canvas, getLeftOffset() * AppSettings.density * scale + baseLine);
						}
						else if (writeController != null)
						{
							writeController.afterDraw(canvas, getLeftOffset() * AppSettings.density * scale + baseLine);
						}

						if (host instanceof FiiNote)
							((FiiNote) host).inlineDecorator.afterDraw(canvas, getLeftOffset() * AppSettings.density * scale + baseLine);
					}

					// Ends the zoom transform.
					canvas.restore();

					if (hintPanel != null) hintPanel.draw(canvas, scale);

					// Overlays in note coordinates: the canvas moves to the scaled margin and up
					// by the loaded ratio, and scales by zoom * scale. Mode 5 draws the text box
					// content, mode 3 the overlay markers when the special tool is chosen, and
					// mode 6 the selected markers while the page bar shows.
					if (host.getMode() != 4)
					{
						if (host.getMode() == 5)
						{
							if (gestureHandler.textBox.getVisibility() == View.VISIBLE)
							{
								canvas.save();
								canvas.translate(AppSettings.currentNote.getLeftMargin() * AppSettings.density * zoom * scale + baseLine,
										preLine - AppSettings.currentNote.getLoadedRatio() * zoom * scale);
								canvas.scale(zoom * scale, zoom * scale);
								gestureHandler.textBox.drawContent(canvas);
								canvas.restore();
							}
						}
						else if (host.getMode() == 3 && textRenderer.getTool() == ColorConstants.SPECIAL_TOOL)
						{
							canvas.save();
							canvas.translate(AppSettings.currentNote.getLeftMargin() * AppSettings.density * zoom * scale + baseLine,
									preLine - AppSettings.currentNote.getLoadedRatio() * zoom * scale);
							canvas.scale(zoom * scale, zoom * scale);

							AppSettings.currentNote.body.overlay.drawScaled((FiiNoteBase) host, canvas, zoom * scale);
							canvas.restore();
						}
						else if (host.getMode() == 6 && pageBar.visible)
						{
							canvas.save();
							canvas.translate(AppSettings.currentNote.getLeftMargin() * AppSettings.density * zoom * scale + baseLine,
									preLine - AppSettings.currentNote.getLoadedRatio() * zoom * scale);
							float s = zoom * scale;
							canvas.scale(s, s);

							AppSettings.currentNote.body.overlay.drawSelected((FiiNoteBase) host, canvas);
							canvas.restore();
						}
					}

					if (selectionHandle != null) selectionHandle.draw(canvas, sx, sy, scale);
					if (toolbarDrawer != null) toolbarDrawer.draw(canvas, baseLine);

					// Past a cursor repaint the outer clip ends, and the overlay, tiles, selection
					// handles, scrollbars (told whether anything but a zoom is moving), selection
					// toolbar and recording overlay draw over the whole view.
					if (!isSmallScale)
					{
						canvas.restore();

						if (toolbarOverlay != null) toolbarOverlay.draw(canvas);
						if (tileRenderer != null) tileRenderer.draw(canvas);

						if (textSelectionController != null)
						{
							textSelectionController.drawHandles(canvas, EditorBlockTypes.isMode1Or2Or7(host.getMode()));
						}

						inputHandler.drawScrollbars(canvas, disableAllUpdate && !mScroller.isZooming());

						if (selectionToolbar != null) selectionToolbar.drawToolbar(canvas);

						if (shortRecordOverlay != null) shortRecordOverlay.draw(canvas);
					}
				}
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		// In mode 2, or in mode 5 entered from mode 2 or from mode 3 with textBoxNoIme, the base
		// focus change runs while onCheckIsTextEditor reports false, and the flag is set back
		// right after.
		if (host != null && (host.getMode() == 2
				|| (host.getMode() == 5 && (host.getPreviousMode() == 2 || (host.getPreviousMode() == 3 && AppSettings.getPrefs((Context) null).textBoxNoIme)))))
		{
			textEditorEnabled = false;
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
			textEditorEnabled = true;
		}
		else super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex)
	{
		// Hand in modes 0 and -1, the base text pointer in text-like modes, arrow in page mode,
		// and in drawing modes a crosshair for a mouse or other tool but no pointer for stylus,
		// eraser or finger. The platform calls this only from API 24, when the fields are set.
		PointerIcon i;
		if (host.getMode() == 0 || host.getMode() == -1)
			i = (PointerIcon) pointerHand;
		else if (EditorBlockTypes.isMode1Or7(host.getMode()) || host.getMode() == 5 || EditorBlockTypes.isMode2NotStyle4(host.getMode()))
			i = super.onResolvePointerIcon(event, pointerIndex);
		else if (host.getMode() == 6)
			i = (PointerIcon) pointerArrow;
		else
		{
			int toolType = event.getToolType(pointerIndex);
			//手指和笔不显示指针，鼠标显示十字
			if (toolType != MotionEvent.TOOL_TYPE_STYLUS && toolType != MotionEvent.TOOL_TYPE_ERASER && toolType != MotionEvent.TOOL_TYPE_FINGER)
				i = (PointerIcon) pointerCrosshair;
			else
				i = (PointerIcon) pointerNone;
		}
		return i;
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd)
	{
		// The selection controller updates before the base class; both host and controller are
		// null while the base constructor runs.
		if (host != null && textSelectionController != null) textSelectionController.updateSelection(selStart, selEnd);

		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		Log.d("FreeNote", "onSizeChanged:" + w + "," + oldw + "," + h + "," + oldh);
		// The sizes are logged first; they are applied only once the host is ready and neither new
		// dimension is 0.
		if (host == null || host.getState() != 0) return;
		if (w != 0 && h != 0)
		{
			// A new width on a note with a background or scroll offset needs its zoom label redone
			// below.
			boolean widthChanged = host.getViewWidth() != w && AppSettings.currentNote != null &&
					(AppSettings.currentNote.body.background != null || AppSettings.currentNote.getScrollOffset() != 0);

			host.setViewWidth(w);
			host.setViewHeight(h);

			if (host instanceof FiiKeyboard)//输入法
			{
				// A keyboard host takes the screen size from the display, caps the width at the
				// view's maximum width, and keeps the view within that size.
				DisplayMetrics dm = getResources().getDisplayMetrics();
				AppSettings.screenWidth = AppSettings.realScreenWidth = dm.widthPixels;
				AppSettings.screenHeight = AppSettings.realScreenHeight = dm.heightPixels;

				AppSettings.screenWidth = Math.min(getMaxWidth(), AppSettings.screenWidth);
				if (host.getViewWidth() > AppSettings.screenWidth)
					host.setViewWidth(AppSettings.screenWidth);
				if (host.getViewHeight() > AppSettings.screenHeight)
					host.setViewHeight(AppSettings.screenHeight - AppSettings.statusBarHeight);
			}

			// Content is the view less the 14dp gutter on each side: 1080 at density 3 gives 996.
			host.setContentWidth(host.getViewWidth() - (int) (14.0F * AppSettings.density) * 2);
			host.setContentHeight((int) (host.getViewHeight() - 0.0F * AppSettings.density));

			// The layer cache keeps its size while a mode 4 selection is being dragged.
			if (host.getMode() != 4 || selectionHandler == null ||
					!selectionHandler.hasSelection() || !selectionHandler.isDragging())
				layerCache.resize(host.getViewWidth(), host.getContentHeight());
			textRenderer.onViewSizeChanged();

			if (widthChanged && host instanceof FiiNote)
			{
				((FiiNote) host).setZoomText(AppSettings.currentNote.scaleToPixels(host.getContentWidth()));
				host.getEditor().invalidate();
			}
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id)
	{
		// Cut, copy, paste and select all go to the host's handlers; any other id returns false
		// without the base class handling it.
		if (id == android.R.id.cut)
		{
			host.copySelection(false);
		}
		else if (id == android.R.id.copy)
		{
			host.copySelection(true);
		}
		else if (id == android.R.id.paste)
		{
			host.getOverlay().pasteClipboard();
		}
		else if (id == android.R.id.selectAll)
		{
			selectAllText();
		}
		else
		{
			return false;
		}

		return true;
	}
}
