/*
 * Lets the user choose which template the calendar or a folder uses. It looks up the current
 * template for param and lists every template by display text in a spinner, with the current one
 * selected. It hands the spinner, that start index and the choices to SpinnerConfirmListener,
 * which saves only a changed choice.
 */
package com.selrara.fiinote.dialog;

import com.wallet.univer.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.notes.NoteFileHeader;

public final class SpinnerDialog {
    private final AlertDialog.Builder builder;

    public SpinnerDialog(Activity activity, String param, View.OnClickListener listener) {
        NoteFileHeader input = null;
        if ("##calendar/".equals(param)) {
            input = TemplateStore.getInstance().findTemplate(AppFormats.getInstance().templateName, null);
        } else {
            input = NoteStorage.storeForPath(param).getTemplate(NoteStorage.stripFolder(param));
        }
        View view = ViewInflater.inflate4(activity, R.layout.spinner_dialog);
        NoteFileHeader[] choices = TemplateStore.getInstance().getAllTemplates();
        CharSequence[] entries = new CharSequence[choices.length];
        int checked = 0;
        for (int ix = 0; ix < entries.length; ix++) {
            // Matched by identity, so the current template is preselected only if the store
            // returns the same object. Otherwise, including a null lookup, the first entry stays
            // selected.
            if (input == choices[ix]) {
                checked = ix;
            }
            entries[ix] = choices[ix].getDisplayText(activity);
        }
        SelectableArrayAdapter<CharSequence> templateAdapter = new SelectableArrayAdapter<CharSequence>(activity, 
                R.layout.spinner_row, android.R.id.text1, entries);
        Spinner enhancements = (Spinner) view.findViewById(R.id.template_spinner);
        enhancements.setAdapter(templateAdapter);
        enhancements.setSelection(checked);
        int defaultSelection = checked;

        builder = new AlertDialog.Builder(activity).setTitle(R.string.template_title).setView(view)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                    new SpinnerConfirmListener(this, enhancements, defaultSelection, param, activity, choices, listener))
                .setNegativeButton(android.R.string.cancel, new SpinnerCancelListener(this));
    }

    public final void show() {
        // Builder.show() creates a new dialog from the same builder and listeners on every call.
        builder.show();
    }
}
