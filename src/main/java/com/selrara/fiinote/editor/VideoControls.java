/*
 * MediaController that adds a share button to its own layout. The constructor builds the button
 * once, with a 38-unit square size scaled by AppSettings.scale and right gravity. setAnchorView
 * adds the button again each time the controller is anchored.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class VideoControls extends MediaController {
	private final ImageView shareButton;
	private final FrameLayout.LayoutParams buttonParams;

	public VideoControls(Context context, final VideoOverlay overlay) {
		super(context);
		shareButton = new ImageView(getContext());
		shareButton.setImageResource(R.drawable.ic_share);
		shareButton.setBackgroundResource(R.drawable.abc_list_selector_disabled_holo_light);
		shareButton.setScaleType(ImageView.ScaleType.CENTER);
		buttonParams = new FrameLayout.LayoutParams((int) (38 * AppSettings.scale), (int) (38 * AppSettings.scale));
		buttonParams.gravity = Gravity.RIGHT;
		// Clicks go to the overlay's shareVideo.
		shareButton.setOnClickListener(new VideoControlsClickListener(this, overlay));
	}

	@Override
	public final void setAnchorView(View view) {
		super.setAnchorView(view);
		try {
			// A view can have only one parent, so the button is detached from any earlier parent
			// before it is added again.
			if (shareButton.getParent() != null) {
				((ViewGroup) shareButton.getParent()).removeView(shareButton);
			}
			// Any failure while attaching is ignored, which leaves the controller without the
			// button.
			addView(shareButton, buttonParams);
		} catch (Throwable ignored) {
		}
	}
}
