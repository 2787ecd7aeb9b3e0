/*
 * Applies code-side sizes to the form layout when the id is R.layout.libform, and leaves any other
 * layout untouched. It pads the container, gives every label and input the same 16-unit text, and
 * sets margins on the date label and the multiple-choice views. Every lookup assumes the id exists
 * under popupView and that the view sits in a LinearLayout. A missing id gives null and a call on
 * it throws, and a different parent makes the LayoutParams cast throw.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.storage.AppSettings;

public final class FormLayoutAdjuster implements ViewConfigurer {
    @Override
    public final void applyLayout(View popupView,int layoutResId) {
        if (layoutResId == R.layout.libform) {
            LinearLayout form = (LinearLayout)popupView.findViewById(R.id.form);
            form.setPadding((int)(10 * AppSettings.density), (int)(10 * AppSettings.density), (int)(10 * AppSettings.density), (int)(10 * AppSettings.density));
            TextView textinain = (TextView)popupView.findViewById(R.id.textinain);
            // With density 2 and scaledDensity 2.4, this passes about 13.33 sp, which the
            // framework multiplies back by 2.4 to 32 px. The user's font scale is therefore left
            // out of all these text sizes.
            textinain.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
            EditText text = (EditText)popupView.findViewById(R.id.text);
            text.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
            TextView integerinain = (TextView)popupView.findViewById(R.id.integerinain);
            integerinain.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
            EditText integer = (EditText)popupView.findViewById(R.id.integer);
            integer.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
            TextView passwordinain = (TextView)popupView.findViewById(R.id.passwordinain);
            passwordinain.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
            EditText password = (EditText)popupView.findViewById(R.id.password);
            password.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
            TextView dateinain = (TextView)popupView.findViewById(R.id.dateinain);
            LinearLayout.LayoutParams dateinainparam = (LinearLayout.LayoutParams)dateinain.getLayoutParams();
            dateinainparam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            dateinainparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dateinainparam.rightMargin = (int)(10 * AppSettings.density);
            // getLayoutParams hands back the view's own params object, and changing its fields
            // does not request a new layout. Passing it back through setLayoutParams makes the
            // view lay itself out again with the new values.
            dateinain.setLayoutParams(dateinainparam);
            dateinain.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
            TextView date = (TextView)popupView.findViewById(R.id.date);
            date.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
            // The date view stays at least 50 units wide, for example 150 px at density 3, even
            // when it holds little or no text.
            date.setMinWidth((int)(50 * AppSettings.density));
            EditText color = (EditText)popupView.findViewById(R.id.color);
            color.setTextSize(16 * AppSettings.density / AppSettings.scaledDensity);
            TextView multibleinain = (TextView)popupView.findViewById(R.id.multibleinain);
            LinearLayout.LayoutParams multibleinainparam = (LinearLayout.LayoutParams)multibleinain.getLayoutParams();
            multibleinainparam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            multibleinainparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            multibleinainparam.topMargin = (int)(10 * AppSettings.density);
            multibleinainparam.bottomMargin = (int)(10 * AppSettings.density);
            multibleinain.setLayoutParams(multibleinainparam);
            // The multiple-choice heading uses the smaller 13-unit text, unlike the 16-unit text
            // of the other labels.
            multibleinain.setTextSize(13 * AppSettings.density / AppSettings.scaledDensity);
            CheckedTextView multiblecctextview = (CheckedTextView)popupView.findViewById(R.id.multiblecctextview);
            LinearLayout.LayoutParams multiblecctextviewparam = (LinearLayout.LayoutParams)multiblecctextview.getLayoutParams();
            multiblecctextviewparam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            multiblecctextviewparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            multiblecctextviewparam.bottomMargin = (int)(5 * AppSettings.density);
            // Only the layout params of the checked view change; its text size stays as the layout
            // resource defines it.
            multiblecctextview.setLayoutParams(multiblecctextviewparam);
        }
    }
}
