/*
 * Shows a small text popup as a toast. The constructor builds a fixed-height row holding one
 * centred bold TextView inside a DropdownPopupWindow. showAt sizes the popup to its text through
 * updateText, places it above the given point and keeps it inside the parent view. dismissWithFade
 * starts a one-second fade and queues MSG_DISMISS 900 ms later; showing the popup again cancels
 * that pending message.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrara.fiinote.android.DropdownPopupWindow;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

public final class ToastPopup {

	public TextView textView;
	private LinearLayout ll;
	private Handler handler = new DismissHandler(this);
	
	private Animation alphaAnimation;
	
	private static final int MSG_DISMISS = 1;
	
	private int textSize = 14;
	
	public PopupWindow popupWindow;
	
	public ToastPopup(Context context) {
		
		// The row is 35 scaled units tall. The popup starts 76 units wide, and updateText also
		// uses 76 units as the minimum width.
		int fixedHeight = (int)(35*AppSettings.scale);
		
		textView = new TextView(context);
		
		ll = new LinearLayout(context);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fixedHeight));
		
	    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fixedHeight);
        
	    textView.setLayoutParams(lparams);
	    textView.setGravity(Gravity.CENTER);
	    
	    
	    textView.getPaint().setTextSize(textSize*AppSettings.scale);
	    textView.getPaint().setFakeBoldText(true);

	    ll.addView(textView);
	    
        popupWindow = new DropdownPopupWindow(ll, (int)(76*AppSettings.scale), fixedHeight, false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        alphaAnimation = new AlphaAnimation(1f, 0f);
    	alphaAnimation.setDuration(1000);
	}
	
	public final void dismissWithFade() {
		
		if(popupWindow.isShowing()) {
			
    		// The fade runs on the content row, not on the window itself, so the window stays open
    		// until the queued message closes it.
    		ll.startAnimation(alphaAnimation);
    		
    		handler.removeMessages(MSG_DISMISS);
    		// Removing any earlier message first leaves only one dismissal queued. The 900 ms
    		// delay ends just before the 1000 ms fade does.
    		handler.sendEmptyMessageDelayed(MSG_DISMISS, 900);
    	}
		
	}
	
	public final void showAt(View parentView, CharSequence toastText, float x, float y, float filterHeight, float yCompensation) {

		// Cancels a pending fade-out dismissal, so a new message is not closed by an earlier fade.
		handler.removeMessages(MSG_DISMISS);
		
		updateText(toastText);
		
		int width = popupWindow.getWidth();
		int height = popupWindow.getHeight();
		
		// centered on x, kept inside the parent view
		int dx = (int)(x - (width>>1) - filterHeight);
		// With a popup width of 100, filterHeight 0 and x 30, dx is -20 and is raised to 0. Near
		// the right edge, dx is capped at the parent width minus the popup width.
		if(dx < 0)
			dx = 0;
		else if(dx > parentView.getWidth() - width)
			dx = parentView.getWidth() - width;
		
		 // The popup sits 20 units plus its own height above y, less yCompensation. If it is
		 // already showing, it is moved with update and any running fade is cleared; a height of
		 // -1 keeps the current height.
		 if(!popupWindow.isShowing())
         	popupWindow.showAtLocation((View) parentView.getParent(), Gravity.NO_GRAVITY, dx, (int) (y - AppSettings.scale * 20 - height - yCompensation));
         else {
        	 ll.clearAnimation();
         	popupWindow.update(dx,(int) (y - AppSettings.scale * 20 - height - yCompensation), width, -1);
         }

	}
	
	public final void updateText(CharSequence s) {
		
		textView.setText(s);
		String[] lines = FileUtils.split(s.toString(), '\n');
		
		// With two or more lines, only the first two are measured and the wider one wins; a single
		// line is measured whole.
		int measuredWidth = lines.length < 2 ? (int)(textView.getPaint().measureText(s.toString())) : Math.max((int)(textView.getPaint().measureText(lines[0])), (int)(textView.getPaint().measureText(lines[1])));
		
		// The width is the measured text plus 10 units, but never less than 76 units.
		int w = (int)(measuredWidth + 10 * AppSettings.scale);
		
		  if(w < 76*AppSettings.scale) w = (int)(76*AppSettings.scale);
		  
		  popupWindow.setWidth(w);
	}
	
	public final void dismiss() {
		 if(popupWindow.isShowing()) {
			handler.removeMessages(MSG_DISMISS);
         	popupWindow.dismiss();
		 }
	}
	
	public final void setDarkStyle(boolean dark) {
		// The dark style uses mostly opaque grey behind black text; otherwise the row is
		// translucent black behind white text.
		ll.setBackgroundColor(dark ? 0xF0808080 : 0xC0000000);
		textView.setTextColor(dark ? 0xFF000000 : 0xFFFFFFFF);
	}
}
