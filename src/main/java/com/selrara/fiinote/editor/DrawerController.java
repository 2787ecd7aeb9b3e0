package com.selrara.fiinote.editor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/**
 * The tool strips of the editor: the toolbar under the title (drawerTop) and the bar at the
 * bottom (drawerBottom). refresh rebuilds the toolbar's tools and colours for a light or dark
 * note; selection is the anchor of the menus for the selected items; cursorPanel moves the cursor.
 */
public final class DrawerController {
	private final FiiNote note;
	public final View drawerTop;
	public final View drawerBottom;
	public final View selection;
	public final CursorPanel cursorPanel;

	public DrawerController(FiiNote note) {
		this.note = note;
		drawerTop = note.findViewById(R.id.top_menu_layout);
		drawerBottom = note.findViewById(R.id.bottomBar);
		selection = note.topMenu.menuIcon;
		cursorPanel = new CursorPanel(note);
	}

	public final void refresh(boolean dark) {
		note.topMenu.scrollView.rebuildToolbar(dark);
	}

	/** Rebuilds the toolbar for the shown note. */
	public final void update() {
		refresh(AppSettings.currentNote != null && AppSettings.currentNote.isDark());
	}

	/**
	 * A popup with two arrows that move the cursor one character back or on. cursorView is its
	 * content while it shows, else null.
	 */
	public static final class CursorPanel implements View.OnClickListener, PopupWindow.OnDismissListener {
		private final FiiNote note;
		private PopupWindow popup;
		private View back;
		public View cursorView;

		CursorPanel(FiiNote note) {
			this.note = note;
		}

		public final void show(View anchor) {
			if (popup == null) {
				LinearLayout row = new LinearLayout(note);
				back = arrow(note, "\u25C0");
				row.addView(back);
				row.addView(arrow(note, "\u25B6"));
				for (int i = 0; i < row.getChildCount(); i++)
					row.getChildAt(i).setOnClickListener(this);
				popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				popup.setBackgroundDrawable(new ColorDrawable(0xF0F1F1F1));
				popup.setOutsideTouchable(true);
				popup.setOnDismissListener(this);
			}
			cursorView = popup.getContentView();
			popup.showAsDropDown(anchor);
		}

		private static TextView arrow(Context context, String text) {
			TextView view = new TextView(context);
			view.setText(text);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(20.0F);
			view.setLayoutParams(new LinearLayout.LayoutParams((int) (48 * AppSettings.density), (int) (40 * AppSettings.density)));
			return view;
		}

		@Override
		public final void onClick(View v) {
			note.editor.categoryController.moveCursor(v == back ? -1 : 1);
		}

		@Override
		public final void onDismiss() {
			cursorView = null;
		}
	}
}
