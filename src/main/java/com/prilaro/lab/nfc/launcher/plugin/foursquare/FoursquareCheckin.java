/*
 * Checks the user in at a venue on Foursquare using the device's current location and shows the
 * outcome in a dialog. onCreate reads the optional "venueId" extra and calls
 * makeFoursquareCheckin. That method creates a FoursquareApp with the client credentials and
 * registers an auth listener before anything else. With a stored access token the check-in runs at
 * once; otherwise authorize() is called, and the listener's onSuccess runs the same location
 * lookup and check-in. A missing location shows a failure outcome, an auth failure only shows a
 * toast, and dismissing the result dialog finishes the activity.
 */
package com.prilaro.lab.nfc.launcher.plugin.foursquare;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaro.R;
import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;

public class FoursquareCheckin extends Activity {

	FoursquareApp mFsqApp;
	Dialog dialog;
	ImageButton btnOK;
	ProgressDialog mProgress;
	/**
	 * Stays null when the launching intent carries no extras or no "venueId" entry; that null is
	 * then passed on to makeCheckin.
	 */
	String venueId = null;
	public static final String CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getExtras() returns null for an intent without extras; the resulting exception is
		// swallowed so the activity still proceeds to the check-in.
		try{
			venueId = getIntent().getExtras().getString("venueId");
		}catch (Exception e) {
		}
		makeFoursquareCheckin(venueId);
	}

	/**
	 * venueId is final because the anonymous listener below captures it for the deferred check-in
	 * after authorization.
	 */
	public void makeFoursquareCheckin(final String venueId){
		// building the paramters/variables to initiate the FoursquareApp with
		mFsqApp = new FoursquareApp(this, CLIENT_ID, CLIENT_SECRET);
		// building the requirements(a FsqAuthListener implementation) to implement the
		// FsqAuthListener object that we need to authorize the user against
		FoursquareApp.FsqAuthListener listener = new FoursquareApp.FsqAuthListener() {

			// Runs after authorization. The checkin happens only when a location is obtained;
			// without one the failure dialog shows.
			public void onSuccess() {
				// The connection toast appears only on this freshly authorized path, not when a
				// token already exists.
				Toast.makeText(FoursquareCheckin.this,
						"Connected as " + mFsqApp.getUserName(), Toast.LENGTH_SHORT).show();
				Location location = null;
				try {
					// A failing location lookup is printed and leaves location null, which leads
					// to the "No location available" outcome.
					location = new NFCLauncherPluginUtils().getLocation(FoursquareCheckin.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(location != null){
					// A non-null return counts as success and is shown as the venue name. For
					// example, Cafe shows You've checked in "Cafe" with the success icon, while
					// null shows "Checkin Failed" with the failure icon.
					String venueNamePosted = mFsqApp.makeCheckin(venueId, location.getLatitude(), location.getLongitude());	

					dialog = new Dialog(FoursquareCheckin.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.custom_dialog);
					ImageView imageSocial = (ImageView) dialog.findViewById(R.id.image_social);
					imageSocial.setImageResource(R.drawable.foursquare_icon48);
					TextView textSocial = (TextView) dialog.findViewById(R.id.text_social);
					textSocial.setText("Checkin");
					ImageView imageSuccess = (ImageView) dialog.findViewById(R.id.image_success);
					imageSuccess.setImageResource(venueNamePosted != null ? R.drawable.success_icon : R.drawable.failed_icon);
					TextView textDescription = (TextView) dialog.findViewById(R.id.text_description);
					textDescription.setText(venueNamePosted != null ? "You've checked in "+ '"' + venueNamePosted+ '"' : "Checkin Failed");
					btnOK =(ImageButton) dialog.findViewById(R.id.button_ok);
					// OK on ACTION_DOWN dismisses the dialog and finishes the activity, consuming
					// the event; other touch actions return false.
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
				} else {
					NFCLauncherPluginUtils.showOutcome(FoursquareCheckin.this, R.drawable.foursquare_icon48, "Checkin", false, "No location available");
				}
			}

			// An authorization failure shows the error only as a short toast; the activity is not
			// finished here.
			public void onFail(String error) {
				Toast.makeText(FoursquareCheckin.this, error, Toast.LENGTH_SHORT)
				.show();
			}
		};

		// set our listener to our FsqAuthListener instance
		mFsqApp.setListener(listener);

		// With a token already present, this runs the same location lookup, check-in and dialog as
		// onSuccess, but without the connection toast.
		if (mFsqApp.hasAccessToken()) {
			Location location = null;
			try {
				location = new NFCLauncherPluginUtils().getLocation(FoursquareCheckin.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(location != null){
				String venueNamePosted = mFsqApp.makeCheckin(venueId, location.getLatitude(), location.getLongitude());	

				dialog = new Dialog(FoursquareCheckin.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);
				ImageView imageSocial = (ImageView) dialog.findViewById(R.id.image_social);
				imageSocial.setImageResource(R.drawable.foursquare_icon48);
				TextView textSocial = (TextView) dialog.findViewById(R.id.text_social);
				textSocial.setText("Checkin");
				ImageView imageSuccess = (ImageView) dialog.findViewById(R.id.image_success);
				imageSuccess.setImageResource(venueNamePosted != null ? R.drawable.success_icon : R.drawable.failed_icon);
				TextView textDescription = (TextView) dialog.findViewById(R.id.text_description);
				textDescription.setText(venueNamePosted != null ? "You've checked in "+ '"' + venueNamePosted+ '"' : "Checkin Failed");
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
				// Cancelling the dialog with the back key also finishes the activity.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
					public void onCancel(DialogInterface dialog) {
						finish();
					}		    
				});
			} else {
				NFCLauncherPluginUtils.showOutcome(FoursquareCheckin.this, R.drawable.foursquare_icon48, "Checkin", false, "No location available");
			}
		} else {
			// if we're not authorized, prompts the authorization dialog
			mFsqApp.authorize();
		}
	}
}
