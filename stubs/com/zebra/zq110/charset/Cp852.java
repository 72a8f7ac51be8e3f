/*
 * Stand-in for the ZQ110 printer SDK's code page 852 (Latin 2) charset (the vendor library is not
 * to be had): hands on to the JDK's IBM852.
 */
package com.zebra.zq110.charset;

public class Cp852 extends JdkCodePage {

	public Cp852() {
		super("Cp852", "IBM852");
	}
}
