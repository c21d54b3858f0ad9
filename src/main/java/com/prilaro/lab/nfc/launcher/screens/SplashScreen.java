/*
 * Loads the country list off the main thread, then hands it to FormScreen. CountriesTask runs
 * getCountries in the background to fill the two parallel lists. onPostExecute starts FormScreen
 * with those lists and the caller's isFromApp flag, then finishes. The lists are written only in
 * the background and read only after it has ended.
 */
package com.prilaro.lab.nfc.launcher.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shown when a code has no interactions. Gets the country list from the portal and opens
 * FormScreen with it, so the user can tell where the tag was found.
 */
public class SplashScreen extends Activity {

	/**
	 * Parallel lists: index i of countriesID and index i of countries describe the same country.
	 */
	ArrayList<String> countries = new ArrayList<String>();
	ArrayList<String> countriesID = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new CountriesTask().execute();
	}

	public class CountriesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getCountries();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Intent intent = new Intent(getApplicationContext(), FormScreen.class);
			intent.putExtra("isFromApp", getIntent().getBooleanExtra("isFromApp", false));
			intent.putStringArrayListExtra("countries", countries);
			intent.putStringArrayListExtra("countriesID", countriesID);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Reads one "id|hexname" line per country, as FormScreen expects them. A failed request leaves
	 * the lists with the lines already read.
	 */
	private void getCountries() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet("http://tagportal.example/nfclget/nfcc"));
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line;
			while ((line = reader.readLine()) != null) {
				// split takes a regex, so the bar is escaped. The part before it goes to
				// countriesID, and the hex part goes to countries once converted to a name.
				String[] result = line.split("\\|");
				countriesID.add(result[0]);
				countries.add(FormScreen.convertFromHexOctets(result[1]));
			}
			reader.close();
		} catch (Exception e) {
		} finally {
			// Runs whether the request succeeded or not, so the connection manager is always shut
			// down.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
