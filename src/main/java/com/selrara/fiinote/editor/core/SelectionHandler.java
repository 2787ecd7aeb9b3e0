/*
 * Runs selection mode for a page's drawing layer: it turns touches into taps, lasso strokes, drags
 * of selected elements or page scrolls, draws the selection overlay, and applies edits to the
 * selection. onTouchEvent passes a down to onTouchDown, which picks drag, scroll or lasso mode.
 * Moves go to drag2 or the scroll code, and onTouchUp commits the result. An element's visible
 * flag marks it as selected, and selectedCount and selectedSpecialCount tally those flags. Edits
 * record an undo step before changing an element, then mark the layer and the change tracker
 * dirty.
 */
package com.selrara.fiinote.editor.core;

import com.wallet.univer.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.brush.ColorConstants;
import com.selrara.fiinote.brush.ItemHighlighter;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.canvas.element.PointPoolItem;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CalcHistory;
import com.selrara.fiinote.editor.gesture2.stylus.EditorHelper;
import com.selrara.fiinote.editor.gesture2.PointStepper;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.util.ItemList;
import com.selrara.fiinote.util.ItemNode;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Handles selecting, lasso selection, dragging and editing of the drawing elements of a page.
 */
public final class SelectionHandler {
    /**
     * Time of the last repaint request sent by drag2. A new request goes out on the first move, or
     * once the millisecond clock has moved past this value, so a burst of samples within one tick
     * gives one repaint.
     */
    private long lastMoveTime;
    /**
     * Set when a drag start had to toggle the text renderer off. onTouchUp, resetGesture and the
     * tap-on-style path read it to turn the renderer back on or refresh it, and then clear it.
     */
    private boolean restoreNeeded;
    /**
     * While true, getSelectedCount reports 0 and hasSelection is false, so an image just placed by
     * placeImage is not yet treated as selected. endPreview, pasteClipboard, selectAllAndGroup and
     * setPreviewing clear it.
     */
    private boolean previewing;
    /**
     * Set by draw when the lasso path counts as closed. drag2 then repaints the whole view instead
     * of the dirty rectangle, and onTouchUp selects what the path encloses rather than what the
     * stroke touched.
     */
    private boolean stationary;
    /**
     * Pointer whose moves are followed. -1 means none, so moves are dropped. -2 is set by
     * startDrag; it makes onTouchEvent use the action index and skip the pointer-down and
     * pointer-up filtering.
     */
    private int activePointerId;
    /**
     * True once a scroll has begun, so later moves scroll at once without the 10 dp start
     * threshold.
     */
    private boolean scrollingStarted;
    /**
     * True for a gesture in scroll mode. resetGesture clears view.scrolling only when this is set
     * and no lasso is running.
     */
    private boolean scrollTracking;
    /**
     * Handle number inside the element found by onTouchDown, or -1 when the press hit an element
     * body instead of a handle.
     */
    private int cacheErasePoint;
    /**
     * True while a lasso stroke is being drawn. It routes moves in drag2 and the release in
     * onTouchUp, and makes draw paint the path.
     */
    boolean rubberBanding;
    /**
     * Set by startDrag. While true, selectAt does nothing and a tap-up does not deselect the
     * dragged element.
     */
    boolean editing;
    /**
     * Set by startDrag from its caller. onTouchUp then hides the soft keyboard before handling the
     * drag.
     */
    boolean keyboardOpen;
    /**
     * Offset, in document units, that drawSelectionLayer applied so a partly off-screen selection
     * still fits in the layer bitmap. draw adds it back, times zoom, when it paints that bitmap
     * during a drag.
     */
    protected float shiftX;
    protected float shiftY;
    /**
     * Element the drag began on. Non-null means a drag is in progress, which is all isDragging
     * checks.
     */
    private DrawElement dragged;
    /**
     * Last accepted pointer position in view-local pixels, after the 14 dp left offset is removed
     * and the value is clamped at 0. Lasso and scroll code move it forward on each accepted move.
     */
    private float downX;
    private float downY;
    /**
     * Drag offset in screen pixels since the press. onTouchUp divides it by zoom times scale to
     * get document units.
     */
    private float dragDx;
    private float dragDy;
    /**
     * Where the lasso began. It is compared with the current point to tell whether the stroke has
     * come back to close.
     */
    private float startX;
    private float startY;
    /**
     * Extents of the lasso stroke in view-local pixels. A span above 50 dp on either axis is one
     * condition for a closed lasso.
     */
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    /**
     * True from the press until the pointer leaves the small start box (10 dp for a lasso, touch
     * slop for a drag). Still being true at release means the gesture was a tap.
     */
    private boolean firstMove;
    /**
     * Fills in points between two lasso samples, so that hit testing visits each grid cell the
     * stroke crosses and a fast stroke does not skip elements.
     */
    private final PointStepper stepper = new PointStepper();
    /**
     * Lasso outline. Its points are view-local coordinates with the 14 dp offset and the scroll
     * times zoom added back.
     */
    private Path path = new Path();
    /**
     * Area to repaint for the lasso. A right edge of Integer.MIN_VALUE marks it empty, so the
     * first rectangle replaces it and later ones are unioned in.
     */
    private Rect dirtyArea = new Rect();
    private PointF tmp2 = new PointF();
    /**
     * Elements found under the lasso stroke or a tap. Only unselected ones are added; onTouchUp
     * turns them into the selection.
     */
    private HashSet<DrawElement> withPath = new HashSet<>();
    /**
     * True once any lasso sample lands on an element, selected or not. A tap that touched nothing
     * clears the selection on release.
     */
    private boolean touchedAnything = false;
    /**
     * Union of the selected elements' bounds in document units. A type 20 element counts only when
     * every selected element is of type 20.
     */
    protected RectF selectionBounds = new RectF();
    /**
     * Hit index last handled by collectHitItem, so consecutive samples over the same element do
     * not look it up again.
     */
    private int cacheItemIndex = -1;
    private final Paint lassoFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Endpoints of unselected straight lines that touch the selection, collected by
     * drawSelectionLayer. After a drop, onTouchUp moves those endpoints by the same amount and
     * recycles the list.
     */
    private ItemList overlayItems = new ItemList();
    /**
     * Scratch rectangles for arrangeImages, kept as fields so no new RectF is made for each image
     * and slot.
     */
    RectF targetRect = new RectF();
    RectF itemRect = new RectF();
    final FiiNote note;
    final Editor view;
    /**
     * Off-screen render of the layer used for hit testing. Each pixel maps to an element index, or
     * to a handle index past the last element.
     */
    protected final HitTestCache pageCache;
    /**
     * Number of elements whose visible flag is set, and how many of those are type 20. Code that
     * adds or removes elements calls recountSelection to rebuild both from the flags.
     */
    private int selectedCount;
    private int selectedSpecialCount;
    /**
     * Menu labels. Each U+FFFC character is replaced by the DrawableSpan set over it, and a
     * background span covers the whole label.
     */
    private SpannableStringBuilder menuTitles;
    private SpannableStringBuilder smallMenuTitles;

    /**
     * Keeps the note and editor for the whole lifetime, and builds the hit-test cache over the
     * given bitmap.
     */
    protected SelectionHandler(FiiNote note, Editor view, Bitmap bitmap) {
        this.note = note;
        this.view = view;
        pageCache = new HitTestCache(bitmap);
        // Marks the dirty rectangle as empty before the first lasso move.
        dirtyArea.right = Integer.MIN_VALUE;
        selectedCount = 0;
        selectedSpecialCount = 0;
        lassoFill.setStyle(Paint.Style.FILL);
        lassoFill.setColor(0x80ff0000);

        // menuTitles has two drawable slots at indexes 1 and 2; smallMenuTitles below has one at
        // index 1.
        menuTitles = new FiiSpannableStringBuilder(" \uFFFC\uFFFC ");
        menuTitles.setSpan(new DrawableSpan(note.getResources()
                .getDrawable(com.wallet.univer.R.drawable.abc_textfield_search_material), 5, 0, 0xCCCCCCCC), 1, 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuTitles.setSpan(new DrawableSpan(note.getResources()
                .getDrawable(androidx.core.R.drawable.notification_bg_low_normal), 0, 0, 0xCCCCCCCC), 2, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuTitles.setSpan(new BackgroundColorSpan(0xCCCCCCCC), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        smallMenuTitles = new FiiSpannableStringBuilder(" \uFFFC ");
        smallMenuTitles.setSpan(new DrawableSpan(note.getResources().getDrawable(R.drawable.menu_title_icon), 0, 0, 0xCCCCCCCC), 1, 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        smallMenuTitles.setSpan(new BackgroundColorSpan(0xCCCCCCCC), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Places a new image, or puts a new picture into an existing one. With image null it makes a
     * 4-point element from the bitmap size times sampleSize (400 by 225 when bitmap is null), fits
     * it on screen, steps it clear of other images, appends it and returns it. With an existing
     * 4-point image it records an undo step and shrinks the old frame to the new aspect ratio. Any
     * other image is returned unchanged.
     */
    MediaElement placeImage(Bitmap bitmap, String path, float sampleSize, int rotation, MediaElement image,
            String entry) {
        if (image == null) {
            image = new MediaElement();
            image.color = ThemePaints.defaultColor;
            image.points = new float[4];
            image.pointCount = 4;
            image.pathHeight = bitmap == null ? 225 : (int) (bitmap.getHeight() * sampleSize);
            image.pathWidth = bitmap == null ? 400 : (int) (bitmap.getWidth() * sampleSize);
            image.rotation = rotation;

            // Shown width a and height b after rotation: 90 and 270 swap them. An 800 by 600
            // picture with rotation 90 gives a = 600 and b = 800.
            float a = rotation == 0 || rotation == 180 ? image.pathWidth : image.pathHeight;
            float b = rotation == 0 || rotation == 180 ? image.pathHeight : image.pathWidth;
            // max scale
            float m1 = note.viewWidth * 0.618F / a;
            if (m1 > 1.0F || m1 <= 0.0F) {
                m1 = 1.0F;
            }
            float m2 = note.viewHeight * 0.618F / b;
            if (m2 > 1.0F || m2 <= 0.0F) {
                m2 = 1.0F;
            }
            // The smaller limit wins, so both sides fit.
            float m = m1 > m2 ? m2 : m1;

            float scale = AppSettings.currentNote.scaleFactor(note.viewWidth);

            // Scroll position in document units, with the page padding taken off the x axis so the
            // image starts at the visible left edge.
            float docX = view.getScrollX() / scale - AppSettings.currentNote.computePadding() * AppSettings.density;
            float docY = view.getScrollY() / scale;
            // At the very top of the page, a fixed margin is used instead of 0 for the y position.
            if (docY == 0.0F) {
                docY = 35.16F * AppSettings.density * 1.3F;
            }

            // add at caret line
            if (EditorBlockTypes.isMode1Or2Or7(note.editMode)) {
                try {
                    int selectionEnd = view.getSelectionEnd();
                    if (selectionEnd > 0) {
                        docY = view.getLayout().getLineBottom(view.getLayout().getLineForOffset(selectionEnd)) / scale;
                    }
                } catch (Exception ex) {
                }
            }

            // Adds the same loaded-ratio offset that the touch and paste code add when they turn a
            // view y into a document y.
            docY += AppSettings.currentNote.getLoadedRatio();

            // Fitted size plus 2 dp, converted to document units. With a = 800, m = 0.7725,
            // density 2 and scale 1, a becomes 618 + 4 = 622.
            a = (a * m + 1.0F * AppSettings.density * 2.0F) / scale;
            b = (m * b + 1.0F * AppSettings.density * 2.0F) / scale;
            // Right edge of the visible area in document units; the horizontal steps below stay
            // left of it.
            float r = docX + note.viewWidth / view.zoom / scale;
            image.points[0] = docX;
            image.points[1] = docY;
            image.points[2] = docX + a;
            image.points[3] = docY + b;

            // step right, then down, until no other image is overlapped
            while (overlapsExisting(image, scale)) {
                float ms = 60.0F * AppSettings.density / scale;
                boolean hmove = image.points[2] + ms <= r;
                if (hmove) {
                    image.points[0] += ms;
                    image.points[2] += ms;
                } else {
                    if (image.points[3] + ms > Integer.MAX_VALUE) {
                        hmove = false;
                    } else {
                        image.points[0] = docX;
                        image.points[2] = docX + a;
                        image.points[1] += ms;
                        image.points[3] += ms;
                        hmove = true;
                    }
                }
                if (!hmove) {
                    image.points[0] = docX;
                    image.points[1] = docY;
                    image.points[2] = a + docX;
                    image.points[3] = docY + b;
                    break;
                }
            }
            // The undo insert is recorded before the element joins the layer. previewing is set so
            // the new image does not count as selected until endPreview.
            image.invalidate();
            // path2 holds the path alone, or the path and the entry joined by "::".
            image.path2 = entry != null ? path + "::" + entry : path;
            note.undo.recordInsert();
            previewing = true;
            AppSettings.currentNote.layer.add(image);
            AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
            note.changeTracker.markDirty();
            return image;
        }
        // Replacement case. The undo snapshot is taken before any field changes.
        if (image.pointCount == 4) {
            note.undo.recordChange(image, null);
            image.pathHeight = bitmap == null ? 225 : (int) (bitmap.getHeight() * sampleSize);
            image.pathWidth = bitmap == null ? 400 : (int) (bitmap.getWidth() * sampleSize);
            image.path2 = entry != null ? path + "::" + entry : path;
            image.rotation = rotation;
            float spx = image.points[0];
            float spy = image.points[1];
            float epx = image.points[2];
            float epy = image.points[3];
            float x1, y1, x2, y2;
            // Puts the corners in order, x1 <= x2 and y1 <= y2, whichever way the frame was
            // stored.
            if (spx > epx) {
                x1 = epx;
                x2 = spx;
            } else {
                x1 = spx;
                x2 = epx;
            }
            if (spy > epy) {
                y1 = epy;
                y2 = spy;
            } else {
                y1 = spy;
                y2 = epy;
            }

            float a = rotation == 0 || rotation == 180 ? image.pathWidth : image.pathHeight;
            float b = rotation == 0 || rotation == 180 ? image.pathHeight : image.pathWidth;

            // Scale the new picture would need to fill the old frame on each axis. The axis with
            // the larger ratio is trimmed equally on both sides to match the smaller one.
            float r1 = (x2 - x1) / a;// width
            float r2 = (y2 - y1) / b;// height

            // keep the aspect ratio of the new picture inside the old frame
            if (r1 > r2) {
                float amount = ((x2 - x1) - r2 * a) / 2.0F;
                image.points[0] += amount;
                image.points[2] -= amount;
            } else if (r1 < r2) {
                float amount = ((y2 - y1) - b * r1) / 2.0F;
                image.points[1] += amount;
                image.points[3] -= amount;
            }
            // Rebuilds the image's drawing data after its points and size changed.
            ColorRegistry.ColorPickerBinder.mediaPainter.updatePath(image);
            AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
            note.changeTracker.markDirty();
        }
        return image;
    }

    /**
     * Static entry point for callers that hold the handler. The int sampleSize widens to the float
     * that placeImage takes.
     */
    static MediaElement addImage(SelectionHandler handler, Bitmap bitmap, String path, int sampleSize, int rotation,
            MediaElement image, String entry) {
        return handler.placeImage(bitmap, path, sampleSize, rotation, image, entry);
    }

    /**
     * Scales an image to one grid cell and moves it there. offsets[slot] is the height already
     * used above that slot in its column, in document units, and base is the top of the grid.
     * Example: viewWidth 1000, scale 1 and 2 columns give cells 500 wide; a 250 by 100 image gets
     * factor 2 and height 200; slot 1 is column 1, so its left edge goes to x = 500.
     */
    private void placeInColumn(MediaElement image, int columns, int slot, int[] offsets, int base, float scale) {
        int top = offsets[slot] + base;
        int cellWidth = (int) (note.viewWidth / scale / columns);
        float factor = cellWidth / image.bounds.width();
        int height = (int) (image.bounds.height() * factor);
        int column = slot % columns;
        // everything below in the same column moves down
        while (true) {
            slot += columns;
            if (slot >= offsets.length) {
                break;
            }
            offsets[slot] += height;
        }
        // Arranged images end up selected. The visible flag and the count are set here, and the
        // transform is recorded for undo right after it is applied.
        image.visible = true;
        selectedCount++;
        float dx = -image.bounds.left + cellWidth * column;
        float dy = -image.bounds.top + top;
        float left = image.bounds.left;
        float topEdge = image.bounds.top;
        image.transformBy(factor, 0.0F, dx, dy, left, topEdge, view.matrix);
        note.undo.recordTransform(image, factor, dx, dy, left, topEdge);
    }

    /**
     * Shows the selection's copy menu as a popup list under anchor. With withExtra it has three
     * entries (edit, group or ungroup, arrow label), otherwise two. alternateLabel picks the
     * ungroup text.
     */
    static void showCopyMenu(SelectionHandler handler, View anchor, boolean alternateLabel, boolean withExtra) {
        handler.note.hideSoftKeyboard(true);
        CharSequence[] items = withExtra
                ? new CharSequence[]{handler.note.getString(R.string.edit_label),
                alternateLabel ? handler.note.getString(R.string.ungroup_selection) : handler.note.getString(R.string.group_selection),
                MenuScrollView.buildArrowLabel(handler.note, false)}
                : new CharSequence[]{
                alternateLabel ? handler.note.getString(R.string.ungroup_selection) : handler.note.getString(R.string.group_selection),
                MenuScrollView.buildArrowLabel(handler.note, false)};
        // The popup is at least 130 dp wide and at least as wide as the anchor. It is centred
        // under the anchor: with an anchor 100 wide and a popup 260 wide, the x offset is (100 -
        // 260) / 2 = -80.
        int width = (int) (130.0F * AppSettings.density);
        MenuItemCallback listener = new MenuItemCallback(handler, withExtra, anchor);
        int anchorWidth = anchor.getWidth();
        if (width < anchorWidth) {
            width = anchorWidth;
        }
        SelectableArrayAdapter<CharSequence> adapter = new SelectableArrayAdapter<>(handler.note, R.layout.popup_item, R.id.item_text, items);
        PopupList popup = new PopupList(handler.note, adapter, -1, width);
        popup.listContainer = listener;
        int offset = anchorWidth > 0 ? (-width + anchorWidth) / 2 : 0;
        popup.popup.showAsDropDown(anchor, offset, 0);
    }

    /**
     * Shows the menu for a group or for a multiple selection. main and hasImage are passed on to
     * the toolbar listener.
     */
    private void showMenu(boolean main, boolean hasImage) {
        note.messageBar.show(note.getString(android.R.string.selectAll), note.selectLabel,
                new ToolbarClickListener(this, main, hasImage), menuTitles, new ActionBClickListener(this),
                new UndoClickListener(this), true, true, true, 0, true, true);
    }

    /**
     * Shows the message-bar menu that suits the selection and reports whether it did. With one
     * element selected, the menu depends on the element's type and whether it is a colorable
     * curve. The final generic menu is shown but false is returned, so showSelectionMenu keeps
     * looking. With several elements selected, hasImage is true when any selected type 9 element
     * has a non-zero size. With nothing selected it returns false.
     */
    private boolean showMenuForItem(DrawElement item) {
        if (selectedCount == 1) {
            if (item == null) {
                return false;
            }
            if (item.type == 9) {
                note.showImageMenu((MediaElement) item);
                return true;
            }
            if (item.type == 60) {
                showMenu(true, false);
                return true;
            }
            if (item.type == 40) {
                note.messageBar.show("+ A", menuTitles, new ActionCClickListener(this), null, null,
                        new ModeAClickListener(this), true, false, true, 0, true, true);
                return true;
            }
            if (item instanceof CurveShape && ColorConstants.isColorable((CurveShape) item) && item.type != 9) {
                note.messageBar.show("+ A", smallMenuTitles, new EntryClickListener(this, item), menuTitles,
                        new ActionDClickListener(this), new ModeBClickListener(this), true, true, true, 0, true,
                        true);
                return true;
            }
            note.messageBar.show(note.getString(android.R.string.selectAll), menuTitles, new ActionEClickListener(this),
                    null, null, new RedoClickListener(this), true, false, true, 0, true, true);
        } else if (selectedCount > 0) {
            boolean hasImage = false;
            // Scans the whole layer, not just the first selected element, and stops at the first
            // selected image with positive width and height.
            for (DrawElement other = (DrawElement) AppSettings.currentNote.layer.head; other != null;
                    other = (DrawElement) other.next) {
                if (other.type == 9 && other.bounds.width() > 0.0F && other.bounds.height() > 0.0F && other.visible) {
                    hasImage = true;
                    break;
                }
            }
            showMenu(false, hasImage);
            return true;
        }
        return false;
    }

    /**
     * Checks the new image against each top-level type 9 element and the type 9 children of type
     * 60 groups. Children of groups are checked one level deep only.
     */
    private static boolean overlapsExisting(MediaElement image, float scale) {
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            if (item.type == 9) {
                if (overlaps(image, (MediaElement) item, scale)) {
                    return true;
                }
            } else if (item.type == 60) {
                for (DrawElement child : ((GroupElement) item).children) {
                    if (child.type == 9 && overlaps(image, (MediaElement) child, scale)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The other image overlaps when its top-left corner lies strictly inside a box reaching from
     * the new image's right and bottom edges back to 60 dp before its left and top. With density 2
     * and scale 1, the margin is 120, so a corner at left - 100 counts and one at left - 130 does
     * not.
     */
    private static boolean overlaps(MediaElement image, MediaElement other, float scale) {
        if (other.bounds.left < image.points[2] && other.bounds.top < image.points[3]) {
            int margin = (int) (60.0F * AppSettings.density / scale);
            if (other.bounds.left > image.points[0] - margin && other.bounds.top > image.points[1] - margin) {
                return true;
            }
        }
        return false;
    }

    /**
     * Multiplies the stroke width by factor, for example 4 * 1.5 = 6. It records undo against the
     * parent group when there is one, and it always reports a change.
     */
    private boolean scaleStroke(CurveShape item, float factor, GroupElement parent) {
        float width = item.strokeWidth * factor;
        note.undo.recordChange(item, parent);
        item.setStrokeWidth(width);
        return true;
    }

    /**
     * Clears bits 0x08, 0x10 and 0x20 of the flags and ORs in the new ones. Flags 0x2C with input
     * 0x10 become 0x14. Undo is recorded only when the value really changes, and the result says
     * whether it did.
     */
    private boolean clearReferencesBits(CurveShape item, int flags, GroupElement parent) {
        boolean changed = false;
        int newFlags = item.flags & ~8 & ~0x10 & ~0x20 | flags;
        if (newFlags != item.flags) {
            note.undo.recordChange(item, parent);
            item.setFlags(newFlags);
            changed = true;
        }
        return changed;
    }

    /**
     * Opens the colour picker for the first selected colorable curve, searching top-level elements
     * and then children of groups. The picker kind is 14 for a type 4 curve and 13 otherwise. It
     * returns false and shows nothing when no such curve is selected.
     */
    static boolean showColorToolbar(SelectionHandler handler, int options) {
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            if (item.visible) {
                if (item instanceof CurveShape && ColorConstants.isColorable((CurveShape) item)) {
                    handler.note.dataCache.showColorPicker(item.type == 4 ? 14 : 13, options, 0);
                    return true;
                }
                if (item instanceof GroupElement) {
                    for (DrawElement child : ((GroupElement) item).children) {
                        if (child instanceof CurveShape && ColorConstants.isColorable((CurveShape) child)) {
                            handler.note.dataCache.showColorPicker(child.type != 4 ? 13 : 14, options, 0);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks up the cache pixel at a view-local point. An index equal to the last one handled
     * returns true at once. A new index is looked up in the layer and added to items only when
     * unselected. The result is true whenever an element is there, selected or not, and false for
     * empty space or an index with no element.
     */
    private boolean collectHitItem(HashSet<DrawElement> items, float downx, float downy) {
        int index = pageCache.hitTest(downx, downy, note.viewWidth, note.viewHeight);
        if (index != -1) {
            if (index == cacheItemIndex) {
                return true;
            }
            cacheItemIndex = index;
            DrawElement item = AppSettings.currentNote.layer.itemAt(index, false, null, false);
            if (item != null) {
                if (!item.visible) {
                    items.add(item);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Handles one move sample at screen point px, py, given in the same view coordinates as the
     * touch event, including historical samples. In lasso mode it extends the path, hit-tests each
     * point the stepper fills in, and schedules a repaint. In drag mode it records the offset once
     * the pointer leaves the touch slop. Both modes subtract the 14 dp left offset and clamp at 0.
     */
    private void drag2(float px, float py) {
        float dx = px - 14.0F * AppSettings.density;
        float dy = py - AppSettings.density * 0.0F;
        if (dx < 0.0F) dx = 0.0F;
        if (dy < 0.0F) dy = 0.0F;
        if (rubberBanding) {
            path.lineTo(14.0F * AppSettings.density + dx + view.getScrollX() * view.zoom,
                    0.0F * AppSettings.density + dy + view.getScrollY() * view.zoom);

            // The stepper emits the points between the previous and the new sample on the cache
            // grid. The final call covers the end point itself, which the loop may not emit.
            stepper.setTarget(dx, dy);

            while (stepper.nextPoint(tmp2, pageCache.grid)) {
                if (collectHitItem(withPath, tmp2.x, tmp2.y))
                    touchedAnything = true;
            }

            if (collectHitItem(withPath, tmp2.x, tmp2.y))
                touchedAnything = true;

            // Repaint rectangle for this segment: from the previous point to the new one, widened
            // by half a dp rounded. With density 2 that is (1 + 0.5) truncated to 1 pixel.
            int radius = (int) (1.0F * AppSettings.density / 2.0F + 0.5F);
            int left = (int) Math.min(downX, dx);
            int top = (int) Math.min(downY, dy);
            int right = (int) (Math.max(downX, dx) + 0.5F);
            int bottom = (int) (Math.max(downY, dy) + 0.5F);

            if (dirtyArea.right == Integer.MIN_VALUE)
                dirtyArea.set(left - radius, top - radius, right + radius, bottom + radius);
            else
                dirtyArea.union(left - radius, top - radius, right + radius, bottom + radius);

            // While firstMove holds and the segment stays under 10 dp on both axes, the start
            // point is kept and nothing else updates. A small jitter therefore still ends as a
            // tap. With density 2 the box is 20 pixels.
            if (!firstMove || !(right - left < AppSettings.density * 10.0F)
                    || !(bottom - top < AppSettings.density * 10.0F)) {
                if (minX > dx) minX = dx;
                if (maxX < dx) maxX = dx;
                if (minY > dy) minY = dy;
                if (maxY < dy) maxY = dy;

                downX = dx;
                downY = dy;

                long now = System.currentTimeMillis();
                if (firstMove || now - lastMoveTime > 0L) {
                    firstMove = false;
                    if (dirtyArea.right != Integer.MIN_VALUE) {
                        // a lasso that came back to its start is filled, so the whole view is redrawn
                        boolean sleeping = (maxX - minX > 50.0F * AppSettings.density
                                || maxY - minY > 50.0F * AppSettings.density)
                                && Math.abs(downX - startX) < 35.0F * AppSettings.density
                                && Math.abs(downY - startY) < 35.0F * AppSettings.density;
                        if (sleeping) {
                            view.invalidate();
                        } else if (!stationary)
                            view.invalidateContent(dirtyArea.left, dirtyArea.top, dirtyArea.right, dirtyArea.bottom);
                        else
                            view.invalidate();

                        // Resets the dirty rectangle to the empty marker after each repaint
                        // request.
                        dirtyArea.right = Integer.MIN_VALUE;
                    }
                    lastMoveTime = now;
                }
            }
        } else if (dragged != null && (!firstMove || !(Math.abs(dx - downX) < note.touchSlop)
                || !(Math.abs(dy - downY) < note.touchSlop))) {
            // The drag offset is stored in screen pixels and applied in draw. The top menu overlay
            // is told when the pointer is above the view top by more than 25 dp, the drop zone
            // onTouchUp treats as delete.
            firstMove = false;
            dragDx = dx - downX;
            dragDy = dy - downY;
            view.invalidate();

            note.topMenu.setOverlay(true, py < -25.0F * AppSettings.density);
        }
    }

    /**
     * Starts a gesture and chooses its mode. A press on a selection handle goes to the page touch
     * handler. A press on a selected element starts a drag. With pendingSelect false the gesture
     * scrolls. Otherwise the extra handler may take the press, or a lasso begins.
     */
    private void onTouchDown(MotionEvent ev) {
        boolean pen = EditorHelper.isStylus(ev);
        // With the stylus-only setting, a finger that is not a mouse is ignored when fingerMode is
        // 1 or 2 (activePointerId -1 drops its moves); any other finger mode scrolls. A pressed
        // button with buttonMode 5 also scrolls. Everything else goes to selection.
        if (AppSettings.getSettings(note).stylusOnly && !pen && !EditorHelper.isMouse(ev)) {
            if (AppSettings.getSettings(note).fingerMode == 2 || AppSettings.getSettings(note).fingerMode == 1) {
                activePointerId = -1;
                return;
            }
            view.pendingSelect = false;
        } else if (Build.VERSION.SDK_INT >= 14 && ev.getButtonState() != 0
                && AppSettings.getSettings(note).buttonMode == 5) {
            view.pendingSelect = false;
        } else {
            view.pendingSelect = true;
        }

        // Takes the pointer id at the action index, so a pointer-down restart follows the new
        // pointer.
        activePointerId = ev.getPointerId(
                (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);

        float x = ev.getX();
        float y = ev.getY();
        float dx = x - 14.0F * AppSettings.density;
        float dy = y - 0.0F * AppSettings.density;
        if (dx < 0.0F) dx = 0.0F;
        if (dy < 0.0F) dy = 0.0F;

        float scale = AppSettings.currentNote.scaleFactor(note.viewWidth);
        // Re-renders the hit-test cache at the current scroll and zoom before hit testing. It
        // draws handles only when exactly one element is selected.
        pageCache.render(note, AppSettings.currentNote.layer, (int) (view.getScrollX() * view.zoom),
                (int) (view.getScrollY() * view.zoom + AppSettings.currentNote.getLoadedRatio() * view.zoom * scale),
                view.path, view.zoom * scale, false, false, getSelectedCount() == 1, false);

        // step 1. find the hit element or an erase handle of a selected element
        DrawElement sel = null;
        // Hit indexes below the layer size are elements, found by walking the list. Higher ones
        // are handles: each selected element whose brush is an ItemHighlighter owns pointCount / 2
        // handles, plus one more for an image. Example: a layer of 5 and hit 7, with the first
        // such element having 8 floats, gives handles 5 to 8, so cacheErasePoint = 2.
        int hit = pageCache.hitTest(dx, dy, note.viewWidth, note.viewHeight);
        if (hit != -1) {
            cacheErasePoint = -1;
            int index = 0;
            for (sel = (DrawElement) AppSettings.currentNote.layer.head; sel != null; sel = (DrawElement) sel.next) {
                if (index == hit) break;
                index++;
            }
            if (sel == null) {
                // indexes past the elements are the handles of the selected elements
                for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                        item = (DrawElement) item.next) {
                    if (item.visible && ColorRegistry.ColorPickerBinder.get(item.type) instanceof ItemHighlighter) {
                        int ptCount = ((CurveShape) item).pointCount / 2;
                        if (item instanceof MediaElement) ptCount++;
                        if (index + ptCount > hit) {
                            cacheErasePoint = hit - index;
                            sel = item;
                            break;
                        }
                        index += ptCount;
                    }
                }
            }
            if (sel != null && cacheErasePoint != -1) {
                view.longPressHandler.reset();
                view.pageTouchHandler.start(sel, cacheErasePoint, ev);
                return;
            }
        }

        // step 2. drag, scroll or start a lasso
        editing = false;
        keyboardOpen = false;
        restoreNeeded = false;
        // Pressing a selected element starts a drag. The text renderer is hidden for the drag and
        // restored on release. The selection is drawn into the layer cache, which draw moves by
        // the drag offset.
        if (sel != null && sel.visible) {
            note.topMenu.setOverlay(true, false);
            if (view.textRenderer.isShown()) {
                restoreNeeded = true;
                view.textRenderer.toggle();
            }
            view.pendingSelect = true;
            dragged = sel;
            downX = dx;
            downY = dy;
            firstMove = true;
            dragDx = 0.0F;
            dragDy = 0.0F;
            view.layerCache.setState(0);
            drawSelectionLayer();
            view.invalidate();
        } else if (!view.pendingSelect) {
            downX = dx;
            downY = dy;
            Editor editor = view;
            scrollingStarted = false;
            editor.scrolling = false;
            scrollTracking = true;
            AppSettings.flingTracker.reset();
            AppSettings.flingTracker.addSample(dx, dy, ev.getEventTime());
            if (!view.mScroller.isFinished()) view.mScroller.abortAnimation();
            scrollingStarted = true;
            view.scrolling = true;
        } else {
            // When the press hit no element, the extra handler gets it first in document
            // coordinates. If it takes the press, no lasso starts. A press on an unselected
            // element skips this and starts a lasso that already holds that element.
            if (sel == null) {
                ExtraLayerHandler handles = view.extraHandler;
                float docX = dx / view.zoom / scale + view.getScrollX() / scale
                        - AppSettings.currentNote.computePadding() * AppSettings.density;
                float docY = dy / view.zoom / scale + view.getScrollY() / scale;
                if (handles.onDown(ev, docX, AppSettings.currentNote.getLoadedRatio() + docY, scale, true)) {
                    return;
                }
            }
            // Starts a fresh lasso. The path, the stepper, the start point and the extents all
            // begin at the press.
            withPath.clear();
            cacheItemIndex = -1;
            rubberBanding = true;
            touchedAnything = collectHitItem(withPath, dx, dy);
            path.moveTo(14.0F * AppSettings.density + dx + view.getScrollX() * view.zoom,
                    0.0F * AppSettings.density + dy + view.getScrollY() * view.zoom);
            stepper.setStart(dx, dy);
            firstMove = true;
            maxX = minX = startX = downX = dx;
            maxY = minY = startY = downY = dy;
            stationary = false;
        }
    }

    /**
     * Replaces the low three flag bits (1, 2, 4) with flags. Undo is recorded only when the value
     * changes, and the result says whether it did.
     */
    private boolean setLineFlags(CurveShape item, int flags, GroupElement parent) {
        boolean changed = false;
        int newFlags = item.flags & ~1 & ~2 & ~4 | flags;
        if (newFlags != item.flags) {
            note.undo.recordChange(item, parent);
            item.setFlags(newFlags);
            changed = true;
        }
        return changed;
    }

    /**
     * Sets the colour and records undo only when it differs, so applying the same colour again
     * leaves no undo step.
     */
    private boolean setColor(CurveShape item, int color, GroupElement parent) {
        boolean changed = false;
        if (item.color != color) {
            note.undo.recordChange(item, parent);
            item.setColor(color);
            changed = true;
        }
        return changed;
    }

    /**
     * Stores tint in extraStyle when it differs. When its alpha byte is non-zero, the colour also
     * becomes the tint at full alpha, so 0x40123456 sets the colour to 0xFF123456. A tint whose
     * alpha byte is 0 leaves the colour as it was.
     */
    private boolean setTint(CurveShape item, int tint, GroupElement parent) {
        boolean changed = false;
        if (item.extraStyle != tint) {
            note.undo.recordChange(item, parent);
            item.extraStyle = tint;
            if ((item.extraStyle & ~0xffffff) != 0) {
                item.setColor(tint | 0xff000000);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Returns the MediaElement at position index among the top-level images (0 is the first), or
     * null when there are fewer images.
     */
    private static MediaElement findImageAt(int index) {
        int i = 0;
        ItemNode sel;
        for (sel = AppSettings.currentNote.layer.head; sel != null; sel = sel.next) {
            if (sel instanceof MediaElement) {
                if (i >= index) {
                    break;
                }
                i++;
            }
        }
        return (MediaElement) sel;
    }

    /**
     * Records an undo step only when something is selected, so an empty selection adds no undo
     * entry.
     */
    private void clearSelectionWithUndo() {
        if (selectedCount > 0) {
            note.undo.recordSelection();
            clearSelection();
        }
    }

    /**
     * Draws the selected elements into the layer cache in mode 4, and skips the work while the
     * cache is already in that mode. The first pass unions the bounds and lets each selected
     * element record its points. The second pass draws them and, for unselected straight lines,
     * finds endpoints that touch the selection. Those endpoints become overlayItems and are drawn
     * as dots.
     */
    private void drawSelectionLayer() {
        if (view.layerCache.getMode() != 4) {
            view.layerCache.clear();
            float scale = AppSettings.currentNote.scaleFactor(note.viewWidth);
            int sx = (int) (view.getScrollX() * view.zoom);
            int sy = (int) (view.getScrollY() * view.zoom + AppSettings.currentNote.getLoadedRatio() * view.zoom * scale);
            Canvas canvas = view.layerCache.getCanvas(4);
            canvas.save();
            canvas.translate(-sx, -sy);
            float zoom = view.zoom * scale;
            canvas.scale(zoom, zoom);

            PointPoolItem.recycle(overlayItems);
            ItemList selectedPool = new ItemList();
            selectionBounds.setEmpty();
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible && (item.type != 20 || selectedSpecialCount == selectedCount)) {
                    selectionBounds.union(item.bounds);
                    item.recordState(selectedPool, true);
                }
            }
            // Selection extents in screen pixels, with padding, zoom and scroll applied.
            float minX = (selectionBounds.left + AppSettings.currentNote.computePadding() * AppSettings.density) * zoom - sx;
            float minY = selectionBounds.top * zoom - sy;
            float maxX = (selectionBounds.right + AppSettings.currentNote.computePadding() * AppSettings.density) * zoom - sx;
            float maxY = selectionBounds.bottom * zoom - sy;

            // keep the part of the selection that is off screen inside the buffer
            if (minX < 0.0F && maxX < note.viewWidth)
                shiftX = (maxX - note.viewWidth) / zoom;
            else if (minX > 0.0F && maxX > note.viewWidth)
                shiftX = minX / zoom;
            else
                shiftX = 0.0F;

            if (minY < 0.0F && maxY < note.viewHeight)
                shiftY = (maxY - note.viewHeight) / zoom;
            else if (minY > 0.0F && maxY > note.viewHeight)
                shiftY = minY / zoom;
            else
                shiftY = 0.0F;

            canvas.translate(-shiftX + AppSettings.currentNote.computePadding() * AppSettings.density, -shiftY);

            // The bounds are rebuilt in the drawing pass with the same rule as the first pass.
            selectionBounds.setEmpty();
            int flags = AppSettings.currentNote.getSpacingBottom();
            for (DrawElement sel = (DrawElement) AppSettings.currentNote.layer.head; sel != null;
                    sel = (DrawElement) sel.next) {
                if (sel.visible) {
                    ColorRegistry.ColorPickerBinder.get(sel.type).draw(note, ColorRegistry.ColorPickerBinder, canvas, sel,
                            view.path, scale, AppSettings.currentNote.storageId, AppSettings.currentNote.pageName,
                            AppSettings.currentNote.rtl, flags, false);
                    if (sel.type != 20 || selectedSpecialCount == selectedCount) {
                        selectionBounds.union(sel.bounds);
                    }
                } else if (selectedPool.size > 0
                        && (sel.type == 1 || sel.type == 2 || sel.type == 11 && !((CurveShape) sel).smooth)
                        && ((CurveShape) sel).pointCount >= 4) {
                    CurveShape curve = (CurveShape) sel;
                    // endpoints of unselected lines that touch the selection get a dot
                    for (PointPoolItem pt = (PointPoolItem) selectedPool.head; pt != null;
                            pt = (PointPoolItem) pt.next) {
                        // Endpoints match after rounding to whole units. Each pooled point moves
                        // to overlayItems at most once, so one selected point is attached to at
                        // most one unselected line.
                        if ((int) (curve.points[0] + 0.5F) == (int) (pt.x + 0.5F)
                                && (int) (curve.points[1] + 0.5F) == (int) (pt.y + 0.5F)
                                || (int) (curve.points[curve.pointCount - 2] + 0.5F) == (int) (pt.x + 0.5F)
                                && (int) (curve.points[curve.pointCount - 1] + 0.5F) == (int) (pt.y + 0.5F)) {
                            selectedPool.remove(pt);
                            overlayItems.add(pt);
                            break;
                        }
                    }
                }
            }

            if (overlayItems.size > 0) {
                // Dot radius is 1.5 dp, drawn in document coordinates on the buffer canvas.
                float rr = AppSettings.density * 1.5F;
                for (PointPoolItem pt = (PointPoolItem) overlayItems.head; pt != null;
                        pt = (PointPoolItem) pt.next) {
                    canvas.drawCircle(pt.x, pt.y, rr, ThemePaints.roundFillPaint);
                }
            }
            // The pooled points that matched no line go back to the pool.
            PointPoolItem.recycle(selectedPool);
            canvas.restore();
        }
    }

    /**
     * Recomputes the union of the selected bounds after edits that change element sizes, using the
     * type 20 rule.
     */
    private void updateSelectionBounds() {
        selectionBounds.setEmpty();
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            if (item.visible && (item.type != 20 || selectedSpecialCount == selectedCount)) {
                selectionBounds.union(item.bounds);
            }
        }
    }

    /**
     * Repaints and resets the gesture. It always returns true.
     */
    private boolean cancelGesture() {
        view.invalidate();
        resetGesture();
        return true;
    }

    /**
     * Hit-tests a screen point against a fresh render of the cache without handles, so only
     * elements can be found. breakSegment is passed to both the render and the layer lookup. It
     * returns null when the point is empty.
     */
    public final DrawElement findItemAt(int x, int y, boolean breakSegment) {
        float scale = AppSettings.currentNote.scaleFactor(note.viewWidth);
        pageCache.render(note, AppSettings.currentNote.layer, (int) (view.getScrollX() * view.zoom),
                (int) (view.getScrollY() * view.zoom + AppSettings.currentNote.getLoadedRatio() * view.zoom * scale),
                view.path, scale * view.zoom, false, false, false, breakSegment);
        int x2 = (int) (x - 14.0F * AppSettings.density);
        int y2 = (int) (y - 0.0F * AppSettings.density);
        int px = x2 < 0 ? 0 : x2;
        int py = y2 < 0 ? 0 : y2;
        int hit = pageCache.hitTest(px, py, note.viewWidth, note.viewHeight);
        return hit != -1 ? AppSettings.currentNote.layer.itemAt(hit, false, null, breakSegment) : null;
    }

    /**
     * Returns the image under screen point rawX, rawY, or null.
     */
    public final MediaElement findMediaAt(int rawX, int rawY) {
        int[] loc = new int[2];
        // Turns screen coordinates into view-local ones by subtracting the view's position on
        // screen.
        view.getLocationOnScreen(loc);
        DrawElement item = findItemAt(rawX - loc[0], rawY - loc[1], false);
        return item instanceof MediaElement ? (MediaElement) item : null;
    }

    /**
     * A tap on an image: selects it with its menu when the page may be edited, otherwise only
     * shows the image menu.
     */
    public final void handleElement(MediaElement element, boolean editable) {
        if (editable)
            selectItem(element, true);
        else
            note.showImageMenu(element);
    }

    /**
     * Copies the selected elements into a new layer, moved by -offset / scale so that the given
     * scroll position becomes the origin. With offsetX 300 and scale 1.5 the copies move left by
     * 200. Type 20 elements are skipped only while no other element has been copied yet.
     */
    public final Layer copySelection(String entry, String path, float scale, int offsetX, int offsetY) {
        Layer doc = new Layer();
        boolean leadingSpecial = true;
        for (DrawElement sel = (DrawElement) AppSettings.currentNote.layer.head; sel != null;
                sel = (DrawElement) sel.next) {
            if (sel.visible) {
                // special elements at the start of the selection are not copied
                if (leadingSpecial) {
                    if (sel.type == 20) {
                        continue;
                    }
                    leadingSpecial = false;
                }
                DrawElement copy = sel.copyElement(note, entry, path);
                copy.moveBy(-offsetX / scale, -offsetY / scale);
                doc.add(copy);
            }
        }
        return doc;
    }

    /**
     * Ends the current gesture and returns shared state to idle: lasso data, pointer, drag target,
     * flags and overlays. The text renderer is toggled back when a drag had hidden it.
     */
    protected final void resetGesture() {
        note.editor.toolbarDrawer.clear();
        if (scrollTracking && !rubberBanding) view.scrolling = false;
        view.pendingSelect = false;
        scrollTracking = false;
        scrollingStarted = false;
        editing = false;
        keyboardOpen = false;
        withPath.clear();
        path.reset();
        activePointerId = -1;
        PageRenderer pageRenderer = view.textRenderer;
        rubberBanding = false;
        pageRenderer.multiTouch = false;
        dragged = null;
        if (restoreNeeded) {
            view.textRenderer.toggle();
            restoreNeeded = false;
        }
        note.topMenu.setOverlay(false, false);
        view.extraHandler.reset();
    }

    /**
     * Moves every selected element by dx, dy in document units. It records no undo; onTouchUp
     * records the move before calling it.
     */
    public final void moveSelection(float dx, float dy) {
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            if (item.visible) {
                item.moveBy(dx, dy);
            }
        }
        AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
        note.changeTracker.markDirty();
    }

    /**
     * Opens the colour picker with fixed kind and flag values for the whole selection.
     */
    public final void showToolbar(int options) {
        note.dataCache.showColorPicker(9, options, 17);
    }

    // select the item under the point and start dragging it
    protected final void selectAt(int x, int y) {
        // Long-press selection. It does nothing while a programmatic drag is running. A hit on a
        // handle, an already selected element or empty space changes nothing. Otherwise the hit
        // element becomes the only selection and a drag starts on it.
        if (editing) return;

        int x2 = (int) (x - 14.0F * AppSettings.density);
        int y2 = (int) (y - 0.0F * AppSettings.density);
        int px = x2 < 0 ? 0 : x2;
        int py = y2 < 0 ? 0 : y2;

        float scale = AppSettings.currentNote.scaleFactor(note.viewWidth);
        pageCache.render(note, AppSettings.currentNote.layer, (int) (view.getScrollX() * view.zoom),
                (int) (view.getScrollY() * view.zoom + AppSettings.currentNote.getLoadedRatio() * view.zoom * scale),
                view.path, scale * view.zoom, false, false, getSelectedCount() == 1, false);

        int hit = pageCache.hitTest(px, py, note.viewWidth, note.viewHeight);
        // Handle indexes lie past the layer size and are ignored here.
        if (hit == -1 || hit >= AppSettings.currentNote.layer.size) return;

        int index = 0;
        for (DrawElement sel = (DrawElement) AppSettings.currentNote.layer.head; sel != null;
                sel = (DrawElement) sel.next) {
            if (index == hit && sel.visible) {
                return;
            }
            index++;
        }

        // Undo and haptic feedback are recorded before the flags change, so undo returns the
        // previous selection.
        note.undo.recordSelection();
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        view.longPressHandler.reset();

        // select the only
        boolean hasGroup = false;
        selectedCount = 0;
        selectedSpecialCount = 0;
        index = 0;
        for (DrawElement sel = (DrawElement) AppSettings.currentNote.layer.head; sel != null;
                sel = (DrawElement) sel.next) {
            if (index == hit) {
                if (sel.type == 60) hasGroup = true;
                sel.visible = true;
                if (sel.type == 20) selectedSpecialCount = 1;
                selectedCount = 1;
                dragged = sel;
            } else {
                sel.visible = false;
            }
            index++;
        }
        // startDrag sets activePointerId to -2, so the moves of the current touch drive the drag.
        startDrag(dragged, x, y, false);

        // The copy icon's tag is true only for a single selected group, the same rule used by the
        // other selection paths.
        if (note.topMenu.scrollView.copyIcon != null)
            note.topMenu.scrollView.copyIcon.setTag(selectedCount == 1 && hasGroup ? Boolean.valueOf(true) : null);
        view.invalidate();
    }

    /**
     * Lays out images in a grid of columnCount columns, starting at the highest image top. It
     * handles every image, or only the selected ones when selectionOnly is set. Each slot takes
     * the unplaced image that already covers the most of it; slots no image overlaps are filled
     * afterwards in layer order. The arranged images end up selected.
     */
    public final void arrangeImages(int columnCount, boolean selectionOnly) {
        int imageCount = 0;
        int missCount = 0;
        int[] verticalOffset = null;
        int verticalBase = Integer.MAX_VALUE;
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            // Copies each selection flag into selected, because clearSelection below wipes the
            // visible flags before the placement needs them.
            item.selected = item.visible;
            if (item.type == 9 && item.bounds.width() > 0.0F && item.bounds.height() > 0.0F
                    && (!selectionOnly || item.selected) && verticalBase > item.bounds.top) {
                verticalBase = (int) item.bounds.top;
            }
        }
        if (verticalBase == Integer.MAX_VALUE) {
            return;
        }
        // Grid top in document units, clamped at 0.
        if (verticalBase < 0) verticalBase = 0;
        float scale = AppSettings.currentNote.scaleFactor(note.viewWidth);
        int slot = 0;
        int[] missed = null;
        // One pass per slot; the number of slots is the number of eligible images. The first pass
        // also counts the images, resets their placed marks and allocates the arrays.
        do {
            // pick the image that already covers most of the slot
            MediaElement partial = null;
            int hc = Integer.MIN_VALUE;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.type != 9 || item.bounds.width() <= 0.0F || item.bounds.height() <= 0.0F
                        || (selectionOnly && !item.selected)) {
                    continue;
                }
                if (missed == null) {
                    ((MediaElement) item).thumbnailChecked = false;
                    imageCount++;
                } else if (((MediaElement) item).thumbnailChecked) {
                    continue;
                }
                MediaElement image = (MediaElement) item;
                // Cell for this slot, and the image's rectangle scaled to cell width at its
                // current position. Example: cells 500 wide, base 100, and an image at left 0 and
                // top 100 sized 250 by 100 give factor 2. itemRect is then 0,100 to 500,300, slot
                // 0 is the same rectangle, and the overlap is 100.
                int top = (verticalOffset == null ? 0 : verticalOffset[slot]) + verticalBase;
                int width = (int) (note.viewWidth / scale / columnCount);
                float factor = width / image.bounds.width();
                int rowHeight = (int) (image.bounds.height() * factor);
                targetRect.set(slot % columnCount * width, top, width + slot % columnCount * width, top + rowHeight);
                itemRect.set(image.bounds.left, image.bounds.top, image.bounds.left + image.bounds.width() * factor,
                        image.bounds.height() * factor + image.bounds.top);
                int measured;
                // Overlap as a percentage of the scaled image area. intersect reduces targetRect
                // to the overlap. With no overlap the value is Integer.MIN_VALUE, which never
                // beats the starting hc, so that slot gets no image on this pass.
                if (targetRect.intersect(itemRect)) {
                    measured = (int) (targetRect.width() * targetRect.height() * 100.0F
                            / (itemRect.width() * itemRect.height()));
                } else {
                    measured = Integer.MIN_VALUE;
                }
                if (measured > hc) {
                    partial = image;
                    hc = measured;
                }
            }
            if (missed == null) {
                if (imageCount == 0) {
                    return;
                }
                missed = new int[imageCount];
                verticalOffset = new int[imageCount];
                // The selection is cleared with undo only after the first pass has counted images.
                // placeInColumn then selects each image it places.
                note.undo.recordSelection();
                clearSelection();
            }
            if (partial != null) {
                partial.thumbnailChecked = true;
                placeInColumn(partial, columnCount, slot, verticalOffset, verticalBase, scale);
            } else {
                missed[missCount] = slot;
                missCount++;
            }
            slot++;
        } while (slot < missed.length);
        // the remaining images fill the free slots
        for (int i = 0; i < missCount; i++) {
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.type == 9 && item.bounds.width() > 0.0F && item.bounds.height() > 0.0F
                        && (!selectionOnly || item.selected) && !((MediaElement) item).thumbnailChecked) {
                    ((MediaElement) item).thumbnailChecked = true;
                    placeInColumn((MediaElement) item, columnCount, missed[i], verticalOffset, verticalBase, scale);
                    break;
                }
            }
        }
        // Marks the layer dirty, refreshes the renderer and shows the menu for the new selection.
        AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
        view.textRenderer.refresh();
        showSelectionMenu();
    }

    /**
     * Loads an image from an intent result in a background task with a progress dialog. skip is
     * the position of an image to replace among the top-level images, or -1 to add a new one. The
     * text box of edit mode 5 is closed first.
     */
    public final void importFromIntent(Intent data, boolean append, int skip) {
        MediaElement image = skip != -1 ? findImageAt(skip) : null;
        note.hideSoftKeyboard(true);
        if (note.editMode == 5)
            view.gestureHandler.close();
        new TaskProgressDialog<>(note, R.string.please_wait_label, -1, new CameraCaptureTask(this, append, data, image, skip)).show();
    }

    /**
     * Paints the page in layers: background lines, strokes, content and margin, then the selection
     * overlay. While dragging, the cached selection is drawn half transparent at the drag offset.
     * While a handle drags, the selection is redrawn with the handle's preview. Otherwise
     * outlines, highlights, handles and the lasso are drawn, and when no lasso is active the
     * toolbars, scrollbars and other overlays are drawn on top.
     */
    protected final void draw(Canvas canvas, int left, int top, float offsetX, float offsetY) {
        float scale = AppSettings.currentNote.scaleFactor(note.viewWidth);
        view.drawBackgroundLines(canvas, left, top, offsetX, offsetY, view.zoom * scale,
                AppSettings.currentNote.getStoredTime(ThemePaints.defaultColor), true);
        canvas.save();
        view.textRenderer.drawStrokes(canvas, left, top, view.zoom * scale, true, offsetX, offsetY);
        canvas.restore();
        view.drawContent(canvas, left, top, offsetX, offsetY);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        view.drawMargin(canvas, offsetX, offsetY, AppSettings.currentNote.computePadding() * AppSettings.density * scale,
                scale);
        canvas.restore();
        if (isDragging()) {
            if (view.layerCache.getMode() == 4) {
                Bitmap bitmap = view.layerCache.getBitmap();
                float zoom = view.zoom * scale;
                // maskPaint is a shared static paint, so its alpha is set back to 255 right after
                // this draw.
                ThemePaints.maskPaint.setAlpha(128);
                canvas.drawBitmap(bitmap, left + offsetX + dragDx + shiftX * zoom,
                        top + offsetY + dragDy + zoom * shiftY, ThemePaints.maskPaint);
                ThemePaints.maskPaint.setAlpha(255);
            }
        } else if (view.selectionHandle.isDragging()) {
            drawSelectionLayer();
            view.selectionHandle.drawPreview(canvas, view.layerCache.getBitmap(), left + offsetX, top + offsetY,
                    view.zoom * scale);
            view.selectionHandle.draw(canvas, left, top, scale);
        } else {
            // The mode-3 overlay is rebuilt only when the cache is in another mode, for example
            // after setState(0).
            if (view.layerCache.getMode() != 3) {
                view.layerCache.clear();
                Canvas layer = view.layerCache.getCanvas(3);
                layer.save();
                layer.translate(-left + AppSettings.currentNote.computePadding() * AppSettings.density * view.zoom * scale,
                        -top - AppSettings.currentNote.getLoadedRatio() * view.zoom * scale);
                layer.scale(view.zoom * scale, view.zoom * scale);
                float zoom = view.zoom * scale;
                for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                        item = (DrawElement) item.next) {
                    // Unselected type 20 elements get their own unselected look in this overlay.
                    if (item.type == 20 && !item.visible) {
                        ColorRegistry.ColorPickerBinder.current.drawUnselected(layer, (CurveShape) item);
                    }
                }
                if (getSelectedCount() > 0) {
                    selectionBounds.setEmpty();
                    boolean hasHandles = false;
                    for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                            item = (DrawElement) item.next) {
                        if (item.visible) {
                            ColorConstants brush = ColorRegistry.ColorPickerBinder.get(item.type);
                            if (brush instanceof ItemHighlighter) {
                                hasHandles = true;
                            }
                            // Elements held by the toolbar drawer are skipped, so they are not
                            // outlined twice.
                            if (note.editor.toolbarDrawer == null || !note.editor.toolbarDrawer.contains(item)) {
                                brush.drawOutline(note, ColorRegistry.ColorPickerBinder, layer, item, view.path, zoom);
                            }
                            if (item.type != 20 || selectedSpecialCount == selectedCount) {
                                selectionBounds.union(item.bounds);
                            }
                        }
                    }
                    // Highlights are drawn in a second pass so they sit above every outline.
                    for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                            item = (DrawElement) item.next) {
                        if (item.visible) {
                            ColorConstants brush = ColorRegistry.ColorPickerBinder.get(item.type);
                            if (note.editor.toolbarDrawer == null || !note.editor.toolbarDrawer.contains(item)) {
                                brush.drawHighlight(note, ColorRegistry.ColorPickerBinder, layer, item, view.path, zoom);
                            }
                        }
                    }
                    // Handles appear only for a single selected element whose brush is an
                    // ItemHighlighter, which matches the handle indexes that onTouchDown decodes.
                    if (hasHandles && getSelectedCount() == 1) {
                        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                                item = (DrawElement) item.next) {
                            if (item.visible
                                    && (note.editor.toolbarDrawer == null || !note.editor.toolbarDrawer.contains(item))
                                    && ColorRegistry.ColorPickerBinder.get(item.type) instanceof ItemHighlighter) {
                                ItemHighlighter.drawHandles(layer, item, zoom);
                            }
                        }
                    }
                }
                layer.restore();
            }
            canvas.drawBitmap(view.layerCache.getBitmap(), left + offsetX, top + offsetY, null);
            view.hintPanel.draw(canvas, scale);
            // The lasso is drawn only when the extra handler drew nothing. The closed test matches
            // drag2. A closed path gets the fill and a second outline colour, and stationary
            // records the result for onTouchUp.
            if (!view.extraHandler.draw(canvas, left + offsetX, top + offsetY, view.zoom * scale) && rubberBanding) {
                boolean closed = (maxX - minX > 50.0F * AppSettings.density
                        || maxY - minY > 50.0F * AppSettings.density)
                        && Math.abs(downX - startX) < 35.0F * AppSettings.density
                        && Math.abs(downY - startY) < 35.0F * AppSettings.density;
                if (!closed) {
                    stationary = false;
                    // selectionPaint is shared, so its colour is set on each draw.
                    ThemePaints.selectionPaint.setColor(0xFFFF0000);
                    canvas.drawPath(path, ThemePaints.selectionPaint);
                } else {
                    stationary = true;
                    canvas.drawPath(path, lassoFill);
                    ThemePaints.selectionPaint.setColor(0xFF808080);
                    canvas.drawPath(path, ThemePaints.selectionPaint);
                }
            }
            if (!rubberBanding) {
                view.selectionHandle.draw(canvas, left, top, scale);
                view.toolbarDrawer.draw(canvas, offsetX);
                canvas.restore();
                if (view.toolbarOverlay != null) {
                    view.toolbarOverlay.draw(canvas);
                }
                view.tileRenderer.draw(canvas);
                view.inputHandler.drawScrollbars(canvas, false);
                view.selectionToolbar.drawToolbar(canvas);
                view.shortRecordOverlay.draw(canvas);
            }
        }
    }

    /**
     * Sends each touch action to its handler. A down always starts afresh. Unless activePointerId
     * is -2, a second pointer going down is ignored, and a lift of any pointer other than the
     * followed one is ignored. Moves go to scrolling or to drag2, and a cancel resets the gesture.
     */
    protected final void onTouchEvent(MotionEvent ev) {
        int historyIndex = 0;
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            onTouchDown(ev);
            return;
        }
        if (activePointerId != -2) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // a pen touching while a finger scrolls takes over
                if (!view.pendingSelect && AppSettings.getSettings(note).stylusOnly && EditorHelper.isStylus(ev)) {
                    cancelGesture();
                    view.textRenderer.multiTouch = true;
                    onTouchDown(ev);
                }
                return;
            }
            if (action == MotionEvent.ACTION_POINTER_UP) {
                int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // An exception from getPointerId is swallowed, and the lift is handled as a
                // release.
                try {
                    if (ev.getPointerId(pointerIndex) != activePointerId) {
                        return;
                    }
                } catch (Exception e) {
                }
            }
        }
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP) {
            if (action == MotionEvent.ACTION_CANCEL) {
                cancelGesture();
            } else if (action == MotionEvent.ACTION_MOVE && activePointerId != -1) {
                int pointerIndex;
                // A programmatic drag (-2) follows the pointer at the action index, since no
                // pointer id was recorded for it.
                if (activePointerId == -2) {
                    pointerIndex = ev.getActionIndex();
                } else {
                    pointerIndex = ev.findPointerIndex(activePointerId);
                }
                if (pointerIndex != -1) {
                    float x = ev.getX(pointerIndex);
                    float y = ev.getY(pointerIndex);
                    if (!view.pendingSelect) {
                        if (scrollTracking) {
                            float dx = x - 14.0F * AppSettings.density;
                            float dy = y - AppSettings.density * 0.0F;
                            if (dx < 0.0F) dx = 0.0F;
                            if (dy < 0.0F) dy = 0.0F;
                            // Scrolling starts only after a 10 dp move on either axis, unless it
                            // has already started. The view scrolls by the change since the last
                            // point divided by zoom. When overScrollBy returns true, the fling
                            // tracker is reset so no fling follows.
                            if (scrollingStarted || Math.abs(dx - downX) > 10.0F * AppSettings.density
                                    || Math.abs(dy - downY) > 10.0F * AppSettings.density) {
                                if (!scrollingStarted) {
                                    scrollingStarted = true;
                                    view.scrolling = true;
                                }
                                AppSettings.flingTracker.addSample(dx, dy, ev.getEventTime());
                                if (view.overScrollBy((int) ((downX - dx) / view.zoom),
                                        (int) ((downY - dy) / view.zoom))) {
                                    AppSettings.flingTracker.reset();
                                }
                                view.inputHandler.onScroll(0.0F, dy - downY);
                                downX = dx;
                                downY = dy;
                            }
                        }
                    } else if (!view.extraHandler.onMove(x, y)) {
                        // Historical samples are fed to drag2 in order before the current point,
                        // so the lasso path and its hit tests cover the whole motion.
                        int historySize = ev.getHistorySize();
                        for (; historyIndex < historySize; historyIndex++) {
                            drag2(ev.getHistoricalX(pointerIndex, historyIndex),
                                    ev.getHistoricalY(pointerIndex, historyIndex));
                        }
                        drag2(x, y);
                    }
                }
            }
            return;
        }
        onTouchUp(ev);
    }

    /**
     * Finishes a gesture. In read-only mode it only cancels. Scroll gestures end in a long-press
     * action, a fling or a spring back. Lasso gestures turn withPath, or the closed path's
     * contents, into the selection. Drags end in a tap action, a move that carries attached line
     * ends along, or a delete when the drop is above the view top.
     */
    private void onTouchUp(MotionEvent ev) {
        if (note.readOnly) {
            cancelGesture();
            return;
        }
        activePointerId = -1;

        // scroll
        if (!view.pendingSelect) {
            // A long press in scroll mode resets the gesture and hands over to the note.
            if (note instanceof FiiNote && view.longPressHandler.isLongPressed()) {
                resetGesture();
                note.onLongPressed();
            } else {
                scrollTracking = false;
                if (scrollingStarted) {
                    Editor editor = view;
                    scrollingStarted = false;
                    editor.scrolling = false;
                    // Velocity at or under the minimum on both axes gives a spring back. Otherwise
                    // the view flings with the negated velocity.
                    AppSettings.flingTracker.computeVelocity(AppSettings.maxFlingVelocity);
                    int vx = AppSettings.flingTracker.getVelocityX();
                    int vy = AppSettings.flingTracker.getVelocityY();
                    if (Math.abs(vx) <= AppSettings.minFlingVelocity && Math.abs(vy) <= AppSettings.minFlingVelocity) {
                        view.flingBack();
                    } else {
                        view.fling(-vx, -vy);
                        if (Math.abs(vy) > AppSettings.minFlingVelocity) view.inputHandler.onScroll(vy, 0.0F);
                    }
                    view.invalidate();
                }
            }
            return;
        }

        float scale = AppSettings.currentNote.scaleFactor(note.viewWidth);
        // The extra handler gets the release first and may consume it.
        if (view.extraHandler.onUp(ev, scale)) {
            return;
        }
        note.editor.toolbarDrawer.clear();
        ev.getX();
        ev.getY();
        float lineWidth = AppSettings.density;
        float lineHeight = AppSettings.density;
        view.textRenderer.multiTouch = false;

        if (rubberBanding) {
            // rubber banding done
            editing = false;
            keyboardOpen = false;
            rubberBanding = false;
            // Closed lasso: withPath is cleared and then filled by rendering the path into the
            // cache and collecting the elements inside it, so the elements merely touched by the
            // stroke are dropped.
            if (stationary) {
                // closed lasso: select what it encloses
                withPath.clear();
                pageCache.renderPath(note, path, view.getScrollX(), view.getScrollY(), view.zoom,
                        14.0F * AppSettings.density, 0.0F * AppSettings.density);
                pageCache.collectInPath(withPath, AppSettings.currentNote.layer, (int) (view.getScrollX() * view.zoom),
                        (int) (view.getScrollY() * view.zoom + AppSettings.currentNote.getLoadedRatio() * view.zoom * scale),
                        view.zoom * scale, false);
                path.reset();
            } else {
                path.reset();

                // tap on an empty place
                if (withPath.isEmpty() && !touchedAnything && firstMove) {
                    int v = getSelectedCount();
                    if (v <= 0) {
                        note.setMode(note.previousMode, true);
                        return;
                    }
                    view.selectionHandle.startAnimation(2, false, v);
                    note.undo.recordSelection();
                    clearSelection();
                    if (note.topMenu.scrollView.copyIcon != null)
                        note.topMenu.scrollView.copyIcon.setTag(null);
                    view.layerCache.setState(0);
                    note.showMessage(R.string.toast_ungrouped, 0);
                }
            }
            // A tap that hit exactly one unselected element makes it the only selection. Any other
            // lasso result adds its elements to the current selection. Undo is recorded before
            // each flag change.
            if (!withPath.isEmpty()) {
                boolean hasGroup = false;
                DrawElement first = firstMove && withPath.size() == 1 ? withPath.iterator().next() : null;
                if (first != null && !first.visible) {
                    selectedCount = 0;
                    selectedSpecialCount = 0;
                    for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                            item = (DrawElement) item.next) {
                        if (item == first) {
                            note.undo.recordSelection();
                            if (item.type == 60) hasGroup = true;
                            item.visible = true;
                            if (item.type == 20)
                                selectedSpecialCount = 1;
                            selectedCount = 1;
                        } else if (item.visible) {
                            note.undo.recordSelection();
                            item.visible = false;
                        }
                    }
                } else {
                    for (DrawElement p : withPath) {
                        if (p.type == 60) hasGroup = true;
                        if (!p.visible) {
                            note.undo.recordSelection();
                            p.visible = true;
                            if (p.type == 20)
                                selectedSpecialCount++;
                            selectedCount++;
                        }
                    }
                }
                if (note.topMenu.scrollView.copyIcon != null)
                    note.topMenu.scrollView.copyIcon.setTag(
                            selectedCount == 1 && hasGroup ? Boolean.valueOf(true) : null);
                view.layerCache.setState(0);
                withPath.clear();
            }
            view.invalidate();
            showSelectionMenu();
            return;
        }

        if (keyboardOpen) {
            try {
                // The keyboard is hidden through the editor view when the previous mode passes
                // isMode1, otherwise through the gesture text box. Errors are printed and ignored.
                note.inputMethodManager.hideSoftInputFromWindow(
                        (EditorBlockTypes.isMode1(note.previousMode) ? view : view.gestureHandler.textBox)
                                .getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            keyboardOpen = false;
        }

        if (dragged != null) {
            note.topMenu.setOverlay(false, false);
            // A tap on a selected element. A single element with a style editor that is type 40,
            // carries a tint alpha or has text opens the style dialog. Any other tapped element is
            // deselected. Neither happens during a programmatic drag (editing).
            if (firstMove) {
                // a tap on a selected element
                if (!editing) {
                    if (dragged.visible && selectedCount == 1 && ColorConstants.hasStyleEditor(dragged)
                            && (dragged.type == 40 || (((CurveShape) dragged).extraStyle & ~0xffffff) != 0
                            || ((CurveShape) dragged).hasText())) {
                        note.showStyleDialog((View) null);
                        if (restoreNeeded) {
                            restoreNeeded = false;
                            view.textRenderer.refresh();
                        } else {
                            view.layerCache.setState(0);
                            view.invalidate();
                        }
                        dragged = null;
                        editing = false;
                        return;
                    }
                    if (dragged.visible) {
                        note.undo.recordSelection();
                        dragged.visible = false;
                        if (dragged.type == 20)
                            selectedSpecialCount--;
                        selectedCount--;
                        updateGroupButton();
                    }
                }
            } else if (dragDx != 0.0F || dragDy != 0.0F) {
                // A drop above the view top by more than 25 dp deletes the selection instead of
                // moving it.
                if (ev.getY() < -25.0F * AppSettings.density) {
                    // dropped on the top bar
                    deleteSelection();
                    note.messageBar.hide();
                } else {
                    // Converts the drag offset from screen pixels to document units. With dragDx
                    // 300, zoom 1.5 and scale 2 the move is 100 units. The move is recorded for
                    // undo before it is applied.
                    dragDx /= view.zoom * scale;
                    dragDy /= view.zoom * scale;
                    note.undo.recordMove(dragDx, dragDy);
                    moveSelection(dragDx, dragDy);
                    // Unselected straight lines whose first or last endpoint touched the
                    // selection, as found by drawSelectionLayer, get that endpoint moved by the
                    // same amount. A type 1 line is first cut to its two end points and turned
                    // into type 2, so its last point then sits at index 2 and 3.
                    if (overlayItems.size > 0) {
                        // unselected lines attached to the moved elements follow with their endpoints
                        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                                item = (DrawElement) item.next) {
                            if (!item.visible && overlayItems.size > 0
                                    && (item.type == 1 || item.type == 2
                                    || item.type == 11 && !((CurveShape) item).smooth)
                                    && ((CurveShape) item).pointCount >= 4) {
                                CurveShape curve = (CurveShape) item;
                                for (PointPoolItem pt = (PointPoolItem) overlayItems.head; pt != null;
                                        pt = (PointPoolItem) pt.next) {
                                    if ((int) (curve.points[0] + 0.5F) != (int) (pt.x + 0.5F)
                                            || (int) (curve.points[1] + 0.5F) != (int) (pt.y + 0.5F)) {
                                        continue;
                                    }
                                    note.undo.recordChange(item, null);
                                    if (item.type == 1) {
                                        curve.points[2] = curve.points[curve.pointCount - 2];
                                        curve.points[3] = curve.points[curve.pointCount - 1];
                                        curve.pointCount = 4;
                                        item.type = 2;
                                    }
                                    curve.points[0] += dragDx;
                                    curve.points[1] += dragDy;
                                    curve.invalidate();
                                    break;
                                }
                                for (PointPoolItem pt = (PointPoolItem) overlayItems.head; pt != null;
                                        pt = (PointPoolItem) pt.next) {
                                    if ((int) (curve.points[curve.pointCount - 2] + 0.5F) == (int) (pt.x + 0.5F)
                                            && (int) (curve.points[curve.pointCount - 1] + 0.5F)
                                            == (int) (pt.y + 0.5F)) {
                                        note.undo.recordChange(item, null);
                                        if (item.type == 1) {
                                            curve.points[2] = curve.points[curve.pointCount - 2];
                                            curve.points[3] = curve.points[curve.pointCount - 1];
                                            curve.pointCount = 4;
                                            item.type = 2;
                                        }
                                        curve.points[curve.pointCount - 2] += dragDx;
                                        curve.points[curve.pointCount - 1] += dragDy;
                                        curve.invalidate();
                                        break;
                                    }
                                }
                            }
                        }
                        AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                        PointPoolItem.recycle(overlayItems);
                    }
                }
                dragDx = 0.0F;
                dragDy = 0.0F;
                // After a move the renderer is refreshed, not just invalidated, because element
                // positions changed.
                restoreNeeded = true;
            }
            if (restoreNeeded) {
                restoreNeeded = false;
                view.textRenderer.refresh();
            } else {
                view.layerCache.setState(0);
                view.invalidate();
            }
        }
        // Ends every drag or tap with the menu for the resulting selection.
        dragged = null;
        showSelectionMenu();
        editing = false;
    }

    /**
     * Starts a drag of item for a touch that is already in progress, for example after a long
     * press; a null item does nothing. activePointerId -2 makes onTouchEvent use the action index.
     * editing keeps a plain release from deselecting. keyboardOpen tells onTouchUp to hide the
     * keyboard.
     */
    protected final void startDrag(DrawElement item, int x, int y, boolean keyboardOpen) {
        if (item != null) {
            view.pendingSelect = true;
            activePointerId = -2;
            int px = (int) (x - 14.0F * AppSettings.density);
            int py = (int) (y - AppSettings.density * 0.0F);
            if (px < 0) px = 0;
            if (py < 0) py = 0;
            dragged = item;
            editing = true;
            this.keyboardOpen = keyboardOpen;
            restoreNeeded = false;
            if (view.textRenderer.isShown()) {
                restoreNeeded = true;
                view.textRenderer.toggle();
            }
            note.topMenu.setOverlay(true, false);
            downX = px;
            downY = py;
            firstMove = true;
            dragDx = 0.0F;
            dragDy = 0.0F;
            view.layerCache.setState(0);
            drawSelectionLayer();
        }
    }

    /**
     * Makes item the only selection unless it already is (selected, and the count is 1), recording
     * undo first. The menu is shown only when menu is set.
     */
    public final void selectItem(DrawElement item, boolean menu) {
        if (!item.visible || selectedCount != 1) {
            note.undo.recordSelection();
            clearSelection();
            item.visible = true;
            if (item.type == 20)
                selectedSpecialCount = 1;
            selectedCount = 1;
            if (note.topMenu.scrollView.copyIcon != null)
                note.topMenu.scrollView.copyIcon.setTag(item.type == 60 ? Boolean.valueOf(true) : null);
        }

        if (menu) {
            showMenuForItem(item);
        }
    }

    /**
     * Pastes copies of doc2 as a new selection in drawing mode (mode 4). Copies are placed 10 dp
     * right and below the point x, y, or at the top-left of the visible area when that spot would
     * be off screen or original is false. Copies are scaled by scale only when original is false.
     */
    public final void pasteClipboard(Layer doc2, String entry, String path, float x, float y, boolean original,
            float scale) {
        note.hideSoftKeyboard(true);
        if (note.editMode == 5)
            view.gestureHandler.close();
        previewing = false;
        note.setMode(4, true);
        if (note.editMode == 4) clearSelectionWithUndo();

        // Visible area in document units, from ox, oy to oxr, oyr.
        float scaleX = AppSettings.currentNote.scaleFactor(note.viewWidth);
        float ox = x / scaleX - AppSettings.currentNote.computePadding() * AppSettings.density;
        float oy = AppSettings.currentNote.getLoadedRatio() + y / scaleX;
        float oxr = ox + note.viewWidth / view.zoom / scaleX;
        float oyr = oy + note.viewHeight / view.zoom / scaleX;

        float ptx = 10.0F * AppSettings.density + x / scaleX;
        float pty = y / scaleX + 10.0F * AppSettings.density;

        // keep the offset position only when it stays on screen
        if (!original || !(doc2.minX + ptx > ox) || !(doc2.minX + ptx < oxr) || !(doc2.minY + pty > oy)
                || !(doc2.minY + pty < oyr)) {
            ptx = ox - doc2.minX;
            pty = oy - doc2.minY;
        }

        // A single paste entry covers all doc2.size copies, and it is recorded before any is
        // added.
        note.undo.recordPaste(doc2.size);

        Matrix transform = new Matrix();
        for (DrawElement item = (DrawElement) doc2.head; item != null; item = (DrawElement) item.next) {
            DrawElement copy = item.copyElement(note, entry, path);
            if (!original && scale != 1.0F) copy.transformBy(scale, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, transform);
            copy.moveBy(ptx, pty);
            // Each copy is selected and counted. The selection was cleared with undo beforehand
            // when the mode switch succeeded.
            copy.visible = true;
            if (copy.type == 20)
                selectedSpecialCount++;
            selectedCount++;
            AppSettings.currentNote.layer.add(copy);
        }

        AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
        note.changeTracker.markDirty();

        view.textRenderer.refresh();
        if (note.editMode == 4)
            view.invalidate();
        else
            note.setMode(4, true);

        Toast.makeText(note, R.string.toast_drawing_mode, Toast.LENGTH_LONG).show();
    }

    /**
     * Turns a drawing embedded in the text as an AttachmentSpan back into selected drawing
     * elements. The span is removed from the text and its content is pasted at the span's line,
     * with a group pasted as its children. It does nothing when read-only, when the span has no
     * content, or when it is not in the text.
     */
    public final void highlightSpan(AttachmentSpan span) {
        if (note.readOnly) return;

        if (span.content == null)
            return;
        FiiSpannableStringBuilder f = (FiiSpannableStringBuilder) note.editor.getText();
        int index = f.getSpanStart(span);
        if (index == -1) return;
        note.editor.bringPointIntoView(index);

        Layout layout = note.editor.getLayout();
        int line = layout.getLineForOffset(index);
        if (line == -1)
            return;
        // Top of the drawing: the line's baseline minus the span's pixel height, scaled by the
        // page scale and the span scale.
        float top = layout.getLineBaseline(line)
                - AppSettings.currentNote.scaleFactor(note.viewWidth) * span.getPixelHeight() * span.scale;

        Layer doc = new Layer();
        if (span.content instanceof GroupElement) {
            for (DrawElement item : ((GroupElement) span.content).children)
                doc.add(item);
        } else doc.add(span.content);
        if (doc.size != 0) {
            note.undo.recordTextChange();
            SpanUtils remover = note.editor.categoryController;
            // removeAt gets the offset one past the span start.
            index++;
            remover.removeAt(f, index);
            pasteClipboard(doc, AppSettings.currentNote.storageId, AppSettings.currentNote.pageName, 0.0F, top, false, span.scale);
            // When the newest undo entry has type 4 and the one before it has type 2, merge is
            // called with the entry two back, folding the text change into the paste.
            if (note.undo.last != null && note.undo.last.prev != null && note.undo.last.type == 4
                    && ((CalcHistory) note.undo.last.prev).type == 2) {
                note.undo.merge((CalcHistory) note.undo.last.prev.prev);
            }
        }
    }

    /**
     * Updates an image from a file in a background task with a progress dialog.
     */
    public final void importFile(File file) {
        new TaskProgressDialog<>(note, R.string.please_wait_label, -1, new UpdateImageSizeTask(this, file)).show();
    }

    /**
     * Inserts an image from file in a background task, or replaces the top-level image at position
     * skip. The replacement is skipped when that image already shows the same file: either its
     * stored path equals the absolute path, or it equals the file name and the attachment folder
     * plus that name gives the absolute path.
     */
    public final void insertFile(File file, boolean append, int cacheSampleSize, int skip, boolean useOriginal,
            String entry) {
        MediaElement image;
        if (skip != -1) {
            image = findImageAt(skip);
            // the same file is already shown there
            if (image != null && image.path2 != null
                    && (MediaElement.extractPath(image.path2).equals(file.getAbsolutePath())
                    || MediaElement.extractPath(image.path2).equals(file.getName())
                    && (AppSettings.currentNote.getAttachDir() + MediaElement.extractPath(image.path2))
                    .equals(file.getAbsolutePath())))
                return;
        } else {
            image = null;
        }
        note.hideSoftKeyboard(true);
        if (note.editMode == 5)
            view.gestureHandler.close();
        new TaskProgressDialog<>(note, R.string.please_wait_label, -1,
                new FileImageTask(this, file, useOriginal, append, cacheSampleSize, image, entry)).show();
    }

    /**
     * Reads an image from an open stream in a background task. The text box of edit mode 5 is
     * closed first.
     */
    public final void importStream(FileInputStream stream) {
        note.hideSoftKeyboard(true);
        if (note.editMode == 5)
            view.gestureHandler.close();
        new TaskProgressDialog<>(note, R.string.please_wait_label, -1, new StreamImageTask(this, stream)).show();
    }

    /**
     * Moves the given elements without recording undo; the space functions record a shift before
     * calling it.
     */
    public final void moveItems(LinkedList<DrawElement> items, float dx, float dy) {
        for (DrawElement item : items) {
            item.moveBy(dx, dy);
        }
        AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
        note.changeTracker.markDirty();
    }

    /**
     * Follows the same leading type 20 rule as copySelection. The task starts only when note is
     * not an Activity or FileUtils.isActivityValid accepts it.
     */
    public final void exportSelection(boolean option) {
        if (hasSelection()) {
            Layer doc = new Layer();
            boolean leadingSpecial = true;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible) {
                    if (leadingSpecial) {
                        if (item.type == 20) {
                            continue;
                        }
                        leadingSpecial = false;
                    }
                    doc.add(item.copyElement(note, null, null));
                }
            }
            // Nothing is exported when every selected element was a leading type 20 skipped by the
            // loop.
            if (doc.size > 0 && (!(note instanceof Activity) || FileUtils.isActivityValid(note))) {
                new TaskProgressDialog<>(note, R.string.please_wait_label, -1, new ExportTask(this, doc, option)).show();
            }
        }
    }

    /**
     * Scales the stroke width of each selected curve whose brush has a positive maxWidth,
     * including children of groups without an imagePath. Changed groups recompute their bounds.
     * Returns true when any width changed; returns false when read-only or when no stroke
     * qualified.
     */
    public final boolean scaleStrokeWidth(float factor) {
        boolean handled = false;
        if (!note.readOnly) {
            boolean changed = false;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible) {
                    if (item instanceof CurveShape) {
                        if (((ColorItem) ColorRegistry.ColorPickerBinder.get(item.type)).maxWidth > 0.0F) {
                            scaleStroke((CurveShape) item, factor, null);
                            handled = true;
                            changed = true;
                        }
                    } else if (item instanceof GroupElement && ((GroupElement) item).imagePath == null) {
                        boolean groupChanged = false;
                        for (DrawElement child : ((GroupElement) item).children) {
                            if (child instanceof CurveShape
                                    && ((ColorItem) ColorRegistry.ColorPickerBinder.get(child.type)).maxWidth > 0.0F) {
                                scaleStroke((CurveShape) child, factor, (GroupElement) item);
                                handled = true;
                                groupChanged = true;
                                changed = true;
                            }
                        }
                        if (groupChanged) {
                            ((GroupElement) item).recomputeBounds();
                        }
                    }
                }
            }
            if (changed) {
                AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                updateSelectionBounds();
                view.textRenderer.refresh();
                note.changeTracker.markDirty();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Pushes every element whose bottom is at or below y down by 180 dp, selected or not. With
     * density 2 that is 360 units. The shift is recorded for undo before the move.
     */
    public final void insertVerticalSpace(float y) {
        float amount = AppSettings.density * 180.0F;
        LinkedList<DrawElement> list = new LinkedList<>();
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            if (item.bounds.bottom >= y) {
                list.add(item);
            }
        }
        if (!list.isEmpty()) {
            note.undo.recordShift(null, list, 0.0F, amount);
            note.editor.selectionHandler.moveItems(list, 0.0F, amount);
        }
    }

    public final boolean isDragging() {
        return dragged != null;
    }

    /**
     * Sets the arrow bits on selected curves whose brush has no arrowFlag and whose line style is
     * not -1, including children of groups without an imagePath. Returns true when something
     * changed or when some curve qualified, and false when read-only or nothing qualified.
     */
    public final boolean setArrowStyle(int flags) {
        boolean handled = true;
        if (note.readOnly) {
            handled = false;
        } else {
            boolean changed = false;
            boolean applicable = false;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible) {
                    if (item instanceof CurveShape) {
                        ColorItem type = (ColorItem) ColorRegistry.ColorPickerBinder.get(item.type);
                        if (!type.arrowFlag && type.getLineStyle() != -1) {
                            if (clearReferencesBits((CurveShape) item, flags, null)) {
                                changed = true;
                            }
                            applicable = true;
                        }
                    } else if (item instanceof GroupElement && ((GroupElement) item).imagePath == null) {
                        for (DrawElement child : ((GroupElement) item).children) {
                            if (child instanceof CurveShape) {
                                ColorItem type = (ColorItem) ColorRegistry.ColorPickerBinder.get(child.type);
                                if (!type.arrowFlag && type.getLineStyle() != -1) {
                                    if (clearReferencesBits((CurveShape) child, flags, (GroupElement) item)) {
                                        changed = true;
                                    }
                                    applicable = true;
                                }
                            }
                        }
                    }
                }
            }
            if (changed) {
                AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                updateSelectionBounds();
                view.textRenderer.refresh();
                note.changeTracker.markDirty();
            } else {
                handled = applicable;
            }
        }
        return handled;
    }

    /**
     * Copies the selection to the clipboard relative to the current scroll, and deletes it
     * afterwards when keep is false. Returns false with no selection; otherwise true, even when
     * the copy is empty because only leading type 20 elements were selected.
     */
    public final boolean copyToClipboard(boolean keep) {
        if (!hasSelection()) {
            return false;
        }
        Layer doc = copySelection(null, null, AppSettings.currentNote.scaleFactor(note.viewWidth), view.getScrollX(),
                view.getScrollY());
        if (!keep) {
            deleteSelection();
        }
        if (doc.size > 0) {
            note.sectionItems.copyNote(AppSettings.currentNote.getAttachDir(), doc, AppSettings.currentNote.getContrastColor(), keep);
        }
        return true;
    }

    /**
     * Reports 0 during an image preview, so hasSelection and the drawing code treat the preview as
     * unselected.
     */
    public final int getSelectedCount() {
        return previewing ? 0 : selectedCount;
    }

    /**
     * Closes the empty band at y. If any element crosses y, nothing moves. Otherwise r is the
     * distance from the lowest bottom above to the highest top below, as a negative number. Gaps
     * under 3 dp stay, gaps under 20 dp shrink by half, and larger gaps shrink to 10 dp. With
     * density 2, a bottom at 100 and a top at 300 give r = -200 and a shift of -180; r = -20 gives
     * -10; r = -4 gives nothing.
     */
    public final void removeVerticalSpace(float y) {
        float offsetClean = Float.MAX_VALUE;
        float offsetDirty = -10000.0F;
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            if (item.bounds.bottom >= y) {
                if (item.bounds.top <= y) {
                    return;
                }
                if (offsetClean > item.bounds.top) {
                    offsetClean = item.bounds.top;
                }
            } else if (offsetDirty < item.bounds.bottom) {
                offsetDirty = item.bounds.bottom;
            }
        }
        // With nothing above y, the gap is measured from 0.
        float r = (offsetDirty == -10000.0F ? 0.0F : offsetDirty) - offsetClean;
        if (!(r > -3.0F * AppSettings.density)) {
            float shift;
            if (r > -20.0F * AppSettings.density) {
                shift = r / 2.0F;
            } else {
                shift = r + 10.0F * AppSettings.density;
            }
            LinkedList<DrawElement> pathToAlign = new LinkedList<>();
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.bounds.bottom >= y) {
                    pathToAlign.add(item);
                }
            }
            if (!pathToAlign.isEmpty()) {
                note.undo.recordShift(null, pathToAlign, 0.0F, shift);
                note.editor.selectionHandler.moveItems(pathToAlign, 0.0F, shift);
            }
        }
    }

    /**
     * Mirrors the selection about the centre of its bounds, with horizontal choosing the axis.
     * Group children are mirrored and recorded one by one against their group. Type 20 elements
     * follow the same bounds rule as selectionBounds.
     */
    public final void mirrorSelection(boolean horizontal) {
        if (!note.readOnly) {
            boolean changed = false;
            selectionBounds.setEmpty();
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible && (item.type != 20 || selectedSpecialCount == selectedCount)) {
                    selectionBounds.union(item.bounds);
                }
            }
            float centerX = selectionBounds.centerX();
            float centerY = selectionBounds.centerY();
            Matrix matrix = new Matrix();
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible) {
                    if (item instanceof GroupElement) {
                        for (DrawElement child : ((GroupElement) item).children) {
                            note.undo.recordChange(child, (GroupElement) item);
                            child.applyMatrix(horizontal, centerX, centerY, matrix);
                        }
                        changed = true;
                    } else {
                        note.undo.recordChange(item, null);
                        item.applyMatrix(horizontal, centerX, centerY, matrix);
                        changed = true;
                    }
                }
            }
            if (changed) {
                AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                view.textRenderer.refresh();
                note.changeTracker.markDirty();
            }
        }
    }

    /**
     * Sets line-style flags on selected curves whose brush has a line style, including children of
     * groups without an imagePath. Changed groups recompute their bounds. Returns true when any
     * curve qualified, and false when read-only or none did.
     */
    public final boolean setLineStyle(int flags) {
        boolean handled = false;
        if (!note.readOnly) {
            boolean changed = false;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible) {
                    if (item instanceof CurveShape) {
                        if (((ColorItem) ColorRegistry.ColorPickerBinder.get(item.type)).getLineStyle() != -1) {
                            if (setLineFlags((CurveShape) item, flags, null)) {
                                changed = true;
                            }
                            handled = true;
                        }
                    } else if (item instanceof GroupElement && ((GroupElement) item).imagePath == null) {
                        boolean groupChanged = false;
                        for (DrawElement child : ((GroupElement) item).children) {
                            if (child instanceof CurveShape
                                    && ((ColorItem) ColorRegistry.ColorPickerBinder.get(child.type)).getLineStyle() != -1) {
                                if (setLineFlags((CurveShape) child, flags, (GroupElement) item)) {
                                    groupChanged = true;
                                    changed = true;
                                }
                                handled = true;
                            }
                        }
                        if (groupChanged) {
                            ((GroupElement) item).recomputeBounds();
                        }
                    }
                }
            }
            if (changed) {
                AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                updateSelectionBounds();
                view.textRenderer.refresh();
                note.changeTracker.markDirty();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Clears every selection flag and both counts without recording undo; callers record it first
     * when it should be undoable.
     */
    public final void clearSelection() {
        note.editor.toolbarDrawer.clear();
        selectedCount = 0;
        selectedSpecialCount = 0;
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            item.visible = false;
        }
        selectionBounds.setEmpty();
    }

    /**
     * Same as insertVerticalSpace on the x axis: elements whose right edge is at or past x move
     * right by 180 dp.
     */
    public final void insertHorizontalSpace(float x) {
        float amount = AppSettings.density * 180.0F;
        LinkedList<DrawElement> list = new LinkedList<>();
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            if (item.bounds.right >= x) {
                list.add(item);
            }
        }
        if (!list.isEmpty()) {
            note.undo.recordShift(null, list, amount, 0.0F);
            note.editor.selectionHandler.moveItems(list, amount, 0.0F);
        }
    }

    /**
     * Sets the colour of each selected curve and of each curve child of a selected group. Only
     * real changes record undo and trigger the refresh.
     */
    public final void setSelectionColor(int color) {
        if (!note.readOnly) {
            boolean changed = false;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible) {
                    if (item instanceof CurveShape) {
                        if (setColor((CurveShape) item, color, null)) {
                            changed = true;
                        }
                    } else if (item instanceof GroupElement) {
                        for (DrawElement child : ((GroupElement) item).children) {
                            if (child instanceof CurveShape
                                    && setColor((CurveShape) child, color, (GroupElement) item)) {
                                changed = true;
                            }
                        }
                    }
                }
            }
            if (changed) {
                AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                view.textRenderer.refresh();
                note.changeTracker.markDirty();
            }
        }
    }

    public final void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    /**
     * Same as removeVerticalSpace on the x axis, using left and right edges.
     */
    public final void removeHorizontalSpace(float x) {
        float offsetClean = Float.MAX_VALUE;
        float offsetDirty = -10000.0F;
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            if (item.bounds.right >= x) {
                if (item.bounds.left <= x) {
                    return;
                }
                if (offsetClean > item.bounds.left) {
                    offsetClean = item.bounds.left;
                }
            } else if (offsetDirty < item.bounds.right) {
                offsetDirty = item.bounds.right;
            }
        }
        float r = (offsetDirty == -10000.0F ? 0.0F : offsetDirty) - offsetClean;
        if (!(r > -3.0F * AppSettings.density)) {
            float shift;
            if (r > -20.0F * AppSettings.density) {
                shift = r / 2.0F;
            } else {
                shift = r + 10.0F * AppSettings.density;
            }
            LinkedList<DrawElement> pathDirty = new LinkedList<>();
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.bounds.right >= x) {
                    pathDirty.add(item);
                }
            }
            if (!pathDirty.isEmpty()) {
                note.undo.recordShift(null, pathDirty, shift, 0.0F);
                note.editor.selectionHandler.moveItems(pathDirty, shift, 0.0F);
            }
        }
    }

    /**
     * Applies a tint to selected colorable curves, including those inside groups. An alpha byte of
     * 12 or less is dropped first, so 0x0A123456 becomes 0x00123456, which leaves the colour
     * unchanged in setTint.
     */
    public final void setSelectionTint(int tint) {
        if (!note.readOnly) {
            // an almost transparent tint counts as none
            if ((tint >> 24 & 0xff) < 12.75F) {
                tint &= 0xffffff;
            }
            boolean changed = false;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible) {
                    if (item instanceof CurveShape && ColorConstants.isColorable((CurveShape) item)) {
                        if (setTint((CurveShape) item, tint, null)) {
                            changed = true;
                        }
                    } else if (item instanceof GroupElement) {
                        for (DrawElement child : ((GroupElement) item).children) {
                            if (child instanceof CurveShape && ColorConstants.isColorable((CurveShape) child)
                                    && setTint((CurveShape) child, tint, (GroupElement) item)) {
                                changed = true;
                            }
                        }
                    }
                }
            }
            if (changed) {
                AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                view.textRenderer.refresh();
                note.changeTracker.markDirty();
            }
        }
    }

    /**
     * Gives the selected curves whose brush has a width, group children included, the width.
     */
    public final void setStrokeWidth(float width) {
        if (!note.readOnly) {
            boolean changed = false;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible) {
                    if (item instanceof CurveShape) {
                        if (setWidth((CurveShape) item, width, null)) {
                            changed = true;
                        }
                    } else if (item instanceof GroupElement && ((GroupElement) item).imagePath == null) {
                        boolean groupChanged = false;
                        for (DrawElement child : ((GroupElement) item).children) {
                            if (child instanceof CurveShape && setWidth((CurveShape) child, width, (GroupElement) item)) {
                                groupChanged = true;
                                changed = true;
                            }
                        }
                        if (groupChanged) {
                            ((GroupElement) item).recomputeBounds();
                        }
                    }
                }
            }
            if (changed) {
                AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                updateSelectionBounds();
                view.textRenderer.refresh();
                note.changeTracker.markDirty();
            }
        }
    }

    /**
     * Changes the width only for brushes with a positive maxWidth and only when the value differs.
     * It records undo against the parent group, if any, and says whether it changed.
     */
    private boolean setWidth(CurveShape item, float width, GroupElement parent) {
        boolean changed = false;
        if (((ColorItem) ColorRegistry.ColorPickerBinder.get(item.type)).maxWidth > 0.0F && item.strokeWidth != width) {
            note.undo.recordChange(item, parent);
            item.setStrokeWidth(width);
            changed = true;
        }
        return changed;
    }

    /**
     * alpha from 0 to 1 becomes the alpha byte of the colour of every selected curve, group
     * children included.
     */
    public final void setOpacity(float alpha) {
        if (!note.readOnly) {
            // The alpha is truncated, so 0.5 gives 127. FileUtils.applyAlpha combines it with each
            // curve's colour, and setColor skips curves that end up unchanged.
            int a = (int) (alpha * 255.0F);
            boolean changed = false;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible) {
                    if (item instanceof CurveShape) {
                        if (setColor((CurveShape) item, FileUtils.applyAlpha(a, ((CurveShape) item).color), null)) {
                            changed = true;
                        }
                    } else if (item instanceof GroupElement) {
                        for (DrawElement child : ((GroupElement) item).children) {
                            if (child instanceof CurveShape && setColor((CurveShape) child,
                                    FileUtils.applyAlpha(a, ((CurveShape) child).color), (GroupElement) item)) {
                                changed = true;
                            }
                        }
                    }
                }
            }
            if (changed) {
                AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                view.textRenderer.refresh();
                note.changeTracker.markDirty();
            }
        }
    }

    /**
     * Ends an image preview. With selectLast, when the last element is not type 20, it becomes the
     * only selection; otherwise the selection is cleared with undo. When there was no preview, or
     * the note is closing, the counts are rebuilt from the flags instead.
     */
    public final void endPreview(boolean selectLast) {
        if (previewing) {
            previewing = false;
            if (!note.closing) {
                if (selectLast && AppSettings.currentNote.layer.tail != null
                        && ((DrawElement) AppSettings.currentNote.layer.tail).type != 20) {
                    note.undo.recordSelection();
                    clearSelection();
                    ((DrawElement) AppSettings.currentNote.layer.tail).visible = true;
                    selectedCount = 1;
                    return;
                }
                clearSelectionWithUndo();
                return;
            }
        }
        recountSelection();
    }

    /**
     * Moves the selected elements to the end of the layer, keeping their order. The backward scan
     * passes the selected run at the tail and the first unselected element. Reaching the head
     * without meeting another selected element means the selection is already last: for A, B, C*,
     * D* it returns true with no change. For A, B*, C, D*, E* it gives A, C, B*, D*, E*.
     */
    public final boolean bringToFront() {
        if (!note.readOnly && hasSelection()) {
            // nothing to do when the selection already is at the end
            DrawElement item = (DrawElement) AppSettings.currentNote.layer.tail;
            boolean inTail = true;
            for (; item != null; item = (DrawElement) item.prev) {
                if (inTail) {
                    if (!item.visible) {
                        inTail = false;
                    }
                } else if (item.visible) {
                    break;
                }
            }
            if (item == null) {
                return true;
            }
            note.undo.recordReorder(AppSettings.currentNote.layer, true);
            ItemList moved = new ItemList();
            DrawElement next;
            for (DrawElement sel = (DrawElement) AppSettings.currentNote.layer.head; sel != null; sel = next) {
                next = (DrawElement) sel.next;
                if (sel.visible) {
                    AppSettings.currentNote.layer.remove(sel);
                    moved.add(sel);
                }
            }
            AppSettings.currentNote.layer.addAll(moved);
            AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
            view.textRenderer.refresh();
            note.changeTracker.markDirty();
            return true;
        }
        return false;
    }

    /**
     * Mirror of bringToFront from the head: for A*, B*, C nothing moves, and for A, B*, C, D* the
     * order becomes B*, D*, A, C.
     */
    public final boolean sendToBack() {
        if (!note.readOnly && hasSelection()) {
            // nothing to do when the selection already is at the start
            DrawElement item = (DrawElement) AppSettings.currentNote.layer.head;
            boolean inHead = true;
            for (; item != null; item = (DrawElement) item.next) {
                if (inHead) {
                    if (!item.visible) {
                        inHead = false;
                    }
                } else if (item.visible) {
                    break;
                }
            }
            if (item == null) {
                return true;
            }
            note.undo.recordReorder(AppSettings.currentNote.layer, false);
            ItemList moved = new ItemList();
            DrawElement next;
            for (DrawElement sel = (DrawElement) AppSettings.currentNote.layer.head; sel != null; sel = next) {
                next = (DrawElement) sel.next;
                if (sel.visible) {
                    AppSettings.currentNote.layer.remove(sel);
                    moved.add(sel);
                }
            }
            AppSettings.currentNote.layer.addAllFirst(moved);
            AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
            view.textRenderer.refresh();
            note.changeTracker.markDirty();
            return true;
        }
        return false;
    }

    /**
     * Needs two or more elements, a writable note and an edit mode other than 6 or -1. It ends any
     * preview first so that selectAll and toggleGroup see the selection.
     */
    public final void selectAllAndGroup() {
        if (!note.readOnly && AppSettings.currentNote.layer.size >= 2 && note.editMode != 6 && note.editMode != -1) {
            previewing = false;
            selectAll();
            toggleGroup();
        }
    }

    /**
     * One selected element: when it is a group, it is replaced by its children at its position,
     * and they stay selected; anything else returns false. Several elements: they are moved into a
     * new group, which flattens nested groups one level. Returns true whenever there was a
     * selection to group.
     */
    public final boolean toggleGroup() {
        boolean result = false;
        if (!note.readOnly && hasSelection()) {
            if (selectedCount == 1) {
                // a single selected group is split into its elements
                int index = 0;
                for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                        item = (DrawElement) item.next) {
                    if (item.visible) {
                        if (item.type == 60) {
                            note.undo.recordUngroup((GroupElement) item, index);
                            AppSettings.currentNote.layer.remove(item);
                            ItemList children = new ItemList();
                            for (DrawElement child : ((GroupElement) item).children) {
                                children.add(child);
                                child.visible = item.visible;
                            }
                            // Inserts the children before the element now at index, by splicing
                            // the list links by hand. Index 0 and the end use addAllFirst and
                            // addAll instead.
                            ItemList target = AppSettings.currentNote.layer;
                            if (index == 0) {
                                target.addAllFirst(children);
                            } else if (index == target.size) {
                                target.addAll(children);
                            } else {
                                ItemNode node = target.get(index);
                                if (node != null && children.size != 0) {
                                    if (target.head == node) {
                                        target.head = children.head;
                                    }
                                    children.tail.next = node;
                                    children.head.prev = node.prev;
                                    if (children.head.prev != null) {
                                        children.head.prev.next = children.head;
                                    }
                                    node.prev = children.tail;
                                    target.size += children.size;
                                }
                            }
                            AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                            recountSelection();
                            view.textRenderer.refresh();
                            note.changeTracker.markDirty();
                            if (note.topMenu.scrollView.copyIcon != null) {
                                note.topMenu.scrollView.copyIcon.setTag(null);
                            }
                            showMenuForItem((DrawElement) null);
                            result = true;
                        }
                        return result;
                    }
                    index++;
                }
                return result;
            }
            note.undo.recordGroup();
            GroupElement group = new GroupElement();
            Layer layer = AppSettings.currentNote.layer;
            int count = 0;
            int last = 0;
            int index = 0;
            DrawElement next;
            // Nested groups give their children to the new group and are then removed; other
            // elements leave the layer and join it directly.
            for (DrawElement item = (DrawElement) layer.head; item != null; item = next) {
                next = (DrawElement) item.next;
                if (item.visible) {
                    if (item.type == 60) {
                        PageRenderer.removeItem(item);
                        group.children.addAll(((GroupElement) item).children);
                    } else {
                        layer.remove(item);
                        group.children.add(item);
                    }
                    count++;
                    last = index;
                }
                index++;
            }
            boolean grouped;
            if (count > 0) {
                group.visible = true;
                // last - count + 1 is the position of the last selected element once the others
                // are gone. For A, B*, C, D* that is 3 - 2 + 1 = 2, so the remaining A, C become
                // A, C, G.
                layer.insertAt(last - count + 1, group);
                group.recomputeBounds();
                grouped = true;
            } else {
                grouped = false;
            }
            if (grouped) {
                AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
                recountSelection();
                if (selectedCount == 1 && note.topMenu.scrollView.copyIcon != null) {
                    note.topMenu.scrollView.copyIcon.setTag(Boolean.valueOf(true));
                }
                if (group.visible) {
                    showMenuForItem(group);
                }
                // groups with more than 100 points are finished in a background task
                boolean large = false;
                // Sums GroupElement.addTextLength over the children until it passes 100. After the
                // first child, a group of more than 100 children counts as large without summing.
                // A large group is finished by LargeGroupTask behind a progress dialog; a small
                // one is refreshed right away.
                Iterator<DrawElement> iterator = group.children.iterator();
                int points = 0;
                if (iterator.hasNext()) {
                    points = GroupElement.addTextLength(iterator.next(), 0);
                    if (points > 100) {
                        large = true;
                    }
                }
                if (!large && iterator.hasNext()) {
                    if (group.children.size() > 100) {
                        large = true;
                    } else {
                        while (iterator.hasNext()) {
                            points = GroupElement.addTextLength(iterator.next(), points);
                            if (points > 100) {
                                large = true;
                                break;
                            }
                        }
                    }
                }
                if (large) {
                    new TaskProgressDialog<>(note, R.string.please_wait_label, -1, new LargeGroupTask(this, group)).show();
                } else {
                    view.textRenderer.refresh();
                    note.changeTracker.markDirty();
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Copies the selection into one new group, flattening selected groups, and hands it to
     * GroupCopyTask. It only runs when the note's visibleText is the same object as its text.
     */
    public final void copyAsGroup() {
        if (!note.readOnly && hasSelection() && AppSettings.currentNote.visibleText == AppSettings.currentNote.text) {
            GroupElement group = new GroupElement();
            FiiNote owner = note;
            String folder = AppSettings.currentNote.storageId;
            String name = AppSettings.currentNote.pageName;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible) {
                    if (item.type == 60) {
                        for (DrawElement child : ((GroupElement) item).children) {
                            group.children.add(child.copyElement(owner, folder, name));
                        }
                    } else {
                        group.children.add(item.copyElement(owner, folder, name));
                    }
                }
            }
            group.recomputeBounds();
            if (group.children.size() != 0) {
                new TaskProgressDialog<>(note, R.string.please_wait_label, -1, new GroupCopyTask(this, group)).show();
            }
        }
    }

    /**
     * True only with a non-empty layer and a non-zero reported count, so a preview never counts.
     */
    public final boolean hasSelection() {
        return AppSettings.currentNote.layer.size != 0 && getSelectedCount() > 0;
    }

    /**
     * Deletes the selected elements, recording each with its index. The index counts only
     * unselected elements seen so far, which is the element's position once earlier selected
     * elements are gone: for A, B*, C*, D, both B and C are recorded at 1. An emptied layer
     * returns to the previous mode.
     */
    public final boolean deleteSelection() {
        int index = 0;
        boolean result;
        if (note.readOnly) {
            result = false;
        } else if (!hasSelection()) {
            result = false;
        } else {
            note.editor.toolbarDrawer.clear();
            if (note.topMenu.scrollView.copyIcon != null) {
                note.topMenu.scrollView.copyIcon.setTag(null);
            }
            selectedCount = 0;
            selectedSpecialCount = 0;
            DrawElement next;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null; item = next) {
                next = (DrawElement) item.next;
                if (item.visible) {
                    note.undo.recordDelete(item, index);
                    PageRenderer.removeItem(item);
                } else {
                    index++;
                }
            }
            AppSettings.currentNote.layer.markDirty(AppSettings.currentNote);
            selectionBounds.setEmpty();
            view.textRenderer.reset();
            view.textRenderer.refresh();
            note.changeTracker.markDirty();
            if (AppSettings.currentNote.layer.size == 0) {
                note.setMode(note.previousMode, true);
            }
            result = true;
        }
        return result;
    }

    /**
     * Selects every element with one undo step. It is skipped when the count already equals the
     * layer size.
     */
    public final void selectAll() {
        boolean hasGroup = false;
        if (selectedCount != AppSettings.currentNote.layer.size) {
            note.editor.toolbarDrawer.clear();
            note.undo.recordSelection();
            selectedCount = 0;
            selectedSpecialCount = 0;
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.type == 60) {
                    hasGroup = true;
                }
                item.visible = true;
                if (item.type == 20) {
                    selectedSpecialCount++;
                }
                selectedCount++;
            }
            if (note.topMenu.scrollView.copyIcon != null) {
                note.topMenu.scrollView.copyIcon.setTag(selectedCount == 1 && hasGroup ? Boolean.valueOf(true) : null);
            }
        }
    }

    /**
     * Tags the copy icon with true when the single selected element is a group, and with null
     * otherwise.
     */
    public final void updateGroupButton() {
        if (note.topMenu.scrollView.copyIcon != null) {
            if (selectedCount == 1) {
                for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                        item = (DrawElement) item.next) {
                    if (item.visible && item.type == 60) {
                        note.topMenu.scrollView.copyIcon.setTag(Boolean.valueOf(true));
                        return;
                    }
                }
            }
            note.topMenu.scrollView.copyIcon.setTag(null);
        }
    }

    /**
     * Rebuilds both counts from the visible flags, for use after grouping, ungrouping or a preview
     * changes the element list.
     */
    public final void recountSelection() {
        selectedSpecialCount = 0;
        selectedCount = 0;
        for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                item = (DrawElement) item.next) {
            if (item.visible) {
                if (item.type == 20)
                    selectedSpecialCount++;
                selectedCount++;
            }
        }
    }

    /**
     * Shows the menu for the first selected element whose menu reports success. With one element
     * selected, the generic menu in showMenuForItem is shown, yet false is returned.
     */
    public final boolean showSelectionMenu() {
        if (selectedCount > 0) {
            for (DrawElement item = (DrawElement) AppSettings.currentNote.layer.head; item != null;
                    item = (DrawElement) item.next) {
                if (item.visible && showMenuForItem(item))
                    return true;
            }
        }
        return false;
    }
}
