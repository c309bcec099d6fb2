/*
 * Grid of dishes for one cuisine. onActivityCreated reads the cuisine id from the "arg" argument,
 * finds the grid in the activity, sets this fragment as its item listener and sends a GET for that
 * cuisine's dishes. On a non-empty response the JSON is parsed into a Dish, its list is kept in
 * mDishList and wrapped in a GridViewMyAdapter for the grid. Tapping a cell opens DishActivity
 * with that dish's id under DISHID.
 */
package com.dalvifen.jkcp.ui.jkcp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.bean.Dish;
import com.dalvifen.jkcp.bean.DishList;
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

public class FragmentDetail extends Fragment implements  AdapterView.OnItemClickListener{

	private GridViewMyAdapter adapter;
	/**
	 * Cuisine id from the fragment's arguments, put there by FragmentList under the key "arg".
	 */
	String cuisineID;
	private List<DishList> mDishList;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_detail_layout, container, false);
	}

	private void getDishes() {

		HttpUtils http = new HttpUtils();
		//封装访问服务器路径加参数
		http.send(HttpRequest.HttpMethod.GET, "http://api.recipes.example/Api/Cuisine/menu/appid/YOUR_APP_ID/id/"+cuisineID,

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

							// A null or empty body skips this block, and a failure is only logged,
							// so the grid keeps no adapter and shows nothing.
							Dish resultObj = JsonUtil.json2Bean(responseInfo.result,
									new TypeToken<Dish>() {
									});

							mDishList = resultObj.getList();
							adapter = new GridViewMyAdapter(getActivity(), mDishList);
							// gridView is assigned in onActivityCreated before the request is
							// sent, so it is set here.
							gridView.setAdapter(adapter);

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



	GridView gridView;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		cuisineID = getArguments().getString("arg");
		// The grid is looked up through the activity rather than the fragment's own view, so
		// R.id.fragment_detail must be in the activity's hierarchy here; by onActivityCreated the
		// view from onCreateView is attached.
		gridView=(GridView) getActivity().findViewById(R.id.fragment_detail);
		gridView.setOnItemClickListener(this);
		getDishes();

	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// position indexes mDishList, the same list the grid's adapter was built from; taps can
		// only happen once the adapter is set, so the list is filled by then.
		bundle.putString("DISHID", mDishList.get(position).getId());
		GlobalUtil.startActivity(getActivity(), DishActivity.class, bundle,R.anim.push_left_in,R.anim.push_left_out);
	}



}
