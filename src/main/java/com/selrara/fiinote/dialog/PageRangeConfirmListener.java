/*
 * Reads the chosen page range when the export dialog's OK button is pressed and starts the
 * conversion with zero-based page indices. Choosing all pages passes -1 as the end index, which
 * the conversion task treats as "up to the last page".
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.selrara.fiinote.R;
import com.selrara.fiinote.util.FileUtils;

final class PageRangeConfirmListener implements android.content.DialogInterface.OnClickListener
{
    final EditText textFirst;
    final EditText textSecond;
    final RadioGroup group;
    final String pdfPath;
    final String outputDir;
    final PdfExportDialog owner;
    PageRangeConfirmListener(PdfExportDialog o, EditText t1, EditText t2, RadioGroup g, String p, String o2)
    {
        owner = o;
        textFirst = t1;
        textSecond = t2;
        group = g;
        pdfPath = p;
        outputDir = o2;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The dialog is closed and both keyboards hidden before the conversion progress dialog
		// appears.
		dialog.dismiss();
		FileUtils.hideKeyboard(textFirst);
        FileUtils.hideKeyboard(textSecond);
		if (group.getCheckedRadioButtonId() == R.id.pdf_all_pages)
			owner.startConversion(pdfPath, outputDir, 0, -1);
		else
		{
			// A field that is empty or not a number keeps the default of page 1.
			int p1 = 1, p2 = 1;
			try
			{
				p1 = Integer.parseInt(textFirst.getText().toString());
			}
			catch (Exception e)
			{
						
			}
					
			try
			{
				p2 = Integer.parseInt(textSecond.getText().toString());
			}
			catch (Exception e)
			{
						
			}
			// An end before the start is raised to the start; for example "5" and "3" become pages
			// 5..5, then indices 4..4.
			if (p1 > p2)
				p2 = p1;
			--p1;
			--p2;
			// Entries of 0 or below are clamped to index 0; for example "0" and an empty field
			// give -1 and 0, which become 0 and 0.
			if (p1 < 0)
				p1 = 0;
			if (p2 < 0)
				p2 = 0;
			owner.startConversion(pdfPath, outputDir, p1, p2);
		}
	}

}
