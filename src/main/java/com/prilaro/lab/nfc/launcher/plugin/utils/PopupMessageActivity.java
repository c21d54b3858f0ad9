/*
 * Shows one text message on a dialog-styled screen and closes it on OK. The text comes only from
 * the intent's "message" extra.
 */
package com.prilaro.lab.nfc.launcher.plugin.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prilaro.R;

/**
 * Shows the "message" extra, already decoded by ActionParse, with an OK button that closes the
 * screen.
 */
public class PopupMessageActivity extends Activity {
	TextView textMessage;
	Button buttonOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_popup_message);

		textMessage = (TextView) findViewById(R.id.textViewMessage);
		// The intent must carry extras. If the "message" key is missing, the text view is left
		// empty.
		textMessage.setText(getIntent().getExtras().getString("message"));

		buttonOk = (Button) findViewById(R.id.buttonOkMessage);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
