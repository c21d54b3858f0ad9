/*
 * Serves as the main menu. It reads whether another screen of this app opened it, and it reports
 * an app-run event with the current coordinates through ConectionThread only when that flag is
 * false. It then queries device details and wires five image buttons. The logo restarts this menu,
 * the reader button opens ReaderScreen, the writer button opens LoginPage only while an enabled
 * NFC adapter exists, the portal button opens a web page, and the info button opens InfoScreen.
 * The NfcAdapter fetched in onCreate sets the writer button's initial drawable and is checked
 * again on each of its touch events.
 */
package com.prilaro.lab.nfc.launcher.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prilaro.lab.nfc.launcher.R;
import com.prilaro.lab.nfc.launcher.enumeration.EnumNFCLauncherStatDef;
import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;
import com.prilaro.lab.nfc.launcher.utils.ConectionThread;
import com.prilaro.lab.nfc.launcher.utils.DeviceInformation;

/**
 * This class is the first activity showed when the app starts, 
 * depending of the user choose we will direct to the next activity.
 *
 */
public class HomePage extends Activity{
		
		ImageButton btnInfo;
		ImageButton btnLogo;
		ImageButton btnReader;
		ImageButton btnWriter;
		ImageButton btnPortal;
		NfcManager manager;
		/**
		 * Null when the device has no NFC hardware; each check below tests for null before calling
		 * isEnabled.
		 */
		NfcAdapter adapter; 
		String path = "/data/data/com.prilaro.lab.nfc.launcher/app_nfclauncher/activateApp";
		/**
		 * Stays false on a cold launch because the extra is missing or the lookup below throws.
		 */
		boolean isInAppNavigation = false;
  	
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.nfc_launcher_v2_home_screen);
	        setRequestedOrientation(90);
	        
	        //We verify if we this acitivity is called from the same application.
	        try{
	        	// With no extras, getExtras() is null and the catch keeps the default of false.
	        	Bundle extras = getIntent().getExtras();
		        isInAppNavigation =  extras.getBoolean("isInAppNavigation");
	        	
	         }catch(Exception e){

	         }
	        
	      	manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
	      	adapter = manager.getDefaultAdapter(); 
	      	// If the location lookup throws, these zeros are what ConectionThread receives.
	      	double lat = 0;
			double lon = 0;
	      	
			    //We get the current location.
				try{
					NFCLauncherPluginUtils nPluginUtils =  new NFCLauncherPluginUtils();
					lat = nPluginUtils.getLocation(this).getLatitude();
					lon = nPluginUtils.getLocation(this).getLongitude();	
				}catch(Exception e){}
				
				//If we are not in the application, we send to the portal some information, otherwise not.
				if(!isInAppNavigation){
					// Returns from other screens carry isInAppNavigation true, so revisiting the
					// menu does not start another report.
					ConectionThread conectionThread =  new ConectionThread(EnumNFCLauncherStatDef.NFCLAUNCHER_RUN, HomePage.this, lat,lon);
					conectionThread.start();
				}
				
				//We get some device information.
				new DeviceInformation().getUserAgent(this);
				new DeviceInformation().getMnc(this);
				new DeviceInformation().getMcc(this);
				
				//We obtain layout elements to do click action.
				btnLogo = (ImageButton)this.findViewById(R.id.button_logo);
				btnLogo.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 if (event.getAction() == MotionEvent.ACTION_DOWN) { 
								// Restarting with the in-app flag redraws the menu without another
								// run report.
								btnLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_logo_nfc_unpressed));
								Intent intent = new Intent(getApplicationContext(), HomePage.class);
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
				
				btnReader = (ImageButton)this.findViewById(R.id.button_reader);
				btnReader.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 if (event.getAction() == MotionEvent.ACTION_DOWN) { 
								btnReader.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_reader_button_unpressed));
								Intent intent = new Intent(getApplicationContext(), ReaderScreen.class);
								intent.putExtra("isFromApp", true);
								startActivity(intent);      
								finish(); 
							    return true;
						 }else if(event.getAction() == MotionEvent.ACTION_UP){
							 btnReader.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_reader_button_pressed));
							 return true;
						 }else{
							 return false;
						 }
					}
				});
				
				btnWriter = (ImageButton)this.findViewById(R.id.button_writer); 
			
		        // The initial drawable reflects the NFC state at creation only; it is refreshed
		        // solely on later touches of this button.
		        if (adapter != null && adapter.isEnabled()) {
		        	btnWriter.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_writer_button_pressed));
		        }else {
		        	btnWriter.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_writer_button_disable));
		        }

		        
				btnWriter.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 if (event.getAction() == MotionEvent.ACTION_DOWN) { 
							 
						        // Without usable NFC, the toast shows and control falls through to
						        // return false, so the rest of the gesture is not delivered to
						        // this listener.
						        if (adapter == null ||!adapter.isEnabled()) {
						            Toast.makeText(HomePage.this, "Your phone does not support this action or the option NFC is turned off", Toast.LENGTH_SHORT).show();
						        }else{
									btnWriter.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_writer_button_unpressed));
									Intent intentLoginPage = new Intent(getApplicationContext(), LoginPage.class);
									startActivity(intentLoginPage);      
									finish(); 
									return true;
						        }
						 }else if(event.getAction() == MotionEvent.ACTION_UP){
								 // ACTION_UP redraws according to the current NFC state, which may
								 // differ from the state at creation if NFC was switched in the
								 // meantime.
								 if (adapter == null ||!adapter.isEnabled()) {
									 btnWriter.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_writer_button_disable));
									 return true;
								 }else{
								     btnWriter.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_writer_button_pressed));
									 return true;
								 }
						        
						 }
						 
						 return false;
					}
				});
				
				btnPortal = (ImageButton)this.findViewById(R.id.button_portal);
				btnPortal.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 if (event.getAction() == MotionEvent.ACTION_DOWN) {  
								btnPortal.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_nfc_launcher_portal_button_unpressed));
								// The menu stays open here, and on a device with no app for the
								// link nothing happens because ActivityNotFoundException is
								// swallowed.
								Intent intentPortal = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tagportal.example/"));
						        try {
						            startActivity(intentPortal);
						        } catch (ActivityNotFoundException e) {
						        }
					    		return true;
						 }
						 else if(event.getAction() == MotionEvent.ACTION_UP){
								 btnPortal.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_nfc_launcher_portal_button_pressed));
								 return true;
						 }else{
								 return false;
						 }
					}
				});
				
				btnInfo = (ImageButton)this.findViewById(R.id.button_more_on);
				btnInfo.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 if (event.getAction() == MotionEvent.ACTION_DOWN) { 
							    btnInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_more_on_nfc_button_unpressed));
								// Unlike the portal button, this one finishes the menu after
								// starting InfoScreen.
								Intent intentInfoScreen = new Intent(getApplicationContext(), InfoScreen.class);
								startActivity(intentInfoScreen);      
								finish(); 
							    return true;
						 }
						 else if(event.getAction() == MotionEvent.ACTION_UP){
								 btnInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_more_on_nfc_button_pressed));
								 return true;
						 }else{
								 return false;
						 }
					}
				});		
			}
					
    }
