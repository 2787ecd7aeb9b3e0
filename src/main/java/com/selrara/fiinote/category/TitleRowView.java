/*
 * Builds a clickable row with a title that fills the spare width and a smaller count at its right
 * end. The constructor creates both texts once; bind fills them and sets the indent for a nesting
 * level, so the same row can be bound again, and accept passes the row to a RowVisitor.
 */
package com.selrara.fiinote.category;

import com.wallet.univer.R;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.storage.AppSettings;

/**
 * The first row of a store's list, for all of its notes: a title and the number of notes.
 */
public final class TitleRowView extends LinearLayout implements RowElement {
    public final TextView titleText;
    private final TextView countText;
    private final int indent;

    public TitleRowView(Context context) {
        super(context);
        // Rows built in a HomeActivity get a fixed 32 dp base indent; any other context gets none.
        indent = (context instanceof HomeActivity) ? (int) (32 * AppSettings.density) : 0;
        setBackgroundResource(R.drawable.link_background);
        setClickable(true);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleText = new TextView(context);
        // Width 0 with weight 1 gives the title all the width the count leaves, which pushes the
        // count to the right edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.topMargin = params.bottomMargin = (int) (10 * AppSettings.density);
        titleText.setLayoutParams(params);
        titleText.getPaint().setTextSize(14 * AppSettings.density);
        addView(titleText);

        countText = new TextView(context);
        countText.getPaint().setTextSize(12 * AppSettings.density);
        countText.setTextColor(-8355712);
        countText.setPadding(0, 0, (int) (12 * AppSettings.density), 0);
        addView(countText);
    }

    @Override
    public void accept(RowVisitor visitor) {
        visitor.visit(this);
    }

    public TitleRowView bind(CharSequence title, int count, int level) {
        // Each level adds 16 dp, rounded before multiplying; at density 2 in a HomeActivity, level
        // 1 gives 64 + 32 = 96 px.
        setPadding(indent + (int) (16 * AppSettings.density) * level, 0, 0, 0);
        titleText.setText(title);
        titleText.setTextColor(0xff000000);
        // A negative count leaves the count text empty.
        countText.setText(count < 0 ? "" : String.valueOf(count));
        return this;
    }
}
