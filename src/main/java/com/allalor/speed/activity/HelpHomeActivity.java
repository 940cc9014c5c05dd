/*
 * Shows the help home layout and waits for its single button; a tap opens MainFragmentActivity and
 * finishes this screen, so Back from the main screen does not return to help.
 */
package com.allalor.speed.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.allalor.speed.R;

public class HelpHomeActivity extends Activity {
	private Button imageButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helphome);

		imageButton = (Button) findViewById(R.id.helphome);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				loadMainUI();
			}
		});
	}

	private void loadMainUI() {
		Intent intent = new Intent(this, MainFragmentActivity.class);
		startActivity(intent);
		this.finish();
	}

}
