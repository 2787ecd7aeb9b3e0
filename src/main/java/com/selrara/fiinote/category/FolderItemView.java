/*
 * Recyclable list row showing one item with a titled icon, a one-line subtitle and a trailing
 * action icon. The constructor builds the view tree once. Each bind method then resets padding,
 * title, subtitle and expanded state, so a reused row carries nothing over from its previous item.
 * bindFolder serves folder rows with a nesting level, bindSelected serves a path entry, and
 * bindDated serves an arbitrary titled entry. Rows are visited through accept as RowElements, and
 * parentItem links a row back to its owning FolderRowView when it has one.
 */
package com.selrara.fiinote.category;

import android.graphics.Color;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

import java.util.Date;

public final class FolderItemView extends LinearLayout implements RowElement {
    @Override
    public void accept(RowVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Expanded rows reveal the action icon and recolour the title. Collapsed rows hide the icon
     * with GONE, so it takes no width, and reset the title to black. Every bind method calls this
     * with false.
     */
    public void setExpanded(boolean expanded) {
        if(expanded) {
            this.actionIcon.setVisibility(View.VISIBLE);
            this.titleView.setTextColor(-16738676);
        } else {
            this.actionIcon.setVisibility(View.GONE);
            this.titleView.setTextColor(Color.BLACK);
        }

    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Kept in a field as well as passed on, so other code can read which listener this row was
        // given.
        this.longClickListener = listener;
        super.setOnLongClickListener(listener);
    }

    public TextView titleView;
    public TextView subtitleView;
    public ImageView actionIcon;
    private int indent;
    public FolderItemView(Context context) {
        super(context);


        // Rows inside HomeActivity are shifted right by 32dp. The value is fixed at construction,
        // since the host context does not change.
        indent=(context instanceof HomeActivity)?(int) (32* AppSettings.density): 0;

        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.setBackgroundResource(R.drawable.link_background);
        this.setClickable(true);
        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(params);


        LinearLayout textColumn = new LinearLayout(context);
        params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1.0F;
        params.gravity= Gravity.CENTER_VERTICAL;
        textColumn.setLayoutParams(params);
        textColumn.setOrientation(VERTICAL);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, LayoutParams.WRAP_CONTENT);
        this.titleView = new TextView(context);
        this.titleView.setLayoutParams(lineParams);
        // Text sizes are set on the Paint in pixels scaled by density, so they are independent of
        // the user's font-scale setting.
        this.titleView.getPaint().setTextSize(14.0F * AppSettings.density);

        this.subtitleView = new TextView(context);
        this.subtitleView.getPaint().setTextSize(12.0F * AppSettings.density);

        this.subtitleView.setLayoutParams(lineParams);

        this.subtitleView.setTextColor(-8355712);
        this.subtitleView.setSingleLine();
        // Marquee scrolling only runs while the view is selected. bindSelected turns that on; the
        // other binds leave a plain ellipsized line.
        this.subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Limits the scroll to three passes before it stops.
        this.subtitleView.setMarqueeRepeatLimit(3);

        textColumn.addView(this.titleView);
        textColumn.addView(this.subtitleView);

        this.actionIcon = new ImageView(context);
        this.actionIcon.setBackgroundResource(R.drawable.link_background);
        params = new LinearLayout.LayoutParams((int)(45.0F * AppSettings.density), -1);
        this.actionIcon.setPadding((int)(6.0F * AppSettings.density), 0, 0, 0);
        this.actionIcon.setLayoutParams(params);
        this.actionIcon.setScaleType(ImageView.ScaleType.CENTER);
        this.actionIcon.setImageResource(R.drawable.ic_folder_action);
        this.actionIcon.setOnClickListener(new ActionIconClickListener(this));

        this.addView(textColumn);
        this.addView(this.actionIcon);
    }

    public FolderItemView bindFolder(final String titleText, final long timestamp, int icon, int count, final int level, int width, FolderRowView parentItem) {

        this.parentItem = parentItem;
        // Left padding is indent plus 16dp per level. The dp value is truncated before
        // multiplying, so at density 1.5 level 3 outside HomeActivity gives 24*3 = 72px.
        this.setPadding(indent+(int)(16.0F* AppSettings.density)*level, (int)(6.0F*AppSettings.density), 0, (int)(6.0F*AppSettings.density));

        // The leading U+FFFC object-replacement character is a placeholder that RowIconSpan covers
        // (span 0..1) to draw the icon before the title.
        final String s = "\uFFFC"+titleText;
        final SpannableStringBuilder sb = new SpannableStringBuilder(s);
        sb.setSpan(new RowIconSpan(icon), 0, 1, 33);

        this.titleView.setText(sb);
        this.setExpanded(false);

        String subtitle =null;
        // Count 0 leaves subtitle null here. The short-circuit below then replaces it before
        // measureText could see null.
        if(count==0) {
            // no count, no date
        }
        else {
            subtitle = this.getContext().getString(R.string.notes_count_format).replace("%s", String.valueOf(count));

            subtitle += ", " + getContext().getString(R.string.modified_format).replace("%2",AppSettings.dateFormat.format(new Date(timestamp)));

        }

        // Falls back to the count alone when the full subtitle would not fit. E.g. width 1000 at
        // density 2 allows (1000-40)*0.62 - 168 = 427.2px.
        if(count == 0 || this.subtitleView.getPaint().measureText(subtitle) > (width - 20 * AppSettings.density) * 0.62F - 84.0F*AppSettings.density) {
            subtitle = this.getContext().getString(R.string.notes_count_format).replace("%s", String.valueOf(count));
        }

        this.subtitleView.setText(subtitle);
        // Indents the subtitle by the title font's ascent plus 7dp, so it starts roughly under the
        // title text rather than under the icon.
        this.subtitleView.setPadding((int)(-this.titleView.getPaint().getFontMetricsInt().ascent + AppSettings.density * 7.0F), 0, 0, 0);

        return this;
    }


    public FolderItemView bindSelected(String path, FolderRowView parentItem) {

        this.parentItem = parentItem;
        this.setPadding(indent+(int)(16.0F* AppSettings.density)*1, (int)(6.0F*AppSettings.density), 0, (int)(6.0F*AppSettings.density));

        String label = path;
        // Titles longer than 12 characters are cut to 10 plus "...", e.g. a 15-character path
        // becomes 13 characters. The full path still appears in the subtitle.
        if(label.length()>12) {
            label = label.substring(0,10)+"...";
        }

        final String s = "\uFFFC"+label;
        final SpannableStringBuilder sb = new SpannableStringBuilder(s);
        sb.setSpan(new RowIconSpan(), 0, 1, 33);
        this.titleView.setText(sb);

        this.setExpanded(false);
        this.subtitleView.setText(path);

        this.subtitleView.setPadding((int)(8.0F*AppSettings.density + AppSettings.density * 11), 0, 0, 0);

        // Selecting the subtitle starts the marquee, so a long path scrolls.
        this.subtitleView.setSelected(true);

        return this;
    }

    public FolderRowView parentItem = null;
    public FolderItemView bindDated(CharSequence title, long timestamp, int count, int width) {

        // Dated rows never belong to a FolderRowView, so any parent left by an earlier bind is
        // dropped.
        this.parentItem = null;
        this.setPadding(indent+(int)(16.0F* AppSettings.density)*1, (int)(6.0F*AppSettings.density), 0, (int)(6.0F*AppSettings.density));

        final SpannableStringBuilder sb = new SpannableStringBuilder(title);
        // The placeholder is inserted into a copy of the given title, so spans already on the
        // title are kept and shifted by one character.
        sb.insert(0, "\uFFFC");
        sb.setSpan(new RowIconSpan(), 0, 1, 33);
        
        this.titleView.setText(sb);
        this.setExpanded(false);


        String subtitle;
        if(count==0) {
            subtitle = this.getContext().getString(R.string.notes_count_format).replace("%s", String.valueOf(count));
        } else {
            subtitle = this.getContext().getString(R.string.notes_count_format).replace("%s", String.valueOf(count)) + ", "+this.getContext().getString(R.string.modified_format).replace("%2",AppSettings.dateFormat.format(new Date(timestamp)));
        }

        if(count == 0 || this.subtitleView.getPaint().measureText(subtitle) > (width - 20 * AppSettings.density) * 0.62F - 84*AppSettings.density) {
            subtitle = this.getContext().getString(R.string.notes_count_format).replace("%s", String.valueOf(count));
        }

        this.subtitleView.setText(subtitle);
        this.subtitleView.setPadding((int)(8.0F*AppSettings.density + AppSettings.density * 11), 0, 0, 0);


        return this;
    }

    View.OnLongClickListener longClickListener;

}
