/*
 * Supplies the item views for a grid of subscript badges from a fixed table of drawable pairs
 * built in the constructor. Each pair holds the thumbnail drawn in the grid and, at index 1, the
 * resource id that getResourceId returns for the chosen position. The caller marks one position
 * with setSelected. getView then shows a pressed overlay on that item, except for the first (edit)
 * item, which swaps in its own pressed image instead. SimpleAdapter's own data and mapping are
 * passed as null, since getCount and getView are overridden.
 */
package com.alvoria.jiaobiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;

final class SubscriptAdapter extends SimpleAdapter {
	/**
	 * Each entry is {grid thumbnail, second drawable}, and list order is grid position, so
	 * position 0 is the edit item, whose second slot is null.
	 */
	private ArrayList<Integer[]> _list;
	private LayoutInflater _layoutInflater;
	/**
	 * Index of the highlighted item, or -1 for none; -1 matches no position, so nothing shows
	 * pressed at start.
	 */
	private int _selected;
	
	SubscriptAdapter(Context context) {
		super(context, null, 0, null, null);
		_list = new ArrayList<Integer[]>();
		_selected = -1;
		_layoutInflater = LayoutInflater.from(context);

		_list.add(new Integer[] { R.drawable.subscript_edit, null });
		_list.add(new Integer[] { R.drawable.subscript_diamond_s, R.drawable.subscript_diamond });
		_list.add(new Integer[] { R.drawable.subscript_go_s, R.drawable.subscript_go });
		_list.add(new Integer[] { R.drawable.subscript_nihao_s, R.drawable.subscript_nihao });
		_list.add(new Integer[] { R.drawable.subscript_one_s, R.drawable.subscript_one });
		_list.add(new Integer[] { R.drawable.subscript_night_fury_s, R.drawable.subscript_night_fury });
		_list.add(new Integer[] { R.drawable.subscript_hey_s, R.drawable.subscript_hey });
		_list.add(new Integer[] { R.drawable.subscript_gun_s, R.drawable.subscript_gun });
		_list.add(new Integer[] { R.drawable.subscript_ninety_nine_s, R.drawable.subscript_ninety_nine });
		_list.add(new Integer[] { R.drawable.subscript_vip_s, R.drawable.subscript_vip });
		_list.add(new Integer[] { R.drawable.subscript_iloveu_s, R.drawable.subscript_iloveu });
		_list.add(new Integer[] { R.drawable.subscript_xiangni_s, R.drawable.subscript_xiangni });
		_list.add(new Integer[] { R.drawable.subscript_more_s, R.drawable.subscript_more });
		_list.add(new Integer[] { R.drawable.subscript_lip_print_s, R.drawable.subscript_lip_print });
		_list.add(new Integer[] { R.drawable.subscript_honey_s, R.drawable.subscript_honey });
		_list.add(new Integer[] { R.drawable.subscript_mengmengda_s, R.drawable.subscript_mengmengda });
		_list.add(new Integer[] { R.drawable.subscript_whole_life_s, R.drawable.subscript_whole_life });
		_list.add(new Integer[] { R.drawable.subscript_crown_s, R.drawable.subscript_crown });
		_list.add(new Integer[] { R.drawable.subscript_shut_up_s, R.drawable.subscript_shut_up });
		_list.add(new Integer[] { R.drawable.subscript_gaofushuai_s, R.drawable.subscript_gaofushuai });
		_list.add(new Integer[] { R.drawable.subscript_get_rich_s, R.drawable.subscript_get_rich });
		_list.add(new Integer[] { R.drawable.subscript_magnifier_s, R.drawable.subscript_magnifier });
		_list.add(new Integer[] { R.drawable.subscript_baby_s, R.drawable.subscript_baby });
		_list.add(new Integer[] { R.drawable.subscript_baifumei_s, R.drawable.subscript_baifumei });
		_list.add(new Integer[] { R.drawable.subscript_five_two_one_s, R.drawable.subscript_five_two_one });
		_list.add(new Integer[] { R.drawable.subscript_skull_s, R.drawable.subscript_skull });
		_list.add(new Integer[] { R.drawable.subscript_my_god_s, R.drawable.subscript_my_god });
		_list.add(new Integer[] { R.drawable.subscript_aicuoqiong_s, R.drawable.subscript_aicuoqiong });
	}

	/**
	 * Refreshes the grid only when the selection actually changes, so repeated taps on the same
	 * item cause no redraw.
	 */
	void setSelected(int selected) {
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
		// A recycled view keeps the image and overlay state of the item it last showed, so both
		// are set again below on every call.
		View view = convertView;
		if (view == null) {
			view = _layoutInflater.inflate(R.layout.subscript_item, null);
		}
		
		ImageView img = (ImageView) view.findViewById(R.id.imageView);
		// Default thumbnail; for a selected edit item it is replaced just below.
		img.setImageResource(_list.get(position)[0]);

		if (position == _selected) {
			/*
			 * 编辑按钮需要特殊处理
			 */
			if (position == 0) {
				// The edit item gets no overlay and shows its pressed drawable in place of its
				// thumbnail.
				view.findViewById(R.id.pressed).setVisibility(View.INVISIBLE);
				img.setImageResource(R.drawable.subscript_edit_press);
			} else {
				view.findViewById(R.id.pressed).setVisibility(View.VISIBLE);
			}
		} else {
			// Must be cleared explicitly, or a recycled view from the selected item would stay
			// highlighted.
			view.findViewById(R.id.pressed).setVisibility(View.INVISIBLE);
		}

		return view;
	}
	
	/**
	 * Returns the second drawable of the pair; for position 1 that is the diamond image rather
	 * than the _s thumbnail shown in the grid.
	 */
	int getResourceId(int position) {
		return _list.get(position)[1];
	}

}
