/*
 * Numbers five servlet return entries from 0 to 4 and maps a Long id back to its entry.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

public enum EnumServletReturn {
	FIRST_LINE(0L), 
	APPLICATION(1L), 
	CACHE_TIME(2L), 
	SMART_CODE(3L), 
	DISCOVER_PROP(4L);

	private static final long serialVersionUID = 1L;

	private Long id = null;

	EnumServletReturn(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	/**
	 * Only null is rejected, so getById(0L) returns FIRST_LINE. Ids above 4 give null.
	 */
	public static EnumServletReturn getById(Long id) {
		EnumServletReturn intrest = null;

		if (id != null) {
			EnumServletReturn[] list = EnumServletReturn.values();

			for (EnumServletReturn e : list) {
				if (e.getId().equals(id)) {
					intrest = e;
				}
			}
		}

		return intrest;
	}

	public Object readResolve() {
		return EnumServletReturn.valueOf(name());
	}
}
