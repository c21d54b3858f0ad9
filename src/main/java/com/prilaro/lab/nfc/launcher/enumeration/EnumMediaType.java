/*
 * Enumerates seven media kinds with Long ids 1 to 7 and offers an int-keyed lookup that scans
 * values(). The lookup returns null when nothing matches.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

import java.io.Serializable;

public enum EnumMediaType implements Serializable{
	VIDEO(1L),
	MUSIC(2L),
	VIDEO_YOUTUBE(3L),
	PDF(4L),
	IMAGE(5L),
	WALLPAPER(6L),
	RINGTONE(7L);

	private static final long serialVersionUID = 1L;
	private Long id = 0L;

     EnumMediaType(Long id){
        this.id=id;
    }

    public Long getId(){
        return this.id;
    }

    /**
     * The int argument is compared with each unboxed Long id, so getById(5) returns IMAGE. An id
     * of 0 is rejected before scanning and returns null.
     */
    public static EnumMediaType getById(int id){
        EnumMediaType intrest = null;

        if(id!=0){
            EnumMediaType[] list = EnumMediaType.values();

            for(EnumMediaType e:list){
                if(e.getId()==id){
                    intrest = e;
                }
            }
        }

        return intrest;
    }
    public Object readResolve(){
    	return EnumMediaType.valueOf(name());  // use the name field, but call the static valueOf method
    }

}
