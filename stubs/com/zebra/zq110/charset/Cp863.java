/*
 * Stand-in for the ZQ110 printer SDK's code page 863 (Canadian French) charset (the vendor library
 * is not to be had): hands on to the JDK's IBM863.
 */
package com.zebra.zq110.charset;

public class Cp863 extends JdkCodePage {

	public Cp863() {
		super("Cp863", "IBM863");
	}
}
