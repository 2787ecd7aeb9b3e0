/*
 * Routes touch input for the editor's writing surface. handleScrollTouch turns finger drags into
 * scrolling, flings and clicks. handleTouchEvent sends down, pointer, move, up and cancel events
 * to beginTouch, pathDraw and the stroke-finishing code, or to dragging the baseline handle in
 * writeMode 5. Strokes build up in a StrokeWriter whose dirty rectangle drives partial
 * invalidation, while drawSelection and drawHandle paint the cached layer, split lines, popup text
 * and live path. A handwritten stroke's up posts delayed message 1 to a WriteHandler, which the
 * next down removes; reset and release clear the shared flags, cache and gesture detector.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.gesture.GestureDetector;
import com.selrara.fiinote.editor.gesture2.TouchInput;
import com.selrara.fiinote.editor.gesture2.stylus.EditorHelper;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.text.ImageSpan;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.FiiKeyboard;
import com.selrara.fiinote.wxapi.InputHost;
import com.wallet.univer.R;

public final class SelectionTouchHandler {
	final InputHost host;
	final Editor editor;
	final StrokeWriter pathBuilder;
	/**
	 * A right edge of Integer.MIN_VALUE marks the rectangle as empty. Each consumer checks that
	 * sentinel before calling invalidateContent and sets it back afterwards.
	 */
	Rect dirtyRect = new Rect();
	
	
	private final Paint fillPaint = new Paint();
	private final Paint strokePaint=new Paint(1);
	private Drawable grayHandle,greenHandle;
	
	private int downX;
	private int downY;
	public SelectionTouchHandler(InputHost host,Editor editor){
		super();
		this.host=host;
		this.editor=editor;
		pathBuilder=new StrokeWriter();
		// Starts with the empty sentinel so that no invalidation happens before the first stroke
		// has grown the rectangle.
		dirtyRect.right=Integer.MIN_VALUE;
		fillPaint.setColor(0xFFD3B320);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(0xFFA0A0A0);
		// Width scales with density, e.g. 8 at density 2.0 gives 16 px. beginTouch may later
		// replace it with penWidth times density.
		strokePaint.setStrokeWidth(8*AppSettings.density);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		// selectionPaint is declared further down, but field initializers run before the
		// constructor body, so it is already allocated here.
		selectionPaint.setStyle(Paint.Style.FILL);
		selectionPaint.setColor(0x8033B5E5);
	}
	
	
	/**
	 * Integer.MIN_VALUE means no down has been accepted in the current scroll sequence. Up, cancel
	 * and reset set it back to that value.
	 */
	private int lastY;
	private int startX;
	/**
	 * Set once horizontal travel exceeds 10 dp before any scroll. An up after that, while text is
	 * selected, skips the click so the selection is not dropped.
	 */
	private boolean movedBeyondSlop=false;

	/**
	 * Processes one event of a scroll gesture. On down, the event is first offered to
	 * editor.inputHandler, unless the write controller is showing or text is selected. If the
	 * handler takes the down (overlayConsumed), later events go to it first. Otherwise vertical
	 * moves scroll the editor, and the up either flings, snaps back or becomes a click.
	 */
	public final void handleScrollTouch(MotionEvent event) {
		int action = event.getAction();
		
		int parentX = (int)event.getX();
		int parentY=(int)event.getY();
		// Clamps Y into 0 to screenHeight-1, e.g. 2000 on a 1920 px screen becomes 1919, so scroll
		// deltas and velocity samples stay on screen.
		if(parentY>=host.getScreenHeight())parentY=host.getScreenHeight()-1;
		if(parentY<0)parentY=0;
		parentY-=0*AppSettings.density;
		if(action == MotionEvent.ACTION_DOWN){//滑动开始
			if(editor.inputHandler!= null && !editor.writeController.isShowing() && !editor.hasTextSelection(true)){
				editor.inputHandler.onTouch(event);
				overlayConsumed = true;
			}else
				overlayConsumed = false;
			movedBeyondSlop=false;
			startX=parentX;
			lastY=parentY;
			// The tracker is restarted so that velocity reflects only this gesture's samples.
			AppSettings.flingTracker.reset();
			AppSettings.flingTracker.addSample(parentX, parentY,event.getEventTime());
			scrolledDuringTouch = false;
			return;
		}
		
		if(lastY==Integer.MIN_VALUE){//忽略非按下事件
			return;
		}
		
		if(action == MotionEvent.ACTION_UP){//滑动结束
			// hideIfShown is evaluated last, so it runs only when not scrolling, when the overlay
			// did not take the touch and when the host is a FiiNote. If it hides the panel, the
			// tap is spent on that: state is reset and no click is sent.
			if(!editor.scrolling && !overlayConsumed && host instanceof FiiNote && editor.activity.penPanel.hideIfShown()){//悬浮图标被隐藏时本次点击不再处理
				reset();
				((FiiNote)host).onFloatButtonHidden();
				editor.invalidate();
				lastY=Integer.MIN_VALUE;
				startX=Integer.MIN_VALUE;
				overlayConsumed=false;
			}else{
				
				// The up counts as handled only if inputHandler returns true. Setting
				// scrolledDuringTouch then suppresses any click.
				if(overlayConsumed && editor.inputHandler!=null && editor.inputHandler.onTouch(event)){//触发了滚轮事件
					lastY=Integer.MIN_VALUE;
					startX=Integer.MIN_VALUE;
					editor.scrolling=false;
					scrolledDuringTouch = true;
				}else{
					if (editor.scrolling) {//滚动完成后自动贴边
						// Velocity is capped at maxFlingVelocity. It is negated for fling because
						// a finger moving down must lower the scroll offset, matching
						// overScrollBy(0, lastY - parentY) below.
						AppSettings.flingTracker.computeVelocity(AppSettings.maxFlingVelocity);
						int velo=AppSettings.flingTracker.getVelocityY();
						// For example, with minFlingVelocity 100, a velocity of -850 starts a
						// fling. A velocity of 60 instead snaps back through flingBack and moves
						// the cursor into view.
						if(Math.abs(velo)>AppSettings.minFlingVelocity){//启动惯性滚动
							scrolledDuringTouch = true;
							editor.fling(0,-velo);
							editor.inputHandler.onScroll((float)velo,0);
						}else{ 
							editor.flingBack();
							editor.moveCursorToVisibleOffset();
						}
						editor.scrolling = false;
					}
					// A click fires only if nothing scrolled, and not when the finger slid
					// sideways across an active text selection.
					if (!scrolledDuringTouch&&!(movedBeyondSlop&&editor.hasTextSelection(true))) {
						editor.click(event);
					}
					editor.invalidate();
					lastY=Integer.MIN_VALUE;
					startX=Integer.MIN_VALUE;
				}
				overlayConsumed=false;
			}
		}else if(action == MotionEvent.ACTION_CANCEL) {
			// The cancel is forwarded only when inputHandler owned the gesture; all scroll state
			// is then cleared.
			if(overlayConsumed && editor.inputHandler!=null){
				editor.inputHandler.onTouch(event);
			}
			lastY=Integer.MIN_VALUE;
			startX=Integer.MIN_VALUE;
			editor.scrolling=false;
			overlayConsumed=false;
		}else if(action == MotionEvent.ACTION_MOVE){//滑动中
			if(overlayConsumed && editor.inputHandler!=null && editor.inputHandler.onTouch(event)){
				editor.scrolling=false;
				scrolledDuringTouch = true;
			}else{
				AppSettings.flingTracker.addSample(parentX, parentY, event.getEventTime());
				if(lastY>Integer.MIN_VALUE){
					// Scrolling happens in steps, once the finger strays more than 10 dp from
					// lastY. For example, at density 2 a move from 500 to 530 passes the 20 px
					// threshold and calls overScrollBy(0, -30); lastY becomes 530 for the next
					// step.
					if(Math.abs(parentY-lastY)>10*AppSettings.density){//抗抖动
						int earyScrollY = editor.getScrollY();
						// When overScrollBy reports true, the tracker is cleared so a later fling
						// uses only samples taken after that point.
						if(editor.overScrollBy(0,lastY - parentY)){
							AppSettings.flingTracker.reset();
						}
						editor.inputHandler.onScroll(0,parentY-lastY);
						lastY = parentY;
						// scrolling is set only if the offset really changed. A drag pinned at a
						// boundary still suppresses the click, but its up neither flings nor snaps
						// back.
						if (earyScrollY != editor.getScrollY()) {
							editor.scrolling = true;
						}
						scrolledDuringTouch = true;
					}
				}
				// Horizontal slop is measured from startX and recorded only before any scroll has
				// happened.
				if(!scrolledDuringTouch&&!movedBeyondSlop&&startX>Integer.MIN_VALUE&&Math.abs(parentX-startX)>10*AppSettings.density){//抗抖动
					movedBeyondSlop=true;
				}
			}
		}
	}
	
	private boolean overlayConsumed;// whether the scroll bar received the down event
	/**
	 * Canvas of the mode-2 layer cache, rendered when a writing session starts. It is passed to
	 * addPoint and endStroke.
	 */
	private Canvas cachedCanvas;
	private boolean inEdgeMode;
	private boolean penInput;
	/**
	 * True from a stroke or handle down until up, reset or release. Together with pointerId != -1
	 * it gates move handling.
	 */
	public boolean gestureActive;
	public boolean handleDragging;
	public boolean pendingCancel;
	/**
	 * Set on the first down of a session and cleared once the pen moves more than 30 dp from
	 * downX/downY, or by reset.
	 */
	private boolean longPressPending;
	private boolean scrolledDuringTouch;//本次触摸中是否触发了滚动
	boolean selecting;
	/**
	 * Pixel offset of the dragged handle from its stored baseline, clamped in handleTouchEvent so
	 * the ring stays inside getCursorX().
	 */
	private float handleOffset;
	private int handleStartY;
	/**
	 * -1 means no pointer is tracked, so moves and the finishing code are skipped.
	 */
	private int pointerId;
	/**
	 * True from beginStroke until the first addPoint that returns true, or until endStroke. It is
	 * passed to both so the builder knows a stroke just began.
	 */
	private boolean touchActive;
	/**
	 * Time of the last accepted sample. Samples less than 4 ms after it are dropped.
	 */
	private long lastEventTime;
	
	/**
	 * Hands the accumulated strokes to the gesture detector together with popupText, then clears
	 * the path builder. On wide screens (over 1000 dp) in the side-by-side split, collectSpans
	 * gives one character per span. Otherwise createSpans output is wrapped behind a single
	 * object-replacement character. If detector.update returns true, keepPath is forced false.
	 * Exceptions are swallowed and the popup state is still updated.
	 */
	void refreshPopup(boolean verticalSplit, boolean keepPath) {
		try {
			GestureDetector detector = host.getGestureDetector();
			FiiSpannableStringBuilder text = popupText;
			int length = popupText.length();
			SpannableStringBuilder spans;
			if (!verticalSplit && AppSettings.screenWidth > 1000.0f * AppSettings.density) {
				spans = collectSpans();
			} else {
				int screenHeight = host.getScreenHeight();
				AppSettings.currentNote.isItalic();
				spans = SpanUtils.createSpanned("\ufffc", pathBuilder.createSpans(screenHeight, false,
						AppSettings.currentNote.rtl, true, verticalSplit, false));
			}
			if (detector.update(text, length, spans)) {
				keepPath = false;
			}
		} catch (Exception e) {
		}
		// The path is copied before pathBuilder.clear below wipes the live one. This lets
		// drawSelection keep showing the written strokes outside edge mode.
		if (keepPath) {
			Path path = pathBuilder.buildPath();
			if (!inEdgeMode) {
				savedPath = new Path(path);
			} else {
				savedPath = null;
			}
		} else {
			savedPath = null;
		}
		// Nulling the layout makes drawSelection rebuild it from popupText on the next frame.
		popupLayout = null;
		popupShown = true;
		pathBuilder.clear();
	}
	
	private void resetAndRedraw() {
		reset();
		editor.invalidate();
	}
	
	/**
	 * Starts a stroke for the pointer that went down. In stylus-only mode a finger becomes
	 * non-handwriting input, or is ignored with pointerId -1 if a gesture is already active. An
	 * empty path builder starts a session: content is cached, pen colour and paints are chosen,
	 * edge mode is decided and the detector is started. Later downs in split modes may switch
	 * sides and flush strokes through refreshPopup. Other downs begin a stroke with colour 0.
	 */
	private void beginTouch(MotionEvent e) {
		boolean penfinger = EditorHelper.isStylus(e);
		if(AppSettings.getSettings((Context)host).stylusOnly&&!penfinger){
			if(gestureActive){
				pointerId=-1;
				return;
			}
			editor.handwriting=false;
		}else{
			editor.handwriting=true;
		}
		// The pointer index is taken from the action bits; for ACTION_DOWN it is 0.
		pointerId=e.getPointerId((e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		penInput=FileUtils.isPenInput(penfinger);
		gestureActive = true;
		int parentX = (int)e.getX();
		int parentY=(int)e.getY();
		if(parentY>=host.getScreenHeight())parentY=host.getScreenHeight()-1;
		if(parentY<0)parentY=0;
		parentY-=0*AppSettings.density;
		// X is shifted left by 14 dp (28 px at density 2), the same shift pathDraw applies, so all
		// points of a stroke share one coordinate space.
		final int handlerX = (int)(parentX-14*AppSettings.density);
		final int handlerY = (int)(parentY-0*AppSettings.density);
		
		// Removes the delayed commit from the previous up, so continued writing extends the
		// pending strokes instead of letting them be committed.
		handler.removeMessages(1);
		longPressPending=false;
		
		// An empty builder means no strokes are waiting, so this down begins a new session.
		selecting=pathBuilder.isEmpty();
		final boolean n;
		// writeModes 2 and 3 are the split modes, where a dividing line separates the view and the
		// side is tracked by inEdgeMode.
		if(AppSettings.getSettings((Context)null).writeMode==2||AppSettings.getSettings((Context)null).writeMode==3){
			n=true;
		}else{
			n=false;
		}
		
		final int color;
		final int displayColor;
		if(selecting){
			if(editor.writeController!=null&&editor.writeController.bitmap!=null){
				editor.writeController.bitmap.eraseColor(0);
			}
			longPressPending=true;
			downX=handlerX;
			downY=handlerY;
			
			// The mode-2 cache is reused when present. Otherwise editor content is rendered at the
			// current scroll, scaled by zoom.
			if(editor.layerCache.getMode()!=2){
				editor.layerCache.clear();
				cachedCanvas=editor.renderToCanvas(editor.layerCache.getCanvas(2), (int)(editor.getScrollX()*editor.zoom), (int)(editor.getScrollY()*editor.zoom),true);
			}else{
				cachedCanvas=editor.layerCache.getCanvas(2);
			}
			int a=host.getColorPalette().getColor();
			if(a==ThemePaints.defaultColor){//画笔自动调整为黑色
				a=0xFF000000;
			}
			color=a;
			if(host instanceof FiiNote||host instanceof FiiKeyboard){
				displayColor = ThemePaints.resolveColor(a);			
			}else{
				displayColor=0xFFFF0000;
			}
			// These paints are set only for non-handwriting input or split modes, the cases where
			// drawSelection paints the live or saved path with them.
			if(!editor.handwriting || n){
				ThemePaints.roundStrokePaint.setColor(editor.handwriting?displayColor:0xFFFFFF00);
				ThemePaints.roundStrokePaint.setStrokeWidth(AppSettings.getSettings((Context)null).penWidth*AppSettings.density);
				strokePaint.setStrokeWidth(AppSettings.getSettings((Context)null).penWidth*AppSettings.density);
				strokePaint.setColor(ThemePaints.defaultColor==0xFF000000?0xFFA0A0A0:0xFF606060);
			}
		
			
			dirtyRect.right=Integer.MIN_VALUE;

			if (penInput) {//进入手绘阶段准备工作
				TouchInput.startPressure();
			}
			// The starting side decides edge mode. In mode 2 that is within 270 dp of the left
			// (540 px at density 2) on wide screens, or the left half on narrow ones. In mode 3 it
			// is above half of getCursorX().
			if(n){
				if(AppSettings.getSettings((Context)null).writeMode==2){
					if(AppSettings.screenWidth>1000.0f*AppSettings.density){
						inEdgeMode=handlerX<270*AppSettings.density;
					}else{
						inEdgeMode=handlerX<host.getViewWidth()>>1;
					}
				}else{
					inEdgeMode=handlerY<host.getCursorX()>>1;
				} 
				if(!AppSettings.getSettings((Context)host).hideSplitLine){
					editor.invalidate();
					lastDrawTime=System.currentTimeMillis();
				}
			}
			host.getGestureDetector().start();
		}else{
			// Later strokes of a session begin with colour 0 unless a side switch below restarts
			// the session with the pen colour.
			pendingCancel = true;
			if(n){
				// In edge mode, reaching the right 240 dp strip on a wide screen just leaves edge
				// mode. Crossing the midpoint with a stroke whose first point was on the left (or
				// top) flushes the written strokes into the popup and starts a fresh session.
				if(inEdgeMode){
					if(AppSettings.getSettings((Context)null).writeMode==2 && AppSettings.screenWidth>1000.0f*AppSettings.density  
							&& handlerX>=host.getViewWidth()-240*AppSettings.density){
						inEdgeMode=false;
						editor.invalidate();
						dirtyRect.right=Integer.MIN_VALUE;
						lastDrawTime=System.currentTimeMillis();
						color=0;
						displayColor=0;
					}else if(AppSettings.getSettings((Context)null).writeMode==2 && AppSettings.screenWidth<=1000.0f*AppSettings.density && pathBuilder.firstX<host.getViewWidth()>>1 && handlerX>=host.getViewWidth()>>1
							|| AppSettings.getSettings((Context)null).writeMode==3 && pathBuilder.firstY<host.getCursorX()>>1 && handlerY>=host.getCursorX()>>1){
						if(popupText==null){
							popupText=new FiiSpannableStringBuilder();
						}
						inEdgeMode=false;
						refreshPopup(AppSettings.getSettings((Context)null).writeMode==3,true);
						int a=host.getColorPalette().getColor();
						if(a==ThemePaints.defaultColor){//画笔自动调整为黑色
							a=0xFF000000;
						}
						color=a;
						editor.invalidate();
						dirtyRect.right=Integer.MIN_VALUE;
						lastDrawTime=System.currentTimeMillis();
						selecting=true;
						host.getGestureDetector().start();
						displayColor=0;
					}else{
						//无意义的点击，什么也不做
						color=0;
						displayColor=0;
					}
				}else{
					// Outside edge mode, a down at least 40 dp clear of the split enters edge mode
					// and flushes strokes from the other side. For example, on a narrow 1080 px
					// view at density 2 that means x < 540 - 80 = 460.
					if((AppSettings.getSettings((Context)null).writeMode==2 && 
							(AppSettings.screenWidth>1000.0f*AppSettings.density  && handlerX<270*AppSettings.density ||
							AppSettings.screenWidth<=1000.0f*AppSettings.density && handlerX<(host.getViewWidth()>>1)-40*AppSettings.density))
							|| AppSettings.getSettings((Context)null).writeMode==3 && handlerY<(host.getCursorX()>>1)-AppSettings.density*40){
						if(popupText==null){
							popupText=new FiiSpannableStringBuilder();
						}
						inEdgeMode=true;
						refreshPopup(AppSettings.getSettings((Context)null).writeMode==3,true);
						int a=host.getColorPalette().getColor();
						if(a==ThemePaints.defaultColor){//画笔自动调整为黑色
							a=0xFF000000;
						}
						color=a;
						editor.invalidate();
						dirtyRect.right=Integer.MIN_VALUE;
						lastDrawTime=System.currentTimeMillis();
						selecting=true;
						host.getGestureDetector().start();
						displayColor=0;
					}else{
						//无意义的点击，什么也不做
						color=0;
						displayColor=0;
					}
				}
			}else{
				//无意义的点击，什么也不做
				color = 0;
				displayColor = 0;
			}
		}
		// The 4 ms throttle in handleTouchEvent counts from this down.
		lastEventTime = e.getEventTime();
		short pressure=TouchInput.getPressure(e, penInput);
		// Coordinates and pressure are narrowed to short before going to the builder.
		pathBuilder.beginStroke((short)handlerX, (short)handlerY, 
				pressure, penInput, 
			color ,AppSettings.currentNote.isItalic(),
			false, n||!editor.handwriting, 1, displayColor);
		host.getGestureDetector().addEvent(e);
    	touchActive = true;
	}
	Path savedPath;
	FiiSpannableStringBuilder popupText;
	private final Path layoutPath=new Path();
	private StaticLayout popupLayout;
	private TextPaint popupPaint=new TextPaint();
	
	private Rect handleBounds=new Rect();
	private final Paint selectionPaint=new Paint();
	/**
	 * Draws the baseline handle at the right end of the getCursorY() width. a =
	 * ringSize*(1-ringInset); e.g. 100*(1-0.2) = 80 centres the 32 dp handle 40 px above the
	 * baseline. While dragging, it draws a dashed line at the moved baseline, two shadow lines a
	 * apart, a filled handle and the page_break label. handleBounds is reused by handleTouchEvent
	 * for hit testing.
	 */
	public final void drawHandle(Canvas canvas,int scrollX, int y, float scrollY) {
		// Both drawables are loaded once, on the first draw.
		if(grayHandle==null){
			grayHandle = ((Context)host).getResources().getDrawable(R.drawable.qg_txt_gray_01);
			greenHandle = ((Context)host).getResources().getDrawable(R.drawable.qg_txt_green_01);
		}
		Drawable d=ThemePaints.defaultColor==0xFF000000?grayHandle:greenHandle;

		
    	if(!handleDragging){
			int a=(int)(AppSettings.getSettings((Context)null).ringSize*(1-AppSettings.getSettings((Context)null).ringInset));
			float pos=host.getCursorX()*AppSettings.getSettings((Context)null).baselineRatio+y+scrollY-((float)a)/2;
			handleBounds.set((int)(host.getCursorY()+scrollX-32*AppSettings.density), (int)pos, 
					(int)(host.getCursorY()+scrollX), (int)(pos+32*AppSettings.density));
			d.setBounds(handleBounds);
			d.draw(canvas);
    	}else{
    		int a=(int)(AppSettings.getSettings((Context)null).ringSize*(1-AppSettings.getSettings((Context)null).ringInset));
    		float pos=host.getCursorX()*AppSettings.getSettings((Context)null).baselineRatio+y+scrollY+handleOffset;
    		canvas.drawLine(scrollX, pos, host.getCursorY()+scrollX, pos, ThemePaints.dashedLinePaint);
    		ThemePaints.shadowPaint.setColor(ThemePaints.defaultColor==0xFF000000?0x28023D9F:0x28DEFD60);//吸附指示线
			canvas.drawLine(scrollX, pos-a/2f, host.getCursorY()+scrollX, pos-a/2f, ThemePaints.shadowPaint);
			handleBounds.set((int)(host.getCursorY()+scrollX-32*AppSettings.density), (int)(pos-a/2f), (int)(host.getCursorY()+scrollX), (int)(32*AppSettings.density+pos-a/2f) );
			canvas.drawRect(handleBounds, selectionPaint);
			d.setBounds(handleBounds);
			d.draw(canvas);
			canvas.drawLine(scrollX, pos-a/2f+a, host.getCursorY()+scrollX, pos-a/2f+a, ThemePaints.shadowPaint);
			editor.textPaint.setColor(ThemePaints.defaultColor);
			canvas.drawText(((Context)host).getString(R.string.page_break),scrollX+host.getCursorY()-3*AppSettings.density, pos-a/2f+a-6*AppSettings.scaledDensity, editor.textPaint);
    	}
	}
	
	boolean popupShown;

	/**
	 * Draws the cached layer at the scroll and padding offset and translates the canvas there.
	 * Outside split modes it draws only a non-handwriting live path, then returns. In split modes
	 * it adds the split line, popup text, saved path and live path.
	 */
	public final void drawSelection(Canvas canvas,int scrollX,int scrollY,float scaledPaddingLeft,float scaledPaddingTop){
		if(editor.layerCache.getMode()!=2){
			editor.layerCache.clear();
			editor.renderToCanvas(editor.layerCache.getCanvas(2), scrollX, scrollY,true);
		}
		canvas.drawBitmap(editor.layerCache.getBitmap(), scrollX+scaledPaddingLeft, scrollY+scaledPaddingTop, null);
		if(AppSettings.getSettings((Context)null).writeMode==2||AppSettings.getSettings((Context)null).writeMode==3){
			canvas.translate(scrollX+scaledPaddingLeft, scrollY+scaledPaddingTop);
		}else{
			if(!editor.handwriting){
				canvas.translate(scrollX+scaledPaddingLeft, scrollY+scaledPaddingTop);
				canvas.drawPath(pathBuilder.path, ThemePaints.roundStrokePaint);
			}
			return;
		}
		if(!AppSettings.getSettings((Context)host).hideSplitLine){
			if(AppSettings.getSettings((Context)null).writeMode==2){
				if(AppSettings.screenWidth>1000.0f*AppSettings.density){
					canvas.drawLine(AppSettings.density*270,0,AppSettings.density*270, host.getCursorX(), ThemePaints.dashedLinePaint);
				}else{
					canvas.drawLine(host.getViewWidth()>>1,0,host.getViewWidth()>>1, host.getCursorX(), ThemePaints.dashedLinePaint);
				}
			}else{
				canvas.drawLine(-scaledPaddingLeft,host.getCursorX()>>1,-scaledPaddingLeft+host.getCursorY(), host.getCursorX()>>1, ThemePaints.dashedLinePaint);
			}
		}
		if(editor.handwriting){
			if(popupText!=null && popupShown){
				// The layout is rebuilt only after refreshPopup or release has nulled it. With a
				// write-controller bitmap it is rendered there once; otherwise the selection path
				// over the whole text is computed once and reused as the highlight.
				if(popupLayout==null){
					popupPaint.set(editor.getPaint());
					if(editor.writeController==null || editor.writeController.bitmap==null){
						popupPaint.setColor(0xFF000000);
					}else{
						popupPaint.setColor(ThemePaints.defaultColor);
					}
					popupLayout=MyStaticLayout.newStaticLayout(popupText, popupPaint, host.getViewWidth(), Layout.Alignment.ALIGN_NORMAL, 1,0, true, AppSettings.currentNote.rtl);
					if(editor.writeController!=null&&editor.writeController.bitmap!=null){
						editor.writeController.bitmap.eraseColor(0);
						popupLayout.draw(editor.writeController.canvas);
						editor.writeController.update(scaledPaddingTop);
					}else{
						 layoutPath.rewind();
						 popupLayout.getSelectionPath(0, popupText.length(), layoutPath);
					}
				}
				int left;
				if(editor.writeController!=null&&editor.writeController.bitmap!=null){
					editor.writeController.draw(canvas,scaledPaddingLeft,(int)popupLayout.getLineWidth(0));
				}else if(AppSettings.currentNote.rtl){
					left=host.getViewWidth()-popupLayout.getWidth()-5;
					canvas.translate(left, 5);
					popupLayout.draw(canvas, layoutPath, fillPaint, 0);
					canvas.translate(-left, -5);
				}else{
					left=5;
					canvas.translate(left, 5);
					popupLayout.draw(canvas, layoutPath, fillPaint, 0);
					canvas.translate(-left, -5);
				}
	        }
			// In mode 2 outside edge mode, the saved and live paths are drawn in strokePaint,
			// clipped to the left part. The canvas is then clipped to the right part, so the final
			// roundStrokePaint path shows only there.
			if(!inEdgeMode){
				if(AppSettings.getSettings((Context)null).writeMode==2){
					if(AppSettings.screenWidth>1000.0f*AppSettings.density){
						canvas.save();
						canvas.clipRect(0,0,270*AppSettings.density, host.getCursorX());
						if(savedPath!=null)
							canvas.drawPath(savedPath, strokePaint);
						canvas.drawPath(pathBuilder.path, strokePaint);
						canvas.restore();
						canvas.clipRect(270*AppSettings.density,0,host.getViewWidth(), host.getCursorX());
					}else{
						canvas.save();
						canvas.clipRect(0,0,host.getViewWidth()>>1, host.getCursorX());
						if(savedPath!=null)
							canvas.drawPath(savedPath, strokePaint);
						canvas.drawPath(pathBuilder.path, strokePaint);
						canvas.restore();
						canvas.clipRect(host.getViewWidth()>>1,0,host.getViewWidth(), host.getCursorX());
					}
				}else if(savedPath!=null){
					canvas.drawPath(savedPath, strokePaint);
				}
			}
			
		}
		// Drawn last, under whatever clip the branch above left in place.
		canvas.drawPath(pathBuilder.path,ThemePaints.roundStrokePaint);
	}

	/**
	 * Returns to idle: clears the path, pending commit, flags, dirty rect and layer cache, and
	 * cancels the detector gesture. popupText, savedPath and inEdgeMode are left as they are.
	 */
	public final void reset() {
		pointerId=-1;
		editor.scrolling=false;
		lastY= Integer.MIN_VALUE;
		pathBuilder.clear();
		handler.removeMessages(1);
		selecting=false;
		longPressPending=false;
		editor.handwriting=false;
		handleDragging=false;
		gestureActive=false;
		pendingCancel=false;
		touchActive=false;
		dirtyRect.right=Integer.MIN_VALUE;
		editor.layerCache.clear();
		cachedCanvas=null;
		if(host.getGestureDetector() != null){
			host.getGestureDetector().cancelGesture();
		}
	}


	/**
	 * Ends a writing session: restores the system UI on FiiNote hosts, hides the overlay, stops
	 * pressure tracking, clears the path and drops the popup layout. Unlike reset, it leaves
	 * pointerId, lastY and any pending message 1 untouched.
	 */
	public final void release() {
        if(host instanceof FiiNote){
        	((FiiNote)host).systemUi.restore();
        }
        host.getOverlay().hide();
		editor.layerCache.clear();
		cachedCanvas=null;
        editor.handwriting=false;
        handleDragging=false;
        gestureActive=false;
        pendingCancel=false;
        host.getGestureDetector().cancelGesture();
        TouchInput.stopPressure();
        pathBuilder.clear();
		popupLayout=null;
	}
	
	
	/**
	 * Has three routes: a handle drag in progress, down or pointer down starting input, and the
	 * tracked pointer's move, up or cancel.
	 */
	public final void handleTouchEvent(MotionEvent e){
		int action = e.getActionMasked();
		if(gestureActive && handleDragging){
			if(action==MotionEvent.ACTION_UP){
				handleDragging=false;
				gestureActive=false;
				// On up, the pixel position is turned back into a ratio. For example, getCursorX
				// 1000, ratio 0.5 and offset 120 give (500+120)/1000 = 0.62.
				AppSettings.setBaselineRatio((host.getCursorX()*AppSettings.getSettings((Context)null).baselineRatio+handleOffset)/host.getCursorX());
			}else if(action==MotionEvent.ACTION_CANCEL){
				handleDragging=false;
				gestureActive=false;
			}else if(action==MotionEvent.ACTION_MOVE){
				float offset = e.getY()-handleStartY;
				int a=(int)(AppSettings.getSettings((Context)null).ringSize*(1-AppSettings.getSettings((Context)null).ringInset))/2;//圈圈直径的一半
				float y=0*AppSettings.density+host.getCursorX()*AppSettings.getSettings((Context)null).baselineRatio;
				// Moves further outward while already at an edge are ignored. Otherwise the offset
				// is clamped so the ring centre stays within a and getCursorX()-a; e.g. with 1000,
				// a=40 and y=500, an offset of 480 becomes 460.
				if(y<=a && y+offset<=a || y+a>=host.getCursorX() && y+offset+a>=host.getCursorX()){
					return;
				}
				handleOffset = offset;
				if(handleOffset>0 && y+a+handleOffset>host.getCursorX()){//最低不能低于底边
					handleOffset = (float)(host.getCursorX()-a-y);
				}else if(handleOffset<0 && y+handleOffset<a){//最高不能高于顶边
					handleOffset = (float)(a-y);
				}
			}else{
				return;
			}
			editor.invalidate();
		}else if(action==MotionEvent.ACTION_DOWN){
        	if(AppSettings.getSettings((Context)null).writeMode==5){
        		// The touch is converted to scrolled editor coordinates, since handleBounds was
        		// set with scroll offsets added.
        		int editorX = (int)(e.getX()+editor.getScrollX()*editor.zoom);
        		int editorY = (int)(e.getY()+editor.getScrollY()*editor.zoom + 0*AppSettings.density);
        		if(handleBounds.contains(editorX,editorY)){
        			handleDragging = true;
        			gestureActive = true;
        			handleOffset = 0;
        			handleStartY = (int)e.getY();
        			editor.invalidate();
        			return;
	        	}
        	}
        	beginTouch(e);
		}else if(action==MotionEvent.ACTION_POINTER_DOWN){
			// A second pointer restarts input only in stylus-only mode, when it is a stylus and
			// the current touch is not handwriting. The finger stroke is then discarded.
			if(editor.handwriting||!AppSettings.getSettings((Context)host).stylusOnly || !EditorHelper.isStylus(e)){
				return;
			}
    		resetAndRedraw();
			pendingCancel = true;
    		beginTouch(e);
    	}else{
    		if(action==MotionEvent.ACTION_POINTER_UP){
    			// Lifting any other pointer returns early. If getPointerId throws, execution falls
    			// through and the stroke is finished.
    			int pi = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    			try{
	    			if(e.getPointerId(pi)!=pointerId)return;
       			}catch(Exception ex){
    			}
    		}else if(action==MotionEvent.ACTION_UP){
	    	}else if(action==MotionEvent.ACTION_CANCEL){
	    		resetAndRedraw();
	    		return;
	    	}else if(action==MotionEvent.ACTION_MOVE && gestureActive && pointerId!=-1){
	    		int fidx=e.findPointerIndex(pointerId);
	    		if (fidx==-1) {
	    			return;
	    		}
	    		
	    		
	    		TouchInput.trackPointer(e, fidx);
	    		int x= (int)e.getX(fidx);
	    		final int y= (int)e.getY(fidx);
		        // Historical samples are replayed in order, keeping only those at least 4 ms after
		        // the last accepted one. With samples at 2, 5, 7 and 10 ms after a down at 0, only
		        // 5 and 10 are kept.
		        int historySize = e.getHistorySize();
            	for (int i = 0; i < historySize; i++) {
            		int handlerFingerX = (int)e.getHistoricalX(fidx, i);
			    	int handlerFingerY = (int)e.getHistoricalY(fidx, i);
			    	long historicalEventTime = e.getHistoricalEventTime(i);
			    	if (historicalEventTime-lastEventTime >= 4) {
			    		lastEventTime = historicalEventTime;
                		pathDraw(handlerFingerX,handlerFingerY, TouchInput.getHistoricalPressure(e,i, handlerFingerX,handlerFingerY, 
                				penInput, historicalEventTime,fidx));
			    	}
				}
            	long eventTime = e.getEventTime();
            	if (eventTime-lastEventTime >= 4) {
            		lastEventTime = eventTime;
            		pathDraw(x,y, 						TouchInput.getHistoricalPressure(e,-1,x,y, 
            				penInput, eventTime,fidx));
	                // The detector receives the event only when the current sample was accepted.
	                host.getGestureDetector().addEvent(e);
        		}
	    		return;
	    	}else{
	    		return;
	    	}
			// Reached on up or on the tracked pointer's up; the final stroke segment is closed
			// here.
			if(gestureActive && pointerId!=-1){
				if(host.getEditor().handwriting && AppSettings.getSettings((Context)host).stylusOnly){
					if(host instanceof FiiNote){
						if(((FiiNote)host).systemUi.isFlagSet(2)){
							AppSettings.setNavigationPending(true);
						}
					}
				}
				host.getGestureDetector().addEvent(e);
				pathBuilder.endStroke(touchActive, dirtyRect,
						cachedCanvas,
						null,
						Float.MAX_VALUE,
						TouchInput.lastPressure(), 
						false, !editor.handwriting||(AppSettings.getSettings((Context)null).writeMode==2||AppSettings.getSettings((Context)null).writeMode==3), 1);
				touchActive=false;
				// endStroke may have grown the dirty rect; it is invalidated once and then marked
				// empty.
				if(dirtyRect.right!=Integer.MIN_VALUE){
					editor.invalidateContent(dirtyRect.left, dirtyRect.top, dirtyRect.right,dirtyRect.bottom);
					dirtyRect.right=Integer.MIN_VALUE;
				}

				// Non-handwriting strokes are dropped at once and the session released.
				// Handwriting instead posts message 1 with the up position. The delay is 300 ms
				// for a first stroke with no popup text, commitDelay otherwise, and 1.5 times that
				// in split modes (e.g. 400 becomes 600 ms).
				if(!editor.handwriting){
					host.getGestureDetector().update(null, 0, null);
					editor.invalidate();
					dirtyRect.right=Integer.MIN_VALUE;
					savedPath=null;
					release();
				}else{
					// 延迟提交本次书写
					handler.sendMessageDelayed(handler.obtainMessage(1,(int)e.getX(),(int)e.getY()),
							(long)(selecting&&popupText==null?300f
							:AppSettings.getSettings((Context)null).writeMode!=2&&AppSettings.getSettings((Context)null).writeMode!=3
							?AppFormats.getInstance().commitDelay:AppFormats.getInstance().commitDelay*1.5f));
				}
			}
    	}
	}

	/**
	 * Walks the chain of spans linked through cachedSpan, adding one U+FFFC per span with flags 33
	 * (SPAN_EXCLUSIVE_EXCLUSIVE). Each link is nulled as it is taken. Errors are printed and the
	 * partial builder is returned.
	 */
	final SpannableStringBuilder collectSpans(){
		SpannableStringBuilder spb=new SpannableStringBuilder();
    	try {
			AppSettings.currentNote.isItalic();
			ImageSpan is=pathBuilder.createSpans(host.getScreenHeight(), false, AppSettings.currentNote.rtl, false, 
					false, AppSettings.getSettings((Context)null).writeMode==5);
			
			while(is!=null){
				ImageSpan tmp=is.cachedSpan;
				is.cachedSpan=null;
				spb.append('\uFFFC');
				spb.setSpan(is, spb.length()-1, spb.length(), 33);
				is=tmp;
			}
		
    	}catch (Exception e){
    		e.printStackTrace();
		}
		return spb;
	}

	long lastDrawTime;

	/**
	 * On FiiNote hosts, a tapped span or link wins. An offset of -1 tries tapAt when nothing is
	 * selected, and a real offset may open the context menu. Unless an earlier step returned, the
	 * caret is placed at the touched offset and brought into view, and writeMode 4 refreshes the
	 * write controller.
	 */
	public final void selectAt(int x, int y){
		if (host instanceof FiiNote) {
			if (SpanUtils.clickSpanAt(editor, x, y,true)) {
				return;
			}
			int offset = editor.getAccurateOffset(editor.getLayout(), x, y, true);
			if (offset==-1) {
				if (!editor.hasSelection() && editor.gestureHandler.tapAt(x, y, false, false, false)) {
					return;
				}
			}else{
				if (SpanUtils.handleSpanClick(editor, offset)) {
					return;
				}else{
					host.getEditor().textSelectionController.showContextMenu(editor, editor, false, offset, offset);
				}
			}
		}
		try{
			   int offset = editor.getOffset(editor.getLayout(), x, y, false);
			   Selection.setSelection(editor.getText(), offset);
			   editor.bringPointIntoView(offset);
		} catch (Exception e) {
		}
		if(editor.writeController!=null && AppSettings.getSettings((Context)host).writeMode==4){
			editor.writeController.refresh();
		}
	}
	
	/**
	 * Message 1 is posted after a handwriting up and removed by beginTouch and reset.
	 */
	Handler handler=new WriteHandler(this);
	
	

	/**
	 * Adds one point after clamping and the 14 dp shift. Handwriting outside split modes adds
	 * points without drawStroke. When addPoint returns true, long press is cancelled past 30 dp
	 * and edge mode is left when the stroke crosses 40 dp past the split; otherwise the dirty rect
	 * is invalidated.
	 */
	private void pathDraw(int parentX,int parentY,short pressure){
			boolean drawStroke;
			if(editor.handwriting && AppSettings.getSettings((Context)null).writeMode!=2 && AppSettings.getSettings((Context)null).writeMode!=3){
				drawStroke=false;
			}else{
				drawStroke=true;
			}
			// 上下分屏书写时限制在上半部分
			if(editor.handwriting && inEdgeMode && AppSettings.getSettings((Context)null).writeMode==3){
				// In mode 3 edge writing, Y stays in the top half, e.g. 1400 on a 2000 px screen
				// becomes 999.
				if(parentY>=host.getScreenHeight()/2)parentY=host.getScreenHeight()/2-1;
			}else if(parentY>=host.getScreenHeight())parentY=host.getScreenHeight()-1;
			if(parentY<0)parentY=0;
			parentY-=0*AppSettings.density;
			int handlerFingerX = (int)(parentX-14*AppSettings.density);
			int handlerFingerY = (int)(parentY-0*AppSettings.density);
			
			if(pathBuilder.addPoint(touchActive,(short)handlerFingerX, (short)handlerFingerY, pressure,dirtyRect,cachedCanvas,null, Float.MAX_VALUE, false, 
				drawStroke, 1)){
				if(selecting && !editor.activity.penPanel.expanded){
					selecting=false;
				}
				if(longPressPending){//移动后取消
					if(Math.abs(handlerFingerX-downX)>30*AppSettings.density || Math.abs(handlerFingerY-downY)>30*AppSettings.density){
						longPressPending=false;
						if(editor.handwriting){
							pendingCancel=true;
						}
					}
				}
				long lastDrawed=System.currentTimeMillis();
				if(editor.handwriting && drawStroke && inEdgeMode && 
						(AppSettings.getSettings((Context)null).writeMode==2 && (AppSettings.screenWidth>1000.0f*AppSettings.density  && handlerFingerX>=host.getViewWidth()-240*AppSettings.density ||
						AppSettings.screenWidth<=1000.0f*AppSettings.density && handlerFingerX>(host.getViewWidth()>>1)+40*AppSettings.density)
						|| AppSettings.getSettings((Context)null).writeMode==3 && handlerFingerY>(host.getCursorX()>>1)+AppSettings.density*40)){
					inEdgeMode=false;
    				editor.invalidate();
    				dirtyRect.right=Integer.MIN_VALUE;
    				lastDrawTime=lastDrawed;
				}else if(touchActive || lastDrawed-lastDrawTime>0){
		    		if(dirtyRect.right!=Integer.MIN_VALUE){
		    			editor.invalidateContent(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
		    			dirtyRect.right=Integer.MIN_VALUE;
		    		}
    				lastDrawTime=lastDrawed;
		    	}
				touchActive=false;
		    	
			}

	}

}
