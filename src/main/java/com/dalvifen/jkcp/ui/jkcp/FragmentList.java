/*
 * Cuisine list pane. onCreateView sends a GET for all cuisines; on a non-empty response the JSON
 * is parsed into a Cuisine and showCuisines binds its list to the ListView through MyAdapter. The
 * selected row is stored in AppContext as intbg, which MyAdapter reads to show the highlight. A
 * tap records the row, rebuilds the adapter so every row redraws, and replaces detail_container
 * with a FragmentDetail for that cuisine, adding it to the back stack only in portrait.
 */
package com.dalvifen.jkcp.ui.jkcp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.app.AppContext;
import com.dalvifen.jkcp.bean.Cuisine;
import com.dalvifen.jkcp.bean.CuisineList;
import com.dalvifen.jkcp.constants.MyConstants;
import com.dalvifen.jkcz.util.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class FragmentList extends Fragment implements MyConstants{

	/**
	 * Replaced with a new MyAdapter on each row tap.
	 */
	private MyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The request starts before the view is inflated; showCuisines finds the list through the
		// activity, so the response must arrive after this view is attached. One that arrives
		// after the fragment has left the activity is dropped; the next onCreateView asks again.
		getCuisines();
		// app is set here, before any row can be tapped, because the click handler in showCuisines
		// writes the selection into it.
		app =(AppContext)getActivity().getApplication(); //获取应用
		view =inflater.inflate(R.layout.fragment_list_layout, container, false);

		return view;
	}

	private Cuisine resultObj;
	private List<CuisineList> mCuisineList;
	private View view;

	private void getCuisines() {

		HttpUtils http = new HttpUtils();
		//封装访问服务器路径加参数
		http.send(HttpRequest.HttpMethod.GET, "http://api.recipes.example/Api/Cuisine/cuisine/appid/YOUR_APP_ID",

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
						//通过ResponseInfo的result取得最终结果。
						if (responseInfo.result != null
								&& !responseInfo.result.equals("") && getActivity() != null) {

							resultObj = JsonUtil.json2Bean(responseInfo.result,
									new TypeToken<Cuisine>() {
									});

							mCuisineList = resultObj.getList();
							showCuisines();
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

	private AppContext app;
	private void showCuisines() {
		// 1.定位到ListView
		final ListView listView=(ListView) getActivity().findViewById(R.id.fragment_list);
		// 2.生成适配器
		adapter= new MyAdapter(getActivity(), mCuisineList);
		// 3.添加适配器
		listView.setAdapter(adapter);

		// 4.添加监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position is stored before the adapter is rebuilt so getView highlights the
				// new row: tapping row 2 sets intbg to 2, row 2's bg view becomes visible and
				// every other row's bg is hidden.
				app.setIntbg(position);//记录点击的position并赋值
				// A new adapter over the same list makes the ListView rebind every visible row, so
				// the old highlight is cleared.
				adapter= new MyAdapter(getActivity(), mCuisineList);
				// 3.添加适配器
				listView.setAdapter(adapter);
				Log.i("CuisineMenu", "设置BG="+app.getIntbg()+";position="+position);


				// 前面的parent是定个在哪个ListView上点击，position是在哪行发生点击事件
				Fragment detailFragment = new FragmentDetail(); // 创建Detail Fragment
				Bundle mBundle = new Bundle();
				// The cuisine id goes under "arg", the key FragmentDetail reads in
				// onActivityCreated.
				mBundle.putString("arg", mCuisineList.get(position).getId());
				detailFragment.setArguments(mBundle);
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager(); // 获取Fragment Manager
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); // 开始Transaction

				// The orientation is read at tap time, so a rotation between taps changes how
				// later taps are recorded.
				Configuration mConfiguration = getActivity().getResources().getConfiguration();
				int ori = mConfiguration.orientation;

				fragmentTransaction.replace(R.id.detail_container,detailFragment); // 放入Detail Fragment
				// In portrait the replace is put on the back stack, so back pops the detail and
				// shows the list again; in landscape it is not recorded, so back does not undo it.
				if (ori == Configuration.ORIENTATION_PORTRAIT) {  // 竖屏
					fragmentTransaction.addToBackStack(null); // 回退到原Fragment
				}
				// commit schedules the transaction; the fragment swap runs later on the main
				// thread, not before this method returns.
				fragmentTransaction.commit(); // Transaction生效
			}
		});
	}


}
