/*
 * Stand-in for the ZQ110 printer SDK's code page 865 (Nordic) charset (the vendor library is not to
 * be had): hands on to the JDK's IBM865.
 */
package com.zebra.zq110.charset;

public class Cp865 extends JdkCodePage {

	public Cp865() {
		super("Cp865", "IBM865");
	}
}
