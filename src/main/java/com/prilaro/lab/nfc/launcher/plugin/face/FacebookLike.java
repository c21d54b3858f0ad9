package com.prilaro.lab.nfc.launcher.plugin.face;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.prilaro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authorizes with Facebook, likes the "url" intent extra and shows the outcome in a dialog.
 * Dismissing or cancelling that dialog finishes the activity. FacebookAddFriend and
 * FacebookOpenPage make their own request the same way.
 */
public class FacebookLike extends Activity {

	Facebook facebook = null;
	Dialog dialog;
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
		SessionStore.restore(facebook, this);
		facebook.authorize(this, new String[] { "publish_stream" }, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				SessionStore.save(facebook, FacebookLike.this);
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
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("error")) {
				error = json.getJSONObject("error").getString("message");
			}
		} catch (JSONException e) {
			error = response;
		}
		showOutcome(error == null, error == null ? success : error);
	}

	private void showOutcome(boolean success, String description) {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		((ImageView) dialog.findViewById(R.id.image_social)).setImageResource(R.drawable.facebook_icon48);
		((TextView) dialog.findViewById(R.id.text_social)).setText(title);
		((ImageView) dialog.findViewById(R.id.image_success)).setImageResource(success ? R.drawable.success_icon : R.drawable.failed_icon);
		((TextView) dialog.findViewById(R.id.text_description)).setText(description);
		ImageButton btnOK = (ImageButton) dialog.findViewById(R.id.button_ok);
		btnOK.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent p) {
				if (p.getAction() == MotionEvent.ACTION_DOWN) {
					dialog.dismiss();
					finish();
					return true;
				}
				return false;
			}
		});
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}
}
