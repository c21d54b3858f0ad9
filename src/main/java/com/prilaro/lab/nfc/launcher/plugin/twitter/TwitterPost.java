/*
 * Posts a text message, taken from the launching intent's "msg" extra, to Twitter through
 * TwitterApp and reports the result in a dialog or toast. onCreate builds the TwitterApp with the
 * class's consumer credentials and registers mTwLoginDialogListener. It then posts at once when
 * hasAccessToken reports a token, or otherwise calls authorize so that the listener posts after
 * login. Both posting paths send the outcome to postAsToast, choosing the dialog from the
 * exception message. Each result dialog finishes the activity on OK or on cancel, so one activity
 * serves one post attempt.
 */
package com.prilaro.lab.nfc.launcher.plugin.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaro.R;
import com.prilaro.lab.nfc.launcher.plugin.twitter.TwitterApp.TwDialogListener;

public class TwitterPost extends Activity {

	/**
	 * Shared by onCreate, the login listener and every dialog handler, each of which may clear its
	 * access token.
	 */
	private TwitterApp mTwitter;
	/**
	 * Read once in onCreate and posted again by the listener after login, so it is set before
	 * authorize can run.
	 */
	private String msg;
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	ImageButton btnOK;
	Dialog dialog;
	ImageView imageSocial;
	ImageView imageSuccess;
	TextView textSocial;
	TextView textDescription;

	/**
	 * Selects the branch in postAsToast; only TWITTER_POST and TWITTER_LOGIN have branches there.
	 */
	private enum FROM {
		TWITTER_POST, TWITTER_LOGIN, TWITTER_FOLLOW;
	}

	/**
	 * CANCELLED has no case in postAsToast, so passing it shows nothing.
	 */
	private enum MESSAGE {

		SUCCESS, DUPLICATE, FAILED, CANCELLED;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which Android enforces by
		// throwing if content is already set.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main3);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, since getExtras returns null when there are
		// none; a missing "msg" key leaves msg null.
		msg = extras.getString("msg");

		mTwitter = new TwitterApp(this, CONSUMER_KEY, CONSUMER_SECRET);
		mTwitter.setListener(mTwLoginDialogListener);
		mTwitter.resetAccessToken();
		if (mTwitter.hasAccessToken()) {
			try {
				// Runs on the UI thread inside onCreate; any exception it throws is classified
				// below by its message.
				mTwitter.updateStatus(msg);
				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);

			} catch (Exception e) {

				// Failures whose message contains "duplicate" get the duplicate dialog; any other
				// gets the plain failure dialog.
				if (e.getMessage() != null && e.getMessage().contains("duplicate")){
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
				} else {
					postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
				}
					e.printStackTrace();

				

			}

		} else {
			// The result of authorization comes back through mTwLoginDialogListener, as onComplete
			// or onError.
			mTwitter.authorize();
		}

	}

	/**
	 * For TWITTER_POST, each result fills the same custom_dialog layout with its own icon and
	 * text. For TWITTER_LOGIN, it shows a long toast instead. Any other pairing, such as
	 * TWITTER_POST with CANCELLED, falls through with no effect. Each call overwrites the shared
	 * dialog and view fields.
	 */
	private void postAsToast(FROM post, MESSAGE message) {
		switch (post) {
		case TWITTER_POST:
			switch (message) {
			case SUCCESS:

				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);

				imageSocial = (ImageView) dialog.findViewById(R.id.image_social);
				imageSocial.setImageResource(R.drawable.twitter_icon48);
				textSocial = (TextView) dialog.findViewById(R.id.text_social);
				textSocial.setText("Post");

				imageSuccess = (ImageView) dialog.findViewById(R.id.image_success);
				imageSuccess.setImageResource(R.drawable.success_icon);
				textDescription = (TextView) dialog.findViewById(R.id.text_description);
				textDescription.setText("You've posted with success");

				btnOK = (ImageButton) dialog.findViewById(R.id.button_ok);
				// Acts on ACTION_DOWN rather than a click, and returns true only for that event,
				// so the press alone clears the token, dismisses the dialog and ends the activity.
				btnOK.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean b = false;
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mTwitter.resetAccessToken();
							dialog.dismiss();
							finish();
							b = true;
						}
						return b;
					}

				});

				dialog.show();
				// Registered after show; a back press cancels the dialog and finishes the activity
				// without clearing the access token, unlike the OK button.
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				break;
			case DUPLICATE:

				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);

				imageSocial = (ImageView) dialog.findViewById(R.id.image_social);
				imageSocial.setImageResource(R.drawable.twitter_icon48);
				textSocial = (TextView) dialog.findViewById(R.id.text_social);
				textSocial.setText("Post");

				imageSuccess = (ImageView) dialog.findViewById(R.id.image_success);
				imageSuccess.setImageResource(R.drawable.failed_icon);
				textDescription = (TextView) dialog.findViewById(R.id.text_description);
				textDescription.setText("Posting Failed because of duplicate message...");

				btnOK = (ImageButton) dialog.findViewById(R.id.button_ok);
				btnOK.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean b = false;
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mTwitter.resetAccessToken();
							dialog.dismiss();
							finish();
							b = true;
						}
						return b;
					}

				});

				dialog.show();
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				break;
			case FAILED:
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);

				imageSocial = (ImageView) dialog.findViewById(R.id.image_social);
				imageSocial.setImageResource(R.drawable.twitter_icon48);
				textSocial = (TextView) dialog.findViewById(R.id.text_social);
				textSocial.setText("Post");

				imageSuccess = (ImageView) dialog.findViewById(R.id.image_success);
				imageSuccess.setImageResource(R.drawable.failed_icon);
				textDescription = (TextView) dialog.findViewById(R.id.text_description);
				textDescription.setText("Posting Failed");

				btnOK = (ImageButton) dialog.findViewById(R.id.button_ok);
				btnOK.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean b = false;
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mTwitter.resetAccessToken();
							dialog.dismiss();
							finish();
							b = true;
						}
						return b;
					}

				});

				dialog.show();
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				break;
			}
			break;
		case TWITTER_LOGIN:
			switch (message) {
			case SUCCESS:
				Toast.makeText(this, "Login Successful", Toast.LENGTH_LONG).show();
				break;
			// A failed login clears the token and closes the activity right after the toast is
			// shown.
			case FAILED:
				Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
				mTwitter.resetAccessToken();
				finish();
				break;
			
			}
			break;
		}

	}

	// ------------------------------
	// -- Twitter section
	// ------------------------------
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwDialogListener() {
		// Called when authorization completes; value is not used. It clears the token and then
		// posts msg, with the same duplicate or failed classification as onCreate.
		public void onComplete(String value) {

			mTwitter.resetAccessToken();

			try {
				mTwitter.updateStatus(msg);
				postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS);
				
			} catch (Exception e) {
				
				if(e.getMessage() != null && e.getMessage().contains("duplicate")) {
					postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE);
					
				} else {
					postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED);
				}
				e.printStackTrace();

			}

		}

		@Override
		public void onError(String value) {
			// Shows the login-failure toast, which already clears the token and finishes the
			// activity, and logs value under the tag "TWITTER".
			postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED);
			Log.e("TWITTER", value);
			mTwitter.resetAccessToken();
			finish();
		}
	};

	
	/**
	 * Shows a titleless "Initializing ..." progress dialog before the background step, and
	 * cancelling that dialog finishes the activity. doInBackground returns null, and the progress
	 * and post-execute callbacks have empty bodies, so nothing here dismisses the dialog.
	 */
	class ProgressTask extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(TwitterPost.this);
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pDialog.setMessage("Initializing ...");

			pDialog.show();

			pDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});

		}

		@Override
		protected String doInBackground(String... aurl) {

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String unused) {

		}

	}

}
