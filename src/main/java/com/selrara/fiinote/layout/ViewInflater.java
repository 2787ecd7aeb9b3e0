/*
 * Inflates layouts and then runs a fixed list of ViewConfigurer handlers over the result, so that
 * a handler can resize the views when it recognises the layout id. All four inflate entry points
 * end in applyScaling with the same id. applyScaling returns at once when the text size setting is
 * 100 and otherwise calls every handler in array order. A handler that does not recognise the id
 * does nothing, so the order matters only where two handlers match the same id.
 */
package com.selrara.fiinote.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.selrara.fiinote.storage.AppSettings;

public final class ViewInflater {

	/**
	 * Every handler is called for every inflation while scaling is on, so the cost grows with the
	 * array length. A later handler runs after an earlier one and can overwrite the earlier one's
	 * settings on a shared layout.
	 */
	private static final ViewConfigurer[] handlers = {
			new EditorScreenLayout(),
			new SpreadPanelLayout(),
			new ToolbarLayoutAdjuster2(),
			new TopMenuEditLayout(),
			new TitleBarLayout(),
			new EditorPageLayout(),
			new PenPanelLayout(),
			new DialogLayoutAdjuster2(),
			new ToolbarLayouter(),
			new PageItemLayouter(),
			new BrowserPageItemLayouter(),
			new ColorPickerLayout(),
			new CalendarPanelLayout(),
			new SectionLayoutAdjuster(),
			new EditTextLayoutAdjuster(),
			new TitleLayoutAdjuster(),
			new ButtonRowAdjuster(),
			new EditRowBinder(),
			new AlertDialogConfigurer(),
			new PromptDialogConfigurer(),
			new DialogLayoutBinder(),
			new EditPanelBinder(),
			new AutoCompleteLayoutAdjuster(),
			new CheckableRowBinder(),
			new IconRowLayoutAdjuster(),
			new ArticleTypeLayoutAdjuster(),
			new ThreeIconLayout(),
			new SettingsPanelBinder(),
			new PaddingBinder(),
			new MetaPanelLayout(),
			new WrapContentRowBinder(),
			new ChainsPanelLayout(),
			new RowLayoutAdjuster(),
			new IconSizeUpdater(),
			new BarItemLayoutUpdater(),
			new HeaderLayoutUpdater(),
			new ImageBarLayoutAdjuster(),
			new TopMenuLayoutAdjuster(),
			new PanelIconLayoutUpdater(),
			new PanelItemLayoutUpdater(),
			new ToolbarLayoutUpdater(),
			new GroupIconLayouter(),
			new ToolbarLayoutAdjuster(),
			new IconSizeAdjuster(),
			new ColorPickerLayout2(),
			new GridItemAdjuster(),
			new ToolbarItemLayout(),
			new DialogLayoutAdjuster(),
			new MenuLayoutHelper(),
			new ListPanelLayout(),
			new DialogButtonsLayout(),
			new LayoutScaler(),
			new DialogMenuLayout(),
			new LeftMenuLayout(),
			new ColorPaletteLayout(),
			new IconTextRowLayout(),
			new TextRowLayout(),
			new LabelIconRowLayout(),
			new ToolbarRowLayout(),
			new SearchBarLayout(),
			new ListItemLayout(),
			new SearchBarLayout2(),
			new NoteEditLayout(),
			new EditorLayoutAdjuster(),
			new CheckedItemLayoutAdjuster(),
			new ButtonRowAdjuster2(),
			new FormLayoutAdjuster(),
			new SidePanelAdjuster(),
			new PenPanelConfigurer(),
			new ExpandableRowBinder(),
			new EditorAltLayout(),
			new CheckListBinder(),
			new ScrollPanelUpdater(),
			new MenuItemStyleUpdater(),
			new EditRowLayout()
	};

	public static View inflate4(Context ctx, int layoutId) {
		// With a null parent, the root's XML layout attributes are not turned into LayoutParams,
		// so the caller that attaches the view must set its own.
		View view = LayoutInflater.from(ctx).inflate(layoutId, null);
		applyScaling(view, layoutId);
		return view;
	}

	public static View inflate(Context ctx, int layoutId) {
		return inflate4(ctx, layoutId);
	}

	public static View inflate3(LayoutInflater inflater, int layoutId) {
		View view = inflater.inflate(layoutId, null);
		applyScaling(view, layoutId);
		return view;
	}

	public static View inflate2(ViewStub stub, int layoutId) {
		// The stub replaces itself with the inflated view. layoutId must be the stub's layout,
		// because the handlers match on the id passed in and not on what was inflated.
		View view = stub.inflate();
		applyScaling(view, layoutId);
		return view;
	}

	public static void applyScaling(View view, int layoutId) {
		Context ctx = view.getContext();
		// With textSizePercent 100 the XML sizes are kept as they are and no handler runs.
		if (AppSettings.get(ctx).textSizePercent == 100) {
			return;
		}

		for (ViewConfigurer handler : handlers) {
			handler.applyLayout(view, layoutId);
		}
	}
}
