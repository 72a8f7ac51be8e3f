/*
 * Stand-in for the ZQ110 printer SDK's Windows-1256 charset (the vendor library is not to be had):
 * hands on to the JDK's windows-1256.
 */
package com.zebra.zq110.charset;

public class Windows1256 extends JdkCodePage {

	public Windows1256() {
		super("Windows1256", "windows-1256");
	}
}
