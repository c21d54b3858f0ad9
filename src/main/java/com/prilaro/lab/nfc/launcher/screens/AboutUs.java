/*
 * Shows an information screen with two touchable logos. The top logo returns to HomePage, flagged
 * as in-app navigation. The second logo opens an external web page through an ACTION_VIEW intent.
 * Back leads to InfoScreen, and every hand-over to another screen of the app also finishes this
 * activity.
 */
package com.prilaro.lab.nfc.launcher.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.prilaro.lab.nfc.launcher.R;

public class AboutUs extends Activity {

	 /**
	  * This class is called when user want to see information about the team.
	  */
	 
	 ImageButton btnLogo;
	 ImageButton btnPrilaroLogo;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.nfc_launcher_v2_about_us_screen);
		  btnLogo = (ImageButton)this.findViewById(R.id.button_logo);
		  btnLogo.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 // Navigation fires on touch down, not on release, so the ACTION_UP branch
					 // only swaps the drawable of a screen that is already finishing. Returning
					 // true consumes the gesture, so the rest of it reaches this listener.
					 if (event.getAction() == MotionEvent.ACTION_DOWN) { 
							
							btnLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_logo_nfc_unpressed));
							Intent intent = new Intent(getApplicationContext(), HomePage.class);
							// With this flag set to true, HomePage skips starting its
							// ConectionThread report.
							intent.putExtra("isInAppNavigation", true);
							startActivity(intent);      
							finish(); 
						    return true;
					 }else if(event.getAction() == MotionEvent.ACTION_UP){
						 btnLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_logo_nfc_pressed));
						 return true;
					 }else{
						 return false;
					 }
				}
			});
		  
		  btnPrilaroLogo = (ImageButton)this.findViewById(R.id.imageButton2);
		  btnPrilaroLogo.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) { 
						 // This activity is not finished here, so Back from the browser returns to
						 // this screen.
						 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
						 startActivity(i);
					     return true;
					 }else{
						 return false;
					 }
				}
			});

	 }
	 
	 @Override
	  public void onBackPressed() {
		   // Back is routed to InfoScreen instead of the default back stack, and finish() keeps
		   // this screen off the stack.
		   Intent intent = new Intent(getApplicationContext(), InfoScreen.class);
		   startActivity(intent);  
		   finish();
	  }

}
