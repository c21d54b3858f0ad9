/*
 * Encodes four scenario constants as int ids 1 to 4, with a reverse lookup by id.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

import java.io.Serializable;

public enum EnumScenario implements Serializable{
	NO_FREE_NO_PAY(1),
	FREE_NO_PAY(2),
	NO_FREE_PAY(3),
	FREE_PAY(4);

	private static final long serialVersionUID = 1L;
	private int id = 0;

    EnumScenario(int id){
        this.id=id;
    }

    public int getId(){
        return this.id;
    }

    /**
     * Id 0 returns null immediately. Otherwise the scan matches with ==, so getById(3) gives
     * NO_FREE_PAY and getById(5) gives null.
     */
    public static EnumScenario getById(int id){
        EnumScenario intrest = null;

        if(id!=0){
            EnumScenario[] list = EnumScenario.values();

            for(EnumScenario e:list){
                if(e.getId()==id){
                    intrest = e;
                }
            }
        }

        return intrest;
    }
    
    public Object readResolve(){
    	return EnumScenario.valueOf(name());  // use the name field, but call the static valueOf method
    }

}
