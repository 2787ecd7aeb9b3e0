/*
 * Handles a tap on a left-menu entry. It first toggles the side panel of whichever of three host
 * activity types is showing. It then either shares an enterprise web link as text or opens the
 * payment dialog, depending on whether an enterprise name was given when the listener was built.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.BillingDialog;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;

final class EnterpriseClickListener implements View.OnClickListener {
    final LeftMenuPanel3 menu;
    final Activity act;
    final String enterpriseName;
    final boolean useAltDomain;

    EnterpriseClickListener(LeftMenuPanel3 menu, Activity act, String enterpriseName, boolean useAltDomain) {
        this.menu = menu;
        this.act = act;
        this.enterpriseName = enterpriseName;
        this.useAltDomain = useAltDomain;
    }

    @Override
    public final void onClick(View view) {
        // Each host type keeps its panel in a different field; any other activity skips the
        // toggle.
        if(act instanceof FiiNote) {
            ((FiiNote)act).dataCache.togglePanel(true);
        }
        else if(act instanceof BrowserActivity) {
            ((BrowserActivity)act).scrollLayout.togglePanel(true);
        }
        else if(act instanceof CalendarActivity) {
            ((CalendarActivity)act).pageView.togglePanel(true);
        }

        // Only whether the name is null matters; its text never goes into the link.
        if(enterpriseName != null) {
            StringBuilder sb = new StringBuilder();
            // useAltDomain picks one of two hosts; the path after it stays the same.
            String str = useAltDomain ? "www.mirror-site.example" : "www.main-site.example";
            sb.append("https://" + str + "/index.jsp#/enterprise");
            EditorIntentHandler.shareText((Context)act, sb.toString());
            return;
        }

        BillingDialog.showPayment(act, true);
    }
}
