/*
 * Opens a fixed external web address through FileUtils.openUrl on the host activity when the view
 * is clicked.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.util.FileUtils;

final class OpenGithubLinkListener implements View.OnClickListener {
    final AlarmEditor editor;
    final Activity activity;

    OpenGithubLinkListener(AlarmEditor alarmEditor, Activity activity) {
        this.editor = alarmEditor;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FileUtils.openUrl(this.activity, "https://code.example/backgroundable-android");
    }
}
