/*
 * Shows an information menu whose buttons act on the press itself (ACTION_DOWN), while release
 * (ACTION_UP) only swaps the button background. The logo button and the back key both return to
 * HomePage with isInAppNavigation set to true and close this screen. The How it works and About us
 * buttons open their screens and close this one. The terms button opens a PDF in an external
 * viewer and leaves this screen open.
 */
package com.prilaro.lab.nfc.launcher.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.prilaro.lab.nfc.launcher.R;

public class InfoScreen extends Activity{
	ImageButton btnLogo;
	ImageButton howItWorks;
	ImageButton aboutUs;
	ImageButton termsCondition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_launcher_v2_info_screen);

		//Botão de logo
		btnLogo = (ImageButton) findViewById(R.id.button_logo);
		// Navigation runs on ACTION_DOWN, so a touch that slides off the button still navigates.
		// Returning true for both down and up consumes those events.
		btnLogo.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_logo_nfc_unpressed));
					Intent intent = new Intent(getApplicationContext(), HomePage.class);
					intent.putExtra("isInAppNavigation", true);
					startActivity(intent);                                           
					// finish() takes this screen off the back stack, so Back on HomePage does not
					// land here again.
					finish();
					onTouch = true;
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					// When the button is released.
					btnLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_logo_nfc_pressed));
					onTouch = true;
				}
				return onTouch;
			}
		});

		// The three menu buttons use generic layout ids, so which id is which button is set only
		// by these assignments.
		howItWorks = (ImageButton) findViewById(R.id.imageButton2);
		aboutUs = (ImageButton) findViewById(R.id.imageButton3);
		termsCondition = (ImageButton) findViewById(R.id.imageButton4);	


		howItWorks.setOnTouchListener (new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					howItWorks.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_how_it_works_button_unpressed));
					Intent intentHowItWorks = new Intent(getApplicationContext(), HowItWorks.class);
					startActivity(intentHowItWorks);  
					// As with the logo, this screen is closed; returning here means navigating to
					// InfoScreen again.
					finish();
					onTouch = true;
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					// When the button is released.
					howItWorks.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_how_it_works_button_pressed));
					onTouch = true;
				}
				return onTouch;
			}
		});

		aboutUs.setOnTouchListener (new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					aboutUs.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_about_us_button_unpressed));
					Intent intentAboutUs = new Intent(getApplicationContext(), AboutUs.class);
					startActivity(intentAboutUs);  
					finish();
					onTouch = true;
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					// When the button is released.
					aboutUs.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_about_us_button_pressed));
					onTouch = true;

				}
				return onTouch;
			}
		});

		termsCondition.setOnTouchListener (new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					termsCondition.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_terms_and_conditions_button_unpressed));
					// ACTION_VIEW with a web URI hands the PDF to whatever installed app handles
					// it, outside this application.
					Intent intentPortal = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-portal.example/privacy/Terms_and_Conditions_of_use_for_website.pdf"));
					try{
						startActivity(intentPortal);  
					}catch(ActivityNotFoundException ex){}
					onTouch = true;
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					// When the button is released.
					termsCondition.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_terms_and_conditions_button_pressed));
					onTouch = true;

				}
				return onTouch;
			}
		});

	}

	/**
	 * Back always goes to a fresh HomePage rather than to whatever activity was below, matching
	 * the logo button.
	 */
	public void onBackPressed(){
		Intent intent = new Intent(getApplicationContext(), HomePage.class);
		intent.putExtra("isInAppNavigation", true);
		startActivity(intent);   
		finish();
	}  
}
