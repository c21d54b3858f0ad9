/*
 * Posts a text message, taken from the launching intent's "msg" extra, to the signed-in user's
 * Facebook feed and reports the result in a dialog. onCreate restores any saved session, registers
 * session listeners, then always starts a dialog-based authorization. The authorization's
 * onComplete raises the login event for the registered listeners and then calls postFacebook.
 * postFacebook sends the feed request through the shared Facebook instance and fills the
 * custom_dialog layout as success or failure. Authorization errors show a failure outcome instead,
 * a cancelled login just finishes, and closing either result dialog finishes the activity.
 */
package com.prilaro.lab.nfc.launcher.plugin.face;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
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
import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FacebookPost extends Activity {

	/**
	 * Created in onCreate and shared by the authorization callbacks, postFacebook and
	 * onActivityResult; null before onCreate runs.
	 */
	Facebook facebook = null;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Permission names passed together as one list to facebook.authorize in onCreate.
	 */
	private static final String[] PERMS = new String[]{
		//to obtain user relationship list
		"user_relationship_details",			
		//user information
		"user_religion_politics",
		"user_work_history",
		"user_relationships",
		"user_interests",
		"user_likes",
		"user_location",
		"user_hometown",
		"user_education_history",
		"user_activities",
		//to obtain privilege user news feed
		"read_stream",
		//to allow user post news feed to a feed page
		"publish_stream",
		//to allow user manage a secondary page
		"manage_pages",
		//friends information
		"friends_likes",
		"friends_about_me",
		"friends_birthday",
		"friends_location",
		"friends_website",
		//interact with friends data while not having the accessToken
		"offline_access"	
	};

	static String accessToken;
	Dialog dialog;
	/**
	 * Text posted as the feed message; read from the "msg" intent extra in onCreate.
	 */
	String msg;
	TextView textSocial, textDescription;
	ImageButton btnOK;
	ImageView imageSuccess, imageSocial;
	
	private SessionListener mSessionListener = new SessionListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features are requested before any content is set, as the platform requires.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		msg = getIntent().getExtras().getString("msg");
		
		// network calls below run on the UI thread
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		facebook = new Facebook(APP_ID);

		// Both listeners are added before onLoginSuccess is raised below, once signed in.
		SessionEvents.addAuthListener(mSessionListener);
		// Loads a previously saved session into facebook; runs after SessionListener is registered
		// and before authorize is called.
		SessionStore.restore(facebook, this);
		SessionEvents.addAuthListener(new SampleAuthListener());
		//authorize for app
		facebook.authorize(this, PERMS, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
			// The login event is raised before posting, so listeners such as SessionListener run
			// before the request is sent.
			public void onComplete(Bundle values) {
				SessionEvents.onLoginSuccess();
				try {
					//post to default feed page
					postFacebook();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFacebookError(FacebookError e) {
				// The SDK's error message becomes the failure text of the shared outcome dialog.
				NFCLauncherPluginUtils.showOutcome(FacebookPost.this, R.drawable.facebook_icon48, "Post Facebook", false, e.getMessage());
			}

			public void onError(DialogError e) {
				NFCLauncherPluginUtils.showOutcome(FacebookPost.this, R.drawable.facebook_icon48, "Post Facebook", false, e.getMessage());
			}

			// A cancelled login closes the activity without showing any dialog.
			public void onCancel() {
				finish();
			}
		});
	}

	/**
	 * Saves the session through SessionStore whenever a login event succeeds; failures are
	 * ignored.
	 */
	private class SessionListener implements SessionEvents.AuthListener {
		public void onAuthSucceed() {
			SessionStore.save(facebook, FacebookPost.this);
		}

		public void onAuthFail(String error) {
		}

	}

	/**
	 * Registered in onCreate; both callbacks do nothing.
	 */
	public class SampleAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
		}

		public void onAuthFail(String error) {
		}
	}

	/**
	 * Sends msg to me/feed and builds the result dialog. Success requires a response that is
	 * non-empty, is not "false" and does not contain "error". For example, a JSON object with an
	 * id gives "Post Successful", while "false" gives the failure icon with an empty description
	 * because error stays "".
	 */
	private void postFacebook() throws Exception{
		Log.d("Tests", "Testing graph API wall post");
		Object jsonObj = null;
		String error = "";
		try {
			facebook.request("me");
			Bundle parameters = new Bundle();
			parameters.putString("message", msg);
			String response = facebook.request("me/feed", parameters, "POST");    
			// A plain value such as false is no object; it gets the failure dialog below.
			jsonObj = new JSONTokener(response).nextValue();	
			// For an error body, the nested error.message string becomes the failure text shown in
			// the dialog.
			if(response.contains("error")){
				//obtain the error message
				JSONObject jsonErrorObj = ((JSONObject) jsonObj).getJSONObject("error");
				error =jsonErrorObj.getString("message");
			}
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);
			Log.i("FacebookPost", response);
			if(response != null && !response.equals("") && !response.equals("false") && !response.contains("error")){
				imageSocial = (ImageView) dialog.findViewById(R.id.image_social);
				imageSocial.setImageResource(R.drawable.facebook_icon48);
				textSocial = (TextView) dialog.findViewById(R.id.text_social);
				textSocial.setText("Post Facebook");
				imageSuccess = (ImageView) dialog.findViewById(R.id.image_success);
				imageSuccess.setImageResource(R.drawable.success_icon);
				textDescription = (TextView) dialog.findViewById(R.id.text_description);
				textDescription.setText("Post Successful");
				btnOK =(ImageButton) dialog.findViewById(R.id.button_ok);
				// Pressing OK (ACTION_DOWN) dismisses the dialog and finishes the activity;
				// returning true consumes that event, and other actions are left unhandled.
				btnOK.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent p) {
						// when touched
						if(p.getAction() == MotionEvent.ACTION_DOWN){
							dialog.dismiss();
							finish();
							return true;
						}
						return false;
					}
				});
				dialog.show();
				// Cancelling the dialog with the back key also finishes the activity.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}		    
				});		    
			}else{
				imageSocial = (ImageView) dialog.findViewById(R.id.image_social);
				imageSocial.setImageResource(R.drawable.facebook_icon48);
				textSocial = (TextView) dialog.findViewById(R.id.text_social);
				textSocial.setText("Post Facebook");
				imageSuccess = (ImageView) dialog.findViewById(R.id.image_success);
				imageSuccess.setImageResource(R.drawable.failed_icon);
				textDescription = (TextView) dialog.findViewById(R.id.text_description);
				textDescription.setText(error);
				btnOK =(ImageButton) dialog.findViewById(R.id.button_ok);
				btnOK.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent p) {
						// when touched
						if(p.getAction() == MotionEvent.ACTION_DOWN){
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes every activity result to the SDK's authorizeCallback so an authorization started from
	 * this activity can complete.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook.authorizeCallback(requestCode, resultCode, data);
	}    
}
