/*
 * Stand-in for the ZQ110 printer SDK's code page 857 (Turkish) charset (the vendor library is not
 * to be had): hands on to the JDK's IBM857.
 */
package com.zebra.zq110.charset;

public class Cp857 extends JdkCodePage {

	public Cp857() {
		super("Cp857", "IBM857");
	}
}
