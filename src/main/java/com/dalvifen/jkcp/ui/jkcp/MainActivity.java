package com.dalvifen.jkcp.ui.jkcp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalvifen.jkcp.R;

/**
 * 健康菜谱: the cuisine list beside detail_container, where a tapped cuisine's dishes show.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_healthymenu);
		TextView heard_tv = (TextView) findViewById(R.id.heard_tv);
		heard_tv.setText("健康菜谱");
		findViewById(R.id.img_black).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Added from code: on SDK 35 a <fragment> tag would be taken by the platform, not by
		// support-v4.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.list_container, new FragmentList()).commit();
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
