/*
 * Draws a voice-level band over a fixed track in the recorder screen, then lets SeekBar draw its
 * own parts on top. Each frame reads db and randomDb from the hosting FiiNote activity's
 * voiceRecorder and maps them from positions 10–60 to percents 0–100. The constructor casts its
 * context to FiiNote, so this view can only be inflated inside that activity.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public class VoiceSeekBar extends SeekBar{
	private FiiNote noteActivity;
	private Drawable trackDrawable;
	private Drawable progressDrawable;
	public static int positionToPercent(int position){
		// Values are clamped below 10 and above 60 and scaled linearly between; e.g. 35 becomes
		// 50, and percentToPosition maps 50 back to 35.
		if(position<10) return 0;
		if(position>60) return 100;
		return ((position-10)*100)/50;
	}
	public static int percentToPosition(int percent){
		return ((percent*50)/100)+10;
	}
	public VoiceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		noteActivity=(FiiNote)context;
		this.setDrawingCacheEnabled(false);
		trackDrawable=context.getResources().getDrawable(R.drawable.abc_scrubber_control_to_pressed_mtrl_005);
		progressDrawable=context.getResources().getDrawable(R.drawable.btn_textselect_img);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int P=positionToPercent(this.noteActivity.voiceRecorder.db);
		final int P2=positionToPercent(this.noteActivity.voiceRecorder.randomDb);
		trackDrawable.setBounds((int)(10*AppSettings.density), (int)(12*AppSettings.density), (int)(10*AppSettings.density +259*AppSettings.density), (int)(12*AppSettings.density +14*AppSettings.density));
		trackDrawable.draw(canvas);
		// Density-independent x offsets: 0% gives 25 and 100% gives 264, matching the inner span
		// of the 259-wide track that starts at 10.
		int px=(10+15)+(P*239)/100;
		int px2=(10+15)+(int) (P2*239/100f);
		progressDrawable.setBounds((int)(25*AppSettings.density), (int)(13*AppSettings.density), (int)(10*AppSettings.density-5*AppSettings.density +259*AppSettings.density), (int)(13*AppSettings.density+12*AppSettings.density));
		
		canvas.save();
		// The band is clipped to the span between the two levels, so nothing is drawn when
		// randomDb's level is not above db's.
		if(px2>px){
			canvas.clipRect((int)(px*AppSettings.density),(int)(13*AppSettings.density),(int)(px2*AppSettings.density),(int)(13*AppSettings.density+12*AppSettings.density));
			progressDrawable.draw(canvas);
		}
		// Restoring here keeps the clip from cutting off the default SeekBar drawing that follows.
		canvas.restore(); 
		
		super.onDraw(canvas);
	}
}
