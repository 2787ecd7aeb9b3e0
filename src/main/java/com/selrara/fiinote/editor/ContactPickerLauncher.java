/*
 * Asks an external app for a contact through a custom action, using request code 38. If no
 * activity accepts the intent, a dialog offers that app by its package name.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.dialog.DialogUtils;
import com.wallet.univer.R;

final class ContactPickerLauncher implements Runnable {
    final EditorIntentHandler owner;

    ContactPickerLauncher(EditorIntentHandler owner){
        this.owner = owner;
    }

    @Override
    public final void run(){
        Intent intent = new Intent("com.selrara.action.PICK_CONTACT");
        try{
            owner.noteBase.startActivityForResult(intent, 38);
        }catch (Exception e){
            DialogUtils.showConfirmActionDialog((Context) owner.noteBase, owner.noteBase.getString(R.string.app_fiicontactnames), "com.selrara.fiicontactnames");
        }
    }
}
