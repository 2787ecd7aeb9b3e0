package com.selrara.fiinote.layout;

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
     * This uses the same scaling as the menu helper: fixed dp values times AppSettings.density,
     * truncated by the int cast. It acts only for its own layout id, and every id below must be
     * present in the view with the parent type its params are cast to.
     */
    @Override
    public final void applyLayout(View view, int layoutId) {
        if (layoutId == 2131230812) {
            ScrollView scrollView = (ScrollView) view.findViewById(2131165599);
            ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
            scrollParams.width = (int) (((float) 200) * AppSettings.density);
            scrollParams.height = -1;
            // The panel is 200 dp wide and fills the parent's height. Below, -1 is MATCH_PARENT
            // and -2 is WRAP_CONTENT.
            scrollView.setLayoutParams(scrollParams);
            ((LinearLayout) view.findViewById(2131165600)).setPadding((int) (10.0f * AppSettings.density), (int) (10.0f * AppSettings.density), (int) (((float) 5) * AppSettings.density), 0);
            ((TextView) view.findViewById(2131165601)).setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button headerButton = (Button) view.findViewById(2131165920);
            // Dividing by scaledDensity cancels the sp conversion inside setTextSize, so the size
            // follows density only and ignores font scale. At density 3 and scaledDensity 3.9, 13
            // × 3 / 3.9 = 10 sp, drawn as 39 px.
            headerButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button firstButton = (Button) view.findViewById(2131165882);
            LinearLayout.LayoutParams firstButtonParams = (LinearLayout.LayoutParams) firstButton.getLayoutParams();
            // These buttons size their width to their labels, unlike the MATCH_PARENT buttons
            // further down.
            firstButtonParams.width = -2;
            firstButtonParams.height = (int) (38.0f * AppSettings.density);
            // The changed fields take effect only because setLayoutParams requests a new layout
            // pass.
            firstButton.setLayoutParams(firstButtonParams);
            firstButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button secondButton = (Button) view.findViewById(2131165879);
            LinearLayout.LayoutParams secondButtonParams = (LinearLayout.LayoutParams) secondButton.getLayoutParams();
            secondButtonParams.width = -2;
            secondButtonParams.height = (int) (38.0f * AppSettings.density);
            secondButton.setLayoutParams(secondButtonParams);
            secondButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            View firstDivider = view.findViewById(2131165602);
            LinearLayout.LayoutParams firstDividerParams = (LinearLayout.LayoutParams) firstDivider.getLayoutParams();
            firstDividerParams.width = -1;
            firstDividerParams.height = (int) (8.0f * AppSettings.density);
            // With 10 dp margins above and below, each 8 dp divider takes 28 dp of height. At
            // density 2, that is 16 + 20 + 20 = 56 px.
            firstDividerParams.topMargin = (int) (10.0f * AppSettings.density);
            firstDividerParams.bottomMargin = (int) (10.0f * AppSettings.density);
            firstDivider.setLayoutParams(firstDividerParams);
            Button thirdButton = (Button) view.findViewById(2131165769);
            LinearLayout.LayoutParams thirdButtonParams = (LinearLayout.LayoutParams) thirdButton.getLayoutParams();
            thirdButtonParams.width = -2;
            thirdButtonParams.height = (int) (38.0f * AppSettings.density);
            thirdButton.setLayoutParams(thirdButtonParams);
            thirdButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button fullWidthButton = (Button) view.findViewById(2131166066);
            LinearLayout.LayoutParams fullWidthParams = (LinearLayout.LayoutParams) fullWidthButton.getLayoutParams();
            fullWidthParams.width = -1;
            fullWidthParams.height = (int) (38.0f * AppSettings.density);
            fullWidthButton.setLayoutParams(fullWidthParams);
            fullWidthButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            View secondDivider = view.findViewById(2131165603);
            LinearLayout.LayoutParams secondDividerParams = (LinearLayout.LayoutParams) secondDivider.getLayoutParams();
            secondDividerParams.width = -1;
            secondDividerParams.height = (int) (8.0f * AppSettings.density);
            secondDividerParams.topMargin = (int) (10.0f * AppSettings.density);
            secondDividerParams.bottomMargin = (int) (10.0f * AppSettings.density);
            secondDivider.setLayoutParams(secondDividerParams);
            Button secondFullWidthButton = (Button) view.findViewById(2131165880);
            LinearLayout.LayoutParams secondFullWidthParams = (LinearLayout.LayoutParams) secondFullWidthButton.getLayoutParams();
            secondFullWidthParams.width = -1;
            secondFullWidthParams.height = (int) (38.0f * AppSettings.density);
            secondFullWidthButton.setLayoutParams(secondFullWidthParams);
            secondFullWidthButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            View firstDividerAgain = view.findViewById(2131165602);
            LinearLayout.LayoutParams firstDividerAgainParams = (LinearLayout.LayoutParams) firstDividerAgain.getLayoutParams();
            firstDividerAgainParams.width = -1;
            firstDividerAgainParams.height = (int) (8.0f * AppSettings.density);
            firstDividerAgainParams.topMargin = (int) (10.0f * AppSettings.density);
            firstDividerAgainParams.bottomMargin = (int) (10.0f * AppSettings.density);
            firstDividerAgain.setLayoutParams(firstDividerAgainParams);
            Button leftHalfButton = (Button) view.findViewById(2131166098);
            LinearLayout.LayoutParams leftHalfParams = (LinearLayout.LayoutParams) leftHalfButton.getLayoutParams();
            // The two half buttons have width 0, so their widths come only from their
            // layout_weight. Without a weight they would not show.
            leftHalfParams.width = 0;
            leftHalfParams.height = (int) (38.0f * AppSettings.density);
            leftHalfButton.setLayoutParams(leftHalfParams);
            leftHalfButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button rightHalfButton = (Button) view.findViewById(2131166099);
            LinearLayout.LayoutParams rightHalfParams = (LinearLayout.LayoutParams) rightHalfButton.getLayoutParams();
            rightHalfParams.width = 0;
            rightHalfParams.height = (int) (38.0f * AppSettings.density);
            rightHalfButton.setLayoutParams(rightHalfParams);
            rightHalfButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            Button bottomButton = (Button) view.findViewById(2131165794);
            LinearLayout.LayoutParams bottomButtonParams = (LinearLayout.LayoutParams) bottomButton.getLayoutParams();
            bottomButtonParams.width = -1;
            bottomButtonParams.height = (int) (38.0f * AppSettings.density);
            bottomButton.setLayoutParams(bottomButtonParams);
            bottomButton.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            TextView messageText = (TextView) view.findViewById(2131165443);
            messageText.setPadding((int) (3.0f * AppSettings.density), 0, (int) (3.0f * AppSettings.density), 0);
            LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) messageText.getLayoutParams();
            messageParams.width = -1;
            // A WRAP_CONTENT height lets the message take as many lines as its text needs. The 12
            // dp top margin sets it apart from the view before it.
            messageParams.height = -2;
            messageParams.topMargin = (int) (12.0f * AppSettings.density);
            messageText.setLayoutParams(messageParams);
            messageText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
        }
    }
}
