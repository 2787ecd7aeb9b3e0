/*
 * Drives a bar, inflated lazily from a view stub, that shows a line of text with optional OK and
 * cancel buttons. The bar is tagged with the id of whoever showed it. Hide calls other than hide()
 * act only when their id matches currentId, so one caller cannot hide another's bar. Button labels
 * get background spans and widths fitted to their text. A scale-in animation plays only when the
 * bar was not toggled in the last 2 seconds. Hiding makes the container invisible and keeps the
 * views.
 */
package com.selrara.fiinote.editor.topmenu;

import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class SplitActionBar {
    public static final BackgroundColorSpan highlightSpan;
    public static final BackgroundColorSpan normalSpan;
    public static final BackgroundColorSpan okSpan;
    private static final BackgroundColorSpan cancelSpan;
    private static final BackgroundColorSpan titleSpan;
    public TextView mainTextView;
    public TextView okView;
    public TextView cancelView;
    /**
     * Set from the addOk argument of show; collapseIfExpanded hides only while it is true, and
     * collapse clears it.
     */
    public boolean expanded;
    /**
     * Id of the request now shown, 0 initially and after a collapse; getActiveId reports it only
     * while the container is visible, else -1.
     */
    public int currentId;
    private ViewGroup container;
    private final FiiNoteBase host;
    /**
     * Time of the last hide, or of a show over a visible bar; a rebuild more than 2000 ms after it
     * plays the scale-in animation.
     */
    private long lastToggleTime = 0L;
    /**
     * Run by performAction instead of collapsing; set only when the OK or cancel label passed to
     * show is the titleText builder itself.
     */
    private View.OnClickListener currentClick;
    public SpannableStringBuilder titleText;
    public SpannableStringBuilder okText;
    public SpannableStringBuilder cancelText;
    /**
     * Given to the OK and cancel buttons when show receives no click listener for them.
     */
    public View.OnClickListener defaultClickListener;

    static {
        titleSpan = new BackgroundColorSpan(-858993460);
        okSpan = new BackgroundColorSpan(-858993460);
        cancelSpan = new BackgroundColorSpan(-858993460);
        normalSpan = new BackgroundColorSpan(-858993460);
        highlightSpan = new BackgroundColorSpan(-6785);
    }

    public SplitActionBar(FiiNoteBase editor) {
        this.defaultClickListener = new MenuItemClickListener2(this);
        this.host = editor;
        this.titleText = new SpannableStringBuilder(editor.getString(R.string.title_notes));
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text added at either end does not take
        // the span.
        this.titleText.setSpan(titleSpan, 0, this.titleText.length(), 33);
        this.okText = new SpannableStringBuilder(editor.getString(android.R.string.ok));
        this.okText.setSpan(okSpan, 0, this.okText.length(), 33);
        this.cancelText = new SpannableStringBuilder(editor.getString(android.R.string.cancel));
        this.cancelText.setSpan(cancelSpan, 0, this.cancelText.length(), 33);
    }

    public final int getActiveId() {
        return container != null && container.getVisibility() == View.VISIBLE ? currentId : -1;
    }

    /**
     * Runs currentClick with a null view when one is set; otherwise hides the bar only if type
     * matches currentId.
     */
    public final void performAction(int type) {
        if (currentClick != null) {
            currentClick.onClick(null);
        } else {
            collapse(type);
        }

    }

    /**
     * The first call inflates the views; later calls reuse them. Repeating the id now shown
     * refreshes only the text, except for ids 0 and 10. Any other id rebuilds the labels,
     * listeners, widths and margins. singleLine and textClick take effect only on a rebuild.
     */
    public final void show(CharSequence text, CharSequence okLabel, View.OnClickListener okClick,
                           CharSequence cancelLabel, View.OnClickListener cancelClick, View.OnClickListener textClick,
                           boolean showOk, boolean showCancel, boolean addOk, int id, boolean highlight, boolean singleLine) {
        if (container == null) {
            ViewInflater.inflate2((ViewStub) host.findViewById(R.id.split_action_bar), R.layout.pannel_spread);
            container = (ViewGroup) host.findViewById(R.id.spacer);
            mainTextView = (TextView) host.findViewById(R.id.src_atop);
            okView = (TextView) host.findViewById(R.id.spread_inside);
            cancelView = (TextView) host.findViewById(R.id.spread);
        }

        // A show over a visible bar counts as a toggle, which suppresses the scale-in animation
        // below.
        if (container.getVisibility() == View.VISIBLE) {
            lastToggleTime = System.currentTimeMillis();
        }

        // Buttons start at 60 dp; a shown button widens to its label's text width but never past a
        // third of the shorter screen side.
        float okWidth = 60.0F * AppSettings.density;
        float cancelWidth = AppSettings.density * 60.0F;
        // The same bar is already shown: only the text is refreshed
        if (id != 0 && currentId == id && currentId != 10) {
            SpannableStringBuilder str = text instanceof SpannableStringBuilder ? (SpannableStringBuilder) text
                    : new SpannableStringBuilder(text);
            // 65569 is 33 plus 1 << 16: exclusive at both ends with span priority 1. A
            // SpannableStringBuilder passed in gets the span itself rather than a copy.
            str.setSpan(highlight ? highlightSpan : normalSpan, 0, str.length(), 65569);
            mainTextView.setText(str);
        } else {
            mainTextView.setSingleLine(singleLine);
            currentClick = null;
            SpannableStringBuilder labelOk;
            if (showOk) {
                if (okLabel != null) {
                    if (okLabel instanceof SpannableStringBuilder) {
                        labelOk = (SpannableStringBuilder) okLabel;
                        // Only the identical titleText object links this click to performAction; a
                        // different builder with the same text does not.
                        if (labelOk == titleText) {
                            currentClick = okClick;
                        }
                    } else {
                        labelOk = new SpannableStringBuilder(okLabel);
                        labelOk.setSpan(okSpan, 0, labelOk.length(), 33);
                    }
                } else {
                    labelOk = okText;
                }

                okView.setText(labelOk);
                if (okClick != null) {
                    okView.setOnClickListener(okClick);
                } else {
                    okView.setOnClickListener(defaultClickListener);
                }

                okView.setVisibility(View.VISIBLE);
                // Example at density 2 on a 1080x1920 screen: a label measuring 90 px gets 120 px,
                // one measuring 500 px is capped at 360 px.
                okWidth = Math.min(Math.max(okView.getPaint().measureText(labelOk.toString()), okWidth),
                        Math.min(AppSettings.screenWidth, AppSettings.screenHeight) / 3);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) okView.getLayoutParams();
                params.width = (int) okWidth;
                okView.setLayoutParams(params);
            } else {
                okView.setVisibility(View.GONE);
            }

            SpannableStringBuilder labelCancel;
            if (showCancel) {
                if (cancelLabel != null) {
                    if (cancelLabel instanceof SpannableStringBuilder) {
                        labelCancel = (SpannableStringBuilder) cancelLabel;
                        if (labelCancel == titleText) {
                            currentClick = cancelClick;
                        }
                    } else {
                        labelCancel = new SpannableStringBuilder(cancelLabel);
                        labelCancel.setSpan(cancelSpan, 0, labelCancel.length(), 33);
                    }
                } else {
                    labelCancel = cancelText;
                }

                cancelView.setText(labelCancel);
                if (cancelClick != null) {
                    cancelView.setOnClickListener(cancelClick);
                } else {
                    cancelView.setOnClickListener(defaultClickListener);
                }

                cancelView.setVisibility(View.VISIBLE);
                cancelWidth = Math.min(Math.max(cancelView.getPaint().measureText(labelCancel.toString()),
                        cancelWidth), Math.min(AppSettings.screenWidth, AppSettings.screenHeight) / 3);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelView.getLayoutParams();
                params.width = (int) cancelWidth;
                cancelView.setLayoutParams(params);
            } else {
                cancelView.setVisibility(View.GONE);
            }

            // A hidden button still counts its 60 dp default here. Example at density 2 with both
            // hidden: 120 + 120 + 40 = 280 px right margin for the text.
            int totalWidth = (int) (okWidth + cancelWidth + 20.0F * AppSettings.density);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainTextView.getLayoutParams();
            params.rightMargin = totalWidth;
            mainTextView.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) okView.getLayoutParams();
            // Continuing that example, the OK button's left margin is -280 + 10 = -270 px.
            params.leftMargin = (int) ((float) (-totalWidth) + 5.0F * AppSettings.density);
            okView.setLayoutParams(params);
            SpannableStringBuilder str = text instanceof SpannableStringBuilder ? (SpannableStringBuilder) text
                    : new SpannableStringBuilder(text);
            str.setSpan(highlight ? highlightSpan : normalSpan, 0, str.length(), 65569);
            mainTextView.setText(str);
            if (textClick != null) {
                mainTextView.setClickable(true);
                mainTextView.setOnClickListener(textClick);
            } else {
                mainTextView.setClickable(false);
            }

            expanded = addOk;
            currentId = id;
            container.setVisibility(View.VISIBLE);
            mainTextView.setSelected(true);
            // Example: hidden 3 s ago, the bar scales in from its centre over 250 ms; hidden 1 s
            // ago, it appears at once.
            if (System.currentTimeMillis() - lastToggleTime > 2000L) {
                Animation anim = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                        Animation.RELATIVE_TO_SELF, 0.5F);
                anim.setDuration(250L);
                container.startAnimation(anim);
            }

            // Only a FiiNote host has a top menu, and its container is asked to lay out again
            // around the new bar.
            if (host instanceof FiiNote) {
                ((FiiNote) host).topMenu.container.requestLayout();
            }
        }

    }

    /**
     * Shows text with an OK button for duration ms, then hides it again unless another request
     * took the bar meanwhile.
     */
    public final void show(CharSequence text, View.OnClickListener okClick, int duration, boolean highlight) {
        show(text, null, okClick, null, null, null, true, false, false, 0, highlight, true);
        if (container != null) {
            // This variant always passes id 0, so the id handed to HideBarRunnable is 0.
            container.postDelayed(new HideBarRunnable(this, currentId), duration);
        }
    }

    /** The count of a line selection, shown as selected/total. */
    public final void setCount(int selected, int total) {
        // Id 14 without buttons; while it is shown, a new count only replaces the text, with no
        // rebuild or animation.
        show(selected + "/" + total, null, null, null, null, null, false, false, false, 14, false, true);
    }

    /**
     * Returns whether the bar was hidden, which happens only when type equals the id now shown.
     */
    public final boolean hide(int type) {
        return collapse(type);
    }

    /** Hides whatever the bar shows. */
    public final boolean hide() {
        return collapse(currentId);
    }

    public final void collapseIfExpanded() {
        if (expanded) {
            // Hides only a bar shown with id 0, and not while the host has its action bar pinned.
            collapse(0);
        }

    }

    public final boolean collapse(int type) {
        boolean collapsed = false;
        // Type 0 is refused while host.actionBarPinned is set, any other matching type hides;
        // INVISIBLE rather than GONE keeps the bar's layout space.
        if (container != null && currentId == type && (!host.actionBarPinned || type != 0)) {
            lastToggleTime = System.currentTimeMillis();
            container.setVisibility(View.INVISIBLE);
            currentId = 0;
            expanded = false;
            collapsed = true;
        }

        return collapsed;
    }

    public final void collapseIfActive() {
        // Acts only when a titleText-linked click is set, and then only through
        // collapseIfExpanded.
        if (currentClick != null) {
            collapseIfExpanded();
        }

    }

    public final int getHeight() {
        // Measured height from the last layout pass, or 0 when the bar is not inflated or not
        // visible.
        return container != null && container.getVisibility() == View.VISIBLE ? container.getMeasuredHeight() : 0;
    }
}
