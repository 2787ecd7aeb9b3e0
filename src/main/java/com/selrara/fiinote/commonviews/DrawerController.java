package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.wallet.univer.R;

/**
 * The storage panel that the left menu opens over the screen: it tells where the notes are kept,
 * in the app's own storage (storage 0) or on the SD card (1), and moves them to the other place.
 * Back, or a tap beside the panel, closes it. After the activity sets a new content view the
 * panel is built again (detachView).
 */
public final class DrawerController implements View.OnClickListener {
	private final Activity activity;
	private View rootView;
	private TextView messageText;
	private Button moveButton;
	private int storage;

	public DrawerController(Activity activity) {
		this.activity = activity;
	}

	public final void detachView() {
		rootView = null;
	}

	public final void showStorage(int storage, boolean animate) {
		this.storage = storage;
		if (rootView == null) {
			LinearLayout panel = new LinearLayout(activity);
			panel.setOrientation(LinearLayout.VERTICAL);
			panel.setBackgroundColor(0xfff1f1f1);
			panel.setClickable(true);
			int pad = (int) (16 * AppSettings.density);
			panel.setPadding(pad, pad, pad, pad);
			messageText = new TextView(activity);
			messageText.setTextColor(0xff000000);
			panel.addView(messageText);
			moveButton = new Button(activity);
			moveButton.setOnClickListener(this);
			panel.addView(moveButton);
			FrameLayout frame = new FrameLayout(activity);
			frame.setBackgroundColor(0x90000000);
			frame.setOnClickListener(this);
			frame.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			activity.addContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			rootView = frame;
		}
		messageText.setText(activity.getString(R.string.lock_sdwarn).replace("%1", StoragePaths.getFiinoteRootPath(activity)));
		moveButton.setText(activity.getString(R.string.move_to) + " " + activity.getString(storage == 0 ? R.string.storage_external : R.string.storage_internal));
		rootView.setVisibility(View.VISIBLE);
		if (animate)
			rootView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
	}

	/** showStorage under the name that FolderOpenClickListener calls it by. */
	public final void a(int storage, boolean animate) {
		showStorage(storage, animate);
	}

	public final boolean isOpen() {
		return rootView != null && rootView.getVisibility() == View.VISIBLE;
	}

	public final void close() {
		if (rootView != null)
			rootView.setVisibility(View.GONE);
	}

	@Override
	public final void onClick(View v) {
		close();
		if (v == moveButton) {
			if (storage == 0)
				StoragePaths.migrateToExternal(activity);
			else
				StoragePaths.restoreFromBackup(activity, StoragePaths.getHomeDirectory(activity));
		}
	}
}
