/*
 * Shows a list of text items, each with its own image and a check mark, and draws only the item at
 * one chosen position as checked.
 */
package com.obvivio.mobile.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {
	/**
	 * Position drawn checked; a value outside 0 to count-1 checks no row.
	 */
	private int index;
	/**
	 * Image resource ids matched to items by position; must be at least as long as the item array,
	 * or getView throws ArrayIndexOutOfBoundsException.
	 */
	private int[] resourceIds;

    public ImageArrayAdapter(Context context, int textViewResourceId, CharSequence[] objects, int[] resourceIds, int index) {
		super(context, textViewResourceId, objects);
		this.index = index;
		this.resourceIds = resourceIds;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The context is cast to Activity, so the adapter must be built with an Activity. A fresh
		// row is inflated on every call, so no check state carries over from a row shown earlier.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		View view = inflater.inflate(R.layout.radio_list_item, parent, false);

		ImageView imageView = view.findViewById(R.id.image);
		imageView.setImageResource(resourceIds[position]);

		CheckedTextView checkedTextView = view.findViewById(R.id.check);

		checkedTextView.setText(getItem(position));
		if (position == index) {
			checkedTextView.setChecked(true);
		}

		return view;
	}
}
