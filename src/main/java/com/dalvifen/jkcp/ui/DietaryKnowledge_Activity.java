/*
 * Loads the diet-knowledge articles once when the screen is created and shows them in a ListView.
 * getKnowledge sends a GET; on a non-empty body the JSON is parsed into a YuFangZhiShi, and its
 * list is handed to a GCyufangzhishi_List_Adapter set on the ListView. Until then, or after a
 * failure, which is only logged, the list stays empty.
 */
package com.dalvifen.jkcp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.adapter.GCyufangzhishi_List_Adapter;
import com.dalvifen.jkcp.bean.YuFangZhiShi;
import com.dalvifen.jkcz.util.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 饮食知识: lists the server's articles, each with its thumbnail, title and description.
 */
public class DietaryKnowledge_Activity extends Activity {

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab_yinshiquwen);
		TextView heard_tv = (TextView) findViewById(R.id.heard_tv);
		heard_tv.setText("饮食知识");
		findViewById(R.id.img_black).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Found before the request is sent, since the callback sets its adapter.
		mListView = (ListView) findViewById(R.id.ysqw_list);
		getKnowledge();
	}

	private void getKnowledge() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://api.recipes.example/Api/Knowledge/list/appid/YOUR_APP_ID",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null or empty body leaves the list without an adapter.
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							YuFangZhiShi resultObj = JsonUtil.json2Bean(responseInfo.result,
									new TypeToken<YuFangZhiShi>() {
									});
							// The activity serves as the adapter's context; a later success would
							// replace this adapter with a new one.
							mListView.setAdapter(new GCyufangzhishi_List_Adapter(DietaryKnowledge_Activity.this,
									resultObj.getList()));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
					}
				});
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
