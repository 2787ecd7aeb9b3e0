/*
 * Scales the chains panel to the screen density. For that layout id it pads the extra-options
 * container by 10 dp on each side and sets the checked label's text to 13 dp, converted to pixels
 * through AppSettings.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class ChainsPanelLayout implements ViewConfigurer {

    @Override
    public void applyLayout(View panelView, int id) {
        switch (id) {
            case R.layout.pannel_chains:
                LinearLayout pchainsLinear = (LinearLayout) panelView.findViewById(R.id.chainsExtra);
                pchainsLinear.setPadding((int) (10 * AppSettings.density), (int) (10 * AppSettings.density), (int) (10 * AppSettings.density), (int) (10 * AppSettings.density));
                CheckedTextView pchains = (CheckedTextView) panelView.findViewById(R.id.chains);
                // Dividing by scaledDensity cancels the sp scaling that setTextSize applies, so
                // the text ends up at 13 × density px.
                pchains.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
                break;
        }
    }
}
