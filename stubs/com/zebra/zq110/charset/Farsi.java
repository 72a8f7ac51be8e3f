/*
 * Stand-in for the ZQ110 printer SDK's Farsi charset (the vendor library is not to be had): hands
 * on to the JDK's x-IBM1098.
 */
package com.zebra.zq110.charset;

public class Farsi extends JdkCodePage {

	public Farsi() {
		super("Farsi", "x-IBM1098");
	}
}
