/*
 * Applies density-scaled sizes, paddings, margins and text sizes to the side menu once it is
 * inflated. applyLayout acts only for left_menu. It finds each child by id, edits the layout
 * params matching the child's parent type (RelativeLayout, LinearLayout or FrameLayout), and
 * writes them back with setLayoutParams so the view lays out again. Every figure is a dp count
 * times the shared AppSettings.density, truncated to int, and text sizes are also divided by
 * AppSettings.scaledDensity, so both values must be set before this runs. The four action icons go
 * through FileUtils.styleImageView before their params are set.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * Scales the sizes, paddings and text sizes of the side menu views by the display density.
 */
public final class MenuLayoutHelper implements ViewConfigurer {

    /**
     * The view must come from left_menu. A missing id yields null and a NullPointerException. Each
     * cast to a specific LayoutParams subclass throws ClassCastException if the child's parent
     * type differs from the one assumed here.
     */
    @Override
    public final void applyLayout(View view, int layoutId) {
        // Other layout ids are ignored and the view is left untouched.
        if (layoutId == R.layout.left_menu) {
            ScrollView scrollView = (ScrollView) view.findViewById(R.id.left_menu_scroll);
            ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
            // The scroll view is 200 dp wide (400 px at density 2.0) and fills the parent's
            // height, since -1 is MATCH_PARENT.
            scrollParams.width = (int) (((float) 200) * AppSettings.density);
            scrollParams.height = -1;
            scrollView.setLayoutParams(scrollParams);
            RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
            // Padding order is left, top, right, bottom: 10, 10, 5 and 50 dp. At density 1.5 that
            // gives 15, 15, 7 and 75 px, because 7.5 truncates to 7.
            contentLayout.setPadding((int) (10.0f * AppSettings.density), (int) (10.0f * AppSettings.density), (int) (((float) 5) * AppSettings.density), (int) (50.0f * AppSettings.density));
            ViewGroup.LayoutParams contentParams = contentLayout.getLayoutParams();
            // The content is 197 dp wide with height -2 (WRAP_CONTENT), so it grows with its items
            // and the enclosing ScrollView scrolls once it is taller than the scroll view.
            contentParams.width = (int) (((float) 197) * AppSettings.density);
            contentParams.height = -2;
            contentLayout.setLayoutParams(contentParams);
            TextView firstItemText = (TextView) view.findViewById(R.id.first_item_text);
            firstItemText.setPadding((int) (1.0f * AppSettings.density), 0, (int) (2.0f * AppSettings.density), 0);
            RelativeLayout.LayoutParams firstItemParams = (RelativeLayout.LayoutParams) firstItemText.getLayoutParams();
            firstItemParams.width = -1;
            // Each menu row fills the width and is 38 dp tall, or 76 px at density 2.0.
            firstItemParams.height = (int) (38.0f * AppSettings.density);
            firstItemText.setLayoutParams(firstItemParams);
            // setTextSize(float) is in sp, which the platform multiplies by the scaled density.
            // Dividing by AppSettings.scaledDensity cancels that factor when the two agree, so the
            // text is 13 * density px (19.5 px at density 1.5) regardless of font scale.
            firstItemText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            TextView homeText = (TextView) view.findViewById(R.id.home);
            // The home row gets no left padding, while the other rows get 1 or 2 dp.
            homeText.setPadding(0, 0, (int) (2.0f * AppSettings.density), 0);
            RelativeLayout.LayoutParams homeParams = (RelativeLayout.LayoutParams) homeText.getLayoutParams();
            homeParams.width = -1;
            homeParams.height = (int) (38.0f * AppSettings.density);
            homeText.setLayoutParams(homeParams);
            homeText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            TextView listItemText = (TextView) view.findViewById(R.id.list_item);
            listItemText.setPadding((int) (2.0f * AppSettings.density), 0, (int) (2.0f * AppSettings.density), 0);
            RelativeLayout.LayoutParams listItemParams = (RelativeLayout.LayoutParams) listItemText.getLayoutParams();
            listItemParams.width = -1;
            listItemParams.height = (int) (38.0f * AppSettings.density);
            listItemText.setLayoutParams(listItemParams);
            listItemText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            TextView messageText = (TextView) view.findViewById(R.id.message);
            messageText.setPadding((int) (2.0f * AppSettings.density), 0, (int) (2.0f * AppSettings.density), 0);
            RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) messageText.getLayoutParams();
            messageParams.width = -1;
            messageParams.height = (int) (38.0f * AppSettings.density);
            messageText.setLayoutParams(messageParams);
            messageText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            View itemsDivider = view.findViewById(R.id.items_divider);
            RelativeLayout.LayoutParams itemsDividerParams = (RelativeLayout.LayoutParams) itemsDivider.getLayoutParams();
            itemsDividerParams.width = -1;
            // Dividers here only get their 8 dp height; as RelativeLayout children they get no
            // margins from this method.
            itemsDividerParams.height = (int) (8.0f * AppSettings.density);
            itemsDivider.setLayoutParams(itemsDividerParams);
            LinearLayout actionBar = (LinearLayout) view.findViewById(R.id.action_bar);
            RelativeLayout.LayoutParams actionBarParams = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
            actionBarParams.width = -1;
            // The action bar is a LinearLayout inside the RelativeLayout, so it takes
            // RelativeLayout params, while its icons below take LinearLayout params.
            actionBarParams.height = (int) (38.0f * AppSettings.density);
            actionBar.setLayoutParams(actionBarParams);
            ImageView firstActionIcon = (ImageView) view.findViewById(R.id.first_action_icon);
            // The params are read after styling, so any width or height the icon holds at that
            // point is replaced by the values below.
            FileUtils.styleImageView(firstActionIcon);
            LinearLayout.LayoutParams firstActionParams = (LinearLayout.LayoutParams) firstActionIcon.getLayoutParams();
            // A zero width leaves each icon's width to its layout weight in the action bar, so
            // four equal weights would give each a quarter of the row. The height matches the 38
            // dp bar.
            firstActionParams.width = 0;
            firstActionParams.height = (int) (38.0f * AppSettings.density);
            firstActionIcon.setLayoutParams(firstActionParams);

            ImageView secondActionIcon = (ImageView) view.findViewById(R.id.second_action_icon);
            FileUtils.styleImageView(secondActionIcon);
            LinearLayout.LayoutParams secondActionParams = (LinearLayout.LayoutParams) secondActionIcon.getLayoutParams();
            secondActionParams.width = 0;
            secondActionParams.height = (int) (38.0f * AppSettings.density);
            secondActionIcon.setLayoutParams(secondActionParams);

            ImageView thirdActionIcon = (ImageView) view.findViewById(R.id.third_action_icon);
            FileUtils.styleImageView(thirdActionIcon);
            LinearLayout.LayoutParams thirdActionParams = (LinearLayout.LayoutParams) thirdActionIcon.getLayoutParams();
            thirdActionParams.width = 0;
            thirdActionParams.height = (int) (38.0f * AppSettings.density);
            thirdActionIcon.setLayoutParams(thirdActionParams);

            ImageView fourthActionIcon = (ImageView) view.findViewById(R.id.fourth_action_icon);
            FileUtils.styleImageView(fourthActionIcon);
            LinearLayout.LayoutParams fourthActionParams = (LinearLayout.LayoutParams) fourthActionIcon.getLayoutParams();
            fourthActionParams.width = 0;
            fourthActionParams.height = (int) (38.0f * AppSettings.density);
            fourthActionIcon.setLayoutParams(fourthActionParams);
            View actionsDivider = view.findViewById(R.id.actions_divider);
            RelativeLayout.LayoutParams actionsDividerParams = (RelativeLayout.LayoutParams) actionsDivider.getLayoutParams();
            actionsDividerParams.width = -1;
            actionsDividerParams.height = (int) (8.0f * AppSettings.density);
            actionsDivider.setLayoutParams(actionsDividerParams);
            View groupsDivider = view.findViewById(R.id.groups_divider);
            RelativeLayout.LayoutParams groupsDividerParams = (RelativeLayout.LayoutParams) groupsDivider.getLayoutParams();
            groupsDividerParams.width = -1;
            groupsDividerParams.height = (int) (8.0f * AppSettings.density);
            groupsDivider.setLayoutParams(groupsDividerParams);
            UnderlineTextView groupDividerText = (UnderlineTextView) view.findViewById(R.id.group_divider);
            groupDividerText.setPadding((int) (2.0f * AppSettings.density), 0, 0, 0);
            RelativeLayout.LayoutParams groupDividerParams = (RelativeLayout.LayoutParams) groupDividerText.getLayoutParams();
            // Group labels are a fixed 81 dp wide (162 px at density 2.0) with 2 dp left padding.
            // The first two get an 8 dp top margin and the later ones 4 dp.
            groupDividerParams.width = (int) (81.0f * AppSettings.density);
            groupDividerParams.height = (int) (38.0f * AppSettings.density);
            groupDividerParams.topMargin = (int) (8.0f * AppSettings.density);
            groupDividerText.setLayoutParams(groupDividerParams);
            groupDividerText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            UnderlineTextView secondGroupText = (UnderlineTextView) view.findViewById(R.id.second_group_text);
            secondGroupText.setPadding((int) (2.0f * AppSettings.density), 0, (int) (2.0f * AppSettings.density), 0);
            RelativeLayout.LayoutParams secondGroupParams = (RelativeLayout.LayoutParams) secondGroupText.getLayoutParams();
            secondGroupParams.width = (int) (81.0f * AppSettings.density);
            secondGroupParams.height = (int) (38.0f * AppSettings.density);
            secondGroupParams.topMargin = (int) (8.0f * AppSettings.density);
            secondGroupText.setLayoutParams(secondGroupParams);
            secondGroupText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            UnderlineTextView thirdGroupText = (UnderlineTextView) view.findViewById(R.id.third_group_text);
            thirdGroupText.setPadding((int) (2.0f * AppSettings.density), 0, (int) (2.0f * AppSettings.density), 0);
            RelativeLayout.LayoutParams thirdGroupParams = (RelativeLayout.LayoutParams) thirdGroupText.getLayoutParams();
            thirdGroupParams.width = (int) (81.0f * AppSettings.density);
            thirdGroupParams.height = (int) (38.0f * AppSettings.density);
            thirdGroupParams.topMargin = (int) (4.0f * AppSettings.density);
            thirdGroupText.setLayoutParams(thirdGroupParams);
            thirdGroupText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            UnderlineTextView fourthGroupText = (UnderlineTextView) view.findViewById(R.id.fourth_group_text);
            fourthGroupText.setPadding((int) (2.0f * AppSettings.density), 0, (int) (2.0f * AppSettings.density), 0);
            RelativeLayout.LayoutParams fourthGroupParams = (RelativeLayout.LayoutParams) fourthGroupText.getLayoutParams();
            fourthGroupParams.width = (int) (81.0f * AppSettings.density);
            fourthGroupParams.height = (int) (38.0f * AppSettings.density);
            fourthGroupParams.topMargin = (int) (4.0f * AppSettings.density);
            fourthGroupText.setLayoutParams(fourthGroupParams);
            fourthGroupText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            UnderlineTextView lastGroupText = (UnderlineTextView) view.findViewById(R.id.last_group_text);
            lastGroupText.setPadding((int) (2.0f * AppSettings.density), 0, (int) (2.0f * AppSettings.density), 0);
            RelativeLayout.LayoutParams lastGroupParams = (RelativeLayout.LayoutParams) lastGroupText.getLayoutParams();
            // Unlike the other group labels, the last one wraps its text width instead of taking
            // the fixed 81 dp.
            lastGroupParams.width = -2;
            lastGroupParams.height = (int) (38.0f * AppSettings.density);
            lastGroupParams.topMargin = (int) (4.0f * AppSettings.density);
            lastGroupText.setLayoutParams(lastGroupParams);
            lastGroupText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            View groupsEndDivider = view.findViewById(R.id.groups_end_divider);
            RelativeLayout.LayoutParams groupsEndDividerParams = (RelativeLayout.LayoutParams) groupsEndDivider.getLayoutParams();
            groupsEndDividerParams.width = -1;
            groupsEndDividerParams.height = (int) (8.0f * AppSettings.density);
            groupsEndDivider.setLayoutParams(groupsEndDividerParams);
            TextView footerItemText = (TextView) view.findViewById(R.id.footer_item_text);
            footerItemText.setPadding((int) (2.0f * AppSettings.density), 0, (int) (2.0f * AppSettings.density), 0);
            // This item's parent is a FrameLayout, so its params are cast to
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams footerItemParams = (FrameLayout.LayoutParams) footerItemText.getLayoutParams();
            footerItemParams.width = -1;
            footerItemParams.height = (int) (38.0f * AppSettings.density);
            footerItemText.setLayoutParams(footerItemParams);
            footerItemText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            View footerDivider = view.findViewById(R.id.footer_divider);
            RelativeLayout.LayoutParams footerDividerParams = (RelativeLayout.LayoutParams) footerDivider.getLayoutParams();
            footerDividerParams.width = -1;
            footerDividerParams.height = (int) (8.0f * AppSettings.density);
            footerDivider.setLayoutParams(footerDividerParams);
            TextView footerTitleText = (TextView) view.findViewById(R.id.footer_title_text);
            // Only the text size changes for the title; its padding and params stay as inflated.
            footerTitleText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            TextView footerNoteText = (TextView) view.findViewById(R.id.footer_note_text);
            // Top padding is 8 dp and bottom padding 10 dp, or 16 and 20 px at density 2.0.
            footerNoteText.setPadding(0, (int) (8.0f * AppSettings.density), 0, (int) (AppSettings.density * 10.0f));
            footerNoteText.setTextSize(((float) 13) * AppSettings.density / AppSettings.scaledDensity);
            // This is a minimum rather than a fixed height, so the note keeps at least one 38 dp
            // row and grows when its text needs more lines.
            footerNoteText.setMinHeight((int) (38.0f * AppSettings.density));
        }
    }
}
