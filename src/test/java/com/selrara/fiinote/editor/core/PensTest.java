package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.wallet.univer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pen the user picks draws the next stroke: a pen tapped in the toolbar pen's popup, and a
 * pen picked in the colour panel that the colour popup's last swatch opens in drawing mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PensTest {
	private Application app;
	private FiiNote note;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
		note = Robolectric.buildActivity(FiiNote.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		for (int i = 0; i < 200 && (AppSettings.currentNote == null || note.getCurrentNote() == null); i++) {
			idle();
			Thread.sleep(10);
		}
	}

	@After
	public void tearDown() {
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on view at the middle of child. */
	private static void tap(View view, View child) {
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The content of a popup, laid out at its size as the window shows it. */
	private static View shown(PopupWindow popup) {
		View content = popup.getContentView();
		content.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		return content;
	}

	/** A finger drawn across the page. */
	private DrawElement stroke() {
		long now = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 220, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 70, 235, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 250, 0));
		idle();
		return (DrawElement) AppSettings.currentNote.body.tail;
	}

	@Test
	public void aPenPickedInThePenPopupDrawsTheNextStroke() throws Exception {
		note.applyTool();
		assertEquals(1, ((CurveShape) stroke()).type);

		// as a second tap on the toolbar's pen does; the highlighter is in the second row
		note.popupMenu.showPopup(note.topMenu.scrollView, 0f);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ViewGroup row = shown(popup).findViewById(R.id.pen_container2);
		tap(row, row.findViewWithTag("6"));
		popup.dismiss();
		idle();

		DrawElement drawn = stroke();
		assertEquals(6, drawn.type);
		ColorItem highlighter = (ColorItem) ColorRegistry.ColorPickerBinder.get(6);
		assertEquals(highlighter.getAlpha(), ((CurveShape) drawn).color >>> 24);
	}

	@Test
	public void theColourPopupsLastSwatchOpensThePenPanelWhosePenDrawsTheNextStroke() throws Exception {
		note.applyTool();
		// as a second tap on the toolbar's chosen colour does in drawing mode
		note.popupMenu.showTextPopup(note.topMenu.scrollView, 0f, false);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ViewGroup colours = popup.getContentView().findViewById(2131166072);
		View more = colours.getChildAt(7);
		more.performClick();
		more.performClick();
		idle();
		assertFalse(popup.isShowing());

		// the panel opens in drawing mode with its pens; one is picked and the panel closed
		ViewGroup pens = note.dataCache.findViewById(R.id.layer2);
		assertEquals(View.VISIBLE, pens.getVisibility());
		tap(pens, pens.findViewWithTag("6"));
		// as the back key does once no message shows
		note.dataCache.closePanel();
		idle();
		assertEquals(6, stroke().type);
	}

	/** A finger drawn along bar from its left end to a fraction of its track. */
	private static void drag(SeekBar bar, float fraction) {
		float y = bar.getHeight() / 2f;
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theWidthAndOpacityDraggedInThePenPanelDrawTheNextStroke() throws Exception {
		note.applyTool();
		// the pen popup's "More..." opens the pen panel
		note.popupMenu.showPopup(note.topMenu.scrollView, 0f);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.textSpacerNoTitle).performClick();
		idle();
		View panel = (View) note.dataCache.findViewById(R.id.standard).getParent();
		panel.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		panel.layout(0, 0, 320, 470);
		SeekBar width = panel.findViewById(R.id.tabcontentdiv), opacity = panel.findViewById(R.id.scrollView);
		assertTrue(width.getBottom() > 0 && opacity.getBottom() > 0);
		drag(width, 0.5f);
		drag(opacity, 0.5f);
		note.dataCache.closePanel();
		idle();

		CurveShape drawn = (CurveShape) stroke();
		ColorItem pen = (ColorItem) ColorRegistry.ColorPickerBinder.get(drawn.type);
		assertEquals((pen.minWidth + pen.maxWidth) / 2, pen.getValue(), 1f);
		int alpha = drawn.color >>> 24;
		assertTrue("alpha " + alpha, alpha > 120 && alpha < 150);
	}

	@Test
	public void aSwatchAndOpacityPickedInTheColourPopupDrawTheNextStroke() throws Exception {
		note.applyTool();
		note.popupMenu.showTextPopup(note.topMenu.scrollView, 0f, false);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View content = shown(popup);
		ViewGroup colours = content.findViewById(2131166071);
		View red = colours.getChildAt(4);
		tap(colours, red);
		drag(content.findViewById(2131165788), 0.5f);
		popup.dismiss();
		idle();

		int color = ((CurveShape) stroke()).color;
		assertEquals(((com.selrara.fiinote.colorpicker.ColorView) red).getColor() & 0xFFFFFF, color & 0xFFFFFF);
		assertTrue("alpha " + (color >>> 24), color >>> 24 > 120 && color >>> 24 < 150);
	}
}
