/*
 * Names property keys, each tied to a Long id, and resolves ids back to keys with a linear scan
 * that skips a null argument.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

public enum EnumPropDef {
	/**
	 * PROP_ZERO takes id 0, so 0 is a valid key in this enum rather than a marker for no key.
	 */
	PROP_ZERO(0L),
	APPLICATION_URL(1L),
	APPLICATION_PACKAGE(2L),
	ADDRESS(3L),
	DEFAULT_CONTACT(4L),
	ZIP_CODE(5L),
	CITY(6L),
	COUNTRY(7L),
	APPLICATION_ON_MARKET(8L),
	SYMBIAN_UID(9L),
	BADA_ID(10L),
	RIM_MODULE(11L),
	/**
	 * The ids are not contiguous: 12, 14, 49 to 58 and 60 belong to no constant, so looking them
	 * up returns null.
	 */
	RIM_ID(13L),
	URL(15L),
	YOUTUBE_VIDEO_ID(16L),
	ACTION_TYPE(17L),
	PHONE_NUMBER(18L),
	MESSAGE_TEXT(19L),
	WIFI_SSID(20L),
	WIFI_PASSPHRASE(21L),
	WIFI_LOGIN(22L),
	WIFI_LOGIN_PASSWORD(23L),
	WIFI_TYPE(24L),
	MAC_ADRESS(25L),
	LATITUDE(26L),
	LONGITUDE(27L),
	FRIEND_ID(28L),
	HOUR(29L),
	MINUTE(30L),
	TWITTER_ID(31L),
	VENUE_ID(32L),
	START_DATE_MILLISECONDS(33L),
	END_DATE_MILLISECONDS(34L),
	TITLE(35L),
	SELECTION_METHOD(36L),
	TIME(37L),
	LAST_APPLICATION_DISCOVERY_LAUNCHED(38L),
	LAST_TIME_APPLICATION_DISCOVERY_LAUNCHED(39L),
	NAME(40L),
	AGE(41L),
	GENDER(42L),
	MAIL(43L),
	PHONE(44L),
	HEADER(45L),
	FOOTER(46L),
	LEAD_ENGAGEMENT_URL(47L),
	LEAD_ENGAGEMENT_ADDRESS(48L),
	OFFER_ID(59L),
	PROCESS_ON(61L),
	URL_WITH_PROMO(62L),
	URL_PROMO(63L);
	
	private static final long serialVersionUID = 1L;
	private Long id = null;
	
	EnumPropDef(Long id){
		this.id=id;
	}
	
	public Long getId(){
		return this.id;
	}
	
	/**
	 * Only null is filtered out, so getById(0L) returns PROP_ZERO, getById(12L) returns null and
	 * getById(63L) returns URL_PROMO.
	 */
	public static EnumPropDef getById(Long id){
		EnumPropDef tmpDef = null;
		
		if(id!=null){
			EnumPropDef[] list = EnumPropDef.values();
			for(EnumPropDef e:list){
				if(e.getId().equals(id))
					tmpDef = e;
			}
		}
		
		return tmpDef;
	}
	
	public Object readResolve(){
		return EnumPropDef.valueOf(name());
	}
}
