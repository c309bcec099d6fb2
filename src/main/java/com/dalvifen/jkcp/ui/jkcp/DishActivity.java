/*
 * Shows one dish. getIntentData reads DISHID from the launching intent and starts a GET for that
 * dish; on a non-empty response the JSON is parsed into a DishStar, kept in resultObj, and
 * showTVdata fills the title, materials, seasoning and introduction. The star button opens
 * StartCookingActivity with the dish's id, but does nothing until resultObj is loaded. onResume
 * and onPause report the screen to StatService.
 */
package com.dalvifen.jkcp.ui.jkcp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.bean.DishStar;
import com.dalvifen.jkcp.bean.DishStarList;
import com.dalvifen.jkcz.util.GlobalUtil;
import com.dalvifen.jkcz.util.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class DishActivity extends Activity  implements View.OnClickListener{

	private Button but_star;
    private String dishID;
	private TextView heard_tv;
	private ImageView img_black;
	private TextView yongliao;//用料
	private TextView tiaoliao;//调料
	private TextView jieshao;//介绍
	private List<DishStarList> mDishStarList;

	/**
	 * Null until a successful response is parsed; onClick tests it so the star button is ignored
	 * before the data arrives.
	 */
	DishStar resultObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dish);
		// getIntentData starts the request before initView looks up the views; the response comes
		// back on a later callback, after onCreate has returned, so the views are set by then.
		getIntentData();
		initView();

	}

	private void initView() {
		but_star = (Button) findViewById(R.id.but_star);
		but_star.setOnClickListener(this);
		heard_tv = (TextView) findViewById(R.id.heard_tv);
		img_black = (ImageView) findViewById(R.id.img_black);
		img_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		yongliao = (TextView) findViewById(R.id.yongliao);
		tiaoliao = (TextView) findViewById(R.id.tiaoliao);
		jieshao = (TextView) findViewById(R.id.jieshao);

	}
	private void getIntentData() {
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with a DISHID string, as FragmentDetail's item click
		// supplies.
		dishID = extras.getString("DISHID");
		getDish();
	}
	private void getDish() {

		// The dish id is appended as the last path segment of the request URL.
		HttpUtils http = new HttpUtils();
		//封装访问服务器路径加参数
		http.send(HttpRequest.HttpMethod.GET, "http://api.recipes.example/Api/Cuisine/int/appid/YOUR_APP_ID/id/" + dishID,

				new RequestCallBack<String>() {

					//请求等待
					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						LogUtils.d("onLoading()");
					}

					//成功获取
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//通过responseInfo的result取得最终结果。
						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {

							resultObj = JsonUtil.json2Bean(responseInfo.result,
									new TypeToken<DishStar>() {
									});

							showTVdata();
						}
					}

					//开始请求
					@Override
					public void onStart() {
						LogUtils.d("onStart()");
					}

					//请求失败
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
					}

				});
	}

	private void showTVdata() {

		// The dish name goes into the shared header text view.
		heard_tv.setText(""+resultObj.getName());
		yongliao.setText(resultObj.getMaterials());
		tiaoliao.setText(resultObj.getSeasoning());
		jieshao.setText(resultObj.getIntroduction());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.but_star:
				//数据尚未加载完成
				if (resultObj == null) {
					break;
				}
				Bundle bundle = new Bundle();
				// The id sent under STARDISH comes from the parsed response, not from the DISHID
				// the screen was opened with.
				bundle.putString("STARDISH", resultObj.getId());

				GlobalUtil.startActivity(DishActivity.this, StartCookingActivity.class, bundle,R.anim.push_left_in,R.anim.push_left_out);

				break;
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
