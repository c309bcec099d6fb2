/*
 * Feeds a list of Yufanglist items into an Android list view, one row per item showing a picture,
 * a title and a description. Remote pictures load through MyBaseAdapter.showImage. An item with no
 * picture path gets a bundled icon instead. Rows are recycled through a ViewHolder kept in each
 * row's tag.
 */
package com.dalvifen.jkcp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.bean.Yufanglist;

import java.util.List;

/**
 * 预防知识糖尿病列表
 */
public class GCyufangzhishi_List_Adapter extends MyBaseAdapter{
    
    LayoutInflater inflater;
    private Context mContext;
    /**
     * Held by reference and never copied or changed here, so edits the caller makes to this list
     * appear once the view is refreshed.
     */
    private List<Yufanglist> mYufanglist;
    
    public GCyufangzhishi_List_Adapter(Context context,
			List<Yufanglist> yufanglist) {
		super(context);
		this.mContext = context;
		this.mYufanglist=yufanglist;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row from it.
        return  mYufanglist == null ? 0 : mYufanglist.size();
    }

    @Override
    public Yufanglist getItem(int position) {
        return  mYufanglist == null ? null : mYufanglist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only for a fresh row; a recycled row reuses the
        // holder cached in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_yfzslist, null);
            holder.sugary_name = (TextView) convertView.findViewById(R.id.sugary_name);
            holder.Sugary_Introduction = (TextView) convertView.findViewById(R.id.Sugary_Introduction);
            holder.sugary_pic = (ImageView) convertView.findViewById(R.id.sugary_pic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A picture path that is null or only whitespace falls back to the bundled icon. Otherwise
        // the path is appended to a fixed host prefix. The zero width and height make showImage
        // request 300 by 300, and resId 0 gives the default placeholder.
        if(mYufanglist.get(position).getLitpic()!=null && !mYufanglist.get(position).getLitpic().trim().equals("")){
            showImage(holder.sugary_pic, "http://bestapp.example/" + mYufanglist.get(position).getLitpic(), 0, 0, 0, 1);
        }else{
            holder.sugary_pic.setImageResource(R.drawable.icon);
        }
        holder.sugary_name.setText(mYufanglist.get(position).getTitle());
        holder.Sugary_Introduction.setText(mYufanglist.get(position).getDescription());
        return convertView;
    }

    class ViewHolder {
    	TextView sugary_name;
    	TextView Sugary_Introduction;
    	ImageView sugary_pic;
    }
}
