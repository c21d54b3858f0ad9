/*
 * Names four kinds of list entries with int ids 1 to 4. getById turns an id back into its constant
 * by a linear scan and returns null when nothing matches.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

import java.io.Serializable;

public enum EnumAppList implements Serializable{
	NUMBER_APPS(1),
	APP(2),
	CACHE(3),
	SCENARIO(4);
	
	private static final long serialVersionUID = 1L;
	private int id = 0;

     EnumAppList(int id){
        this.id=id;
    }

    public int getId(){
        return this.id;
    }

    /**
     * An id of 0 returns null without scanning. getById(4) returns SCENARIO, and getById(5)
     * returns null.
     */
    public static EnumAppList getById(int id){
        EnumAppList intrest = null;

        if(id!=0){
            EnumAppList[] list = EnumAppList.values();

            for(EnumAppList e:list){
                if(e.getId()==id){
                    intrest = e;
                }
            }
        }

        return intrest;
    }
    public Object readResolve(){
    	return EnumAppList.valueOf(name());  // use the name field, but call the static valueOf method
    }

}
