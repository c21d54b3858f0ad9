/*
 * Acts on a package broadcast only after other code has armed it through the static fields:
 * needsBroadcastReceiver set to true, plus appPackage, appId and activity. When armed, it reports
 * an app-download stat through ConectionThread. It disarms itself after every broadcast, so each
 * arming yields at most one report.
 */
package com.prilaro.lab.nfc.launcher.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prilaro.lab.nfc.launcher.enumeration.EnumNFCLauncherStatDef;

public class PackageChangeReceiver extends BroadcastReceiver {

	public static String appPackage = null;
	public static String appId = null;
	public static boolean needsBroadcastReceiver = false;
	public static Activity activity;

	@Override
	public void onReceive(Context ctx, Intent intent) {

		try {

			if (needsBroadcastReceiver) {

				Uri data = intent.getData();
				String s = "App Installed: " + data;
				if (appId != null && appPackage != null) {

					ConectionThread ct = new ConectionThread(EnumNFCLauncherStatDef.NFCLAUNCHER_APP_DOWNLOAD, activity, appPackage,appId);
					ct.buildURL(EnumNFCLauncherStatDef.NFCLAUNCHER_APP_DOWNLOAD);
				}
			}
		} catch (Exception e) {
		}

		// This runs even after a caught exception, so a failed report still disarms the receiver.
		needsBroadcastReceiver = false;
	}

}
