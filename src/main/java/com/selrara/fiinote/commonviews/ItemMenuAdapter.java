/*
 * Builds the popup menus used for sharing and importing notes. An instance adapts a fixed list of
 * file-type labels for a PopupList: row 0 is a bar of three icon buttons, each with its own click
 * listener, and every other row shows its label. The static showShareMenu builds a share list
 * whose length depends on the activity and on which apps are installed. Its selections go to
 * MenuItemSelectListener, which must decode the same ordering. The import and export entry points
 * run their tasks through FileUtils.runChecked.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.ArrayList;

public final class ItemMenuAdapter extends BaseAdapter
{
	Activity activity;
	private LayoutInflater inflater;

	/**
	 * Selector of the popup list. The row-0 buttons each get their own copy of it as background.
	 */
	private Drawable selector;
	CharSequence[] labels;
	PopupList popup;

	private MenuItemListener selectListener;

	public ItemMenuAdapter(Activity activity)
	{
		// Created first so it is ready when assigned as the popup's selection callback.
		selectListener = new SubMenuCallback(this);

		this.activity = activity;
		FileUtils.hideKeyboard(activity);
		// Index 0 is null because that row shows icon buttons instead of a label.
		labels = new CharSequence[]{
			null,
			"*.txt",
			"*.pdf",
			"*.jpg;*.png;*.gif;*.bmp",
			"*.notz;*.fpt",
			"*.fne;*.fnb",
			"http://",
			"*.mp3;*.mp4...",
			"*.*",
		};

		// The popup is 180 dp wide. The adapter attaches itself to the list only after the
		// inflater exists, because getView needs it.
		popup = new PopupList(activity, null, -1, (int)(180*AppSettings.density));
		selector = popup.listView.getSelector();
		popup.listContainer = selectListener;

		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		popup.listView.setAdapter(this);
	}
	
	public final void show(View parentView)
	{
		// Anchored to the parent's top-right corner with no offset.
		popup.popup.showAtLocation(parentView, Gravity.RIGHT | Gravity.TOP, 0, 0);
	}
	
	public final int getCount()
	{
		return labels.length;
	}

	public final Object getItem(int position)
	{
		return labelAt(position);
	}

	private CharSequence labelAt(int position)
	{
		// Positions past the end yield null instead of throwing.
		return position >= labels.length ? null : labels[position];
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled, so both branches below set the title and layout1 visibility;
		// otherwise a reused row would keep the other kind's state.
		if(convertView == null)
			convertView = ViewInflater.inflate3(inflater, R.layout.menu_import_item);

		CharSequence label = labelAt(position);
		View title = (View) convertView.findViewById(R.id.title);
		ImageView title1 = (ImageView) convertView.findViewById(R.id.title1);
		View layout1 = (View) convertView.findViewById(R.id.layout1);
		((TextView)convertView.findViewById(R.id.labelLeft)).setText(label);
		ImageView item3 = (ImageView) convertView.findViewById(R.id.item1);
		ImageView item4 = (ImageView) convertView.findViewById(R.id.item2);
		ImageView item5 = (ImageView) convertView.findViewById(R.id.item3);
		
		if(position == 0)
		{
			title.setVisibility(View.INVISIBLE);
			layout1.setVisibility(View.VISIBLE);
			// Each button gets a new drawable from the constant state, so the buttons do not share
			// one drawable's pressed state.
			item3.setBackgroundDrawable(selector.getConstantState().newDrawable());
			item3.setOnClickListener(new FirstItemClickListener(this));
			item4.setBackgroundDrawable(selector.getConstantState().newDrawable());
			item4.setOnClickListener(new SecondItemClickListener(this));
			item5.setBackgroundDrawable(selector.getConstantState().newDrawable());
			item5.setOnClickListener(new ThirdItemClickListener(this));
			
			item3.setImageResource(R.drawable.file_export_ic);
			FileUtils.applyIconStyle(item3);
			item4.setImageResource(R.drawable.file_open_ic);
			FileUtils.applyIconStyle(item4);
			item5.setImageResource(R.drawable.abc_ratingbar_small_material);
			FileUtils.applyIconStyle(item5);
		}
		else
		{
			title.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.INVISIBLE);
			title1.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public static void showShareMenu(final Activity activity, View anchor)
	{
		FileUtils.hideKeyboard(activity);
		// This order fixes the indexes MenuItemSelectListener decodes: share, email and SMS first,
		// then the editor-only clipboard entry and installed-app targets, and save-to-phone last.
		ArrayList items = new ArrayList();
		items.add(activity.getString(R.string.share));
		items.add(activity.getString(R.string.email));
		items.add(activity.getString(R.string.sms));
		if(activity instanceof FiiNote)
		{
			items.add(activity.getString(R.string.clipboard));
			if(FileUtils.isPackageInstalled(activity, "com.facebook.orca"))
			{
				// U+FFFC is the object replacement character; the span over 0..1 draws the
				// Messenger icon in its place.
				SpannableStringBuilder spanned = new SpannableStringBuilder("\uFFFCMessenger");
				Drawable drawable = activity.getResources().getDrawable(R.drawable.fbm_ic);
				spanned.setSpan(new DrawableSpan(drawable, (byte) 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				items.add(spanned);
			}
			if(FileUtils.isPackageInstalled(activity, "com.tencent.mm"))
				items.add(activity.getString(R.string.wechat));
			if(FileUtils.isPackageInstalled(activity, "com.sina.weibo"))
				items.add(activity.getString(R.string.weibo));
			if(FileUtils.isPackageInstalled(activity, "com.tencent.mobileqq"))
				items.add("QQ");
			if(FileUtils.isPackageInstalled(activity, "com.tencent.WBlog"))
				items.add(activity.getString(R.string.tencent_weibo));
		}
		// Always last, which lets the listener recognise it whatever optional items come before
		// it.
		items.add(activity.getString(R.string.save_to_phone));
		// For example, in the browser the list has 4 items; in the editor with none of the
		// optional apps installed it has 5.
		final CharSequence[] item2 = (CharSequence [])items.toArray(new CharSequence[0]);

		PopupList popupList = new PopupList(activity, null, -1, (int)(200*AppSettings.density));
		popupList.listContainer = new MenuItemSelectListener(activity, anchor, item2);
		popupList.listView.setAdapter(new SelectionAdapter(activity, item2, -1, 0, popupList, false));
		// Shown at the anchor's top-right corner, the same placement as the import menu.
		popupList.popup.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, 0);

	}

	public static void showImportMenu(final Activity activity)
	{
		// Both entry points hand their task to FileUtils.runChecked with true, the same way the
		// share handlers start their work.
		FileUtils.runChecked(activity, new ShareNoteRunnable(activity), true);
	}

	public static void showExportMenu(final Activity activity)
	{
		FileUtils.runChecked(activity, new NoteActionTask(activity), true);
	}


}
