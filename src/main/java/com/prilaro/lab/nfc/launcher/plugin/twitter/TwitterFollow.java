/*
 * Follows one account on the user's behalf. onCreate builds a TwitterApp from the app's consumer
 * credentials and follows at once when an access token is already stored; otherwise it starts
 * authorize, and the listener calls follow when the login completes. follow reports the service's
 * answer through the shared outcome dialog, which finishes the activity. A failed login shows a
 * toast and finishes instead.
 */
package com.prilaro.lab.nfc.launcher.plugin.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.prilaro.R;
import com.prilaro.lab.nfc.launcher.plugin.twitter.TwitterApp.TwDialogListener;
import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;

import twitter4j.TwitterException;

/**
 * Follows the Twitter account in the "name" extra, signing in first when no session is kept,
 * and shows the outcome in a dialog that finishes the activity when it closes.
 */
public class TwitterFollow extends Activity {

	private TwitterApp mTwitter;
	private String name;
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main3);

		name = getIntent().getStringExtra("name");

		mTwitter = new TwitterApp(this, CONSUMER_KEY, CONSUMER_SECRET);
		// Set before authorize, so a completed login reaches follow and a failed one reaches
		// onError.
		mTwitter.setListener(mTwLoginDialogListener);
		if (mTwitter.hasAccessToken()) {
			follow();
		} else {
			mTwitter.authorize();
		}
	}

	private void follow() {
		try {
			mTwitter.follow(name);
			showOutcome(true, "You're following " + name);
		} catch (TwitterException e) {
			e.printStackTrace();
			// Prefers the error text sent back by the service and falls back to the exception's
			// own message when there is none.
			showOutcome(false, e.isErrorMessageAvailable() ? e.getErrorMessage() : e.getMessage());
		}
	}

	private void showOutcome(boolean success, String description) {
		NFCLauncherPluginUtils.showOutcome(this, R.drawable.twitter_icon48, "Follow", success, description);
	}

	private TwDialogListener mTwLoginDialogListener = new TwDialogListener() {
		public void onComplete(String value) {
			follow();
		}

		public void onError(String value) {
			Log.e("TWITTER", value);
			Toast.makeText(TwitterFollow.this, "Login Failed", Toast.LENGTH_LONG).show();
			finish();
		}
	};
}
