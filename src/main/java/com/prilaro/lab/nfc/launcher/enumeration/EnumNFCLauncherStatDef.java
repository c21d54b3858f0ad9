/*
 * Defines statistic kinds, each tied to a Long id. The ids run from 40 to 67 with no gaps. A
 * lookup finds the constant whose id equals the given one.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

public enum EnumNFCLauncherStatDef {
	NFCLAUNCHER_RUN(40L),
	NFCLAUNCHER_READ(41L),
	NFCLAUNCHER_WRITE(42L),
	NFCLAUNCHER_LOGIN(43L),
	NFCLAUNCHER_APP_DOWNLOAD(44L),
	NFCLAUNCHER_LAUNCH_URL(45L),
	NFCLAUNCHER_DOWNLOAD_PLAY_MUSIC_VIDEO(46L),
	NFCLAUNCHER_FACEBOOK(47L),
	NFCLAUNCHER_MAKE_CALL(48L),
	NFCLAUNCHER_SMS(49L),
	NFCLAUNCHER_WIFI(50L),
	NFCLAUNCHER_EVENTS(51L),
	NFCLAUNCHER_TWITTER(52L),
	NFCLAUNCHER_GOOGLE_MAPS(53L),
	NFCLAUNCHER_FOURSQUERE(54L),
	NFCLAUNCHER_EMAIL(55L),
	NFCLAUNCHER_BLUETOOTH(56L),
	NFCLAUNCHER_GPS(57L),
	NFCLAUNCHER_OPERATING_SYSTEM(58L),
	NFCLAUNCHER_SYNCHRONIZE(59L),
	NFCLAUNCHER_LAUNCH_APP(60L),
	NFCLAUNCHER_SET(61L),
	NFCLAUNCHER_LEAD_ENGAGEMENT(62L),
	NFCLAUNCHER_POPUP_MESSAGE(63L),
	NFCLAUNCHER_COUPON(64L),
	NFCLAUNCHER_LAUNCH_URL_WITH_PROMO(65L),
	NFCLAUNCHER_LAUNCH_URL_WITH_PROMO_PORTAL(66L),
	NFCLAUNCHER_LAUNCH_URL_WITH_PROMO_QRCODE(67L);
	
	private Long id = null;
	
	EnumNFCLauncherStatDef(Long id){
		this.id=id;
	}
	
	public Long getId(){
		return this.id;
	}
	
	/**
	 * A null id returns null without scanning. Otherwise equals picks the match, so getById(62L)
	 * is NFCLAUNCHER_LEAD_ENGAGEMENT. Ids below 40, such as 1L, find nothing and return null.
	 */
	public static EnumNFCLauncherStatDef getById(Long id){
		EnumNFCLauncherStatDef intrest = null;
		
		if(id!=null){
			EnumNFCLauncherStatDef[] list = EnumNFCLauncherStatDef.values();
			for(EnumNFCLauncherStatDef e:list){
				if(e.getId().equals(id)){
					intrest = e;
				}
			}
		}
		
		return intrest;
	}
}
