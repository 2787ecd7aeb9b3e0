/*
 * Reacts to the home spinner. Rows 3 and 4 leave the current activity for HomeActivity, clearing
 * the navigation stack first, and row 3 adds a NOTEBOOK extra set to true. Every row hides the
 * keyboard, and other rows do nothing more.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class HomeSelectedListener implements AdapterView.OnItemSelectedListener {
  final LeftMenuPanel5 panel;
  final Activity activity;
  HomeSelectedListener(LeftMenuPanel5 panel, Activity activity) { this.panel = panel; this.activity = activity; }
  @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      FileUtils.hideKeyboard(parent);
      // Both conditions must hold: AppSettings.isHomeOption must accept the position, and it must
      // be row 3 or 4. Rows 0 to 2 never navigate here.
      if (AppSettings.isHomeOption(position) && (position == 3 || position == 4)) {
          // Activities that implement OnLockDismissListener get onDismissed before the activity is
          // left.
          if (activity instanceof OnLockDismissListener) {
              ((OnLockDismissListener) activity).onDismissed();
          }
          NavHelper.clearStack();
          Intent intent = new Intent(activity, HomeActivity.class);
          if (position == 3) {
              intent.putExtra("NOTEBOOK", true);
          }
          activity.startActivity(intent);
          // finish drops this activity so Back does not return to it, and the transition override
          // then sets the animation for this switch.
          activity.finish();
          activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_popup_enter);
      }
  }
  @Override public void onNothingSelected(AdapterView<?> parent) { }
}
