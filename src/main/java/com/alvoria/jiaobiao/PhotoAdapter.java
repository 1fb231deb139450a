/*
 * Supplies the cells of a picture picker. The first cell is an add button that asks MainActivity
 * to choose a picture. Every other cell shows a thumbnail drawable, with a pressed overlay on the
 * cell whose position was last passed to setSelected. Each entry pairs the thumbnail's resource id
 * with the id of a second drawable that getResourceId returns for that position. The SimpleAdapter
 * base gets no data; getCount and getView read the entries directly, and getView reuses inflated
 * cells through a ViewHolder kept in each view's tag.
 */
package com.alvoria.jiaobiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;

class PhotoAdapter extends SimpleAdapter {
	/**
	 * Each entry is {thumbnail id, returned id}; entry 0 is the add button, and its second slot is
	 * null.
	 */
	private ArrayList<Integer[]> _list = new ArrayList<Integer[]>();
	/**
	 * Position drawn with the pressed overlay; the start value -1 matches no position, so nothing
	 * is highlighted.
	 */
	private int _selected = -1;
	/**
	 * Kept also for its context, which the add button's listener casts to MainActivity.
	 */
	private LayoutInflater _layoutInflater;

	PhotoAdapter(Context context) {
		// The superclass gets null data, layout and mappings; the overrides below stand in for the
		// parts of it this adapter uses.
		super(context, null, 0, null, null);
		this._layoutInflater = LayoutInflater.from(context);

		// Entry 0 must stay first: getView treats position 0 as the add button and never reads its
		// null second slot.
		_list.add(new Integer[] { R.drawable.photo_add, null });
		// From here on the 103 entries follow the resource numbering, so position n shows xn and
		// returns an; adding an entry grows getCount and moves which positions get bottom padding.
		_list.add(new Integer[] { R.drawable.x1, R.drawable.a1 });
		_list.add(new Integer[] { R.drawable.x2, R.drawable.a2 });
		_list.add(new Integer[] { R.drawable.x3, R.drawable.a3 });
		_list.add(new Integer[] { R.drawable.x4, R.drawable.a4 });
		_list.add(new Integer[] { R.drawable.x5, R.drawable.a5 });
		_list.add(new Integer[] { R.drawable.x6, R.drawable.a6 });
		_list.add(new Integer[] { R.drawable.x7, R.drawable.a7 });
		_list.add(new Integer[] { R.drawable.x8, R.drawable.a8 });
		_list.add(new Integer[] { R.drawable.x9, R.drawable.a9 });
		_list.add(new Integer[] { R.drawable.x10, R.drawable.a10 });
		_list.add(new Integer[] { R.drawable.x11, R.drawable.a11 });
		_list.add(new Integer[] { R.drawable.x12, R.drawable.a12 });
		_list.add(new Integer[] { R.drawable.x13, R.drawable.a13 });
		_list.add(new Integer[] { R.drawable.x14, R.drawable.a14 });
		_list.add(new Integer[] { R.drawable.x15, R.drawable.a15 });
		_list.add(new Integer[] { R.drawable.x16, R.drawable.a16 });
		_list.add(new Integer[] { R.drawable.x17, R.drawable.a17 });
		_list.add(new Integer[] { R.drawable.x18, R.drawable.a18 });
		_list.add(new Integer[] { R.drawable.x19, R.drawable.a19 });
		_list.add(new Integer[] { R.drawable.x20, R.drawable.a20 });
		_list.add(new Integer[] { R.drawable.x21, R.drawable.a21 });
		_list.add(new Integer[] { R.drawable.x22, R.drawable.a22 });
		_list.add(new Integer[] { R.drawable.x23, R.drawable.a23 });
		_list.add(new Integer[] { R.drawable.x24, R.drawable.a24 });
		_list.add(new Integer[] { R.drawable.x25, R.drawable.a25 });
		_list.add(new Integer[] { R.drawable.x26, R.drawable.a26 });
		_list.add(new Integer[] { R.drawable.x27, R.drawable.a27 });
		_list.add(new Integer[] { R.drawable.x28, R.drawable.a28 });
		_list.add(new Integer[] { R.drawable.x29, R.drawable.a29 });
		_list.add(new Integer[] { R.drawable.x30, R.drawable.a30 });
		_list.add(new Integer[] { R.drawable.x31, R.drawable.a31 });
		_list.add(new Integer[] { R.drawable.x32, R.drawable.a32 });
		_list.add(new Integer[] { R.drawable.x33, R.drawable.a33 });
		_list.add(new Integer[] { R.drawable.x34, R.drawable.a34 });
		_list.add(new Integer[] { R.drawable.x35, R.drawable.a35 });
		_list.add(new Integer[] { R.drawable.x36, R.drawable.a36 });
		_list.add(new Integer[] { R.drawable.x37, R.drawable.a37 });
		_list.add(new Integer[] { R.drawable.x38, R.drawable.a38 });
		_list.add(new Integer[] { R.drawable.x39, R.drawable.a39 });
		_list.add(new Integer[] { R.drawable.x40, R.drawable.a40 });
		_list.add(new Integer[] { R.drawable.x41, R.drawable.a41 });
		_list.add(new Integer[] { R.drawable.x42, R.drawable.a42 });
		_list.add(new Integer[] { R.drawable.x43, R.drawable.a43 });
		_list.add(new Integer[] { R.drawable.x44, R.drawable.a44 });
		_list.add(new Integer[] { R.drawable.x45, R.drawable.a45 });
		_list.add(new Integer[] { R.drawable.x46, R.drawable.a46 });
		_list.add(new Integer[] { R.drawable.x47, R.drawable.a47 });
		_list.add(new Integer[] { R.drawable.x48, R.drawable.a48 });
		_list.add(new Integer[] { R.drawable.x49, R.drawable.a49 });
		_list.add(new Integer[] { R.drawable.x50, R.drawable.a50 });
		_list.add(new Integer[] { R.drawable.x51, R.drawable.a51 });
		_list.add(new Integer[] { R.drawable.x52, R.drawable.a52 });
		_list.add(new Integer[] { R.drawable.x53, R.drawable.a53 });
		_list.add(new Integer[] { R.drawable.x54, R.drawable.a54 });
		_list.add(new Integer[] { R.drawable.x55, R.drawable.a55 });
		_list.add(new Integer[] { R.drawable.x56, R.drawable.a56 });
		_list.add(new Integer[] { R.drawable.x57, R.drawable.a57 });
		_list.add(new Integer[] { R.drawable.x58, R.drawable.a58 });
		_list.add(new Integer[] { R.drawable.x59, R.drawable.a59 });
		_list.add(new Integer[] { R.drawable.x60, R.drawable.a60 });
		_list.add(new Integer[] { R.drawable.x61, R.drawable.a61 });
		_list.add(new Integer[] { R.drawable.x62, R.drawable.a62 });
		_list.add(new Integer[] { R.drawable.x63, R.drawable.a63 });
		_list.add(new Integer[] { R.drawable.x64, R.drawable.a64 });
		_list.add(new Integer[] { R.drawable.x65, R.drawable.a65 });
		_list.add(new Integer[] { R.drawable.x66, R.drawable.a66 });
		_list.add(new Integer[] { R.drawable.x67, R.drawable.a67 });
		_list.add(new Integer[] { R.drawable.x68, R.drawable.a68 });
		_list.add(new Integer[] { R.drawable.x69, R.drawable.a69 });
		_list.add(new Integer[] { R.drawable.x70, R.drawable.a70 });
		_list.add(new Integer[] { R.drawable.x71, R.drawable.a71 });
		_list.add(new Integer[] { R.drawable.x72, R.drawable.a72 });
		_list.add(new Integer[] { R.drawable.x73, R.drawable.a73 });
		_list.add(new Integer[] { R.drawable.x74, R.drawable.a74 });
		_list.add(new Integer[] { R.drawable.x75, R.drawable.a75 });
		_list.add(new Integer[] { R.drawable.x76, R.drawable.a76 });
		_list.add(new Integer[] { R.drawable.x77, R.drawable.a77 });
		_list.add(new Integer[] { R.drawable.x78, R.drawable.a78 });
		_list.add(new Integer[] { R.drawable.x79, R.drawable.a79 });
		_list.add(new Integer[] { R.drawable.x80, R.drawable.a80 });
		_list.add(new Integer[] { R.drawable.x81, R.drawable.a81 });
		_list.add(new Integer[] { R.drawable.x82, R.drawable.a82 });
		_list.add(new Integer[] { R.drawable.x83, R.drawable.a83 });
		_list.add(new Integer[] { R.drawable.x84, R.drawable.a84 });
		_list.add(new Integer[] { R.drawable.x85, R.drawable.a85 });
		_list.add(new Integer[] { R.drawable.x86, R.drawable.a86 });
		_list.add(new Integer[] { R.drawable.x87, R.drawable.a87 });
		_list.add(new Integer[] { R.drawable.x88, R.drawable.a88 });
		_list.add(new Integer[] { R.drawable.x89, R.drawable.a89 });
		_list.add(new Integer[] { R.drawable.x90, R.drawable.a90 });
		_list.add(new Integer[] { R.drawable.x91, R.drawable.a91 });
		_list.add(new Integer[] { R.drawable.x92, R.drawable.a92 });
		_list.add(new Integer[] { R.drawable.x93, R.drawable.a93 });
		_list.add(new Integer[] { R.drawable.x94, R.drawable.a94 });
		_list.add(new Integer[] { R.drawable.x95, R.drawable.a95 });
		_list.add(new Integer[] { R.drawable.x96, R.drawable.a96 });
		_list.add(new Integer[] { R.drawable.x97, R.drawable.a97 });
		_list.add(new Integer[] { R.drawable.x98, R.drawable.a98 });
		_list.add(new Integer[] { R.drawable.x99, R.drawable.a99 });
		_list.add(new Integer[] { R.drawable.x100, R.drawable.a100 });
		_list.add(new Integer[] { R.drawable.x101, R.drawable.a101 });
		_list.add(new Integer[] { R.drawable.x102, R.drawable.a102 });
		// Last entry, at position 103, for 104 entries in all.
		_list.add(new Integer[] { R.drawable.x103, R.drawable.a103 });
	}

	void setSelected(int selected) {
		// Redraws only on a real change; passing the current value again does nothing, and -1
		// clears the highlight.
		if (_selected != selected) {
			_selected = selected;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh cell is inflated and its child views are looked up once, then cached in the tag
		// so recycled cells skip findViewById.
		if (convertView == null) {
			convertView = _layoutInflater.inflate(R.layout.photo_item, null);

			viewHolder = new ViewHolder();
			viewHolder.button = convertView.findViewById(R.id.button);
			viewHolder.pressed = convertView.findViewById(R.id.pressed);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			viewHolder.paddingTop = convertView.findViewById(R.id.paddingTop);
			viewHolder.paddingBottom = convertView.findViewById(R.id.paddingBottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both spacers are reset first because a recycled cell keeps whatever visibility its last
		// position set.
		viewHolder.paddingTop.setVisibility(View.GONE);
		viewHolder.paddingBottom.setVisibility(View.GONE);
		// Positions 0 to 3 get the top spacer.
		if (position < 4) {
			viewHolder.paddingTop.setVisibility(View.VISIBLE);
		} else {
			// With 104 items, 104 - position < 3 holds only for positions 102 and 103, the last
			// two items.
			if (getCount() - position < 3) {
				viewHolder.paddingBottom.setVisibility(View.VISIBLE);
			}
		}

		// Position 0 is always the add button; its image and overlay are hidden even when
		// _selected is 0.
		if (position == 0) {
			viewHolder.button.setVisibility(View.VISIBLE);
			viewHolder.pressed.setVisibility(View.INVISIBLE);
			viewHolder.imageView.setVisibility(View.INVISIBLE);
			// A new listener is set each time the cell is bound and replaces any from earlier use;
			// it reaches MainActivity through the inflater's context, which must be that activity.
			viewHolder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MainActivity)_layoutInflater.getContext()).choosePicture();
				}
			});
		} else {
			// Each view the add-button branch changed is set back here, since a cell that showed
			// the button may be reused for a picture.
			viewHolder.button.setVisibility(View.INVISIBLE);
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setImageResource(_list.get(position)[0]);
			// The overlay is shown only on the selected position and hidden otherwise, so a
			// recycled cell doesn't keep an old highlight.
			if (position == _selected) {
				viewHolder.pressed.setVisibility(View.VISIBLE);
			} else {
				viewHolder.pressed.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Returns the entry's second id; position 0 holds null, and unboxing that into int throws
	 * NullPointerException, so valid positions are 1 to 103.
	 */
	int getResourceId(int position) {
		return _list.get(position)[1];
	}

	/**
	 * Child views of one cell, looked up once at inflation; paddingTop and paddingBottom are
	 * spacers toggled by position.
	 */
	class ViewHolder {
		View button;
		View pressed;
		ImageView imageView;
		View paddingTop;
		View paddingBottom;
	}
}
