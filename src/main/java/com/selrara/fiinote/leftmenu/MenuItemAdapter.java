/*
 * Binds a click listener to each cell of the action grid built by LeftMenuPanel3.populateGroups.
 * The listener is chosen by position, extended mode and the stored fit percent.
 */
package com.selrara.fiinote.leftmenu;

import android.view.ViewGroup;

import com.selrara.fiinote.commonviews.RectItemBinder;
import com.selrara.fiinote.commonviews.RectangleTextView;

final class MenuItemAdapter extends RectItemBinder {
	final LeftMenuPanel3 panel;
	final int menuWidth;

	MenuItemAdapter(LeftMenuPanel3 panel, int menuWidth) {
		super();
		this.panel = panel;
		this.menuWidth = menuWidth;
	}

	@Override
	public final void bindItem(RectangleTextView view, int position, ViewGroup.LayoutParams params) {
		// searchPosition is where the text-size item sits when the fit percent is over 100: 1 in
		// the short list and 5 in the extended one.
		int searchPosition = 1;
		// Extended positions 0 to 4 get their own listeners plus the highlight color. For example,
		// with a fit of 120 the seven-item list maps 5 to ShowSearchClickListener and 6, settings,
		// to NewNoteClickListener.
		if (this.panel.extended) {
			if (position == 0) {
				view.setHighlightColor(-13388830);
				view.setOnClickListener(new OpenFirstItemClickListener(this));
				return;
			}

			if (position == 1) {
				view.setHighlightColor(-13388830);
				view.setOnClickListener(new OpenSecondItemClickListener(this));
				return;
			}

			if (position == 2) {
				view.setHighlightColor(-13388830);
				view.setOnClickListener(new RunTaskClickListener(this));
				return;
			}

			if (position == 3) {
				view.setHighlightColor(-13388830);
				view.setOnClickListener(new ExecuteActionClickListener(this));
				return;
			}

			if (position == 4) {
				view.setHighlightColor(-13388830);
				view.setOnClickListener(new ModeChoiceDialogListener(this));
				return;
			}

			searchPosition = 5;
		} else if (position == 0) {
			view.setOnClickListener(new ToggleExtendedClickListener(this));
			return;
		}

		if (this.menuWidth > 100) {
			if (position == searchPosition) {
				view.setOnClickListener(new ShowSearchClickListener(this));
				return;
			}
		}

		view.setOnClickListener(new NewNoteClickListener(this));
	}
}
