/*
 * Lists five reader results with Long ids 1 to 5, plus a lookup from id to result.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

import java.io.Serializable;

public enum EnumReaderStatResults implements Serializable {
	EXECUTED(1L),
	DOWNLOADED(2L),
	TAG_EMPTY(3L),
	INVALID_DISCOVERY_CODE(4L),
	URL_NOT_FOUND(5L);
	
	private static final long serialVersionUID = 1L;
	private Long id = 0L;

     EnumReaderStatResults(Long id){
        this.id=id;
    }

    public Long getId(){
        return this.id;
    }

    /**
     * The argument is unboxed for the 0 check, so it must be non-null. Both 0 and ids above 5
     * return null, and getById(3L) returns TAG_EMPTY through equals.
     */
    public static EnumReaderStatResults getById(Long id){
        EnumReaderStatResults intrest = null;

        if(id!=0){
            EnumReaderStatResults[] list = EnumReaderStatResults.values();

            for(EnumReaderStatResults e:list){
                if(e.getId().equals(id)){
                    intrest = e;
                }
            }
        }

        return intrest;
    }
    public Object readResolve(){
    	return EnumReaderStatResults.valueOf(name());  // use the name field, but call the static valueOf method
    }

}
