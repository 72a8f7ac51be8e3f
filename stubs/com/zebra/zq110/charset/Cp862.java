/*
 * Stand-in for the ZQ110 printer SDK's code page 862 (Hebrew) charset (the vendor library is not to
 * be had): hands on to the JDK's IBM862.
 */
package com.zebra.zq110.charset;

public class Cp862 extends JdkCodePage {

	public Cp862() {
		super("Cp862", "IBM862");
	}
}
