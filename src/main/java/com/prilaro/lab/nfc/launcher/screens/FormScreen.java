/*
 * Collects a contribution made of a country chosen from a spinner plus free-text city, brand and
 * other fields, and sends it to the portal as query parameters of a GET request. Country names and
 * their IDs arrive as two parallel lists in the launching intent, and the spinner position selects
 * the ID. sendInfo runs on an AsyncTask worker thread. Its boolean result decides, on the UI
 * thread, between a thank-you toast with a return to HomePage and an error toast that just closes
 * the form. convertFromHexOctets decodes the hex-encoded names that getCountries reads line by
 * line.
 */
package com.prilaro.lab.nfc.launcher.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaro.lab.nfc.launcher.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FormScreen extends Activity {
	
	ImageButton btnLogo;
	Button btnSend;
	String countryString;
	String cityString;
	String brandString;
	String otherInfoString;
	/**
	 * Display names shown by the spinner, kept index-aligned with countriesID, so entry n here
	 * belongs to ID n there.
	 */
	ArrayList<String> countries =  new ArrayList<String>();
	ArrayList<String> countriesID =  new ArrayList<String>();
	boolean isFromApp =  false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_launcher_v2_form_screen);
		
		 try{
	        	// When the intent has no extras, getExtras() returns null, and the swallowed
	        	// exception leaves isFromApp false and both lists at their empty initial values.
	        	Bundle extras = getIntent().getExtras();
	        	isFromApp =  extras.getBoolean("isFromApp");
	        	countriesID = extras.getStringArrayList("countriesID");
	        	countries = extras.getStringArrayList("countries");
	        	
	         }catch(Exception e){   	
	         }
		 
		btnLogo = (ImageButton)this.findViewById(R.id.button_logo);
		btnLogo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) { 
						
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
		
		//We get layout elements
		final Spinner countriesSpinner = (Spinner)findViewById(R.id.comboCountries);
		final TextView city = (TextView)findViewById(R.id.cityText);
		city.setHint("City");
		final TextView brand = (TextView)findViewById(R.id.brandText);
		brand.setHint("Brand");
		final TextView other = (TextView)findViewById(R.id.otherInfoText);
		other.setHint("Other");
		
		btnSend =  (Button)this.findViewById(R.id.btnSend);
		// The send starts on touch down and runs in the background. An exception from the list
		// lookup lands in the catch, and a failed send in onPostExecute: both show a toast and
		// close the form.
		btnSend.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) { 
					btnSend.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_send_button_unpressed));
					try {
						// ArrayAdapter reports each item's position as its ID, so the selection
						// indexes countriesID directly. With an empty list, get throws and the
						// catch below shows the toast and closes the form.
						countryString = countriesID.get((int)countriesSpinner.getSelectedItemId());
						// Each text value is encoded before sendInfo concatenates it into the URL;
						// the country ID is passed as received.
						cityString = urlEncode(city.getText().toString());
						brandString = urlEncode(brand.getText().toString());
						otherInfoString = urlEncode(other.getText().toString());
						// The worker thread reads only the four string fields filled above and
						// never touches the views.
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								return sendInfo(countryString,cityString,brandString,otherInfoString);
							}

							@Override
							protected void onPostExecute(Boolean sent) {
								// A false result means executing the request or opening its entity
								// threw inside sendInfo.
								if (!sent) {
									Toast.makeText(getApplicationContext(), "No network connection", Toast.LENGTH_LONG).show();
									finish();
									return;
								}
								Context context = getApplicationContext();
								CharSequence text = "Thank You for your contribution";
								int duration = Toast.LENGTH_LONG;
	
								Toast toast = Toast.makeText(context, text, duration);
								toast.show();
								Intent intentHome = new Intent(getApplicationContext(), HomePage.class);
								// The flag makes HomePage skip its run report when the user
								// returns after sending.
								intentHome.putExtra("isInAppNavigation", true);
							    startActivity(intentHome);
							    finish();
							}
						}.execute();
					 } catch (Exception e) {
						 Context context = getApplicationContext();
						 CharSequence text = "No network connection";
						 int duration = Toast.LENGTH_LONG;
		
						 Toast toast = Toast.makeText(context, text, duration);
						 toast.show();
						 finish();
					 }
				    // Touch down is consumed whatever happened above, so the matching ACTION_UP
				    // still arrives to restore the button drawable.
				    return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btnSend.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_send_button_pressed));
					return true;
				}else{
					 return false;
				}
			}
		});
		
		// The adapter is built from countries, so each spinner position lines up with the same
		// index in countriesID.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countriesSpinner.setAdapter(dataAdapter);
		
	}
	
	/**
	 * URLEncoder turns spaces into "+", which is then replaced by "%20". For example, "New York"
	 * becomes "New%20York". A literal "+" in the input is already "%2B" before the replace, so it
	 * is left alone. If UTF-8 were unsupported, only spaces would be replaced.
	 */
	public String urlEncode(String other) {
		// Encode the whole value so it can be placed safely in a query string
		try {
			return URLEncoder.encode(other, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return other.replace(" ", "%20");
		}
	}

	/**
	 * Fills countriesID and countries from the portal, one country per line in the form
	 * ID|hexname. Any exception, including a line without a pipe, ends the loop silently and keeps
	 * the entries added so far.
	 */
	private void getCountries(){
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGET = new HttpGet("http://tagportal.example/nfclget/nfcc");

		InputStream inputStream = null;
		BufferedReader reader = null;

		try
		{
		    HttpResponse response = httpClient.execute(httpGET);
		    inputStream = response.getEntity().getContent();
		    reader = new BufferedReader( new InputStreamReader(inputStream));
		    String line;
		    while ((line = reader.readLine()) != null) 
		    {
		        // The pipe is escaped because split takes a regular expression, and an unescaped
		        // "|" would split between every character.
		        String[] result = line.split("\\|");
		        countriesID.add(result[0]);
		        countries.add(convertFromHexOctets(result[1]));
		    }	

		}
		catch( Exception e )
		{
		}
		finally
		{
		    // Both closes run even after an exception, and close errors are ignored so that the
		    // connection manager shutdown below is still reached.
		    if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		    if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
				}

		    httpClient.getConnectionManager().shutdown(); // Release all connections
		}  
	}
	/** True when the portal took the request; false when it could not be sent. */
	private boolean sendInfo(String countryId, String city, String brand, String otherInfo){
		HttpClient httpClient = new DefaultHttpClient();
		// The values are concatenated unchanged, so callers must pass already-encoded text, as the
		// send button does through urlEncode.
		HttpGet httpGET = new HttpGet("http://tagportal.example/nfclget/nfct?co="+countryId+"&ci="+city+"&b="+brand+"&m="+otherInfo);

		InputStream inputStream = null;
		BufferedReader reader = null;

		try
		{
		    HttpResponse response = httpClient.execute(httpGET);
		    inputStream = response.getEntity().getContent();
		    reader = new BufferedReader( new InputStreamReader(inputStream));
		    // True is returned as soon as a response entity is opened; its status and body are not
		    // read.
		    return true;
		}
		catch( Exception e )
		{
		    return false;
		}
		finally
		{
		    // The finally block runs after either return, so the stream and connections are
		    // released before the result reaches onPostExecute.
		    if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		    if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
				}

		    httpClient.getConnectionManager().shutdown(); // Release all connections
		}  
	}
	
	/**
	 * Each pair of hex digits becomes one char with a value from 0 to 255. For example, "4869"
	 * gives 'H' and 'i', which is "Hi". An odd-length input throws on the last substring, and
	 * non-hex digits throw NumberFormatException.
	 */
	public static String convertFromHexOctets(String aMessage) {
	    StringBuffer result = new StringBuffer("");
	    for(int c = 0; c < aMessage.length(); c += 2){
	        result.append((char)Integer.parseInt(aMessage.substring(c, c + 2),16));
	    }
	    return result.toString();
	}
	
	@Override
	public void onBackPressed() {
	  // Back is routed to ReaderScreen, and finish() removes the form from the stack.
	  Intent intent = new Intent(getApplicationContext(), ReaderScreen.class);
	  startActivity(intent);  
	  finish();
	}
}
