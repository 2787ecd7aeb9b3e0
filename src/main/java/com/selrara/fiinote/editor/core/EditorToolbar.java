/*
 * Draws a row of buttons along the bottom of the editor canvas and turns touches on them into
 * editor actions. On each frame, draw2 decides whether the strip is visible, builds the item list
 * on the first visible frame, lays items out in equal-width cells and stores each cell in the
 * item's bounds. onTouch then hit-tests against those stored bounds, so taps only work after a
 * visible draw. A press records selectedId and pressed, and release runs the item's action unless
 * ToolbarHandler's long-press message has already set suppressClick. FiiNote hosts get undo, redo,
 * input-mode switching, tag help, the left menu, four-space insertion and three colour slots;
 * other hosts get undo, redo, bold, underline, italic and the colour slots.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.ActionPanel;
import com.selrara.fiinote.leftmenu.LeftMenu;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.FiiNoteIME;
import com.selrara.fiinote.wxapi.InputHost;
import com.wallet.univer.R;

import java.util.ArrayList;

public final class EditorToolbar {
	
	/**
	 * Also cast to Context for resources and strings, so the host must be one.
	 */
	final InputHost host;
	/**
	 * Translucent fill drawn over the cell of the item currently held down.
	 */
	private final Paint highlightPaint = new Paint();
	/**
	 * Built lazily by the first visible draw2; for FiiNote hosts index 2 is the item whose id
	 * toggles between 3 and 14.
	 */
	private ArrayList<ToolbarItem> items = new ArrayList<ToolbarItem>();
	/**
	 * Rewritten by every draw2 call; onTouch and ToolbarHandler check it, so visibility follows
	 * the last drawn frame.
	 */
	public boolean toolbarShown;
	/**
	 * True from a DOWN on an item until UP or CANCEL; while set, onTouch keeps consuming the
	 * gesture even if the strip has hidden.
	 */
	private boolean pressed;
	/**
	 * Id of the held item, or 0 once the finger slides off it; ToolbarHandler reads it to pick the
	 * long-press action.
	 */
	int selectedId;
	/**
	 * Set by the long-press message so the release that follows skips the normal tap action.
	 */
	boolean suppressClick;
	final Editor editor;
	private Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG),strokePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable background;
	/**
	 * Carries message 2, the delayed long-press; the no-argument Handler constructor binds it to
	 * the constructing thread's Looper.
	 */
	private final Handler handler = new ToolbarHandler(this);
	private Paint hashPaint,tabPaint;
	/**
	 * Filled once in the constructor; text sizes never change afterwards, so draw2 reuses them for
	 * vertical centring.
	 */
	private Paint.FontMetrics hashMetrics,tabMetrics;
	
	/**
	 * Text sizes scale with AppSettings.density; e.g. density 3 gives 51 px for the hash glyph and
	 * 33 px for the tab label.
	 */
	public EditorToolbar(InputHost host,Editor editor) {
		this.host=host;
		this.editor=editor;
		backPaint.setStyle(Paint.Style.FILL);
		background=((Context)host).getResources().getDrawable(R.drawable.md_keyboard_background);
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(0x8033B5E5);
		hashPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		hashPaint.setTypeface(Typeface.MONOSPACE);
		hashPaint.setTextAlign(Paint.Align.CENTER);
		hashPaint.setFakeBoldText(true);
		hashPaint.setTextSize(17*AppSettings.density);
		hashMetrics=new Paint.FontMetrics();
		hashPaint.getFontMetrics(hashMetrics);
		tabPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		tabPaint.setTypeface(Typeface.MONOSPACE);
		tabPaint.setTextAlign(Paint.Align.CENTER);
		tabPaint.setFakeBoldText(true);
		tabPaint.setTextSize(11*AppSettings.density);
		tabMetrics=new Paint.FontMetrics();
		tabPaint.getFontMetrics(tabMetrics);
		colorPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		// Stroke width 0 is Android's hairline mode, a one-pixel outline for the selection rings.
		strokePaint.setStrokeWidth(0);
	}
	
	/**
	 * Linear search by id; returns null when no item has that id, so callers here only pass a
	 * selectedId above 0 taken from an existing item.
	 */
	ToolbarItem findItem(int id) {
		ToolbarItem item=null;
		for (ToolbarItem iItem:items) {
			if (iItem.id==id) {
				item=iItem;
				break;
			}
		}
		return item;
	}

	/** Height of the toolbar strip at the bottom of the editor. */
	public final int getToolbarHeight() {
		// 36 dp, e.g. 72 px at density 2; draw2 and onTouch repeat the same 36 * density inline.
		return (int) (36 * AppSettings.density);
	}

	/**
	 * Returns true when the strip was drawn; as a side effect sets toolbarShown, which gates
	 * onTouch.
	 */
	public final boolean draw2(final Canvas canvas) {
		toolbarShown = false;
		// Scroll scaled by zoom gives the canvas position of the strip; onTouch applies the same
		// conversion so hit tests line up with these bounds.
		final float scrollX = editor.getScrollX()*editor.zoom, scrollY = editor.getScrollY()*editor.zoom;
		// Hidden in the trash folder, when the editor is disabled, while the renderer is editing,
		// while the gesture detector is busy, or while a cursor handle is shown.
		if ((AppSettings.currentFolder == null || !NoteStorage.isTrashFolder(AppSettings.currentFolder)) &&
			editor.isEnabled() && (editor.textRenderer == null || !editor.textRenderer.editing) && (host.getGestureDetector() == null || !host.getGestureDetector().busy) &&
			(
					!(host instanceof ExtendedInputHost) || !((ExtendedInputHost) host).getCursorHandle().isShown())) {
			toolbarShown = true;
			// When items already exist, the third FiiNote item is swapped between id 14 and id 3,
			// with label and icons, whenever the overlay count crosses zero.
			if (items.size()>0) {
				if (host instanceof FiiNote) {
					ToolbarItem dragMode=items.get(2);
					if (dragMode.id==14) {
						if (AppSettings.currentNote==null || AppSettings.currentNote.body.overlay.count<=0) {
							final Resources res=((Context)host).getResources();
							dragMode.id=3;
							dragMode.label=((Context)host).getString(R.string.insdrw);
							dragMode.icons[0]=res.getDrawable(R.drawable.ic_pencil_black_24dp);
							dragMode.icons[1]=res.getDrawable(R.drawable.ic_pencil_white_24dp);
						}
					}else if (dragMode.id==3) {
						if (AppSettings.currentNote!=null && AppSettings.currentNote.body.overlay.count>0) {
							final Resources res=((Context)host).getResources();
							dragMode.id=14;
							dragMode.label=((Context)host).getString(R.string.recgnz);
							dragMode.icons[0]=res.getDrawable(R.drawable.abc_menu_hardkey_panel_mtrl_mult);
							dragMode.icons[1]=res.getDrawable(R.drawable.abc_popup_background_mtrl_mult);
						}
					}
				}
			}else {
				// Space x4 is only added when the smaller screen side is at least 360 dp; e.g.
				// 1080 px at density 3 is exactly 360 dp and qualifies.
				final int third=Math.min(AppSettings.screenHeight, AppSettings.screenWidth);
				final Resources res=((Context)host).getResources();
				if (host instanceof FiiNote) {
					items.add(new ToolbarItem(1, res.getDrawable(R.drawable.ic_undo_black_24dp),
							res.getDrawable(R.drawable.ic_undo_white_24dp), ((Context)host).getString(R.string.tdmct), false));
					items.add(new ToolbarItem(2, res.getDrawable(R.drawable.ic_redo_black_24dp),
							res.getDrawable(R.drawable.ic_redo_white_24dp), ((Context)host).getString(R.string.mouds), false));
					if (AppSettings.currentNote!=null && AppSettings.currentNote.body.overlay.count>0) {
						items.add(new ToolbarItem(14, res.getDrawable(R.drawable.abc_menu_hardkey_panel_mtrl_mult),
								res.getDrawable(R.drawable.abc_popup_background_mtrl_mult), ((Context)host).getString(R.string.recgnz), false));
					}else {
						items.add(new ToolbarItem(3, res.getDrawable(R.drawable.ic_pencil_black_24dp),
								res.getDrawable(R.drawable.ic_pencil_white_24dp), ((Context)host).getString(R.string.insdrw), false));
					}
					AppSettings.getInstance(null);
					items.add(new ToolbarItem(4, null, null, "#now...",true));
					if (third>=AppSettings.density*360) items.add(new ToolbarItem(13, null, null, "Space x4",false));
					items.add(new ToolbarItem(5, res.getDrawable(R.drawable.ic_select_black_24dp),
							res.getDrawable(R.drawable.ic_select_white_24dp), ((Context)host).getString(R.string.todoe)+"...",true));
					// Colour slots are delayed here, so a long press opens the colour picker; on
					// other hosts they are not delayed.
					items.add(new ToolbarItem(6, null, null, null,true));
					items.add(new ToolbarItem(7, null, null, null,true));
					items.add(new ToolbarItem(8, null, null, null,true));
				}else {
					items.add(new ToolbarItem(1, res.getDrawable(R.drawable.ic_undo_black_24dp),
							res.getDrawable(R.drawable.ic_undo_white_24dp), ((Context)host).getString(R.string.tdmct), false));
					items.add(new ToolbarItem(2, res.getDrawable(R.drawable.ic_redo_black_24dp),
							res.getDrawable(R.drawable.ic_redo_white_24dp), ((Context)host).getString(R.string.mouds), false));
					items.add(new ToolbarItem(9, res.getDrawable(R.drawable.abc_item_background_holo_light),
							res.getDrawable(R.drawable.abc_list_divider_material), "B", false));
					items.add(new ToolbarItem(10, res.getDrawable(R.drawable.ic_format_underline_black_24dp),
							res.getDrawable(R.drawable.ic_format_underline_white_24dp), "U", false));
					items.add(new ToolbarItem(11, res.getDrawable(R.drawable.md_keyboard_italic_dark), res.getDrawable(R.drawable.md_keyboard_italic_light),
							"I", false));
					items.add(new ToolbarItem(6, null, null, null,false));
					items.add(new ToolbarItem(7, null, null, null,false));
					items.add(new ToolbarItem(8, null, null, null,false));
				}
			}
			int pressedState;
			// Icon slot 1 is used when there is no current note or it reports isItalic; onTouch
			// applies the same test to the tooltip's dark style.
			if (AppSettings.currentNote == null || AppSettings.currentNote.isItalic()) pressedState=1;
			else pressedState=0;
			// Equal cell width; e.g. a 1000 px editor with 8 items gives 125 px cells.
			final int w=(int)(editor.getWidth()/items.size()+0.5f);
			// y is the strip's vertical centre and top its upper edge; e.g. screen 1920, scroll 0,
			// density 2 gives top 1848 and y 1884.
			final int y=(int)(host.getScreenHeight()+scrollY-36*AppSettings.density/2), top=(int)(host.getScreenHeight()+scrollY-36*AppSettings.density);
			// The input-method host gets an opaque white backing under the strip.
			if (host instanceof FiiNoteIME) {
				backPaint.setColor(Color.WHITE);
				canvas.drawRect(scrollX, top, scrollX+editor.getWidth(), (int)(host.getScreenHeight()+scrollY+0.5f), backPaint);
			}
			// The background drawable occupies the 19 dp band directly above the strip, ending at
			// its top edge.
			background.setBounds((int) scrollX, (int) (top - 19 * AppSettings.density), (int) (editor.getWidth() + scrollX), top);
			background.draw(canvas);
			final int selectedColor=host.getColorPalette().getColorIndex();
			strokePaint.setColor(ThemePaints.defaultColor);
			for (int i=0;i<items.size();i++) {
				final int x=(int)(i*w+scrollX+w*0.5f);
				// First a 16 dp square around the cell centre, used only to place the icon;
				// replaced by the full cell after drawing.
				items.get(i).bounds.set((int) (x - 8 * AppSettings.density), (int) (y - 8 * AppSettings.density), (int) (x + 8 * AppSettings.density), (int) (y + 8 * AppSettings.density));
				if (items.get(i).icons[pressedState]!=null) {
					items.get(i).icons[pressedState].setBounds(items.get(i).bounds);
					if (items.get(i).id == 1) {
						// Alpha 85 dims undo when nothing can be undone; redo gets the same
						// treatment below.
						items.get(i).icons[pressedState].setAlpha(host.getEditorMode().canUndo() ? 255 : 85);
					}else if (items.get(i).id == 2) {
						items.get(i).icons[pressedState].setAlpha(host.getEditorMode().canRedo() ? 255 : 85);
					}
					items.get(i).icons[pressedState].draw(canvas);
					// On non-FiiNote hosts a ring marks bold, underline or italic while that
					// global flag is on.
					if (!(host instanceof FiiNote) && ((items.get(i).id == 9 && AppSettings.bold) || (items.get(i).id == 10 && AppSettings.underline) ||
							(items.get(i).id == 11 && AppSettings.italic))) {
						canvas.drawCircle(x, y, 9 * AppSettings.density, strokePaint);
					}
				}else {
					if (items.get(i).id==4) {
						hashPaint.setColor(ThemePaints.defaultColor);
						// Ascent is negative, so adding (-descent - ascent)/2 centres the glyph on
						// y; e.g. ascent -40 and descent 10 shift the baseline down by 15.
						canvas.drawText("#", x, y+(-hashMetrics.descent-hashMetrics.ascent)/2,hashPaint);
					}else if (items.get(i).id==13) {
						tabPaint.setColor(ThemePaints.defaultColor);
						canvas.drawText("Tab", x, y+(-tabMetrics.descent-tabMetrics.ascent)/2,tabPaint);
					}else {
						// items 6..8 map to palette slots 100..102
						final int id=items.get(i).id+100-6;
						colorPaint.setColor(ThemePaints.resolveColor(host.getColorPalette().getColorAt(id)));
						canvas.drawCircle(x, y, 7 * AppSettings.density, colorPaint);
						// A larger ring marks the palette slot that is currently selected.
						if (selectedColor == id) {
							canvas.drawCircle(x, y, 9 * AppSettings.density, strokePaint);
						}
					}
				}
				// The stored bounds become the whole cell across the full strip height plus 2 px,
				// and this is what onTouch hit-tests.
				items.get(i).bounds.set((int) (i * w + scrollX), (int) (y - 36 * AppSettings.density / 2), (int) ((i + 1) * w + scrollX),
						(int) (y + 36 * AppSettings.density / 2 + 2));
			}
			if (pressed) {
				if (selectedId>0) {
					canvas.drawRect(findItem(selectedId).bounds, highlightPaint);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether the toolbar consumes the event, using the item bounds from the last draw2.
	 */
	public final boolean onTouch(final MotionEvent ev) {
		final int action=ev.getAction();
		// A DOWN while hidden is not consumed, so the editor receives it.
		if (!toolbarShown && action == MotionEvent.ACTION_DOWN) {
			return false;
		}else if (!toolbarShown) {
			// If the strip hid mid-press, the ending UP or CANCEL is still swallowed and the
			// pending long press is cancelled.
			if (pressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
				handler.removeMessages(2);
				pressed=false;
				return true;
			}
			return pressed;
		}else {
			final float scrollX = editor.getScrollX()*editor.zoom, scrollY = editor.getScrollY()*editor.zoom;
			// Adds scaled scroll to move the touch into the same coordinates as the stored bounds.
			final float x=ev.getX()+scrollX;
			final float y=ev.getY()+scrollY;
			if (action == MotionEvent.ACTION_DOWN) {
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).bounds.contains((int)x, (int)y)) {
						editor.tooltip.setDarkStyle(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
						if (items.get(i).label!=null) {
							// Text labels are only shown as tooltips on FiiNote hosts.
							if (host instanceof FiiNote) {
								editor.tooltip.showAt(editor, items.get(i).label, items.get(i).bounds.centerX(), items.get(i).bounds.top, scrollX, scrollY - AppSettings.getWindowOffset(host)[1]);
							}
						}else {
							// Unlabelled items are colour slots; the tooltip shows the colour's
							// hex code, e.g. 0xFF33B5E5 becomes "#33B5E5" after dropping the alpha
							// digits.
							final int id = items.get(i).id + 100 - 6;
							final int color = ThemePaints.resolveColor(host.getColorPalette().getColorAt(id));
							editor.tooltip.textView.setTextColor(color);
							editor.tooltip.showAt(editor, "#" + Integer.toHexString(color).substring(2).toUpperCase(), items.get(i).bounds.centerX(),items.get(i).bounds.top, scrollX, scrollY - AppSettings.getWindowOffset(host)[1]);
						}
						pressed=true;
						suppressClick=false;
						selectedId = items.get(i).id;
						// Turns content bounds back into view coordinates by subtracting scaled
						// scroll and adding the view's own scroll.
						editor.superInvalidate((int)(items.get(i).bounds.left - scrollX+editor.getScrollX()), (int)(items.get(i).bounds.top - scrollY + editor.getScrollY()),
							(int)(items.get(i).bounds.right - scrollX+editor.getScrollX()+0.5f), (int)(items.get(i).bounds.bottom - scrollY+ editor.getScrollY()+0.5f));
						if (items.get(i).delayed) {
							// Long press fires 520 ms later unless UP, CANCEL or sliding off
							// removes message 2 first.
							handler.sendMessageDelayed(handler.obtainMessage(2), 520);
						}
						return true;
					}
				}
			}
			if (pressed) {
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					handler.removeMessages(2);
					pressed=false;
					// selectedId 0 means the finger slid off the item, so the release does nothing
					// more.
					if (selectedId>0) {
						editor.tooltip.dismiss();
						final ToolbarItem selItem=findItem(selectedId);
						editor.superInvalidate((int)(selItem.bounds.left - scrollX + editor.getScrollX()), (int)(selItem.bounds.top - scrollY + editor.getScrollY()),
								(int)(selItem.bounds.right - scrollX + editor.getScrollX() + 0.5f),
								(int)(selItem.bounds.bottom - scrollY + editor.getScrollY() + 0.5f));
						if (!suppressClick) {
							if (selectedId == 1) {
								host.getEditorMode().undo();
							} else if (selectedId == 2) {
								host.getEditorMode().redo();
							} else if (selectedId==9) {
								// Style toggles flip a global flag and then apply it, and only on
								// non-FiiNote hosts.
								if (!(host instanceof FiiNote)) {
									AppSettings.bold = !AppSettings.bold;
									host.getEditor().categoryController.applyBold();
								}
							}else if (selectedId==11) {
								if (!(host instanceof FiiNote)) {
									AppSettings.italic = !AppSettings.italic;
									host.getEditor().categoryController.applyItalic();
								}
							}else if (selectedId==10) {
								if (!(host instanceof FiiNote)) {
									AppSettings.underline = !AppSettings.underline;
									host.getEditor().categoryController.applyUnderline();
								}
							}else if (selectedId==3 || selectedId==14) {
								// The overlay count is re-read rather than trusting the id, so ids
								// 3 and 14 act alike and follow the note's current state.
								if (AppSettings.currentNote!=null && AppSettings.currentNote.body.overlay.count>0) {
									host.handleKey(7, true);
									// The 200 ms task checks the mode again before starting the
									// gesture detector.
									if (host.getMode()==7) editor.postDelayed(new DelayedTextModeTask(this), 200);
								}else {
									// In mode 5 outside cursor modes 1, 2 and 7, the top menu is
									// hidden, state is saved and the host's text box is attached
									// in draw mode.
									if (host.getMode() == 5 && !EditorBlockTypes.isMode1Or2Or7(host.getCursorMode())) {
										host.getTopMenu().hide();
										host.setAutoHide(true);
										AppSettings.saveState();
										AppSettings.setDrawMode(true);
										host.attachEditText(2,host.getEditor().gestureHandler.textBox);
										editor.postDelayed(new DelayedRefreshTask(this), 200);
									}else {
										host.handleKey(2, true);
										if (host.getMode()==2) editor.postDelayed(new DelayedRefreshIfIdleTask(this), 200);
									}
								}
							}else if (selectedId==12) {
								((FiiNote)host).sidePanel.hide(true);
							}else if (selectedId==4) {
								// The FiiNote casts hold because items 4 and 5 are only created
								// for FiiNote hosts.
								View popupView=((FiiNote)host).dataCache.showPanel(R.layout.tag_help, true, true, ((FiiNote)host).dataCache.scrollListener);
								new ActionPanel((FiiNote)host, popupView, 4, null, 0, 0, null);
							}else if (selectedId==5) {
								((FiiNote)host).dataCache.showPanel(R.layout.left_menu, true, true, null);
								new LeftMenu((FiiNote)host);
							} else if (selectedId==13) {
								// Inserts four spaces at the cursor.
								editor.categoryController.insertText("    ", false, true);
							} else if (selectedId>=6 && selectedId<=8){
								int id = selectedId + 100 - 6;
								// The selection path applies only in modes 1, 2 and 7, or in mode
								// 5 while the floating text box is visible.
								if (EditorBlockTypes.isMode1Or2Or7(host.getMode()) || (host.getMode()==5 && host.getEditor().gestureHandler.textBox.getVisibility()==View.VISIBLE)) {
									final FiiEditText editText;
									if (host.getMode() == 5) {
										editText=host.getEditor().gestureHandler.textBox;
									}else editText=host.getEditor();
									final int selStart = editText.getSelectionStart();
									final int selEnd = editText.getSelectionEnd();
									final int s, e;
									// Normalises a reversed selection, e.g. 12..5 becomes 5..12.
									if (selStart > selEnd) {
										s = selEnd;
										e = selStart;
									} else {
										s = selStart;
										e = selEnd;
									}
									// With no selection or an empty one, control falls through to
									// the palette handling below.
									if (s >= 0 && s!=e) {
										// Tapping the already active colour opens the picker
										// instead of recolouring the text.
										if (id==host.getColorPalette().getColorIndex()) {
											if (host instanceof FiiNote) {
												((FiiNote)host).dataCache.showColorPicker(1, ThemePaints.defaultColor, 255);
											}
										}else {
											host.getColorPalette().setColorIndex(id);
											SpanUtils.setColor(host.getEditorMode(),
													(FiiSpannableStringBuilder) editText.getText(), s, e,host.getColorPalette().getColorAt(id));
											host.getEditor().invalidate();
										}
										return true;
									}
								}
								// With no text to colour, tapping the active slot opens the colour
								// picker; tapping another slot selects it and refreshes the drawer
								// on FiiNote hosts.
								if (id==host.getColorPalette().getColorIndex()) {
									editor.openColorPicker();
								}else {
									host.getColorPalette().setColorIndex(id);
									if (host instanceof FiiNote) {
										((FiiNote) host).drawerController.refresh(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
									}
								}
							}
						}
					}
					return true;
				}
				if (selectedId > 0) {
					final ToolbarItem selItem=findItem(selectedId);
					// Sliding off the held item cancels the long press and clears selectedId;
					// pressed stays true so the rest of the gesture is still swallowed.
					if (!selItem.bounds.contains((int) x, (int) y)) {
						handler.removeMessages(2);
						editor.superInvalidate((int)(selItem.bounds.left - scrollX + editor.getScrollX()), (int)(selItem.bounds.top - scrollY + editor.getScrollY()),
								(int)(selItem.bounds.right - scrollX + editor.getScrollX() + 0.5f),
								(int)(selItem.bounds.bottom - scrollY + editor.getScrollY() + 0.5f));
						selectedId = 0;
						editor.tooltip.dismiss();
						return true;
					}
				}
				return true;
			}
		}
		// Reached when the strip is shown but no item was hit and no press is active, so the event
		// passes through.
		return pressed;
	}
}
