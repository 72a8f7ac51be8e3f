/*
 * Stand-in for the ZQ110 printer SDK's code page 860 (Portuguese) charset (the vendor library is
 * not to be had): hands on to the JDK's IBM860.
 */
package com.zebra.zq110.charset;

public class Cp860 extends JdkCodePage {

	public Cp860() {
		super("Cp860", "IBM860");
	}
}
