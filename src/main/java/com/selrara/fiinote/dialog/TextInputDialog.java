/*
 * Builds a modal dialog for entering or editing a paragraph of the note, with a title checkbox
 * that toggles a leading checkbox marker. The constructor can prefill the field from the
 * clipboard, sets the text size, sets the checkbox state and attaches listeners.
 * CheckboxSpanListener edits the same builder the EditText shows, InsertTextListener commits it on
 * OK, and CancelHideKeyboardListener closes the dialog. show() runs updateOkButton once the dialog
 * is visible and its buttons exist. updateOkButton disables OK when appending would pass the
 * note's line or pending-text limits.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Layout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.CheckBoxSpan;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class TextInputDialog {

    /**
     * True when the text will be appended rather than pasted at a position; only then does
     * updateOkButton apply limits.
     */
    private boolean checkLimits;

    protected AlertDialog dialog;

    private FiiNote f;

    @SuppressWarnings("deprecation")
    public TextInputDialog(FiiNote f, final boolean addDefaultText, FiiSpannableStringBuilder inputText,
                           int pos, final boolean preferKeyboard) {
        this.f = f;
        // Mirrors InsertTextListener's choice: the append path is taken when there is no position
        // or when a prefill is being edited.
        this.checkLimits = (pos == -1 || addDefaultText);
        CharSequence defaultText = null;
        View customView = ViewInflater.inflate(f, R.layout.dialog_input);

        EditText input = (EditText) customView.findViewById(R.id.alertTitle);
        input.setTextColor(ThemePaints.defaultColor);
        // Text the caller passes in takes the place of the clipboard.
        if (addDefaultText && inputText == null) {
            // prefill with the clipboard unless it was already used last time
            ClipboardManager clip = (ClipboardManager) f.getSystemService(FiiNote.CLIPBOARD_SERVICE);
            defaultText = clip.getText();
            // Clipboard text equal to the last pasted text is ignored, so the same clip is not
            // offered twice.
            if (defaultText != null && defaultText.toString().equals(AppSettings.getInstance(f).lastPastedText))
                defaultText = null;

            if (defaultText == null)
                inputText = new FiiSpannableStringBuilder();
            else
                inputText = new FiiSpannableStringBuilder(defaultText);
        }
        input.setText(inputText);

        // Selecting all lets the first keystroke replace the prefilled text.
        if (addDefaultText)
            input.selectAll();

        final Paint paint = input.getPaint();
        // The text size is 22 scaled by screen density and by the note's scale factor for the
        // current view width.
        paint.setTextSize(22.0F * AppSettings.density * AppSettings.currentNote.scaleFactor(f.viewWidth));
        paint.setLinearText(true);
        // The text is read back from the EditText so the listeners edit what the field actually
        // displays.
        final FiiSpannableStringBuilder inputTxt = (FiiSpannableStringBuilder) input.getText();
        final View customTitle = ViewInflater.inflate(f, R.layout.row_category);
        ((TextView) customTitle.findViewById(R.id.dialog_title_text)).setText(addDefaultText ? R.string.edit_focused_paragraph
                : R.string.insert_text);
        final CheckedTextView cb = (CheckedTextView) customTitle.findViewById(R.id.checkbox);

        if (inputTxt.length() > 0 && inputTxt.charAt(0) == '\ufffc' && inputTxt
                .getSpans(0, 0, CheckBoxSpan.class).length > 0)
            cb.setChecked(true);
        else
            cb.setChecked(false);
        cb.setOnClickListener(new CheckboxSpanListener(this, inputTxt, cb));

        // Non-cancelable, so the back key does not close the dialog; only the buttons do.
        this.dialog = new AlertDialog.Builder(f)
                .setView(customView)
                .setCancelable(false)
                .setCustomTitle(customTitle)
                .setNegativeButton(f.getString(android.R.string.cancel), new CancelHideKeyboardListener(this, input))
                .setPositiveButton(android.R.string.ok, new InsertTextListener(this, defaultText, input, inputTxt, pos, addDefaultText, f))
                .setOnCancelListener(new EmptyCancelListener(this)).create();
        // Opens the keyboard at once when the caller asks for it or when clipboard text was
        // prefilled.
        if (preferKeyboard || defaultText != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @SuppressWarnings("deprecation")
        /* package */final void updateOkButton() {
        DialogUtils.styleDialogButtons(dialog);
        // BUTTON1 is the deprecated name of the positive (OK) button.
        final Button b = dialog.getButton(DialogInterface.BUTTON1);
        if (checkLimits && f.editor != null) {
            final Layout l = f.editor.getLayout();
            final int cursor = l == null ? -1 : l.getLineCount();
            // OK is disabled when there is no layout, there are 299 or more lines, there is no
            // current note or pending text, or there are 30000 or more pending characters.
            if ((cursor == -1 || cursor >= 299) || AppSettings.currentNote == null ||
                    AppSettings.currentNote.pendingText == null || AppSettings.currentNote.pendingText.length() >= 30000)
                FileUtils.setEnabled(b, false);
            else
                FileUtils.setEnabled(b, true);
        } else
            FileUtils.setEnabled(b, true);
    }

    public final void show() {
        // OnShowListener exists from API 8 on; older versions update the button right after show()
        // instead.
        if (Build.VERSION.SDK_INT >= 8)
            dialog.setOnShowListener(new UpdateOnShowListener(this));
        dialog.show();
        if (Build.VERSION.SDK_INT < 8)
            updateOkButton();
    }
}
