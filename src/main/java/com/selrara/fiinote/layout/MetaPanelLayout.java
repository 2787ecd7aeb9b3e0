/*
 * Applies density-scaled sizes to the meta panel. For the pannel_meta id it pads the container 10
 * dp and sets 13 dp text on the id, time and modified-time labels and fields and on the checked
 * button. It also gives the two time labels a 5 dp top margin. Other ids leave the view as it is.
 */
package com.selrara.fiinote.layout;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class MetaPanelLayout implements ViewConfigurer {

    @Override
    public void applyLayout(View panelView, int id) {
        switch (id) {
            case R.layout.pannel_meta:
                // This uses the same chainsExtra id as the chains panel. findViewById searches
                // only this panel's view tree, so it finds this panel's own container.
                LinearLayout pmetaLinear = (LinearLayout) panelView.findViewById(R.id.chainsExtra);
                pmetaLinear.setPadding((int) (10 * AppSettings.density), (int) (10 * AppSettings.density), (int) (10 * AppSettings.density), (int) (10 * AppSettings.density));
                TextView pmetaIdLabel = (TextView) panelView.findViewById(R.id.idLabel);
                // The text size is passed as 13 × density / scaledDensity sp so that, after the sp
                // conversion, it is 13 × density px. At density 2 that is 26 px, and a larger font
                // scale only shrinks the sp value so the result stays 26 px.
                pmetaIdLabel.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
                EditText pmetaId = (EditText) panelView.findViewById(R.id.id);
                pmetaId.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
                TextView pmetaTimeLabel = (TextView) panelView.findViewById(R.id.timeLabel);
                // The params are cast straight to LinearLayout.LayoutParams, so the label's parent
                // must be a LinearLayout. setLayoutParams below reapplies the edited object.
                LinearLayout.LayoutParams pmetaTimeLabelParams = (LinearLayout.LayoutParams) pmetaTimeLabel.getLayoutParams();
                pmetaTimeLabelParams.width = WRAP_CONTENT;
                pmetaTimeLabelParams.height = WRAP_CONTENT;
                pmetaTimeLabelParams.topMargin = (int) (5 * AppSettings.density);
                pmetaTimeLabel.setLayoutParams(pmetaTimeLabelParams);
                pmetaTimeLabel.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
                EditText pmetaTime = (EditText) panelView.findViewById(R.id.time);
                pmetaTime.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
                TextView pmetaModifyTimeLabel = (TextView) panelView.findViewById(R.id.modifyTimeLabel);
                LinearLayout.LayoutParams pmetaModifyTimeLabelParams = (LinearLayout.LayoutParams) pmetaModifyTimeLabel.getLayoutParams();
                pmetaModifyTimeLabelParams.width = WRAP_CONTENT;
                pmetaModifyTimeLabelParams.height = WRAP_CONTENT;
                pmetaModifyTimeLabelParams.topMargin = (int) (5 * AppSettings.density);
                pmetaModifyTimeLabel.setLayoutParams(pmetaModifyTimeLabelParams);
                pmetaModifyTimeLabel.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
                CheckedTextView pmetaButton = (CheckedTextView) panelView.findViewById(R.id.META);
                pmetaButton.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
                break;
        }
    }
}
