/*
 * Displays an information screen whose only control is the top logo, which returns to HomePage on
 * touch down with the in-app flag set. Back leads to InfoScreen, and both paths finish this
 * activity.
 */
package com.prilaro.lab.nfc.launcher.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.prilaro.lab.nfc.launcher.R;

public class HowItWorks extends Activity {

	/**
	 * This class is called when user want to see information about the solution.
	 */
	ImageButton btnLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_launcher_v2_how_it_works_screen);
		btnLogo = (ImageButton)this.findViewById(R.id.button_logo);
		btnLogo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Navigating and finishing on ACTION_DOWN means the ACTION_UP branch only swaps
				 // the logo drawable of a closing screen.
				 if (event.getAction() == MotionEvent.ACTION_DOWN) { 
						
						btnLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_logo_nfc_unpressed));
						Intent intent = new Intent(getApplicationContext(), HomePage.class);
						// With this flag set, HomePage does not start its run report.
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
	}
	
	  @Override
	  public void onBackPressed() {
		   // Back goes to InfoScreen instead of following the default back stack, and finish()
		   // keeps this screen off the stack.
		   Intent intent = new Intent(getApplicationContext(), InfoScreen.class);
		   startActivity(intent);  
		   finish();
	  }
}
