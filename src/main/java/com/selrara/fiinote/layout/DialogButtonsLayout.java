/*
 * Resizes the views of the note type panel to pixel values scaled by the display density once the
 * panel has been inflated. applyLayout acts only for note_type_panel. It looks up each child by
 * id, rewrites its layout params, padding or text size, and hands the params back with
 * setLayoutParams. Every size is a dp figure multiplied by the shared AppSettings.density and then
 * truncated to int, so that value must be set before this runs.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Scales the sizes, margins and text sizes of the button panel views by the display density.
 */
public final class DialogButtonsLayout implements ViewConfigurer {

    /**
     * The view must come from note_type_panel. A missing id gives a null view and a
     * NullPointerException. A child whose parent is not a LinearLayout fails its
     * LinearLayout.LayoutParams cast with a ClassCastException.
     */
    @Override
    public final void applyLayout(View view, int layoutId) {
        // Any other layout id returns without touching the view, so this configurer can be called
        // for every inflated layout.
        if (layoutId == R.layout.note_type_panel) {
            ScrollView scrollView = (ScrollView) view.findViewById(R.id.note_type_scroll);
            ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
            // 200 dp becomes pixels by truncating the product, for example 300 px at density 1.5
            // and 525 px at density 2.625. A height of -1 is MATCH_PARENT. Only the base
            // ViewGroup.LayoutParams is used, so this works whatever the scroll view's parent is.
            scrollParams.width = (int) (((float) 200) * AppSettings.density);
            scrollParams.height = -1;
            // Writing the params back through setLayoutParams makes the view request a new layout,
            // which changing the fields alone does not do.
            scrollView.setLayoutParams(scrollParams);
            ((LinearLayout) view.findViewById(R.id.note_type_content)).setPadding((int) (10.0f * AppSettings.density), (int) (10.0f * AppSettings.density), (int) (((float) 5) * AppSettings.density), 0);
            ((TextView) view.findViewById(R.id.note_type_title)).setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button headerButton = (Button) view.findViewById(R.id.header_button);
            // setTextSize(float) takes sp, which the platform multiplies by the scaled density.
            // Dividing by AppSettings.scaledDensity cancels that factor when the two agree, so the
            // text ends up 13 * density px (26 px at density 2.0) whatever the user's font scale.
            headerButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button firstButton = (Button) view.findViewById(R.id.first_button);
            LinearLayout.LayoutParams firstButtonParams = (LinearLayout.LayoutParams) firstButton.getLayoutParams();
            // -2 is WRAP_CONTENT, so the button is as wide as its label, while its height is fixed
            // at 38 dp (57 px at density 1.5).
            firstButtonParams.width = -2;
            firstButtonParams.height = (int) (38.0f * AppSettings.density);
            firstButton.setLayoutParams(firstButtonParams);
            firstButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button secondButton = (Button) view.findViewById(R.id.btn2);
            LinearLayout.LayoutParams secondButtonParams = (LinearLayout.LayoutParams) secondButton.getLayoutParams();
            secondButtonParams.width = -2;
            secondButtonParams.height = (int) (38.0f * AppSettings.density);
            secondButton.setLayoutParams(secondButtonParams);
            secondButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            View firstDivider = view.findViewById(R.id.first_divider);
            LinearLayout.LayoutParams firstDividerParams = (LinearLayout.LayoutParams) firstDivider.getLayoutParams();
            firstDividerParams.width = -1;
            // Dividers span the parent and are 8 dp tall with 10 dp above and below, so each takes
            // 28 dp of vertical space, or 56 px at density 2.0.
            firstDividerParams.height = (int) (8.0f * AppSettings.density);
            firstDividerParams.topMargin = (int) (10.0f * AppSettings.density);
            firstDividerParams.bottomMargin = (int) (10.0f * AppSettings.density);
            firstDivider.setLayoutParams(firstDividerParams);
            Button thirdButton = (Button) view.findViewById(R.id.third_button);
            LinearLayout.LayoutParams thirdButtonParams = (LinearLayout.LayoutParams) thirdButton.getLayoutParams();
            thirdButtonParams.width = -2;
            thirdButtonParams.height = (int) (38.0f * AppSettings.density);
            thirdButton.setLayoutParams(thirdButtonParams);
            thirdButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button fullWidthButton = (Button) view.findViewById(R.id.full_width_button);
            LinearLayout.LayoutParams fullWidthParams = (LinearLayout.LayoutParams) fullWidthButton.getLayoutParams();
            fullWidthParams.width = -1;
            fullWidthParams.height = (int) (38.0f * AppSettings.density);
            fullWidthButton.setLayoutParams(fullWidthParams);
            fullWidthButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            View secondDivider = view.findViewById(R.id.second_divider);
            LinearLayout.LayoutParams secondDividerParams = (LinearLayout.LayoutParams) secondDivider.getLayoutParams();
            secondDividerParams.width = -1;
            secondDividerParams.height = (int) (8.0f * AppSettings.density);
            secondDividerParams.topMargin = (int) (10.0f * AppSettings.density);
            secondDividerParams.bottomMargin = (int) (10.0f * AppSettings.density);
            secondDivider.setLayoutParams(secondDividerParams);
            Button secondFullWidthButton = (Button) view.findViewById(R.id.second_full_width_button);
            LinearLayout.LayoutParams secondFullWidthParams = (LinearLayout.LayoutParams) secondFullWidthButton.getLayoutParams();
            secondFullWidthParams.width = -1;
            secondFullWidthParams.height = (int) (38.0f * AppSettings.density);
            secondFullWidthButton.setLayoutParams(secondFullWidthParams);
            secondFullWidthButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            View firstDividerAgain = view.findViewById(R.id.first_divider);
            LinearLayout.LayoutParams firstDividerAgainParams = (LinearLayout.LayoutParams) firstDividerAgain.getLayoutParams();
            firstDividerAgainParams.width = -1;
            firstDividerAgainParams.height = (int) (8.0f * AppSettings.density);
            firstDividerAgainParams.topMargin = (int) (10.0f * AppSettings.density);
            firstDividerAgainParams.bottomMargin = (int) (10.0f * AppSettings.density);
            firstDividerAgain.setLayoutParams(firstDividerAgainParams);
            Button leftHalfButton = (Button) view.findViewById(R.id.left_half_button);
            LinearLayout.LayoutParams leftHalfParams = (LinearLayout.LayoutParams) leftHalfButton.getLayoutParams();
            // A zero width in a LinearLayout leaves the horizontal size to the layout weight, so
            // the two half buttons share the row only through weights given in the XML.
            leftHalfParams.width = 0;
            leftHalfParams.height = (int) (38.0f * AppSettings.density);
            leftHalfButton.setLayoutParams(leftHalfParams);
            leftHalfButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button rightHalfButton = (Button) view.findViewById(R.id.right_half_button);
            LinearLayout.LayoutParams rightHalfParams = (LinearLayout.LayoutParams) rightHalfButton.getLayoutParams();
            rightHalfParams.width = 0;
            rightHalfParams.height = (int) (38.0f * AppSettings.density);
            rightHalfButton.setLayoutParams(rightHalfParams);
            rightHalfButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button bottomButton = (Button) view.findViewById(R.id.bottom_button);
            LinearLayout.LayoutParams bottomButtonParams = (LinearLayout.LayoutParams) bottomButton.getLayoutParams();
            bottomButtonParams.width = -1;
            bottomButtonParams.height = (int) (38.0f * AppSettings.density);
            bottomButton.setLayoutParams(bottomButtonParams);
            bottomButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            TextView messageText = (TextView) view.findViewById(R.id.note_type_message);
            // Padding arguments are left, top, right, bottom. 3 dp truncates to 4 px at density
            // 1.5 (from 4.5) and to 3 px at density 1.0.
            messageText.setPadding((int) (3.0f * AppSettings.density), 0, (int) (3.0f * AppSettings.density), 0);
            LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) messageText.getLayoutParams();
            messageParams.width = -1;
            // Width matches the parent and height wraps the text, so the message grows with its
            // content below a 12 dp top margin.
            messageParams.height = -2;
            messageParams.topMargin = (int) (12.0f * AppSettings.density);
            messageText.setLayoutParams(messageParams);
            messageText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
        }
    }
}
