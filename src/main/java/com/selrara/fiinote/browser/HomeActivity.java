package com.selrara.fiinote.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.commonviews.LockScreenController;
import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.FixedFolders;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.wallet.univer.R;

/**
 * The notebook home screen: the category lists in their pager, with the selected folder and note
 * at the side. Started with NOTEBOOK it opens on the notebook tab. state is the storage status;
 * anything but 0 leaves a blank window that shows the error and finishes.
 */
public class HomeActivity extends Activity {

	public int state;
	public SimpleScrollFrameLayout scrollLayout;
	public CategoryFragment categoryController;
	public final LockStore lockStore = new LockStore(this);
	public final FixedFolders fixedFolders = new FixedFolders(this);
	public LockScreenController lockController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("FreeNote", "HomeActivity onCreate");
		super.onCreate(savedInstanceState);
		StoragePaths.initDirs(this);
		AppSettings.load();
		AppSettings.get(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AppSettings.screenWidth = metrics.widthPixels;
		AppSettings.screenHeight = metrics.heightPixels;

		state = NoteStorage.initStorage(this, true);
		if (state == -1)
			state = 0;
		if (state != 0) {
			setContentView(new View(this));
			return;
		}

		View contentView = ViewInflater.inflate(this, R.layout.home);
		if (Build.VERSION.SDK_INT >= 11)
			contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setContentView(contentView);

		scrollLayout = (SimpleScrollFrameLayout) findViewById(R.id.contentPanel);
		lockController = new LockScreenController(this);
		categoryController = new CategoryFragment(this);
		categoryController.show(AppSettings.lastCategory, false);

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new RelayoutListener(this));
		if (getIntent().getBooleanExtra("NOTEBOOK", false))
			contentView.post(new SwitchTabRunnable(this));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (state == 0 && intent.getBooleanExtra("NOTEBOOK", false))
			new SwitchTabRunnable(this).run();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (state != 0) {
			DialogUtils.showConfirmDialog(this, state);
			return;
		}
		if (AppSettings.get((Context) null).getOrientation() - 1 != getRequestedOrientation())
			setRequestedOrientation(AppSettings.get((Context) null).getOrientation() - 1);
		categoryController.refreshList();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AppSettings.screenWidth = metrics.widthPixels;
		AppSettings.screenHeight = metrics.heightPixels;
	}

	@Override
	public void onBackPressed() {
		// An open panel closes first; otherwise the back stack decides where to go.
		if (scrollLayout != null && scrollLayout.isPanelShown())
			scrollLayout.closePanel();
		else if (!NavHelper.navigateBackOrHome(this, false))
			super.onBackPressed();
	}

	// The category panel's long-press menu, as the other hosts of the panel hand it on.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		if (view == categoryController.searchFrame)
			categoryController.menuHandler.createContextMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return categoryController.menuHandler.onItemSelected(item.getItemId()) || super.onContextItemSelected(item);
	}

	// The lock screen's device check and the file pickers of the menu's folder exports.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!categoryController.menuHandler.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
