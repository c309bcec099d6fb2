package com.dalvifen.jkcp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalvifen.jkcp.R;

/**
 * Asks whether to leave the app: exitBtn0 closes this and the home screen, exitBtn1 only this.
 */
public class Exit extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		findViewById(R.id.exitBtn0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MainActivity.instance.finish();
			}
		});
		findViewById(R.id.exitBtn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
