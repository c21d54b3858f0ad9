/*
 * Smart poster action codes 0 to 2. SmartPosterRecord.parse maps the first payload byte of an
 * action sub-record to one of these.
 */
package com.prilaro.lab.nfc_launcher_lib.enumeration;

import java.io.Serializable;

public enum EnumSmartPosterAction implements Serializable {
    DO_ACTION((byte) 0),
    SAVE_FOR_LATER((byte) 1),
    OPEN_FOR_EDITING((byte) 2);
    
    private static final long serialVersionUID = 1;
    private Byte smartPosterAction = null;

    EnumSmartPosterAction(byte smartPosterAction) {
        this.smartPosterAction = smartPosterAction;
    }

    public final byte getSmartPosterAction() {
        return this.smartPosterAction;
    }

    /**
     * Linear search by code. getById((byte) 1) gives SAVE_FOR_LATER, while any code outside 0 to 2
     * gives null, which leaves the poster's action null.
     */
    public static EnumSmartPosterAction getById(byte id) {
        EnumSmartPosterAction[] values = values();
        for (EnumSmartPosterAction e : values) {
            if (e.getSmartPosterAction() == id) {
                return e;
            }
        }
        return null;
    }

    public Object readResolve() {
        return valueOf(name());
    }
}
