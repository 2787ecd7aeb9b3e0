/*
 * Fills the account side panel: a two-tab header, a grid of menu actions that depends on extended
 * mode and screen fit, an about text, the account summary, a tab-mode spinner and the auto-refresh
 * controls. The constructor does it all in one pass over views it finds by id in the activity, so
 * those views must exist when it runs. Listener classes hold this panel and read its activity and
 * extended fields, and enableExtended rebuilds only the action grid. Intervals are saved as
 * milliseconds but shown as minutes from intervalMinutes.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.GuideController;
import com.selrara.fiinote.commonviews.RectTextViewGroup;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.account.Account;
import com.wallet.univer.R;

public final class LeftMenuPanel3 {
    public static final ViewCallback firstHandler = new ItemClickHandler();
    public static final ViewCallback secondHandler = new NewNoteLongClickListener();
    /**
     * These are the refresh intervals offered in the spinner, in minutes. Spinner position i
     * stands for intervalMinutes[i], and findIntervalIndex falls back to the last entry.
     */
    static final int[] intervalMinutes = new int[]{15, 30, 60, 120};
    /**
     * When true, the action grid gets the longer item list; MenuItemAdapter reads this flag to
     * pick a listener for each position.
     */
    boolean extended = false;
    Activity activity;
    boolean fullMode;

    public LeftMenuPanel3(Activity activity, boolean fullMode) {
        this(activity, fullMode, false);
    }

    /**
     * extended is on when the caller asks for it or when AppSettings already has extendedEnabled
     * set.
     */
    public LeftMenuPanel3(Activity activity, boolean fullMode, boolean extended) {
        this.activity = activity;
        this.fullMode = fullMode;
        this.extended = extended || AppSettings.getInstance(activity).extendedEnabled;
        RectTextViewGroup group = (RectTextViewGroup) activity.findViewById(R.id.account_rect_group);
        // Old items and selection are cleared first, because this same view is refilled each time
        // a panel is built.
        group.clearItems();
        group.resetSelection();
        group.setItemBinder(new LeftMenuItemBinder(this, activity));
        group.setItems(new String[]{activity.getString(R.string.tab_general), activity.getString(R.string.quick_launch_label)});
        this.populateGroups();
        UpdateCheckClickListener updateInfoListener = new UpdateCheckClickListener(this, activity);
        View checkUpdateLabel = activity.findViewById(R.id.check_update_label);
        // 0 is View.VISIBLE and 8 is View.GONE. The update label shows only when a latest version
        // is known and currentVersion is greater than it.
        checkUpdateLabel.setVisibility(AppSettings.latestVersion != 0 && AppSettings.getInstance(activity).currentVersion > AppSettings.latestVersion ? 0 : 8);
        checkUpdateLabel.setOnClickListener(updateInfoListener);
        String editionLabel = AppSettings.isPremium(activity) ? activity.getString(2131296452) + "\n" : activity.getString(2131296413) + "\n";
        // The about string is filled in order: %3 becomes the brand name, %1 the edition label and
        // %2 AppSettings.infoText. Each replace spans the two characters of its placeholder.
        SpannableStringBuilder info = new SpannableStringBuilder(activity.getString(R.string.about_info).replace("%3", activity.getString(R.string.brand_fiinote)));
        int index = TextUtils.indexOf(info, "%1");
        info.replace(index, index + 2, editionLabel);
        index = TextUtils.indexOf(info, "%2");
        info.replace(index, index + 2, AppSettings.infoText);
        info.append("\n\n").append(SpanUtils.toLink(activity.getString(R.string.check_for_updates)));
        Account account = Account.getInstance();
        String accountName;
        int level;
        int totalSize;
        int extraSize;
        String status;
        int usedSize;
        boolean flagged;
        // copy the account state under its lock
        synchronized (account.dataCache) {
            accountName = account.userName;
            level = account.level;
            totalSize = account.quota;
            extraSize = account.extraBytes;
            status = account.statusText;
            usedSize = account.used;
            flagged = account.flagged;
        }

        // Everything below works only on the local copies, so the lock is not held while views are
        // updated.
        TextView infoView = (TextView) activity.findViewById(R.id.action_mode_bar);
        infoView.setText(info);
        infoView.setOnClickListener(updateInfoListener);
        TextView signInText = (TextView) activity.findViewById(R.id.sign_in_text);
        Button signInButton = (Button) activity.findViewById(R.id.sign_in_button);
        SettingsClickListener signInListener = new SettingsClickListener(this, activity);
        signInButton.setOnClickListener(signInListener);
        signInText.setOnClickListener(signInListener);
        ((Button) activity.findViewById(R.id.account_action_button)).setOnClickListener(new FeedbackClickListener(this, activity));
        // A null userName means signed out: the extra row is hidden and the sign-in controls are
        // shown.
        if (accountName == null) {
            activity.findViewById(R.id.account_extra_row).setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
            signInText.setVisibility(View.VISIBLE);
            SpannableStringBuilder text = new SpannableStringBuilder(activity.getString(R.string.sign_in_intro));
            // When the host text appears inside sign_in_intro, it is swapped for a link to
            // AppSettings.serverUrl; 15 is the length of that text.
            int hostIndex = TextUtils.indexOf(text, "www.app.example");
            if (hostIndex != -1) {
                text.replace(hostIndex, hostIndex + 15, SpanUtils.toLink(AppSettings.serverUrl));
            }
            signInText.setText(text);
        } else {
            activity.findViewById(R.id.account_extra_row).setVisibility(View.VISIBLE);
            signInButton.setVisibility(View.GONE);
            signInText.setVisibility(View.GONE);
            SpannableStringBuilder text = new SpannableStringBuilder(accountName).append(" - ").append("L").append(String.valueOf(level)).append('\n');
            // At most one status line is added. It is an error when statusText is set, otherwise
            // premium when level > 0, otherwise a free label with an upgrade link unless
            // AppSettings.isPremium. A premium app with level 0 adds none.
            if (status != null) {
                text.append(activity.getString(R.string.account_status_error));
            } else if (level > 0) {
                text.append(activity.getString(R.string.account_premium));
            } else if (!AppSettings.isPremium(activity)) {
                text.append(activity.getString(R.string.account_free)).append(" ").append(SpanUtils.toLink(activity.getString(R.string.upgrade_link)));
            }
            // %1 is the used percentage. For example, usedSize 5 of totalSize 1000 gives 500 <
            // 1000 and reads "< 1", while 300 of 1000 gives 30. %2 is (totalSize + extraSize) /
            // 1024, so (2048 + 1024) / 1024 = 3.
            text.append('\n').append(activity.getString(R.string.storage_usage).replace("%1", usedSize > 0 && usedSize * 100 < totalSize ? "< 1" : "" + usedSize * 100 / totalSize).replace("%2", "" + (totalSize + extraSize) / 1024)).append("\n\n").append(SpanUtils.toLink(activity.getString(R.string.get_more_space))).append("\n");
            TextView accountInfo = (TextView) activity.findViewById(R.id.account_info);
            accountInfo.setOnClickListener(new EnterpriseClickListener(this, activity, status, flagged));
            accountInfo.setText(text);
        }

        Spinner tabModeSpinner = (Spinner) activity.findViewById(R.id.tab_mode_spinner);
        tabModeSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.spinner_row, android.R.id.text1, activity.getResources().getStringArray(R.array.tab_modes)));
        tabModeSpinner.setSelection(AppSettings.getInstance(activity).tabMode ? 0 : 1);
        tabModeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        Spinner intervalSpinner = (Spinner) activity.findViewById(R.id.interval_spinner);
        String[] intervalLabels = new String[LeftMenuPanel3.intervalMinutes.length];
        for (int i = 0; i < LeftMenuPanel3.intervalMinutes.length; i++) {
            // One label is built from minutes_format per intervalMinutes entry, so the label order
            // matches the positions IntervalSpinnerListener maps back to minutes.
            intervalLabels[i] = activity.getString(R.string.minutes_format).replace("%d", "" + LeftMenuPanel3.intervalMinutes[i]);
        }

        intervalSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.spinner_row, android.R.id.text1, intervalLabels));
        // Saved milliseconds become minutes for the lookup. For example, 3600000 / 60 / 1000 = 60
        // selects index 2, and a saved 0 selects the last index.
        intervalSpinner.setSelection(findIntervalIndex(AppSettings.getInstance(activity).autoRefreshMillis / 60 / 1000));
        intervalSpinner.setOnItemSelectedListener(new IntervalSpinnerListener(this));
        intervalSpinner.setVisibility(AppSettings.getInstance(activity).autoRefreshMillis == 0 ? 8 : 0);
        ImageView autoRefreshIcon = (ImageView) activity.findViewById(R.id.auto_refresh_icon);
        AutoRefreshToggleListener toggleListener = new AutoRefreshToggleListener(this, autoRefreshIcon, intervalSpinner, activity);
        autoRefreshIcon.setOnClickListener(toggleListener);
        activity.findViewById(R.id.auto_refresh_label).setOnClickListener(toggleListener);
        autoRefreshIcon.setSelected(AppSettings.getInstance(activity).autoRefreshMillis != 0);
    }

    /**
     * Returns the position of an exact minute match, else the last index. For example, 60 gives 2,
     * while 45 or 0 gives 3 (120 minutes).
     */
    static int findIntervalIndex(int minutes) {
        for (int i = 0; i < LeftMenuPanel3.intervalMinutes.length; i++) {
            if (minutes == LeftMenuPanel3.intervalMinutes[i]) {
                return i;
            }
        }

        return LeftMenuPanel3.intervalMinutes.length - 1;
    }

    /**
     * Turns extended mode on for this panel and refills the action grid; nothing in this class
     * turns it back off.
     */
    public final void enableExtended() {
        this.extended = true;
        this.populateGroups();
    }

    /**
     * Rebuilds the action grid. A fitPercent from GuideController above 100 adds a text-size item
     * just before settings, and extended chooses between the six- or seven-item list and the two-
     * or three-item list. MenuItemAdapter maps the same positions to listeners, so the item order
     * here and there must change together.
     */
    private void populateGroups() {
        int fitPercent = GuideController.fitPercent(this.activity.getResources().getDisplayMetrics());
        RectTextViewGroup group = (RectTextViewGroup) this.activity.findViewById(R.id.account_group);
        group.clearItems();
        group.resetSelection();
        group.setItemBinder(new MenuItemAdapter(this, fitPercent));
        if (this.extended) {
            String label = this.activity.getString(R.string.extended_label);
            if (AppSettings.getInstance((Context) null).extendedEnabled) {
                // When extended mode is saved in AppSettings, the label is prefixed with U+FFFC,
                // the object replacement character.
                label = "\ufffc" + label;
            }

            if (fitPercent <= 100) {
                group.setItems(new String[]{
                        this.activity.getString(R.string.mode_text),
                        this.activity.getString(R.string.mode_handwriting),
                        label,
                        this.activity.getString(R.string.font_color),
                        this.activity.getString(R.string.pdf_label),
                        this.activity.getString(R.string.settings_page_label)});
            } else {
                group.setItems(new String[]{
                        this.activity.getString(R.string.mode_text),
                        this.activity.getString(R.string.mode_handwriting),
                        label,
                        this.activity.getString(R.string.font_color),
                        this.activity.getString(R.string.pdf_label),
                        this.activity.getString(R.string.text_size_label),
                        this.activity.getString(R.string.settings_page_label)});
            }
        } else if (fitPercent <= 100) {
            // Outside extended mode the first item is the change entry, which MenuItemAdapter
            // wires to turn extended mode on.
            group.setItems(new String[]{
                    this.activity.getString(R.string.change_label) + "...",
                    this.activity.getString(R.string.settings_page_label)});
        } else {
            group.setItems(new String[]{
                    this.activity.getString(R.string.change_label) + "...",
                    this.activity.getString(R.string.text_size_label),
                    this.activity.getString(R.string.settings_page_label)});
        }
    }
}
