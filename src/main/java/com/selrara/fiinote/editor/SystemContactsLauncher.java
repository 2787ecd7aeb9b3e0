/*
 * Opens the system contact picker with ACTION_PICK on the contacts content URI, using request code
 * 39. When no activity handles it, a no-app message is shown.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.Intent;
import android.net.Uri;

final class SystemContactsLauncher implements Runnable {
    final EditorIntentHandler owner;

    SystemContactsLauncher(EditorIntentHandler owner){
        this.owner = owner;
    }

    @Override
    public final void run(){
        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://com.android.contacts/contacts"));
        try{
            owner.noteBase.startActivityForResult(intent, 39);
        }catch (Exception e){
            owner.noteBase.showMessage(R.string.no_app_found, 1);
        }
    }
}
