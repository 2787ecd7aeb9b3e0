/*
 * Draws a bottom toolbar over the editor canvas and turns taps on it into note actions. The
 * toolbar has page back and forward halves with an "n / total" caption, an edit button with an
 * optional shake animation, and zoom, side-panel, number and close buttons. draw() rebuilds every
 * button rectangle on each frame from the host's mode, the settings and the scroll and zoom.
 * handleTouch() hit-tests later events against those same rectangles, so a touch can only land on
 * what the last draw laid out. A press is tracked in pressed and pressedRegion from ACTION_DOWN,
 * highlighted on the next draw, and its action runs only on ACTION_UP inside the same button.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Color;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.commonviews.SelectionAdapter;
import com.selrara.fiinote.dialog.TextInputDialog;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.editor.gesture2.stylus.EditorHelper;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.InputHost;
import com.wallet.univer.R;

/**
 * Button rectangles are kept in canvas coordinates shifted by scroll times zoom, the same space
 * that handleTouch() builds from event position plus that shift. A host that is neither FiiNote
 * nor FiiNoteViewer gets nothing drawn and no touches handled.
 */
public final class EditorToolbarOverlay {
    final Editor editor;
    /**
     * Checked with instanceof on every draw and touch: a FiiNote host gets the full toolbar and
     * touch handling, a FiiNoteViewer host gets only a page caption.
     */
    final InputHost host;
    /**
     * Reset at the start of every draw() and set only when the current folder holds at least one
     * note, so ACTION_DOWN is refused while no toolbar buttons were drawn.
     */
    private boolean hasPages;
    /**
     * Each button rectangle is recomputed on every draw(); an empty rectangle means the button is
     * hidden, and Rect.contains() is false for an empty rect, so a hidden button can never be hit.
     */
    private final Rect prevRect = new Rect();
    private final Rect nextRect = new Rect();
    private final Rect numberRect = new Rect();
    private final Rect editRect = new Rect();
    private final Rect menuRect = new Rect();
    private final Rect zoomRect = new Rect();
    private final Rect closeRect = new Rect();
    /**
     * Set on ACTION_DOWN over any button and cleared only by dismiss(). It stays true after the
     * finger slides off, so the rest of the gesture is still consumed until ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean pressed;
    // Pressed region: 1 prev, 2 next, 3 edit, 4 close, 5 menu, 6 zoom, 7 number
    private int pressedRegion;
    /**
     * Half-transparent blue fill for the pressed highlight; draw() sets the colour again before
     * each fill.
     */
    private final Paint fillPaint = new Paint();

    /**
     * Icons load lazily in light and dark pairs the first time a button needs them. Each pair is
     * loaded together when its dark member is still null, so both members are always set after
     * that check.
     */
    private Drawable tapIcon;
    private Drawable tapIconDark;
    private Drawable sideIcon;
    private Drawable sideIconDark;
    private Drawable sideAltIcon;
    private Drawable sideAltIconDark;
    private Drawable hIcon;
    private Drawable hIconDark;
    private Drawable pageIcon;
    private Drawable pageIconDark;
    private Drawable altIcon;
    private Drawable altIconDark;
    private Drawable idleIcon;
    private Drawable idleIconDark;
    private Drawable ratingIcon;
    private Drawable ratingIconDark;

    /**
     * Measured once from the caption paint at 13 dp on the first caption draw and reused
     * afterwards for vertical centring.
     */
    private Paint.FontMetrics fontMetrics;

    /**
     * Only stores the host and editor and prepares the highlight paint; no geometry exists until
     * the first draw().
     */
    public EditorToolbarOverlay(InputHost host, Editor editor) {
        this.host = host;
        this.editor = editor;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x8033B5E5);
    }
    /**
     * Wall-clock start in milliseconds of the edit-button shake, set by startAnimation(); 0 means
     * no animation is running.
     */
    private long animStartTime;
    private Drawable toggleIcon;
    private Drawable toggleIconDark;

    /**
     * Stops the shake and requests one redraw only if it was running, so hiding the edit button
     * does not trigger a redraw on every frame.
     */
    private void resetAnimation() {
        if (animStartTime != 0) {
            animStartTime = 0;
            editor.invalidate();
        }
    }

    /**
     * True for mode 3, for a mode accepted by EditorBlockTypes.isMode2Style4, or for modes 4 and 5
     * when the cursor mode is 3 or passes isMode2Style4. Because && binds tighter than ||, the
     * cursor-mode test applies only to the 4-or-5 case. Used only to decide whether the menu
     * button is shown.
     */
    private boolean isBlockedMode() {
        return host.getMode() == 3
                || EditorBlockTypes.isMode2Style4(host.getMode())
                || (host.getMode() == 4 || host.getMode() == 5)
                && (host.getCursorMode() == 3 || EditorBlockTypes.isMode2Style4(host.getCursorMode()));
    }

    /**
     * Ends a press for FiiNote hosts: resets the editor's touch handler, clears pressed and turns
     * off the page loader's fastMode set by a back or forward press. pressedRegion is kept so
     * callers can still act on it afterwards.
     */
    public final void dismiss() {
        if (host instanceof FiiNote fiiNote){
            editor.touchHandler.reset();
            pressed = false;
            fiiNote.pageLoader.fastMode = false;
        }
    }

    /**
     * Lays out all buttons for this frame and paints the highlight, icons and page caption. The
     * rectangles set here are the only ones handleTouch() tests against.
     */
    public final void draw(Canvas canvas) {
        // Cleared first so that an early exit or an empty folder leaves touches refused.
        hasPages = false;

        if (host instanceof FiiNote fiiNote) {
            // The toolbar appears only with a current note or entry and a current folder, a mode
            // other than 6, no FiiNoteBase host in a mode accepted by isMode2NotStyle4, no editor
            // animation and no text selection. Otherwise every rectangle is emptied in the else
            // branch.
            if ( (AppSettings.currentNote!=null || AppSettings.currentEntry!=null) && host.getMode() != 6 && !(host instanceof FiiNoteBase && EditorBlockTypes.isMode2NotStyle4(host.getMode())) && AppSettings.currentFolder!=null && !editor.isAnimating() && !editor.hasTextSelection(false)) {
                // Scroll is scaled by zoom so the buttons follow the scrolled, zoomed canvas and
                // stay fixed on screen.
                float translationX = editor.getScrollX() * editor.zoom;
                float translationY = editor.getScrollY() * editor.zoom;
                // Top of the 55 dp bar measured up from the screen bottom. With density 2, screen
                // height 1000 and no scroll, bottomY is 890 and each button spans 890 to 1002, 2
                // px past the bottom.
                int bottomY = (int) (host.getScreenHeight() + translationY - 55 * AppSettings.density);

                // The edit and zoom buttons are mutually exclusive. Outside the trash folder, in
                // modes 0 or -1, in modes passing isMode1Or7 or isMode2Style4, or in modes 4/5
                // with such a cursor mode, the edit button takes the slot and zoom is emptied.
                // Otherwise edit is emptied and zoom may appear.
                if (AppSettings.currentFolder != null && !NoteStorage.isTrashFolder(AppSettings.currentFolder) && (host.getMode() == 0 || host.getMode() == -1 || EditorBlockTypes.isMode1Or7(host.getMode()) || ((host.getMode() == 4 || host.getMode() == 5) && (EditorBlockTypes.isMode1Or7(host.getCursorMode()) || EditorBlockTypes.isMode2Style4(host.getCursorMode()))) || EditorBlockTypes.isMode2Style4(host.getMode()))) {
                    zoomRect.setEmpty();
                    // With toolbarOnLeft the button starts at the left edge of the view; otherwise
                    // it ends at host.getCursorY() plus translationX and is 55 dp wide.
                    int editLeft = (int) (AppSettings.get(null).toolbarOnLeft ? translationX : (host.getCursorY() + translationX - 55 * AppSettings.density));
                    int editRight = (int) (editLeft + 55 * AppSettings.density);
                    editRect.set(editLeft, bottomY, editRight, (int) (bottomY + (55 * AppSettings.density) + 2));
                } else {
                    editRect.setEmpty();
                    resetAnimation();
                    // The zoom button shows only in mode 3, or in modes 4/5 whose cursor mode is
                    // 3. In all other cases this slot stays empty.
                    if (host.getMode() == 3 || ((host.getMode() == 4 || host.getMode() == 5) && host.getCursorMode() == 3)) {
                        int zoomLeft = (int) (AppSettings.get(null).toolbarOnLeft ? translationX : (host.getCursorY() + translationX - 55 * AppSettings.density));
                        int zoomRight = (int) (zoomLeft + 55 * AppSettings.density);
                        zoomRect.set(zoomLeft, bottomY, zoomRight, (int) (bottomY + (55 * AppSettings.density) + 2));
                    } else {
                        zoomRect.setEmpty();
                    }
                }

                // Placed next to whichever of edit or zoom is showing; since at most one is
                // non-empty, the sum of both widths is that one button's width. Example with
                // density 2, toolbarOnLeft and no scroll: edit covers 0 to 110, so number covers
                // 110 to 210.
                int numberLeft = (int) (AppSettings.get(null).toolbarOnLeft ? (translationX + editRect.width() + zoomRect.width()) : (host.getCursorY() + translationX - 50 * AppSettings.density - editRect.width() - zoomRect.width()));
                int numberRight = (int) (numberLeft + 50 * AppSettings.density);
                numberRect.set(numberLeft, bottomY, numberRight, (int) (bottomY + (55 * AppSettings.density) + 2));

                // The menu button shows when menuButtonAlways is on and the mode is -1, 0 or
                // blocked per isBlockedMode(), or when menuButtonInTextMode is on and the mode is
                // blocked.
                if ((AppSettings.get(null).menuButtonAlways && (host.getMode() == -1 || host.getMode() == 0 || isBlockedMode())) || (AppSettings.get(null).menuButtonInTextMode && isBlockedMode())) {
                    int menuLeft = (int) (AppSettings.get(null).toolbarOnLeft ? (translationX + editRect.width() + zoomRect.width() + numberRect.width()) : (host.getCursorY() + translationX - 50 * AppSettings.density - editRect.width() - zoomRect.width() - numberRect.width()));
                    int menuRight = (int) (menuLeft + 50 * AppSettings.density);
                    menuRect.set(menuLeft, bottomY, menuRight, (int) (bottomY + (55 * AppSettings.density) + 2));
                } else {
                    menuRect.setEmpty();
                }

                // The page block is 76 dp wide and sits after every other visible button, split at
                // its midpoint into back and forward halves. Continuing the example with a menu at
                // 210 to 310, the block covers 310 to 462 and splits at 386.
                float totalPageWidth = 76 * AppSettings.density;
                int pageLeft = (int) (AppSettings.get(null).toolbarOnLeft ? (translationX + editRect.width() + zoomRect.width() + menuRect.width() + numberRect.width()) : (host.getCursorY() + translationX - totalPageWidth - editRect.width() - zoomRect.width() - menuRect.width() - numberRect.width()));
                int pageRight = (int) (pageLeft + totalPageWidth);
                int splitPoint = (pageLeft + pageRight) / 2;

                // A note opened by an external launch with only a single note gets a close button
                // instead of the page halves. Emptying prevRect also suppresses the page caption
                // below.
                if (fiiNote.externalLaunch && fiiNote.isSingleNote()) {
                    float closeWidth = 55 * AppSettings.density;
                    float gapWidth = 9 * AppSettings.density;
                    // The close button starts 9 dp past the edit button on the left side, or ends
                    // 9 dp before it on the right side, and is 55 dp wide.
                    int closeLeft = (AppSettings.get(null).toolbarOnLeft ? ((int) (translationX + editRect.width() + gapWidth)) : ((int) (translationX + host.getCursorY() - closeWidth - editRect.width() - gapWidth)));
                    int closeRight = (int) (closeLeft + closeWidth);

                    closeRect.set(closeLeft, bottomY, closeRight, (int) (bottomY + (55 * AppSettings.density) + 2));
                    prevRect.setEmpty();
                    nextRect.setEmpty();
                } else {
                    closeRect.setEmpty();
                    prevRect.set(pageLeft, bottomY, splitPoint, (int) (bottomY + (55 * AppSettings.density) + 2));
                    nextRect.set(splitPoint, bottomY, pageRight, (int) (bottomY + (55 * AppSettings.density) + 2));
                }

                // The highlight is filled before any icon is drawn, so the icon stays visible on
                // top of it.
                if (pressed) {
                    if (pressedRegion == 1) {
                        fillPaint.setColor(0x8033B5E5);
                        canvas.drawRect(prevRect, fillPaint);
                    } else if (pressedRegion == 2) {
                        fillPaint.setColor(0x8033B5E5);
                        canvas.drawRect(nextRect, fillPaint);
                    } else if (pressedRegion == 7) {
                        fillPaint.setColor(0x8033B5E5);
                        canvas.drawRect(numberRect, fillPaint);
                    } else if (pressedRegion == 3) {
                        fillPaint.setColor(0x8033B5E5);
                        canvas.drawRect(editRect, fillPaint);
                    } else if (pressedRegion == 5) {
                        fillPaint.setColor(0x8033B5E5);
                        canvas.drawRect(menuRect, fillPaint);
                    } else if (pressedRegion == 6) {
                        fillPaint.setColor(0x8033B5E5);
                        canvas.drawRect(zoomRect, fillPaint);
                    } else if (pressedRegion == 4) {
                        fillPaint.setColor(0x8033B5E5);
                        canvas.drawRect(closeRect, fillPaint);
                    }
                }

                // A folder with no notes draws no buttons or caption and leaves hasPages false,
                // although the rectangles computed above stay set for this frame.
                var currentNote = NoteStorage.storeForPath(AppSettings.currentFolder);
                int total = currentNote.getNoteCount(AppSettings.currentFolder);
                if (total != 0) {
                    hasPages = true;

                    if (!editRect.isEmpty()) {
                        // In mode 0 with a note that can be edited inline, a static toggle icon is
                        // shown; tapping it opens the text input dialog on ACTION_DOWN.
                        if (host.getMode() == 0 && AppSettings.currentNote != null && AppSettings.currentNote.canEditInline()) {
                            if (toggleIconDark == null) {
                                toggleIcon = fiiNote.getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_000);
                                toggleIconDark = fiiNote.getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_015);
                            }

                            // With a black text colour the
                            // dark variant of each icon is drawn, and otherwise the light one.
                            var ic = ThemePaints.defaultColor == Color.BLACK ? toggleIconDark : toggleIcon;
                            int cx = (int) editRect.centerX();
                            int cy = (int) editRect.centerY();
                            ic.setBounds((int) (cx - 8 * AppSettings.density), (int) (cy - 8 * AppSettings.density), (int) (cx + 8 * AppSettings.density), (int) (cy + 8 * AppSettings.density));
                            ic.draw(canvas);

                        } else {
                            // The tap pair and the idle pair are loaded together, keyed on
                            // tapIconDark alone.
                            if (tapIconDark == null) {
                                tapIcon = fiiNote.getResources().getDrawable(R.drawable.ic_tap);
                                tapIconDark = fiiNote.getResources().getDrawable(R.drawable.ic_tap_dark);
                                idleIcon = fiiNote.getResources().getDrawable(R.drawable.abc_vector_test);
                                idleIconDark = fiiNote.getResources().getDrawable(R.drawable.hw_dialog_prompt_bg);
                            }

                            // Mode 5 and modes accepted by isMode1Or2Or7 show the tap icon without
                            // animation; other modes show the idle icon, or the shaking tap icon
                            // while a shake started by startAnimation() runs.
                            if (host.getMode() == 5 || EditorBlockTypes.isMode1Or2Or7(host.getMode())) {
                                var ic = ThemePaints.defaultColor == Color.BLACK ? tapIconDark : tapIcon;
                                int cx = (int) editRect.centerX();
                                int cy = (int) editRect.centerY();
                                ic.setBounds((int) (cx - 8 * AppSettings.density), (int) (cy - 8 * AppSettings.density), (int) (cx + 8 * AppSettings.density), (int) (cy + 8 * AppSettings.density));
                                ic.draw(canvas);

                            } else {
                                int cx = (int) editRect.centerX();
                                int cy = (int) editRect.centerY();
                                // Each frame of the shake is drawn here; when the animation is
                                // idle, the idle icon is drawn instead.
                                if (animStartTime != 0) {
                                    long now = System.currentTimeMillis();
                                    var timeDiff = now - animStartTime;
                                    // 980 ms is exactly 14 steps of 70 ms; when it runs out, the
                                    // icon falls back to the idle icon and no further frames are
                                    // requested.
                                    if (timeDiff <= 980) {
                                        var ic = ThemePaints.defaultColor == Color.BLACK ? tapIconDark : tapIcon;
                                        ic.setBounds((int) (cx - 8 * AppSettings.density), (int) (cy - 8 * AppSettings.density), (int) (cx + 8 * AppSettings.density), (int) (cy + 8 * AppSettings.density));
                                        canvas.save();

                                        var animFrame = 70;
                                        long t = timeDiff;
                                        float tx = 0, angle = 0;

                                        // editor.matrix is shared with the editor, so it is reset
                                        // before being rebuilt for this icon.
                                        editor.matrix.reset();
                                        float centerX = cx;
                                        float centerY = cy;

                                        // Step index from elapsed time; it is capped at 13 so the
                                        // last 70 ms window uses the final branch.
                                        int frame = (int) (t / animFrame);
                                        if (frame > 13) {
                                            frame = 13;
                                        }

                                        // Shake: swing back and forth every two frames
                                        var state = frame;
                                        // The angle swings linearly through pairs of steps: -10°
                                        // to +10° over steps 1–2, back to -10° over 3–4, and so
                                        // on, with tx following at 3 dp per 10°. Example at t =
                                        // 250 ms: step 3, fraction (250 - 210) / 70 ≈ 0.57, angle
                                        // = 10 - 5.7 ≈ 4.3°.
                                        if (state == 0) {
                                            // Step 0 eases from rest at 0° to the starting -10°,
                                            // so the swing begins without a jump.
                                            angle = 0 - 10 * (t - state * animFrame) / (float) animFrame;
                                            tx = 0 - 3 * AppSettings.density * (t - state * animFrame) / (float) animFrame;
                                        } else if (state == 1 || state == 2) {
                                            angle = (state - 2) * 10L + 10 * (t - state * animFrame) / (float) animFrame;
                                            tx = (state - 2) * 3L * AppSettings.density + 3 * AppSettings.density * (t - state * animFrame) / (float) animFrame;
                                        } else if (state == 3 || state == 4) {
                                            angle = (state - 4) * -10L - 10 * (t - state * animFrame) / (float) animFrame;
                                            tx = (state - 4) * -3L * AppSettings.density - 3 * AppSettings.density * (t - state * animFrame) / (float) animFrame;
                                        } else if (state == 5 || state == 6) {
                                            angle = (state - 6) * 10L + 10 * (t - state * animFrame) / (float) animFrame;
                                            tx = (state - 6) * 3L * AppSettings.density + 3 * AppSettings.density * (t - state * animFrame) / (float) animFrame;
                                        } else if (state == 7 || state == 8) {
                                            angle = (state - 8) * -10L - 10 * (t - state * animFrame) / (float) animFrame;
                                            tx = (state - 8) * -3L * AppSettings.density - 3 * AppSettings.density * (t - state * animFrame) / (float) animFrame;
                                        } else if (state == 9 || state == 10) {
                                            angle = (state - 10) * 10L + 10 * (t - state * animFrame) / (float) animFrame;
                                            tx = (state - 10) * 3L * AppSettings.density + 3 * AppSettings.density * (t - state * animFrame) / (float) animFrame;
                                        } else if (state == 11 || state == 12) {
                                            angle = (state - 12) * -10L - 10 * (t - state * animFrame) / (float) animFrame;
                                            tx = (state - 12) * -3L * AppSettings.density - 3 * AppSettings.density * (t - state * animFrame) / (float) animFrame;
                                        } else {
                                            // Step 13 returns from -10° to 0° and tx to 0, so the
                                            // icon ends where the idle icon is drawn. At t = 980
                                            // the fraction reaches 1.
                                            angle = -10 + 10 * (t - state * animFrame) / (float) animFrame;
                                            tx = -3 * AppSettings.density + 3 * AppSettings.density * (t - state * animFrame) / (float) animFrame;
                                        }

                                        // Center-based scaling and rotation
                                        editor.matrix.setScale(1.1f, 1.1f, centerX + tx, centerY);
                                        editor.matrix.postRotate(angle, centerX + tx, centerY);
                                        // The translation after the rotation moves the enlarged,
                                        // tilted icon sideways by tx, adding the horizontal shake.
                                        editor.matrix.postTranslate(tx, 0);

                                        // save() and restore() around concat limit the matrix to
                                        // this icon, leaving the canvas unchanged for the buttons
                                        // drawn after it.
                                        canvas.concat(editor.matrix);
                                        ic.draw(canvas);
                                        canvas.restore();
                                        // Asks for the next frame 60 ms later, covering only an
                                        // area derived from editRect scaled by zoom. Frames keep
                                        // coming until the 980 ms limit is passed.
                                        editor.postInvalidateDelayed(60L, (int) ((editRect.left - 14 * AppSettings.density) / editor.zoom + 14 * AppSettings.density), (int) ((editRect.top - 0 * AppSettings.density) / editor.zoom + 0 * AppSettings.density), (int) ((editRect.right - 14 * AppSettings.density) / editor.zoom + 14 * AppSettings.density), (int) ((editRect.bottom - 0 * AppSettings.density) / editor.zoom + 0 * AppSettings.density));
                                    } else {
                                        // Clearing the start time here ends the animation; a new
                                        // shake needs another startAnimation() call.
                                        animStartTime = 0;
                                        var ic = ThemePaints.defaultColor == Color.BLACK ? idleIconDark : idleIcon;
                                        ic.setBounds((int) (cx - 8 * AppSettings.density), (int) (cy - 8 * AppSettings.density), (int) (cx + 8 * AppSettings.density), (int) (cy + 8 * AppSettings.density));
                                        ic.draw(canvas);
                                    }
                                } else {
                                    var ic = ThemePaints.defaultColor == Color.BLACK ? idleIconDark : idleIcon;
                                    ic.setBounds((int) (cx - 8 * AppSettings.density), (int) (cy - 8 * AppSettings.density), (int) (cx + 8 * AppSettings.density), (int) (cy + 8 * AppSettings.density));
                                    ic.draw(canvas);
                                }
                            }
                        }
                    }

                    // The icon shows the side panel's current state, with one pair while
                    // isSidePanelShown() is true and another while it is false.
                    if (!menuRect.isEmpty()) {
                        Drawable ic;
                        if (fiiNote.isSidePanelShown()) {
                            if (sideAltIconDark == null) {
                                sideAltIcon = fiiNote.getResources().getDrawable(R.drawable.ic_typewriter_dark);
                                sideAltIconDark = fiiNote.getResources().getDrawable(R.drawable.ic_typewriter);
                            }

                            ic = ThemePaints.defaultColor == Color.BLACK ? sideAltIconDark : sideAltIcon;
                        } else {
                            if (sideIconDark == null) {
                                sideIcon = fiiNote.getResources().getDrawable(R.drawable.ic_side_panel_dark);
                                sideIconDark = fiiNote.getResources().getDrawable(R.drawable.ic_side_panel);
                            }

                            ic = ThemePaints.defaultColor == Color.BLACK ? sideIconDark : sideIcon;
                        }

                        int cx = (int) menuRect.centerX();
                        int cy = (int) menuRect.centerY();
                        ic.setBounds((int) (cx - 8 * AppSettings.density), (int) (cy - 8 * AppSettings.density), (int) (cx + 8 * AppSettings.density), (int) (cy + 8 * AppSettings.density));
                        ic.draw(canvas);
                    }

                    if (!zoomRect.isEmpty()) {
                        Drawable ic;
                        // The same condition chooses the popup's icon when the zoom button is
                        // released: not in pen mode, no rotated note, and either not stylus-only
                        // or finger drawing allowed.
                        if (!fiiNote.penMode && (AppSettings.currentNote == null || !AppSettings.currentNote.isRotated()) && (!AppSettings.get(null).stylusOnly || AppSettings.get(null).fingerDrawing)) {
                            if (hIconDark == null) {
                                hIcon = fiiNote.getResources().getDrawable(R.drawable.ic_search_dark);
                                hIconDark = fiiNote.getResources().getDrawable(R.drawable.ic_search_light);
                            }

                            ic = ThemePaints.defaultColor == Color.BLACK ? hIconDark : hIcon;
                        } else {
                            if (altIconDark == null) {
                                altIcon = fiiNote.getResources().getDrawable(R.drawable.ic_hand_mode);
                                altIconDark = fiiNote.getResources().getDrawable(R.drawable.ic_hand_mode_dark);
                            }

                            ic = ThemePaints.defaultColor == Color.BLACK ? altIconDark : altIcon;
                        }

                        int cx = (int) zoomRect.centerX();
                        int cy = (int) zoomRect.centerY();
                        ic.setBounds((int) (cx - 8 * AppSettings.density), (int) (cy - 8 * AppSettings.density), (int) (cx + 8 * AppSettings.density), (int) (cy + 8 * AppSettings.density));
                        ic.draw(canvas);
                    }

                    // Shown only for the external single-note case set up above.
                    if (!closeRect.isEmpty()) {
                        if (pageIconDark == null) {
                            pageIcon = fiiNote.getResources().getDrawable(R.drawable.ic_page_close);
                            pageIconDark = fiiNote.getResources().getDrawable(R.drawable.ic_page_close_dark);
                        }

                        var ic = ThemePaints.defaultColor == Color.BLACK ? pageIconDark : pageIcon;
                        int cx = (int) closeRect.centerX();
                        int cy = (int) closeRect.centerY();
                        ic.setBounds((int) (cx - 8 * AppSettings.density), (int) (cy - 8 * AppSettings.density), (int) (cx + 8 * AppSettings.density), (int) (cy + 8 * AppSettings.density));
                        ic.draw(canvas);
                    }

                    // The page caption is drawn across both halves of the page block. The position
                    // comes from the open note's pageName looked up in the folder's store, or from
                    // the current entry when no note is open.
                    if (!prevRect.isEmpty()) {
                        NoteEntry entry = null;
                        if (AppSettings.currentNote != null) {
                            String noteName = AppSettings.currentNote.pageName;

                            entry = NoteStorage.storeForPath(AppSettings.currentFolder).find(noteName);
                        } else {
                            entry = AppSettings.currentEntry;
                        }

                        String text;
                        // On the last page, or with no entry found, outside the trash the caption
                        // reads "total /  + " to hint that going forward creates a new note.
                        // Otherwise it reads "sortOrder / total", for example "3 / 5".
                        if ((entry == null || entry.sortOrder == total) && !NoteStorage.isTrashFolder(AppSettings.currentFolder))
                            text = total + " / " + " + ";
                        else
                            text = (entry == null ? total : entry.sortOrder) + " / " + total;

                        // captionPaint is a shared static paint, so it is reset from the editor's
                        // paint on every draw before the note's font, the 13 dp size and centre
                        // alignment are applied.
                        ThemePaints.captionPaint.set(editor.getPaint());
                        if (AppSettings.currentNote != null && AppSettings.currentNote.getFontName() != null) {
                            ThemePaints.captionPaint.setTypeface(AppSettings.getTypeface(AppSettings.currentNote.getFontName()));
                        }
                        ThemePaints.captionPaint.setTextSize(13 * AppSettings.density);
                        ThemePaints.captionPaint.setTextAlign(Paint.Align.CENTER);
                        if (fontMetrics == null) {
                            fontMetrics = ThemePaints.captionPaint.getFontMetrics();
                        }
                        // ascent is negative, so the baseline at bottomY + (55 dp - descent -
                        // ascent) / 2 centres the glyph box in the bar. Example at density 2 with
                        // ascent -24 and descent 6: bw = 128, baseline = bottomY + 64, and the
                        // text spans 40 to 70, centred on 55.
                        float bw = 55 * AppSettings.density - fontMetrics.descent - fontMetrics.ascent;
                        // The x position is the integer midpoint of the whole page block, the same
                        // as splitPoint.
                        canvas.drawText(text, (prevRect.left + nextRect.right) / 2, (bottomY + (bw / 2f)), ThemePaints.captionPaint);
                    }

                    // The number button always shows the rating icon pair.
                    if (!numberRect.isEmpty()) {
                        if (ratingIconDark == null) {
                            ratingIcon = fiiNote.getResources().getDrawable(R.drawable.abc_ratingbar_material);
                            ratingIconDark = fiiNote.getResources().getDrawable(R.drawable.abc_ratingbar_small_material);
                        }

                        Drawable ic;
                        ic = ThemePaints.defaultColor == Color.BLACK ? ratingIconDark : ratingIcon;
                        int cx = (int) numberRect.centerX();
                        int cy = (int) numberRect.centerY();
                        ic.setBounds((int) (cx - 8 * AppSettings.density), (int) (cy - 8 * AppSettings.density), (int) (cx + 8 * AppSettings.density), (int) (cy + 8 * AppSettings.density));
                        ic.draw(canvas);
                    }
                }
            } else {
                // When the toolbar is hidden every rectangle is emptied, so no later touch can hit
                // a stale button, and a running shake is stopped.
                editRect.setEmpty();
                prevRect.setEmpty();
                nextRect.setEmpty();
                numberRect.setEmpty();
                closeRect.setEmpty();
                menuRect.setEmpty();
                zoomRect.setEmpty();
                resetAnimation();
            }
        } else if (host instanceof FiiNoteViewer fiiNote) {
            if (fiiNote.notzCount > 0) {
                float translationX = editor.getScrollX() * editor.zoom;
                float translationY = editor.getScrollY() * editor.zoom;
                int bottomY = (int) (host.getScreenHeight() + translationY - 55 * AppSettings.density);

                float totalPageWidth = 76 * AppSettings.density;
                // The 76 dp caption block sits at the left edge, or ends at host.getCursorY() plus
                // translationX, following the same rule as the page block above.
                int pageLeft = (int) (AppSettings.get((Context) host).toolbarOnLeft ? (translationX) : (host.getCursorY() + translationX - totalPageWidth));
                int pageRight = (int) (pageLeft + totalPageWidth);

                ThemePaints.captionPaint.set(editor.getPaint());
                if (AppSettings.currentNote != null && AppSettings.currentNote.getFontName() != null) {
                    ThemePaints.captionPaint.setTypeface(AppSettings.getTypeface(AppSettings.currentNote.getFontName()));
                }
                ThemePaints.captionPaint.setTextSize(13 * AppSettings.density);
                ThemePaints.captionPaint.setTextAlign(Paint.Align.CENTER);

                if (fontMetrics == null) {
                    fontMetrics = ThemePaints.captionPaint.getFontMetrics();
                }
                float bw = 55 * AppSettings.density - fontMetrics.descent - fontMetrics.ascent;
                canvas.drawText("1 / " + fiiNote.notzCount, (pageLeft + pageRight) / 2, (bottomY + (bw / 2f)), ThemePaints.captionPaint);
            }
        }
    }

    /**
     * Returns true when the overlay consumes the event. A press starts on ACTION_DOWN inside a
     * drawn button, is tracked while the pointer moves, and ends on ACTION_UP or ACTION_CANCEL.
     * Every redraw request converts the button rectangle back to the editor's scroll space.
     */
    public final boolean handleTouch(MotionEvent event) {
        if (!(host instanceof FiiNote fiiNote))
            return false;

        int action = event.getAction();
        // A press can only start on a toolbar that was actually drawn.
        if (!hasPages && action == MotionEvent.ACTION_DOWN)
            return false;

        // Without a current note or entry, or in edit mode 6, the overlay declines the event even
        // if a press is under way.
        if ((AppSettings.currentNote == null && AppSettings.currentEntry == null) || fiiNote.editMode == 6)
            return false;

        // Adding scroll times zoom to the event position puts the touch in the same space as the
        // rectangles built by draw().
        float translationX = editor.getScrollX() * editor.zoom;
        float translationY = editor.getScrollY() * editor.zoom;
        float bx = event.getX() + translationX;
        float by = event.getY() + translationY;

        if (action == MotionEvent.ACTION_DOWN) {
            // In stylus-only setups with stylusMode 2 and edit mode 3, a touch that is neither
            // stylus nor eraser ends any press and passes through, so finger touches never trigger
            // toolbar buttons there.
            if (AppSettings.get(fiiNote).stylusOnly && AppSettings.get(fiiNote).stylusMode == 2) {
                if (fiiNote.editMode == 3 && !EditorHelper.isStylus(event) && !EditorHelper.isEraserEvent(event)) {
                    dismiss();
                    return false;
                }
            }

            // Buttons are tested in this fixed order: menu, back, forward, number, edit, zoom,
            // close. Where rectangles overlap, the first match wins. Back and forward are skipped
            // for single notes.
            if (menuRect.contains((int) bx, (int) by)) {
                pressed = true;
                pressedRegion = 5;
                // rect.left - translationX + scrollX maps the button to unzoomed scroll space;
                // with scroll 100 and zoom 2, a left of 250 becomes 150. The + 0.5 rounds the
                // right and bottom edges up when truncated.
                editor.superInvalidate((int) (menuRect.left - translationX + editor.getScrollX()), (int) (menuRect.top - translationY + editor.getScrollY()), (int) (menuRect.right - translationX + editor.getScrollX() + 0.5f), (int) (menuRect.bottom - translationY + editor.getScrollY() + 0.5f));
                return true;
            } else if (!fiiNote.isSingleNote() && prevRect.contains((int) bx, (int) by)) {
                // fastMode is set on the page loader while back or forward is held and cleared
                // again by dismiss().
                fiiNote.pageLoader.fastMode = true;
                pressed = true;
                pressedRegion = 1;
                editor.superInvalidate((int) (prevRect.left - translationX + editor.getScrollX()), (int) (prevRect.top - translationY + editor.getScrollY()), (int) (prevRect.right - translationX + editor.getScrollX() + 0.5f), (int) (prevRect.bottom - translationY + editor.getScrollY() + 0.5f));
                return true;
            } else if (!fiiNote.isSingleNote() && nextRect.contains((int) bx, (int) by)) {
                fiiNote.pageLoader.fastMode = true;
                pressed = true;
                pressedRegion = 2;
                editor.superInvalidate((int) (nextRect.left - translationX + editor.getScrollX()), (int) (nextRect.top - translationY + editor.getScrollY()), (int) (nextRect.right - translationX + editor.getScrollX() + 0.5f), (int) (nextRect.bottom - translationY + editor.getScrollY() + 0.5f));
                return true;
            } else if (numberRect.contains((int) bx, (int) by)) {
                pressed = true;
                pressedRegion = 7;
                editor.superInvalidate((int) (numberRect.left - translationX + editor.getScrollX()), (int) (numberRect.top - translationY + editor.getScrollY()), (int) (numberRect.right - translationX + editor.getScrollX() + 0.5f), (int) (numberRect.bottom - translationY + editor.getScrollY() + 0.5f));
                return true;
            } else if (editRect.contains((int) bx, (int) by)) {
                pressed = true;
                // In edit mode 0 the edit button acts at once on down and sets region 0, so
                // release draws no highlight and runs no further action. An inline-editable note
                // opens the text input dialog; other notes reveal the quick panel.
                if (fiiNote.editMode == 0) {
                    pressedRegion = 0;
                    if ((AppSettings.currentNote != null) && (AppSettings.currentNote.canEditInline())) {
                        new TextInputDialog(fiiNote, true, null, -1, true).show();
                        editor.invalidate();
                        return true;
                    } else
                        fiiNote.quickPanel.setVisibility(View.VISIBLE);
                } else {
                    pressedRegion = 3;
                    editor.superInvalidate((int) (editRect.left - translationX + editor.getScrollX()), (int) (editRect.top - translationY + editor.getScrollY()), (int) (editRect.right - translationX + editor.getScrollX() + 0.5f), (int) (editRect.bottom - translationY + editor.getScrollY() + 0.5f));
                }
                return true;
            } else if (zoomRect.contains((int) bx, (int) by)) {
                pressed = true;
                pressedRegion = 6;
                editor.superInvalidate((int) (zoomRect.left - translationX + editor.getScrollX()), (int) (zoomRect.top - translationY + editor.getScrollY()), (int) (zoomRect.right - translationX + editor.getScrollX() + 0.5f), (int) (zoomRect.bottom - translationY + editor.getScrollY() + 0.5f));
                return true;
            } else if (closeRect.contains((int) bx, (int) by)) {
                pressed = true;
                pressedRegion = 4;
                editor.superInvalidate((int) (closeRect.left - translationX + editor.getScrollX()), (int) (closeRect.top - translationY + editor.getScrollY()), (int) (closeRect.right - translationX + editor.getScrollX() + 0.5f), (int) (closeRect.bottom - translationY + editor.getScrollY() + 0.5f));
                return true;
            }
        } else if (pressed) {
            // Both clear the press and its highlight, but
            // only ACTION_UP runs the button's action.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // dismiss() runs first but keeps pressedRegion, so the redraw and the action below
                // still know which button was held.
                dismiss();
                // Only the held button's area is redrawn, which removes its highlight.
                if (pressedRegion == 1) {
                    editor.superInvalidate((int) (prevRect.left - translationX + editor.getScrollX()), (int) (prevRect.top - translationY + editor.getScrollY()), (int) (prevRect.right - translationX + editor.getScrollX() + 0.5f), (int) (prevRect.bottom - translationY + editor.getScrollY() + 0.5f));
                } else if (pressedRegion == 2) {
                    editor.superInvalidate((int) (nextRect.left - translationX + editor.getScrollX()), (int) (nextRect.top - translationY + editor.getScrollY()), (int) (nextRect.right - translationX + editor.getScrollX() + 0.5f), (int) (nextRect.bottom - translationY + editor.getScrollY() + 0.5f));
                } else if (pressedRegion == 7) {
                    editor.superInvalidate((int) (numberRect.left - translationX + editor.getScrollX()), (int) (numberRect.top - translationY + editor.getScrollY()), (int) (numberRect.right - translationX + editor.getScrollX() + 0.5f), (int) (numberRect.bottom - translationY + editor.getScrollY() + 0.5f));
                } else if (pressedRegion == 3) {
                    editor.superInvalidate((int) (editRect.left - translationX + editor.getScrollX()), (int) (editRect.top - translationY + editor.getScrollY()), (int) (editRect.right - translationX + editor.getScrollX() + 0.5f), (int) (editRect.bottom - translationY + editor.getScrollY() + 0.5f));
                } else if (pressedRegion == 5) {
                    editor.superInvalidate((int) (menuRect.left - translationX + editor.getScrollX()), (int) (menuRect.top - translationY + editor.getScrollY()), (int) (menuRect.right - translationX + editor.getScrollX() + 0.5f), (int) (menuRect.bottom - translationY + editor.getScrollY() + 0.5f));
                } else if (pressedRegion == 6) {
                    editor.superInvalidate((int) (zoomRect.left - translationX + editor.getScrollX()), (int) (zoomRect.top - translationY + editor.getScrollY()), (int) (zoomRect.right - translationX + editor.getScrollX() + 0.5f), (int) (zoomRect.bottom - translationY + editor.getScrollY() + 0.5f));
                } else if (pressedRegion == 4) {
                    editor.superInvalidate((int) (closeRect.left - translationX + editor.getScrollX()), (int) (closeRect.top - translationY + editor.getScrollY()), (int) (closeRect.right - translationX + editor.getScrollX() + 0.5f), (int) (closeRect.bottom - translationY + editor.getScrollY() + 0.5f));
                }

                if (action == MotionEvent.ACTION_UP) {
                    // Open popups are closed before any action, and in edit mode 5 the selection
                    // bar is hidden as well.
                    fiiNote.dismissPopups(true);
                    if (fiiNote.editMode == 5) {
                        fiiNote.selectionBar.hide();
                    }
                    if (pressedRegion == 1) {
                        // Back looks up the previous entry by the folder path without its prefix
                        // and the current page or file name. When none exists, nothing happens.
                        NoteEntry entry = NoteStorage.storeForPath(AppSettings.currentFolder).findPrevious(NoteStorage.stripFolder(AppSettings.currentFolder), AppSettings.currentNote != null ? AppSettings.currentNote.pageName : AppSettings.currentEntry.fileName, false);
                        if (entry != null) {
                            fiiNote.dataCache.showPanel(0, false, false, null);
                            fiiNote.showPrevious(entry, 0);
                        }
                    } else if (pressedRegion == 2) {
                        // Forward in a multi-note view: at the end of a folder outside the trash,
                        // a new note is created with newNotePending set and then shown. In the
                        // trash, the gesture ends with no page change. The panel reset runs before
                        // the single-note check, so it also happens for single notes.
                        String dirPath = NoteStorage.stripFolder(AppSettings.currentFolder);
                        var snt = NoteStorage.storeForPath(AppSettings.currentFolder);
                        var entry = snt.findNext(dirPath, AppSettings.currentNote != null ? AppSettings.currentNote.pageName : AppSettings.currentEntry.fileName, false);
                        fiiNote.dataCache.showPanel(0, false, false, null);
                        if (!fiiNote.isSingleNote()) {
                            if (entry == null) {
                                if (!NoteStorage.isTrashFolder(AppSettings.currentFolder)) {
                                    AppSettings.newNotePending = true;
                                    entry = snt.createNote(fiiNote, dirPath, null, 0);
                                } else {
                                    return true;
                                }
                            }
                            fiiNote.showNext(entry, 0);
                        }
                    } else if (pressedRegion == 5) {
                        fiiNote.toggleSidePanel();
                    } else if (pressedRegion == 6) {
                        if ((AppSettings.currentNote != null) && (host instanceof FiiNote)) {
                            // The zoom popup lists the current zoom first, rounded to a whole
                            // percent, then every configured level except that one, then a custom
                            // entry.
                            int[] zoomList = AppSettings.get(null).zoomLevels;
                            int cz = (int) (editor.zoom * 100 + 0.5);
                            // One extra slot is added when the current zoom is not a configured
                            // level. With levels {50,100,200}: at 100% the list is
                            // "100%","50%","200%",custom (4 items); at 125% it is
                            // "125%","50%","100%","200%",custom (5 items).
                            CharSequence[] items = new CharSequence[zoomList.length + 1 + (FileUtils.indexOf(zoomList, cz) == -1 ? 1 : 0)];
                            int[] sizes = new int[items.length];
                            int itemc = 1;
                            int width = (int) (210 * AppSettings.density);
                            items[0] = cz + "%";
                            sizes[0] = cz;
                            for (int z : zoomList) {
                                if (z != cz) {
                                    sizes[itemc] = z;
                                    items[itemc++] = z + "%";
                                }
                            }
                            // The custom entry fills the last slot; its entry in sizes stays 0.
                            items[itemc] = ((Context) host).getString(R.string.custom_zoom);

                            var scali = new ZoomSelectListener(this, items, sizes);
                            PopupList popup = new PopupList((Context) host, null, 0, width);
                            popup.listContainer = scali;

                            // The list icon follows the same pen, rotation and stylus condition
                            // that chose the zoom button's icon. The popup is then anchored to the
                            // bottom corner on the toolbar's side.
                            popup.listView.setAdapter(new SelectionAdapter((Context) host, items, 0, (!((FiiNote) host).penMode && (AppSettings.currentNote == null || !AppSettings.currentNote.isRotated()) && (!AppSettings.get(null).stylusOnly || AppSettings.get(null).fingerDrawing)) ? R.drawable.ic_page_add : R.drawable.ic_page_close_dark, -1, 0, -1, 0, -1, 0, -1, 0, popup, false));
                            if (AppSettings.get(((Context) host)).toolbarOnLeft) {
                                popup.popup.showAtLocation((android.view.View) editor.getParent(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);

                            } else {
                                popup.popup.showAtLocation((android.view.View) editor.getParent(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                            }
                        }
                    } else if (pressedRegion == 3) {
                        // Release over the edit button: edit mode -1 returns with no redraw. Mode
                        // 5 shows the swipe tip once, turning the setting off, and a short message
                        // afterwards. Modes 2 and 7 scroll the selection end into view and open a
                        // controller; other modes accepted by isMode1Or2Or7 focus the text.
                        if (fiiNote.editMode == -1) {
                            return true;
                        } else if (fiiNote.editMode == 5) {
                            if (AppSettings.get(null).selectionHint) {
                                AppSettings.setSelectionHint(false);
                                fiiNote.hintBar.show(R.string.tip_swipe_pages, false);
                            } else fiiNote.showMessage(R.string.toast_swipe_pages, 0);
                        } else if (EditorBlockTypes.isMode1Or2Or7(fiiNote.editMode)) {
                            if (fiiNote.editMode == 2 || fiiNote.editMode == 7) {
                                // Any exception from scrolling the selection end into view is
                                // swallowed, so the controllers below still open.
                                try {
                                    editor.bringPointIntoView(editor.getSelectionEnd());
                                } catch (Exception ex) {
                                }
                                if (fiiNote.editMode == 7) {
                                    editor.badgeController.open();
                                } else if (AppSettings.get(null).inputStyle == 4) {
                                    editor.writeController.open();
                                }
                            } else fiiNote.focusText();
                        }

                        editor.invalidate();
                    } else if (pressedRegion == 4) {
                        // The note is saved before the activity finishes, so the close button does
                        // not drop unsaved edits.
                        fiiNote.saveNote();
                        fiiNote.finish();
                    } else if (pressedRegion == 7) {
                        // The number button runs HomeNavigationTask on the editor's touch handler
                        // through FileUtils.runWithPermission.
                        FileUtils.runWithPermission(fiiNote, new HomeNavigationTask(editor.touchHandler),true);
                    }
                }

                return true;
            } else {
                // While held, leaving the pressed button drops the region to 0 and redraws it,
                // cancelling both the highlight and the release action. Coming back inside does
                // not restore the region.
                if (pressedRegion == 1) {
                    if (!prevRect.contains((int) bx, (int) by)) {
                        pressedRegion = 0;
                        editor.superInvalidate((int) (prevRect.left - translationX + editor.getScrollX()), (int) (prevRect.top - translationY + editor.getScrollY()), (int) (prevRect.right - translationX + editor.getScrollX() + 0.5f), (int) (prevRect.bottom - translationY + editor.getScrollY() + 0.5f));
                        return true;
                    }
                } else if (pressedRegion == 2) {
                    if (!nextRect.contains((int) bx, (int) by)) {
                        pressedRegion = 0;
                        editor.superInvalidate((int) (nextRect.left - translationX + editor.getScrollX()), (int) (nextRect.top - translationY + editor.getScrollY()), (int) (nextRect.right - translationX + editor.getScrollX() + 0.5f), (int) (nextRect.bottom - translationY + editor.getScrollY() + 0.5f));
                        return true;
                    }
                } else if (pressedRegion == 7) {
                    if (!numberRect.contains((int) bx, (int) by)) {
                        pressedRegion = 0;
                        editor.superInvalidate((int) (numberRect.left - translationX + editor.getScrollX()), (int) (numberRect.top - translationY + editor.getScrollY()), (int) (numberRect.right - translationX + editor.getScrollX() + 0.5f), (int) (numberRect.bottom - translationY + editor.getScrollY() + 0.5f));
                        return true;
                    }
                } else if (pressedRegion == 3) {
                    if (!editRect.contains((int) bx, (int) by)) {
                        pressedRegion = 0;
                        editor.superInvalidate((int) (editRect.left - translationX + editor.getScrollX()), (int) (editRect.top - translationY + editor.getScrollY()), (int) (editRect.right - translationX + editor.getScrollX() + 0.5f), (int) (editRect.bottom - translationY + editor.getScrollY() + 0.5f));
                        return true;
                    }
                } else if (pressedRegion == 5) {
                    if (!menuRect.contains((int) bx, (int) by)) {
                        pressedRegion = 0;
                        editor.superInvalidate((int) (menuRect.left - translationX + editor.getScrollX()), (int) (menuRect.top - translationY + editor.getScrollY()), (int) (menuRect.right - translationX + editor.getScrollX() + 0.5f), (int) (menuRect.bottom - translationY + editor.getScrollY() + 0.5f));
                        return true;
                    }
                } else if (pressedRegion == 6) {
                    if (!zoomRect.contains((int) bx, (int) by)) {
                        pressedRegion = 0;
                        editor.superInvalidate((int) (zoomRect.left - translationX + editor.getScrollX()), (int) (zoomRect.top - translationY + editor.getScrollY()), (int) (zoomRect.right - translationX + editor.getScrollX() + 0.5f), (int) (zoomRect.bottom - translationY + editor.getScrollY() + 0.5f));
                        return true;
                    }
                } else if (pressedRegion == 4) {
                    if (!closeRect.contains((int) bx, (int) by)) {
                        pressedRegion = 0;
                        editor.superInvalidate((int) (closeRect.left - translationX + editor.getScrollX()), (int) (closeRect.top - translationY + editor.getScrollY()), (int) (closeRect.right - translationX + editor.getScrollX() + 0.5f), (int) (closeRect.bottom - translationY + editor.getScrollY() + 0.5f));
                        return true;
                    }
                }
            }
        }

        // Events with no new press fall through to here and are consumed exactly while a press is
        // still active.
        return pressed;
    }

    /**
     * Starts the roughly one-second edit-button shake from now; draw() advances it and ends it on
     * its own.
     */
    public final void startAnimation() {
        animStartTime = System.currentTimeMillis();
        editor.invalidate();
    }
}
