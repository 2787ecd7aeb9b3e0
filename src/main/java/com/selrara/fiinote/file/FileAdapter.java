/*
 * Renders each FileItem of the folder browser as a list row. Folders are shown bold, underlined
 * and black, and files are gray. Each row also shows the size and last-modified time, read from
 * the file on disk.
 */
package com.selrara.fiinote.file;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.File;

final class FileAdapter extends ArrayAdapter<FileItem> {

	final FileDialog dialog;
    private LayoutInflater it;
    
    public FileAdapter(FileDialog dialog, Context context, FileItem[] layout) {
        super(context, R.layout.file_item, layout);
        this.dialog = dialog;
        it = (LayoutInflater) dialog.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        
        // Reuses the recycled row when the list supplies one; otherwise inflates a fresh row with
        // no parent.
        if (convertView == null) {
            view = it.inflate(R.layout.file_item, null);
        } else {
            view = convertView;
        }
        FileItem file = getItem(position);
        ((TextView)view.findViewById(R.id.textview)).setTypeface(file.directory ? Typeface.DEFAULT_BOLD : null);
        ((TextView)view.findViewById(R.id.textview)).getPaint().setUnderlineText(file.directory);
        ((TextView)view.findViewById(R.id.textview)).setText(file.name);
        ((TextView)view.findViewById(R.id.textview)).setTextColor(file.directory ? Color.BLACK : Color.GRAY);
        // Size and date are read from disk at each bind, so they reflect the file as it is when
        // the row is drawn.
        File f = FileUtils.getFile(file.path);
        ((TextView)view.findViewById(R.id.size)).setText(FileUtils.formatSize(f.length()));
        // Falls back to a fixed month-day-year, 24-hour pattern when no app-wide date format has
        // been set.
        java.text.DateFormat format = AppFormats.dateTimeFormat == null ? new java.text.SimpleDateFormat("MM-dd-yyyy HH:mm")  : AppFormats.dateTimeFormat;
        ((TextView)view.findViewById(R.id.date)).setText(format.format(new java.util.Date(f.lastModified())));
        return view;
    }
}
