/*
 * Stand-in for the ZQ110 printer SDK's Katakana charset (the vendor library is not to be had). The
 * JDK has no charset for it: a small table with ASCII below 0x80 and the half-width katakana at
 * 0xA1 to 0xDF (U+FF61 to U+FF9F).
 */
package com.zebra.zq110.charset;

public class Katakana extends RangeCodePage {

	public Katakana() {
		super("Katakana", 0xa1, '\uff61', 63);
	}
}
