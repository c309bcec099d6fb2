/*
 * Shows a feedback form with a contact field and a content field and posts both to a server.
 * initView wires the header's back image to finish() and the submit button to a check that the
 * content is not blank; only then does submitFeedback build the parameter map and send it through
 * DataRequest. Both response callbacks only log and show a toast, so the screen stays open whether
 * the post succeeds or fails. onResume and onPause report the screen's visible time to
 * StatService.
 */
package com.dalvifen.jkcp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dalvifen.jkcp.R;
import com.dalvifen.jkcz.net.DataRequest;
import com.dalvifen.jkcz.net.DataRequestListener;
import com.dalvifen.jkcz.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends Activity {

	private EditText mContactEdit = null;
	private EditText mContentEdit = null;
	private Button mSubmitBtn= null;

	private TextView heard_tv;
	private ImageView img_black;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        initView();

		// toggleSoftInput flips the keyboard state, so this opens the keyboard for the content
		// field focused in initView, and hides it if it was already showing.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

	}

	private void initView() {
		heard_tv = (TextView) findViewById(R.id.heard_tv);
		heard_tv.setText("意见反馈");
		img_black = (ImageView) findViewById(R.id.img_black);
		img_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mContactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		mContentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		mContentEdit.requestFocus();
		// The phone input type only changes the keyboard offered; it does not check the text, so
		// any characters typed or pasted are still sent.
		mContactEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		
		mSubmitBtn = (Button) findViewById(R.id.submit_button);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both values are trimmed, so content made only of spaces counts as empty and
				// blocks the post; an empty contact is allowed through.
				String strContent = mContentEdit.getText().toString().trim();
				String strContact = mContactEdit.getText().toString().trim();
				if (strContent.equals("")) {
					Toast.makeText(FeedbackActivity.this, R.string.request_content, Toast.LENGTH_SHORT).show();
					return;
				}
				submitFeedback();
			}
		});

	}

	/**
	 * 提交意见反馈
	 */
	private void submitFeedback() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "YOUR_APP_ID");
		// The fields are read again at send time with the same trim, so the values posted match
		// the ones the click handler checked.
		params.put("phone", mContactEdit.getText().toString().trim());
		params.put("content", mContentEdit.getText().toString().trim());
		// Request code 10002 comes back as requestCode in both callbacks, where it is only logged.
		DataRequest.create(this).setUrl("http://api.recipes.example/Api/Appointment/getAppoin/appid/YOUR_APP_ID").setMethod("post").setRequestCode(10002).setParameters(params).setCallback(new DataRequestListener() {
			@Override
			public void responseSuccess(int status, int requestCode, String result, String url) {
				LogUtils.info("HttpPostActivity", "status:" + status + ", requestCode:" + requestCode + ", result:" + result);
				Toast.makeText(FeedbackActivity.this, "提交成功，谢谢您的宝贵意见，我们们慎重考虑！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void responseFail(int status, int requestCode, String result) {
				LogUtils.info("HttpPostActivity", "status:" + status + ", requestCode:" + requestCode + ", result:" + result);
				Toast.makeText(FeedbackActivity.this, "提交失败，是否有网络连接！", 1000).show();
			}
		}).excute();
	}

	/**
	 * StatService.onResume and onPause must be called as a pair, or the time on this screen is not
	 * counted.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
