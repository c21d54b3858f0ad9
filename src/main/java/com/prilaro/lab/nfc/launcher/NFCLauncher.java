/*
 * Activity that writes a chosen app code onto an NFC tag. onCreate turns the appList extra into
 * three parallel lists of ids, names and codes and shows the names in a spinner. onResume and
 * onPause switch foreground dispatch on and off, so tags seen while the screen is shown arrive in
 * onNewIntent. There the selected code is checked for the "!L_" prefix and its length, then
 * written through NFCWriter, optionally read-only. showMessage reports the outcome with a toast
 * and a sound, and on success starts a ConectionThread with the write event and location.
 */
package com.prilaro.lab.nfc.launcher;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaro.lab.nfc.launcher.enumeration.EnumNFCLauncherStatDef;
import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;
import com.prilaro.lab.nfc.launcher.screens.HomePage;
import com.prilaro.lab.nfc.launcher.utils.ConectionThread;
import com.prilaro.lab.nfc_launcher_lib.utils.NFCWriter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NFCLauncher extends Activity {

	ImageButton btnLogo;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	NFCWriter nfcWriter;
	Checkable readOnly;

	/**
	 * Parallel to appNameArrayList: index i in each list describes the same spinner entry, which
	 * is how onNewIntent and showMessage map the selected position back to a code and id.
	 */
	ArrayList<Long> appIdArrayList;
	ArrayList<String> appNameArrayList;
	ArrayList<String> appCodeArrayList;
	String appList;
	Spinner appsSpinner;

	/**
	 * Foreground dispatch filter: any discovered tag, combined with the technology lists below,
	 * where matching any one list is enough.
	 */
	private static final IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
	private static final IntentFilter[] intentFiltersArray = new IntentFilter[] { tagDetected, };

	private static final String[][] techListsArray = new String[][] {
			new String[] { NfcF.class.getName() }, new String[] { NfcA.class.getName() },
			new String[] { NfcV.class.getName() }, new String[] { MifareClassic.class.getName() },
			new String[] { MifareUltralight.class.getName() }, 
			new String[] { IsoDep.class.getName() },
			new String[] { NfcB.class.getName() }};

	/**
	 * Shared by every player created in showMessage, so each is released once its sound finishes.
	 */
	private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nfc_launcher_v2_writer_screen);

		nfcWriter = new NFCWriter(this);

		// Expected format: one record per line, with the first line skipped and each later line
		// "id;hexName;hexCode", the name and code as hex octets.
		appList = getIntent().getExtras().getString("appList");
		String[] appMatrix = appList.split("\n");
		appsSpinner = (Spinner) findViewById(R.id.appspinner1);

		appIdArrayList = new ArrayList<Long>();
		appNameArrayList = new ArrayList<String>();
		appCodeArrayList = new ArrayList<String>();

		// A single line means no records; otherwise the decoded first field of the first record is
		// checked for a "no apps" message before all records are parsed.
		if (appMatrix.length > 1) {
			String[] aux = appMatrix[1].split(";");
			aux[0] = convertFromHexOctets(aux[0]);
			if (aux[0].startsWith("no apps") == false) {
				for (int i = 1; i < appMatrix.length; i++) {
					// Long.valueOf throws on a non-numeric id, and nothing here catches it, so the
					// exception leaves onCreate.
					appIdArrayList.add(Long.valueOf(appMatrix[i].split(";")[0]));
					appNameArrayList.add(convertFromHexOctets(appMatrix[i].split(";")[1]));
					appCodeArrayList.add(convertFromHexOctets(appMatrix[i].split(";")[2]));
				}
			} else {
				appNameArrayList.add(aux[0]);
				// Disabling the spinner leaves the placeholder as the only visible entry.
				appsSpinner.setEnabled(false);
			}
		} else {
			appNameArrayList.add("no apps");
			appsSpinner.setEnabled(false);
		}

		btnLogo = (ImageButton) findViewById(R.id.button_logo);

		btnLogo.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent event) {
				boolean b = true;
				// Touching down already leaves for HomePage and finishes; returning true for down
				// and up keeps the gesture's events coming, while any other action is reported as
				// unhandled.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLogo.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.nfc_launcher_v2_logo_nfc_unpressed));

					Intent intent = new Intent(getApplicationContext(), HomePage.class);
					intent.putExtra("isInAppNavigation", true);
					startActivity(intent);
					// When the user just touches the button
					finish();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// When the user actually presses the button
					// and then retracts his finger
					btnLogo.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.nfc_launcher_v2_logo_nfc_pressed));
				} else {
					b = false;
				}
				return b;
			}
		});

		ArrayAdapter<String> dataAdapterApps = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, appNameArrayList);

		dataAdapterApps.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		appsSpinner.setAdapter(dataAdapterApps);

		readOnly = (Checkable) findViewById(R.id.readOnlyCheck);

		TextView textView = (TextView) findViewById(R.id.lblTagInfo2);

		textView.setText(R.string.approach_tag);

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// SINGLE_TOP makes a dispatched tag return to this running instance through onNewIntent
		// instead of starting a new activity.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Foreground dispatch may only be active while resumed, so it is switched off here and on
		// again in onResume.
		nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			// Any exception here, such as when getDefaultAdapter found no adapter, is ignored, and
			// the screen stays without dispatch.
			nfcAdapter
			.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray);
		}catch(Exception e){
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		if (appNameArrayList.contains("no apps") == false) {
			String smartCode = "";
			boolean statusWrite;
			// The spinner position indexes appCodeArrayList directly, relying on the spinner
			// holding exactly the parsed records in the same order.
			smartCode = appCodeArrayList.get(appsSpinner.getSelectedItemPosition()).trim();
			boolean valid = false;

			// Accepted form: "!L_" followed by six letters or digits, nine characters in all; the
			// seven-character branch below accepts four.
			if (smartCode.length() == 9) {

				String marker = smartCode.substring(0, 3);
				String code = smartCode.substring(3, 9);

				// Check the smartcode prefix

				if (marker.equals("!L_")) {

					// matches() requires the whole tail to fit, so "ab12cd" passes while "ab-2cd"
					// or a five-character tail fails.
					Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6}",
							Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

					Matcher m = pattern.matcher(code);

					if (m.matches()) {
						try {
							if (readOnly.isChecked()) { // readonly
														// checkbox
														// checked --
														// write tag
														// and set
														// readonly

								statusWrite = nfcWriter.writeTag(tagFromIntent, smartCode, true);

								showMessage(statusWrite);

							} else { // readonly checkbox not
										// checked -- just write tag

								statusWrite = nfcWriter.writeTag(tagFromIntent, smartCode, false);

								showMessage(statusWrite);
							}

						} catch (Exception e) {

						}
						// valid is set once the format matches, whatever writeTag returned or
						// threw; showMessage reports a false result, while an exception passes
						// silently.
						valid = true;
					}

				}

			}
			// A nine-character code never has length 7, so at most one branch runs per tag.
			if (smartCode.length() == 7) {
				String marker = smartCode.substring(0, 3);
				String code = smartCode.substring(3, 7);

				// Check the smartcode prefix
				if (marker.equals("!L_")) {

					Pattern pattern = Pattern.compile("[a-zA-Z0-9]{4}",
							Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

					Matcher m = pattern.matcher(code);

					if (m.matches()) {
						try {
							if (readOnly.isChecked()) { // readonly
														// checkbox
														// checked --
														// write tag
														// and set
														// readonly

								statusWrite = nfcWriter.writeTag(tagFromIntent, smartCode, true);

								showMessage(statusWrite);
							} else { // readonly checkbox not
										// checked -- just write tag
								statusWrite = nfcWriter.writeTag(tagFromIntent, smartCode, false);
								showMessage(statusWrite);
							}
						} catch (Exception e) {

						}
						valid = true;
					}

				}

			}
			// Only a code with another length or prefix, or with a non-alphanumeric tail, reaches
			// this toast.
			if (valid == false) {
				Context context = getApplicationContext();
				CharSequence text = "Invalid App Code";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		} else {
			Context context = getApplicationContext();
			CharSequence text = "Insert an App in NFC Launcher Portal";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
	}

	/**
	 * On success, shows a toast, logs the write through a ConectionThread with the selected id and
	 * trimmed code, and plays the success sound; on failure, shows a toast and plays the failed
	 * sound.
	 */
	private void showMessage(boolean statusWrite) {
		if (statusWrite) {
			Context context = getApplicationContext();
			CharSequence textmsg = "Tag written with success";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, textmsg, duration);
			toast.show();
			int position = appsSpinner.getSelectedItemPosition();
			// Without a location fix, the coordinates are sent as 0.0, 0.0.
			Location location = new NFCLauncherPluginUtils().getLocation(this);
			ConectionThread conectionThread = new ConectionThread(EnumNFCLauncherStatDef.NFCLAUNCHER_WRITE, this,
					location == null ? 0.0 : location.getLatitude(), location == null ? 0.0 : location.getLongitude());
			conectionThread.setDiscoveryCode(appCodeArrayList.get(position).trim());
			conectionThread.setApplicationId(appIdArrayList.get(position));
			conectionThread.start();
			MediaPlayer mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.success);
			mMediaPlayer.setOnCompletionListener(releaseWhenDone);
			mMediaPlayer.start();
		} else {
			Context context = getApplicationContext();
			CharSequence textmsg = "Failed to write tag";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, textmsg, duration);
			toast.show();
			MediaPlayer mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.failed);
			mMediaPlayer.setOnCompletionListener(releaseWhenDone);
			mMediaPlayer.start();
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back always returns to HomePage flagged as in-app navigation and closes this screen.
		Intent intent = new Intent(getApplicationContext(), HomePage.class);
		intent.putExtra("isInAppNavigation", true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Turns each pair of hex digits into one char with a value from 0 to 255, so a 6-digit input
	 * yields 3 chars. An odd length or a non-hex pair throws, and the input is returned unchanged,
	 * so plain text passes through.
	 */
	private String convertFromHexOctets(String hexa) {
		StringBuffer result = new StringBuffer("");
		try {
			for (int i = 0; i < hexa.length(); i += 2) {
				int n = Integer.parseInt(hexa.substring(i, i + 2), 16);
				result.append((char) n);
			}
			return result.toString();
		} catch (Exception e) {
			return hexa;
		}
	}
}
