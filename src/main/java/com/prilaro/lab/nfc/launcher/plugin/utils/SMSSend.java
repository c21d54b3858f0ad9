/*
 * Hands the SMS to whichever app handles smsto, prefilled from the extras, and finishes without
 * waiting for it.
 */
package com.prilaro.lab.nfc.launcher.plugin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the phone's SMS composer addressed to the "number" extra with the "msg" extra as its
 * text, then finishes. The message is sent by the user from the composer.
 */
public class SMSSend extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();

		try {
			// Uri.fromParts encodes the number, so "+15550100" becomes smsto:%2B15550100. If the
			// start fails, the error is only logged and the activity still finishes.
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", b.getString("number"), null));
			sms.putExtra("sms_body", b.getString("msg"));
			startActivity(sms);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
