/*
 * Stand-in for the ZQ110 printer SDK's Windows-1251 charset (the vendor library is not to be had):
 * hands on to the JDK's windows-1251.
 */
package com.zebra.zq110.charset;

public class Windows1251 extends JdkCodePage {

	public Windows1251() {
		super("Windows1251", "windows-1251");
	}
}
