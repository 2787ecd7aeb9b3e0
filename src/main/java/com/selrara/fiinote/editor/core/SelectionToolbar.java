/*
 * Draws the bottom toolbar of the editor onto its canvas and turns touches on it into editing
 * actions. drawToolbar picks one of several layouts on each frame and records it in toolbarMode.
 * It also stores the hit area of each button it draws in buttonRects, tmpRect or cellRects, in
 * zoomed scroll coordinates. onTouchEvent dispatches on that same toolbarMode and tests those
 * rectangles, so touches are only matched correctly after a draw has laid the buttons out.
 * touchActive, pressedButton and longPressHandled carry one press from ACTION_DOWN to its release,
 * where popups such as the paste menu or the background-color list are opened.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrara.fiinote.android.DropdownPopupWindow;
import com.selrara.fiinote.brush.BrushIcons;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.commonviews.PopupListView;
import com.selrara.fiinote.commonviews.SelectionAdapter;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.ReadingSettingsPanel;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.FiiKeyboard;
import com.selrara.fiinote.wxapi.InputHost;
import com.wallet.univer.R;

import java.util.Date;

/**
 * Draws the toolbar at the bottom of the editor and handles touches on its buttons.
 */
public final class SelectionToolbar {

    final InputHost host;
    final Editor view;

    /**
     * Reused for the hint drawn over encrypted notes. drawToolbar copies the editor's paint into
     * it on each draw and then sets size, color, boldness and alignment again, so nothing from an
     * earlier frame carries over.
     */
    private final TextPaint textPaint = new TextPaint();
    private final Paint highlightPaint = new Paint(); // background of the pressed button
    /**
     * Background paint for the buttons. Its color is set again right before each group of buttons
     * is drawn, using a grey tone or the shortcut tint, so the color a button gets depends on the
     * order of the drawButton calls.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Button icons indexed as [button][column]. Rows 2 to 4 feed drawButton for the trailing
     * buttons and row 1 feeds the menu button. Row 0 is never filled, because button 0 draws
     * leftCapIcon. The column is the r value that the caller passes. In the row drawn for other
     * hosts, iconGrid[1][1] is the icon of the first cell, and it is overwritten with the drag
     * icons when the host is a FiiKeyboard.
     */
    private final Drawable[][] iconGrid = new Drawable[5][2];
    // Undo and redo icons
    private final Drawable[][] altIconGrid = new Drawable[2][2];
    /**
     * Cleared by every ACTION_DOWN that lands on a button. While it is set, the release that ends
     * the gesture skips the button's tap action.
     */
    boolean longPressHandled;

    /** The held button has become a long press: it repeats, and its release does no tap action. */
    final void onLongPress() {
        longPressHandled = true;
    }
    /**
     * Set from an ACTION_DOWN that lands on a button until the matching ACTION_UP or
     * ACTION_CANCEL. Sliding off a button normally clears pressedButton but leaves this flag set,
     * so the rest of the gesture is still consumed and its release runs nothing. drawToolbar
     * paints the press highlight only while this flag is set.
     */
    private boolean touchActive;
    /**
     * Passed to setPanelHeight when cell 5 of the toolbarMode 7 row is released, before the size
     * popup opens. Nothing in this class assigns it.
     */
    int repeatCount = 20;
    /**
     * Hit areas of the five buttons in the FiiNote layouts, in zoomed canvas coordinates.
     * drawButton first uses an entry for the rounded background and then overwrites it with the
     * whole cell. After drawing, an entry therefore holds the full-height touch area that
     * onTouchEvent tests and that the press highlight fills. The selection layouts refresh only
     * entry 4, the backspace button.
     */
    private final RectF[] buttonRects = {new RectF(), new RectF(), new RectF(), new RectF(), new RectF()};

    /**
     * Area of the leading single-width or double-width button in toolbarModes 3 to 6. drawToolbar
     * sets it, onTouchEvent tests it for pressedButton 1, and invalidateTmpRect repaints it.
     */
    private final Rect tmpRect = new Rect();
    /**
     * Tooltip texts aligned with buttonRects. Entries 2 to 4 belong to the buttons that insert a
     * space, insert a newline and delete backward. Entries 0 and 1 are null, so those buttons show
     * no tooltip. The array stays null for hosts that are not a FiiNote, and only the FiiNote
     * branch of onTouchEvent reads it.
     */
    private final String[] toolbarLabels;
    /**
     * Hit areas of the row drawn for hosts other than FiiNote. Entries 0 to 4 are the slots from
     * left to right and entry 5 is the cell at the right edge. Each entry is narrowed by the
     * spacing on both sides and spans 55*scale vertically around the row center.
     */
    private final RectF[] cellRects = {new RectF(), new RectF(), new RectF(), new RectF(), new RectF(), new RectF()};
    private final Drawable selectIcon;
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF arcRect = new RectF();
    // === Touch handling ===
    int pressedButton; // 1-based index of the pressed button, 0 if none
    private boolean pressedRightHalf; // true if the finger went down on the right half of the paste button
    /**
     * Receives message 2, which is posted with a 400 or 520 ms delay when some buttons go down.
     * Every release, cancel or slide-off removes the message, so it can only arrive while the
     * press still continues.
     */
    final private Handler handler = new KeyRepeatHandler(this);
    private Paint.FontMetrics fontMetrics;
    /**
     * Static, so it is loaded once from the first host that draws the encrypted-note hint and then
     * shared by every instance.
     */
    private static String hintText;
    /**
     * Static scratch rectangle shared by all instances. Each use fills it and draws it within the
     * same drawToolbar call, so no value is kept between calls.
     */
    private static final RectF roundRectBuf = new RectF();
    /**
     * The layout chosen by the last drawToolbar call, and the key that onTouchEvent dispatches on.
     * The values are: 0, nothing touchable; 1, handwriting buttons; 3, FiiNote without a text
     * selection; 4 and 5, FiiNote with a selected range; 6, FiiNote in text selection with no
     * range; 7 and 8, other hosts without and with a selection. drawToolbar resets it to 0 at the
     * start of each draw, so a frame that draws no buttons also stops new touches from being
     * taken.
     */
    int toolbarMode;

    private Drawable dragIconOn;
    private Drawable dragIconOff;
    private Drawable copyIcon;
    private Drawable cutIcon;
    private Drawable undoIcon;
    private Drawable redoIcon;
    private Drawable searchIcon;
    private Drawable replaceIcon;
    private Drawable copyMenuIcon;
    private Drawable cutMenuIcon;
    private Drawable leftCapIcon;
    private Drawable rightCapIcon;
    private Drawable leftCapIconAlpha;
    private Drawable rightCapIconAlpha;

    private final Paint labelPaint;
    private Paint.FontMetrics labelFontMetrics;
    private Paint pasteTextPaint;
    private Paint.FontMetrics pasteFontMetrics;
    /**
     * Built by the first showPasteMenu call and reused afterwards. selectionAdapter belongs to
     * this popup, and its item 0 is rewritten each time the popup is shown.
     */
    PopupList menuPopup = null;
    SelectionAdapter selectionAdapter = null;

    /**
     * Loads the fixed icons and sets up the paints once. host is cast to Context for resources and
     * strings, so it must be a Context. view is the editor whose canvas, scroll, zoom and
     * controllers the toolbar uses.
     */
    public SelectionToolbar(final InputHost host, final Editor view) {
        this.host = host;
        this.view = view;
        final Resources r = ((Context) host).getResources();
        dragIconOn = r.getDrawable(R.drawable.ic_drag_on);
        dragIconOff = r.getDrawable(R.drawable.ic_drag_off);
        copyIcon = r.getDrawable(R.drawable.ic_copy);
        cutIcon = r.getDrawable(R.drawable.ic_cut);
        selectIcon = r.getDrawable(R.drawable.ic_select);
        undoIcon = r.getDrawable(R.drawable.ic_undo_small);
        redoIcon = r.getDrawable(R.drawable.ic_redo_small);
        searchIcon = r.getDrawable(R.drawable.ic_search);
        replaceIcon = r.getDrawable(R.drawable.ic_replace);
        copyMenuIcon = r.getDrawable(R.drawable.abc_ic_menu_copy_mtrl_am_alpha);
        cutMenuIcon = r.getDrawable(R.drawable.abc_ic_menu_cut_mtrl_alpha);
        leftCapIcon = r.getDrawable(R.drawable.abc_btn_borderless_material);
        rightCapIcon = r.getDrawable(R.drawable.abc_btn_colored_material);
        // The two dimmed caps get their own instances from the constant state and are set to alpha
        // (int)(255 * 0.3f) = 76. They mark the second half of the double-width leading button.
        leftCapIconAlpha = r.getDrawable(R.drawable.ic_cap_left).getConstantState().newDrawable();
        rightCapIconAlpha = r.getDrawable(R.drawable.ic_cap_right).getConstantState().newDrawable();
        leftCapIconAlpha.setAlpha((int) (255 * 0.3f));
        rightCapIconAlpha.setAlpha((int) (255 * 0.3f));

        // Initialize icon grid
        iconGrid[2][0] = r.getDrawable(R.drawable.ic_select_all);
        // Fills rows 1 to 4 of iconGrid; column 0 is used when the caller passes r = 0 and column
        // 1 otherwise. Row 1 and row 4 reuse the search, replace and menu icons loaded above.
        iconGrid[3][0] = r.getDrawable(R.drawable.ic_insert_image);
        iconGrid[4][0] = copyMenuIcon;
        iconGrid[1][0] = searchIcon;

        iconGrid[2][1] = r.getDrawable(R.drawable.ic_copy);
        iconGrid[3][1] = r.getDrawable(R.drawable.ic_cut);
        iconGrid[4][1] = cutMenuIcon;
        iconGrid[1][1] = replaceIcon;

        // Undo sits in row 0 and redo in row 1. Column 0 comes from the dark drawables and column
        // 1 from the light ones. The row drawn for other hosts reads column 1 and sets its alpha
        // on every frame.
        altIconGrid[0][0] = r.getDrawable(R.drawable.ic_undo_dark);
        altIconGrid[1][0] = r.getDrawable(R.drawable.ic_redo_dark);
        altIconGrid[0][1] = r.getDrawable(R.drawable.ic_undo_light);
        altIconGrid[1][1] = r.getDrawable(R.drawable.ic_redo_light);

        // Tooltip labels shown while a button is held
        if (host instanceof FiiNote) {
            toolbarLabels = new String[]{
                    null, null,
                    ((Context) host).getString(R.string.toolbar_format),
                    ((Context) host).getString(R.string.key_enter),
                    "BACKSPACE"};
        } else toolbarLabels = null;

        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(0x8033B5E5);
        fillPaint.setStyle(Paint.Style.FILL);

        pasteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pasteTextPaint.setTextAlign(Paint.Align.CENTER);
        pasteTextPaint.setFakeBoldText(true);
        // Text sizes, like every other dimension in this class, are multiplied by
        // AppSettings.scale so that they follow the display scale of the app.
        pasteTextPaint.setTextSize(17 * AppSettings.scale);
        pasteTextPaint.setColor(0xffff0000);

        pasteFontMetrics = new Paint.FontMetrics();
        pasteTextPaint.getFontMetrics(pasteFontMetrics);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint.setTextSize(13 * AppSettings.scale);
        labelPaint.setFakeBoldText(true);
        labelPaint.setColor(0xffff0000);

        labelFontMetrics = new Paint.FontMetrics();
        // Measured once. drawToolbar uses the ascent and descent to center the preview label
        // vertically on the row.
        labelPaint.getFontMetrics(labelFontMetrics);

        circlePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Draws a pair of icons over the bottom 55*scale band of the given area; drawToolbar calls it
     * when the host mode is -1. The second icon is dimmed to alpha 76, and linebackground decides
     * which pair of drawables is loaded. It records no hit area, so nothing drawn here responds to
     * touch.
     */
    public static void drawSeparatorIcons(Context c, Canvas cv, int x, int y, int width, int height, int linebackground) {
        // PY is the vertical center of the bottom band. For example, y 0, height 1000 and scale 2
        // give 1000 - 55 = 945.
        int PY = (int) (y + height - 55 * AppSettings.scale / 2);
        // One sixth of the width, capped at 40*scale rounded. For example, width 1080 at scale 2
        // gives 180, which is capped to (int)(80.5) = 80.
        int PX = width / 6;
        if (PX > 40 * AppSettings.scale)
            PX = (int) (40 * AppSettings.scale + 0.5f);
        // xx is the midpoint between the two icon centers, which sit at xx - PX/2 and xx + PX/2.
        // With x 0 and PX 80, the icons are centered at 40 and 120 on the left side, each 16*scale
        // square.
        float xx = AppSettings.getSettings((Context) null).alignRight ? x + width - PX : x + PX;
        Drawable icon;
        icon = c.getResources().getDrawable(linebackground != Color.BLACK ? R.drawable.abc_btn_borderless_material : R.drawable.abc_btn_colored_material);
        icon.setBounds((int) (xx - PX / 2 - 16 * AppSettings.scale / 2), (int) (PY - 16 * AppSettings.scale / 2),
                (int) (xx - PX / 2 + 16 * AppSettings.scale / 2), (int) (PY + 16 * AppSettings.scale / 2));
        icon.draw(cv);

        icon = c.getResources().getDrawable(linebackground != Color.BLACK ? R.drawable.ic_cap_left : R.drawable.ic_cap_right).getConstantState().newDrawable();
        icon.setAlpha((int) (255 * 0.3f));
        icon.setBounds((int) (xx - PX / 2 + PX - 16 * AppSettings.scale / 2), (int) (PY - 16 * AppSettings.scale / 2),
                (int) (xx - PX / 2 + PX + 16 * AppSettings.scale / 2), (int) (PY + 16 * AppSettings.scale / 2));
        icon.draw(cv);
    }

    // Draws one toolbar button and stores its touch area in buttonRects[index]
    private void drawButton(Canvas canvas, int index, float centerX, float centerY, int start, int end, int b, float lo) {
        // Draws one button: the rounded background with the fill and then the outline, then the
        // icon, and finally buttonRects[index] is replaced with the touch area. cellW is half the
        // cell minus the gap lo, and the halving is integer division. For example, start 0, end
        // 121 and lo 6 give 60 - 6 = 54, which makes a background 108 wide and 34*scale tall.
        float cellW = (end - start) / 2 - lo;
        buttonRects[index].set((int) (centerX - cellW), (int) (centerY - 17 * AppSettings.scale), (int) (centerX + cellW), (int) (centerY + 17 * AppSettings.scale));
        canvas.drawRoundRect(buttonRects[index], 3 * AppSettings.scale, 3 * AppSettings.scale, fillPaint);
        canvas.drawRoundRect(buttonRects[index], 3 * AppSettings.scale, 3 * AppSettings.scale, ThemePaints.zeroStrokePaint);
        // Button 0 always shows leftCapIcon. Button 1 shows the pen icon when inputMode is 0,
        // loading a new drawable on each draw; otherwise it falls through to iconGrid[1].
        if (index == 0) {
            leftCapIcon.setBounds((int) (centerX - 16 * AppSettings.scale / 2), (int) (centerY - 16 * AppSettings.scale / 2),
                    (int) (centerX + 16 * AppSettings.scale / 2), (int) (centerY + 16 * AppSettings.scale / 2));
            leftCapIcon.draw(canvas);
        } else if (index == 1 && AppSettings.getSettings((Context) host).inputMode == 0) {
            Drawable draw = ((Context) host).getResources().getDrawable(R.drawable.ic_toolbar_pen);
            draw.setBounds((int) (centerX - 16 * AppSettings.scale / 2), (int) (centerY - 16 * AppSettings.scale / 2),
                    (int) (centerX + 16 * AppSettings.scale / 2), (int) (centerY + 16 * AppSettings.scale / 2));
            draw.draw(canvas);
        } else {
            if (index >= 2) {
                // Rows 2 to 4 keep their own size. Intrinsic pixels divided by density give dp,
                // which is then multiplied by AppSettings.scale. For example, a 48 px icon at
                // density 2 and scale 1.5 becomes 24 * 1.5 = 36 px wide.
                float pixW = iconGrid[index][b].getIntrinsicWidth() / AppSettings.density;
                float pixH = iconGrid[index][b].getIntrinsicHeight() / AppSettings.density;
                iconGrid[index][b].setBounds((int) (centerX - pixW * AppSettings.scale / 2), (int) (centerY - pixH * AppSettings.scale / 2),
                        (int) (centerX + pixW * AppSettings.scale / 2), (int) (centerY + pixH * AppSettings.scale / 2));
            } else
                iconGrid[index][b].setBounds((int) (centerX - 16 * AppSettings.scale / 2), (int) (centerY - 16 * AppSettings.scale / 2),
                        (int) (centerX + 16 * AppSettings.scale / 2), (int) (centerY + 16 * AppSettings.scale / 2));
            iconGrid[index][b].draw(canvas);
        }
        // Overwrites the rectangle with the full cell, from start to end and 55*scale tall plus 2
        // px. The touch area and the press highlight thus also cover the gaps around the rounded
        // background.
        buttonRects[index].set(start,
                (int) (centerY - 55 * AppSettings.scale / 2), end,
                (int) (centerY + 55 * AppSettings.scale / 2 + 2));
    }

    /**
     * Opens the list popup at the bottom corner of the editor's parent, on the side given by
     * alignRight. The popup and its adapter are created only once. After that only row 0, the
     * reminder summary, is rebuilt, so the other rows, including whether the audio row exists, are
     * fixed by the first call.
     */
    public final void showPasteMenu() {
        if (menuPopup == null) {
            int widthMax = (int) (210 * AppSettings.scale);
            // audiomode is true whenever the current mode name is not modeNames[1]. It adds the
            // audio row and shifts the later rows down by one.
            boolean audiomode = !AppSettings.modeNames[1].equals(AppSettings.currentModeName);
            final CharSequence[] labels = new CharSequence[audiomode ? 6 : 5];

            // Row 0 is left empty for the reminder line. With audiomode, ++b puts audio at index 1
            // and leaves b at 1, so background, image, font color and paste land at indexes 2 to
            // 5. Without it, b stays 0 and those rows land at indexes 1 to 4.
            int b = 0;
            if (audiomode)
                labels[++b] = ((Context) host).getString(R.string.menu_audio);
            labels[b + 1] = ((Context) host).getString(R.string.background_label);
            labels[b + 2] = ((Context) host).getString(R.string.image_label);
            labels[b + 3] = ((Context) host).getString(R.string.font_color);
            labels[b + 4] = ((Context) host).getString(android.R.string.paste);
            // The listener receives audiomode, b and labels, which are the same values that
            // decided the row positions above.
            ContextMenuListener2 listListener = new ContextMenuListener2(this, audiomode, b, labels);
            menuPopup = new PopupList(((Context) host), null, -1, widthMax);
            menuPopup.listContainer = listListener;
            PopupListView listView = menuPopup.listView;
            // Each row index is paired with an icon resource, following the same shift as the
            // labels. Row 0 also gets an icon, although its text is replaced below.
            selectionAdapter =
                    audiomode ? new SelectionAdapter(((Context) host), labels, 0, R.drawable.abc_btn_colored_material, 1, R.drawable.ic_menu_audio, 2, R.drawable.ic_menu_background, 3, R.drawable.ic_menu_image, 4, R.drawable.ic_menu_font_color, 5, R.drawable.ic_menu_paste, menuPopup, false) : new SelectionAdapter(((Context) host), labels, 0, R.drawable.abc_btn_colored_material, 1, R.drawable.ic_menu_background, 2, R.drawable.ic_menu_image, 3, R.drawable.ic_menu_font_color, 4, R.drawable.ic_menu_paste, menuPopup, false);
            listView.setAdapter(selectionAdapter);
            menuPopup.selectItem(labels.length);
        }
        Date date = null;
        AlarmData alarm = null;
        // A reminder is looked up only for the note editor when it has a stored current note.
        // Otherwise alarm stays null and row 0 shows no_reminder.
        if (host instanceof FiiNote && AppSettings.currentNote != null && AppSettings.currentNote.storageId != null)
            alarm = AlarmStore.getInstance().getCurrent();
        SpannableStringBuilder builder = new SpannableStringBuilder("\ufffc" + " ");
        // Repeating reminders (weekDays > 0) and reminders with no day or no hour (-1) are
        // described in words. A one-time reminder with a next time shows a countdown of next time
        // minus now in milliseconds, for example 90000 for one and a half minutes. When
        // getNextTime returns null, the text falls back to the description.
        CharSequence str = alarm == null ? ((Context) host).getString(R.string.no_reminder) : (alarm.weekDays > 0 || alarm.day == -1 || alarm.hour == -1) ? alarm.describe(((Context) host)) : ((date = alarm.getNextTime()) != null) ? AlarmData.formatCountdown(((Context) host), (date.getTime() - System.currentTimeMillis()), Color.BLACK, Color.BLUE) : alarm.describe(((Context) host));
        builder.append(str);
        builder.setSpan(new DrawableSpan(((Context) host).getResources().getDrawable(R.drawable.abc_tab_indicator_mtrl_alpha), 0, -2), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectionAdapter.items[0] = builder;
        // Row 0 is replaced in place in the adapter's array, so the list is invalidated to show
        // the new text.
        menuPopup.listView.invalidateViews();

        if (AppSettings.getSettings((Context) host).alignRight)
            menuPopup.popup.showAtLocation((View) view.getParent(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        else menuPopup.popup.showAtLocation((View) view.getParent(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // On API 14 and later, a PasteLabelStarter is posted 200 ms after the popup is shown.
        if (Build.VERSION.SDK_INT >= 14)
            view.postDelayed(new PasteLabelStarter(this), 200);
    }

    /**
     * Draws the toolbar at the bottom of the editor.
     */
    public final void drawToolbar(final Canvas canvas) {
        // Reset first, so that each early return below leaves a mode in which onTouchEvent refuses
        // new touches. Only the branches that lay out buttons set a nonzero mode.
        toolbarMode = 0;
        if (view.editorToolbar.toolbarShown)
            return;

        // All geometry is in zoomed canvas space, that is, scroll offsets multiplied by zoom.
        // onTouchEvent adds the same scaledX and scaledY to touch positions, so both sides compare
        // coordinates of the same kind.
        float scrollX = view.getScrollX();
        float scaledX = view.zoom * scrollX;
        final float scaledY = view.getScrollY() * view.zoom;
        // For an encrypted note in host mode 0 or 6, only a one-line hint is drawn, 14*scale from
        // the start edge and centered on the bottom band. No buttons are drawn, so toolbarMode
        // stays 0.
        if ((host.getMode() == 0 || host.getMode() == 6)
                && null != AppSettings.currentNote && AppSettings.currentNote.encrypted) {
            this.textPaint.set(view.getPaint());
            if (AppSettings.currentNote.displayMode > 0)
                textPaint.setTypeface(AppSettings.getTypeface(AppSettings.currentNote.getFontName()));
            textPaint.setTextSize(16 * AppSettings.scale);
            textPaint.setColor(0xffff0000);
            float textX;
            textPaint.setFakeBoldText(true);
            if (AppSettings.getSettings((Context) host).alignRight) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textX = host.getViewWidth() + scaledX - AppSettings.scale * 14;
            } else {
                textPaint.setTextAlign(Paint.Align.LEFT);
                textX = scaledX + AppSettings.scale * 14;
            }

            // Cached on first use and not measured again afterwards.
            if (null == this.fontMetrics)
                fontMetrics = textPaint.getFontMetrics();
            // Center of the bottom band: the toolbar bottom plus the vertical scroll, minus half
            // of 55*scale. Every layout below uses the same py.
            int py = (int) (host.getToolbarBottom() + scaledY - 55 * AppSettings.scale / 2);
            if (null == hintText)
                hintText = ((Context) host).getString(R.string.hint_empty_page);
            // The baseline offset (-descent - ascent) / 2 centers the text on py. For example, an
            // ascent of -15 and a descent of 4 put the baseline 5.5 px below py.
            canvas.drawText(hintText, textX, py + (-fontMetrics.descent - fontMetrics.ascent) / 2, textPaint);
            return;
        }
        // Buttons are drawn only outside mode 6, with no write or badge panel showing, not in mode
        // -1 right after mode 6, and not while the secondary page is the trash folder. In any
        // other case the toolbar is left empty and toolbarMode stays 0.
        if (host.getMode() != 6 && (view.writeController == null || !view.writeController.isShowing())
                && (view.badgeController == null || !view.badgeController.isShowing()) && !(host.getMode() == -1 && host.getPreviousMode() == 6)
                && (AppSettings.secondaryPage == null || !NoteStorage.isTrashFolder(AppSettings.secondaryPage))) {
            // Mode -1 draws only the icon pair from drawSeparatorIcons, with the drawables chosen
            // by the drawing page's style, and no touchable buttons.
            if (host.getMode() == -1) {
                NoteDocument drawingPage = AppSettings.drawingPage;
                final int linebackground = drawingPage == null ? ThemePaints.lineColor
                        : (drawingPage.isItalic() ? AppSettings.getSettings((Context) null).darkLineColor : Color.BLACK);
                drawSeparatorIcons((Context) host, canvas, (int) scaledX, (int) scaledY, view.getWidth(), view.getHeight(), linebackground);
                return;
            }
            // r is 0 for an italic note and picks the fill colors, the cap icons and the iconGrid
            // column. b is 0 for a note at style level 1 and only changes the leading button's
            // background in toolbarMode 3. With no current note, both are 1.
            final int r = (AppSettings.currentNote != null && AppSettings.currentNote.isItalic()) ? 0 : 1, b = (AppSettings.currentNote != null && AppSettings.currentNote.isStyleLevel1()) ? 0 : 1;

            if ((host instanceof FiiNote)) {
                // Width split: PX is the leading button, menuWidth the second button, and
                // cellWidth each of the other three. Narrow views use width/6 for all of them.
                // Otherwise PX is 40*scale, menuWidth is capped at 50*scale and cellWidth at
                // 70*scale. At width 720 and scale 1, 120 > 40 so PX = 40, (720-40)/5 = 136 > 50
                // so menuWidth = 50, and (720-40-100)/3 = 193 is capped to 70.
                int cellWidth = view.getWidth() / 6;
                final float spacing = 3 * AppSettings.scale;
                int PX;
                int menuWidth;
                if (cellWidth > 40 * AppSettings.scale) {
                    PX = (int) (40 * AppSettings.scale + 0.5f);
                    cellWidth = (view.getWidth() - PX) / 5;
                    if (cellWidth <= 50 * AppSettings.scale) {
                        menuWidth = cellWidth;
                    } else {
                        menuWidth = (int) (50 * AppSettings.scale);
                        cellWidth = (view.getWidth() - PX - menuWidth * 2) / 3;
                        if (!(cellWidth <= 70 * AppSettings.scale))
                            cellWidth = (int) (70 * AppSettings.scale);
                    }
                } else {
                    menuWidth = cellWidth;
                    PX = cellWidth;
                }
                // fourButtons is true when the buttons would take more than 63% of the width. The
                // trailing buttons are then anchored to the opposite edge instead of following the
                // leading ones. In the 720 example, 100 + 40 + 210 = 350 is below 453.6, so it is
                // false. At width 1080 and scale 3, 300 + 120 + 630 = 1050 is above 680.4, so it
                // is true.
                boolean fourButtons = (menuWidth * 2 + PX + cellWidth * 3 > view.getWidth() * 0.63f);
                int drawableColor = (r == 0) ? AppSettings.getSettings((Context) null).darkLineColor : Color.BLACK;
                // Outline color for the buttons, blended from the style color and either the line
                // color or, for notes not at style level 1, the note's stored value.
                // ThemePaints.zeroStrokePaint is a static shared paint, so this also changes its
                // color for any other code that draws with it.
                int mixedColor = MenuScrollView.blendColors(drawableColor, (AppSettings.currentNote != null && (!AppSettings.currentNote.isStyleLevel1())) ? AppSettings.currentNote.getStoredTime(ThemePaints.lineColor) : ThemePaints.lineColor);
                // Text-selection layouts (toolbarModes 4 to 6), drawn only when the host mode is
                // not view-only.
                if (view.hasTextSelection(false) && !EditorBlockTypes.isViewOnly(host.getMode())) {
                    final int py = (int) (host.getToolbarBottom() + scaledY - 55 * AppSettings.scale / 2);
                    fillPaint.setColor(r == 0 ? 0xE0333333 : 0xE0F1F1F1);
                    ThemePaints.zeroStrokePaint.setColor(mixedColor);

                    float px = scaledX;
                    Drawable icon = null;
                    float pasteX = 0;
                    // In mode 5 the selection check is made on the gesture handler's text box,
                    // otherwise on the editor itself. No selected range gives toolbarMode 6.
                    if (!(host.getMode() == 5 ? host.getEditor().gestureHandler.textBox : host.getEditor()).hasSelection()) {
                        toolbarMode = 6;
                        // Outside mode 3, and outside modes 4 and 5 with subMode 3, the leading
                        // button is double width (2*PX) and is drawn right here with two caps, the
                        // second one dimmed; pressedRightHalf detects its right half. Otherwise it
                        // is a single PX cell with the shortcut tint, drawn by the shared block
                        // further down.
                        if (host.getMode() != 3 && (host.getMode() != 4 && host.getMode() != 5 || host.getSubMode() != 3)) {
                            // Wide paste button with two icons
                            if (AppSettings.getSettings((Context) null).alignRight)
                                tmpRect.set(view.getWidth() + (int) px - PX - PX, (int) (py - 55 * AppSettings.scale / 2), view.getWidth() + (int) px, (int) (py + 55 * AppSettings.scale / 2 + 2));
                            else
                                tmpRect.set((int) px, (int) (py - 55 * AppSettings.scale / 2), (int) (PX + px + PX), (int) (py + 55 * AppSettings.scale / 2 + 2));
                            // The background spans both cells minus the spacing on each side,
                            // using halfWidth = PX - spacing. For example, PX 40 and spacing 3
                            // give a rectangle 74 wide.
                            float centerX = tmpRect.centerX();
                            float halfWidth = PX - spacing;
                            roundRectBuf.set(centerX - halfWidth,
                                    py - 17 * AppSettings.scale,
                                    halfWidth + centerX,
                                    py + 17 * AppSettings.scale);
                            fillPaint.setColor(r == 0 ? 0xE0333333 : 0xE0F1F1F1);
                            canvas.drawRoundRect(roundRectBuf, 3 * AppSettings.scale, 3 * AppSettings.scale, fillPaint);
                            canvas.drawRoundRect(roundRectBuf, 3 * AppSettings.scale, 3 * AppSettings.scale, ThemePaints.zeroStrokePaint);
                            Drawable draw = r == 0 ? leftCapIcon : rightCapIcon;
                            // The caps sit at the centers of the two halves, at centerX - PX/2 and
                            // centerX + PX/2.
                            float leftX = centerX - PX / 2;
                            draw.setBounds((int) (leftX - 16 * AppSettings.scale / 2), (int) (py - 16 * AppSettings.scale / 2),
                                    (int) (16 * AppSettings.scale / 2 + leftX), (int) (py + 16 * AppSettings.scale / 2));
                            draw.draw(canvas);

                            draw = r == 0 ? leftCapIconAlpha : rightCapIconAlpha;
                            float rightX = leftX + PX;
                            draw.setBounds((int) (rightX - 16 * AppSettings.scale / 2), (int) (py - 16 * AppSettings.scale / 2),
                                    (int) (rightX + 16 * AppSettings.scale / 2), (int) (py + 16 * AppSettings.scale / 2));
                            draw.draw(canvas);
                        } else {
                            if (AppSettings.getSettings((Context) null).alignRight)
                                tmpRect.set(view.getWidth() + (int) px - PX, (int) (py - 55 * AppSettings.scale / 2), view.getWidth() + (int) px, (int) (py + 55 * AppSettings.scale / 2 + 2));
                            else
                                tmpRect.set((int) px, (int) (py - 55 * AppSettings.scale / 2), (int) (PX + px), (int) (py + 55 * AppSettings.scale / 2 + 2));
                            pasteX = tmpRect.centerX();
                            // Single cell with halfWidth = PX/2 - spacing. PX/2 is integer
                            // division, so PX 41 and spacing 3 give 17 and a background 34 wide.
                            float halfWidth = PX / 2 - spacing;
                            roundRectBuf.set(pasteX - halfWidth,
                                    py - 17 * AppSettings.scale,
                                    halfWidth + pasteX,
                                    py + 17 * AppSettings.scale);
                            icon = leftCapIcon;
                            fillPaint.setColor(0x80ff0000);
                        }
                    } else {
                        if (AppSettings.getSettings((Context) null).alignRight)
                            tmpRect.set(view.getWidth() + (int) px - PX, (int) (py - 55 * AppSettings.scale / 2), view.getWidth() + (int) px, (int) (py + 55 * AppSettings.scale / 2 + 2));
                        else
                            tmpRect.set((int) px, (int) (py - 55 * AppSettings.scale / 2), (int) (PX + px), (int) (py + 55 * AppSettings.scale / 2 + 2));
                        pasteX = tmpRect.centerX();
                        float halfWidth = PX / 2 - spacing;
                        roundRectBuf.set(pasteX - halfWidth,
                                py - 17 * AppSettings.scale,
                                halfWidth + pasteX,
                                py + 17 * AppSettings.scale);
                        // Gives toolbarMode 5, whose tooltip is mode_handwriting. The exceptions
                        // get toolbarMode 4, whose tooltip is mode_text: host modes 1, 2 and 7,
                        // and mode 5 when its subMode satisfies isMode1 or is 3 without
                        // tableHandwriting. Both variants draw a single cell whose icon depends on
                        // the note's italic flag.
                        if (!EditorBlockTypes.isMode1Or2Or7(host.getMode()) && (host.getMode() != 5 || !EditorBlockTypes.isMode1(host.getSubMode())
                                && (host.getSubMode() != 3 || AppSettings.getSettings((Context) null).tableHandwriting))) {
                            toolbarMode = 5;
                            icon = (null != AppSettings.currentNote && AppSettings.currentNote.isItalic()) ? searchIcon : replaceIcon;
                        } else {
                            toolbarMode = 4;
                            icon = (null != AppSettings.currentNote && AppSettings.currentNote.isItalic()) ? undoIcon : redoIcon;
                        }
                    }
                    // icon is still null for the double-width button, which has already been
                    // drawn. The single-cell variants are drawn here with the fill set above.
                    if (icon != null) {
                        canvas.drawRoundRect(roundRectBuf, 3 * AppSettings.scale, 3 * AppSettings.scale, fillPaint);
                        canvas.drawRoundRect(roundRectBuf, 3 * AppSettings.scale, 3 * AppSettings.scale, ThemePaints.zeroStrokePaint);

                        icon.setBounds((int) (pasteX - 16 * AppSettings.scale / 2), (int) (py - 16 * AppSettings.scale / 2),
                                (int) (pasteX + 16 * AppSettings.scale / 2), (int) (py + 16 * AppSettings.scale / 2));
                        icon.draw(canvas);
                    }

                    fillPaint.setColor(r == 0 ? 0xE0333333 : 0xE0F1F1F1);
                    // The selection layouts draw only the backspace button (index 4). With
                    // fourButtons it sits at the edge opposite the leading button; otherwise it
                    // directly follows tmpRect.
                    if (fourButtons) {
                        if (!AppSettings.getSettings((Context) null).alignRight)
                            scaledX += view.getWidth();
                        if (AppSettings.getSettings((Context) null).alignRight)
                            drawButton(canvas, 4, scaledX + 0.5f * cellWidth, py, (int) scaledX, (int) (cellWidth + scaledX), r, spacing);
                        else
                            drawButton(canvas, 4, scaledX - 0.5f * cellWidth, py, (int) (scaledX - cellWidth), (int) scaledX, r, spacing);
                    } else {
                        if (AppSettings.getSettings((Context) null).alignRight)
                            scaledX = view.getWidth() + scaledX - tmpRect.width();
                        else
                            scaledX = tmpRect.width() + scaledX;
                        if ((AppSettings.getSettings((Context) null).alignRight))
                            drawButton(canvas, 4, scaledX - 0.5f * cellWidth, py, (int) (scaledX - cellWidth), (int) scaledX, r, spacing);
                        else
                            drawButton(canvas, 4, scaledX + 0.5f * cellWidth, py, (int) scaledX, (int) (cellWidth + scaledX), r, spacing);
                    }

                    // Press highlight. In toolbarMode 6, pressing the leading button starts the
                    // short-record overlay, and the button gets no highlight rectangle.
                    if (touchActive) {
                        if (pressedButton == 1) {
                            if (toolbarMode != 6)
                                canvas.drawRect(tmpRect, highlightPaint);
                        } else if (pressedButton == 5)
                            canvas.drawRect(buttonRects[pressedButton - 1], highlightPaint);
                    }
                } else if (host.getMode() == 2 && AppSettings.getSettings((Context) null).inputMode != 4) {
                    // Handwriting layout (toolbarMode 1). It draws the leading shortcut button of
                    // width PX with the shortcut tint, the menu button of width menuWidth, then
                    // buttons 2 to 4 of width cellWidth, starting from the edge given by
                    // alignRight.
                    toolbarMode = 1;
                    final int py = (int) (host.getToolbarBottom() + scaledY - 55 * AppSettings.scale / 2);
                    ThemePaints.zeroStrokePaint.setColor(mixedColor);
                    float px = scaledX;
                    if (AppSettings.getSettings((Context) null).alignRight)
                        px = view.getWidth() + scaledX;
                    float nextX;
                    if (AppSettings.getSettings((Context) null).alignRight) {
                        //Shortcut button
                        fillPaint.setColor(0x80ff0000);
                        drawButton(canvas, 0, px - 0.5f * PX, py, (int) (px - PX), (int) px, r, spacing);
                        px -= PX;

                        // Popup menu
                        if (AppSettings.getSettings((Context) host).inputMode != 0)
                            fillPaint.setColor(r == 0 ? 0xE0333333 : 0xE0F1F1F1);
                        drawButton(canvas, 1, px - 0.5f * menuWidth, py, (int) (px - menuWidth), (int) px, r, spacing);
                        nextX = px - menuWidth;

                        // Before the menu button, the fill is switched to the normal color only
                        // when inputMode is not 0. With inputMode 0 the menu button therefore
                        // keeps the shortcut tint, and this line restores the normal fill for the
                        // remaining buttons.
                        if (AppSettings.getSettings((Context) host).inputMode == 0)
                            fillPaint.setColor(r == 0 ? 0xE0333333 : 0xE0F1F1F1);
                    } else {
                        //Shortcut button
                        fillPaint.setColor(0x80ff0000);
                        drawButton(canvas, 0, px + 0.5f * PX, py, (int) px, (int) (PX + px), r, spacing);
                        px = PX + px;
                        // Popup menu
                        if (AppSettings.getSettings((Context) host).inputMode != 0)
                            fillPaint.setColor(r == 0 ? 0xE0333333 : 0xE0F1F1F1);

                        drawButton(canvas, 1, px + 0.5f * menuWidth, py, (int) px, (int) (menuWidth + px), r, spacing);
                        nextX = px + menuWidth;
                        if (AppSettings.getSettings((Context) host).inputMode == 0)
                            fillPaint.setColor(r == 0 ? 0xE0333333 : 0xE0F1F1F1);
                    }

                    if (fourButtons) {
                        // With fourButtons, layout starts from the far edge and places buttons 4,
                        // 3 and 2 moving inward, so button 4 ends up at the very edge. Otherwise,
                        // buttons 2, 3 and 4 continue outward from the menu button.
                        float px2 = !AppSettings.getSettings((Context) null).alignRight ? scaledX + view.getWidth() : scaledX;
                        for (int index = 4; index >= 2; index--) {
                            if (AppSettings.getSettings((Context) null).alignRight) {
                                drawButton(canvas, index, px2 + 0.5f * cellWidth, py, (int) px2, (int) (cellWidth + px2), r, spacing);
                                px2 = cellWidth + px2;
                            } else {
                                drawButton(canvas, index, px2 - 0.5f * cellWidth, py, (int) (px2 - cellWidth), (int) px2, r, spacing);
                                px2 -= (float) cellWidth;
                            }
                        }
                    } else {
                        for (int index = 2; index <= 4; index++) {
                            if (AppSettings.getSettings((Context) null).alignRight) {
                                drawButton(canvas, index, nextX - 0.5f * cellWidth, py, (int) (nextX - cellWidth), (int) nextX, r, spacing);
                                nextX -= (float) cellWidth;
                            } else {
                                drawButton(canvas, index, nextX + 0.5f * cellWidth, py, (int) nextX, (int) (cellWidth + nextX), r, spacing);
                                nextX = cellWidth + nextX;
                            }
                        }
                    }

                    // Only buttons 2 to 5 get the highlight rectangle, because pressing button 1
                    // starts the short-record overlay.
                    if (touchActive && pressedButton > 1 && pressedButton <= 5)
                        canvas.drawRect(buttonRects[pressedButton - 1], highlightPaint);
                } else {
                    // toolbarMode 3: no text selection and not the handwriting layout. Only the
                    // leading button is drawn, double or single width as in toolbarMode 6, and it
                    // is the only touch target.
                    int py = (int) (host.getToolbarBottom() + scaledY - 55 * AppSettings.scale / 2);
                    toolbarMode = 3;
                    ThemePaints.zeroStrokePaint.setColor(mixedColor);
                    if (host.getMode() != 3 && (host.getMode() != 4 && host.getMode() != 5 || host.getSubMode() != 3)) {
                        if (AppSettings.getSettings((Context) null).alignRight)
                            tmpRect.set(view.getWidth() + (int) scaledX - PX - PX, (int) (py - 55 * AppSettings.scale / 2), (int) scaledX + view.getWidth(), (int) (py + 55 * AppSettings.scale / 2 + 2));
                        else
                            tmpRect.set((int) scaledX, (int) (py - 55 * AppSettings.scale / 2), (int) (scaledX + PX + PX), (int) (py + 55 * AppSettings.scale / 2 + 2));
                        float pasteX = tmpRect.centerX();
                        float halfWidth = PX - spacing;
                        roundRectBuf.set(pasteX - halfWidth,
                                py - 17 * AppSettings.scale,
                                halfWidth + pasteX,
                                py + 17 * AppSettings.scale);
                        // b decides the background. With b != 0 it is filled, and also outlined
                        // unless the host mode is 0 or -1. With b == 0 it is only outlined.
                        if (b != 0) {
                            fillPaint.setColor(r == 0 ? 0xF0333333 : 0xF0F1F1F1);
                            canvas.drawRoundRect(roundRectBuf, 3 * AppSettings.scale, 3 * AppSettings.scale, fillPaint);
                            if (host.getMode() != 0 && host.getMode() != -1)
                                canvas.drawRoundRect(roundRectBuf, 3 * AppSettings.scale, 3 * AppSettings.scale, ThemePaints.zeroStrokePaint);
                        } else {
                            canvas.drawRoundRect(roundRectBuf, 3 * AppSettings.scale, 3 * AppSettings.scale, ThemePaints.zeroStrokePaint);
                        }
                        Drawable draw = r == 0 ? leftCapIcon : rightCapIcon;
                        float leftX = pasteX - PX / 2;
                        draw.setBounds((int) (leftX - 16 * AppSettings.scale / 2), (int) (py - 16 * AppSettings.scale / 2),
                                (int) (16 * AppSettings.scale / 2 + leftX), (int) (py + 16 * AppSettings.scale / 2));
                        draw.draw(canvas);

                        draw = r == 0 ? leftCapIconAlpha : rightCapIconAlpha;
                        float rightX = leftX + PX;
                        draw.setBounds((int) (rightX - 16 * AppSettings.scale / 2), (int) (py - 16 * AppSettings.scale / 2),
                                (int) (rightX + 16 * AppSettings.scale / 2), (int) (py + 16 * AppSettings.scale / 2));
                        draw.draw(canvas);
                    } else {
                        if (AppSettings.getSettings((Context) null).alignRight)
                            tmpRect.set(view.getWidth() + (int) scaledX - PX, (int) (py - 55 * AppSettings.scale / 2), (int) scaledX + view.getWidth(), (int) (py + 55 * AppSettings.scale / 2 + 2));
                        else
                            tmpRect.set((int) scaledX, (int) (py - 55 * AppSettings.scale / 2), (int) (scaledX + PX), (int) (py + 55 * AppSettings.scale / 2 + 2));
                        float pasteX = tmpRect.centerX();
                        float halfWidth = PX / 2 - spacing;
                        roundRectBuf.set(pasteX - halfWidth,
                                py - 17 * AppSettings.scale,
                                halfWidth + pasteX,
                                py + 17 * AppSettings.scale);

                        // The single-cell variant always uses the shortcut tint and leftCapIcon.
                        final Drawable icon = leftCapIcon;
                        fillPaint.setColor(0x80ff0000);
                        canvas.drawRoundRect(roundRectBuf, 3 * AppSettings.scale, 3 * AppSettings.scale, fillPaint);
                        canvas.drawRoundRect(roundRectBuf, 3 * AppSettings.scale, 3 * AppSettings.scale, ThemePaints.zeroStrokePaint);

                        icon.setBounds((int) (pasteX - 16 * AppSettings.scale / 2), (int) (py - 16 * AppSettings.scale / 2), (int) (pasteX + 16 * AppSettings.scale / 2), (int) (py + 16 * AppSettings.scale / 2));
                        icon.draw(canvas);
                    }
                }
            } else {
                // Full-width tool row for the other hosts
                int top = (int) (host.getToolbarBottom() + scaledY - 55 * AppSettings.scale);
                // Row for other hosts. A background rectangle covers the bottom 55*scale band
                // across the whole width, and selectIcon is stretched over a 19*scale strip just
                // above it.
                fillPaint.setColor(-1);
                canvas.drawRect(scaledX, top, scaledX + view.getWidth(), (int) (host.getToolbarBottom() + scaledY + 0.5f), fillPaint);
                selectIcon.setBounds((int) scaledX, (int) (top - 19 * AppSettings.scale), (int) (view.getWidth() + scaledX), top);
                selectIcon.draw(canvas);
                // toolbarMode is 8 with a text selection, 1 in handwriting mode and 7 otherwise.
                // Both the cell contents below and the touch handling depend on this choice.
                if (view.hasTextSelection(false)) {
                    toolbarMode = 8;
                } else if (EditorBlockTypes.isHandwriting(host.getMode())) {
                    toolbarMode = 1;
                } else {
                    toolbarMode = 7;
                }
                fillPaint.setColor(0xE0F1F1F1);
                final float spacing = 3 * AppSettings.scale;
                int py = (int) (host.getToolbarBottom() + scaledY - 55 * AppSettings.scale / 2);
                ThemePaints.roundFillPaint.setColor(0xff808080);
                // The right-hand cell is as wide as the preview_label text plus four spacings, and
                // at least 63*scale. The five slots share what remains, each capped at 63*scale.
                // At scale 2 and width 720 with a label measuring 80, labelWidth is raised to 126,
                // and (720 - 126) / 5 = 118 in integer division, so 118 is used instead of 126.
                int labelWidth = (int) (labelPaint.measureText(((Context) host).getString(R.string.preview_label)) + 4 * spacing);
                if (labelWidth < (int) (63 * AppSettings.scale)) {
                    labelWidth = (int) (63 * AppSettings.scale);
                }
                float slotLimit = (view.getWidth() - labelWidth) / 5;
                int slotWidth = (int) (63 * AppSettings.scale);
                if (slotWidth > slotLimit) {
                    slotWidth = (int) slotLimit;
                }
                float slotX = scaledX;
                // The slots always run left to right from scaledX, whatever alignRight says. Each
                // cellRects entry is the slot narrowed by the spacing on both sides, and 55*scale
                // tall around py.
                for (int index = 0; index < 5; index++) {
                    float cy = py;
                    int cellLeft = (int) slotX;
                    float halfWidth = slotWidth / 2.0f - spacing;
                    float cx = cellLeft + 0.5f * slotWidth;
                    float half = 16 * AppSettings.scale / 2;
                    cellRects[index].set((int) (cx - halfWidth),
                            (int) (cy - 55 * AppSettings.scale / 2),
                            (int) (halfWidth + cx),
                            (int) (55 * AppSettings.scale / 2 + cy));
                    // Cell 0 always shows iconGrid[1][1]. For a FiiKeyboard host that entry is
                    // first replaced by the drag-on icon in toolbarMode 7 and by the drag-off icon
                    // otherwise, and the replacement stays in the array.
                    if (index == 0) {
                        if (host instanceof FiiKeyboard) {
                            if (toolbarMode == 7) {
                                iconGrid[1][1] = dragIconOn;
                            } else {
                                iconGrid[1][1] = dragIconOff;
                            }
                        }
                        iconGrid[1][1].setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                        iconGrid[1][1].draw(canvas);
                    } else if (toolbarMode == 7) {
                        if (index == 1) {
                            // Undo and redo are dimmed to alpha 85 when the editor mode cannot
                            // undo or redo. The touch handler still calls undo or redo on release.
                            altIconGrid[0][1].setAlpha(host.getEditorMode().canUndo() ? 255 : 85);
                            altIconGrid[0][1].setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                            altIconGrid[0][1].draw(canvas);
                        } else if (index == 2) {
                            altIconGrid[1][1].setAlpha(host.getEditorMode().canRedo() ? 255 : 85);
                            altIconGrid[1][1].setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                            altIconGrid[1][1].draw(canvas);
                        } else if (index == 3) {
                            // Cell 3 shows the brush icon for the host's current text size. A
                            // 26*scale marker square is painted on the cell that matches the
                            // eraser mode: cell 3 when getEraserMode is 0, cell 4 otherwise. In
                            // cell 3 the marker is drawn after the icon, and in cell 4 before it.
                            Drawable draw = ((Context) host).getResources()
                                    .getDrawable(BrushIcons.getIcon(((ExtendedInputHost) host).getTextSize(), false));
                            draw.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (half + cy));
                            draw.draw(canvas);
                            if (((ExtendedInputHost) host).getEraserMode() == 0) {
                                ThemePaints.roundFillPaint.setColor(0xffff0000);
                                float markerHalf = 13 * AppSettings.scale;
                                arcRect.set(cx - markerHalf, cy - markerHalf, cx + markerHalf, markerHalf + cy);
                                canvas.drawRoundRect(arcRect, 2 * AppSettings.scale, 2 * AppSettings.scale, ThemePaints.roundFillPaint);
                            }
                        } else if (index == 4) {
                            if (((ExtendedInputHost) host).getEraserMode() != 0) {
                                ThemePaints.roundFillPaint.setColor(0xffff0000);
                                float markerHalf = 13 * AppSettings.scale;
                                arcRect.set(cx - markerHalf, cy - markerHalf, cx + markerHalf, markerHalf + cy);
                                canvas.drawRoundRect(arcRect, 2 * AppSettings.scale, 2 * AppSettings.scale, ThemePaints.roundFillPaint);
                            }
                            Drawable draw = ((Context) host).getResources().getDrawable(R.drawable.qg_sdk_icon_correct);
                            draw.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                            draw.draw(canvas);
                        }
                    } else if (toolbarMode == 8) {
                        // Selection row (toolbarMode 8). Cells 1 to 4 show fixed icons. Released,
                        // they open the clipboard list, the text popup and the tools popup, or
                        // delete backward.
                        if (index == 1) {
                            Drawable draw = ((Context) host).getResources().getDrawable(R.drawable.abc_textfield_search_material);
                            draw.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                            draw.draw(canvas);
                        } else if (index == 2) {
                            Drawable draw = ((Context) host).getResources().getDrawable(R.drawable.abc_list_selector_disabled_holo_dark);
                            draw.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                            draw.draw(canvas);
                        } else if (index == 3) {
                            Drawable draw = ((Context) host).getResources().getDrawable(R.drawable.cube_plain_light);
                            draw.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                            draw.draw(canvas);
                        } else if (index == 4) {
                            iconGrid[4][1].setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                            iconGrid[4][1].draw(canvas);
                        }
                    } else if (host instanceof FiiKeyboard) {
                        if (index == 1) {
                            // Keyboard handwriting row. Cell 1 is a 7*scale dot in the palette's
                            // selected color, and cells 2 to 4 are icons. Released, cells 1 to 4
                            // open the text popup, insert a space, insert a newline, or delete
                            // backward.
                            int selected = host.getColorPalette().getColorIndex();
                            circlePaint.setColor(ThemePaints.resolveColor(host.getColorPalette().getColorAt(selected)));
                            canvas.drawCircle(cx, cy, 7 * AppSettings.scale, circlePaint);
                        } else if (index == 2) {
                            copyIcon.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                            copyIcon.draw(canvas);
                        } else if (index == 3) {
                            cutIcon.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                            cutIcon.draw(canvas);
                        } else if (index == 4) {
                            cutMenuIcon.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                            cutMenuIcon.draw(canvas);
                        }
                    } else if (index == 1) {
                        Drawable draw = ((Context) host).getResources().getDrawable(R.drawable.ic_toolbar_text);
                        draw.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
                        draw.draw(canvas);
                    }
                    slotX += (float) slotWidth;
                    // For other hosts in handwriting mode, the loop stops after cell 1, so
                    // cellRects 2 to 4 keep older values. The matching touch code tests only cells
                    // 0, 1 and 5 in that mode.
                    if (!(host instanceof FiiKeyboard) && toolbarMode == 1 && index == 1) {
                        break;
                    }
                }
                float cy = py;
                int right = (int) (view.getWidth() + scaledX);
                float labelHalf = labelWidth / 2.0f - spacing;
                // Cell 5 is centered labelWidth/2 from the right edge and, like the slots,
                // narrowed by the spacing on both sides.
                cellRects[5].set((int) (right - 0.5f * labelWidth - labelHalf),
                        (int) (cy - 55 * AppSettings.scale / 2),
                        (int) (labelHalf + (right - 0.5f * labelWidth)),
                        (int) (55 * AppSettings.scale / 2 + cy));
                // With inline editing, the cell shows an icon (redo for a keyboard outside
                // toolbarMode 7), and releasing it opens the background-color menu. Otherwise it
                // shows the preview_label text, and releasing it opens the settings.
                if (AppSettings.currentNote != null && AppSettings.currentNote.canEditInline()) {
                    Drawable icon;
                    if (host instanceof FiiKeyboard && toolbarMode != 7) {
                        icon = this.redoIcon;
                    } else {
                        icon = ((Context) host).getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_015);
                    }
                    icon.setBounds((int) (right - 0.5f * labelWidth - 16 * AppSettings.scale / 2),
                            (int) (cy - 16 * AppSettings.scale / 2),
                            (int) (right - labelWidth * 0.5f + 16 * AppSettings.scale / 2),
                            (int) (16 * AppSettings.scale / 2 + cy));
                    icon.draw(canvas);
                } else {
                    canvas.drawText(((Context) host).getString(R.string.preview_label), right - labelWidth * 0.5f,
                            (-labelFontMetrics.descent - labelFontMetrics.ascent) / 2 + cy, labelPaint);
                }
                // pressedButton values 1 to 6 map to cellRects 0 to 5.
                if (touchActive && pressedButton > 0 && pressedButton <= 6) {
                    canvas.drawRect(cellRects[pressedButton - 1], highlightPaint);
                }
            }
        }
    }

    // Redraws the given button area, converting from zoomed to view coordinates
    private void invalidateArea(RectF area, float scaledX, float scaledY) {
        // Rectangles are stored in zoomed canvas space. Subtracting scaledX and scaledY and adding
        // the plain scroll offsets gives the area to repaint, and the +0.5f rounds the right and
        // bottom edges. For example, with zoom 2 and scrollX 100, scaledX is 200, so a rectangle
        // at left 260 is invalidated from 160.
        view.superInvalidate((int) (area.left - scaledX + view.getScrollX()),
                (int) (area.top - scaledY + view.getScrollY()),
                (int) (area.right - scaledX + view.getScrollX() + 0.5f),
                (int) (area.bottom - scaledY + view.getScrollY() + 0.5f));
    }

    /**
     * Same conversion as invalidateArea, applied to tmpRect, the leading button of toolbarModes 3
     * to 6.
     */
    private void invalidateTmpRect(float scaledX, float scaledY) {
        view.superInvalidate((int) (tmpRect.left - scaledX + view.getScrollX()),
                (int) (tmpRect.top - scaledY + view.getScrollY()),
                (int) (tmpRect.right - scaledX + view.getScrollX() + 0.5f),
                (int) (tmpRect.bottom - scaledY + view.getScrollY() + 0.5f));
    }

    /**
     * Returns true when the toolbar consumes the event. Touch positions are shifted by the scaled
     * scroll offsets so they match the rectangles recorded by the last drawToolbar call, and the
     * branch for the current toolbarMode handles them. A gesture belongs to the toolbar once its
     * ACTION_DOWN hits a button, and later events are consumed while touchActive stays set. Tap
     * actions run on release unless onLongPress has set longPressHandled.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        int action = event.getAction();
        // With no layout drawn, a new touch is not taken, and false is returned so that the caller
        // can handle it.
        if (toolbarMode == 0 && action == MotionEvent.ACTION_DOWN) {
            handled = false;
        } else if (toolbarMode == 0) {
            // A gesture that began on a button can end after the toolbar has stopped being drawn.
            // Its release still removes the repeat message and clears the press and the
            // short-record overlay. Other events are consumed only while touchActive is set.
            if (touchActive && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                handler.removeMessages(2);
                touchActive = false;
                view.shortRecordOverlay.reset();
            } else {
                handled = touchActive;
            }
        } else {
            float scaledX = view.getScrollX() * view.zoom;
            float scaledY = view.getScrollY() * view.zoom;
            float x = event.getX() + scaledX;
            float y = event.getY() + scaledY;
            // toolbarModes 3 to 6 use tmpRect and buttonRects[4] and are handled in the last
            // branch. The other modes are split by host type.
            if (toolbarMode != 3 && toolbarMode != 6 && toolbarMode != 4 && toolbarMode != 5) {
                // Hosts other than FiiNote use the six cellRects. Each sub-branch follows the same
                // pattern: ACTION_DOWN picks the cell, the release runs its action, and sliding
                // off clears pressedButton.
                if (!(host instanceof FiiNote)) {
                    if (toolbarMode == 7) {
                        if (action == MotionEvent.ACTION_DOWN) {
                            pressedButton = 0;
                            // The first cell that contains the point wins. On a miss pressedButton
                            // stays 0, and unless an earlier press is still active the event is
                            // returned unconsumed.
                            for (int i = 0; i < 6; i++) {
                                if (cellRects[i].contains((int) x, (int) y)) {
                                    touchActive = true;
                                    longPressHandled = false;
                                    pressedButton = i + 1;
                                    invalidateArea(cellRects[i], scaledX, scaledY);
                                    return handled;
                                }
                            }
                        }
                        if (touchActive) {
                            // ACTION_CANCEL takes the same path as ACTION_UP, so a cancelled press
                            // also runs the tap action.
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                                handler.removeMessages(2);
                                touchActive = false;
                                if (pressedButton > 0) {
                                    view.tooltip.dismissWithFade();
                                    invalidateArea(cellRects[pressedButton - 1], scaledX, scaledY);
                                    // toolbarMode 7 actions. Cell 1 switches the host mode: a
                                    // keyboard goes to 2, other hosts go to 1 and toggle the
                                    // cursor handle. Cell 2 undoes, cell 3 redoes, cell 4 opens
                                    // the brush popup or resets the panel depending on the eraser
                                    // mode, cell 5 opens the size popup, and cell 6 opens the
                                    // background colors or the settings.
                                    if (!longPressHandled) {
                                        if (pressedButton == 1) {
                                            if (host instanceof FiiKeyboard) {
                                                ((ExtendedInputHost) host).setMode(2, true);
                                                return handled;
                                            }
                                            ((ExtendedInputHost) host).setMode(1, true);
                                            ((ExtendedInputHost) host).getCursorHandle().toggle();
                                            return handled;
                                        }
                                        if (pressedButton == 2) {
                                            host.getEditorMode().undo();
                                            return handled;
                                        }
                                        if (pressedButton == 3) {
                                            host.getEditorMode().redo();
                                            return handled;
                                        }
                                        if (pressedButton == 4) {
                                            // With eraser mode 0, the brush popup opens at the
                                            // cell's left edge in view coordinates (left minus
                                            // scaledX). Otherwise the panel height is set to 0 and
                                            // the editor is repainted.
                                            if (((ExtendedInputHost) host).getEraserMode() == 0) {
                                                host.getBrushMenu().showPopup(null, cellRects[pressedButton - 1].left - scaledX);
                                                return handled;
                                            }
                                            ((ExtendedInputHost) host).setPanelHeight(0);
                                            host.getEditor().invalidate();
                                            return handled;
                                        }
                                        // Calls setPanelHeight(repeatCount) first, then opens a
                                        // size popup 60*scale wide with its x60 choice hidden. All
                                        // clickable children of the popup share one
                                        // FontSizePopupListener.
                                        if (pressedButton == 5) {
                                            ((ExtendedInputHost) host).setPanelHeight(repeatCount);
                                            float popupX = cellRects[pressedButton - 1].left - scaledX;
                                            ViewGroup group = (ViewGroup) ViewInflater.inflate((Context) host, R.layout.brush_size_popup);
                                            FileUtils.setVisible(group.findViewById(R.id.x60), false);
                                            PopupWindow window = new DropdownPopupWindow(group,
                                                    (int) (60 * AppSettings.scale), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                            window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                                            window.setOutsideTouchable(true);
                                            window.setBackgroundDrawable(((Context) host).getResources().getDrawable(R.drawable.popup_background));
                                            FontSizePopupListener listener = new FontSizePopupListener(this, window);
                                            int childCount = group.getChildCount();
                                            for (int i = 0; i < childCount; i++) {
                                                View child = group.getChildAt(i);
                                                if (child.isClickable()) {
                                                    child.setOnClickListener(listener);
                                                }
                                            }
                                            // Preselects the choice that matches getEraserMode.
                                            // The values 5 and 40 have their own views, and any
                                            // other value selects x20.
                                            if (((ExtendedInputHost) host).getEraserMode() == 5) {
                                                group.findViewById(R.id.x5).setSelected(true);
                                            } else if (((ExtendedInputHost) host).getEraserMode() == 40) {
                                                group.findViewById(R.id.x40).setSelected(true);
                                            } else {
                                                group.findViewById(R.id.x20).setSelected(true);
                                            }
                                            window.showAtLocation((View) view.getParent(), Gravity.BOTTOM | Gravity.LEFT, (int) popupX, 0);
                                            host.getEditor().invalidate();
                                            return handled;
                                        }
                                        if (pressedButton == 6) {
                                            if (AppSettings.currentNote != null && AppSettings.currentNote.canEditInline()) {
                                                showBackgroundColorMenu();
                                                return handled;
                                            }
                                            ((ExtendedInputHost) host).showSettings();
                                        }
                                        return handled;
                                    }
                                }
                                return handled;
                            }
                            // Slide-off removes the pending repeat, clears the highlight, forgets
                            // the button and hides the tooltip. touchActive stays set, so the
                            // release is consumed but runs nothing.
                            if (pressedButton > 0 && !cellRects[pressedButton - 1].contains((int) x, (int) y)) {
                                handler.removeMessages(2);
                                invalidateArea(cellRects[pressedButton - 1], scaledX, scaledY);
                                pressedButton = 0;
                                view.tooltip.dismissWithFade();
                                return handled;
                            }
                        }
                        handled = touchActive;
                    } else if (toolbarMode == 8) {
                        // toolbarMode 8, with a selection: the press handling is the same, but the
                        // actions differ.
                        if (action == MotionEvent.ACTION_DOWN) {
                            pressedButton = 0;
                            for (int i = 0; i < 6; i++) {
                                if (cellRects[i].contains((int) x, (int) y)) {
                                    touchActive = true;
                                    longPressHandled = false;
                                    pressedButton = i + 1;
                                    invalidateArea(cellRects[i], scaledX, scaledY);
                                    return handled;
                                }
                            }
                        }
                        if (touchActive) {
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                                handler.removeMessages(2);
                                touchActive = false;
                                if (pressedButton > 0) {
                                    view.tooltip.dismissWithFade();
                                    invalidateArea(cellRects[pressedButton - 1], scaledX, scaledY);
                                    if (!longPressHandled) {
                                        if (pressedButton == 1) {
                                            if (host instanceof FiiKeyboard) {
                                                ((ExtendedInputHost) host).setMode(3, true);
                                                return handled;
                                            }
                                            ((ExtendedInputHost) host).getCursorHandle().toggle();
                                            return handled;
                                        }
                                        // Opens a copy, cut and paste list, 130*scale wide, at the
                                        // cell's left edge, with a ClipboardMenuListener set as
                                        // its listContainer.
                                        if (pressedButton == 2) {
                                            float popupX = cellRects[pressedButton - 1].left - scaledX;
                                            CharSequence[] items = {((Context) host).getString(android.R.string.copy),
                                                    ((Context) host).getString(android.R.string.cut),
                                                    ((Context) host).getString(android.R.string.paste)};
                                            ClipboardMenuListener listener = new ClipboardMenuListener(this);
                                            SelectableArrayAdapter adapter = new SelectableArrayAdapter<>((Context) host,
                                                    R.layout.popup_item, R.id.item_text, items);
                                            PopupList popup = new PopupList((Context) host, adapter, -1,
                                                    (int) (130 * AppSettings.scale));
                                            popup.listContainer = listener;
                                            popup.popup.showAtLocation((View) view.getParent(), Gravity.BOTTOM | Gravity.LEFT, (int) popupX, 0);
                                            return handled;
                                        }
                                        if (pressedButton == 3) {
                                            host.getBrushMenu().showTextPopup(null, cellRects[pressedButton - 1].left - scaledX, true);
                                            return handled;
                                        }
                                        // Tools popup, 60*scale wide, at the cell's left edge.
                                        // Each clickable child of the inflated layout gets the
                                        // same ToolbarPopupListener.
                                        if (pressedButton == 4) {
                                            float popupX = cellRects[pressedButton - 1].left - scaledX;
                                            ViewGroup group = (ViewGroup) ViewInflater.inflate((Context) host, R.layout.tools_popup);
                                            PopupWindow window = new DropdownPopupWindow(group,
                                                    (int) (60 * AppSettings.scale), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                                            window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                                            window.setOutsideTouchable(true);
                                            window.setBackgroundDrawable(((Context) host).getResources().getDrawable(R.drawable.popup_background));
                                            ToolbarPopupListener listener = new ToolbarPopupListener(this, window);
                                            int childCount = group.getChildCount();
                                            for (int i = 0; i < childCount; i++) {
                                                View child = group.getChildAt(i);
                                                if (child.isClickable()) {
                                                    child.setOnClickListener(listener);
                                                }
                                            }
                                            window.showAtLocation((View) view.getParent(), Gravity.BOTTOM | Gravity.LEFT, (int) popupX, 0);
                                            return handled;
                                        }
                                        if (pressedButton == 5) {
                                            view.categoryController.deleteBackward(1);
                                            return handled;
                                        }
                                        // A keyboard host dismisses the tooltip and finishes
                                        // composing, then opens the color menu through a task
                                        // posted 50 ms later on the keyboard view. Other hosts
                                        // open the menu directly, or open the settings when the
                                        // note cannot be edited inline.
                                        if (pressedButton == 6) {
                                            if (AppSettings.currentNote != null && AppSettings.currentNote.canEditInline()) {
                                                if (host instanceof FiiKeyboard) {
                                                    host.getEditor().tooltip.dismiss();
                                                    ((FiiKeyboard) host).finishComposing();
                                                    ((FiiKeyboard) host).keyboardView.postDelayed(new ColorMenuTask(this), 50L);
                                                    return handled;
                                                }
                                                showBackgroundColorMenu();
                                                return handled;
                                            }
                                            ((ExtendedInputHost) host).showSettings();
                                        }
                                        return handled;
                                    }
                                }
                                return handled;
                            }
                            if (pressedButton > 0 && !cellRects[pressedButton - 1].contains((int) x, (int) y)) {
                                handler.removeMessages(2);
                                invalidateArea(cellRects[pressedButton - 1], scaledX, scaledY);
                                pressedButton = 0;
                                view.tooltip.dismissWithFade();
                                return handled;
                            }
                        }
                        handled = touchActive;
                    } else if (toolbarMode == 1 && host instanceof FiiKeyboard) {
                        if (action == MotionEvent.ACTION_DOWN) {
                            pressedButton = 0;
                            for (int i = 0; i < 6; i++) {
                                if (cellRects[i].contains((int) x, (int) y)) {
                                    touchActive = true;
                                    longPressHandled = false;
                                    pressedButton = i + 1;
                                    invalidateArea(cellRects[i], scaledX, scaledY);
                                    // In the keyboard handwriting row, cells 3 to 5 schedule
                                    // message 2: after 400 ms for cell 3 (space) and cell 5
                                    // (delete), and after 520 ms for cell 4 (newline). Released
                                    // before then, the message is removed and the tap action runs
                                    // once.
                                    if (pressedButton >= 3 && pressedButton <= 5) {
                                        handler.sendMessageDelayed(handler.obtainMessage(2), pressedButton != 3 && pressedButton != 5 ? 520L : 400L);
                                    }
                                    return handled;
                                }
                            }
                        }
                        if (touchActive) {
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                                handler.removeMessages(2);
                                touchActive = false;
                                if (pressedButton > 0) {
                                    view.tooltip.dismissWithFade();
                                    invalidateArea(cellRects[pressedButton - 1], scaledX, scaledY);
                                    if (!longPressHandled) {
                                        if (pressedButton == 1) {
                                            ((ExtendedInputHost) host).setMode(3, true);
                                            return handled;
                                        }
                                        if (pressedButton == 3) {
                                            view.categoryController.insertText(" ", false, true);
                                            return handled;
                                        }
                                        if (pressedButton == 5) {
                                            view.categoryController.deleteBackward(1);
                                            return handled;
                                        }
                                        if (pressedButton == 4) {
                                            view.categoryController.insertText("\n", false, true);
                                            return handled;
                                        }
                                        if (pressedButton == 2) {
                                            host.getBrushMenu().showTextPopup(null, cellRects[pressedButton - 1].left - scaledX, false);
                                            return handled;
                                        }
                                        if (pressedButton == 6) {
                                            if (AppSettings.currentNote != null && AppSettings.currentNote.canEditInline()) {
                                                host.getEditor().tooltip.dismiss();
                                                ((FiiKeyboard) host).finishComposing();
                                                ((FiiKeyboard) host).keyboardView.postDelayed(new KeyboardColorMenuTask(this), 50L);
                                                return handled;
                                            }
                                            ((ExtendedInputHost) host).showSettings();
                                        }
                                        return handled;
                                    }
                                }
                                return handled;
                            }
                            if (pressedButton > 0 && !cellRects[pressedButton - 1].contains((int) x, (int) y)) {
                                handler.removeMessages(2);
                                invalidateArea(cellRects[pressedButton - 1], scaledX, scaledY);
                                pressedButton = 0;
                                view.tooltip.dismissWithFade();
                                return handled;
                            }
                        }
                        handled = touchActive;
                    } else if (toolbarMode == 1) {
                        // Other hosts in handwriting mode: only cells 0, 1 and 5 can be pressed,
                        // matching the cells that drawToolbar laid out for this mode.
                        if (action == MotionEvent.ACTION_DOWN) {
                            pressedButton = 0;
                            int i = 0;
                            while (i < 6) {
                                // Only the first two cells and the right-hand cell are active here
                                if (i >= 2 && i != 5 || !cellRects[i].contains((int) x, (int) y)) {
                                    i++;
                                    continue;
                                }
                                touchActive = true;
                                longPressHandled = false;
                                pressedButton = i + 1;
                                invalidateArea(cellRects[i], scaledX, scaledY);
                                return handled;
                            }
                        }
                        if (touchActive) {
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                                handler.removeMessages(2);
                                touchActive = false;
                                if (pressedButton > 0) {
                                    view.tooltip.dismissWithFade();
                                    invalidateArea(cellRects[pressedButton - 1], scaledX, scaledY);
                                    if (!longPressHandled) {
                                        if (pressedButton == 1) {
                                            ((ExtendedInputHost) host).getCursorHandle().toggle();
                                            return handled;
                                        }
                                        if (pressedButton == 2) {
                                            ((ExtendedInputHost) host).setMode(3, true);
                                            return handled;
                                        }
                                        if (pressedButton == 6) {
                                            if (AppSettings.currentNote != null && AppSettings.currentNote.canEditInline()) {
                                                showBackgroundColorMenu();
                                                return handled;
                                            }
                                            ((ExtendedInputHost) host).showSettings();
                                        }
                                        return handled;
                                    }
                                }
                                return handled;
                            }
                            if (pressedButton > 0 && !cellRects[pressedButton - 1].contains((int) x, (int) y)) {
                                handler.removeMessages(2);
                                invalidateArea(cellRects[pressedButton - 1], scaledX, scaledY);
                                pressedButton = 0;
                                view.tooltip.dismissWithFade();
                                return handled;
                            }
                        }
                        handled = touchActive;
                    } else {
                        handled = touchActive;
                    }
                } else if (host.getMode() == 2 && AppSettings.getSettings((Context) null).inputMode != 4 && !view.writeController.isShowing()) {
                    // FiiNote handwriting layout (toolbarMode 1) with the write panel closed,
                    // using buttonRects. Each ACTION_DOWN first resets the short-record overlay.
                    if (action == MotionEvent.ACTION_DOWN) {
                        pressedButton = 0;
                        view.shortRecordOverlay.reset();
                        for (int i = 0; i < 5; i++) {
                            if (buttonRects[i].contains((int) x, (int) y)) {
                                // Tooltips come from toolbarLabels, so buttons 0 and 1 get none.
                                // The backspace tooltip is also skipped while a snackbar of type
                                // 2200 is showing.
                                if (toolbarLabels[i] != null && (i != 4 || !host.getSnackbar().isShowing() || host.getSnackbar().type != 2200)) {
                                    view.tooltip.setDarkStyle(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
                                    view.tooltip.showAt(view, toolbarLabels[i], buttonRects[i].centerX(), buttonRects[i].top, scaledX,
                                            scaledY - AppSettings.getWindowOffset(host)[1]);
                                }
                                touchActive = true;
                                longPressHandled = false;
                                pressedButton = i + 1;
                                pressedRightHalf = false;
                                // Button 0 starts the short-record overlay instead of drawing a
                                // highlight. The other buttons are repainted with the highlight.
                                if (i == 0) {
                                    view.shortRecordOverlay.start();
                                } else {
                                    invalidateArea(buttonRects[i], scaledX, scaledY);
                                }
                                // Buttons 2 to 5 schedule message 2: after 400 ms for buttons 3
                                // and 5, and after 520 ms for buttons 2 and 4.
                                if (pressedButton >= 2) {
                                    handler.sendMessageDelayed(handler.obtainMessage(2), pressedButton != 3 && pressedButton != 5 ? 520L : 400L);
                                }
                                return handled;
                            }
                        }
                    }
                    if (touchActive) {
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            handler.removeMessages(2);
                            touchActive = false;
                            if (pressedButton > 0) {
                                view.tooltip.dismissWithFade();
                                if (!longPressHandled) {
                                    if (pressedButton == 1) {
                                        // If the short-record overlay takes the release (finish
                                        // returns true), no menu opens and the overlay is not
                                        // reset here. Otherwise the paste menu opens.
                                        if (view.shortRecordOverlay.finish()) {
                                            return handled;
                                        }
                                        showPasteMenu();
                                    } else {
                                        invalidateArea(buttonRects[pressedButton - 1], scaledX, scaledY);
                                        if (pressedButton == 3) {
                                            view.categoryController.insertText(" ", false, true);
                                        } else if (pressedButton == 5) {
                                            // Delete with undo. lastChange is cleared first, so a
                                            // value read afterwards can only have been set during
                                            // this delete, and snackbar.busy is raised around the
                                            // call. When view.showDeleteUndo returns true, the
                                            // tooltip is dismissed at once.
                                            host.getEditorMode().lastChange = null;
                                            host.getSnackbar().busy = true;
                                            view.categoryController.deleteBackward(1);
                                            host.getSnackbar().busy = false;
                                            if (view.showDeleteUndo(host.getEditorMode().lastChange,
                                                    !AppSettings.getSettings((Context) null).alignRight)) {
                                                view.tooltip.dismiss();
                                            }
                                        } else if (pressedButton == 4) {
                                            view.categoryController.insertText("\n", false, true);
                                        } else if (pressedButton == 2) {
                                            // With inputMode 0, the menu button opens the reading
                                            // settings panel. Otherwise it toggles the write
                                            // panel.
                                            if (host instanceof FiiNote
                                                    && AppSettings.getSettings((Context) host).inputMode == 0) {
                                                ((FiiNote) host).dataCache.showPanel(R.layout.reading_settings_panel, true, true, null);
                                                new ReadingSettingsPanel((FiiNote) host);
                                            } else {
                                                view.writeController.toggle();
                                            }
                                        }
                                    }
                                    view.shortRecordOverlay.reset();
                                    return handled;
                                }
                            }
                            return handled;
                        }
                        // When the finger slides off button 1, the overlay is asked first: if
                        // requestCancel returns true, the press is kept and the method returns;
                        // otherwise the press is dropped. While the finger stays on button 1, each
                        // move calls resumeRecording.
                        if (action == MotionEvent.ACTION_MOVE) {
                            if (pressedButton > 0 && !buttonRects[pressedButton - 1].contains((int) x, (int) y)) {
                                handler.removeMessages(2);
                                if (pressedButton == 1) {
                                    if (view.shortRecordOverlay.requestCancel()) {
                                        return handled;
                                    }
                                } else {
                                    invalidateArea(buttonRects[pressedButton - 1], scaledX, scaledY);
                                }
                                view.shortRecordOverlay.reset();
                                pressedButton = 0;
                                view.tooltip.dismissWithFade();
                                return handled;
                            }
                            if (pressedButton == 1) {
                                view.shortRecordOverlay.resumeRecording();
                            }
                            return handled;
                        }
                    }
                    handled = touchActive;
                } else {
                    handled = touchActive;
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                // toolbarModes 3 to 6. ACTION_DOWN on tmpRect presses button 1, and on
                // buttonRects[4] it presses backspace, which is drawn only in modes 4 to 6. Any
                // other touch is returned unconsumed.
                pressedButton = 0;
                if (toolbarMode == 3 || toolbarMode == 6) {
                    view.shortRecordOverlay.reset();
                }
                if (tmpRect.contains((int) x, (int) y)) {
                    pressedRightHalf = false;
                    if (toolbarMode != 3 && toolbarMode != 6) {
                        view.tooltip.setDarkStyle(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
                        view.tooltip.showAt(view, toolbarMode == 4 ? ((Context) host).getString(R.string.mode_text) : ((Context) host).getString(R.string.mode_handwriting),
                                tmpRect.centerX(), tmpRect.top, scaledX, scaledY - AppSettings.getWindowOffset(host)[1]);
                        invalidateTmpRect(scaledX, scaledY);
                    } else {
                        view.shortRecordOverlay.start();
                        // The midpoint uses integer division. A touch at or to the right of it
                        // counts as the right half of the double-width button; for example, with
                        // left 0 and right 80, x 40 counts.
                        if (x >= (tmpRect.left + tmpRect.right) / 2) {
                            pressedRightHalf = true;
                        }
                    }
                    touchActive = true;
                    longPressHandled = false;
                    pressedButton = 1;
                    host.getSnackbar().dismiss();
                    // The ACTION_DOWN is also passed to the text-selection controller, in view
                    // coordinates.
                    view.textSelectionController.onTouchEvent(event.getAction(), event.getX(), event.getY(), false);
                } else if (toolbarMode != 6 && toolbarMode != 4 && toolbarMode != 5 || !buttonRects[4].contains((int) x, (int) y)) {
                    handled = false;
                } else {
                    // Unlike in the handwriting layout, backspace schedules no repeat message
                    // here. Its tooltip is skipped while a snackbar of type 2200 is showing.
                    if (!host.getSnackbar().isShowing() || host.getSnackbar().type != 2200) {
                        view.tooltip.setDarkStyle(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
                        view.tooltip.showAt(view, "BACKSPACE", buttonRects[4].centerX(), buttonRects[4].top, scaledX,
                                scaledY - AppSettings.getWindowOffset(host)[1]);
                    }
                    touchActive = true;
                    longPressHandled = false;
                    pressedButton = 5;
                    invalidateArea(buttonRects[4], scaledX, scaledY);
                }
            } else {
                if (touchActive) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // On release, the selection controller is sent a cancel first, and when it
                        // returns true the editor is repainted.
                        if (view.textSelectionController.onTouchEvent(MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, false)) {
                            view.invalidate();
                        }
                        handler.removeMessages(2);
                        touchActive = false;
                        if (pressedButton == 1) {
                            view.tooltip.dismissWithFade();
                            if (!longPressHandled) {
                                if (toolbarMode != 3 && toolbarMode != 6) {
                                    // toolbarModes 4 and 5 switch the input. In host mode 5 the
                                    // text box gets focus and the soft keyboard is toggled, except
                                    // for subMode 2 or subMode 3 with tableHandwriting, which
                                    // toggle the write panel. A mode for which isMode1 is true
                                    // focuses the editor and toggles the keyboard. Mode 7 shows
                                    // the badge result, and mode 2 toggles the write panel.
                                    if (host.getMode() == 5) {
                                        if (host.getSubMode() != 2
                                                && (host.getSubMode() != 3 || !AppSettings.getSettings((Context) null).tableHandwriting)) {
                                            host.getEditor().gestureHandler.textBox.requestFocus();
                                            ((FiiNoteBase) host).inputMethodManager
                                                    .toggleSoftInputFromWindow(host.getEditor().gestureHandler.textBox.getApplicationWindowToken(), 0, 0);
                                        } else {
                                            host.getEditor().writeController.toggle();
                                        }
                                    } else if (EditorBlockTypes.isMode1(host.getMode())) {
                                        host.getEditor().requestFocus();
                                        ((FiiNoteBase) host).inputMethodManager
                                                .toggleSoftInputFromWindow(host.getEditor().getApplicationWindowToken(), 0, 0);
                                    } else if (host.getMode() == 7) {
                                        host.getEditor().badgeController.showResult(null);
                                    } else if (host.getMode() == 2) {
                                        host.getEditor().writeController.toggle();
                                    }
                                    invalidateTmpRect(scaledX, scaledY);
                                } else {
                                    // Releasing on the right half with rightHalfShortcut enabled
                                    // posts a RecordTimerTask 170 ms later and returns before the
                                    // overlay reset. Otherwise the overlay may take the release,
                                    // and if it does not, the paste menu opens.
                                    if (pressedRightHalf && AppSettings.getSettings((Context) null).rightHalfShortcut) {
                                        view.postDelayed(new RecordTimerTask(this), 170L);
                                        return handled;
                                    }
                                    if (view.shortRecordOverlay.finish()) {
                                        return handled;
                                    }
                                    showPasteMenu();
                                }
                            }
                            view.shortRecordOverlay.reset();
                            return handled;
                        }
                        if (pressedButton == 5) {
                            view.tooltip.dismissWithFade();
                            invalidateArea(buttonRects[4], scaledX, scaledY);
                            if (!longPressHandled) {
                                // Same delete-with-undo sequence as in the handwriting layout,
                                // plus a call to host.showDeleteUndo() before the view's own
                                // check.
                                host.getEditorMode().lastChange = null;
                                host.getSnackbar().busy = true;
                                view.categoryController.deleteBackward(1);
                                host.getSnackbar().busy = false;
                                host.showDeleteUndo();
                                if (view.showDeleteUndo(host.getEditorMode().lastChange, !AppSettings.getSettings((Context) null).alignRight)) {
                                    view.tooltip.dismiss();
                                }
                                return handled;
                            }
                        }
                        return handled;
                    }
                    // Sliding off the pressed target passes the move to the selection controller.
                    // If it returns true, the press ends with touchActive false, so the toolbar no
                    // longer takes the events that follow.
                    if (action == MotionEvent.ACTION_MOVE) {
                        if (pressedButton == 1 && !tmpRect.contains((int) x, (int) y) || pressedButton == 5 && !buttonRects[4].contains((int) x, (int) y)) {
                            handler.removeMessages(2);
                            if (view.textSelectionController.onTouchEvent(event.getAction(), event.getX(), event.getY(), false)) {
                                touchActive = false;
                            }
                            // In toolbarModes 3 and 6, the overlay can still refuse the cancel,
                            // which keeps the press alive.
                            if (touchActive && (toolbarMode == 3 || toolbarMode == 6) && view.shortRecordOverlay.requestCancel()) {
                                return handled;
                            }
                            if (toolbarMode == 3 || toolbarMode == 6) {
                                view.shortRecordOverlay.reset();
                            }
                            if (pressedButton == 1) {
                                if (toolbarMode != 3 && toolbarMode != 6) {
                                    invalidateTmpRect(scaledX, scaledY);
                                }
                            } else {
                                invalidateArea(buttonRects[4], scaledX, scaledY);
                            }
                            pressedButton = 0;
                            view.tooltip.dismissWithFade();
                            return handled;
                        }
                        if (pressedButton == 1 && (toolbarMode == 3 || toolbarMode == 6)) {
                            view.shortRecordOverlay.resumeRecording();
                        }
                    }
                }
                handled = touchActive;
            }
        }
        return handled;
    }

    /**
     * Shows a list of background choices, 130*scale wide, at the bottom right of the editor's
     * parent. Each color row shows background_label with a BackgroundColorSpan of one of seven
     * colors over the whole text. Keyboard hosts get only the seven color rows; other hosts get
     * pdf and image rows first and a PNG row last.
     */
    public final void showBackgroundColorMenu() {
        String label = ((Context) host).getString(R.string.background_label);
        CharSequence[] items;
        if (host instanceof FiiKeyboard) {
            items = new CharSequence[]{null, null, null, null, null, null, null};
        } else {
            items = new CharSequence[]{((Context) host).getString(R.string.pdf_label), ((Context) host).getString(R.string.image_label),
                    null, null, null, null, null, null, null, "PNG"};
        }
        int offset;
        if (host instanceof FiiKeyboard) {
            offset = 0;
        } else {
            offset = 2;
        }
        // Seven colors, in row order. The listener receives this array and offset, the same values
        // that placed the rows.
        int[] colors = {-7350815, -16777216, -7347770, -4201841, -1973873, -1980273, -1};
        for (int i = 0; i < 7; i++) {
            int color = colors[i];
            SpannableStringBuilder builder = new SpannableStringBuilder(label);
            builder.setSpan(new BackgroundColorSpan(color), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // offset 2 skips the pdf and image rows, so color 0 goes to row 2 and color 6 to row
            // 8, which leaves row 9 for PNG. For a keyboard host, color i goes to row i.
            items[i + offset] = builder;
        }
        ItemSelectionListener listener = new ItemSelectionListener(this, offset, colors);
        SelectableArrayAdapter adapter = new SelectableArrayAdapter<>((Context) host, R.layout.popup_item, R.id.item_text, items);
        PopupList popup = new PopupList((Context) host, adapter, -1,
                (int) (130 * AppSettings.scale));
        popup.listContainer = listener;
        popup.popup.showAtLocation((View) view.getParent(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }
}
