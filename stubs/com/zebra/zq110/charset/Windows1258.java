/*
 * Stand-in for the ZQ110 printer SDK's Windows-1258 charset (the vendor library is not to be had):
 * hands on to the JDK's windows-1258.
 */
package com.zebra.zq110.charset;

public class Windows1258 extends JdkCodePage {

	public Windows1258() {
		super("Windows1258", "windows-1258");
	}
}
