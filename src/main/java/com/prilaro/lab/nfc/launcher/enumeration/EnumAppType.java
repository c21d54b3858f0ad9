/*
 * Pairs the paid and free kinds with ids 0 and 1, with a lookup from id to constant.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

import java.io.Serializable;

public enum EnumAppType implements Serializable{
	PAY(0),
	FREE(1);

	private static final long serialVersionUID = 1L;
	private int id = 0;

     EnumAppType(int id){
        this.id=id;
    }

    public int getId(){
        return this.id;
    }

    /**
     * There is no guard for 0 here because 0 is a real id. getById(0) returns PAY, getById(1)
     * returns FREE, and any other id returns null.
     */
    public static EnumAppType getById(int id){
        EnumAppType intrest = null;

        EnumAppType[] list = EnumAppType.values();

        for(EnumAppType e:list){
            if(e.getId()==id){
                intrest = e;
            }
        }

        return intrest;
    }
    public Object readResolve(){
    	return EnumAppType.valueOf(name());  // use the name field, but call the static valueOf method
    }

}
