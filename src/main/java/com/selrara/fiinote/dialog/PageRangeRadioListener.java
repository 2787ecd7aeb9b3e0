/*
 * Enables the two page-number fields only while the selected radio button is something other than
 * "all pages", so a range can only be typed once a range option is chosen.
 */
package com.selrara.fiinote.dialog;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.selrara.fiinote.R;

final class PageRangeRadioListener implements RadioGroup.OnCheckedChangeListener
{
    final EditText textFirst;
    final EditText textSecond;
    final PdfExportDialog owner;
    PageRangeRadioListener(PdfExportDialog o, EditText t1, EditText t2)
    {
        owner = o;
        textFirst = t1;
        textSecond = t2;
    }

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		textFirst.setEnabled(checkedId != R.id.pdf_all_pages);
		textSecond.setEnabled(checkedId != R.id.pdf_all_pages);
	}
}
