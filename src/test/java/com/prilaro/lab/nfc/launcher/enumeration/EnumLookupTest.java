/*
 * Spot-checks one ID per enum. 3L and 5L are long literals, so those two getById methods take a
 * long-typed ID.
 */
package com.prilaro.lab.nfc.launcher.enumeration;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Each enum's getById finds its own constant, PAY's id 0 included. */
public class EnumLookupTest {

	@Test
	public void getByIdReturnsTheEnumsOwnConstant() {
		assertEquals(EnumActionType.SET_MEDIA, EnumActionType.getById(18));
		assertEquals(EnumLauncherActionResult.CAMPAING_EXPIRED, EnumLauncherActionResult.getById(3L));
		assertEquals(EnumAppType.PAY, EnumAppType.getById(0));
		assertEquals(EnumMediaType.RINGTONE, EnumMediaType.getById(7));
		assertEquals(EnumReaderStatResults.URL_NOT_FOUND, EnumReaderStatResults.getById(5L));
	}
}
