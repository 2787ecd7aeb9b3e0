/*
 * Resizes the already-inflated views of one picker layout in place, turning fixed design values in
 * dp into pixels with AppSettings.density and text sizes through AppSettings.scaledDensity.
 * applyLayout is the single entry point: it looks up each view by id under rootView, edits the
 * LayoutParams object the view already holds and hands it back with setLayoutParams so the parent
 * lays it out again. Both density fields are read as shared static state, so they must be set
 * before the call, and rootView must already contain the views of R.layout.color_picker. Every pen
 * view and title icon is passed to FileUtils.prepare before it is sized.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.R;

import com.selrara.fiinote.colorpicker.ArrowLineContainer;
import com.selrara.fiinote.colorpicker.ColorViewContainer;
import com.selrara.fiinote.colorpicker.CustomSeekbar;
import com.selrara.fiinote.colorpicker.DotLineContainer;
import com.selrara.fiinote.colorpicker.GridContainer;
import com.selrara.fiinote.colorpicker.HueView;
import com.selrara.fiinote.colorpicker.PenView;
import com.selrara.fiinote.colorpicker.PenViewContainer;
import com.selrara.fiinote.colorpicker.SizeSeekbar;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

public final class ColorPickerLayout implements ViewConfigurer {
  // Scales the sizes, paddings, margins and text sizes of the color picker views to the display density.
  @Override
  public final void applyLayout(View rootView, int resourceId) {
    // Only R.layout.color_picker is handled and there is no default branch, so any other
    // resourceId returns without touching rootView. Inside the case each lookup uses findViewById,
    // which yields null for an absent id; the following getLayoutParams or setPadding then throws
    // NullPointerException, so every id below must exist in the inflated tree.
    switch (resourceId) {
      case R.layout.color_picker:
        // Pixel values are built as (int)(density * dp), which truncates toward zero rather than
        // rounding. With density 2.625 the 2 dp top padding becomes 5.25, stored as 5, and the 186
        // dp width becomes 488.25, stored as 488.
        LinearLayout colorPickerTitleLayout = rootView.findViewById(R.id.color_picker_title_layout);
        colorPickerTitleLayout.setPadding(0, (int)(AppSettings.density * 2.0F), 0, 0);
        // Read as plain ViewGroup.LayoutParams because only width and height change here; whatever
        // subclass the parent supplied, with its margins, is kept because the same object is
        // edited and set back.
        ViewGroup.LayoutParams colorPickerTitleLayoutLp = colorPickerTitleLayout.getLayoutParams();
        colorPickerTitleLayoutLp.width = (int)(AppSettings.density * 186.0F);
        colorPickerTitleLayoutLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // setLayoutParams is what makes the new size take effect: editing the fields of the
        // returned object alone does not ask the view to be measured again.
        colorPickerTitleLayout.setLayoutParams(colorPickerTitleLayoutLp);
        TextView colorPickerTitleText = rootView.findViewById(R.id.title_text);
        // The cast requires the title text's parent to be a LinearLayout; with any other parent
        // the LayoutParams are of another class and the cast throws ClassCastException. The same
        // rule holds for every LinearLayout.LayoutParams cast below.
        LinearLayout.LayoutParams colorPickerTitleTextLp = (LinearLayout.LayoutParams) colorPickerTitleText.getLayoutParams();
        colorPickerTitleTextLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        colorPickerTitleTextLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        colorPickerTitleTextLp.leftMargin = (int)(AppSettings.density * 11.0F);
        colorPickerTitleText.setLayoutParams(colorPickerTitleTextLp);
        // TextView.setTextSize(float) takes sp, which the platform multiplies by scaledDensity, so
        // dividing by scaledDensity here cancels that and leaves density * 12 pixels. With density
        // 2.0 and scaledDensity 2.5 the call passes 9.6 sp, drawn as 9.6 * 2.5 = 24 px, the same
        // as 12 dp; the text follows display density and not the user's font scale.
        colorPickerTitleText.setTextSize(AppSettings.density * 12.0F / AppSettings.scaledDensity);
        // The frame is 164 dp wide with 3 dp padding on every side, leaving a 158 by 34 dp inner
        // area; with its 11 dp left margin it ends 175 dp from the start, inside the 186 dp given
        // to the title layout.
        FrameLayout colorPickerTitleDefaultFrame = rootView.findViewById(R.id.color_picker_title_default_frame);
        colorPickerTitleDefaultFrame.setPadding((int)(AppSettings.density * 3.0F), (int)(AppSettings.density * 3.0F), (int)(AppSettings.density * 3.0F), (int)(AppSettings.density * 3.0F));
        LinearLayout.LayoutParams colorPickerTitleDefaultFrameLp = (LinearLayout.LayoutParams) colorPickerTitleDefaultFrame.getLayoutParams();
        colorPickerTitleDefaultFrameLp.width = (int)(AppSettings.density * 164.0F);
        colorPickerTitleDefaultFrameLp.height = (int)(AppSettings.density * 40.0F);
        colorPickerTitleDefaultFrameLp.leftMargin = (int)(AppSettings.density * 11.0F);
        colorPickerTitleDefaultFrameLp.topMargin = (int)(AppSettings.density * 4.0F);
        colorPickerTitleDefaultFrame.setLayoutParams(colorPickerTitleDefaultFrameLp);
        // The seekbar and the containers below share one box: 162 dp wide and 40 dp high with 12
        // dp margins on both sides, so 12 + 162 + 12 = 186 dp, the width given to the title layout
        // above. The 14 dp side padding leaves 162 - 28 = 134 dp between the paddings.
        SizeSeekbar colorPickerTitleDefaultSeekbar = rootView.findViewById(R.id.alpha_seekbar);
        colorPickerTitleDefaultSeekbar.setPadding((int)(AppSettings.density * 14.0F), 0, (int)(AppSettings.density * 14.0F), 0);
        LinearLayout.LayoutParams sizeSeekbarDefaultTitleLp = (LinearLayout.LayoutParams) colorPickerTitleDefaultSeekbar.getLayoutParams();
        sizeSeekbarDefaultTitleLp.width = (int)(AppSettings.density * 162.0F);
        sizeSeekbarDefaultTitleLp.height = (int)(AppSettings.density * 40.0F);
        sizeSeekbarDefaultTitleLp.leftMargin = (int)(AppSettings.density * 12.0F);
        sizeSeekbarDefaultTitleLp.rightMargin = (int)(AppSettings.density * 12.0F);
        colorPickerTitleDefaultSeekbar.setLayoutParams(sizeSeekbarDefaultTitleLp);
        // Same 162 by 40 dp box with 12 dp side margins as the seekbar. Each term is truncated on
        // its own, so at density 2.625 the pixel total is 31 + 425 + 31 = 487, one less than the
        // 488 computed for the 186 dp title layout.
        PenViewContainer penDefaultTitleViewContainer = rootView.findViewById(R.id.pen_container2);
        LinearLayout.LayoutParams penDefaultTitleViewContainerLp = (LinearLayout.LayoutParams) penDefaultTitleViewContainer.getLayoutParams();
        penDefaultTitleViewContainerLp.width = (int)(AppSettings.density * 162.0F);
        penDefaultTitleViewContainerLp.height = (int)(AppSettings.density * 40.0F);
        penDefaultTitleViewContainerLp.leftMargin = (int)(AppSettings.density * 12.0F);
        penDefaultTitleViewContainerLp.rightMargin = (int)(AppSettings.density * 12.0F);
        penDefaultTitleViewContainer.setLayoutParams(penDefaultTitleViewContainerLp);
        // Every pen view in this method goes through the same steps in the same order:
        // FileUtils.prepare, read its LayoutParams, set width 0 and height 40 dp, then set the
        // params back.
        PenView penViewTitleDefault1 = rootView.findViewById(R.id.pen_view_title_default1);
        FileUtils.prepare(penViewTitleDefault1);
        ViewGroup.LayoutParams penViewTitleDefault1Lp = penViewTitleDefault1.getLayoutParams();
        // A width of 0 leaves the horizontal size to how the parent shares out its space, which
        // for a LinearLayout parent comes from the layout_weight set in the layout resource; since
        // the existing params object is edited, any weight and margins it carries are kept.
        penViewTitleDefault1Lp.width = 0;
        // 40 dp is the same height given to pen_container2 and the other containers in this
        // method.
        penViewTitleDefault1Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleDefault1.setLayoutParams(penViewTitleDefault1Lp);
        // The second to sixth title default pen views repeat the steps of the first with only the
        // id changed; a pen view added to the layout without a matching block here keeps the size
        // from its resource.
        PenView penViewTitleDefault2 = rootView.findViewById(R.id.pen_view_title_default2);
        FileUtils.prepare(penViewTitleDefault2);
        ViewGroup.LayoutParams penViewTitleDefault2Lp = penViewTitleDefault2.getLayoutParams();
        penViewTitleDefault2Lp.width = 0;
        penViewTitleDefault2Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleDefault2.setLayoutParams(penViewTitleDefault2Lp);
        PenView penViewTitleDefault3 = rootView.findViewById(R.id.pen_view_title_default3);
        FileUtils.prepare(penViewTitleDefault3);
        ViewGroup.LayoutParams penViewTitleDefault3Lp = penViewTitleDefault3.getLayoutParams();
        penViewTitleDefault3Lp.width = 0;
        penViewTitleDefault3Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleDefault3.setLayoutParams(penViewTitleDefault3Lp);
        PenView penViewTitleDefault4 = rootView.findViewById(R.id.pen_view_title_default4);
        FileUtils.prepare(penViewTitleDefault4);
        ViewGroup.LayoutParams penViewTitleDefault4Lp = penViewTitleDefault4.getLayoutParams();
        penViewTitleDefault4Lp.width = 0;
        penViewTitleDefault4Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleDefault4.setLayoutParams(penViewTitleDefault4Lp);
        PenView penViewTitleDefault5 = rootView.findViewById(R.id.pen_view_title_default5);
        FileUtils.prepare(penViewTitleDefault5);
        ViewGroup.LayoutParams penViewTitleDefault5Lp = penViewTitleDefault5.getLayoutParams();
        penViewTitleDefault5Lp.width = 0;
        penViewTitleDefault5Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleDefault5.setLayoutParams(penViewTitleDefault5Lp);
        PenView penViewTitleDefault6 = rootView.findViewById(R.id.pen_view_title_default6);
        FileUtils.prepare(penViewTitleDefault6);
        ViewGroup.LayoutParams penViewTitleDefault6Lp = penViewTitleDefault6.getLayoutParams();
        penViewTitleDefault6Lp.width = 0;
        penViewTitleDefault6Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleDefault6.setLayoutParams(penViewTitleDefault6Lp);
        // pen_container1 gets the same box as pen_container2. The views sized after it are the
        // five numbered custom pen views and pen_view_title_custom_add, six in all, each handled
        // the same way.
        PenViewContainer penCustomTitleViewContainer = rootView.findViewById(R.id.pen_container1);
        LinearLayout.LayoutParams penCustomTitleViewContainerLp = (LinearLayout.LayoutParams) penCustomTitleViewContainer.getLayoutParams();
        penCustomTitleViewContainerLp.width = (int)(AppSettings.density * 162.0F);
        penCustomTitleViewContainerLp.height = (int)(AppSettings.density * 40.0F);
        penCustomTitleViewContainerLp.leftMargin = (int)(AppSettings.density * 12.0F);
        penCustomTitleViewContainerLp.rightMargin = (int)(AppSettings.density * 12.0F);
        penCustomTitleViewContainer.setLayoutParams(penCustomTitleViewContainerLp);
        PenView penViewTitleCustom1 = rootView.findViewById(R.id.pen_view_title_custom1);
        FileUtils.prepare(penViewTitleCustom1);
        ViewGroup.LayoutParams penViewTitleCustom1Lp = penViewTitleCustom1.getLayoutParams();
        penViewTitleCustom1Lp.width = 0;
        penViewTitleCustom1Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleCustom1.setLayoutParams(penViewTitleCustom1Lp);
        PenView penViewTitleCustom2 = rootView.findViewById(R.id.pen_view_title_custom2);
        FileUtils.prepare(penViewTitleCustom2);
        ViewGroup.LayoutParams penViewTitleCustom2Lp = penViewTitleCustom2.getLayoutParams();
        penViewTitleCustom2Lp.width = 0;
        penViewTitleCustom2Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleCustom2.setLayoutParams(penViewTitleCustom2Lp);
        PenView penViewTitleCustom3 = rootView.findViewById(R.id.pen_view_title_custom3);
        FileUtils.prepare(penViewTitleCustom3);
        ViewGroup.LayoutParams penViewTitleCustom3Lp = penViewTitleCustom3.getLayoutParams();
        penViewTitleCustom3Lp.width = 0;
        penViewTitleCustom3Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleCustom3.setLayoutParams(penViewTitleCustom3Lp);
        PenView penViewTitleCustom4 = rootView.findViewById(R.id.pen_view_title_custom4);
        FileUtils.prepare(penViewTitleCustom4);
        ViewGroup.LayoutParams penViewTitleCustom4Lp = penViewTitleCustom4.getLayoutParams();
        penViewTitleCustom4Lp.width = 0;
        penViewTitleCustom4Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleCustom4.setLayoutParams(penViewTitleCustom4Lp);
        PenView penViewTitleCustom5 = rootView.findViewById(R.id.pen_view_title_custom5);
        FileUtils.prepare(penViewTitleCustom5);
        ViewGroup.LayoutParams penViewTitleCustom5Lp = penViewTitleCustom5.getLayoutParams();
        penViewTitleCustom5Lp.width = 0;
        penViewTitleCustom5Lp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleCustom5.setLayoutParams(penViewTitleCustom5Lp);
        // pen_view_title_custom_add gets exactly the values of the numbered custom pen views,
        // width 0 and 40 dp height, so nothing sets it apart in size.
        PenView penViewTitleCustomAdd = rootView.findViewById(R.id.pen_view_title_custom_add);
        FileUtils.prepare(penViewTitleCustomAdd);
        ViewGroup.LayoutParams penViewTitleCustomAddLp = penViewTitleCustomAdd.getLayoutParams();
        penViewTitleCustomAddLp.width = 0;
        penViewTitleCustomAddLp.height = (int)(AppSettings.density * 40.0F);
        penViewTitleCustomAdd.setLayoutParams(penViewTitleCustomAddLp);
        // pen_container3 is the third box of this size; the six pen_view_default views that follow
        // get the same zero width and 40 dp height.
        PenViewContainer penDefaultViewContainer = rootView.findViewById(R.id.pen_container3);
        LinearLayout.LayoutParams penDefaultViewContainerLp = (LinearLayout.LayoutParams) penDefaultViewContainer.getLayoutParams();
        penDefaultViewContainerLp.width = (int)(AppSettings.density * 162.0F);
        penDefaultViewContainerLp.height = (int)(AppSettings.density * 40.0F);
        penDefaultViewContainerLp.leftMargin = (int)(AppSettings.density * 12.0F);
        penDefaultViewContainerLp.rightMargin = (int)(AppSettings.density * 12.0F);
        penDefaultViewContainer.setLayoutParams(penDefaultViewContainerLp);
        PenView penViewDefault1 = rootView.findViewById(R.id.pen_view_default1);
        FileUtils.prepare(penViewDefault1);
        ViewGroup.LayoutParams penViewDefault1Lp = penViewDefault1.getLayoutParams();
        penViewDefault1Lp.width = 0;
        penViewDefault1Lp.height = (int)(AppSettings.density * 40.0F);
        penViewDefault1.setLayoutParams(penViewDefault1Lp);
        PenView penViewDefault2 = rootView.findViewById(R.id.pen_view_default2);
        FileUtils.prepare(penViewDefault2);
        ViewGroup.LayoutParams penViewDefault2Lp = penViewDefault2.getLayoutParams();
        penViewDefault2Lp.width = 0;
        penViewDefault2Lp.height = (int)(AppSettings.density * 40.0F);
        penViewDefault2.setLayoutParams(penViewDefault2Lp);
        PenView penViewDefault3 = rootView.findViewById(R.id.pen_view_default3);
        FileUtils.prepare(penViewDefault3);
        ViewGroup.LayoutParams penViewDefault3Lp = penViewDefault3.getLayoutParams();
        penViewDefault3Lp.width = 0;
        penViewDefault3Lp.height = (int)(AppSettings.density * 40.0F);
        penViewDefault3.setLayoutParams(penViewDefault3Lp);
        PenView penViewDefault4 = rootView.findViewById(R.id.pen_view_default4);
        FileUtils.prepare(penViewDefault4);
        ViewGroup.LayoutParams penViewDefault4Lp = penViewDefault4.getLayoutParams();
        penViewDefault4Lp.width = 0;
        penViewDefault4Lp.height = (int)(AppSettings.density * 40.0F);
        penViewDefault4.setLayoutParams(penViewDefault4Lp);
        PenView penViewDefault5 = rootView.findViewById(R.id.pen_view_default5);
        FileUtils.prepare(penViewDefault5);
        ViewGroup.LayoutParams penViewDefault5Lp = penViewDefault5.getLayoutParams();
        penViewDefault5Lp.width = 0;
        penViewDefault5Lp.height = (int)(AppSettings.density * 40.0F);
        penViewDefault5.setLayoutParams(penViewDefault5Lp);
        PenView penViewDefault6 = rootView.findViewById(R.id.pen_view_default6);
        FileUtils.prepare(penViewDefault6);
        ViewGroup.LayoutParams penViewDefault6Lp = penViewDefault6.getLayoutParams();
        penViewDefault6Lp.width = 0;
        penViewDefault6Lp.height = (int)(AppSettings.density * 40.0F);
        penViewDefault6.setLayoutParams(penViewDefault6Lp);
        // The view with id scrollView is used as a CustomSeekbar and given the same padding and
        // box as the alpha_seekbar view: 14 dp side padding, 162 by 40 dp, 12 dp side margins.
        CustomSeekbar customSeekbar = rootView.findViewById(R.id.scrollView);
        customSeekbar.setPadding((int)(AppSettings.density * 14.0F), 0, (int)(AppSettings.density * 14.0F), 0);
        LinearLayout.LayoutParams customSeekbarLp = (LinearLayout.LayoutParams) customSeekbar.getLayoutParams();
        customSeekbarLp.width = (int)(AppSettings.density * 162.0F);
        customSeekbarLp.height = (int)(AppSettings.density * 40.0F);
        customSeekbarLp.leftMargin = (int)(AppSettings.density * 12.0F);
        customSeekbarLp.rightMargin = (int)(AppSettings.density * 12.0F);
        customSeekbar.setLayoutParams(customSeekbarLp);
        // start and submenuarrow get 4 dp left padding and a 176 by 40 dp box with a 5 dp left
        // margin, 181 dp in all, shorter than the 186 dp of the other rows; no right margin is
        // set, so the resource value stays.
        ColorViewContainer startColorLayout = rootView.findViewById(R.id.start);
        startColorLayout.setPadding((int)(AppSettings.density * 4.0F), 0, 0, 0);
        LinearLayout.LayoutParams startColorLayoutLp = (LinearLayout.LayoutParams) startColorLayout.getLayoutParams();
        startColorLayoutLp.width = (int)(AppSettings.density * 176.0F);
        startColorLayoutLp.height = (int)(AppSettings.density * 40.0F);
        startColorLayoutLp.leftMargin = (int)(AppSettings.density * 5.0F);
        startColorLayout.setLayoutParams(startColorLayoutLp);
        // This id is read from a different R class than most lookups here; the lookup only
        // succeeds if that id is the one assigned to this view in the inflated layout.
        ColorViewContainer submenuArrowColorLayout = rootView.findViewById(com.wallet.univer.R.id.submenuarrow);
        submenuArrowColorLayout.setPadding((int)(AppSettings.density * 4.0F), 0, 0, 0);
        LinearLayout.LayoutParams submenuArrowColorLayoutLp = (LinearLayout.LayoutParams) submenuArrowColorLayout.getLayoutParams();
        submenuArrowColorLayoutLp.width = (int)(AppSettings.density * 176.0F);
        submenuArrowColorLayoutLp.height = (int)(AppSettings.density * 40.0F);
        submenuArrowColorLayoutLp.leftMargin = (int)(AppSettings.density * 5.0F);
        submenuArrowColorLayout.setLayoutParams(submenuArrowColorLayoutLp);
        // The frame is 164 by 100 dp with 3 dp padding all round, so its inner area is 158 by 94
        // dp, exactly the size set on the hue view next.
        FrameLayout textSpacerNoButtonsFrame = rootView.findViewById(com.wallet.univer.R.id.textSpacerNoButtons);
        textSpacerNoButtonsFrame.setPadding((int)(AppSettings.density * 3.0F), (int)(AppSettings.density * 3.0F), (int)(AppSettings.density * 3.0F), (int)(AppSettings.density * 3.0F));
        LinearLayout.LayoutParams textSpacerNoButtonsFrameLp = (LinearLayout.LayoutParams) textSpacerNoButtonsFrame.getLayoutParams();
        textSpacerNoButtonsFrameLp.width = (int)(AppSettings.density * 164.0F);
        textSpacerNoButtonsFrameLp.height = (int)(AppSettings.density * 100.0F);
        textSpacerNoButtonsFrameLp.leftMargin = (int)(AppSettings.density * 11.0F);
        textSpacerNoButtonsFrameLp.topMargin = (int)(AppSettings.density * 10.0F);
        textSpacerNoButtonsFrame.setLayoutParams(textSpacerNoButtonsFrameLp);
        // The hue view's params are cast to FrameLayout.LayoutParams, so its parent must be a
        // FrameLayout, unlike the LinearLayout children around it. At density 3.0 it measures 474
        // by 282 px, matching the 492 by 300 px textSpacerNoButtons frame minus its 9 px padding
        // on each side.
        HueView hueView = rootView.findViewById(R.id.tmpImage);
        FrameLayout.LayoutParams hueViewLp = (FrameLayout.LayoutParams) hueView.getLayoutParams();
        hueViewLp.width = (int)(AppSettings.density * 158.0F);
        hueViewLp.height = (int)(AppSettings.density * 94.0F);
        hueView.setLayoutParams(hueViewLp);
        // hue_seekbar has the usual 162 dp width and 14 dp side padding but a 9 dp top margin and
        // only a 12 dp left margin; its right margin is left at whatever the layout resource gave.
        SeekBar hueSeekbar = rootView.findViewById(R.id.hue_seekbar);
        hueSeekbar.setPadding((int)(AppSettings.density * 14.0F), 0, (int)(AppSettings.density * 14.0F), 0);
        LinearLayout.LayoutParams hueSeekbarLp = (LinearLayout.LayoutParams) hueSeekbar.getLayoutParams();
        hueSeekbarLp.width = (int)(AppSettings.density * 162.0F);
        hueSeekbarLp.height = (int)(AppSettings.density * 40.0F);
        hueSeekbarLp.leftMargin = (int)(AppSettings.density * 12.0F);
        hueSeekbarLp.topMargin = (int)(AppSettings.density * 9.0F);
        hueSeekbar.setLayoutParams(hueSeekbarLp);
        // The text with id end gets 10 dp padding above and 2 dp below, and the same 12 dp text
        // size conversion as the title text, so both draw at density * 12 px.
        TextView colorText = rootView.findViewById(R.id.end);
        colorText.setPadding(0, (int)(AppSettings.density * 10.0F), 0, (int)(AppSettings.density * 2.0F));
        LinearLayout.LayoutParams colorTextLp = (LinearLayout.LayoutParams) colorText.getLayoutParams();
        colorTextLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        colorTextLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        colorTextLp.leftMargin = (int)(AppSettings.density * 11.0F);
        colorText.setLayoutParams(colorTextLp);
        colorText.setTextSize(AppSettings.density * 12.0F / AppSettings.scaledDensity);
        // Apply and cancel buttons get content width, a fixed 38 dp height, 8 dp margins each side
        // and 13 dp text; the division by scaledDensity works as for the title text, so at density
        // 2.0 the text is 26 px whatever the font scale.
        Button applyButton = rootView.findViewById(R.id.apply_button);
        LinearLayout.LayoutParams applyButtonLp = (LinearLayout.LayoutParams) applyButton.getLayoutParams();
        applyButtonLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        applyButtonLp.height = (int)(AppSettings.density * 38.0F);
        applyButtonLp.leftMargin = (int)(AppSettings.density * 8.0F);
        applyButtonLp.rightMargin = (int)(AppSettings.density * 8.0F);
        applyButton.setLayoutParams(applyButtonLp);
        applyButton.setTextSize(AppSettings.density * 13.0F / AppSettings.scaledDensity);
        // Same values as the apply button but set in a separate block, so a size change made to
        // one button is not picked up by the other.
        Button cancelButton = rootView.findViewById(R.id.picker_cancel_button);
        LinearLayout.LayoutParams cancelButtonLp = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        cancelButtonLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cancelButtonLp.height = (int)(AppSettings.density * 38.0F);
        cancelButtonLp.leftMargin = (int)(AppSettings.density * 8.0F);
        cancelButtonLp.rightMargin = (int)(AppSettings.density * 8.0F);
        cancelButton.setLayoutParams(cancelButtonLp);
        cancelButton.setTextSize(AppSettings.density * 13.0F / AppSettings.scaledDensity);
        // The view with id topPanel is used as a DotLineContainer and gets the shared 162 by 40 dp
        // box; the four pen_view_under_line views that follow are sized like every other pen view.
        DotLineContainer dotLineContainer = rootView.findViewById(R.id.topPanel);
        LinearLayout.LayoutParams dotLineContainerLp = (LinearLayout.LayoutParams) dotLineContainer.getLayoutParams();
        dotLineContainerLp.width = (int)(AppSettings.density * 162.0F);
        dotLineContainerLp.height = (int)(AppSettings.density * 40.0F);
        dotLineContainerLp.leftMargin = (int)(AppSettings.density * 12.0F);
        dotLineContainerLp.rightMargin = (int)(AppSettings.density * 12.0F);
        dotLineContainer.setLayoutParams(dotLineContainerLp);
        PenView penViewUnderLine1 = rootView.findViewById(R.id.pen_view_under_line1);
        FileUtils.prepare(penViewUnderLine1);
        ViewGroup.LayoutParams penViewUnderLineLp1 = penViewUnderLine1.getLayoutParams();
        penViewUnderLineLp1.width = 0;
        penViewUnderLineLp1.height = (int)(AppSettings.density * 40.0F);
        penViewUnderLine1.setLayoutParams(penViewUnderLineLp1);
        PenView penViewUnderLine2 = rootView.findViewById(R.id.pen_view_under_line2);
        FileUtils.prepare(penViewUnderLine2);
        ViewGroup.LayoutParams penViewUnderLineLp2 = penViewUnderLine2.getLayoutParams();
        penViewUnderLineLp2.width = 0;
        penViewUnderLineLp2.height = (int)(AppSettings.density * 40.0F);
        penViewUnderLine2.setLayoutParams(penViewUnderLineLp2);
        PenView penViewUnderLine3 = rootView.findViewById(R.id.pen_view_under_line3);
        FileUtils.prepare(penViewUnderLine3);
        ViewGroup.LayoutParams penViewUnderLineLp3 = penViewUnderLine3.getLayoutParams();
        penViewUnderLineLp3.width = 0;
        penViewUnderLineLp3.height = (int)(AppSettings.density * 40.0F);
        penViewUnderLine3.setLayoutParams(penViewUnderLineLp3);
        PenView penViewUnderLine4 = rootView.findViewById(R.id.pen_view_under_line4);
        FileUtils.prepare(penViewUnderLine4);
        ViewGroup.LayoutParams penViewUnderLineLp4 = penViewUnderLine4.getLayoutParams();
        penViewUnderLineLp4.width = 0;
        penViewUnderLineLp4.height = (int)(AppSettings.density * 40.0F);
        penViewUnderLine4.setLayoutParams(penViewUnderLineLp4);
        // arrowLineColorView is looked up with an id from androidx.loader.R and cast to
        // LinearLayout.LayoutParams like the other containers; it gets the same 162 by 40 dp box,
        // and the four pen_view_text_box views after it get zero width and 40 dp height.
        ArrowLineContainer arrowLineColorView = rootView.findViewById(androidx.loader.R.id.action_text);
        LinearLayout.LayoutParams arrowLineColorViewLp = (LinearLayout.LayoutParams) arrowLineColorView.getLayoutParams();
        arrowLineColorViewLp.width = (int)(AppSettings.density * 162.0F);
        arrowLineColorViewLp.height = (int)(AppSettings.density * 40.0F);
        arrowLineColorViewLp.leftMargin = (int)(AppSettings.density * 12.0F);
        arrowLineColorViewLp.rightMargin = (int)(AppSettings.density * 12.0F);
        arrowLineColorView.setLayoutParams(arrowLineColorViewLp);
        PenView penViewTextBox1 = rootView.findViewById(R.id.pen_view_text_box1);
        FileUtils.prepare(penViewTextBox1);
        ViewGroup.LayoutParams penViewTextBoxLp1 = penViewTextBox1.getLayoutParams();
        penViewTextBoxLp1.width = 0;
        penViewTextBoxLp1.height = (int)(AppSettings.density * 40.0F);
        penViewTextBox1.setLayoutParams(penViewTextBoxLp1);
        PenView penViewTextBox2 = rootView.findViewById(R.id.pen_view_text_box2);
        FileUtils.prepare(penViewTextBox2);
        ViewGroup.LayoutParams penViewTextBoxLp2 = penViewTextBox2.getLayoutParams();
        penViewTextBoxLp2.width = 0;
        penViewTextBoxLp2.height = (int)(AppSettings.density * 40.0F);
        penViewTextBox2.setLayoutParams(penViewTextBoxLp2);
        PenView penViewTextBox3 = rootView.findViewById(R.id.pen_view_text_box3);
        FileUtils.prepare(penViewTextBox3);
        ViewGroup.LayoutParams penViewTextBoxLp3 = penViewTextBox3.getLayoutParams();
        penViewTextBoxLp3.width = 0;
        penViewTextBoxLp3.height = (int)(AppSettings.density * 40.0F);
        penViewTextBox3.setLayoutParams(penViewTextBoxLp3);
        PenView penViewTextBox4 = rootView.findViewById(R.id.pen_view_text_box4);
        FileUtils.prepare(penViewTextBox4);
        ViewGroup.LayoutParams penViewTextBoxLp4 = penViewTextBox4.getLayoutParams();
        penViewTextBoxLp4.width = 0;
        penViewTextBoxLp4.height = (int)(AppSettings.density * 40.0F);
        penViewTextBox4.setLayoutParams(penViewTextBoxLp4);
        // Each title row from here on has three parts: a row LinearLayout that matches its
        // parent's width with 8 dp side margins, an icon of content width and 38 dp height with 5
        // dp right padding, and a text of width 0 and 38 dp height at 13 dp text size. There are
        // five such rows.
        LinearLayout defaultTitleLayout = rootView.findViewById(R.id.default_title_layout);
        LinearLayout.LayoutParams defaultTitleLayoutLp = (LinearLayout.LayoutParams) defaultTitleLayout.getLayoutParams();
        defaultTitleLayoutLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        defaultTitleLayoutLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        defaultTitleLayoutLp.leftMargin = (int)(AppSettings.density * 8.0F);
        defaultTitleLayoutLp.rightMargin = (int)(AppSettings.density * 8.0F);
        defaultTitleLayout.setLayoutParams(defaultTitleLayoutLp);
        // The icon goes through FileUtils.prepare like the pen views; its 5 dp right padding adds
        // space inside the icon's own bounds, between its image and the text, rather than through
        // a margin.
        ImageView defaultTitleIcon = rootView.findViewById(R.id.default_title_icon);
        FileUtils.prepare(defaultTitleIcon);
        defaultTitleIcon.setPadding(0, 0, (int)(AppSettings.density * 5.0F), 0);
        LinearLayout.LayoutParams defaultTitleIconLp = (LinearLayout.LayoutParams) defaultTitleIcon.getLayoutParams();
        defaultTitleIconLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        defaultTitleIconLp.height = (int)(AppSettings.density * 38.0F);
        defaultTitleIcon.setLayoutParams(defaultTitleIconLp);
        TextView defaultTitleText = rootView.findViewById(R.id.default_title_text);
        LinearLayout.LayoutParams defaultTitleTextLp = (LinearLayout.LayoutParams) defaultTitleText.getLayoutParams();
        // Width 0 lets the text take the row width left after the icon when the row gives it a
        // weight; its 38 dp height matches the icon's.
        defaultTitleTextLp.width = 0;
        defaultTitleTextLp.height = (int)(AppSettings.density * 38.0F);
        defaultTitleText.setLayoutParams(defaultTitleTextLp);
        // Passes 13 * density / scaledDensity sp, which the platform turns back into 13 * density
        // px; at density 1.5 that is 19.5 px.
        defaultTitleText.setTextSize(AppSettings.density * 13.0F / AppSettings.scaledDensity);
        // The grid container takes the shared 162 by 40 dp box between the first and second title
        // rows, and the two pen_view_grid views after it are sized like all other pen views.
        GridContainer gridContainer = rootView.findViewById(R.id.grid_container);
        LinearLayout.LayoutParams gridContainerLp = (LinearLayout.LayoutParams) gridContainer.getLayoutParams();
        gridContainerLp.width = (int)(AppSettings.density * 162.0F);
        gridContainerLp.height = (int)(AppSettings.density * 40.0F);
        gridContainerLp.leftMargin = (int)(AppSettings.density * 12.0F);
        gridContainerLp.rightMargin = (int)(AppSettings.density * 12.0F);
        gridContainer.setLayoutParams(gridContainerLp);
        PenView penViewGrid1 = rootView.findViewById(R.id.pen_view_grid1);
        FileUtils.prepare(penViewGrid1);
        ViewGroup.LayoutParams penViewGridLp1 = penViewGrid1.getLayoutParams();
        penViewGridLp1.width = 0;
        penViewGridLp1.height = (int)(AppSettings.density * 40.0F);
        penViewGrid1.setLayoutParams(penViewGridLp1);
        PenView penViewGrid2 = rootView.findViewById(R.id.pen_view_grid2);
        FileUtils.prepare(penViewGrid2);
        ViewGroup.LayoutParams penViewGridLp2 = penViewGrid2.getLayoutParams();
        penViewGridLp2.width = 0;
        penViewGridLp2.height = (int)(AppSettings.density * 40.0F);
        penViewGrid2.setLayoutParams(penViewGridLp2);
        // Second title row, with the same values as the first: MATCH_PARENT width, WRAP_CONTENT
        // height and 8 dp side margins, then the icon and text sized as before.
        LinearLayout defaultTitleLayout2 = rootView.findViewById(R.id.default_title_layout2);
        LinearLayout.LayoutParams defaultTitleLayoutLp2 = (LinearLayout.LayoutParams) defaultTitleLayout2.getLayoutParams();
        defaultTitleLayoutLp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        defaultTitleLayoutLp2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        defaultTitleLayoutLp2.leftMargin = (int)(AppSettings.density * 8.0F);
        defaultTitleLayoutLp2.rightMargin = (int)(AppSettings.density * 8.0F);
        defaultTitleLayout2.setLayoutParams(defaultTitleLayoutLp2);
        ImageView defaultTitleIcon2 = rootView.findViewById(R.id.default_title_icon2);
        FileUtils.prepare(defaultTitleIcon2);
        defaultTitleIcon2.setPadding(0, 0, (int)(AppSettings.density * 5.0F), 0);
        LinearLayout.LayoutParams defaultTitleIconLp2 = (LinearLayout.LayoutParams) defaultTitleIcon2.getLayoutParams();
        defaultTitleIconLp2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        defaultTitleIconLp2.height = (int)(AppSettings.density * 38.0F);
        defaultTitleIcon2.setLayoutParams(defaultTitleIconLp2);
        TextView defaultTitleText2 = rootView.findViewById(R.id.default_title_text2);
        LinearLayout.LayoutParams defaultTitleTextLp2 = (LinearLayout.LayoutParams) defaultTitleText2.getLayoutParams();
        defaultTitleTextLp2.width = 0;
        defaultTitleTextLp2.height = (int)(AppSettings.density * 38.0F);
        defaultTitleText2.setLayoutParams(defaultTitleTextLp2);
        defaultTitleText2.setTextSize(AppSettings.density * 13.0F / AppSettings.scaledDensity);
        // Third title row, with settings identical to the first two.
        LinearLayout defaultTitleLayout3 = rootView.findViewById(R.id.default_title_layout3);
        LinearLayout.LayoutParams defaultTitleLayoutLp3 = (LinearLayout.LayoutParams) defaultTitleLayout3.getLayoutParams();
        defaultTitleLayoutLp3.width = ViewGroup.LayoutParams.MATCH_PARENT;
        defaultTitleLayoutLp3.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        defaultTitleLayoutLp3.leftMargin = (int)(AppSettings.density * 8.0F);
        defaultTitleLayoutLp3.rightMargin = (int)(AppSettings.density * 8.0F);
        defaultTitleLayout3.setLayoutParams(defaultTitleLayoutLp3);
        ImageView defaultTitleIcon3 = rootView.findViewById(R.id.default_title_icon3);
        FileUtils.prepare(defaultTitleIcon3);
        defaultTitleIcon3.setPadding(0, 0, (int)(AppSettings.density * 5.0F), 0);
        LinearLayout.LayoutParams defaultTitleIconLp3 = (LinearLayout.LayoutParams) defaultTitleIcon3.getLayoutParams();
        defaultTitleIconLp3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        defaultTitleIconLp3.height = (int)(AppSettings.density * 38.0F);
        defaultTitleIcon3.setLayoutParams(defaultTitleIconLp3);
        TextView defaultTitleText3 = rootView.findViewById(R.id.default_title_text3);
        LinearLayout.LayoutParams defaultTitleTextLp3 = (LinearLayout.LayoutParams) defaultTitleText3.getLayoutParams();
        defaultTitleTextLp3.width = 0;
        defaultTitleTextLp3.height = (int)(AppSettings.density * 38.0F);
        defaultTitleText3.setLayoutParams(defaultTitleTextLp3);
        defaultTitleText3.setTextSize(AppSettings.density * 13.0F / AppSettings.scaledDensity);
        // Fourth title row, with settings identical to the ones above.
        LinearLayout defaultTitleLayout4 = rootView.findViewById(R.id.default_title_layout4);
        LinearLayout.LayoutParams defaultTitleLayoutLp4 = (LinearLayout.LayoutParams) defaultTitleLayout4.getLayoutParams();
        defaultTitleLayoutLp4.width = ViewGroup.LayoutParams.MATCH_PARENT;
        defaultTitleLayoutLp4.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        defaultTitleLayoutLp4.leftMargin = (int)(AppSettings.density * 8.0F);
        defaultTitleLayoutLp4.rightMargin = (int)(AppSettings.density * 8.0F);
        defaultTitleLayout4.setLayoutParams(defaultTitleLayoutLp4);
        ImageView defaultTitleIcon4 = rootView.findViewById(R.id.default_title_icon4);
        FileUtils.prepare(defaultTitleIcon4);
        defaultTitleIcon4.setPadding(0, 0, (int)(AppSettings.density * 5.0F), 0);
        LinearLayout.LayoutParams defaultTitleIconLp4 = (LinearLayout.LayoutParams) defaultTitleIcon4.getLayoutParams();
        defaultTitleIconLp4.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        defaultTitleIconLp4.height = (int)(AppSettings.density * 38.0F);
        defaultTitleIcon4.setLayoutParams(defaultTitleIconLp4);
        TextView defaultTitleText4 = rootView.findViewById(R.id.default_title_text4);
        LinearLayout.LayoutParams defaultTitleTextLp4 = (LinearLayout.LayoutParams) defaultTitleText4.getLayoutParams();
        defaultTitleTextLp4.width = 0;
        defaultTitleTextLp4.height = (int)(AppSettings.density * 38.0F);
        defaultTitleText4.setLayoutParams(defaultTitleTextLp4);
        defaultTitleText4.setTextSize(AppSettings.density * 13.0F / AppSettings.scaledDensity);
        // The fifth row uses ids from androidx.loader.R and com.wallet.univer.R rather than
        // numbered default_title ids. Each typed local needs its id to resolve to that type, a
        // LinearLayout here, an ImageView for time and a TextView for titleDividerNoCustom, or the
        // implicit cast throws ClassCastException.
        LinearLayout defaultTitleLayout5 = rootView.findViewById(androidx.loader.R.id.title);
        LinearLayout.LayoutParams defaultTitleLayoutLp5 = (LinearLayout.LayoutParams) defaultTitleLayout5.getLayoutParams();
        defaultTitleLayoutLp5.width = ViewGroup.LayoutParams.MATCH_PARENT;
        defaultTitleLayoutLp5.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        defaultTitleLayoutLp5.leftMargin = (int)(AppSettings.density * 8.0F);
        defaultTitleLayoutLp5.rightMargin = (int)(AppSettings.density * 8.0F);
        defaultTitleLayout5.setLayoutParams(defaultTitleLayoutLp5);
        ImageView defaultTitleIcon5 = rootView.findViewById(androidx.loader.R.id.time);
        FileUtils.prepare(defaultTitleIcon5);
        defaultTitleIcon5.setPadding(0, 0, (int)(AppSettings.density * 5.0F), 0);
        LinearLayout.LayoutParams defaultTitleIconLp5 = (LinearLayout.LayoutParams) defaultTitleIcon5.getLayoutParams();
        defaultTitleIconLp5.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        defaultTitleIconLp5.height = (int)(AppSettings.density * 38.0F);
        defaultTitleIcon5.setLayoutParams(defaultTitleIconLp5);
        // Last text of the fifth row; it is sized and scaled exactly as the four
        // default_title_text views before it.
        TextView defaultTitleText5 = rootView.findViewById(com.wallet.univer.R.id.titleDividerNoCustom);
        LinearLayout.LayoutParams defaultTitleTextLp5 = (LinearLayout.LayoutParams) defaultTitleText5.getLayoutParams();
        defaultTitleTextLp5.width = 0;
        defaultTitleTextLp5.height = (int)(AppSettings.density * 38.0F);
        defaultTitleText5.setLayoutParams(defaultTitleTextLp5);
        defaultTitleText5.setTextSize(AppSettings.density * 13.0F / AppSettings.scaledDensity);
    }
  }
}
