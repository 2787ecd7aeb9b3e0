/*
 * An autocomplete text field that catches the back key before the input method sees it. A handler
 * set with setBackKeyHandler takes priority; otherwise, when dismissOnBack is set, releasing back
 * drops focus and hides the keyboard.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.selrara.fiinote.util.FileUtils;

public class BackEditText extends AutoCompleteTextView{
	public BackEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    // 返回键交给 backKeyHandler 处理
	private BackKeyHandler backKeyHandler;
	// Without a handler, back then leaves the field and closes the keyboard
	public boolean dismissOnBack;

	public final void setBackKeyHandler(BackKeyHandler backKeyHandler) {
		this.backKeyHandler = backKeyHandler;
	}
	
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
    	// The key action is not checked here, so the handler sees both the down and the up event,
    	// and its return value decides whether the key goes any further.
    	if(backKeyHandler != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		return backKeyHandler.handleBackKey();
    	}
    	// Only the release is consumed, so the down event still falls through to the default
    	// dispatch.
    	if(dismissOnBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()) {
    		clearFocus();
    		FileUtils.hideKeyboard(this);
    		return true;
    	}
    	return super.dispatchKeyEventPreIme(event);
    }
}
