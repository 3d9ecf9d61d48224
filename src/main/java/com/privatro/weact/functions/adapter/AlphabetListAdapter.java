/*
 * Feeds a ListView from one flat list in which Section rows act as letter headers and Item rows
 * follow them. Each row's class picks its view type and layout. Both layouts show their text in
 * the same TextView id. The list is read in place on every call, so the caller builds it in
 * display order and hands it over with setRows.
 */
package com.privatro.weact.functions.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privatro.weact.R;

import java.util.List;

/**
 * List adapter for an alphabetical list: letter section headers (view type 1) followed by their
 * item rows (view type 0), in the order set by setRows.
 */
public class AlphabetListAdapter extends BaseAdapter {

    /**
     * Common base so headers and items can share one list; the subclass alone decides the view
     * type.
     */
    public static abstract class Row {
    }

    public static final class Section extends Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    public static final class Item extends Row {
        public final String text;

        public Item(String text) {
            this.text = text;
        }
    }

    /**
     * Held by reference. setRows does not refresh the list, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    private List<Row> rows;

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public int getCount() {
        // A null list, before setRows or after setRows(null), shows as empty.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Row getItem(int position) {
        // The position must be within getCount; rows is not null-checked here.
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so the ListView only hands back a convertView of the same type, and a
        // recycled view always has the layout its row needs.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (getItem(position) instanceof Section) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        boolean bSection = getItemViewType(position) == 1;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    bSection ? R.layout.alphabet_list_section : R.layout.alphabet_list_item, parent, false);
        }

        // Both layouts must contain alphabet_list_row_tv, because this lookup runs for each row
        // type.
        TextView textView = (TextView) view.findViewById(R.id.alphabet_list_row_tv);
        Row row = getItem(position);
        // The cast follows the type decided by getItemViewType; a Row subclass other than Section
        // or Item would fail the Item cast.
        if (bSection)
            textView.setText(((Section) row).text);
        else
            textView.setText(((Item) row).text);
        return view;
    }
}
