/*
 * Resizes the five images of the image bar layout in place when that layout is the active content,
 * and does nothing for any other layout id. Each image is found by id, passed to
 * FileUtils.prepareImageView, and then given new LinearLayout.LayoutParams values. Every one must
 * therefore sit in a LinearLayout parent, or the cast throws ClassCastException.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * Widths here follow the parent, while heights and margins are units multiplied by
 * AppSettings.scale.
 */
public final class ImageBarLayoutAdjuster implements ViewConfigurer {
    /* Resizes the images of this layout by the UI scale */
    @Override
    public void applyLayout(View view, int activeContentId) {
        if (activeContentId != R.layout.image_bar) return;

        // findViewById returns null when this id is absent under view, and the next call would
        // then throw NullPointerException.
        ImageView imageBarHandleLeft = (ImageView) view.findViewById(R.id.image_bar_handle_left);
        FileUtils.prepareImageView(imageBarHandleLeft);
        // The params object is edited in place. The later setLayoutParams call is what requests a
        // new layout pass, so without it the old size can stay on screen.
        LinearLayout.LayoutParams imagePartTopParam = (LinearLayout.LayoutParams) imageBarHandleLeft.getLayoutParams();
        imagePartTopParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The int cast truncates toward zero, so with scale 1.3 the height of 46.8 is stored as
        // 46. Unlike the other four images, this one gets no topMargin here, so it keeps the
        // margin its layout gave it.
        imagePartTopParam.height = (int) (AppSettings.scale * 36);
        imageBarHandleLeft.setLayoutParams(imagePartTopParam);

        ImageView imageBarLeft = (ImageView) view.findViewById(R.id.image_bar_left);
        FileUtils.prepareImageView(imageBarLeft);
        LinearLayout.LayoutParams imageIndicatorParams = (LinearLayout.LayoutParams) imageBarLeft.getLayoutParams();
        imageIndicatorParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The two bars are 8 units high, against 36 units for the two handles and the left part.
        imageIndicatorParams.height = (int) (AppSettings.scale * 8);
        // The negative margin pulls this image up over the view above it. Truncation rounds toward
        // zero here too: scale 1.3 gives -5.2, which is stored as -5.
        imageIndicatorParams.topMargin = (int) (AppSettings.scale * -4);
        imageBarLeft.setLayoutParams(imageIndicatorParams);

        ImageView imageBarHandleRight = (ImageView) view.findViewById(R.id.image_bar_handle_right);

        FileUtils.prepareImageView(imageBarHandleRight);
        LinearLayout.LayoutParams vphr = (LinearLayout.LayoutParams) imageBarHandleRight.getLayoutParams();
        vphr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vphr.height = (int) (AppSettings.scale * 36);
        vphr.topMargin = (int) (AppSettings.scale * -4);
        imageBarHandleRight.setLayoutParams(vphr);

        ImageView imageBarRight = (ImageView) view.findViewById(R.id.image_bar_right);
        FileUtils.prepareImageView(imageBarRight);
        LinearLayout.LayoutParams imageIndicatorRParams = (LinearLayout.LayoutParams) imageBarRight.getLayoutParams();
        imageIndicatorRParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        imageIndicatorRParams.height = (int) (AppSettings.scale * 8);
        imageIndicatorRParams.topMargin = (int) (AppSettings.scale * -4);
        imageBarRight.setLayoutParams(imageIndicatorRParams);

        ImageView imageLeftPart = (ImageView) view.findViewById(R.id.image_left_part);
        FileUtils.prepareImageView(imageLeftPart);
        LinearLayout.LayoutParams imageLeftPartParam = (LinearLayout.LayoutParams) imageLeftPart.getLayoutParams();
        imageLeftPartParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        imageLeftPartParam.height = (int) (AppSettings.scale * 36);
        imageLeftPartParam.topMargin = (int) (AppSettings.scale * -4);
        imageLeftPart.setLayoutParams(imageLeftPartParam);
    }
}
