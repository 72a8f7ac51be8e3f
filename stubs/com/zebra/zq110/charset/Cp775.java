/*
 * Stand-in for the ZQ110 printer SDK's code page 775 (Baltic) charset (the vendor library is not to
 * be had): hands on to the JDK's IBM775.
 */
package com.zebra.zq110.charset;

public class Cp775 extends JdkCodePage {

	public Cp775() {
		super("Cp775", "IBM775");
	}
}
