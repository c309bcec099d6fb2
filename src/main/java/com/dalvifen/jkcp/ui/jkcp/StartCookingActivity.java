/*
 * Shows one dish's cooking steps. onCreate reads the dish id from the starting intent and calls
 * getSteps, which GETs that dish by id. On a non-empty body the JSON becomes a DishStar: its name
 * fills the header and its step list feeds the inner StepAdapter, one row per step. The header
 * stays blank until then; failures are only logged and leave the list empty.
 */
package com.dalvifen.jkcp.ui.jkcp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.bean.DishStar;
import com.dalvifen.jkcp.bean.DishStarList;
import com.dalvifen.jkcz.util.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * Cooking steps: loads the dish named by the "STARDISH" extra and lists its steps in order.
 */
public class StartCookingActivity extends Activity {

	/**
	 * Kept as a field because the header is written later, in the response callback.
	 */
	private TextView heard_tv;
	private ListView mStepList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_startcook);
		heard_tv = (TextView) findViewById(R.id.heard_tv);
		findViewById(R.id.img_black).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mStepList = (ListView) findViewById(R.id.startcook_list);
		// Expects the starting intent to carry extras holding STARDISH.
		getSteps(getIntent().getExtras().getString("STARDISH"));
	}

	private void getSteps(String dishID) {
		HttpUtils http = new HttpUtils();
		// The id is appended as the last path segment, so an id of 12 makes the URL end in /id/12.
		http.send(HttpRequest.HttpMethod.GET, "http://api.recipes.example/Api/Cuisine/int/appid/YOUR_APP_ID/id/" + dishID,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							DishStar dish = JsonUtil.json2Bean(responseInfo.result, new TypeToken<DishStar>() {
							});
							heard_tv.setText(dish.getName());
							mStepList.setAdapter(new StepAdapter(dish.getList()));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
					}
				});
	}

	/**
	 * A non-static inner class, so getView can use the activity's getLayoutInflater.
	 */
	private class StepAdapter extends BaseAdapter {
		private List<DishStarList> mSteps;

		StepAdapter(List<DishStarList> steps) {
			mSteps = steps;
		}

		@Override
		public int getCount() {
			// A dish without a step list shows no rows.
			return mSteps == null ? 0 : mSteps.size();
		}

		@Override
		public Object getItem(int position) {
			return mSteps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; all three texts are set on every call, so no earlier
			// step's text stays.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_startcook, parent, false);
			}
			DishStarList step = mSteps.get(position);
			((TextView) convertView.findViewById(R.id.titles)).setText(step.getTitles());
			((TextView) convertView.findViewById(R.id.huohou)).setText(step.getHuohou());
			((TextView) convertView.findViewById(R.id.data)).setText(step.getData());
			return convertView;
		}
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
