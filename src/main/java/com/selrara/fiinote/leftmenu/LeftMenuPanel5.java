/*
 * Builds the app settings panel on the given activity. The constructor finds each spinner and
 * toggle icon by id, fills each spinner with labels, selects the stored value from AppSettings,
 * and attaches one listener per control. Each listener keeps a reference back to this panel to
 * read its views, and each toggle's listener is shared by the icon and its label. Changes go
 * straight into AppSettings. ModeSelectedListener calls refreshShortcutSelection to resync its
 * spinner, and ModeToggleClickListener builds a fresh instance after showing the settings layout
 * again.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.ScriptPositionSpan;
import com.wallet.univer.R;

public final class LeftMenuPanel5 {
  private Spinner orientationSpinner;
  /**
   * These icons are package-private so their click listeners can flip and read the selected state.
   */
  ImageView modeToggle;
  ImageView autoToggle;
  ImageView exportButton;

  private final Spinner shortcutSpinner;
  private final Spinner homeSpinner;
  /**
   * FullScreenClickListener reads this icon's selected state to decide which way to switch.
   */
  ImageView fullScreenToggle;

  // Maps the stored shortcut mode and flag back to the spinner row
  final void refreshShortcutSelection() {
      // A stored mode of 5 is shown on the same rows as mode 1.
      int mode = AppSettings.from((Context) null).shortcutMode;
      if (mode == 5) mode = 1;
      boolean flag = AppSettings.from((Context) null).shortcutFlag;
      // A true flag picks rows 0 to 2 and a false flag picks rows 3 to 5. Within each group,
      // isMode1 picks the first row, mode 2 the second, and any other mode the third. For example,
      // mode 2 with flag false selects row 4. This is the inverse of the mapping in
      // ModeSelectedListener.
      int sel = EditorBlockTypes.isMode1(mode) ? (flag ? 0 : 3) : (mode == 2 ? (flag ? 1 : 4) : (flag ? 2 : 5));
      shortcutSpinner.setSelection(sel);
  }

  private Spinner intervalSpinner;
  private TextView shortcutLabel;
  private ImageView syncButton;
  /**
   * Values in timeout spinner row order; the last entry, 0, pairs with the always label.
   */
  static final int[] TIMEOUT_MILLIS = {30000, 60000, 120000, 300000, 0};
  // Unknown values fall back to the last entry
  private static int indexOfInterval(int millis) { int i = 0; while (i < TIMEOUT_MILLIS.length) { if (millis == TIMEOUT_MILLIS[i]) return i; else i++; } return TIMEOUT_MILLIS.length - 1; }

  public LeftMenuPanel5(final Activity activity) {
      intervalSpinner = (Spinner) activity.findViewById(R.id.lockEntryVisibility);
      final String[] autoTabOptions = {
              activity.getString(R.string.option_default),
              activity.getString(R.string.every_minutes_format).replace("%d", "5"),
              activity.getString(R.string.every_minutes_format).replace("%d", "10"),
              activity.getString(R.string.every_minutes_format).replace("%d", "15"),
              activity.getString(R.string.every_minutes_format).replace("%d", "20"),
              activity.getString(R.string.never_label)
      };
      intervalSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.spinner_row, android.R.id.text1, autoTabOptions));
      AppSettings settings = AppSettings.from(activity);
      // This is the inverse of TimeoutSelectedListener, which saves position times 300000. A
      // stored 600000 reselects row 2, and a value that is not a multiple rounds down, so 450000
      // gives row 1.
      intervalSpinner.setSelection(settings.intervalMillis / 300000);
      // This spinner's choice is saved as intervalMillis by TimeoutSelectedListener.
      intervalSpinner.setOnItemSelectedListener(new TimeoutSelectedListener(this, activity));

      Spinner timeoutSpinner = (Spinner) activity.findViewById(androidx.loader.R.id.chronometer);
      final String[] timeoutLabels = {
              activity.getString(R.string.seconds_format).replace("%d", "30"),
              activity.getString(R.string.minutes_format).replace("%d", "1"),
              activity.getString(R.string.minutes_format).replace("%d", "2"),
              activity.getString(R.string.minutes_format).replace("%d", "5"),
              activity.getString(R.string.always_label)
      };
      timeoutSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.spinner_row, android.R.id.text1, timeoutLabels));
      // This spinner's choice is saved as timeoutMillis by IntervalSelectedListener, so the label
      // order must match TIMEOUT_MILLIS.
      timeoutSpinner.setSelection(indexOfInterval(AppSettings.from(activity).timeoutMillis));
      timeoutSpinner.setOnItemSelectedListener(new IntervalSelectedListener(this));

      orientationSpinner = (Spinner) activity.findViewById(R.id.button);
      orientationSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.spinner_row, android.R.id.text1, activity.getResources().getStringArray(R.array.orientations)));
      // The stored tabIndex is used directly as the row.
      orientationSpinner.setSelection(AppSettings.from(activity).tabIndex);
      orientationSpinner.setOnItemSelectedListener(new OrientationSelectedListener(this, activity));

      ModeToggleClickListener modeToggleListener = new ModeToggleClickListener(this, activity);
      modeToggle = (ImageView) activity.findViewById(R.id.mode_toggle);
      modeToggle.setOnClickListener(modeToggleListener);
      (activity.findViewById(R.id.mode_toggle_label)).setOnClickListener(modeToggleListener);
      // The initial state comes from the stored modeEnabled; the click listener flips it from
      // there.
      modeToggle.setSelected(AppSettings.from(activity).modeEnabled);

      AutoToggleClickListener autoToggleListener = new AutoToggleClickListener(this, activity);
      autoToggle = (ImageView) activity.findViewById(R.id.auto_toggle);
      autoToggle.setOnClickListener(autoToggleListener);
      (activity.findViewById(R.id.auto_toggle_label)).setOnClickListener(autoToggleListener);
      autoToggle.setSelected(AppSettings.from(activity).autoEnabled);

      SyncClickListener syncListener = new SyncClickListener(this, activity);
      syncButton = (ImageView) activity.findViewById(R.id.button_lock);
      syncButton.setOnClickListener(syncListener);
      (activity.findViewById(R.id.loc)).setOnClickListener(syncListener);
      // The icon shows as selected when LockStore has an entry for the "##notes/" and "##all"
      // pair, the same pair SyncClickListener passes to start.
      syncButton.setSelected(LockStore.getStore(activity).lookup("##notes/", "##all") != null);

      LaunchDialogClickListener launchDialogClickListener = new LaunchDialogClickListener(this, activity);
      exportButton = (ImageView) activity.findViewById(R.id.button_export_doc_html);
      exportButton.setOnClickListener(launchDialogClickListener);
      (activity.findViewById(R.id.button_export_doc)).setOnClickListener(launchDialogClickListener);
      int specialFlags = FavNotifier.getSpecialFlags(activity);
      // The icon is selected only on SDK 11 or later, and only when FavNotifier reports a special
      // favorite or a positive flag count.
      boolean trueFlag = (Build.VERSION.SDK_INT >= 11) && (FavNotifier.hasSpecialFavorite(activity) || specialFlags > 0);
      exportButton.setSelected(trueFlag);

      shortcutLabel = (TextView) activity.findViewById(R.id.showCustom);
      shortcutSpinner = (Spinner) activity.findViewById(R.id.shortcut);
      // Rows 0 to 2 use shortcut_new_note_mode and rows 3 to 5 use shortcut_open_note_mode, each
      // group in text, handwriting, drawing order. refreshShortcutSelection and
      // ModeSelectedListener depend on this order.
      CharSequence[] shortcutNames = {
              activity.getString(R.string.shortcut_new_note_mode).replace("%s", activity.getString(R.string.mode_text)),
              activity.getString(R.string.shortcut_new_note_mode).replace("%s", activity.getString(R.string.mode_handwriting)),
              activity.getString(R.string.shortcut_new_note_mode).replace("%s", activity.getString(R.string.mode_drawing)),
              activity.getString(R.string.shortcut_open_note_mode).replace("%s", activity.getString(R.string.mode_text)),
              activity.getString(R.string.shortcut_open_note_mode).replace("%s", activity.getString(R.string.mode_handwriting)),
              activity.getString(R.string.shortcut_open_note_mode).replace("%s", activity.getString(R.string.mode_drawing))
      };
      shortcutSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.spinner_row, android.R.id.text1, shortcutNames));
      shortcutSpinner.setOnItemSelectedListener(new ModeSelectedListener(this, activity));
      // Sets the initial row from the stored shortcut mode and flag.
      refreshShortcutSelection();

      this.homeSpinner = (Spinner) activity.findViewById(R.id.local_desktop);
      // Five rows. HomeSelectedListener navigates only for rows 3 and 4.
      CharSequence[] homeOptions = new CharSequence[5];
      homeOptions[0] = activity.getString(R.string.home_last_note);
      homeOptions[1] = activity.getString(androidx.loader.R.string.notes_list);
      homeOptions[2] = activity.getString(R.string.calendar_label);
      homeOptions[3] = activity.getString(R.string.home_categories);
      // Row 4 joins two brand strings with ® between them. The bold span covers the first string,
      // and ScriptPositionSpan(1) covers only the ® character. Flag 33 is
      // SPAN_EXCLUSIVE_EXCLUSIVE. If the first string had 7 characters, bold would cover 0 to 7
      // and the ® would cover 7 to 8.
      SpannableStringBuilder sb = new SpannableStringBuilder(activity.getString(R.string.brand_fiinote) + "\u00AE" + activity.getString(R.string.brand_desktop));
      int baseLen = activity.getString(R.string.brand_fiinote).length();
      sb.setSpan(new BoldStyleSpan(), 0, baseLen, 33);
      sb.setSpan(new ScriptPositionSpan(1), baseLen, baseLen + 1, 33);
      homeOptions[4] = sb;
      homeSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.spinner_row, android.R.id.text1, homeOptions));
      homeSpinner.setOnItemSelectedListener(new HomeSelectedListener(this, activity));
      // The selection comes from the stored homeIndex.
      homeSpinner.setSelection(AppSettings.from((Context) null).homeIndex);

      FullScreenClickListener fullScreenClickListener = new FullScreenClickListener(this, activity);
      fullScreenToggle = (ImageView) activity.findViewById(R.id.full_screen_toggle);
      fullScreenToggle.setOnClickListener(fullScreenClickListener);
      (activity.findViewById(R.id.full_screen_toggle_label)).setOnClickListener(fullScreenClickListener);
      // The initial state comes from the stored fullScreen value.
      fullScreenToggle.setSelected(AppSettings.from(activity).fullScreen);
  }

}
