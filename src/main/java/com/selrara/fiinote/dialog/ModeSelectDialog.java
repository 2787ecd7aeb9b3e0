/*
 * Builds a settings dialog with two clickable options, each an icon plus a label, and a seek bar
 * for a level. Clicking an option goes to ModeOffClickListener or ModeOnClickListener, which save
 * a setting and call updateMode. updateMode reads autoPlayPaused to highlight one icon and to
 * enable or disable the seek bar and its label. OptionSeekListener labels the seek bar from a
 * string array and saves the index when dragging stops. The OK and Cancel buttons add nothing, so
 * every change applies at once.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class ModeSelectDialog {

    private ImageView offIcon, onIcon;

    private TextView offLabel, onLabel;

    TextView valueLabel;

    private SeekBar seekBar;

    private final AlertDialog dialog;

    public ModeSelectDialog(final Context cx) {

        final View customView = ViewInflater.inflate(cx, R.layout.dialog_options);
        final View.OnClickListener offClick = new ModeOffClickListener(this, cx);
        offIcon = (ImageView) customView.findViewById(R.id.background);
        offIcon.setOnClickListener(offClick);
        offLabel = (TextView) customView.findViewById(R.id.paragraph);
        // Both labels fill the %s in the same template string, each with a different name.
        offLabel.setText(cx.getString(R.string.view)
                .replace("%s", cx.getString(R.string.cyclic_mark)));
        offLabel.setOnClickListener(offClick);

        final View.OnClickListener onClick = new ModeOnClickListener(this, cx);
        onIcon = (ImageView) customView.findViewById(R.id.dialog_layout);
        onIcon.setOnClickListener(onClick);
        onLabel = (TextView) customView.findViewById(R.id.held);
        onLabel.setText(cx.getString(R.string.view).replace("%s",
                cx.getString(R.string.outline_mode)));

        onLabel.setOnClickListener(onClick);
        valueLabel = (TextView) customView.findViewById(R.id.message);
        seekBar = (SeekBar) customView.findViewById(R.id.divider);
        // The stored index is used as the seek bar progress and as an index into arr, so it must
        // lie within the array.
        final int val = AppSettings.getInstance(cx).autoPlayIndex;
        seekBar.setProgress(val);
        final String[] arr = cx.getResources().getStringArray(R.array.autoplay_delays);
        // The first entry always displays as "0", whatever the resource array holds.
        arr[0] = "0";
        valueLabel.setText(cx.getString(R.string.level_format).replace("%s", arr[val]));
        seekBar.setOnSeekBarChangeListener(new OptionSeekListener(this, cx, arr));

        // Sets the icons and enabled state from the stored setting before the dialog is shown.
        updateMode(cx);
        final View customTitle = ViewInflater.inflate(cx, R.layout.simple_list_item_2a);
        ((TextView) customTitle.findViewById(R.id.dialog_title_text)).setText(R.string.interface_);
        // Only the text of the title layout is used; its checkbox is hidden.
        customTitle.findViewById(R.id.checkbox).setVisibility(View.GONE);
        dialog = new AlertDialog.Builder(cx)
        		.setCustomTitle(customTitle)
                .setView(customView)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new EmptyPositiveListener(this))
                .setNegativeButton(android.R.string.cancel, new EmptyNegativeListener(this))
                .create();
    }

    final void updateMode(final Context cx) {
        // When paused, the second icon is selected and the level controls are disabled; otherwise
        // the first icon is selected and the controls are enabled.
        if (AppSettings.getInstance(cx).autoPlayPaused) {
            offIcon.setSelected(false);
            onIcon.setSelected(true);
            FileUtils.setEnabled(seekBar, false);
            FileUtils.setEnabled(valueLabel, false);
        } else {
            offIcon.setSelected(true);
            onIcon.setSelected(false);
            FileUtils.setEnabled(seekBar, true);
            FileUtils.setEnabled(valueLabel, true);
        }
    }

    public final void show() {
        dialog.show();
    }
}
