/*
 * Routes clicks on MenuScrollView's toolbar buttons to editor actions by comparing the clicked
 * view with each button field in turn. Every click first hides the message bar and all popups, and
 * nothing further happens while AppSettings holds no current note. Most branches either call into
 * the activity, for undo, selection, modes or tools, or inflate a layout and show it in a
 * ColorPopup or PopupList whose listener class receives the choice; which options start enabled or
 * selected is read from AppSettings and the activity's edit mode.
 */
package com.selrara.fiinote.editor.topmenu;

import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.ActionPanel;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * Click listener for the toolbar buttons of MenuScrollView.
 */
final class MenuClickListener implements View.OnClickListener {
	final MenuScrollView menuView;

	MenuClickListener(MenuScrollView menuView) {
		this.menuView = menuView;
	}

	@Override
	public final void onClick(View view) {
		menuView.activity.messageBar.hide();
		menuView.activity.popupController.hideAll();
		if (AppSettings.currentNote == null) return;

		// The handle collapses the menu and the overflow button expands it; both store the choice
		// in AppSettings before the view is refreshed.
		if (view == menuView.handleIcon) {
			AppSettings.setMenuExpanded(false);
			menuView.refreshHandle();
		} else if (view == menuView.overflowButton) {
			AppSettings.setMenuExpanded(true);
			menuView.rebuildToolbar(AppSettings.currentNote != null && AppSettings.currentNote.isItalic());
		} else if (view == menuView.undoIcon) {
			menuView.activity.undo.undo();
		} else if (view == menuView.redoIcon) {
			menuView.activity.undo.redo();
		} else if (view == menuView.selectIcon) {
			menuView.activity.startSelection();
		} else if (view == menuView.hashCube) {
			View panelView = menuView.activity.dataCache.showPanel(R.layout.action_panel, true, true, menuView.activity.dataCache.scrollListener);
			new ActionPanel(menuView.activity, panelView, 4, null, 0, 0, null);
		} else if (view == menuView.findIcon) {
			// The find button opens the copy menu in mode 4, in modes 1, 2 or 7 when the editor
			// has a selection, or in mode 5 when the gesture text box is visible and has selected
			// text; in every other case it opens the finder.
			if (menuView.activity.editMode == 4 ||
					(EditorBlockTypes.isMode1Or2Or7(menuView.activity.editMode) && menuView.activity.editor.hasSelection()) ||
					(menuView.activity.editMode == 5 && menuView.activity.editor.gestureHandler.textBox.getVisibility() == View.VISIBLE && menuView.activity.editor.gestureHandler.textBox.hasSelection())) {
				menuView.showCopyMenu(view);
			} else {
				menuView.activity.finder.show();
			}
		} else if (view == menuView.fillCube) {
			ViewGroup panel = (ViewGroup) ViewInflater.inflate4(menuView.activity, R.layout.fill_style_popup);
			new ColorPopup(menuView.activity, panel, 174, 0, new ToggleStyleClickListener(this)).show(view);
		} else if (view == menuView.sizeCube) {
			ViewGroup panel = (ViewGroup) ViewInflater.inflate4(menuView.activity, R.layout.size_options_popup);
			if (AppSettings.groupMode) panel.findViewById(R.id.groups).setSelected(true);
			if (AppSettings.stampMode) panel.findViewById(R.id.menuStamp).setSelected(true);
			if (AppSettings.layerMode) panel.findViewById(R.id.menuLayer).setSelected(true);

			// These three options are disabled in mode 2 and in mode 5 entered from mode 2;
			// otherwise they are enabled, and sizeOption 1 or 2 selects the matching size button.
			if (menuView.activity.editMode != 2 && (menuView.activity.editMode != 5 || menuView.activity.previousMode != 2)) {
				FileUtils.setEnabled(panel.findViewById(R.id.fillbg), true);
				FileUtils.setEnabled(panel.findViewById(R.id.alignLeft), true);
				FileUtils.setEnabled(panel.findViewById(R.id.background), true);
				if (AppSettings.fillBackground) panel.findViewById(R.id.fillbg).setSelected(true);
				if (AppSettings.sizeOption == 1) panel.findViewById(R.id.alignLeft).setSelected(true);
				if (AppSettings.sizeOption == 2) panel.findViewById(R.id.background).setSelected(true);
			} else {
				FileUtils.setEnabled(panel.findViewById(R.id.fillbg), false);
				FileUtils.setEnabled(panel.findViewById(R.id.alignLeft), false);
				FileUtils.setEnabled(panel.findViewById(R.id.background), false);
			}

			new ColorPopup(menuView.activity, panel, 174, 0, new ToggleOptionClickListener(this)).show(view);
		} else if (view == menuView.copyIcon) {
			// If already in mode 4, or switching to it fails, the edit menu is shown. After a
			// successful switch, typing starts when the page holds nothing to select.
			if (menuView.activity.editMode == 4 || !menuView.activity.setMode(4, true)) {
				menuView.showEditMenu(view);
			} else if (AppSettings.currentNote.layer.size == 0) {
				menuView.activity.focusText();
			}
		} else if (view == menuView.imageIcon) {
			menuView.activity.insertImage(false);
		} else if (view == menuView.listIcon) {
			CharSequence[] buttons = {menuView.activity.getString(R.string.flip_horizontal), menuView.activity.getString(R.string.flip_vertical)};
			CheckChangeListener listener = new CheckChangeListener(this);
			int anchorWidth = view.getWidth();
			int popupWidth = (int) (180 * AppSettings.density);
			if (popupWidth < anchorWidth) popupWidth = anchorWidth;
			SelectableArrayAdapter<CharSequence> adapter = new SelectableArrayAdapter<>(menuView.activity, R.layout.popup_item, R.id.list, buttons);
			PopupList popupList = new PopupList(menuView.activity, adapter, -1, popupWidth);
			popupList.listContainer = listener;
			// Centres the popup under the anchor, or right-aligns it with the anchor when centring
			// would pass the screen edge: with a 360 px popup and a 100 px anchor the offset is
			// -130, and at x 900 on a 1080 px screen 900 - 130 + 360 = 1130 exceeds the width, so
			// the offset becomes -260.
			int xOffset = (-popupWidth + anchorWidth) / 2;
			int[] loc = new int[2];
			view.getLocationInWindow(loc);
			if (loc[0] + xOffset + popupWidth > AppSettings.screenWidth) {
				xOffset = -popupWidth + anchorWidth;
			}

			popupList.popup.showAsDropDown(view, xOffset, 0);
		} else if (view == menuView.shareIcon) {
			// This button toggles mode 5: leaving it returns to the previous mode and, when that
			// is mode 3, restores the selection; entering it marks the button selected.
			if (menuView.activity.editMode == 5) {
				menuView.activity.setMode(menuView.activity.previousMode, false);
				if (menuView.activity.editMode == 3) menuView.restoreSelection(true);
			} else {
				menuView.activity.setMode(5, true);
				menuView.shareIcon.setSelected(true);
				if (menuView.activity instanceof FiiNote) {
					// The swipe tip is shown as a hint only the first time, with its flag cleared
					// beforehand; later entries show a short message instead.
					if (AppSettings.get(menuView.activity).showSwipeTip) {
						AppSettings.setShowSwipeTip(false);
						menuView.activity.hintBar.show(R.string.tip_swipe_pages, false);
					} else {
						menuView.activity.showMessage(R.string.toast_swipe_pages, 0);
					}
				}
			}
		} else if (view == menuView.loadingIcon) {
			// Mode 5 is left for mode 3 before the tool is chosen.
			if (menuView.activity.editMode == 5) menuView.activity.setMode(3, true);
			if (menuView.selectedIcon != null) {
				// A second click on the already selected tool opens its size popup and returns,
				// leaving the selection as it is.
				if (menuView.selectedIcon == menuView.loadingIcon) {
					// The eraser size is rounded to the nearest integer, e.g. 4.6 → 5 selects x5
					// and 20 selects x20. A negative size selects the text button, and anything
					// else falls back to x40.
					int zoom = (int) (ColorRegistry.ColorPickerBinder.current.getValue() + 0.5f);
					new ColorPopup(menuView.activity, (ViewGroup) ViewInflater.inflate4(menuView.activity, R.layout.brush_size_popup), 60,
							ColorRegistry.ColorPickerBinder.current.getValue() < 0.0f ? R.id.text_view :
									(zoom == 5 ? R.id.x5 : (zoom == 20 ? R.id.x20 : R.id.x40)),
							new ZoomClickListener(this)).show(view);
					return;
				}
				menuView.selectedIcon.setSelected(false);
			}

			MenuScrollView.clearLocked(menuView);
			// The previous icon was deselected above; this button now becomes the selected tool.
			menuView.selectedIcon = menuView.loadingIcon;
			menuView.selectedIcon.setSelected(true);
			// In mode 3 with a negative size value, the top menu is refreshed and the editor is
			// moved by zero before the tool is applied.
			if (menuView.activity.editMode == 3 && ColorRegistry.ColorPickerBinder.current.getValue() < 0.0f) {
				menuView.activity.topMenu.refreshState();
				menuView.activity.editor.move(0, 0, true);
			}
			menuView.activity.applyTool();
			menuView.activity.editor.invalidate();
		} else if (view == menuView.fillIcon) {
			// The spacing popup here and the text popup below both need a selection; without one a
			// message is shown instead.
			if (!menuView.activity.editor.selectionHandler.hasSelection()) {
				menuView.activity.showMessage(R.string.nothing_selected, 1);
				return;
			}
			ViewGroup panelView = (ViewGroup) ViewInflater.inflate4(menuView.activity, R.layout.spacing_popup);
			new ColorPopup(menuView.activity, panelView, 174, 0, new SpacingClickListener(this)).show(view);
		} else if (view == menuView.backgroundIcon) {
			if (!menuView.activity.editor.selectionHandler.hasSelection()) {
				menuView.activity.showMessage(R.string.nothing_selected, 1);
			} else {
				menuView.activity.popupMenu.showTextPopup(view, 0.0f, false);
			}
		} else if (view == menuView.alignIcon) {
			ViewGroup panel = (ViewGroup) ViewInflater.inflate4(menuView.activity, R.layout.align_popup);
			// For right-to-left notes the left and right buttons swap icons, and each is tinted
			// again after its image changes.
			if (AppSettings.currentNote.rtl) {
				((ImageView) panel.findViewById(R.id.left)).setImageResource(R.drawable.ic_align_end_light);
				((ImageView) panel.findViewById(R.id.right)).setImageResource(R.drawable.ic_align_start_light);
				FileUtils.tint((ImageView) panel.findViewById(R.id.left));
				FileUtils.tint((ImageView) panel.findViewById(R.id.right));
			}
			// The preselected button follows AppSettings.alignment: ALIGN_NORMAL marks left,
			// ALIGN_OPPOSITE marks right, and anything else marks center.
			new ColorPopup(menuView.activity, panel, 60,
					(AppSettings.alignment == Layout.Alignment.ALIGN_NORMAL ? R.id.left :
							(AppSettings.alignment == Layout.Alignment.ALIGN_OPPOSITE ? R.id.right : R.id.center)),
					new AlignClickListener(this)).show(view);
		}
	}
}
