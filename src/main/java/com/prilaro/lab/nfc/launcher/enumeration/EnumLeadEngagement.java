/*
 * Holds three visibility levels with Long ids 1 to 3. getById maps an id back to its level and
 * returns null for a null or unknown id.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

import java.io.Serializable;

public enum EnumLeadEngagement implements Serializable {
	VISIBLE_MANDATORY(1L),
	VISIBLE_OPTIONAL(2L),
	NOT_VISIBLE(3L);
	
	private static final long serialVersionUID = 1L;
	private Long id = null;
	
	EnumLeadEngagement(Long id){
		this.id = id;
	}
	
	public Long getId() {
		return this.id;
	}
	
	/**
	 * Matching uses equals on the boxed values, so getById(2L) yields VISIBLE_OPTIONAL and
	 * getById(4L) yields null.
	 */
	public static EnumLeadEngagement getById(Long id) {
		EnumLeadEngagement intrest = null;
		
		if (id != null) {
			EnumLeadEngagement[] list = EnumLeadEngagement.values();
			
			for (EnumLeadEngagement e : list) {
				if (e.getId().equals(id)) {
					intrest = e;
				}
			}
		}
		
		return intrest;
	}
	
	/**
	 * TRICK TO DESERIALIZE THE ENUM
	 */
	public Object readResolve(){
		return EnumLeadEngagement.valueOf(name()); // use the name field, but
													// call the static valueOf
													// method
	}
}
