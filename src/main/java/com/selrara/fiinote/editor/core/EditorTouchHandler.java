/*
 * Turns raw editor touch events into content scrolling, swipes between neighbouring notes, a side
 * panel dragged in from the left edge, and delayed taps. On ACTION_DOWN, handleTouch records the
 * scroll limits, which edges the content touches, the neighbouring notes and whether navigation is
 * blocked. ACTION_MOVE then commits the drag to scrolling, page swiping or the panel, and
 * ACTION_UP or ACTION_CANCEL settles it into a fling, a note change, a snap back or a tap. A
 * single tap is posted to tapHandler as message 1 and reaches handleTapAt 180 ms later; a new DOWN
 * while it is still queued cancels it and sets longPress instead.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.NameInputDialog;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.Marker;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.util.FileUtils;

public final class EditorTouchHandler {

	public EditorTouchHandler(FiiNote activity, Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	final FiiNote activity;
	final Editor editor;
	
	/**
	 * noMovement stays true until the finger passes touchSlop on either axis; dragLocked marks a
	 * gesture that has committed to scrolling.
	 */
	private boolean dragLocked, longPress, noMovement = true;
	private boolean suppressNav = false;
	/**
	 * The edge flags record whether the content sat at its horizontal or bottom limit on DOWN;
	 * horizontalScroll means the drag moves the page cache sideways instead of the editor.
	 */
	private boolean atLeftEdge, atRightEdge, verticalEdge, panelShown, horizontalScroll;
	private boolean startedAtEdge;
	private boolean pendingNavigation;
	private boolean swipeBackPending;
	/**
	 * lastX at Integer.MIN_VALUE means no gesture is live, and MOVE and UP ignore events until the
	 * next DOWN sets it.
	 */
	private int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE, downX, downY;
	private int pointerId;	

	/**
	 * Abandons the current gesture: drops any queued tap and any armed new note, stops the cache
	 * scroll, and hides the side panel if this drag opened it.
	 */
	public final void reset() {
		longPress = false;
		noMovement = true;
		editor.scrolling = false;
		lastX = Integer.MIN_VALUE;
		activity.dataCache.stopScroll();

		tapHandler.removeMessages(1);
		swipeBackPending = false;

		if(panelShown) {
			panelShown = false;
			activity.sidePanel.hide(false);
		}
	}

	public final void handleTouch(MotionEvent event) {

		int x = (int)event.getRawX();
		final int y = (int) event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			pointerId = android.support.v4.view.MotionEventCompat.getPointerId(event, 0);

			// Message 1 still queued means the previous tap ended less than 180 ms ago, so that
			// single tap is dropped and this gesture counts as the second of a pair.
			if (tapHandler.hasMessages(1)) {
				tapHandler.removeMessages(1);
				longPress = true;
			} else
				longPress = false;

			// maxX is the largest horizontal scroll offset, never below the current scrollX; for
			// example a width of 1080 against an extent of 1080 gives 0, meaning there is no room
			// to scroll sideways.
			int maxX = Math.max(editor.getScrollX(), (activity != null && activity.editMode != 0 ? (AppSettings.currentNote != null && 
					(AppSettings.currentNote.body.background != null || (!AppSettings.get(activity).extendPage && AppSettings.currentNote.getScrollOffset() != 0 )) ? 
							Math.max(activity.viewWidth, editor.computeHorizontalScrollExtent()) : Math.max((int)Math.max(editor.textRenderer.getContentWidth(), activity.viewWidth), 
									editor.computeHorizontalScrollExtent())) : editor.getHorizontalScrollRange()) - editor.computeHorizontalScrollExtent());
			int scrollY = editor.getScrollY();
			int maxY;
			if (activity != null && activity.editMode != 0) {
				if (AppSettings.currentNote != null && AppSettings.currentNote.body.background != null)
					maxY = Math.max(editor.computeVerticalScrollExtent(), (int)editor.textRenderer.getContentHeight());
				else {
					// While only part of the text is loaded and the end is not reached, only the
					// layout height counts, not the renderer's content height.
					Layout l = editor.getLayout();
					if (AppSettings.currentNote != null && AppSettings.currentNote.visibleText != AppSettings.currentNote.text && !AppSettings.currentNote.atEnd)
						maxY = Math.max(l == null ? 0 : l.getHeight(), editor.computeVerticalScrollExtent());
					else
						maxY = Math.max((int)Math.max(editor.textRenderer.getContentHeight(), l == null ? 0 : l.getHeight()), editor.computeVerticalScrollExtent());
				}
			} else
				maxY = editor.getVerticalScrollRange();

			// Example: height 3000 with an extent of 1800 gives maxY 1200; if the view is already
			// at 1300, maxY stays 1300.
			maxY = Math.max(scrollY, maxY - editor.computeVerticalScrollExtent());

			// A DOWN during a running fling stops it and counts as a moving, locked gesture, so
			// catching the scroll never becomes a tap.
			if (!activity.dataCache.scroller.isFinished()) {
				dragLocked = true;
				noMovement = false;
				activity.dataCache.stopScroll();
			} else {
				noMovement = true;
				dragLocked = false;
			}

			// The neighbours are looked up on every DOWN because UP passes them to showNext and
			// showPrevious.
			NoteFolder storage = NoteStorage.storeForPath(AppSettings.currentFolder);
			String folder = NoteStorage.stripFolder(AppSettings.currentFolder);
			AppSettings.nextEntry = storage.findNext(folder, AppSettings.currentNote.pageName, false);
			AppSettings.previousEntry = storage.findPrevious(folder, AppSettings.currentNote.pageName, false);

			AppSettings.pendingNote = null;
			AppSettings.pendingFolder = null;
			swipeBackPending = false;
			pendingNavigation = false;

			if(activity instanceof FiiNote) {
				// A locked activity has no neighbours, and suppressNav blocks both page swipes and
				// the edge panel for this gesture.
				if(activity.isLocked()) {
					AppSettings.nextEntry = null;
					AppSettings.previousEntry = null;
					suppressNav = true;
				} else {
					suppressNav = false;
					// With no next note in a plain notes folder, a new note is armed. It is made
					// only if the drag goes 60dp left.
					if(AppSettings.nextEntry == null && activity.editMode != 6 
							&& !AppSettings.currentNote.isEmptyNote() && storage == NoteStorage.getNotesStore()
							&& !NoteStorage.isUserFolder(folder)
							&& !TemplateStore.getInstance().findTemplate(null, storage.getTemplateName(folder)).italic)
						swipeBackPending = true;
				}
			}

			horizontalScroll = verticalEdge = atRightEdge = atLeftEdge = false;
			activity.dataCache.showPanel(0, false, false, null);

			lastX = downX = x;
			lastY = downY = y;

			// The fling tracker restarts at the down point, so the velocity reflects only this
			// gesture.
			AppSettings.flingTracker.reset();
			AppSettings.flingTracker.addSample(x, y, event.getEventTime());

			// If nothing can scroll and the whole text is shown, every drag is a page swipe; in
			// mode 6 without the page bar, an upward drag may reveal the bar.
			if (noMovement && maxY <= 0 && maxX <= 0 && AppSettings.currentNote.text == AppSettings.currentNote.visibleText) {
				verticalEdge = activity.editMode == 6 && !editor.pageBar.isShowing();
				if(!suppressNav)
					horizontalScroll = true;
			} else {
				editor.scrolling = true;

				// The right and bottom edges allow 2 px of tolerance below the limit.
				if (noMovement) {
					if (editor.getScrollX() <= 0)
						atLeftEdge = true;
					if (editor.getScrollX() >= maxX - 2)
						atRightEdge = true;

					if (activity.editMode == 6 && !editor.pageBar.isShowing() && editor.getScrollY() >= maxY - 2)
						verticalEdge = true;
				}
			}

			panelShown = false;
			// The edge zone is 18dp from the view's own left edge, for example 36 px at density 2.
			startedAtEdge = suppressNav ? false : event.getX() < 18 * AppSettings.density;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastX == Integer.MIN_VALUE)
				break;

			if (noMovement && (Math.abs(x - downX) > activity.touchSlop || Math.abs(y - downY) > activity.touchSlop))
				noMovement = false;
			if(!noMovement) {
				// A rightward drag from the edge slides the panel in by the finger distance,
				// capped at its width, and dims the search frame by up to alpha 144. With a 600 px
				// panel and 300 px of travel, the alpha is 72. Returning here keeps the editor
				// from scrolling.
				if(startedAtEdge && x > downX) {
					activity.dataCache.stopScroll();
					if(!panelShown) {
						panelShown = true;
						activity.sidePanel.show(AppSettings.currentFolder, true);
						activity.sidePanel.searchFrame.setVisibility(View.VISIBLE);
					}
					int off = (int) (x - downX);
					if(off > activity.sidePanel.contentView.getWidth())
						off = activity.sidePanel.contentView.getWidth();
					activity.sidePanel.contentView.scrollTo(activity.sidePanel.contentView.getWidth() - off, 0);
					activity.sidePanel.searchFrame.setBackgroundColor(FileUtils.withAlpha((int)(((float)off / activity.sidePanel.contentView.getWidth()) * 144), Color.BLACK));
					return;
				} else if(pendingNavigation)
					return;
			}
			
			// The direction locks on horizontal travel past touchSlop away from a free edge, or on
			// vertical travel that is more than half the horizontal. Upward travel at verticalEdge
			// does not lock, so it stays free to reveal the page bar.
			if (!horizontalScroll) {
				if(!dragLocked) {
					if ((!atLeftEdge && x > downX + activity.touchSlop) || (!atRightEdge && x < downX - activity.touchSlop)) {
						dragLocked = true;
						noMovement = false;
						verticalEdge = false;
					} else if (Math.abs(y - downY) > Math.abs(x - downX) * 0.5f && (y - downY > activity.touchSlop
							|| (!verticalEdge && y - downY < -activity.touchSlop))) {
						dragLocked = true;
						noMovement = false;
						verticalEdge = false;
					}
				}

				// At the bottom edge in mode 6, upward movement is not scrolled. Deltas are
				// divided by zoom, and horizontal movement applies only when locked and not pinned
				// at both edges; a true result from overScrollBy clears the fling samples.
				if(!verticalEdge || y > downY) {
					AppSettings.flingTracker.addSample(x, y, event.getEventTime());
					if (!noMovement) {
						if(editor.overScrollBy(dragLocked && (!atLeftEdge || !atRightEdge) ? (int)((lastX - x) / editor.zoom) : 0, (int)((lastY - y) / editor.zoom)))
							AppSettings.flingTracker.reset();
						editor.inputHandler.onScroll(0, y - lastY);
					}
				}
				
				lastY = y;
				lastX = x;
			}

			if (!noMovement) {
				// An upward drag at the bottom edge that is at least as long as the sideways
				// travel ends the gesture once it passes 30dp, then shows the page bar.
				if(!dragLocked && verticalEdge && downY - y >= Math.abs(x - downX)) {
					if (y < downY - 30 * AppSettings.density) {
						reset();
						editor.pageBar.show();
					}
				} else if (!suppressNav && (horizontalScroll || (!dragLocked && ((atLeftEdge && x > downX + activity.touchSlop) || (atRightEdge && x < downX - activity.touchSlop))))) {
					// With no previous note, a rightward swipe past twice the slop asks to go home.
					// pendingNavigation then swallows further moves.
					if(AppSettings.previousEntry == null && x > downX + activity.touchSlop * 2) {
						pendingNavigation = true;
						FileUtils.runWithPermission(activity, new HomeNavigationTask(this), true);
					} else {
						verticalEdge = false;

						// Rightward movement gives a negative dx and moves the cache at half
						// speed: 40 px right scrolls by -20, while 40 px left scrolls by 40.
						int dx = lastX - x;

						activity.dataCache.scrollBy(dx < 0 ? (int) ((float) dx / 2) : dx, 0);

						lastX = x;
						horizontalScroll = true;

						editor.scrolling = false;

						if(swipeBackPending && AppSettings.nextEntry == null && x < downX - 60.0f * AppSettings.density) {
							swipeBackPending = false;

							NoteFolder notesStore = NoteStorage.storeForPath(AppSettings.currentFolder);
							String folderName = NoteStorage.stripFolder(AppSettings.currentFolder);

							// The new note becomes nextEntry, so the UP branch can open it through
							// showNext.
							AppSettings.nextEntry = notesStore.createNote(activity, folderName, null, 0);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (lastX == Integer.MIN_VALUE)
				break;

			editor.scrolling = false;
			lastX = Integer.MIN_VALUE;

			// A tap in any mode other than 0 with copying allowed first tries a media element
			// under the finger. A second tap returns to mode 0, a single tap is queued while there
			// are no overlay markers, and otherwise the page bar advances.
			if (noMovement) {
				if (editor.touchHandled && (longPress || activity.editMode == 6))
					break;

				if(activity.editMode != 0 && !AppSettings.get(activity).disableCopy) {
					DrawElement elem = activity.selectionHandler.findMediaAt(x, y);
					if(elem != null) {
						activity.selectionHandler.handleElement((MediaElement)elem, AppSettings.currentNote.readOnly ? false : true);
						return;
					} else if(!AppSettings.currentNote.readOnly) {
						if(longPress)
							activity.setMode(0, true);
						else if(AppSettings.currentNote != null && AppSettings.currentNote.body.overlay.count == 0)
							tapHandler.sendMessageDelayed(tapHandler.obtainMessage(1, (int)event.getX(), (int)event.getY()), 180);
						else
							editor.pageBar.advanceIfReady();
					}
				} else {
					// In mode 0, or with copying disabled, a second tap enters mode 6, shows the
					// page bar when markers exist, or else returns to mode 0.
					if(longPress) {
						if(activity.editMode == 0)
							activity.setMode(6, false);
						else if(AppSettings.currentNote != null && AppSettings.currentNote.body.overlay.count > 0)
							editor.pageBar.show();
						else
							activity.setMode(0, true);
					} else {
						if (activity.editMode == 6) {
							DrawElement elem = activity.selectionHandler.findMediaAt(x, y);
							if(elem != null) {
								activity.selectionHandler.handleElement((MediaElement)elem, AppSettings.currentNote.readOnly ? false : true);
								return;
							} else if(AppSettings.currentNote.readOnly)
								return;

							// The screen point becomes note coordinates by removing the 14dp
							// margin, dividing by zoom, removing the scaled padding and adding
							// scroll. y also adds the loaded ratio, and the marker lookup divides
							// both by cpmZoom.
							float cpmZoom = AppSettings.currentNote.scaleFactor(activity.viewWidth);
							int xx = (int) (((event.getX() - 14 * AppSettings.density) / editor.zoom - AppSettings.currentNote.computePadding() * cpmZoom * AppSettings.density) + editor.getScrollX());
							int yy = (int) (((event.getY() - 0 * AppSettings.density) / editor.zoom) + editor.getScrollY() + AppSettings.currentNote.getLoadedRatio() * cpmZoom);

							Marker m = AppSettings.currentNote.body.overlay.findItemAt(xx / cpmZoom, yy / cpmZoom);
							if (m != null) {

								if (editor.pageBar.isNearEdge(m.rect, cpmZoom))
									editor.pageBar.scrollToPoint(m.rect.centerX(), m.rect.centerY(), cpmZoom, 1000);
								else
									editor.pageBar.scrollToRect(m.rect, cpmZoom, 1000);

								return;
							}

						}

						// Remaining taps wait 180 ms, so a following DOWN can still turn them into
						// a second tap.
						tapHandler.sendMessageDelayed(tapHandler.obtainMessage(1, (int)event.getX(), (int)event.getY()), 180);
					}
				}
			} else {
				// The panel opens fully if it is dragged past half its width, or flung past
				// minFlingDistance faster than minFlingVelocity; otherwise it is hidden below.
				if(x > downX && panelShown) {
					VelocityTracker vt = activity.velocityTracker;
					vt.computeCurrentVelocity(1000, activity.maxFlingVelocity);

					int lastXVelocity = (int) android.support.v4.view.VelocityTrackerCompat.getXVelocity(vt, pointerId);

					if (x - downX > activity.sidePanel.contentView.getWidth() / 2 || (x - downX > activity.minFlingDistance 
							&& lastXVelocity > activity.minFlingVelocity)) {
						panelShown = false;
						activity.sidePanel.searchFrame.setVisibility(View.INVISIBLE);
						activity.sidePanel.setVisible(true);
						lastX = Integer.MIN_VALUE;
						return;
					}
				}

				if (panelShown) {
					panelShown = false;
					activity.sidePanel.hide(true);
				}

				// A fast swipe changes note only when the velocity points the same way as the
				// travel and a neighbour exists. A slow drag past a third of the display width
				// also changes note, for example 400 px left on a 1080 px display with a next
				// note. Everything else snaps back.
				if (horizontalScroll) {
					VelocityTracker vt = activity.velocityTracker;
					vt.computeCurrentVelocity(1000, activity.maxFlingVelocity);
					int lastXVelocity = (int) android.support.v4.view.VelocityTrackerCompat.getXVelocity(vt, pointerId);

					int off = x - downX;
					if(Math.abs(off) > activity.minFlingDistance && Math.abs(lastXVelocity) > activity.minFlingVelocity) {
						if (off > 0) {
							if (lastXVelocity > 0 && AppSettings.previousEntry != null)
								activity.showPrevious(AppSettings.previousEntry, lastXVelocity);
							else {
								activity.dataCache.snapBack();
								activity.editor.invalidate();
								editor.invalidate();
							}
						} else {
							if (lastXVelocity < 0 && AppSettings.nextEntry != null)
								activity.showNext(AppSettings.nextEntry, lastXVelocity);
							else {
								activity.dataCache.snapBack();
								activity.editor.invalidate();
								editor.invalidate();
							}
						} 
					} else if(Math.abs(off) > AppSettings.displayWidth / 3) {
						if (off > 0 && AppSettings.previousEntry != null)
							activity.showPrevious(AppSettings.previousEntry, lastXVelocity);
						else if (off < 0 && AppSettings.nextEntry != null)
							activity.showNext(AppSettings.nextEntry, lastXVelocity);
						else {
							activity.dataCache.snapBack();
							activity.editor.invalidate();
							editor.invalidate();
						}
					} else {
						activity.dataCache.snapBack();
						activity.editor.invalidate();
						editor.invalidate();
					}
					activity.dataCache.invalidate();
				} else {
					// Horizontal velocity counts only for a locked drag not pinned at both edges.
					// Above flingThreshold the editor flings opposite to the finger velocity;
					// below it, flingBack runs.
					AppSettings.flingTracker.computeVelocity(AppSettings.maxFlingVelocity);
					int yVelocity = AppSettings.flingTracker.getVelocityY();

					int dx = !dragLocked || (atLeftEdge && atRightEdge) ? 0 : AppSettings.flingTracker.getVelocityX();
					if (Math.abs(dx) > AppSettings.flingThreshold || Math.abs(yVelocity) > AppSettings.flingThreshold) {
						editor.fling(-dx, -yVelocity);
						if (Math.abs(yVelocity) > AppSettings.flingThreshold)
							editor.inputHandler.onScroll(yVelocity, 0);
					} else {
						editor.flingBack();
					}

					editor.invalidate();
				}
			}

			break;
		}
	}

	/**
	 * Holds the pending single tap as message 1, with the touch point in arg1 and arg2;
	 * ACTION_DOWN and reset cancel it.
	 */
	private Handler tapHandler = new TapMessageHandler(this);

	/**
	 * Acts only in mode 0. It returns true when the tap opens the unlock dialog or an attachment
	 * menu, or scrolls to a marker. It returns false otherwise, including after a span click.
	 */
	protected final boolean handleTapAt(int x, int y, boolean doubleTap) {

		if (AppSettings.currentNote != null && activity.editMode == 0) {

			if (doubleTap)
				editor.performHapticFeedback(0);

			if (AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null) {
				new NameInputDialog(activity, null, null, false).showDialog();
				return true;
			}

			float cpmZoom = AppSettings.currentNote.scaleFactor(activity.viewWidth);
			// Unlike the mode 6 path, yy leaves out the loaded ratio; the marker lookups add it
			// after dividing by cpmZoom.
			int xx = (int) (((x - 14 * AppSettings.density) / editor.zoom - AppSettings.currentNote.computePadding() * cpmZoom * AppSettings.density) + editor.getScrollX());
			int yy = (int) (((y - 0 * AppSettings.density) / editor.zoom) + editor.getScrollY());

			Layout layout = editor.getLayout();

			int offset = -1;
			if (layout != null) {
				// A second tap looks for an attachment menu, at the point and then at the text
				// offset. A single tap tries a clickable span at the point first, then at the
				// offset.
				if (doubleTap) {

					AttachmentSpan as = SpanUtils.findAttachment(editor, (FiiSpannableStringBuilder) editor.getText(), xx, yy, false);

					if (as != null) {
						as.openMenu(activity);
						return true;
					}

				} else if (SpanUtils.clickSpanAt(editor, xx, yy, false)) {
					editor.invalidate();
					return false;
				}

				offset = editor.getAccurateOffset(layout, xx, yy, false);

				if (offset != -1) {
					if (doubleTap) {
						AttachmentSpan2[] as = ((FiiSpannableStringBuilder) editor.getText()).getSpans(offset, offset, AttachmentSpan2.class);
						if (as.length > 0 && as[as.length - 1].handleContextMenu(activity))
							return true;
					} else if (SpanUtils.handleSpanClick(editor, offset)) {
						editor.invalidate();
						return false;
					}
				}

			}

			// In the trash, taps stop after span handling, so they never move the cursor or change
			// mode.
			if (AppSettings.currentFolder != null && NoteStorage.isTrashFolder(AppSettings.currentFolder))
				return false;

			if (!editor.gestureHandler.tapAt(x, y, doubleTap, false, !doubleTap && !AppSettings.get(activity).disableSelect)) {

				if (!doubleTap) {
					// Without an exact marker hit, a handle within 35dp is accepted, scaled by
					// zoom and cpmZoom: 70 units at density 2, zoom 1 and scale 1.
					Marker m = AppSettings.currentNote.body.overlay.findItemAt(xx / cpmZoom, yy / cpmZoom + AppSettings.currentNote.getLoadedRatio());
					if (m == null) {
						int markerIndex = AppSettings.currentNote.body.overlay.findHandleIndex(xx / cpmZoom, yy / cpmZoom + AppSettings.currentNote.getLoadedRatio(),
								35 * AppSettings.density / editor.zoom / cpmZoom, false);
						if (markerIndex != -1)
							m = AppSettings.currentNote.body.overlay.items[markerIndex];
					}

					if (m != null) {
						if (editor.pageBar.isNearEdge(m.rect, cpmZoom))
							editor.pageBar.scrollToPoint(m.rect.centerX(), m.rect.centerY(), cpmZoom,
									1000);
						else
							editor.pageBar.scrollToRect(m.rect, cpmZoom, 1000);

						return true;
					}
				}

				if (AppSettings.currentFolder != null && !doubleTap && NoteStorage.isArchiveFolder(AppSettings.currentFolder))
					return false;

				// Mode 7 wins when the note has a display mode; setting mode 5 becomes 2 or 1
				// depending on useSecondMode.
				int mode;
				if (AppSettings.currentNote != null && AppSettings.currentNote.displayMode > 0)
					mode = 7;
				else
					mode = AppSettings.get((Context) null).mode;

				if (doubleTap || AppSettings.get(activity).disableSelect) {
					activity.setMode(mode == 5 ? (AppSettings.get((Context) null).useSecondMode ? 2 : 1) : mode, true, false, true);
					if (EditorBlockTypes.isMode1Or2Or7(activity.editMode)) {
						// Any exception from the offset lookup or selection is swallowed, which
						// leaves the cursor where it was.
						try {
							Selection.setSelection(editor.getText(), editor.getOffset(layout, xx, yy, false, false));
						} catch (Exception e) {
						}

						// A single tap with selection disabled shows the context menu at the
						// tapped offset, then opens the tool for the new mode.
						if (!doubleTap) {
							if (offset != -1)
								activity.editor.textSelectionController.showContextMenu(editor, editor, false, offset, offset);

							if (activity.editMode == 2) {
								if (AppSettings.get(activity).toolbarStyle == 4)
									activity.editor.writeController.open();
							} else if (activity.editMode == 7)
								activity.editor.badgeController.open();
							else
								activity.refresh();
						}
					}
				} else {
					// With selection enabled, a single tap only places the cursor and keeps mode
					// 0.
					if (!AppSettings.get(activity).disableSelect && EditorBlockTypes.isMode1Or2Or7(mode)) {
						try {
							Selection.setSelection(editor.getText(), editor.getOffset(layout, xx, yy, false, false));
						} catch (Exception e) {
						}

						editor.setCursorVisible(true);
					}
				}
				editor.invalidate();
			}
		}

		return false;

	}
	
}
