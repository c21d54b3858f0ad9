/*
 * Turns network details from a tag into a saved Wi-Fi configuration. onCreate reads the extras,
 * and configure picks the security setup from the type string, then adds and enables the network.
 * The boolean it returns chooses the text of the shared outcome dialog. Any exception during setup
 * counts as a failure instead of crashing the activity.
 */
package com.prilaro.lab.nfc.launcher.plugin.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Window;

import com.prilaro.R;

/**
 * Adds the network given by the "ssid", "networkPass", "login", "loginPass" and "type" extras
 * (type WPA, WEP or anything else for an open network), connects to it and shows the outcome in
 * a dialog. Dismissing or cancelling that dialog finishes the activity.
 */
public class WIFIConfigure extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle b = getIntent().getExtras();
		String ssid = b.getString("ssid");

		boolean success = configure(ssid, b.getString("networkPass"), b.getString("login"), b.getString("loginPass"), b.getString("type"));

		NFCLauncherPluginUtils.showOutcome(this, R.drawable.logonfc48, "Wi-Fi Configuration", success,
				success ? "Connecting to " + ssid : "Wi-Fi Configuration Unsuccessful");
	}

	/**
	 * Turns Wi-Fi on when it is off, adds the network and enables it so the device connects.
	 * A WPA network with a login is added as an enterprise (PEAP) network.
	 */
	private boolean configure(String ssid, String networkPass, String login, String loginPass, String type) {
		try {
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				// Wi-Fi is only ever turned on here, never back off, whatever the outcome.
				wifiManager.setWifiEnabled(true);
			}
			// The match ignores case and looks for a substring, so "wpa2" or "WPA/WPA2" selects
			// WPA. A null type selects the open network.
			String kind = type == null ? "" : type.toUpperCase();
			WifiConfiguration conf = new WifiConfiguration();
			// The SSID and the WPA key are wrapped in quotes because WifiConfiguration reads a
			// quoted value as a plain ASCII string.
			conf.SSID = "\"" + ssid + "\"";

			// A non-empty login turns WPA into PEAP with an identity and password, and networkPass
			// is then unused.
			if (kind.contains("WPA") && login != null && login.length() > 0) {
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
				conf.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
				conf.enterpriseConfig.setIdentity(login);
				conf.enterpriseConfig.setPassword(loginPass);
			} else if (kind.contains("WPA")) {
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				conf.preSharedKey = "\"" + networkPass + "\"";
			} else if (kind.contains("WEP")) {
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				// A key of 10 or 26 hex digits is given as is, any other key as a quoted string.
				conf.wepKeys[0] = networkPass.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}") ? networkPass : "\"" + networkPass + "\"";
				conf.wepTxKeyIndex = 0;
			} else {
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}

			// addNetwork returns -1 when it refuses the configuration; that counts as failure and
			// nothing is enabled.
			int netId = wifiManager.addNetwork(conf);
			if (netId == -1) {
				return false;
			}
			// Passing true disables the other saved networks so the device moves to this one.
			// reconnect then starts the attempt, and only enableNetwork's result is returned.
			boolean enabled = wifiManager.enableNetwork(netId, true);
			wifiManager.reconnect();
			return enabled;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
