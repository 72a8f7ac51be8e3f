/*
 * Stand-in for the ZQ110 printer SDK's code page 737 (Greek) charset (the vendor library is not to
 * be had): hands on to the JDK's x-IBM737.
 */
package com.zebra.zq110.charset;

public class Cp737 extends JdkCodePage {

	public Cp737() {
		super("Cp737", "x-IBM737");
	}
}
