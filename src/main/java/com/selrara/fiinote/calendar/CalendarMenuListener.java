/*
 * Handles picks from the popup built by CalendarController.showMenu. onItemSelected subtracts one
 * from the position and then acts by index through the controller and its activity, while
 * onDismiss unselects the anchor view.
 */
package com.selrara.fiinote.calendar;

import android.view.View;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.dialog.LoginDialog;
import com.selrara.fiinote.leftmenu.LeftMenuPanel3;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.wallet.univer.R;

final class CalendarMenuListener implements MenuItemListener {

	final CalendarController controller;
	final View anchorView;

	CalendarMenuListener(CalendarController controller, View v) {
		this.controller = controller;
		this.anchorView = v;
	}

	@Override
	public final void onDismiss() {
		anchorView.setSelected(false);
	}

	@Override
	public final boolean onItemSelected(int itemIndex) {
		// Position 1 becomes 0, so position 0 becomes -1, which matches no branch.
		itemIndex--;
		if (itemIndex == 0) {
			LoginDialog.showDialog(controller.activity, 0);
		} else if (itemIndex == 1) {
			controller.goToToday();
		} else if (itemIndex == 2) {

			// Shows the month bar with animation when it is detached, and otherwise removes it.
			MonthBar sidePanel = controller.views.sideView;
			if (sidePanel.getParent() == null) {
				controller.showPanel(true);
			} else {
				controller.detachView();
			}

		} else if (itemIndex == 3) {
			controller.showSettings();
		} else if (itemIndex == 4) {
			// These two indices return false; every other index returns true.
			LinkResolver.open(controller.activity, "n6", false);
			return false;
		} else if (itemIndex == 5) {
			controller.activity.openBrowser(false);
			return false;
		} else if (itemIndex == 6) {
			controller.activity.menuController.start("##calendar/",
					"");
		} else if (itemIndex == 7) {
			controller.activity.pageView.showPanel(R.layout.account_panel, true,
					true, null);
			new LeftMenuPanel3(controller.activity, true);
		} else if (itemIndex == 16) {
			// Removes the calendar URI from favourites when it is one; otherwise adds it and
			// passes addFavorite's result to createAlarmNotification.
			boolean addF = FavNotifier.isFavorite(controller.activity,
					"##calendar/");

			if (addF) {
				FavNotifier.cancelFavorite(controller.activity,
						"##calendar/");

			} else {
				FavNotifier.createAlarmNotification(controller.activity,
						"##calendar/", FavNotifier.addFavorite(controller.activity,
								"##calendar/", true), true);
			}

		} else if (itemIndex == 15) {
			ShortcutHelper.addMainShortcut(controller.activity);
		} else if (itemIndex == 14) {
			controller.activity.showContextMenu();
		}
		return true;
	}

}
