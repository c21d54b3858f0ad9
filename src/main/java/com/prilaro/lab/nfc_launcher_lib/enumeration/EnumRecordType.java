/*
 * Record kinds numbered 1 to 4. TestNFC passes TEXT and NEW_RECORD_TYPE to its message getters.
 */
package com.prilaro.lab.nfc_launcher_lib.enumeration;

import java.io.Serializable;

public enum EnumRecordType implements Serializable {
    TEXT(1),
    URI(2),
    SMART_POSTER(3),
    NEW_RECORD_TYPE(4);
    
    private static final long serialVersionUID = 1;
    private int id = 0;

    EnumRecordType(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Id 0 returns null without a search, as does any id outside 1 to 4. For example, getById(4)
     * gives NEW_RECORD_TYPE.
     */
    public static EnumRecordType getById(int id) {
        if (id != 0) {
            EnumRecordType[] values = values();
            for (EnumRecordType e : values) {
                if (e.getId() == id) {
                    return e;
                }
            }
        }
        return null;
    }

    public Object readResolve() {
        return valueOf(name());
    }
}
