/*
 * Stand-in for the ZQ110 printer SDK's Latin 9 charset (the vendor library is not to be had): hands
 * on to the JDK's ISO-8859-15.
 */
package com.zebra.zq110.charset;

public class Latin9 extends JdkCodePage {

	public Latin9() {
		super("Latin9", "ISO-8859-15");
	}
}
