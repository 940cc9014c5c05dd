/*
 * Shows the access-failure screen with an underlined prompt button. Tapping the button opens the
 * URI held in the access_failure_info2 string resource through an ACTION_VIEW intent, and the back
 * key closes the screen.
 */
package com.allalor.speed.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.allalor.speed.R;

public class AccessFailureActivity extends Activity {

	private Button prompt_button;
	private RelativeLayout appeal_prompt_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.access_failure);
		// initView must run before initListener, because the listener is attached to
		// prompt_button, which is only assigned by findViewById in initView.
		initView();
		initListener();
	}

	private void initView() {

		prompt_button = (Button) findViewById(R.id.prompt_button); // VPN连接异常/申诉指导
		// Draws the button text underlined so it reads as a link.
		prompt_button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		appeal_prompt_content = (RelativeLayout) findViewById(R.id.appeal_prompt_content); // 申诉指导

	}

	private void initListener() {

		prompt_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The string resource is parsed as a URI, and ACTION_VIEW lets the system pick an
				// app to show it.
				Uri uri = Uri.parse(getString(R.string.access_failure_info2));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键

			// The screen finishes when the back key is released, and the event is still passed on
			// to the superclass handler.
			finish();
			break;

		default:
			break;

		}
		return super.onKeyUp(keyCode, event);
	}

}
