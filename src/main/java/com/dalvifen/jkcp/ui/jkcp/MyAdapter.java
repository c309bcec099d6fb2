/*
 * Adapter for the cuisine list: each row shows the cuisine name and a highlight view that is
 * visible only for the row whose position equals AppContext's intbg. New rows are inflated and
 * given a ViewHolder tag, and recycled rows reuse the holder, so the highlight and text are set
 * again on every getView call.
 */
package com.dalvifen.jkcp.ui.jkcp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.app.AppContext;
import com.dalvifen.jkcp.bean.CuisineList;

import java.util.List;

public class MyAdapter extends BaseAdapter {

	private List<CuisineList> mCuisineList;
	private Context context;
	private AppContext app;
	public MyAdapter(Context context,List<CuisineList> cuisineList){
		this.mCuisineList=cuisineList;
		this.context=context;
		// The context must be an Activity whose Application is an AppContext, or this cast throws
		// ClassCastException.
		app =(AppContext)((Activity) context).getApplication(); //获取应用
	}
	@Override
	public int getCount() {
		// mCuisineList must not be null; an empty list shows no rows.
		return mCuisineList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCuisineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// This fresh holder is kept only for a newly inflated row; a recycled row replaces it with
		// the holder stored in its tag.
		ViewHolder holder=new ViewHolder();
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.item, null);

			holder.textView = (TextView) convertView.findViewById(R.id.textView);
			holder.bg=(TextView) convertView.findViewById(R.id.bg);
			convertView.setTag(holder);

			// Logged only when a new row view is inflated, not when a recycled one is reused.
			Log.i("CuisineMenu", "适配器BG="+app.getIntbg()+";position="+position);

		}else{

			holder=(ViewHolder) convertView.getTag();
		}

		//复用的视图也要刷新选中背景
		if (app.getIntbg()==position) {
			holder.bg.setVisibility(View.VISIBLE);
		}else {
			holder.bg.setVisibility(View.GONE);
		}

		// The row text is the item's cuisine name, taken from the list at this position.
		holder.textView.setText(mCuisineList.get(position).getCuisine());//设置值为列表名

			return convertView;
	}
    class ViewHolder{

		TextView textView;
		TextView bg;
	}

}
