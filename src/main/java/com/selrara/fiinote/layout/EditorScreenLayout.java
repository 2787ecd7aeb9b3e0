/*
 * Sizes and styles the main editor screen after layout_editor is inflated, and does nothing for
 * other layout ids. SearchCloseLayout.apply runs on the root first. The method then sets sizes and
 * margins for the handwriting panel, the floating toggle buttons, the bottom menu panel, the
 * status texts, the editor, the text box and the top menu. Each value is a base number times
 * AppSettings.scale, truncated to whole pixels. The values -1 and -2 are the MATCH_PARENT and
 * WRAP_CONTENT constants of ViewGroup.LayoutParams.
 */
package com.selrara.fiinote.layout;

import static com.selrara.fiinote.storage.AppSettings.scale;
import static com.selrara.fiinote.storage.AppSettings.scaledDensity;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.BorderTextView;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.editor.ScrollFrameLayout;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.editor.core.write.HwToolbar;
import com.selrara.fiinote.editor.core.write.WriteArea;
import com.selrara.fiinote.editor.topmenu.Menu2;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.editor.topmenu.TitleTextView;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class EditorScreenLayout implements ViewConfigurer {
	@Override
	public final void applyLayout(View root, int id) {
		if(id == R.layout.layout_editor) {
			// SearchCloseLayout.apply gets the same root before any sizing here. If it sets a
			// property that this method also sets below, the later value from this method is the
			// one that stays.
			new SearchCloseLayout();SearchCloseLayout.apply(root);new EditorLayoutInit();
			LinearLayout tp=(LinearLayout)root.findViewById(R.id.editor_topui);
			// With scale 2 this height is 702 px. With scale 1.33 it is 466.83, truncated to 466.
			ViewGroup.LayoutParams lp=tp.getLayoutParams();lp.width=-1;lp.height=(int) (351*scale);
			tp.setLayoutParams(lp);View sp=root.findViewById(R.id.editor_hwspace);LinearLayout.LayoutParams ltp=(LinearLayout.LayoutParams)sp.getLayoutParams();ltp.width=-1;ltp.height=(int) (20*scale);
			sp.setLayoutParams(ltp);HwToolbar hw=(HwToolbar)root.findViewById(R.id.editor_hwbar);ltp=(LinearLayout.LayoutParams) hw.getLayoutParams();ltp.width=-1;ltp.height=(int) (40*scale);
			hw.setLayoutParams(ltp);tp=(LinearLayout)root.findViewById(R.id.editor_hwbar_wrap);ltp=(LinearLayout.LayoutParams) tp.getLayoutParams();ltp.width=-1;ltp.height=(int) (40*scale);
			// All icons here go through FileUtils.styleIcon. The info label uses the same sp
			// conversion as the other texts, so it renders at 11*scale pixels.
			tp.setLayoutParams(ltp);FileUtils.styleIcon(((ImageView)root.findViewById(R.id.editor_hwbar_arow_left)));FileUtils.styleIcon(((ImageView)root.findViewById(R.id.editor_hwbar_arow_right)));FileUtils.styleIcon(((ImageView)root.findViewById(R.id.editor_mod_menu)));FileUtils.styleIcon(((ImageView)root.findViewById(R.id.editor_mod_pen)));FileUtils.styleIcon(((ImageView)root.findViewById(R.id.editor_hwinfo)));((TextView)root.findViewById(R.id.editor_hwinfo_txt)).setTextSize(11*scale/scaledDensity);
			FileUtils.styleIcon(((ImageView)root.findViewById(R.id.editor_arrow_btn)));FileUtils.styleIcon(((ImageView)root.findViewById(R.id.editor_add_line)));FileUtils.styleIcon(((ImageView)root.findViewById(R.id.editor_mod_redo)));
			WriteArea wa=(WriteArea)root.findViewById(R.id.editor_hwarea);ltp=(LinearLayout.LayoutParams) wa.getLayoutParams();ltp.width=-1;ltp.height=(int) (222*scale);wa.setLayoutParams(ltp);FrameLayout.LayoutParams flp;
			// The three floating buttons share a 36*scale height and a top margin of -18*scale,
			// exactly half that height. Only editor_togglehw is wider, at 52*scale instead of
			// 40*scale.
			ImageButton ib=(ImageButton)root.findViewById(R.id.editor_togglehw_full);flp=(FrameLayout.LayoutParams) ib.getLayoutParams();flp.width=(int) (40*scale);flp.height=(int) (36*scale);flp.topMargin=(int) (-18*scale);
			ib.setLayoutParams(flp);ib=(ImageButton)root.findViewById(R.id.editor_scrollButton);flp=(FrameLayout.LayoutParams) ib.getLayoutParams();flp.width=(int) (40*scale);flp.height=(int) (36*scale);flp.topMargin=(int) (-18*scale);
			ib.setLayoutParams(flp);ib=(ImageButton)root.findViewById(R.id.editor_togglehw);flp=(FrameLayout.LayoutParams) ib.getLayoutParams();flp.width=(int) (52*scale);flp.height=(int) (36*scale);flp.topMargin=(int) (-18*scale);
			// The scroll container starts shifted 5*scale pixels along x, with y at 0. With scale
			// 3 that is 15 px.
			ib.setLayoutParams(flp);((ScrollFrameLayout)root.findViewById(R.id.editor_iwiso)).scrollTo((int) (scale*5),0);
			ImageView iv=(ImageView)root.findViewById(R.id.editor_helpArrow);lp=iv.getLayoutParams();lp.width=(int) (15*scale);lp.height=(int) (-10*scale);iv.setLayoutParams(lp);
			RelativeLayout rl=(RelativeLayout)root.findViewById(R.id.menuPanel);lp=rl.getLayoutParams();lp.width=-1;lp.height=(int) (62*scale);rl.setLayoutParams(lp);SimpleTextView sbt=(SimpleTextView)root.findViewById(R.id.editor_status);RelativeLayout.LayoutParams rlp=(RelativeLayout.LayoutParams) sbt.getLayoutParams();rlp.width=-1;rlp.height=(int) (20*scale);rlp.bottomMargin=(int) (3*scale);
			// The two stubs and the bottom bar all fill their parent with a 15*scale bottom
			// margin. A ViewStub hands its layout params to the view it later inflates, so these
			// sizes apply to that view too.
			sbt.setLayoutParams(rlp);ViewStub vs=(ViewStub)root.findViewById(R.id.bodyStub);rlp=(RelativeLayout.LayoutParams) vs.getLayoutParams();rlp.width=-1;rlp.height=-1;rlp.bottomMargin=(int) (15*scale);
			vs.setLayoutParams(rlp);vs=(ViewStub)root.findViewById(R.id.editor_side_history);rlp=(RelativeLayout.LayoutParams) vs.getLayoutParams();rlp.width=-1;rlp.height=-1;rlp.bottomMargin=(int) (15*scale);
			vs.setLayoutParams(rlp);tp=(LinearLayout)root.findViewById(R.id.bottomBar);rlp=(RelativeLayout.LayoutParams) tp.getLayoutParams();rlp.width=-1;rlp.height=-1;rlp.bottomMargin=(int) (15*scale);
			tp.setLayoutParams(rlp);AddBtn atn=(AddBtn)root.findViewById(R.id.editor_addbtn);ltp=(LinearLayout.LayoutParams) atn.getLayoutParams();ltp.width=(int) (42*scale);ltp.height=-1;
			// The title gets width 0 and full height with a 15*scale right margin. This method
			// sets no layout weight for it.
			atn.setLayoutParams(ltp);TitleTextView ttv=(TitleTextView)root.findViewById(R.id.editor_title);ltp=(LinearLayout.LayoutParams) ttv.getLayoutParams();ltp.width=0;ltp.height=-1;ltp.rightMargin=(int) (15*scale);
			ttv.setLayoutParams(ltp);MenuScrollView msv=(MenuScrollView)root.findViewById(R.id.editor_menuScroller);ltp=(LinearLayout.LayoutParams) msv.getLayoutParams();ltp.width=-2;ltp.height=-1;ltp.rightMargin=(int) (3*scale);
			msv.setLayoutParams(ltp);iv=(ImageView)root.findViewById(R.id.editor_overflow);ltp=(LinearLayout.LayoutParams) iv.getLayoutParams();ltp.width=(int) (45*scale);ltp.height=-1;iv.setLayoutParams(ltp);
			TextView tv=(TextView)root.findViewById(R.id.editor_position);rlp=(RelativeLayout.LayoutParams) tv.getLayoutParams();rlp.width=-2;rlp.height=-2;rlp.leftMargin=(int) (10*scale);rlp.topMargin=(int) (2*scale);rlp.rightMargin=(int) (10*scale);
			tv.setLayoutParams(rlp);tv.setTextSize(16*scale/scaledDensity);tv=(TextView)root.findViewById(R.id.editor_time);rlp=(RelativeLayout.LayoutParams) tv.getLayoutParams();rlp.width=-2;rlp.height=-2;rlp.leftMargin=(int) (10*scale);rlp.topMargin=(int) (2*scale);rlp.rightMargin=(int) (10*scale);
			// The text box uses 25*scale pixels of text while the editor below uses 22*scale. With
			// scale 2 that is 50 px against 44 px.
			tv.setLayoutParams(rlp);tv.setTextSize(16*scale/scaledDensity);TextBox txb=(TextBox)root.findViewById(R.id.editor_textbox);txb.setTextSize(25*scale/scaledDensity);
			Editor ed=(Editor)root.findViewById(R.id.editor);ed.setPadding((int) (14*scale), 0,(int) (14*scale), 0);ed.setTextSize(22*scale/scaledDensity);
			// The top menu gets a 42*scale top margin and the split action bar stub gets 36*scale.
			// These come from separate constants, so changing one does not move the other.
			Menu2 m=(Menu2)root.findViewById(R.id.editor_menu);flp=(FrameLayout.LayoutParams) m.getLayoutParams();flp.width=-2;flp.height=(int) (39*scale);flp.topMargin=(int) (42*scale);flp.rightMargin=(int) (3*scale);
			m.setLayoutParams(flp);vs=(ViewStub)root.findViewById(R.id.split_action_bar);flp=(FrameLayout.LayoutParams) vs.getLayoutParams();flp.width=-1;flp.height=-2;flp.topMargin=(int) (36*scale);
			// The title popup gets 5*scale side padding, 15*scale top and bottom padding, a
			// 70*scale bottom margin and a minimum size of 45*scale by 32*scale. With scale 2 that
			// minimum is 90 by 64 px.
			vs.setLayoutParams(flp);BorderTextView btv=(BorderTextView)root.findViewById(R.id.showTitle);btv.setPadding((int) (5*scale),(int) (15*scale),(int) (5*scale),(int) (15*scale));flp=(FrameLayout.LayoutParams) btv.getLayoutParams();flp.width=-2;flp.height=-2;flp.bottomMargin=(int) (70*scale);
			btv.setLayoutParams(flp);btv.setTextSize(14*scale/scaledDensity);btv.setMinHeight((int) (32*scale));btv.setMinWidth((int) (45*scale));iv=(ImageView)root.findViewById(R.id.editor_helpArrow2);lp=iv.getLayoutParams();lp.width=(int) (15*scale);lp.height=0;iv.setLayoutParams(lp);
		}
	}
}
