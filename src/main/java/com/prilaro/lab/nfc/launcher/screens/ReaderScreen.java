/*
 * Reads tags only while this screen is in front. onResume turns on foreground dispatch for
 * text/plain NDEF tags, with a PendingIntent that comes back to this activity, and onPause turns
 * it off. Each tag then arrives through onNewIntent, which forwards a copy to ActionDecision.
 * Leaving through the logo or back always opens HomePage marked as in-app navigation.
 */
package com.prilaro.lab.nfc.launcher.screens;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.prilaro.lab.nfc.launcher.ActionDecision;
import com.prilaro.lab.nfc.launcher.R;

/**
 * Waits for a tag while it is in the foreground and hands each tag to ActionDecision, as the
 * system does for a tag read outside the app. The logo and back lead home.
 */
public class ReaderScreen extends Activity {

	ImageButton btnLogo;
	NfcAdapter adapter;
	PendingIntent pendingIntent;
	IntentFilter[] filters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_launcher_v2_reader_screen);
		adapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP delivers the tag to this running instance through onNewIntent.
		// FLAG_MUTABLE lets the system add the tag extras to the intent.
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			ndef.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
		}
		filters = new IntentFilter[] { ndef };
		btnLogo = (ImageButton) findViewById(R.id.button_logo);
		btnLogo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_logo_nfc_unpressed));
					onBackPressed();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_logo_nfc_pressed));
					return true;
				} else {
					return false;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// NfcAdapter needs dispatch enabled only while the activity is resumed, hence the
			// onResume/onPause pair. A device without NFC has a null adapter and skips both calls.
			adapter.enableForegroundDispatch(this, pendingIntent, filters, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The copy keeps the tag's action, data and extras. Clearing the flags stops SINGLE_TOP
		// from the pending intent from being carried over to ActionDecision.
		Intent tagIntent = new Intent(intent);
		tagIntent.setClass(this, ActionDecision.class);
		tagIntent.setFlags(0);
		startActivity(tagIntent);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(), HomePage.class);
		intent.putExtra("isInAppNavigation", true);
		startActivity(intent);
		finish();
	}
}
