/*
 * Stand-in for the ZQ110 printer SDK's code page 858 (Multilingual with euro) charset (the vendor
 * library is not to be had): hands on to the JDK's IBM00858.
 */
package com.zebra.zq110.charset;

public class Cp858 extends JdkCodePage {

	public Cp858() {
		super("Cp858", "IBM00858");
	}
}
