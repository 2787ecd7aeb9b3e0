/*
 * Lists the notes of one folder, or the results of a filter such as a search, a special list or
 * calculation statistics, and drives the bars, menus and dialogs around that list. filterType
 * picks the mode: -1 is a plain folder listing, 9 is the statistics page with text and chart, and
 * other values are filter lists whose query sits in filterText. onCreate builds the views and the
 * folder adapter, while filter lists load on the first onResume through loadFilter. Leaving for
 * the editor or calendar goes through release, a NavHelper push of a clone of this activity's
 * intent, and finish.
 */
package com.selrara.fiinote.browser;

import android.graphics.Color;
import com.wallet.univer.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.topmenu.BackEditText;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.colorpicker.ColorPicker;
import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.DragSortListView;
import com.selrara.fiinote.commonviews.DrawerController;
import com.selrara.fiinote.commonviews.DropListener;
import com.selrara.fiinote.commonviews.GuideController;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.commonviews.LockScreenController;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.commonviews.PanelController;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.commonviews.SelectionAdapter;
import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.dialog.InputDialog;
import com.selrara.fiinote.dialog.InputDialog2;
import com.selrara.fiinote.dialog.NameInputDialog;
import com.selrara.fiinote.dialog.SignUpDialog;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.calc.CalcBlockEditor;
import com.selrara.fiinote.editor.core.calc.CalcTouchHandler;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.editor.gesture2.BitmapCache;
import com.selrara.fiinote.editor.topmenu.ColorPopup;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.ActionPanel;
import com.selrara.fiinote.leftmenu.LeftMenuList;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.preview.PreviewCache;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.CalcCache;
import com.selrara.fiinote.storage.CalcCell;
import com.selrara.fiinote.storage.CalcSheet;
import com.selrara.fiinote.storage.FixedFolders;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.restore.BackupRestore;
import com.selrara.fiinote.export.HtmlExporter;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.export.NoteExporter2;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.export.PreviewExporter;
import com.selrara.fiinote.h.c.legacyimport.ImageImport;
import com.selrara.fiinote.h.c.legacyimport.ImageImporter;
import com.selrara.fiinote.h.c.legacyimport.LegacyNoteParser;
import com.selrara.fiinote.h.c.legacyimport.NoteDialogs;
import com.selrara.fiinote.h.c.legacyimport.ShareFileImporter;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.transfer.AttachmentInfo;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.LinkCollector;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class BrowserActivity extends Activity implements OnLockDismissListener {
    /**
     * Shared by every instance; recomputed by applyTitleColors from the title bar colour, the
     * background colour and the theme's default colour.
     */
    public static int textColor;
    /**
     * Set by applyTitleColors to the negation of FileUtils.isDarkColor on the title bar colour;
     * when true, the bar's texts become white (-1) and the drawables named dark are chosen.
     */
    public static boolean darkTitleBar;
    /**
     * Becomes true only when openEditor leaves with its pop-up exit transition instead of no
     * transition.
     */
    public static boolean openedAnimated;
    /**
     * onResume reads it and then always resets it to 0; a nonzero value set less than 5000 ms
     * earlier makes a folder that LockStore does not report as unlocked show the lock screen.
     */
    public static long leaveTime = 0L;
    public static int iconTint;
    public static int syncStatus;
    /**
     * True when the screen width copied in onCreate is larger than the height.
     */
    public boolean isLandscape;
    public NoteEntry currentNote;
    /**
     * Gesture thresholds filled in onCreate: the minimum fling velocity is 400 scaled pixels, the
     * maximum comes from ViewConfiguration, the swipe distance is 25 scaled pixels and touchSlop
     * is the platform's paging touch slop.
     */
    public int minFlingVelocity;
    public int maxFlingVelocity;
    public int swipeDistance;
    public int touchSlop;
    public VelocityTracker velocityTracker;
    private SimpleTextView floatingTitle;
    LinearLayout titleBar;
    private ImageView sortButton;
    private ImageView searchButton;
    TextView titleView;
    ImageView goButton;
    ImageView clearButton;
    private ImageView menuButton;
    private ImageView searchMenuButton;
    TextView subtitleView;
    BackEditText searchEdit;
    private LinearLayout selectionBar;
    private TextView selectionCount;
    private ImageView selectionActionButton;
    private ImageView deleteButton;
    private ImageView colorButton;
    private TextView statsTitle;
    private TextView pickTitle;
    private AddBtn addButton;
    /**
     * Adapter with no entries, built once in onCreate; loadFilter shows it for plain searches when
     * NoteStorage reports no pending work, so the list starts empty.
     */
    BrowserAdapter emptyAdapter;
    /**
     * Labels of the sort popup, loaded in onCreate; showMenu marks the one at
     * NoteFolder.getSortIndex of the folder's sort mode as selected.
     */
    private CharSequence[] sortOptions;
    /**
     * Result of NoteStorage.initStorage; 0 means storage is ready. onResume turns a nonzero value
     * into a confirm dialog when it is at least 0 and not 6, and otherwise restarts the editor
     * activity.
     */
    int startState;
    /**
     * Lets the first onResume skip calling initStorage again, since onCreate has just called it.
     */
    private boolean firstResume;
    private boolean destroyed;
    /**
     * Position remembered by the list; reloadList can keep it, and every method that installs a
     * fresh adapter from the top resets it to 0.
     */
    int listPosition;
    /**
     * Registered at the end of a successful onCreate and unregistered in onDestroy; the null check
     * there covers the case where storage failed and registration never happened.
     */
    private BroadcastReceiver screenOffReceiver;
    /**
     * Recycled and cleared in onDestroy.
     */
    Bitmap background;
    /**
     * When non-null, menu item 12 in onMenuItemSelected acts on the note with this path in the
     * current folder.
     */
    String contextMenuPath;
    /**
     * Statistics range with an inclusive start and exclusive end, built at midnight by the init
     * methods. A null rangeStart means no range is chosen yet; initMonthRange, initFullRange,
     * showWeek and showYear fill both ends only in that case, so clearing rangeStart forces a
     * fresh default.
     */
    GregorianCalendar rangeStart;
    GregorianCalendar rangeEnd;
    ColorPicker colorPicker;
    public BgView bgView;
    public ImageView selectionMenuButton;
    LinearLayout pickBar;
    LinearLayout searchBar;
    /**
     * Query text of the current filter, already stripped by LinkResolver.getText; null in plain
     * folder mode.
     */
    public String filterText;
    /**
     * Nonzero only when the activity was started with the pick-page action; it then holds the
     * string resource shown in the pick bar, and the pick bar replaces both title and search bars.
     */
    public int pickTitleRes;
    /**
     * True while the selection bar is shown; enterSelectionMode and exitSelectionMode are the
     * usual switches, and showSearchBar also clears it.
     */
    public boolean selectionMode;
    public boolean nightMode;
    ListView listView;
    TextView statsText;
    ListCalcChartView chartView;
    CalcDateTextView prevRangeView;
    CalcDateTextView currentRangeView;
    View statsPanel;
    public String folderPath;
    public BrowserAdapter adapter;
    public SimpleScrollFrameLayout scrollLayout;
    /**
     * Mode selector: -1 is a plain folder, 9 the statistics page, 10 to 15 further views that
     * share the calculation category and return to 9 on back, and other values come from
     * LinkResolver.getType for search and special lists.
     */
    public int filterType = -1;
    /**
     * Raised around every programmatic setText on the search field and lowered again right after;
     * it starts true and stays so until the first successful onResume.
     */
    public boolean ignoreTextChange = true;
    public final PreviewCache previewCache = new PreviewCache();
    public final DrawerController drawer = new DrawerController(this);
    public final GuideController guide = new GuideController(this);
    public final LockScreenController lockScreen = new LockScreenController(this);
    public final LockStore lockStore = new LockStore(this);
    public final FixedFolders fixedFolders = new FixedFolders(this);
    public CategoryFragment categories = new CategoryFragment(this);
    final PanelController panel = new PanelController(this);
    boolean initialLoad = true;
    /**
     * Delayed-message queue for this activity: code 1 is sent by scheduleRefresh and removed by
     * showSearchBar, 4 by scheduleListUpdate, 5 by schedulePanel, and cancelListUpdates removes 4
     * and 6.
     */
    final Handler handler = new BrowserHandler(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new BookmarkItemClickListener(this);
    private DropListener dropListener = new BrowserPageChangeListener(this);
    /**
     * Working tables for appendStatistics, six slots each, indexed by a note's layout minus one.
     * They are cleared, not reallocated, on each run, and showStatistics reads periodTotals slots
     * 1 and 2 afterwards to draw the chart.
     */
    private SectionStats[] categoryStats = new SectionStats[6];
    private HashMap<Integer, Float>[] periodTotals = new HashMap[6];
    private ArrayList<String>[] categoryNames = new ArrayList[6];
    private HashMap<String, SectionTotal>[] categoryTotals = new HashMap[6];

    private void schedulePanel() {
        // Removing the pending message first means repeated calls restart the 400 ms delay instead
        // of queuing several panel messages.
        handler.removeMessages(5);
        handler.sendEmptyMessageDelayed(5, 400L);
    }

    static void requestCustomRange(BrowserActivity activity) {
        // Opens the range picker anchored at the start date; this is the fallback used when the
        // shown range is neither a week, a month nor a year.
        activity.pickCustomRange(true);
    }

    private void hidePanel() {
        // Dropping message 5 first keeps a panel scheduled by schedulePanel from reappearing right
        // after it is hidden.
        handler.removeMessages(5);
        panel.hide();
    }

    static void showColorPicker(BrowserActivity activity) {
        // Shows the colour picker panel over the list; the picker gets 4 for ordinary folders and
        // 15 for folders NoteStorage.isSpecialFolder accepts, plus the current title bar colour
        // and 255.
        View view = activity.scrollLayout.showPanel(R.layout.color_picker, true, true, new BrowserActionListener(activity));
        activity.colorPicker = new ColorPicker(view, activity,
                !NoteStorage.isSpecialFolder(NoteStorage.stripFolder(activity.folderPath)) ? 4 : 15,
                AppSettings.titleBarColor, 255);
    }

    private boolean checkSelection() {
        // enterSelectionMode unchecks everything when it actually enters the mode, so this returns
        // false with a toast unless selection mode was already on and at least one entry is
        // checked.
        boolean selected = false;
        enterSelectionMode();
        if (adapter.getSelectedPaths().length == 0) {
            Toast.makeText(this, R.string.nothing_selected, Toast.LENGTH_SHORT).show();
        } else {
            selected = true;
        }
        return selected;
    }

    private void startSearch() {
        showSearchBar();
        openSearchInput();
    }

    final void toggleSelectAll() {
        BrowserAdapter adapter = this.adapter;
        int index;
        // Advances to the first unchecked entry; index equals the array length only when every
        // entry is checked, which includes an empty list.
        for (index = 0; index < adapter.checked.length && adapter.checked[index]; index++) {}
        // Example: with flags {true, false, true} the loop stops at 1, so all are checked; with
        // {true, true} it reaches 2 and all are unchecked.
        if (index == adapter.checked.length) {
            adapter.uncheckAll();
        } else {
            adapter.checkAll();
        }
        listView.invalidateViews();
    }

    static ColorPicker clearColorPicker(BrowserActivity activity) {
        // Returns null so callers can clear the field and use the result in one expression.
        activity.colorPicker = null;
        return null;
    }

    final void applyTitleColors() {
        int barColor = AppSettings.titleBarColor;
        addButton.setIconColor(barColor);
        int titleColor = AppSettings.titleBarColor;
        int bgColor = bgView.background.color;
        boolean lightText;
        // lightText says whether the theme paints with a non-black default colour, as the dark
        // theme does.
        if (ThemePaints.defaultColor != Color.BLACK) {
            lightText = true;
        } else {
            lightText = false;
        }
        // When the background's darkness disagrees with the theme, a fixed black or white stands
        // in for the background; otherwise the real background colour is used. Example: dark theme
        // on a light background passes black.
        textColor = FileUtils.computeTextColor(titleColor,
                FileUtils.isDarkColor(bgColor) != lightText ? lightText ? Color.BLACK : -1 : bgColor,
                ThemePaints.defaultColor);
        darkTitleBar = !FileUtils.isDarkColor(titleColor);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to the intrinsic
        // size on the next line or the icon would not show.
        Drawable drawable = FileUtils.tintDrawable(getResources().getDrawable(darkTitleBar ? R.drawable.ic_folder_title_dark : R.drawable.ic_folder_title_light));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        titleView.setCompoundDrawables(drawable, null, null, null);
        // Each icon pair below is chosen by darkTitleBar and then passed to FileUtils.applyTheme
        // before display.
        goButton.setImageResource(darkTitleBar ? com.wallet.univer.R.drawable.abc_ic_commit_search_api_mtrl_alpha
                : com.wallet.univer.R.drawable.abc_ic_go_search_api_material);
        FileUtils.applyTheme(goButton);
        clearButton.setImageResource(darkTitleBar ? androidx.loader.R.drawable.notification_template_icon_bg
                : androidx.loader.R.drawable.notification_template_icon_low_bg);
        FileUtils.applyTheme(clearButton);
        menuButton.setImageResource(darkTitleBar ? R.drawable.ic_more_dark : R.drawable.ic_more_light);
        FileUtils.applyTheme(menuButton);
        searchMenuButton.setImageResource(darkTitleBar ? R.drawable.ic_more_dark : R.drawable.ic_more_light);
        FileUtils.applyTheme(searchMenuButton);
        sortButton.setImageResource(darkTitleBar ? R.drawable.ic_sort_dark : R.drawable.ic_sort_light);
        FileUtils.applyTheme(sortButton);
        searchButton.setImageResource(darkTitleBar ? R.drawable.ic_search_dark : R.drawable.ic_search_light);
        FileUtils.applyTheme(searchButton);
        // Every text on the bar follows darkTitleBar: white when it is true, black otherwise.
        subtitleView.setTextColor(darkTitleBar ? -1 : Color.BLACK);
        titleBar.invalidate();
        panel.setColor(darkTitleBar ? -1 : Color.BLACK);
        titleView.setTextColor(darkTitleBar ? -1 : Color.BLACK);
        searchEdit.setTextColor(darkTitleBar ? -1 : Color.BLACK);
        statsTitle.setTextColor(darkTitleBar ? -1 : Color.BLACK);
    }

    final void exitSelectionMode() {
        // Does nothing unless selection mode is on, so calling it twice is harmless.
        if (selectionMode) {
            subtitleView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.VISIBLE);
            selectionMode = false;
            // The bottom panel returns only for a plain notes folder or the statistics page; &&
            // binds tighter than ||, so filterType 9 schedules it regardless of folder.
            if (filterType == -1 && NoteStorage.isNotesFolder(folderPath) || filterType == 9) {
                schedulePanel();
            } else {
                hidePanel();
            }
            // Folder mode gets its title bar back; any filter mode gets the search bar, where
            // statistics show a title in place of the query field and clear button.
            if (filterType == -1) {
                titleBar.setVisibility(View.VISIBLE);
            } else {
                searchBar.setVisibility(View.VISIBLE);
                if (filterType == 9) {
                    statsTitle.setVisibility(View.VISIBLE);
                    searchEdit.setVisibility(View.INVISIBLE);
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    statsTitle.setVisibility(View.INVISIBLE);
                    searchEdit.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
            selectionBar.setVisibility(View.INVISIBLE);
            floatingTitle.setVisibility(View.INVISIBLE);
            listView.invalidateViews();
            // Restores the folder title that enterSelectionMode replaced on the floating title
            // with the filter title.
            CharSequence title = NoteStorage.folderTitle(this, folderPath);
            floatingTitle.setText(title.toString());
            titleView.setText(title);
        }
    }

    final void showFilterList() {
        listView.setVisibility(View.VISIBLE);
        statsText.setVisibility(View.INVISIBLE);
        chartView.setVisibility(View.INVISIBLE);
        statsPanel.setVisibility(View.INVISIBLE);
        // refreshTheme recolours the bars for the current filterType before the new adapter is
        // attached.
        refreshTheme();
        listView.setAdapter(adapter);
        listView.setSelection(0);
        listPosition = 0;
        listView.requestFocus();
        showSearchBar();
    }

    final void showSearchBar() {
        // Drops a pending refresh message, since the search bar is about to replace whatever it
        // would have updated.
        handler.removeMessages(1);
        if (filterType == 9) {
            schedulePanel();
        } else {
            hidePanel();
        }
        titleBar.setVisibility(View.INVISIBLE);
        // Clears selection mode without the bar animations or list redraw that exitSelectionMode
        // performs.
        selectionMode = false;
        subtitleView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.VISIBLE);
        selectionBar.setVisibility(View.INVISIBLE);
        // In pick mode the pick bar replaces the search bar and shows the pick title; otherwise
        // the hint and query are refreshed for the current filter.
        if (pickTitleRes != 0) {
            pickBar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.INVISIBLE);
            pickTitle.setText(pickTitleRes);
        } else {
            pickBar.setVisibility(View.INVISIBLE);
            searchBar.setVisibility(View.VISIBLE);
            updateSearchHint();
            if (filterType == 9) {
                statsTitle.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.INVISIBLE);
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                statsTitle.setVisibility(View.INVISIBLE);
                searchEdit.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
            }
        }
        floatingTitle.setVisibility(View.INVISIBLE);
    }

    final void applyFolderStyle() {
        // Reads the folder's template and pushes its colour, font and density into the background
        // view; this runs in onCreate only after every view it touches has been looked up.
        NoteFileHeader style = NoteStorage.getFolder(folderPath).getTemplate(NoteStorage.stripFolder(folderPath));
        bgView.setBackgroundSource(style.color, style.fontName, style.density);
        // penStyle 1 selects night mode, which switches ThemePaints; every colour choice below
        // depends on ThemePaints.defaultColor being black or not.
        nightMode = style.penStyle == 1;
        ThemePaints.applyTheme(nightMode);
        selectionCount.setTextColor(ThemePaints.defaultColor == Color.BLACK ? Color.BLACK : -1);
        addButton.setState(6);
        floatingTitle.setLineColor(ThemePaints.gridColor);
        selectionMenuButton.setImageResource(ThemePaints.defaultColor == Color.BLACK ? R.drawable.ic_more_light : R.drawable.ic_more_dark);
        selectionActionButton.setImageResource(ThemePaints.defaultColor == Color.BLACK ? R.drawable.ic_selection_action_dark : R.drawable.ic_selection_action_light);
        deleteButton.setImageResource(ThemePaints.defaultColor == Color.BLACK
                ? androidx.loader.R.drawable.notification_icon_background
                : androidx.core.R.drawable.notification_bg_normal_pressed);
        colorButton.setImageResource(ThemePaints.defaultColor == Color.BLACK ? R.drawable.color_dot_dark : R.drawable.color_dot);
        FileUtils.applyTheme(selectionMenuButton);
        FileUtils.applyTheme(selectionActionButton);
        FileUtils.applyTheme(deleteButton);
        FileUtils.applyTheme(colorButton);
        Typeface typeface = AppSettings.getTypeface(style.fontName);
        floatingTitle.setTypeface(typeface);
        titleView.setTypeface(typeface);
        statsTitle.setTypeface(typeface);
        pickTitle.setTypeface(typeface);
        selectionCount.setTypeface(typeface);
        // adapter is still null during onCreate, and the list is redrawn only when setTypeface
        // reports a change.
        if (adapter != null && adapter.setTypeface(typeface)) {
            listView.invalidateViews();
        }
        statsText.setTextColor(ThemePaints.defaultColor == Color.BLACK ? Color.BLACK : -1);
        chartView.setTextColor(ThemePaints.defaultColor == Color.BLACK ? Color.BLACK : -1);
        prevRangeView.setTextColor(ThemePaints.defaultColor == Color.BLACK ? Color.BLACK : -1);
        currentRangeView.setTextColor(ThemePaints.defaultColor == Color.BLACK ? Color.BLACK : -1);
    }

    private void updateTitleBarColor() {
        // Filter lists with their own title colour read it from AppFormats; filter 7 and the
        // calculation views 9 to 15 use one fixed colour; anything else takes the folder's colour.
        if (filterType == 6) {
            AppSettings.titleBarColor = AppFormats.get().calendarColor;
        } else if (filterType == 5) {
            AppSettings.titleBarColor = AppFormats.get().secretColor;
        } else if (filterType == 4) {
            AppSettings.titleBarColor = AppFormats.get().bookmarkColor;
        } else if (filterType == 2) {
            AppSettings.titleBarColor = AppFormats.get().todoColor;
        } else if (filterType == 7) {
            AppSettings.titleBarColor = -14114353;
        } else if (filterType >= 9 && filterType <= 15) {
            AppSettings.titleBarColor = -14114353;
        } else {
            AppSettings.applyFolderColor(folderPath);
        }
    }

    private boolean handleSearchKey() {
        // Returns true when the search key was consumed: a visible title bar starts a search, and
        // a visible category search frame inside the search bar is hidden. Otherwise the caller
        // decides.
        boolean handled = true;
        if (titleBar.getVisibility() == View.VISIBLE) {
            categories.hide(true);
            startSearch();
        } else {
            if (searchBar.getVisibility() == View.VISIBLE) {
                CategoryFragment fragment = categories;
                if (fragment.searchFrame != null && fragment.searchFrame.getVisibility() == View.VISIBLE) {
                    categories.hide(true);
                    return handled;
                }
            }
            handled = false;
        }
        return handled;
    }

    private static CharSequence formatAmount(float amount, boolean active) {
        // Formats the absolute value and prefixes the sign, so negative numbers never show two
        // minus signs.
        String number = CalcBlockEditor.getNumberFormat().format(Math.abs(amount));
        // Numbers shorter than 13 characters are left-padded so that, in the monospace stats text,
        // amounts line up. Example: "12.50" has 5 characters, giving "+", 8 spaces and "12.50".
        String text = number.length() >= 13 ? new StringBuilder().append(amount >= 0.0F ? "+" : "-").append(number).toString()
                : new StringBuilder().append(amount >= 0.0F ? "+" : "-")
                .append(CalcBlockEditor.spaces(13 - number.length())).append(number).toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Inactive amounts get a faded colour that depends on the theme; active negative amounts
        // get a fixed warning colour; active positive amounts keep the text colour. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        if (!active) {
            builder.setSpan(new ForegroundColorSpan(ThemePaints.defaultColor == Color.BLACK ? -1607257293
                    : -1597190964), 0, builder.length(), 33);
        } else if (amount < 0.0F) {
            builder.setSpan(new ForegroundColorSpan(-65536), 0, builder.length(), 33);
        }
        return builder;
    }

    private void appendStatistics(SpannableStringBuilder builder, long from, long to, int mode) {
        // Gathers notes in the range from both stores into one map, so a key reported by both
        // stores is counted once.
        HashMap<String, NoteEntry> notes = new HashMap<>();
        NoteStorage.getArchiveStore().collectNotes(notes, from, to);
        NoteStorage.getNotesStore().collectNotes(notes, from, to);
        // Resets all six section tables, creating them on the first run and clearing them
        // afterwards.
        for (int type = 0; type < 6; type++) {
            if (categoryStats[type] == null) {
                categoryStats[type] = new SectionStats();
            } else {
                categoryStats[type].reset();
            }
            if (periodTotals[type] == null) {
                periodTotals[type] = new HashMap<>();
            } else {
                periodTotals[type].clear();
            }
            if (categoryNames[type] == null) {
                categoryNames[type] = new ArrayList<>();
            } else {
                categoryNames[type].clear();
            }
            if (categoryTotals[type] == null) {
                categoryTotals[type] = new HashMap<>();
            } else {
                categoryTotals[type].clear();
            }
        }
        float[] totals = new float[6];
        for (NoteEntry note : notes.values()) {
            // Only notes with a layout above 0 and a sheet in CalcCache count; refreshCalcCache
            // must have run for the sheets to be current.
            if (note.layout > 0) {
                CalcSheet sheet = CalcCache.getInstance().getSheet(note.fileName);
                if (sheet != null) {
                    // Only layouts 2 and 3 feed the chart. The key is the day of month in mode 0,
                    // the Calendar day of week (1 to 7) in mode 1, and year*100 plus month
                    // otherwise; for example, month index 2 of year Y becomes Y*100+3.
                    if (note.layout == 2 || note.layout == 3) {
                        long time = note.date;
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTimeInMillis(time);
                        int key;
                        if (mode == 0) {
                            key = calendar.get(Calendar.DAY_OF_MONTH);
                        } else if (mode == 1) {
                            key = calendar.get(Calendar.DAY_OF_WEEK);
                        } else {
                            int yearKey = calendar.get(Calendar.YEAR) * 100;
                            key = calendar.get(Calendar.MONTH) + 1 + yearKey;
                        }
                        Float sum = periodTotals[note.layout - 1].get(key);
                        Float newSum = sum == null ? Float.valueOf(sheet.value) : Float.valueOf(sum.floatValue() + sheet.value);
                        periodTotals[note.layout - 1].put(key, newSum);
                    }
                    // The section total adds the sheet's overall value, independent of how its
                    // lines are tagged below.
                    totals[note.layout - 1] += sheet.value;
                    // Lines without tags inherit the tags of the last tagged line
                    LinkCollector lastTags = null;
                    for (CalcCell cell = (CalcCell) sheet.rows.head; cell != null; cell = (CalcCell) cell.next) {
                        LinkCollector tags = cell.position;
                        // A tagged line updates the section's tag stats and becomes the tags for
                        // following untagged lines; an untagged line before any tagged line keeps
                        // its empty tags.
                        if (tags.count > 0) {
                            categoryStats[note.layout - 1].add(tags.items, tags.count);
                            lastTags = tags;
                        } else if (lastTags != null) {
                            tags = lastTags;
                        }
                        // Lines still without tags add to the "" bucket, whose count is left
                        // unchanged, so appendCategory prints it as a bare amount.
                        if (tags.count == 0) {
                            SectionTotal total = categoryTotals[note.layout - 1].get("");
                            if (total == null) {
                                total = new SectionTotal();
                                categoryTotals[note.layout - 1].put("", total);
                            }
                            total.sum += cell.value;
                        } else {
                            // Tags are matched without case but the first spelling seen is kept
                            // for display; a line with two tags adds its value to both, so tag
                            // sums can exceed the section total.
                            for (int i = 0; i < tags.count; i++) {
                                SectionTotal total = categoryTotals[note.layout - 1].get(tags.items[i].toLowerCase());
                                if (total == null) {
                                    total = new SectionTotal();
                                    categoryTotals[note.layout - 1].put(tags.items[i].toLowerCase(), total);
                                    categoryNames[note.layout - 1].add(tags.items[i]);
                                }
                                total.sum += cell.value;
                                total.count++;
                            }
                        }
                    }
                }
            }
        }
        SpannableStringBuilder result = new SpannableStringBuilder();
        // The section for layout 2 always appears, even when empty, while layouts 3 to 6 appear
        // only with totals; layout 1 comes last under a separate label and its link uses type 1.
        result.append(makeLink(FiiNote.getCalcTypeName(this, 2), 2)).append("\n\n");
        appendCategory(result, categoryStats[1], categoryNames[1], categoryTotals[1], totals[1]);
        for (int type = 2; type < 6; type++) {
            if (categoryTotals[type].size() > 0) {
                result.append(makeLink(FiiNote.getCalcTypeName(this, type + 1), type + 1)).append("\n\n");
                appendCategory(result, categoryStats[type], categoryNames[type], categoryTotals[type], totals[type]);
            }
        }
        if (categoryTotals[0].size() > 0) {
            result.append(makeLink(getString(R.string.stats_categories), 1)).append("\n\n");
            appendCategory(result, categoryStats[0], categoryNames[0], categoryTotals[0], totals[0]);
        }
        builder.append(result);
    }

    private void appendCategory(SpannableStringBuilder builder, SectionStats stats, ArrayList<String> names,
            HashMap<String, SectionTotal> totals, float total) {
        // One comparator over the totals orders both the display names and the stats object, so
        // the two agree on ordering.
        SectionComparator comparator = new SectionComparator(this, totals);
        stats.setComparator(comparator);
        Collections.sort(names, comparator);
        for (String name : names) {
            // Each row is the padded amount, active only when stats contains the name, followed by
            // the name as a link of type 0.
            builder.append(formatAmount(totals.get(name.toLowerCase()).sum, stats.contains(name))).append(" ")
                    .append(makeLink(name, 0)).append("\n");
        }
        SectionTotal untagged = totals.get("");
        if (untagged != null) {
            builder.append(formatAmount(untagged.sum, true)).append("\n");
        }
        builder.append("--------------").append("\n");
        String number = CalcBlockEditor.getNumberFormat().format(Math.abs(total));
        String text;
        // Same padding rule as formatAmount: under 13 characters, the number is padded to sit
        // under the rows above.
        if (number.length() >= 13) {
            text = new StringBuilder().append(total >= 0.0F ? "+" : "-").append(number).toString();
        } else {
            text = new StringBuilder().append(total >= 0.0F ? "+" : "-")
                    .append(CalcBlockEditor.spaces(13 - number.length())).append(number).toString();
        }
        SpannableStringBuilder totalText;
        // A non-negative total is bold from index 1, so the sign stays plain; a negative total is
        // coloured instead.
        if (total >= 0.0F) {
            totalText = new SpannableStringBuilder(text);
            totalText.setSpan(new BoldStyleSpan(), 1, totalText.length(), 33);
        } else {
            totalText = SpanUtils.colored(text, -65536);
        }
        builder.append(totalText).append("\n\n");
    }

    private void appendStatsHeader(SpannableStringBuilder builder, boolean textMode) {
        // The text view and the chart view each make their own title plain and the other one a
        // link: the summary is a link of type -1, the chart a link of type -2.
        if (textMode) {
            builder.append(getString(R.string.stats_summary));
            builder.setSpan(new ForegroundColorSpan(ThemePaints.defaultColor), 0, builder.length(), 33);
        } else {
            builder.append(makeLink(getString(R.string.stats_summary), -1));
        }
        builder.setSpan(new BoldSpan(true), 0, builder.length(), 33);
        SpannableStringBuilder chartLabel = new SpannableStringBuilder();
        if (textMode) {
            chartLabel.append(makeLink(getString(R.string.stats_chart), -2));
        } else {
            chartLabel.append(getString(R.string.stats_chart));
            chartLabel.setSpan(new ForegroundColorSpan(ThemePaints.defaultColor), 0, chartLabel.length(), 33);
        }
        chartLabel.setSpan(new BoldSpan(true), 0, chartLabel.length(), 33);
        builder.append("     ").append(chartLabel);
        // Three line breaks separate the header from the first section; the leading space keeps
        // the last link from reaching the line end.
        builder.append(" \n\n\n");
    }

    static void showMenuFor(BrowserActivity activity, View view) {
        activity.showMenu(view);
    }

    static void openFilter(BrowserActivity activity, String filter) {
        // Switches back to the list, hiding the statistics text, chart and range panel.
        activity.listView.setVisibility(View.VISIBLE);
        activity.statsText.setVisibility(View.INVISIBLE);
        activity.chartView.setVisibility(View.INVISIBLE);
        activity.statsPanel.setVisibility(View.INVISIBLE);
        try {
            // Records the filter in the intent data with the same leading "n" that onCreate
            // strips, so a NavHelper push of a clone of this intent reopens the same filter;
            // encoding errors are ignored and leave the old data.
            activity.getIntent().setData(Uri.parse("fiinote_find://" + URLEncoder.encode("n" + filter, "UTF-8")));
        } catch (Exception e) {}
        activity.filterType = LinkResolver.getType(filter);
        activity.filterText = LinkResolver.getText(activity.filterType, filter);
        // Cancels list messages aimed at the old adapter before it is replaced.
        activity.cancelListUpdates();
        // Builds the list straight from LinkResolver.search without loadFilter, then queues the
        // adapter's pending updates.
        activity.adapter = new BrowserAdapter(activity, LinkResolver.search(activity, activity.filterText), null);
        activity.scheduleListUpdate();
        activity.adapter.setTypeface(AppSettings.getTypeface(NoteStorage.getFolder(activity.folderPath)
                .getTemplate(NoteStorage.stripFolder(activity.folderPath)).fontName));
        activity.listView.setAdapter(activity.adapter);
        activity.listView.setSelection(0);
        activity.listPosition = 0;
    }

    static void showBatchDialog(BrowserActivity activity, String[] paths) {
        // Opens the batch dialog on the current folder for the given paths.
        NoteFolder folder = NoteStorage.getFolder(activity.folderPath);
        new SignUpDialog(activity, folder, paths, true).show3();
    }

    private void openEditor(String page, boolean animate) {
        // Stores the current clipboard candidate, so onResume, which only prompts when the
        // clipboard differs from the stored text, does not prompt again for it.
        String clipboard = ImportDialog.getClipboardCandidate(this, true);
        if (clipboard != null) {
            AppSettings.setClipboardText(clipboard);
        }
        // Pushes a clone of this intent with SHOW_CURR_PAGE, so coming back scrolls to the opened
        // note; the clone keeps the data that records the current filter.
        Intent intent = getIntent();
        if (intent != null) {
            Intent filter = intent.cloneFilter();
            filter.putExtra("SHOW_CURR_PAGE", true);
            NavHelper.push(filter, 2, 1);
        }
        AppSettings.setCurrentFolder(folderPath);
        if (page != null) {
            AppSettings.setCurrentNote(page);
        }
        // Frees caches before starting the editor and finishing this activity.
        release();
        Intent editor = new Intent(this, FiiNote.class);
        editor.putExtra("RUN_SELF", true);
        startActivity(editor);
        finish();
        // An animated open also sets openedAnimated and uses the pop-up exit and fade transitions;
        // otherwise both transitions are disabled.
        if (animate) {
            openedAnimated = true;
            overridePendingTransition(com.wallet.univer.R.anim.abc_popup_exit, com.wallet.univer.R.anim.abc_fade_out);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    private void pickCustomRange(boolean fromStart) {
        // initFullRange only fills an empty range, so the picker opens on the shown range when one
        // exists.
        initFullRange();
        new DateRangePicker(this, rangeStart, rangeEnd, new RangeCallback(this), fromStart).show();
    }

    private CharSequence makeLink(String text, int type) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The link span covers the whole text. Types above 0 name a calculation type and are bold;
        // type 0 is a tag name; -1 and -2 are the header links.
        builder.setSpan(new NoteLinkSpan(this, text, type), 0, builder.length(), 33);
        if (type > 0) {
            builder.setSpan(new BoldSpan(false), 0, builder.length(), 33);
        }
        // The trailing space is appended after the span was set with exclusive bounds, so it stays
        // outside the link.
        if (type >= 0) {
            builder.append(' ');
        }
        return builder;
    }

    private void showMenu(View view) {
        // index is the slot of the rename entry: 3 in filter lists and 5 once the folder-only
        // entries are added.
        int index = 3;
        // The sort button opens a single-choice list with the folder's current sort option
        // selected and an icon for ascending or descending order.
        if (view == sortButton) {
            int sortMode = getSortMode();
            int icon = NoteFolder.isDescending(sortMode) ? R.drawable.ic_sort_descending : R.drawable.ic_sort_ascending;
            CharSequence[] options = sortOptions;
            int selected = NoteFolder.getSortIndex(sortMode);
            int width = (int) (180.0F * AppSettings.density);
            BrowserChoiceListener listener = new BrowserChoiceListener(this, options, sortMode);
            PopupList popup = new PopupList(this, null, selected, width);
            popup.listContainer = listener;
            popup.listView.setAdapter(new SelectionAdapter(this, options, selected, icon, popup, false));
            popup.popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 0);
        } else {
            MenuItemListener listener;
            int withIcon;
            int width;
            CharSequence[] items;
            if (view == selectionMenuButton) {
                String[] paths = adapter.getSelectedPaths();
                NoteFolder folder;
                // Folder-specific actions need a real folder, so filter lists work with a null
                // folder.
                if (filterType == -1) {
                    folder = NoteStorage.getFolder(folderPath);
                } else {
                    folder = null;
                }
                boolean marked;
                if (folder != null && folder.isAllMarked(paths)) {
                    marked = true;
                } else {
                    marked = false;
                }
                // Size of the selection menu: 1 entry when nothing is checked, 6 or 5 in folder
                // mode, and 4 or 3 in filter lists, the larger when exactly one entry is checked.
                // Example: folder mode with one note checked gives move, copy, trash, password,
                // date and rename.
                String[] labels = new String[paths.length == 0 ? 1
                        : filterType == -1 ? paths.length == 1 ? 6 : 5 : paths.length == 1 ? 4 : 3];
                if (paths.length == 0) {
                    labels[0] = getString(android.R.string.selectAll);
                } else {
                    // In the trash folder the first action restores instead of moving.
                    labels[0] = getString(folder == NoteStorage.getTrashStore() ? R.string.restore_label : R.string.move_to);
                    labels[1] = getString(R.string.copy_to);
                    labels[2] = getString(R.string.move_to_trash);
                    if (filterType == -1) {
                        // The password entry reads "change" when every selected note is already
                        // marked and "set" otherwise.
                        labels[3] = getString(marked ? R.string.change_password : R.string.set_password);
                        index = 5;
                        labels[4] = getString(R.string.change_date);
                    }
                    if (paths.length == 1) {
                        labels[index] = getString(R.string.rename_note);
                    }
                }
                listener = new SelectMenuListener(this, paths, view, marked, labels);
                width = (int) (200.0F * AppSettings.density);
                withIcon = 0;
                items = labels;
            } else if (view == searchMenuButton) {
                // From the list, the search menu offers only the statistics page; on the
                // statistics page it offers month, year, week, all, custom range and an outline
                // entry whose placeholder character is replaced by an icon.
                if (statsText.getVisibility() != View.VISIBLE && chartView.getVisibility() != View.VISIBLE) {
                    items = new String[]{getString(R.string.stats_label)};
                    listener = new SearchMenuListener(this, view);
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder("\ufffc " + getString(R.string.mode_outline));
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_action_second).getConstantState().newDrawable().mutate();
                    builder.setSpan(new DrawableSpan(drawable), 0, 1, 33);
                    items = new CharSequence[]{getString(R.string.stats_by_month), getString(R.string.stats_by_year), getString(R.string.stats_by_week),
                            getString(R.string.stats_all), getString(R.string.stats_date_range) + "...", builder};
                    listener = new StatsMenuListener(this, view);
                }
                width = (int) (200.0F * AppSettings.density);
                withIcon = 0;
            } else {
                if (view != menuButton) {
                    return;
                }
                width = (int) (200.0F * AppSettings.density);
                // The first entry stays empty; it only shows the icon set below
                String[] labels = new String[9];
                labels[1] = getString(R.string.sync_entry);
                labels[2] = getString(R.string.stats_label);
                labels[3] = getString(R.string.page_options);
                labels[4] = getString(R.string.templates_label) + "...";
                labels[5] = getString(R.string.export_label) + "...";
                labels[6] = getString(R.string.calendar_label);
                items = labels;
                // The lock entry flips to unlock when LockStore has an entry for the folder's root
                // and name.
                labels[7] = getString(lockStore.lookup(NoteStorage.rootFolder(folderPath), NoteStorage.stripFolder(folderPath)) != null
                        ? R.string.unlock_folder : R.string.lock_folder);
                labels[8] = getString(R.string.more_entry);
                listener = new BrowserMenuListener(this, view);
                withIcon = 1;
            }
            PopupList popup = new PopupList(this, null, -1, width);
            popup.listContainer = listener;
            SelectionAdapter menuAdapter = new SelectionAdapter(this, items, -1, 0, popup, true);
            // The main menu uses the icon row; the other menus preselect item 1.
            if (withIcon != 0) {
                menuAdapter.enableActions(R.drawable.cube_plain_light, FavNotifier.isEnabled(this, folderPath) ? R.drawable.color_none : R.drawable.color_dot_dark);
            } else {
                popup.selectItem(1);
            }
            popup.listView.setAdapter(menuAdapter);
            popup.popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }

    static void setSortOrder(BrowserActivity activity, int order) {
        // Saves the chosen order for the folder and recolours the bars and list.
        NoteStorage.getFolder(activity.folderPath).setSortMode(activity, NoteStorage.stripFolder(activity.folderPath), order);
        activity.refreshTheme();
    }

    static void showFolderMenuWithRoot(BrowserActivity activity, View view) {
        // The popup lists recent folders first, followed by the notes, archive and trash roots;
        // the listener gets the recent folder array as well.
        ArrayList list = new ArrayList<>();
        String[] folders = AppSettings.get((Context) null).recentFolders;
        if (folders != null && folders.length > 0) {
            for (String folder : folders) {
                list.add(NoteStorage.folderLabel(activity, folder));
            }
        }
        list.add(activity.getString(R.string.folder_notes) + "/...");
        list.add(activity.getString(R.string.folder_archive) + "/...");
        list.add(activity.getString(R.string.folder_trash) + "/");
        CharSequence[] items = (CharSequence[]) list.toArray(new CharSequence[0]);
        PopupList popup = new PopupList(activity, null, -1, (int) (200.0F * AppSettings.density));
        popup.listContainer = new FolderPickerListener(activity, folders);
        popup.listView.setAdapter(new SelectionAdapter(activity, items, -1, 0, popup, false));
        popup.popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    static void showLockDialog(BrowserActivity activity, String[] paths) {
        // Scans for any locked note among the paths; the dialog receives this flag, and paths
        // missing from the folder are skipped.
        boolean anyLocked = false;
        NoteFolder folder = NoteStorage.getFolder(activity.folderPath);
        for (String path : paths) {
            NoteEntry note = folder.getNote(path);
            if (note != null && note.locked) {
                anyLocked = true;
                break;
            }
        }
        new NameInputDialog(activity, folder, paths, anyLocked).showDialog();
    }

    private void showStatistics(int mode) {
        // Builds a month range only when none exists, so week, year and custom ranges set
        // beforehand are kept.
        initMonthRange();
        // Mode 0 titles the page with the month, mode 2 with the year, and other modes with first
        // and last day; since rangeEnd is exclusive, one day is subtracted for the last day shown.
        if (mode == 0) {
            statsTitle.setText(getString(R.string.statistics) + " " + DateFormat.format(AppFormats.monthTitleFormat, rangeStart.getTime()));
        } else if (mode == 2) {
            statsTitle.setText(getString(R.string.statistics) + " " + rangeStart.get(Calendar.YEAR));
        } else {
            GregorianCalendar lastDay = new GregorianCalendar();
            lastDay.setTime(rangeEnd.getTime());
            lastDay.add(Calendar.DAY_OF_MONTH, -1);
            statsTitle.setText(getString(R.string.statistics) + " " + DateFormat.format(AppFormats.dayFormat, rangeStart.getTime()) + " ~ "
                    + DateFormat.format(AppFormats.dayFormat, lastDay.getTime()));
        }
        statsText.scrollTo(0, 0);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The text view gets the header with a chart link plus the statistics; the chart view gets
        // a header with a summary link.
        appendStatsHeader(builder, true);
        appendStatistics(builder, rangeStart.getTimeInMillis(), rangeEnd.getTimeInMillis(), mode);
        statsText.setText(builder);
        SpannableStringBuilder chartHeader = new SpannableStringBuilder();
        appendStatsHeader(chartHeader, false);
        chartView.setText(chartHeader);
        int year = 2018;
        int month = 0;
        int months = 0;
        int days;
        // In mode 0 the chart has one point per day of the month, taken from the day before the
        // exclusive end, for example 30 for a range ending at the start of the next month after a
        // 30-day month.
        if (mode == 0) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(rangeEnd.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            days = calendar.get(Calendar.DAY_OF_MONTH);
        } else if (mode == 2 || mode == 3) {
            year = rangeStart.get(Calendar.YEAR);
            month = rangeStart.get(Calendar.MONTH);
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(rangeEnd.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            months = (calendar.get(Calendar.YEAR) - year) * 12 + (calendar.get(Calendar.MONTH) - month) + 1;
            // A single month is widened to two points so the chart has more than one point.
            if (months == 1) {
                months = 2;
                days = 31;
            } else if (months > 36) {
                // Show at most the last 36 months
                calendar.add(Calendar.MONTH, -35);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                calendar.add(Calendar.MONTH, 35);
                int yearMonths = (calendar.get(Calendar.YEAR) - year) * 12;
                months = calendar.get(Calendar.MONTH) - month + yearMonths + 1;
                days = 31;
            } else {
                days = 31;
            }
        } else {
            days = 31;
        }
        int firstDayOfWeek;
        // Without AppFormats the week starts on index 0.
        if (AppFormats.get() == null) {
            firstDayOfWeek = 0;
        } else {
            firstDayOfWeek = AppFormats.get().firstDayOfWeek;
        }
        ChartBuilder chart = new ChartBuilder();
        // Only sections 1 and 2, the layouts 2 and 3 that appendStatistics keys by period, are
        // charted, each as one series named after its calculation type.
        for (int type = 1; type <= 2; type++) {
            List list = new ArrayList<>();
            if (mode == 0) {
                for (int day = 1; day <= days; day++) {
                    float value = periodTotals[type].containsKey(Integer.valueOf(day))
                            ? periodTotals[type].get(Integer.valueOf(day)).floatValue() : 0.0F;
                    list.add(new ChartPoint(value, String.valueOf(day)));
                }
            } else if (mode == 1) {
                // Mode 1 rotates the weekdays to start at firstDayOfWeek; key weekDay+1 matches
                // Calendar.DAY_OF_WEEK. Example: firstDayOfWeek 1 gives keys 2 through 7 and then
                // 1.
                for (int day = firstDayOfWeek; day < AppSettings.weekDays.length + firstDayOfWeek; day++) {
                    int weekDay = day % 7;
                    float value = periodTotals[type].containsKey(Integer.valueOf(weekDay + 1))
                            ? periodTotals[type].get(Integer.valueOf(weekDay + 1)).floatValue() : 0.0F;
                    list.add(new ChartPoint(value, "" + AppSettings.weekDays[weekDay]));
                }
            } else {
                // index counts months from the start month; index%12 is the month and index/12 the
                // added years. Example: start month 10 with 4 months gives keys Y*100+11,
                // Y*100+12, (Y+1)*100+1 and (Y+1)*100+2.
                for (int index = month; index < month + months; index++) {
                    int monthIndex = index % 12;
                    int yearOffset = index / 12;
                    float value = periodTotals[type].containsKey(Integer.valueOf((year + yearOffset) * 100 + (monthIndex + 1)))
                            ? periodTotals[type].get(Integer.valueOf((yearOffset + year) * 100 + (monthIndex + 1))).floatValue() : 0.0F;
                    list.add(new ChartPoint(value, "" + ++monthIndex));
                }
            }
            chart.add(list, FiiNote.getCalcTypeName(this, type + 1), CalcTouchHandler.colors[type]);
        }
        chart.setInto(chartView);
    }

    static void showFolderMenu(BrowserActivity activity, View view) {
        // Same popup as showFolderMenuWithRoot without the trash entry, and with its own listener.
        ArrayList list = new ArrayList<>();
        String[] folders = AppSettings.get((Context) null).recentFolders;
        if (folders != null && folders.length > 0) {
            for (String folder : folders) {
                list.add(NoteStorage.folderLabel(activity, folder));
            }
        }
        list.add(activity.getString(R.string.folder_notes) + "/...");
        list.add(activity.getString(R.string.folder_archive) + "/...");
        CharSequence[] items = (CharSequence[]) list.toArray(new CharSequence[0]);
        PopupList popup = new PopupList(activity, null, -1, (int) (200.0F * AppSettings.density));
        popup.listContainer = new SimpleFolderPickerListener(activity, folders);
        popup.listView.setAdapter(new SelectionAdapter(activity, items, -1, 0, popup, false));
        popup.popup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    static void openNoteDirect(BrowserActivity activity, String page) {
        activity.openEditor(page, false);
    }

    static void showDateDialog(BrowserActivity activity, String[] paths) {
        NoteFolder folder = NoteStorage.getFolder(activity.folderPath);
        // The date picker opens on the first selected note's date; if that note is not in the
        // folder, nothing is shown.
        NoteEntry note = folder.getNote(paths[0]);
        if (note != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(note.date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            Dialog dialog = FileUtils.createDatePickerDialog(activity, new DatePickerListener(activity, folder, paths), year, month, day);
            dialog.setTitle(R.string.change_date);
            dialog.show();
        }
    }

    static void showRenameDialog(BrowserActivity activity, String path) {
        new InputDialog2(activity, activity.getString(R.string.rename_note), 0, 1, null, activity.getString(android.R.string.ok),
                new NoteTitleEditor(activity, path)).show();
    }

    static void moveSelected(BrowserActivity activity, String target) {
        // Empty selections only show a toast; folder is non-null only in folder mode.
        String[] paths = activity.adapter.getSelectedPaths();
        if (paths.length > 0) {
            NoteFolder folder;
            if (activity.filterType == -1) {
                folder = NoteStorage.getFolder(activity.folderPath);
            } else {
                folder = null;
            }
            // From the trash folder the add dialog handles the paths and selection mode ends at
            // once; a trash target asks for confirmation; any other move goes through the
            // selection dialog, with the source folder only in folder mode.
            if (folder == NoteStorage.getTrashStore()) {
                NoteStorage.showAddDialog(activity, null, folder, activity.folderPath, paths);
                activity.exitSelectionMode();
            } else if (target != null && NoteStorage.isTrashFolder(target)) {
                DialogUtils.showChoiceDialog(activity, R.string.move_to, NoteStorage.folderLabel(activity, target), R.string.button_yes,
                        new MoveConfirmListener(activity, folder, target, paths));
            } else {
                NoteStorage.showSelectionDialog(activity, null, activity.filterType == -1 ? activity.folderPath : null, paths, true, target);
            }
        } else {
            Toast.makeText(activity, R.string.nothing_selected, Toast.LENGTH_SHORT).show();
        }
    }

    static boolean clearInitialLoad(BrowserActivity activity) {
        // Returns false so the caller can clear the flag inside a condition.
        activity.initialLoad = false;
        return false;
    }

    static void copySelected(BrowserActivity activity, String target) {
        // Copies the selection; a trash target needs confirmation first, and the source folder
        // path is passed only in folder mode.
        String[] paths = activity.adapter.getSelectedPaths();
        if (paths.length > 0) {
            if (target != null && NoteStorage.isTrashFolder(target)) {
                DialogUtils.showChoiceDialog(activity, R.string.copy_to, NoteStorage.folderLabel(activity, target), R.string.button_yes,
                        new CopyConfirmListener(activity, target, paths));
            } else {
                NoteStorage.copyNotes(activity, activity.filterType == -1 ? activity.folderPath : null, paths, target);
            }
        } else {
            Toast.makeText(activity, R.string.nothing_selected, Toast.LENGTH_SHORT).show();
        }
    }

    static void showPreviousRange(BrowserActivity activity) {
        // Does nothing until a range exists. The range kind is recognised from its shape, not from
        // a stored mode.
        if (activity.rangeStart != null) {
            // A year range runs from January 1 to January 1 of the next year; it moves back by
            // shifting the end to the old start and the start back one year in place.
            if (activity.rangeStart.get(Calendar.YEAR) - activity.rangeEnd.get(Calendar.YEAR) == -1 && activity.rangeStart.get(Calendar.MONTH) == 0
                    && activity.rangeEnd.get(Calendar.MONTH) == 0 && activity.rangeStart.get(Calendar.DAY_OF_MONTH) == 1 && activity.rangeEnd.get(Calendar.DAY_OF_MONTH) == 1) {
                activity.rangeEnd.setTime(activity.rangeStart.getTime());
                activity.rangeStart.add(Calendar.YEAR, -1);
                activity.showYear();
            } else {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(activity.rangeStart.getTime());
                calendar.add(Calendar.MONTH, 1);
                // A month range has its end one month after its start, both on day 1. The old
                // start object becomes the new end, and a fresh calendar one month earlier becomes
                // the start.
                if (calendar.get(Calendar.YEAR) == activity.rangeEnd.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == activity.rangeEnd.get(Calendar.MONTH)
                        && calendar.get(Calendar.DAY_OF_MONTH) == 1 && activity.rangeEnd.get(Calendar.DAY_OF_MONTH) == 1) {
                    activity.rangeEnd = activity.rangeStart;
                    calendar.setTime(activity.rangeStart.getTime());
                    calendar.add(Calendar.MONTH, -1);
                    activity.rangeStart = calendar;
                    activity.showMonth();
                } else {
                    int firstDayOfWeek = AppFormats.get() == null ? 0 : AppFormats.get().firstDayOfWeek;
                    calendar.setTime(activity.rangeStart.getTime());
                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                    // A week range ends 7 days after a start that falls on firstDayOfWeek; it
                    // steps back 7 days the same way. Any other shape is custom and opens the
                    // picker.
                    if (calendar.get(Calendar.YEAR) == activity.rangeEnd.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == activity.rangeEnd.get(Calendar.MONTH)
                            && calendar.get(Calendar.DAY_OF_MONTH) == activity.rangeEnd.get(Calendar.DAY_OF_MONTH) && firstDayOfWeek == calendar.get(Calendar.DAY_OF_WEEK) - 1) {
                        activity.rangeEnd = activity.rangeStart;
                        calendar.setTime(activity.rangeStart.getTime());
                        calendar.add(Calendar.DAY_OF_MONTH, -7);
                        activity.rangeStart = calendar;
                        activity.showWeek();
                    } else {
                        activity.pickCustomRange(true);
                    }
                }
            }
        }
    }

    static void showNextRange(BrowserActivity activity) {
        if (activity.rangeStart != null) {
            if (activity.rangeStart.get(Calendar.YEAR) - activity.rangeEnd.get(Calendar.YEAR) == -1 && activity.rangeStart.get(Calendar.MONTH) == 0
                    && activity.rangeEnd.get(Calendar.MONTH) == 0 && activity.rangeStart.get(Calendar.DAY_OF_MONTH) == 1 && activity.rangeEnd.get(Calendar.DAY_OF_MONTH) == 1) {
                // Moves forward only while the current end is not after now, so the range never
                // steps past today. Example: this month's range ends on the first of next month,
                // so forward is ignored.
                if (!activity.rangeEnd.after(new GregorianCalendar())) {
                    activity.rangeStart.setTime(activity.rangeEnd.getTime());
                    activity.rangeEnd.add(Calendar.YEAR, 1);
                    activity.showYear();
                }
            } else {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(activity.rangeStart.getTime());
                calendar.add(Calendar.MONTH, 1);
                // Month step: the old end becomes the start and a new end one month later follows,
                // under the same rule about today.
                if (calendar.get(Calendar.YEAR) == activity.rangeEnd.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == activity.rangeEnd.get(Calendar.MONTH)
                        && calendar.get(Calendar.DAY_OF_MONTH) == 1 && activity.rangeEnd.get(Calendar.DAY_OF_MONTH) == 1) {
                    if (!activity.rangeEnd.after(new GregorianCalendar())) {
                        activity.rangeStart = activity.rangeEnd;
                        calendar.setTime(activity.rangeStart.getTime());
                        calendar.add(Calendar.MONTH, 1);
                        activity.rangeEnd = calendar;
                        activity.showMonth();
                    }
                } else {
                    int firstDayOfWeek = AppFormats.get() == null ? 0 : AppFormats.get().firstDayOfWeek;
                    calendar.setTime(activity.rangeStart.getTime());
                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                    // Week step of 7 days under the same rule; a custom range opens the picker at
                    // its end.
                    if (calendar.get(Calendar.YEAR) == activity.rangeEnd.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == activity.rangeEnd.get(Calendar.MONTH)
                            && calendar.get(Calendar.DAY_OF_MONTH) == activity.rangeEnd.get(Calendar.DAY_OF_MONTH) && firstDayOfWeek == calendar.get(Calendar.DAY_OF_WEEK) - 1) {
                        if (!activity.rangeEnd.after(new GregorianCalendar())) {
                            activity.rangeStart = activity.rangeEnd;
                            calendar.setTime(activity.rangeStart.getTime());
                            calendar.add(Calendar.DAY_OF_MONTH, 7);
                            activity.rangeEnd = calendar;
                            activity.showWeek();
                        }
                    } else {
                        activity.pickCustomRange(false);
                    }
                }
            }
        }
    }

    /** Drops outdated calculation sheets and evaluates the missing ones. */
    static void refreshCalcCache() {
        // Takes the storage lock and then the cache's data lock, in that order, so both note
        // indexes and the sheet map stay fixed during the scan.
        synchronized (NoteStorage.lock) {
            CalcCache cache = CalcCache.getInstance();
            synchronized (cache.dataCache) {
                int changed = 0;
                // Pass 0 scans the notes store and pass 1 the archive store.
                for (int pass = 0; pass < 2; pass++) {
                    for (NoteEntry note = (NoteEntry) (pass == 0
                            ? NoteStorage.getNotesStore() : NoteStorage.getArchiveStore()).index.head; note != null; note = (NoteEntry) note.next) {
                        CalcSheet sheet = cache.sheets.get(note.fileName);
                        // A cached sheet is dropped when its note has no layout, is locked, or has
                        // a different modified time than the one stamped on the sheet.
                        if (sheet != null && (note.layout == 0 || note.locked || note.modifiedTime != sheet.modified)) {
                            CalcSheet removed = cache.sheets.remove(note.fileName);
                            if (removed != null) {
                                removed.getValue();
                            }
                            sheet = null;
                            changed = 1;
                        }
                        // Missing sheets are rebuilt only for unlocked notes with a layout whose
                        // loaded text is present and not encrypted; the new sheet is stamped with
                        // the note's modified time for the check above.
                        if (sheet == null && note.layout > 0 && !note.locked) {
                            NoteDocument content = NoteDocument.loadFromInfo(note, 0, true, false);
                            if (content != null && !content.encrypted && content.text != null) {
                                CalcSheet created = CalcBlockEditor.recalculate((FiiNote) null, content.text,
                                        null);
                                created.modified = note.modifiedTime;
                                cache.sheets.put(note.fileName, created);
                                changed = 1;
                            }
                        }
                    }
                }
                // The cache is saved only when a sheet was dropped or added.
                if (changed != 0) {
                    cache.save();
                }
            }
        }
    }

    final void submitSearch() {
        // Queries are trimmed and lower-cased, and the "0_" prefix makes LinkResolver treat them
        // as a text search; an empty query hides the keyboard and acts like back.
        String query = searchEdit.getText().toString().trim().toLowerCase();
        if (query.length() > 0) {
            AppSettings.addSearchHistory(query);
            search("0_" + query);
        } else {
            FileUtils.hideKeyboard(searchEdit);
            onBackPressed();
        }
    }

    static void showCustomRange(BrowserActivity activity) {
        // Shows all notes from the earliest to the latest date, or today if later, in mode 3.
        activity.initFullRange();
        activity.showStatistics(3);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(activity.rangeEnd.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // The right label shows the last included day, one day before the exclusive end, and the
        // left shows the start; both use the normal text colour, unlike the faded previous-range
        // label in week, month and year views.
        activity.currentRangeView.setText(DateFormat.format(AppFormats.dateFormat, calendar.getTime()));
        activity.currentRangeView.setTextColor(ThemePaints.defaultColor == Color.BLACK ? Color.BLACK : -1);
        activity.prevRangeView.setText(DateFormat.format(AppFormats.dateFormat, activity.rangeStart.getTime()));
        activity.prevRangeView.setTextColor(ThemePaints.defaultColor != Color.BLACK ? -1 : Color.BLACK);
    }

    final void openSearchInput() {
        searchEdit.setHint(android.R.string.search_go);
        // The flag is raised only around the programmatic clear.
        ignoreTextChange = true;
        searchEdit.setText(null);
        ignoreTextChange = false;
        searchEdit.requestFocus();
        // The clear button stays hidden while the field is empty.
        clearButton.setVisibility(View.INVISIBLE);
        InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchEdit, 0);
        // restartInput can throw on some keyboards, so failures are ignored after the keyboard was
        // asked to show.
        try {
            inputManager.restartInput(searchEdit);
        } catch (Exception e) {}
    }

    private CharSequence getFilterTitle() {
        // Returns null in folder mode or when LinkResolver has no title. A plain search gets a
        // generic label, and filter 7 gets the bookmarks label with its '?' replaced by a dot icon
        // tinted with the hint colour.
        CharSequence title = null;
        if (filterType != -1) {
            String text = LinkResolver.getTitle(this, filterText, filterType);
            if (text != null) {
                if (filterType == 0) {
                    title = getString(android.R.string.search_go);
                } else if (filterType == 7) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.bookmarks_label));
                    title = builder;
                    int iconIndex = TextUtils.indexOf(title, '?');
                    if (iconIndex != -1) {
                        builder.replace(iconIndex, iconIndex + 1, "\ufffc");
                        Drawable drawable = getResources().getDrawable(R.drawable.color_dot_dark).getConstantState().newDrawable()
                                .mutate();
                        drawable.setColorFilter(searchEdit.getHintTextColors().getDefaultColor(), PorterDuff.Mode.SRC_ATOP);
                        builder.setSpan(new DrawableSpan(drawable), iconIndex, iconIndex + 1, 33);
                    }
                } else {
                    title = text;
                }
            }
        }
        return title;
    }

    private void updateSearchHint() {
        // The statistics page has no query field to hint. A text search puts its query back in the
        // field; other filters clear it.
        if (filterType != 9) {
            CharSequence title = getFilterTitle();
            if (title != null) {
                searchEdit.setHint(title);
                ignoreTextChange = true;
                searchEdit.setText(filterType == 0 ? filterText : null);
                ignoreTextChange = false;
            }
        }
    }

    private void initMonthRange() {
        // Builds the current month from day 1 at midnight to day 1 of the next month, only when no
        // range exists.
        if (rangeStart == null) {
            rangeStart = new GregorianCalendar();
            rangeEnd = new GregorianCalendar();
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            rangeStart.setTime(calendar.getTime());
            calendar.add(Calendar.MONTH, 1);
            rangeEnd.setTime(calendar.getTime());
        }
    }

    final void initFullRange() {
        // Spans from the head entries of the notes and archive stores to the later of their tail
        // entries and now. When both stores are empty, both ends stay at the current time.
        if (rangeStart == null) {
            rangeStart = new GregorianCalendar();
            rangeEnd = new GregorianCalendar();
            NoteEntry firstNote = (NoteEntry) NoteStorage.getNotesStore().index.head;
            NoteEntry firstCalendarNote = (NoteEntry) NoteStorage.getArchiveStore().index.head;
            if (firstNote != null || firstCalendarNote != null) {
                rangeStart.setTimeInMillis(Math.min(firstNote == null ? Long.MAX_VALUE : firstNote.date,
                        firstCalendarNote == null ? Long.MAX_VALUE : firstCalendarNote.date));
                NoteEntry lastNote = (NoteEntry) NoteStorage.getNotesStore().index.tail;
                NoteEntry lastCalendarNote = (NoteEntry) NoteStorage.getArchiveStore().index.tail;
                GregorianCalendar now = new GregorianCalendar();
                rangeEnd.setTimeInMillis(Math.max(lastNote == null ? 0L : lastNote.date,
                        lastCalendarNote == null ? 0L : lastCalendarNote.date));
                if (rangeEnd.before(now)) {
                    rangeEnd = now;
                }
                // The end is cut to midnight and moved one day on, so the last day counts in full
                // under the exclusive end.
                rangeEnd.set(Calendar.HOUR_OF_DAY, 0);
                rangeEnd.set(Calendar.MINUTE, 0);
                rangeEnd.set(Calendar.SECOND, 0);
                rangeEnd.set(Calendar.MILLISECOND, 0);
                rangeEnd.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    final void showWeek() {
        if (rangeStart == null) {
            rangeStart = new GregorianCalendar();
            rangeEnd = new GregorianCalendar();
            int firstDayOfWeek;
            if (AppFormats.get() == null) {
                firstDayOfWeek = 0;
            } else {
                firstDayOfWeek = AppFormats.get().firstDayOfWeek;
            }
            Calendar calendar = new GregorianCalendar();
            // weekDay counts Sunday as 0. Values below the first day of the week are lifted by 7
            // before stepping back to the week start. Example: with a first day of 1 and today 0,
            // weekDay becomes 7 and the start moves 6 days back.
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (weekDay < firstDayOfWeek) {
                weekDay += 7;
            }
            if (weekDay > firstDayOfWeek) {
                calendar.add(Calendar.DAY_OF_MONTH, firstDayOfWeek - weekDay);
            }
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            rangeStart.setTime(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            rangeEnd.setTime(calendar.getTime());
        }
        showStatistics(1);
        // The current label shows the week's first day; the faded previous label shows the day 7
        // days earlier.
        currentRangeView.setText(DateFormat.format(AppFormats.dateFormat, rangeStart.getTime()));
        currentRangeView.setTextColor(ThemePaints.defaultColor == Color.BLACK ? Color.BLACK : -1);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(rangeStart.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        prevRangeView.setText(DateFormat.format(AppFormats.dateFormat, calendar.getTime()));
        prevRangeView.setTextColor(ThemePaints.defaultColor == Color.BLACK ? -1607257293 : -1597190964);
    }

    static GregorianCalendar clearRange(BrowserActivity activity) {
        // Returns null so callers can clear the range in one expression; rangeEnd is left as it is
        // and gets overwritten the next time a range is built.
        activity.rangeStart = null;
        return null;
    }

    final void showMonth() {
        // Shows the month page; the faded previous label names the month before.
        initMonthRange();
        showStatistics(0);
        currentRangeView.setText(DateFormat.format(AppFormats.monthFormat, rangeStart.getTime()));
        currentRangeView.setTextColor(ThemePaints.defaultColor == Color.BLACK ? Color.BLACK : -1);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(rangeStart.getTime());
        calendar.add(Calendar.MONTH, -1);
        prevRangeView.setText(DateFormat.format(AppFormats.monthFormat, calendar.getTime()));
        prevRangeView.setTextColor(ThemePaints.defaultColor == Color.BLACK ? -1607257293 : -1597190964);
    }

    final void showYear() {
        // Builds the current year from January 1 to January 1 of the next year, only when no range
        // exists.
        if (rangeStart == null) {
            rangeStart = new GregorianCalendar();
            rangeEnd = new GregorianCalendar();
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            rangeStart.setTime(calendar.getTime());
            calendar.add(Calendar.YEAR, 1);
            rangeEnd.setTime(calendar.getTime());
        }
        showStatistics(2);
        currentRangeView.setText("" + rangeStart.get(Calendar.YEAR));
        currentRangeView.setTextColor(ThemePaints.defaultColor == Color.BLACK ? Color.BLACK : -1);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(rangeStart.getTime());
        calendar.add(Calendar.YEAR, -1);
        prevRangeView.setText("" + calendar.get(Calendar.YEAR));
        prevRangeView.setTextColor(ThemePaints.defaultColor == Color.BLACK ? -1607257293 : -1597190964);
    }

    private void loadFilter() {
        // Any list update queued for the old adapter is cancelled before the mode changes.
        cancelListUpdates();
        // Statistics always cover all notes, so the folder switches to the all-notes path and the
        // range is cleared for a fresh default before the stats task runs behind a progress
        // dialog.
        if (filterType == 9) {
            if (!"##notes/##all".equals(folderPath)) {
                AppSettings.setCurrentFolder("##notes/##all");
                folderPath = "##notes/##all";
            }
            refreshTheme();
            listView.setVisibility(View.INVISIBLE);
            statsText.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.INVISIBLE);
            statsPanel.setVisibility(View.VISIBLE);
            statsText.requestFocus();
            rangeStart = null;
            TaskProgressDialog dialog = new TaskProgressDialog<>(this, R.string.please_wait_label, -1, null);
            dialog.setTask(new StatsTaskListener(this));
            dialog.show();
        } else if (filterType != 6 && filterType != 5 && filterType != 7 && (filterType < 10 || filterType > 15)) {
            int pending = NoteStorage.pendingCount();
            if (pending == 0) {
                adapter = emptyAdapter;
                showFilterList();
            } else {
                TaskProgressDialog dialog = new TaskProgressDialog<>(this, R.string.please_wait_label, pending, null);
                dialog.setTask(new LoadTaskListener(this, dialog));
                dialog.show();
            }
        } else {
            // Filters 5, 6, 7 and 10 to 15 are loaded directly and shown in the current folder's
            // font.
            adapter = new BrowserAdapter(this, LinkResolver.loadEntries(this, previewCache, filterType, filterText, null), null);
            scheduleListUpdate();
            adapter.setTypeface(AppSettings.getTypeface(NoteStorage.getFolder(folderPath).getTemplate(NoteStorage.stripFolder(folderPath)).fontName));
            showFilterList();
        }
    }

    public final void scheduleListUpdate() {
        // Posts message 4 after 80 ms, only when the adapter reports pending updates.
        if (adapter != null && adapter.hasPendingUpdates()) {
            handler.sendEmptyMessageDelayed(4, 80L);
        }
    }

    public final void setFilterType(int filterType) {
        filterText = null;
        this.filterType = filterType;
        try {
            // The type is written as one character after "n": 0 to 9 become digits and larger
            // values letters from 'a'. Example: 12 becomes 'c'.
            getIntent()
                    .setData(Uri.parse(new StringBuilder("fiinote_find://n")
                    .append(Character.toString((char) (this.filterType <= 9 ? this.filterType + 48 : this.filterType - 10 + 97))).toString()));
        } catch (Exception e) {}
        loadFilter();
    }

    public final void openCalendar(int year, int month, int date, boolean resetStack) {
        // resetStack clears NavHelper and pushes a fresh entry; otherwise a clone of this intent
        // is pushed so back returns here.
        if (resetStack) {
            NavHelper.clearStack();
            NavHelper.push(null, 4, 3);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                NavHelper.push(intent.cloneFilter(), 2, 3);
            }
        }
        release();
        Intent intent = new Intent(this, CalendarActivity.class);
        // Date extras are sent only when year is not -1; release frees caches before the switch.
        if (year != -1) {
            intent.putExtra("YEAR", year);
            intent.putExtra("MONTH", month);
            intent.putExtra("DATE", date);
        }
        startActivity(intent);
        finish();
    }

    public final void exportSelected(int requestCode, String path) {
        String[] paths = adapter.getSelectedPaths();
        if (paths.length > 0) {
            String name;
            // The file name comes from the single note's label, else the folder name in folder
            // mode, the query for a text search, or the formatted current date.
            if (paths.length == 1) {
                NoteEntry note;
                if (filterType == -1) {
                    note = NoteStorage.getFolder(folderPath).getNote(paths[0]);
                } else {
                    note = NoteStorage.findNote(paths[0], null, false);
                }
                // A single selected note that cannot be found cancels the export silently.
                if (note == null) {
                    return;
                }
                name = FileUtils.sanitizeName(note.getLabel(true));
            } else if (filterType == -1) {
                name = FileUtils.sanitizeName(FileUtils.sanitize(NoteStorage.stripFolder(folderPath)));
            } else if (filterType == 0) {
                name = FileUtils.sanitizeName(filterText);
            } else {
                name = FileUtils.sanitizeName(AppFormats.format(new Date()));
            }
            AppSettings.setExportName(null);
            // Request code 23 exports notes, 26 images, 24 HTML and any other code a PDF; the
            // folder is passed only in folder mode.
            if (requestCode == 23) {
                NoteExporter2.exportNotes(this, path, filterType == -1 ? NoteStorage.getFolder(folderPath) : null, paths, name,
                        null);
            } else if (requestCode == 26) {
                new PreviewExporter()
                        .exportToFile(this, path, name, filterType == -1 ? NoteStorage.getFolder(folderPath) : null, paths,
                        AppSettings.get(this).exportWidth, AppSettings.get(this).exportHeight,
                        !AppSettings.get(this).exportTransparent, AppSettings.get(this).pageOrientation == 0, true,
                        AppSettings.get(this).exportColumns, AppSettings.get(this).exportRows, false);
            } else if (requestCode == 24) {
                new HtmlExporter()
                        .exportToFiles(this, path, filterType == -1 ? NoteStorage.getFolder(folderPath) : null, paths, name,
                        AppSettings.get(this).exportFitPage, true);
            } else {
                new PdfExporter()
                        .exportPdfFile(this, path, name, filterType == -1 ? NoteStorage.getFolder(folderPath) : null, paths,
                        AppSettings.get(this).pageSize, AppSettings.get(this).pageOrientation,
                        AppSettings.get(this).exportWidth, AppSettings.get(this).exportHeight, true,
                        !AppSettings.get(this).pdfTransparent, AppSettings.get(this).pdfFitPage);
            }
        }
    }

    public final void onButtonClick(View view) {
        // Each button of the title, selection and search bars is routed here by identity; views
        // not listed fall through to showMenu, which ignores views it does not know.
        if (view == addButton) {
            exitSelectionMode();
        } else if (view == selectionActionButton) {
            if (checkSelection()) {
                showMenuFor(this, selectionMenuButton);
            }
        } else if (view == deleteButton) {
            deleteSelected();
        } else if (view == this.colorButton) {
            if (checkSelection()) {
                ImageView anchor = this.colorButton;
                if (selectionMode) {
                    ViewGroup group = (ViewGroup) ViewInflater.inflate4(this, R.layout.color_slots_popup);
                    // Slot 0 shows the no-colour icon; the label colours fill the remaining slots
                    // in order, skipping colour index 6.
                    int[] ids = {R.id.color_slot1, R.id.color_slot2, R.id.color_slot3, R.id.color_slot4, R.id.color_slot5, R.id.color_slot6, R.id.color_slot7};
                    Drawable drawable = getResources().getDrawable(R.drawable.color_none).getConstantState().newDrawable();
                    // The target density of AppSettings.density times 160 draws the dots at the
                    // screen's density.
                    if (drawable instanceof BitmapDrawable) {
                        ((BitmapDrawable) drawable).setTargetDensity((int) (AppSettings.density * 160.0F));
                    }
                    int slot = 1;
                    ((ImageView) group.findViewById(ids[0])).setImageDrawable(drawable);
                    for (int color = 0; color < AppSettings.labelColors.length; color++) {
                        if (color != 6) {
                            Drawable tinted = getResources().getDrawable(R.drawable.color_dot).getConstantState().newDrawable()
                                    .mutate();
                            tinted.setColorFilter(AppSettings.labelColors[color], PorterDuff.Mode.SRC_ATOP);
                            if (tinted instanceof BitmapDrawable) {
                                ((BitmapDrawable) tinted)
                                        .setTargetDensity((int) (AppSettings.density * 160.0F));
                            }
                            ((ImageView) group.findViewById(ids[slot++])).setImageDrawable(tinted);
                        }
                    }
                    new ColorPopup(this, group, 174, 0, new PriorityClickListener(this, ids)).show(anchor);
                }
            }
        } else if (view != titleView && view != statsTitle) {
            if (view == selectionCount) {
                toggleSelectAll();
            } else if (view == searchButton) {
                startSearch();
            } else {
                showMenu(view);
            }
        } else {
            showCategories();
        }
    }

    public final void openNoteLink(String link) {
        // Like openEditor, but the editor gets the link as fiinote_open data, the current note is
        // left unchanged and no transition is overridden.
        String clipboard = ImportDialog.getClipboardCandidate(this, true);
        if (clipboard != null) {
            AppSettings.setClipboardText(clipboard);
        }
        Intent intent = getIntent();
        if (intent != null) {
            Intent filter = intent.cloneFilter();
            filter.putExtra("SHOW_CURR_PAGE", true);
            NavHelper.push(filter, 2, 1);
        }
        AppSettings.setCurrentFolder(folderPath);
        release();
        Intent editor = new Intent(this, FiiNote.class);
        editor.putExtra("RUN_SELF", true);
        editor.setData(Uri.parse("fiinote_open://" + link));
        startActivity(editor);
        finish();
    }

    public final void switchFolder(String folderPath, int hideDelay) {
        // Only a folder change restyles the page, and only notes folders become the stored current
        // folder; the list reloads in every case.
        if (!folderPath.equals(this.folderPath)) {
            if (NoteStorage.isNotesFolder(folderPath)) {
                AppSettings.setCurrentFolder(folderPath);
            }
            this.folderPath = folderPath;
            applyFolderStyle();
        }
        showFolder();
        // hideDelay 0 hides the categories at once; a positive delay below Integer.MAX_VALUE hides
        // them later; other values keep them open.
        if (hideDelay == 0) {
            categories.hide(true);
        } else if (hideDelay > 0 && hideDelay < Integer.MAX_VALUE) {
            categories.searchFrame.postDelayed(new DismissRunnable(this), hideDelay);
        }
    }

    public final void reloadList(boolean keepChecks, boolean keepPosition) {
        ListEntry[] items;
        boolean[] checked;
        int position;
        if (adapter != null) {
            // keepChecks wins over keepPosition and hands the old items and check flags to the new
            // adapter; keepPosition keeps only the scroll position.
            if (keepChecks) {
                items = adapter.getItems();
                checked = adapter.checked;
                position = listPosition;
            } else if (keepPosition) {
                position = listPosition;
                checked = null;
                items = null;
            } else {
                position = 0;
                checked = null;
                items = null;
            }
        } else {
            position = 0;
            checked = null;
            items = null;
        }
        // Stale update messages are cancelled before the adapter is replaced.
        cancelListUpdates();
        if (filterType == -1) {
            int sortMode = getSortMode();
            adapter = new BrowserAdapter(this,
                    LinkResolver.loadFolder(this, folderPath, NoteFolder.getSortIndex(sortMode),
                    NoteFolder.isDescending(sortMode)),
                    AppSettings.getTypeface(NoteStorage.getFolder(folderPath).getTemplate(NoteStorage.stripFolder(folderPath)).fontName));
        } else {
            adapter = new BrowserAdapter(this, LinkResolver.loadEntries(this, previewCache, filterType, filterText, null), null);
        }
        if (items != null) {
            adapter.setItems(items, checked);
        }
        updateCount();
        listView.setVisibility(View.VISIBLE);
        statsText.setVisibility(View.INVISIBLE);
        chartView.setVisibility(View.INVISIBLE);
        statsPanel.setVisibility(View.INVISIBLE);
        listView.setAdapter(adapter);
        // A remembered position outside the new list falls back to the top.
        if (position < 0 || position >= adapter.getCount()) {
            position = 0;
        }
        listPosition = position;
        listView.setSelection(position);
    }

    public final void refresh(boolean keepChecks, boolean keepPosition) {
        // Same as reloadList with the same flags.
        reloadList(keepChecks, keepPosition);
    }

    /**
     * Gives the folder shown, or the filter's list, the title colour picked.
     */
    final void setFolderColor(int color) {
        // Filters 5, 4 and 2 keep their colour in AppFormats; anything else stores it on the
        // folder's own store under the folder name.
        if (filterType == 5) {
            AppFormats.setSecretColor(this, color);
        } else if (filterType == 4) {
            AppFormats.setBookmarkColor(this, color);
        } else if (filterType == 2) {
            AppFormats.setTodoColor(this, color);
        } else {
            NoteStorage.storeForPath(folderPath).setColor(this, NoteStorage.stripFolder(folderPath), color);
        }
    }

    public final void cancelListUpdates() {
        // Drops both list update messages, 4 and 6, so nothing touches an adapter that is about to
        // change.
        handler.removeMessages(4);
        handler.removeMessages(6);
    }

    public final void shareSelected(int shareType) {
        String[] paths = adapter.getSelectedPaths();
        // File names follow the same rules as exportSelected, and a single missing note cancels
        // the share.
        if (paths.length > 0) {
            String name;
            if (paths.length == 1) {
                NoteEntry note;
                if (filterType == -1) {
                    note = NoteStorage.getFolder(folderPath).getNote(paths[0]);
                } else {
                    note = NoteStorage.findNote(paths[0], null, false);
                }
                if (note == null) {
                    return;
                }
                name = FileUtils.sanitizeName(note.getLabel(true));
            } else {
                name = filterType == -1
                        ? FileUtils.sanitizeName(FileUtils.sanitize(NoteStorage.stripFolder(folderPath)))
                        : filterType == 0 ? FileUtils.sanitizeName(filterText) : FileUtils.sanitizeName(AppFormats.format(new Date()));
            }
            AppSettings.setExportName(null);
            // Types 1 and 7 open the image dialog, passing true for 7; 2 opens the export dialog;
            // 3 HTML; 4 image sharing; 5 and all other values PDF, with a different flag.
            if (shareType != 1 && shareType != 7) {
                if (shareType == 2) {
                    NoteExporter2.showExportDialog(this, name, false);
                } else if (shareType == 3) {
                    new HtmlExporter().start(this, filterType == -1 ? NoteStorage.getFolder(folderPath) : null, paths);
                } else if (shareType == 4) {
                    new NoteExporter()
                            .shareNotes(this, filterType == -1 ? NoteStorage.getFolder(folderPath) : null, paths,
                            AppSettings.get(this).exportWidth, AppSettings.get(this).exportHeight, true,
                            AppSettings.get(this).pageOrientation == 0);
                } else if (shareType == 5) {
                    new PdfExporter()
                            .exportSelected(this, filterType == -1 ? NoteStorage.getFolder(folderPath) : null, paths,
                            AppSettings.get(this).pageSize, AppSettings.get(this).pageOrientation,
                            AppSettings.get(this).exportWidth, AppSettings.get(this).exportHeight, false, true,
                            !AppSettings.get(this).pdfTransparent, AppSettings.get(this).pdfFitPage);
                } else {
                    new PdfExporter()
                            .exportSelected(this, filterType == -1 ? NoteStorage.getFolder(folderPath) : null, paths,
                            AppSettings.get(this).pageSize, AppSettings.get(this).pageOrientation,
                            AppSettings.get(this).exportWidth, AppSettings.get(this).exportHeight, true, true,
                            !AppSettings.get(this).pdfTransparent, AppSettings.get(this).pdfFitPage);
                }
            } else {
                new PreviewExporter()
                        .showExportDialog(this, filterType == -1 ? NoteStorage.getFolder(folderPath) : null, paths,
                        AppSettings.get(this).exportWidth, AppSettings.get(this).exportHeight,
                        !AppSettings.get(this).exportTransparent, AppSettings.get(this).pageOrientation == 0,
                        shareType == 7);
            }
        }
    }

    public final void openNote(String page) {
        openEditor(page, true);
    }

    public final void scheduleRefresh() {
        // Restarts a 150 ms delay, so a burst of calls posts one refresh.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 150L);
    }

    public final void search(String query) {
        try {
            // Keeps the query in the intent data, as openFilter does, then resolves type and text
            // before loading.
            getIntent().setData(Uri.parse("fiinote_find://" + URLEncoder.encode("n" + query, "UTF-8")));
        } catch (Exception e) {}
        filterType = LinkResolver.getType(query);
        filterText = LinkResolver.getText(filterType, query);
        loadFilter();
    }

    public final void createNote() {
        // Notes created from statistics go to all notes, and a non-notes folder falls back to the
        // default notes folder; statistics also pass 1 instead of 0 to createNote.
        if (filterType == 9) {
            folderPath = "##notes/##all";
        }
        String folderName = NoteStorage.stripFolder(folderPath);
        if (!NoteStorage.isNotesFolder(folderPath)) {
            folderName = AppSettings.get((Context) null).getDefaultFolder();
            folderPath = "##notes/" + folderName;
        }
        String clipboard = ImportDialog.getClipboardCandidate(this, true);
        if (clipboard != null) {
            AppSettings.setClipboardText(clipboard);
        }
        Intent intent = getIntent();
        if (intent != null) {
            Intent filter = intent.cloneFilter();
            filter.putExtra("SHOW_CURR_PAGE", true);
            NavHelper.push(filter, 2, 1);
        }
        NoteFolder folder = NoteStorage.getFolder(folderPath);
        // The creation flag is raised before the note is created, and the new file becomes the
        // current note for the editor that starts next.
        AppSettings.creatingNote = true;
        NoteEntry note = folder.createNote(this, folderName, null, filterType == 9 ? 1 : 0);
        AppSettings.setLastFolder(folderPath, true);
        AppSettings.setCurrentNote(note.fileName);
        release();
        Intent editor = new Intent(this, FiiNote.class);
        editor.putExtra("RUN_SELF", true);
        startActivity(editor);
        finish();
        overridePendingTransition(com.wallet.univer.R.anim.abc_popup_exit, com.wallet.univer.R.anim.abc_fade_out);
    }

    public final void setFolder(String folderPath) {
        // Sets the folder without the current-folder update or category handling that switchFolder
        // does.
        this.folderPath = folderPath;
        applyFolderStyle();
        showFolder();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // While the drawer, the guide or the lock screen is up, every key goes to the default
        // handling.
        if (!drawer.isOpen() && !guide.isShowing() && !lockScreen.isVisible()) {
            int keyCode = event.getKeyCode();
            // On key down, the search key first tries handleSearchKey, then submits a visible
            // search or opens the action panel; the key is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == 0) {
                if (!handleSearchKey()) {
                    if (searchBar.getVisibility() == View.VISIBLE) {
                        submitSearch();
                    } else {
                        categories.hide(true);
                        View view = scrollLayout.showPanel(R.layout.action_panel, true, true, scrollLayout.scrollListener);
                        new ActionPanel(this, view, 0, null, 0, 0, null);
                    }
                }
                handled = true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == 0) {
                // The menu key is ignored in pick mode and otherwise opens the menu of whichever
                // bar is showing.
                if (pickBar.getVisibility() == View.INVISIBLE) {
                    scrollLayout.togglePanel(true);
                    categories.hide(true);
                    if (searchBar.getVisibility() == View.INVISIBLE) {
                        if (selectionMode) {
                            showMenu(selectionMenuButton);
                        } else {
                            showMenu(menuButton);
                        }
                    } else {
                        showMenu(searchMenuButton);
                    }
                }
                handled = true;
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    public final void deleteSelected() {
        // enterSelectionMode unchecks all when it actually starts, so a delete from outside
        // selection mode only shows the toast.
        enterSelectionMode();
        String[] paths = adapter.getSelectedPaths();
        if (paths.length > 0) {
            // In folder mode the removal dialog gets the folder and its name; filter lists pass
            // null for both.
            NoteStorage.confirmRemove(this, null, filterType == -1 ? NoteStorage.getFolder(folderPath) : null,
                    filterType == -1 ? new String[]{NoteStorage.stripFolder(folderPath)} : null, paths, R.string.confirm_delete_notes);
            exitSelectionMode();
        } else {
            Toast.makeText(this, R.string.nothing_selected, Toast.LENGTH_SHORT).show();
        }
    }

    public final void enterSelectionMode() {
        // Runs only on entry; it hides the keyboard and the bottom panel first.
        if (!selectionMode) {
            FileUtils.hideKeyboard(searchEdit);
            selectionMode = true;
            hidePanel();
            // Slides the bar up by its own height, since type 1 is Animation.RELATIVE_TO_SELF.
            Animation animation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, -1.0F);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(300L);
            animation.setAnimationListener(new AnimationEndListener(this));
            if (filterType == -1) {
                searchBar.setVisibility(View.INVISIBLE);
                titleBar.startAnimation(animation);
            } else {
                searchBar.startAnimation(animation);
            }
            selectionBar.setVisibility(View.VISIBLE);
            floatingTitle.setVisibility(View.VISIBLE);
            CharSequence title = getFilterTitle();
            if (title != null) {
                // A text search shows its query as the floating title; other filters show their
                // filter title.
                floatingTitle.setText((filterType == 0 ? filterText : title).toString());
            }
            if (adapter != null) {
                adapter.uncheckAll();
                listView.invalidateViews();
            }
        }
    }

    public final void toggleLeftMenu() {
        // Toggles the left menu panel: it opens when a different panel is shown and resets the
        // layout when it is already open.
        if (scrollLayout.getPanelState() != R.layout.left_menu_list) {
            scrollLayout.showPanel(R.layout.left_menu_list, true, true, null);
            new LeftMenuList(this, false);
        } else {
            scrollLayout.resetPanel();
            scrollLayout.invalidate();
        }
    }

    public final int getSortMode() {
        // Reads the sort mode stored for the folder's name.
        return NoteStorage.getFolder(folderPath).getSortMode(NoteStorage.stripFolder(folderPath));
    }

    public final void showCategories() {
        // Each special filter opens its own category root; the statistics views share the
        // calculation root, and plain folders open at folderPath.
        if (filterType == 6) {
            categories.show("##calendar/", true, true);
        } else if (filterType == 5) {
            categories.show("##secret/", true, true);
        } else if (filterType == 7) {
            categories.show("##fav/", true, true);
        } else if (filterType == 4) {
            categories.show("##bookmark/", true, true);
        } else if (filterType == 2) {
            categories.show("##todo/", true, true);
        } else if (filterType >= 9 && filterType <= 15) {
            categories.show("##calc/", true, true);
        } else {
            categories.show(folderPath, true, true);
        }
    }

    public final void updateCount() {
        // Pick mode shows the pick title; otherwise the counter shows checked out of total, with
        // the checked number coloured.
        if (pickTitleRes != 0) {
            pickTitle.setText(pickTitleRes);
        } else if (adapter != null) {
            SpannableStringBuilder builder = SpanUtils.colored(String.valueOf(adapter.getCheckedCount()), -65536);
            builder.append(" / " + adapter.getTotalCount());
            selectionCount.setText(builder);
        }
    }

    public final void showFolder() {
        // Returns to plain folder mode: list visible, adapter rebuilt with the folder's sort and
        // font, and position reset.
        cancelListUpdates();
        listView.setVisibility(View.VISIBLE);
        statsText.setVisibility(View.INVISIBLE);
        chartView.setVisibility(View.INVISIBLE);
        statsPanel.setVisibility(View.INVISIBLE);
        int sortMode = getSortMode();
        adapter = new BrowserAdapter(this,
                LinkResolver.loadFolder(this, folderPath, NoteFolder.getSortIndex(sortMode),
                NoteFolder.isDescending(sortMode)),
                AppSettings.getTypeface(NoteStorage.getFolder(folderPath).getTemplate(NoteStorage.stripFolder(folderPath)).fontName));
        listView.setAdapter(adapter);
        listPosition = 0;
        scheduleListUpdate();
        CharSequence title = NoteStorage.folderTitle(this, folderPath);
        floatingTitle.setText(title.toString());
        titleView.setText(title);
        AppSettings.applyFolderColor(folderPath);
        updateCount();
        if (selectionMode) {
            floatingTitle.setVisibility(View.VISIBLE);
            hidePanel();
        } else {
            if (pickTitleRes == 0) {
                titleBar.setVisibility(View.VISIBLE);
                pickBar.setVisibility(View.INVISIBLE);
                searchBar.setVisibility(View.INVISIBLE);
            }
            // The panel follows the folder kind only outside selection mode; in selection mode it
            // stays hidden.
            if (NoteStorage.isNotesFolder(folderPath)) {
                schedulePanel();
            } else {
                hidePanel();
            }
            floatingTitle.setVisibility(View.INVISIBLE);
        }
        // The filter is dropped and the intent data cleared, so a later NavHelper push of this
        // intent reopens the folder rather than the old filter.
        filterText = null;
        filterType = -1;
        try {
            getIntent().setData(null);
        } catch (Exception e) {}
        // Title colours are applied last, after AppSettings.applyFolderColor has set the folder's
        // colour.
        applyTitleColors();
    }

    public final void refreshList() {
        listView.invalidateViews();
    }

    public final void showRightMenu() {
        // Recolours the bars for the current mode before opening the action panel.
        updateTitleBarColor();
        applyTitleColors();
        View view = scrollLayout.showPanel(R.layout.action_panel, true, true, scrollLayout.scrollListener);
        new ActionPanel(this, view, 0, null, 0, 0, null);
    }

    public final void refreshTheme() {
        // Recomputes the title bar colour for the current mode, applies it and redraws list rows.
        updateTitleBarColor();
        applyTitleColors();
        listView.invalidateViews();
    }

    @Override
    public final void onDismissed() {
        // Dismissing the lock screen frees the same caches as leaving the activity.
        release();
    }

    public final void release() {
        // Frees the preview cache, trims the shared bitmap loader and recycles the chart; it runs
        // before this activity starts another one and finishes.
        previewCache.clear();
        BitmapCache.loader.trim(null);
        if (chartView != null) {
            chartView.recycle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The category menu handler sees each result first; the rest is skipped without an adapter
        // or on the statistics page. resultCode -1 is Activity.RESULT_OK.
        if (!categories.menuHandler.onActivityResult(requestCode, resultCode, data) && adapter != null && filterType != 9) {
            // Codes 20, 21 and 22 export a backup of kind 1, 2 or 3, the code minus 19, to the
            // chosen path.
            if (20 != requestCode && 22 != requestCode && 21 != requestCode) {
                if (19 == requestCode) {
                    if (resultCode == -1 && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            BackupRestore.restoreFile(this, path);
                        }
                    }
                } else if (52 == requestCode) {
                    if (resultCode == -1 && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            AttachmentInfo info = AttachmentInfo.create(path);
                            try {
                                ImportDialog.openItem(this, info, null);
                            } catch (Exception e) {}
                        }
                    }
                } else if (30 == requestCode) {
                    if (resultCode == -1 && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            NoteDialogs.showNoteChooser(this, path);
                        }
                    }
                } else if (49 == requestCode) {
                    if (resultCode == -1 && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            LegacyNoteParser.showImportPathDialog(this, path, NoteStorage.getFolder(folderPath));
                        }
                    }
                } else if (32 == requestCode) {
                    if (resultCode == -1 && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            ShareFileImporter.importSharedFile(this, path, NoteStorage.getFolder(folderPath), null);
                        }
                    }
                } else if (33 == requestCode) {
                    if (resultCode == -1 && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            // A picked file goes through the editor's file task with request code
                            // 62, which returns here; a picked folder imports all its images at
                            // once.
                            if (new File(path).isFile()) {
                                EditorIntentHandler.startFileTask(this, FileUtils.toFile(path), -1,
                                        FileUtils.getExifRotation(path), 62, null, null, false, false);
                            } else {
                                ImageImport.importImageFolder(this, path, NoteStorage.getFolder(folderPath), -1,
                                        false, null, null);
                            }
                        }
                    }
                } else if (62 == requestCode) {
                    if (resultCode == -1 && data != null) {
                        // The crop result comes from the cropper library on API 10 and above and
                        // from plain extras below; the rotation is kept only when the cropped file
                        // is the original path.
                        if (Build.VERSION.SDK_INT >= 10) {
                            String croppedPath = CropImage.getActivityResult(data).getUri().getPath();
                            String url = data.getStringExtra("CROP_URL");
                            String urlTitle = data.getStringExtra("CROP_URL_TITLE");
                            if (croppedPath != null) {
                                int rotation = croppedPath.equals(data.getStringExtra("CROP_PATH"))
                                        ? data.getIntExtra("CROP_ROTATION", 0) : 0;
                                ImageImport.importImageFolder(this, croppedPath, NoteStorage.getNotesStore(), rotation, false,
                                        url, urlTitle);
                            }
                        } else {
                            String croppedPath = data.getStringExtra("CROP_RESULT_PATH");
                            String url = data.getStringExtra("CROP_URL");
                            String urlTitle = data.getStringExtra("CROP_URL_TITLE");
                            if (croppedPath != null) {
                                int rotation = data.getIntExtra("CROP_ROTATION", 0);
                                ImageImport.importImageFolder(this, croppedPath, NoteStorage.getNotesStore(),
                                        rotation, false, url, urlTitle);
                            }
                        }
                    }
                } else if (3 == requestCode) {
                    if (resultCode == -1 && data != null) {
                        String pdfPath = data.getStringExtra("PDF_PATH");
                        NoteFolder folder = NoteStorage.getFolder(folderPath);
                        String target = NoteStorage.buildNotePath(this, folder, pdfPath);
                        String[] images = data.getStringArrayExtra("PDF2JPGS_PATH");
                        // The converted page images are imported into the folder at a path built
                        // from the PDF's name.
                        if (images.length > 0) {
                            ImageImporter.importImages(this, images, folder, target);
                        }
                    }
                } else if (56 == requestCode) {
                    if (resultCode == -1 && data != null) {
                        EditorIntentHandler.handleScannedText(this, data.getStringExtra("result"));
                    }
                } else if (31 == requestCode) {
                    if (resultCode == -1 && data != null) {
                        String path = data.getStringExtra("RESULT_PATH");
                        if (path != null) {
                            EditorIntentHandler.startActivityForPath(this, path);
                        }
                    }
                } else if ((requestCode == 23 || requestCode == 24 || requestCode == 25 || requestCode == 26) && resultCode == -1 && data != null) {
                    String path = data.getStringExtra("RESULT_PATH");
                    if (path != null) {
                        AppSettings.setLastPath(path);
                        exportSelected(requestCode, path);
                    }
                }
            } else if (resultCode == -1 && data != null) {
                String path = data.getStringExtra("RESULT_PATH");
                if (path != null) {
                    AppSettings.setLastPath(path);
                    BackupRestore.exportBackup(this, path, requestCode - 20 + 1);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the top layer first: lock screen, drawer, guide, popup panel, slide panel,
        // categories, selection mode, search bar, pick mode, filter, and finally folder
        // navigation.
        if (lockScreen.isVisible()) {
            lockScreen.onBackPressed();
        } else if (drawer.isOpen()) {
            drawer.close();
        } else if (guide.isShowing()) {
            guide.dismiss();
        } else {
            PanelController panelController = panel;
            if (panelController.isVisible() && panelController.popup.isShowing()) {
                panel.close();
            } else if (scrollLayout.isPanelShown()) {
                scrollLayout.togglePanel(false);
            } else if (categories.isVisible()) {
                categories.hide(true);
            } else if (selectionMode) {
                exitSelectionMode();
            } else if (searchBar.getVisibility() == View.VISIBLE) {
                // Calculation views 10 to 15 go back to the statistics page; other searches return
                // to the folder.
                if (filterType >= 10 && filterType <= 15) {
                    setFilterType(9);
                } else {
                    showFolder();
                }
            } else if (pickTitleRes != 0) {
                release();
                finish();
            } else if (filterType != -1) {
                // A filter opened without a search bar tries NavHelper first and shows the folder
                // when that reports no target.
                if (!NavHelper.navigateBackOrHome(this, true)) {
                    showFolder();
                }
            } else {
                NavHelper.navigateBack(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only the live screen size is updated here; the copies taken in onCreate keep the size at
        // creation.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        AppSettings.screenWidth = displayMetrics.widthPixels;
        AppSettings.screenHeight = displayMetrics.heightPixels;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d("FreeNote", "BrowserActivity onCreate");
        super.onCreate(bundle);
        StoragePaths.initDirs(this);
        firstResume = true;
        String action = getIntent().getAction();
        // When storage is not ready, an empty view is shown and onResume shows the dialog or
        // restarts the editor.
        startState = NoteStorage.initStorage(this, false);
        if (startState != 0) {
            setContentView(new View(this));
        } else {
            // 18 is SOFT_INPUT_ADJUST_RESIZE with SOFT_INPUT_STATE_HIDDEN, and feature 1 is
            // FEATURE_NO_TITLE, requested before setContentView as the platform requires.
            getWindow().setSoftInputMode(18);
            requestWindowFeature(1);
            ViewConfiguration configuration = ViewConfiguration.get(this);
            touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
            swipeDistance = (int) (25.0F * AppSettings.scale);
            minFlingVelocity = (int) (400.0F * AppSettings.scale);
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            EditorDefaults.getInstance().apply(this, 80);
            sortOptions = getResources().getStringArray(com.wallet.univer.R.array.sort_options);
            emptyAdapter = new BrowserAdapter(this, new ListEntry[0], null);
            View view = ViewInflater.inflate4(this, R.layout.activity_browser);
            // Layer type 1 is LAYER_TYPE_SOFTWARE, applied on API 11 and above.
            if (Build.VERSION.SDK_INT >= 11) {
                view.setLayerType(1, null);
            }
            setContentView(view);
            scrollLayout = (SimpleScrollFrameLayout) findViewById(com.wallet.univer.R.id.contentPanel);
            panel.setListener(new SortListener(this));
            PressTouchListener touchListener = new PressTouchListener(this);
            bgView = (BgView) findViewById(androidx.loader.R.id.icon);
            floatingTitle = (SimpleTextView) bgView.findViewById(androidx.core.R.id.italic);
            floatingTitle.applyItalic();
            titleBar = (LinearLayout) bgView.findViewById(com.wallet.univer.R.id.invisible);
            subtitleView = (TextView) titleBar.findViewById(R.id.browser_subtitle);
            sortButton = (ImageView) titleBar.findViewById(com.wallet.univer.R.id.title_template);
            sortButton.setOnTouchListener(touchListener);
            titleView = (TextView) titleBar.findViewById(R.id.browser_title);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setOnTouchListener(touchListener);
            menuButton = (ImageView) titleBar.findViewById(R.id.menu_icon);
            menuButton.setOnTouchListener(touchListener);
            searchButton = (ImageView) titleBar.findViewById(R.id.browser_search_button);
            searchButton.setOnTouchListener(touchListener);
            selectionBar = (LinearLayout) bgView.findViewById(androidx.loader.R.id.info);
            addButton = (AddBtn) selectionBar.findViewById(com.wallet.univer.R.id.ifRoom);
            addButton.setOnTouchListener(touchListener);
            selectionMenuButton = (ImageView) selectionBar.findViewById(R.id.selection_menu_button);
            selectionMenuButton.setOnTouchListener(touchListener);
            selectionActionButton = (ImageView) selectionBar.findViewById(R.id.selection_action_button);
            selectionActionButton.setOnTouchListener(touchListener);
            deleteButton = (ImageView) selectionBar.findViewById(R.id.delete_button);
            deleteButton.setOnTouchListener(touchListener);
            colorButton = (ImageView) selectionBar.findViewById(R.id.color_button);
            colorButton.setOnTouchListener(touchListener);
            selectionCount = (TextView) selectionBar.findViewById(R.id.selection_count);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_check);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            selectionCount.setCompoundDrawables(drawable, null, null, null);
            selectionCount.setCompoundDrawablePadding((int) (5.0F * AppSettings.density));
            selectionCount.setOnTouchListener(touchListener);
            selectionBar.setVisibility(View.INVISIBLE);
            pickBar = (LinearLayout) bgView.findViewById(com.wallet.univer.R.id.image);
            ((ImageView) pickBar.findViewById(androidx.core.R.id.icon_group)).setOnClickListener(new CloseClickListener(this));
            ((ImageView) pickBar.findViewById(R.id.pick_settings_button)).setOnClickListener(new SettingsClickListener(this));
            pickTitle = (TextView) pickBar.findViewById(R.id.pick_title);
            pickBar.setVisibility(View.INVISIBLE);
            searchBar = (LinearLayout) bgView.findViewById(com.wallet.univer.R.id.listMode);
            goButton = (ImageView) searchBar.findViewById(androidx.loader.R.id.line1);
            goButton.setOnClickListener(new SearchGoClickListener(this));
            goButton.setLongClickable(false);
            registerForContextMenu(goButton);
            clearButton = (ImageView) searchBar.findViewById(androidx.fragment.R.id.left);
            clearButton.setOnClickListener(new ClearSearchClickListener(this));
            statsTitle = (TextView) searchBar.findViewById(R.id.stats_title);
            statsTitle.setOnTouchListener(touchListener);
            searchEdit = (BackEditText) searchBar.findViewById(androidx.loader.R.id.line3);
            if (Build.VERSION.SDK_INT < 11) {
                searchEdit.setBackgroundColor(0);
            }
            searchMenuButton = (ImageView) searchBar.findViewById(R.id.search_menu_button);
            searchMenuButton.setOnTouchListener(touchListener);
            searchEdit.dismissOnBack = true;
            String[] history = AppSettings.get(this).searchHistory;
            if (history != null && history.length > 0) {
                SelectableArrayAdapter historyAdapter = new SelectableArrayAdapter<>(this, history);
                searchEdit.setAdapter(historyAdapter);
                searchEdit.setThreshold(1);
            }
            // IME action 3 is IME_ACTION_SEARCH, so the keyboard shows a search key; the history
            // adapter suggests from the first character.
            searchEdit.setImeOptions(3);
            searchEdit.addTextChangedListener(new SearchTextWatcher(this));
            searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
            searchBar.setVisibility(View.INVISIBLE);
            // A pick request preselects RESULT_CANCELED, so leaving without a pick reports cancel;
            // pick mode always browses all notes.
            if ("com.selrara.fiinote.PICK_PAGE".equals(action)) {
                pickTitleRes = R.string.pick_page_title;
                setResult(0, getIntent());
            }
            Uri data = getIntent().getData();
            if (pickTitleRes != 0) {
                folderPath = "##notes/##all";
            } else if (data != null && data.getHost() != null && data.getHost().length() > 1) {
                // A host starting with 't' names a folder under the current folder's root, and 'b'
                // gives a full folder path; both consume the data, so it is not read as a filter
                // below.
                char type = data.getHost().charAt(0);
                if (type == 't') {
                    String name = data.getHost().substring(1);
                    try {
                        name = URLDecoder.decode(name, "UTF-8");
                    } catch (Exception e) {}
                    folderPath = NoteStorage.rootFolder(AppSettings.currentFolder) + name;
                    data = null;
                } else if (type == 'b') {
                    String path = data.getHost().substring(1);
                    try {
                        path = URLDecoder.decode(path, "UTF-8");
                    } catch (Exception e) {}
                    folderPath = path;
                    data = null;
                } else {
                    folderPath = AppSettings.currentFolder;
                }
            } else {
                folderPath = AppSettings.currentFolder;
            }
            statsPanel = findViewById(R.id.stats_panel);
            prevRangeView = (CalcDateTextView) findViewById(R.id.prev_range_view);
            prevRangeView.getPaint().setTypeface(Typeface.MONOSPACE);
            prevRangeView.setPrevious(true);
            currentRangeView = (CalcDateTextView) findViewById(R.id.current_range_view);
            currentRangeView.getPaint().setTypeface(Typeface.MONOSPACE);
            currentRangeView.setPrevious(false);
            prevRangeView.setOnClickListener(new PrevRangeClickListener(this));
            currentRangeView.setOnClickListener(new NextRangeClickListener(this));
            statsText = (TextView) findViewById(R.id.stats_text);
            int padding = (int) (25.0F * AppSettings.density);
            statsText.setPadding(padding, (int) (5.0F * AppSettings.density), padding, padding);
            statsText.getPaint().setTextSize(16.0F * AppSettings.density);
            statsText.getPaint().setTypeface(Typeface.MONOSPACE);
            statsText.setLineSpacing(0.0F, 1.1F);
            statsText.setMovementMethod(ScrollingMovementMethod.getInstance());
            statsText.setLongClickable(false);
            statsText.setScrollbarFadingEnabled(true);
            chartView = (ListCalcChartView) findViewById(R.id.chart_view);
            chartView.setPadding(padding, (int) (5.0F * AppSettings.density), padding, padding);
            chartView.getPaint().setTextSize(16.0F * AppSettings.density);
            chartView.getPaint().setTypeface(Typeface.MONOSPACE);
            chartView.setLineSpacing(0.0F, 1.1F);
            chartView.setMovementMethod(ScrollingMovementMethod.getInstance());
            chartView.setLongClickable(false);
            listView = (ListView) findViewById(R.id.browser_list);
            ((DragSortListView) listView).setDropListener(dropListener);
            listView.setOnItemLongClickListener(itemLongClickListener);
            listView.setOnItemClickListener(itemClickListener);
            applyFolderStyle();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            AppSettings.screenWidth = AppSettings.screenWidthCopy = displayMetrics.widthPixels;
            AppSettings.screenHeight = AppSettings.screenHeightCopy = displayMetrics.heightPixels;
            isLandscape = AppSettings.screenWidthCopy > AppSettings.screenHeightCopy;
            scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
            if (data != null) {
                // Other hosts are decoded and trimmed, and the leading "n" written by search,
                // openFilter and setFilterType is removed; a blank host means no filter.
                filterText = data.getHost();
                if (filterText != null) {
                    try {
                        filterText = URLDecoder.decode(filterText, "UTF-8");
                    } catch (Exception e) {}
                    filterText = filterText.trim();
                    if (filterText.length() == 0) {
                        filterText = null;
                    } else if (filterText.charAt(0) == 'n') {
                        filterText = filterText.substring(1);
                    }
                }
            }
            if (filterText != null) {
                filterType = LinkResolver.getType(filterText);
                filterText = LinkResolver.getText(filterType, filterText);
            }
            // Only folder mode builds its adapter here; filter modes leave adapter null, so the
            // first onResume loads them through loadFilter.
            if (filterType == -1) {
                AppSettings.applyFolderColor(folderPath);
                CharSequence title = NoteStorage.folderTitle(this, folderPath);
                floatingTitle.setText(title.toString());
                titleView.setText(title);
                listView.setVisibility(View.VISIBLE);
                statsText.setVisibility(View.INVISIBLE);
                chartView.setVisibility(View.INVISIBLE);
                statsPanel.setVisibility(View.INVISIBLE);
                int sortMode = getSortMode();
                adapter = new BrowserAdapter(this,
                        LinkResolver.loadFolder(this, folderPath, NoteFolder.getSortIndex(sortMode),
                        NoteFolder.isDescending(sortMode)),
                        AppSettings.getTypeface(NoteStorage.getFolder(folderPath)
                        .getTemplate(NoteStorage.stripFolder(folderPath)).fontName));
                listView.setAdapter(adapter);
                // Jump to the current page only when it is not near the top
                int position;
                // Jumps to the open note only when the editor asked for it and the note sits at
                // index 6 or below; otherwise queued updates are scheduled.
                if (pickTitleRes != 0 || !getIntent().getBooleanExtra("SHOW_CURR_PAGE", false)
                        || AppSettings.openNoteName == null
                        || (position = adapter.indexOf(AppSettings.openNoteName)) < 6) {
                    position = -1;
                }
                if (position == -1) {
                    scheduleListUpdate();
                } else {
                    listView.setSelection(position);
                }
                updateCount();
            }
            applyTitleColors();
            // Pick mode shows only the pick bar, a filter shows the search bar, and a folder shows
            // the title bar set up above.
            if (pickTitleRes != 0) {
                titleBar.setVisibility(View.INVISIBLE);
                pickBar.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.INVISIBLE);
                floatingTitle.setVisibility(View.INVISIBLE);
                hidePanel();
                pickTitle.setText(pickTitleRes);
            } else if (filterType != -1) {
                titleBar.setVisibility(View.INVISIBLE);
                pickBar.setVisibility(View.INVISIBLE);
                searchBar.setVisibility(View.VISIBLE);
                floatingTitle.setVisibility(View.INVISIBLE);
                if (filterType == 9) {
                    statsTitle.setVisibility(View.VISIBLE);
                    searchEdit.setVisibility(View.INVISIBLE);
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    statsTitle.setVisibility(View.INVISIBLE);
                    searchEdit.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (filterType == 9) {
                    schedulePanel();
                } else {
                    hidePanel();
                }
                updateSearchHint();
            } else if (NoteStorage.isNotesFolder(folderPath)) {
                schedulePanel();
            } else {
                hidePanel();
            }
            listView.setOnScrollListener(new ListScrollListener(this));
            // Screen-off events are received only while this activity exists.
            registerReceiver(screenOffReceiver = new ScreenOffReceiver(this), new IntentFilter("android.intent.action.SCREEN_OFF"));
            categories.reload();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        // Clears whatever the default created; the category frame gets its own menu, and the go
        // button gets item 12.
        menu.clear();
        if (view == categories.searchFrame) {
            categories.menuHandler.createContextMenu(menu);
        } else if (view == goButton) {
            menu.add(0, 12, 0, R.string.color_default);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver at most once; it is null when storage was not ready at
        // onCreate.
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
        previewCache.clear();
        Log.d("FreeNote", "BrowserActivity onDestroy");
        if (background != null) {
            background.recycle();
            background = null;
        }
        destroyed = true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled = true;
        // Category items are tried first. Item 12 with a context path clears the note's priority,
        // sets its created time to now, saves and reloads.
        if (!categories.menuHandler.onItemSelected(item.getItemId())) {
            if (contextMenuPath != null) {
                switch (item.getItemId()) {
                    case 12:
                        {
                            NoteEntry note = NoteStorage.getFolder(folderPath).getNote(contextMenuPath);
                            if (note != null) {
                                note.priority = 0;
                                note.created = System.currentTimeMillis();
                                FavNotifier.showFavorite(this, note);
                                NoteStorage.getFolder(folderPath).save(this);
                                reloadList(false, false);
                            }
                            return handled;
                        }
                    default:
                        break;
                }
            }
            // Anything not handled above goes to the default context item handling.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FileUtils.handlePermissions(this, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when onCreate succeeded. After the first resume, initStorage is retried and a
        // failure updates startState and falls through to the error branch.
        if (startState == 0 && (firstResume || (startState = NoteStorage.initStorage(this, false)) == 0)) {
            ignoreTextChange = false;
            firstResume = false;
            // A null adapter means onCreate was in a filter mode, so the filter loads now.
            if (adapter == null) {
                loadFilter();
            } else {
                // A visible panel is hidden and queued again, so it reappears after the usual 400
                // ms.
                if (panel.isVisible()) {
                    panel.hide();
                    schedulePanel();
                }
                if (!drawer.isOpen() && !guide.isShowing() && !lockScreen.isVisible()) {
                    // New clipboard text, not already stored and not starting with either of two
                    // fixed link prefixes, is stored and offered for import, but only with no
                    // overlay open.
                    String clipboard = ImportDialog.getClipboardCandidate(this, true);
                    if (clipboard != null && !clipboard.startsWith("https://www.asuswebstorage.com")
                            && !clipboard.startsWith("https://db.tt/") && !clipboard.equals(AppSettings.get(this).clipboardText)) {
                        AppSettings.setClipboardText(clipboard);
                        ImportDialog.showInputDialog(this, null, false, false, false);
                    }
                }
            }
            // In folder mode, a folder not reported unlocked gets the lock screen again when
            // leaveTime is set and less than 5000 ms old, except the calendar folder.
            if (filterType == -1 && !LockStore.isUnlocked(this, folderPath) && leaveTime != 0L && System.currentTimeMillis() - leaveTime < 5000L
                    && !"##calendar/".equals(folderPath)) {
                lockScreen.start(NoteStorage.getFolder(folderPath).getPrefix(), NoteStorage.stripFolder(folderPath));
            }
            leaveTime = 0L;
        } else {
            // Startup codes of 0 or more other than 6 get the confirm dialog; the rest restart the
            // editor and finish.
            if (startState >= 0 && startState != 6) {
                DialogUtils.showConfirmDialog(this, startState);
            } else {
                release();
                Intent intent = new Intent(this, FiiNote.class);
                intent.putExtra("RUN_SELF", true);
                startActivity(intent);
                finish();
            }
            leaveTime = 0L;
        }
    }
}
