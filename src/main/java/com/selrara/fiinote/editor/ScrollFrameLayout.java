/*
 * Runs the note editor's horizontal page swipe: it decides whether a swipe may start, previews the
 * next note while the content is dragged, applies the colour picker's result when the panel
 * switches, and closes menus on touch. The parts share static state in AppSettings.
 * hasPanelContent fills nextEntry and previousEntry and clears loadedFileName and preloadedPage.
 * onDraw copies nextEntry into drawingEntry, starts a page load, calls drawStatusBar, then clears
 * drawingEntry again. canShowNext and canShowPrevious hand the stored neighbours to the activity.
 * drawStatusBar reads drawingEntry and preloadedPage, so it draws a full preview only while onDraw
 * has set them.
 */
package com.selrara.fiinote.editor;

import android.graphics.Color;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.commonviews.DrawUtils;
import com.selrara.fiinote.editor.core.NoteSwipeHandler;
import com.selrara.fiinote.editor.core.SelectionToolbar;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.TileRenderer;
import com.selrara.fiinote.editor.core.calc.CalcBlockEditor;
import com.selrara.fiinote.editor.gesture2.NoteRenderer;
import com.selrara.fiinote.editor.topmenu.ScrollButtons;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.loader.PageLoadDispatcher;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * The superclass has the same simple name, so it must be written fully qualified. scroller,
 * colorPicker, scrollEndAction, isPanelShown and resetPanel are not declared here and are
 * inherited from it.
 */
public class ScrollFrameLayout extends com.selrara.fiinote.commonviews.ScrollFrameLayout {

    /**
     * Static and reused by drawStatusBar on every frame, so each call overwrites it through
     * getFontMetrics before reading ascent and descent.
     */
    private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    /**
     * Set once in the constructor from the inflating context. It stays null while the superclass
     * constructor runs.
     */
    final private FiiNote noteActivity;

    public ScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast throws ClassCastException unless the view is inflated with a FiiNote context.
        noteActivity = (FiiNote)context;

        // ViewGroups skip onDraw unless this flag is cleared
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
    }

    /** Whether a page or panel scroll is still running. */
    public final boolean isScrolling() {
        return !scroller.isFinished();
    }

    /*
    Draws the title bar, the note layer and the page counter of the given note into w x h,
    used to preview the neighbouring page while switching pages.
    */
    public static void drawStatusBar(final FiiNote note, final Canvas canvas, final int w, final int h) {

        // The caller has already translated the canvas, so this clip keeps the preview inside its
        // own w x h box at the shifted position.
        canvas.clipRect(0,0,w,h);

        // Null until the load started in onDraw stores a page, so the page-dependent colours and
        // the note layer below wait for it.
        final NoteDocument page = AppSettings.preloadedPage;

        int rtl_color;
        int textColor;
        // Colour scheme: no page gives the theme default with grey; an italic page gives the night
        // text colour with translucent white; otherwise black on translucent black. Later code
        // treats any textColor other than opaque black as the dark variant.
        if(page == null) {
            textColor = ThemePaints.defaultColor;
            rtl_color = 0xFF808080;
        }
        else if(page.isItalic())
        {
            textColor = AppSettings.getSettings(null).nightTextColor;
            rtl_color = 0x80FFFFFF;
        }
        else
        {
            rtl_color = 0x80000000;
            textColor = 0xFF000000;
        }

        // Drawn first, so the status bar, note layer and counter below paint over it.
        note.dialogController.onDraw(canvas);

        final String notePath = AppSettings.currentFolder;

        // The whole status bar is skipped when editMode is 6, or when it is -1 right after 6. The
        // same test repeats for the bitmap offset and the counter row.
        if (!(note.editMode == 6 || note.editMode == -1 && note.previousMode == 6)) {
            final float statusHeight = 47 * AppSettings.density;

            Drawable trash;
            final NoteEntry entry = AppSettings.drawingEntry;
            // Icon choice: locked wins. hasPicture gives a flag tinted with the tag colour, or
            // plain white or black when priority is 0. Otherwise the handle icon is tinted by tag
            // colour. Here priority is 1-based, so priority 1 reads tagColors[0]. mutate on a new
            // constant state keeps the colour filter off other users of the same resource.
            if (entry != null && (entry.priority != 0 || entry.locked || entry.hasPicture)) {
                if (entry.locked) {
                    trash = note.getResources().getDrawable(R.drawable.abc_switch_thumb_material).getConstantState().newDrawable().mutate();
                } else if(entry.hasPicture){
                    trash = note.getResources().getDrawable(R.drawable.ic_flag).getConstantState().newDrawable().mutate();

                    trash.setColorFilter(entry.priority != 0 ? AppSettings.tagColors[entry.priority - 1] : (textColor != 0xFF000000) ? (0xFFFFFFFF) : 0xFF000000, PorterDuff.Mode.SRC_ATOP);
                }
                else {
                    trash = note.getResources().getDrawable(R.drawable.text_select_handle_left_material).getConstantState().newDrawable().mutate();

                    trash.setColorFilter(AppSettings.tagColors[entry.priority - 1], PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                trash = note.getResources().getDrawable(textColor == 0xFF000000 ? R.drawable.ic_more_light : R.drawable.ic_more_dark);
            }

            // Centres the icon 22.5dp from the right edge and halfway down the 47dp bar. At
            // density 2 and w 1080, imgX is 1080 - 45 = 1035 and imgY is 47.
            int imgX = (int) ((w - 45 * AppSettings.density / 2));
            int offsetX = imgX - trash.getIntrinsicWidth() / 2;

            int imgY = (int) (statusHeight / 2);
            int offsetY = imgY - trash.getIntrinsicHeight() / 2;

            trash.setBounds(offsetX, offsetY, (imgX + trash.getIntrinsicWidth() / 2), (imgY + trash.getIntrinsicHeight() / 2));
            trash.draw(canvas);

            final boolean showTabs;
            // Tabs never show in the trash folder. Elsewhere they show in landscape or when the
            // screen is wider than 588dp: at density 2, a screenWidth of 1200 exceeds 1176.
            if (NoteStorage.isTrashFolder(notePath)) {
                showTabs = false;
            } else {
                showTabs = note.landscape || AppSettings.screenWidth > AppSettings.density * 294 * 2;

                // The shared paint is created and sized once, on first use, by whichever caller
                // gets here first.
                if (ScrollButtons.textPaint==null) {
                    ScrollButtons.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                    ScrollButtons.textPaint.setTextAlign(Paint.Align.CENTER);

                    ScrollButtons.updateTextSize(note);
                }

                // Centres text vertically: ascent is negative, so (height - descent - ascent) / 2
                // is the baseline. With a height of 94, ascent -30 and descent 8, the baseline is
                // 58.
                float topMargin = (statusHeight - ScrollButtons.fontMetrics.descent - ScrollButtons.fontMetrics.ascent)/2;

                if (showTabs) {
                    ScrollButtons.textPaint.setColor(textColor);

                    // Three 83dp tabs start 294dp from the right edge, which leaves 45dp for the
                    // icon. Each label is centred in its tab.
                    float xPos = w - 294 * AppSettings.density;
                    float xWidth = 83 * AppSettings.density;
                    canvas.drawText(note.getString(R.string.title_select), xPos + xWidth / 2, topMargin, ScrollButtons.textPaint);

                    canvas.drawText(note.getString(R.string.rta), xPos + xWidth + xWidth / 2, topMargin, ScrollButtons.textPaint);

                    canvas.drawText(note.getString(R.string.title_shortcut), xPos + xWidth + xWidth + xWidth / 2, topMargin, ScrollButtons.textPaint);
                }
            }

            String textToDraw;
            float textWidth;
            float leftPos = AppSettings.density * 14;
            // Width left for the title: w minus the 14dp margin, minus 249dp when tabs show, minus
            // 60dp. At density 2, w 1080 and no tabs, it is 932, and the clip below ends at 960.
            float rightPos = w - leftPos - AppSettings.density * ((showTabs ? (83 * 3) : 0) + 60);

            canvas.save();
            // Keeps a long title or label from painting over the tabs and the icon.
            canvas.clipRect(0, 0, leftPos + rightPos, statusHeight);

            ThemePaints.titleTextPaint.getFontMetrics(fontMetrics);

            // A positive layout shows a type name instead of the folder. Layout 1 uses a fixed
            // string, and a nonzero calcResult is appended in parentheses with the editor's number
            // format.
            if (entry != null && entry.layout > 0) {
                textToDraw = entry.layout == 1 ? note.getString(R.string.rec_reniming) : FiiNote.getCalcTypeName(note, entry.layout);

                if (note instanceof FiiNote && ((FiiNote)note).calcResult != 0) {
                    textToDraw += "(" + CalcBlockEditor.getNumberFormat().format(((FiiNote)note).calcResult) + ")";
                }

                textWidth = ThemePaints.titleTextPaint.measureText(textToDraw);
            } else {

                // Fallback chain: the full label (with a note count for user folders not starting
                // with "$$"), then displayName with count, then displayName alone. Each step is
                // taken only if the text is wider than half of (rightPos - 25dp).
                final String folderName = NoteStorage.stripFolder(notePath);

                boolean useTarget;

                if (!folderName.startsWith("$$") && NoteStorage.isUserFolder(folderName)) {
                    textToDraw = NoteStorage.folderLabel(note, notePath) + "(" + NoteStorage.storeForPath(notePath).getNoteCount(notePath) + ")";
                } else {
                    textToDraw = NoteStorage.folderLabel(note, notePath);
                }

                textWidth = ThemePaints.titleTextPaint.measureText(textToDraw);

                // With rightPos 932 at density 2, the limit is (932 - 28 - 22) / 2 = 441 pixels.
                useTarget = textWidth > (rightPos - 14 * AppSettings.density - 11 * AppSettings.density) / 2;

                if (useTarget) {
                    if (!folderName.startsWith("$$") && NoteStorage.isUserFolder(folderName)) {
                        textToDraw = NoteStorage.displayName(note, folderName) + "(" + NoteStorage.storeForPath(notePath).getNoteCount(notePath) + ")";
                    } else {
                        textToDraw = NoteStorage.displayName(note, folderName);
                    }

                    textWidth = ThemePaints.titleTextPaint.measureText(textToDraw);

                    useTarget = textWidth > (rightPos - 14 * AppSettings.density - 11 * AppSettings.density) / 2;

                    if (useTarget) {
                        textToDraw = NoteStorage.displayName(note, folderName);

                        // Names longer than 8 chars keep their first 6 chars and the last char:
                        // "Groceries list" becomes "Grocer...t".
                        if (textToDraw.length() > 8) {
                            textToDraw = textToDraw.substring(0, 6) + "..." + textToDraw.substring(textToDraw.length() - 1);
                        }

                        textWidth = ThemePaints.titleTextPaint.measureText(textToDraw);
                    }
                }
            }


            // Draws the three-bar folder marker in the folder's colour. It is 11dp wide, and its
            // 12dp height is cut into fifths, with bars on fifths 0, 2 and 4. At density 2 and a
            // 94px bar, the bars start at 35, 44.6 and 54.2, each 4.8 tall.
            ThemePaints.fillPaint.setColor(NoteStorage.storeForPath(notePath).colorFor(NoteStorage.stripFolder(notePath)));
            float height = 12 * AppSettings.density;
            float pHeight = height / 5f;
            float y = (statusHeight - height) / 2;
            canvas.drawRect(0, y, 11 * AppSettings.density, y + pHeight, ThemePaints.fillPaint);
            canvas.drawRect(0, y + 2 * pHeight, 11 * AppSettings.density, y + 3 * pHeight, ThemePaints.fillPaint);
            canvas.drawRect(0, y + 4 * pHeight, 11 * AppSettings.density, y + 5 * pHeight, ThemePaints.fillPaint);


            // Half a dp above the centred baseline y2, which the label uses as its own position.
            float baseline = (statusHeight - fontMetrics.descent - fontMetrics.ascent) / 2
                    - AppSettings.density / 2;

            ThemePaints.titleTextPaint.setColor(textColor);
            canvas.drawText(textToDraw, leftPos, baseline, ThemePaints.titleTextPaint);

            float y2 = (statusHeight - fontMetrics.descent - fontMetrics.ascent) / 2;

            // The label starts 11dp after the measured title. Its text is passed only for pinned
            // entries, and the flag is true when syncTime is 0.
            if (entry != null) {
                DrawUtils.drawLabel(note, canvas, entry.pinned ? entry.label : null, y2,
                        (leftPos + textWidth + 11 * AppSettings.density),
                        rtl_color, (entry.syncTime == 0L), entry.date);
            }

            // Undoes the title clip from the save above. The outer w x h clip stays in force.
            canvas.restore();
        }

        // The note layer is drawn only once the page is loaded and the cache is ready. If the
        // cache holds any mode other than 10, it is cleared and redrawn for mode 10, so later
        // frames reuse the bitmap. It sits 14dp from the left and 62dp down, or at the top in the
        // mode-6 case.
        if (page != null) {
            final ColorRegistry colorPickerBinder = ColorRegistry.ColorPickerBinder;
            final int bitmapX = (int) (14 * AppSettings.density);
            final int bitmapY = (int) (note.editMode == 6 || (note.editMode == -1 && note.previousMode == 6) ? 0 : 62 * AppSettings.density);
            if(note.editor.layerCache.isReady()) {
                if (note.editor.layerCache.getMode() != 10) {

                    note.editor.layerCache.clear();
                    NoteRenderer.drawNoteLayer(note, colorPickerBinder, page, note.editor.layerCache.getCanvas(10));
                }
                canvas.drawBitmap(note.editor.layerCache.getBitmap(), bitmapX, bitmapY, ThemePaints.maskPaint);
            }
        }


        // Becomes true only when the tiles and separators are drawn, and it is passed on to the
        // swipe hint.
        boolean andSplitter = false;

        if (!(note.editMode == 6 || note.editMode == -1 && note.previousMode == 6)) {
            if (AppSettings.currentFolder != null && !NoteStorage.isTrashFolder(AppSettings.currentFolder)) {

                TileRenderer.draw(canvas, w, h, (textColor != 0xFF000000));

                SelectionToolbar.drawSeparatorIcons(note, canvas, 0, 0, w, h, textColor);

                andSplitter = true;
            }

            if (AppSettings.currentFolder != null) {

                // The counter row is drawn only for a folder with at least one note. The row is
                // 55dp (5 * 11) tall and ends at the bottom edge.
                int count = NoteStorage.storeForPath(AppSettings.currentFolder).getNoteCount(AppSettings.currentFolder);

                if (count > 0) {

                    int top = (int) (h - 5 * 11 * AppSettings.density);
                    // Picks the mode for the icons. In the trash (unless previousMode is 6) it is
                    // 0. If previousMode is nonzero or autoMode is off, it is previousMode.
                    // Otherwise it is 7 for an entry with a layout, else the default mode, with 5
                    // turned into 3 when handwriting is preferred.
                    int mode;

                    if (note.previousMode != 6 && (AppSettings.currentFolder == null || NoteStorage.isTrashFolder(AppSettings.currentFolder))) {
                        mode = 0;
                    } else if (note.previousMode != 0 || !AppSettings.autoMode) {
                        mode = note.previousMode;
                    }
                    else {
                        if (AppSettings.drawingEntry != null && AppSettings.drawingEntry.layout > 0) {
                            mode = 7;
                        } else {
                            mode = AppSettings.getSettings(null).defaultMode;
                        }

                        if (mode == 5 && AppSettings.getSettings(null).preferHandwriting) {
                            mode = 3;
                        }
                    }

                    float l = 0;

                    // When this 55dp slot is skipped, l stays 0 and the next icon moves to the
                    // edge. leftHanded puts the slot at x 0 instead of the right edge.
                    if (AppSettings.currentFolder != null && !NoteStorage.isTrashFolder(AppSettings.currentFolder) &&
                            (mode == 0 || mode == -1 || EditorBlockTypes.isMode1Or7(mode) || EditorBlockTypes.isMode2Style4(mode))) {

                        l = 5 * 11 * AppSettings.density;

                        int sleft = AppSettings.getSettings(null).leftHanded ? 0 : (int) (w - l);
                        int sright = (int) (sleft + l);

                        float v_cx = (sleft + sright) / 2;
                        // Vertical centre of the row plus about 1px from the +2 and int
                        // truncation. Each icon is a 16dp square around its centre.
                        float v_cy = ((int) (top + 5 * 11 * AppSettings.density + 2) + top) / 2;


                        Drawable voiceRecorder = note.getResources().getDrawable(R.drawable.hw_dialog_prompt_bg);
                        Drawable voiceViewer = note.getResources().getDrawable(R.drawable.abc_vector_test);
                        // The dark variant follows the page's italic flag once loaded, and the
                        // text colour before that.
                        if(page != null ? page.isItalic() : textColor != 0xFF000000) {
                            voiceRecorder = voiceViewer;
                        }

                        voiceRecorder.setBounds((int) (v_cx - 8 * AppSettings.density), (int) (v_cy - 8 * AppSettings.density), (int) (v_cx + 8 * AppSettings.density), (int) (v_cy + 8 * AppSettings.density));

                        voiceRecorder.draw(canvas);
                    }

                    // A 50dp slot placed after l. The names are inverted here: right is the left
                    // edge. At density 2, w 1080, l 110 and right-handed, right is 870, left is
                    // 970 and cx is 920.
                    float c = 10 * 5 * AppSettings.density;
                    int right = (int) (AppSettings.getSettings(null).leftHanded ? l : (w - c - l));
                    int left = (int) (right + c);

                    float cx = (left + right) / 2;
                    float cy = (float)((top + ((int) (top + 5 * 11 * AppSettings.density + 2))) / 2);

                    Drawable tvrecorder = note.getResources().getDrawable(R.drawable.abc_ratingbar_material);
                    Drawable tvrecorder2 = note.getResources().getDrawable(R.drawable.abc_ratingbar_small_material);

                    if(page != null ? page.isItalic() : textColor != 0xFF000000) {
                        tvrecorder2 = tvrecorder;
                    }

                    tvrecorder2.setBounds((int) (cx - 8 * AppSettings.density), (int) (cy - 8 * AppSettings.density), (int) (cx + 8 * AppSettings.density), (int) (cy + 8 * AppSettings.density));

                    tvrecorder2.draw(canvas);

                    float r = 0;

                    // The typing toggle slot (50dp) appears only when the matching setting is on
                    // for the current editMode. Its icon shows the typewriter in typing mode and
                    // the side panel otherwise.
                    if((AppSettings.getSettings(null).showTypingToggle && (note.editMode == -1 || note.editMode == 0 || note.editMode == 3 || EditorBlockTypes.isMode2Style4(note.editMode)))
                            || (AppSettings.getSettings(null).showTypingToggleInDraw && (note.editMode == 3 || EditorBlockTypes.isMode2Style4(note.editMode)))) {
                        r = 10 * 5 * AppSettings.density;

                        int lleft = (int) (AppSettings.getSettings(null).leftHanded ? (l + c) : (w - r - l - c));
                        int lright = (int) (lleft + r);

                        float l_cx = (lleft + lright) / 2;
                        float l_cy = ((int) (top + 5 * 11 * AppSettings.density + 2) + top) / 2;

                        Drawable typewriter;
                        if (note.isTypingMode()) {
                            Drawable typewriterDark = note.getResources().getDrawable(R.drawable.ic_typewriter_dark);

                            typewriter = note.getResources().getDrawable(R.drawable.ic_typewriter);

                            if(page != null ? page.isItalic() : textColor != 0xFF000000) {
                                typewriter = typewriterDark;
                            }
                        } else {
                            Drawable typewriterDark = note.getResources().getDrawable(R.drawable.ic_side_panel_dark);

                            typewriter = note.getResources().getDrawable(R.drawable.ic_side_panel);

                            if(page != null ? page.isItalic() : textColor != 0xFF000000) {
                                typewriter = typewriterDark;
                            }
                        }

                        typewriter.setBounds((int) (l_cx - 8 * AppSettings.density), (int) (l_cy - 8 * AppSettings.density), (int) (l_cx + 8 * AppSettings.density), (int) (l_cy + 8 * AppSettings.density));

                        typewriter.draw(canvas);
                    }

                    // The 76dp counter box sits after every slot. With l 110, c 100, r 100 at
                    // density 2 and w 1080, left is 618, right is 770 and the text centre is 694.
                    left = (int) (AppSettings.getSettings(null).leftHanded ? (l + r + c) : w - 76 * AppSettings.density - l - r - c);
                    right = (int) (left + 76 * AppSettings.density);

                    ThemePaints.captionPaint.setColor(page != null ? page.isItalic() ? AppSettings.getSettings(null).nightTextColor : 0xFF000000 : textColor);

                    Paint.FontMetrics metrics = ThemePaints.captionPaint.getFontMetrics();

                    final NoteEntry current = AppSettings.drawingEntry;

                    // && binds before ||. Index 3 of 10 gives "3 / 10". Outside the notes folder
                    // with no current entry it gives "10 / 10". In the notes folder at index 10 of
                    // 10, or with no entry, it gives "10 /  + ".
                    String countText = current != null && current.index != count || !NoteStorage.isNotesFolder(AppSettings.currentFolder)
                            ? ((current == null ? count : current.index) + " / " + count)
                            : (count + " /  + ");

                    // Centres the caption in the 55dp row with the same ascent/descent formula as
                    // the title.
                    canvas.drawText(countText, (right + left) / 2, top
                                    + (5 * 11 * AppSettings.density + -metrics.descent - metrics.ascent) / 2
                            , ThemePaints.captionPaint);
                }
            }
        }


        if(note.showSwipeHint) {

            // Black or the night colour once the page is loaded, and textColor before that.
            NoteSwipeHandler.drawHint(note, canvas, 0, 0, h, page != null ? page.isItalic() ? AppSettings.getSettings(null).nightTextColor : 0xFF000000 : textColor, andSplitter);
        }
    }

    /**
     * Applies the closing colour picker to whatever it targets, chosen by picker mode and
     * editMode. Then it restores the keyboard or panel the mode uses, releases the picker and
     * nulls it, so a second call does nothing.
     */
    @Override
    protected final void onPanelSwitched() {

        if(colorPicker != null) {
            // Line colouring: this needs picker mode 1, editMode 0 and an inline-editable current
            // note, and the popup is hidden even when nothing changed.
            if(colorPicker.mode == 1 &&
                    noteActivity.editMode == 0
                    && AppSettings.currentNote != null && AppSettings.currentNote.canEditInline()) {

                colorPicker.save(true);

                if (colorPicker.hasChanges()) {
                    noteActivity.editor.lineSelector.applyToSelection(colorPicker.getColor());
                }
                noteActivity.editor.lineSelector.showPopup(false);

            } else if ((colorPicker.mode == 1 || colorPicker.mode == 5)
                    && (EditorBlockTypes.isMode1Or2Or7(noteActivity.editMode) || noteActivity.editMode == 5
                    && noteActivity.editor.gestureHandler.textBox.getVisibility() == VISIBLE )) {
                // a text range is selected: color only that range

                final FiiEditText editText;
                if (noteActivity.editMode == 5) {
                    editText = noteActivity.editor.gestureHandler.textBox;
                }
                else {
                    editText = noteActivity.editor;
                }

                // Orders the ends so left is the larger: start 12 and end 5 give left 12 and right
                // 5, and the span covers 5..12.
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                int left;
                int right;

                if (start > end) {
                    left = start;
                    right = end;
                } else {
                    left = end;
                    right = start;
                }

                // An empty or unset selection gets no change, but the picker is still released
                // below.
                if (right >= 0 && left != right) {
                    if (colorPicker.mode == 1) {
                        colorPicker.save(true);

                        if (colorPicker.hasChanges()) {
                            SpanUtils.setColor(noteActivity.spanContext, (FiiSpannableStringBuilder) editText.getText(), right, left,
                                    colorPicker.getColor());

                            noteActivity.editor.invalidate();
                        }
                    } else {
                        colorPicker.save(false);

                        if (colorPicker.hasChanges()) {
                            int color = colorPicker.getColor();
                            // A colour is added to the recents only if its alpha byte is nonzero.
                            // 0x00FF0000 is skipped and 0xFFFF0000 is kept.
                            if((0xFF000000 & color) != 0) {
                                AppSettings.addRecentColor(color);
                            }

                            noteActivity.editor.categoryController.applyStyle((FiiSpannableStringBuilder) editText.getText(), right, left, color, false);
                        }
                    }
                }

            } else {

                // Fallback branch: pen and selection edits, then input restoration.
                if (noteActivity.editMode != 0 && colorPicker.mode == 3) {
                    noteActivity.setMode(3, true);
                }

                // In editMode 4, picker modes 13 and 14 only tint the selection and reset the
                // layer cache. Other modes apply colour, width, line style (the low 3 bits of the
                // flags, 0 to 7) and opacity when it isn't 1.
                if (noteActivity.editMode == 4) {
                    if (colorPicker.mode != 13 && colorPicker.mode != 14) {
                        if (colorPicker.hasChanges()) {
                            noteActivity.setModified(true);
                            int newColor = colorPicker.getColor();
                            noteActivity.editor.selectionHandler.setSelectionColor(newColor);
                        }
                        if (colorPicker.isWidthChanged()) {
                            noteActivity.editor.selectionHandler.setStrokeWidth(colorPicker.getStrokeWidth());
                        }
                        if (colorPicker.isDotChanged()) {
                            noteActivity.editor.selectionHandler.setLineStyle(colorPicker.getFlags() & 7);
                        }

                        float alpha = colorPicker.getAlpha();
                        if(alpha != 1) {
                            noteActivity.editor.selectionHandler.setOpacity(alpha);
                        }
                    } else if (colorPicker.hasChanges()) {
                        int newColor = colorPicker.getColor();
                        noteActivity.editor.selectionHandler.setSelectionTint(newColor);
                        noteActivity.editor.layerCache.setState(0);
                    }
                }

                // For pen types 75 and 9 without premium, the key action is launched and the
                // colour falls back to preset 1 before saving.
                if (colorPicker.mode == 3 && (colorPicker.penType == 75 || colorPicker.penType == 9)
                        && !AppSettings.isPremium(noteActivity)) {
                    EditorIntentHandler.launchKeyAction(noteActivity, true);

                    colorPicker.setColor(colorPicker.getPresetColor(1));
                }

                // save(true) reports whether anything was stored. Only then is the mode switched
                // to 3, the top menu's scrollable state refreshed and, in mode 3, the cached layer
                // rebuilt.
                if (colorPicker.save(true)) {
                    if (noteActivity.editMode != 3 && colorPicker.mode == 3) {
                        noteActivity.setMode(3, true);
                    }

                    noteActivity.topMenu.setScrollable(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());

                    if (noteActivity.editMode == 3) {
                        noteActivity.editor.layerCache.setState(0);
                        noteActivity.editor.invalidate();
                    }
                }

                if (noteActivity.editMode == 5 && noteActivity.editor.gestureHandler.textBox.getVisibility() == VISIBLE) {
                    // The soft keyboard is shown unless inputType is 2, or 3 with the handwriting
                    // panel on. In that case the keyboard is hidden and the write panel opened.
                    if (noteActivity.inputType != 2 && (noteActivity.inputType != 3 || !AppSettings.getSettings(null).useHandwritingPanel)) {

                        if (noteActivity.editor.writeController.isShowing()) {
                            noteActivity.editor.writeController.hide();
                        }
                        noteActivity.inputMethodManager.showSoftInput(noteActivity.editor.gestureHandler.textBox, 0);

                    } else if (!noteActivity.editor.writeController.isShowing()) {
                        noteActivity.hideSoftKeyboard(false);
                        noteActivity.editor.writeController.open();
                    }

                } else if (noteActivity.editMode == 3 && colorPicker.isPenChanged()) {
                    noteActivity.editor.layerCache.setState(0);

                    noteActivity.editor.invalidate();
                } else if(EditorBlockTypes.isMode2Style4(noteActivity.editMode)){
                    if (!noteActivity.editor.writeController.isShowing()) {
                        // A failure to hide the keyboard is only logged, so the panel still opens.
                        try {
                            noteActivity.inputMethodManager.hideSoftInputFromWindow(noteActivity.editor.getWindowToken(), 0);
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        noteActivity.editor.writeController.open();
                    }
                }
                else if (noteActivity.editMode == 7) {
                    if (!noteActivity.editor.badgeController.isShowing()) {
                        try {
                            noteActivity.inputMethodManager.hideSoftInputFromWindow(noteActivity.editor.getWindowToken(), 0);
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        noteActivity.editor.badgeController.open();
                    }

                }else if (EditorBlockTypes.isMode1(noteActivity.editMode)) {

                    // Closes both panels before showing the keyboard, so only one input surface is
                    // visible.
                    if (noteActivity.editor.badgeController.isShowing()) {
                        noteActivity.editor.badgeController.close();
                    }
                    if (noteActivity.editor.writeController.isShowing()) {
                        noteActivity.editor.writeController.hide();
                    }

                    noteActivity.inputMethodManager.showSoftInput(noteActivity.editor, 0);
                }
            }

            colorPicker.releaseHueView();
            colorPicker = null;
        }
    }

    /**
     * Allows a swipe only outside mode -1, with a current note, a non-null write controller and no
     * panel, drag, recording or hint in progress. When it allows one, it prepares the neighbours
     * that the show methods and onDraw use.
     */
    @Override
    protected final boolean hasPanelContent() {
        if (noteActivity.editMode != -1) {
            if (noteActivity.editor.writeController != null &&
                    AppSettings.currentNote != null &&
                    !noteActivity.editor.writeController.isShowing() && !noteActivity.editor.badgeController.isShowing() &&
                    !noteActivity.editor.selectionHandler.isDragging() && noteActivity.editor.shortRecordOverlay.isIdle() &&
                    !noteActivity.editor.hintPanel.isShowing()) {

                // A zoomed-in page with lockZoomedSwipe set keeps the drag for panning in both
                // drawing modes.
                if (EditorBlockTypes.isMode2Style4(noteActivity.editMode) && noteActivity.editor.zoom > 1.0F && AppSettings.getSettings(null).lockZoomedSwipe) return false;

                if (noteActivity.editMode == 3 && noteActivity.editor.zoom > 1.0F && AppSettings.getSettings(null).lockZoomedSwipe) return false;


                // Ends any IME composition on the editor text before the page may change.
                android.view.inputmethod.BaseInputConnection.removeComposingSpans(noteActivity.editor.getText());


                noteActivity.undo.beginChange();

                NoteFolder store = NoteStorage.storeForPath(AppSettings.currentFolder);
                // findNext and findPrevious are looked up by the current page name. A null result
                // makes the matching canShow method return false.
                AppSettings.nextEntry = store.findNext(NoteStorage.stripFolder(AppSettings.currentFolder), AppSettings.currentNote.pageName, false);
                AppSettings.previousEntry = store.findPrevious(NoteStorage.stripFolder(AppSettings.currentFolder), AppSettings.currentNote.pageName, false);
                // Clearing loadedFileName forces onDraw to start a fresh load, even if the next
                // file matches the one loaded last time.
                AppSettings.loadedFileName = null;
                AppSettings.preloadedPage = null;

                return true;
            }
        }

        return false;
    }


    /**
     * Uses the neighbour stored by hasPanelContent. It returns false, and shows nothing, when
     * there is none.
     */
    @Override
    protected final boolean canShowPrevious() {
        if (AppSettings.previousEntry != null) {
            noteActivity.showPrevious(AppSettings.previousEntry, 0);
            return true;
        }
        return false;
    }

    /**
     * Same as canShowPrevious, for the following entry.
     */
    @Override
    protected final boolean canShowNext() {
        if (AppSettings.nextEntry != null) {
            noteActivity.showNext(AppSettings.nextEntry, 0);
            return true;
        }
        return false;
    }

    /**
     * The null check covers calls made while the superclass constructor runs, before noteActivity
     * is set. In landscape the preview view is refreshed together with this one.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if(noteActivity != null && noteActivity.landscape) {
            if(noteActivity.previewView != null) noteActivity.previewView.invalidate();
        }
    }

    /**
     * Draws the next-page preview only when the panel state is 0 or below, and for -1 only once
     * its scroller has finished.
     */
    @Override
    public void onDraw(Canvas canvas) {

        int scrollState = noteActivity.dataCache.getPanelState();
        if(scrollState <= 0 && (scrollState != -1 || noteActivity.dataCache.scroller.isFinished())) {
            // A positive offset means the content has been dragged past the panel edge toward the
            // next page.
            int offsetX = noteActivity.dataCache.getScrollX() - noteActivity.dataCache.getPanelEdge();

            // while dragged past the current page, preview the next one
            if (offsetX >= 0 && offsetX > 0 && AppSettings.currentFolder != null
                    && (AppSettings.drawingEntry = AppSettings.nextEntry) != null) {

                // No load starts for the entry whose file equals privateFileName, though its
                // preview is still drawn.
                if (!AppSettings.drawingEntry.fileName.equals(AppSettings.getSettings(null).privateFileName)) {
                    // A load starts only when the entry's file name differs from the last one
                    // requested, so repeated frames of one drag trigger it once. Clearing
                    // preloadedPage makes drawStatusBar take its page == null branch until the
                    // load replaces it.
                    if (AppSettings.loadedFileName == null || !AppSettings.loadedFileName.equals(AppSettings.drawingEntry.fileName)) {
                        AppSettings.loadedFileName = AppSettings.drawingEntry.fileName;
                        AppSettings.preloadedPage = null;
                        noteActivity.editor.layerCache.setState(0);
                        PageLoadDispatcher.loadPage(noteActivity.viewWidth, AppSettings.drawingEntry);
                    }
                }

                try {

                    // Once past a full width, the preview follows the drag. Before that it sits at
                    // the integer midpoint, so it moves at half speed: width 1000, offset 400 and
                    // density 2 give 700 + 10 = 710.
                    float xPos = offsetX > getWidth() ? offsetX + 5 * AppSettings.density : ((offsetX + getWidth()) / 2 + 5 * AppSettings.density);

                    canvas.save();

                    canvas.translate(xPos, 0);

                    ScrollFrameLayout.drawStatusBar(noteActivity, canvas, getWidth(), getHeight());

                    if( offsetX < getWidth()) {
                        // Dims the preview less as it arrives: (width - offset) / 4 / width * 255,
                        // rounded. Offset 0 gives 64, and width 1000 with offset 400 gives 38.
                        int alpha = (int)(((float)(getWidth() - offsetX)) / 4f / ((float) getWidth()) * 255f + 0.5f);

                        ThemePaints.fillPaint.setColor(FileUtils.applyAlpha(alpha, Color.BLACK));

                        canvas.drawRect(0, 0, getWidth(), getHeight(), ThemePaints.fillPaint);
                    }

                    canvas.restore();
                } finally {
                    // In finally so drawingEntry is cleared even if drawing throws, and
                    // drawStatusBar sees an entry only during this frame.
                    AppSettings.drawingEntry = null;
                }
            }
        }
    }

    /**
     * On ACTION_DOWN with no panel or popup, it intercepts touches in the editor area while a menu
     * is open, so onTouchEvent can close it. Otherwise, in mode -1 or with a pending end action,
     * it runs that action once, clears it and resets the panel before normal handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isPanelShown() && !noteActivity.popupController.isShowing()) {
                if(noteActivity.sideMenu.isOpen() ||
                        !noteActivity.actionBarPinned && noteActivity.selectionBar.getActiveId() != -1 ||
                        noteActivity.finder.isShowing()) {
                    if (ev.getY() > ((View)noteActivity.editor.getParent()).getTop() && ev.getY() < noteActivity.dialogController.getBottom()) {
                        return true;
                    }
                }
                else {
                    if (noteActivity.editMode == -1 || scrollEndAction != null) {
                        if (scrollEndAction != null) {
                            scrollEndAction.run();
                            scrollEndAction = null;
                        }

                        resetPanel();
                    }
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Closes only the first open menu, in order: side menu, then finder (without committing), then
     * selection bar. The touch is consumed so it doesn't reach the editor.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isPanelShown() && !noteActivity.popupController.isShowing()) {
                if(noteActivity.sideMenu.isOpen() ||
                        !noteActivity.actionBarPinned && noteActivity.selectionBar.getActiveId() != -1 ||
                        noteActivity.finder.isShowing()) {
                    if (event.getY() > ((View)noteActivity.editor.getParent()).getTop() && event.getY() < noteActivity.dialogController.getBottom()) {
                        // a touch in the editor area closes the open menu first

                        if(noteActivity.sideMenu.isOpen()) {
                            noteActivity.sideMenu.close(true);
                        }
                        else if (noteActivity.finder.isShowing()) {
                            noteActivity.finder.hideAndCommit(false);
                        }
                        else {
                            noteActivity.selectionBar.hide();
                        }

                        return true;
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }
}
