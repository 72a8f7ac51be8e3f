/*
 * Stand-in for the ZQ110 printer SDK's Khmer charset (the vendor library is not to be had). The JDK
 * has no charset for it: a small table with ASCII below 0x80 and the Khmer block at 0x80 to 0xFF
 * (U+1780 to U+17FF).
 */
package com.zebra.zq110.charset;

public class KhmerCambodia extends RangeCodePage {

	public KhmerCambodia() {
		super("KhmerCambodia", 0x80, '\u1780', 128);
	}
}
