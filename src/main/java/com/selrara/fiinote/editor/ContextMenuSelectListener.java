/*
 * Handles a choice from the context menu of a media attachment at a given position. When the file
 * is missing, the menu offers viewing, picking a replacement file or inserting a photo. When the
 * file exists, it offers selecting, viewing, inserting again with options and, last, editing the
 * element. Every choice returns true.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class ContextMenuSelectListener implements MenuItemListener {
    final FiiNote note;
    final File file;
    final View view;
    final int position;
    final MediaElement item;
    final String title;

    ContextMenuSelectListener(FiiNote note, File file, View view, int position, MediaElement item, String title){
        this.note = note;
        this.file = file;
        this.view = view;
        this.position = position;
        this.item = item;
        this.title = title;
    }

    @Override
    public final void onDismiss(){
    }

    @Override
    public final boolean onItemSelected(int which){
        boolean consumed;
        // In the missing-file branch, the position is added to the request code base, so position
        // 3 gives ACTION_RESULT_EX + 3 or ACTION_PIC_EX + 3.
        if(file == null || !file.exists()){
            consumed = true;
            if(which == 0){
                note.handleAttachmentView(view);
                return consumed;
            }
            if(which == 1){
                note.sectionValues.pickFileWithFlag(FiiNoteBase.ACTION_RESULT_EX + position, false);
                return consumed;
            }
            // Any index other than 0 or 1 lands here.
            note.sectionValues.insertPhoto(FiiNoteBase.ACTION_PIC_EX + position, false, false);
            return consumed;
        }
        if(which == 0){
            // RefreshAfterSelectRunnable selects the item only after FileUtils.runWithPermission
            // lets it run.
            FileUtils.runWithPermission(note, new RefreshAfterSelectRunnable(this), false);
        }else if(which == 1){
            note.handleAttachmentView(view);
        }else if(which == 2){
            note.sectionValues.insertFileWithOptions(file, position, item.rotation, 44, title, null, false, false);
        }else if(!note.readOnly && AppSettings.currentNote != null && AppSettings.currentNote.body.contains(item) && item.pathWidth != 0 && item.path2 != null && item.pathHeight != 0){
            note.editor.selectionHandler.handleElement(item, true);
        }
        consumed = true;
        return consumed;
    }
}
