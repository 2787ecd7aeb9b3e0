/*
 * Builds the left menu when the activity creates it. It wires each menu view to its click
 * listener. It composes labels whose trailing hint in parentheses is coloured, fills the symbol
 * and shortcut groups from their stores, and sizes and fills the emotion image grid from the files
 * in the emotion directory. The listeners reach the activity, and this menu's typeGroup, through
 * the references given to them.
 */
package com.selrara.fiinote.leftmenu;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ShortcutStore;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.SymbolStore;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.wallet.univer.R;

import java.io.File;

public final class LeftMenu
{
	final FiiNote activity;
	public LeftMenu(final FiiNote activity)
	{
		this.activity = activity;
		// Inside this container, the insert buttons tagged "1", "3", "4" and "5" share one
		// TagInsertListener, which reads the tag to pick what to insert.
		final View v = this.activity.findViewById(R.id.left1);
		
		final TagInsertListener listener = new TagInsertListener(this, activity);
		v.findViewWithTag("1").setOnClickListener(listener);
		v.findViewWithTag("3").setOnClickListener(listener);
		v.findViewWithTag("4").setOnClickListener(listener);
		v.findViewWithTag("5").setOnClickListener(listener);		
		
		this.activity.findViewById(R.id.home).setOnClickListener(new HomeClickListener(this, activity));
		
		SpannableStringBuilder ddl = new SpannableStringBuilder(activity.getString(R.string.list_check) + " (v )");
		// Only the trailing hint is coloured. For a 9-character resource string the text is 14
		// characters long, and the span covers offsets 10 to 14.
		ddl.setSpan(new ForegroundColorSpan(-13388830), ddl.length() - "(v )".length(), ddl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		((TextView)this.activity.findViewById(R.id.list_dropdown)).setText(ddl);
		this.activity.findViewById(R.id.list_dropdown).setOnClickListener(new BulletListListener(this, activity));
		
		this.activity.findViewById(R.id.group_divider).setOnClickListener(new IndentListener(this, activity));
		this.activity.findViewById(R.id.outdent).setOnClickListener(new OutdentListener(this, activity));
		
		this.activity.findViewById(R.id.file).setOnClickListener(new AttachFileListener(this, activity));
		
		this.activity.findViewById(R.id.trash).setOnClickListener(new ClearFormatListener(this, activity));
		
		this.activity.findViewById(R.id.date).setOnClickListener(new OpenWebsiteListener(this, activity));
		
		SpannableStringBuilder numParam = new SpannableStringBuilder(activity.getString(R.string.list_dotted) + " (. )");
		numParam.setSpan(new ForegroundColorSpan(-13388830), numParam.length() - "(. )".length(), numParam.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		((TextView)this.activity.findViewById(R.id.list_item)).setText(numParam);
		this.activity.findViewById(R.id.list_item).setOnClickListener(new NumberListListener(this, activity));
		
		// The numbered-list entry is handled by TableInsertListener, which inserts a
		// NumberingSpan.
		SpannableStringBuilder numParam2 = new SpannableStringBuilder(activity.getString(R.string.list_numbered) + " (1. ;a. ;i. )");
		numParam2.setSpan(new ForegroundColorSpan(-13388830), numParam2.length() - "(1. ;a. ;i. )".length(), numParam2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		((TextView)this.activity.findViewById(R.id.message)).setText(numParam2);
		this.activity.findViewById(R.id.message).setOnClickListener(new TableInsertListener(this, activity));

		// "%1" is replaced first, so the "%2" offset below is measured in the text that already
		// contains the full directory path.
		SpannableStringBuilder content = new SpannableStringBuilder(activity.getString(R.string.emotion_folder_info).replace("%1", StoragePaths.getEmotionDir()));
		SpannableStringBuilder pathC = SpanUtils.toLink(activity.getString(R.string.emotion_folder_hint));
		int idx = TextUtils.indexOf(content, "%2");
		content.replace(idx, idx+2, pathC);
		
		TextView label = (TextView)this.activity.findViewById(R.id.emotion);
		label.setText(content);
		label.setOnClickListener(new HelpClickListener2(this, activity));
		
		String text = activity.getString(R.string.supported_files).replace("%s", activity.getString(R.string.file_types));
		// only the first line is shown until the label is tapped
		int idx2 = text.indexOf('\n');
		if (idx2 == -1) idx2 = 0;
		label = (TextView)this.activity.findViewById(R.id.file_type);
		SpannableStringBuilder suffix1 = SpanUtils.toLink(activity.getString(R.string.more_link));
		label.setText(new SpannableStringBuilder(text.substring(0, idx2)).append(suffix1));
		label.setOnClickListener(new ExpandTextListener(this, label, text));
		
		// typeGroup starts out hidden behind the "more" text; ShowTypesListener swaps them on tap.
		typeGroup = (ArticleTypeViewGroup)activity.findViewById(R.id.more_group);
		TextView more = (TextView)this.activity.findViewById(R.id.more);
		// The symbols are shown as one line joined by two spaces, as built by spaceJoin.
		more.setText(spaceJoin(SymbolStore.getInstance().getSymbols()));
		more.setOnClickListener(new ShowTypesListener(this, activity));
		
		actionGroup = (ArticleTypeViewGroup)activity.findViewById(androidx.loader.R.id.actions);
		// The action group lists the shortcut lines followed by the "+-" item.
		actionGroup.updateItems(getTypeNamesWithAdd());
		
		GridView imagelist = (GridView)activity.findViewById(R.id.image_list);
		File path1 = new File(StoragePaths.getEmotionDir());
		// If the emotion directory neither exists nor can be created, the grid is hidden and the
		// constructor ends here; this is the last step, so nothing else is skipped.
		if (!path1.exists())
			if (!path1.mkdirs())
			{
				imagelist.setVisibility(View.GONE);
				return;
			}
		
		String[] names1 = path1.list();
		// An unlistable or empty folder also hides the grid.
		if (names1 == null || names1.length == 0)
		{
			imagelist.setVisibility(View.GONE);
			return;
		}
		else
		{
			imagelist.setBackgroundColor(activity.dialogController.background.color);
			
			// four images per row, 42dp per row plus 10dp padding
			RelativeLayout.LayoutParams imagelistLp = (RelativeLayout.LayoutParams)imagelist.getLayoutParams();
			// Example: 9 files give (9-1)/4+1 = 3 rows, so the height is 42*3 + 10 = 136 times
			// density, in pixels.
			imagelistLp.height = (int)(42 * AppSettings.density * ((names1.length - 1)/4 + 1) + 10 * AppSettings.density);
			imagelist.setLayoutParams(imagelistLp);
			
			imagelist.setAdapter(new ImageFileAdapter(this, activity, names1));
		}
	}
	
	/**
	 * Joins the characters with two spaces between them; for example {'a','b','c'} becomes "a  b
	 * c". The array must hold at least one element, because array[0] is read without a check.
	 */
	public static String spaceJoin(char[] array)
	{
		StringBuilder superS = new StringBuilder();
		superS.append(array[0]);
		for (int i=1;i<array.length;i++)
			superS.append("  ").append(array[i]);
		return superS.toString();
	}
	
	/**
	 * Returns a new array that holds the shortcut store's lines with "+-" appended; two lines give
	 * an array of length 3.
	 */
	public static String[] getTypeNamesWithAdd()
	{
		String[] origin = ShortcutStore.getInstance().getLines();
		
		String[] t1 = new String[origin.length + 1];
		System.arraycopy(origin, 0, t1, 0, origin.length);
		
		t1[origin.length] = "+-";
		return t1;
	}
	
	/**
	 * The shortcut group, filled once in the constructor.
	 */
	private ArticleTypeViewGroup actionGroup;
	/**
	 * Package-visible so that ShowTypesListener can show it and fill it with symbols.
	 */
	ArticleTypeViewGroup typeGroup;
}
