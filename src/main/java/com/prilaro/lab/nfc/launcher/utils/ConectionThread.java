/*
 * Sends one usage statistic per thread to a fixed HTTP endpoint. A constructor captures device
 * details plus the action data, and setters may add login, read or write values. `run()` calls
 * `buildURL`, which fills two parallel lists of header names and values: common device and
 * location pairs first, then pairs chosen by the enum constant. It hands both lists to
 * `httpConnection`, which issues a single GET carrying each pair as a request header. Failures are
 * swallowed: `buildURL` then returns null and `httpConnection` returns false, and neither result
 * reaches the thread's caller.
 */
package com.prilaro.lab.nfc.launcher.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.prilaro.lab.nfc.launcher.enumeration.EnumNFCLauncherStatDef;
import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;
import com.prilaro.lab.nfc.launcher.screens.HomePage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each instance sends at most one request: `run` has no loop, and a Java `Thread` can be started
 * only once, so every event needs a new instance.
 */
public class ConectionThread extends Thread{

	/**
	 * Selects the branch of the switch in `buildURL` and, through `getId()`, the value of the "sd"
	 * header.
	 */
	EnumNFCLauncherStatDef enStatDef;
	/**
	 * Read only by the `NFCLAUNCHER_WRITE` case and set only through `setDiscoveryCode`; the other
	 * cases take the discovery code from the map's "appCodeId" entry instead.
	 */
	String discoveryCode = null;
	/**
	 * Boxed so that null can mean "not set". Most cases replace a null with 0L in the field itself
	 * before sending; `LOGIN` and `WRITE` send it as the text "null".
	 */
	Long applicationId = null, cache = null, result = null;
	/**
	 * `userName` is read only by the `NFCLAUNCHER_LOGIN` case and is set only through
	 * `setUserName`.
	 */
	String userName, TAG="Begin Thread --------->  ";
	String appId = null;
	/**
	 * Action data keyed by name; it stays null under the first two constructors, and every case
	 * that reads it without a null check then throws.
	 */
	HashMap<String, String> _stringMap;
	Activity activity;
	Context context;
	NFCLauncherPluginUtils nPluginUtils;
	/**
	 * Device strings are fetched once in the constructor on the calling thread, so the request
	 * reports the values as they were at construction, not when `run` executes.
	 */
	String os, imei, apkv, appPackage, userAgent, mcc, mnc; 
	/**
	 * Assigned only by the first constructor; elsewhere they keep the default 0.0 and are sent as
	 * "0.0" whenever the map supplies no "lat".
	 */
	double lat, lon;
	DeviceInformation di;
	
	/**
	 * Constructor for events that carry a location but no action map. The location-free cases such
	 * as `LOGIN` work here, because `_stringMap` stays null.
	 */
	public ConectionThread(EnumNFCLauncherStatDef enStatDef, Activity activity,double lat, double lon){
		this.enStatDef = enStatDef;
		this.activity = activity;
		di = new DeviceInformation();
		userAgent = di.getUserAgent(activity);
		mcc = di.getMcc(activity);
		mnc = di.getMnc(activity);
		os = di.getOsVersion(activity.getApplicationContext());
		imei = di.getImei(activity);
		apkv = di.getVersionName(activity.getApplicationContext(), HomePage.class); 
		// Stores the activity in a static field of `PackageChangeReceiver`, so each newly built
		// thread replaces the activity any earlier one left there.
		PackageChangeReceiver.activity = activity;
		this.lat = lat;
		this.lon = lon;
	}
	
	/**
	 * Constructor for events identified by package and app id. `APP_DOWNLOAD` is the only
	 * map-using case that checks for a null map, so it is the one map-based case that works after
	 * this constructor.
	 */
	public ConectionThread(EnumNFCLauncherStatDef enStatDef, Activity activity, String appPackage, String appId) {
		this.enStatDef = enStatDef;
		this.activity = activity;		
		this.appPackage = appPackage;		
		this.appId = appId;
		di = new DeviceInformation();
		userAgent = di.getUserAgent(activity);
		mcc = di.getMcc(activity);
		mnc = di.getMnc(activity);
		os = di.getOsVersion(activity.getApplicationContext());
		imei = di.getImei(activity);
		apkv = di.getVersionName(activity.getApplicationContext(), HomePage.class); 
		PackageChangeReceiver.activity = activity;
	}

	/**
	 * Constructor for events described by an action map, which must be non-null because it is
	 * dereferenced immediately below.
	 */
	public ConectionThread(EnumNFCLauncherStatDef enStatDef, Activity activity, HashMap<String, String> _stringMap){
		this.enStatDef = enStatDef;
		this.activity = activity;
		this._stringMap = _stringMap;
		di = new DeviceInformation();
		userAgent = di.getUserAgent(activity);
		mcc = di.getMcc(activity);
		mnc = di.getMnc(activity);
		os = di.getOsVersion(activity.getApplicationContext());
		imei = di.getImei(activity);
		apkv = di.getVersionName(activity.getApplicationContext(), HomePage.class); 
		PackageChangeReceiver.activity = activity;
		appId = _stringMap.get("appIdAndroidApp"); 
		// Pulls the package and app id out of the map before the loop that follows. That loop
		// walks a copy of the key set, because putting "url" while iterating the live key set
		// would fail. It writes into the caller's own map, so the caller sees the added "url"
		// entry. When several keys match, the last one in `HashMap` iteration order wins.
		appPackage = _stringMap.get("appPackage");
		// ActionParse keeps the action's url under a key named for its kind; the stats read it as "url"
		for (String key : new ArrayList<String>(_stringMap.keySet()))
			if (key.startsWith("url") || key.equals("LaunchURL") || key.equals("FacebookLikeURL") || key.equals("OpenPageFacebook"))
				_stringMap.put("url", _stringMap.get(key));

	}

	/**
	 * Runs on the new thread after `start()`. Setter calls made before `start()` are visible here;
	 * calls made afterwards are not guaranteed to be seen. The returned URL is discarded.
	 */
	@Override
	public void run() {
		buildURL(enStatDef);
	}

	/**
	 * Builds the header pairs for the given statistic and sends them. It returns the endpoint
	 * string, or null if building threw. A failed HTTP request does not turn the result into null,
	 * because `httpConnection` catches its own errors and its boolean is ignored.
	 */
	public String buildURL(EnumNFCLauncherStatDef enStatDef){

		String url;
		try {

			//URL usada para todos os statistical definitions
			url ="http://stats.example/api/rts";
			//Identificador do statistical definition
			String flagAux = Long.toString(enStatDef.getId());

			// `rtsList` and `rtsListValue` are parallel: index i of each forms one header. Every
			// add to one list must be paired with an add to the other, or `httpConnection` pairs
			// names with the wrong values or runs past the end of the value list.
			ArrayList<String> rtsList = new ArrayList<String>();
			ArrayList<String> rtsListValue = new ArrayList<String>();
			rtsList.add("sd");
			rtsListValue.add(flagAux);
			rtsList.add("user-agent");
			rtsListValue.add(userAgent);						
			rtsList.add("mcc");
			rtsListValue.add(mcc);
			rtsList.add("mnc");
			rtsListValue.add(mnc);
			rtsList.add("so");
			rtsListValue.add(os);
			rtsList.add("apkv");
			rtsListValue.add(apkv);
			rtsList.add("imei");
			rtsListValue.add(imei);
			// Location comes from the map's "lat" and "lon" entries when "lat" is present, and
			// from the `lat`/`lon` fields otherwise. If "lat" is present without "lon", the
			// longitude value is null.
			try {
				if(_stringMap != null){
					if(_stringMap.get("lat") != null){
						rtsList.add("latitude");
						rtsListValue.add(_stringMap.get("lat"));
						rtsList.add("longitude");
						rtsListValue.add(_stringMap.get("lon"));
					} else {
						rtsList.add("latitude");
						rtsListValue.add(String.valueOf(lat));
						rtsList.add("longitude");
						rtsListValue.add(String.valueOf(lon));
					}
				}else{
					rtsList.add("latitude");
					rtsListValue.add(String.valueOf(lat));
					rtsList.add("longitude");
					rtsListValue.add(String.valueOf(lon));
				}
			} catch (Exception e) {
			}			

			// Each case appends its extra pairs and then sends. A constant with no case falls into
			// `default`, so no request is made, yet the endpoint string is still returned.
			switch (enStatDef) {
			
			case NFCLAUNCHER_LOGIN:
				rtsList.add("userName");
				rtsListValue.add(userName);
				rtsList.add("result");
				// `String.valueOf` on a null `Long` yields the four letters "null", which is what
				// goes out here if `setResult` was never called.
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;
			case NFCLAUNCHER_WRITE:
				rtsList.add("discoveryCode");
				rtsListValue.add(discoveryCode);
				rtsList.add("applicationId");
				// An unset `applicationId` is sent as "null" here, whereas `READ` below first
				// replaces it with 0.
				rtsListValue.add(String.valueOf(applicationId));
				httpConnection(url, rtsList, rtsListValue);
				break;
				
			case NFCLAUNCHER_READ:
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("applicationId");
				// Writing 0L back into the field means that `getApplicationId`, `getCache` and
				// `getResult` return 0 rather than null once this thread has run; the other cases
				// do the same for `cache` and `result`.
				if(applicationId == null)
					applicationId = 0L;
				rtsListValue.add(String.valueOf(applicationId));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_RUN:
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				
				break;
				
			case NFCLAUNCHER_APP_DOWNLOAD:
				// "download" is always "1" here, and the same app id string is sent under both
				// "appId" and "applicationId".
				rtsList.add("download");
				rtsListValue.add("1");
				rtsList.add("packageName");
				rtsListValue.add(appPackage);
				rtsList.add("appId");
				rtsListValue.add(appId);
				rtsList.add("applicationId");
				rtsListValue.add(appId);
				rtsList.add("discoveryCode");
				// Guarded so this case still sends under the second constructor, where there is no
				// map; the discovery code value is then null.
				rtsListValue.add(_stringMap == null ? null : _stringMap.get("appCodeId"));
				rtsList.add("cache");

				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;
			case NFCLAUNCHER_LAUNCH_APP:
				// Same headers as the download case apart from "applicationId", but this case
				// reads the map unguarded, so it needs the map constructor.
				rtsList.add("download");
				rtsListValue.add("1");
				rtsList.add("packageName");
				rtsListValue.add(appPackage);
				rtsList.add("appId");
				rtsListValue.add(appId);
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");

				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_LAUNCH_URL:
				rtsList.add("appId");
				rtsListValue.add(_stringMap.get("appIdLaunchUrl"));
				rtsList.add("url");
				// Reads the "url" entry that the map constructor copied from whichever url-like
				// key the action carried.
				rtsListValue.add(_stringMap.get("url"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;				

			case NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO:
				// A missing "enumActionType" makes `parseInt(null)` throw `NumberFormatException`,
				// which the outer catch turns into a null return with nothing sent; every nested
				// switch on map values below behaves this way.
				switch (Integer.parseInt(_stringMap.get("enumActionType"))) {
				// Action types 1 and 18 share one lookup. Within it, a media type with no case (3,
				// for instance) adds no "appId" header at all, while an unknown action type gets
				// "0" from the outer default.
				case 1:
				case 18:
					switch (Integer.parseInt(_stringMap.get("enumMediaType"))) {
					case 1:
						rtsList.add("appId");
						rtsListValue.add(_stringMap.get("appIdDownloadVideo"));
						break;
					case 2:
						rtsList.add("appId");
						rtsListValue.add(_stringMap.get("appIdDownloadAudio"));
						break;							
					case 4:
						rtsList.add("appId");
						rtsListValue.add(_stringMap.get("appIdDownloadPDF"));
						break;
					case 5:
						rtsList.add("appId");
						rtsListValue.add(_stringMap.get("appIdDownloadImage"));
						break;		
					case 6:
						rtsList.add("appId");
						rtsListValue.add(_stringMap.get("appIdSetWallpaper"));
						break;
					case 7:
						rtsList.add("appId");
						rtsListValue.add(_stringMap.get("appIdSetRingtone"));
						break;
					}
					break;
				case 2:
					// Example: action "2" with media "3" sends the map's "appIdPlayVideoYoutube"
					// as "appId".
					switch (Integer.parseInt(_stringMap.get("enumMediaType"))) {
					case 1:
						rtsList.add("appId");
						rtsListValue.add(_stringMap.get("appIdPlayVideo"));
						break;
					case 2:
						rtsList.add("appId");
						rtsListValue.add(_stringMap.get("appIdPlayAudio"));
						break;		
					case 3:
						rtsList.add("appId");
						rtsListValue.add(_stringMap.get("appIdPlayVideoYoutube"));
						break;
					}
					break;
				default:
					rtsList.add("appId");
					rtsListValue.add("0");
					break;
				}
				rtsList.add("url");
				rtsListValue.add(_stringMap.get("url"));
				rtsList.add("mediaType");
				rtsListValue.add(_stringMap.get("enumMediaType"));
				rtsList.add("actionType");
				rtsListValue.add(_stringMap.get("enumActionType"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_FACEBOOK:
				switch (Integer.parseInt(_stringMap.get("enumActionType"))) {
				case 3:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdFacebookLike"));
					break;
				case 4:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdOpenPageFacebook"));
					break;			
				case 5:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdFacebookAddFriend"));
					break;
				case 6:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdFacebookPost"));
					break;
				default:
					rtsList.add("appId");
					rtsListValue.add("0");
					break;
				}
				// Unlike the media case, "url" is omitted entirely rather than sent with a null
				// value when the map has none.
				if(_stringMap.get("url") != null){
					rtsList.add("url");
					rtsListValue.add(_stringMap.get("url"));
				}
				rtsList.add("actionType");
				rtsListValue.add(_stringMap.get("enumActionType"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));	
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_MAKE_CALL:
				rtsList.add("appId");
				rtsListValue.add(_stringMap.get("appIdMakeCall"));
				rtsList.add("msisdn");
				// The dialled number travels in the "msisdn" header; the SMS case sends its number
				// under the same header name.
				rtsListValue.add(_stringMap.get("MakeCall"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));	
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_SMS:
				rtsList.add("appId");
				rtsListValue.add(_stringMap.get("appIdSendSMS"));
				rtsList.add("msisdn");
				rtsListValue.add(_stringMap.get("SendSMSNumber"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_WIFI:

				rtsList.add("appId");
				rtsListValue.add(_stringMap.get("appIdWifiConfiguration"));
				// Sends the network name and security type taken from the action's Wi-Fi entries.
				rtsList.add("networkSSID");
				rtsListValue.add(_stringMap.get("WifiSSID"));
				rtsList.add("networkSecurity");
				rtsListValue.add(_stringMap.get("WifiType"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;
				
			case NFCLAUNCHER_EVENTS:
				// Action type picks the app id key: 7, 8 and 17 each have their own key, and
				// anything else sends "0".
				switch (Integer.parseInt(_stringMap.get("enumActionType"))) {
				case 7:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdOpenAgenda"));
					break;
				case 8:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdOpenTodo"));
					break;	
				case 17:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdAddEventCalendar"));
					break;	
				default:
					rtsList.add("appId");
					rtsListValue.add("0");
					break;
				}
				rtsList.add("actionType");
				rtsListValue.add(_stringMap.get("enumActionType"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_TWITTER:
				switch (Integer.parseInt(_stringMap.get("enumActionType"))) {
				case 6:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdPostTitter"));
					break;
				case 16:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdFollowTwitter"));
					break;
				default:
					rtsList.add("appId");
					rtsListValue.add("0");
					break;
				}
				rtsList.add("actionType");
				rtsListValue.add(_stringMap.get("enumActionType"));
				rtsList.add("followName");
				// "followName" is filled from "TwitterId" for both post and follow actions; if the
				// entry is absent, the value is null.
				rtsListValue.add(_stringMap.get("TwitterId"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_GOOGLE_MAPS:
				// Types 9 and 10 map to the current-location and directions keys; any other type
				// sends "0".
				switch (Integer.parseInt(_stringMap.get("enumActionType"))) {
				case 9:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdOpenCurrentMapLocation"));
					break;
				case 10:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdOpenMapDirections"));
					break;	
				default:
					rtsList.add("appId");
					rtsListValue.add("0");
					break;
				}				
				rtsList.add("actionType");
				rtsListValue.add(_stringMap.get("enumActionType"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_FOURSQUERE:
				rtsList.add("appId");
				rtsListValue.add(_stringMap.get("appIdFoursquareCheckin"));
				rtsList.add("actionType");
				rtsListValue.add(_stringMap.get("enumActionType"));
				// The venue header carries the map's "VenueId" entry.
				rtsList.add("venue");
				rtsListValue.add(_stringMap.get("VenueId"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_EMAIL:
				rtsList.add("appId");
				// This case alone reads the plain "appId" key of the map rather than a key named
				// for its action.
				rtsListValue.add(_stringMap.get("appId"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_BLUETOOTH:
				rtsList.add("appId");
				rtsListValue.add(_stringMap.get("appIdPairBluetooth"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("macAdress");
				StringBuffer stringBuffer = new StringBuffer();
				// Collects "MacAdress1", "MacAdress2" and so on until the first missing index,
				// each followed by ";". With entries "A" and "B", the value sent is "A;B;". With
				// no "MacAdress1", it is the empty string. A gap at index 2 hides index 3 and
				// beyond.
				for (int i = 1; _stringMap.get("MacAdress" + i) != null; i++) {
					String macAdress = _stringMap.get("MacAdress" + i) ;
					stringBuffer.append(macAdress + ";");
				}				
				String mAdress = stringBuffer.toString();
				rtsListValue.add(mAdress);
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_GPS:
				rtsList.add("appId");
				// Reads the same "appIdOpenMapDirections" key that the maps case uses for action
				// type 10.
				rtsListValue.add(_stringMap.get("appIdOpenMapDirections"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;

			case NFCLAUNCHER_OPERATING_SYSTEM:
				// Types 11, 12 and 15 each select their own app id key; any other type sends "0".
				switch (Integer.parseInt(_stringMap.get("enumActionType"))) {
				case 11:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdFilghMode"));
					break;
				case 12:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdSilentMode"));
					break;	
				case 15:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdActivateAlarm"));
					break;
				default:
					rtsList.add("appId");
					rtsListValue.add("0");
					break;
				}
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("actionType");
				rtsListValue.add(_stringMap.get("enumActionType"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;
			case NFCLAUNCHER_SYNCHRONIZE:
				rtsList.add("appId");
				rtsListValue.add(_stringMap.get("appIdSyncAccount"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("actionType");
				rtsListValue.add(_stringMap.get("enumActionType"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
					result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;
			case NFCLAUNCHER_SET:

				Log.w("Entrou no case 62", "case 62 e package -> "+appPackage);
				// Only action type 17 looks up an app id, and only for media types 6 and 7. Other
				// media types under 17 add no "appId" pair, and other action types send "0".
				switch (Integer.parseInt(_stringMap.get("enumActionType"))) {
				case 17:
						switch (Integer.parseInt(_stringMap.get("enumMediaType"))) {
						case 6:
								rtsList.add("appId");
								rtsListValue.add(_stringMap.get("appIdSetWallpaper"));
								break;
						case 7:
								rtsList.add("appId");
								rtsListValue.add(_stringMap.get("appIdSetRingtone"));
								break;
						}
				break;
				default:
					rtsList.add("appId");
					rtsListValue.add("0");
					break;
				}
				rtsList.add("url");
				rtsListValue.add(_stringMap.get("url"));
				rtsList.add("mediaType");
				rtsListValue.add(_stringMap.get("enumMediaType"));
				rtsList.add("actionType");
				rtsListValue.add(_stringMap.get("enumActionType"));
				rtsList.add("discoveryCode");
				rtsListValue.add(_stringMap.get("appCodeId"));
				rtsList.add("cache");
				if(cache == null)
					cache = 0L;
				rtsListValue.add(String.valueOf(cache));
				rtsList.add("result");
				if(result == null)
				result = 0L;
				rtsListValue.add(String.valueOf(result));
				httpConnection(url, rtsList, rtsListValue);
				break;
				case NFCLAUNCHER_LEAD_ENGAGEMENT:
					Log.w("Entrou no case 62", "case 62 e package -> "+appPackage);
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdLeadEngagement"));
					rtsList.add("discoveryCode");
					rtsListValue.add(_stringMap.get("appCodeId"));
					rtsList.add("cache");
					if(cache == null)
						cache = 0L;
					rtsListValue.add(String.valueOf(cache));
					rtsList.add("result");
					if(result == null)
					result = 0L;
					rtsListValue.add(String.valueOf(result));
					httpConnection(url, rtsList, rtsListValue);	
					break;
				case NFCLAUNCHER_POPUP_MESSAGE:
					Log.w("Entrou no case 63", "case 63 e package -> "+appPackage);
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdPopupMessage"));
					rtsList.add("discoveryCode");
					rtsListValue.add(_stringMap.get("appCodeId"));
					rtsList.add("cache");
					if(cache == null)
						cache = 0L;
					rtsListValue.add(String.valueOf(cache));
					rtsList.add("result");
					if(result == null)
						result = 0L;
					rtsListValue.add(String.valueOf(result));
					httpConnection(url, rtsList, rtsListValue);	
					break;
				case NFCLAUNCHER_COUPON:
					// "ref1" is passed through unchanged from the map and is the first
					// case-specific header.
					rtsList.add("ref1");
					rtsListValue.add(_stringMap.get("ref1"));
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdCoupon"));
					rtsList.add("discoveryCode");
					rtsListValue.add(_stringMap.get("appCodeId"));
					rtsList.add("cache");
					if(cache == null)
						cache = 0L;
					rtsListValue.add(String.valueOf(cache));
					rtsList.add("result");
					if(result == null)
						result = 0L;
					rtsListValue.add(String.valueOf(result));
					
					httpConnection(url, rtsList, rtsListValue);
					break;
				// This case and the QR-code case below send identical headers, so the two differ
				// only in the "sd" id taken from the enum.
				case NFCLAUNCHER_LAUNCH_URL_WITH_PROMO:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdLaunchUrlWithPromo"));
					rtsList.add("url");
					rtsListValue.add(_stringMap.get("LaunchURLPromo"));
					rtsList.add("discoveryCode");
					rtsListValue.add(_stringMap.get("appCodeId"));
					rtsList.add("cache");
					if(cache == null)
						cache = 0L;
					rtsListValue.add(String.valueOf(cache));
					rtsList.add("result");
					if(result == null)
					result = 0L;
					rtsListValue.add(String.valueOf(result));
					httpConnection(url, rtsList, rtsListValue);
					break;
				case NFCLAUNCHER_LAUNCH_URL_WITH_PROMO_QRCODE:
					rtsList.add("appId");
					rtsListValue.add(_stringMap.get("appIdLaunchUrlWithPromo"));
					rtsList.add("url");
					rtsListValue.add(_stringMap.get("LaunchURLPromo"));
					rtsList.add("discoveryCode");
					rtsListValue.add(_stringMap.get("appCodeId"));
					rtsList.add("cache");
					if(cache == null)
						cache = 0L;
					rtsListValue.add(String.valueOf(cache));
					rtsList.add("result");
					if(result == null)
					result = 0L;
					rtsListValue.add(String.valueOf(result));
					httpConnection(url, rtsList, rtsListValue);
					break;
					
			default:
				break;
			}
		} catch (Exception e) {
			// Reached on any runtime failure in building or dispatch, such as a missing map or an
			// unparsable enum entry. The null return is the only trace of it, and `run` ignores
			// that.
			url = null;
			return url;
		}
		return url;

	}

	// the statistics are sent as request headers of a GET
	private boolean httpConnection(String url, ArrayList<String> paramsKey, ArrayList<String> paramsValue) {
		// Becomes true as soon as `execute` returns a response, whatever its status code, so a
		// server error reply still counts as success.
		boolean flag = false;
		// initialize a new http client
		HttpClient httpClient = new DefaultHttpClient();
		// create a GET request to url
		HttpGet httpGET = new HttpGet(url);

		// Never empty when called from `buildURL`, because the "sd" pair and the device pairs are
		// always added first.
		if (!paramsKey.isEmpty()) {
			for (int i = 0; i < paramsKey.size(); i++) {
				// Relies on both lists having equal length. A value list shorter than the key list
				// throws `IndexOutOfBoundsException` here, outside the try block, so the exception
				// reaches `buildURL`'s own catch.
				httpGET.addHeader(paramsKey.get(i), paramsValue.get(i));				
			}			
		}

		InputStream is = null;
		BufferedReader reader = null;

		try {
			// start executing the http GET
			HttpResponse response = httpClient.execute(httpGET);
			flag = true;
			is = response.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(is));
			// The status line is only logged; the response body is never read before the streams
			// are closed.
			Log.i("Resposta ConectionThread", " ---- " + response.getStatusLine().toString());
		} catch (Exception e) {
			// Any failure, network or otherwise, returns false. The `finally` block still runs, so
			// the client is shut down on this path as well.
			return flag;
		} finally {			
			// Closing the reader also closes the stream beneath it. Each close swallows its own
			// `IOException`, so a failure on one does not skip the other or the shutdown.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			// A new client is created on every call and shut down here, so no connections are kept
			// between requests.
			httpClient.getConnectionManager().shutdown();
		}
		return flag;

	}

	public EnumNFCLauncherStatDef getEnStatDef() {
		return enStatDef;
	}

	public void setEnStatDef(EnumNFCLauncherStatDef enStatDef) {
		this.enStatDef = enStatDef;
	}

	/**
	 * Returns the value given to `setDiscoveryCode`; only the `WRITE` case sends it.
	 */
	public String getDiscoveryCode() {
		return discoveryCode;
	}

	public void setDiscoveryCode(String discoveryCode) {
		this.discoveryCode = discoveryCode;
	}

	/**
	 * May read 0 instead of null after the thread ran, because `READ` writes that default back.
	 */
	public Long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(Long applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * After most cases have run, this reads 0 rather than null, because they write that default
	 * back into the field.
	 */
	public Long getCache() {
		return cache;
	}

	public void setCache(Long cache) {
		this.cache = cache;
	}

	public Long getResult() {
		return result;
	}

	/**
	 * Must be called before `start()` for the value to be sent reliably; a null result goes out as
	 * "null" for `LOGIN` and as 0 for most other cases.
	 */
	public void setResult(Long result) {
		this.result = result;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Needed before `start()` for a `LOGIN` event; otherwise the "userName" header value is null.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
