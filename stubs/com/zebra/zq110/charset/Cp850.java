/*
 * Stand-in for the ZQ110 printer SDK's code page 850 (Multilingual) charset (the vendor library is
 * not to be had): hands on to the JDK's IBM850.
 */
package com.zebra.zq110.charset;

public class Cp850 extends JdkCodePage {

	public Cp850() {
		super("Cp850", "IBM850");
	}
}
