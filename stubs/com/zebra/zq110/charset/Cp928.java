/*
 * Stand-in for the ZQ110 printer SDK's code page 928 (Greek) charset (the vendor library is not to
 * be had). The JDK has no charset for it: a small table with ASCII below 0x80 and the Greek letters
 * from 0xB4 on, in Unicode's order (U+0384 to U+03CE).
 */
package com.zebra.zq110.charset;

public class Cp928 extends RangeCodePage {

	public Cp928() {
		super("Cp928", 0xb4, '\u0384', 75);
	}
}
