/*
 * Shows a single picture from a note page full screen, scaled to fit, and lets the user zoom, pan
 * and swipe to the neighbouring picture on the same page or on an adjacent page. A picture can be
 * a drawn media element, a group holding one, or a text attachment span. openSpan sets
 * currentPage, currentSpan and fitScale, works out the left and right neighbours, and starts a
 * flip animation; onDraw plays that animation and then sets ready. dispatchTouchEvent turns
 * gestures into panning, flings, double-tap zoom, button presses or a horizontal swipe that moves
 * swipeOffset. On release, startSlide animates the scroller and queues a RenderTask, and
 * showLoadedPage later promotes the loaded neighbour to current. closePicView clears the page
 * state and can hand the zoom, scroll or selection back to the editor; many fields are
 * package-visible for the helper classes.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Color;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.gesture2.CachedBitmap;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.storage.loader.PageLoadDispatcher;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.util.Bounded;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.ItemNode;
import com.wallet.univer.R;

import java.io.File;

public class PicView extends View {
	/**
	 * False while the open or close flip animation plays; onDraw sets it once the opening
	 * animation completes, and dispatchTouchEvent ignores every event until it is true.
	 */
	public boolean ready;
	/**
	 * Passed to RotationHelper in onDraw to build the flip transform for the open and close
	 * animations.
	 */
	private Camera camera = new Camera();
	/**
	 * Horizontal pivot for the flip animation; openSpan sets it to half the screen width.
	 */
	private float centerX;
	/**
	 * Selects the closing flip (360 to 270 degrees) instead of the opening one; when that
	 * animation completes, onDraw closes the view instead of setting ready.
	 */
	private boolean reverseAnim;
	/**
	 * User zoom applied on top of fitScale, where 1 means fitted. Scroll positions stay in
	 * unzoomed units, which is why the scroll extents and touch deltas are divided by zoom.
	 */
	public float zoom = 1.0F;
	public boolean zoomed = false;
	/**
	 * True while a finger pans the content; together with zoomed and a running scroller, it makes
	 * onDraw draw the span directly instead of through the page body.
	 */
	boolean touching = false;
	/**
	 * animStart and animDuration give animation progress as elapsed milliseconds over duration:
	 * 300 ms to open, 400 ms to close.
	 */
	private long animStart;
	private long animDuration;
	final FiiNote activity;
	/**
	 * Holds Integer.MIN_VALUE as a marker for no active gesture; later move and up events return
	 * early until a new ACTION_DOWN stores a real coordinate.
	 */
	private int lastTouchX;
	private int lastTouchY;
	/**
	 * Raw screen coordinates at ACTION_DOWN, used for slop tests and for the swipe distance on
	 * release.
	 */
	private int downX;
	private int downY;
	/**
	 * Set at ACTION_DOWN when the content is already scrolled to that edge; a drag toward that
	 * edge then turns into a swipe to the neighbour instead of a scroll.
	 */
	private boolean atLeftEdge;
	private boolean atRightEdge;
	/**
	 * The finger moved past the touch slop in a direction that scrolls the content.
	 */
	private boolean dragging;
	/**
	 * The finger has not yet left the touch slop, so the gesture can still be a tap or a delayed
	 * press (handler message 2).
	 */
	private boolean pressing;
	/**
	 * The gesture is a horizontal swipe between pictures; moves change swipeOffset instead of the
	 * scroll position.
	 */
	private boolean pagingActive;
	/**
	 * Set when ACTION_DOWN arrives while the single-tap message 3 is still queued; the following
	 * ACTION_UP then zooms.
	 */
	private boolean doubleTapPending;
	/**
	 * Locked state of the activity at ACTION_DOWN; while set, no swipe between pictures can start.
	 */
	private boolean suppressTouch;
	/**
	 * Pointer id of the first pointer at ACTION_DOWN, used to read the swipe velocity from the
	 * VelocityTracker.
	 */
	private int pointerId;
	/**
	 * Document and bounded item on screen; a null currentSpan means there is nothing to show, and
	 * onDraw draws only a hint.
	 */
	NoteDocument currentPage;
	Bounded currentSpan;
	/**
	 * Scale that fits currentSpan inside the screen width and view height: screen 1080 wide, view
	 * 1800 high, span 540 by 1200 gives min(2.0, 1.5) = 1.5.
	 */
	float fitScale;
	/**
	 * Horizontal swipe displacement in pixels, grown by lastTouchX - rawX: moving the finger right
	 * makes it negative and reveals the left neighbour, moving it left makes it positive and
	 * reveals the right one.
	 */
	private int swipeOffset;
	/**
	 * True while a swipe offset is shown or animated; the content size and offset helpers then
	 * fall back to the plain view size.
	 */
	boolean swiping;
	/**
	 * Runs once near or at the end of a slide animation (see computeScroll); cleared whenever the
	 * scroller is stopped or restarted for another purpose.
	 */
	private Runnable pendingAction;
	/**
	 * Drives two kinds of animation, told apart by swiping: slides, where x is swipeOffset, and
	 * flings, where x and y are scroll positions multiplied by zoom.
	 */
	public final Scroller scroller;
	private final PicTouchHandler gestureHelper;
	/**
	 * leftItem, leftSpan and leftSpanScale describe the previous picture when it is already known:
	 * its document, the picture and its fit scale.
	 */
	NoteDocument leftItem;
	Bounded leftSpan;
	float leftSpanScale;
	/**
	 * Right counterpart of the left neighbour fields.
	 */
	NoteDocument rightItem;
	Bounded rightSpan;
	float rightSpanScale;
	/**
	 * Note entry to load when the previous picture is not on the current page; set only when
	 * leftSpan is null after prepareLeftPage.
	 */
	NoteEntry leftPage;
	/**
	 * loadingPage, loadingSpan and loadScale describe the neighbour being loaded after a slide;
	 * onDraw draws it while loading is true, until showLoadedPage or the abort branch of
	 * loadPicture clears the flag.
	 */
	NoteDocument loadingPage;
	Bounded loadingSpan;
	NoteEntry rightPage;
	boolean loading;
	float loadScale;
	/**
	 * Image path for which a file load was already requested during a swipe, so the request is not
	 * repeated every frame; later frames draw a hint instead until the bitmap is cached.
	 */
	String lastDrawnKey;
	private Drawable linkIcon;
	ContextMenu contextMenu;
	/**
	 * Overlay button under the finger: 0 none, 1 close, 2 menu or link, and -1 when the finger
	 * slid off a pressed button, in which case ACTION_UP does nothing.
	 */
	private int pressedButton;
	/**
	 * Hit areas of the close and menu buttons in scrolled content coordinates, recomputed by
	 * onDraw on every steady frame.
	 */
	private Rect closeRect = new Rect();
	private Rect menuRect = new Rect();
	private Drawable menuIcon;
	private Drawable closeIcon;
	/**
	 * Cancelled and cleared by clearPending.
	 */
	transient QrDecodeTask pendingTask;
	/**
	 * dispatchTouchEvent posts message 2 (480 ms after a press) and message 3 (180 ms after a tap)
	 * to this handler; reset and the touch code remove them to cancel.
	 */
	public Handler handler = new ViewHandler(this);
	/**
	 * Cleared by clearPending; menu item 35 passes it to EditorIntentHandler.handleScannedText.
	 */
	String sharePath;

	/**
	 * Posted by showMenu 500 ms after the menu opens and removed again by clearPending.
	 */
	final Runnable longPressTask = new ScanStarter(this);

	public PicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDrawingCacheEnabled(false);

		// The cast requires the view to be inflated inside that activity; any other context throws
		// ClassCastException here.
		this.activity = (FiiNote) context;
		this.gestureHelper = new PicTouchHandler(this.activity, this);
		this.scroller = new Scroller(context);

		linkIcon = activity.getResources().getDrawable(R.drawable.ic_launcher_share);
		menuIcon = activity.getResources().getDrawable(R.drawable.ic_launcher_app);
		closeIcon = activity.getResources().getDrawable(R.drawable.abc_vector_test);
		// Presses and long presses are timed by the handler messages in dispatchTouchEvent instead
		// of the built-in long-click path.
		this.setLongClickable(false);
	}

	/**
	 * Cancels the delayed long-press task and any QrDecodeTask still pending.
	 */
	void clearPending(View view) {
		this.sharePath = null;
		// Removes a longPressTask posted by showMenu that has not run yet.
		view.removeCallbacks(this.longPressTask);

		if(this.pendingTask != null) {
			this.pendingTask.cancel(false);
			this.pendingTask = null;
		}
	}

	/**
	 * Does nothing when there is no span, when FileUtils.checkPermission fails, or when the
	 * picture file does not exist; otherwise it runs SaveImageTask under a progress dialog.
	 * onMenuItem passes true for item 34 and false for item 33.
	 */
	public static void showPicDialog(FiiNote note, NoteDocument entry, Bounded span, boolean saveToGallery) {
		if(span == null) return;
		if(!FileUtils.checkPermission(note)) return;

		File file = span.resolveFile(entry);
		if(file.exists()) {
			SaveImageTask callback = new SaveImageTask(entry, note, span, saveToGallery, file);
			new TaskProgressDialog<>(note, R.string.dialog_paint_saving, -1, callback).show();
		}
	}

	// Makes the freshly loaded page current; the previous page becomes the neighbour on the other side
	static void showLoadedPage(PicView view, NoteDocument page, boolean isPreviousSide) {
		view.loading = false;
		NoteDocument oldPage = view.currentPage;
		Bounded oldSpan = view.currentSpan;
		float oldScale = view.fitScale;
		view.currentPage = page;
		view.currentSpan = null;
		// Pictures are ordered from body elements tail to head, then text attachments in text
		// order. Coming from the right, the new current picture is the last one in that order: the
		// last attachment whose file exists, otherwise the first qualifying element from the head.
		if(isPreviousSide) {
			if(view.currentPage.text != null) {
				AttachmentSpan[] spans = view.currentPage.text.getSpans(0, view.currentPage.text.length(), AttachmentSpan.class);
				for(int i = spans.length - 1; i >= 0; i--) {
					if(spans[i].resolveFile(view.currentPage).exists()) {
						view.currentSpan = spans[i];
						// Same fit rule as openSpan: the smaller of the width and height ratios.
						view.fitScale = Math.min(AppSettings.screenWidth / spans[i].getWidth(), view.getHeight() / spans[i].getHeight());
						break;
					}
				}
			}

			if(view.currentSpan == null) {
				// The loop body is empty because selectSpan sets currentSpan and fitScale itself
				// and returns true at the first usable element, which ends the loop.
				for(DrawElement child = (DrawElement)view.currentPage.body.head; child != null && !view.selectSpan(child); child = (DrawElement)child.next) {
				}
			}
		} else {
			// Coming from the left, the new picture is the first in order: the first usable
			// element from the tail, otherwise the first attachment whose file exists.
			for(DrawElement child = (DrawElement)view.currentPage.body.tail; child != null && !view.selectSpan(child); child = (DrawElement)child.prev) {
			}

			if(view.currentSpan == null && view.currentPage.text != null) {
				AttachmentSpan[] spans = view.currentPage.text.getSpans(0, view.currentPage.text.length(), AttachmentSpan.class);
				for(int i = 0; i < spans.length; i++) {
					if(spans[i].resolveFile(view.currentPage).exists()) {
						view.currentSpan = spans[i];
						view.fitScale = Math.min(AppSettings.screenWidth / spans[i].getWidth(), view.getHeight() / spans[i].getHeight());
						break;
					}
				}
			}
		}

		// The loaded page holds no picture, so the old page stays current and the neighbour on
		// that side is dropped, so the same swipe cannot target it again.
		if(view.currentSpan == null) {
			view.currentPage = oldPage;
			view.currentSpan = oldSpan;
			if(isPreviousSide) {
				view.leftItem = null;
				view.leftPage = null;
				view.leftSpan = null;
			} else {
				view.rightItem = null;
				view.rightPage = null;
				view.rightSpan = null;
			}
		} else if(isPreviousSide) {
			// The old page becomes the right neighbour. Its span is kept only when its entry is
			// found again in the current folder; prepareLeftPage then recomputes the left side
			// from the new current span.
			view.rightItem = oldPage;
			view.rightPage = NoteStorage.storeForPath(AppSettings.currentFolder).getEntry(oldPage.pageName);
			view.rightSpan = view.rightPage != null ? oldSpan : null;
			view.rightSpanScale = oldScale;
			view.prepareLeftPage();
		} else {
			// Mirror of the previous branch: the old picture becomes the left neighbour and the
			// right side is recomputed.
			view.leftItem = oldPage;
			view.leftPage = NoteStorage.storeForPath(AppSettings.currentFolder).getEntry(oldPage.pageName);
			view.leftSpan = view.leftPage == null ? null : oldSpan;
			view.leftSpanScale = oldScale;
			view.prepareRightPage();
		}

		// Clears any swipe offset and zoom so the new picture appears fitted at scroll 0,0.
		view.resetState();
		view.zoom = 1.0F;
		view.zoomed = false;
		view.touching = false;
		view.scrollTo(0, 0);
		view.invalidate();
	}

	/**
	 * Static entry for helper classes, which cannot call the private loadPicture.
	 */
	static void requestPicture(PicView view, NoteEntry entry, Bounded span, float scale, boolean isPreviousSide) {
		view.loadPicture(entry, span, scale, isPreviousSide);
	}

	/**
	 * Starts loading a neighbour after a slide. A null span means only the page entry is known, so
	 * the whole page is loaded through PageLoadDispatcher and answered through PageLoadForwarder.
	 * A span without a document aborts and clears that side. Otherwise an image request is queued
	 * with ImageLoadListener as the callback.
	 */
	private void loadPicture(NoteEntry entry, Bounded span, float scale, boolean isPreviousSide) {
		if(isPreviousSide) {
			// The document is taken from the neighbour fields and not from the entry, because the
			// entry can be null when the neighbour is on the current page.
			this.loadingPage = this.leftItem;
		} else {
			this.loadingPage = this.rightItem;
		}

		this.loadingSpan = span;
		this.loadScale = scale;
		this.loading = true;
		if(span == null) {
			PageLoadDispatcher.loadPageWithListener(this.activity.viewWidth, entry, isPreviousSide, new PageLoadForwarder(this, entry), this.currentSpan != null ? this.currentSpan.getImagePath() : null);
		} else if(this.loadingPage == null) {
			// There is nothing to draw, so the loading state is undone and the view returns to a
			// clean fitted state, as in showLoadedPage.
			this.loading = false;
			if(isPreviousSide) {
				this.leftItem = null;
				this.leftPage = null;
				this.leftSpan = null;
			} else {
				this.rightItem = null;
				this.rightPage = null;
				this.rightSpan = null;
			}

			this.resetState();
			this.zoom = 1.0F;
			this.zoomed = false;
			this.touching = false;
			this.scrollTo(0, 0);
			this.invalidate();
		} else {
			ImageLoadListener callback = new ImageLoadListener(this, span, isPreviousSide);
			String imagePath = this.currentSpan != null ? this.currentSpan.getImagePath() : null;
			// Only the callback, the value 3 and the current image path vary in this request; the
			// other arguments are zeros, empty strings, null or -1.
			PageLoader.getInstance().submitRequest(0, "", "", 0, 0L, 0, false, null, -1, "", -1, false, callback, 0L, 3, imagePath);
		}
	}

	/**
	 * Hides the viewer and drops all page state; it does nothing when no page is shown. With
	 * navigate, navigationMode decides what the editor shows next: MODE_PICTURE restores the same
	 * visible region, MODE_SPAN selects the attachment, MODE_ELEMENT selects the drawn element.
	 * animateClose also stops the editor's scroller.
	 */
	private void closePicView(boolean navigate, int navigationMode, boolean animateClose) {
		if(this.currentPage != null) {
			// Clears the shared swipe-loading slots so a page loaded for a neighbour is not reused
			// by the next session.
			AppSettings.pendingPath = null;
			AppSettings.pendingNote = null;
			this.resetState();
			this.setVisibility(INVISIBLE);
			if(animateClose) this.activity.editor.mScroller.abortAnimation();

			this.ready = false;
			Bounded span = this.currentSpan;
			NoteDocument entry = this.currentPage;
			// An attachment span cannot be placed by coordinates, so picture mode falls back to
			// selecting the span.
			if(navigationMode == FiiNote.MODE_PICTURE && span != null && span instanceof AttachmentSpan) {
				navigationMode = FiiNote.MODE_SPAN;
			}

			if(navigate) {
				// The picture belongs to a page other than the open note: that note is opened, and
				// the target is stored on the activity (pendingOpenMode 3) to be applied once it
				// loads.
				if(entry != AppSettings.currentNote) {
					NoteEntry target = NoteStorage.storeForPath(AppSettings.currentFolder).getEntry(entry.pageName);
					if(target != null) {
						this.activity.openNote(target, 0L, -1, null, -1, false, true);
						LockStore.tryUnlock(this.activity, target.folder);

						if(navigationMode == FiiNote.MODE_PICTURE && span != null) {
							this.activity.pendingOpenMode = 3;
							// x and y are the margins of the fitted picture on screen. targetZoom
							// is the editor zoom that shows the picture at the same pixel size:
							// zoom 2, fitScale 1.5 and scaleFactor 1 give 3. The scroll values
							// turn the picture's current screen origin, less the zoomed scroll,
							// into editor scroll units by subtracting it from the page's padded
							// origin and dividing by targetZoom.
							float x = (AppSettings.screenWidth - this.fitScale * span.getWidth()) / 2.0F;
							float y = (this.getHeight() - this.fitScale * span.getHeight()) / 2.0F;
							float scaleFactor = entry.scaleFactor(this.activity.viewWidth);
							float targetZoom = this.zoom * this.fitScale / scaleFactor;
							float documentX = (scaleFactor * (entry.computePadding() * targetZoom) + 14.0F) * AppSettings.density;
							float scrolledX = this.getScrollX() * -this.zoom;
							int scrollX = (int)((documentX - ((x - span.getLeft() * this.fitScale) * this.zoom + scrolledX)) / targetZoom);
							float documentY = 0.0F * AppSettings.density;
							float scrolledY = this.getScrollY() * -this.zoom;
							int scrollY = (int)((documentY - ((y - span.getTop() * this.fitScale) * this.zoom + scrolledY)) / targetZoom);
							this.activity.zoomTarget = targetZoom;
							this.activity.scrollTargetX = scrollX;
							this.activity.scrollTargetY = scrollY;
							this.activity.navigationMode = navigationMode;
						} else if(navigationMode == FiiNote.MODE_SPAN && span != null) {
							if(entry.text != null) {
								AttachmentSpan[] spans = entry.text.getSpans(0, entry.text.length(), AttachmentSpan.class);
								int index;
								// The empty loop finds the span's position among the attachments;
								// when the span is not there, index equals the length and nothing
								// is stored.
								for(index = 0; index < spans.length && spans[index] != span; ++index) {
								}

								if(index < spans.length) {
									this.activity.pendingOpenMode = 3;
									this.activity.spanIndex = index;
									this.activity.navigationMode = navigationMode;
								}
							}
						} else if(navigationMode == FiiNote.MODE_ELEMENT && span != null) {
							int count = 0;

							// count is the element's distance from the tail, the order the editor
							// receives as spanIndex; it is used only when it is below
							// entry.body.size.
							for(DrawElement child = (DrawElement)entry.body.tail; child != null && child != span; child = (DrawElement)child.prev) {
								++count;
							}

							if(count < entry.body.size) {
								this.activity.spanIndex = count;
								this.activity.navigationMode = navigationMode;
							}
						}
					}
				} else if(navigationMode == FiiNote.MODE_SPAN && span != null) {
					this.activity.setMode(3, false);
					this.activity.editor.selectionHandler.highlightSpan((AttachmentSpan)span);
				} else if(navigationMode == FiiNote.MODE_ELEMENT && span != null) {
					this.activity.setMode(4, false, false, true);
					this.activity.editor.selectionHandler.selectItem((DrawElement)span, false);
					this.activity.editor.selectionHandler.showSelectionMenu();
				} else if(navigationMode == FiiNote.MODE_PICTURE && span != null) {
					this.activity.setMode(3, false);
					// Same position math as the deferred branch, applied straight to the editor
					// through its zoom field and move().
					float x = (AppSettings.screenWidth - this.fitScale * span.getWidth()) / 2.0F;
					float y = (this.getHeight() - this.fitScale * span.getHeight()) / 2.0F;
					float scaleFactor = entry.scaleFactor(this.activity.viewWidth);
					float targetZoom = this.zoom * this.fitScale / scaleFactor;
					this.activity.editor.zoom = targetZoom;
					float documentX = (scaleFactor * (entry.computePadding() * targetZoom) + 14.0F) * AppSettings.density;
					float scrolledX = this.getScrollX() * -this.zoom;
					int scrollX = (int)((documentX - ((x - span.getLeft() * this.fitScale) * this.zoom + scrolledX)) / targetZoom);
					float documentY = 0.0F * AppSettings.density;
					float scrolledY = this.getScrollY() * -this.zoom;
					int scrollY = (int)((documentY - ((y - span.getTop() * this.fitScale) * this.zoom + scrolledY)) / targetZoom);
					this.activity.editor.move(scrollX, scrollY, true);
				}
			}

			// With currentPage null, both dispatchTouchEvent and onDraw do nothing until openSpan
			// runs again.
			if(this.currentSpan != null) {
				this.currentSpan = null;
			}

			this.currentPage = null;
			this.rightItem = null;
			this.leftItem = null;
			this.loadingPage = null;
			this.rightPage = null;
			this.leftPage = null;
		}

	}

	/**
	 * Accepts the element when it, or for type 60 the image found inside the group, is a type 9
	 * media element with path2 set, nonzero pathWidth, non-empty bounds, a non-video mime type and
	 * an existing file. currentSpan becomes the element itself, so a whole group is shown. The
	 * zero-size checks also keep the fitScale division finite.
	 */
	private boolean selectSpan(DrawElement element) {
		DrawElement target;
		if(element.type == 60) {
			target = ((GroupElement)element).findImageElement();
			if(target == null) {
				return false;
			}
		} else {
			target = element;
		}

		if(target.type == 9 && ((MediaElement)target).path2 != null && ((MediaElement)target).pathWidth != 0 && target.bounds.width() != 0.0F && target.bounds.height() != 0.0F) {
			String mimeType = this.activity.mimeResolver.getMimeType(FileUtils.extensionOf(((MediaElement)target).getImagePath()));
			if(mimeType != null && mimeType.startsWith("video")) {
				return false;
			}

			if(((MediaElement)target).resolveFile(this.currentPage).exists()) {
				this.currentSpan = (Bounded)element;
				this.fitScale = Math.min((float)AppSettings.screenWidth / this.currentSpan.getWidth(), (float)this.getHeight() / this.currentSpan.getHeight());
				return true;
			}
		}

		return false;
	}

	/**
	 * Same test as selectSpan, but against the page held in AppSettings.pendingNote during a
	 * swipe, and the result fills the left or right neighbour fields instead of the current ones.
	 */
	private boolean selectSpanSide(DrawElement element, boolean isPreviousSide) {
		DrawElement target;
		if(element.type == 60) {
			target = ((GroupElement)element).findImageElement();
			if(target == null) {
				return false;
			}
		} else {
			target = element;
		}

		if(target.type == 9 && ((MediaElement)target).path2 != null && ((MediaElement)target).pathWidth != 0 && target.bounds.width() != 0.0F && target.bounds.height() != 0.0F) {
			String mimeType = this.activity.mimeResolver.getMimeType(FileUtils.extensionOf(((MediaElement)target).getImagePath()));
			if(mimeType != null && mimeType.startsWith("video")) {
				return false;
			}

			if(((MediaElement)target).resolveFile(AppSettings.pendingNote).exists()) {
				if(isPreviousSide) {
					this.leftItem = AppSettings.pendingNote;
					this.leftSpan = (Bounded)element;
					this.leftSpanScale = Math.min((float)AppSettings.screenWidth / this.leftSpan.getWidth(), (float)this.getHeight() / this.leftSpan.getHeight());
				} else {
					this.rightItem = AppSettings.pendingNote;
					this.rightSpan = (Bounded)element;
					this.rightSpanScale = Math.min((float)AppSettings.screenWidth / this.rightSpan.getWidth(), (float)this.getHeight() / this.rightSpan.getHeight());
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Returns false when there is no neighbour on that side, so the caller snaps back. Otherwise
	 * it slides swipeOffset to a full view width. With width 1080 and offset -300, a previous-side
	 * slide covers -1080 + 300 = -780.
	 */
	private boolean startSlide(NoteEntry entry, Bounded span, float scale, int velocity, boolean isPreviousSide) {
		if(entry == null && span == null) {
			return false;
		} else {
			int scrollStart = this.swipeOffset;
			int scrollDistance;
			if(isPreviousSide) {
				scrollDistance = -this.getWidth() - scrollStart;
			} else {
				scrollDistance = this.getWidth() - scrollStart;
			}

			// The offset is already at full width, so the neighbour loads at once without
			// animation.
			if(scrollDistance == 0) {
				this.loadPicture(entry, span, scale, isPreviousSide);
			} else {
				int screenWidth = AppSettings.screenWidth;
				int halfWidth = screenWidth / 2;
				// Trace for distance 780 on a 1080 screen: factor 0.722, the sine term is about
				// 0.105, friction about 596. A velocity of 2000 gives round(298.2) * 4 = 1192 ms,
				// capped at 650; with zero velocity, (0.722 + 3) * 100 = 372 ms.
				float distanceFactor = Math.min(1.0F, 1.0F * Math.abs(scrollDistance) / screenWidth);
				float friction = (float)halfWidth * (float)Math.sin((float)((distanceFactor - 0.5F) * 0.4712389167638204));
				friction += (float)halfWidth;
				int speed = Math.abs(velocity);
				int duration;
				if(speed > 0) {
					duration = Math.round(1000.0F * Math.abs(friction / speed)) * 4;
				} else {
					duration = (int)(((float)Math.abs(scrollDistance) / screenWidth + 3.0F) * 100.0F);
				}

				duration = Math.min(duration, 650);
				this.pendingAction = null;
				if(scrollDistance != 0) {
					this.swiping = true;
					this.scroller.startScroll(scrollStart, 0, scrollDistance, 0, duration);
					this.invalidate();
				}

				// Set after startScroll; computeScroll runs it once the slide is within 10 dp of
				// its end, or when the scroller finishes.
				this.pendingAction = new RenderTask(this, entry, span, scale, isPreviousSide);
			}

			return true;
		}
	}

	/**
	 * Renders the picture into a bitmap and writes it as JPEG, returning the absolute path, or
	 * null for attachment spans or on any failure. Gallery saves get a random name in the public
	 * Pictures folder; other saves overwrite one fixed name in the temp folder.
	 */
	static String saveImage(FiiNote activity, NoteDocument entry, Bounded span, boolean saveToGallery) {
		if(span instanceof AttachmentSpan) {
			return null;
		} else {
			DrawElement mediaSpan;
			if(span instanceof MediaElement) {
				mediaSpan = (DrawElement)span;
			} else if(span instanceof GroupElement) {
				mediaSpan = ((GroupElement)span).findImageElement();
				// A group counts as an image only when its bounds equal the inner image's bounds;
				// otherwise no border is trimmed.
				if(mediaSpan == null || !((GroupElement)span).bounds.equals(mediaSpan.bounds)) {
					mediaSpan = null;
				}
			} else {
				mediaSpan = null;
			}

			// leave a one pixel border around unrotated images
			float margin = 0.0F;
			if(mediaSpan != null) {
				float[] matrixArray = new float[9];
				mediaSpan.matrix.getValues(matrixArray);
				// Index 1 of Matrix.getValues is the x skew term; zero means the image is not
				// rotated.
				if(matrixArray[1] == 0.0F) {
					margin = 1.0F * AppSettings.density;
				}
			}

			CachedBitmap result = null;

			try {
				// The margin is taken from both sides: a 400 by 300 span at density 2 requests 396
				// by 296.
				result = BitmapCache.acquire((int)(span.getWidth() - 2.0F * margin), (int)(span.getHeight() - 2.0F * margin), 0, 0);
				if(result == null) {
					return null;
				}

				// A scale other than 1 means the cache returned a reduced bitmap; the border is
				// dropped and the full span size is requested again.
				if(result.scale != 1 && margin != 0.0F) {
					result.bitmap.recycle();
					margin = 0.0F;
					result = BitmapCache.acquire((int)(span.getWidth() - margin), (int)(span.getHeight() - margin), 0, 0);
					if(result == null) {
						return null;
					}
				}

				Bitmap bitmap = result.bitmap;
				// Drawing at 1 over scale lets a reduced bitmap still cover the whole span.
				float scaleFactor = 1.0F / (float)result.scale;
				Path mask = new Path();
				// The OR forces full alpha, so the JPEG background is opaque.
				int backgroundColor = entry.getContrastColor() | 0xff000000;
				bitmap.eraseColor(backgroundColor);
				ColorRegistry.primary.renderPaints.backgroundPaint.setColor(backgroundColor);
				Canvas canvas = new Canvas(bitmap);
				canvas.save();
				canvas.scale(scaleFactor, scaleFactor);
				// Moves the span's top-left corner, inset by the margin, to the bitmap origin.
				canvas.translate(-span.getLeft() - margin, -span.getTop() - margin);
				if(!(span instanceof MediaElement)) {
					span.draw(activity, ColorRegistry.primary, canvas, entry.storageId, entry.pageName);
				} else if(!entry.body.drawExcluding(activity, entry, (MediaElement)span, ColorRegistry.primary, canvas, mask)) {
					return null;
				}

				canvas.restore();
				// Non-premium users get a right-aligned text mark, inset 3 text-scale units from
				// the bottom-right corner and lifted by the font descent.
				if(!AppSettings.isPremium(activity)) {
					TextPaint textPaint = new TextPaint(1);
					textPaint.setTextAlign(Paint.Align.RIGHT);
					textPaint.setColor(-65536);
					String watermark = AppSettings.watermarkText;
					textPaint.setTextSize(8.0F * AppSettings.textScale);
					Paint.FontMetrics metrics = textPaint.getFontMetrics();
					float textX = (float)bitmap.getWidth() - 3.0F * AppSettings.textScale;
					float textY = (float)bitmap.getHeight() - 3.0F * AppSettings.textScale - metrics.descent;
					canvas.drawText(watermark, textX, textY, textPaint);
				}

				File destinationDirectory;
				if(saveToGallery) {
					destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				} else {
					destinationDirectory = StoragePaths.getTempFile();
				}

				destinationDirectory.mkdirs();
				// The temp folder is emptied before every write, so a non-gallery save only ever
				// leaves the newest file there.
				FileUtils.clearDir(StoragePaths.getTempFile());
				File outputFile = new File(destinationDirectory, saveToGallery ? NoteEntry.randomKey() + ".jpg" : "fiinote_pic_temp.jpg");
				if(BitmapCache.saveBitmap(bitmap, outputFile, null)) {
					// Makes the file readable by all apps; setReadable(boolean, boolean) needs API
					// level 9.
					if(Build.VERSION.SDK_INT >= 9) {
						outputFile.setReadable(true, false);
					}

					return outputFile.getAbsolutePath();
				}

				return null;
			} finally {
				// The bitmap is recycled on every path, success included; callers receive only the
				// file path.
				if(result != null) {
					result.bitmap.recycle();
				}

			}
		}
	}

	/**
	 * Finds the picture before currentSpan in order: earlier attachments from the current one
	 * backward, then body elements from the current element's next toward the tail (from the head
	 * when the current span is an attachment), and otherwise the previous note in the folder.
	 */
	final void prepareLeftPage() {
		if(this.currentPage != null) {
			this.leftSpan = null;
			this.leftPage = null;
			this.leftItem = null;
			if(this.currentSpan != null && this.currentSpan instanceof AttachmentSpan && this.currentPage.text != null) {
				AttachmentSpan[] attachments = this.currentPage.text.getSpans(0, this.currentPage.text.length(), AttachmentSpan.class);
				int i;
				// For attachments [a0, a1, a2] with a2 current, the loop stops with i = 1, and the
				// next loop checks a1, then a0. An attachment that is not in the list leaves i =
				// -1, and the search falls through to the body.
				for(i = attachments.length - 1; i >= 0; --i) {
					if(attachments[i] == this.currentSpan) {
						--i;
						break;
					}
				}

				for(; i >= 0; --i) {
					if(attachments[i].resolveFile(this.currentPage).exists()) {
						this.leftItem = this.currentPage;
						this.leftSpan = attachments[i];
						this.leftSpanScale = Math.min(AppSettings.screenWidth / attachments[i].getWidth(), this.getHeight() / attachments[i].getHeight());
						break;
					}
				}
			}

			if(this.currentSpan != null && this.leftSpan == null) {
				ItemNode node = this.currentSpan instanceof DrawElement ? ((DrawElement)this.currentSpan).next : this.currentPage.body.head;
				while(node != null) {
					DrawElement element = (DrawElement)node;
					DrawElement target;
					if(element.type == 60) {
						target = ((GroupElement)element).findImageElement();
					} else {
						target = element;
					}

					if(target != null && target.type == 9 && ((MediaElement)target).path2 != null && ((MediaElement)target).pathWidth != 0 && target.bounds.width() != 0.0F && target.bounds.height() != 0.0F) {
						String mimeType = this.activity.mimeResolver.getMimeType(FileUtils.extensionOf(((MediaElement)target).getImagePath()));
						// Same acceptance rule as selectSpan, written out here so it can be
						// checked without changing currentSpan.
						if((mimeType == null || !mimeType.startsWith("video")) && ((MediaElement)target).resolveFile(this.currentPage).exists()) {
							this.leftItem = this.currentPage;
							this.leftSpan = (Bounded)element;
							this.leftSpanScale = Math.min(AppSettings.screenWidth / this.leftSpan.getWidth(), this.getHeight() / this.leftSpan.getHeight());
							break;
						}
					}

					node = element.next;
				}
			}

			if(this.leftSpan == null) {
				// Falls back to the previous note entry only when the current page has no earlier
				// picture; its picture is found later, during the swipe, in onDraw.
				this.leftPage = NoteStorage.storeForPath(AppSettings.currentFolder).findPrevious(NoteStorage.stripFolder(AppSettings.currentFolder), this.currentPage.pageName, true);
			}

		}
	}

	/**
	 * Mirror of prepareLeftPage: body elements from the current element's prev toward the head,
	 * then attachments after the current one (from index 0 when the current span is an element),
	 * and otherwise the next note in the folder.
	 */
	final void prepareRightPage() {
		int index = 0;
		if(this.currentPage != null) {
			this.rightSpan = null;
			this.rightPage = null;
			this.rightItem = null;

			if(this.currentSpan != null && this.currentSpan instanceof DrawElement) {
				for(DrawElement child = (DrawElement)((DrawElement)this.currentSpan).prev; child != null; child = (DrawElement)child.prev) {
					DrawElement target;
					if(child.type == 60) {
						target = ((GroupElement)child).findImageElement();
					} else {
						target = child;
					}

					if(target != null && target.type == 9 && ((MediaElement)target).path2 != null && ((MediaElement)target).pathWidth != 0 && target.bounds.width() != 0.0F && target.bounds.height() != 0.0F) {
						String mimeType = this.activity.mimeResolver.getMimeType(FileUtils.extensionOf(((MediaElement)target).getImagePath()));
						if((mimeType == null || !mimeType.startsWith("video")) && ((MediaElement)target).resolveFile(this.currentPage).exists()) {
							this.rightItem = this.currentPage;
							this.rightSpan = (Bounded)child;
							this.rightSpanScale = Math.min(AppSettings.screenWidth / this.rightSpan.getWidth(), this.getHeight() / this.rightSpan.getHeight());
							break;
						}
					}
				}
			}

			if(this.currentSpan != null && this.rightSpan == null && this.currentPage.text != null) {
				AttachmentSpan[] attachments = this.currentPage.text.getSpans(0, this.currentPage.text.length(), AttachmentSpan.class);
				if(this.currentSpan != null && this.currentSpan instanceof AttachmentSpan) {
					for(index = 0; index < attachments.length; ++index) {
						if(attachments[index] == this.currentSpan) {
							// Moves past the current attachment; when the current span is not
							// found, index equals the length and the attachment scan is skipped.
							++index;
							break;
						}
					}
				}

				for(; index < attachments.length; ++index) {
					if(attachments[index].resolveFile(this.currentPage).exists()) {
						this.rightItem = this.currentPage;
						this.rightSpan = attachments[index];
						this.rightSpanScale = Math.min(AppSettings.screenWidth / attachments[index].getWidth(), this.getHeight() / attachments[index].getHeight());
						break;
					}
				}
			}

			if(this.rightSpan == null) {
				this.rightPage = NoteStorage.storeForPath(AppSettings.currentFolder).findNext(NoteStorage.stripFolder(AppSettings.currentFolder), this.currentPage.pageName, true);
			}

		}
	}

	/**
	 * Only clears touching and always returns false.
	 */
	static boolean hideLeftSpan(PicView view) {
		view.touching = false;
		return false;
	}

	/**
	 * Scrollable width in unzoomed units: the larger of the fitted picture width and the visible
	 * width at the current zoom, plus the left offset. While loading, swiping or empty, it is
	 * simply the view width.
	 */
	private int getContentWidth() {
		return this.activity != null && !this.loading && !this.swiping && this.currentSpan != null ? (int)Math.max(this.currentSpan.getWidth() * this.fitScale, AppSettings.screenWidth / this.zoom) + this.getLeftOffset() : this.getWidth();
	}

	/**
	 * Lowest allowed scroll X. It is nonzero only when the fitted picture is narrower than the
	 * screen. With screen 1080 and picture 720: zoom 1 gives 0, zoom 1.25 gives 1080 * 0.25 / 1.25
	 * / 2 = 108 (visible 864 is still wider), and zoom 2 gives 360 / 2 = 180 (visible 540 is
	 * narrower).
	 */
	private int getLeftOffset() {
		int screenLeftOffset = 0;
		if(this.activity != null && !this.loading && !this.swiping && this.currentSpan != null) {
			int leftOffset = (int)(AppSettings.screenWidth - this.currentSpan.getWidth() * this.fitScale);
			if(leftOffset > 0) {
				if(AppSettings.screenWidth / this.zoom - this.currentSpan.getWidth() * this.fitScale > 0.0F) {
					screenLeftOffset = (int)(AppSettings.screenWidth * (this.zoom - 1.0F) / this.zoom / 2.0F);
				} else {
					screenLeftOffset = leftOffset / 2;
				}
			}
		}

		return screenLeftOffset;
	}

	/**
	 * Vertical counterpart of getLeftOffset, using the view height in place of the screen width.
	 */
	private int getTopOffset() {
		int screenTopOffset = 0;

		if(this.activity != null && !this.loading && !this.swiping && this.currentSpan != null) {
			int topOffset = (int)(this.getHeight() - this.currentSpan.getHeight() * this.fitScale);
			if(topOffset > 0) {
				if(this.getHeight() / this.zoom - this.currentSpan.getHeight() * this.fitScale > 0.0F) {
					screenTopOffset = (int)(this.getHeight() * (this.zoom - 1.0F) / this.zoom / 2.0F);
				} else {
					screenTopOffset = topOffset / 2;
				}
			}
		}

		return screenTopOffset;
	}

	private int getContentHeight() {
		return this.activity != null && !this.loading && !this.swiping && this.currentSpan != null ? (int)Math.max(this.currentSpan.getHeight() * this.fitScale, this.getHeight() / this.zoom) + this.getTopOffset() : this.getHeight();
	}

	/**
	 * Stops any slide and returns swipeOffset to 0 at once, without animation.
	 */
	final void resetState() {
		this.stopScroll();
		this.swipeOffset = 0;
		this.swiping = false;
	}

	/**
	 * Animates swipeOffset back to 0 over the scroller's default duration and clears pendingAction
	 * so no neighbour loads; returns whether there was an offset to undo.
	 */
	private boolean snapBack() {
		boolean retracting;
		int start = this.swipeOffset;
		int distance = -start;
		if(distance != 0) {
			this.pendingAction = null;
			if(distance != 0) {
				this.swiping = true;
				this.scroller.startScroll(start, 0, distance, 0);
				this.invalidate();
			}

			retracting = true;
		} else {
			retracting = false;
		}

		return retracting;
	}

	private void stopScroll() {
		// An interrupted swipe keeps swiping true while the offset is nonzero, so the content
		// helpers keep using the view size.
		if(this.swipeOffset == 0) {
			this.swiping = false;
		}

		this.pendingAction = null;
		this.scroller.abortAnimation();
	}

	/**
	 * Clamps the current scroll into the range from the offset to content minus extent. The upper
	 * bound is applied last, so it wins when the content is smaller than the view.
	 */
	public final void clampScroll() {
		this.stopScroll();
		int minX = this.getLeftOffset();
		int minY = this.getTopOffset();
		int contentWidth = this.getContentWidth();
		int contentHeight = this.getContentHeight();
		float verticalExtent = (float) this.computeVerticalScrollExtent();
		int scrollY = this.getScrollY();
		int maxScrollY = (int)((float)contentHeight - verticalExtent);
		int targetY = scrollY >= minY ? scrollY : minY;
		if(targetY > maxScrollY) {
			targetY = maxScrollY;
		}

		float horizontalExtent = (float) this.computeHorizontalScrollExtent();
		int scrollX = this.getScrollX();
		int maxScrollX = (int)((float)contentWidth - horizontalExtent);
		int targetX = scrollX >= minX ? scrollX : minX;
		this.scrollTo(targetX <= maxScrollX ? targetX : maxScrollX, targetY);
	}

	/**
	 * Callers update zoom first (double tap multiplies it by 2, then passes factor 2). The scroll
	 * then moves by focus * (factor - 1) / zoom to keep the focus point in place: focus 540 at new
	 * zoom 2 shifts by 270, then clamps as in clampScroll.
	 */
	public final void zoomAt(float factor, int focusX, int focusY) {
		this.stopScroll();
		int minX = this.getLeftOffset();
		int minY = this.getTopOffset();
		int contentHeight = this.getContentHeight();
		int contentWidth = this.getContentWidth();
		float verticalExtent = (float) this.computeVerticalScrollExtent();
		int scrollY = (int)((float)this.getScrollY() + (float)focusY * (factor - 1.0F) / this.zoom);
		int maxScrollY = (int)((float)contentHeight - verticalExtent);
		int targetY = scrollY >= minY ? scrollY : minY;
		if(targetY > maxScrollY) {
			targetY = maxScrollY;
		}

		float horizontalExtent = (float) this.computeHorizontalScrollExtent();
		int scrollX = (int)((float)this.getScrollX() + (float)focusX * (factor - 1.0F) / this.zoom);
		int maxScrollX = (int)((float)contentWidth - horizontalExtent);
		int targetX = scrollX >= minX ? scrollX : minX;
		this.scrollTo(targetX <= maxScrollX ? targetX : maxScrollX, targetY);
	}

	/**
	 * Adds edit (drawn elements only), save, save as and an arrow entry whose label depends on
	 * whether the picture is an attachment; the item ids match onMenuItem. It then restarts the
	 * delayed longPressTask.
	 */
	public final void showMenu(ContextMenu menu) {
		if(this.currentSpan != null) {
			if(this.currentSpan != null && this.currentSpan instanceof DrawElement) {
				menu.add(0, 32, 0, R.string.menu_common_edit);
			}

			menu.add(0, 33, 0, R.string.menu_common_save);
			menu.add(0, 34, 0, R.string.menu_common_saveas);
			menu.add(0, 36, 0, MenuScrollView.buildArrowLabel(this.activity, this.currentSpan == null || !(this.currentSpan instanceof DrawElement)));
			this.contextMenu = menu;
			this.clearPending(this);
			if(this.currentSpan != null) {
				this.postDelayed(this.longPressTask, 500L);
			}
		}

	}

	/**
	 * Entry point from the editor: shows span from the currently open note. A zero width or height
	 * closes the viewer at once without navigating, which also prevents a division by zero in
	 * fitScale.
	 */
	public final void openSpan(Bounded span) {
		this.loading = false;
		this.currentPage = AppSettings.currentNote;
		this.currentSpan = span;
		this.prepareLeftPage();
		this.prepareRightPage();
		float spanWidth = span.getWidth();
		float spanHeight = span.getHeight();
		if(spanWidth != 0.0F && spanHeight != 0.0F) {
			// Drops any page left over from an earlier swipe before the neighbours are used.
			AppSettings.pendingPath = null;
			AppSettings.pendingNote = null;
			this.fitScale = Math.min((float)AppSettings.screenWidth / spanWidth, (float)this.getHeight() / spanHeight);
			this.centerX = (float)(AppSettings.screenWidth / 2);
			this.reverseAnim = false;
			this.animDuration = 300L;
			// Starts the 300 ms opening flip; ready stays false until onDraw reaches full
			// progress.
			this.animStart = System.currentTimeMillis();
			this.ready = false;
			this.zoom = 1.0F;
			this.zoomed = false;
			this.touching = false;
			this.scrollTo(0, 0);
			this.invalidate();
			this.activity.refreshLayout();
			this.activity.editor.pageBar.hidePanel(false);
			this.setVisibility(View.VISIBLE);
		} else {
			this.closePicView(false, 0, true);
		}

	}

	/**
	 * Handles the ids added by showMenu, plus 35, which passes sharePath to the scanned-text
	 * handler. Returns false for any other id so it can be handled elsewhere.
	 */
	public final boolean onMenuItem(int itemId) {
		boolean result = true;
		switch(itemId) {
		case 32:
			if(this.currentSpan != null) {
				this.closePicView(true, FiiNote.MODE_PICTURE, true);
			}
			break;
		case 33:
		// Save and save as share one path; only item 34 passes true as the gallery flag.
		case 34:
			showPicDialog(this.activity, this.currentPage, this.currentSpan, itemId == 34);
			break;
		case 35:
			EditorIntentHandler.handleScannedText(this.activity, this.sharePath);
			break;
		case 36:
			if(this.currentSpan != null) {
				// Drawn elements are selected as elements and attachments as spans.
				this.closePicView(true, this.currentSpan instanceof DrawElement ? FiiNote.MODE_ELEMENT : FiiNote.MODE_SPAN, true);
			}
			break;
		default:
			result = false;
		}

		return result;
	}

	/**
	 * Scrolls by the deltas, clamped to the offset and content limits, where the upper limit is
	 * never below 0. Returns true only when both axes ended on a limit; the drag code then resets
	 * the fling tracker so a release against the walls does not fling.
	 */
	public final boolean moveScroll(int deltaX, int deltaY) {
		boolean xClamped = true;
		int horizontalExtent = this.computeHorizontalScrollExtent();
		int verticalExtent = this.computeVerticalScrollExtent();
		int scrollX = this.getScrollX();
		int scrollY = this.getScrollY();
		int maxX = Math.max(this.getContentWidth() - horizontalExtent, 0);
		int maxY = Math.max(this.getContentHeight() - verticalExtent, 0);
		int minX = this.getLeftOffset();
		int minY = this.getTopOffset();
		int newX = scrollX + deltaX;
		int newY = scrollY + deltaY;
		boolean xClamped_Min = false;
		int xTarget;
		int yTarget;
		if(newX < minX) {
			xTarget = minX;
			xClamped_Min = true;
		} else {
			xTarget = newX;
		}

		boolean xClamped_Max;
		if(xTarget > maxX) {
			xTarget = maxX;
			xClamped_Max = true;
		} else {
			xClamped_Max = false;
		}

		boolean yClamped_Min = false;
		if(newY < minY) {
			yTarget = minY;
			yClamped_Min = true;
		} else {
			yTarget = newY;
		}

		boolean yClamped_Max;
		if(yTarget > maxY) {
			yTarget = maxY;
			yClamped_Max = true;
		} else {
			yClamped_Max = false;
		}

		super.scrollTo(xTarget, yTarget);
		if(!xClamped_Min && !xClamped_Max || !yClamped_Min && !yClamped_Max) {
			xClamped = false;
		}

		return xClamped;
	}

	public final void hide() {
		this.closePicView(false, 0, true);
	}

	/**
	 * The scroller runs in zoomed pixels: position and limits are multiplied by zoom here and
	 * divided again in computeScroll. The velocity on an axis is zeroed when the position is
	 * already past the limit it points toward.
	 */
	public final void fling(int velocityX, int velocityY) {
		int horizontalExtent = this.computeHorizontalScrollExtent();
		int verticalExtent = this.computeVerticalScrollExtent();
		int scrollX = (int)((float)this.getScrollX() * this.zoom);
		int scrollY = (int)((float)this.getScrollY() * this.zoom);
		int maxX = (int)Math.max(0.0F, ((float)this.getContentWidth() - horizontalExtent) * this.zoom);
		int maxY = Math.max(0, (int)(((float)this.getContentHeight() - verticalExtent) * this.zoom));
		int clampedVelocityX;
		if((velocityX <= 0 || scrollX <= maxX) && (velocityX >= 0 || scrollX >= 0)) {
			clampedVelocityX = velocityX;
		} else {
			clampedVelocityX = 0;
		}

		int clampedVelocityY;
		if((velocityY <= 0 || scrollY <= maxY) && (velocityY >= 0 || scrollY >= 0)) {
			clampedVelocityY = velocityY;
		} else {
			clampedVelocityY = 0;
		}

		this.scroller.fling(scrollX, scrollY, clampedVelocityX, clampedVelocityY, 0, maxX, 0, maxY);
	}

	/**
	 * Called on a tap while no picture is interactive. With no picture it closes and navigates.
	 * For a media element on the open note it plays the 400 ms closing flip back into the editor,
	 * and onDraw closes the view when that ends. In any other case it closes at once.
	 */
	public final void finishSwipe() {
		if(this.currentPage != null) {
			if(this.currentSpan == null) {
				this.closePicView(true, 0, true);
			} else if(this.currentPage == AppSettings.currentNote && this.currentSpan instanceof MediaElement) {
				AppSettings.pendingPath = null;
				AppSettings.pendingNote = null;
				this.rightItem = null;
				this.leftItem = null;
				this.loadingPage = null;
				this.rightPage = null;
				this.leftPage = null;
				this.resetState();
				this.reverseAnim = true;
				this.animDuration = 400L;
				this.animStart = System.currentTimeMillis();
				this.ready = false;
				this.invalidate();
				this.activity.editor.invalidate();
			} else {
				this.closePicView(true, 0, true);
			}
		}

	}

	@Override
	protected int computeHorizontalScrollExtent() {
		// Visible width in unzoomed units, rounded: screen 1080 at zoom 2 gives 540.
		return this.activity == null ? this.getWidth() : (int)((float)AppSettings.screenWidth / this.zoom + 0.5F);
	}

	@Override
	public void computeScroll() {
		// In slide mode, the scroller's x is the swipe offset, and pendingAction runs once the
		// slide is within 10 dp of its end so loading overlaps the last frames. In fling mode, the
		// zoomed position is divided by zoom and applied through moveScroll so it stays clamped.
		if(this.scroller != null && this.scroller.computeScrollOffset()) {
			int currentX;
			if(this.swiping) {
				int currentOffset = this.swipeOffset;
				currentX = this.scroller.getCurrX();
				if(currentOffset != currentX) {
					this.swipeOffset = currentX;
					if(this.pendingAction != null && Math.abs(this.scroller.getFinalX() - this.scroller.getCurrX()) < 10.0F * AppSettings.density) {
						this.pendingAction.run();
						this.pendingAction = null;
					}
				}
			} else {
				this.pendingAction = null;
				currentX = this.getScrollX();
				int currentY = this.getScrollY();
				int newX = (int)((float)this.scroller.getCurrX() / this.zoom);
				int newY = (int)((float)this.scroller.getCurrY() / this.zoom);
				if(currentX != newX || currentY != newY) {
					this.moveScroll(newX - currentX, newY - currentY);
				}
			}

			this.invalidate();
		} else {
			// The scroller finished: a slide too short to pass the 10 dp check runs its action
			// here, then swiping ends.
			if(this.swiping) {
				if(this.pendingAction != null) {
					this.pendingAction.run();
				}

				this.swiping = false;
			}

			this.pendingAction = null;
		}

	}

	@Override
	public int computeVerticalScrollExtent() {
		// Visible height in unzoomed units, rounded like the horizontal extent.
		return this.activity == null ? this.getHeight() : (int)((float)this.getHeight() / this.zoom + 0.5F);
	}

	/**
	 * Cancels the pending press and tap messages and sets the no-gesture marker, so moves are
	 * ignored until a new ACTION_DOWN.
	 */
	public final void reset() {
		this.handler.removeMessages(2);
		this.handler.removeMessages(3);
		this.doubleTapPending = false;
		this.pressing = true;
		this.touching = false;
		this.lastTouchX = -2147483648;
		this.pressedButton = 0;
		this.resetState();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(this.currentPage != null && this.getVisibility() != View.INVISIBLE && this.ready) {
			if(!this.loading && this.currentSpan != null) {
				if(this.gestureHelper.handleTouch(event)) {
					return true;
				} else {
					int action = event.getAction();
					if(action == MotionEvent.ACTION_DOWN) {
						// The button rectangles are in scrolled coordinates, so the scroll is
						// added to the touch position before testing.
						if(this.closeRect.contains((int)event.getX() + this.getScrollX(), (int)event.getY() + this.getScrollY())) {
							this.pressedButton = 1;
							this.invalidate();
							return true;
						}

						if(this.menuRect.contains((int)event.getX() + this.getScrollX(), (int)event.getY() + this.getScrollY())) {
							this.pressedButton = 2;
							this.invalidate();
							return true;
						}

						this.pressedButton = 0;
					}

					if(this.pressedButton != 0) {
						if(action == MotionEvent.ACTION_MOVE) {
							if(this.pressedButton == 1) {
								if(!this.closeRect.contains((int)event.getX() + this.getScrollX(), (int)event.getY() + this.getScrollY())) {
									// The finger left the pressed button; -1 keeps consuming the
									// gesture but makes ACTION_UP do nothing.
									this.pressedButton = -1;
									this.invalidate();
								}
							} else if(this.pressedButton == 2 && !this.menuRect.contains((int)event.getX() + this.getScrollX(), (int)event.getY() + this.getScrollY())) {
								this.pressedButton = -1;
								this.invalidate();
							}
						} else if(action == MotionEvent.ACTION_UP) {
							if(this.pressedButton == 1) {
								this.closePicView(true, FiiNote.MODE_PICTURE, true);
							} else if(this.pressedButton == 2 && this.currentSpan != null) {
								// The right button opens the span's link when it has one,
								// otherwise the context menu, matching the icon chosen in onDraw.
								String url = this.currentSpan.getLinkUrl();
								if(url != null) {
									this.activity.sectionValues.openPath(url);
								} else {
									this.activity.openContextMenu(this);
								}
							}

							this.pressedButton = 0;
							this.invalidate();
						} else if(action == MotionEvent.ACTION_CANCEL) {
							this.pressedButton = 0;
							this.invalidate();
						}

						return true;
					} else {
						this.pressedButton = 0;
						int rawX = (int)event.getRawX();
						int rawY = (int)event.getRawY();
						if(this.activity.velocityTracker == null) {
							this.activity.velocityTracker = VelocityTracker.obtain();
						}

						this.activity.velocityTracker.addMovement(event);
						if(action == MotionEvent.ACTION_DOWN) {
							this.pointerId = android.support.v4.view.MotionEventCompat.getPointerId(event, 0);
							// A tap message still queued means this press follows a tap within 180
							// ms, so it becomes a double tap.
							if(this.handler.hasMessages(3)) {
								this.handler.removeMessages(3);
								this.doubleTapPending = true;
							} else {
								this.doubleTapPending = false;
							}

							// Largest scroll positions, never below the current ones, used for the
							// right-edge test.
							int maxX = Math.max(this.getScrollX(), this.getContentWidth() - this.computeHorizontalScrollExtent());
							int maxY = Math.max(this.getScrollY(), this.getContentHeight() - this.computeVerticalScrollExtent());
							int leftOffset = this.getLeftOffset();
							// A touch during a fling stops it and becomes a drag straight away,
							// with no tap or press.
							if(!this.scroller.isFinished()) {
								this.dragging = true;
								this.pressing = false;
								this.stopScroll();
							} else {
								this.pressing = true;
								this.dragging = false;
								// Message 2 fires after 480 ms unless the finger leaves the slop
								// or lifts first.
								Message selectMsg = this.handler.obtainMessage(2, (int)event.getX(), (int)event.getY());
								this.handler.sendMessageDelayed(selectMsg, 480L);
							}

							this.suppressTouch = this.activity.isLocked();
							this.atRightEdge = false;
							this.atLeftEdge = false;
							this.pagingActive = false;
							this.downX = this.lastTouchX = rawX;
							this.downY = this.lastTouchY = rawY;
							AppSettings.flingTracker.reset();
							AppSettings.flingTracker.addSample(rawX, rawY, event.getEventTime());
							// When the content can scroll, or a fling was stopped, the gesture
							// pans and records which edges it started at. Otherwise any horizontal
							// movement swipes between pictures, unless the activity is locked.
							if(!this.pressing || maxY > 0 || maxX > 0) {
								this.touching = true;
								if(this.pressing) {
									if(this.getScrollX() <= leftOffset) {
										this.atLeftEdge = true;
									}

									if(this.getScrollX() >= maxX - 2) {
										this.atRightEdge = true;
									}
								}
							} else if(!this.suppressTouch) {
								this.pagingActive = true;
							}
						} else {
							try {
								if(this.lastTouchX == -2147483648) {
									return true;
								}

								if(action == MotionEvent.ACTION_MOVE) {
									// Leaving the slop in either axis cancels the pending press
									// message.
									if(this.pressing && (Math.abs(rawX - this.downX) > this.activity.touchSlop || Math.abs(rawY - this.downY) > this.activity.touchSlop)) {
										this.handler.removeMessages(2);
										this.pressing = false;
									}

									if(!this.pagingActive) {
										if(!this.dragging) {
											// Horizontal dragging starts only when moving away
											// from an edge the content is not already at. Vertical
											// dragging starts when vertical travel exceeds half
											// the horizontal travel and passes the slop. With
											// atLeftEdge set and the finger 30 px right of a 16 px
											// slop, neither holds, so the move is left for the
											// swipe test below.
											if(!this.atLeftEdge && rawX > this.downX + this.activity.touchSlop || !this.atRightEdge && rawX < this.downX - this.activity.touchSlop) {
												this.dragging = true;
												this.pressing = false;
											} else if(Math.abs(rawY - this.downY) > Math.abs(rawX - this.downX) * 0.5F && (rawY - this.downY > this.activity.touchSlop || rawY - this.downY < -this.activity.touchSlop)) {
												this.dragging = true;
												this.pressing = false;
											}
										}

										AppSettings.flingTracker.addSample(rawX, rawY, event.getEventTime());
										// horizontal scrolling only once a drag started away from a page edge
										int scrollDeltaX = this.dragging && (!this.atLeftEdge || !this.atRightEdge) ? (int)((float)(this.lastTouchX - rawX) / this.zoom) : 0;
										// Finger deltas are divided by zoom because scroll
										// positions are in unzoomed units.
										int scrollDeltaY = (int)((float)(this.lastTouchY - rawY) / this.zoom);
										if(!this.pressing && this.moveScroll(scrollDeltaX, scrollDeltaY)) {
											AppSettings.flingTracker.reset();
										}

										this.lastTouchY = rawY;
										this.lastTouchX = rawX;
									}

									// A swipe starts once the press is over and the activity is
									// not locked, when already paging or when a non-dragging
									// finger passes the slop toward an edge the content sits at.
									// The raw delta, not divided by zoom, goes into swipeOffset.
									if(!this.pressing && !this.suppressTouch && (this.pagingActive || !this.dragging && (this.atLeftEdge && rawX > this.downX + this.activity.touchSlop || this.atRightEdge && rawX < this.downX - this.activity.touchSlop))) {
										int swipeDelta = this.lastTouchX - rawX;
										this.swiping = true;
										this.swipeOffset += swipeDelta;
										this.invalidate();
										this.lastTouchX = rawX;
										this.pagingActive = true;
										this.touching = false;
									}
								} else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
									this.handler.removeMessages(2);
									this.touching = false;
									this.lastTouchX = -2147483648;
									if(!this.pressing) {
										// A swipe changes picture when it is a fling in the
										// direction of travel, or when it covers more than 40
										// percent of the screen (432 px on a 1080 px screen). When
										// startSlide finds no neighbour, or neither holds, the
										// offset snaps back.
										if(this.pagingActive) {
											VelocityTracker tracker = this.activity.velocityTracker;
											tracker.computeCurrentVelocity(1000, this.activity.maxFlingVelocity);
											int velocityX = (int)android.support.v4.view.VelocityTrackerCompat.getXVelocity(tracker, this.pointerId);
											int deltaX = rawX - this.downX;
											if(Math.abs(deltaX) > this.activity.minFlingDistance && Math.abs(velocityX) > this.activity.minFlingVelocity) {
												if(deltaX > 0) {
													if(velocityX <= 0 || !this.startSlide(this.leftPage, this.leftSpan, this.leftSpanScale, velocityX, true)) {
														this.snapBack();
													}
												} else if(velocityX >= 0 || !this.startSlide(this.rightPage, this.rightSpan, this.rightSpanScale, velocityX, false)) {
													this.snapBack();
												}
											} else if(Math.abs(deltaX) > AppSettings.screenWidth * 0.4F) {
												// For deltaX > 0, the left neighbour is tried;
												// snapBack runs only when that fails, because the
												// second clause is then true. deltaX < 0 mirrors
												// this on the right.
												if((deltaX <= 0 || !this.startSlide(this.leftPage, this.leftSpan, this.leftSpanScale, velocityX, true)) && (deltaX >= 0 || !this.startSlide(this.rightPage, this.rightSpan, this.rightSpanScale, velocityX, false))) {
													this.snapBack();
												}
											} else {
												this.snapBack();
											}

											this.invalidate();
										} else {
											// A release after panning flings from the fling
											// tracker. The x velocity counts only for horizontal
											// drags, and both velocities are negated because the
											// content scrolls against the finger.
											AppSettings.flingTracker.computeVelocity(AppSettings.maxFlingVelocity);
											int velocityY = AppSettings.flingTracker.getVelocityY();
											int velocityX = 0;
											if(this.dragging && (!this.atLeftEdge || !this.atRightEdge)) {
												velocityX = AppSettings.flingTracker.getVelocityX();
											}

											if(Math.abs(velocityX) > AppSettings.minFlingDistance || Math.abs(velocityY) > AppSettings.minFlingDistance) {
												this.fling(-velocityX, -velocityY);
											}

											this.invalidate();
										}
									} else if(this.doubleTapPending) {
										// screenFit fills the screen width. Below 90 percent of
										// it, the zoom jumps to width fit at the top-left;
										// otherwise it doubles around the screen centre. For a
										// picture 540 wide on a 1080 screen with fitScale 1.5: 1.5
										// / 2 = 0.75, so zoom becomes 1.333; the next double tap
										// sees 1.0 and doubles to 2.667.
										if(this.currentSpan != null && this.currentSpan.getWidth() > 0.0F && AppSettings.screenWidth > 0) {
											float screenFit = (float)AppSettings.screenWidth / this.currentSpan.getWidth();
											float currentZoom = this.fitScale * this.zoom;
											if(currentZoom / screenFit < 0.9F) {
												this.zoom = screenFit / this.fitScale;
												this.scrollTo(0, 0);
												this.clampScroll();
												this.invalidate();
											} else {
												this.zoom *= 2.0F;
												this.zoomAt(2.0F, AppSettings.screenWidth / 2, AppSettings.screenHeight / 2);
												this.invalidate();
											}
										}
									} else {
										// A plain tap is held for 180 ms so that a second press
										// can turn it into a double tap.
										Message tapMsg = this.handler.obtainMessage(3, (int)event.getX(), (int)event.getY());
										this.handler.sendMessageDelayed(tapMsg, 180L);
									}
								}
							} finally {
								// The finally block also runs on the early return for the
								// no-gesture marker, so the shared tracker is always released on
								// up or cancel.
								if((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && this.activity.velocityTracker != null) {
									this.activity.velocityTracker.recycle();
									this.activity.velocityTracker = null;
								}

							}

							return true;
						}
					}
				}
			} else {
				int action = event.getAction();
				this.pressedButton = 0;
				int rawX = (int)event.getRawX();
				int rawY = (int)event.getRawY();
				if(this.activity.velocityTracker == null) {
					this.activity.velocityTracker = VelocityTracker.obtain();
				}

				this.activity.velocityTracker.addMovement(event);
				if(action == MotionEvent.ACTION_DOWN) {
					// While locked, the marker makes the rest of the gesture do nothing.
					if(this.activity.isLocked()) {
						this.lastTouchX = -2147483648;
					} else {
						this.pointerId = android.support.v4.view.MotionEventCompat.getPointerId(event, 0);
						this.stopScroll();
						this.pressing = true;
						this.dragging = false;
						this.atRightEdge = true;
						this.atLeftEdge = true;
						this.pagingActive = true;
						this.downX = this.lastTouchX = rawX;
						this.downY = this.lastTouchY = rawY;
					}
				} else {
					try {
						if(this.lastTouchX == -2147483648) {
							return true;
						}

						if(action == MotionEvent.ACTION_MOVE) {
							if(this.pressing && (Math.abs(rawX - this.downX) > this.activity.touchSlop || Math.abs(rawY - this.downY) > this.activity.touchSlop)) {
								this.pressing = false;
							}
						} else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
							this.touching = false;
							this.lastTouchX = -2147483648;
							// Only a tap that never left the slop closes or flips back through
							// finishSwipe.
							if(this.pressing) {
								this.finishSwipe();
							}
						}
					} finally {
						if((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && this.activity.velocityTracker != null) {
							this.activity.velocityTracker.recycle();
							this.activity.velocityTracker = null;
						}

					}

					return true;
				}
			}

		}
		return true;
	}

	public final void dismissMenu() {
		this.contextMenu = null;
		this.clearPending(this);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if(this.currentPage != null && this.getVisibility() != View.INVISIBLE) {
			if(!this.ready) {
				if(this.currentSpan == null) {
					return;
				}

				long animationTime = System.currentTimeMillis();
				float xOffset = (AppSettings.screenWidth - this.fitScale * this.currentSpan.getWidth()) / 2.0F;
				float yOffset = (this.getHeight() - this.fitScale * this.currentSpan.getHeight()) / 2.0F;
				// 150 ms into a 300 ms animation gives progress 0.5; the value is capped at 1.
				float progress = (float)(animationTime - this.animStart) / (float)this.animDuration;
				if(progress > 1.0F) {
					progress = 1.0F;
				}

				// Each animation frame draws the fitted picture through the RotationHelper flip
				// matrix, over a background rectangle padded by the margins, and schedules another
				// frame in 60 ms.
				if(progress < 1.0F) {
					if(this.zoom != 1.0F) {
						canvas.translate((float)this.getScrollX() * (1.0F - this.zoom), (float)this.getScrollY() * (1.0F - this.zoom));
						canvas.scale(this.zoom, this.zoom);
					}

					canvas.translate(xOffset, yOffset);
					canvas.scale(this.fitScale, this.fitScale);
					canvas.translate(-this.currentSpan.getLeft(), -this.currentSpan.getTop());
					float transitionStart;
					float transitionEnd;
					if(this.reverseAnim) {
						transitionStart = 360.0F;
						transitionEnd = 270.0F;
					} else {
						transitionStart = 270.0F;
						transitionEnd = 360.0F;
					}

					this.activity.editor.matrix.reset();
					RotationHelper.applyRotation(this.camera, transitionStart, transitionEnd, this.currentSpan.getBounds().centerX(), this.currentSpan.getBounds().centerY(), this.centerX, progress, this.activity.editor.matrix, this.reverseAnim);
					canvas.concat(this.activity.editor.matrix);
					ThemePaints.fillPaint.setColor(-15198184);
					canvas.drawRect(this.currentSpan.getLeft() - xOffset, this.currentSpan.getTop() - yOffset, this.currentSpan.getBounds().right + xOffset, this.currentSpan.getBounds().bottom + yOffset, ThemePaints.fillPaint);
					canvas.clipRect(this.currentSpan.getBounds());
					this.currentSpan.draw(this.activity, ColorRegistry.ColorPickerBinder, canvas, this.currentPage.storageId, this.currentPage.pageName);
					this.postInvalidateDelayed(60L);
					return;
				}

				// A finished closing flip tears the view down without navigating and redraws the
				// editor underneath.
				if(this.reverseAnim) {
					this.closePicView(false, 0, false);
					this.activity.editor.invalidate();
					return;
				}

				this.ready = true;
			}

			if(this.ready) {
				canvas.drawColor(-15198184);
				canvas.save();
				if(this.swipeOffset != 0) {
					// Neighbours are drawn only beyond 10 dp of offset, so a small jitter does not
					// start a load.
					if(this.swipeOffset < -10.0F * AppSettings.density) {
						if(this.leftPage != null || this.leftSpan != null) {
							if(this.leftSpan == null) {
								// The neighbour is on another page: it is requested once per file
								// name, tracked through pendingPath, and searched for its last
								// picture once AppSettings.pendingNote is set.
								if(AppSettings.pendingPath == null || !AppSettings.pendingPath.equals(this.leftPage.fileName)) {
									AppSettings.pendingPath = this.leftPage.fileName;
									AppSettings.pendingNote = null;
									PageLoadDispatcher.loadPageWithListener(this.activity.viewWidth, this.leftPage, true, null, this.currentSpan != null ? this.currentSpan.getImagePath() : null);
								}

								if(AppSettings.pendingNote != null) {
									this.leftSpan = null;
									this.leftPage = null;
									this.leftItem = null;
									if(AppSettings.pendingNote.text != null) {
										AttachmentSpan[] allSpans = AppSettings.pendingNote.text.getSpans(0, AppSettings.pendingNote.text.length(), AttachmentSpan.class);

										for(int index = allSpans.length - 1; index >= 0; --index) {
											if(allSpans[index].resolveFile(AppSettings.pendingNote).exists()) {
												this.leftItem = AppSettings.pendingNote;
												this.leftSpan = allSpans[index];
												this.leftSpanScale = Math.min((float)AppSettings.screenWidth / allSpans[index].getWidth(), (float)this.getHeight() / allSpans[index].getHeight());
												break;
											}
										}
									}

									if(this.leftSpan == null) {
										for(DrawElement child = (DrawElement)AppSettings.pendingNote.body.head; child != null && !this.selectSpanSide(child, true); child = (DrawElement)child.next) {
										}
									}
								}
							}

							if(this.leftSpan != null) {
								String path = this.leftSpan.getImagePath();
								boolean available;
								// The cache map is read under its lock; a hit draws the neighbour
								// at its own fit scale, one view width to the left of the current
								// picture.
								synchronized(BitmapCache.loader) {
									available = BitmapCache.loader.entries.get(path) != null;
								}

								NoteDocument leftDoc = this.leftItem;
								if(available) {
									this.lastDrawnKey = null;
									AppSettings.pendingPath = null;
									if(leftDoc != null) {
										canvas.save();
										canvas.translate(this.getScrollX() - this.getWidth() - this.swipeOffset, this.getScrollY());
										canvas.translate((AppSettings.screenWidth - this.leftSpanScale * this.leftSpan.getWidth()) / 2.0F, (this.getHeight() - this.leftSpanScale * this.leftSpan.getHeight()) / 2.0F);
										canvas.scale(this.leftSpanScale, this.leftSpanScale);
										canvas.translate(-this.leftSpan.getLeft(), -this.leftSpan.getTop());
										canvas.clipRect(this.leftSpan.getBounds());
										this.leftSpan.draw(this.activity, ColorRegistry.ColorPickerBinder, canvas, leftDoc.storageId, leftDoc.pageName);
										canvas.restore();
									}
								} else if(leftDoc != null) {
									// The first frame without a cached bitmap requests the file;
									// later frames for the same path draw only a hint.
									if(this.lastDrawnKey != null && this.lastDrawnKey.equals(path)) {
										NoteSwipeHandler.drawHint(this.activity, canvas, this.getScrollX() - this.getWidth() - this.swipeOffset, this.getScrollY(), this.getHeight(), leftDoc.isItalic() ? AppSettings.get((Context)null).darkColor : Color.BLACK, false);
									} else {
										this.lastDrawnKey = path;
										PageLoadDispatcher.loadFile(leftDoc.pageName, leftDoc.storageId, path, this.currentSpan != null ? this.currentSpan.getImagePath() : null);
									}
								}
							} else {
								// The neighbour page has no usable picture, so only a hint is
								// drawn in the default colour.
								NoteSwipeHandler.drawHint(this.activity, canvas, this.getScrollX() - this.getWidth() - this.swipeOffset, this.getScrollY(), this.getHeight(), ThemePaints.defaultColor, false);
							}
						}
					} else if(this.swipeOffset > 10.0F * AppSettings.density && (this.rightPage != null || this.rightSpan != null)) {
						// Mirror of the left side, except that the loaded page is searched for its
						// first picture: elements from the tail, then attachments.
						if(this.rightSpan == null) {
							if(AppSettings.pendingPath == null || !AppSettings.pendingPath.equals(this.rightPage.fileName)) {
								AppSettings.pendingPath = this.rightPage.fileName;
								AppSettings.pendingNote = null;
								PageLoadDispatcher.loadPageWithListener(this.activity.viewWidth, this.rightPage, false, null, this.currentSpan != null ? this.currentSpan.getImagePath() : null);
							}

							if(AppSettings.pendingNote != null) {
								this.rightSpan = null;
								this.rightPage = null;
								this.rightItem = null;
								for(DrawElement child = (DrawElement)AppSettings.pendingNote.body.tail; child != null && !this.selectSpanSide(child, false); child = (DrawElement)child.prev) {
								}

								if(this.rightSpan == null && AppSettings.pendingNote.text != null) {
									AttachmentSpan[] allSpans = AppSettings.pendingNote.text.getSpans(0, AppSettings.pendingNote.text.length(), AttachmentSpan.class);

									for(int index = 0; index < allSpans.length; ++index) {
										if(allSpans[index].resolveFile(AppSettings.pendingNote).exists()) {
											this.rightItem = AppSettings.pendingNote;
											this.rightSpan = allSpans[index];
											this.rightSpanScale = Math.min((float)AppSettings.screenWidth / allSpans[index].getWidth(), (float)this.getHeight() / allSpans[index].getHeight());
											break;
										}
									}
								}
							}
						}

						if(this.rightSpan != null) {
							String path = this.rightSpan.getImagePath();
							boolean available;
							synchronized(BitmapCache.loader) {
								available = BitmapCache.loader.entries.get(path) != null;
							}

							NoteDocument rightDoc = this.rightItem;
							if(available) {
								this.lastDrawnKey = null;
								AppSettings.pendingPath = null;
								if(rightDoc != null) {
									canvas.save();
									canvas.translate(this.getScrollX() + this.getWidth() - this.swipeOffset, this.getScrollY());
									canvas.translate((AppSettings.screenWidth - this.rightSpanScale * this.rightSpan.getWidth()) / 2.0F, (this.getHeight() - this.rightSpanScale * this.rightSpan.getHeight()) / 2.0F);
									canvas.scale(this.rightSpanScale, this.rightSpanScale);
									canvas.translate(-this.rightSpan.getLeft(), -this.rightSpan.getTop());
									canvas.clipRect(this.rightSpan.getBounds());
									this.rightSpan.draw(this.activity, ColorRegistry.ColorPickerBinder, canvas, rightDoc.storageId, rightDoc.pageName);
									canvas.restore();
								}
							} else if(rightDoc != null) {
								if(this.lastDrawnKey != null && this.lastDrawnKey.equals(path)) {
									NoteSwipeHandler.drawHint(this.activity, canvas, this.getScrollX() + this.getWidth() - this.swipeOffset, this.getScrollY(), this.getHeight(), rightDoc.isItalic() ? AppSettings.get((Context)null).darkColor : Color.BLACK, false);
								} else {
									this.lastDrawnKey = path;
									PageLoadDispatcher.loadFile(rightDoc.pageName, rightDoc.storageId, path, this.currentSpan != null ? this.currentSpan.getImagePath() : null);
								}
							}
						} else {
							NoteSwipeHandler.drawHint(this.activity, canvas, this.getScrollX() + this.getWidth() - this.swipeOffset, this.getScrollY(), this.getHeight(), ThemePaints.defaultColor, false);
						}
					}

					// Moves the current picture with the finger by the swipe offset.
					canvas.translate(-((float)this.swipeOffset), 0.0F);
				}

				// While a neighbour loads, it is drawn at its fit scale from the bitmap cache when
				// present, otherwise as a hint.
				if(this.loading) {
					if(this.loadingSpan != null && this.loadingPage != null) {
						String path = this.loadingSpan.getImagePath();
						boolean available = true;
						synchronized(BitmapCache.loader) {
							if(BitmapCache.loader.entries.get(path) == null) {
								available = false;
							}
						}

						if(available) {
							canvas.translate((float)this.getScrollX(), (float)this.getScrollY());
							canvas.translate((AppSettings.screenWidth - this.loadScale * this.loadingSpan.getWidth()) / 2.0F, (this.getHeight() - this.loadScale * this.loadingSpan.getHeight()) / 2.0F);
							canvas.scale(this.loadScale, this.loadScale);
							canvas.translate(-this.loadingSpan.getLeft(), -this.loadingSpan.getTop());
							canvas.clipRect(this.loadingSpan.getBounds());
							this.loadingSpan.draw(this.activity, ColorRegistry.ColorPickerBinder, canvas, this.loadingPage.storageId, this.loadingPage.pageName);
						} else {
							NoteSwipeHandler.drawHint(this.activity, canvas, this.getScrollX(), this.getScrollY(), this.getHeight(), this.loadingPage.isItalic() ? AppSettings.get((Context)null).darkColor : Color.BLACK, false);
						}
					}

					canvas.restore();
				} else {
					if(this.currentSpan == null) {
						NoteSwipeHandler.drawHint(this.activity, canvas, this.getScrollX(), this.getScrollY(), this.getHeight(), ThemePaints.defaultColor, false);
						canvas.restore();
						return;
					}

					if(this.zoom != 1.0F) {
						// Combined with the view's scroll translation, this maps a content point p
						// to zoom * (p - scroll), so the scroll origin stays at the top-left and
						// the content grows by zoom.
						canvas.translate((float)this.getScrollX() * (1.0F - this.zoom), (float)this.getScrollY() * (1.0F - this.zoom));
						canvas.scale(this.zoom, this.zoom);
					}

					canvas.translate((AppSettings.screenWidth - this.fitScale * this.currentSpan.getWidth()) / 2.0F, (this.getHeight() - this.fitScale * this.currentSpan.getHeight()) / 2.0F);
					canvas.scale(this.fitScale, this.fitScale);
					canvas.translate(-this.currentSpan.getLeft(), -this.currentSpan.getTop());
					canvas.clipRect(this.currentSpan.getBounds());
					// At rest, the picture is drawn through the page body with the editor's path;
					// while touching, zoomed or animating, only the span is drawn.
					boolean needTransform = this.touching || this.zoomed || !this.scroller.isFinished();
					if(!needTransform && this.currentSpan instanceof DrawElement) {
						this.currentPage.body.drawExcluding(this.activity, this.currentPage, (DrawElement)this.currentSpan, ColorRegistry.ColorPickerBinder, canvas, this.activity.editor.path);
					} else {
						this.currentSpan.draw(this.activity, ColorRegistry.ColorPickerBinder, canvas, this.currentPage.storageId, this.currentPage.pageName);
					}

					canvas.restore();
					ThemePaints.fillPaint.setColor(1073741824);
					// Bottom-right bar 120 dp wide and 40 dp tall; it follows the scroll and the
					// swipe offset so it stays fixed on screen.
					float barLeft = (float)this.getWidth() - 120.0F * AppSettings.density + (float)this.getScrollX() - (float)this.swipeOffset;
					float buttonTop = (float)this.getHeight() - 40.0F * AppSettings.density;
					canvas.drawRect(barLeft, (float)this.getScrollY() + buttonTop, (float)this.getWidth() + (float)this.getScrollX() - (float)this.swipeOffset, (float)this.getHeight() + (float)this.getScrollY(), ThemePaints.fillPaint);
					int centerY = (int)(this.getHeight() - 20.0F * AppSettings.density) + this.getScrollY();
					int centerX = (int)((float)this.getWidth() - 90.0F * AppSettings.density) + this.getScrollX() - this.swipeOffset;
					// The close button is 60 by 40 dp, centred 90 dp from the right edge; the
					// stored rectangle is what dispatchTouchEvent tests on the next press.
					this.closeRect.set(centerX - (int) (30.0F * AppSettings.density), centerY - (int) (20.0F * AppSettings.density), (int) (30.0F * AppSettings.density) + centerX, (int) (20.0F * AppSettings.density) + centerY);
					if(this.pressedButton == 1) {
						ThemePaints.fillPaint.setColor(-1707887131);
						canvas.drawRect(this.closeRect, ThemePaints.fillPaint);
					}

					this.closeIcon.setBounds(centerX - this.menuIcon.getIntrinsicWidth() / 2, centerY - this.menuIcon.getIntrinsicHeight() / 2, centerX + this.menuIcon.getIntrinsicWidth() / 2, this.menuIcon.getIntrinsicHeight() / 2 + centerY);
					this.closeIcon.draw(canvas);
					centerX = (int) ((float)this.getWidth() - 30.0F * AppSettings.density) + this.getScrollX() - this.swipeOffset;

					Drawable icon;
					// The link icon replaces the menu icon when the span has a link, matching the
					// ACTION_UP handling of button 2.
					if(this.currentSpan.getLinkUrl() != null) {
						icon = this.linkIcon;
					} else {
						icon = this.menuIcon;
					}

					// The menu button has the same size, centred 30 dp from the right edge.
					this.menuRect.set(centerX - (int) (30.0F * AppSettings.density), centerY - (int) (20.0F * AppSettings.density), (int) (30.0F * AppSettings.density) + centerX, (int) (20.0F * AppSettings.density) + centerY);
					if(this.pressedButton == 2) {
						ThemePaints.fillPaint.setColor(-1707887131);
						canvas.drawRect(this.menuRect, ThemePaints.fillPaint);
					}

					icon.setBounds(centerX - this.menuIcon.getIntrinsicWidth() / 2, centerY - this.menuIcon.getIntrinsicHeight() / 2, centerX + this.menuIcon.getIntrinsicWidth() / 2, centerY + this.menuIcon.getIntrinsicHeight() / 2);
					icon.draw(canvas);
				}
			}

		}
	}
}
