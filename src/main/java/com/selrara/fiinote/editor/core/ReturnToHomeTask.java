/*
 * Leaves the note screen for the home screen: it notifies the note if it implements
 * OnLockDismissListener, clears NavHelper's stack, opens HomeActivity with NOTEBOOK set to true
 * and finishes the note.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.wallet.univer.R;

final class ReturnToHomeTask implements Runnable 
{
    final LineSelector host;
    ReturnToHomeTask(LineSelector host)
    {
        this.host = host;
    }    
    
    @Override
    public final void run()
    {
        if(host.note instanceof OnLockDismissListener)
        {
            host.note.onDismissed();
        }
        
        NavHelper.clearStack();
        
        Intent intent = new Intent(host.note, HomeActivity.class);
        intent.putExtra("NOTEBOOK", true);
        host.note.startActivity(intent);
        host.note.finish();
        // Android honours the override only right after startActivity or finish, so this call
        // stays last.
        host.note.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_popup_enter);
    }
}
