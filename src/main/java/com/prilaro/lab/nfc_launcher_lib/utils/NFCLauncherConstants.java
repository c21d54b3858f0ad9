/*
 * Holds shared string constants: three endpoint URLs under one server path, lowercase HTTP header
 * names, a code prefix, an API version string, and the launcher's package id with its market
 * details link.
 */
package com.prilaro.lab.nfc_launcher_lib.utils;

import java.nio.charset.Charset;

public class NFCLauncherConstants {

	public static final String RESPONSE_KEY = "NFCLauncher";
	public static final String NFC_LAUNCHER_CODE_PREFIX = "!L_";

	public static final String NFC_LAUNCHER_URL = "http://tagapps.example/nfclget/nfclgetv2";

	public static final String NFC_LAUNCHER_STAT_URL = "http://tagapps.example/nfclget/nfclrts";
	
	public static final String NFC_LAUNCHER_STAT_LOGIN = "http://tagapps.example/nfclget/nfcloginv2"; 

	public static final String NFC_LAUNCHER_PACKAGE = "com.prilaro.lab.nfc.launcher";

	public static final String NFC_LAUNCHER_MARKET_URL = "market://details?id=com.prilaro.lab.nfc.launcher";

	public static final String HEADER_NFC_LAUNCHER_MNC = "nfcgeo";

	public static final String HEADER_NFC_LAUNCHER_CODE = "code";
	
	public static final String NFC_API_VERSION = "1.0";
	
	public static final String HEADER_NFC_API_VERSION = "nfcapiversion";
	
	public static final String HEADER_USER_AGENT = "user-agent";

	/**
	 * This lookup runs once, at class load. UTF-8 is a charset every Java platform must support,
	 * so forName cannot fail here.
	 */
	public static final Charset CHARSET_UTF_8 = Charset.forName("UTF-8");
}
