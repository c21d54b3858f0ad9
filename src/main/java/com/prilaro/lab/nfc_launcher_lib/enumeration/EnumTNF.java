/*
 * Type name format codes 0 to 6 stored as boxed Short values, with a lookup from code to constant.
 * The constants are declared out of numeric order, so ordinal() does not equal the code.
 */
package com.prilaro.lab.nfc_launcher_lib.enumeration;

import java.io.Serializable;

public enum EnumTNF implements Serializable {
    TNF_ABSOLUTE_URI((short) 3),
    TNF_EMPTY((short) 0),
    TNF_EXTERNAL_TYPE((short) 4),
    TNF_MIME_MEDIA((short) 2),
    TNF_UNCHANGED((short) 6),
    TNF_UNKNOWN((short) 5),
    TNF_WELL_KNOWN((short) 1);
    
    private static final long serialVersionUID = 1;
    private Short tnf = null;

    EnumTNF(Short tnf) {
        this.tnf = tnf;
    }

    public final Short getTNF() {
        return this.tnf;
    }

    /**
     * equals compares the boxed values by number, not identity. A null id or a code outside 0 to 6
     * returns null.
     */
    public static EnumTNF getById(Short id) {
        if (id != null) {
            EnumTNF[] values = values();
            for (EnumTNF e : values) {
                if (e.getTNF().equals(id)) {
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
