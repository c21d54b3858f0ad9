/*
 * Decides what to do with a scanned payload each time the activity starts. A launcher start
 * (ACTION_MAIN) simply opens HomePage. Otherwise the payload comes from a "resultQRCode" extra or
 * from the first ';'-separated field of the NDEF text record. Strings of "!L_" plus four or six
 * letters or digits go to NDEFHandler, and payloads of any other length are routed by prefix to
 * FunctionalityExecution or shown in a dialog. The flag field starts true and is cleared by every
 * branch that handled the payload; if it is still true at the end, SplashScreen is started.
 */
package com.prilaro.lab.nfc.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Window;

import com.prilaro.lab.nfc.launcher.plugin.FunctionalityExecution;
import com.prilaro.lab.nfc.launcher.screens.HomePage;
import com.prilaro.lab.nfc.launcher.screens.SplashScreen;
import com.prilaro.lab.nfc.launcher.utils.DeviceInformation;
import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRecordType;
import com.prilaro.lab.nfc_launcher_lib.utils.NdefMessages;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionDecision extends Activity {
    /**
     * Static, so every instance shares it: true when the current payload came from the QR extra,
     * false when it came from the NFC record.
     */
    public static boolean qrCodeFlag = false;
    String messageQRCode;
    LocationListener mlocListener;
    LocationManager mlocManager;
    NdefMessages ndefMessages;
    /**
     * Remains true only when a 9- or 7-character payload fails the "!L_" prefix or the
     * alphanumeric check, because parseKnownQRCodeContent clears it on every path.
     */
    boolean flag = true;

    @Override
    public void onCreate(Bundle savedState) {
        String code;
        super.onCreate(savedState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.ndefMessages = new NdefMessages(this);
        boolean isOnline = new DeviceInformation().isOnline(getApplicationContext());
        this.mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        this.mlocListener = new MyLocationListener();
        // Uses the network provider when it is enabled and the passive provider otherwise; a zero
        // interval and distance deliver every fix, though the listener stops after the first.
        if (this.mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            this.mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this.mlocListener);
        } else {
            this.mlocManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0.0f, this.mlocListener);
        }
        // The null check comes first so that an intent without an action does not throw on equals.
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            Intent intent = new Intent(getApplicationContext(), HomePage.class);
            startActivity(intent);
            finish();
        } else if (isOnline) {
            ProgressDialog dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
            dialog.show();
            if (getIntent().getExtras().containsKey("resultQRCode")) {
                code = getIntent().getExtras().getString("resultQRCode");
                qrCodeFlag = true;
            } else {
                // Only the first field is kept, e.g. "!L_ab12cd;extra" becomes "!L_ab12cd".
                code = this.ndefMessages.getMessage(EnumRecordType.TEXT).split(";")[0];
                qrCodeFlag = false;
            }
            // Example: "!L_ab12cd" has length 9, sub1 is "!L_" and sub2 "ab12cd" matches six
            // alphanumerics; matches() demands that the whole of sub2 fits, and the MULTILINE and
            // DOTALL flags change nothing for this pattern.
            if (code.length() == 9) {
                String sub1 = code.substring(0, 3);
                String sub2 = code.substring(3, 9);
                if (sub1.equals("!L_")) {
                    String patternStr = "[a-zA-Z0-9]{6}";
                    Pattern p = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
                    Matcher m = p.matcher(sub2);
                    if (m.matches()) {
                        NDEFHandler nfcl = new NDEFHandler(this, dialog);
                        // processString receives the dialog as well, and the dialog is dismissed
                        // here only if it is still showing once the call returns.
                        nfcl.processString(code, getIntent());
                        this.flag = false;
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            } else if (code.length() == 7) {
                String sub1 = code.substring(0, 3);
                String sub2 = code.substring(3, 7);
                if (sub1.equals("!L_")) {
                    String patternStr = "[a-zA-Z0-9]{4}";
                    Pattern p = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
                    Matcher m = p.matcher(sub2);
                    if (m.matches()) {
                        NDEFHandler nfcl = new NDEFHandler(this, dialog);
                        nfcl.processString(code, getIntent());
                        this.flag = false;
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            } else {
                // Only payloads whose length is neither 9 nor 7 reach this point, so a 9- or
                // 7-character URL goes to SplashScreen instead of being parsed.
                parseKnownQRCodeContent(code);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            if (this.flag) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Intent intentFormScreen = new Intent(this, SplashScreen.class);
                startActivity(intentFormScreen);
            }
        } else {
            // With no connection the payload is never read; OK closes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.network_unavailable).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ActionDecision.this.finish();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Runs the prefix tests in order (URL first, then smsto:, begin:vevent, wifi:, tel:) and
     * treats anything left as plain text; every path sets flag to false.
     */
    private void parseKnownQRCodeContent(String scanText) {
        FunctionalityExecution fExecution = new FunctionalityExecution(this);
        String key_url1 = "http://";
        String key_url2 = "www.";
        String key_url3 = "https://";
        String key_sms = "smsto:";
        String key_event = "begin:vevent";
        String key_wifi = "wifi:";
        String key_tel = "tel:";
        // A URL prefix skips this whole block and drops to launchURL at the end of the method.
        if (!startsWithIgnoreCase(key_url1, scanText) && !startsWithIgnoreCase(key_url2, scanText) && !startsWithIgnoreCase(key_url3, scanText)) {
            if (startsWithIgnoreCase(key_sms, scanText)) {
                this.flag = false;
                // The limit of 3 keeps colons inside the message, e.g. "smsto:555123:hi:there"
                // gives number "555123" and text "hi:there"; "smsto:555123" gives an empty text.
                String[] keysAndValues = scanText.split(":", 3);
                String number = keysAndValues[1];
                String textMessage = keysAndValues.length > 2 ? keysAndValues[2] : "";
                fExecution.sendSMS(number, textMessage);
                return;
            } else if (startsWithIgnoreCase(key_event, scanText)) {
                this.flag = false;
                // Keys are upper-cased so "summary:" also matches, and the split limit of 2 keeps
                // colons inside values such as times; a missing SUMMARY, LOCATION, DTSTART or
                // DTEND reaches addEventToCalendar as null.
                String[] keysAndValues = scanText.split("\n");
                HashMap<String, String> map = new HashMap<>();
                // first and last lines are BEGIN/END markers
                for (int i = 1; i < keysAndValues.length - 1; i++) {
                    String[] value = keysAndValues[i].split(":", 2);
                    String key = value[0].toUpperCase();
                    map.put(key, value.length > 1 ? value[1] : "");
                }
                String titleEvent = map.get("SUMMARY");
                String country = map.get("LOCATION");
                String startDate = map.get("DTSTART");
                String endDate = map.get("DTEND");
                fExecution.addEventToCalendar(titleEvent, startDate, endDate, country);
                return;
            } else if (startsWithIgnoreCase(key_wifi, scanText)) {
                this.flag = false;
                // Drops the five-character prefix whatever its case. Example:
                // "WIFI:S:home;T:WPA;P:secret;;" becomes "S:home;T:WPA;P:secret", because split
                // discards trailing empty strings, and yields S=home, T=WPA and P=secret.
                String[] keysAndValues = scanText.substring("WIFI:".length()).split(";");
                HashMap<String, String> map = new HashMap<>();
                for (int i = 0; i < keysAndValues.length; i++) {
                    String[] value = keysAndValues[i].split(":", 2);
                    String key = value[0].toUpperCase();
                    map.put(key, value[1]);
                }
                String wifiSSID = map.get("S");
                String wifiPassphrase = map.get("P");
                // Login fields are always null for QR Wi-Fi payloads.
                String wifiLogin = null;
                String wifiLoginPassword = null;
                String wifiType = map.get("T");
                // Any type containing "WPA", such as "WPA2", becomes "WPA_PSK"; other values and
                // null pass through unchanged.
                if (wifiType != null && wifiType.contains("WPA")) {
                    wifiType = "WPA_PSK";
                }
                fExecution.configureWIFI(wifiSSID, wifiPassphrase, wifiLogin, wifiLoginPassword, wifiType);
                return;
            } else if (startsWithIgnoreCase(key_tel, scanText)) {
                this.flag = false;
                // Without a limit, only the text between the first and second colon is taken, e.g.
                // "tel:+15551234" gives "+15551234".
                String[] keysAndValues = scanText.split(":");
                String number = keysAndValues[1];
                fExecution.callNumber(number);
                return;
            } else {
                this.flag = false;
                // Unrecognised content is shown verbatim, and OK finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(scanText).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActionDecision.this.finish();
                    }
                });
                builder.create().show();
                return;
            }
        }
        this.flag = false;
        fExecution.launchURL(scanText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called whether or not the first fix has already removed the listener.
        this.mlocManager.removeUpdates(this.mlocListener);
    }

    private boolean startsWithIgnoreCase(String key, String text) {
        // The length check prevents substring from throwing when the text is shorter than the key,
        // e.g. key "tel:" against "TEL:1" gives true, and against "te" gives false.
        return text.length() >= key.length() && key.equalsIgnoreCase(text.substring(0, key.length()));
    }

    /**
     * A non-static inner class, so it can reach the outer activity's mlocManager and mlocListener.
     */
    public class MyLocationListener implements LocationListener {
        public MyLocationListener() {
        }

        // only a single fix is needed, so updates stop after the first one
        @Override
        public void onLocationChanged(Location loc) {
            ActionDecision.this.mlocManager.removeUpdates(ActionDecision.this.mlocListener);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
