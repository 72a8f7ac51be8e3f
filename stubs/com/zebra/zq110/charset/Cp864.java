/*
 * Stand-in for the ZQ110 printer SDK's code page 864 (Arabic) charset (the vendor library is not to
 * be had): hands on to the JDK's IBM864.
 */
package com.zebra.zq110.charset;

public class Cp864 extends JdkCodePage {

	public Cp864() {
		super("Cp864", "IBM864");
	}
}
