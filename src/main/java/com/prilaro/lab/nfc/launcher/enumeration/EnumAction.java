/*
 * Maps three run choices to int ids 1 to 3 and back again. getById scans values() in order and
 * returns null when no constant matches.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

import java.io.Serializable;

public enum EnumAction implements Serializable{
	RUN_FREE(1),
	RUN_PAY(2),
	USER_DECIDES(3);

	private static final long serialVersionUID = 1L;
	private int id = 0;

     EnumAction(int id){
        this.id=id;
    }

    public int getId(){
        return this.id;
    }

    /**
     * Id 0 is rejected before the scan and yields null, as does any id outside 1 to 3. For
     * example, getById(2) returns RUN_PAY.
     */
    public static EnumAction getById(int id){
        EnumAction intrest = null;

        if(id!=0){
            EnumAction[] list = EnumAction.values();

            for(EnumAction e:list){
                if(e.getId()==id){
                    intrest = e;
                }
            }
        }

        return intrest;
    }
    public Object readResolve(){
    	return EnumAction.valueOf(name());  // use the name field, but call the static valueOf method
    }

}
