/*
 * Builds and drives the editor's horizontal top toolbar. rebuildToolbar works out how many 38 dp
 * slots fit on screen, clears every icon reference and returns the old children to spare pools. It
 * then refills the strip with icons and color cubes for the current edit mode, spilling extra
 * items into overflowMenu. The add helpers take views from those pools before creating new ones,
 * and each resets the state a recycled view may still carry. onDraw paints the slot band and
 * separators behind the children, and the touch handlers snap the scroll position to whole pages
 * of visibleCount slots on release. Other methods step the shared AppSettings.zoomLevel along a
 * fixed ladder, keep the style and alignment icons in sync, and open the edit and copy popups
 * under a toolbar view.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.brush.BrushIcons;
import static com.selrara.fiinote.brush.ColorRegistry.ColorPickerBinder;
import com.selrara.fiinote.canvas.element.TextBox2;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.text.NumberFormat;
import java.util.LinkedList;

public class MenuScrollView extends HorizontalScrollView {
	/**
	 * Number of 38 dp slots that fit, as computed by computeVisibleCount on each rebuild and
	 * capped at 11; a value of zero or less stops rebuildToolbar early and turns off drawing and
	 * scroll snapping.
	 */
	public int visibleCount;
	/**
	 * Static, so it is shared by every instance: the number of color cubes the most recent rebuild
	 * added.
	 */
	public static int colorCount;

	/**
	 * Each of these icon references is assigned only by the rebuild branches that add that view,
	 * and clearReferences sets all of them to null first, so any of them can be null for the
	 * current mode.
	 */
	public ColorCubeView hashCube;
	public MyImageView undoIcon, redoIcon, shareIcon, listIcon,
	imageIcon, selectIcon, findIcon, alignIcon, copyIcon, loadingIcon, handleIcon;

	public MyImageView fillIcon;
	public ColorCubeView fillCube;

	public MyImageView backgroundIcon;
	public ColorCubeView sizeCube, selectedCube;
	/**
	 * The toggle icon currently shown as selected; set by setSelectedIcon and addToggleIcon, and
	 * cleared by openPanel and clearReferences.
	 */
	MyImageView selectedIcon;

	/**
	 * Second container for items that do not fit; rebuildToolbar recycles its children together
	 * with menu_items and assigns it to a LinearLayout variable, so it must be a LinearLayout
	 * subtype.
	 */
	public Menu2 overflowMenu;

	/**
	 * Formats zoomLevel/100 for the size cube: 135 becomes "1.35" and 200 becomes "2.0", because
	 * there are at least one and at most two fraction digits and no grouping; the decimal
	 * separator follows the default locale.
	 */
	static NumberFormat percentFormat = NumberFormat.getNumberInstance();
	static {
		percentFormat.setGroupingUsed(false);
		percentFormat.setMaximumFractionDigits(2);
		percentFormat.setMinimumFractionDigits(1);
	}
	

	FiiNote activity;

	/**
	 * Set by openPanel; cleared by setSelectedIcon, addToggleIcon when it selects, clearLocked and
	 * clearReferences.
	 */
	boolean locked;

	// Moda göre menüdeki sabit öğe sayısı
	public static int getSlotCount(int blockType) {
		// Types that isMode1 accepts, and types 2 and 3, keep 7 slots; otherwise 7 gives 5, 4
		// gives 9 and anything else gives 0, which makes rebuildToolbar leave the toolbar as it
		// is.
		int count = 7;
		if (!EditorBlockTypes.isMode1(blockType) && blockType != 2) {
			if (blockType == 7) {
				count = 5;
			}
			else if (blockType != 3) {
				count = blockType == 4 ? 9 : 0;
			}
		}
		return count;
	}
	
	public static int computeScrollWidth(boolean landscape, boolean allowMenu) {
		// Width of the strip: visibleCount slots plus a 3 dp edge rounded to the nearest pixel. At
		// density 2 with 6 slots this is 6*76 + (int) 6.5 = 462 px.
		return computeVisibleCount(landscape, allowMenu)*(int) (38f*AppSettings.density)+(int) (3f*AppSettings.density+0.5f);
	}
	 
	/**
	 * Accepts null, which only deselects the previous icon; selecting any icon also clears locked.
	 */
	public final void setSelectedIcon(MyImageView newSelectedIcon) {
		if (selectedIcon!=null)
			selectedIcon.setSelected(false);

		locked = false;
		selectedIcon = newSelectedIcon;

		if (selectedIcon!=null)
			selectedIcon.setSelected(true);
	}

	/**
	 * Mixes each channel as 20% of color1 plus 80% of color2, truncated; a red channel of 255
	 * against 0 gives (int) 51.0 = 51. Alpha bits of both inputs are ignored.
	 */
	public static int blendColors(int color1, int color2) {
		int r = (int) ((float) ((color1&0xff0000)>>16)*0.2f + (float) ((color2&0xff0000)>>16)*0.8f);
		int g = (int) ((float) ((color1&0x00ff00)>>8)*0.2f + (float) ((color2&0x00ff00)>>8)*0.8f);
		int b = (int) ((float) (color1&0x0000ff)*0.2f + (float) (color2&0x0000ff)*0.8f);
		return FileUtils.rgb(r, g, b);
	}

	public static SpannableStringBuilder buildArrowLabel(Context context, boolean leftToRight) {
		// The two object-replacement characters sit at the first and last positions, so the image
		// spans cover exactly those characters and the arrow text stays between them.
		SpannableStringBuilder s = new SpannableStringBuilder("\uFFFC   \u2192   \uFFFC");

		// leftToRight puts direction_start before the arrow and direction_end after it; false
		// swaps the two images.
		if (leftToRight) {
			s.setSpan(new DrawableSpan(context.getResources().getDrawable(R.drawable.direction_start), 0, -2), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new DrawableSpan(context.getResources().getDrawable(R.drawable.direction_end), 0, -2), s.length()-1, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else {
			s.setSpan(new DrawableSpan(context.getResources().getDrawable(R.drawable.direction_end), 0, -2), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new DrawableSpan(context.getResources().getDrawable(R.drawable.direction_start), 0, -2), s.length()-1, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return s;
	}

	public Paint linePaint;

	public MenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The cast requires the view to be created with the editor activity as its context; any
		// other context throws ClassCastException here.
		activity = (FiiNote) context;
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		linePaint.setStyle(Paint.Style.STROKE);
		setDrawingCacheEnabled(false);
		
		// The overflow button is created once and reused on every rebuild by addOverflowIcon.
		// mClickListener is already set here because field initializers run before the constructor
		// body.
		overflowButton = new ImageView(activity);
		overflowButton.setOnClickListener(mClickListener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (38f*AppSettings.density), (int) (24f*AppSettings.density));
		lp.gravity = Gravity.TOP;
		overflowButton.setLayoutParams(lp);
		overflowButton.setScaleType(ImageView.ScaleType.CENTER);
		overflowButton.setBackgroundResource(R.drawable.icon_button_background);
	}

	/**
	 * Takes the most recently pooled cube, or creates one, and clears its selection. A drawable
	 * takes precedence over text when both are given.
	 */
	private ColorCubeView addTextCube(LinearLayout toolbar, Drawable d, String s) {
		ColorCubeView cube;

		if (spareCubes.isEmpty()) {
			cube = new ColorCubeView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (AppSettings.density*38f), LayoutParams.MATCH_PARENT);
			cube.setLayoutParams(lp);
		}
		else {
			cube = spareCubes.removeLast();
			cube.setSelected(false);
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) cube.getLayoutParams();
			// Recycled cubes keep their old LayoutParams, so the width is forced back to 38 dp,
			// and setLayoutParams is called only when it actually differs.
			if (lp.width!=((int) (AppSettings.density*38f))) {
				lp.width = (int) (AppSettings.density*38f);
				cube.setLayoutParams(lp);
			}
		}

		cube.setState(0);
		cube.setOnClickListener(mClickListener);
		if (d!=null)
			cube.setDrawable(d);
		else
			cube.setText(s);
		toolbar.addView(cube);
		
		return cube;
	}

	/**
	 * Picks the dark or light resource from the current note's theme; does nothing when the cube
	 * or the current note is null.
	 */
	public final void setCubeDrawable(ColorCubeView cube, int drawableDark, int drawableLight) {
		if (cube==null||AppSettings.currentNote==null)
			return;
		
		boolean dark = AppSettings.currentNote.isDark();
		cube.setDrawable(activity.getResources().getDrawable(dark ? drawableDark : drawableLight));
	}
	
	/**
	 * Listener for the brush toggle icons added by addToggleIcon.
	 */
	private View.OnClickListener toolClickListener = new ItemSelectClickListener(this);
	
	/**
	 * Every plain icon goes through obtainIcon, so pooled icons are reset before their new image,
	 * listener and state are applied; it is tinted after the image is set.
	 */
	private MyImageView addIcon(LinearLayout toolbar, int drawable, int state) {
		MyImageView icon = obtainIcon();
		icon.setImageResource(drawable);
		icon.setOnClickListener(mClickListener);
		icon.setState(state);
		FileUtils.tint(icon);
		toolbar.addView(icon);
		return icon;
	}
	
	/**
	 * Pools of detached views: recycleChildren fills them, and obtainIcon, addTextCube and
	 * addColorCube drain them from the tail.
	 */
	private LinkedList<MyImageView> spareIcons = new LinkedList<MyImageView>(); 
	private LinkedList<ColorCubeView> spareCubes = new LinkedList<ColorCubeView>(); 
	
	/**
	 * Only MyImageView and ColorCubeView children are pooled; anything else, such as the plain
	 * overflow button, is just detached. The count is taken before the loop, and views are removed
	 * only after it, so indices stay valid while iterating.
	 */
	private void recycleChildren(ViewGroup v) {
		int count = v.getChildCount();
		for (int i = 0 ; i<count ; ++i) {
			View val = v.getChildAt(i);
			if (val instanceof MyImageView) {
				spareIcons.addLast((MyImageView)val);
			}
			else if (val instanceof ColorCubeView){
				spareCubes.addLast((ColorCubeView)val);
			}
		}
		v.removeAllViews();
	}
	
	/**
	 * Color cubes use state 6 and the color listener. Cube index maps to the brush preference
	 * color at that index, resolved through ThemePaints.
	 */
	private ColorCubeView addColorCube(LinearLayout toolbar, int index, boolean selected) {
		ColorCubeView cube;

		if (spareCubes.isEmpty()) {
			cube = new ColorCubeView(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (AppSettings.density*38f), LayoutParams.MATCH_PARENT);
			cube.setLayoutParams(lp);
		}
		else {
			cube = spareCubes.removeLast();
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) cube.getLayoutParams();
			if (lp.width!=((int) (AppSettings.density*38f))) {
				lp.width = (int) (AppSettings.density*38f);
				cube.setLayoutParams(lp);
			}
		}

		cube.setState(6);
		cube.setOnClickListener(cubeClickListener); 
		cube.setHueAndColor(index, ThemePaints.resolveColor(activity.brushPrefs.getColorAt(index)));
		toolbar.addView(cube);
		// Selection is set after the cube is attached and always written, so a recycled cube
		// cannot keep an old selected state. The selected cube is also remembered in selectedCube.
		cube.setSelected(selected);
		if (selected) {
			selectedCube = cube;
		}
		
		return cube;
	}

	private void addToggleIcon(LinearLayout toolbar, int brush, boolean selected, boolean dark) {
		MyImageView icon = obtainIcon();
		icon.setState(6);
		icon.setOnClickListener(toolClickListener);
		icon.setImageResource(BrushIcons.getIcon(brush, dark));
		FileUtils.tint(icon);
		// The boxed brush id is the tag that restoreSelection later finds with findViewWithTag,
		// which compares tags with equals.
		icon.setTag(Integer.valueOf(brush));
		icon.setSelected(selected);
		if (selected) {
			selectedIcon = icon;
			locked = false;
		}
		toolbar.addView(icon);
	}

	/**
	 * A new icon gets 38 dp by MATCH_PARENT params and centered scaling. A pooled one keeps its
	 * scale type but has its width, selected, pressed, tag and enabled state reset, since the
	 * previous rebuild may have changed any of them.
	 */
	private MyImageView obtainIcon() {
		MyImageView icon;

		if (spareIcons.isEmpty()) {
			icon = new MyImageView(activity);
			icon.setLayoutParams(new LinearLayout.LayoutParams((int) (AppSettings.density*38f), LayoutParams.MATCH_PARENT));
			icon.setScaleType(ImageView.ScaleType.CENTER);
		}
		else {
			icon = spareIcons.removeLast();
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) icon.getLayoutParams();
			if (lp.width!=((int) (AppSettings.density*38f))) {
				lp.width = (int) (AppSettings.density*38f);
				icon.setLayoutParams(lp);
			}
			icon.setSelected(false);
			icon.setPressed(false);
			icon.setTag(null);
			FileUtils.setEnabledState(icon, true);
		}

		return icon;
	}

	private View.OnClickListener cubeClickListener = new ColorClickListener(this);

	private View.OnClickListener mClickListener = new MenuClickListener(this);
	
	/**
	 * Subtracts fixed reserves from the screen width (249 dp in landscape or 63 dp in portrait,
	 * another 45 dp when allowMenu is true, plus 42 dp and 3 dp) and divides the rest by 38 dp,
	 * capped at 11. At density 2 and 1080 px in portrait: 1080-84-126-6 = 864, and 864/76 gives
	 * 11; with the menu, 774/76 gives 10. A narrow screen can give zero or a negative count.
	 */
	private static int computeVisibleCount(boolean landscape, boolean allowMenu) {
		int menuBtn = (int) (3f*AppSettings.density);

		int left = (int) (landscape ? 249f*AppSettings.density : 63f*AppSettings.density);

		if (allowMenu) {
			left = (int) (left+45f*AppSettings.density);
		}
		
		int allowedArea = (int) (AppSettings.screenWidth-42*AppSettings.density-left-menuBtn);
		int itemWidth = (int) (38f*AppSettings.density); 

		int res = allowedArea/itemWidth;

		return res>11 ? 11 : res;
	}

	public final void rebuildToolbar(boolean dark) {
		if (AppSettings.currentNote==null)
			return;

		// The pen panel's expanded state takes away 45 dp, so expanding or collapsing it changes
		// how many slots fit.
		visibleCount = computeVisibleCount(activity.landscape, activity.penPanel.expanded);
	 
		if (visibleCount<=0)
			return; 
		
		// Half a dp, but never thinner than one pixel.
		linePaint.setStrokeWidth(Math.max(AppSettings.density/2f, 1f));
		
		// References are dropped before anything is built, so no field keeps pointing at a view
		// from the previous mode's layout.
		clearReferences();

		// While editMode is 5, the slot count and branch follow previousMode.
		int mode = activity.editMode==5 ? activity.previousMode : activity.editMode; 

		int itemCount = getSlotCount(mode);

		if (itemCount==0) {
			return;
		}

		LinearLayout menuItems = (LinearLayout) findViewById(R.id.menu_items);
		if (menuItems==null) {
			return;
		}
		
		// Both containers are emptied into the pools before building, so every view added below
		// comes from obtainIcon, addTextCube or addColorCube.
		recycleChildren(menuItems);
		recycleChildren(overflowMenu);
		
		// A text selection in modes 1, 2 or 7, or a visible text box with a selection in mode 5,
		// replaces the normal layout with find, fill, alignment and color cubes, and hides the
		// overflow.
		if (EditorBlockTypes.isMode1Or2Or7(activity.editMode) && activity.editor.hasSelection()
				|| activity.editMode==5 && activity.editor.gestureHandler.textBox.getVisibility()==View.VISIBLE && activity.editor.gestureHandler.textBox.hasSelection()) {
			// Ara
			findIcon = addIcon(menuItems, dark ? R.drawable.abc_textfield_search_default_mtrl_alpha : R.drawable.abc_textfield_search_material, 4);

			// Background
			fillCube = addTextCube(menuItems, activity.getResources().getDrawable(dark ? R.drawable.cube_plain_dark : R.drawable.cube_plain_light), null);
			
			// Hizalama
			alignIcon = addIcon(menuItems, AppSettings.currentNote!=null && AppSettings.currentNote.rtl ? dark ? R.drawable.ic_align_end_dark : R.drawable.ic_align_end_light : dark ? R.drawable.ic_align_start_dark : R.drawable.ic_align_start_light, 4);		

			// Color cubes use indices from 100 upward, so a stored index below 100 is moved to 100
			// and the first cube shows as selected.
			int currentSelectedIndex = activity.brushPrefs.getColorIndex();
			if (currentSelectedIndex<100) {
				activity.brushPrefs.setColorIndex(100);
				currentSelectedIndex = 100;
			}

			// Three slots go to find, fill and alignment: 8 slots give 5 colors, while 3 slots
			// give 4 colors. The count never exceeds INDEX_ORDER's length.
			colorCount = Math.min(visibleCount<4 ? visibleCount+1 : visibleCount-3, ColorPickerPrefs.INDEX_ORDER.length);

			for (int i = 0 ; i<colorCount ; ++i) {
				boolean selected = (i+100)==currentSelectedIndex;
				addColorCube(menuItems, i+100, selected);
			}

			overflowMenu.setVisibility(View.GONE);
		}
		else {
			if (EditorBlockTypes.isMode1(mode)) {
				int currentSelectedIndex = activity.brushPrefs.getColorIndex();
				if (currentSelectedIndex<100) {
					activity.brushPrefs.setColorIndex(100);
					currentSelectedIndex = 100;
				}

				// With 7 or more slots, the remainder after the 7 fixed items goes to colors (10
				// slots give 3). With fewer, the count is min(1, visibleCount-3): 5 slots give 1,
				// 3 give 0, and 2 give -1, which also turns off the overflow below.
				colorCount = Math.min(visibleCount<itemCount ? Math.min(1, visibleCount-(itemCount-4)) : visibleCount-itemCount, ColorPickerPrefs.INDEX_ORDER.length);

				// Handle layout: slot counts down from visibleCount after each item, and when it
				// reaches zero the remaining items go into overflowMenu instead. With 6 slots,
				// undo through size fill the strip, and alignment and the colors go to the
				// overflow. Once slot is negative it never returns to zero, so the switch happens
				// only once.
				if (AppSettings.getInstance((Context) null).showHandle && visibleCount<itemCount && colorCount>=0) {
					overflowMenu.setVisibility(View.VISIBLE);
					// Sığmayan öğeler overflow menüsüne gider
					int slot = visibleCount;

					// Undo
					undoIcon = addIcon(menuItems, dark ? R.drawable.ic_undo_dark : R.drawable.ic_undo_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					// Redo
					redoIcon = addIcon(menuItems, dark ? R.drawable.ic_redo_dark : R.drawable.ic_redo_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					findIcon = addIcon(menuItems, dark ? R.drawable.ic_find_dark : R.drawable.ic_find_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					copyIcon = addIcon(menuItems, dark ? R.drawable.ic_copy_dark : R.drawable.ic_copy_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					// Share
					shareIcon = addIcon(menuItems, dark ? R.drawable.ic_share_dark : R.drawable.abc_ab_share_pack_mtrl_alpha, 3);
					if (--slot==0)
						menuItems = overflowMenu;

					// Text Size
					sizeCube = AppSettings.zoomLevel==100 ? addTextCube(menuItems, activity.getResources().getDrawable(dark ? R.drawable.cube_plain_dark : R.drawable.cube_plain_light), null) : 
						addTextCube(menuItems, null, percentFormat.format((float) AppSettings.zoomLevel/100f)); 
					if (--slot==0)
						menuItems = overflowMenu;

					// Text Alignment
					alignIcon = addIcon(menuItems, dark ? R.drawable.ic_align_start_dark : R.drawable.ic_align_start_light, 6);

					for (int i = 0 ; i<colorCount ; ++i) {
						if (--slot==0)
							menuItems = overflowMenu;
						boolean selected = (i+100)==currentSelectedIndex;
						addColorCube(menuItems, i+100, selected);
					}

					// The handle icon always goes into the overflow menu, whichever container the
					// items ended in.
					handleIcon = addIcon(overflowMenu, dark ? R.drawable.abc_text_select_handle_left_mtrl_dark : R.drawable.abc_text_select_handle_middle_mtrl_light, 0);
				}
				else {
					// Non-handle layout: every item stays in the scrolling strip, and the overflow
					// shows only the overflow button, and only when the fixed items need more
					// slots than fit.
					if (visibleCount<itemCount && colorCount>=0) {  
						overflowMenu.setVisibility(View.VISIBLE); 

						addOverflowIcon(dark);
					}
					else {
						overflowMenu.setVisibility(View.GONE);
					}

					// Undo
					undoIcon = addIcon(menuItems, dark ? R.drawable.ic_undo_dark : R.drawable.ic_undo_light, 0);

					// Redo
					redoIcon = addIcon(menuItems, dark ? R.drawable.ic_redo_dark : R.drawable.ic_redo_light, 0);

					findIcon = addIcon(menuItems, dark ? R.drawable.ic_find_dark : R.drawable.ic_find_light, 0);

					copyIcon = addIcon(menuItems, dark ? R.drawable.ic_copy_dark : R.drawable.ic_copy_light, 0);

					// Share
					shareIcon = addIcon(menuItems, dark ? R.drawable.ic_share_dark : R.drawable.abc_ab_share_pack_mtrl_alpha, 3);

					// Text Size
					sizeCube = AppSettings.zoomLevel==100 ? addTextCube(menuItems, activity.getResources().getDrawable(dark ? R.drawable.cube_plain_dark : R.drawable.cube_plain_light), null) : 
						addTextCube(menuItems, null, percentFormat.format((float) AppSettings.zoomLevel/100f)); 

					// Text Alignment
					alignIcon = addIcon(menuItems, dark ? R.drawable.ic_align_start_dark : R.drawable.ic_align_start_light, 6);

					for (int i = 0 ; i<colorCount ; ++i) {
						boolean selected = (i+100)==currentSelectedIndex;
						addColorCube(menuItems, i+100, selected);
					}
				}
			}
			else if (mode==7) {
				// Mode 7 has exactly the five items its slot count reserves, with no colors or
				// overflow.
				overflowMenu.setVisibility(View.GONE);
				undoIcon = addIcon(menuItems, dark ? R.drawable.ic_undo_dark : R.drawable.ic_undo_light, 0);
				redoIcon = addIcon(menuItems, dark ? R.drawable.ic_redo_dark : R.drawable.ic_redo_light, 0);
				findIcon = addIcon(menuItems, dark ? R.drawable.ic_find_dark : R.drawable.ic_find_light, 0);
				hashCube = addTextCube(menuItems, null, "#");
				selectIcon = addIcon(menuItems, dark ? R.drawable.ic_select_dark : R.drawable.ic_select_light, 0);
			}
			else if (mode==2) {
				int currentSelectedIndex = activity.brushPrefs.getColorIndex();
				if (currentSelectedIndex<100) {
					activity.brushPrefs.setColorIndex(100);
					currentSelectedIndex = 100;
				}

				// Mode 2 counts 8 fixed slots. Below 8, it gives at least one color: 6 slots give
				// max(1, 3) = 3. From 8 up it gives the remainder, so 11 slots give 4.
				colorCount = Math.min(visibleCount<itemCount+1 ? Math.max(1, visibleCount-(itemCount-4)) : visibleCount-itemCount, ColorPickerPrefs.INDEX_ORDER.length);

				if (AppSettings.getInstance((Context) null).showHandle && visibleCount<itemCount+1) {
					overflowMenu.setVisibility(View.VISIBLE);
					int slot = visibleCount;

					// Undo
					undoIcon = addIcon(menuItems, dark ? R.drawable.ic_undo_dark : R.drawable.ic_undo_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					// Redo
					redoIcon = addIcon(menuItems, dark ? R.drawable.ic_redo_dark : R.drawable.ic_redo_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					findIcon = addIcon(menuItems, dark ? R.drawable.ic_find_dark : R.drawable.ic_find_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					copyIcon = addIcon(menuItems, dark ? R.drawable.ic_copy_dark : R.drawable.ic_copy_light, 0);	
					if (--slot==0)
						menuItems = overflowMenu;

					// Share
					shareIcon = addIcon(menuItems, dark ? R.drawable.ic_share_dark : R.drawable.abc_ab_share_pack_mtrl_alpha, 3);
					if (--slot==0)
						menuItems = overflowMenu;

					// Text Size
					sizeCube = AppSettings.zoomLevel==100 ? addTextCube(menuItems, activity.getResources().getDrawable(dark ? R.drawable.cube_plain_dark : R.drawable.cube_plain_light), null) : 
						addTextCube(menuItems, null, percentFormat.format((float) AppSettings.zoomLevel/100f)); 
					if (--slot==0)
						menuItems = overflowMenu;

					// Text Alignment
					alignIcon = addIcon(menuItems, dark ? R.drawable.ic_align_start_dark : R.drawable.ic_align_start_light, 6);

					for (int i = 0 ; i<colorCount ; ++i) {
						if (--slot==0)
							menuItems = overflowMenu;
						boolean selected = (i+100)==currentSelectedIndex;
						addColorCube(menuItems, i+100, selected);
					}

					handleIcon = addIcon(overflowMenu, dark ? R.drawable.abc_text_select_handle_left_mtrl_dark : R.drawable.abc_text_select_handle_middle_mtrl_light, 0);
				}
				else {
					if (visibleCount<itemCount+1) {
						overflowMenu.setVisibility(View.VISIBLE);

						addOverflowIcon(dark);
					}
					else {
						overflowMenu.setVisibility(View.GONE);
					}

					// Undo
					undoIcon = addIcon(menuItems, dark ? R.drawable.ic_undo_dark : R.drawable.ic_undo_light, 0);

					// Redo
					redoIcon = addIcon(menuItems, dark ? R.drawable.ic_redo_dark : R.drawable.ic_redo_light, 0);

					findIcon = addIcon(menuItems, dark ? R.drawable.ic_find_dark : R.drawable.ic_find_light, 0);

					copyIcon = addIcon(menuItems, dark ? R.drawable.ic_copy_dark : R.drawable.ic_copy_light, 0);

					// Share
					shareIcon = addIcon(menuItems, dark ? R.drawable.ic_share_dark : R.drawable.abc_ab_share_pack_mtrl_alpha, 3);

					// Text Size
					sizeCube = AppSettings.zoomLevel==100 ? addTextCube(menuItems, activity.getResources().getDrawable(dark ? R.drawable.cube_plain_dark : R.drawable.cube_plain_light), null) : 
						addTextCube(menuItems, null, percentFormat.format((float) AppSettings.zoomLevel/100f)); 

					// Text Alignment
					alignIcon = addIcon(menuItems, dark ? R.drawable.ic_align_start_dark : R.drawable.ic_align_start_light, 6);

					for (int i = 0 ; i<colorCount ; ++i) {
						boolean selected = (i+100)==currentSelectedIndex;
						addColorCube(menuItems, i+100, selected);
					}
				}
			}
			else if (mode==3) {
				// The current pen style decides the toggle icon's image and tag, and whether the
				// pen panel is shown below.
				final int brush = activity.brushPrefs.getPenStyle();

				int currentSelectedIndex = activity.brushPrefs.getColorIndex();
				if (currentSelectedIndex<100) {
					activity.brushPrefs.setColorIndex(100);
					currentSelectedIndex = 100;
				}

				// Below 8 slots this gives visibleCount-3 colors, so 5 slots give 2; from 8 up it
				// gives the remainder after 7.
				colorCount = Math.min(visibleCount<itemCount+1 ? visibleCount-(itemCount-4) : visibleCount-itemCount, ColorPickerPrefs.INDEX_ORDER.length);

				if (AppSettings.getInstance((Context) null).showHandle && visibleCount<itemCount+1) {
					overflowMenu.setVisibility(View.VISIBLE);
					int slot = visibleCount;

					// Undo
					undoIcon = addIcon(menuItems, dark ? R.drawable.ic_undo_dark : R.drawable.ic_undo_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					// Redo
					redoIcon = addIcon(menuItems, dark ? R.drawable.ic_redo_dark : R.drawable.ic_redo_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					findIcon = addIcon(menuItems, dark ? R.drawable.ic_find_dark : R.drawable.ic_find_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					copyIcon = addIcon(menuItems, dark ? R.drawable.ic_copy_dark : R.drawable.ic_copy_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					// Share
					shareIcon = addIcon(menuItems, dark ? R.drawable.ic_share_dark : R.drawable.abc_ab_share_pack_mtrl_alpha, 3);
					if (--slot==0)
						menuItems = overflowMenu;
					
					// Tool
					addToggleIcon(menuItems, brush, activity.editMode==3, dark);
					if (--slot==0)
						menuItems = overflowMenu;

					// The image depends on the sign of ColorPickerBinder.current's value and on
					// the theme; the icon always gets state 6.
					loadingIcon = addIcon(menuItems, ColorPickerBinder.current.getValue()<0.0f ? 
						dark ? R.drawable.qg_loading_10
						: R.drawable.qg_loading_2
						:
						dark ? R.drawable.qg_loading_9 :  R.drawable.qg_sdk_icon_correct, 6);			

					for (int i = 0 ; i<colorCount ; ++i) {
						if (--slot==0)
							menuItems = overflowMenu;
						boolean selected = (i+100)==currentSelectedIndex;
						addColorCube(menuItems, i+100, selected);
					}

					handleIcon = addIcon(overflowMenu, dark ? R.drawable.abc_text_select_handle_left_mtrl_dark : R.drawable.abc_text_select_handle_middle_mtrl_light, 0);
				}
				else {
					if (visibleCount<itemCount+1) {
						overflowMenu.setVisibility(View.VISIBLE);

						addOverflowIcon(dark);
					}
					else {
						overflowMenu.setVisibility(View.GONE);
					}

					// Undo
					undoIcon = addIcon(menuItems, dark ? R.drawable.ic_undo_dark : R.drawable.ic_undo_light, 0);

					// Redo
					redoIcon = addIcon(menuItems, dark ? R.drawable.ic_redo_dark : R.drawable.ic_redo_light, 0);

					findIcon = addIcon(menuItems, dark ? R.drawable.ic_find_dark : R.drawable.ic_find_light, 0);

					copyIcon = addIcon(menuItems, dark ? R.drawable.ic_copy_dark : R.drawable.ic_copy_light, 0);

					// Share
					shareIcon = addIcon(menuItems, dark ? R.drawable.ic_share_dark : R.drawable.abc_ab_share_pack_mtrl_alpha, 3);

					// Tool
					addToggleIcon(menuItems, brush, activity.editMode==3, dark);

					loadingIcon = addIcon(menuItems, ColorPickerBinder.current.getValue()<0.0f ? 
						dark ? R.drawable.qg_loading_10
						: R.drawable.qg_loading_2
						:
						dark ? R.drawable.qg_loading_9 :  R.drawable.qg_sdk_icon_correct, 6);			

					// Renk seçenekleri
					for (int i = 0 ; i<colorCount ; ++i) {
						boolean selected = (i+100)==currentSelectedIndex;
						addColorCube(menuItems, i+100, selected);
					}
				}

				// The pen panel stays open only in mode 5 or for brush 75; every other case hides
				// it.
				if (activity.editMode!=5 && brush!=75) {
					activity.penPanel.hide();
				}
				else {
					activity.penPanel.show();
				}
			}
			else if (mode==4) {
				// Mode 4 has nine fixed items and no color cubes, so the overflow threshold is
				// plain itemCount.
				if (AppSettings.getInstance((Context) null).showHandle && visibleCount<itemCount) {
					overflowMenu.setVisibility(View.VISIBLE);
					int slot = visibleCount;

					// Undo
					undoIcon = addIcon(menuItems, dark ? R.drawable.ic_undo_dark : R.drawable.ic_undo_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					// Redo
					redoIcon = addIcon(menuItems, dark ? R.drawable.ic_redo_dark : R.drawable.ic_redo_light, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					// Ara
					findIcon = addIcon(menuItems, dark ? R.drawable.abc_textfield_search_default_mtrl_alpha : R.drawable.abc_textfield_search_material, 4);
					if (--slot==0)
						menuItems = overflowMenu;

					copyIcon = addIcon(menuItems, dark ? R.drawable.ic_copy_dark : R.drawable.ic_copy_light, 2);
					if (--slot==0)
						menuItems = overflowMenu;

					// Share
					shareIcon = addIcon(menuItems, dark ? R.drawable.ic_share_dark : R.drawable.abc_ab_share_pack_mtrl_alpha, 3);
					if (--slot==0)
						menuItems = overflowMenu;

					// Image
					imageIcon = addIcon(menuItems, dark ? androidx.loader.R.drawable.notification_template_icon_bg : androidx.loader.R.drawable.notification_template_icon_low_bg, 0);
					if (--slot==0)
						menuItems = overflowMenu;

					// Fill
					fillIcon = addIcon(menuItems, dark ? R.drawable.qg_account_choise_bg_sel : R.drawable.qg_drawable_center_bg, 6);
					if (--slot==0)
						menuItems = overflowMenu;

					// Background
					backgroundIcon = addIcon(menuItems, dark ? R.drawable.abc_list_selector_background_transition_holo_light : R.drawable.abc_list_selector_disabled_holo_dark, 6);
					if (--slot==0)
						menuItems = overflowMenu;

					// List
					listIcon = addIcon(menuItems, dark ? R.drawable.ic_list_dark : R.drawable.ic_list_light, 6);

					handleIcon = addIcon(overflowMenu, dark ? R.drawable.abc_text_select_handle_left_mtrl_dark : R.drawable.abc_text_select_handle_middle_mtrl_light, 0);
				}
				else {
					if (visibleCount<itemCount) {
						overflowMenu.setVisibility(View.VISIBLE);

						addOverflowIcon(dark);
					}
					else {
						overflowMenu.setVisibility(View.GONE);
					}

					// Undo
					undoIcon = addIcon(menuItems, dark ? R.drawable.ic_undo_dark : R.drawable.ic_undo_light, 0);

					// Redo
					redoIcon = addIcon(menuItems, dark ? R.drawable.ic_redo_dark : R.drawable.ic_redo_light, 0);

					// Ara
					findIcon = addIcon(menuItems, dark ? R.drawable.abc_textfield_search_default_mtrl_alpha : R.drawable.abc_textfield_search_material, 4);

					copyIcon = addIcon(menuItems, dark ? R.drawable.ic_copy_dark : R.drawable.ic_copy_light, 2);

					// Share
					shareIcon = addIcon(menuItems, dark ? R.drawable.ic_share_dark : R.drawable.abc_ab_share_pack_mtrl_alpha, 3);

					// Image
					imageIcon = addIcon(menuItems, dark ? androidx.loader.R.drawable.notification_template_icon_bg : androidx.loader.R.drawable.notification_template_icon_low_bg, 0);

					// Fill
					fillIcon = addIcon(menuItems, dark ? R.drawable.qg_account_choise_bg_sel : R.drawable.qg_drawable_center_bg, 6);

					// Background
					backgroundIcon = addIcon(menuItems, dark ? R.drawable.abc_list_selector_background_transition_holo_light : R.drawable.abc_list_selector_disabled_holo_dark, 6);

					// List
					listIcon = addIcon(menuItems, dark ? R.drawable.ic_list_dark : R.drawable.ic_list_light, 6);
				}

				// Both mode 4 branches add copyIcon, so it is non-null here.
				copyIcon.setSelected(true);
			}

			// For text modes, or mode 5 over them, the style shown in sizeCube is restored only if
			// its option is still on; otherwise currentBackground falls back to the plain cube.
			// setCubeDrawable ignores a null sizeCube.
			if (EditorBlockTypes.isMode1(activity.editMode)||activity.editMode==2||(activity.editMode==5&&(EditorBlockTypes.isMode1(activity.previousMode)||activity.previousMode==2))) {
				if (currentBackground!=R.drawable.cube_plain_dark) {
					if (currentBackground==R.drawable.abc_item_background_holo_light&&AppSettings.option1) {
						setCubeDrawable(sizeCube, R.drawable.abc_item_background_holo_light, R.drawable.abc_list_divider_material);
					}
					else if (currentBackground==R.drawable.cube_underline_dark&&AppSettings.option3) {
						setCubeDrawable(sizeCube, R.drawable.cube_underline_dark, R.drawable.cube_underline_light);
					}
					else if (currentBackground==R.drawable.cube_strike_dark&&AppSettings.option2) {
						setCubeDrawable(sizeCube, R.drawable.cube_strike_dark, R.drawable.cube_strike_light);
					}
					else if (currentBackground==R.drawable.cube_italic_dark&&AppSettings.option4) {
						setCubeDrawable(sizeCube, R.drawable.cube_italic_dark, R.drawable.cube_italic_light);
					}
					else if (currentBackground==R.drawable.cube_style1_dark&&AppSettings.optionLevel==1) {
						setCubeDrawable(sizeCube, R.drawable.cube_style1_dark, R.drawable.cube_style1_light);
					}
					else if (currentBackground==R.drawable.cube_style2_dark&&AppSettings.optionLevel==2) {
						setCubeDrawable(sizeCube, R.drawable.cube_style2_dark, R.drawable.cube_style2_light);
					}
					else {
						currentBackground = R.drawable.cube_plain_dark;
					}
				}
				updateAlignIcon(); 
			}
			// In mode 5 the share icon is shown selected, and checked only when the gesture
			// handler holds an element that is not a TextBox2.
			if (activity.editMode==5) {
				shareIcon.setSelected(true);
				shareIcon.setChecked(activity.editor.gestureHandler.element == null || activity.editor.gestureHandler.element instanceof TextBox2 ? false : true);
			}
		}

		// The overlay hint and undo/redo states need the new icons, so they are refreshed last.
		// The layout request follows because onMeasure's width depends on visibleCount.
		updateOverlay();
		updateUndoRedo();

		requestLayout();
	}

	/**
	 * Resource id of the text style currently drawn on sizeCube; cube_plain_dark means no style.
	 */
	int currentBackground;

	ImageView overflowButton;
	
	/**
	 * At 100% the cube shows the plain drawable (this needs a current note); otherwise it shows
	 * the factor, so 120 becomes "1.2".
	 */
	final void updateSizeLabel() {
		if (sizeCube!=null) {
			if (AppSettings.zoomLevel==100)
				sizeCube.setDrawable(activity.getResources().getDrawable(AppSettings.currentNote.isDark() ? R.drawable.cube_plain_dark : R.drawable.cube_plain_light));
			else
				sizeCube.setText(percentFormat.format((float) AppSettings.zoomLevel/100f));
		}
	}

	/**
	 * Clears the style marker and puts the plain image back on both text cubes when they exist.
	 */
	final void resetBackground() {
		if (sizeCube!=null) {
			currentBackground = R.drawable.cube_plain_dark;
			setCubeDrawable(sizeCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
		}
		if (fillCube!=null) {
			setCubeDrawable(fillCube, R.drawable.cube_plain_dark, R.drawable.cube_plain_light);
		}
	}

	/**
	 * ALIGN_NORMAL shows the start icon for left-to-right notes and the end icon for right-to-left
	 * notes; ALIGN_OPPOSITE does the reverse, and any other alignment shows the center icon.
	 */
	public final void updateAlignIcon() {
		if (alignIcon==null||AppSettings.currentNote==null) return;
		boolean dark = AppSettings.currentNote.isDark();

		alignIcon.setImageResource(AppSettings.alignment == Layout.Alignment.ALIGN_NORMAL ?
				AppSettings.currentNote.rtl ? dark ? R.drawable.ic_align_end_dark : R.drawable.ic_align_end_light : dark ? R.drawable.ic_align_start_dark : R.drawable.ic_align_start_light
						: AppSettings.alignment == Layout.Alignment.ALIGN_OPPOSITE ?
								AppSettings.currentNote.rtl ? dark ? R.drawable.ic_align_start_dark : R.drawable.ic_align_start_light : dark ? R.drawable.ic_align_end_dark : R.drawable.ic_align_end_light
										: dark ? R.drawable.ic_align_center_dark : R.drawable.ic_align_center_light);
		FileUtils.tint(alignIcon);
	}

	/**
	 * Lets static code clear locked on a given view; the return value is always false.
	 */
	static boolean clearLocked(MenuScrollView v) {
		v.locked = false;
		return false;
	}

	// Tıklanan görünümün id'sine göre yazı boyutunu ayarlar
	static void applyScale(View view) {
		if (view.getId() == R.id.editor_tab) {
			AppSettings.zoomLevel = 50;
		}
		else if (view.getId() == R.id.editor_tab_h1) {
			AppSettings.zoomLevel = 65;
		}
		else if (view.getId() == R.id.editor_tab_h2) {
			AppSettings.zoomLevel = 80;
		}
		else if (view.getId() == R.id.editor_tab_h3) {
			AppSettings.zoomLevel = 100;
		}
		else if (view.getId() == R.id.editor_tab_h4) {
			AppSettings.zoomLevel = 120;
		}
		else if (view.getId() == R.id.editor_tab_h5) {
			AppSettings.zoomLevel = 135;
		}
		else if (view.getId() == R.id.editor_tab_h6) {
			AppSettings.zoomLevel = 150;
		}
		else if (view.getId() == R.id.editor_tab_tab4) {
			AppSettings.zoomLevel = 165;
		}
		else if (view.getId() == R.id.editor_tab_p) {
			AppSettings.zoomLevel = 180;
		}
		else {
			AppSettings.zoomLevel = 200;
		}
	}

	/**
	 * A pen style of 2, or 75 on a dark note, is replaced by the first recent brush that is
	 * neither of those two. The panel and editor are then refreshed, and the method returns
	 * without selecting an icon. If no recent brush qualifies, it falls through to the tag lookup.
	 */
	public final void restoreSelection(boolean dark) {
		activity.penPanel.hide();

		LinearLayout menu_items = (LinearLayout) findViewById(R.id.menu_items);

		int brushid = activity.brushPrefs.getPenStyle();
		if (brushid==2||(dark&&brushid==75)) {
			for (int id : activity.brushPrefs.getRecentBrushes()) {
				if (!(id==75||id==2)) {
					activity.brushPrefs.setPenStyle(id);
					activity.penPanel.update(AppSettings.currentNote!=null&&AppSettings.currentNote.isDark());
					activity.editor.layerCache.setState(0);
					activity.editor.invalidate();
					return;
				}
			}
		}

		// The int id is boxed to match the Integer tag that addToggleIcon set; nothing changes if
		// no icon has the tag or it is already selected.
		MyImageView icon = (MyImageView) menu_items.findViewWithTag(brushid);
		if (icon!=null&&selectedIcon != icon) {
			setSelectedIcon(icon); 
			activity.editor.invalidate();
			activity.penPanel.update(dark);
		}
	}

	/**
	 * The tap hint appears only in modes 3 and 2, or in mode 5 over mode 2, and only while hints
	 * are enabled and not yet shown; 2 identifies this message for both show and hide.
	 */
	public final void updateOverlay() {
		if (activity.editMode!=3 && activity.editMode!=2 && (activity.editMode!=5 || activity.previousMode!=2)
				|| !AppSettings.getInstance((Context) null).hintEnabled
				|| AppSettings.getInstance((Context) null).hintShown) {
			activity.messageBar.hide(2);
		}
		else {
			activity.messageBar.show(activity.getString(R.string.hint_tap_tab), null, new HintClickListener(this), null, null, null, true, false, true, 2, false, false);
		}
	}

	/**
	 * Deselects the current tool and sets locked, which stays set until a tool is selected again
	 * or the toolbar is rebuilt.
	 */
	public final void openPanel() {
		activity.penPanel.hide();
		if (selectedIcon!=null) {
			selectedIcon.setSelected(false);
			selectedIcon = null;
		}

		locked = true;

		activity.messageBar.show(activity.getString(R.string.color_highlight), activity.messageBar.titleText, new ResetTabClickListener(this), null, null, null, true, false, true, 0, true, true);
	}

	public final boolean isLocked() {
		return locked;
	}

	/**
	 * True only when the loading icon exists and is the selected icon.
	 */
	public final boolean isIconSelected() {
		return selectedIcon!=null && selectedIcon == loadingIcon;
	}

	@Override
	public void fling(int velocity) {
		// Flings pass to the scroll view only while dragging is set; onInterceptTouchEvent clears
		// it on every down event.
		if (dragging)
			super.fling(velocity);
	}

	private void addOverflowIcon(boolean dark) { 
		overflowButton.setImageResource(dark ? R.drawable.ic_overflow_dark : R.drawable.ic_overflow_light);
		FileUtils.tint(overflowButton);
		// addView throws if the button still has a parent. That exception is swallowed, so a
		// repeated add leaves the button where it is.
		try { 
			overflowMenu.addView(overflowButton);
		}
		catch (Exception e) {

		}
	}

	/**
	 * Flips the option; the size cube goes back to plain when the style it shows was just switched
	 * off, or when the option comes on while cube_reset is shown. Does nothing when no size cube
	 * exists. The three toggles below follow the same rule for their own style.
	 */
	public final void toggleOption1() {
		if (sizeCube==null) return;
		AppSettings.option1 = !AppSettings.option1;
		if ((!AppSettings.option1) && currentBackground==R.drawable.abc_item_background_holo_light
				||AppSettings.option1&&currentBackground==R.drawable.cube_reset) {
			resetBackground();
		}
	}

	public final void toggleOption2() {
		if (sizeCube==null) return;
		AppSettings.option2 = !AppSettings.option2;
		if ((!AppSettings.option2) && currentBackground==R.drawable.cube_strike_dark
				||AppSettings.option2&&currentBackground==R.drawable.cube_reset) {
			resetBackground();
		}
	}

	public final void toggleOption3() {
		if (sizeCube==null) return;
		AppSettings.option3 = !AppSettings.option3;
		if ((!AppSettings.option3) && currentBackground==R.drawable.cube_underline_dark
				||AppSettings.option3&&currentBackground==R.drawable.cube_reset) {
			resetBackground();
		}
	}

	public final void toggleOption4() {
		if (sizeCube==null) return;
		AppSettings.option4 = !AppSettings.option4;
		if ((!AppSettings.option4) && currentBackground==R.drawable.cube_italic_dark
				||AppSettings.option4&&currentBackground==R.drawable.cube_reset) {
			resetBackground();
		}
	}

	/**
	 * Only acts after a handle layout was built. It turns the handle off, rebuilds without it and,
	 * if the mode still needs more slots than fit, posts a PageDownRunnable 100 ms later, after
	 * the rebuild's layout request.
	 */
	public final void refreshHandle() { 
		if (handleIcon!=null) { 
			AppSettings.getInstance((Context) null).showHandle = false;
			rebuildToolbar(AppSettings.currentNote!=null&&AppSettings.currentNote.isDark());
			if (canAddItem()) postDelayed(new PageDownRunnable(this), 100);
		}
	}

	/**
	 * Mirrors rebuildToolbar's thresholds: true when mode 2 without a selection has fewer than 8
	 * slots, a mode 1 type without a selection fewer than 7, or mode 3 fewer than 8.
	 */
	public final boolean canAddItem() {
		if (activity.editMode == 2) {
			if (!activity.editor.hasSelection()&&visibleCount < 8)
				return true;
		}
		else if ((EditorBlockTypes.isMode1(activity.editMode))) {
			if (!activity.editor.hasSelection()&&visibleCount < 7)
				return true;
		}
		else if ((activity.editMode == 3)) {
			if (visibleCount < 8)
				return true;
		}

		return false;
	}

	/**
	 * At 200 or above nothing changes. Above 27 the zoom moves to the ladder step after the
	 * largest value not above it: 100 and 110 both go to 120, and 40 goes to 50. At 27 or below it
	 * adds 15, so 20 becomes 35. Because prev is below 200, the chosen index is at most 8 and i+1
	 * stays inside the array.
	 */
	public final void increaseScale() {
		final int[] baseSize = { 50, 65, 80, 100, 120, 135, 150, 165, 180, 200 };
		// Önceki size
		final int prev = AppSettings.zoomLevel;
		if (prev<baseSize[9]) {
			if (prev>baseSize[0]-23) {
				// Bir sonraki boyutu al
				for (int i = 8 ; i>=0 ; --i) {
					if (baseSize[i]<=AppSettings.zoomLevel) {
						AppSettings.zoomLevel = baseSize[i+1];
						updateSizeLabel();
						return;
					}
				}
				AppSettings.zoomLevel = baseSize[0];
				updateSizeLabel();
				return;
			}
			AppSettings.zoomLevel += 15;
			updateSizeLabel();
		}
	}

	/**
	 * At 50 or below nothing changes. Below 230 the zoom moves to the ladder step before the
	 * smallest value not below it: 120 and 110 both go to 100, 55 goes to 50, and 210 goes to 200
	 * because no step reaches it. From 230 up it subtracts 20, so 250 becomes 230.
	 */
	public final void decreaseScale() {
		final int[] baseSize = { 50, 65, 80, 100, 120, 135, 150, 165, 180, 200 };
		// Önceki size
		final int prev = AppSettings.zoomLevel;
		if (prev>baseSize[0]) {
			if (prev<baseSize[9]+30) {
				// Bir önceki boyutu al
				for (int i = 1 ; i<10 ; ++i) {
					if (baseSize[i]>=AppSettings.zoomLevel) {
						AppSettings.zoomLevel = baseSize[i-1];
						updateSizeLabel();
						return;
					}
				}
				AppSettings.zoomLevel = baseSize[9];
				updateSizeLabel();
				return;
			}
			AppSettings.zoomLevel -= 20;
			updateSizeLabel();
		}
	}
 
	public final void updateUndoRedo() {
		if (undoIcon!=null&&redoIcon!=null&&activity!=null) {
			// Cancels any pending message 1 before refreshing both enabled states; nothing happens
			// unless both icons exist.
			handler.removeMessages(1);
			boolean cu = activity.undo.canUndo();
			boolean cr = activity.undo.canRedo();
			FileUtils.setEnabledState(undoIcon, cu);
			FileUtils.setEnabledState(redoIcon, cr); 
			if (activity.editMode!=0 && activity.editMode==6) {
			}
		}
	}

	public final void showEditMenu(View anchor) {  
		final NoteDocument note = AppSettings.currentNote;
		if (anchor==null||note==null) return;

		boolean editable = activity.isEditable();

		// An anchor carrying a tag offers ungroup, otherwise group.
		String showTags = anchor.getTag()!=null ? activity.getString(R.string.ungroup_selection) : activity.getString(R.string.group_selection);
		
		SpannableStringBuilder arrowStr = buildArrowLabel(activity, false);

		if (!editable) {
			arrowStr.setSpan(new ForegroundColorSpan(Color.GRAY), 0, arrowStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// Unavailable actions stay in the list but grayed: select all outside mode 4, edit image
		// for read-only notes or notes with no title and no content, and the placement, group and
		// arrow rows when the note is not editable.
		CharSequence[] labels = { activity.editMode == 4 ? activity.getString(android.R.string.selectAll) : SpanUtils.colored(activity.getString(android.R.string.selectAll), Color.GRAY), 
				!note.readOnly && (note.title!=null&&note.title.length()!=0||!note.isEmptyNote()) ? activity.getString(R.string.edit_image) : SpanUtils.colored(activity.getString(R.string.edit_image), Color.GRAY), 
				editable ? activity.getString(R.string.place_above) : SpanUtils.colored(activity.getString(R.string.place_above), Color.GRAY), 
				editable ? activity.getString(R.string.place_below) : SpanUtils.colored(activity.getString(R.string.place_below), Color.GRAY),
				!editable ? SpanUtils.colored(showTags, Color.GRAY) : showTags, arrowStr };

		CommandCallback itemCallback = new CommandCallback(this);
		int width = anchor.getWidth();
		// The popup is at least 200 dp wide, or the anchor width if that is larger.
		int popupWidth = (int) (AppSettings.density*200f);
		if (popupWidth<width) popupWidth = width;
		SelectableArrayAdapter<CharSequence> adapter = new SelectableArrayAdapter<>(activity, R.layout.popup_item, R.id.item_text, labels);
		PopupList popupList = new PopupList(activity, adapter, -1, popupWidth);

		popupList.listContainer = itemCallback;
		// The popup is centered under the anchor, and if its right edge would pass the screen
		// edge, its right edge is aligned with the anchor's instead. With a 76 px anchor at x 900,
		// a 400 px popup and a 1080 px screen: 900-162+400 = 1138 is too wide, so the offset
		// becomes -324 and the popup ends at 976.
		int offset = (-popupWidth+width)/2;
		int out[] = new int[2];
		anchor.getLocationInWindow(out);
		if (out[0]+offset+popupWidth>AppSettings.screenWidth)
			offset = -popupWidth+width;
		popupList.popup.showAsDropDown(anchor, offset, 0);
	}

	public final void showCopyMenu(View anchor) {
		if (anchor==null) return;

		// Mode 4 adds a save row after the five copy, cut, paste, trash and share rows.
		CharSequence[] labels = activity.editMode == 4 ? new CharSequence[] {activity.getString(android.R.string.copy), activity.getString(android.R.string.cut), activity.getString(android.R.string.paste), activity.getString(R.string.move_to_trash), activity.getString(R.string.share_label), activity.getString(R.string.save_label) } : new CharSequence[] {
				activity.getString(android.R.string.copy), activity.getString(android.R.string.cut), activity.getString(android.R.string.paste), activity.getString(R.string.move_to_trash), activity.getString(R.string.share_label), };
		CopyMenuCallback itemCallback = new CopyMenuCallback(this);

		int width = anchor.getWidth();
		// Same placement rule as the edit menu, with a 130 dp minimum width.
		int popupWidth = (int) (AppSettings.density*130f);
		if (popupWidth<width) popupWidth = width;
		SelectableArrayAdapter<CharSequence> adapter = new SelectableArrayAdapter<>(activity, R.layout.popup_item, R.id.item_text, labels);
		PopupList popupList = new PopupList(activity, adapter, -1, popupWidth);

		popupList.listContainer = itemCallback;
		int offset = (-popupWidth+width)/2;
		int out[] = new int[2];
		anchor.getLocationInWindow(out);
		if (out[0]+offset+popupWidth>AppSettings.screenWidth)
			offset = -popupWidth+width;
		popupList.popup.showAsDropDown(anchor, offset, 0);
	}
	
	public final void scheduleHide() {
		// Removing the pending message first means repeated calls restart the 500 ms delay instead
		// of queueing several messages.
		handler.removeMessages(1);
		handler.sendMessageDelayed(handler.obtainMessage(1), 500);
	}

	public final void scheduleShow() {
		handler.removeMessages(2);
		handler.sendMessageDelayed(handler.obtainMessage(2), 500);
	}

	private final Handler handler = new ScrollHandler(this);

	private boolean dragging;

	@Override
	public void onDraw(Canvas canvas) {
		// Drawn before super.onDraw so the children paint on top. The canvas is in scrolled
		// coordinates, so scrollX is added to keep the band fixed over the visible area.
		if (visibleCount>0 && AppSettings.currentNote!=null) {
			int lineColor;
			// Level-1 notes use the theme line color directly; other notes ask the note, passing
			// the theme color as the fallback.
			if (AppSettings.currentNote.isStyleLevel1()) {
				lineColor = ThemePaints.lineColor;
			}
			else {
				lineColor = AppSettings.currentNote.getStoredTime(ThemePaints.lineColor);
			}
			int scrollX = getScrollX();
			int itemWidth = (int) (38f*AppSettings.density);
			// The band is one slot tall and centered vertically.
			int top = (getHeight()-itemWidth)/2;
			ThemePaints.fillPaint.setColor(41975936);
			canvas.drawRect(scrollX, top, getWidth()+scrollX-AppSettings.density, top+itemWidth, ThemePaints.fillPaint);
			linePaint.setColor(lineColor);
			// Öğeler arası ayırıcı çizgiler
			for (int i = 1 ; i<visibleCount ; ++i) {
				canvas.drawLine(i*itemWidth+scrollX, top, i*itemWidth+scrollX, top+itemWidth, linePaint);
			}
			linePaint.setColor(blendColors(ThemePaints.defaultColor, lineColor));
			// The outline is inset by half a dp and drawn in a mix that is 80% line color and 20%
			// default color.
			canvas.drawRect(AppSettings.density/2f+scrollX, top, getWidth()+scrollX-AppSettings.density/2f, top+itemWidth, linePaint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The cast requires a LinearLayout parent. A negative width (match or wrap) is replaced by
		// an exact width from computeScrollWidth minus the right margin, so the strip shows whole
		// slots.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		int mw = lp.width<0 ? MeasureSpec.makeMeasureSpec(computeScrollWidth(activity.landscape, activity.penPanel.expanded)-lp.rightMargin, MeasureSpec.EXACTLY):widthMeasureSpec;
		super.onMeasure(mw, heightMeasureSpec);
	}
	/**
	 * Raw X of the last down event; on release it decides which way to snap.
	 */
	private float downX;
	
	public final void clearReferences() {
		locked = false;
		selectedIcon = null;
		selectedCube = null;
		hashCube = null;
		fillCube = null;
		sizeCube = null;
		backgroundIcon = null;
		fillIcon = null;
		shareIcon = null;
		listIcon = null;
		imageIcon = null;
		loadingIcon = null;
		alignIcon = null;
		findIcon = null;
		copyIcon = null;
		selectIcon = null;
		redoIcon = null;
		undoIcon = null;
		handleIcon = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Interception is left to the scroll view. Each down event also records the start X and
		// clears the dragging and blocking flags for the new gesture.
		boolean res = super.onInterceptTouchEvent(event); 

		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			dragging = false;
			downX = event.getRawX();
			touchBlocked = false;
		}

		return res;
		
	}

	private boolean touchBlocked;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While touchBlocked is set, every event is consumed without scrolling; each down event
		// clears it.
		if (touchBlocked) return true;

		final boolean res = super.onTouchEvent(ev); 
		 

		if (!dragging) {
			// Scroll uygula
			final int visibleCount = this.visibleCount;
			if (visibleCount==0)
				return res;
			final int action = ev.getAction();
			// Snapping runs only when the scroll view handled the release or cancel, and not at
			// either end of the range.
			if (res && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
				final int scrollX = getScrollX();
				final int max = computeHorizontalScrollRange()-computeHorizontalScrollExtent();

				if (scrollX<=0||scrollX>=max) {
					return res;
				}

				// Page width is visibleCount slots. At density 2 with 5 slots the page is 380 px,
				// so scrollX 500 leaves delta 120: a rightward finger move scrolls back 120 to
				// 380, and a leftward one scrolls forward 260 to 760, clamped at max.
				final int delta = scrollX%(int) (AppSettings.density*38f*visibleCount);
				if (delta!=0) {
					if (ev.getRawX()>downX){
						scrollByAmount(-delta);
					} 
					else {
						final int newDelta = (int) (AppSettings.density*38f*visibleCount-delta);
 
						scrollByAmount(newDelta>max-scrollX ? max-scrollX : newDelta);
					}
				}
			}
		}
		return res;
	}

	/**
	 * Splits dx into ten steps. If one step is at most 2 dp, meaning dx is at most 20 dp, it uses
	 * smoothScrollBy and returns false. Otherwise it hands the start position, step and total to a
	 * FlingRunnable and returns true. At density 2, 30 px scrolls smoothly and 260 px uses the
	 * runnable.
	 */
	private boolean scrollByAmount(int dx) {
		int scrollX = getScrollX();
		float step = (float) (dx)/10f;
		
		if (Math.abs(step)<=2f*AppSettings.density) {
			
			smoothScrollBy(dx, 0);
			return false;
		}
		else { 
			new FlingRunnable(this, scrollX, step, dx).start();
			return true;
		}
	}
}
