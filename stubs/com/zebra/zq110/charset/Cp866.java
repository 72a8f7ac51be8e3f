/*
 * Stand-in for the ZQ110 printer SDK's code page 866 (Cyrillic) charset (the vendor library is not
 * to be had): hands on to the JDK's IBM866.
 */
package com.zebra.zq110.charset;

public class Cp866 extends JdkCodePage {

	public Cp866() {
		super("Cp866", "IBM866");
	}
}
