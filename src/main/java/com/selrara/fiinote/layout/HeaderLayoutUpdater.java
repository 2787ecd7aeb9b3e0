/*
 * For the note_header layout id only, resizes the header text and sets the user header container's
 * width, height and side margins from AppSettings.scale.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/**
 * 多行配置实现 - 头部布局更新器
 */
public final class HeaderLayoutUpdater implements ViewConfigurer {

    @Override
    public void applyLayout(View view, int resourceId) {
        if (resourceId == R.layout.note_header) {
            TextView item = (TextView) view.findViewById(R.id.textView1);
            // Text size is scale*13/scaledDensity sp; for example, scale 2.0 and scaledDensity 2.0
            // give 13 sp, which is drawn at 26 px.
            item.setTextSize(AppSettings.scale * 13f / AppSettings.scaledDensity);

            FrameLayout container = (FrameLayout) view.findViewById(R.id.userHeaderView);
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
            containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            containerParams.height = 0;
            // The margins are truncated toward zero, so scale 1.33 gives (int)13.3 = 13 px on each
            // side.
            containerParams.leftMargin = (int) (10 * AppSettings.scale);
            containerParams.rightMargin = (int) (10 * AppSettings.scale);
            container.setLayoutParams(containerParams);
        }
    }
}
