/*
 * Fetches one consult conversation from the server when the screen is created and builds its
 * messages into a vertical panel. onCreate sets the header and back button, then getChat sends a
 * GET whose callback parses a non-empty body into a Chat and hands it to showChat, which inflates
 * one row per message. Empty bodies and failures leave the panel empty, and failures are only
 * logged. onResume and onPause report the screen to the stats service.
 */
package com.dalvifen.jkcp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalvifen.jkcp.R;
import com.dalvifen.jkcp.bean.Chat;
import com.dalvifen.jkcp.bean.ChatList;
import com.dalvifen.jkcz.util.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 营养咨询: shows a consult conversation in order; the asker's messages (speak "ask") on the
 * sending side, the answerer's on the receiving side.
 */
public class ChatActivity extends Activity {

	private LinearLayout mMsgPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chart);
		TextView heard_tv = (TextView) findViewById(R.id.heard_tv);
		heard_tv.setText("营养咨询");
		findViewById(R.id.img_black).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Looked up before getChat runs, because the response callback writes its rows into this
		// panel.
		mMsgPanel = (LinearLayout) findViewById(R.id.chart_msg_panel);
		getChat();
	}

	private void getChat() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://api.recipes.example/Api/Chat/chat/appid/YOUR_APP_ID",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null or empty body is not parsed, so nothing is shown.
						if (responseInfo.result != null && !responseInfo.result.equals("")) {
							showChat(JsonUtil.json2Bean(responseInfo.result, new TypeToken<Chat>() {
							}));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure()");
					}
				});
	}

	private void showChat(Chat chat) {
		if (chat.getChat() == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		for (ChatList msg : chat.getChat()) {
			View item;
			// Comparing from the constant also sends a message with a null speak to the receiving
			// side.
			if ("ask".equals(msg.getSpeak())) {
				// Inflating with the panel as parent but unattached gives the row the panel's
				// layout params; addView below then appends it, so rows keep the response's order.
				item = inflater.inflate(R.layout.send_msg_layout, mMsgPanel, false);
				((TextView) item.findViewById(R.id.send_msg_time)).setText(msg.getDialogue_time());
				((TextView) item.findViewById(R.id.send_nickename)).setText(chat.getAskName());
				((TextView) item.findViewById(R.id.send_msg_content)).setText(msg.getContent());
			} else {
				item = inflater.inflate(R.layout.received_d_msg_layout, mMsgPanel, false);
				((TextView) item.findViewById(R.id.received_msg_time)).setText(msg.getDialogue_time());
				((TextView) item.findViewById(R.id.received_nickename)).setText(chat.getUserName());
				((TextView) item.findViewById(R.id.received_msg_content)).setText(msg.getContent());
			}
			mMsgPanel.addView(item);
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
