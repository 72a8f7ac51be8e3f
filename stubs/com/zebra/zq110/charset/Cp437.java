/*
 * Stand-in for the ZQ110 printer SDK's code page 437 charset (the vendor library is not to be had):
 * hands on to the JDK's IBM437.
 */
package com.zebra.zq110.charset;

public class Cp437 extends JdkCodePage {

	public Cp437() {
		super("Cp437", "IBM437");
	}
}
