/*
 * Stand-in for the ZQ110 printer SDK's code page 855 (Cyrillic) charset (the vendor library is not
 * to be had): hands on to the JDK's IBM855.
 */
package com.zebra.zq110.charset;

public class Cp855 extends JdkCodePage {

	public Cp855() {
		super("Cp855", "IBM855");
	}
}
