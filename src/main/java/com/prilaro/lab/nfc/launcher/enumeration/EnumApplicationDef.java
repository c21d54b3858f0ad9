/*
 * Catalogues what a launched entry can do, from platform-specific applications to media,
 * messaging, social and device settings. Each constant has a Long id from 1 to 38 with no gaps.
 * getById resolves a stored id back to its constant by comparing with equals, and a null or
 * unknown id gives null.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

public enum EnumApplicationDef {
	ANDROID_APPLICATION(1L),
	SYMBIAN_APPLICATION(2L),
	BADA_APPLICATION(3L),
	RIM_APPLICATION(4L),
	PLAY_VIDEO(5L),
	PLAY_VIDEO_YOUTUBE(6L),
	PLAY_AUDIO(7L),
	DOWNLOAD_VIDEO(8L),
	DOWNLOAD_AUDIO(9L),
	DOWNLOAD_PDF(10L),
	LAUNCH_URL(11L),
	MAKE_CALL(12L),
	SEND_SMS(13L),
	WIFI_CONFIGURATION(14L),
	OPEN_TODO(15L),
	OPEN_AGENDA(16L),
	OPEN_CURRENT_MAP_LOCATION(17L),
	FACEBOOK_LIKE(18L),
	SYNC_ACCOUNT(19L),
	PAIR_BLUETOOTH(20L),
	OPEN_MAP_DIRECTIONS(21L),
	FACEBOOK_ADD_FRIENDS(22L),
	ACTIVATE_ALARM_CLOCK(23L),
	OPEN_PAGE_FACEBOOK(24L),
	FLIGHT_MODE(25L),
	SILENT_MODE(26L),
	FOLLOW_TWITTER(27L),
	POST_TWITTER(28L),
	POST_FACEBOOK(29L),
	FOURSQUARE_CHECKIN(30L),
	ADD_EVENT_CALENDAR(31L),
	DOWNLOAD_IMAGE(32L),
	SET_WALLPAPER(33L),
	SET_RINGTONE(34L),
	LEAD_ENGAGEMENT(35L),
	POPUP_MESSAGE(36L),
	COUPON(37L),
	LAUNCH_URL_WITH_PROMO(38L);

	private static final long serialVersionUID = 1L;

	/**
	 * Every constant passes a non-null id, so getId never returns null and the equals call in
	 * getById always has a receiver.
	 */
	private Long id = null;

	EnumApplicationDef(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	/**
	 * Ids are compared by value with equals rather than by reference with ==. That way a Long
	 * built at runtime, such as Long.valueOf(31), still finds ADD_EVENT_CALENDAR, and getById(39L)
	 * returns null.
	 */
	public static EnumApplicationDef getById(Long id) {
		EnumApplicationDef intrest = null;

		if (id != null) {
			EnumApplicationDef[] list = EnumApplicationDef.values();

			for (EnumApplicationDef e : list) {
				if (e.getId().equals(id)) {
					intrest = e;
				}
			}
		}

		return intrest;
	}

	/**
	 * Returns the constant with the same name through valueOf, which is this very constant.
	 */
	public Object readResolve() {
		return EnumApplicationDef.valueOf(name()); // use the name field, but
													// call the static valueOf
													// method
	}

}
