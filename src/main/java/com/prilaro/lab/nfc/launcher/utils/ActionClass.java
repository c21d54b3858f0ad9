/*
 * Runs one action chosen by a numeric type id and reports the outcome. executeAction turns
 * appTypeId[1] into an EnumApplicationDef case, reads that case's parameters from the string map
 * by fixed keys, and calls the matching FunctionalityExecution method. It then starts a
 * ConectionThread carrying a statistics category, the activity, the map, a cache value and an
 * executed or failed result id. The promo case first asks a portal, through getTap, whether to
 * open SplashScreen instead. marketApp is the fallback when an app cannot be launched. Both report
 * methods parse fromCache, so setFromCache has to run before any action reports.
 */
package com.prilaro.lab.nfc.launcher.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.prilaro.lab.nfc.launcher.ActionDecision;
import com.prilaro.lab.nfc.launcher.enumeration.EnumApplicationDef;
import com.prilaro.lab.nfc.launcher.enumeration.EnumLauncherActionResult;
import com.prilaro.lab.nfc.launcher.enumeration.EnumNFCLauncherStatDef;
import com.prilaro.lab.nfc.launcher.plugin.FunctionalityExecution;
import com.prilaro.lab.nfc.launcher.screens.HomePage;
import com.prilaro.lab.nfc.launcher.screens.SplashScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each instance keeps one FunctionalityExecution and one SimpleCrypto bound to the activity given
 * at construction. Every executeAction call overwrites enumNFCLauncherStatDef, so calls on one
 * instance share that field and do not stand alone.
 */
public class ActionClass {
    static final String TAG = "ActionClass";
    Activity activity;
    FunctionalityExecution fExecution;
    /**
     * Holds the category chosen by the case that last ran. It is a field rather than a local so
     * the catch block in executeAction can report a failure under the category set before the
     * exception. If parsing fails before any case assigns it, the field keeps the value from the
     * previous call, or null on the first call.
     */
    EnumNFCLauncherStatDef enumNFCLauncherStatDef;
    DeviceInformation di;
    /**
     * Both sendRTSExecuted and sendRTSFailed parse this with Long.valueOf on every report, so it
     * has to hold the decimal text of a long, such as "1", before an action reports.
     */
    String fromCache = "";
    SimpleCrypto simpleCrypto;

    /**
     * Builds the helpers once for this activity, so every later executeAction call reuses the same
     * FunctionalityExecution and SimpleCrypto.
     */
    public ActionClass(Activity activity) {
        this.activity = activity;
        fExecution = new FunctionalityExecution(activity);
        di = new DeviceInformation();
        this.simpleCrypto = new SimpleCrypto();
    }

    /**
     * Only index 1 of appTypeId is read here, and it must be decimal text. Any exception inside
     * the try sends a failed report under the current category and then prints the stack trace.
     * That covers a non-numeric id, a missing numeric key given to parseInt or parseDouble, or an
     * exception thrown by an fExecution method. The executed report is skipped in that case.
     */
    public void executeAction(String[] appTypeId, HashMap<String, String> _stringMap,ProgressDialog progressDialog) {
        try {
            // For example, appTypeId {"a", "12"} becomes Long 12, which is then looked up. A value
            // such as "x" throws NumberFormatException before any case runs.
            switch (EnumApplicationDef.getById(Long.valueOf(appTypeId[1]))) {
                case ANDROID_APPLICATION:
                    // The category starts as a launch. If launchApp returns false, it becomes
                    // APP_DOWNLOAD: marketApp opens the store page and finishes the activity, and
                    // launchApp is called once more. The single report that follows carries the
                    // download category.
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_LAUNCH_APP;
                    if (fExecution.launchApp(_stringMap) == false) {
                        enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_APP_DOWNLOAD;
                        marketApp(_stringMap);
                        fExecution.launchApp(_stringMap);
                    }
                    // The executed report is sent only after the action call returns normally.
                    // Each case below follows the same pattern of setting the category, calling
                    // the action, then reporting.
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;
                
                // All media, download, wallpaper and ringtone cases share the
                // DOWNLOAD_PLAY_MUSIC_VIDEO category, so the report does not tell them apart. Only
                // the map key read for the URL differs.
                case PLAY_VIDEO:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO;
                    fExecution.playAudioVideo(_stringMap.get("urlPlayVideo"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;
                    
                case PLAY_VIDEO_YOUTUBE:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO;
                    fExecution.playYouTubeVideo(_stringMap.get("urlPlayVideoYoutube"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case PLAY_AUDIO:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO;
                    fExecution.playAudioVideo(_stringMap.get("urlPlayAudio"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;
                
                case DOWNLOAD_VIDEO:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO;
                    fExecution.downloadVideoFile(_stringMap.get("urlDownloadVideo"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;
                    
                case DOWNLOAD_AUDIO:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO;
                    fExecution.downloadMP3File(_stringMap.get("urlDownloadAudio"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;
                    
                case DOWNLOAD_PDF:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO;
                    fExecution.downloadPDF(_stringMap.get("urlDownloadPDF"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                // The URL is passed on exactly as stored under "LaunchURL". A missing key reaches
                // launchURL as null.
                case LAUNCH_URL:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_LAUNCH_URL;
                    fExecution.launchURL(_stringMap.get("LaunchURL"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case MAKE_CALL:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_MAKE_CALL;
                    fExecution.callNumber(_stringMap.get("MakeCall"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                // Number and message text come from two separate keys and are passed in that
                // order.
                case SEND_SMS:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_SMS;
                    fExecution.sendSMS(_stringMap.get("SendSMSNumber"), _stringMap.get("SendSMSMessageContent"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                // All five Wi-Fi values are passed exactly as stored, and any missing key arrives
                // as null. No default is filled in here, unlike the alarm message case.
                case WIFI_CONFIGURATION:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_WIFI;
                    fExecution.configureWIFI(_stringMap.get("WifiSSID"),
                            _stringMap.get("WifiPassphrase"),
                            _stringMap.get("WifiLogin"),
                            _stringMap.get("WifiLoginPassword"),
                            _stringMap.get("WifiType"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                // OPEN_TODO, OPEN_AGENDA and ADD_EVENT_CALENDAR all report under the EVENTS
                // category. Only the calendar entry case reads parameters from the map.
                case OPEN_TODO:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_EVENTS;
                    fExecution.openEvents();
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case OPEN_AGENDA:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_EVENTS;
                    fExecution.openCalendar();
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case ADD_EVENT_CALENDAR:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_EVENTS;
                    // Title, start, end and country are passed as raw strings. Any date parsing
                    // happens inside addEventToCalendar, not here.
                    fExecution.addEventToCalendar(_stringMap.get("Title"), _stringMap.get("StartDate"), _stringMap.get("EndDate"), _stringMap.get("Country"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case OPEN_CURRENT_MAP_LOCATION:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_GOOGLE_MAPS;
                    fExecution.startMapCurrentLocation();
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case FACEBOOK_LIKE:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_FACEBOOK;
                    fExecution.likeFacebook(_stringMap.get("FacebookLikeURL"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case SYNC_ACCOUNT:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_SYNCHRONIZE;
                    fExecution.synchronizeGoogleAccount();
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                // countMacAdress gives N, and the keys MacAdress1 to MacAdressN are read in order.
                // For example, "2" yields the list [value of MacAdress1, value of MacAdress2]. A
                // count of "0" gives an empty list, and a missing count makes parseInt throw,
                // which leads to a failed report.
                case PAIR_BLUETOOTH:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_BLUETOOTH;
                    int countMacAdress = Integer.parseInt(_stringMap.get("countMacAdress"));
                    ArrayList<String> macsList = new ArrayList<String>();
                    for (int i = 1; i <= countMacAdress; i++) {
                        macsList.add(_stringMap.get("MacAdress" + i));
                    }
                    fExecution.pairBluetooth(macsList);
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                // Both coordinates are parsed as doubles; for example, "41.15" becomes 41.15. A
                // missing or non-numeric value throws before startGPS is called.
                case OPEN_MAP_DIRECTIONS:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_GPS;
                    fExecution.startGPS(Double.parseDouble(_stringMap.get("Latitude")), Double.parseDouble(_stringMap.get("Longitude")));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case FACEBOOK_ADD_FRIENDS:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_FACEBOOK;
                    fExecution.addFriendFacebook(_stringMap.get("FacebookAddFriendId"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case SET_WALLPAPER:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO;
                    fExecution.setWallpaper(_stringMap.get("urlSetWallPaper"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;
                    
                case DOWNLOAD_IMAGE:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO;
                    fExecution.downloadImageFile(_stringMap.get("urlDownloadImage"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case SET_RINGTONE:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO;
                    fExecution.setRingtone(_stringMap.get("urlSetRingtone"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                // A missing message is replaced with "" and written back into the caller's map, so
                // the later report sees that key too. Hour and minute must parse as ints; for
                // example, "7" and "30" become 7 and 30.
                case ACTIVATE_ALARM_CLOCK:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_OPERATING_SYSTEM;
                    if (_stringMap.get("ActivateAlarmMessageText") == null)
                        _stringMap.put("ActivateAlarmMessageText", "");
                    fExecution.turnOnAlarm(Integer.parseInt(_stringMap.get("ActivateAlarmHour")), Integer.parseInt(_stringMap.get("ActivateAlarmMinute")), _stringMap.get("ActivateAlarmMessageText"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case OPEN_PAGE_FACEBOOK:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_FACEBOOK;
                    fExecution.openPageFacebook(_stringMap.get("OpenPageFacebook"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case FLIGHT_MODE:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_OPERATING_SYSTEM;
                    fExecution.putInFlightMode();
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case SILENT_MODE:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_OPERATING_SYSTEM;
                    fExecution.putInSilentMode();
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case FOLLOW_TWITTER:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_TWITTER;
                    fExecution.followTwitter(_stringMap.get("TwitterId"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case POST_TWITTER:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_TWITTER;
                    fExecution.postTwitter(_stringMap.get("TwitterMessage"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case POST_FACEBOOK:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_FACEBOOK;
                    fExecution.postFacebook(_stringMap.get("FacebookPost"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case FOURSQUARE_CHECKIN:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_FOURSQUERE;
                    fExecution.checkinFoursquare(_stringMap.get("VenueId"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                // Copies exactly eleven keys into a fresh map, so leadEngagement receives only
                // these entries and not the rest of the caller's map. Absent keys are stored with
                // null values, which HashMap accepts.
                case LEAD_ENGAGEMENT:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_LEAD_ENGAGEMENT;
                    HashMap<String, String> leadEngagement = new HashMap<String, String>();
                    leadEngagement.put("urlLeadEngagement", _stringMap.get("urlLeadEngagement"));
                    leadEngagement.put("LeadEngagementName", _stringMap.get("LeadEngagementName"));
                    leadEngagement.put("LeadEngagementAge", _stringMap.get("LeadEngagementAge"));
                    leadEngagement.put("LeadEngagementGender", _stringMap.get("LeadEngagementGender"));
                    leadEngagement.put("LeadEngagementMail", _stringMap.get("LeadEngagementMail"));
                    leadEngagement.put("LeadEngagementPhone", _stringMap.get("LeadEngagementPhone"));
                    leadEngagement.put("LeadEngagementHeader", _stringMap.get("LeadEngagementHeader"));
                    leadEngagement.put("LeadEngagementFooter", _stringMap.get("LeadEngagementFooter"));
                    leadEngagement.put("LeadEngagementAddress", _stringMap.get("LeadEngagementAddress"));
                    leadEngagement.put("appIdLeadEngagement", _stringMap.get("appIdLeadEngagement"));
                    leadEngagement.put("appCodeId", _stringMap.get("appCodeId"));
                    fExecution.leadEngagement(leadEngagement);
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                case POPUP_MESSAGE:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_POPUP_MESSAGE;
                    fExecution.popupMessage(_stringMap.get("message"));
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;

                // Unlike most cases, couponRequest receives the whole caller map.
                case COUPON:
                    enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_COUPON;
                    fExecution.couponRequest(_stringMap);
                    sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                    break;
                    
                // The category is assigned only in the else branch below. An exception while
                // building the headers therefore reports under whatever category the field already
                // held. keys and values are parallel lists, and getTap pairs them by index, so
                // each add to one list must be matched by an add to the other.
                case LAUNCH_URL_WITH_PROMO:
                    ArrayList<String> paramsKeys = new ArrayList<String>();
                    ArrayList<String> paramsValues = new ArrayList<String>();

                    paramsKeys.add("sd");
                    // The "sd" value is the id of the PROMO_PORTAL category converted to text.
                    paramsValues.add(EnumNFCLauncherStatDef.NFCLAUNCHER_LAUNCH_URL_WITH_PROMO_PORTAL.getId().toString());

                    paramsKeys.add("user-agent");
                    paramsValues.add(di.getUserAgent(activity));

                    paramsKeys.add("mcc");
                    paramsValues.add(di.getMcc(activity));

                    paramsKeys.add("mnc");
                    paramsValues.add(di.getMnc(activity));

                    paramsKeys.add("so");
                    paramsValues.add(di.getOsVersion(activity.getApplicationContext()));

                    paramsKeys.add("apkv");
                    paramsValues.add(di.getVersionName(activity.getApplicationContext(), HomePage.class));

                    // The promo app id and the discovery code come from the map, so missing keys
                    // are sent as null header values.
                    paramsKeys.add("appId");
                    paramsValues.add(_stringMap.get("appIdLaunchUrlWithPromo"));

                    paramsKeys.add("imei");
                    paramsValues.add(di.getImei(activity));

                    paramsKeys.add("discoveryCode");
                    paramsValues.add(_stringMap.get("appCodeId"));

                    paramsKeys.add("get");
                    paramsValues.add("get_tap");
                    // A true result also comes back when getTap gets a non-200 status or hits an
                    // exception, so those cases open SplashScreen as well. On this branch no
                    // report is sent.
                    if(getTap("http://tap-portal.example/nfclget/nfclrts", paramsKeys, paramsValues) == true) {
                        // The "isFromApp" extra is set to true on the intent that starts
                        // SplashScreen.
                        Intent newIntent = new Intent(activity, SplashScreen.class);
                        newIntent.putExtra("isFromApp", true);
                        activity.startActivity(newIntent);
                    }
                    else{
                        // The static ActionDecision.qrCodeFlag decides between the QR code
                        // category and the plain promo category for the report.
                        if(ActionDecision.qrCodeFlag) {
                            enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_LAUNCH_URL_WITH_PROMO_QRCODE;
                        } else {
                            enumNFCLauncherStatDef = EnumNFCLauncherStatDef.NFCLAUNCHER_LAUNCH_URL_WITH_PROMO;
                        }
                        Log.i("IMEI:", "IMEI ENCRYPT: " + SimpleCrypto.bytesToHex(this.simpleCrypto.encrypt(di.getImei(activity))));
                        // Appends three parameters to the stored promo URL with "&", so the stored
                        // value must already contain a query string. For example, base "P?x=1",
                        // discovery "7" and app id "3" give "P?x=1&ref=<hex>&discovery=7&appid=3".
                        // The hex is the encrypted value converted with SimpleCrypto.bytesToHex.
                        fExecution.launchURL(_stringMap.get("LaunchURLPromo") + "&ref=" + SimpleCrypto.bytesToHex(this.simpleCrypto.encrypt(di.getImei(activity))) + "&discovery=" + _stringMap.get("appCodeId") + "&appid=" + _stringMap.get("appIdLaunchUrlWithPromo"));
                        sendRTSExecuted(enumNFCLauncherStatDef, activity, _stringMap);
                        Log.i("IMEI:", "IMEI DECRYPT: " + new String(this.simpleCrypto.decrypt(SimpleCrypto.bytesToHex(this.simpleCrypto.encrypt(di.getImei(activity))))));
                    }

                    break;
            }
        } catch (Exception e) {
            sendRTSFailed(enumNFCLauncherStatDef, activity, _stringMap);
            e.printStackTrace();
        }
    }

    /**
     * Opens appURL with ACTION_VIEW and records the package, the app id and needsBroadcastReceiver
     * in static PackageChangeReceiver fields. Being static, those fields outlive this activity,
     * which is finished right after startActivity.
     */
    private void marketApp(HashMap<String, String> _stringMap) {

        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_stringMap.get("appURL")));
        PackageChangeReceiver.appPackage = _stringMap.get("appPackage");
        PackageChangeReceiver.appId = _stringMap.get("appIdAndroidApp");
        PackageChangeReceiver.needsBroadcastReceiver = true;
        activity.startActivity(newIntent);
        activity.finish();
    }

    /**
     * The cache value is parsed and the EXECUTED result id is set on the calling thread before
     * start. A bad fromCache therefore throws here, before any thread runs. start returns at once,
     * so the report does not hold up the action.
     */
    private void sendRTSExecuted(EnumNFCLauncherStatDef enumNFCLauncherStatDef, Activity activity, HashMap<String, String> _stringMap) {

        ConectionThread conectionThread = new ConectionThread(enumNFCLauncherStatDef, activity, _stringMap);
        conectionThread.setCache(Long.valueOf(fromCache));
        conectionThread.setResult(EnumLauncherActionResult.EXECUTED.getId());
        conectionThread.start();
    }

    /**
     * Same as sendRTSExecuted but with the FAILED result id. It runs inside the catch block of
     * executeAction, so an exception thrown here leaves executeAction and reaches its caller.
     */
    private void sendRTSFailed(EnumNFCLauncherStatDef enumNFCLauncherStatDef, Activity activity, HashMap<String, String> _stringMap) {

        ConectionThread conectionThread = new ConectionThread(enumNFCLauncherStatDef, activity, _stringMap);
        conectionThread.setCache(Long.valueOf(fromCache));
        conectionThread.setResult(EnumLauncherActionResult.FAILED.getId());
        conectionThread.start();
    }

    // Asks the portal whether the tap is authorized; stays true when no request is made or it fails
    private boolean getTap(String url, ArrayList<String> keys, ArrayList<String> values) {

        HttpClient httpClient = new DefaultHttpClient();
        // Only one path sets this to false: a 200 response whose whole body is not exactly "true".
        // For example, a body of "true\n" fails the exact equals check and gives false.
        boolean authorize = true;

        // A null or empty URL, or an empty keys list, sends no request at all.
        if (url != null && !url.equals("")) {
            HttpGet httpGET = new HttpGet(url);

            if (!keys.isEmpty()) {
                // Headers are paired by index, so values must have at least as many entries as
                // keys. A shorter values list throws outside the try block.
                for (int i = 0; i < keys.size(); i++)
                    httpGET.addHeader(keys.get(i), values.get(i));
                // Every header name and value is printed to standard output before the request is
                // sent.
                Header[] allHeaders = httpGET.getAllHeaders();
                for (Header header : allHeaders) {
                    System.out.println("getTap - HTTP Headers - " + header.getName() + ": " + header.getValue());
                }

                InputStream inputStream = null;
                BufferedReader reader = null;
                boolean isOpen = false;

                try {
                    //send the request to the server
                    HttpResponse response = httpClient.execute(httpGET);
                    Log.i("Resposta ConectionThread", " ---- " + response.getStatusLine().toString());

                    //check if it was a ok status
                    if (response.getStatusLine().getStatusCode() == 200) {
                        // Pega o conteudo do servidor
                        inputStream = response.getEntity().getContent();
                        // The body is decoded as UTF-8 and read in chunks of up to 64K chars,
                        // appended until read reports no more characters.
                        char[] charbuffer = new char[64 * 1024];//64kb buffer
                        StringBuilder out = new StringBuilder();
                        @SuppressWarnings("resource")
                        Reader inputReader = new InputStreamReader(inputStream, "UTF-8");
                        for(int read; (read = inputReader.read(charbuffer, 0, charbuffer.length)) > 0; ) {
                            out.append(charbuffer, 0, read);
                        }
                        httpClient.getConnectionManager().shutdown();
                        String result = out.toString();
                        Log.i("Action Class", "line 480 " + result);
                        // The comparison is exact and case-sensitive, so "True" or any surrounding
                        // whitespace gives false.
                        if (result.equals("true"))
                            authorize = true;
                        else
                            authorize = false;
                    }
                } catch (Exception e) {
                    // Errors are logged and swallowed, so the method still returns the current
                    // authorize value instead of throwing.
                    Log.e("ActionClass", "Error calling NFC Link platform...", e);
                    e.printStackTrace();
                } finally {
                    if (isOpen) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // The response stream is closed only if the 200 branch obtained it. Close
                    // errors are ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Runs whether the request succeeded or failed, so the client's connections
                    // are released on every path that reached the try.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        return authorize;
    }

    public String getFromCache() {
        return fromCache;
    }

    /**
     * The value is read again at each report, so changing it affects only reports sent after the
     * change.
     */
    public void setFromCache(String fromCache) {
        this.fromCache = fromCache;
    }
}
