/*
 * Draws a toolbar of eight equal slots and turns taps on them into editing commands for its host
 * activity. primaryRow selects one of two layouts; slots with no icon are drawn as color swatches
 * from the host's palette. onDraw recomputes buttonBounds on every draw, and dispatchTouchEvent
 * hit-tests against them, so the two must keep the same slot order. A press shows a tooltip and
 * records a 1-based pressedIndex, and the release runs the command unless onClick has marked a
 * long press. Holding slots 5 to 7 in the primary row queues message 2 on a KeyRepeatHandler.
 */
package com.selrara.fiinote.wxapi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.wallet.univer.R;

/**
 * Custom view for toolbar
 */
public class HwToolbar extends View {

    /**
     * Index 0 holds the primary row and index 1 the secondary row; a null entry marks a
     * color-swatch slot.
     */
    private final Drawable[][] icons = new Drawable[2][];
    private final String[][] labels = new String[2][];
    /**
     * Reused rectangles that onDraw overwrites on every draw.
     */
    private final Rect[] buttonBounds = new Rect[8];
    /**
     * The constructor casts its context, so inflating this view anywhere but in an
     * ExtendedInputHost throws ClassCastException.
     */
    final ExtendedInputHost host;
    private String labelOn;
    private String labelOff;
    private boolean touching;
    private Drawable iconOn;
    private Drawable iconOff;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint();
    boolean longPressed;
    /**
     * 1-based slot number of the current press; 0 means none, including after the finger slides
     * off the button.
     */
    int pressedIndex;
    public boolean primaryRow = true;
    Rect clipBounds = new Rect();

    /**
     * @param context Context
     * @param attrs   Attributes
     */
    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        for (int i = 0; i < buttonBounds.length; i++)
            buttonBounds[i] = new Rect();

        host = (ExtendedInputHost) context;

        labelOn = context.getString(R.string.clear);
        labelOff = context.getString(R.string.select);

        Resources res = context.getResources();

        iconOn = res.getDrawable(R.drawable.qg_loading_08);
        iconOff = res.getDrawable(R.drawable.tr_loading_24);

        // Drawing cache is turned off because icon alphas and swatch rings change on every draw.
        this.setDrawingCacheEnabled(false);

        labels[1] = new String[]{context.getString(R.string.menu), context.getString(R.string.history), context.getString(R.string.info), null, null, null, context.getString(android.R.string.cancel),
                context.getString(android.R.string.ok)};

        labels[0] = new String[]{context.getString(R.string.menu), context.getString(R.string.history), null, null, context.getString(R.string.s_record),
                context.getString(R.string.key_space), "BACKSPACE", labelOn};

        icons[1] = new Drawable[8];

        icons[1][0] = res.getDrawable(R.drawable.tr_loading_48);
        icons[1][1] = res.getDrawable(R.drawable.tr_loading_26);
        icons[1][2] = res.getDrawable(R.drawable.qg_loading_10);
        icons[1][6] = res.getDrawable(androidx.loader.R.drawable.notification_template_icon_bg);
        icons[1][7] = res.getDrawable(R.drawable.tr_loading_67);

        icons[0] = new Drawable[8];

        icons[0][0] = res.getDrawable(R.drawable.tr_loading_48);
        icons[0][1] = res.getDrawable(R.drawable.tr_loading_26);

        icons[0][4] = res.getDrawable(R.drawable.ic_block);
        icons[0][5] = res.getDrawable(R.drawable.tr_loading_46);

        icons[0][6] = res.getDrawable(R.drawable.abc_ic_menu_copy_mtrl_am_alpha);

        // Slot 7 of the primary row is chosen again at draw time by getIcon, so this entry is only
        // a default.
        icons[0][7] = iconOn;

        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(0x8033B5E5);

        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setStrokeWidth(AppSettings.density);
        strokePaint.setColor(0xffffffff);
    }

    private String getLabel(int position1, int position2) {
        // The last primary slot uses the clear label when the current note is empty and the select
        // label otherwise; every other slot reads the table.
        return position1 == 0 && position2 == 7 ? (AppSettings.currentNote != null && AppSettings.currentNote.isEmptyNote() ? labelOn : labelOff) : labels[position1][position2];
    }

    private Drawable getIcon(int position1, int position2) {
        return position1 == 0 && position2 == 7 ? (AppSettings.currentNote != null && AppSettings.currentNote.isEmptyNote() ? iconOn : iconOff) : icons[position1][position2];
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        boolean handled;
        handled = false;

        // Only a press that lands inside a button starts tracking; a press between buttons is not
        // consumed.
        if (action == MotionEvent.ACTION_DOWN)
            for (int i = 0; i < 8; i++) {

                if (buttonBounds[i].contains((int) x, (int) y)) {

                    int[] xy = new int[2];

                    getLocationInWindow(xy);
                    host.getEditor().tooltip.setDarkStyle(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());

                    if (getLabel(primaryRow ? 0 : 1, i) != null) {
                        host.getEditor().tooltip.showAt(host.getEditor(), getLabel(primaryRow ? 0 : 1, i), xy[0] + buttonBounds[i].centerX(), xy[1], 0, 0);
                    } else {
                        // Tooltip and tap use the same index: primary slot i=2 maps to 100 and i=3
                        // to 101. On release, pressedIndex 3 gives 3+100-3 = 100 again. The hex
                        // label drops the first two digits, so 0xFF336699 shows as "#336699".
                        int color = i + 100 - (primaryRow ? 2 : 3);
                        color = ThemePaints.resolveColor(host.getColorPalette().getColorAt(color));
                        host.getEditor().tooltip.textView.setTextColor(color);
                        host.getEditor().tooltip.showAt(host.getEditor(), "#" + Integer.toHexString(color).substring(2).toUpperCase(), xy[0] + buttonBounds[i].centerX(), xy[1], 0, 0);
                    }
                    handled = true;
                    touching = true;
                    longPressed = false;
                    pressedIndex = i + 1;
                    invalidate(buttonBounds[i].left, buttonBounds[i].top, (int) (buttonBounds[i].right + 0.5f), (int) (buttonBounds[i].bottom + 0.5f));
                    // Only primary slots 5 to 7 repeat when held: 400 ms for 5 and 7, 520 ms for
                    // 6.
                    if (!primaryRow || pressedIndex < 5 || pressedIndex > 7)
                        break;
                    handler.sendMessageDelayed(handler.obtainMessage(2), pressedIndex == 5 || pressedIndex == 7 ? 400 : 520);
                    break;
                }
            }

        // Tracks the rest of a gesture that started on a button.
        if (!handled && touching)
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeMessages(2);
                handled = true;
                touching = false;
                // A press that slid off the button has pressedIndex 0, so lifting the finger does
                // nothing.
                if (pressedIndex > 0) {
                    host.getEditor().tooltip.dismissWithFade();
                    invalidate();

                    if (!longPressed)
                        if (primaryRow) {
                            if (pressedIndex == 1) {
                                (host.getCursorHandle().isWriting() ? host.getCursorHandle().writeArea.history : host.getEditorMode()).undo();
                            } else if (pressedIndex == 2) {
                                (host.getCursorHandle().isWriting() ? host.getCursorHandle().writeArea.history : host.getEditorMode()).redo();
                            } else if (pressedIndex == 8) {
                                // On an empty note the last slot switches to typed input instead
                                // of sending. The IME host re-shows the system keyboard on the
                                // editor, while a FiiKeyboard host shows its text keyboard and
                                // switches again 50 ms later.
                                if (AppSettings.currentNote != null && AppSettings.currentNote.isEmptyNote()) {
                                    if (host instanceof FiiNoteIME) {
                                        ((FiiNoteIME) host).hideSoftKeyboard(true);
                                        host.getEditor().requestFocus();
                                        ((FiiNoteIME) host).inputMethodManager.showSoftInput(host.getEditor(), 0);
                                    } else if (host instanceof FiiKeyboard) {
                                        host.getEditor().tooltip.dismiss();
                                        ((FiiKeyboard) host).showTextKeyboard();
                                        ((FiiKeyboard) host).keyboardView.postDelayed(new KeyboardSwitchRunnable(this), 50);
                                    }
                                } else
                                    host.sendNote();
                            } else if (pressedIndex == 5) {
                                host.getEditor().categoryController.insertText(" ", false, true);
                            } else if (pressedIndex == 7) {
                                host.getEditor().categoryController.deleteBackward(1);
                            } else if (pressedIndex == 6) {
                                host.getEditor().categoryController.insertText("\n", false, true);
                            } else {
                                int color = pressedIndex + 100 - (primaryRow ? 3 : 4);

                                if (color != host.getColorPalette().getColorIndex())
                                    host.getColorPalette().setColorIndex(color);
                            }
                        } else {
                            if (pressedIndex == 1) {
                                // Pending handwriting is flushed before undo or redo so the
                                // history covers all of it.
                                host.getCursorHandle().writeArea.flush();
                                host.getCursorHandle().writeArea.history.undo();
                            } else if (pressedIndex == 2) {
                                host.getCursorHandle().writeArea.flush();
                                host.getCursorHandle().writeArea.history.redo();
                            } else if (pressedIndex == 3) {
                                if (host.getCursorHandle().isWriting()) {
                                    host.getCursorHandle().writeArea.flush();
                                    host.getCursorHandle().writeArea.setCursorMode(!host.getCursorHandle().writeArea.isCursorMode());
                                }
                            } else if (pressedIndex == 7) {
                                host.getCursorHandle().writeArea.reset();
                            } else if (pressedIndex == 8) {
                                host.getCursorHandle().writeArea.finishWriting();
                            } else {
                                // Choosing a swatch always leaves cursor mode. The index is set
                                // again when cursor mode was on, even if it is unchanged.
                                boolean isHwCursor = host.getCursorHandle().writeArea.isCursorMode();
                                host.getCursorHandle().writeArea.setCursorMode(false);
                                int color = pressedIndex + 100 - (primaryRow ? 3 : 4);
                                if ((isHwCursor || color != host.getColorPalette().getColorIndex())) {
                                    host.getColorPalette().setColorIndex(color);
                                }
                            }
                        }
                }

            } else if (pressedIndex > 0 && !buttonBounds[pressedIndex - 1].contains((int) x, (int) y)) {
                handled = true;
                handler.removeMessages(2);
                invalidate(buttonBounds[pressedIndex - 1].left, buttonBounds[pressedIndex - 1].top, (int) (buttonBounds[pressedIndex - 1].right + 0.5f), (int) (buttonBounds[pressedIndex - 1].bottom + 0.5f));
                pressedIndex = 0;
                host.getEditor().tooltip.dismissWithFade();
            }

        // Returning true while touching keeps the whole gesture on this view.
        return handled || touching;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.getClipBounds(clipBounds);

        // An empty clip means nothing needs drawing, so bounds are not recomputed either.
        if (clipBounds.width() == 0 && clipBounds.height() == 0)
            return;

        // Integer division happens before adding 0.5, so a 1085 px width gives 135 px slots. Slot
        // 0 is then centred at 67 px.
        int xst = (int) (getWidth() / 8 + 0.5f);
        int ycen = getHeight() / 2;
        int color = host.getColorPalette().getColorIndex();
        boolean isHwCursor = host.getCursorHandle().writeArea.isCursorMode();
        for (int i = 0; i < 8; i++) {
            int xcen = (int) (i * xst + xst * 0.5f);

            // Icons and swatches are placed in a 16 dp square at the slot's centre, for example 48
            // px at density 3.
            buttonBounds[i].set((int) (xcen - 8 * AppSettings.density), (int) (ycen - 8 * AppSettings.density), (int) (xcen + 8 * AppSettings.density), (int) (ycen + 8 * AppSettings.density));

            if (getIcon(primaryRow ? 0 : 1, i) != null) {
                getIcon(primaryRow ? 0 : 1, i).setBounds(buttonBounds[i]);

                // Undo and redo icons are drawn at full alpha (255) when the action is possible
                // and at 85 when it is not. They read the editor mode only in the primary row
                // while not writing.
                if (i == 0)
                    getIcon(primaryRow ? 0 : 1, i).setAlpha((primaryRow && !host.getCursorHandle().isWriting() ? host.getEditorMode() : host.getCursorHandle().writeArea.history).canUndo() ? 255 : 85);
                else if (i == 1)
                    getIcon(primaryRow ? 0 : 1, i).setAlpha((primaryRow && !host.getCursorHandle().isWriting() ? host.getEditorMode() : host.getCursorHandle().writeArea.history).canRedo() ? 255 : 85);
                else if (!primaryRow && i == 2 && isHwCursor)
                    canvas.drawCircle(xcen, ycen, 9 * AppSettings.density, strokePaint);

                getIcon(primaryRow ? 0 : 1, i).draw(canvas);
            } else {
                int realColor = i + 100 - (primaryRow ? 2 : 3);
                fillPaint.setColor(ThemePaints.resolveColor(host.getColorPalette().getColorAt(realColor)));
                canvas.drawCircle(xcen, ycen, 7 * AppSettings.density, fillPaint);

                // The ring marks the selected swatch, but not in the secondary row while cursor
                // mode is on, since the cursor slot is ringed instead.
                if (primaryRow || !isHwCursor)
                    if (color == realColor)
                        canvas.drawCircle(xcen, ycen, 9 * AppSettings.density, strokePaint);
            }

            // After drawing, the bounds are widened to the full slot height and width, which is
            // the area touches are tested against.
            buttonBounds[i].set(i * xst, ycen - getHeight() / 2, (i + 1) * xst, getHeight() / 2 + ycen);
        }

        if (touching && pressedIndex > 0 && pressedIndex <= 8)
            canvas.drawRect(buttonBounds[pressedIndex - 1], highlightPaint);
    }

    /**
     * The first repeat of a held key: its label goes and the release no longer acts, since the
     * repeats already did.
     */
    final void onClick() {
        longPressed = true;
        host.getEditor().tooltip.dismissWithFade();
    }

    /**
     * Field initializers run before the constructor body whatever their position, so the handler
     * exists before any touch arrives.
     */
    private final Handler handler = new KeyRepeatHandler(this);

}
