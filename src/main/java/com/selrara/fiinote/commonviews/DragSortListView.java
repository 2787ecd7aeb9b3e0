package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrara.fiinote.storage.AppSettings;

/**
 * A list whose rows can be dragged once a long press on them is taken. The row's picture follows
 * the finger; each row it passes is offered to the DropListener, and a row that takes it is
 * framed. On release the listener gets the row the drag began on, the row it ended on (the same
 * row when cancelled) and whether any row took the drag on the way.
 */
public class DragSortListView extends ListView implements AdapterView.OnItemLongClickListener {
	private DropListener dropListener;
	private AdapterView.OnItemLongClickListener longClickListener;
	private final Paint framePaint = new Paint();
	private final Paint imagePaint = new Paint();
	private Bitmap dragImage;
	private int dragFrom = -1;
	private int dragTo;
	private boolean accepted;
	private boolean targetAccepts;
	private int touchY;
	private int grabOffset;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * AppSettings.density);
		framePaint.setColor(0xff43b0ff);
		imagePaint.setAlpha(0xb0);
	}

	public final void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		longClickListener = listener;
		super.setOnItemLongClickListener(this);
	}

	/**
	 * The drag starts when the list's own long click listener takes the press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (longClickListener == null || !longClickListener.onItemLongClick(parent, view, position, id))
			return false;
		if (dropListener != null) {
			dragImage = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(dragImage));
			grabOffset = touchY - view.getTop();
			dragFrom = dragTo = position;
			accepted = targetAccepts = false;
			invalidate();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchY = (int) ev.getY();
		if (dragFrom == -1)
			return super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			int position = pointToPosition((int) ev.getX(), touchY);
			if (position != INVALID_POSITION && position != dragTo) {
				dragTo = position;
				targetAccepts = position != dragFrom && dropListener.hasTabContent(position);
				if (targetAccepts)
					accepted = true;
			}
			invalidate();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int from = dragFrom;
			dragFrom = -1;
			dragImage = null;
			invalidate();
			dropListener.onPageChanged(from, action == MotionEvent.ACTION_UP ? dragTo : from, accepted);
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragFrom != -1) {
			View target = targetAccepts ? getChildAt(dragTo - getFirstVisiblePosition()) : null;
			if (target != null)
				canvas.drawRect(target.getLeft(), target.getTop(), target.getRight(), target.getBottom(), framePaint);
			canvas.drawBitmap(dragImage, 0, touchY - grabOffset, imagePaint);
		}
	}
}
