/*
 * Applies density-based sizing to a pdf_export_settings view. It pads the top row, gives the
 * WebView a fixed 176 dp height, and stretches the radio group, rows, labels, spinners and check
 * items to the parent's width with small bottom margins. It also sets icon margins and fixes text
 * sizes in dp. Each child is found by id, and its existing LinearLayout.LayoutParams are modified
 * and reassigned, so only width, height and the named margins change.
 */
package com.selrara.fiinote.layout;

import com.wallet.univer.R;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

public final class SettingsPanelBinder implements ViewConfigurer {

	@Override
	public final void applyLayout(View view, int layoutId) {

		if (layoutId == R.layout.pdf_export_settings) {
			
			// Padding is 10 dp on three sides and zero at the bottom; at density 1.5 each padded
			// side gets 15 px.
			LinearLayout root = (LinearLayout) view.findViewById(R.id.pdf_row1);
			root.setPadding((int) (10f * AppSettings.density), (int) (10f * AppSettings.density), (int) (10f * AppSettings.density), 0);
			
			{
				WebView WebViewById = (WebView) view.findViewById(R.id.abc_content_title);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) WebViewById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				// The WebView's height is fixed rather than wrap-content: 176 dp is 352 px at
				// density 2 and exactly 462 px at density 2.625.
				lp.height = (int) (176f * AppSettings.density);
				lp.bottomMargin = (int) (10f * AppSettings.density);
				WebViewById.setLayoutParams(lp);		
				
				RadioGroup RadioGroupById = (RadioGroup) view.findViewById(R.id.pdf_group1);
				lp = (LinearLayout.LayoutParams) RadioGroupById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (10f * AppSettings.density);
				RadioGroupById.setLayoutParams(lp);
				
				LinearLayout LinearLayoutById = (LinearLayout) view.findViewById(R.id.pdf_row3);
				lp = (LinearLayout.LayoutParams) LinearLayoutById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (10f * AppSettings.density);
				LinearLayoutById.setLayoutParams(lp);

				((RadioButton) view.findViewById(R.id.pdf_radio2)).setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);
				((RadioButton) view.findViewById(R.id.pdf_radio1)).setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);

				TextView TextViewById = (TextView) view.findViewById(R.id.pdf_label1);
				// This label gets 5 dp of inner padding on every side instead of margins; its
				// layout params stay as inflated.
				TextViewById.setPadding((int) (5f * AppSettings.density), (int) (5f * AppSettings.density), (int) (5f * AppSettings.density), (int) (5f * AppSettings.density));
				TextViewById.setTextSize(13f * AppSettings.density / AppSettings.scaledDensity);

				LinearLayout LinearLayoutById2 = (LinearLayout) view.findViewById(R.id.pdf_row2);
				lp = (LinearLayout.LayoutParams) LinearLayoutById2.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				// pdf_row2 keeps only a 2 dp bottom margin; at density 0.75 that is 1.5, truncated
				// to 1 px.
				lp.bottomMargin = (int) (2f * AppSettings.density);
				LinearLayoutById2.setLayoutParams(lp);

				TextView TextViewById2 = (TextView) view.findViewById(R.id.pdf_label2);
				lp = (LinearLayout.LayoutParams) TextViewById2.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				// Each of the labels pdf_label2 to pdf_label4 and padded_row gets a 3 dp bottom
				// margin and 14 dp text. Each spinner gets a 10 dp bottom margin, and its text
				// size is left unchanged.
				lp.bottomMargin = (int) (3f * AppSettings.density);
				TextViewById2.setLayoutParams(lp);
				TextViewById2.setTextSize(14f * AppSettings.density / AppSettings.scaledDensity);

				Spinner SpinnerById = (Spinner) view.findViewById(R.id.pdf_spinner2);
				lp = (LinearLayout.LayoutParams) SpinnerById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (10f * AppSettings.density);
				SpinnerById.setLayoutParams(lp);		

				TextView TextViewById3 = (TextView) view.findViewById(R.id.pdf_label3);
				lp = (LinearLayout.LayoutParams) TextViewById3.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (3f * AppSettings.density);
				TextViewById3.setLayoutParams(lp);
				TextViewById3.setTextSize(14f * AppSettings.density / AppSettings.scaledDensity);

				Spinner SpinnerById2 = (Spinner) view.findViewById(R.id.pdf_spinner1);
				lp = (LinearLayout.LayoutParams) SpinnerById2.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (10f * AppSettings.density);
				SpinnerById2.setLayoutParams(lp);	

				TextView TextViewById4 = (TextView) view.findViewById(R.id.pdf_label4);
				lp = (LinearLayout.LayoutParams) TextViewById4.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (3f * AppSettings.density);
				TextViewById4.setLayoutParams(lp);
				TextViewById4.setTextSize(14f * AppSettings.density / AppSettings.scaledDensity);

				Spinner SpinnerById3 = (Spinner) view.findViewById(R.id.pdf_spinner3);
				lp = (LinearLayout.LayoutParams) SpinnerById3.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (10f * AppSettings.density);
				SpinnerById3.setLayoutParams(lp);	

				// The id padded_row is cast to TextView here, while PaddingBinder casts it to
				// LinearLayout for name_confirm_dialog. Each cast is valid only for the layout its
				// method checked.
				TextView TextViewById5 = (TextView) view.findViewById(R.id.padded_row);
				lp = (LinearLayout.LayoutParams) TextViewById5.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (3f * AppSettings.density);
				TextViewById5.setLayoutParams(lp);
				TextViewById5.setTextSize(14f * AppSettings.density / AppSettings.scaledDensity);

				// row_icon is an ImageView in this layout but a LinearLayout in the check-list
				// layouts, so this cast holds only after the pdf_export_settings check above.
				ImageView ImageViewById = (ImageView) view.findViewById(R.id.row_icon);		
				// Each icon is passed to FileUtils.prepareImageView before its layout params are
				// read and changed.
				FileUtils.prepareImageView(ImageViewById);
				lp = (LinearLayout.LayoutParams) ImageViewById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				// The first icon gets 5 dp on its left and the second 10 dp on its right; both are
				// wrap-content in size.
				lp.leftMargin = (int) (5f * AppSettings.density);
				ImageViewById.setLayoutParams(lp);

				ImageView ImageViewById2 = (ImageView) view.findViewById(R.id.pdf_icon1);		
				FileUtils.prepareImageView(ImageViewById2);
				lp = (LinearLayout.LayoutParams) ImageViewById2.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = (int) (10f * AppSettings.density);
				ImageViewById2.setLayoutParams(lp);

				// The check items take 2 dp bottom margins, except pdf_check2, which takes 5 dp.
				// Their text sizes are left as inflated.
				CheckedTextView CheckedTextViewById = (CheckedTextView) view.findViewById(R.id.pdf_check1);
				lp = (LinearLayout.LayoutParams) CheckedTextViewById.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (2f * AppSettings.density);
				CheckedTextViewById.setLayoutParams(lp);

				CheckedTextView CheckedTextViewById2 = (CheckedTextView) view.findViewById(R.id.pdf_check3);
				lp = (LinearLayout.LayoutParams) CheckedTextViewById2.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (2f * AppSettings.density);
				CheckedTextViewById2.setLayoutParams(lp);

				CheckedTextView CheckedTextViewById3 = (CheckedTextView) view.findViewById(R.id.pdf_check2);
				lp = (LinearLayout.LayoutParams) CheckedTextViewById3.getLayoutParams();
				lp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
				lp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = (int) (5f * AppSettings.density);
				CheckedTextViewById3.setLayoutParams(lp);

			}
		}
	}
}
