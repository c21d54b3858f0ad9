/*
 * Parses a newline-separated, semicolon-delimited response into per-action property maps.
 * parseString reads each line's leading numeric type id: a header line sets the action count,
 * cache and smart-code lines fill _cacheAndSmartCodeMap, and each application line is stored raw
 * in hashMapAppList and then handed to parseApplicationDef. That method reads the application type
 * from field 1 and the action id from field 2. It scans the remaining fields for known property
 * ids whose following field holds the value, mostly hex-octet encoded, then adds the device
 * location when it can be read and files the map in _interactionsMap. The counters i and j key
 * those maps and are never reset, so repeated parses on one instance append entries rather than
 * replace them.
 */
package com.prilaro.lab.nfc.launcher.utils;

import android.app.Activity;
import android.util.Log;

import com.prilaro.lab.nfc.launcher.enumeration.EnumActionType;
import com.prilaro.lab.nfc.launcher.enumeration.EnumApplicationDef;
import com.prilaro.lab.nfc.launcher.enumeration.EnumMediaType;
import com.prilaro.lab.nfc.launcher.enumeration.EnumPropDef;
import com.prilaro.lab.nfc.launcher.enumeration.EnumServletReturn;
import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class ActionParse
	{
		/**
		 * Log tag, used for the twitter message log in parseApplicationDef.
		 */
		static final String TAG = "ActionParse";
		/**
		 * Map being filled for the line currently parsed. parseString replaces it with a new map
		 * at the start of every line, so after a parse it holds the last line's entries, and
		 * earlier maps survive only in the collections they were stored in.
		 */
		public HashMap<String, String> _stringMap;
		/**
		 * Taken from the second field of the FIRST_LINE record; nothing here compares it with the
		 * number of application lines actually read.
		 */
		public int num_action;
		/**
		 * Fields of the most recent application line, split on ";". Index 1 is the application
		 * type id, index 2 the action id, and from index 3 on come property ids, each followed by
		 * its value.
		 */
		public String[] appList;
		/**
		 * One property map per application line, keyed by the counter i in parse order from 0. An
		 * unknown application type still gets an entry, holding only the location keys when those
		 * could be read.
		 */
		public HashMap<Integer, HashMap<String,String>> _interactionsMap = new HashMap<Integer, HashMap<String,String>>();
		/**
		 * Holds at most two maps, under "cache" and "smart_code"; a later line of the same type
		 * replaces the earlier map.
		 */
		public HashMap<String, HashMap<String,String>> _cacheAndSmartCodeMap = new HashMap<String, HashMap<String,String>>();
		/**
		 * Raw split fields of each application line, keyed by j. Entry n here and entry n of
		 * _interactionsMap describe the same line as long as every application line parses without
		 * throwing, since j is advanced before parseApplicationDef runs and i only at its end.
		 */
		public HashMap<Integer, String[]> hashMapAppList = new HashMap<Integer, String[]>();

		/**
		 * Instance counters rather than locals, so numbering continues across several parseString
		 * calls on the same object. The loops inside the methods declare their own i and j, which
		 * shadow these.
		 */
		int i=0,j=0;
		/**
		 * Passed to getLocation when each application map is completed.
		 */
		Activity activity;
		NFCLauncherPluginUtils nPluginUtils;



		public ActionParse(Activity activity) {
			this.activity = activity;
			// This helper is used only for the location lookup at the end of parseApplicationDef.
			nPluginUtils = new NFCLauncherPluginUtils();
		}

		/**
		 * Each line must start with a numeric type id before its first ";". An empty line or a
		 * non-numeric id makes Long.valueOf throw NumberFormatException, which stops the whole
		 * parse and leaves the maps with whatever earlier lines added.
		 */
		public void parseString(String s)
		{
			String sList[] = s.split("\n");
			for ( int i = 0 ; i < sList.length ; i++){
				// A fresh map per line, so each application, cache or smart-code entry is stored
				// as its own object; parseApplicationDef writes into this same map.
				_stringMap = new HashMap<String,String>();

				EnumServletReturn enumServletReturn = EnumServletReturn.getById(Long.valueOf(sList[i].split(";")[0]));

				switch (enumServletReturn)
				{
					case FIRST_LINE:
						// For a header line split into the type id and "3", num_action becomes 3;
						// a missing second field throws ArrayIndexOutOfBoundsException, and a
						// non-integer one throws NumberFormatException.
						num_action = Integer.parseInt(sList[i].split(";")[1]);

						break;
					case APPLICATION:
						// Order matters: appList and its hashMapAppList entry must be set before
						// parseApplicationDef, which reads appList and fills the _stringMap
						// created above.
						appList = sList[i].split(";");
						hashMapAppList.put(j, appList);
						j++;
						parseApplicationDef();
						break;
					case CACHE_TIME:
						// The cache time is kept as sent, while the date in field 2 is hex-octet
						// decoded.
						_stringMap.put("appCache_time", sList[i].split(";")[1]);
						_stringMap.put("appCache_date", convertFromHexOctets(sList[i].split(";")[2]));
						_cacheAndSmartCodeMap.put("cache", _stringMap);
						break;
					case SMART_CODE:
						// Both smart-code fields are stored undecoded.
						_stringMap.put("appCodeId", sList[i].split(";")[1]);
						_stringMap.put("appCode", sList[i].split(";")[2]);
						_cacheAndSmartCodeMap.put("smart_code", _stringMap);
						break;
					// Lines with any other type id are skipped, and the map created for them is
					// discarded.
					default:
				}
			}
		}

		/**
		 * Expects parseString to have just set appList and a fresh _stringMap. Called on its own,
		 * it adds to the previous line's map and stores that same map again under a new key. Every
		 * case reads appList[2], so an application line needs at least three fields.
		 */
		public void parseApplicationDef()
		{
			EnumApplicationDef ea = EnumApplicationDef.getById(Long.valueOf(appList[1]));

			switch (ea)
			{


				case ANDROID_APPLICATION:

					_stringMap.put("appIdAndroidApp", appList[2]);

					// Scans from field 3, comparing each field with the string form of a property
					// id; on a match, the following field is the value, and the j + 1 check
					// ignores a trailing id with no value. For example, fields [type, app type,
					// "7", <package id>, "4869"] give appIdAndroidApp "7" and appPackage "Hi",
					// since 0x48 is 'H' and 0x69 is 'i'. If a property appears twice, the later
					// value wins because put overwrites.
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.APPLICATION_PACKAGE.getId().toString())){
								_stringMap.put("appPackage", convertFromHexOctets(appList[j+1]));
							}

							if (appList[j].equals(EnumPropDef.APPLICATION_URL.getId().toString())){
								_stringMap.put("appURL", convertFromHexOctets(appList[j+1]));
							}
						}
					}
					break;
				case PLAY_VIDEO:

					_stringMap.put("appIdPlayVideo", appList[2]);

					// Action and media types are stored as the string form of their ids, so every
					// value in the map stays a String; the other media cases follow the same
					// pattern.
					_stringMap.put("enumActionType", EnumActionType.PLAY.getId().toString());
					_stringMap.put("enumMediaType", EnumMediaType.VIDEO.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString())) {
								_stringMap.put("urlPlayVideo", convertFromHexOctets(appList[j+1]));
							}
						}
					}
					break;
				case PLAY_VIDEO_YOUTUBE:

					_stringMap.put("appIdPlayVideoYoutube", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.PLAY.getId().toString());
					_stringMap.put("enumMediaType", EnumMediaType.VIDEO_YOUTUBE.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.YOUTUBE_VIDEO_ID.getId().toString())){
								_stringMap.put("urlPlayVideoYoutube", convertFromHexOctets(appList[j+1]));
							}
						}
					}
					break;
				case PLAY_AUDIO:
					_stringMap.put("appIdPlayAudio", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.PLAY.getId().toString());
					_stringMap.put("enumMediaType", EnumMediaType.MUSIC.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString())){
								_stringMap.put("urlPlayAudio", convertFromHexOctets(appList[j+1]));
							}
						}
					}
					break;
				case DOWNLOAD_VIDEO:
					_stringMap.put("appIdDownloadVideo", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.DOWNLOAD.getId().toString());
					_stringMap.put("enumMediaType", EnumMediaType.VIDEO.getId().toString());


					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString())){
								_stringMap.put("urlDownloadVideo", convertFromHexOctets(appList[j+1]));
							}
						}
					}
					break;
				case DOWNLOAD_AUDIO:
					_stringMap.put("appIdDownloadAudio", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.DOWNLOAD.getId().toString());
					_stringMap.put("enumMediaType", EnumMediaType.MUSIC.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString())){
								_stringMap.put("urlDownloadAudio", convertFromHexOctets(appList[j + 1]));
							}
						}
					}
					break;
				case DOWNLOAD_PDF:
					_stringMap.put("appIdDownloadPDF", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.DOWNLOAD.getId().toString());
					_stringMap.put("enumMediaType", EnumMediaType.PDF.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString())) {
								_stringMap.put("urlDownloadPDF", convertFromHexOctets(appList[j + 1]));
							}
						}
					}
					break;
				case LAUNCH_URL:
					_stringMap.put("appIdLaunchUrl", appList[2]);
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString())){
								_stringMap.put("LaunchURL", convertFromHexOctets(appList[j+1]));
							}
						}
					}
					break;
				case MAKE_CALL:
					_stringMap.put("appIdMakeCall", appList[2]);
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.PHONE_NUMBER.getId().toString())){
								_stringMap.put("MakeCall", convertFromHexOctets(appList[j+1]));
							}
						}
					}
					break;
				case SEND_SMS : 
					_stringMap.put("appIdSendSMS", appList[2]);
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							// Number and text are independent properties; either key is simply
							// absent when its property is missing.
							if (appList[j].equals(EnumPropDef.PHONE_NUMBER.getId().toString())){
								_stringMap.put("SendSMSNumber", convertFromHexOctets(appList[j+1]));
							}

							if (appList[j].equals(EnumPropDef.MESSAGE_TEXT.getId().toString())){
								_stringMap.put("SendSMSMessageContent", convertFromHexOctets(appList[j+1]));
							}
						}
					}
					break;
				case WIFI_CONFIGURATION:
					_stringMap.put("appIdWifiConfiguration", appList[2]);
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							// Each of the five Wi-Fi properties is optional and hex-decoded; an
							// absent one leaves no key.
							if (appList[j].equals(EnumPropDef.WIFI_SSID.getId().toString())){
								_stringMap.put("WifiSSID", convertFromHexOctets(appList[j+1]));
							}

							if (appList[j].equals(EnumPropDef.WIFI_PASSPHRASE.getId().toString())){
								_stringMap.put("WifiPassphrase", convertFromHexOctets(appList[j+1]));
							}

							if (appList[j].equals(EnumPropDef.WIFI_LOGIN.getId().toString())){
								_stringMap.put("WifiLogin", convertFromHexOctets(appList[j+1]));
							}

							if (appList[j].equals(EnumPropDef.WIFI_LOGIN_PASSWORD.getId().toString())){
								_stringMap.put("WifiLoginPassword", convertFromHexOctets(appList[j+1]));
							}

							if (appList[j].equals(EnumPropDef.WIFI_TYPE.getId().toString())){
								_stringMap.put("WifiType", convertFromHexOctets(appList[j+1]));
							}
						}
					}
					break;
				case OPEN_TODO:
					// This case and the other property-less ones store only the id and action
					// type, ignoring any fields after index 2.
					_stringMap.put("appIdOpenTodo", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.TODO_LIST.getId().toString());

					break;
				case OPEN_AGENDA:
					_stringMap.put("appIdOpenAgenda", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.CALENDAR.getId().toString());

					break;
				case OPEN_CURRENT_MAP_LOCATION:
					_stringMap.put("appIdOpenCurrentMapLocation", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.MY_LOCATION.getId().toString());

					break;
				case FACEBOOK_LIKE:
					_stringMap.put("appIdFacebookLike", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.LIKE.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString()))
								_stringMap.put("FacebookLikeURL", convertFromHexOctets(appList[j + 1]));
						}
					}
					break;
				case SYNC_ACCOUNT:
					_stringMap.put("appIdSyncAccount", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.SYNC_EMAIL.getId().toString());

					break;
				case PAIR_BLUETOOTH:
					_stringMap.put("appIdPairBluetooth", appList[2]);

					// Declared outside the loops so its final value survives for the count stored
					// after the scan.
					int k=0;
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.MAC_ADRESS.getId().toString())){

								// The decoded value is itself a ";"-separated list, so several
								// addresses travel hex-encoded inside a single field of the line.
								String[] macList = convertFromHexOctets(appList[j + 1]).split(";");
								// Keys are 1-based: a decoded "aa;bb" yields MacAdress1 "aa" and
								// MacAdress2 "bb".
								for (k = 1; k <= macList.length; k++)
								{
									_stringMap.put("MacAdress" + k, macList[k - 1]);

								}
							}
						}
					}
					// After the inner loop, k is one past the list length, so k - 1 is the count:
					// for two addresses k ends at 3 and the count is "2". With no MAC property k
					// stays 0, and max gives "0". An empty decoded value still splits into one
					// empty element, giving a count of "1".
					_stringMap.put("countMacAdress", String.valueOf(Math.max(k - 1, 0)));
					break;
				case OPEN_MAP_DIRECTIONS:
					_stringMap.put("appIdOpenMapDirections", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.DIRECTION.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.LATITUDE.getId().toString()))
								_stringMap.put("Latitude", convertFromHexOctets(appList[j + 1]));

							if (appList[j].equals(EnumPropDef.LONGITUDE.getId().toString()))
								_stringMap.put("Longitude", convertFromHexOctets(appList[j + 1]));
						}
					}
					break;
				case FACEBOOK_ADD_FRIENDS :
					_stringMap.put("appIdFacebookAddFriend", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.ADD_FRIEND.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.FRIEND_ID.getId().toString()))
								_stringMap.put("FacebookAddFriendId", convertFromHexOctets(appList[j + 1]));
						}
					}
					break;
				case ACTIVATE_ALARM_CLOCK:
					_stringMap.put("appIdActivateAlarm", appList[2]);

					_stringMap.put("enumActionType",EnumActionType.ALARM.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							// Hour and minute are stored as decoded text; nothing here parses them
							// into numbers.
							if (appList[j].equals(EnumPropDef.HOUR.getId().toString()))
								_stringMap.put("ActivateAlarmHour", convertFromHexOctets(appList[j + 1]));

							if (appList[j].equals(EnumPropDef.MINUTE.getId().toString()))
								_stringMap.put("ActivateAlarmMinute", convertFromHexOctets(appList[j + 1]));

									if (appList[j] != null)
							{
								if (appList[j].equals(EnumPropDef.MESSAGE_TEXT.getId().toString()))
									_stringMap.put("ActivateAlarmMessageText", convertFromHexOctets(appList[j + 1]));
							}
									else
							{
								_stringMap.put("ActivateAlarmMessageText", "");
							}
						}
					}
					break;
				case OPEN_PAGE_FACEBOOK:
					_stringMap.put("appIdOpenPageFacebook", appList[2]);
					_stringMap.put("enumActionType", EnumActionType.OPEN_PAGE.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString()))
								_stringMap.put("OpenPageFacebook", convertFromHexOctets(appList[j + 1]));
						}
					}
					break;
				case FLIGHT_MODE:
					_stringMap.put("appIdFilghMode", appList[2]);
					_stringMap.put("enumActionType", EnumActionType.FLY_MODE.getId().toString());
					break;

				case SILENT_MODE:
					_stringMap.put("appIdSilentMode", appList[2]);
					_stringMap.put("enumActionType", EnumActionType.SILENT_MODE.getId().toString());
					break;
				case FOLLOW_TWITTER:
					_stringMap.put("appIdFollowTwitter", appList[2]);
					_stringMap.put("enumActionType", EnumActionType.FOLLOW.getId().toString());
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.TWITTER_ID.getId().toString()))
								_stringMap.put("TwitterId", convertFromHexOctets(appList[j + 1]));
						}
					}
					break;
				case POST_TWITTER:
					_stringMap.put("appIdPostTitter", appList[2]);
					_stringMap.put("enumActionType", EnumActionType.POST.getId().toString());
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.MESSAGE_TEXT.getId().toString()))
							{
								_stringMap.put("TwitterMessage", convertFromHexOctets(appList[j + 1]));
								// Logs the decoded tweet text at info level, decoding the value a
								// second time to do so.
								Log.i(TAG, "twitter: " + convertFromHexOctets(appList[j + 1]));
							}

						}
					}
					break;
				case POST_FACEBOOK:
					_stringMap.put("appIdFacebookPost", appList[2]);
					_stringMap.put("enumActionType", EnumActionType.POST.getId().toString());
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.MESSAGE_TEXT.getId().toString()))
								_stringMap.put("FacebookPost", convertFromHexOctets(appList[j + 1]));
						}
					}
					break;
				case FOURSQUARE_CHECKIN:
					_stringMap.put("appIdFoursquareCheckin", appList[2]);
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.VENUE_ID.getId().toString()))
								_stringMap.put("VenueId", convertFromHexOctets(appList[j + 1]));
						}
					}
					break;
				case ADD_EVENT_CALENDAR:
					_stringMap.put("appIdAddEventCalendar", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.AGENDA.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.TITLE.getId().toString()))
								_stringMap.put("Title", convertFromHexOctets(appList[j + 1]));

							// Start and end dates stay as decoded strings; nothing here converts
							// them to numbers or checks their order.
							if (appList[j].equals(EnumPropDef.START_DATE_MILLISECONDS.getId().toString()))
								_stringMap.put("StartDate", convertFromHexOctets(appList[j + 1]));

							if (appList[j].equals(EnumPropDef.END_DATE_MILLISECONDS.getId().toString()))
								_stringMap.put("EndDate", convertFromHexOctets(appList[j + 1]));

							if (appList[j].equals(EnumPropDef.COUNTRY.getId().toString()))
								_stringMap.put("Country", convertFromHexOctets(appList[j + 1]));
						}
					}
					break;
				case DOWNLOAD_IMAGE:
					_stringMap.put("appIdDownloadImage", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.SET_MEDIA.getId().toString());
					_stringMap.put("enumMediaType", EnumMediaType.IMAGE.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString()))
							{
								_stringMap.put("urlDownloadImage", convertFromHexOctets(appList[j + 1]));
							}
						}
					}
					break;
				case SET_WALLPAPER:
					_stringMap.put("appIdSetWallpaper", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.SET_MEDIA.getId().toString());
					_stringMap.put("enumMediaType", EnumMediaType.WALLPAPER.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString()))
								_stringMap.put("urlSetWallPaper", convertFromHexOctets(appList[j + 1]));
						}
					}
					break;
				case SET_RINGTONE:
					_stringMap.put("appIdSetRingtone", appList[2]);

					_stringMap.put("enumActionType", EnumActionType.DOWNLOAD.getId().toString());
					_stringMap.put("enumMediaType", EnumMediaType.RINGTONE.getId().toString());

					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.URL.getId().toString()))
								_stringMap.put("urlSetRingtone", convertFromHexOctets(appList[j + 1]));
						}
					}
					break;
				case LEAD_ENGAGEMENT:
					_stringMap.put("appIdLeadEngagement", appList[2]);
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.LEAD_ENGAGEMENT_URL.getId().toString()))
								_stringMap.put("urlLeadEngagement", convertFromHexOctets(appList[j + 1]));

							// Name, age, gender, mail, phone and address are stored exactly as
							// they appear in the line, while the URL, header and footer are
							// hex-decoded.
							if (appList[j].equals(EnumPropDef.NAME.getId().toString()))
								_stringMap.put("LeadEngagementName", appList[j+1]);

							if (appList[j].equals(EnumPropDef.AGE.getId().toString()))
								_stringMap.put("LeadEngagementAge", appList[j+1]);

							if (appList[j].equals(EnumPropDef.GENDER.getId().toString()))
								_stringMap.put("LeadEngagementGender", appList[j+1]);

							if (appList[j].equals(EnumPropDef.MAIL.getId().toString()))
								_stringMap.put("LeadEngagementMail", appList[j+1]);

							if (appList[j].equals(EnumPropDef.PHONE.getId().toString()))
								_stringMap.put("LeadEngagementPhone", appList[j+1]);

							if (appList[j].equals(EnumPropDef.HEADER.getId().toString()))
								_stringMap.put("LeadEngagementHeader", convertFromHexOctets(appList[j + 1]));

							if (appList[j].equals(EnumPropDef.FOOTER.getId().toString()))
								_stringMap.put("LeadEngagementFooter", convertFromHexOctets(appList[j + 1]));

							if (appList[j].equals(EnumPropDef.LEAD_ENGAGEMENT_ADDRESS.getId().toString()))
								_stringMap.put("LeadEngagementAddress", appList[j+1]);
						}
					}
					break;
				case POPUP_MESSAGE:
					_stringMap.put("appIdPopupMessage", appList[2]);
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.MESSAGE_TEXT.getId().toString())) {
								// The text goes through two decodings: hex octets to characters,
								// then URL decoding, so "+" becomes a space and "%XX" runs become
								// UTF-8 characters. Example: hex "412b42" gives "A+B", then "A B".
								_stringMap.put("message", decodeResponse(convertFromHexOctets(appList[j + 1])));
							}
						}
					}

					break;
				case COUPON:
					_stringMap.put("appIdCoupon", appList[2]);
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							if (appList[j].equals(EnumPropDef.OFFER_ID.getId().toString())) {
								// The offer id is decoded and stored under "ref1", while the
								// process-on flag is kept raw.
								_stringMap.put("ref1", convertFromHexOctets(appList[j + 1]));
							}

							if (appList[j].equals(EnumPropDef.PROCESS_ON.getId().toString())) {
								_stringMap.put("processON", appList[j +1]);
							}
						}
					}

					break;
				case LAUNCH_URL_WITH_PROMO:
					_stringMap.put("appIdLaunchUrlWithPromo", appList[2]);
					for (int j = 3; j < appList.length; j++)
					{
						if (j + 1 < appList.length)
						{
							// Promo text and promo URL are separate optional properties, each
							// hex-decoded.
							if (appList[j].equals(EnumPropDef.URL_PROMO.getId().toString()))
							{
								_stringMap.put("LaunchURLPromo", convertFromHexOctets(appList[j + 1]));
							}

							if (appList[j].equals(EnumPropDef.URL_WITH_PROMO.getId().toString()))
							{
								_stringMap.put("LaunchURLWithPromo", convertFromHexOctets(appList[j + 1]));
							}
						}
					}
					break;
				// An unrecognized application type adds nothing here, but its map still receives
				// the location and is stored below.
				default:
			}
			// getLocation is called once per coordinate. Any exception is swallowed so the parse
			// continues, which can leave lat present without lon, or neither key.
			try {
				_stringMap.put("lat", String.valueOf(nPluginUtils.getLocation(activity).getLatitude()));
				_stringMap.put("lon", String.valueOf(nPluginUtils.getLocation(activity).getLongitude()));
			} catch (Exception e) {

			}
            // Stored under the running counter and then advanced, so keys are consecutive from 0
            // across all calls on this instance.
            _interactionsMap.put(i, _stringMap);
			i++;
		}

		/**
		 * URL-decodes as UTF-8. It returns null only if UTF-8 is reported unsupported, a charset
		 * every Java platform must provide. A malformed "%" sequence makes URLDecoder throw
		 * IllegalArgumentException, which is not caught here.
		 */
		public  static String decodeResponse(String msg) {

			String decoded = null;

			try {
				decoded = URLDecoder.decode(msg, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return decoded;
		}

		// Turns a string of two-digit hex octets into the characters they encode
		private String convertFromHexOctets(String hexa)
		{
			StringBuffer result = new StringBuffer("");
			int n;
			// Each pair of hex digits becomes one char with that code, from 0 to 255, so "4869"
			// becomes "Hi". The bytes of a multi-byte UTF-8 character become separate chars rather
			// than one character. An odd-length input throws StringIndexOutOfBoundsException at
			// the last pair, non-hex digits throw NumberFormatException, and an empty string gives
			// an empty result.
			for (int i = 0 ; i < hexa.length() ; i+=2){
				n = Integer.parseInt(hexa.substring(i ,i + 2) ,16);
				char c = (char) n;
				result.append(c);
			}

			return result.toString();
		}


		/**
		 * Returns the live map of the last line parsed, not a copy; the next parseString replaces
		 * the field with new maps.
		 */
		public HashMap<String, String> get_stringMap() {
			return _stringMap;
		}

		/**
		 * A map set here is used only until parseString starts its next line, which replaces it.
		 */
		public void set_stringMap(HashMap<String, String> _stringMap) {
			this._stringMap = _stringMap;
		}

		public int getNum_action() {
			return num_action;
		}

		public void setNum_action(int num_action) {
			this.num_action = num_action;
		}

		public String[] getAppList() {
			return appList;
		}

		public void setAppList(String[] appList) {
			this.appList = appList;
		}

		/**
		 * Returns the live map, so later parses keep adding entries the caller will see, under
		 * keys from the counter i.
		 */
		public HashMap<Integer, HashMap<String, String>> get_interactionsMap() {
			return _interactionsMap;
		}

		/**
		 * Replacing this map does not reset i, so new entries continue the old key numbering.
		 */
		public void set_interactionsMap(HashMap<Integer, HashMap<String, String>> _interactionsMap) {
			this._interactionsMap = _interactionsMap;
		}

		public HashMap<Integer, String[]> getHashMapAppList() {
			return hashMapAppList;
		}

		/**
		 * Replacing this map does not reset j, so new entries continue the old key numbering.
		 */
		public void setHashMapAppList(HashMap<Integer, String[]> hashMapAppList) {
			this.hashMapAppList = hashMapAppList;
		}

		/**
		 * Returns the live map; a later cache or smart-code line replaces the matching entry in
		 * it.
		 */
		public HashMap<String, HashMap<String, String>> get_cacheAndSmartCodeMap() {
			return _cacheAndSmartCodeMap;
		}

		public void set_cacheAndSmartCodeMap(HashMap<String, HashMap<String, String>> _cacheAndSmartCodeMap) {
			this._cacheAndSmartCodeMap = _cacheAndSmartCodeMap;
		}
	}
