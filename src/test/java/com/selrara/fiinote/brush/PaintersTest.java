package com.selrara.fiinote.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.canvas.element.PenStroke;
import com.selrara.fiinote.canvas.element.StrokeElement;
import com.selrara.fiinote.canvas.element.TimedShape;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.wxapi.FiiNoteIME;
import com.wallet.univer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pens and painters the user draws with, the colour picker's saved pen settings, and the
 * layout scaler that sizes every screen's views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PaintersTest {
	private Application app;
	private FiiNote note;
	private ActivityController<FiiNote> running;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		// the painters are shared: they get the default pen settings back
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		ColorRegistry.ColorPickerBinder.bind(app, new ColorPickerPrefs(app));
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startNote() throws Exception {
		running = Robolectric.buildActivity(FiiNote.class, new Intent(Intent.ACTION_MAIN)).setup();
		note = running.get();
		for (int i = 0; i < 200 && (AppSettings.currentNote == null || note.getCurrentNote() == null); i++) {
			idle();
			Thread.sleep(10);
		}
	}

	/** A finger on view at the middle of child. */
	private static void tap(View view, View child) {
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Picks a pen in the toolbar pen's popup, as a second tap on the toolbar's pen does. */
	private void pickPen(int row, int pen) {
		note.popupMenu.showPopup(note.topMenu.scrollView, 0f);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View content = popup.getContentView();
		content.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		ViewGroup pens = content.findViewById(row);
		tap(pens, pens.findViewWithTag(String.valueOf(pen)));
		popup.dismiss();
		idle();
	}

	/** A finger drawn across the page; the element it made, or null. */
	private DrawElement stroke() {
		DrawElement before = (DrawElement) AppSettings.currentNote.body.tail;
		long now = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 220, 0));
		for (int i = 1; i < 8; i++)
			note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, 40 + 30 * i, 220 + 10 * i, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 280, 300, 0));
		idle();
		DrawElement drawn = (DrawElement) AppSettings.currentNote.body.tail;
		return drawn == before ? null : drawn;
	}

	/** Opens the colour panel in drawing mode, as a second tap on the colour popup's last swatch does. */
	private void openColourPanel() {
		note.popupMenu.showTextPopup(note.topMenu.scrollView, 0f, false);
		View more = ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(2131166072)).getChildAt(7);
		more.performClick();
		more.performClick();
		idle();
	}

	/** A tap on the child tagged tag of a row of the colour panel. */
	private void tapTag(int row, String tag) {
		ViewGroup views = note.dataCache.findViewById(row);
		tap(views, views.findViewWithTag(tag));
	}

	/** Moves a bar of the colour panel as the arrow keys do. */
	private void slide(int bar, int key, int times) {
		SeekBar seekBar = note.dataCache.findViewById(bar);
		for (int i = 0; i < times; i++) seekBar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	/** The page in drawing mode, drawn as Editor.onDraw draws it. */
	private Bitmap page() {
		Bitmap page = Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888);
		note.editor.textRenderer.drawEditing(new Canvas(page), 0, 0, 14 * AppSettings.density, 0);
		return page;
	}

	/** Draws element alone on a clear bitmap; the pixels it inked. */
	private int inked(DrawElement element) {
		Bitmap page = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
		element.draw(note, ColorRegistry.ColorPickerBinder, new Canvas(page), AppSettings.currentNote.storageId, AppSettings.currentNote.pageName);
		int inked = 0;
		for (int x = 0; x < 400; x += 2)
			for (int y = 0; y < 500; y += 2)
				if (page.getPixel(x, y) != 0) inked++;
		return inked;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachToolDrawsItsElementAndTheEyedropperTakesAColourFromThePage() throws Exception {
		startNote();
		note.applyTool();
		// the pen popup's image pen is a paid pen: it asks for the key app and the pen stays
		pickPen(R.id.pen_container1, 9);
		assertEquals("com.selrara.key.fiinote.Action", shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(1, note.brushPrefs.getPenStyle());
		// the colour panel's pen rows pick it
		openColourPanel();
		tapTag(R.id.layer1, "9");
		note.dataCache.closePanel();
		idle();
		int[][] tools = {{0, 9}, {R.id.pen_container2, 12}, {R.id.pen_container3, 13}, {R.id.pen_container3, 14},
				{R.id.pen_container3, 16}, {R.id.pen_container3, 17}, {R.id.pen_container3, 18}, {R.id.pen_container3, 15}};
		float[] first = null;
		for (int[] tool : tools) {
			if (tool[0] != 0) pickPen(tool[0], tool[1]);
			CurveShape drawn = (CurveShape) stroke();
			String name = "tool " + tool[1];
			assertEquals(name, tool[1], drawn.type);
			assertEquals(name, tool[1] == 9 ? MediaElement.class : tool[1] == 12 ? TimedShape.class : StrokeElement.class, drawn.getClass());
			int step = drawn instanceof PenStroke ? 3 : 2;
			// a point where the finger went down and one for each move
			assertEquals(name, 8, drawn.pointCount / step);
			if (first == null) first = new float[] {drawn.points[0], drawn.points[1]};
			assertEquals(name, first[0], drawn.points[0], 0.01f);
			assertEquals(name, first[1], drawn.points[1], 0.01f);
			assertTrue(name, inked(drawn) > 50);
		}

		// the eyedropper slid onto the dot line's first dot, whose cross is 60 dp above the finger
		note.tools.select(ColorConstants.SPECIAL_TOOL);
		float below = 220 + 60 * AppSettings.density;
		long now = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, below + 40, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 40, below, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, below, 0));
		idle();
		assertEquals(0xff78bbe6, note.brushPrefs.getColor());
	}

	@Test
	public void theImagePenFramesInThePickedColour() throws Exception {
		ColorPickerPrefs prefs = new ColorPickerPrefs(app);
		prefs.setRecentColor(0xff2e7d32);
		ColorRegistry.ColorPickerBinder.bind(app, prefs);
		ImageItemPainter pen = ColorRegistry.ColorPickerBinder.mediaPainter;
		DrawElement frame = pen.createElement(pen.color, new float[] {10, 10, 90, 60}, 1f);
		assertEquals(0x2e7d32, ((MediaElement) frame).color & 0xffffff);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aStrokeDrawnRightToLeftAndUpwardHasBoundsAroundItsPoints() throws Exception {
		startNote();
		note.applyTool();
		long now = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 280, 300, 0));
		for (int i = 1; i < 8; i++)
			note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, 280 - 30 * i, 300 - 10 * i, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 40, 220, 0));
		idle();
		CurveShape drawn = (CurveShape) AppSettings.currentNote.body.tail;
		int step = drawn instanceof PenStroke ? 3 : 2;
		for (int i = 0; i < drawn.pointCount; i += step)
			assertTrue(drawn.bounds + " holds " + drawn.points[i] + "," + drawn.points[i + 1], drawn.bounds.contains(drawn.points[i], drawn.points[i + 1]));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theColourPanelsPenSettingsSurviveARestart() throws Exception {
		startNote();
		note.applyTool();
		openColourPanel();
		// the line pen: dotted, an arrow at its end, wider and half see-through
		tapTag(R.id.layer1, "11");
		tapTag(R.id.topPanel, "3");
		tapTag(androidx.loader.R.id.action_text, "2");
		slide(R.id.tabcontentdiv, KeyEvent.KEYCODE_DPAD_RIGHT, 4);
		slide(R.id.scrollView, KeyEvent.KEYCODE_DPAD_LEFT, 130);
		// a preset of the lower row picked, then a colour typed as hex, which the preset takes
		note.dataCache.findViewById(R.id.submenuarrow).findViewWithTag("12").performClick();
		note.dataCache.findViewById(R.id.src_over).performClick();
		AlertDialog hex = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) hex.findViewById(R.id.input_field)).setText("2E7D32");
		hex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// then the pen, with the grid of larger cells; closing the panel saves
		tapTag(R.id.layer1, "1");
		note.dataCache.findViewById(2131165428).performClick();
		tapTag(R.id.title, "3");
		note.dataCache.closePanel();
		idle();
		ColorItem line = (ColorItem) ColorRegistry.ColorPickerBinder.get(11);
		float width = line.paintSize;
		int alpha = line.alpha;
		assertTrue(width > 3 && alpha < 200);

		// FiiNote closed and started again, its settings read anew
		running.pause().stop().destroy();
		AppSettings.flush();
		AppSettings.reset();
		startNote();
		line = (ColorItem) ColorRegistry.ColorPickerBinder.get(11);
		assertEquals(2 | 8, line.flags);
		assertEquals(width, line.paintSize, 0f);
		assertEquals(alpha, line.alpha);
		assertEquals(0xff2e7d32, note.brushPrefs.getColor());
		assertEquals(0xff2e7d32, note.brushPrefs.getColorAt(12));
		assertEquals(1, note.brushPrefs.getPenStyle());
		assertEquals(1, ((ColorItem) ColorRegistry.ColorPickerBinder.get(1)).lineStyle);
		assertEquals(2, AppSettings.get(app).defaultLineStyle);
		// the page shows the pen's grid, which is gone with the grid off
		note.applyTool();
		Bitmap grid = page();
		((ColorItem) ColorRegistry.ColorPickerBinder.get(1)).lineStyle = 0;
		assertFalse(grid.sameAs(page()));
	}

	/** Sizes, margins, paddings and text sizes of a view tree. */
	private static void sizes(View v, StringBuilder out) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		out.append(v.getClass().getSimpleName()).append(v.getPaddingLeft()).append(',').append(v.getPaddingTop());
		if (lp != null) {
			out.append(':').append(lp.width).append('x').append(lp.height);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
				out.append('+').append(m.leftMargin).append(',').append(m.topMargin).append(',').append(m.rightMargin).append(',').append(m.bottomMargin);
			}
		}
		if (v instanceof TextView) out.append('t').append(((TextView) v).getTextSize());
		out.append(';');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sizes(((ViewGroup) v).getChildAt(i), out);
	}

	/** Inflated as the app does: a panel into the editor's panel frame, other layouts alone. */
	private String inflated(Context context, int layout) {
		View view;
		if (layout == R.layout.left_menu || layout == R.layout.color_picker || layout == R.layout.account_panel
				|| layout == R.layout.note_type_panel || layout == R.layout.linux2 || layout == R.layout.alarm_editor) {
			view = LayoutInflater.from(context).inflate(layout, note.dataCache, false);
			ViewInflater.applyScaling(view, layout);
		} else {
			view = ViewInflater.inflate(context, layout);
		}
		StringBuilder out = new StringBuilder();
		sizes(view, out);
		return out.toString();
	}

	/** The screen that inflates a layout whose views need their own host. */
	private Context host(int layout) {
		Class<? extends Activity> type = layout == R.layout.editorpage ? FiiNoteIME.class
				: layout == R.layout.activity_browser ? BrowserActivity.class
				: layout == R.layout.layout_pageraddview ? CalendarActivity.class : null;
		if (type == null) return note;
		Activity activity = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
		idle();
		return activity;
	}

	/** One layout of each ViewConfigurer, in ViewInflater's order. */
	private static final int[] CONFIGURED = {
			R.layout.layout_editor, R.layout.pannel_spread, R.layout.simple_item_toolbar_2, R.layout.fiinote_topmenuedit,
			R.layout.fiinote_titlebar, R.layout.editorpage, R.layout.commonview_colorpenpanel, R.layout.alarm_editor,
			R.layout.activity_browser, R.layout.page_item, R.layout.browser_page_item, R.layout.color_picker,
			R.layout.layout_pageraddview, R.layout.libsection, R.layout.form_edit_text, R.layout.libtitle,
			R.layout.dialog_title, R.layout.form_edit_row, R.layout.account_panel, R.layout.prompt_dialog,
			R.layout.dialog, R.layout.form_edit_panel, R.layout.form_auto_complete, R.layout.form_checkable_row,
			R.layout.form_icon_rows, R.layout.form_article_type, R.layout.layout_threeicons, R.layout.pdf_export_settings,
			R.layout.name_confirm_dialog, R.layout.pannel_meta, R.layout.option_check_dialog, R.layout.pannel_chains,
			R.layout.librow, R.layout.layout_folder_gridview_item, R.layout.layout_bar_item, R.layout.note_header,
			R.layout.image_bar, R.layout.editor_topmenu, R.layout.layout_panel_icon, R.layout.layout_panel_item,
			R.layout.list_context_bar, R.layout.tools_popup, R.layout.toolbar_tabs, R.layout.simple_item_open,
			R.layout.pannel_color, R.layout.grid_item, R.layout.view_toolbar_item, R.layout.settings,
			R.layout.left_menu, R.layout.view_list_panel, R.layout.note_type_panel, R.layout.menu_right,
			R.layout.dialog_menu, R.layout.dialog_left_menu, R.layout.layout_colorpalette, R.layout.layout_icontextrow,
			R.layout.layout_textrow, R.layout.layout_labeliconrow, R.layout.layout_toolbarrow, R.layout.fiinote_alertview_edittext,
			R.layout.fiinote_listitem, R.layout.linux2, R.layout.fiinote_editorview, R.layout.simple_item_editor,
			R.layout.libcheckeditem, R.layout.vertical_button_row_2, R.layout.libform, R.layout.simple_side_panel,
			R.layout.pen_panel_menu, R.layout.qr_code_dialog, R.layout.layout_bible_selector, R.layout.form_check_list,
			R.layout.scroll_panel, R.layout.category_hotkeys, R.layout.editrow};

	@Test
	public void withTheViewsScaledEveryConfigurerSizesItsLayout() throws Exception {
		// the views' scale, a saved setting in percent: at 150 on this screen of density 2 a dp
		// is 3 pixels, and the configurers size the views of the layouts they own
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("textSizePercent", 150).commit();
		startNote();
		assertEquals(3f, AppSettings.density, 0f);
		List<String> failed = new ArrayList<>();
		for (int layout : CONFIGURED) {
			Context host = host(layout);
			AppSettings.get(app).textSizePercent = 100;
			String unscaled = inflated(host, layout);
			AppSettings.get(app).textSizePercent = 150;
			String name = app.getResources().getResourceEntryName(layout);
			try {
				if (inflated(host, layout).equals(unscaled)) failed.add(name + ": not scaled");
			} catch (RuntimeException e) {
				Throwable cause = e;
				while (cause.getCause() != null) cause = cause.getCause();
				failed.add(name + ": " + cause + " at " + cause.getStackTrace()[0]);
			}
		}
		assertEquals("", String.join("\n", failed));
	}
}
