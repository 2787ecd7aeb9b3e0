package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.util.FileUtils;

/**
 * Quality choice before a video is recorded: the picked position goes to VideoCaptureLauncher
 * (0 asks for the best quality).
 */
final class EditorActionHost implements DialogInterface.OnClickListener {
    final EditorIntentHandler intentHandler;

    EditorActionHost(EditorIntentHandler intentHandler){
        this.intentHandler = intentHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        dialog.dismiss();
        FileUtils.runWithPermission(intentHandler.noteBase, new VideoCaptureLauncher(this, which), true);
    }
}
