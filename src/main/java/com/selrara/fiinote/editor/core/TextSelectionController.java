/*
 * Tracks, draws and drags a two-handle text selection over either the main editor or a gesture
 * text box, and turns a finished selection into a message-bar popup that offers a link
 * replacement. Each frame, drawHandles records the on-screen handle positions and the zoom, and
 * onTouchEvent tests an ACTION_DOWN against those stored values, so a handle can only be grabbed
 * after it has been drawn. Moves then extend the selection end, and ACTION_UP or ACTION_CANCEL
 * calls showContextMenu and resets all drag fields. showContextMenu finds a checkbox span or a
 * web, email or phone link around the selection through findLink, findPatternLink and
 * applySchemePrefix. Static helpers build the popup menus, and getLanguageCode and
 * showLanguageMenu map the device locale onto LANGUAGE_CODES.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.commonviews.SelectionAdapter;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.brush.ItemHighlighter;
import com.selrara.fiinote.editor.ClipboardController;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.core.write.StrokeData;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.text.ActionSpan;
import com.selrara.fiinote.text.TextRun;
import com.selrara.fiinote.text.ImageSpan;
import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.selrara.fiinote.wxapi.InputHost;
import com.wallet.univer.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Handles all text selection state, handles, and selection gestures. */
public final class TextSelectionController {

    /**
     * Thirteen codes, index-aligned with languageHumanNames in showLanguageMenu; the 13 and 14
     * array sizes there depend on this count.
     */
    private static final String[] LANGUAGE_CODES = {"en", "de", "es", "fr", "hu", "it", "ja", "ko", "pt-BR", "ru", "tr", "zh-Hans", "zh-Hant"};

    /**
     * Filters and the transform handed to findPatternLink for the web and phone patterns; the
     * email pattern uses neither.
     */
    public static final Linkify.MatchFilter webFilter = new AtSignMatchFilter();
    public static final Linkify.MatchFilter phoneFilter = new DigitCountMatchFilter();
    public static final Linkify.TransformFilter phoneTransform = new DigitsTransformFilter();

    /**
     * Built only for FiiNote hosts and null otherwise; showContextMenu returns before
     * messageBar.show for any other host, so the nulls are never passed on.
     */
    private SpannableStringBuilder normalPopupText, tintedPopupText, searchPopupText;

    final InputHost host;

    /**
     * False during a setSelectionRange drag, which hides the handles and drops the 32dp touch
     * offset on moves; true for handle drags and after release.
     */
    private boolean handlesEnabled = true;
    private boolean selecting;
    /**
     * Integer.MIN_VALUE means no handle is being dragged; otherwise the finger position in content
     * coordinates (touch plus scroll), where drawHandles hides the dragged handle and draws
     * ItemHighlighter instead.
     */
    private int dragX = Integer.MIN_VALUE, dragY = Integer.MIN_VALUE;
    /**
     * Handle positions in view coordinates (scroll removed), written by drawHandles;
     * -Float.MAX_VALUE means no handle was drawn, which makes onTouchEvent ignore ACTION_DOWN.
     */
    private float endHandleY = -Float.MAX_VALUE, endHandleX = -Float.MAX_VALUE;
    private float startHandleY = -Float.MAX_VALUE, startHandleX = -Float.MAX_VALUE;
    /**
     * Canvas scale from the last drawHandles call; the handle touch radii are divided by it so
     * they match what is drawn.
     */
    private float zoomScale = 1;
    private final float[] matrixValues = new float[9];
    private Matrix matrix = new Matrix();
    /**
     * Range protected from shrinking during a drag: a move only extends if the new offset lies
     * outside it. -1 means no range, and both reset to -1 after the first extension.
     */
    private int selStart = -1, selEnd = -1;
    /**
     * Set by showContextMenu to the trimmed selection or link text, or null when that text is
     * empty or holds U+FFFC.
     */
    String selectedText;
    /**
     * Time of the last move that scrolled the view; while fewer than 200 ms have passed, further
     * extensions are dropped, which throttles auto-scrolling near edges.
     */
    private long lastMoveTime;

    MenuItemListener itemListener;

    /**
     * Popup prefixes are built only here, so showContextMenu relies on the host type staying the
     * same for the controller's lifetime.
     */
    public TextSelectionController(InputHost host) {
        this.host = host;
        itemListener = new ToolbarItemListener(this);
        if(host instanceof FiiNote) {
            // Four characters: a space, two U+FFFC slots at indices 1 and 2 that each carry a
            // DrawableSpan, and a trailing space; the background span covers all four.
            normalPopupText = new FiiSpannableStringBuilder(" ￼￼ ");
            normalPopupText.setSpan(new DrawableSpan(((FiiNote) host).getResources().getDrawable(R.drawable.ic_popup_text), 5, 0, 0xcccccccc), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            normalPopupText.setSpan(new DrawableSpan(((FiiNote) host).getResources().getDrawable(R.drawable.ic_replace), 0, 0, 0xcccccccc), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            normalPopupText.setSpan(new BackgroundColorSpan(0xcccccccc), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            tintedPopupText = new FiiSpannableStringBuilder(" " + "￼￼ ");
            // A new drawable from the constant state, mutated, so the black SRC_ATOP color filter
            // does not tint other users of the same resource.
            Drawable dr_prop = ((FiiNote) host).getResources().getDrawable(R.drawable.abc_cab_background_top_material).getConstantState().newDrawable().mutate();
            dr_prop.setColorFilter(0xff000000, PorterDuff.Mode.SRC_ATOP);
            tintedPopupText.setSpan(new DrawableSpan(dr_prop, 5, 0, 0xcccccccc), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tintedPopupText.setSpan(new DrawableSpan(((FiiNote) host).getResources().getDrawable(R.drawable.ic_menu_image), 0, 0, 0xcccccccc), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tintedPopupText.setSpan(new BackgroundColorSpan(0xcccccccc), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            searchPopupText = new FiiSpannableStringBuilder(" " + "￼￼ ");
            searchPopupText.setSpan(new DrawableSpan(((FiiNote) host).getResources().getDrawable(R.drawable.abc_textfield_search_material), 5, 0, 0xcccccccc), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchPopupText.setSpan(new DrawableSpan(((FiiNote) host).getResources().getDrawable(androidx.core.R.drawable.notification_bg_low_normal), 0, 0, 0xcccccccc), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchPopupText.setSpan(new BackgroundColorSpan(0xcccccccc), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Maps pt with BR to "pt-BR", and any zh to "zh-Hans" for CN or "zh-Hant" otherwise, then
     * searches linearly; zh/TW gives 12, de/AT gives 1, pt/PT stays "pt" and gives -1.
     */
    private static int findLanguageIndex(String[] languages, String language, String country) {
        if (language.equals("pt") && country.equals("BR")) language = "pt-BR";
        else if (language.equals("zh")) language = country.equals("CN") ? "zh-Hans" : "zh-Hant";
        for (int i = 0; i < languages.length; i++)
            if (language.equals(languages[i]))
                return i;
        return -1;
    }

    /**
     * Tries web, then email, then phone, and returns the first match that covers the selection, so
     * a URL wins over a phone number in the same span.
     */
    private static final SearchMatch findLink(Editable text, int matchStart, int matchEnd, int selStart, int selEnd) {
        SearchMatch match = findPatternLink(text, Patterns.WEB_URL, new String[]{"http://", "https://", "rtsp://"}, webFilter, null, matchStart, matchEnd, selStart, selEnd);
        if (match == null) {
            match = findPatternLink(text, Patterns.EMAIL_ADDRESS, new String[]{"mailto:"}, null, null, matchStart, matchEnd, selStart, selEnd);
            if (match == null)
                match = findPatternLink(text, Patterns.PHONE, new String[]{"tel:"}, phoneFilter, phoneTransform, matchStart, matchEnd, selStart, selEnd);
        }
        return match;
    }

    private static final SearchMatch findPatternLink(Spannable text, Pattern pattern, String[] schemes, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter, int matchStart, int matchEnd, int selStart, int selEnd) {
        String url;
        Matcher m = pattern.matcher(text).region(matchStart, matchEnd);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (start <= selStart && end >= selEnd && (matchFilter == null || matchFilter.acceptMatch(text, start, end))) {
                url = applySchemePrefix(m.group(0), schemes, m, transformFilter);
                SearchMatch s = new SearchMatch();
                s.replacement = url;
                s.start = start;
                s.end = end;
                s.pattern = pattern;
                return s;
            }
        }
        return null;
    }

    /**
     * Falls back to the raw language code when it is not listed: sv_SE gives "sv", while pt_BR
     * gives "pt-BR".
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase();
        String country = locale.getCountry().toUpperCase();
        int index = findLanguageIndex(LANGUAGE_CODES, language, country);
        return index != -1 ? LANGUAGE_CODES[index] : language;
    }

    /** Normalizes the scheme of a matched link, prepending the first scheme when none is present. */
    public static final String applySchemePrefix(String url, String[] schemes, Matcher matcher, Linkify.TransformFilter transformFilter) {
        // The transform runs first, so the scheme check sees the transformed URL.
        if (transformFilter != null) url = transformFilter.transformUrl(matcher, url);
        boolean hasScheme = false;
        for (int i = 0; i < schemes.length; i++) {
            if (url.regionMatches(true, 0, schemes[i], 0, schemes[i].length())) {
                hasScheme = true;
                if (!url.regionMatches(false, 0, schemes[i], 0, schemes[i].length()))
                    url = schemes[i] + url.substring(schemes[i].length());
                break;
            }
        }
        return hasScheme ? url : schemes[0] + url;
    }

    static void showViewMenu(TextSelectionController controller, View view) {
        CharSequence[] items = {((Context) controller.host).getString(R.string.view_label), ((Context) controller.host).getString(R.string.more_link)};
        InsertMenuListener listener = new InsertMenuListener(controller, view);
        // At least 200dp wide, or the anchor's width if that is larger.
        int width = (int) (200 * AppSettings.density);
        int viewWidth = view.getWidth();
        if (width < viewWidth) width = viewWidth;
        PopupList menuList = new PopupList((Context) controller.host, null, -1, width);
        menuList.listContainer = listener;
        menuList.listView.setAdapter(new SelectionAdapter((Context) controller.host, items, 1, R.drawable.ic_menu_image, menuList, false));
        // Centers the popup under the anchor: width 600 and view 400 give an offset of -100; a
        // zero-width view uses 0.
        int xOffset = viewWidth > 0 ? (-width + viewWidth) / 2 : 0;
        menuList.popup.showAsDropDown(view, xOffset, 0);
    }

    /**
     * Three entries; the third is a glyph line whose first character is replaced by an ImageSpan
     * that draws the sample strokes from AppSettings.
     */
    static void showRangeMenu(TextSelectionController controller, View view, FiiEditText editor, Editable text, int start, int end) {
        int width = (int) (160 * AppSettings.density);
        CharSequence[] items = new CharSequence[3];
        items[0] = ((Context) controller.host).getString(R.string.view_label);
        items[1] = ((Context) controller.host).getString(R.string.change_label);
        FiiSpannableStringBuilder glyphText = new FiiSpannableStringBuilder("\ufffc \u2192 f");
        Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
        Paint paint = new Paint();
        paint.setTextSize(22 * AppSettings.density * 0.9f);
        paint.getFontMetricsInt(fontMetrics);
        // The font metrics are overridden so the ImageSpan gets a fixed box; bottom is computed as
        // a height added to top.
        fontMetrics.top = (int) (-23.24f * AppSettings.density * 0.9f + 0.5f);
        fontMetrics.bottom = (int) (29.2f * AppSettings.density * 0.9f + 0.5f) + fontMetrics.top;
        int[] strokeLengths = {29, 10};
        float strokeScale = 23.652f * AppSettings.density / 222;
        StrokeData strokes = new StrokeData(null, AppSettings.sampleStrokePoints, AppSettings.sampleStrokePoints.length, strokeLengths, 2, false, 222, strokeScale, 1f, false, 103, -172, 74);
        ImageSpan glyphSpan = new ImageSpan(new TextRun(-1, strokes, 0, 0, 0, 0xff000000, false, 0,
                AppSettings.getSettings((Context) null).defaultPenStyle, false, false, false, false), fontMetrics);
        // The span is marked fixed after creation and before it is attached to the glyph text.
        glyphSpan.setFixed(true);
        glyphText.setSpan(glyphSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        items[2] = glyphText;
        ContextMenuListener listener = new ContextMenuListener(controller, view, text, start, end, editor);
        int viewWidth = view.getWidth();
        if (width < viewWidth) width = viewWidth;
        PopupList menuList = new PopupList((Context) controller.host, null, -1, width);
        menuList.listContainer = listener;
        menuList.listView.setAdapter(new SelectionAdapter((Context) controller.host, items, 2, R.drawable.ic_menu_more, menuList, false));
        int xOffset = viewWidth > 0 ? (-width + viewWidth) / 2 : 0;
        menuList.popup.showAsDropDown(view, xOffset, 0);
    }

    /**
     * Casts the host to FiiNote with no type check, so this helper is for FiiNote hosts only.
     */
    static void showCursorPanel(TextSelectionController controller, View view) {
        ((FiiNote) controller.host).drawerController.cursorPanel.show(view);
    }

    /**
     * Uses the controller's shared itemListener, so item clicks go to the same ToolbarItemListener
     * created in the constructor.
     */
    static void showSearchMenu(TextSelectionController controller, View view) {
        String[] items = {((Context) controller.host).getString(android.R.string.search_go), ((Context) controller.host).getString(R.string.menu_copy),
                ((Context) controller.host).getString(R.string.menu_paste), ((Context) controller.host).getString(R.string.menu_select_all),
                ((Context) controller.host).getString(R.string.menu_select_paragraph), ((Context) controller.host).getString(R.string.menu_select_tag)};
        int width = (int) (130 * AppSettings.density);
        int viewWidth = view.getWidth();
        if (width < viewWidth) width = viewWidth;
        SelectableArrayAdapter<String> adapter = new SelectableArrayAdapter<>((Context) controller.host, R.layout.popup_item, R.id.item_text, items);
        PopupList menuList = new PopupList((Context) controller.host, adapter, -1, width);
        menuList.listContainer = controller.itemListener;
        int xOffset = viewWidth > 0 ? (-width + viewWidth) / 2 : 0;
        menuList.popup.showAsDropDown(view, xOffset, 0);
    }

    /**
     * Does nothing in landscape or in unsupported modes; in mode 5 the gesture text box must be
     * visible. A range refreshes the drawer or invalidates the editor, while a caret moves the
     * category cursor.
     */
    public final void updateSelection(int selStart, int selEnd) {
        if (host.isLandscape()) return;
        FiiSpannableStringBuilder text;
        if (host.getMode() == 5) {
            if (host.getEditor().gestureHandler.textBox.getVisibility() != View.VISIBLE)
                return;
            text = (FiiSpannableStringBuilder) host.getEditor().gestureHandler.textBox.getText();
        } else if (EditorBlockTypes.isMode1Or2Or7(host.getMode())) {
            text = (FiiSpannableStringBuilder) host.getEditor().getText();
        } else
            return;
        host.updateCursor(false, 0, true);
        int oldMin, oldMax;
        // The anchors may be reversed, so they are ordered before the range test.
        if (selStart > selEnd) {
            oldMin = selEnd;
            oldMax = selStart;
        } else {
            oldMin = selStart;
            oldMax = selEnd;
        }
        if (oldMin != oldMax) {
            if (host instanceof FiiNote) {
                if (((FiiNote) host).drawerController.cursorPanel.cursorView == null)
                    ((FiiNote) host).drawerController.refresh(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
            } else
                host.getEditor().invalidate();
        } else {
            if (!(host instanceof FiiNote) || ((FiiNote) host).drawerController.cursorPanel.cursorView == null) {
                // suppressCursor works one time only: it is cleared here, and the next caret
                // change sets the cursor again; a caret set during handwriting clears it too.
                if (AppSettings.suppressCursor || host.isHandwriting()) {
                    AppSettings.suppressCursor = false;
                } else
                    host.getEditor().categoryController.setCursor(text, oldMin, true);
            } else {
                // With the cursor panel open the cursor is set without the third flag, and the
                // drawer is refreshed after.
                if (!host.isHandwriting()) host.getEditor().categoryController.setCursor(text, oldMin, false);
                ((FiiNote) host).drawerController.refresh(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
            }
        }
    }

    /** Puts start..end of text on the system clipboard. */
    final void copyText(Editable text, int start, int end) {
        // min and max allow reversed anchors, e.g. 9..3 copies 3..9.
        ClipboardController.copyToSystemClipboard((Context) host, TextUtils.substring(text, Math.min(start, end), Math.max(start, end)));
    }

    /** True while a handle or a range selection is being dragged. */
    public final boolean isDragging() {
        return selecting;
    }

    /**
     * Ignored while the cursor handle or a write-controller drag is active, since both use values
     * above -1000 to mark a drag. Otherwise it starts a range drag with the handles hidden and
     * stores start..end as the protected range, or -1 for an empty one.
     */
    public final void setSelectionRange(int mode, int start, int end) {
        if ((host instanceof ExtendedInputHost && ((ExtendedInputHost) host).getCursorHandle().cursorX > -1000) || (host.getEditor().writeController != null && host.getEditor().writeController.dragY > -1000))
            return;

        host.updateCursor(true, mode, true);

        handlesEnabled = false;
        selecting = true;
        if (start != end) {
            selStart = start; selEnd = end;
        } else selStart = selEnd = -1;
        host.getEditor().invalidate();
    }

    public final void drawHandles(Canvas canvas, boolean notDragging) {
        // Positions are cleared first, so any early return leaves onTouchEvent unable to hit a
        // handle.
        endHandleY = endHandleX = startHandleY = startHandleX = -Float.MAX_VALUE;
        zoomScale = 1;
        if (!handlesEnabled || !notDragging || host.isFullscreen()) return;
        FiiEditText editor;
        if (host.getMode() == 5) {
            if (host.getEditor().gestureHandler.textBox.getVisibility() != View.VISIBLE) return;
            editor = host.getEditor().gestureHandler.textBox;
        } else if (EditorBlockTypes.isMode1Or2Or7(host.getMode())) {
            editor = host.getEditor();
        } else
            return;

        if ((host instanceof ExtendedInputHost && ((ExtendedInputHost) host).getCursorHandle().cursorX > -1000) || (host.getEditor().writeController != null && host.getEditor().writeController.dragY > -1000))
            return;

        int selStart = editor.getSelectionStart();
        int selEnd = editor.getSelectionEnd();

        // A caret has no handles.
        if (selStart == selEnd) return;
        boolean flip;
        int min, max;
        if (selStart > selEnd) {
            min = selEnd;
            max = selStart;
            flip = true;
        } else {
            min = selStart;
            max = selEnd;
            flip = false;
        }
        float xStart = editor.getPaddingLeft();
        int yStart = editor.getLineHeight();
        Layout layout = editor.getLayout();
        if (layout == null) return;

        canvas.save();
        canvas.getMatrix(matrix);
        matrix.getValues(matrixValues);
        // The length of the matrix's first column, i.e. the scale even under rotation: a plain 2x
        // zoom gives 2.
        zoomScale = (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
        int line = layout.getLineForOffset(min);
        float startHandleX = layout.getPrimaryHorizontal(min) + xStart;
        int startHandleY = layout.getLineTop(line) + yStart;
        ThemePaints.joinedStrokePaint.setColor(ThemePaints.defaultColor);
        // The stroke width and the radius are divided by the zoom so the handles keep a constant
        // size on screen.
        ThemePaints.joinedStrokePaint.setStrokeWidth(1.5f * AppSettings.density / zoomScale);
        // The fill contrasts with the stroke: white when the default color is opaque black, black
        // otherwise.
        ThemePaints.fillPaint.setColor(ThemePaints.defaultColor == 0xff000000 ? 0xffffffff : 0xff000000);
        float handleRadius = 8 * AppSettings.density / zoomScale;
        // During a handle drag only the fixed handle is drawn. onTouchEvent makes the grabbed
        // handle the selection end, so flip true means the min handle is moving and is hidden.
        if (dragX == Integer.MIN_VALUE || !flip) {
            canvas.drawCircle(startHandleX, startHandleY + handleRadius, handleRadius, ThemePaints.fillPaint);
            canvas.drawCircle(startHandleX, startHandleY + handleRadius, handleRadius, ThemePaints.joinedStrokePaint);
        }
        // Stored without scroll so they compare directly with the raw touch coordinates in
        // onTouchEvent.
        this.startHandleY = startHandleY - editor.getScrollY();
        this.startHandleX = startHandleX - editor.getScrollX();
        line = layout.getLineForOffset(max);
        float endHandleX;
        // Falls back from the secondary to the primary horizontal, then to 60dp right of the start
        // handle, if the layout throws at max.
        try {
            endHandleX = layout.getSecondaryHorizontal(max) + xStart;
        } catch (Exception e1) {
            try {
                endHandleX = layout.getPrimaryHorizontal(max) + xStart;
            } catch (Exception e2) {
                endHandleX = 60 * AppSettings.density + startHandleX;
            }
        }
        // The local startHandleY is reused here for the end line's top.
        startHandleY = yStart + layout.getLineTop(line);
        if (dragX == Integer.MIN_VALUE || flip) {
            canvas.drawCircle(endHandleX, startHandleY + handleRadius, handleRadius, ThemePaints.fillPaint);
            canvas.drawCircle(endHandleX, startHandleY + handleRadius, handleRadius, ThemePaints.joinedStrokePaint);
        }
        this.endHandleY = startHandleY - editor.getScrollY();
        this.endHandleX = endHandleX - editor.getScrollX();
        // The drag highlight is drawn in content coordinates inside the same saved canvas state.
        if (dragX != Integer.MIN_VALUE)
            ItemHighlighter.draw(canvas, dragX, dragY, zoomScale);
        canvas.restore();
    }

    /**
     * Casts the host to FiiNote. It scans from the last span back and takes the first whose start
     * lies in [x1, x2), so an ActionSpan that begins before x1 is skipped. Without one, ranges
     * over 20 characters are ignored and shorter ones go to categoryController.
     */
    public final void handleSpanClick(Editable text, int x1, int x2) {
        ((FiiNote) host).messageBar.hide();
        ActionSpan[] spans = text.getSpans(x1, x2, ActionSpan.class);
        int index = -1;
        for (int i = spans.length - 1; i >= 0; i--) {
            int spanStart = text.getSpanStart(spans[i]);
            if (spanStart >= x1 && spanStart < x2) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            spans[index].onClick(host.getEditor());
            return;
        }
        if(x2 - x1 > 20)
            return;
        host.getEditor().categoryController.handleSpanClick(text, x1, x2);
    }

    public final void showContextMenu(View view, FiiEditText editor, boolean input, int selStart, int selEnd) {
        Editable text;
        int x, y;
        // Other hosts get no menu, only auto-hide when a range is selected.
        if (!(host instanceof FiiNote)) {
            if (selStart != selEnd) host.setAutoHide(true);
            return;
        }
        if (AppSettings.currentNote != null && AppSettings.currentNote.displayMode > 0) {
            return;
        }
        text = editor.getText();
        SearchMatch match = null;
        // Runs for input events, or when the message bar shows no message.
        if (input || ((FiiNote) host).messageBar.getActiveId() == -1) {
            if (selStart == selEnd) {
                // y and x are the start and end of the caret's line: in "ab\ncd" with the caret at
                // 4, y is 3 and x is 5. An empty line returns.
                y = selStart == 0 ? 0 : TextUtils.lastIndexOf(text, '\n', selStart - 1) + 1;
                x = TextUtils.indexOf(text, '\n', selStart);
                if (x == -1) x = text.length();
                if (y == x) return;
                // A single checkbox at the line start takes priority over link search.
                CheckBoxSpan[] spans = text.getSpans(y, y, CheckBoxSpan.class);
                if (spans.length == 1) {
                    ((FiiNote) host).openCheckBoxMenu(spans[0], view);
                    return;
                }
                match = findLink(text, y, x, selStart, selEnd);
                if (match == null) return;
            } else {
                CheckBoxSpan[] spans = text.getSpans(selStart, selStart, CheckBoxSpan.class);
                // The checkbox menu opens for a range only when exactly one checkbox sits at
                // selStart and the selection is one whole line: it starts at a line start, holds
                // no newline and ends at a newline or the end of the text.
                if (spans.length != 1 || (selStart != 0 && text.charAt(selStart - 1) != '\n') || TextUtils.indexOf(text, '\n', selStart, selEnd) != -1 || (selEnd != text.length() && text.charAt(selEnd) != '\n')) {
                    AttachmentSpan2[] attachments = text.getSpans(selStart, selEnd, AttachmentSpan2.class);
                    // Selections over attachments offer no link.
                    if (attachments.length > 0) {
                        match = null;
                    } else {
                        // Searching back from selStart itself means a selection starting on a
                        // newline is taken to start on the line after it.
                        y = TextUtils.lastIndexOf(text, '\n', selStart) + 1;
                        x = TextUtils.indexOf(text, '\n', selStart);
                        if (x == -1) {
                            x = text.length();
                            match = findLink(text, y, x, selStart, selEnd);
                        } else if (x < selEnd)
                            match = null;
                        else
                            match = findLink(text, y, x, selStart, selEnd);
                    }
                } else {
                    ((FiiNote) host).openCheckBoxMenu(spans[0], view);
                    return;
                }
            }
            String selectedText = null;
            if (selStart == selEnd) {
                // For a caret, the selected text is the link's own text, bounds-checked and
                // rejected if it holds U+FFFC.
                if (match != null && match.start < match.end && match.start >= 0 && match.end <= text.length()) {
                    String text2 = TextUtils.substring(text, match.start, match.end);
                    if (text2.indexOf('\uFFFC') == -1) {
                        text2 = text2.trim();
                        if (text2.length() > 0) selectedText = text2;
                    }
                }
            } else {
                if (selStart < selEnd && selStart >= 0 && selEnd <= text.length() && TextUtils.indexOf(text, '\uFFFC', selStart, selEnd) == -1) {
                    String text2 = TextUtils.substring(text, selStart, selEnd).trim();
                    if (text2.length() > 0) selectedText = text2;
                }
            }

            this.selectedText = selectedText;
            ((FiiNote) host).messageBar.show(match == null ? ((Context) host).getString(R.string.no_replacement) : match.replacement, this.selectedText != null ? tintedPopupText : normalPopupText, new SelectionClickListener(this, selStart, selEnd, text, match, editor), searchPopupText, new SelectionActionClickListener(this, selStart, selEnd, text, match), new SelectionMenuClickListener(this, match, text), true, true, true, 0, true, true);
        }
    }

    public final void showLanguageMenu(View view, final Callback languageMenuCall) {
        String[] languageHumanNames = {"English", "Deutsch", "Español", "Français", "Magyar", "Italiano", "日本語", "한국어", "Português(Brasil)", "Русский", "Türkçe", "中文简体", "中文繁體"};
        int width = (int) (160 * AppSettings.density);
        {
            Locale locale = Locale.getDefault();
            String deviceLanguage = locale.getDisplayLanguage();
            String language = locale.getLanguage().toLowerCase();
            String country = locale.getCountry().toUpperCase();
            int selectedDeviceLanguageIndex = findLanguageIndex(LANGUAGE_CODES, language, country);
            // A device locale outside LANGUAGE_CODES adds a leading entry with the raw code and
            // its display name, giving 14; otherwise the matching entry moves to the front, giving
            // 13 (for fr: fr, en, de, es, hu, …).
            String[] languageOptions = new String[selectedDeviceLanguageIndex == -1 ? 1 + LANGUAGE_CODES.length : LANGUAGE_CODES.length];
            String[] languageTags = new String[selectedDeviceLanguageIndex == -1 ? 14 : 13];
            int defaultIndex = 0;
            if (selectedDeviceLanguageIndex == -1) {
                languageTags[0] = deviceLanguage;
                languageOptions[0] = language;
                for (int i = 0; i < LANGUAGE_CODES.length; i++) {
                    languageOptions[i + 1] = LANGUAGE_CODES[i];
                    languageTags[i + 1] = languageHumanNames[i];
                    // defaultIndex marks the saved languageTag's position and stays 0, the device
                    // entry, when none matches.
                    if (LANGUAGE_CODES[i].equals(AppSettings.getSettings((Context) null).languageTag))
                        defaultIndex = i + 1;
                }
            } else {
                languageTags[0] = languageHumanNames[selectedDeviceLanguageIndex];
                languageOptions[0] = LANGUAGE_CODES[selectedDeviceLanguageIndex];
                for (int i = 0, x = 1; i < LANGUAGE_CODES.length; i++) {
                    if (i == selectedDeviceLanguageIndex) continue;
                    languageOptions[x] = LANGUAGE_CODES[i];
                    languageTags[x] = languageHumanNames[i];
                    if (LANGUAGE_CODES[i].equals(AppSettings.getSettings((Context) null).languageTag))
                        defaultIndex = x;
                    x++;
                }
            }
            MenuItemListener listener = new FontPickerListener(this, languageOptions, view, languageMenuCall);
            int width2 = view.getWidth();
            if (width < width2) width = width2;
            SelectableArrayAdapter<String> adapter = new SelectableArrayAdapter<>((Context) host, R.layout.popup_item_selectable, R.id.item_text, languageTags);
            PopupList languageList = new PopupList((Context) host, adapter, defaultIndex, width);
            languageList.listContainer = listener;
            int xOffset = width2 > 0 ? (-width + width2) / 2 : 0;
            // Clipping is turned off so the long list may draw beyond the screen edges.
            languageList.popup.setClippingEnabled(false);
            languageList.popup.showAsDropDown(view, xOffset, 0);
        }
    }

    /**
     * Returns true when the event was consumed by a handle grab or an active drag, false
     * otherwise.
     */
    public final boolean onTouchEvent(int action, float x, float y, boolean drawerVisible) {
        FiiEditText ec;
        if (host.getMode() == 5) {
            if (host.getEditor().gestureHandler.textBox.getVisibility() != View.VISIBLE) return false;
            ec = host.getEditor().gestureHandler.textBox;
        } else if (EditorBlockTypes.isMode1Or2Or7(host.getMode())) {
            ec = host.getEditor();
        } else return false;
        int vertOffsetTmp;
        // A handle grab is tested only on ACTION_DOWN, with the drawer visible, while no drag is
        // active and after drawHandles has stored positions.
        if (!selecting && drawerVisible) {
            if (action != MotionEvent.ACTION_DOWN || startHandleX == -Float.MAX_VALUE)
                return false;
            // The hit box is 24dp to either side of the handle, from 16dp above its line to 32dp
            // below, all divided by zoom: at density 2 and zoom 2 the half-width is 24px.
            float touchRadius = 24 * AppSettings.density;
            float topTouchThreshold = (touchRadius - AppSettings.density * 8) / zoomScale;
            float bottomTouchThreshold = (AppSettings.density * 8 + touchRadius) / zoomScale;
            if (x > (int) (startHandleX - touchRadius / zoomScale) && x < (int) (startHandleX + touchRadius / zoomScale) &&
                    y > startHandleY - topTouchThreshold && y < (int) (startHandleY + bottomTouchThreshold)) {
                int start = ec.getSelectionStart();
                int end = ec.getSelectionEnd();
                if (start != end) {
                    // extendSelection moves only the selection end, so the anchors are swapped to
                    // make the grabbed start handle the moving end.
                    if (start < end)
                        Selection.setSelection(ec.getText(), end, start);
                    handlesEnabled = true;
                    selecting = true;
                    selStart = selEnd = -1;
                    dragX = (int) x + ec.getScrollX();
                    dragY = (int) y + ec.getScrollY();
                    ec.invalidate();
                    return true;
                }
            }
            if (x > (int) (endHandleX - touchRadius / zoomScale) && x < (int) (touchRadius / zoomScale + endHandleX) &&
                    y > endHandleY - topTouchThreshold && y < (int) (endHandleY + bottomTouchThreshold)) {
                int start = ec.getSelectionStart();
                int end = ec.getSelectionEnd();
                if (start != end) {
                    // Same reasoning for the end handle: the anchors are put in forward order so
                    // the end moves.
                    if (start > end)
                        Selection.setSelection(ec.getText(), end, start);
                    handlesEnabled = true;
                    selecting = true;
                    selStart = selEnd = -1;
                    dragX = (int) x + ec.getScrollX();
                    dragY = (int) y + ec.getScrollY();
                    ec.invalidate();
                    return true;
                }
            }
        }

        if (selecting) {
            if (action == MotionEvent.ACTION_MOVE) {
                if (dragX != Integer.MIN_VALUE) {
                    dragX = (int) x + ec.getScrollX();
                    dragY = (int) y + ec.getScrollY();
                }
                try {
                    vertOffsetTmp = 0;
                    if (handlesEnabled)
                        vertOffsetTmp = (int) (32 * AppSettings.density);
                    int final_off = ec.getOffset(ec.getLayout(), (int) x, (int) y - vertOffsetTmp, false);
                    // Extends only when the offset changed, lies outside any protected range and
                    // at least 200 ms have passed since the last scrolling move.
                    if (final_off != ec.getSelectionEnd() && (selEnd == -1 || final_off > selEnd || final_off < selStart)
                            && System.currentTimeMillis() - lastMoveTime >= 200) {
                        if (ec.bringPointIntoView(final_off))
                            lastMoveTime = System.currentTimeMillis();
                        Selection.extendSelection(ec.getText(), final_off);
                        selEnd = selStart = -1;
                        ec.invalidate();
                    }
                } catch (Exception ignored) {
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // On release a non-empty, ordered range opens the context menu, then every drag
                // field is reset to its idle sentinel so the next ACTION_DOWN starts fresh.
                Editable text = ec.getText();
                if (text.length() > 0) {
                    int start = Selection.getSelectionStart(text);
                    int end = Selection.getSelectionEnd(text);
                    if (start != end) {
                        int selX1, selX2;
                        if (start > end) {
                            selX1 = end;
                            selX2 = start;
                        } else {
                            selX1 = start;
                            selX2 = end;
                        }
                        showContextMenu(ec, ec, true, selX1, selX2);
                    }
                }
                endHandleY = endHandleX = startHandleY = startHandleX = -Float.MAX_VALUE;
                zoomScale = 1;
                dragY = dragX = Integer.MIN_VALUE;
                selecting = false;
                selStart = selEnd = -1;
                handlesEnabled = true;
                host.getEditor().invalidate();
                // The cursor update runs last, after handlesEnabled is restored and the editor is
                // invalidated.
                host.updateCursor(false, 0, false);
            }
            return true;
        }
        return false;
    }
}
