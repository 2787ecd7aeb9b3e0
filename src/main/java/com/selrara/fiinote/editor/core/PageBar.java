/*
 * Drives the page strip shown over the note editor. The pages of the current note are the overlay
 * items of its body, and rebuildThumbs gives each one a thumbnail in a panel that initViews
 * inflates on first use. Opening a page either loads a named page through the activity or animates
 * the editor's scroller to frame the item's rectangle. Framing a page schedules the auto-play
 * message, which calls nextPage again. The selected index, the thumbnail array and the recycled
 * pool are shared state, and rebuildThumbs must refresh them after any insert or delete.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.canvas.element.Marker;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.wxapi.InputHost;
import com.wallet.univer.R;

import java.util.LinkedList;

public final class PageBar
{
    final FiiNoteBase activity;
    final Editor editor;
    /**
     * Null until initViews inflates it; setSelectedIndex, hidePanel, isShowing and rebuildThumbs
     * check for that.
     */
    View panel;
    /**
     * True while the hide animation runs, during which isShowing reports false.
     */
    boolean animating;
    private View emptyHint;
    private LinearLayout thumbStrip;
    /**
     * Page name kept by the first reset so that openSavedPage can return to it; exit clears it.
     */
    public String savedPageName;
    public boolean visible = true;
    ImageView visibilityButton;
    private ImageView zoomButton;
    ImageView backButton;
    private ImageView menuButton;
    /**
     * Cleared by show and set by the first back press. While it is set and the panel shows,
     * getAvailableHeight subtracts the panel height.
     */
    public boolean backMode;
    /**
     * Holds one view per overlay item and is null when the note has no pages.
     */
    private PageThumbView[] thumbs;
    /**
     * Holds views detached by rebuildThumbs; createThumb reuses them before building new ones.
     */
    private LinkedList<PageThumbView> recycledThumbs = new LinkedList();
    /**
     * -1 means no selection, so nextPage from -1 opens page 0.
     */
    public int selectedIndex = -1;

    /**
     * Message 1 is the auto-play tick, and it is removed before each reschedule so only one stays
     * pending.
     */
    Handler autoPlayHandler = new AutoPlayHandler(this);

    private View.OnClickListener thumbClickListener = new PageClickListener(this);

    public PageBar(InputHost inputHost, Editor editor)
    {
        // activity stays null for a host that is not a FiiNoteBase.
        this.activity = (inputHost instanceof FiiNoteBase) ? (FiiNoteBase) inputHost
                : null;
        this.editor = editor;
    }

    /**
     * Returns the smaller of the width and height ratios. Content width is at least the layer
     * cache minimum and the view width. Content height is the layout height (10 dp when there is
     * no layout), raised to the cache minimum unless only part of the text is visible and the note
     * is not at its end. Example: 1000 over 2000 gives 0.5 and 1500 over 1000 gives 1.5, so the
     * result is 0.5.
     */
    private float fitScale(int width, int height)
    {
        final float h;
        final float w = Math.max(editor.layerCache.minWidth(),
                activity.viewWidth);

        Layout localLayout = editor.getLayout();

        if (AppSettings.currentNote != null
                && AppSettings.currentNote.text != AppSettings.currentNote.visibleText)
            h = height
                    / (AppSettings.currentNote.atEnd ? Math.max(
                            editor.layerCache.minHeight(),
                            localLayout == null ? AppSettings.density * 10F
                                    : localLayout.getHeight())
                            : (localLayout == null ? AppSettings.density * 10F
                                    : localLayout.getHeight()));
        else
            h = height
                    / Math.max(editor.layerCache.minHeight(), localLayout == null ? AppSettings.density * 10F
                            : localLayout.getHeight());

        final float w2 = width / w;
        return h < w2 ? h : w2;
    }

    /**
     * Reuses the last recycled view if there is one; otherwise it builds a 40 by 50 scaled view
     * with the shared click listener. Either way the view gets the index, is appended and is
     * deselected.
     */
    private PageThumbView createThumb(LinearLayout parent, int index)
    {
        PageThumbView thumb;
        if (recycledThumbs.isEmpty())
        {
            thumb = new PageThumbView(activity);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    (int) (40F * AppSettings.scale), (int) (50F * AppSettings.scale));
            param.gravity = Gravity.CENTER_VERTICAL;
            thumb.setLayoutParams(param);
            thumb.setBackgroundResource(R.drawable.document_image);
            thumb.setOnClickListener(thumbClickListener);
        }
        else
        {
            thumb = recycledThumbs.removeLast();
        }
        thumb.setIndex(index);
        parent.addView(thumb);
        thumb.setSelected(false);

        return thumb;
    }

    /**
     * -1 stands for the last page, which is loaded only if it has text. A page with text is loaded
     * by name, while a page without text is framed over one second and reschedules auto-play. An
     * index at or past the count only changes the selection.
     */
    final void openPage(int index)
    {
        if (index == -1)
        {
            if (AppSettings.currentNote.body.overlay.count > 0)
            {
                setSelectedIndex(AppSettings.currentNote.body.overlay.count - 1);
                String pageName = AppSettings.currentNote.body.overlay.items[AppSettings.currentNote.body.overlay.count - 1].text;
                if (pageName != null && (activity instanceof FiiNote))
                    ((FiiNote) activity).loadPage(pageName, true, false, false);
            }
        }
        else
        {
            setSelectedIndex(index);
            if (index < AppSettings.currentNote.body.overlay.count)
            {
                String pageName = AppSettings.currentNote.body.overlay.items[index].text;
                if (pageName != null)
                {
                    if (activity instanceof FiiNote)
                        ((FiiNote) activity).loadPage(pageName, true, false,
                                false);
                }
                else
                {
                    scrollToRect(AppSettings.currentNote.body.overlay.items[index].rect, AppSettings.currentNote.scaleFactor(activity.viewWidth), 1000);
                    scheduleAutoPlay();
                }
            }
        }
    }

    /**
     * With no saved page, or when it is already open, switches to mode 6, clears the selection and
     * fits the zoom; otherwise it loads the saved page.
     */
    private void openSavedPage()
    {
        if (savedPageName == null
                || savedPageName.equals(AppSettings.currentNote.pageName))
        {
            activity.setMode(6, false);
            setSelectedIndex(-1);
            animateToFit();
        }
        else
        {
            if (activity instanceof FiiNote)
                ((FiiNote) activity).loadPage(savedPageName, true, false,
                        false);
        }
    }

    /**
     * Animates the scroll back to the origin at the fit zoom over one second, skipping the
     * animation when the zoom is already within 0.01. It still redraws and reschedules auto-play.
     */
    private void animateToFit()
    {
        final float fit = getFitZoom();
        if (Math.abs(fit - editor.zoom) > 0.01)
        {
            editor.mScroller.startScroll(editor.getScrollX() * editor.zoom,
                    editor.getScrollY() * editor.zoom, editor.zoom,
                    -editor.getScrollX() * editor.zoom, -editor.getScrollY()
                            * editor.zoom, fit - editor.zoom, 1000);
        }
        editor.invalidate();
        scheduleAutoPlay();
    }

    /**
     * Same ratio as fitScale but for a given document, over the screen width less 14 dp on each
     * side. For example, a 1080 px screen at density 3 gives 996. fallback is the least content
     * height, so an empty or null document divides by it.
     */
    public final float computeFitZoom(NoteDocument doc, float fallback)
    {
        final int height = getAvailableHeight();
        final int width = AppSettings.screenWidth
                - ((int) (14F * AppSettings.density)) * 2;

        // scaled content extent, clamped to the pages' bounds; -Float.MAX_VALUE marks an unset bound
        float bx1 = 0;
        float by2 = 0;
        if (activity != null && doc != null)
        {
            final float sf = doc.scaleFactor(activity.viewWidth);
            float padv = doc.computePadding() * AppSettings.density;

            // With no X extent, minT starts at -padv, so padv + minT is 0 until the pages' right
            // edge raises it.
            float minT = doc.body.maxX == -Float.MAX_VALUE ? -padv : doc.body.maxX;
            if (minT < doc.body.overlay.maxRight) minT = doc.body.overlay.maxRight;

            bx1 = (padv + minT) * sf;
            by2 = (doc.body.maxY == -Float.MAX_VALUE ? 0 : doc.body.maxY);
            if (by2 < doc.body.overlay.maxBottom) by2 = doc.body.overlay.maxBottom;
            by2 *= sf;
        }

        float w = Math.max(bx1, activity.viewWidth);
        float h = height / Math.max(by2, fallback);
        final float w2 = width / w;
        return h < w2 ? h : w2;
    }

    /**
     * Centers the view on note point (x, y) at the fit scale in mode 6 and at 1 otherwise. The
     * note padding is added horizontally, and half the view is subtracted so the point lands
     * mid-screen.
     */
    public final void scrollToPoint(final float x, final float y, float scale, int duration)
    {
        float fs = activity.editMode == 6 ? fitScale(activity.viewWidth, activity.viewHeight) : 1F;
        float scrollX = x * scale + AppSettings.currentNote.computePadding() * AppSettings.density * scale - activity.viewWidth / 2 / fs;
        float scrollY = y * scale - activity.viewHeight / 2 / fs;

        editor.mScroller.startScroll(editor.getScrollX() * editor.zoom, editor.getScrollY() * editor.zoom, editor.zoom, scrollX * fs - editor.getScrollX() * editor.zoom, scrollY * fs - editor.getScrollY() * editor.zoom, fs - editor.zoom, duration);
        editor.invalidate();
    }

    /**
     * Before the panel exists, only the index is stored. Afterwards, the new thumbnail is
     * highlighted only while auto-play is not paused, and out-of-range values such as -1 highlight
     * nothing.
     */
    public final void setSelectedIndex(int index)
    {
        if (panel == null)
        {
            this.selectedIndex = index;
            return;
        }
        if (thumbs != null && this.selectedIndex >= 0 && this.selectedIndex < thumbs.length)
            thumbs[this.selectedIndex].setSelected(false);

        this.selectedIndex = index;
        if (!AppSettings.getSettings(activity).autoPlayPaused)
        {
            if (thumbs != null && this.selectedIndex >= 0 && this.selectedIndex < thumbs.length)
                thumbs[this.selectedIndex].setSelected(true);
        }
    }

    /**
     * Pads bounds by 12 dp in width and by 12 dp above and below, then fills the view along the
     * tighter axis and centers along the other. Example: for a view 1000 by 2000 and a padded box
     * 500 by 500, 2000*500/500 = 2000 > 1000, so width governs.
     */
    public final void scrollToRect(RectF bounds, float scale, int duration)
    {
        float w = bounds.width() + 12F * AppSettings.density;
        float h = bounds.height() + 12F * AppSettings.density * 2F;

        float scrollX, scrollY, fs;
        if (activity.viewHeight * w / h > activity.viewWidth)
        {
            fs = activity.viewWidth / (w * scale);
            scrollX = bounds.left * scale + AppSettings.currentNote.computePadding() * AppSettings.density * scale;
            scrollY = (bounds.top - 12F * AppSettings.density) * scale - (activity.viewHeight / 2 - h * activity.viewWidth / w / 2F) / fs;
        }
        else
        {
            fs = activity.viewHeight / (h * scale);
            scrollX = bounds.left * scale + AppSettings.currentNote.computePadding() * AppSettings.density * scale - (activity.viewWidth / 2 - w * activity.viewHeight / h / 2F) / fs;
            scrollY = (bounds.top - 12F * AppSettings.density) * scale;
        }

        editor.mScroller.startScroll(editor.getScrollX() * editor.zoom, editor.getScrollY() * editor.zoom, editor.zoom, scrollX * fs - editor.getScrollX() * editor.zoom, scrollY * fs - editor.getScrollY() * editor.zoom, fs - editor.zoom, duration);
        editor.invalidate();
    }

    /**
     * Cancels any running animation first so that it cannot overlap the hide. An animated hide
     * shrinks the panel over 70 ms, and HideAnimationListener sets the end state.
     */
    public final void hidePanel(boolean animated)
    {
        if (panel == null || panel.getVisibility() == View.GONE)
            return;
        if (Build.VERSION.SDK_INT >= 8)
        {
            Animation anim = panel.getAnimation();
            if (anim != null)
            {
                anim.cancel();
            }
            this.animating = false;
        }
        if (animated)
        {
            animating = true;
            Animation animation = new ScaleAnimation(1.0F, 1.0F, 1.0F, 0.0F);
            animation.setDuration(70L);
            panel.startAnimation(animation);
            animation.setAnimationListener(new HideAnimationListener(this));
        }
        else
        {
            backButton.setImageResource(R.drawable.abc_ic_arrow_drop_right_black_24dp);
            panel.setVisibility(View.GONE);
            animating = false;
            editor.invalidate();
        }
    }

    /** Scrolls the page up by most of a screen. */
    public final void scrollUp()
    {
        // The distance is capped at the current zoomed scroll, so the view stops at the top.
        editor.mScroller.startScroll((int) (editor.getScrollX() * editor.zoom), (int) (editor.getScrollY() * editor.zoom),
                0, -(int) Math.min(activity.viewHeight * 0.9F, editor.getScrollY() * editor.zoom));
        editor.invalidate();
    }

    /**
     * With next, scrolls the page down by most of a screen; otherwise it goes back to the top,
     * as before the page is turned.
     */
    public final void scrollDown(boolean next)
    {
        if (next)
        {
            editor.mScroller.startScroll((int) (editor.getScrollX() * editor.zoom), (int) (editor.getScrollY() * editor.zoom),
                    0, (int) (activity.viewHeight * 0.9F));
            editor.invalidate();
        }
        else editor.scrollTo(editor.getScrollX(), 0);
    }

    /** Hides the page bar when it shows, shows it otherwise. */
    public final void toggle()
    {
        if (isShowing()) hidePanel(true);
        else show();
    }

    public final boolean isShowing()
    {
        return panel != null && !animating && panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Maps the padded box to screen pixels and checks, within 20 dp, whether it already fills the
     * view's width or height. If so, it also checks that the box starts at the matching edge and
     * fits along the other axis.
     */
    public final boolean isNearEdge(RectF bounds, float scale)
    {
        final float margin = 20F * AppSettings.density;

        float left = (bounds.left * scale - editor.getScrollX() + AppSettings.currentNote.computePadding() * AppSettings.density * scale) * editor.zoom;
        float top = ((bounds.top - 12F * AppSettings.density) * scale - editor.getScrollY()) * editor.zoom;
        float w = (bounds.width() + 12F * AppSettings.density) * scale * editor.zoom;
        float h = (bounds.height() + 12F * AppSettings.density * 2F) * scale * editor.zoom;

        if (Math.abs(activity.viewWidth - w) < margin)
        {
            return Math.abs(left) < margin && (top > -margin ? top + h < margin + activity.viewHeight : editor.getScrollY() <= 0);
        }
        else if (Math.abs(activity.viewHeight - h) < margin)
        {
            return Math.abs(top) < margin && (left > -margin ? left + w < margin + activity.viewWidth : editor.getScrollX() <= 0);
        }

        return false;
    }

    /**
     * Rebuilds the thumbnails on every call and hides the hint panel and the quick bar. The grow
     * animation and the back-mode reset run only when the panel was not visible.
     */
    public final void show()
    {
        initViews();
        rebuildThumbs();
        panel.clearAnimation();
        animating = false;
        if (editor.hintPanel != null)
            editor.hintPanel.hide(false);
        if (activity instanceof FiiNote)
            ((FiiNote) activity).quickBar.setVisible(false);

        if (panel.getVisibility() != View.VISIBLE)
        {
            this.backMode = false;
            Animation anim = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F);
            anim.setDuration(70);
            panel.startAnimation(anim);
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prepares the bar for the current note. savedPageName is set only while it is null, so it
     * keeps the first page name until exit.
     */
    public final void reset()
    {
        initViews();
        rebuildThumbs();
        if (AppSettings.currentNote.body.overlay.count > 0)
            activity.showMessage(R.string.doc_pages_enabled, 1);

        visibilityButton.setVisibility(AppSettings.currentNote.body.overlay.count > 0 ? View.VISIBLE : View.GONE);
        menuButton.setImageResource(R.drawable.tab_list);
        visible = true;
        visibilityButton.setSelected(true);
        editor.layerCache.clear();
        editor.invalidate();

        if (activity instanceof FiiNote)
        {
            ((FiiNote) activity).drawerController.drawerTop.setVisibility(View.GONE);
            ((FiiNote) activity).drawerController.drawerBottom.setVisibility(View.GONE);
            ((FiiNote) activity).relayout();
            ((FiiNote) activity).setToolbarVisible(true);
            ((FiiNote) activity).editor.invalidate();
        }
        zoomButton.setImageResource(R.drawable.back_to_text);

        animateToFit();
        setSelectedIndex(-1);
        if (savedPageName == null)
            savedPageName = AppSettings.currentNote.pageName;
    }

    /**
     * Recycles every current thumbnail and creates one per overlay item. A last item with text
     * gets index -1, so tapping it takes openPage's -1 path. Example: with three items and the
     * last one named, the indices are 0, 1 and -1.
     */
    public final void rebuildThumbs()
    {
        if (panel == null || AppSettings.currentNote == null)
            return;
        int childCount = thumbStrip.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = thumbStrip.getChildAt(i);
            recycledThumbs.addLast((PageThumbView) child);
        }
        thumbStrip.removeAllViews();

        if (AppSettings.currentNote.body.overlay.count > 0)
        {
            thumbs = new PageThumbView[AppSettings.currentNote.body.overlay.count];

            int i = 0;
            for (; i < AppSettings.currentNote.body.overlay.count - 1; i++)
                thumbs[i] = createThumb(thumbStrip, i);

            if (AppSettings.currentNote.body.overlay.items[i].text == null)
                thumbs[i] = createThumb(thumbStrip, i);
            else
                thumbs[i] = createThumb(thumbStrip, -1);

            emptyHint.setVisibility(View.INVISIBLE);
        }
        else
        {
            thumbs = null;
            emptyHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In back mode the panel stays up; hidePanel still hides it directly.
     */
    public final void hideWithAnimation()
    {
        if (backMode)
            return;
        hidePanel(true);
    }

    protected final void advanceIfReady()
    {
        if (AppSettings.currentNote != null)
            nextPage();
    }

    /**
     * Returns false past the last page or when there are no thumbnails, after a FiiNote activity
     * switches to mode 0 or another activity returns to the saved page.
     */
    public final boolean nextPage()
    {
        boolean ok = true;
        if (thumbs == null || selectedIndex + 1 == thumbs.length)
        {
            if (activity instanceof FiiNote)
                activity.setMode(0, true);
            else
                openSavedPage();
            ok = false;
        }
        else
        {
            openPage(selectedIndex + 1);
        }
        return ok;
    }

    public final void previousPage()
    {
        // From the first page or with no selection, returns to the saved page instead of wrapping
        // around.
        if (selectedIndex <= 0)
            openSavedPage();
        else
            openPage(selectedIndex - 1);
    }

    public final void firstPage()
    {
        openPage(0);
    }

    /** The page counter shows or hides the thumbnails of all pages. */
    public final void showPageIndex()
    {
        toggle();
    }

    public final void addPage()
    {
        insertPage(AppSettings.currentNote.body.overlay.count);
    }

    public final void insertPageAbove()
    {
        // With no selection, the new page goes first.
        insertPage(Math.max(selectedIndex, 0));
    }

    public final void insertPageBelow()
    {
        // With no selection (-1), this inserts at 0 as well.
        insertPage(selectedIndex + 1);
    }

    /**
     * Inserts a page at index, framing the part of the note the view shows, and selects it. An
     * index past the page count adds it at the end.
     */
    private void insertPage(int index)
    {
        float scale = AppSettings.currentNote.scaleFactor(activity.viewWidth);
        Marker page = new Marker();
        // Gives the visible area in note units: scroll divided by the scale factor, minus the
        // padding. Example: a scroll of 300 at scale 2 with no padding gives a left edge of 150.
        page.rect.left = editor.getScrollX() / scale - AppSettings.currentNote.computePadding() * AppSettings.density;
        page.rect.top = editor.getScrollY() / scale;
        page.rect.right = page.rect.left + activity.viewWidth / editor.zoom / scale;
        page.rect.bottom = page.rect.top + activity.viewHeight / editor.zoom / scale;
        index = Math.min(index, AppSettings.currentNote.body.overlay.count);
        activity.getEditorMode().beginChange();
        AppSettings.currentNote.body.overlay.insertAt(page, index);
        AppSettings.currentNote.body.markDirty(AppSettings.currentNote);
        // Runs before setSelectedIndex so that the thumbnail array matches the new count.
        rebuildThumbs();
        setSelectedIndex(index);
    }

    /** Deletes the selected page; without a selection nothing happens. */
    public final void deletePage()
    {
        if (selectedIndex < 0 || selectedIndex >= AppSettings.currentNote.body.overlay.count)
            return;
        activity.getEditorMode().beginChange();
        AppSettings.currentNote.body.overlay.removeAt(selectedIndex);
        AppSettings.currentNote.body.markDirty(AppSettings.currentNote);
        rebuildThumbs();
        setSelectedIndex(-1);
    }

    /**
     * Subtracts the panel's measured height only when back mode is on and the panel fully shows.
     */
    public final int getAvailableHeight()
    {
        int h = AppSettings.screenHeight;
        if (backMode && isShowing())
        {
            int barH = panel.getMeasuredHeight();
            h -= barH;
        }
        return h;
    }

    public final float getFitZoom()
    {
        return fitScale(
                AppSettings.screenWidth
                        - ((int) (14F * AppSettings.density)) * 2,
                getAvailableHeight());
    }

    /**
     * Inflates the panel from its stub, looks up its views and wires each button to its listener.
     * Once panel is set, later calls do nothing.
     */
    private void initViews()
    {
        if (panel == null)
        {
            ViewStub toInflate = (ViewStub) activity.findViewById(R.id.page_view_stub);
            ViewInflater.inflate2(toInflate, R.layout.note_page_panel);

            panel = activity.findViewById(R.id.note_page_panel);

            emptyHint = activity.findViewById(R.id.text_empty_hint);
            thumbStrip = (LinearLayout) activity.findViewById(R.id.note_thumb_strip);
            visibilityButton = (ImageView) activity.findViewById(R.id.show_thumb_button);
            visibilityButton.setOnClickListener(new VisibilityClickListener(this));
            visibilityButton.setSelected(visible);
            zoomButton = (ImageView) activity.findViewById(R.id.page_mode_button);
            if (!(activity instanceof FiiNote))
                zoomButton.setVisibility(View.GONE);
            zoomButton.setOnClickListener(new ZoomClickListener(this));

            backButton = (ImageView) activity.findViewById(R.id.gone_button);
            backButton.setOnClickListener(new BackClickListener(this));
            menuButton = (ImageView) activity.findViewById(R.id.document_button);
            menuButton.setOnClickListener(new MenuClickListener(this));
        }
    }

    /**
     * Replaces any pending tick with one delayed by the entry at autoPlayIndex; index 0 or a
     * paused state schedules nothing.
     */
    private void scheduleAutoPlay()
    {
        if (!AppSettings.getSettings(activity).autoPlayPaused && AppSettings.getSettings(activity).autoPlayIndex != 0)
        {
            autoPlayHandler.removeMessages(1);
            autoPlayHandler.sendEmptyMessageDelayed(1, AppSettings.autoPlayDelays[AppSettings.getSettings(activity).autoPlayIndex]);
        }
    }

    /**
     * Stops auto-play and forgets the saved page, and changes views only if the panel was
     * inflated. A zoom below 1 is reset to 1, followed by a move and a relayout.
     */
    public final void exit()
    {
        autoPlayHandler.removeMessages(1);
        savedPageName = null;
        if (panel != null)
        {
            menuButton.setImageResource(R.drawable.toolbar_doc);
            visibilityButton.setVisibility(View.GONE);
            if (AppSettings.currentNote != null)
            {
                editor.layerCache.clear();
            }

            if (activity instanceof FiiNote)
                ((FiiNote) activity).drawerController.drawerTop.setVisibility(View.VISIBLE);
            if (!AppSettings.getSettings(activity).keepOpen)
                activity.setToolbarVisible(false);

            zoomButton.setImageResource(R.drawable.game_thumb);
            if (editor.zoom < 1F)
            {
                editor.zoom = 1F;
                editor.move(0, 0, true);
                activity.relayout();
            }
        }
    }
}
