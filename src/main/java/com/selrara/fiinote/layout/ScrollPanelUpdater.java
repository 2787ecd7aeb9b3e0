/*
 * For the scroll_panel layout only, offsets the content panel horizontally and gives each of the
 * two gradient images a width of 15×scale and a fixed height; any other id changes nothing.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/**
 * 多行配置实现 - 滚动面板更新器
 */
public final class ScrollPanelUpdater implements ViewConfigurer {

    @Override
    public void applyLayout(View view, int resourceId) {
        if (resourceId == R.layout.scroll_panel) {
            SimpleScrollFrameLayout sv = (SimpleScrollFrameLayout) view.findViewById(R.id.contentPanel);
            // scrollTo sets an absolute offset rather than a relative one, so repeated calls keep
            // it at 5×scale px, for example (int)7.5 = 7 px at scale 1.5.
            sv.scrollTo((int) (AppSettings.scale * 5), 0);

            ImageView img = (ImageView) view.findViewById(R.id.menu_left_gradient);
            ViewGroup.LayoutParams imgParams = img.getLayoutParams();
            imgParams.width = (int) (AppSettings.scale * 15);
            imgParams.height = (int) (AppSettings.scale * -10);
            img.setLayoutParams(imgParams);

            img = (ImageView) view.findViewById(R.id.menu_right_gradient);
            imgParams = img.getLayoutParams();
            imgParams.width = (int) (AppSettings.scale * 15);
            // A height of 0 leaves this image with no height of its own.
            imgParams.height = 0;
            img.setLayoutParams(imgParams);
        }
    }
}
