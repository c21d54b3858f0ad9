package com.prilaro.lab.nfc.launcher.plugin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.R;

/**
 * Adds the network given by the "ssid", "networkPass", "login", "loginPass" and "type" extras
 * (type WPA, WEP or anything else for an open network), connects to it and shows the outcome in
 * a dialog. Dismissing or cancelling that dialog finishes the activity.
 */
public class WIFIConfigure extends Activity {
	Dialog dialog;
	TextView textSocial, textDescription;
	ImageButton btnOK;
	ImageView imageSuccess, imageSocial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle b = getIntent().getExtras();
		String ssid = b.getString("ssid");

		boolean success = configure(ssid, b.getString("networkPass"), b.getString("login"), b.getString("loginPass"), b.getString("type"));

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		imageSocial = (ImageView) dialog.findViewById(R.id.image_social);
		imageSocial.setImageResource(R.drawable.logonfc48);
		textSocial = (TextView) dialog.findViewById(R.id.text_social);
		textSocial.setText("Wi-Fi Configuration");
		imageSuccess = (ImageView) dialog.findViewById(R.id.image_success);
		imageSuccess.setImageResource(success ? R.drawable.success_icon : R.drawable.failed_icon);
		textDescription = (TextView) dialog.findViewById(R.id.text_description);
		textDescription.setText(success ? "Connecting to " + ssid : "Wi-Fi Configuration Unsuccessful");
		btnOK = (ImageButton) dialog.findViewById(R.id.button_ok);
		btnOK.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent p) {
				if (p.getAction() == MotionEvent.ACTION_DOWN) {
					dialog.dismiss();
					finish();
					return true;
				}
				return false;
			}
		});
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	/**
	 * Turns Wi-Fi on when it is off, adds the network and enables it so the device connects.
	 * A WPA network with a login is added as an enterprise (PEAP) network.
	 */
	private boolean configure(String ssid, String networkPass, String login, String loginPass, String type) {
		try {
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			String kind = type == null ? "" : type.toUpperCase();
			WifiConfiguration conf = new WifiConfiguration();
			conf.SSID = "\"" + ssid + "\"";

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

			int netId = wifiManager.addNetwork(conf);
			if (netId == -1) {
				return false;
			}
			boolean enabled = wifiManager.enableNetwork(netId, true);
			wifiManager.reconnect();
			return enabled;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
