/*
 * Common type for parsed records, whose getNDEFRecordType lets callers switch to the concrete
 * class.
 */
package com.prilaro.lab.nfc_launcher_lib.record;

import com.prilaro.lab.nfc_launcher_lib.enumeration.EnumRTD;

public interface INDEFRecord {
    EnumRTD getNDEFRecordType();
}
