/*
 * Lists 18 action types, each with a Long id from 1 to 18, and resolves an int id back to its
 * constant by scanning values(). Ids with no constant give null.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

import java.io.Serializable;

public enum EnumActionType implements Serializable{
	DOWNLOAD(1L),
	PLAY(2L),
	LIKE(3L),
	OPEN_PAGE(4L),
	ADD_FRIEND(5L),
	POST(6L),
	CALENDAR(7L),
	TODO_LIST(8L),
	MY_LOCATION(9L),
	DIRECTION(10L),
	FLY_MODE(11L),
	SILENT_MODE(12L),
	SYNC_EMAIL(13L),
	SYNC_CALENDAR(14L),
	ALARM(15L),
	FOLLOW(16L),
	AGENDA(17L),
	SET_MEDIA(18L);
	
	private static final long serialVersionUID = 1L;
	private Long id = 0L;

    EnumActionType(Long id){
        this.id=id;
    }

    public Long getId(){
        return this.id;
    }

    /**
     * The comparison unboxes the stored Long and compares it numerically with the int argument, so
     * getById(18) finds SET_MEDIA. Both 0 and anything above 18 return null. The loop keeps going
     * after a match, but the ids are distinct, so at most one constant is chosen.
     */
    public static EnumActionType getById(int id){
        EnumActionType intrest = null;

        if(id!=0){
            EnumActionType[] list = EnumActionType.values();

            for(EnumActionType e:list){
                if(e.getId()==id){
                    intrest = e;
                }
            }
        }

        return intrest;
    }
    public Object readResolve(){
    	return EnumActionType.valueOf(name());  // use the name field, but call the static valueOf method
    }

}
