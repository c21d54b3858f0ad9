package com.prilaro.lab.nfc.launcher.plugin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;

import com.prilaro.lab.nfc.launcher.plugin.bluetooth.ProgressTaskBluetooth;
import com.prilaro.lab.nfc.launcher.plugin.download.DialogActivityAudio;
import com.prilaro.lab.nfc.launcher.plugin.download.DialogActivityImage;
import com.prilaro.lab.nfc.launcher.plugin.download.DialogActivityVideo;
import com.prilaro.lab.nfc.launcher.plugin.download.SetRingtone;
import com.prilaro.lab.nfc.launcher.plugin.download.SetWallpaper;
import com.prilaro.lab.nfc.launcher.plugin.face.FacebookAddFriend;
import com.prilaro.lab.nfc.launcher.plugin.face.FacebookLike;
import com.prilaro.lab.nfc.launcher.plugin.face.FacebookOpenPage;
import com.prilaro.lab.nfc.launcher.plugin.face.FacebookPost;
import com.prilaro.lab.nfc.launcher.plugin.foursquare.FoursquareCheckin;
import com.prilaro.lab.nfc.launcher.plugin.twitter.TwitterFollow;
import com.prilaro.lab.nfc.launcher.plugin.twitter.TwitterPost;
import com.prilaro.lab.nfc.launcher.plugin.utils.AddEventToCalendarActivity;
import com.prilaro.lab.nfc.launcher.plugin.utils.LeadEngagementActivity;
import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;
import com.prilaro.lab.nfc.launcher.plugin.utils.PopupMessageActivity;
import com.prilaro.lab.nfc.launcher.plugin.utils.SMSSend;
import com.prilaro.lab.nfc.launcher.plugin.utils.WIFIConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class with <b>generic functionalities</b>, focus on the general execution of
 * features in the application and <b>not a communication</b> with the server.
 * 
 * 
 */
public class FunctionalityExecution {

    /**
     * This activity is both the context for every launch and the screen finished after some of
     * them. It must stay valid for as long as this object is used.
     */
    private Activity activity;

    /**
     * Constructor. Accepts an instance of Activity
     * 
     * @param activity
     *        Instance of Activity
     */
    public FunctionalityExecution(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Receives a video ID in Youtube and plays it.
     * 
     * @param videoId
     */
    public void playYouTubeVideo(String videoId) {

        if (videoId != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("vnd." + "youtube" + ":" + videoId));
                intent.putExtra("VIDEO_ID", videoId);

                activity.startActivity(intent);
                // finish runs only after startActivity returns. If the start throws, the catch
                // skips finish and the caller stays on screen.
                activity.finish();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Receives a link from a audio file or straming and plays it .
     * 
     * @param data
     */
    public void playAudioVideo(String data) {

        if (data != null) {
            try {
                if (!hasWebScheme(data)) {
                    data = "http://" + data;
                }
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                Uri startData = Uri.parse(data);
                videoIntent.setDataAndType(startData, "audio/*");

                activity.startActivity(videoIntent);
                activity.finish();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Open the given URL.
     * 
     * @param url
     */
    public void launchURL(String url) {

        if (url != null) {
            try {

                if (!hasWebScheme(url)) {
                    url = "http://" + url;

                }

                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(myIntent);
                activity.finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Whether the URL already names http:// or https://; without either, http:// is put first. */
    private static boolean hasWebScheme(String url) {
        return url.contains("http://") || url.contains("https://");
    }

    /**
     * Receives a url with link file mp3 and download it.
     * 
     * @param url
     */
    public void downloadMP3File(String url) {

        if (url != null) {
            try {

                if (!hasWebScheme(url)) {
                    url = "http://" + url;
                }
                Intent in = new Intent(activity.getApplicationContext(),
                        DialogActivityAudio.class);
                in.putExtra("url", url);
                // These screens are started from the application context with NEW_TASK. Unlike
                // launchURL, the calling activity is not finished, so it stays behind the new
                // screen.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives a url with link of a video file and download it.
     * 
     * @param url
     */
    public void downloadVideoFile(String url) {

        if (url != null) {
            try {

                if (!hasWebScheme(url)) {
                    url = "http://" + url;
                }
                Intent in = new Intent(activity.getApplicationContext(),
                        DialogActivityVideo.class);
                in.putExtra("url", url);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives a url with link of an image file and download it.
     * 
     * @param url
     */
    public void downloadImageFile(String url) {

        if (url != null) {
            try {

                if (!hasWebScheme(url)) {
                    url = "http://" + url;
                }
                Intent in = new Intent(activity.getApplicationContext(),
                        DialogActivityImage.class);
                in.putExtra("url", url);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives a url with link of an image file and set as Wallpaper.
     * 
     * @param url
     */
    public void setWallpaper(String url) {

        if (url != null) {
            try {

                if (!hasWebScheme(url)) {
                    url = "http://" + url;
                }
                Intent in = new Intent(activity.getApplicationContext(),
                        SetWallpaper.class);
                in.putExtra("url", url);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives a url with link of an audio file and set as Ringtone.
     * 
     * @param url
     */
    public void setRingtone(String url) {

        if (url != null) {
            try {

                if (!hasWebScheme(url)) {
                    url = "http://" + url;
                }
                Intent in = new Intent(activity.getApplicationContext(),
                        SetRingtone.class);
                in.putExtra("url", url);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives a Phone Number and opens the dialer to call it.
     * 
     * @param number
     */
    public void callNumber(String number) {

        try {
            if (number != null) {

                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call. The number is inserted into the tel: URI exactly as received.
                Intent window = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + number));
                activity.startActivity(window);
                activity.finish();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives a Phone Number and a message and opens the screen to send it
     * by SMS.
     * 
     * @param number
     * @param msg
     */
    public void sendSMS(String number, String msg) {
        try {

            // Both number and message are required; a null in either means nothing is opened.
            if (number != null && msg != null) {

                Intent in = new Intent(activity.getApplicationContext(),
                        SMSSend.class);
                in.putExtra("number", number);
                in.putExtra("msg", msg);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives a data of one network WIFI and connect with the network.
     * 
     * @param ssid
     * @param networkPass
     * @param login
     * @param loginPass
     * @param type
     */
    public void configureWIFI(String ssid, String networkPass, String login,
            String loginPass, String type) {
        try {

            // There are no null checks here. Null values are put as null extras, and WIFIConfigure
            // receives them as they are.
            Intent myIntent = new Intent(activity.getApplicationContext(),
                    WIFIConfigure.class);
            myIntent.putExtra("ssid", ssid);
            myIntent.putExtra("networkPass", networkPass);
            myIntent.putExtra("login", login);
            myIntent.putExtra("loginPass", loginPass);
            myIntent.putExtra("type", type);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(myIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open a calendar.
     */
    public void openCalendar() {

        try {

            PackageManager pManager = activity.getPackageManager();
            List<ApplicationInfo> packs = pManager
                    .getInstalledApplications(PackageManager.GET_META_DATA);
            String dataPackage = null;
            String mark = Build.MANUFACTURER;

            // Every installed package is scanned and each match overwrites dataPackage, so if
            // several calendar packages exist, the last one in list order wins. The two if/else
            // pairs are independent, so both are tested for each package. The manufacturer-based
            // names are compared ignoring case; with Build.MANUFACTURER "Xyz",
            // "com.google.xyz.calendar" and "com.xyz.calendar" both match.
            for (int i = 0; i < packs.size(); i++) {
                ApplicationInfo content = packs.get(i);
                if (content.packageName.equals("com.google" + ".android"
                        + ".calendar")) {
                    dataPackage = content.packageName;
                } else if (content.packageName.equalsIgnoreCase("com.google" + "."
                        + mark + "." + "calendar")) {
                    dataPackage = content.packageName;
                }

                if (content.packageName.equals("com" + "." + "android" + "."
                        + "calendar")) {
                    dataPackage = content.packageName;
                } else if (content.packageName.equalsIgnoreCase("com" + "."
                        + mark + "." + "calendar")) {
                    dataPackage = content.packageName;
                }
            }

            if (dataPackage != null) {
                try {
                    // From API 14 the package's own launch intent is used. Below that, an explicit
                    // MonthActivity component inside the chosen package is targeted directly.
                    if (Build.VERSION.SDK_INT >= 14) {
                        Intent intent = pManager
                                .getLaunchIntentForPackage(dataPackage);
                        activity.startActivity(intent);
                        activity.stopService(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName cn = new ComponentName(dataPackage,
                                dataPackage + ".MonthActivity");
                        intent.setComponent(cn);
                        activity.startActivity(intent);
                        activity.stopService(intent);
                    }
                } catch (Exception e) {
                    // If the version-specific start throws, the package's launch intent is tried
                    // instead. A failure in this fallback reaches the outer catch, so nothing
                    // opens and nothing is shown to the user.
                    e.printStackTrace();
                    Intent intent = pManager
                            .getLaunchIntentForPackage(dataPackage);
                    activity.startActivity(intent);
                    activity.stopService(intent);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open a Date Events .
     */
    public void openEvents() {

        try {
            PackageManager pManager = activity.getPackageManager();
            List<ApplicationInfo> packs = pManager
                    .getInstalledApplications(PackageManager.GET_META_DATA);
            String dataPackage = null;
            String mark = Build.MANUFACTURER;

            // Same selection rule as in openCalendar: the last matching package in list order
            // wins.
            for (int i = 0; i < packs.size(); i++) {
                ApplicationInfo content = packs.get(i);
                if (content.packageName.equals("com.google" + "." + "android"
                        + "." + "calendar")) {
                    dataPackage = content.packageName;
                } else if (content.packageName.equalsIgnoreCase("com.google" + "."
                        + mark + "." + "calendar")) {
                    dataPackage = content.packageName;
                }

                if (content.packageName.equals("com" + "." + "android" + "."
                        + "calendar")) {
                    dataPackage = content.packageName;
                } else if (content.packageName.equalsIgnoreCase("com" + "."
                        + mark + "." + "calendar")) {
                    dataPackage = content.packageName;
                }
            }

            Intent callCalendar = new Intent(Intent.ACTION_VIEW);
            if (dataPackage != null) {
                try {
                    if (Build.VERSION.SDK_INT >= 14) {
                        callCalendar = pManager
                                .getLaunchIntentForPackage(dataPackage);
                        activity.startActivity(callCalendar);
                        activity.stopService(callCalendar);
                    } else {
                        callCalendar = new Intent(Intent.ACTION_MAIN);
                        ComponentName cn = new ComponentName(dataPackage,
                                dataPackage + ".AgendaActivity");
                        callCalendar.setComponent(cn);
                        activity.startActivity(callCalendar);
                        activity.stopService(callCalendar);
                    }
                } catch (Exception e) {
                    // In this fallback, callCalendar holds whatever was last assigned in the try.
                    // On API 14 and above that is the package's launch intent; below it is the
                    // ACTION_MAIN intent. Its component is replaced with the fixed AgendaActivity
                    // class name inside the chosen package. An exception here escapes to the outer
                    // catch and is only printed.
                    e.printStackTrace();
                    callCalendar.setComponent(new ComponentName(dataPackage,
                            "com.android.calendar.AgendaActivity"));
                    activity.startActivity(callCalendar);
                    activity.stopService(callCalendar);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Start the Map with current Location .
     */

    public void startMapCurrentLocation() {

        try {
            NFCLauncherPluginUtils nfp = new NFCLauncherPluginUtils();
            Location loc = nfp.getLocation(activity);
            // When no location is available, nothing is opened and nothing is reported. The same
            // applies in startGPS.
            if (loc != null) {
                double mCurrentLatitude = loc.getLatitude();
                double mCurrentLongitude = loc.getLongitude();

                // Latitude 38.7 and longitude -9.1 give "geo:38.7,-9.1".
                Uri uri = Uri.parse("geo:" + mCurrentLatitude + ","
                        + mCurrentLongitude);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                activity.stopService(intent);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Start the GPS with route in two given points.
     */

    public void startGPS(double mLatitude, double mLongitude) {

        try {
            NFCLauncherPluginUtils nfp = new NFCLauncherPluginUtils();
            Location loc = nfp.getLocation(activity);
            if (loc != null) {
                double mCurrentLatitude = loc.getLatitude();
                double mCurrentLongitude = loc.getLongitude();
                // The current position is the start and the given point is the destination. For
                // example, current 38.7,-9.1 and target 41.1,-8.6 give
                // "...&saddr=38.7,-9.1&daddr=41.1,-8.6".
                Uri uri = Uri.parse("http://maps.google.com/maps?" + "&saddr"
                        + "=" + mCurrentLatitude + "," + mCurrentLongitude
                        + "&daddr=" + mLatitude + "," + mLongitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                activity.stopService(intent);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives a PDF url data and open a intent to the link .
     * 
     * @param url
     */
    public void downloadPDF(String url) {
        if (url != null) {
            try {
                if (!hasWebScheme(url)) {
                    url = "http://" + url;
                }

                launchURL(url);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Get a ArrayList of Accounts from a device.
     * 
     * @return {@link ArrayList}
     */
    public ArrayList<String> getAccounts() {

        try {
            ArrayList<String> list = new ArrayList<String>();
            // Names of accounts of every type are collected. A device with no accounts gives an
            // empty list, and null comes back only when an exception was caught.
            AccountManager accountManager = AccountManager.get(activity
                    .getApplicationContext());
            Account[] acc = accountManager.getAccounts();

            for (Account account : acc) {
                list.add(account.name);
            }

            return list;
        } catch (Exception ex) {
            ex.printStackTrace();

            try {
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Turn On and Discovery Devices Bluetooth .
     */

    public void pairBluetooth(ArrayList<String> listTarget) {

        try {
            // A null list does nothing, while an empty list still starts the task.
            if (listTarget != null) {

                new ProgressTaskBluetooth(activity, listTarget).execute();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Add event on Calendar. The result is a Date closed with a Beginning time
     * and an end time, an Event title and the location.
     * 
     * @param title
     *        The event title.
     * @param sStart
     *        The Date and time of beginning.
     * @param sEend
     *        The Date and time of ending.
     * @param country
     *        The country of the event.
     */
    public void addEventToCalendar(String title, String sStart, String sEend,
            String country) {
        try {

            // As with configureWIFI, all four values are passed unchecked, including nulls. The
            // date strings go through in their original text form.
            Intent myIntent = new Intent(activity.getApplicationContext(),
                    AddEventToCalendarActivity.class);
            myIntent.putExtra("title", title);
            myIntent.putExtra("sStart", sStart);
            myIntent.putExtra("sEend", sEend);
            myIntent.putExtra("country", country);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(myIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turn On and Off a synchronization of Software. It is not a Autosync
     * Method and just work when the User has authorized and one Account.
     */
    public void startSync() {
        try {

            // This flips the global auto-sync switch for all accounts, so calling it twice
            // restores the original state.
            boolean stateSync = ContentResolver.getMasterSyncAutomatically();
            if (stateSync) {
                ContentResolver.setMasterSyncAutomatically(false);
            } else {
                ContentResolver.setMasterSyncAutomatically(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronize all Accounts on Device. It is not a Autosync Method and just
     * work when the User has authorized and one Account.
     */
    public void synchronizeAllAccounts() {
        try {

            AccountManager accountManager = AccountManager.get(activity
                    .getApplicationContext());
            Account[] acc = accountManager.getAccounts();
            try {
                if (acc.length > 0) {
                    for (Account account : acc) {
                        Bundle params = new Bundle();
                        // SYNC_EXTRAS_IGNORE_SETTINGS asks for the sync to run even when sync is
                        // turned off for that account and authority. The bundle holds the same
                        // single flag on every iteration.
                        params.putBoolean(
                                ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS,
                                true);
                        // Three fixed authorities are requested for each account: contacts,
                        // calendar and "gmail-ls". A failure on any account stops the loop for the
                        // remaining accounts, because the inner catch sits outside the loop.
                        ContentResolver.requestSync(account,
                                ContactsContract.AUTHORITY, params);
                        ContentResolver.requestSync(account, "" + "com"
                                + "." + "android" + "." + "calendar", params);
                        ContentResolver.requestSync(account, "" + "gmail"
                                + "-" + "ls", params);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loking the Account of Google on the System and synchronize it if exists.
     * It is not a Autosync Method and just work when the User has authorized
     * and exists an Account.
     * */
    public void synchronizeGoogleAccount() {
        try {

            AccountManager accountManager = AccountManager.get(activity);
            Account[] acc = accountManager.getAccountsByType("" + "com"
                    + "." + "google");
            try {
                if (acc.length > 0) {

                    // Only the first account of this type is synced, and any further ones are
                    // ignored. An empty array means no request at all.
                    Account account = acc[0];
                    Bundle params = new Bundle();
                    params.putBoolean(
                            ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, true);

                    ContentResolver.requestSync(account,
                            ContactsContract.AUTHORITY, params);
                    ContentResolver.requestSync(account, "" + "com" + "."
                            + "android" + "." + "calendar", params);
                    ContentResolver.requestSync(account, "" + "gmail" + "-"
                            + "ls", params);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives an URL of Facebook and "Like" it.
     */
    public void likeFacebook(String url) {
        // A null URL does nothing. Otherwise the URL is prefixed as in launchURL and handed to
        // FacebookLike under the key "url".
        if (url != null) {
            try {

                if (!hasWebScheme(url)) {
                    url = "http://" + url;
                }
                Intent in = new Intent(activity.getApplicationContext(),
                        FacebookLike.class);
                in.putExtra("url", url);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives an ID of the friend to add in Facebook.
     */
    public void addFriendFacebook(String id) {
        if (id != null) {
            try {
                Intent in = new Intent(activity.getApplicationContext(),
                        FacebookAddFriend.class);
                in.putExtra("id", id);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives an message and post it in Facebook.
     */
    public void postFacebook(String msg) {
        if (msg != null) {
            try {
                Intent in = new Intent(activity.getApplicationContext(),
                        FacebookPost.class);
                in.putExtra("msg", msg);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives URL of Facebook and Share it in Facebook.
     */
    public void openPageFacebook(String url) {
        if (url != null) {
            try {

                if (!hasWebScheme(url)) {
                    url = "http://" + url;
                }
                Intent in = new Intent(activity.getApplicationContext(),
                        FacebookOpenPage.class);
                in.putExtra("url", url);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives an URL of Facebook Page and open it in a browser.
     * 
     */
    public void launchFacebookPage(String url) {
        if (url != null) {
            try {

                if (!hasWebScheme(url)) {
                    url = "http://" + url;
                }

                launchURL(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives an ID of profile in the twitter to follow it.
     * <P>
     * <b>P.S.:</b>Only will be executed, if the user has Twitter instaled in
     * his devices.
     */
    public void followTwitter(String name) {
        if (name != null) {
            try {
                Intent in = new Intent(activity.getApplicationContext(),
                        TwitterFollow.class);
                in.putExtra("name", name);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives an message and post it in Twitter.
     * <P>
     * <b>P.S.:</b>Only will be executed, if the user has Twitter installed in
     * his devices.
     */
    public void postTwitter(String msg) {
        if (msg != null) {
            try {
                Intent in = new Intent(activity.getApplicationContext(),
                        TwitterPost.class);
                in.putExtra("msg", msg);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(in);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Receives an ID a venue of Foursquare and do a checking on the local.
     */
    public void checkinFoursquare(String venueId) {
        if (venueId != null) {
            try {
                // Unlike the other plugin screens, this one is started from the activity itself
                // without NEW_TASK, so it joins the caller's task.
                Intent foursquare = new Intent(activity,
                        FoursquareCheckin.class);
                foursquare.putExtra("venueId", venueId);
                activity.startActivity(foursquare);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Set an alarm in the Device, the user can specifying the message, hour, and
     * minute.
     * 
     * @param hour
     * @param minutes
     * @param msg
     */
    public void turnOnAlarm(int hour, int minutes, String msg) {
        try {

            Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
            // Out-of-range values are dropped, not clamped. For example, hour -1 sends no
            // EXTRA_HOUR, and the alarm app receives only the remaining extras.
            if (hour >= 0 && hour <= 23)
                i.putExtra(AlarmClock.EXTRA_HOUR, hour);
            if (minutes >= 0 && minutes <= 59)
                i.putExtra(AlarmClock.EXTRA_MINUTES, minutes);
            if (msg != null)
                i.putExtra(AlarmClock.EXTRA_MESSAGE, msg);

            activity.startActivity(i);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the Device in the Flight Mode and turn off all communications
     * function in device.
     */
    public void putInFlightMode() {
        try {

            // A missing setting reads as 0 and is treated as off. The opposite of the read value
            // is written, so each call toggles the mode: off becomes on, and on becomes off.
            boolean isEnabled = Settings.System.getInt(
                    activity.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;

            // Toggle airplane mode.
            Settings.System
                    .putInt(activity.getContentResolver(),
                            Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0
                                    : 1);

            // Post an intent to reload.
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            // The "state" extra carries the new value, which is the negation of what was read
            // before the write.
            intent.putExtra("state", !isEnabled);
            activity.sendBroadcast(intent);

            IntentFilter intentFilter = new IntentFilter(
                    "android.intent.action.SERVICE_STATE");

            BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };

            activity.registerReceiver(receiver, intentFilter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the ringer of the device. <br>
     * <b>P.S.:</b> From normal or silent mode the device goes to vibrating
     * mode; from vibrating mode it goes back to normal mode with the maximum
     * ring volume.
     */
    public void putInSilentMode() {
        try {
            AudioManager audioManager = (AudioManager) activity
                    .getSystemService(Context.AUDIO_SERVICE);

            // Vibrate is the target from normal or silent mode, and any other mode goes back to
            // normal. getRingerMode is queried again for each comparison, not cached.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                // The ring stream is set to its maximum, not to a saved earlier level.
                // FLAG_SHOW_UI shows the volume panel and FLAG_PLAY_SOUND plays a feedback tone.
                int maxVolume = audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_RING);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_RING,
                        maxVolume, AudioManager.FLAG_SHOW_UI
                                | AudioManager.FLAG_PLAY_SOUND);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the lead engagement screen with the given data.
     * 
     * @param hashMap
     */
    public void leadEngagement(HashMap<String, String> hashMap) {

        Bundle bundle = new Bundle();
        // HashMap is Serializable, so the whole map travels under the key "hashmap".
        // LeadEngagementActivity has to read it back with that same key. The bundle is built
        // before the try, outside its protection.
        bundle.putSerializable("hashmap", hashMap);

        try {

            Intent i = new Intent(activity.getApplicationContext(),
                    LeadEngagementActivity.class);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the given message in a popup.
     * 
     * @param message
     */
    public void popupMessage(String message) {

        Bundle bundle = new Bundle();
        // A null message is stored as a null string extra under "message".
        bundle.putString("message", message);

        try {

            Intent i = new Intent(activity.getApplicationContext(),
                    PopupMessageActivity.class);
            i.putExtras(bundle);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Request coupon by the couponId
     * 
     * @param hashMap
     *        must contain the property ref1 (coupon Id)
     */

    public boolean couponRequest(HashMap<String, String> hashMap) {

        // There is no try here, so a null map throws to the caller. A missing "ref1" just logs
        // "Coupon Id: null".
        String couponId = hashMap.get("ref1");
        Log.i("GET_COUPON", "Coupon Id: " + couponId);

        return false;
    }

    /**
     * Launch an application from the message obtained.
     * 
     * @param nfcmap
     * @return boolean
     */
    public boolean launchApp(HashMap<String, String> nfcmap) {

        try {

            boolean stateForeIntent = true;
            PackageManager pManager = activity.getPackageManager();
            List<ApplicationInfo> packs = pManager
                    .getInstalledApplications(PackageManager.GET_META_DATA);
            ActivityManager mActivityManager = (ActivityManager) activity
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager
                    .getRunningAppProcesses();

            // Any running process whose name exactly equals the requested package marks the app as
            // already running. The package match further down ignores case, so a process named
            // with different case is not detected here, yet its package still matches below.
            for (int i = 0; i < procInfos.size(); i++) {
                // When "appPackage" is absent the map returns null. Neither equals(null) nor
                // equalsIgnoreCase(null) is ever true, so nothing matches and the method returns
                // false.
                if (procInfos.get(i).processName.equals(nfcmap
                        .get("appPackage"))) {
                    stateForeIntent = false;
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);

            for (ApplicationInfo app : packs) {
                if (app.packageName.equalsIgnoreCase(nfcmap.get("appPackage"))) {

                    // The running check above decides how the launch intent is flagged. If the app
                    // was not running, CLEAR_TOP is used. If it was running, REORDER_TO_FRONT
                    // brings its existing activity forward. MULTIPLE_TASK is added in both cases,
                    // and the "responseString" extra carries appCodeId either way.
                    if (stateForeIntent) {
                        // For a package with no launcher activity this intent can be null. The
                        // putExtra call then throws, the catch prints it, and the method returns
                        // false.
                        Intent newIntent = pManager
                                .getLaunchIntentForPackage(app.packageName);
                        // "responseString" is the name of the key of the response in the user App
                        newIntent
                                .putExtra("responseString", nfcmap.get("appCodeId"));
                        newIntent
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(newIntent);
                    } else {
                        Intent newIntent = pManager
                                .getLaunchIntentForPackage(app.packageName);
                        newIntent
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        // "responseString" is the name of the key of the response in the user App
                        newIntent.putExtra("responseString", nfcmap.get("appCodeId"));
                        activity.startActivity(newIntent);
                    }
                    
                    // The caller is finished only after a successful start, and the first matching
                    // package ends the search with true. No match, or any exception, yields false
                    // with the caller left open.
                    activity.finish();
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            try {
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
