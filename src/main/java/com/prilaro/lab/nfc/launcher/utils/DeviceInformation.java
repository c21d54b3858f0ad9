/*
 * Gathers device, SIM and network details from Android build properties and system services,
 * looking up TelephonyManager or ConnectivityManager from the given Context on every call. Most
 * getters also store their result in a matching instance field, and each later call overwrites it;
 * no method here reads those fields back. getCountry combines the network and SIM country codes
 * with isRoaming to pick one value. getUserAgent first builds a WebSettings by reflection and
 * falls back to a real WebView.
 */
package com.prilaro.lab.nfc.launcher.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

public class DeviceInformation {
	
	TelephonyManager mTelephonyMgr;
	String countryId, imei, country, mcc, mnc, osVersion, devName, apkVersion;
	String phoneNumber = null;
	
	public String getMnc(Context ctx) {
		mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		// getNetworkOperator returns the operator's MCC and MNC digits together, not the MNC
		// alone.
		mnc = mTelephonyMgr.getNetworkOperator();
		return mnc;
	}

	public String getMcc(Context ctx) {
		mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		// getNetworkCountryIso returns a lowercase ISO country code, not the numeric MCC.
		mcc = mTelephonyMgr.getNetworkCountryIso();
		return mcc;
	}


	public String getImei(Context ctx) {
		mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		imei = mTelephonyMgr.getDeviceId();
		return imei;
	}

	public String getDeviceModel() {

		return android.os.Build.MODEL;
	}

	
	public String getDeviceManufacturer() {

		return android.os.Build.MANUFACTURER;
	}

	public String getVersionName(Context ctx, Class clazz) {

		String value = null;
		try {

			// ComponentName takes its package from ctx, so the result is the version of the
			// Context's own package; clazz supplies only a class name that is never used. Any
			// failure leaves value null.
			ComponentName comp = new ComponentName(ctx, clazz);
			PackageInfo pinfo = ctx
					.getPackageManager()
					.getPackageInfo(comp.getPackageName(),
							0);

			value = pinfo.versionName;
		} catch (Exception e) {

		}

		return value;
	}

	public String getMSISDN(Context ctx) {
		
		mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		try {
			
			// If getLine1Number throws, the stack trace is printed and the field keeps its
			// previous value: null on the first call, or whatever an earlier call stored.
			phoneNumber = mTelephonyMgr.getLine1Number();	
			
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

		return phoneNumber;
	}

	public String getOsVersion(Context ctx) {
		mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// For a release of "13" this yields "android 13".
		osVersion = "android " + android.os.Build.VERSION.RELEASE;

		return osVersion;
	}
	
	public String getCountryTEST(Context ctx) {
		mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		countryId = mTelephonyMgr.getSimCountryIso();
	
		return countryId;
	}
	
	// network country when at home, SIM country while roaming
	public String getCountry(Context ctx) {
		mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String currentCountry=mTelephonyMgr.getNetworkCountryIso();

		String originalCountry=mTelephonyMgr.getSimCountryIso();
		
		Boolean roaming=isRoaming(ctx);
		
		// isRoaming boxes a primitive, so the unboxing here cannot hit null.
		if (roaming==false){
			return currentCountry;
		}
		
		 return originalCountry;
	}
	
	public String getDevName(Context ctx) {
		devName = android.os.Build.MODEL;

		return devName;
	}
	
	// method checks whether the device has access to the Internet or not
	
	public boolean isOnline(Context ctx) {
        ConnectivityManager cm = 
             (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The result is true only if there is an active network and that network reports
        // isAvailable; no active network gives false.
        if (cm.getActiveNetworkInfo() != null)
        {
            NetworkInfo netw=cm.getActiveNetworkInfo();

            if(netw.isAvailable())
                return true;
            else
                return false;
        }
        else
            return false;
        
    }
	
		
	public String getUserAgent(Activity act){
		String ua;
		try {
			   // This tries WebSettings' declared (Context, WebView) constructor with a null
			   // WebView. The finally block restores accessibility even when newInstance throws.
			   // Any failure, such as a missing constructor, falls back to creating a real WebView
			   // from the Activity.
			   Constructor<WebSettings> constructor = WebSettings.class.
			getDeclaredConstructor(Context.class,WebView.class);
			   constructor.setAccessible(true);
			   try {
			      WebSettings settings = constructor.newInstance(act, null);
			      ua= settings.getUserAgentString();
			   } finally {
			      constructor.setAccessible(false);
			   }
			} catch (Exception e) {
			   ua=new WebView(act).getSettings().getUserAgentString();
			}
		return ua;
	}
	
	public Boolean isRoaming(Context ctx) {
		

		// The local variable shadows the field, so this method leaves mTelephonyMgr unchanged.
		TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
	
		return mTelephonyMgr.isNetworkRoaming();
	}
	
	public String getImsi(Context ctx) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
	
		// Unlike getMSISDN, this does not catch exceptions, so anything thrown by getSubscriberId
		// reaches the caller.
		String imsi =mTelephonyMgr.getSubscriberId();
		return imsi;
	}
}
