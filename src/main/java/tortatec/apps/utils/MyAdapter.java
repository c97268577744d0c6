/*
 * Feeds a ListView from a list of FileValues, one row per entry, with each row's two text views
 * set to the entry's name and size text. The adapter keeps the list it was given and reads it on
 * every call, so the rows follow whatever that list holds when the ListView next lays out.
 */
package tortatec.apps.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tortatec.apps.quickclean.R;

/**
 * Adapter of the junk list: one row a scanned file, with its name and formatted size.
 */
public class MyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's own list object, not a copy, so getCount and getView always see its current
     * contents.
     */
    private ArrayList<FileValues> fileValues;

    public MyAdapter(Context context, ArrayList<FileValues> mFileValues) {
        inflater = LayoutInflater.from(context);
        fileValues = mFileValues;
    }

    @Override
    public int getCount() {
        return fileValues.size();
    }

    @Override
    public Object getItem(int position) {
        return fileValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay attached to a file when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds file_row's views, so only a null convertView is inflated;
        // false keeps the row out of parent, which the ListView attaches itself.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.file_row, parent, false);
        FileValues value = fileValues.get(position);
        ((TextView) convertView.findViewById(R.id.fileName)).setText(value.fileName);
        ((TextView) convertView.findViewById(R.id.fileSize)).setText(value.fileSize);
        return convertView;
    }
}
