/*
 * Gives three outcomes Long ids 1 to 3 and maps ids back to outcomes with a linear scan.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

import java.io.Serializable;

public enum EnumLauncherActionResult implements Serializable{
	EXECUTED(1L),
	FAILED(2L),
	CAMPAING_EXPIRED(3L);

	private static final long serialVersionUID = 1L;
	private Long id = 0L;

     EnumLauncherActionResult(Long id){
        this.id=id;
    }

    public Long getId(){
        return this.id;
    }

    /**
     * The guard compares the argument with 0 by unboxing it, so the caller must pass a non-null
     * Long. Both 0 and unknown ids return null, while getById(3L) returns CAMPAING_EXPIRED through
     * equals.
     */
    public static EnumLauncherActionResult getById(Long id){
        EnumLauncherActionResult intrest = null;

        if(id!=0){
            EnumLauncherActionResult[] list = EnumLauncherActionResult.values();

            for(EnumLauncherActionResult e:list){
                if(e.getId().equals(id)){
                    intrest = e;
                }
            }
        }

        return intrest;
    }
    public Object readResolve(){
    	return EnumLauncherActionResult.valueOf(name());  // use the name field, but call the static valueOf method
    }

}
