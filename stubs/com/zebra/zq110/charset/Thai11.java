/*
 * Stand-in for the ZQ110 printer SDK's Thai character code 11 charset (the vendor library is not to
 * be had). The JDK has no charset for it: a small table with ASCII below 0x80 and the Thai block
 * from 0xA1 on (U+0E01 to U+0E5B), as in TIS-620.
 */
package com.zebra.zq110.charset;

public class Thai11 extends RangeCodePage {

	public Thai11() {
		super("Thai11", 0xa1, '\u0e01', 91);
	}
}
