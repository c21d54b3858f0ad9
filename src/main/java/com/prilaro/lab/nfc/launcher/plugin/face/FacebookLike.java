/*
 * The activity restores any stored session and then forces the Facebook sign-in dialog. Only a
 * completed sign-in saves the session and makes the request() call. showOutcome turns the JSON
 * answer of that call into a success or failure dialog. Subclasses override request(), title and
 * success, and reuse the rest.
 */
package com.prilaro.lab.nfc.launcher.plugin.face;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.prilaro.R;
import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authorizes with Facebook, likes the "url" intent extra and shows the outcome in a dialog.
 * Dismissing or cancelling that dialog finishes the activity. FacebookAddFriend and
 * FacebookOpenPage make their own request the same way.
 */
public class FacebookLike extends Activity {

	Facebook facebook = null;
	String title = "Like Facebook";
	String success = "Like Successful";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// the Graph request below runs on the UI thread
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}

		facebook = new Facebook(FacebookPost.APP_ID);
		// Loads the stored token and expiry; the sign-in dialog is still forced below.
		SessionStore.restore(facebook, this);
		facebook.authorize(this, new String[] { "publish_stream" }, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				SessionStore.save(facebook, FacebookLike.this);
				// request() blocks on the network here, which is why the thread policy above
				// permits it.
				showOutcome(request());
			}

			public void onFacebookError(FacebookError e) {
				showOutcome(false, e.getMessage());
			}

			public void onError(DialogError e) {
				showOutcome(false, e.getMessage());
			}

			public void onCancel() {
				finish();
			}
		});
	}

	/** The Graph request made once signed in; its response is the outcome. */
	String request() {
		Bundle parameters = new Bundle();
		parameters.putString("object", getIntent().getStringExtra("url"));
		return facebook.request("me/og.likes", parameters, "POST");
	}

	/** A response with an "error" object failed; its message is shown. */
	private void showOutcome(String response) {
		String error = null;
		// For example, {"error":{"message":"X"}} shows X as a failure. Any other JSON object
		// counts as a success.
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("error")) {
				error = json.getJSONObject("error").getString("message");
			}
		} catch (JSONException e) {
			// A response that is not a JSON object is shown as it is, as a failure.
			error = response;
		}
		showOutcome(error == null, error == null ? success : error);
	}

	private void showOutcome(boolean success, String description) {
		NFCLauncherPluginUtils.showOutcome(this, R.drawable.facebook_icon48, title, success, description);
	}
}
