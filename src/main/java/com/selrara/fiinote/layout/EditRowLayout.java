/*
 * Sets dp-based sizes on the rename row, each value multiplied by AppSettings.density. For the
 * editrow id it pads the root, gives the name input a fixed width, sizes the static row with its
 * icon and caption, and sets text sizes. Other ids do nothing. The input, static row, icon and
 * caption must sit in LinearLayout parents, because their params are cast to
 * LinearLayout.LayoutParams.
 */
package com.selrara.fiinote.layout;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class EditRowLayout implements ViewConfigurer {

    @Override
    public void applyLayout(View panelView, int id) {
        switch (id) {
            case R.layout.editrow:
                LinearLayout erowmain = (LinearLayout) panelView.findViewById(R.id.editrowmain);
                // Only the top and the sides get 10 dp of padding; the bottom padding is 0.
                erowmain.setPadding(
                        (int) (10 * AppSettings.density),
                        (int) (10 * AppSettings.density),
                        (int) (10 * AppSettings.density),
                        (int)(0));

                EditText erowName = (EditText) panelView.findViewById(R.id.renameinput);
                // Passing 16 × density / scaledDensity sp cancels the platform's sp scaling, so
                // the input shows 16 × density px whatever the font scale. At density 3 that is 48
                // px.
                erowName.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
                ViewGroup.LayoutParams erowNameParams = (ViewGroup.LayoutParams) erowName.getLayoutParams();
                ((LinearLayout.LayoutParams) erowNameParams).width = (int) (100 * AppSettings.density);
                ((LinearLayout.LayoutParams) erowNameParams).height = WRAP_CONTENT;
                erowName.setLayoutParams(erowNameParams);

                TextView erowRename = (TextView) panelView.findViewById(R.id.newName);
                erowRename.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);

                LinearLayout erowRenameStatic = (LinearLayout) panelView.findViewById(R.id.rename_renameStatic);
                ViewGroup.LayoutParams erowRenameStaticParams = (ViewGroup.LayoutParams) erowRenameStatic.getLayoutParams();
                ((LinearLayout.LayoutParams) erowRenameStaticParams).width = MATCH_PARENT;
                ((LinearLayout.LayoutParams) erowRenameStaticParams).height = WRAP_CONTENT;
                ((LinearLayout.LayoutParams) erowRenameStaticParams).topMargin = (int) (10 * AppSettings.density);
                erowRenameStatic.setLayoutParams(erowRenameStaticParams);

                ImageView erowHomeImage = (ImageView) panelView.findViewById(R.id.renameStaticImage);
                // applyIconStyle runs before the padding and params below. Any padding or size it
                // sets on the icon is therefore replaced by these lines.
                FileUtils.applyIconStyle(erowHomeImage);
                erowHomeImage.setPadding(
                        (int) 0,
                        (int) 0,
                        (int) (5 * AppSettings.density),
                        (int) 0);
                ViewGroup.LayoutParams erowHomeImageParams = (ViewGroup.LayoutParams) erowHomeImage.getLayoutParams();
                ((LinearLayout.LayoutParams) erowHomeImageParams).width = WRAP_CONTENT;
                ((LinearLayout.LayoutParams) erowHomeImageParams).height = (int) (38 * AppSettings.density);
                erowHomeImage.setLayoutParams(erowHomeImageParams);

                TextView erowHomeText = (TextView) panelView.findViewById(R.id.renameStaticText);
                ViewGroup.LayoutParams erowHomeTextParams = (ViewGroup.LayoutParams) erowHomeText.getLayoutParams();
                ((LinearLayout.LayoutParams) erowHomeTextParams).width = (int) 0;
                ((LinearLayout.LayoutParams) erowHomeTextParams).height = (int) (38 * AppSettings.density);
                erowHomeText.setLayoutParams(erowHomeTextParams);
                erowHomeText.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
                break;
        }
    }
}
