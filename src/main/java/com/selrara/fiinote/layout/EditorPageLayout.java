/*
 * Fits the editor page to the screen density using dp constants times AppSettings.density. For the
 * editorpage id it sets size, margins, padding and text size on the editor, the titles, the home
 * icon, both toolbars, the writing area and the buttons. Each view is found, its params are edited
 * in place and reapplied with setLayoutParams. main_toolbar and main_toolbar2 need LinearLayout
 * parents and the rest need FrameLayout parents; a mismatch throws ClassCastException. Any other
 * id changes nothing.
 */
package com.selrara.fiinote.layout;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.BorderTextView;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.HwToolbar;
import com.selrara.fiinote.wxapi.WriteArea;
import com.wallet.univer.R;

public final class EditorPageLayout implements ViewConfigurer {

    @Override
    public void applyLayout(View view, int id) {
        switch (id) {
            case R.layout.editorpage:
                Editor editor = (Editor) view.findViewById(R.id.editor);
                // The editor is padded 14 dp on the sides and not at all on top or bottom. The 10
                // dp gap above it comes from the margin below, which lies outside the editor's
                // bounds.
                editor.setPadding((int) (14 * AppSettings.density), (int) 0, (int) (14 * AppSettings.density), (int) 0);
                ViewGroup.LayoutParams editorParams = (ViewGroup.LayoutParams) editor.getLayoutParams();
                ((FrameLayout.LayoutParams) editorParams).width = MATCH_PARENT;
                ((FrameLayout.LayoutParams) editorParams).height = MATCH_PARENT;
                ((FrameLayout.LayoutParams) editorParams).topMargin = (int) (10 * AppSettings.density);
                editor.setLayoutParams(editorParams);
                // Dividing by scaledDensity undoes the sp conversion in setTextSize, so the text
                // is 25 × density px at any font scale. At density 2 and scaledDensity 2.4 it
                // passes about 20.83 sp, which is drawn as 50 px.
                editor.setTextSize(25 * AppSettings.density / AppSettings.scaledDensity);

                // The generic findViewById needs no cast here. If the id is missing it returns
                // null, and getLayoutParams then throws NullPointerException.
                TextView showText = view.findViewById(R.id.showTitle2);
                ViewGroup.LayoutParams showTextParams = (ViewGroup.LayoutParams) showText.getLayoutParams();
                ((FrameLayout.LayoutParams) showTextParams).width = WRAP_CONTENT;
                ((FrameLayout.LayoutParams) showTextParams).height = WRAP_CONTENT;
                ((FrameLayout.LayoutParams) showTextParams).leftMargin = (int) (10 * AppSettings.density);
                ((FrameLayout.LayoutParams) showTextParams).topMargin = (int) (2 * AppSettings.density);
                ((FrameLayout.LayoutParams) showTextParams).rightMargin = (int) (10 * AppSettings.density);
                showText.setLayoutParams(showTextParams);
                showText.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);

                ImageView showHome = (ImageView) view.findViewById(R.id.showHome);
                FileUtils.applyIconStyle(showHome);
                ViewGroup.LayoutParams showHomeParams = (ViewGroup.LayoutParams) showHome.getLayoutParams();
                ((FrameLayout.LayoutParams) showHomeParams).width = (int) (55 * AppSettings.density);
                ((FrameLayout.LayoutParams) showHomeParams).height = (int) (55 * AppSettings.density);
                showHome.setLayoutParams(showHomeParams);

                LinearLayout mainLinear = view.findViewById(R.id.main_linear);
                ViewGroup.LayoutParams mainLinearParams = (ViewGroup.LayoutParams) mainLinear.getLayoutParams();
                ((FrameLayout.LayoutParams) mainLinearParams).width = MATCH_PARENT;
                ((FrameLayout.LayoutParams) mainLinearParams).height = (int) (351 * AppSettings.density);
                mainLinear.setLayoutParams(mainLinearParams);

                View mainView = view.findViewById(R.id.main_toolbar);
                ViewGroup.LayoutParams mainViewParams = (ViewGroup.LayoutParams) mainView.getLayoutParams();
                ((LinearLayout.LayoutParams) mainViewParams).width = MATCH_PARENT;
                ((LinearLayout.LayoutParams) mainViewParams).height = (int) (20 * AppSettings.density);
                mainView.setLayoutParams(mainViewParams);

                HwToolbar mainToolbar = view.findViewById(R.id.main_toolbar2);
                ViewGroup.LayoutParams mainToolbarParams = (ViewGroup.LayoutParams) mainToolbar.getLayoutParams();
                ((LinearLayout.LayoutParams) mainToolbarParams).width = MATCH_PARENT;
                ((LinearLayout.LayoutParams) mainToolbarParams).height = (int) (40 * AppSettings.density);
                mainToolbar.setLayoutParams(mainToolbarParams);

                WriteArea mainWrite = view.findViewById(R.id.write);
                ViewGroup.LayoutParams mainWriteParams = (ViewGroup.LayoutParams) mainWrite.getLayoutParams();
                ((FrameLayout.LayoutParams) mainWriteParams).width = MATCH_PARENT;
                ((FrameLayout.LayoutParams) mainWriteParams).height = MATCH_PARENT;
                ((FrameLayout.LayoutParams) mainWriteParams).bottomMargin = (int) (18 * AppSettings.density);
                mainWrite.setLayoutParams(mainWriteParams);

                TextView btnSubmit = view.findViewById(R.id.submit);
                ViewGroup.LayoutParams btnSubmitParams = btnSubmit.getLayoutParams();
                ((FrameLayout.LayoutParams) btnSubmitParams).width = WRAP_CONTENT;
                ((FrameLayout.LayoutParams) btnSubmitParams).height = (int) (36 * AppSettings.density);
                btnSubmit.setLayoutParams(btnSubmitParams);
                btnSubmit.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
                btnSubmit.setMinWidth((int) (60 * AppSettings.density));

                TextView btnNext = view.findViewById(R.id.next);
                ViewGroup.LayoutParams btnNextParams = btnNext.getLayoutParams();
                ((FrameLayout.LayoutParams) btnNextParams).width = WRAP_CONTENT;
                ((FrameLayout.LayoutParams) btnNextParams).height = (int) (36 * AppSettings.density);
                btnNext.setLayoutParams(btnNextParams);
                btnNext.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
                btnNext.setMinWidth((int) (60 * AppSettings.density));

                ImageButton btnMtype = view.findViewById(R.id.mtype);
                ViewGroup.LayoutParams btnMtypeParams = btnMtype.getLayoutParams();
                ((FrameLayout.LayoutParams) btnMtypeParams).width = (int) (60 * AppSettings.density);
                ((FrameLayout.LayoutParams) btnMtypeParams).height = (int) (36 * AppSettings.density);
                btnMtype.setLayoutParams(btnMtypeParams);

                BorderTextView showTitle = view.findViewById(R.id.showTitle);
                // The 15 dp padding top and bottom makes the view at least 30 dp plus one text
                // line tall. That is already above the 32 dp minimum set below once the line is
                // more than 2 dp.
                showTitle.setPadding((int) (5 * AppSettings.density), (int) (15 * AppSettings.density), (int) (5 * AppSettings.density), (int) (15 * AppSettings.density));
                ViewGroup.LayoutParams showTitleParams = (ViewGroup.LayoutParams) showTitle.getLayoutParams();
                ((FrameLayout.LayoutParams) showTitleParams).width = WRAP_CONTENT;
                ((FrameLayout.LayoutParams) showTitleParams).height = WRAP_CONTENT;
                ((FrameLayout.LayoutParams) showTitleParams).bottomMargin = (int) (70 * AppSettings.density);
                showTitle.setLayoutParams(showTitleParams);
                showTitle.setTextSize(14 * AppSettings.density / AppSettings.scaledDensity);
                // Minimum sizes are in px, so they are scaled like the margins. At density 2, 32
                // dp and 45 dp become 64 and 90 px.
                showTitle.setMinHeight((int) (32 * AppSettings.density));
                showTitle.setMinWidth((int) (45 * AppSettings.density));

                break;
        }
    }
}
