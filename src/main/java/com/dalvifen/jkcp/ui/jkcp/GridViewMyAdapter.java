/*
 * Adapts a list of DishList items to a grid whose cells each show one dish's name, reusing
 * recycled cells.
 */
package com.dalvifen.jkcp.ui.jkcp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.bean.DishList;

import java.util.List;

/**
 * The dish grid: one cell a dish, showing its name.
 */
public class GridViewMyAdapter extends BaseAdapter {

	private Context context;
	private List<DishList> mDishList;

	public GridViewMyAdapter(Context context, List<DishList> dishList) {
		this.context = context;
		this.mDishList = dishList;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid, for example before any dishes are set.
		return mDishList == null ? 0 : mDishList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDishList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is; the name is set on every call, so no earlier dish's
		// name stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(mDishList.get(position).getName());
		return convertView;
	}
}
