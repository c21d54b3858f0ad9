/*
 * Resolves a code read from an NFC tag into a list of actions and runs them. It first tries a copy
 * stored in the app's private files and otherwise fetches the data over HTTP. processString drives
 * the flow: checkCacheTime reads the stored "time;date" policy, getFromCache loads and parses the
 * stored reply if that policy still allows it, and if not, getFromNFCLink requests it with the
 * code in a header and putInCache saves the reply. Both sources feed the same ActionParse
 * instance, and _parseFlag, out and _stringMap carry results between these steps, so they must run
 * in that order within one processString call.
 */
package com.prilaro.lab.nfc.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.prilaro.lab.nfc.launcher.screens.SplashScreen;
import com.prilaro.lab.nfc.launcher.utils.ActionClass;
import com.prilaro.lab.nfc.launcher.utils.ActionParse;
import com.prilaro.lab.nfc.launcher.utils.DeviceInformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * NDEF Handler processes the code read from an NFC Tag. It gets the interactions for that code
 * from the cache or from the NFC platform and executes them.
 * NDEF Handler is also responsible by managing cache policy.
 */
public class NDEFHandler {
	
	/**
	 * Static, so checkCacheTime can reach it; each new instance overwrites it for all others, and
	 * the constructor must set it before processString runs.
	 */
	static Activity activity;
	static final String TAG = "NDEFHandler";
	/**
	 * Minutes of validity and an expiry date in yyyy-MM-dd HH:mm:ss, split from the stored
	 * "time;date" line; "0" and "null" mean unset.
	 */
	String cacheTime;
	String cacheDate;
	/**
	 * Holds the parsed "cache" map plus appCode and appCodeId from "smart_code". putInCache names
	 * its file from appCode, and getFromNFCLink writes the policy file from appCache_time and
	 * appCache_date.
	 */
	HashMap<String, String> _stringMap = new HashMap<String, String>();
	
	// flag that indicates whether the smartcode was parsed and processed successfully.
	boolean _parseFlag = false; 
	
	boolean launchedApp = false;
	boolean isOnline = false;
	/**
	 * Stays "1" only when the stored copy parsed; both network paths set it to "0" before
	 * fetching, and ActionClass receives the final value.
	 */
	String fromCache = "1";
	String cache = null;
	
	/**
	 * Raw body of the last successful HTTP reply, kept so putInCache can write it after
	 * getFromNFCLink returns.
	 */
	StringBuilder out;

	ActionClass actionClass;
	ActionParse actionParse;
	
	private ProgressDialog pDialog;
	
	/**
	 * Constructor method. Gives NDEFHandler access to the Activity in which the code will be run.
	 * It also receives a ProgressDialog instance to pass to ActionClass.
	 * 
	 * @param act the Activity in which code will be run. Used to send the context of the app to the methods.
	 * @param pD a ProgressDialog instance that can be used during the execution of the several actions
	 */
	public NDEFHandler(Activity act, ProgressDialog pD){
		activity = act;
		actionClass = new ActionClass(activity);
		actionParse = new ActionParse(activity);
		pDialog = pD;
	}
	
/**
 * ProcessString is the method that processes the code read from the tag and executes the
 * interactions sent by NFC Platform or cache
 * 
 * @param NDEFString
 * @param intent
 */
	public void processString(String NDEFString, Intent intent) {
		
		// checkCacheTime never returns null: a missing, unreadable or empty policy file yields
		// "0;0".
		cache = checkCacheTime(NDEFString);
		
		// A line without ';' throws on index 1 after cacheTime is already set, leaving cacheDate
		// at its previous value.
		try{
	        cacheTime = cache.split(";")[0];
	        cacheDate = cache.split(";")[1];
        }catch(Exception e){
	
        }

		// With the default "0;0", cacheDate "0" differs from "null", so this branch still runs.
		// getFromCache then skips reading because both parts are "0", _parseFlag stays false and
		// the network is tried below.
		if ((cacheTime != null && !cacheTime.equals("0")) || (cacheDate != null && !cacheDate.equals("null"))) {
			try {
				getFromCache(activity, NDEFString, cacheTime, cacheDate);
			} catch (Exception e) {
				
			}
			
			// Reached when the stored copy was missing, expired and deleted, or failed to parse.
			if (!_parseFlag) {

				fromCache = "0";
				DeviceInformation devInfo = new DeviceInformation();
				
				
				isOnline = devInfo.isOnline(activity.getApplicationContext());
				
				if (isOnline) {
					getFromNFCLink(intent, NDEFString);

					if (_parseFlag) {
						// Only a reply that parsed is stored, so a failed request never replaces
						// the stored copy.
						putInCache(out);
					}
				} else {
					// Without a network there is nothing to run; the non-cancelable dialog's only
					// button finishes the activity.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					builder.setMessage(R.string.network_unavailable).setCancelable(false)
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		
								public void onClick(DialogInterface dialog, int id) {
									activity.finish();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		} else {
			
			fromCache = "0";
			DeviceInformation devInfo = new DeviceInformation();
			
			isOnline = devInfo.isOnline(activity.getApplicationContext());
			
			if (isOnline) {
				getFromNFCLink(intent, NDEFString);

				if (_parseFlag) {
					putInCache(out);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setMessage(R.string.network_unavailable).setCancelable(false)
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								activity.finish();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		// Either source left its actions in actionParse; here interaction i is paired with app
		// list entry i and run in order.
		if (_parseFlag) {
			
			actionClass.setFromCache(fromCache);
			if (actionParse.getNum_action()!= 0) {
				for (int i = 0; i < actionParse.getNum_action(); i++) {
					
					// Interactions without their own appCodeId inherit appCodeId and appCode from
					// the top-level smart_code map before the entry is handed to ActionClass.
					if (actionParse.get_interactionsMap().get(i).get("appCodeId") == null){
						actionParse.get_interactionsMap().get(i).put("appCodeId", actionParse.get_cacheAndSmartCodeMap().get("smart_code").get("appCodeId"));
						actionParse.get_interactionsMap().get(i).put("appCode", actionParse.get_cacheAndSmartCodeMap().get("smart_code").get("appCode"));
					}
					
					actionClass.executeAction(actionParse.getHashMapAppList().get(i), actionParse.get_interactionsMap().get(i), pDialog);
				}
				
				launchedApp = true;
				
			}else{
				
				// A parsed reply with zero actions opens SplashScreen instead.
				Intent intentFormScreen = new Intent(activity, SplashScreen.class);
     			activity.startActivity(intentFormScreen);
				launchedApp = true;
			}
		}else{
			
			// Online but nothing parsed (for example a non-200 reply) also falls back to
			// SplashScreen; offline, the dialog above is what finishes the activity.
			if(isOnline){
				Intent intentFormScreen = new Intent(activity, SplashScreen.class);
		 		activity.startActivity(intentFormScreen);
			}
		}
		if(launchedApp == true){
			activity.finish();
		} // if you did not get the information from the cache nor from the NFC platform, does not finish.
	} // end processString()
	/*****************************************************************************
	 * Method that reads the cache time and date from the file
	 * @param NDEFString
	 * @return
	 *****************************************************************************/
	private static String checkCacheTime(String NDEFString) {
		
		String time = "";
		FileInputStream fis = null;
		BufferedReader reader = null;
		
		try {
			
			// openFileInput throws when the file does not exist, and the outer catch turns that
			// into "0;0".
			if ((fis = activity.openFileInput(NDEFString + "_cache_time")) != null) {
				reader = new BufferedReader(new InputStreamReader(fis));

				try {
					time = reader.readLine();
				} catch (Exception e) {
					time = "0;0";
				}
			}
		} catch (Exception e) {
			time = "0;0";
		} finally {
			if (reader != null) {
				
				try {
					reader.close();
				} catch (IOException e) {
				
				}
			}
			if (fis != null) {
				
				try {
					fis.close();
				} catch (IOException e) {
					
				}
			}
		}
		// readLine returns null for an empty file; both that and a literal "null" are normalised
		// to "0;0".
		if (time == null || time.equals("null")) {
			
			time = "0;0";
		}
		
		return time;
	}
	/*****************************************************************************
	 * Method that gets the file from the ROM cache.
	 * @param activity
	 * @param NDEFString
	 * @param cacheTime
	 * @param cacheDate
	 *****************************************************************************/
	private void getFromCache(Activity activity, String NDEFString, String cacheTime,
			String cacheDate) {
		
		try {
			FileInputStream fis = null;
			BufferedReader reader = null;

			// Parsed before any check, so a null or non-numeric cacheTime throws here and the
			// outer catch leaves _parseFlag false.
			Long cacheMinutes = Long.valueOf(cacheTime);
			File filesDir = activity.getFilesDir();
			File f = new File(filesDir.getPath() + '/' + NDEFString);

			// The canonical-path check keeps a code with path segments such as ".." from naming a
			// file outside the files directory; with both policy parts "0" nothing is read.
			if (isInsideFolder(filesDir, f) && (f.exists()) && ((!cacheTime.equals("0")) || (!cacheDate.equals("0")))) {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dtAtual = null;

				if (cacheDate != null) {
					if (!cacheDate.equals("null")) {
						try {
							dtAtual = sdf.parse(cacheDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}

				// An expiry date in the past wins: the stored copy is deleted and not read, so the
				// caller fetches it again.
				if ((dtAtual != null) && (System.currentTimeMillis() > dtAtual.getTime())) {
					
					f.delete();
				} else if (!cacheTime.equals("0")
						&& f.lastModified() < Calendar.getInstance().getTimeInMillis() - cacheMinutes * 60000) {
					
					// Age check: with cacheTime "30", a file last modified more than 30 × 60000 =
					// 1,800,000 ms ago is deleted.
					f.delete();
				} else {
					
					try {
						try {
							fis = activity.openFileInput(NDEFString);
							// Reads the whole file in 64 KiB chunks until read returns -1; this
							// local out shadows the field, so a cached read never feeds
							// putInCache.
							char[] buffer = new char[65536];
							StringBuilder out = new StringBuilder();

							Reader in = new InputStreamReader(fis, "UTF-8");

							int rsz = 0;
							do {
								rsz = in.read(buffer, 0, buffer.length);
								if (rsz > 0) {
									out.append(buffer, 0, rsz);
								}
							} while (rsz >= 0);

							// call action Parse 
							
							actionParse.parseString(out.toString());
							// Set only after parseString returns, so a parse exception leaves the
							// flag false and processString goes to the network.
							_parseFlag = true;
							
							// _stringMap is replaced by the parsed cache map and then extended
							// with the smart_code identifiers, the same way getFromNFCLink does
							// it.
							_stringMap = actionParse.get_cacheAndSmartCodeMap().get("cache");
							HashMap<String, String> smartCodeInfo = actionParse.get_cacheAndSmartCodeMap().get("smart_code");
							_stringMap.put("appCode", smartCodeInfo.get("appCode"));
							_stringMap.put("appCodeId", smartCodeInfo.get("appCodeId"));
							
						} catch (Exception e) {
							
						}
					} finally {
						if (reader != null) {
							
							try {
								reader.close();
							} catch (IOException e) {
								
							}
						}
						
						if (fis != null) {
							
							try {
								fis.close();
							} catch (IOException e) {
								
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	} // end getFromCache()

	/**
	 * Appending the separator makes a sibling such as files2 fail the prefix test, and canonical
	 * paths resolve ".." and symbolic links before comparing. For example, base /data/x/files
	 * gives the prefix /data/x/files/.
	 */
	private static boolean isInsideFolder(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(basePath);
	}
	/*****************************************************************************
	 * Method that gets the file from the NFC Platform
	 * @param intent
	 * @param NDEFString
	 *****************************************************************************/
	private void getFromNFCLink(Intent intent, String NDEFString) {
		
		DeviceInformation devInfo = new DeviceInformation();
		// HttpClient to get smart_code info from NFCLP
		if (Build.VERSION.SDK_INT > 9) {
			// Lifts StrictMode thread restrictions on API levels above 9 so the blocking request
			// below can run on the calling thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGET = new HttpGet("http://tag-platform.example/nfclget/nfclgetv2");

		// headers
		httpGET.addHeader("user-agent", devInfo.getUserAgent(activity));
		httpGET.addHeader("nfcapiversion", "1.0");
		// The scanned code travels in the code header; the user agent and getMnc value from
		// DeviceInformation go in their own headers.
		httpGET.addHeader("code", NDEFString);
		httpGET.addHeader("nfcgeo", devInfo.getMnc(activity.getApplicationContext()));
		httpGET.addHeader("Cache-Control", "no-cache");

		try {
		
			HttpResponse response = httpclient.execute(httpGET);
			
			Log.i(TAG, ""+response.getStatusLine().getStatusCode());
			// Any status other than 200 leaves _parseFlag false and out unchanged.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();

				char[] buffer = new char[65536];
				// The body goes into the field out, which processString passes to putInCache
				// afterwards.
				out = new StringBuilder();

				Reader in = new InputStreamReader(is, "UTF-8");

				int rsz = 0;
				do {
					rsz = in.read(buffer, 0, buffer.length);
					if (rsz > 0) {
						out.append(buffer, 0, rsz);
					}
				} while (rsz >= 0);

				Log.i(TAG, "line 339 " + out);

				// getting only the line to be parsed by ActionParse
				actionParse.parseString(out.toString());
				_parseFlag = true;

				_stringMap = actionParse.get_cacheAndSmartCodeMap().get("cache");
				HashMap<String, String> smartCodeInfo = actionParse.get_cacheAndSmartCodeMap().get("smart_code");
				_stringMap.put("appCode", smartCodeInfo.get("appCode"));	
				_stringMap.put("appCodeId", smartCodeInfo.get("appCodeId"));
			}
		} catch (Exception e) {
			Log.e("NFCUtilities.processSmartcode | ",
					"Error calling NFC Link platform...", e);
		} finally {
			// Shutting the connection manager down releases the connection in every outcome.
			httpclient.getConnectionManager().shutdown();
		}
		
		FileOutputStream fos = null;
		try {
			// After a successful parse, the policy file that checkCacheTime reads next time is
			// rewritten as "appCache_time;appCache_date". If either value is missing, the file is
			// left empty, which checkCacheTime reads as "0;0".
			if (_parseFlag && (fos = activity.openFileOutput(NDEFString + "_cache_time", Context.MODE_PRIVATE)) != null) {

				if ((_stringMap.get("appCache_time") != null) && (_stringMap.get("appCache_date") != null)) {
					fos.write((_stringMap.get("appCache_time").toString() + ";" + _stringMap
							.get("appCache_date").toString()).getBytes());
				}
			}
		} catch (Exception e) {

		} finally {
			try {
				if (fos != null) {
					
					fos.close();
				}
			} catch (IOException e) {
				
			}
		}
	} // end getFromNFCLink()
	/*****************************************************************************
	 * Method that puts the file on the ROM cache.
	 * @param out
	 *****************************************************************************/
	private void putInCache(StringBuilder out) {
		
		FileOutputStream fos = null;

		try {
			// The file is named by appCode from the reply, while getFromCache looks it up by the
			// scanned string, so a later cache hit needs the two to be equal.
			fos = activity.openFileOutput(_stringMap.get("appCode"), Context.MODE_PRIVATE);
			fos.write(out.toString().getBytes());
		} catch (Exception e) {
			
		} finally {
			try {
				if (fos != null) {
					
					fos.close();
				}
			} catch (IOException e) {
				
			}
		}
	} // end putInCache

	public ActionParse getActionParse() {
		return actionParse;
	}
	
	public void setActionParse(ActionParse actionParse) {
		this.actionParse = actionParse;
	}
	
}
