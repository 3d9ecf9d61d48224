/*
 * Adapter for the toolbar's color spinners. Each ColorSpinnerItem sets its own label text and
 * color, both in the closed spinner and in its drop-down.
 */
package com.privatro.weact.othershelper.richtext.toolbar.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each ColorSpinnerItem formatted by the item itself.
 */
public class ColorSpinnerAdapter extends ArrayAdapter<ColorSpinnerItem> {

    public ColorSpinnerAdapter(Context context, List<? extends ColorSpinnerItem> items) {
        super(context, android.R.layout.simple_spinner_item);
        // Items keep the given order, so position p matches index p of the list.
        addAll(items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The base class builds the TextView and fills it from the item's toString; formatNameView
        // then replaces that text and sets the color.
        getItem(position).formatNameView(view);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        getItem(position).formatNameView(view);
        return view;
    }
}
