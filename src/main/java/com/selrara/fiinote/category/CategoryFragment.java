/*
 * Builds and drives a sliding category panel that lives inside a host Activity. ensureViews builds
 * three pager pages once: a shortcut column, the folder-list column, and either the home side view
 * or a recent-notes page. refreshList refills the Notes, Archive and Trash folder rows and the
 * summary, reminder and account labels from NoteStorage, AlarmStore and the current Account.
 * selectCategory highlights a row and may call openSelected, which routes to a filter, the
 * calendar or a folder depending on the host type. show, setVisible and hide slide slidingPane in
 * and out, and a null searchFrame means nothing has been built yet.
 */
package com.selrara.fiinote.category;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.browser.HomePager;
import com.selrara.fiinote.browser.SideView;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.commonviews.RectangleTextView;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.notes.NoteRecord;
import com.wallet.univer.R;

import java.util.Date;

/**
 * Holds the views and selection state of the category panel for one host Activity; most behaviour
 * branches on whether the host is a HomeActivity, FiiNote, BrowserActivity or CalendarActivity.
 */
public final class CategoryFragment {

	// Categories
	private ScrollView mainScroll;
	/**
	 * Scrolls the recent-notes column on the third page; it is reset to the top together with
	 * mainScroll only when hasExtraCategory is true.
	 */
	private ScrollView subScroll;
	/**
	 * Receives exactly three pages in ensureViews, so page indexes 0, 1 and 2 used by
	 * selectCategory and refreshList refer to them.
	 */
	public HomePager pager;

	/**
	 * Vertical column on the third page holding the heading label, recentView and the back link,
	 * in that order.
	 */
	private LinearLayout listWrapper;
	// contains notes, archive, trashbox, etc...
	private LinearLayout listContainer;
	/**
	 * Sole child of subScroll, wrapping listWrapper so the whole column scrolls.
	 */
	private LinearLayout subListContent;

	/**
	 * Found inside the inflated hotkey layout; tapping it goes to NotesClickListener.
	 */
	private View contextBar;

	/**
	 * Refilled by refreshList only for non-home hosts and only when at least one note record
	 * reports itself recent.
	 */
	private RecentPanel recentView;
	/**
	 * Third pager page for hosts other than HomeActivity.
	 */
	LinearLayout bottomPanel;
	/**
	 * These three links are created once and re-appended to the end of listContainer on every
	 * refresh for non-home hosts.
	 */
	private TextView notesLink;
	private TextView archiveLink;
	private TextView trashLink;

	public TextView titleView;
	public TextView detailView;

	public long timestamp;
	public long startTime;
	/**
	 * Key of the selected category, e.g. "##notes/"; written only by selectCategory and read by
	 * openSelected, null until the first selection.
	 */
	public String currentCategory;

	/**
	 * leftColumn and rightColumn become pager pages 0 and 1.
	 */
	LinearLayout rightColumn;
	LinearLayout leftColumn;
	String lastKey;

	/**
	 * Outer frame of the panel; non-null marks the views as built, and its visibility is what
	 * isVisible reports.
	 */
	public View searchFrame;

	/**
	 * Scrolled horizontally: scrollX 0 shows the panel fully, scrollX equal to its width parks it
	 * off-screen.
	 */
	public View slidingPane;
	// The editor's swipe code reaches slidingPane under these names.
	public View content, contentView, panel;

	public boolean enabled;

	/**
	 * rowBuilder creates the folder rows, keeps expandedKeys and resolves category keys back to
	 * rows through findRow.
	 */
	public CategoryContextMenu menuHandler = new CategoryContextMenu(this);
	public RowVisitor rowBuilder = new RowVisitor(this);

	Activity host;
	/**
	 * Set only when refreshList adds the recent-notes link; decides whether user folders select
	 * page 2 and whether subScroll is reset.
	 */
	boolean hasExtraCategory;
	/**
	 * Mirrors the last setAnimated call; while true, ensureViews and refreshList leave
	 * listContainer without a LayoutTransition.
	 */
	public boolean noTransition;

	/**
	 * SideView used as the third page when the host is a HomeActivity.
	 */
	View homeView;

	/**
	 * True while hide's slide-out runs, so isVisible reports false during it and a second hide
	 * call returns false.
	 */
	protected boolean animating;

	/**
	 * Shorter of the two screen sides.
	 */
	int panelSize;

	/**
	 * The views below are all looked up inside leftColumn, i.e. in the inflated hotkey layout.
	 */
	private View notesButton;
	private View menuButton;
	private View storageButton;
	private View helpButton;
	private RadioButton calendarRadio;
	private TextView dateLabel;
	private TextView summaryLabel;
	private TextView statsLabel;

	private TextView storageText;
	private RadioButton statusRadio;
	private TextView extraLabel;

	/**
	 * Stores the host only; no view exists until ensureViews runs.
	 */
	public CategoryFragment(Activity act) {
		host = act;
	}

	/**
	 * Precondition: the host's content view already contains the frame, pane and pager ids looked
	 * up here.
	 */
	public final void ensureViews() {
		// Placed before the early return, so every call recomputes it even when the views already
		// exist.
		panelSize = Math.min(AppSettings.screenWidth, AppSettings.screenHeight);

		// A second call stops here, so the rows and listeners below are attached only once.
		if (searchFrame != null)
			return;

		searchFrame = host.findViewById(R.id.search_edit_frame);
		slidingPane = host.findViewById(R.id.search_close_btn);
		// All three aliases point at the same view as slidingPane.
		content = contentView = panel = slidingPane;

		// Taps on the frame itself are handled by ExpandClickListener.
		ExpandClickListener slistener = new ExpandClickListener(this);
		searchFrame.setOnClickListener(slistener);

		// Init pager
		pager = (HomePager)host.findViewById(R.id.jplayer_add_btn);

		// Context menu
		host.registerForContextMenu(searchFrame);
		// Undoes the long-click that registerForContextMenu turns on, so a long press on the frame
		// does not open the menu.
		searchFrame.setLongClickable(false);

		View hotkeyLayout = ViewInflater.inflate(host, R.layout.category_hotkeys);

		ScrollView scroll = new ScrollView(host);
		scroll.addView(hotkeyLayout);

		// Init left right view pane
		hasExtraCategory = false;
		mainScroll = new ScrollView(host);

		// Home layout: 37dp top padding, and each column gives 62 of its 100 weight parts to the
		// content and 38 to a transparent, non-clickable spacer, so the content covers about 62%
		// of the width.
		if (host instanceof HomeActivity) {
			leftColumn = new LinearLayout(host);
			leftColumn.setPadding((int)(10*AppSettings.density), (int)(37*AppSettings.density), (int)(10*AppSettings.density), (int)(32*AppSettings.density));
			leftColumn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			rightColumn = new LinearLayout(host);
			rightColumn.setPadding((int)(10*AppSettings.density), (int)(37*AppSettings.density), (int)(10*AppSettings.density), (int)(32*AppSettings.density));
			rightColumn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			leftColumn.setWeightSum(100f);
			scroll.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 62));

			View alphaView = new View(host);
			alphaView.setClickable(false);
			alphaView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 38));
			leftColumn.addView(scroll);
			leftColumn.addView(alphaView);
			homeView = new SideView(host);
			homeView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			rightColumn.setWeightSum(100f);
			mainScroll.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 62));

			View alphaView2 = new View(host);
			alphaView2.setClickable(false);
			alphaView2.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 38));
			rightColumn.addView(mainScroll);
			rightColumn.addView(alphaView2);
		} else {
			leftColumn = new LinearLayout(host);
			leftColumn.setPadding((int)(10*AppSettings.density), (int)(0*AppSettings.density), (int)(10*AppSettings.density), (int)(32*AppSettings.density));
			leftColumn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			rightColumn = new LinearLayout(host);
			rightColumn.setPadding((int)(10*AppSettings.density), (int)(0*AppSettings.density), (int)(10*AppSettings.density), (int)(32*AppSettings.density));
			rightColumn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			leftColumn.addView(scroll);
			mainScroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			rightColumn.addView(mainScroll);
		}

		// Orientation 1 is vertical; this holds the folder rows and links that refreshList
		// rebuilds.
		listContainer = new LinearLayout(host);
		listContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listContainer.setOrientation(1);
		mainScroll.addView(listContainer);

		// LayoutTransition exists from API 11; it animates rows appearing and disappearing.
		if (Build.VERSION.SDK_INT >= 11 && !noTransition) {
			listContainer.setLayoutTransition(new LayoutTransition());
		}

		pager.setPageListener(new PagerChangeListener(this));

		// None of these lookups is null-checked, so the hotkey layout must contain every id or the
		// listener calls below throw.
		notesButton = leftColumn.findViewById(R.id.bar_view_frame);
		menuButton = leftColumn.findViewById(androidx.loader.R.id.notification_main_column_container);
		contextBar = leftColumn.findViewById(R.id.action_context_bar);
		storageButton = leftColumn.findViewById(R.id.datetime_layout);
		helpButton = leftColumn.findViewById(R.id.help_btn);

		calendarRadio = (RadioButton)leftColumn.findViewById(R.id.scrollView);
		dateLabel = (TextView)leftColumn.findViewById(R.id.bar_view_bottom_panel);
		summaryLabel = (TextView)leftColumn.findViewById(R.id.scrollIndicatorDown);
		statsLabel = (TextView)leftColumn.findViewById(androidx.loader.R.id.action_divider);

		storageText = (TextView)leftColumn.findViewById(R.id.textView6);
		extraLabel = (TextView)leftColumn.findViewById(R.id.acrommpanying2);
		statusRadio = (RadioButton)leftColumn.findViewById(R.id.apple);

		notesButton.setOnClickListener(new SelectClickListener(this));
		menuButton.setOnClickListener(new CalendarClickListener(this));
		contextBar.setOnClickListener(new NotesClickListener(this));

		// The help address is built from AppSettings.serverHost once, when the views are built.
		final String helpURL = "https://"+AppSettings.serverHost+"/#/help";
		helpButton.setOnClickListener(new ConfirmClickListener(this, helpURL));

		// A skew of -0.25 slants the glyphs so the labels draw as italic.
		dateLabel.getPaint().setTextSkewX(-0.25f);

		storageText.getPaint().setTextSkewX(-0.25f);
		statsLabel.getPaint().setTextSkewX(-0.25f);
		summaryLabel.getPaint().setTextSkewX(-0.25f);
		extraLabel.getPaint().setTextSkewX(-0.25f);

		// Paint.setTextSize takes pixels, so 11*density gives the size of 11dp; each link row is
		// 38dp high with grey text.
		notesLink = new TextView(host);
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(38*AppSettings.density));
		layout.leftMargin = layout.rightMargin = (int)(0*AppSettings.density);
		notesLink.setLayoutParams(layout);
		notesLink.getPaint().setTextSize(11*AppSettings.density);
		notesLink.setTextColor(0xff999999);
		notesLink.setText(host.getString(R.string.notes_link)+" >>");
		notesLink.setGravity(Gravity.CENTER_VERTICAL);
		notesLink.setBackgroundResource(R.drawable.link_background);
		notesLink.setOnClickListener(new NotesLinkListener(this));

		archiveLink = new TextView(host);
		layout = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(38*AppSettings.density));
		layout.leftMargin = layout.rightMargin = (int)(0*AppSettings.density);
		archiveLink.setLayoutParams(layout);
		archiveLink.getPaint().setTextSize(11*AppSettings.density);
		archiveLink.setTextColor(0xff999999);
		archiveLink.setText(host.getString(R.string.open_label)+" >>");
		archiveLink.setGravity(Gravity.CENTER_VERTICAL);
		archiveLink.setBackgroundResource(R.drawable.link_background);
		archiveLink.setOnClickListener(new ArchiveLinkListener(this));

		trashLink = new TextView(host);
		layout = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(38*AppSettings.density));
		layout.leftMargin = layout.rightMargin = (int)(0*AppSettings.density);
		trashLink.setLayoutParams(layout);
		trashLink.getPaint().setTextSize(11*AppSettings.density);
		trashLink.setTextColor(0xff999999);
		trashLink.setText(host.getString(R.string.trash_link)+" >>");
		trashLink.setGravity(Gravity.CENTER_VERTICAL);
		trashLink.setBackgroundResource(R.drawable.link_background);
		trashLink.setOnClickListener(new TrashLinkListener(this));

		// Plain, non-clickable heading at the top of the recent-notes page, 22dp high.
		TextView emptyLink = new TextView(host);
		layout = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(22*AppSettings.density));
		layout.leftMargin = layout.rightMargin = (int)(0*AppSettings.density);
		emptyLink.setLayoutParams(layout);
		emptyLink.getPaint().setTextSize(11*AppSettings.density);
		emptyLink.setTextColor(0xff999999);
		emptyLink.setText(R.string.notes_link);

		layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		listWrapper = new LinearLayout(host);
		listWrapper.setOrientation(LinearLayout.VERTICAL);
		listWrapper.setLayoutParams(layout);

		subListContent = new LinearLayout(host);
		subListContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		subListContent.setOrientation(LinearLayout.VERTICAL);

		LayoutParams layout3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout3.leftMargin = layout3.rightMargin = (int)(0*AppSettings.density);

		recentView = new RecentPanel(host, this);
		recentView.setLayoutParams(layout3);

		subScroll = new ScrollView(host);
		subScroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		bottomPanel = new LinearLayout(host);
		bottomPanel.setPadding((int)(10*AppSettings.density), (int)(0*AppSettings.density), (int)(10*AppSettings.density), (int)(32*AppSettings.density));
		bottomPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Resulting tree: bottomPanel, subScroll, subListContent, listWrapper, then emptyLink and
		// recentView, with backView added last.
		bottomPanel.addView(subScroll);
		subScroll.addView(subListContent);
		subListContent.addView(listWrapper);
		listWrapper.addView(emptyLink);
		listWrapper.addView(recentView);

		// Back link below the recent notes
		TextView backView = new TextView(host);
		layout = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(38*AppSettings.density));
		layout.leftMargin = layout.rightMargin = (int)(0*AppSettings.density);

		backView.setLayoutParams(layout);
		backView.getPaint().setTextSize(11*AppSettings.density);
		backView.setTextColor(0xff28a1cf);
		backView.setText("<< "+host.getString(R.string.home_categories));
		backView.setGravity(Gravity.CENTER_VERTICAL);
		backView.setBackgroundResource(R.drawable.link_background);
		backView.setOnClickListener(new BackClickListener(this));
		// The back link is the last child of listWrapper, so it sits under the recent list.
		listWrapper.addView(backView);
		// Pages 0 to 2: the shortcuts, the folder lists, then the home screen's side or the recent notes.
		pager.addView(leftColumn); pager.addView(rightColumn); pager.addView(host instanceof HomeActivity ? homeView : bottomPanel);
	}

	/**
	 * Builds the views again when they were dropped (the activity's layout was inflated anew)
	 * and fills the list.
	 */
	public final void reload() {
		// When the views already exist ensureViews returns early, so this call amounts to
		// refreshList.
		ensureViews();
		refreshList();
	}

	/**
	 * True once the views are built.
	 */
	public final boolean isLoaded() {
		return searchFrame != null;
	}

	/**
	 * Also false while the hide animation runs, because of animating.
	 */
	public final boolean isVisible() {
		return searchFrame != null && !animating && searchFrame.getVisibility() == View.VISIBLE;
	}

	// Fast update for render list
	public final void refreshList() {
		// The transition is removed first so that clearing and re-adding every row happens without
		// animation.
		if (Build.VERSION.SDK_INT >= 11) {
			listContainer.setLayoutTransition(null);
		}

		// Each existing RowElement is visited by rowBuilder before the rows are dropped; the
		// expandedKeys read below belong to rowBuilder.
		int cc = listContainer.getChildCount();
		for (int i = 0; i < cc; i++) {
			View row = listContainer.getChildAt(i);
			if (row instanceof RowElement) {
				((RowElement)row).accept(rowBuilder);
			}
		}

		listContainer.removeAllViews();

		// Notes list
		FolderRowView noteFolder = rowBuilder.createFolderRow(this, null, host.getString(R.string.folder_notes), 0, "##notes/");
		NoteRecord[] records = NoteStorage.getNotesStore().getRecords();
		FolderChildList childList =
				rowBuilder.createChildList(this, noteFolder, NoteStorage.getNotesStore(), NoteStorage.getFolder("##notes/"), records, 1, 1);
		listContainer.addView(noteFolder);
		listContainer.addView(childList);
		// With no keys recorded, Notes opens and Archive and Trash stay closed; once any key is
		// recorded, Notes opens only if "##notes/" is among them.
		noteFolder.setExpanded(rowBuilder.expandedKeys.isEmpty() || rowBuilder.expandedKeys.contains("##notes/"));

		// Archive list
		FolderRowView archiveFolder = rowBuilder.createFolderRow(this, null, host.getString(R.string.folder_archive), 0, "##archive/");
		FolderChildList archiveList =
				rowBuilder.createChildList(this, archiveFolder, NoteStorage.getArchiveStore(), NoteStorage.getFolder("##archive/"), NoteStorage.getArchiveStore().getRecords(), 1, 2);
		listContainer.addView(archiveFolder);
		listContainer.addView(archiveList);
		archiveFolder.setExpanded(rowBuilder.expandedKeys.contains("##archive/"));

		// Trashbox list
		FolderRowView trashFolder = rowBuilder.createFolderRow(this, null, host.getString(R.string.folder_trash), 0, "##trashbox/");
		FolderChildList trashList =
				rowBuilder.createChildList(this, trashFolder, NoteStorage.getTrashStore(), NoteStorage.getFolder("##trashbox/"), NoteStorage.getTrashStore().getRecords(), 1, 3);
		listContainer.addView(trashFolder);
		listContainer.addView(trashList);
		trashFolder.setExpanded(rowBuilder.expandedKeys.contains("##trashbox/"));

		// A category saved in AppSettings is expanded on top of the rows restored from
		// expandedKeys.
		if (AppSettings.getInstance((Context) null).expandedCategory != null) {
			View v = rowBuilder.findRow(AppSettings.getInstance((Context) null).expandedCategory);
			if (v != null && v instanceof FolderRowView) {
				((FolderRowView)v).setExpanded(true);
			}
		}

		// Reset on every refresh; only the recent-notes branch below sets it back to true.
		hasExtraCategory = false;

		// Recent group
		if (!(host instanceof HomeActivity)) {
			// Only the notes store's records are scanned, and the scan stops at the first recent
			// one.
			boolean recentAvailable = false;
			for (NoteRecord record : records) {
				if (record.isRecent()) {
					recentAvailable = true;
					break;
				}
			}

			if (recentAvailable) {
				listContainer.addView(notesLink);
				hasExtraCategory = true;

				recentView.clear();
				recentView.setRecords(records);
			}
		}

		// Resulting order at the end of the list: recent link, trash link, archive link.
		if (!(host instanceof HomeActivity))
			listContainer.addView(trashLink);
		if (!(host instanceof HomeActivity))
			listContainer.addView(archiveLink);

		// Page index before the rebuild; it is re-applied for home hosts, when the recent link
		// exists, or when it was 0 or 1. For example, page 2 on a non-home host without recent
		// notes is not re-applied.
		int prevCount = pager.getCurrentPage();

		// A fresh listener replaces the one installed by ensureViews on each refresh.
		pager.setPageListener(new PagerChangeListener(this));
		if (host instanceof HomeActivity || hasExtraCategory || prevCount < 2) {
			pager.setCurrentPage(prevCount, false);
		}

		// Restore layout transition animation
		if (Build.VERSION.SDK_INT >= 11 && !noTransition)
			listContainer.setLayoutTransition(new LayoutTransition());

		dateLabel.setText(NoteStorage.summaryTitles(host));

		// Show alarms
		AlarmStore.getInstance().refresh();
		// AlarmStore is refreshed first so the counts are current; %1 becomes afterCount and %2
		// the sum of both, e.g. before 2 and after 3 give "3" and "5".
		summaryLabel.setText(DateFormat.getLongDateFormat(host).format(new Date())+"\n"+host.getString(R.string.reminders_summary).replace("%1", ""+AlarmStore.getInstance().afterCount).replace("%2", ""+(AlarmStore.getInstance().beforeCount+AlarmStore.getInstance().afterCount)));

		// Note count adds the notes and archive index sizes; the modified time is the later
		// "##all" timestamp of those two stores.
		statsLabel.setText(host.getString(R.string.notes_count_format).replace("%s", ""+(NoteStorage.getNotesStore().index.size+NoteStorage.getArchiveStore().index.size))
				+"\n"+host.getString(R.string.modified_format)
				.replace("%2", AppSettings.dateTimeFormat.format(new Date(Math.max(NoteStorage.getNotesStore().getLastModified("##all"), NoteStorage.getArchiveStore().getLastModified("##all"))))));

		Account act = Account.current();
		String name, error;
		int premiumLevel, quota, extraPoint, used;
		// The six fields are copied while holding the dataCache lock, so they come from one
		// consistent snapshot.
		synchronized (act.dataCache) {
			name = act.userName;
			premiumLevel = act.level;
			quota = act.quota;
			extraPoint = act.extraBytes;
			error = act.statusText;
			used = act.used;
		}

		// A null user name means no account is signed in, and the storage button then starts the
		// sign-in action.
		if (name == null) {
			statusRadio.setText(R.string.not_signed_in);
			storageText.setText(R.string.sign_in_label);
			storageButton.setOnClickListener(new ActionClickListener(this));
		} else {
			statusRadio.setText(R.string.signed_in);

			// First line reads the user name, " - L" and the level, e.g. level 2 gives "L2".
			SpannableStringBuilder storageBuffer = new SpannableStringBuilder(name).append(" - ").append("L").append(String.valueOf(premiumLevel)).append('\n');

			// Only one status is shown, in priority order error, premium level, free app; if none
			// applies the line stays empty.
			if (error != null) {
				storageBuffer.append(host.getString(R.string.account_status_error));
			} else if (premiumLevel > 0) {
				storageBuffer.append(host.getString(R.string.account_premium));
			} else if (!AppSettings.isPremium(host)) {
				storageBuffer.append(host.getString(R.string.account_free));
			}

			// %1 is the whole-number percent used, or "< 1" below 1%: used 5 of quota 1000 gives
			// 500 < 1000 and so "< 1", while used 30 gives 3000/1000 = 3. %2 is
			// (quota+extraBytes)/1024 using integer division.
			storageBuffer.append('\n').append(host.getString(R.string.storage_usage)
					.replace("%1", used > 0 && (used*100) < quota ? "< 1" : ""+(used*100/quota))
					.replace("%2", ""+((quota+extraPoint)/1024)));
			storageText.setText(storageBuffer);

			// When signed in, the storage button shows account info instead of starting sign-in.
			storageButton.setOnClickListener(new ShowInfoClickListener(this));
		}
	}

	/**
	 * Builds the views if needed, refreshes with transitions off, then selects the given category
	 * or AppSettings.lastCategory without opening it; callSelect controls highlighting and page
	 * choice.
	 */
	public final void show(String category, boolean callSelect) {
		if (searchFrame == null) {
			ensureViews();
		}

		setAnimated(false);
		refreshList();

		// Resets the pane to the fully shown position before selecting; if the frame is not
		// visible afterwards, it is parked off-screen with a clear background, ready for
		// setVisible to slide it in.
		slidingPane.scrollTo(0, 0);

		if (host instanceof FiiNote) {
			((FiiNote)host).setInputActive(false);
		}

		selectCategory(category == null ? AppSettings.lastCategory : category, callSelect, false, -1);
		if (!isVisible()) {
			searchFrame.setBackgroundColor(0x0);
			slidingPane.scrollTo(slidingPane.getWidth(), 0);
		}
	}

	/**
	 * The third argument becomes setVisible's animate flag.
	 */
	public final void showWithFlag(String category, boolean callSelect, boolean selectAnyway) {
		show(category, callSelect);
		setVisible(selectAnyway);
	}

	public final void show(String category, boolean callSelect, boolean animate) { showWithFlag(category, callSelect, animate); }

	/**
	 * Refreshes with transitions off and selects the category, then turns transitions back on;
	 * with highlight set, the lists start from the top.
	 */
	public final void reload(String category, boolean highlight, boolean openLister, int row) {
		if (highlight) {
			mainScroll.scrollTo(0, 0);
			if (hasExtraCategory)
				subScroll.scrollTo(0, 0);
		}
		setAnimated(false);
		refreshList();
		selectCategory(category, highlight, openLister, row);
		setAnimated(true);
	}

	/**
	 * Sums getTop up the parent chain, stopping once the parent is the ancestor. For example, a
	 * view at top 10 inside a row at 200 inside listContainer at 0 inside mainScroll gives 210. A
	 * view without a parent yields just its own top.
	 */
	private int getOffsetInAncestor(View view2, View ancestor) {
		int x = 0;
		View parent = (View)view2.getParent();

		if (parent != null && parent != ancestor) {
			x = view2.getTop() + getOffsetInAncestor(parent, ancestor);
		} else {
			x = view2.getTop();
		}

		return x;
	}

	// Special categories open their own page, other ones open the note list
	private void openSelected(int pos) {
		// Does nothing when no category is selected.
		if (currentCategory != null) {
			boolean success = false;
			String category = currentCategory;

			// A stripped name starting with "$$$$" counts as handled, and nothing is opened.
			String stripQualifier = NoteStorage.stripFolder(category);
			if (stripQualifier.startsWith("$$$$")) {
				success = true;
			} else if ("##secret/".equals(category)) {
				// Without premium, the secret category runs the key action and the panel stays
				// open; otherwise it is handled like the other filters below.
				if (!AppSettings.isPremium(host)) {
					EditorIntentHandler.launchKeyAction(host, true);
				} else {
					hide(true);
					if (host instanceof BrowserActivity) {
						((BrowserActivity)host).setFilterType(5);

						NavHelper.clearStack();
						NavHelper.push(null, 5, 2);
					} else {
						LinkResolver.open(host, "n5", true);
					}
				}
				success = true;
			} else if ("##fav/".equals(category)) {
				hide(true);

				if (host instanceof BrowserActivity) {
					((BrowserActivity)host).setFilterType(7);

					NavHelper.clearStack();
					NavHelper.push(null, 5, 2);
				} else {
					LinkResolver.open(host, "n7", true);
				}

				success = true;
			} else if ("##todo/".equals(category)) {
				hide(true);

				if (host instanceof BrowserActivity) {
					((BrowserActivity)host).setFilterType(2);

					NavHelper.clearStack();
					NavHelper.push(null, 5, 2);
				} else {
					LinkResolver.open(host, "n2", true);
				}

				success = true;
			} else if ("##bookmark/".equals(category)) {
				hide(true);
				if (host instanceof BrowserActivity) {
					((BrowserActivity)host).setFilterType(4);

					NavHelper.clearStack();
					NavHelper.push(null, 5, 2);
				} else {
					LinkResolver.open(host, "n4", true);
				}
				success = true;
			} else if ("##calendar/".equals(category)) {
				hide(true);

				// Only FiiNote and BrowserActivity open the calendar; other hosts just hide the
				// panel.
				if (host instanceof FiiNote) {
					((FiiNote) host).openCalendar(-1, -1, -1, true);
				} else if (host instanceof BrowserActivity) {
					((BrowserActivity) host).openCalendar(-1, -1, -1, true);
				}

				success = true;
			} else if ("##calc/".equals(category)) {
				hide(true);
				if (host instanceof BrowserActivity) {
					((BrowserActivity) host).setFilterType(9);

					NavHelper.clearStack();
					NavHelper.push(null, 5, 2);
				} else {
					LinkResolver.open(host, "n9", true);
				}

				success = true;
			}

			// Ordinary folders. For FiiNote, a pos strictly between 0 and Integer.MAX_VALUE hides
			// the panel and reloads; any other pos, e.g. the default -1, goes to openCategory with
			// that pos.
			if (!success) {
				if (host instanceof FiiNote) {
					AppSettings.setCurrentCategory(currentCategory);
					if (pos > 0 && pos < Integer.MAX_VALUE) {
						hide(true);
						((FiiNote)host).reload(false, true);
					} else {
						((FiiNote)host).openCategory(currentCategory, pos);
					}

				} else if (host instanceof BrowserActivity) {
					// BrowserActivity always switches folder and passes pos through unchanged.
					NavHelper.clearStack();
					NavHelper.push(null, 5, 2);

					((BrowserActivity)host).switchFolder(currentCategory, pos);
				} else if (host instanceof CalendarActivity) {
					// Save current category snapshot
					AppSettings.setCurrentCategory(currentCategory);
					// CalendarActivity only saves the category, and refreshes when pos is in
					// range.
					if (pos > 0 && pos < Integer.MAX_VALUE) {
						((CalendarActivity)host).controller.refresh();
					}
				} else if (host instanceof HomeActivity) {
					// Save current category snapshot
					AppSettings.setCurrentCategory(currentCategory);
					// For HomeActivity, an in-range pos stores a clipboard import candidate if one
					// exists, starts BrowserActivity and finishes the home screen.
					if (pos > 0 && pos < Integer.MAX_VALUE) {
						String pendingPath = ImportDialog.getClipboardCandidate(host, true);
						if (pendingPath != null)
							AppSettings.setPendingImport(pendingPath);

						hide(true);
						NavHelper.clearStack();
						NavHelper.push(null, 5, 2);

						Intent intent = new Intent(host, BrowserActivity.class);
						host.startActivity(intent);
						host.finish();
						host.overridePendingTransition(R.anim.abc_popup_exit, R.anim.abc_fade_out);
					}
				}
			}
		}
	}

	/**
	 * Unlike the four-argument form, this goes through reload, so the list is rebuilt and
	 * transitions are re-enabled afterwards.
	 */
	public final void selectCategory(String category, boolean highlight, boolean openLister) {
		reload(category, highlight, openLister, -1);
	}

	/**
	 * The previous row is un-highlighted according to its view type (black is 0xff000000,
	 * highlight is 0xff00968c) before the new category is applied.
	 */
	public final void selectCategory(String category, boolean highlight, boolean openLister, int row) {
		// Reset previous
		if (currentCategory != null) {
			String pre = currentCategory;

			calendarRadio.setTextColor(0xff000000);

			View last = rowBuilder.findRow(pre);
			if (last != null) {
				if (last instanceof FolderItemView) {
					((FolderItemView)last).setExpanded(false);
				} else if (last instanceof TitleRowView) {
					((TitleRowView)last).titleText.setTextColor(0xff000000);
				} else if (last instanceof FolderRowView) {
					FolderRowView catView = (FolderRowView)last;
					catView.labelView.setTextColor(0xff000000);
				} else if (last instanceof RectangleTextView) {
					last.setSelected(false);
				}
			}
		}

		// The calendar entry lives on the shortcut page, so highlighting selects page 0.
		if ("##calendar/".equals(category)) {
			currentCategory = category;
			// Set text color
			calendarRadio.setTextColor("##calendar/".equals(category) ? 0xff00968c : 0xff000000);
			if (openLister) {
				openSelected(row);
			}
			if (highlight) {
				pager.setCurrentPage(0, false);
			}
		} else if ("##bookmark/".equals(category)) {
			currentCategory = category;
			if (openLister) {
				openSelected(row);
			}
		} else if (NoteStorage.isUserFolder(NoteStorage.stripFolder(category)) && hasExtraCategory) {
			currentCategory = category;

			if (currentCategory != null) {
				highlightItem(this.rowBuilder.findRow(category), highlight);
			}

			if (openLister) {
				openSelected(row);
			}

			if (highlight) {
				pager.setCurrentPage(2, false);
			}
		} else {
			currentCategory = category;

			if (currentCategory != null) {
				highlightItem(this.rowBuilder.findRow(category), highlight);
			}
			if (openLister) {
				openSelected(row);
			}

			if (highlight) {
				pager.setCurrentPage(1, false);
			}
		}
	}

	/**
	 * With no row to show and scroll requested, both lists return to the top.
	 */
	private void highlightItem(final View v, final boolean scroll) {
		if (v == null) {
			if (scroll) {
				mainScroll.scrollTo(0, 0);
				if (hasExtraCategory)
					subScroll.scrollTo(0, 0);
			}
			return;
		}

		final FolderRowView parentView;

		// The parent row of the selected item is also expanded so that the item can be seen; only
		// one level of parent is opened.
		if (v instanceof FolderItemView) {
			((FolderItemView)v).setExpanded(true);
			parentView = ((FolderItemView)v).parentItem;
		} else if (v instanceof TitleRowView) {
			((TitleRowView)v).titleText.setTextColor(0xff00968c);
			parentView = null;
		} else if (v instanceof FolderRowView) {
			((FolderRowView)v).labelView.setTextColor(0xff00968c);
			((FolderRowView)v).setExpanded(true);
			parentView = ((FolderRowView)v).parentRow;
		} else {
			if (v instanceof RectangleTextView)
				v.setSelected(true);
			parentView = null;
		}

		if (parentView != null) {
			parentView.setExpanded(true);
		}

		if (scroll) {
			// RectangleTextView rows are measured against subScroll and all other rows against
			// mainScroll.
			final ScrollView parentContainer = v instanceof RectangleTextView ? subScroll : mainScroll;

			int start = getOffsetInAncestor(v, parentContainer);

			int end = start+v.getMeasuredHeight();
			int cc = parentContainer.getScrollY();
			// Height of the visible list area
			final int scrollDelta = (int)(AppSettings.screenHeight-76.0F*AppSettings.density-32.0F*AppSettings.density);
			// scroll down until selected view in visible range
			if (cc+scrollDelta < end) {
				cc = (int)(end-scrollDelta+(AppSettings.density*47));
				parentContainer.post(
					new ScrollDownRunnable(this, parentContainer, cc));
			} else if (cc > start) {
				parentContainer.post(
						new ScrollUpRunnable(this, parentContainer, start));
			}
		}
	}

	/**
	 * HomeActivity never hides the panel; the result is false when the panel is already hidden or
	 * sliding out, and true once a hide has been done or started.
	 */
	public final boolean hide(boolean animate) {
		if (host instanceof HomeActivity) return false;
		if (!isVisible())
			return false;

		setAnimated(false);
		if (host instanceof FiiNote) {
			((FiiNote)host).dismiss();

			((FiiNote)host).setPanelOpen(false);
		}

		animating = false;
		if (animate) {
			animating = true;
			// A partly shown pane slides out. With width 800 and scrollX 0, the value is max(0,
			// 400) = 400, not above 600, so the animation takes 220ms; with scrollX 700 it takes
			// 100ms. The end offset is 144 times the visible fraction, e.g. 144 for scrollX 0 and
			// 72 for scrollX 400.
			if (slidingPane.getScrollX() < slidingPane.getWidth()) {
				int final_duration = Math.max(slidingPane.getScrollX(), slidingPane.getWidth()/2);
				int finalScrollX = (int)(144.0F*((float)(slidingPane.getWidth()-slidingPane.getScrollX())/slidingPane.getWidth()));

				Animation t = new SlideInAnimation(this, final_duration, finalScrollX);

				t.setInterpolator(new DecelerateInterpolator());

				t.setDuration(final_duration > slidingPane.getWidth()*3/4 ? 100L : 220L);
				t.setAnimationListener(new SlideEndListener(this));

				slidingPane.startAnimation(t);
			} else {
				// A pane already scrolled fully off is hidden at once.
				searchFrame.setVisibility(View.INVISIBLE);
				animating = false;
			}
		} else {
			searchFrame.setVisibility(View.INVISIBLE);
			animating = false;
		}

		return true;
	}

	public final boolean isOpen() {
		return isVisible();
	}

	public final void close(boolean animate) {
		hide(animate);
	}

	/**
	 * Turns transitions on even when the early return below is taken.
	 */
	public final void setVisible(boolean animate) {
		if (host instanceof FiiNote) {
			((FiiNote)host).onCategoryPanelShown();
		}

		setAnimated(true);

		if (animate) {
			if (isVisible()) return;
			if (slidingPane.getScrollX() > 0) {
				// The slide-back value is min(scrollX, width/5), e.g. 160 for width 800 and
				// scrollX 800; the animation runs for 280ms over a black background at 0x90 alpha.
				int final_duration = Math.min(slidingPane.getScrollX(), slidingPane.getWidth()/5);
				searchFrame.setBackgroundColor(0x90000000);

				Animation a = new SlideBackAnimation(this, final_duration);

				a.setDuration(280L);
				a.setInterpolator(new DecelerateInterpolator());
				slidingPane.startAnimation(a);
			}
		} else {
			slidingPane.scrollTo(0, 0);
			searchFrame.setBackgroundColor(0x90000000);
		}

		animating = false;
		searchFrame.setVisibility(View.VISIBLE);

		AppSettings.setCategoryPanelOpen(false);
	}

	/**
	 * Before ensureViews, listContainer is null, so only the flag and rowBuilder are updated.
	 */
	public final void setAnimated(boolean enabled) {
		noTransition = !enabled;

		if (listContainer != null && Build.VERSION.SDK_INT >= 11) {
			listContainer.setLayoutTransition(!enabled ? null : new LayoutTransition());
		}

		rowBuilder.setAnimationEnabled(enabled);
	}

}
